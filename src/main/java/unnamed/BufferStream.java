/*
 * Byte output stream whose backing array can be read directly or swapped out; swapping also resets
 * the count to zero.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class BufferStream extends ByteArrayOutputStream {

    public BufferStream(int capacity) {
        super(capacity);
    }

    public final byte[] getBuffer() {
        return buf;
    }

    public final void setBuffer(byte[] data) {
        buf = data;
        super.reset();
    }
}
