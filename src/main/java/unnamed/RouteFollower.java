package unnamed;

import java.util.Enumeration;

/**
 * Follows a route from GPS fixes on a worker thread started in the constructor. state.count marks
 * the phase: 1 set, 2 taken up by the worker, 3 following, 4 stopped.
 */
public final class RouteFollower implements Runnable {
	/**
	 * Number of consecutive off-route updates before a reroute is requested.
	 */
	public static int maxMisses = 6;
	private int missCount = 0;
	private boolean onRoute = false;
	private RouteState state;
	private GpsReceiver locator;
	private AudioManager guidance;
	private AppState game = AppState.getInstance();
	private boolean hasPending = false;
	private int nextX;
	private int nextY;
	private int currentX;
	private int currentY;
	private boolean routePending = false;
	private RouteQuery pendingRoute;
	private int[] pendingXs;
	private int[] pendingYs;
	private RouteQuery activeRoute;
	private int[] activeXs;
	private int[] activeYs;
	private RouteTrace routeSegment;
	private boolean waiting = false;
	private int offset;
	private int lastX;
	private int lastY;
	private int segmentIndex;
	private RouteNode lastWaypoint;
	
	public RouteFollower(RouteState state, GpsReceiver locator, AudioManager guidance) {
		this.state = state;
		this.locator = locator;
		this.guidance = guidance;
		new Thread(this).start();
	}
	
	/**
	 * Needs at least two legs; the first one supplies only the title. The state is filled before
	 * the storage checks, so a RuntimeException leaves it at count 1. The listener is attached
	 * last so fixes arrive only after the pending route is in place.
	 */
	public final void newRoute(RouteQuery route) {
		synchronized (state) {
			state.count = 1;
			state.enabled = false;
			missCount = 0;
			state.right = 0;
			state.segment = route;
			java.util.Enumeration enumeration;
			if ((enumeration = route.legsEnumeration()) == null) {
				throw new java.lang.RuntimeException("RouteFollower.newRoute(): incomplete Route!");
			}
			RouteNode first = (RouteNode) enumeration.nextElement();
			state.title = first.name;
			RouteNode second = (RouteNode) enumeration.nextElement();
			state.height = 1;
			state.sourcePoint = second;
			state.columnIndex = second.column;
			state.rowIndex = second.row;
			state.description = second.name;
			if (enumeration.hasMoreElements()) {
				RouteNode third = (RouteNode) enumeration.nextElement();
				state.targetPoint = third;
				state.left = third.column;
				state.top = third.length;
			} else {
				state.targetPoint = null;
				state.top = 0;
			}
			// startTime and endTime only ever grow by one per change.
			state.startTime += 1L;
			state.endTime += 1L;
		}
		synchronized (this) {
			routePending = true;
			pendingRoute = route;
			MapDataLoader loader;
			if ((loader = AppState.getInstance().storage) == null) {
				throw new java.lang.RuntimeException();
			}
			int[][] tileData;
			if ((tileData = loader.routeLine) == null || tileData[0] == null || tileData[1] == null) {
				throw new java.lang.RuntimeException();
			}
			if (tileData[0].length < 2) {
				throw new java.lang.RuntimeException();
			}
			pendingXs = tileData[0];
			pendingYs = tileData[1];
			hasPending = false;
		}
		locator.listener = this;
	}
	
	/**
	 * Only a fix with dilution at most 32767 is taken. A newer fix overwrites one the worker has
	 * not read, and each fix arriving while the worker is busy is counted in state.right.
	 */
	public final void updateLocation() {
		synchronized (this) {
			if (locator.hasFix() && locator.dilution <= 32767) {
				nextX = locator.latitude;
				nextY = locator.longitude;
				hasPending = true;
				if (waiting) {
					notify();
				} else {
					state.right++;
				}
			}
		}
	}
	
