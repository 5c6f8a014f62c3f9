package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Single-line text that scrolls left when it is wider than its view and is centred when it fits.
 */
public final class ScrollingText extends ScrollText {
    private String text;
    private Font font2;
    private int textColor2;
    private int textWidth2;
    private int scrollOffset;
    private int scrollStep2;
    private ScreenManager screen;
    public boolean hidden;

    public ScrollingText(ScreenManager s, ListTheme itemlistener) {
        super(" ", itemlistener);
        text = " ";
        scrollStep2 = 2;
        String helpTexts[] = new String[5];
        helpTexts[0] = "This is the main menu. From here you can select which action to take";
        helpTexts[1] = "From here you can customize you application";
        helpTexts[2] = "To select an origin or a destination, use the joystick to scroll to the top fields and press the fire button";
        helpTexts[3] = "Please select how the point of origin should be decided.....";
        helpTexts[4] = "All hail Max..........";
        screen = s;
    }

    public final int getFontHeight(int w, int h) {
        // The font is created on first use, from either this method or layout. Face 64 is
        // proportional, with plain style and medium size.
        if (font2 == null)
            font2 = Font.getFont(64, 0, 0);
        return font2.getHeight();
    }

    public final void setText(String newText) {
        if (newText == null)
            text = " ";
        else
            text = newText;
        hidden = false;
        // Clearing laidOut forces layout to run again, so the width and offset are recomputed for
        // the new text.
        laidOut = false;
        super.setText(text);
    }

    public final void layout(int w, int h) {
        if (font2 == null)
            font2 = Font.getFont(64, 0, 0);
        textWidth2 = font2.stringWidth(text);
        // The text takes the colour of the style applied last.
        if (style != null)
            textColor2 = style.textColor;
        contentWidth = w;
        contentHeight = font2.getHeight();
        if (textWidth2 > contentWidth) {
            // Wide text starts a third of the view in from the left. With width 120 the offset is
            // -40, so drawing begins at ow + 40.
            scrollOffset = -(contentWidth / 3);
        } else {
            // Text that fits is centred. With width 120 and text 80 the offset is -20, giving x =
            // ow + 20.
            scrollOffset = -((contentWidth - textWidth2) / 2);
        }
        super.layout(w, h);
    }

    public final void paint(int ow, int oh, int w, int h, Graphics g) {
        // Nothing is drawn while hidden or while the screen shows an overlay.
        if (hidden || screen.overlay != null)
            return;
        int xOffset = ow - scrollOffset;
        g.setColor(textColor2);
        g.setFont(font2);
        // 20 is Graphics.TOP | Graphics.LEFT.
        int leftAligned = 20;
        oh -= 17;
        g.drawString(text, xOffset, oh, leftAligned);
    }

    public final boolean advance() {
        // Text that fits never moves, but the method still reports true.
        if (textWidth2 <= contentWidth)
            return true;
        if (scrollOffset < textWidth2) {
            scrollOffset += scrollStep2;
        } else {
            // Once the text has scrolled fully off to the left, it restarts at the right edge: an
            // offset of -contentWidth puts x at ow + contentWidth.
            scrollOffset = -contentWidth;
        }
        return true;
    }
}
