package unnamed;

public final class GridRow extends WidgetGroup
{
    public GridRow(final WidgetGroup group) {
        super(group);
    }

    /**
     * Lays out children from the layout cursor, then moves the cursor below this group so the
     * next widget stacks under it.
     */
    public final void update(final Document document) {
        this.x = document.cursorX;
        this.y = document.cursorY;
        super.update(document);
        // Sizes are truncated to short.
        this.width = (short) this.getWidth();
        this.height = (short) this.getHeight();
        document.cursorX = this.x;
        document.cursorY += this.height;
    }
}
