/*
 * Lays out a table of GridRow children, each holding GridCell children, at the document's cursor
 * with a 3-pixel margin before and after, then widens cells so each column has one width. The
 * column count comes from the first row, so every row needs at least that many cells or elementAt
 * throws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridLayout extends WidgetGroup {

    public GridLayout(final WidgetGroup parent) {
        super(parent);
    }

    public final void update(final Document view) {
        view.cursorX += 3;
        view.cursorY += 3;

        this.x = view.cursorX;
        this.y = view.cursorY;
        // Children are laid out before alignColumns, which needs their widths.
        super.update(view);

        this.alignColumns();

        this.width = (short) (this.getWidth() + 3);
        this.height = (short) (this.getHeight() + 3);

        view.cursorX += 3;
        view.cursorY += 3;

        // Registered with the document only after its final size is set.
        view.addWidget(this);
    }

    public final void paint(final Graphics graphics) {
        super.paint(graphics);
    }

    // Widens every cell to its column's widest cell and shifts the cells after it.
    public final void alignColumns() {

        if (!this.children.isEmpty()) {
            int rowCount = this.childCount();
            int colCount = ((GridRow) this.children.elementAt(0)).childCount();

            for (int i = 0; i < colCount; i++) {
                int colWidth = this.maxColumnWidth(i);

                int rowIndex = 0;
                while (rowIndex < rowCount) {

                    GridRow row;
                    final GridCell cell;

                    int delta;
                    // Example: column cells of 40 and 55 give colWidth 55; the 40 cell gets delta
                    // 15, its row grows by 15, and the later cells in that row shift right by 15.
                    if ((delta = colWidth - (cell = (GridCell) (row = (GridRow) this.children.elementAt(rowIndex)).children.elementAt(i)).width) > 0) {
                        cell.setWidth(colWidth);

                        row.setWidth(row.width + delta);

                        for (int k = i + 1; k < colCount; k++) {
                            final GridCell next;
                            (next = (GridCell) row.children.elementAt(k)).shiftBy(delta);
                        }
                    }
                    rowIndex++;
                }
            }
        }
    }

    private int maxColumnWidth(final int columnIndex) {
        short widest = 0;
        int rowIndex = 0;

        while (rowIndex < this.childCount()) {
            GridRow row;
            final GridCell cell;
            if (widest < (cell = (GridCell) (row = (GridRow) this.children.elementAt(rowIndex)).children.elementAt(columnIndex)).width) {
                widest = cell.width;
            }
            rowIndex++;
        }
        return widest;
    }
}
