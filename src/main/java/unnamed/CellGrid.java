/*
 * Keeps the list of map cells that cover the current viewport. onPan sets the viewport from a
 * centre point and turns its edges into column and row ranges. onRefresh rebuilds items from those
 * ranges and asks the fetcher for each cell's tile. onCellLoaded copies a loaded icon into the
 * matching cell and requests a repaint. At zoom 6 the cells are built from viewport quadrants
 * instead of a column and row grid. items is shared by these methods and every change to it is
 * made while synchronized on it.
 */
package unnamed;

import java.util.Vector;

public final class CellGrid
    extends MapView {

    /**
     * Inclusive column range: startX comes from viewport.right and endX from viewport.left. It is
     * written by onPan and read by onRefresh, so onPan must run first for the range to match the
     * viewport.
     */
    private int startX;
    private int endX;
    /**
     * Inclusive row range: startY comes from viewport.bottom and endY from viewport.top. It is set
     * together with the column range.
     */
    private int startY;
    private int endY;

    /**
     * The cell list starts with room for 10 entries, and the TileLoader is built with a reference
     * to this grid.
     */
    public CellGrid(BoundedCursor cursor, Rect bounds) {
        super(cursor, bounds, new Vector(10));
        fetcher = new TileLoader(this);
    }

    /**
     * Rebuilds the viewport around the centre. Here left holds cx + halfSpanX and right holds cx -
     * halfSpanX, so the column range runs from right up to left. Rows run from bottom up to top in
     * the same way.
     */
    public final void onPan(int cx, int cy) {
        // updateScale runs before the viewport is set, because viewport.set and the scaling below
        // both read zoom and the half spans.
        updateScale(cx);
        viewport.set(cx + halfSpanX,// left
                     cx - halfSpanX,// right
                     cy + halfSpanY,// top
                     cy - halfSpanY,// bottom
                     zoom);
        // Example: cx 1000 with halfSpanX 200 gives left 1200 and right 800, so startX is
        // scaleByUnit(zoom, 800) and endX is scaleByUnit(zoom, 1200).
        endX = MapGeometry.scaleByUnit(zoom, viewport.left);
        startX = MapGeometry.scaleByUnit(zoom,
                                        viewport.right);
        endY = MapGeometry.scaleByUnit(zoom, viewport.top);
        startY = MapGeometry.scaleByUnit(zoom,
                                        viewport.bottom);
    }

    public final void onCellLoaded(MapCell loaded) {
		
        // While hidden is 1, loaded cells are dropped and no repaint is requested.
        if(hidden==1)
            return;
		
        // Locked on items because onRefresh and clearCells rebuild the same list under this
        // lock.
        synchronized (items) {
			
			
            int count = items.size();
            for (int i = 0; i < count; i++) {
                MapCell cell = (MapCell) items.elementAt(i);
                // Cells of kind 6 are matched by frame, the quadrant id set in addCornerCells.
                // They keep the offsets given there, so their position is not recomputed.
                if (loaded.kind == 6) {
                    if (cell.kind == loaded.kind && cell.frame == loaded.frame) {
                        cell.icon = loaded.icon;
						
                        // Only the first match is updated; any later duplicate keeps its old icon.
                        break;
                    }
                } else if (cell.column == loaded.column && cell.row == loaded.row) {
                    // Other cells are matched by column and row. Their position is recomputed
                    // against the current viewport, which may have moved since the tile was
                    // requested.
                    cell.icon = loaded.icon;
                    computeCellPosition(cell);
                    break;
                }
            }
        }
		
        // The repaint is requested even when no cell matched, for example after clearCells has
        // emptied the list.
        display.repaint();
    }

    /**
     * Offsets are relative to the viewport. offsetX comes from the row-based value,
     * viewport.bottom and a cosine of the viewport's centre x. offsetY comes from the column-based
     * value, viewport.right and width.
     */
    public final void computeCellPosition(MapCell cell) {
        int cellX = 0;
        int cellY = 0;
        // Cells of kind 6 or above keep cellX and cellY at 0, so their offsets depend only on the
        // viewport. For a lower kind, if thresholdsLarge[zoom] were 256, column 3 would give cellX
        // 768.
        if (cell.kind < 6) {
            cellX = MapGeometry.thresholdsLarge[zoom] * cell.column;
            cellY = MapGeometry.thresholdsLarge[zoom] * cell.row;
        }
        cell.offsetX = computeX(cellY,
            viewport.bottom, zoom,
            MapGeometry.scaledCosine(viewport.centerX()));
        cell.offsetY = computeY(cellX, viewport.right,
                                      zoom, width);
    }

    /**
     * Rebuilds the cell list for the current ranges. placeMarkers runs only after the lock is
     * released.
     */
    public final void onRefresh() {

		
        synchronized (items) {
			
            items.removeAllElements();
			
            // The ranges are copied to locals once, so both loops use one consistent set of
            // bounds.
            int xStart = startX;
            int xEnd = endX;
            int yStart = startY;
            int yEnd = endY;
			
            if (zoom == 6)
                addCornerCells();
            else {
                // Both ranges are inclusive: columns 3 to 5 with rows 7 to 8 give 3 times 2, or 6,
                // cells, added column by column.
                for (int col = xStart; col <= xEnd; col++)
                    for (int row = yStart; row <= yEnd; row++) {
                        MapCell cell = new MapCell(col, row, zoom);
                        // A position is computed only when the fetcher accepts the cell, but
                        // every cell is added.
                        if (fetcher.requestTile(cell)) {
                            computeCellPosition(cell);
                        }
                        items.addElement(cell);
                    }
            }
        }
        placeMarkers();
    }

    // At the top zoom level, adds the cell under the viewport center plus
    // neighbouring cells for the quadrants touched by the viewport corners.
    private void addCornerCells() {
        // Each corner and the centre are mapped to a quadrant id. The corner that shares the
        // centre's quadrant shows which neighbouring quadrants the viewport reaches into.
        short bl = MapGeometry.quadrant(viewport.left,
                                       viewport.bottom);
        short tl = MapGeometry.quadrant(viewport.left,
                                       viewport.top);
        short br = MapGeometry.quadrant(viewport.right,
                                           viewport.bottom);
        short tr = MapGeometry.quadrant(viewport.right,
                                       viewport.top);
        short c = MapGeometry.quadrant(viewport.centerX(),
                                      viewport.centerY());
        // The centre cell is always added first, and its offsets are the base from which every
        // neighbouring cell is placed.
        MapCell centerCell = new MapCell(zoom);
        computeCellPosition(centerCell);
        centerCell.frame = c;
        fetcher.requestTile(centerCell);
        items.addElement(centerCell);
        // Corners are tested in the order bl, tl, br, tr, so the first one that shares the
        // centre's quadrant decides the layout. If none does, only the centre cell is added. Zone
        // entry 7 shifts offsetX and entry 6 shifts offsetY.
        if (c == bl) {
            if (tl != c) {
                MapCell extra = new MapCell(zoom);
                extra.frame = tl;
                extra.offsetX = (short) (centerCell.offsetX +
                                         MapGeometry.getZone(
                    tl)[7]);
                extra.offsetY = centerCell.offsetY;
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
            if (br != c) {
                MapCell extra = new MapCell(zoom);
                extra.frame = br;
                extra.offsetX = centerCell.offsetX;
                extra.offsetY = (short) (centerCell.offsetY +
                                         MapGeometry.getZone(
                    br)[6]);
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
            // tr is skipped when it equals tl or br, because that quadrant was already added
            // above.
            if ((tr != c) && (tr != br) && (tr != tl)) {
                MapCell extra = new MapCell(zoom);
                extra.frame = tr;
                extra.offsetX = (short) (centerCell.offsetX +
                                         MapGeometry.getZone(
                    tr)[7]);
                extra.offsetY = (short) (centerCell.offsetY +
                                         MapGeometry.getZone(
                    tr)[6]);
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
        } else if (c == tl) {
            // Here bl and br are placed by subtracting getZone(tl)[7] from offsetX, and br and tr
            // by adding their own zone's entry 6 to offsetY.
            if (bl != c) {
                MapCell extra = new MapCell(zoom);
                extra.frame = bl;
                extra.offsetX = (short) (centerCell.offsetX -
                                         MapGeometry.getZone(
                    tl)[7]);
                extra.offsetY = centerCell.offsetY;
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
            // br is skipped when it equals bl, because that quadrant was already added above.
            if ((br != c) && (br != bl)) {
                MapCell extra = new MapCell(zoom);
                extra.frame = br;
                extra.offsetX = (short) (centerCell.offsetX -
                                         MapGeometry.getZone(
                    tl)[7]);
                extra.offsetY = (short) (centerCell.offsetY +
                                         MapGeometry.getZone(
                    br)[6]);
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
            if ((tr != c) && (tr != br)) {
                MapCell extra = new MapCell(zoom);
                extra.frame = tr;
                extra.offsetX = centerCell.offsetX;
                extra.offsetY = (short) (centerCell.offsetY +
                                         MapGeometry.getZone(
                    tr)[6]);
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
        } else if (c == br) {
            // With the centre in br's quadrant, tr is shifted on offsetX by getZone(br)[7], bl is
            // shifted on offsetY by minus getZone(br)[6], and tl is shifted on both.
            if (tr != c) {
                MapCell extra = new MapCell(zoom);
                extra.frame = tr;
                extra.offsetX = (short) (centerCell.offsetX +
                                         MapGeometry.getZone(
                    br)[7]);
                extra.offsetY = centerCell.offsetY;
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
            if (bl != c) {
                MapCell extra = new MapCell(zoom);
                extra.frame = bl;
                extra.offsetX = centerCell.offsetX;
                extra.offsetY = (short) (centerCell.offsetY -
                                         MapGeometry.getZone(
                    br)[6]);
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
            // tl is skipped when it equals bl or tr, since both were added above.
            if ((tl != c) && (tl != bl) && (tl != tr)) {
                MapCell extra = new MapCell(zoom);
                extra.frame = tl;
                extra.offsetX = (short) (centerCell.offsetX +
                                         MapGeometry.getZone(
                    br)[7]);
                extra.offsetY = (short) (centerCell.offsetY -
                                         MapGeometry.getZone(
                    br)[6]);
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
        } else if (c == tr) {
            // With the centre in tr's quadrant the offsets go down: br by getZone(br)[7] on
            // offsetX, tl by getZone(tr)[6] on offsetY, and bl on both.
            if (br != c) {
                MapCell extra = new MapCell(zoom);
                extra.frame = br;
                extra.offsetX = (short) (centerCell.offsetX -
                                         MapGeometry.getZone(
                    br)[7]);
                extra.offsetY = centerCell.offsetY;
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
            if (tl != c) {
                MapCell extra = new MapCell(zoom);
                extra.frame = tl;
                extra.offsetX = centerCell.offsetX;
                extra.offsetY = (short) (centerCell.offsetY -
                                         MapGeometry.getZone(
                    tr)[6]);
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
            // bl is skipped when it equals tl, which was already added above.
            if ((bl != c) && (bl != tl)) {
                MapCell extra = new MapCell(zoom);
                extra.frame = bl;
                extra.offsetX = (short) (centerCell.offsetX -
                                         MapGeometry.getZone(
                    bl)[7]);
                extra.offsetY = (short) (centerCell.offsetY -
                                         MapGeometry.getZone(
                    tr)[6]);
                fetcher.requestTile(extra);
                items.addElement(extra);
            }
        }
    }

    /**
     * Once the list is empty, any cell that loads afterwards finds no match in onCellLoaded, so
     * only a repaint follows.
     */
    public final void clearCells() {

		
		
        synchronized (items) {
			
            // The list is cleared under the lock. The fetcher queue is cleared after the lock is
            // released.
            items.removeAllElements();
			
        }
        fetcher.clearQueue();
    }
}
