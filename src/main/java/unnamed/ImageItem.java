/*
 * Draws an optional image beside, above, below or over a wrapped text block. layout measures the
 * image, lays out the text through TextBlock in the space left over and stores the image sizes and
 * offset; paint must follow it, because it places the image and shifts the text origin and clip
 * edges with those stored values. applyStyle picks the placement from theme integer 7, and
 * setImage and setAlignment clear laidOut so the next layout recomputes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends TextBlock {

    public Image image;
    private int alignment = Graphics.LEFT;
    private int imageHeight;
    private int imageWidth;
    private int imageOffset;

    /**
     * A null image leaves the item laid out and painted as plain text until setImage is called.
     */
    public ImageItem(String text, Image image, ListTheme theme) {
        super(null, text, 1, theme);
        if (image != null) {
            setImage(image);
        }
    }

    public void layout(int firstWidth, int width) {
        if (image == null) {
            super.layout(firstWidth, width);
            return;
        }
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // Beside the text, the text width shrinks by the image width plus spacingX, and a taller
        // image centres the text: a 20 pixel image next to 12 pixels of text gives imageOffset 4
        // and contentHeight 20.
        if (alignment == Graphics.LEFT
                || alignment == Graphics.RIGHT) {
            imageWidth += spacingX;
            int textWidth = firstWidth - imageWidth;
            super.layout(textWidth, width - imageWidth);
            if (imageHeight > contentHeight) {
                imageOffset = (imageHeight - contentHeight) / 2;
                contentHeight = imageHeight;
            } else {
                imageOffset = 0;
            }
            // With fillWidth on the right, the text takes the full first-line width so the image
            // lands at the far edge: firstWidth 200 and a 30 pixel image with spacing 2 give
            // textWidth 168 and contentWidth 200.
            if (fillWidth && alignment == Graphics.RIGHT) {
                contentWidth = textWidth;
            }
            contentWidth += imageWidth;
        } else {
            // Top, bottom and centred images add their height plus spacingY to the text height,
            // and the item is at least as wide as the image.
            imageHeight += spacingY;
            super.layout(firstWidth, width);
            contentHeight += imageHeight;
            if (imageWidth > contentWidth) {
                contentWidth = imageWidth;
            }
        }
    }

    public void paint(int x, int y, int left, int right, Graphics graphics) {
        if (image != null) {
            // imageWidth and imageHeight already include the spacing.
            if (alignment == Graphics.LEFT) {
                graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                x += imageWidth;
                left += imageWidth;
                y += imageOffset;
            } else if (alignment == Graphics.RIGHT) {
                graphics.drawImage(image, x + contentWidth, y, Graphics.TOP | Graphics.RIGHT);
                right -= imageWidth;
                y += imageOffset;
            } else if (alignment == Graphics.TOP) {
                int centerX = left + (right - left) / 2;
                graphics.drawImage(image, centerX, y, Graphics.TOP | Graphics.HCENTER);
                y += imageHeight;
            } else if (alignment == Graphics.BOTTOM) {
                int centerX = left + (right - left) / 2;
                // The text still starts at y; contentHeight includes the image, so anchoring the
                // image bottom there puts it under the text.
                int bottom = y + contentHeight;
                graphics.drawImage(image, centerX, bottom, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                int centerX = left + (right - left) / 2;
                int centerY = y + contentHeight / 2;
                graphics.drawImage(image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        super.paint(x, y, left, right, graphics);
    }

    /**
     * A missing placement, or a value outside 0 to 4, keeps the current alignment.
     */
    public void applyStyle(ListTheme theme) {
        super.applyStyle(theme);
        Integer placement = theme.getInteger(7);
        if (placement != null) {
            int i = placement.intValue();
            switch (i) {
                case 0:
                    alignment = Graphics.LEFT;
                    break;

                case 1:
                    alignment = Graphics.RIGHT;
                    break;

                case 2:
                    alignment = Graphics.TOP;
                    break;

                case 3:
                    alignment = Graphics.BOTTOM;
                    break;

                case 4:
                    // This value matches none of the named branches in paint, so the image is
                    // drawn centred over the text.
                    alignment = Graphics.HCENTER | Graphics.VCENTER;
                    break;

                default:
                    break;
            }
        }
    }

    public final void setImage(Image image) {
        laidOut = false;
        this.image = image;
    }

    public final void setAlignment(int anchor) {
        alignment = anchor;
        laidOut = false;
    }
}