	public final void run() {
		int started = 0;
		try {
			while (true) {
				synchronized (this) {
					while (!hasPending) {
						waiting = true;
						wait();
						waiting = false;
					}
					currentX = nextX;
					currentY = nextY;
					hasPending = false;
					// A pending route is handed over once; the worker takes it together with the
					// next fix.
					if (routePending) {
						activeRoute = pendingRoute;
						activeXs = pendingXs;
						activeYs = pendingYs;
						pendingXs = null;
						pendingYs = null;
						state.count = 2;
						routePending = false;
						started = 1;
					}
				}
				if (started != 0) {
					lastWaypoint = null;
					// The trace is built outside the lock so incoming fixes are not blocked
					// meanwhile.
					routeSegment = new RouteTrace(activeRoute, activeXs, activeYs);
					activeXs = null;
					activeYs = null;
					onRoute = !routeSegment.reachesEnd;
					computeOffset();
					synchronized (state) {
						// A count other than 2 means newRoute ran again meanwhile, so this trace
						// is not published.
						if (state.count == 2) {
							updateState();
							state.segment = activeRoute;
							state.count = 3;
						}
						started = 0;
						continue;
					}
				}
				computeOffset();
				synchronized (state) {
					if (state.count == 3) {
						updateState();
					}
				}
			}
		} catch (InterruptedException e) {
		} catch (java.lang.Throwable e) {
			System.out.println(new StringBuffer().append("RouteFollower.run() caught ").append(e.toString()).toString());
			e.printStackTrace();
		}
	}
	
	private void computeOffset() {
		// findNearest takes (y, x); -1 means no nearest point, which is treated as off the route.
		offset = routeSegment.findNearest(currentY, currentX);
	}
	
	private void updateState() {
		int width;
		// Following ends when the last node had column 27 and the remaining value is at most 1, or
		// under 5 while the remaining value grew or the node changed.
		if (lastWaypoint != null && lastWaypoint.column == 27 && ((width = state.width) <= 1 || (width < 5 && (routeSegment.remainingTime > width || routeSegment.getCurrentNode() != lastWaypoint)))) {
			stopRoute();
		} else {
			state.startTime += 1L;
			// A reroute needs maxMisses misses in a row, showTraffic set, and the route joined at
			// least once.
			if (offset == -1) {
				state.enabled = true;
				missCount += 1;
				state.width = -1;
				state.endTime += 1L;
				lastWaypoint = null;
				if (missCount >= maxMisses && game.showTraffic && onRoute) {
					requestReroute();
				}
			} else {
				onRoute = true;
				state.enabled = false;
				missCount = 0;
				RouteNode current = routeSegment.getCurrentNode();
				if (lastWaypoint == null || current.column == 29 || current.column == 10) {
					lastX = state.bottom;
					lastY = state.depth;
				}
				state.width = routeSegment.remainingTime;
				if (lastWaypoint != current) {
					segmentIndex = 0;
					state.height = routeSegment.getCurrentSegmentIndex();
					RouteNode parent;
					if ((parent = current.previous) != null) {
						state.title = parent.name;
					}
					state.sourcePoint = current;
					state.columnIndex = current.column;
					state.rowIndex = current.row;
					state.description = current.name;
					RouteNode next = current.next;
					state.targetPoint = next;
					if (next != null) {
						state.left = next.column;
						state.top = next.length;
					} else {
						state.top = 0;
					}
					if (lastWaypoint != null) {
						lastX -= lastWaypoint.length;
						lastY -= lastWaypoint.spanY;
					}
					state.endTime += 1L;
				} else {
					// The long cast keeps width*spanY from overflowing. For example, width 250,
					// spanY 400 and length 1000 add 100.
					state.bottom = lastX - current.length + state.width;
					state.depth = lastY - current.spanY + (int) ((long) state.width * current.spanY / current.length);
				}
				if (lastWaypoint != null) {
					boolean locked = false;
					Item[] legs = lastWaypoint.items;
					RouteLandmark record;
					int base;
					int delta;
					// Legs are checked one at a time; segmentIndex moves on once the current leg
					// lies more than 50 behind.
					if (legs != null && segmentIndex < legs.length) {
						record = (RouteLandmark) legs[segmentIndex];
						base = lastWaypoint.length - routeSegment.remainingTime;
						delta = legs[segmentIndex].distance - base;
						// Locked while a type 103 leg lies between 50 behind and 500 ahead.
						if (record.type == 103 && delta > -50 && delta < 500) {
							locked = true;
						}
						if (record.visible && delta < 50) {
							if (record.highlighted && !state.hidden) {
								state.hidden = true;
							} else if (record.active && state.hidden) {
								state.hidden = false;
							}
						}
						if (delta < -50) {
							segmentIndex += 1;
						}
					}
					int step = 1;
					int noTarget = 0;
					if (state.targetPoint == null) {
						noTarget = 1;
					}
					// look ahead along the following nodes for a type 103 record within 500 units
					if ((legs == null || segmentIndex >= legs.length) && routeSegment.remainingTime < 500 && noTarget == 0) {
						int sum = 0;
						segmentIndex = 0;
						if (routeSegment.remainingTime < 500) {
							while (sum < 500) {
								if (state.height + step < routeSegment.nodes.length) {
									RouteNode candidate;
									if ((candidate = routeSegment.nodes[state.height + step]) != null) {
										legs = candidate.items;
									}
									if (legs != null) {
										int k;
										for (k = 0; k < legs.length; k++) {
											if (((RouteLandmark) legs[k]).type == 103) {
												sum += routeSegment.remainingTime + legs[k].distance;
												break;
											}
										}
										if (k < legs.length) {
											// The first type 103 record ahead ends the look-ahead.
											if (sum > 0 && sum < 500) {
												locked = true;
											}
											break;
										}
										if (state.height + step == routeSegment.nodes.length - 1) {
											break;
										}
										sum += candidate.length;
										step += 1;
									} else {
										if (state.height + step == routeSegment.nodes.length - 1) {
											break;
										}
										sum += candidate.length;
										step += 1;
									}
								}
							}
						}
					}
					state.locked = locked;
				}
				lastWaypoint = current;
			}
			guidance.update();
		}
	}
	
