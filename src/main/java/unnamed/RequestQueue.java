/*
 * A blocking hand-off of MapCell receivers between threads: put adds one and wakes waiters, and
 * take blocks until a receiver or a route query exists. Every method locks the same monitor.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Pending receivers are keyed by packed tile key, or by frame for kind 6. A set route query takes
 * precedence over them.
 */
public final class RequestQueue {

	private final Hashtable pending = new Hashtable();
	private RouteQuery routeQuery;

	private synchronized void waitForEntry() {
		// Any exception from wait, interruption included, is swallowed and the wait goes on.
		while (this.pending.isEmpty() && !this.hasRouteQuery()) {
			try {
				this.wait();
			} catch (Exception e) {
			}
		}

	}

	public final synchronized MapCell take() {
		this.waitForEntry();
		// The route query is left in place here; takeRouteQuery removes it.
		if (this.hasRouteQuery()) {
			return null;
		} else if (!this.pending.isEmpty()) {
			Enumeration entries;
			MapCell receiver;
			// Hashtable enumeration order is unspecified, so any pending receiver may come first;
			// only kind 6 entries are removed here, others stay until removeByKey or clear.
			if ((receiver = (MapCell) (entries = this.pending.elements()).nextElement()).kind == 6) {
				this.pending.remove(new Short(receiver.frame));
			}

			return receiver;
		} else {
			return null;
		}
	}

	public final synchronized void put(MapCell receiver) {
		long key = MapGeometry.packKey(receiver.column, receiver.row, receiver.kind);
		// A kind 6 receiver replaces an earlier one with the same frame, while other kinds keep
		// the first receiver for a tile key. removeByKey builds Long keys, so it never removes
		// kind 6 entries.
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

	public final synchronized void setRouteQuery(RouteQuery routeQuery) {
		this.routeQuery = routeQuery;
		this.notifyAll();
	}

	public final synchronized boolean hasRouteQuery() {
		return this.routeQuery != null;
	}

	public final synchronized RouteQuery takeRouteQuery() {
		RouteQuery routeQuery = this.routeQuery;
		this.routeQuery = null;
		return routeQuery;
	}

	/**
	 * Unlike setRouteQuery, this wakes no waiter.
	 */
	public final synchronized void setRouteQueryIfAbsent(RouteQuery routeQuery) {
		if (this.routeQuery == null) {
			this.routeQuery = routeQuery;
		}

	}
}
