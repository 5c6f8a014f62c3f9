package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The user's rights as the server shows them: userId is the user id (e-mail), value the nickname.
 * Either may be null.
 */
public final class UserRights {

    public String userId;

    public String value;

    /**
     * Copies the fields of other that are not null.
     */
    public final void mergeFrom(UserRights other) {
        if (other.userId != null) {
            userId = other.userId;
        }
        if (other.value != null) {
            value = other.value;
        }
    }

    public final void readFrom(DataInput in) throws IOException {
        userId = readString(in);
        value = readString(in);
    }

    /**
     * Each field is a presence flag followed by the text when present, so null survives a save.
     */
    public final void writeTo(DataOutput out) throws IOException {
        writeString(out, userId);
        writeString(out, value);
    }

    private static String readString(DataInput in) throws IOException {
        if (in.readBoolean()) {
            return in.readUTF();
        }
        return null;
    }

    private static void writeString(DataOutput out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }
}
