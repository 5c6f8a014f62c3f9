package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Background of one colour with an image placed on it by a Graphics anchor (33 is BOTTOM|HCENTER,
 * at the middle of the bottom edge). The image is loaded on the first paint; while it cannot be
 * loaded only the colour is drawn.
 */
public final class ImageFill extends Element {
    private final int fillColor;
    private final String path;
    private final int anchor;
    private Image image;

    /**
     * state is -1 while the image is not loaded yet, 0 once it is or failed to load.
     */
    public ImageFill(int fillColor, String path, int state, int anchor) {
        this.fillColor = fillColor;
        this.path = path;
        this.state = state;
        this.anchor = anchor;
    }

    public final void paint(int x, int y, int width, int height, Graphics graphics) {
        graphics.setColor(this.fillColor);
        graphics.fillRect(x, y, width + 1, height + 1);
        if (this.state == -1) {
            this.state = 0;
            try {
                this.image = Constants.loadImage(this.path, this, true);
            } catch (IOException e) {
            }
        }
        if (this.image != null) {
            int ax = (this.anchor & Graphics.HCENTER) != 0 ? x + width / 2 : (this.anchor & Graphics.RIGHT) != 0 ? x + width : x;
            int ay = (this.anchor & Graphics.BOTTOM) != 0 ? y + height : (this.anchor & Graphics.VCENTER) != 0 ? y + height / 2 : y;
            graphics.drawImage(this.image, ax, ay, this.anchor);
        }
    }
}
