/*
 * Keeps the state of a map screen: the viewport, a zoom level from 0 to 6, a cursor, a list of
 * typed markers and an optional own position, and converts coordinates to screen pixels with
 * computeX and computeY. Map moves go through centerOn, which reports the new centre through onPan
 * and, when asked, calls onRefresh and repaints the shared MapCanvas. attach must run before any
 * method that reaches display or offsetX, and start launches the fetcher and busy indicator
 * threads. Every marker method here locks the markers Vector, so several threads can use it.
 */
package unnamed;

import java.util.Vector;

import misc.Slots;

/**
 * Base for the map screen. Subclasses react through onPan, onCellLoaded, onRefresh and clearCells.
 * Zoom runs from 0 to 6, and level 6 is scaled from MapGeometry limits instead of thresholdsLarge.
 */
public abstract class MapView {

    public final BoundedCursor cursor;
    public final Rect viewport;
    /**
     * Static, so the last attach call sets the canvas for every MapView.
     */
    public static MapCanvas display;
    private BusyIndicator busyIndicator;
    public GuideAssets strings;
    public MapFetcher fetcher;
    public final Vector items;
    /**
     * Lower numbers are closer in: stepZoom decrements it to zoom in and increments it to zoom
     * out.
     */
    public byte zoom;
    /**
     * Half the viewport span in map units, recomputed by updateScale for the current zoom.
     */
    public int halfSpanX;
    public int halfSpanY;
    /**
     * Cached MapGeometry.scaledCosine value; updateScale compares against it to decide whether the
     * spans need recomputing.
     */
    public short tileWidth;
    public final int width;
    public final int height;
    private int offsetX;
    public short hidden;
    private byte lastZoom;
    public Vector markers;
    public int posX;
    public int posY;
    public short posScreenX;
    public short posScreenY;
    public String title;
    public String subtitle;

    public MapView(BoundedCursor _cursor, Rect _viewport, Vector _items) {
        // Starting at -1 makes the first updateScale always recompute.
        lastZoom = -1;
        // 0x7fffffff in both coordinates means there is no position; see hasPosition.
        posX = 0x7fffffff;
        posY = 0x7fffffff;
        cursor = _cursor;
        viewport = _viewport;
        zoom = 3;
        items = _items;
        markers = new Vector();
        hidden = 1;
        height = 240;
        width = 320;
    }

    public final void start(GuideAssets assets) {
        strings = assets;
        (new Thread(fetcher)).start();
        Thread thread = new Thread(busyIndicator);
        thread.start();
        // The busy indicator's thread is dropped to priority 1 after it starts. fetcher and
        // busyIndicator must be set before this call.
        thread.setPriority(1);
    }

    public final void attach(MapCanvas _display, BusyIndicator _busyIndicator) {
        display = _display;
        // Shift binds looser than minus, so this is (width - barHeight) / 2: width 320 and
        // barHeight 20 give 150.
        offsetX = width - display.barHeight >> 1;
        busyIndicator = _busyIndicator;
    }

    public final void onForeground() {
        // Skips the repaint only when rendering and the overview are both active.
        if (display.rendering
                && display.inOverview) {
            return;
        }
        display.repaint();
    }

    public final void toggleDisplay() {
        display.setVisible(!display.visible);
    }

    /**
     * The new point passes through a Slots entry that is cleared after reading, so the slot is
     * free again when this returns.
     */
    public final GpsFix takeCursor(boolean atCursor) {
        int slot = stashCursor(atCursor);
        GpsFix point = (GpsFix) Slots.slots[slot];
        Slots.slots[slot] = null;
        return point;
    }

    private int stashCursor(boolean atCursor) {
        int x;
        int y;
        if (atCursor) {
            // With atCursor the first coordinate comes from computeOriginY and the second from
            // computeOriginX, the same order centerOnScreen and stepZoom pass on.
            x = cursor.computeOriginY();
            y = cursor.computeOriginX();
        } else {
            x = getViewX();
            y = getViewY();
        }
        GpsFix point = new GpsFix(
                strings.getString((short) 186), strings.getString((short) 186),
                x, y, (short) -1);
        return Slots.stash(point);
    }

    public final int getViewX() {
        return viewport.centerX();
    }

    public final int getViewY() {
        return viewport.centerY();
    }

    public final void centerOnScreen() {
        centerOn(
                cursor.computeOriginY(),
                cursor.computeOriginX(),
                true, false);
        // The cursor is reset only after centerOn has used its position.
        cursor.reset();
    }

