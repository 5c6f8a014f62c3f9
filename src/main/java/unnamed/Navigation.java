package unnamed;

public final class Navigation {
	public final MapCanvas view;
	private final MapView routeEngine;
	private final KeyController routeDriver;
	public final Tracker tracker;
	private final GuideAssets listener;
	private final ActionMenu renderer;
	
	/**
	 * The cursor and the grid share one Rect. The key controller runs on its own thread at
	 * priority 10, the highest allowed. Cursor bounds are set last because they need the view's
	 * barHeight.
	 */
	public Navigation(GuideAssets listener) {
		this.listener = listener;
		Rect rect = new Rect();
		BoundedCursor boundedCursor = new BoundedCursor(rect);
		routeEngine = new CellGrid(boundedCursor, rect);
		renderer = new ActionMenu(routeEngine, boundedCursor);
		tracker = new Tracker(routeEngine);
		routeDriver = new KeyController(routeEngine, renderer, tracker);
		Thread thread;
		(thread = new Thread(routeDriver)).start();
		thread.setPriority(10);
		view = new MapCanvas(boundedCursor, renderer, routeDriver, routeEngine, tracker);
		boundedCursor.adjustBounds(view.barHeight);
	}
	
	public final void reset() {
		view.applyResources(listener);
		routeEngine.start(listener);
		renderer.init(listener);
		tracker.reset();
		SpeedZones.setLanguage(AppState.getInstance().language.code);
	}
	
	public final void moveTo(int x, int y) {
		routeEngine.centerOn(x, y, true, false);
	}
	
	/**
	 * The listener is told of the speed-zone state only when updateState returns a non-negative
	 * value.
	 */
	public final void snapTo(int x, int y) {
		if (SpeedZones.updateState(x, y) >= 0) {
			listener.mapImage(SpeedZones.state);
		}
		routeEngine.centerOn(x, y, false, false);
	}
	
	public final void setMode(byte mode) {
		routeEngine.setZoom(mode, false);
	}
	
	public final void setModeLocked(byte mode) {
		routeEngine.setZoom(mode, true);
	}
	
	public final byte getMode() {
		return routeEngine.zoom;
	}
	
	public final GpsFix getStatus() {
		return routeEngine.takeCursor(false);
	}
	
	public final void setRoute() {
		RouteQuery route = AppState.getInstance().route;
		routeEngine.applyUpdate(route);
	}
	
	/**
	 * With reset, the tracker pauses, the cursor moves to (turns, symbol) and zoom returns to 0.
	 */
	public final void update(int turns, int symbol, int distance, boolean reset) {
		routeEngine.addMarker(turns, symbol, distance);
		if (reset) {
			tracker.pause();
			routeEngine.centerOn(turns, symbol, false, false);
			routeEngine.setZoom((byte) 0, false);
		}
		view.repaint();
	}
	
	public final void setSpeed(int speed) {
		routeEngine.removeMarkers(speed);
	}
	
	public final void pause() {
		tracker.resume();
	}
	
	public final void setTarget(MapCanvasScreen target) {
		renderer.screen = target;
		routeDriver.screen = target;
	}
	
	public final void clearRoute() {
		routeEngine.clearCells();
	}
}
