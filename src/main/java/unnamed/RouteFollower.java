package unnamed;

import java.util.Enumeration;

/**
 * Follows a route from GPS fixes on a worker thread started in the constructor. state.phase is
 * 1 set, 2 taken up by the worker, 3 following, 4 stopped.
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
	 * Needs at least two legs; the first one supplies only the previousName. The state is filled before
	 * the storage checks, so a RuntimeException leaves it at phase 1. The listener is attached
	 * last so fixes arrive only after the pending route is in place.
	 */
	public final void newRoute(RouteQuery route) {
		synchronized (state) {
			state.phase = 1;
			state.offRoute = false;
			missCount = 0;
			state.skippedFixes = 0;
			state.route = route;
			java.util.Enumeration enumeration;
			if ((enumeration = route.legsEnumeration()) == null) {
				throw new java.lang.RuntimeException("RouteFollower.newRoute(): incomplete Route!");
			}
			RouteNode first = (RouteNode) enumeration.nextElement();
			state.previousName = first.name;
			RouteNode second = (RouteNode) enumeration.nextElement();
			state.stepIndex = 1;
			state.step = second;
			state.turnType = second.turnType;
			state.exitCount = second.exitCount;
			state.stepName = second.name;
			if (enumeration.hasMoreElements()) {
				RouteNode third = (RouteNode) enumeration.nextElement();
				state.nextStep = third;
				state.nextTurnType = third.turnType;
				state.nextLength = third.length;
			} else {
				state.nextStep = null;
				state.nextLength = 0;
			}
			// updateCount and changeCount only ever grow by one per change.
			state.updateCount += 1L;
			state.changeCount += 1L;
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
					state.skippedFixes++;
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
						state.phase = 2;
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
						// A phase other than 2 means newRoute ran again meanwhile, so this trace
						// is not published.
						if (state.phase == 2) {
							updateState();
							state.route = activeRoute;
							state.phase = 3;
						}
						started = 0;
						continue;
					}
				}
				computeOffset();
				synchronized (state) {
					if (state.phase == 3) {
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
		if (lastWaypoint != null && lastWaypoint.turnType == 27 && ((width = state.turnDistance) <= 1 || (width < 5 && (routeSegment.remainingTime > width || routeSegment.getCurrentNode() != lastWaypoint)))) {
			stopRoute();
		} else {
			state.updateCount += 1L;
			// A reroute needs maxMisses misses in a row, showTraffic set, and the route joined at
			// least once.
			if (offset == -1) {
				state.offRoute = true;
				missCount += 1;
				state.turnDistance = -1;
				state.changeCount += 1L;
				lastWaypoint = null;
				if (missCount >= maxMisses && game.showTraffic && onRoute) {
					requestReroute();
				}
			} else {
				onRoute = true;
				state.offRoute = false;
				missCount = 0;
				RouteNode current = routeSegment.getCurrentNode();
				if (lastWaypoint == null || current.turnType == 29 || current.turnType == 10) {
					lastX = state.remainingDistance;
					lastY = state.remainingTime;
				}
				state.turnDistance = routeSegment.remainingTime;
				if (lastWaypoint != current) {
					segmentIndex = 0;
					state.stepIndex = routeSegment.getCurrentSegmentIndex();
					RouteNode parent;
					if ((parent = current.previous) != null) {
						state.previousName = parent.name;
					}
					state.step = current;
					state.turnType = current.turnType;
					state.exitCount = current.exitCount;
					state.stepName = current.name;
					RouteNode next = current.next;
					state.nextStep = next;
					if (next != null) {
						state.nextTurnType = next.turnType;
						state.nextLength = next.length;
					} else {
						state.nextLength = 0;
					}
					if (lastWaypoint != null) {
						lastX -= lastWaypoint.length;
						lastY -= lastWaypoint.time;
					}
					state.changeCount += 1L;
				} else {
					// The long cast keeps turnDistance*time from overflowing. For example, 250 to go,
					// time 400 and length 1000 add 100.
					state.remainingDistance = lastX - current.length + state.turnDistance;
					state.remainingTime = lastY - current.time + (int) ((long) state.turnDistance * current.time / current.length);
				}
				if (lastWaypoint != null) {
					boolean locked = false;
					Item[] legs = lastWaypoint.landmarks;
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
						if (record.isDetour && delta < 50) {
							if (record.isStart && !state.inDetour) {
								state.inDetour = true;
							} else if (record.isStop && state.inDetour) {
								state.inDetour = false;
							}
						}
						if (delta < -50) {
							segmentIndex += 1;
						}
					}
					int step = 1;
					int noTarget = 0;
					if (state.nextStep == null) {
						noTarget = 1;
					}
					// look ahead along the following nodes for a type 103 record within 500 units
					if ((legs == null || segmentIndex >= legs.length) && routeSegment.remainingTime < 500 && noTarget == 0) {
						int sum = 0;
						segmentIndex = 0;
						if (routeSegment.remainingTime < 500) {
							while (sum < 500) {
								if (state.stepIndex + step < routeSegment.nodes.length) {
									RouteNode candidate;
									if ((candidate = routeSegment.nodes[state.stepIndex + step]) != null) {
										legs = candidate.landmarks;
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
										if (state.stepIndex + step == routeSegment.nodes.length - 1) {
											break;
										}
										sum += candidate.length;
										step += 1;
									} else {
										if (state.stepIndex + step == routeSegment.nodes.length - 1) {
											break;
										}
										sum += candidate.length;
										step += 1;
									}
								}
							}
						}
					}
					state.speedWarning = locked;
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
			if (state.phase != 3) {
				return;
			}
			state.phase = 4;
			if (state.offRoute) {
				state.changeCount += 1L;
				state.offRoute = false;
			}
			missCount = 0;
			segmentIndex = 0;
			state.inDetour = false;
			locator.listener = null;
		}
	}
	
	/**
	 * Acts only on a stopped route.
	 */
	public final void resumeRoute() {
		synchronized (state) {
			if (state.phase != 4) {
				return;
			}
			state.phase = 3;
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
		if (state.phase == 3) {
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