    /**
     * When cursorFirst is set and cursor.move accepts the step, only the cursor is repainted;
     * otherwise the map centre moves. Below zoom 6, dy is scaled by threshold / 300 and dx by
     * threshold over scaledCosine at the new first coordinate: a threshold of 300000 and dy 1 move
     * the first coordinate by 1000.
     */
    public final void panTo(int dx, int dy, boolean cursorFirst) {
        if (cursorFirst && cursor.move(dx, dy)) {
            display.repaintCursor();
        } else {
            int stepX = 0;
            int stepY = 0;
            if (zoom < 6) {
                if (dy != 0) {
                    stepX = (MapGeometry.thresholdsLarge[zoom] / 300) * dy;
                }
                stepY = MapGeometry.thresholdsLarge[zoom] / MapGeometry.scaledCosine(viewport.centerX() + stepX) * dx;
            } else {
                // At zoom 6 the steps use fixed MapGeometry limits and widths instead of the
                // per-level threshold.
                if (dy != 0) {
                    stepX = MapGeometry.limitLow / MapGeometry.widthA * dy;
                }
                stepY = MapGeometry.limitHigh / MapGeometry.widthB * dx;
            }
            centerOn(
                    viewport.centerX() + stepX,
                    viewport.centerY() + stepY,
                    true, true);
        }
    }

    /**
     * onPan always receives the new centre; onRefresh and the repaint run only when refresh is
     * true.
     */
    public final void centerOn(int x, int y, boolean refresh, boolean panned) {
        // At zoom 6, a non-negative updateState result also fires clearCells before the pan.
        if (MapGeometry.updateState(x, y) >= 0) {
            if (zoom == 6) {
                System.out.println("PAN");
                clearCells();
            }
        } else if (zoom == 6) {
            System.out.println("BEFORE");
        }
        onPan(x, y);
        if (refresh) {
            onRefresh();
            display.repaint();
        }
    }

    public final void setZoom(byte level, boolean recentre) {
        zoom = level;
        // zoom is stored even when recentre is false or the overview is shown. Only the rescale and
        // recentre are skipped then.
        if (recentre && !display.inOverview) {
            // zoom is already stored, so updateScale computes the new level's spans before
            // centerOn refreshes the view.
            fetcher.clearQueue();
            cursor.reset();
            updateScale(viewport.centerX());
            centerOn(
                    viewport.centerX(),
                    viewport.centerY(),
                    true, false);
        }
    }

    /**
     * Moves one level and stops at 0 and 6, where nothing runs. onPan first gets the cursor
     * position, then setZoom recentres on the viewport centre.
     */
    public final void stepZoom(boolean zoomIn) {
        byte level = zoom;
        if (zoomIn
                && zoom > 0) {
            level--;
        } else if (!zoomIn
                && zoom < 6) {
            level++;
        }
        if (level != zoom) {
            onPan(cursor.computeOriginY(), cursor.computeOriginX());
            setZoom(level, true);
        }
    }

    public final void startBusy() {
        busyIndicator.setEnabled(true);
    }

    public final void stopBusy() {
        busyIndicator.setEnabled(false);
    }

    /**
     * Pixels are the coordinate difference times scale over the level threshold. Above 3333333 the
     * difference and the threshold are each divided by 100 first, dropping their last two digits:
     * a difference of 50000 with scale 100 and threshold 5000000 gives 500 * 100 / 50000 = 1.
     */
    public static final short computeX(
            int value, int origin, int level, int scale) {
        short x;
        if (level == 6) {
            x = (short) ((MapGeometry.zoneMinY - origin) / 1000 * MapGeometry.widthB / (MapGeometry.limitHigh / 1000));
        } else if (MapGeometry.thresholdsLarge[level] > 3333333) {
            x = (short) ((value - origin) / 100 * scale / (MapGeometry.thresholdsLarge[level] / 100));
        } else {
            x = (short) ((value - origin) * scale / MapGeometry.thresholdsLarge[level]);
        }
        return x;
    }

    public static final short computeY(
            int value, int origin, int level, int bottom) {
        short y;
        if (level == 6) {
            // Screen y grows opposite to the input coordinate, so the offset is subtracted from
            // bottom.
            y = (short) (bottom - (MapGeometry.zoneMinX - origin) * (MapGeometry.widthA / 150) / (MapGeometry.limitLow / 150));
        } else if (MapGeometry.thresholdsLarge[level] > 3333333) {
            // (value - origin) * 3 / (t / 100) is (value - origin) * 300 / t computed with a
            // smaller divisor.
            y = (short) (bottom - (value - origin) * 3 / (MapGeometry.thresholdsLarge[level] / 100));
        } else {
            y = (short) (bottom - (value - origin) * 300 / MapGeometry.thresholdsLarge[level]);
        }
        // Every branch is shifted up by half the bar height, 10 pixels for a 20 pixel bar.
        return (short) (y - (display.barHeight >> 1));
    }

    /**
     * Spans are recomputed only when the scaledCosine value at centerX or the zoom has changed.
     * Below zoom 6, halfSpanX is threshold / 100 * offsetX / 300 * 100 in long arithmetic, so
     * threshold 300000 and offsetX 150 give 150000; halfSpanY is half the threshold times height
     * over tileWidth.
     */
    public final void updateScale(int centerX) {
        short curve;
        if ((curve = MapGeometry.scaledCosine(centerX)) != tileWidth
                || zoom != lastZoom) {
            lastZoom = zoom;
            tileWidth = curve;
            if (zoom < 6) {
                halfSpanX = (int) (((long) (
                        MapGeometry.thresholdsLarge[zoom] / 100)
                        * offsetX / 300L) * 100L);
                halfSpanY = (int) (((long) (MapGeometry.thresholdsLarge[zoom] >> 1)
                        * height) / tileWidth);
            } else {
                halfSpanX = (int) (((long) (MapGeometry.limitLow / 1000)
                        * offsetX / MapGeometry.widthA) * 1000L);
                halfSpanY = (int) (((long) (MapGeometry.limitHigh >> 1)
                        * height) / MapGeometry.widthB);
            }
        }
    }

