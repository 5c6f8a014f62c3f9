package unnamed;

import java.util.Vector;

import misc.Slots;

/**
 * Base for the map screen. Subclasses react through onPan, onEvent, onRefresh and onZoomChanged.
 * Zoom runs from 0 to 6, and level 6 is scaled from SpeedZones limits instead of thresholdsLarge.
 */
public abstract class MapView {

    public final BoundedCursor screen;
    public final Rect viewport;
    public static MapCanvas display;
    private BusyIndicator keys;
    public GuideAssets strings;
    public MapFetcher renderer;
    public final Vector items;
    public byte zoom;
    public int moveStep;
    public int moveRange;
    public short lastCost;
    public final int width;
    public final int height;
    private int offsetX;
    public short tileSize;
    private byte lastZoom;
    public Vector markers;
    public int targetX;
    public int targetY;
    public short bestX;
    public short bestY;
    public String title;
    public String subtitle;

    public MapView(BoundedCursor _cursor, Rect _viewport, Vector _items) {
        // A lastZoom of -1 can never equal a real zoom, so the first updateScale always computes.
        lastZoom = -1;
        // 0x7fffffff in both coordinates means there is no target; see hasTarget.
        targetX = 0x7fffffff;
        targetY = 0x7fffffff;
        screen = _cursor;
        viewport = _viewport;
        zoom = 3;
        items = _items;
        markers = new Vector();
        tileSize = 1;
        height = 240;
        width = 320;
    }

    public final void start(GuideAssets strings1) {
        strings = strings1;
        (new Thread(renderer)).start();
        Thread _thread = new Thread(keys);
        _thread.start();
        // The key thread is dropped to priority 1 after it starts. renderer and keys must be set
        // before this call.
        _thread.setPriority(1);
    }

    public final void attach(MapCanvas _display, BusyIndicator _keys) {
        display = _display;
        // Subtraction binds tighter than shift. For example, a 40 px bar gives (320 - 40) >> 1 =
        // 140.
        offsetX = width - display.barHeight >> 1;
        keys = _keys;
    }

    public final void onForeground() {
        // Skips the repaint only when rendering and the menu are both active.
        if (display.rendering
                && display.inMenu) {
            return;
        }
        display.repaint();
    }

    public final void toggleDisplay() {
        display.setVisible(!display.visible);
    }

    public final GpsFix takeCursor(boolean flag) {
        // The GpsFix goes through a shared slot, and the slot is cleared so it holds no reference
        // afterwards.
        int i = stashCursor(flag);
        GpsFix cursor = (GpsFix) Slots.slots[i];
        Slots.slots[i] = null;
        return cursor;
    }

    private int stashCursor(boolean flag) {
        int i;
        int j;
        if (flag) {
            i = screen.computeOriginY();
            j = screen.computeOriginX();
        } else {
            i = getViewX();
            j = getViewY();
        }
        GpsFix cursor = new GpsFix(
                strings.getString((short) 186), strings.getString((short) 186),
                i, j, (short) -1);
        return Slots.stash(cursor);
    }

    public final int getViewX() {
        return viewport.centerX();
    }

    public final int getViewY() {
        return viewport.centerY();
    }

    public final void centerOnScreen() {
        moveCursor(
                screen.computeOriginY(),
                screen.computeOriginX(),
                true, false);
        screen.reset();
    }

    public final void panTo(int i, int j, boolean flag) {
        // When the on-screen cursor can still move, only the cursor is repainted. Otherwise the
        // viewport centre is scrolled by a step scaled to the zoom.
        if (flag && screen.move(i, j)) {
            display.repaintCursor();
        } else {
            int k = 0;
            int l = 0;
            if (zoom < 6) {
                if (j != 0) {
                    k = (SpeedZones.thresholdsLarge[zoom] / 300) * j;
                }
                l = SpeedZones.thresholdsLarge[zoom] / SpeedZones.findCurveIndex(viewport.centerX() + k) * i;
            } else {
                if (j != 0) {
                    k = SpeedZones.limitLow / SpeedZones.widthA * j;
                }
                l = SpeedZones.limitHigh / SpeedZones.widthB * i;
            }
            moveCursor(
                    viewport.centerX() + k,
                    viewport.centerY() + l,
                    true, true);
        }
    }

    public final void moveCursor(int i, int j, boolean flag, boolean flag1) {
        // At zoom 6, a non-negative updateState result also fires onZoomChanged before the pan.
        if (SpeedZones.updateState(i, j) >= 0) {
            if (zoom == 6) {
                System.out.println("PAN");
                onZoomChanged();
            }
        } else if (zoom == 6) {
            System.out.println("BEFORE");
        }
        onPan(i, j);
        if (flag) {
            onRefresh();
            display.repaint();
        }
    }

    public final void setZoom(byte byte0, boolean flag) {
        zoom = byte0;
        // zoom is stored even when flag is false or the menu is open. Only the rescale and
        // recentre are skipped then.
        if (flag && !display.inMenu) {
            renderer.clearQueue();
            screen.reset();
            updateScale(viewport.centerX());
            moveCursor(
                    viewport.centerX(),
                    viewport.centerY(),
                    true, false);
        }
    }

    public final void stepZoom(boolean flag) {
        byte byte0 = zoom;
        // true zooms toward 0 and false toward 6. At either end nothing happens.
        if (flag
                && zoom > 0) {
            byte0--;
        } else if (!flag
                && zoom < 6) {
            byte0++;
        }
        if (byte0 != zoom) {
            onPan(screen.computeOriginY(), screen.computeOriginX());
            setZoom((byte) byte0, true);
        }
    }

