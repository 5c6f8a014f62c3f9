package unnamed;

public final class PaddedLayout extends WidgetGroup
{
    public PaddedLayout(final WidgetGroup group) {
        super(group);
    }

    /**
     * Lays out children from the document origin, then moves the origin below this group so the
     * next widget stacks under it.
     */
    public final void update(final Document document) {
        this.x = document.originX;
        this.y = document.originY;
        super.update(document);
        // Sizes are truncated to short.
        this.width = (short) this.getWidth();
        this.height = (short) this.getHeight();
        document.originX = this.x;
        document.originY += this.height;
    }
}