    /**
     * A marker at coordinates already in the list is not added and false is returned. Types 0, 1
     * and 9 keep a single marker: earlier markers of that type are removed before the new one is
     * added.
     */
    public final boolean addMarker(
            int lat, int lon, int type) {
        boolean added;
        synchronized (markers) {
            int index = indexOfMarker(lat, lon);
            if (index >= 0) {
                added = false;
            } else {
                MapMarker marker = new MapMarker(lat, lon, type);
                marker.icon = strings.mapImage(type);
                // Screen x comes from the second coordinate against viewport.bottom and screen y
                // from the first against viewport.right, as in placeMarkers.
                marker.screenX = computeX(marker.lon, viewport.bottom, zoom, tileWidth);
                marker.screenY = computeY(marker.lat, viewport.right, zoom, width);
                switch (type) {
                    case 0:
                    case 1:
                    case 9:
                        removeMarkers(type);
                        break;
                    default:
                        break;
                }
                markers.addElement(marker);
                added = true;
            }
        }
        return added;
    }

    private int indexOfMarker(int lat, int lon) {
        synchronized (markers) {
            // Returns the last matching index, or -1 if there is none. The lock is reentrant, so
            // calling this under addMarker is fine.
            for (int index = markers.size() - 1; index >= 0; index--) {
                MapMarker marker = (MapMarker) markers.elementAt(index);
                if (marker.lat == lat
                        && marker.lon == lon) {
                    return index;
                }
            }
            return -1;
        }
    }

    public final void removeMarkers(int type) {
        synchronized (markers) {
            // Walks backwards so that removing an element does not shift ones not yet checked.
            for (int index = markers.size() - 1; index >= 0; index--) {
                MapMarker marker = (MapMarker) markers.elementAt(index);
                if (marker.type == type) {
                    markers.removeElementAt(index);
                }
            }
        }
    }

    public final void placeMarkers() {
        synchronized (markers) {
            for (int i = markers.size() - 1; i >= 0; i--) {
                MapMarker marker = (MapMarker) markers.elementAt(i);
                // A marker is in view when its first coordinate lies in [right, left) and its
                // second in [bottom, top); one exactly on the left or top edge is treated as
                // outside.
                if (marker.lat >= viewport.right
                        && marker.lat < viewport.left
                        && marker.lon >= viewport.bottom
                        && marker.lon < viewport.top) {
                    marker.screenX = computeX(marker.lon, viewport.bottom, zoom, tileWidth);
                    marker.screenY = computeY(marker.lat, viewport.right, zoom, width);
                } else {
                    // outside the viewport: park off-screen
                    marker.screenX = 32767;
                    marker.screenY = 32767;
                }
            }
            // The own position is placed under the same lock, after every marker.
            placePosition();
        }
    }

    public final void applyUpdate(RouteQuery update) {
        // Only queues the update; the fetcher thread launched in start handles it.
        fetcher.enqueue(update);
    }

    /**
     * The start and end markers replace any earlier type 0 and type 1 entries. Zoom 6 drops back
     * to 3 before recentring.
     */
    public final void applyRouteMap(MapDataLoader data) {
        clearCells();
        display.setVisible(true);
        addMarker(
                data.startX, data.startY, 0);
        addMarker(
                data.endX, data.endY, 1);
        if (zoom == 6) {
            zoom = 3;
        }
        centerOn(
                data.startX, data.startY,
                true, false);
        // The route follower gets the new route only after the map has been recentred on the
        // start.
        AppState appsettings = AppState.getInstance();
        appsettings.getRouteFollower().newRoute(data.owner);
    }

    public final boolean hasPosition() {
        return posX != 0x7fffffff && posY != 0x7fffffff;
    }

    /**
     * Screen coordinates are recomputed at once; with 0x7fffffff in either coordinate,
     * placePosition leaves posScreenX and posScreenY as they were.
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        placePosition();
    }

    public final void placePosition() {
        if (hasPosition()) {
            // Uses the same axis order as markers: the second coordinate gives screen x
            // and the first gives screen y.
            posScreenX = computeX(posY, viewport.bottom, zoom, tileWidth);
            posScreenY = computeY(posX, viewport.right, zoom, width);
        }
    }

    /**
     * Receives each new centre from centerOn, and from stepZoom before a zoom change.
     */
    public abstract void onPan(int x, int y);

    public abstract void onCellLoaded(MapCell cell);

    public abstract void onRefresh();

    public abstract void clearCells();
}
