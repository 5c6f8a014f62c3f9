package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Region implements Orderable
{
    private int recordId;
    public String id;
    public String name;
    private Rect bounds;
    
    public Region(final int recordId, final String id, final String name, final Rect bounds) {
        this.recordId = recordId;
        this.id = id;
        this.name = name;
        this.bounds = bounds;
    }
    
    /**
     * Used before readFrom() fills the fields.
     */
    public Region() {
    }
    
    /**
     * Orders by name without regard to case. The id plays no part.
     */
    public final int compareTo(final Object o) {
        return CharBuffer.compareIgnoreCase(this.name, ((Region)o).name);
    }
    
    /**
     * The field order must match writeTo(): int record id, UTF id, UTF name, then the Rect.
     */
    public final void readFrom(final DataInputStream in) throws IOException {
        this.recordId = in.readInt();
        this.id = in.readUTF();
        this.name = in.readUTF();
        (this.bounds = new Rect()).readFrom(in);
    }
    
    public final void writeTo(final DataOutputStream out) throws IOException {
        out.writeInt(this.recordId);
        // writeUTF() throws on a null string, so id and name must be set before saving.
        out.writeUTF(this.id);
        out.writeUTF(this.name);
        this.bounds.writeTo(out);
    }
}
