/*
 * Parses a binary syntax resource bundled with the application into a RouteAnnouncer. The
 * constructor opens the stream, readSyntax parses it once and closes it, and close releases the
 * stream if parsing never ran or failed. The format is a fixed text header, bytes up to a zero
 * byte, a string table, and then groups, each a name followed by ops until a zero tag and a
 * condition index. Numbers are little-endian signed shorts and signed bytes, and op indices are
 * checked against the ops already read in the group. Each body helper stashes its result through
 * Slots, and its wrapper takes the result back and clears the slot.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import misc.Slots;

public final class SyntaxReader {
    private InputStream stream;
    /**
     * Length of the expected header; readHeader reads exactly this many bytes and compares them
     * with the same literal.
     */
    private static final int headerLength = "WF_AUDIO_SYNTAX: 1\n".length();
    /**
     * Number of ops read so far in the current group; checkIndex uses it as the upper bound.
     */
    private int opCount;
    
    public SyntaxReader() {
        // The substring keeps the first three characters, so the resource opened is /cs.syn;
        // getResourceAsStream returns null if it is absent, and close allows for that.
        stream = getClass().getResourceAsStream(new StringBuffer().append("/cs_netoperator".substring(0, 3)).append(".syn").toString());
    }
    
    public final void close() {
        if (stream != null) {
            try {
                stream.close();
            }
            catch (IOException e) {}
        }
        stream = null;
    }
    
    public final RouteAnnouncer readSyntax() throws IOException {
        int handle = parseSyntax();
        Object[] slots = Slots.slots;
        RouteAnnouncer result = (RouteAnnouncer) slots[handle];
        slots[handle] = null;
        return result;
    }
    
    private final int parseSyntax() throws IOException {
        int b;
        
        readHeader();
        // Everything after the header, up to and including the first zero byte, is skipped unread.
        while (readByte() != 0) {}
        
        String[] stringTable = readStringTable();
        SyntaxGroup[] groups = new SyntaxGroup[readShort()];
        for (int i = 0; i < groups.length; i += 1) {
            String name = readString();
            Vector ops        = new Vector();
            boolean ended     = false;
            int condition     = 0;
            // Reset for each group, so op indices in one group can refer only to ops of that same
            // group.
            opCount           = 0;
            do {
                SyntaxOp op = null;
                b = readByte();
                switch (b) {
                case 0:
                    if (ended) {
                        throw new IOException();
                    }
                    ended = true;
                    // A zero tag ends the group and carries its condition index, checked against
                    // the ops read for this group.
                    condition = readIndex();
                    break;
                case 1:
                    op = readOpWithString(stringTable);
                    break;
                case 2:
                    op = readOpPair();
                    break;
                case 3:
                    op = readOpTriple();
                    break;
                case 4:
                    op = readOpQuad();
                    break;
                case 5:
                    op = readOpSingle();
                    break;
                default:
                    throw new IOException();
                }
                // The end marker adds no op, so opCount equals the number of ops added.
                if (b != 0) {
                    ops.addElement(op);
                    opCount = ops.size();
                }
            } while (b != 0);
            SyntaxOp[] tokens = new SyntaxOp[opCount];
            ops.copyInto(tokens);
            groups[i] = new SyntaxGroup(tokens, condition, name);
        }
        // Reached only on success; on an IOException the stream stays open until close is called.
        stream.close();
        stream = null;
        return Slots.stash(new RouteAnnouncer(stringTable, groups));
    }

    private void readHeader() throws IOException {
        byte[] buffer = new byte[headerLength];
        new DataInputStream(stream).readFully(buffer);
        
        // new String uses the platform default encoding; the header is ASCII, so any difference in
        // the bytes rejects the file.
        if (!new String(buffer).equals("WF_AUDIO_SYNTAX: 1\n")) {
            throw new IOException();
        }
    }
    
    private String[] readStringTable() throws IOException {
        int result = readStringTableEntries();
        Object[] slots = Slots.slots;
        String[] strings = (String[]) slots[result];
        slots[result] = null;
        return strings;
    }
    
    private int readStringTableEntries() throws IOException {
        String[] strings = new String[readShort()];
        
        int i = 0; 
        for (i = 0; i < strings.length; i += 1) {
            // Each entry is two strings: the first is skipped and the second kept.
            skipString();
            strings[i] = readString();
        }
        
        return Slots.stash(strings);
    }

    private int readIndex() throws IOException {        
        int result = readShort();
        checkIndex(result);
        return result;
    }

    private SyntaxOp readOpWithString(String[] stringTable) throws IOException {
        int result = readOpWithStringBody(stringTable);
        Object[] slots = Slots.slots;
        SyntaxOp value = (SyntaxOp) slots[result];
        slots[result] = null;
        return value;
    }
    
    private int readOpWithStringBody(String[] stringTable) throws IOException {
        int condIndex = readShort();
        int strIndex  = readShort();
        checkIndex(condIndex);
        
        // -3 is the only negative string index accepted; any other value must fall within the
        // string table.
        if (strIndex != -3 && (strIndex < 0 || strIndex >= stringTable.length)) {
            throw new IOException();
        }

        SyntaxOp value = new SyntaxOp(1, condIndex);
        value.setClip(strIndex);
        return Slots.stash(value);
    }

    private SyntaxOp readOpPair() throws IOException {
        int result = readOpPairBody();
        Object[] slots = Slots.slots;
        SyntaxOp value = (SyntaxOp) slots[result];
        slots[result] = null;
        return value;
    }
    
    private int readOpPairBody() throws IOException {
        int operand = readShort();
        int constant = readShort();
        checkIndex(operand);
        
        SyntaxOp value = new SyntaxOp(2, operand);
        value.setConstant(constant);
        return Slots.stash(value);
    }

    private SyntaxOp readOpTriple() throws IOException {
        int result = readOpTripleBody();
        Object[] slots = Slots.slots;
        SyntaxOp value = (SyntaxOp) slots[result];
        slots[result] = null;
        return value;
    }
    
    private int readOpTripleBody() throws IOException {
        // Fields are read in file order: comparison, result, bound, operand, condition. Only
        // operand and condition are checked, so bound can be any short.
        int comparison = readByte();
        int result     = readByte();
        int bound      = readShort();
        int operand    = readShort();
        int condIndex = readShort();
        checkIndex(condIndex);
        checkIndex(operand);

        SyntaxOp value = new SyntaxOp(3, operand);
        value.setComparison(comparison);
        value.setResult(result);
        value.setBound(bound);
        value.setCondition(condIndex);
        return Slots.stash(value);
    }
    
    private SyntaxOp readOpQuad() throws IOException {
        int result = readOpQuadBody();
        Object[] slots = Slots.slots;
        SyntaxOp value = (SyntaxOp) slots[result];
        slots[result] = null;
        return value;
    }
    
    private int readOpQuadBody() throws IOException {
        int operand  = readShort();
        int fallback = readShort();
        // Both fallback and operand must be earlier op indices or values from -3 to -1.
        checkIndex(fallback);
        checkIndex(operand);

        SyntaxOp value = new SyntaxOp(4, operand);
        value.setFallback(fallback);
        return Slots.stash(value);
    }
    
    private SyntaxOp readOpSingle() throws IOException {
        int result = readOpSingleBody();
        Object[] slots = Slots.slots;
        SyntaxOp value = (SyntaxOp) slots[result];
        slots[result] = null;
        return value;
    }
    
    private int readOpSingleBody() throws IOException {
        int operand = readShort();
        // The input is a signed byte, so it ranges from -128 to 127.
        int input = readByte();
        checkIndex(operand);
        
        SyntaxOp value = new SyntaxOp(5, operand);
        value.setInput(input);
        return Slots.stash(value);
    }

    private int readByte() throws IOException {
        int value = stream.read();
        // read returns 0 to 255, or -1 at end of stream; values above 127 are sign-extended, so
        // 200 becomes -56 and -1 passes through unchanged.
        if (value > 127) {
            value |= 0xffffff00;
        }
        
        return value;
    }
    
    private int readShort() throws IOException {
        int low  = stream.read();
        int high = stream.read();
        
        // The low byte comes first: bytes 0xFE then 0xFF give 0xFFFE = 65534, which is above
        // Short.MAX_VALUE and becomes -2.
        int value = (high << 8) + low;
        if (value > Short.MAX_VALUE) {
            value |= 0xffff0000;
        }
        
        return value;
    }

    private String readString() throws IOException {
        int result = readStringBody();
        Object[] slots = Slots.slots;
        String value = (String) slots[result];
        slots[result] = null;
        return value;
    }
    
    private int readStringBody() throws IOException {
        // The one-byte length prefix is read signed, so strings of 0 to 127 bytes are supported.
        byte[] buffer = new byte[readByte()];
        new DataInputStream(stream).readFully(buffer);
        
        return Slots.stash(new String(buffer));
    }

    private void skipString() throws IOException {
        int length = readByte();
        stream.skip(length);
    }

    private void checkIndex(int index) throws IOException {
        // Valid indices run from -3 to opCount - 1: after two ops, 1 passes and 2 fails, and the
        // first op of a group may use only -3 to -1.
        if (index < -3 || index >= opCount) {
            throw new IOException();
        }
    }
    
}
