/*
 * Paints a solid block of one color: paint sets the stored color on the Graphics, then fills a
 * rectangle one pixel wider and taller than the given size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorFill extends Element {
	
    public final void paint(final int x, int y,
                            final int width, final int height, 
                            final Graphics g) {
        g.setColor(color);
        g.fillRect(x,y, width+1, height+1);
    }
	
    private final int color;
	
    public ColorFill(final int color) {
        super();
        this.color = color;
    }
}
