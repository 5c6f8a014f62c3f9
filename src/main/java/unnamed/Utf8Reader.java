package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Decodes a UTF-8 byte stream and counts the bytes read so far, for the download progress.
 */
public final class Utf8Reader extends Reader {
    public long length = 0;
    private InputStream in;

    /**
     * The stream is read as UTF-8 whatever the encoding name says.
     */
    public Utf8Reader(InputStream in, String encoding) {
        this.in = in;
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b != -1) {
            length++;
        }
        return b;
    }

    /**
     * Reads one character; a malformed sequence gives the replacement character U+FFFD.
     */
    public final int read() throws IOException {
        int b = readByte();
        if (b < 0x80) {
            return b;
        }
        int more;
        int c;
        if ((b & 0xE0) == 0xC0) {
            more = 1;
            c = b & 0x1F;
        } else if ((b & 0xF0) == 0xE0) {
            more = 2;
            c = b & 0x0F;
        } else {
            return 0xFFFD;
        }
        while (more-- > 0) {
            b = readByte();
            if (b < 0 || (b & 0xC0) != 0x80) {
                return 0xFFFD;
            }
            c = (c << 6) | (b & 0x3F);
        }
        return c;
    }

    public final int read(char[] buffer, int offset, int count) throws IOException {
        int n = 0;
        while (n < count) {
            int c = read();
            if (c == -1) {
                return n == 0 ? -1 : n;
            }
            buffer[offset + n++] = (char) c;
            if (in.available() <= 0) {
                break;
            }
        }
        return n;
    }

    public final void close() throws IOException {
        in.close();
    }
}
