/*
 * Draws a list item with an optional radio or checkbox icon to the left of the content that
 * ImageItem lays out. layout fetches both icon images and reserves a slot as wide as the wider
 * icon plus spacingX. It narrows the widths passed to the superclass by that slot and raises the
 * content height to the icon height when the content is shorter. paint draws the icon for the
 * current state and shifts the content by the recorded offsets, and setSelected only swaps between
 * the icons that layout cached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import misc.Slots;

/**
 * Checkable list item with support for radio and checkbox
 * styles. Icons are off-screen images drawn on first use.
 *
 * <p>The icon is fixed at construction:
 * <ul>
 *   <li>icon = 1 → radio (circle icon)</li>
 *   <li>icon = 2 → checkbox (rectangle icon)</li>
 * </ul>
 */
public final class CheckableItem extends ImageItem {

    /**
     * layout reads this to pick the first icon; afterwards only setSelected keeps currentIcon in
     * step, and a direct write to this field does not.
     */
    public boolean selected;
    private boolean checkStyle; // false=radio, true=checkbox
    private int iconWidth;
    private Image currentIcon;
    /**
     * True only for icon codes 1 and 2; when false the item lays out and paints exactly as
     * ImageItem.
     */
    private boolean hasIcon;
    private Image selectedIcon;
    private Image unselectedIcon;
    /**
     * Distance the content is moved down in paint to match a taller icon; zero when the content is
     * at least as tall.
     */
    private int extraHeight;
    private int iconColor;
    /**
     * When set, layout neither fetches nor measures the unselected icon, so only the selected icon
     * sizes the slot.
     */
    private boolean iconDisabled;

    /**
     * Icons are shared by all instances. They are drawn once in the iconColor of the first instance
     * that needs them, and later instances reuse them whatever their own color.
     */
    private static Image radioSelected;
    private static Image radioUnselected;
    private static Image checkboxSelected;
    private static Image checkboxUnselected;

    /**
     * @param icon 1 = radio, 2 = checkbox; any other value — plain
     *              label with no icon
     */
    public CheckableItem(String text, Image image, int icon, ListTheme style) {
        super(text, image, style);

        this.hasIcon = icon == 1 || icon == 2;
        this.checkStyle = icon == 2;
    }

    public final void layout(int firstWidth, int width) {
        if (!this.hasIcon) {
            super.layout(firstWidth, width);
        } else {
            int slotWidth;
            if (this.selectedIcon == null) {
                this.selectedIcon = this.getSelectedIcon();
            }
            if (this.unselectedIcon == null && !this.iconDisabled) {
                this.unselectedIcon = this.getUnselectedIcon();
            }
            int maxIconWidth = this.selectedIcon.getWidth();
            if (!this.iconDisabled && this.unselectedIcon.getWidth() > maxIconWidth) {
                maxIconWidth = this.unselectedIcon.getWidth();
            }
            // For example, a 12 px icon with spacingX 2 gives a 14 px slot, so widths 100 and 120
            // reach the superclass as 86 and 106.
            this.iconWidth = slotWidth = maxIconWidth + this.spacingX;
            int maxIconHeight = this.selectedIcon.getHeight();
            if (!this.iconDisabled && this.unselectedIcon.getHeight() > maxIconHeight) {
                maxIconHeight = this.unselectedIcon.getHeight();
            }
            super.layout(firstWidth -= slotWidth, width -= slotWidth);
            // The superclass placed the content within the narrowed width; moving it right by the
            // slot leaves room for the icon.
            this.contentX += slotWidth;
            // With an icon 12 px tall and content 9 px tall, extraHeight becomes 3 and
            // contentHeight 12.
            if (this.contentHeight < maxIconHeight) {
                this.extraHeight = maxIconHeight - this.contentHeight;
                this.contentHeight = maxIconHeight;
            } else {
                this.extraHeight = 0;
            }
            this.currentIcon = this.selected ? this.selectedIcon : this.unselectedIcon;
        }
    }

    /**
     * Gets a Slots index from selectedIconHandle, reads the image back from Slots.slots and clears
     * that entry.
     */
    private Image getSelectedIcon() {
        int handle = this.selectedIconHandle();
        Object[] slots = Slots.slots;
        Image image = (Image) slots[handle];
        Slots.slots[handle] = null;
        return image;
    }

    private int selectedIconHandle() {
        Image image;
        Graphics graphics;
        if (this.checkStyle) {
            if (checkboxSelected == null) {
                Graphics g;
                // A 12 by 12 double outline crossed by both diagonals marks the checkbox as
                // selected; the unselected icon is the same outline without the lines.
                checkboxSelected = Image.createImage(12, 12);
                g = checkboxSelected.getGraphics();
                g.setColor(this.iconColor);
                g.drawRect(0, 0, 11, 11);
                g.drawRect(1, 1, 9, 9);
                g.drawLine(0, 0, 11, 11);
                g.drawLine(11, 0, 0, 11);
            }
            image = checkboxSelected;
        } else {
            if (radioSelected == null) {
                // The 11 by 11 image is filled entirely in iconColor, and a white disk 9 px across
                // leaves a ring of that color as the border.
                radioSelected = Image.createImage(11, 11);
                graphics = radioSelected.getGraphics();
                graphics.setColor(this.iconColor);
                graphics.fillRect(0, 0, 12, 12);
                graphics.setColor(0xFFFFFF);
                graphics.fillArc(1, 1, 9, 9, 0, 360);
                graphics.setColor(this.iconColor);
                // A 5px inner dot in iconColor marks the radio as selected.
                graphics.fillArc(3, 3, 5, 5, 0, 360);
            }
            image = radioSelected;
        }
        return Slots.stash(image);
    }

    private Image getUnselectedIcon() {
        int handle = this.unselectedIconHandle();
        Object[] slots = Slots.slots;
        Image image = (Image) slots[handle];
        Slots.slots[handle] = null;
        return image;
    }

    private int unselectedIconHandle() {
        Image image;
        Graphics graphics;
        if (this.checkStyle) {
            if (checkboxUnselected == null) {
                Graphics g;
                checkboxUnselected = Image.createImage(12, 12);
                g = checkboxUnselected.getGraphics();
                g.setColor(this.iconColor);
                g.drawRect(0, 0, 11, 11);
                g.drawRect(1, 1, 9, 9);
            }
            image = checkboxUnselected;
        } else {
            if (radioUnselected == null) {
                radioUnselected = Image.createImage(11, 11);
                graphics = radioUnselected.getGraphics();
                graphics.setColor(this.iconColor);
                graphics.fillRect(0, 0, 12, 12);
                graphics.setColor(0xFFFFFF);
                graphics.fillArc(1, 1, 9, 9, 0, 360);
            }
            image = radioUnselected;
        }
        return Slots.stash(image);
    }

    /**
     * Before layout, currentIcon is null and iconWidth is 0, so nothing is drawn or shifted. After
     * layout, y moves down by extraHeight, so the bottom of shorter content lines up with the
     * bottom of the icon.
     */
    public final void paint(int x, int y, int left, int right, Graphics graphics) {
        if (this.hasIcon) {
            if (this.currentIcon != null) {
                graphics.drawImage(this.currentIcon, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += this.iconWidth;
            left += this.iconWidth;
            y += this.extraHeight;
        }
        super.paint(x, y, left, right, graphics);
    }

    public final void applyStyle(ListTheme style) {
        super.applyStyle(style);
    }

    /**
     * Before layout both cached icons are null, so currentIcon stays null and paint draws no icon
     * until layout runs.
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
