package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A line break: moves the layout cursor to the start of the line below the widget before it.
 */
public final class LineBreak extends Widget {
    private Widget previous;

    /**
     * Breaks below the parent itself.
     */
    public LineBreak(WidgetGroup parent) {
        this(parent, parent);
    }

    public LineBreak(WidgetGroup parent, Widget previous) {
        super(parent);
        this.previous = previous;
    }

    /**
     * With the cursor already below the widget before, the break adds an empty line of the font's
     * height. With no widget before, only the x goes back to the line start.
     */
    public final void update(Document doc) {
        x = doc.lineStartX;
        y = doc.cursorY;
        int bottom = y;
        if (previous != null) {
            bottom = previous.y + previous.getHeight();
            if (bottom <= y) {
                bottom = y + font.getHeight();
            }
        }
        height = (short) (bottom - y);
        doc.cursorX = doc.lineStartX;
        doc.cursorY = (short) bottom;
    }

    public final void paint(Graphics g) {
    }
}
