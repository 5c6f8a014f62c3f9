package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads and writes whole records through one reusable buffer. A record is written by filling
 * getOutput() and then calling addRecord or writeRecord; readRecord gives a stream over exactly
 * the record's bytes.
 */
public final class RecordStream {

    private final BufferStream buffer;

    private final DataOutputStream output;

    public RecordStream(int capacity) {
        buffer = new BufferStream(capacity);
        output = new DataOutputStream(buffer);
    }

    /**
     * Empties the buffer and returns the stream that writes into it.
     */
    public final DataOutputStream getOutput() {
        buffer.reset();
        return output;
    }

    /**
     * Stores the written bytes as a new record and returns its id.
     */
    public final int addRecord(RecordStore store) throws RecordStoreException {
        return store.addRecord(buffer.getBuffer(), 0, buffer.size());
    }

    /**
     * Replaces record id with the written bytes.
     */
    public final void writeRecord(RecordStore store, int id) throws RecordStoreException {
        store.setRecord(id, buffer.getBuffer(), 0, buffer.size());
    }

    /**
     * Loads record id into the buffer. The stream's available() is the record length and reset()
     * goes back to its first byte.
     */
    public final DataInputStream readRecord(RecordStore store, int id) throws RecordStoreException {
        int size = store.getRecordSize(id);
        if (buffer.getBuffer().length < size) {
            buffer.setBuffer(new byte[size]);
        }
        buffer.reset();
        store.getRecord(id, buffer.getBuffer(), 0);
        return new DataInputStream(new ByteArrayInputStream(buffer.getBuffer(), 0, size));
    }

    /**
     * The buffer itself; after readRecord it starts with the record's bytes.
     */
    public final byte[] getBytes() {
        return buffer.getBuffer();
    }
}
