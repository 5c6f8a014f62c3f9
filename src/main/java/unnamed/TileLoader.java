package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the pictures of the map cells the grid queues. Zooms 0 to 5 come from the map store
 * (PersistentKeeper's), or else from the map server, one PNG of w x 300 pixels per cell (the cell's
 * lat/lon box, w = the view's horizontal scale), which the store then keeps under the cell's key;
 * zoom 6 comes from the four quadrant resources.
 */
public final class TileLoader extends MapFetcher {
    private final MapStore store = PersistentKeeper.getInstance().mapStore;

    public TileLoader(MapView view) {
        super(view);
        this.store.open();
    }

    /**
     * A stored picture is set on the cell at once and true is returned; otherwise the cell is
     * queued.
     */
    public final boolean requestTile(MapCell cell) {
        byte[] data = this.store.read(MapGeometry.packKey(cell.column, cell.row, cell.kind));
        if (data != null) {
            cell.icon = Image.createImage(data, 0, data.length);
            return true;
        }
        return super.requestTile(cell);
    }

    /**
     * A cell of another zoom than the current one is stale and skipped. The cell always leaves the
     * queue, loaded or not; a failed one is asked for again at the next rebuild of the grid.
     */
    public final void process(MapCell cell) {
        long key = MapGeometry.packKey(cell.column, cell.row, cell.kind);
        try {
            byte[] data = null;
            if (cell.kind == 6) {
                data = this.view.strings.getGuideData(cell.frame);
            } else if (cell.kind == this.view.zoom) {
                int edge = MapGeometry.thresholdsLarge[cell.kind];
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
                url.append(this.view.tileWidth);
                url.append("&h=300");
                this.appendCommonParams(url);
                data = this.network.fetchBytesFromBase(url.toString());
            }
            if (data != null) {
                cell.icon = Image.createImage(data, 0, data.length);
                if (cell.kind != 6) {
                    this.store.write(key, data);
                }
            }
        } catch (IOException e) {
            // Left unloaded; asked for again at the next rebuild of the grid.
        } finally {
            this.requestQueue.removeByKey(key);
        }
    }
}
