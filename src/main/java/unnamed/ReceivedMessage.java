package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A received message with a place, kept in the "usermessages" record store. version and flags
 * hold the place's latitude and longitude in binary angles.
 */
public final class ReceivedMessage implements Orderable {

    /** The record id in the store. */
    public int order;

    /** The message kind; 5 also refreshes a running route. */
    public int id;

    /** The place name. */
    public String name;

    /** The place description. */
    public String value;

    public int version;

    public int flags;

    /** The sender. */
    public String url;

    /** The message text. */
    public String note;

    public final void read(DataInput in) throws IOException {
        order = in.readInt();
        id = in.readInt();
        name = in.readUTF();
        value = in.readUTF();
        version = in.readInt();
        flags = in.readInt();
        url = in.readUTF();
        note = in.readUTF();
    }

    public final void write(DataOutput out) throws IOException {
        out.writeInt(order);
        out.writeInt(id);
        out.writeUTF(name);
        out.writeUTF(value);
        out.writeInt(version);
        out.writeInt(flags);
        out.writeUTF(url);
        out.writeUTF(note);
    }

    /** Ordered by record id. */
    public final int compareTo(Object other) {
        return order - ((ReceivedMessage) other).order;
    }
}
