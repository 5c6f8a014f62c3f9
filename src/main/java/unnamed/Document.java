package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Root of a page's widget tree and the cursor its widgets are laid out with. The widget x and y
 * of the document are the scroll offsets, non-positive translations the canvas paints with.
 */
public final class Document extends WidgetGroup {

    /**
     * The right edge text wraps at leaves room for the scrollbar.
     */
    private static final int SCROLLBAR_WIDTH = 16;
    private static short screenWidth = 0;

    public String title = null;
    public int contentWidth = 0;
    public int contentHeight = 0;
    /**
     * Where the next widget goes, and the x a new line starts at.
     */
    public short cursorX = 0;
    public short cursorY = 0;
    public short lineStartX = 0;
    public short pageWidth = 0;
    /**
     * Loads the page's sized images after the first layout.
     */
    public ImageLoader imageQueue = new ImageLoader();
    private Point origin;
    private Vector placed = new Vector();
    private boolean imagesStarted = false;

    /**
     * Layout starts at the origin, below the canvas title row.
     */
    public Document(Point origin) {
        super(null);
        this.origin = origin;
        font = Font.getDefaultFont();
        textColor = 0;
    }

    public static final void setScreenWidth(int width) {
        screenWidth = (short) width;
    }

    public static final short getWrapWidth() {
        return (short) (screenWidth - SCROLLBAR_WIDTH);
    }

    /**
     * Lays the whole tree out from the origin, measures it and starts loading the queued images.
     */
    public final void layout() {
        placed.removeAllElements();
        cursorX = (short) origin.posX;
        cursorY = (short) origin.posY;
        lineStartX = cursorX;
        pageWidth = screenWidth;
        update(this);
        // The group sizes count from x and y, which are the scroll offsets here.
        contentWidth = getWidth() + x;
        contentHeight = getHeight() + y;
        if (!imageQueue.queue.isEmpty() && !imagesStarted) {
            imagesStarted = true;
            imageQueue.start();
        }
    }

    /**
     * Records a widget that took its place on the page.
     */
    public final void addWidget(Widget widget) {
        placed.addElement(widget);
    }

    /**
     * Adds a vertical gap of the given height.
     */
    public final void reserve(int gap) {
        cursorY += gap;
    }

    /**
     * Paints the children that reach into the visible band from top, height pixels down.
     */
    public final void paint(Graphics g, int top, int height) {
        for (int i = 0; i < childCount(); i++) {
            Widget child = (Widget) children.elementAt(i);
            if (child.y <= top + height && child.y + child.getHeight() >= top) {
                child.paint(g);
            }
        }
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setY(int y) {
        this.y = (short) y;
    }

    /**
     * True when the content is wider than the screen, so it scrolls sideways.
     */
    public final boolean isWide() {
        return contentWidth > screenWidth;
    }
}