	/**
	 * Acts only while following; detaching the listener stops further fixes.
	 */
	public final void stopRoute() {
		synchronized (state) {
			if (state.count != 3) {
				return;
			}
			state.count = 4;
			if (state.enabled) {
				state.endTime += 1L;
				state.enabled = false;
			}
			missCount = 0;
			segmentIndex = 0;
			state.hidden = false;
			locator.listener = null;
		}
	}
	
	/**
	 * Acts only on a stopped route.
	 */
	public final void resumeRoute() {
		synchronized (state) {
			if (state.count != 4) {
				return;
			}
			state.count = 3;
			locator.listener = this;
		}
	}
	
	/**
	 * Acts only while following and uses the current position as the new start.
	 * While the request screen (14) or the send wizard (26) is shown it waits for a later fix: 14
	 * would become its own way back, and the wizard would come back rebuilt without its steps.
	 */
	public final void requestReroute() {
		if (BaseScreen.router.screenId == 14 || BaseScreen.router.screenId == 26) {
			return;
		}
		if (state.count == 3) {
			GpsFix gpsFix = new GpsFix(BaseScreen.strings.getString((short) 147), BaseScreen.strings.getString((short) 147), locator.latitude, locator.longitude, locator.course);
			game.setStartPoint(gpsFix);
			if (game.createRoute() != null) {
				RoutePlannerScreen.setLoadedStart(gpsFix);
				game.selectedLanguage = 0;
				game.pageIndex = 12;
				game.retryCount = BaseScreen.router.screenId;
				BaseScreen.router.showScreen(14, true);
			} else {
				BaseScreen.router.showAlert(BaseScreen.strings.getString((short) 12), BaseScreen.strings.getString((short) 14));
			}
		}
	}
}
