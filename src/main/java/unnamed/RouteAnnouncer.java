package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Chooses the voice clips of an announcement from the voice syntax (/cs.syn, read by
 * SyntaxReader). The syntax is a list of groups of ops; each op yields a number and may refer to
 * earlier ops of its group by index, where -1 stands for 1 (true) and -2 and -3 for 0 (false):
 * <ul>
 * <li>1 (cond, clip): the value of cond; when it is not 0 the clip is said. Clip -3 says the
 * value itself, as the clip named by its digits.</li>
 * <li>2 (a, n): 1 when the value of a equals the constant n, else 0.</li>
 * <li>3 (cmp, result, n, a, cond): result when cond is not 0 and the value of a compares with
 * the constant n as cmp says (0 equal, 1 not equal, 2 less, 3 less or equal, 4 greater, 5
 * greater or equal), else 0.</li>
 * <li>4 (a, b): the value of a when it is not 0, else the value of b.</li>
 * <li>5 (cond, v): the input v when cond is not 0, else 0.</li>
 * </ul>
 * The inputs are 0 the message (1 new turn, 2 off route, 3 arriving, 4 warning), 1 the turn type
 * of the current step, 2 its exit count, 3 the rounded distance to it, 4 the turn type of the next
 * step (-1 when none is said), 5 the rounded distance from the current to the next turn, 6 1 when
 * traffic drives on the right. The announcement is made of the clips of the first group whose
 * condition op is not 0.
 */
public final class RouteAnnouncer {
    private final String[] clips;
    private final SyntaxGroup[] groups;
    private final int[] sizes;

    public RouteAnnouncer(String[] clips, SyntaxGroup[] groups) {
        this.clips = clips;
        this.groups = groups;
        sizes = new int[groups.length];
        for (int g = 0; g < groups.length; g++) {
            sizes[g] = count(groups[g]);
        }
    }

    /**
     * Reads /cs.syn; a missing or broken syntax throws IOException.
     */
    public static final RouteAnnouncer load() throws IOException {
        SyntaxReader reader = new SyntaxReader();
        try {
            return reader.readSyntax();
        } catch (IOException e) {
            reader.close();
            throw e;
        } catch (RuntimeException e) {
            reader.close();
            throw new IOException();
        }
    }

    /**
     * Returns the clips to say, or null when no group applies. An op whose fields do not fit its
     * kind throws IllegalStateException.
     */
    public final Announcement select(int message, RouteNode current, int distance, RouteNode next, int nextDistance) {
        int[] inputs = new int[7];
        inputs[0] = message;
        inputs[1] = current != null ? current.turnType : -1;
        inputs[2] = current != null ? current.exitCount : -1;
        inputs[3] = distance;
        inputs[4] = next != null ? next.turnType : -1;
        inputs[5] = nextDistance;
        inputs[6] = current != null && current.driveOnRight ? 1 : 0;
        Vector said = new Vector();
        for (int g = 0; g < groups.length; g++) {
            SyntaxGroup group = groups[g];
            int[] values = new int[sizes[g]];
            said.removeAllElements();
            for (int i = 0; i < values.length; i++) {
                SyntaxOp op = group.getOp(i);
                int value;
                switch (op.kind) {
                case 1:
                    value = valueOf(values, op.operand);
                    if (value != 0) {
                        int clip = op.getClip();
                        said.addElement(clip == -3 ? String.valueOf(value) : clips[clip]);
                    }
                    break;
                case 2:
                    value = valueOf(values, op.operand) == op.getConstant() ? 1 : 0;
                    break;
                case 3:
                    value = valueOf(values, op.getCondition()) != 0 && compare(valueOf(values, op.operand), op.getComparison(), op.getBound()) ? op.getResult() : 0;
                    break;
                case 4:
                    value = valueOf(values, op.operand);
                    if (value == 0) {
                        value = valueOf(values, op.getFallback());
                    }
                    break;
                default:
                    int input = op.getInput();
                    value = valueOf(values, op.operand) != 0 && input >= 0 && input < inputs.length ? inputs[input] : 0;
                    break;
                }
                values[i] = value;
            }
            if (valueOf(values, group.condition) != 0 && !said.isEmpty()) {
                String[] items = new String[said.size()];
                said.copyInto(items);
                return new Announcement(items, items.length);
            }
        }
        return null;
    }

    /**
     * Number of ops in the group; getItem throws past the last one.
     */
    private static int count(SyntaxGroup group) {
        int n = 0;
        try {
            while (true) {
                group.getOp(n);
                n++;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return n;
    }

    private static int valueOf(int[] values, int ref) {
        if (ref >= 0) {
            return values[ref];
        }
        return ref == -1 ? 1 : 0;
    }

    private static boolean compare(int value, int cmp, int n) {
        switch (cmp) {
        case 0:
            return value == n;
        case 1:
            return value != n;
        case 2:
            return value < n;
        case 3:
            return value <= n;
        case 4:
            return value > n;
        default:
            return value >= n;
        }
    }

    /**
     * Rounds a distance down to whole hundreds of metres, the steps of the countdown; below 100
     * gives 0.
     */
    public static final int roundToBreak(int metres) {
        if (metres < 100) {
            return 0;
        }
        return metres / 100 * 100;
    }

    /**
     * Metres driven while a clip of the given seconds plays, at the given speed in knots or, with
     * no speed, at the step's average speed.
     */
    public static final int computeTiming(RouteNode node, int seconds, int knots) {
        int speed = UnitFormatter.knotsToMps(knots);
        if (speed <= 0 && node != null && node.time > 0) {
            speed = node.length / node.time;
        }
        return seconds * speed;
    }
}
