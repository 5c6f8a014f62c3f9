package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import misc.Slots;

/**
 * Checkable list item with support for radio and checkbox
 * styles. Icons are off-screen images drawn on first use.
 *
 * <p>Style is fixed at construction:
 * <ul>
 *   <li>style = 1 → radio (circle icon)</li>
 *   <li>style = 2 → checkbox (rectangle icon)</li>
 * </ul>
 */
public final class CheckableItem extends ImageItem {

    public boolean selected;
    private boolean checkStyle; // false=radio, true=checkbox
    private int iconWidth;
    private Image currentIcon;
    private boolean hasIcon;
    private Image selectedIcon;
    private Image unselectedIcon;
    private int extraHeight;
    private int color3;
    private boolean iconDisabled;

    /**
     * Icons are shared by all instances. They are drawn once in the color3 of the first instance
     * that needs them, and later instances reuse them whatever their own color.
     */
    private static Image radioSelected;
    private static Image radioUnselected;
    private static Image checkboxSelected;
    private static Image checkboxUnselected;

    /**
     * @param style 1 = radio, 2 = checkbox; any other value — plain
     *              label with no icon
     */
    public CheckableItem(String string, Image image, int style, ListTheme color2) {
        super(string, image, color2);

        this.hasIcon = style == 1 || style == 2;
        this.checkStyle = style == 2;
    }

    /**
     * Reserves the icon width plus gap on the left and raises the height to the icon's when it is
     * taller. For example, a 12px icon with gap 2 gives iconWidth 14, and content 8px tall gets
     * extraHeight 4.
     */
    public final void layout(int n, int n2) {
        if (!this.hasIcon) {
            super.layout(n, n2);
        } else {
            int n3;
            if (this.selectedIcon == null) {
                this.selectedIcon = this.getSelectedIcon();
            }
            // With iconDisabled, no unselected icon is made, and only the selected icon sizes the
            // slot.
            if (this.unselectedIcon == null && !this.iconDisabled) {
                this.unselectedIcon = this.getUnselectedIcon();
            }
            int n4 = this.selectedIcon.getWidth();
            if (!this.iconDisabled && this.unselectedIcon.getWidth() > n4) {
                n4 = this.unselectedIcon.getWidth();
            }
            this.iconWidth = n3 = n4 + this.spacingX;
            int n5 = this.selectedIcon.getHeight();
            if (!this.iconDisabled && this.unselectedIcon.getHeight() > n5) {
                n5 = this.unselectedIcon.getHeight();
            }
            // Both arguments shrink by the icon slot so the label fits beside the icon.
            super.layout(n -= n3, n2 -= n3);
            this.contentX += n3;
            if (this.contentHeight < n5) {
                this.extraHeight = n5 - this.contentHeight;
                this.contentHeight = n5;
            } else {
                this.extraHeight = 0;
            }
            this.currentIcon = this.selected ? this.selectedIcon : this.unselectedIcon;
        }
    }

    private Image getSelectedIcon() {
        int n = this.selectedIconHandle();
        Object[] objectArray = Slots.slots;
        int n2 = n;
        Image image = (Image) objectArray[n2];
        Slots.slots[n] = null;
        return image;
    }

    /**
     * The icon passes through a Slots entry that is cleared on read.
     */
    private int selectedIconHandle() {
        Image image;
        Graphics graphics;
        if (this.checkStyle) {
            if (checkboxSelected == null) {
                Graphics graphics2;
                checkboxSelected = Image.createImage(12, 12);
                graphics2 = checkboxSelected.getGraphics();
                graphics2.setColor(this.color3);
                graphics2.drawRect(0, 0, 11, 11);
                graphics2.drawRect(1, 1, 9, 9);
                // The two diagonals form a cross over the same double border that the unselected
                // checkbox uses.
                graphics2.drawLine(0, 0, 11, 11);
                graphics2.drawLine(11, 0, 0, 11);
            }
            image = checkboxSelected;
        } else {
            if (radioSelected == null) {
                radioSelected = Image.createImage(11, 11);
                graphics = radioSelected.getGraphics();
                graphics.setColor(this.color3);
                graphics.fillRect(0, 0, 12, 12);
                graphics.setColor(0xFFFFFF);
                graphics.fillArc(1, 1, 9, 9, 0, 360);
                graphics.setColor(this.color3);
                // A 5px inner dot in color3 marks the radio as selected.
                graphics.fillArc(3, 3, 5, 5, 0, 360);
            }
            image = radioSelected;
        }
        return Slots.stash(image);
    }

    private Image getUnselectedIcon() {
        int n = this.unselectedIconHandle();
        Object[] objectArray = Slots.slots;
        int n2 = n;
        Image image = (Image) objectArray[n2];
        Slots.slots[n] = null;
        return image;
    }

    private int unselectedIconHandle() {
        Image image;
        Graphics graphics;
        if (this.checkStyle) {
            if (checkboxUnselected == null) {
                Graphics graphics2;
                checkboxUnselected = Image.createImage(12, 12);
                graphics2 = checkboxUnselected.getGraphics();
                graphics2.setColor(this.color3);
                graphics2.drawRect(0, 0, 11, 11);
                graphics2.drawRect(1, 1, 9, 9);
            }
            image = checkboxUnselected;
        } else {
            if (radioUnselected == null) {
                radioUnselected = Image.createImage(11, 11);
                graphics = radioUnselected.getGraphics();
                graphics.setColor(this.color3);
                graphics.fillRect(0, 0, 12, 12);
                graphics.setColor(0xFFFFFF);
                graphics.fillArc(1, 1, 9, 9, 0, 360);
            }
            image = radioUnselected;
        }
        return Slots.stash(image);
    }

    public final void paint(int x, int y, int clipX, int clipY, Graphics graphics) {
        if (this.hasIcon) {
            // currentIcon is null before layout, or when unselected with iconDisabled. The text is
            // shifted anyway so it stays aligned.
            if (this.currentIcon != null) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                graphics.drawImage(this.currentIcon, x, y, 20);
            }
            x += this.iconWidth;
            clipX += this.iconWidth;
            y += this.extraHeight;
        }
        super.paint(x, y, clipX, clipY, graphics);
    }

    public final void applyStyle(ListTheme style) {
        super.applyStyle(style);
    }

    /**
     * Both icons are null until the first layout, so nothing is drawn before that.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            this.currentIcon = this.selectedIcon;
        } else {
            this.currentIcon = this.unselectedIcon;
        }
    }

    public final void toggle() {
        this.setSelected(!this.selected);
    }
}
