package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A line of link text. It draws with the font the link set on the graphics, which is underlined
 * while the link has focus.
 */
public final class LinkTextLabel extends TextLabel {

    public LinkTextLabel(WidgetGroup parent, String text, short x, short y, short width, short height) {
        super(parent, text, x, y, width, height);
    }

    public final void paint(Graphics g) {
        g.setColor(textColor);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
