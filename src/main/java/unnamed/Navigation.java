package unnamed;

public final class Navigation {
	public final MapCanvas view;
	private final MapView mapView;
	private final KeyController keyController;
	public final Tracker tracker;
	private final GuideAssets assets;
	private final ActionMenu actionMenu;
	
	/**
	 * The cursor and the grid share one Rect. The key controller runs on its own thread at
	 * priority 10, the highest allowed. Cursor bounds are set last because they need the view's
	 * barHeight.
	 */
	public Navigation(GuideAssets assets) {
		this.assets = assets;
		Rect rect = new Rect();
		BoundedCursor boundedCursor = new BoundedCursor(rect);
		mapView = new CellGrid(boundedCursor, rect);
		actionMenu = new ActionMenu(mapView, boundedCursor);
		tracker = new Tracker(mapView);
		keyController = new KeyController(mapView, actionMenu, tracker);
		Thread thread;
		(thread = new Thread(keyController)).start();
		thread.setPriority(10);
		view = new MapCanvas(boundedCursor, actionMenu, keyController, mapView, tracker);
		boundedCursor.adjustBounds(view.barHeight);
	}
	
	public final void reset() {
		view.applyResources(assets);
		mapView.start(assets);
		actionMenu.init(assets);
		tracker.reset();
		MapGeometry.setLanguage(AppState.getInstance().language.code);
	}
	
	public final void moveTo(int x, int y) {
		mapView.centerOn(x, y, true, false);
	}
	
	/**
	 * The assets are told of the speed-zone state only when updateState returns a non-negative
	 * value.
	 */
	public final void snapTo(int x, int y) {
		if (MapGeometry.updateState(x, y) >= 0) {
			assets.mapImage(MapGeometry.state);
		}
		mapView.centerOn(x, y, false, false);
	}
	
	public final void setZoom(byte level) {
		mapView.setZoom(level, false);
	}
	
	public final void applyZoom(byte level) {
		mapView.setZoom(level, true);
	}
	
	public final byte getZoom() {
		return mapView.zoom;
	}
	
	public final GpsFix getCenter() {
		return mapView.takeCursor(false);
	}
	
	public final void setRoute() {
		RouteQuery route = AppState.getInstance().route;
		mapView.applyUpdate(route);
	}
	
	/**
	 * With focus, the tracker pauses, the cursor moves to (lat, lon) and zoom returns to 0.
	 */
	public final void addMarker(int lat, int lon, int type, boolean focus) {
		mapView.addMarker(lat, lon, type);
		if (focus) {
			tracker.pause();
			mapView.centerOn(lat, lon, false, false);
			mapView.setZoom((byte) 0, false);
		}
		view.repaint();
	}
	
	public final void removeMarkers(int type) {
		mapView.removeMarkers(type);
	}
	
	public final void resumeTracking() {
		tracker.resume();
	}
	
	public final void setScreen(MapCanvasScreen screen) {
		actionMenu.screen = screen;
		keyController.screen = screen;
	}
	
	public final void clearCells() {
		mapView.clearCells();
	}
}
