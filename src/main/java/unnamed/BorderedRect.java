/*
 * Paints a rectangle filled in one color and outlined in another, with state setting how many
 * nested outlines are drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BorderedRect
extends Element {
    private final int fillColor;
    private final int borderColor;

    public BorderedRect(int fillColor, int borderColor, int state) {
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.state = state;
    }

    public final void paint(int x, int y, int width, int height, Graphics graphics) {
        graphics.setColor(this.fillColor);
        // The fill is one pixel larger each way because drawRect covers width + 1 by height + 1
        // pixels.
        graphics.fillRect(x, y, width + 1, height + 1);
        graphics.setColor(this.borderColor);
        graphics.drawRect(x, y, width, height);
        if (this.state > 1) {
            // With state 3, outlines at insets 2 and 1 are added inside the outer one.
            int inset = this.state - 1;
            while (inset > 0) {
                graphics.drawRect(x + inset, y + inset, width - 2 * inset, height - 2 * inset);
                --inset;
            }
        }
    }
}
