/*
 * Places the field as a one-line box in the document flow, sized from its text in the small plain
 * font, and paints that text cut to the box width. It stores a label, text and an int of
 * constraints for the TextTarget interface. focus and unfocus only switch the flag that paint
 * reads.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import misc.Slots;

/**
 * A bordered text box whose inner border shows the highlight. focus sets the highlight and unfocus
 * clears it.
 */
public final class InputField extends Widget implements TextTarget {
    public boolean highlighted;
    private int constraints;
    private String text;
    private String label;

    public InputField(WidgetGroup parent, String label, String text) {
        super(parent);
        this.highlighted = false;
        this.constraints = 0;
        this.text = null;
        this.label = null;
        this.label = label == null ? "" : label;
        this.text = text == null ? "" : text;
    }

    public InputField(WidgetGroup parent, String label, String text, int constraints) {
        this(parent, label, text);
        this.constraints = constraints;
    }

    public InputField(WidgetGroup parent, String label, String text, int constraints, boolean visible) {
        this(parent, label, text, constraints);
        this.visible = visible;
    }

    public final void paint(Graphics graphics) {
        if (this.visible) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.x, this.y, this.width, this.height);
            graphics.setColor(128, 128, 128);
            graphics.drawRect(this.x, this.y, this.width, this.height);
            // The text, not the label, is drawn, cut to the box width; anchor 20 is Graphics.TOP |
            // Graphics.LEFT.
            String label = this.truncateText(graphics.getFont(), this.text, this.width);
            graphics.setColor(128, 128, 128);
            graphics.drawString(label, this.x + 4, this.y + 2, 20);
            if (this.highlighted) {
                graphics.setColor(2112873);
            } else {
                graphics.setColor(255, 255, 255);
            }

            // When the field is not highlighted, the inner rectangle is drawn in white, so unfocus
            // erases the highlight on the next paint.
            graphics.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
        }
    }

    public final void update(Document state) {
        // Hidden fields take no space and are not registered with the document.
        if (this.visible) {
            // The box starts 2 pixels right of the cursor and leaves 2 more after it. Width is the
            // text width plus 10, with a floor of 60: text 30 pixels wide gives 60, and text 80
            // wide gives 90.
            this.x = (short) (state.cursorX + 2);
            this.y = state.cursorY;
            int w = HtmlTables.FONT_PLAIN_SMALL.stringWidth(this.text) + 10;
            this.width = (short) (w < 60 ? 60 : w);
            this.height = (short) (HtmlTables.FONT_PLAIN_SMALL.getHeight() + 3);
            state.cursorX += this.width + 2;
            state.addWidget(this);
        }
    }

    public static final String truncateText(Font font, String value, short maxWidth) {
        int index = truncateTextIndex(font, value, maxWidth);
        Object[] slots = Slots.slots;
        String s = (String) slots[index];
        slots[index] = null;
        return s;
    }

    /**
     * Adds character widths until the sum reaches maxWidth and drops the last character if it
     * overshoots. With maxWidth 10 and 4-pixel characters, the sums 4, 8 and 12 stop after three
     * characters, and 12 > 10 leaves two. Null or empty input gives the empty string.
     */
    private static final int truncateTextIndex(Font font, String value, short maxWidth) {
        String s = "";
        if (value != null && value.length() > 0) {
            int i = 0;
            int charIndex = 0;

            while (i < maxWidth && charIndex < value.length()) {
                i += font.charWidth(value.charAt(charIndex));
                ++charIndex;
            }

            if (i > maxWidth) {
                --charIndex;
            }

            s = value.substring(0, charIndex);
        }

        return Slots.stash(s);
    }

    public final boolean focus() {
        this.highlighted = true;
        return true;
    }

    public final void unfocus() {
        this.highlighted = false;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String value) {
        if (value != null) {
            this.text = value;
        } else {
            this.text = "";
        }

    }

    public final String getTitle() {
        return this.label;
    }

    public final int getConstraints() {
        return this.constraints;
    }
}
