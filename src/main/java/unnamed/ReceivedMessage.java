package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A received message with a place, kept in the "usermessages" record store. latitude and longitude
 * are the place's position in binary angles.
 */
public final class ReceivedMessage implements Orderable {

    /** The record id in the store. */
    public int recordId;

    /** The message kind; 5 also refreshes a running route. */
    public int kind;

    /** The place name. */
    public String name;

    /** The place description. */
    public String description;

    public int latitude;

    public int longitude;

    /** The sender. */
    public String sender;

    /** The message text. */
    public String text;

    public final void read(DataInput in) throws IOException {
        recordId = in.readInt();
        kind = in.readInt();
        name = in.readUTF();
        description = in.readUTF();
        latitude = in.readInt();
        longitude = in.readInt();
        sender = in.readUTF();
        text = in.readUTF();
    }

    public final void write(DataOutput out) throws IOException {
        out.writeInt(recordId);
        out.writeInt(kind);
        out.writeUTF(name);
        out.writeUTF(description);
        out.writeInt(latitude);
        out.writeInt(longitude);
        out.writeUTF(sender);
        out.writeUTF(text);
    }

    /** Ordered by record id. */
    public final int compareTo(Object other) {
        return recordId - ((ReceivedMessage) other).recordId;
    }
}
