/*
 * Walks a Reader or InputStream element by element through CharSource, keeping a stack of names
 * indexes for the open elements. A caller sets the input and calls advanceToElement to enter the
 * root or a first child. It reads the current element with getIndex, currentString, takeValue or
 * valueAt, then calls nextElement to close that element and move to its next sibling; false means
 * the parent has no more children. With a default text, a token 7 inside an element is reported as
 * a pseudo element. IllegalStateException marks calls made outside any element or past the end.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import misc.Slots;

/**
 * Reads nested elements one at a time and identifies each by its position in names. Values of
 * recognised attributes that follow an opening are captured into one shared scratch buffer for
 * valueAt.
 */
public final class TagStreamReader {

    private final String[] names;
    private final String[] attributes;
    /**
     * Returned by currentString while the reader stands on a token-7 pseudo element; only the
     * three-argument constructor enables this.
     */
    private final String defaultText;
    private final boolean hasDefault;

    /**
     * Holds the names index of each open element. It doubles when full, so nesting has no fixed
     * limit.
     */
    private int[] nodeStack = new int[16];
    private int depth;
    /**
     * Index in names of the innermost open element, restored from nodeStack on each pop and set to
     * -1 once depth returns to zero.
     */
    private int currentIndex;

    private final CharSource buffer = new CharSource();

    /**
     * Means the current element has no more content to read: set when it ends through its
     * attributes, when token 2 closes it, or when the input holds no root.
     */
    private boolean finished;
    /**
     * Marks an element ended through its attributes, so popElement pushes back no '>' and
     * advanceToElement finds no children.
     */
    private boolean pendingEnd;
    private boolean inDefault;

    private int captureCount;
    /**
     * These are parallel arrays: the attributes index of each captured value and the scratch length
     * after it. More than 18 captures in one step overflow.
     */
    private int[] captureIndices = new int[18];
    private int[] captureEnds = new int[18];
    private CharBuffer scratch = new CharBuffer(128);

    public TagStreamReader(String[] names, String[] attributes, String defaultText) {
        this.names = names;
        this.attributes = attributes;
        this.defaultText = defaultText;
        this.hasDefault = true;
    }

    public TagStreamReader(String[] names, String[] attributes) {
        this.names = names;
        this.attributes = attributes;
        this.defaultText = null;
        this.hasDefault = false;
    }

    /**
     * Clears the walk state for new input; the stack array is kept because depth zero makes its
     * contents unused.
     */
    private void reset() {
        this.depth = 0;
        this.currentIndex = -1;
        this.finished = false;
        this.pendingEnd = false;
        this.inDefault = false;
        this.scratch.reset();
        this.captureCount = 0;
    }

    public final void setInput(Reader reader) throws IOException {
        this.buffer.setInput(reader);
        this.reset();
    }

    public final void setInput(InputStream inputStream, String encoding) throws IOException {
        this.buffer.setInput(inputStream, encoding);
        this.reset();
    }

    private void pushElement() throws IOException {
        this.buffer.readName();
        this.currentIndex = this.buffer.buffer.indexOfAny(this.names);
        if (this.depth == this.nodeStack.length) {
            int[] grown = new int[this.depth * 2];
            System.arraycopy(this.nodeStack, 0, grown, 0, this.depth);
            this.nodeStack = grown;
        }
        this.nodeStack[this.depth++] = this.currentIndex;
        // A return of 11 from readAttributes ends the element at once, so no content or children
        // are read for it.
        if (this.readAttributes() == 11) {
            this.pendingEnd = true;
            this.finished = true;
        } else {
            this.pendingEnd = false;
            this.finished = false;
        }
    }

    private void popElement() throws IOException {
        if (!this.pendingEnd) {
            this.buffer.pushBack('>');
        }
        // The parent's index becomes current again; when the root is popped, depth is zero and
        // nothing is current.
        if (--this.depth != 0) {
            this.currentIndex = this.nodeStack[this.depth - 1];
        } else {
            this.currentIndex = -1;
        }
        this.pendingEnd = false;
        this.finished = false;
    }

    /**
     * Reads consecutive token-13 entries and returns the first other token. Values named in
     * attributes are appended to scratch. For example, "ab" then "cde" give captureEnds {2, 5}.
     */
    private int readAttributes() throws IOException {
        int token;
        this.captureCount = 0;
        this.scratch.reset();
        while ((token = this.buffer.peek()) == 13) {
            this.buffer.readName();
            int index;
            // Only names found in attributes are captured, and the index stored is the attribute's
            // position, which valueAt later compares.
            if ((index = this.buffer.buffer.indexOfAny(this.attributes)) != -1) {
                this.captureIndices[this.captureCount] = index;
                // readValue writes into buffer.buffer, so scratch is swapped in. The original must
                // be restored, or later reads would land in scratch.
                CharBuffer saved = this.buffer.buffer;
                this.buffer.buffer = this.scratch;
                this.buffer.readValue(false);
                this.captureEnds[this.captureCount++] = this.scratch.length();
                this.buffer.buffer = saved;
                continue;
            }
            // An unrecognised attribute still has its value read, which moves the source past it,
            // but nothing is stored.
            this.buffer.readValue(true);
        }
        return token;
    }

