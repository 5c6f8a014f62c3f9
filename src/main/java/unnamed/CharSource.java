package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Character lexer under TagStreamReader. Names, attribute values and text are read into buffer.
 * Between steps the reader leaves the '>' or "/>" that closes a tag unread, or pushes it back, and
 * nextToken drops it before reading on.
 */
public final class CharSource {
    public CharBuffer buffer = new CharBuffer(64);
    private Reader reader = null;
    private char[] chunk = new char[256];
    private int pos = 0;
    private int count = 0;
    private char[] pushed = new char[4];
    private int pushedCount = 0;
    /**
     * Set when a text was read up to and including the '<' after it.
     */
    private boolean afterOpen = false;

    /**
     * A null reader reads as an empty stream.
     */
    public final void setInput(Reader reader) throws IOException {
        this.reader = reader;
        pos = 0;
        count = 0;
        pushedCount = 0;
        afterOpen = false;
        buffer.reset();
    }

    public final void setInput(InputStream stream, String encoding) throws IOException {
        setInput(stream == null ? null : new InputStreamReader(stream, encoding));
    }

    private int read() throws IOException {
        if (pushedCount > 0) {
            return pushed[--pushedCount];
        }
        if (pos == count) {
            if (reader == null || (count = reader.read(chunk, 0, chunk.length)) <= 0) {
                count = 0;
                pos = 0;
                return -1;
            }
            pos = 0;
        }
        return chunk[pos++];
    }

    public final void pushBack(char c) {
        pushed[pushedCount++] = c;
    }

    private static boolean isBlank(int c) {
        return c <= ' ' || c == 0xFEFF;
    }

    private static boolean isNameChar(int c) {
        return !isBlank(c) && "=/<>\"'".indexOf(c) == -1;
    }

    /**
     * Returns the first non-blank character, consumed, or -1 at the end.
     */
    private int readNonBlank() throws IOException {
        int c;
        while ((c = read()) != -1 && isBlank(c)) {
        }
        return c;
    }

    public final void skipWhitespace() throws IOException {
        int c = readNonBlank();
        if (c != -1) {
            pushBack((char) c);
        }
    }

    private int skipTo(char end) throws IOException {
        int c;
        while ((c = read()) != -1 && c != end) {
        }
        return c;
    }

    /**
     * Skips a "<!" declaration or comment after the '!' through its closing '>'.
     */
    private int skipDeclaration() throws IOException {
        int c = read();
        if (c == '-' && (c = read()) == '-') {
            int dashes = 0;
            while ((c = read()) != -1 && !(c == '>' && dashes >= 2)) {
                dashes = c == '-' ? dashes + 1 : 0;
            }
            return c;
        }
        return c == '>' ? c : skipTo('>');
    }

    /**
     * Returns 1 for a start tag (only its '<' read), 2 for an end tag (read through its '>') or
     * the end of the input, 3 for "<?...?>" and 6 for "<!...>" (both read through '>'), and 7 for
     * text, which is left in buffer with the '<' after it read. Blank text is passed over.
     */
    public final int nextToken() throws IOException {
        afterOpen = false;
        int c = read();
        if (c == '/') {
            int next = read();
            if (next == '>') {
                c = read();
            } else if (next != -1) {
                pushBack((char) next);
            }
        } else if (c == '>') {
            c = read();
        }
        while (true) {
            while (c != -1 && isBlank(c)) {
                c = read();
            }
            if (c == -1) {
                return 2;
            }
            if (c == '<') {
                c = read();
                if (c == '/') {
                    skipTo('>');
                    return 2;
                } else if (c == '?') {
                    skipTo('>');
                    return 3;
                } else if (c == '!') {
                    skipDeclaration();
                    return 6;
                }
                if (c != -1) {
                    pushBack((char) c);
                }
                return 1;
            }
            buffer.reset();
            boolean blank = true;
            while (c != -1 && c != '<') {
                appendText(c);
                c = read();
            }
            for (int i = buffer.start; i < buffer.end && blank; i++) {
                blank = isBlank(buffer.buffer[i]);
            }
            if (!blank) {
                afterOpen = c == '<';
                return 7;
            }
        }
    }

