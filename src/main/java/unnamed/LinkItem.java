/*
 * A text item that carries a link target and a target-blank flag. focus and unfocus toggle
 * highlighted, which paint reads to underline the words, and createLabel makes each word a
 * LinkTextLabel instead of a plain label.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LinkItem
        extends TextItem implements Navigable {
    public boolean highlighted;
    public String href;
    public boolean targetBlank;

    public LinkItem(WidgetGroup parent, String text, String href, boolean targetBlank) {
        super(parent, text);

        // The fields are cleared first and then set from the arguments, so the final values are
        // href and targetBlank as passed.
        this.highlighted = false;
        this.href = null;
        this.targetBlank = false;

        this.href = href;
        this.targetBlank = targetBlank;
        this.textColor = 221;
    }

    /**
     * Always returns true, since highlighted has just been set.
     */
    public final boolean focus() {
        highlighted = true;
        return (highlighted);
    }

    public final void unfocus() {
        highlighted = false;
    }

    public final void update(Document doc) {
        super.update(doc);
    }

    /**
     * When highlighted, the underline style is added to the item font. Only the children are
     * painted, with that font set first.
     */
    public final void paint(Graphics g) {
        Font font = this.font;
        if (highlighted)
            font = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_UNDERLINED,
                    font.getSize());
        g.setFont(font);

        for (Enumeration e = this.children.elements(); e.hasMoreElements(); ) {
            Widget word = (Widget) e.nextElement();
            word.paint(g);
        }
    }

    public final String getTitle() {
        return null;
    }

    public final String getText() {
        return null;
    }

    /**
     * Words of this item are created as LinkTextLabel.
     */
    public final TextLabel createLabel(String text, short x, short y, short width, short height) {
        return new LinkTextLabel(this, text, x, y, width, height);
    }
}
