package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HorizontalLine
extends Widget {
    private static short PADDING;

    static {
        PADDING = 3;
    }

    public HorizontalLine(WidgetGroup widgetGroup) {
        super(widgetGroup);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.drawLine(this.x, this.y, this.width, this.y);
    }

    /**
     * The line sits PADDING below the cursor and reserves 2 * PADDING + 1, that is 7 pixels,
     * across the full page width.
     */
    public final void update(Document document) {
        this.y = (short)(document.cursorY + PADDING);
        this.x = 0;
        this.height = (short)(PADDING * 2 + 1);
        this.width = document.pageWidth;
        document.addWidget(this);
    }
}
