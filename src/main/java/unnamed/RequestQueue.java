package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Pending receivers are keyed by packed tile key, or by frame for kind 6. A set connection takes
 * precedence over them.
 */
public final class RequestQueue {

	private final Hashtable pending = new Hashtable();
	private RouteQuery connection;

	private synchronized void waitForEntry() {
		// Looping guards against spurious wakeups, and interrupts are swallowed.
		while (this.pending.isEmpty() && !this.hasConnection()) {
			try {
				this.wait();
			} catch (Exception e) {
			}
		}

	}

	public final synchronized MapCell take() {
		this.waitForEntry();
		// The connection is left in place here; takeConnection removes it.
		if (this.hasConnection()) {
			return null;
		} else if (!this.pending.isEmpty()) {
			Enumeration entries;
			MapCell receiver;
			// Hashtable gives no order, so any entry may come first. Only kind 6 entries are
			// removed on take; others stay until removeByKey or clear.
			if ((receiver = (MapCell) (entries = this.pending.elements()).nextElement()).kind == 6) {
				this.pending.remove(new Short(receiver.frame));
			}

			return receiver;
		} else {
			return null;
		}
	}

	public final synchronized void put(MapCell receiver) {
		long key = SpeedZones.packKey(receiver.column, receiver.row, receiver.kind);
		// For kind 6 a later receiver replaces one with the same frame. For other kinds the first
		// receiver for a key wins.
		if (receiver.kind == 6) {
			Short frameKey = new Short(receiver.frame);
			this.pending.put(frameKey, receiver);
		} else {
			Long tileKey = new Long(key);
			if (!this.pending.containsKey(tileKey)) {
				this.pending.put(tileKey, receiver);
			}
		}

		this.notifyAll();
	}

	public final synchronized void removeByKey(long key) {
		Long tileKey = new Long(key);
		this.pending.remove(tileKey);
	}

	public final synchronized void clear() {
		this.pending.clear();
	}

	public final synchronized void setConnection(RouteQuery connection) {
		this.connection = connection;
		this.notifyAll();
	}

	public final synchronized boolean hasConnection() {
		return this.connection != null;
	}

	public final synchronized RouteQuery takeConnection() {
		RouteQuery connection = this.connection;
		this.connection = null;
		return connection;
	}

	/**
	 * Unlike setConnection, this wakes no waiter.
	 */
	public final synchronized void setConnectionIfAbsent(RouteQuery connection) {
		if (this.connection == null) {
			this.connection = connection;
		}

	}
}
