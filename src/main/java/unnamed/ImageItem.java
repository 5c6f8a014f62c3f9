package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text block with an optional image beside, above, below or centred over the text. A null image
 * lays out and paints as plain text.
 */
public class ImageItem extends TextBlock {

    public Image image;
    private int alignment = Graphics.LEFT;
    private int imageHeight;
    private int imageWidth;
    private int imageOffset;

    public ImageItem(String text, Image slot, ListTheme theme) {
        super(null, text, 1, theme);
        if (slot != null) {
            setImage(slot);
        }
    }

    public void layout(int i, int j) {
        if (image == null) {
            super.layout(i, j);
            return;
        }
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // Side placement takes the image width plus spacingX out of the text width. The block
        // height becomes the taller of image and text.
        if (alignment == Graphics.LEFT
                || alignment == Graphics.RIGHT) {
            imageWidth += spacingX;
            int k0 = i - imageWidth;
            super.layout(k0, j - imageWidth);
            if (imageHeight > contentHeight) {
                // Centres the text against a taller image. For example, a 40 px image beside 20 px
                // of text gives an offset of 10.
                imageOffset = (imageHeight - contentHeight) / 2;
                contentHeight = imageHeight;
            } else {
                imageOffset = 0;
            }
            // With fillWidth and RIGHT, the text area is widened to the full remaining width. This
            // lets paint put the image flush with the right edge.
            if (fillWidth && alignment == Graphics.RIGHT) {
                contentWidth = k0;
            }
            contentWidth += imageWidth;
        } else {
            // Top, bottom and centred placement stack the image height plus spacingY onto the text
            // height.
            imageHeight += spacingY;
            super.layout(i, j);
            contentHeight += imageHeight;
            if (imageWidth > contentWidth) {
                contentWidth = imageWidth;
            }
        }
    }

    public void paint(int i, int j, int k, int l, Graphics graphics) {
        if (image != null) {
            // Anchors follow MIDP: 20 is TOP|LEFT, 24 is TOP|RIGHT, 17 is TOP|HCENTER, 33 is
            // BOTTOM|HCENTER and 3 is HCENTER|VCENTER. imageWidth and imageHeight already include
            // the spacing.
            if (alignment == Graphics.LEFT) {
                graphics.drawImage(image, i, j, 20);
                i += imageWidth;
                k += imageWidth;
                j += imageOffset;
            } else if (alignment == Graphics.RIGHT) {
                graphics.drawImage(image, i + contentWidth, j, 24);
                l -= imageWidth;
                j += imageOffset;
            } else if (alignment == Graphics.TOP) {
                int i1 = k + (l - k) / 2;
                graphics.drawImage(image, i1, j, 17);
                j += imageHeight;
            } else if (alignment == Graphics.BOTTOM) {
                int j1 = k + (l - k) / 2;
                int k1 = j + contentHeight;
                graphics.drawImage(image, j1, k1, 33);
            } else {
                int l1 = k + (l - k) / 2;
                int i2 = j + contentHeight / 2;
                graphics.drawImage(image, l1, i2, 3);
            }
        }
        super.paint(i, j, k, l, graphics);
    }

    public void applyStyle(ListTheme theme) {
        super.applyStyle(theme);
        // Theme integer 7 picks the placement from 0 to 4. A missing value or any other number
        // keeps the current alignment.
        Integer integer = theme.getInteger(7);
        if (integer != null) {
            int i = integer.intValue();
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
                    alignment = Graphics.HCENTER | Graphics.VCENTER;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Clears laidOut so the next layout picks up the new image size.
     */
    public final void setImage(Image image) {
        laidOut = false;
        this.image = image;
    }

    /**
     * Takes a Graphics anchor constant directly. Only LEFT, RIGHT, TOP and BOTTOM get their own
     * branches; any other value paints centred.
     */
    public final void setAlignment(int i) {
        alignment = i;
        laidOut = false;
    }
}
