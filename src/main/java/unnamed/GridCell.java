package unnamed;

public class GridCell extends WidgetGroup {

    public GridCell(WidgetGroup group) {
        super(group);
    }

    /**
     * Insets the children by 3 px on both axes.
     */
    public final void update(Document doc) {
        x = doc.cursorX;
        y = doc.cursorY;
        doc.cursorX += 3;
        doc.cursorY += 3;
        super.update(doc);
        width = (short) getWidth();
        height = (short) getHeight();
        // cursorX moves to this item's right edge. cursorY goes back to the row's top, also when
        // the text in the cell wrapped.
        doc.cursorX = (short) (x + width);
        doc.cursorY = y;
    }
}
