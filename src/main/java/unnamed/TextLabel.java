package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One laid-out line of a text item: a string drawn at a fixed place in the item's colour and font.
 */
public class TextLabel extends Widget {
    public String text;

    public TextLabel(WidgetGroup parent, String text, short x, short y, short width, short height) {
        super(parent);
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The place is fixed when the owning text item wraps its words.
     */
    public void update(Document doc) {
    }

    public void paint(Graphics g) {
        g.setColor(textColor);
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
