package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every themed screen item: a box with margins, paddings and a background from its style,
 * around content that a subclass lays out and paints. mode says how the item reacts: 0 static,
 * 1 link, 2 clickable, 3 selectable row; only items with a mode other than 0 take the focus.
 */
public abstract class BaseText {
    public String label;
    public ListTheme style;
    public int mode;
    public boolean laidOut;
    public int contentWidth;
    public int contentHeight;
    public int contentX;
    public int lineSpacing;
    public int spacingX;
    public int spacingY;
    public boolean fillWidth;
    public boolean aligned;
    public boolean centered;
    public boolean rightAligned;
    public Screen owner;
    public CommandHandler handler;
    public Command itemCommand;
    public ObjectList commands;
    // the box around the content, set from the style
    public int marginLeft, marginRight, marginTop, marginBottom;
    public int paddingLeft, paddingRight, paddingTop, paddingBottom;
    // the style is applied on the first measure, so subclass field initialisers keep their values
    private boolean styled;
    private int laidOutWidth = -1;

    public BaseText(ListTheme style) {
        this(null, 0, 0, style);
    }

    /**
     * align is a Graphics anchor for the content; the style is only stored here.
     */
    public BaseText(String label, int align, int mode, ListTheme style) {
        this.label = label;
        this.mode = mode;
        this.style = style;
        setAlignment(align);
    }

    private void setAlignment(int align) {
        aligned = align != 0;
        centered = (align & Graphics.HCENTER) != 0;
        rightAligned = (align & Graphics.RIGHT) != 0;
    }

    /**
     * Lays the content out: the first line gets firstWidth, later lines width.
     */
    public abstract void layout(int firstWidth, int width);

    /**
     * Paints the content: the first line at x, y, later lines from left, up to the right edge.
     */
    public abstract void paint(int x, int y, int left, int right, Graphics g);

    public final int horizontalInset() {
        return marginLeft + paddingLeft + paddingRight + marginRight;
    }

    /**
     * Returns the height of the whole box for the given widths, laying the content out when needed.
     */
    public int measureHeight(int firstWidth, int width) {
        if (!styled && style != null)
            applyStyle(style);
        if (!laidOut || laidOutWidth != width) {
            int inset = horizontalInset();
            layout(firstWidth - inset, width - inset);
            laidOut = true;
            laidOutWidth = width;
        }
        return marginTop + paddingTop + contentHeight + paddingBottom + marginBottom;
    }

    /**
     * Paints the background of the style and the content inside the box at x, y, width wide.
     */
    public final int paintBox(int x, int y, int width, Graphics g) {
        int height = measureHeight(width, width);
        if (style != null && style.background != null)
            style.background.paint(x + marginLeft, y + marginTop, width - marginLeft - marginRight - 1,
                    height - marginTop - marginBottom - 1, g);
        int left = x + marginLeft + paddingLeft;
        paint(left, y + marginTop + paddingTop, left, x + width - marginRight - paddingRight, g);
        return height;
    }

    public void invalidate() {
        laidOut = false;
    }

    public void applyStyle(ListTheme style) {
        this.style = style;
        styled = true;
        marginLeft = style.marginLeft;
        marginRight = style.marginRight;
        marginTop = style.marginTop;
        marginBottom = style.marginBottom;
        paddingLeft = style.paddingLeft;
        paddingRight = style.paddingRight;
        paddingTop = style.paddingTop;
        paddingBottom = style.paddingBottom;
        spacingX = style.spacingX;
        spacingY = style.spacingY;
        fillWidth = (style.flags & 2048) != 0;
        if ((style.flags & 63) != 0)
            setAlignment(style.flags & 63);
        invalidate();
    }

    /**
     * Gives the item the focus style, or back its own style; returns the style it had.
     */
    public ListTheme activate(ListTheme focus) {
        ListTheme old = style;
        if (focus != null)
            applyStyle(focus);
        return old;
    }

    /**
     * Returns true when the item changed and wants a repaint: its layout was dropped by a change
     * and no paint has laid it out again.
     */
    public boolean refresh() {
        return !laidOut;
    }

    public void setItemCommand(Command command) {
        itemCommand = command;
    }

    public void initLayout() {
    }

    public void onHide() {
    }
}