    public final boolean nextElement() throws IllegalStateException, IOException {
        this.checkInElement();
        // Leaving a pseudo element only pushes back '<' and reads on at the same depth, because
        // nothing was pushed on the stack for it.
        if (this.inDefault) {
            this.buffer.pushBack('<');
            this.inDefault = false;
        } else {
            if (!this.finished) {
                this.buffer.skipTag();
            }
            this.popElement();
            // Closing the root ends the walk, and finished stays set, so a further
            // advanceToElement throws.
            if (this.depth == 0) {
                this.finished = true;
                return false;
            }
        }
        return this.advanceToElement();
    }

    public final boolean advanceToElement() throws IOException {
        boolean bl = false;
        // An element ended through its attributes, or a pseudo element, has no children, so false
        // is returned before the finished check.
        if (this.pendingEnd || this.inDefault) {
            return false;
        }
        this.checkNotEnded();
        if (this.depth == 0) {
            bl = this.enterFirst();
        } else {
            // Token 1 opens a child and makes it current, token 2 closes the current element's
            // content and returns false, and token 7 becomes a pseudo element only when a default
            // text exists. Any other token returns false without changing state.
            switch (this.buffer.nextToken()) {
                case 1: {
                    this.pushElement();
                    return true;
                }
                case 2: {
                    this.finished = true;
                    break;
                }
                case 7: {
                    if (this.hasDefault) {
                        this.inDefault = true;
                        this.finished = false;
                        this.pendingEnd = false;
                        this.captureCount = 0;
                        return true;
                    }
                    break;
                }
            }
        }
        return bl;
    }

    public final String takeString() throws IllegalStateException, IOException {
        int n = this.takeStringHandle();
        Object[] objectArray = Slots.slots;
        String string = (String) objectArray[n];
        Slots.slots[n] = null;
        return string;
    }

    private final int takeStringHandle() throws IllegalStateException, IOException {
        CharBuffer charBuffer;
        return Slots.stash((charBuffer = this.takeValue()) == null ? null : charBuffer.toString());
    }

    public final CharBuffer takeValue() throws IllegalStateException, IOException {
        int n = this.valueHandle();
        Object[] objectArray = Slots.slots;
        CharBuffer charBuffer = (CharBuffer) objectArray[n];
        Slots.slots[n] = null;
        return charBuffer;
    }

    private final int valueHandle() throws IllegalStateException, IOException {
        CharBuffer valueBuf = null;
        // No text is read for an element that has ended or is marked finished, and null is
        // returned instead.
        if (!(this.pendingEnd || this.finished)) {
            if (this.buffer.hasPendingTag()) {
                this.buffer.readUntil('<');
            }
            // The result is the source's own working buffer, so the next read writes into the same
            // object.
            valueBuf = this.buffer.buffer;
        }
        return Slots.stash(valueBuf);
    }

    public final String currentString() throws IllegalStateException {
        this.checkInElement();
        if (this.inDefault) {
            return this.defaultText;
        }
        if (this.currentIndex != -1) {
            return this.names[this.currentIndex];
        }
        return null;
    }

    public final int getIndex() throws IllegalStateException {
        this.checkInElement();
        if (this.inDefault) {
            // A pseudo element reports names.length, one past the last real index, so callers can
            // tell it apart from every name.
            return this.names.length;
        }
        return this.currentIndex;
    }

    /**
     * Up to one token 3 and then one token 6 are passed over before the root, each by pushing back
     * '>' and reading the next token. If the token reached is not 1, there is no root and the walk
     * is finished.
     */
    private boolean enterFirst() throws IOException {
        this.buffer.skipWhitespace();
        int token;
        if ((token = this.buffer.nextToken()) == 3) {
            this.buffer.pushBack('>');
            token = this.buffer.nextToken();
        }
        if (token == 6) {
            this.buffer.pushBack('>');
            token = this.buffer.nextToken();
        }
        if (token == 1) {
            this.pushElement();
            return true;
        }
        this.finished = true;
        return false;
    }

    public final String takeStringAt(String string) throws IllegalStateException, IOException {
        int n = this.takeStringHandleAt(string);
        Object[] objectArray = Slots.slots;
        String string2 = (String) objectArray[n];
        Slots.slots[n] = null;
        return string2;
    }

    private final int takeStringHandleAt(String string) throws IllegalStateException, IOException {
        CharBuffer charBuffer;
        return Slots.stash((charBuffer = this.valueAt(string)) == null ? null : charBuffer.toString());
    }

    public final CharBuffer valueAt(String string) throws IllegalStateException, IOException {
        int n = this.valueHandleAt(string);
        Object[] objectArray = Slots.slots;
        CharBuffer charBuffer = (CharBuffer) objectArray[n];
        Slots.slots[n] = null;
        return charBuffer;
    }

    /**
     * Attribute names are compared by reference, so the argument must be the same String instance
     * held in attributes. The last capture wins. With captureEnds {2, 5}, a match at n=1 selects
     * scratch range 2 to 5.
     */
    private final int valueHandleAt(String string) throws IllegalStateException, IOException {
        this.checkInElement();
        int n = this.captureCount;
        while (n != 0) {
            if (this.attributes[this.captureIndices[--n]] != string) continue;
            // The range is set on the shared scratch buffer and that buffer is returned, so a
            // second valueAt call changes what an earlier result shows.
            this.scratch.setRange(n == 0 ? 0 : this.captureEnds[n - 1], this.captureEnds[n]);
            return Slots.stash(this.scratch);
        }
        return Slots.stash(null);
    }

    private void checkNotEnded() throws IllegalStateException {
        if (this.finished) {
            throw new IllegalStateException();
        }
    }

    private void checkInElement() throws IllegalStateException {
        if (this.depth == 0) {
            throw new IllegalStateException();
        }
    }
}
