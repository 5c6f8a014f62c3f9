package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LinkItem
        extends TextItem implements Navigable {
    public boolean highlighted;
    public String subtitle;
    public boolean selectable;

    public LinkItem(WidgetGroup div, String title, String subtitle, boolean tparams) {
        super(div, title);

        this.highlighted = false;
        this.subtitle = null;
        this.selectable = false;

        this.subtitle = subtitle;
        this.selectable = tparams;
        this.layer = 221;
    }

    /**
     * Has a side effect: it marks the item highlighted, so it always returns true.
     */
    public final boolean isReady() {
        highlighted = true;
        return (highlighted);
    }

    public final void reset() {
        highlighted = false;
    }

    public final void update(Document tparams) {
        super.update(tparams);
    }

    /**
     * When highlighted, the underline style (0x4) is added to the item font; this.font must be a
     * Font for the casts. Only the children are painted, with that font set first.
     */
    public final void paint(Graphics tparams) {
        Object font = this.font;
        if (highlighted)
            font = Font.getFont(((Font) font).getFace(), ((Font) font).getStyle() | 0x4,
                    ((Font) font).getSize());
        tparams.setFont((Font) font);

        for (Enumeration e = this.children.elements(); e.hasMoreElements(); ) {
            Widget word = (Widget) e.nextElement();
            word.paint(tparams);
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
    public final TextLabel createLabel(String title, short p1, short p2, short nextX, short nextY) {
        return new LinkTextLabel(this, title, p1, p2, nextX, nextY);
    }
}
