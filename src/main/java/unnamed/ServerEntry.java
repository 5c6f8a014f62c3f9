package unnamed;

import java.util.Enumeration;
import java.util.Random;

/**
 * One server entry of the server list: its type, its switch-group threshold and its addresses.
 * Enumerating gives the addresses in a random order, so clients spread over the servers.
 */
public final class ServerEntry implements Enumeration {

    private static final Random random = new Random();

    public final int type;
    public final int switchGroupThreshold;
    public final String[] addresses;
    private int next;

    public ServerEntry(int type, int switchGroupThreshold, String[] addresses) {
        this.type = type;
        this.switchGroupThreshold = switchGroupThreshold;
        this.addresses = addresses;
    }

    /** Null addresses (fewer than announced) are skipped. */
    public final synchronized boolean hasMoreElements() {
        while (next < addresses.length && addresses[next] == null) {
            next++;
        }
        return next < addresses.length;
    }

    /** Swaps a random remaining address to the front and returns it. */
    public final synchronized Object nextElement() {
        if (!hasMoreElements()) {
            throw new java.util.NoSuchElementException();
        }
        int pick = next + (random.nextInt() >>> 1) % (addresses.length - next);
        String address = addresses[pick];
        if (address == null) {
            address = addresses[next];
        } else {
            addresses[pick] = addresses[next];
            addresses[next] = address;
        }
        next++;
        return address;
    }
}
