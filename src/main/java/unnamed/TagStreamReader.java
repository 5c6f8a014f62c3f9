package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import misc.Slots;

/**
 * Reads nested elements one at a time and identifies each by its position in names. Values of
 * recognised paths that follow an opening are captured into one shared scratch buffer for valueAt.
 */
public final class TagStreamReader {

    private final String[] names;
    private final String[] paths;
    private final String defaultText;
    private final boolean hasDefault;

    /**
     * Holds the names index of each open element. It doubles when full, so nesting has no fixed
     * limit.
     */
    private int[] nodeStack = new int[16];
    private int depth;
    private int currentIndex;

    private final CharSource buffer = new CharSource();

    private boolean finished;
    private boolean pendingEnd;
    private boolean inDefault;

    private int pathDepth;
    /**
     * These are parallel arrays: the paths index of each captured value and the scratch length
     * after it. More than 18 captures in one step overflow.
     */
    private int[] pathIndices = new int[18];
    private int[] pathEnds = new int[18];
    private CharBuffer scratch = new CharBuffer(128);

    /**
     * With a default text, token-7 content is reported as a pseudo-element whose index is
     * names.length.
     */
    public TagStreamReader(String[] names, String[] paths, String defaultText) {
        this.names = names;
        this.paths = paths;
        this.defaultText = defaultText;
        this.hasDefault = true;
    }

    public TagStreamReader(String[] names, String[] paths) {
        this.names = names;
        this.paths = paths;
        this.defaultText = null;
        this.hasDefault = false;
    }

    private void reset() {
        this.depth = 0;
        this.currentIndex = -1;
        this.finished = false;
        this.pendingEnd = false;
        this.inDefault = false;
        this.scratch.reset();
        this.pathDepth = 0;
    }

    public final void setInput(Reader reader) throws IOException {
        this.buffer.setInput(reader);
        this.reset();
    }

    public final void setInput(InputStream inputStream, String encoding) throws IOException {
        this.buffer.setInput(inputStream, encoding);
        this.reset();
    }

    /**
     * An unknown name gives index -1. If capture stops on token 11, the element counts as already
     * ended: advanceToElement finds no child and takeValue returns null.
     */
    private void pushElement() throws IOException {
        this.buffer.consume();
        this.currentIndex = this.buffer.buffer.indexOfAny(this.names);
        if (this.depth == this.nodeStack.length) {
            int[] grown = new int[this.depth * 2];
            System.arraycopy(this.nodeStack, 0, grown, 0, this.depth);
            this.nodeStack = grown;
        }
        this.nodeStack[this.depth++] = this.currentIndex;
        if (this.matchPathStep() == 11) {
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
        // After the pop, currentIndex reverts to the parent's entry, or to -1 at top level.
        if (--this.depth != 0) {
            this.currentIndex = this.nodeStack[this.depth - 1];
        } else {
            this.currentIndex = -1;
        }
        this.pendingEnd = false;
        this.finished = false;
    }

    /**
     * Reads consecutive token-13 entries and returns the first other token. Values named in paths
     * are appended to scratch. For example, "ab" then "cde" give pathEnds {2, 5}.
     */
    private int matchPathStep() throws IOException {
        int token;
        this.pathDepth = 0;
        this.scratch.reset();
        while ((token = this.buffer.peek()) == 13) {
            this.buffer.consume();
            int index;
            if ((index = this.buffer.buffer.indexOfAny(this.paths)) != -1) {
                this.pathIndices[this.pathDepth] = index;
                // readText writes into buffer.buffer, so scratch is swapped in. The original must
                // be restored, or later reads would land in scratch.
                CharBuffer saved = this.buffer.buffer;
                this.buffer.buffer = this.scratch;
                this.buffer.readText(false);
                this.pathEnds[this.pathDepth++] = this.scratch.length();
                this.buffer.buffer = saved;
                continue;
            }
            this.buffer.readText(true);
        }
        return token;
    }

    /**
     * Requires an open element. A default pseudo-element was never pushed, so leaving it needs no
     * pop. Returns false once the outermost element closes.
     */
    public final boolean nextElement() throws IllegalStateException, IOException {
        this.checkInElement();
        if (this.inDefault) {
            this.buffer.pushBack('<');
            this.inDefault = false;
        } else {
            if (!this.finished) {
                this.buffer.skipTag();
            }
            this.popElement();
            if (this.depth == 0) {
                this.finished = true;
                return false;
            }
        }
        return this.advanceToElement();
    }

    /**
     * Returns false without reading if the current element already ended or the default
     * pseudo-element is active. Throws once the reader is finished.
     */
    public final boolean advanceToElement() throws IOException {
        boolean bl = false;
        if (this.pendingEnd || this.inDefault) {
            return false;
        }
        this.checkNotEnded();
        if (this.depth == 0) {
            bl = this.enterFirst();
        } else {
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
                    // Without a default text, token 7 is passed over and no element is reported.
                    if (this.hasDefault) {
                        this.inDefault = true;
                        this.finished = false;
                        this.pendingEnd = false;
                        this.pathDepth = 0;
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
        int n2 = n;
        String string = (String) objectArray[n2];
        Slots.slots[n] = null;
        return string;
    }

    private final int takeStringHandle() throws IllegalStateException, IOException {
        CharBuffer charBuffer;
        return Slots.stash((charBuffer = this.takeValue()) == null ? null : charBuffer.toString());
    }

    /**
     * The slot is cleared right after reading, so Slots keeps no reference to the value.
     */
    public final CharBuffer takeValue() throws IllegalStateException, IOException {
        int n = this.valueHandle();
        Object[] objectArray = Slots.slots;
        int n2 = n;
        CharBuffer charBuffer = (CharBuffer) objectArray[n2];
        Slots.slots[n] = null;
        return charBuffer;
    }

    private final int valueHandle() throws IllegalStateException, IOException {
        CharBuffer valueBuf = null;
        // This is the reader's own buffer, not a copy, and it is null once the element has ended.
        if (!(this.pendingEnd || this.finished)) {
            if (this.buffer.hasPendingTag()) {
                this.buffer.readUntil('<');
            }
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

    /**
     * -1 means a name absent from names; names.length means the default pseudo-element.
     */
    public final int getIndex() throws IllegalStateException {
        this.checkInElement();
        if (this.inDefault) {
            return this.names.length;
        }
        return this.currentIndex;
    }

    /**
     * Up to one token 3 and then one token 6 may precede the root. Anything other than an opening
     * then finishes the document.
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
        int n2 = n;
        String string2 = (String) objectArray[n2];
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
        int n2 = n;
        CharBuffer charBuffer = (CharBuffer) objectArray[n2];
        Slots.slots[n] = null;
        return charBuffer;
    }

    /**
     * Paths are compared by reference, so the argument must be the same String instance held in
     * paths. The last capture wins. With pathEnds {2, 5}, a match at n=1 selects scratch range 2
     * to 5.
     */
    private final int valueHandleAt(String string) throws IllegalStateException, IOException {
        this.checkInElement();
        int n = this.pathDepth;
        while (n != 0) {
            if (this.paths[this.pathIndices[--n]] != string) continue;
            this.scratch.setRange(n == 0 ? 0 : this.pathEnds[n - 1], this.pathEnds[n]);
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
