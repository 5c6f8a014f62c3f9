package unnamed;

import java.io.IOException;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the pictures of the map cells the grid queues. Zooms 0 to 5 come from the map server, one
 * PNG of w x 300 pixels per cell (the cell's lat/lon box, w = the view's horizontal scale); zoom 6
 * comes from the four quadrant resources. Loaded pictures are kept until the queue is cleared (zoom
 * change, hide), so the cells rebuilt on every pan step show at once.
 */
public final class TileLoader extends MapFetcher {
    // Not more pictures than this are kept; a full cache is emptied before the next one is added.
    private static final int CACHE_SIZE = 16;
    private final Hashtable cache = new Hashtable();

    public TileLoader(MapView listener) {
        super(listener);
    }

    /**
     * A cached picture is set on the cell at once and true is returned; otherwise the cell is
     * queued.
     */
    public final boolean onMessage(MapCell cell) {
        Image image = (Image) this.cache.get(keyOf(cell));
        if (image != null) {
            cell.icon = image;
            return true;
        }
        return super.onMessage(cell);
    }

    /**
     * A cell of another zoom than the current one is stale and skipped. The cell always leaves the
     * queue, loaded or not; a failed one is asked for again at the next rebuild of the grid.
     */
    public final void process(MapCell cell) {
        try {
            byte[] data = null;
            if (cell.kind == 6) {
                data = this.listener.strings.getGuideData(cell.frame);
            } else if (cell.kind == this.listener.zoom) {
                int edge = SpeedZones.thresholdsLarge[cell.kind];
                StringBuffer url = new StringBuffer(160);
                url.append(currentUrl);
                url.append("&lla=");
                url.append(cell.column * edge);
                url.append("&ula=");
                url.append((cell.column + 1) * edge);
                url.append("&llo=");
                url.append(cell.row * edge);
                url.append("&ulo=");
                url.append((cell.row + 1) * edge);
                url.append("&w=");
                url.append(this.listener.lastCost);
                url.append("&h=300");
                this.appendCommonParams(url);
                data = this.network.fetchBytesFromBase(url.toString());
            }
            if (data != null) {
                cell.icon = Image.createImage(data, 0, data.length);
                if (this.cache.size() >= CACHE_SIZE) {
                    this.cache.clear();
                }
                this.cache.put(keyOf(cell), cell.icon);
            }
        } catch (IOException e) {
            // Left unloaded; asked for again at the next rebuild of the grid.
        } finally {
            this.requestQueue.removeByKey(SpeedZones.packKey(cell.column, cell.row, cell.kind));
        }
    }

    public final void clearQueue() {
        super.clearQueue();
        this.cache.clear();
    }

    // Quadrant cells are told apart by frame, the others by column, row and zoom.
    private static Long keyOf(MapCell cell) {
        if (cell.kind == 6) {
            return new Long(SpeedZones.packKey(0, cell.frame, cell.kind));
        }
        return new Long(SpeedZones.packKey(cell.column, cell.row, cell.kind));
    }
}
