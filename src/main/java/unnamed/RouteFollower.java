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
	private GpsReceiver receiver;
	private AudioManager guidance;
	private AppState app = AppState.getInstance();
	private boolean hasPending = false;
	private int nextLatitude;
	private int nextLongitude;
	private int latitude;
	private int longitude;
	private boolean routePending = false;
	private RouteQuery pendingRoute;
	private int[] pendingLatitudes;
	private int[] pendingLongitudes;
	private RouteQuery activeRoute;
	private int[] activeLatitudes;
	private int[] activeLongitudes;
	private RouteTrace trace;
	private boolean waiting = false;
	private int nearestSegment;
	private int stepStartDistance;
	private int stepStartTime;
	private int landmarkIndex;
	private RouteNode lastStep;
	
	public RouteFollower(RouteState state, GpsReceiver receiver, AudioManager guidance) {
		this.state = state;
		this.receiver = receiver;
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
			if ((loader = AppState.getInstance().routeMap) == null) {
				throw new java.lang.RuntimeException();
			}
			int[][] tileData;
			if ((tileData = loader.routeLine) == null || tileData[0] == null || tileData[1] == null) {
				throw new java.lang.RuntimeException();
			}
			if (tileData[0].length < 2) {
				throw new java.lang.RuntimeException();
			}
			pendingLatitudes = tileData[0];
			pendingLongitudes = tileData[1];
			hasPending = false;
		}
		receiver.listener = this;
	}
	
	/**
	 * Only a fix with dilution at most 32767 is taken. A newer fix overwrites one the worker has
	 * not read, and each fix arriving while the worker is busy is counted in state.right.
	 */
	public final void updateLocation() {
		synchronized (this) {
			if (receiver.hasFix() && receiver.dilution <= Short.MAX_VALUE) {
				nextLatitude = receiver.latitude;
				nextLongitude = receiver.longitude;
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
					latitude = nextLatitude;
					longitude = nextLongitude;
					hasPending = false;
					// A pending route is handed over once; the worker takes it together with the
					// next fix.
					if (routePending) {
						activeRoute = pendingRoute;
						activeLatitudes = pendingLatitudes;
						activeLongitudes = pendingLongitudes;
						pendingLatitudes = null;
						pendingLongitudes = null;
						state.phase = 2;
						routePending = false;
						started = 1;
					}
				}
				if (started != 0) {
					lastStep = null;
					// The trace is built outside the lock so incoming fixes are not blocked
					// meanwhile.
					trace = new RouteTrace(activeRoute, activeLatitudes, activeLongitudes);
					activeLatitudes = null;
					activeLongitudes = null;
					onRoute = !trace.startsApart;
					findNearestSegment();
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
				findNearestSegment();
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
	
	private void findNearestSegment() {
		// findNearest takes (longitude, latitude); -1 means no nearest point, which is treated as
		// off the route.
		nearestSegment = trace.findNearest(longitude, latitude);
	}
	
	private void updateState() {
		int distance;
		// Following ends when the last node had turn type 27 and the remaining value is at most 1,
		// or under 5 while the remaining value grew or the node changed.
		if (lastStep != null && lastStep.turnType == 27 && ((distance = state.turnDistance) <= 1 || (distance < 5 && (trace.distanceLeft > distance || trace.getCurrentNode() != lastStep)))) {
			stopRoute();
		} else {
			state.updateCount += 1L;
			// A reroute needs maxMisses misses in a row, autoReroute set, and the route joined at
			// least once.
			if (nearestSegment == -1) {
				state.offRoute = true;
				missCount += 1;
				state.turnDistance = -1;
				state.changeCount += 1L;
				lastStep = null;
				if (missCount >= maxMisses && app.autoReroute && onRoute) {
					requestReroute();
				}
			} else {
				onRoute = true;
				state.offRoute = false;
				missCount = 0;
				RouteNode current = trace.getCurrentNode();
				if (lastStep == null || current.turnType == 29 || current.turnType == 10) {
					stepStartDistance = state.remainingDistance;
					stepStartTime = state.remainingTime;
				}
				state.turnDistance = trace.distanceLeft;
				if (lastStep != current) {
					landmarkIndex = 0;
					state.stepIndex = trace.getCurrentSegmentIndex();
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
					if (lastStep != null) {
						stepStartDistance -= lastStep.length;
						stepStartTime -= lastStep.time;
					}
					state.changeCount += 1L;
				} else {
					// The long cast keeps turnDistance*time from overflowing. For example, 250 to go,
					// time 400 and length 1000 add 100.
					state.remainingDistance = stepStartDistance - current.length + state.turnDistance;
					state.remainingTime = stepStartTime - current.time + (int) ((long) state.turnDistance * current.time / current.length);
				}
				if (lastStep != null) {
					boolean warning = false;
					Item[] landmarks = lastStep.landmarks;
					RouteLandmark landmark;
					int base;
					int delta;
					// Landmarks are checked one at a time; landmarkIndex moves on once the current
					// landmark lies more than 50 behind.
					if (landmarks != null && landmarkIndex < landmarks.length) {
						landmark = (RouteLandmark) landmarks[landmarkIndex];
						base = lastStep.length - trace.distanceLeft;
						delta = landmarks[landmarkIndex].distance - base;
						// A warning while a type 103 landmark lies between 50 behind and 500 ahead.
						if (landmark.type == 103 && delta > -50 && delta < 500) {
							warning = true;
						}
						if (landmark.isDetour && delta < 50) {
							if (landmark.isStart && !state.inDetour) {
								state.inDetour = true;
							} else if (landmark.isStop && state.inDetour) {
								state.inDetour = false;
							}
						}
						if (delta < -50) {
							landmarkIndex += 1;
						}
					}
					int step = 1;
					int noTarget = 0;
					if (state.nextStep == null) {
						noTarget = 1;
					}
					// look ahead along the following nodes for a type 103 landmark within 500 units
					if ((landmarks == null || landmarkIndex >= landmarks.length) && trace.distanceLeft < 500 && noTarget == 0) {
						int sum = 0;
						landmarkIndex = 0;
						if (trace.distanceLeft < 500) {
							while (sum < 500) {
								if (state.stepIndex + step < trace.nodes.length) {
									RouteNode candidate;
									if ((candidate = trace.nodes[state.stepIndex + step]) != null) {
										landmarks = candidate.landmarks;
									}
									if (landmarks != null) {
										int k;
										for (k = 0; k < landmarks.length; k++) {
											if (((RouteLandmark) landmarks[k]).type == 103) {
												sum += trace.distanceLeft + landmarks[k].distance;
												break;
											}
										}
										if (k < landmarks.length) {
											// The first type 103 landmark ahead ends the look-ahead.
											if (sum > 0 && sum < 500) {
												warning = true;
											}
											break;
										}
										if (state.stepIndex + step == trace.nodes.length - 1) {
											break;
										}
										sum += candidate.length;
										step += 1;
									} else {
										if (state.stepIndex + step == trace.nodes.length - 1) {
											break;
										}
										sum += candidate.length;
										step += 1;
									}
								}
							}
						}
					}
					state.speedWarning = warning;
				}
				lastStep = current;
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
			landmarkIndex = 0;
			state.inDetour = false;
			receiver.listener = null;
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
			receiver.listener = this;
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
			GpsFix gpsFix = new GpsFix(BaseScreen.strings.getString((short) 147), BaseScreen.strings.getString((short) 147), receiver.latitude, receiver.longitude, receiver.course);
			app.setStartPoint(gpsFix);
			if (app.createRoute() != null) {
				RoutePlannerScreen.setLoadedStart(gpsFix);
				app.pickTarget = 0;
				app.requestCode = 12;
				app.returnScreen = BaseScreen.router.screenId;
				BaseScreen.router.showScreen(14, true);
			} else {
				BaseScreen.router.showAlert(BaseScreen.strings.getString((short) 12), BaseScreen.strings.getString((short) 14));
			}
		}
	}
}
