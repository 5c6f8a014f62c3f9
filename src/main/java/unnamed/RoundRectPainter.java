/*
 * Fills a rounded rectangle with one color, then outlines it in a second color, adding outlines
 * nested one pixel apart inside the border so that state sets the border's thickness.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Background with rounded corners: a filled round rectangle with a border, and state - 1 more
 * outlines inside the border when state is above 1.
 */
public final class RoundRectPainter extends Element {
    private final int fillColor;
    private final int arcWidth;
    private final int arcHeight;
    private final int borderColor;

    public RoundRectPainter(int fillColor, int arcWidth, int arcHeight, int borderColor, int state) {
        this.fillColor = fillColor;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.borderColor = borderColor;
        this.state = state;
    }

    public final void paint(int x, int y, int width, int height, Graphics graphics) {
        graphics.setColor(this.fillColor);
        // Fill is one pixel larger each way because MIDP outlines cover width + 1 by height + 1
        // pixels, so the fill reaches the outline's edge.
        graphics.fillRoundRect(x, y, width + 1, height + 1, this.arcWidth, this.arcHeight);
        graphics.setColor(this.borderColor);
        graphics.drawRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
        // State 3 draws insets 2 then 1. State 1 or below draws none.
        for (int inset = this.state - 1; inset > 0; inset--) {
            graphics.drawRoundRect(x + inset, y + inset, width - 2 * inset, height - 2 * inset, this.arcWidth, this.arcHeight);
        }
    }
}