    /**
     * Appends a text character; an entity reference that starts with it is decoded.
     */
    private void appendText(int c) throws IOException {
        if (c != '&') {
            buffer.append((char) c);
            return;
        }
        StringBuffer name = new StringBuffer();
        while ((c = read()) != -1 && c != ';' && c != '<' && name.length() < 8) {
            name.append((char) c);
        }
        String entity = name.toString();
        int decoded = -1;
        if (c == ';') {
            if (entity.equals("amp")) {
                decoded = '&';
            } else if (entity.equals("lt")) {
                decoded = '<';
            } else if (entity.equals("gt")) {
                decoded = '>';
            } else if (entity.equals("quot")) {
                decoded = '"';
            } else if (entity.equals("apos")) {
                decoded = '\'';
            } else if (entity.equals("nbsp")) {
                decoded = ' ';
            } else if (entity.startsWith("#")) {
                try {
                    decoded = entity.startsWith("#x")
                            ? Integer.parseInt(entity.substring(2), 16)
                            : Integer.parseInt(entity.substring(1));
                } catch (NumberFormatException e) {
                    decoded = -1;
                }
            }
        }
        if (decoded != -1) {
            buffer.append((char) decoded);
            return;
        }
        // Not a known reference: kept as it stands.
        buffer.append('&');
        for (int i = 0; i < entity.length(); i++) {
            buffer.append(entity.charAt(i));
        }
        if (c != -1) {
            pushBack((char) c);
        }
    }

    /**
     * Reads a name into buffer, which is emptied first.
     */
    public final void readName() throws IOException {
        buffer.reset();
        int c;
        while ((c = read()) != -1 && isNameChar(c)) {
            buffer.append((char) c);
        }
        if (c != -1) {
            pushBack((char) c);
        }
    }

    /**
     * Looks at the next non-blank character inside a tag without reading it: 13 for a name, 11
     * for the '/' of "/>", 0 for anything else.
     */
    public final int peek() throws IOException {
        int c = readNonBlank();
        if (c == -1) {
            return 0;
        }
        pushBack((char) c);
        if (c == '/') {
            return 11;
        }
        return isNameChar(c) ? 13 : 0;
    }

    /**
     * Reads the ="value" part of an attribute and appends the value to buffer, unless discard is
     * set. The value may be unquoted, and an attribute may have none.
     */
    public final void readValue(boolean discard) throws IOException {
        int c = readNonBlank();
        if (c != '=') {
            if (c != -1) {
                pushBack((char) c);
            }
            return;
        }
        c = readNonBlank();
        if (c == '"' || c == '\'') {
            int quote = c;
            while ((c = read()) != -1 && c != quote) {
                if (!discard) {
                    buffer.append((char) c);
                }
            }
            return;
        }
        while (c != -1 && !isBlank(c) && c != '>') {
            if (!discard) {
                buffer.append((char) c);
            }
            c = read();
        }
        if (c != -1) {
            pushBack((char) c);
        }
    }

    /**
     * True while the '>' that ends the current start tag is unread.
     */
    public final boolean hasPendingTag() throws IOException {
        int c = read();
        if (c != -1) {
            pushBack((char) c);
        }
        return c == '>';
    }

    /**
     * Reads the '>' of the start tag, then the text up to end into buffer; end is read too.
     */
    public final void readUntil(char end) throws IOException {
        int c = read();
        if (c != '>' && c != -1) {
            pushBack((char) c);
        }
        buffer.reset();
        while ((c = read()) != -1 && c != end) {
            appendText(c);
        }
        afterOpen = c == end;
    }

    /**
     * Skips the rest of the current element through the '>' of its end tag. It starts at the
     * '>' of the start tag, or just after the '<' that ended a text.
     */
    public final void skipTag() throws IOException {
        int c = read();
        boolean inTag = false;
        if (c != '>') {
            if (c == -1) {
                return;
            }
            pushBack((char) c);
            inTag = afterOpen;
        }
        afterOpen = false;
        int depth = 1;
        while (depth > 0) {
            if (!inTag && skipTo('<') == -1) {
                return;
            }
            inTag = false;
            c = read();
            if (c == '/') {
                depth--;
                c = skipTo('>');
            } else if (c == '?') {
                c = skipTo('>');
            } else if (c == '!') {
                c = skipDeclaration();
            } else {
                int last = c;
                while ((c = read()) != -1 && c != '>') {
                    if (c == '"' || c == '\'') {
                        skipTo((char) c);
                    }
                    last = c;
                }
                if (last != '/') {
                    depth++;
                }
            }
            if (c == -1) {
                return;
            }
        }
    }
}
