package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A favourite place, kept in the "favorites" record store. kind 0 is added on the phone, kind 1
 * comes from the server with its server id in serverId. x and y are the position in binary angles.
 */
public final class Favorite implements Place, Orderable {

    /** The record id in the favourites store. */
    public int recordId;

    public byte kind;

    /** Starts as kind; after a removal it holds the storage result. */
    public byte status;

    /** The server id; 0 for a favourite not yet known to the server. */
    public int serverId;

    public String name;

    public String details;

    public int x;

    public int y;

    /**
     * A favourite read from the store; readFrom fills the rest.
     */
    public Favorite(int recordId) {
        this.recordId = recordId;
    }

    public Favorite(byte kind, int serverId, String name, String details, int x, int y) {
        this.kind = kind;
        this.status = kind;
        this.serverId = serverId;
        this.name = name;
        this.details = details;
        this.x = x;
        this.y = y;
    }

    /**
     * The first byte is the kind (0 or 1), which tells a favourite from a 5-byte removal mark
     * (byte 2 and the server id).
     */
    public final void readFrom(DataInputStream in) throws IOException {
        kind = in.readByte();
        status = kind;
        serverId = in.readInt();
        name = in.readUTF();
        details = in.readUTF();
        x = in.readInt();
        y = in.readInt();
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(kind);
        out.writeInt(serverId);
        // A server favourite may come without a name or description.
        out.writeUTF(name != null ? name : "");
        out.writeUTF(details != null ? details : "");
        out.writeInt(x);
        out.writeInt(y);
    }

    /**
     * Orders by name, ignoring case.
     */
    public final int compareTo(Object o) {
        return CharBuffer.compareIgnoreCase(name, ((Favorite) o).name);
    }

    public final String getName() {
        return name;
    }

    public final String getDetail() {
        return details;
    }

    public final int getLatitude() {
        return x;
    }

    public final int getLongitude() {
        return y;
    }
}