    public final void startKeys() {
        keys.setEnabled(true);
    }

    public final void stopKeys() {
        keys.setEnabled(false);
    }

    public static final short computeX(
            int i, int j, int k, int l) {
        int i1 = 0;
        short x;
        if (k == 6) {
            x = (short) ((SpeedZones.zoneMinY - j) / 1000 * SpeedZones.widthB / (SpeedZones.limitHigh / 1000));
        } else if (SpeedZones.thresholdsLarge[k] > 3333333) {
            x = (short) ((i - j) / 100 * l / (SpeedZones.thresholdsLarge[k] / 100));
        } else {
            x = (short) ((i - j) * l / SpeedZones.thresholdsLarge[k]);
        }
        return x;
    }

    public static final short computeY(
            int i, int j, int k, int l) {
        int i1 = 0;
        short shorty;
        if (k == 6) {
            // Screen y grows opposite to the input coordinate, so the offset is subtracted from l.
            shorty = (short) (l - (SpeedZones.zoneMinX - j) * (SpeedZones.widthA / 150) / (SpeedZones.limitLow / 150));
        } else if (SpeedZones.thresholdsLarge[k] > 3333333) {
            // (i - j) * 3 / (t / 100) is (i - j) * 300 / t computed with a smaller divisor.
            shorty = (short) (l - (i - j) * 3 / (SpeedZones.thresholdsLarge[k] / 100));
        } else {
            shorty = (short) (l - (i - j) * 300 / SpeedZones.thresholdsLarge[k]);
        }
        // Shifts the point up by half the bar height.
        return shorty = (short) (shorty - (display.barHeight >> 1));
    }

    public final void updateScale(int i) {
        short word0;
        // Recomputes only when the curve index or the zoom has changed. The long casts keep the
        // products from overflowing int.
        if ((word0 = SpeedZones.findCurveIndex(i)) != lastCost
                || zoom != lastZoom) {
            lastZoom = zoom;
            lastCost = word0;
            if (zoom < 6) {
                moveStep = (int) (((long) (
                        SpeedZones.thresholdsLarge[zoom] / 100)
                        * (long) offsetX / 300L) * 100L);
                moveRange = (int) (((long) (SpeedZones.thresholdsLarge[zoom] >> 1)
                        * (long) height) / (long) lastCost);
            } else {
                moveStep = (int) (((long) (SpeedZones.limitLow / 1000)
                        * (long) offsetX / (long) SpeedZones.widthA) * 1000L);
                moveRange = (int) (((long) (SpeedZones.limitHigh >> 1)
                        * (long) height) / (long) SpeedZones.widthB);
            }
        }
    }

    public final boolean addMarker(
            int lat, int lon, int type) {
        boolean added;
        synchronized (markers) {
            // Any entry at the same lat and lon is treated as a duplicate and rejected, whatever
            // its type.
            int index = indexOfMarker(lat, lon);
            if (index >= 0) {
                added = false;
            } else {
                MapMarker marker = new MapMarker(lat, lon, type);
                marker.icon = strings.mapImage(type);
                marker.screenX = computeX(marker.lon, viewport.bottom, zoom, lastCost);
                marker.screenY = computeY(marker.lat, viewport.right, zoom, width);
                // Types 0, 1 and 9 are kept unique: older entries of the same type are removed
                // before the new one is added.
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
            // Walking backwards keeps removals from skipping the next element.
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
                // The bounds are half-open. viewport.right and viewport.left bound lat, and bottom
                // and top bound lon.
                if (marker.lat >= viewport.right
                        && marker.lat < viewport.left
                        && marker.lon >= viewport.bottom
                        && marker.lon < viewport.top) {
                    marker.screenX = computeX(marker.lon, viewport.bottom, zoom, lastCost);
                    marker.screenY = computeY(marker.lat, viewport.right, zoom, width);
                } else {
                    // outside the viewport: park off-screen
                    marker.screenX = 32767;
                    marker.screenY = 32767;
                }
            }
            updateBest();
        }
    }

    public final void applyUpdate(RouteQuery update) {
        renderer.enqueue(update);
    }

    /**
     * The start and end markers replace any earlier type 0 and type 1 entries. Zoom 6 drops back
     * to 3 before recentring.
     */
    public final void applyAction(MapDataLoader data) {
        onZoomChanged();
        display.setVisible(true);
        addMarker(
                data.startX, data.startY, 0);
        addMarker(
                data.endX, data.endY, 1);
        if (zoom == 6) {
            zoom = 3;
        }
        moveCursor(
                data.startX, data.startY,
                true, false);
        AppState appsettings = AppState.getInstance();
        appsettings.pollRenderer().newRoute(data.owner);
    }

    public final boolean hasTarget() {
        return targetX != 0x7fffffff && targetY != 0x7fffffff;
    }

    public final void setTarget(int i, int j) {
        targetX = i;
        targetY = j;
        updateBest();
    }

    public final void updateBest() {
        if (hasTarget()) {
            // Uses the same axis order as markers: the second coordinate gives screen x
            // and the first gives screen y.
            bestX = computeX(targetY, viewport.bottom, zoom, lastCost);
            bestY = computeY(targetX, viewport.right, zoom, width);
        }
    }

    public abstract void onPan(int i, int j);

    public abstract void onEvent(MapCell cell);

    public abstract void onRefresh();

    public abstract void onZoomChanged();
}
