package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The user's rights as the server shows them: the user id (e-mail) and the nickname.
 * Either may be null.
 */
public final class UserRights {

    public String userId;

    public String nickname;

    /**
     * Copies the fields of other that are not null.
     */
    public final void mergeFrom(UserRights other) {
        if (other.userId != null) {
            userId = other.userId;
        }
        if (other.nickname != null) {
            nickname = other.nickname;
        }
    }

    public final void readFrom(DataInput in) throws IOException {
        userId = readString(in);
        nickname = readString(in);
    }

    /**
     * Each field is a presence flag followed by the text when present, so null survives a save.
     */
    public final void writeTo(DataOutput out) throws IOException {
        writeString(out, userId);
        writeString(out, nickname);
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
