package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Single-line text that scrolls left when it is wider than its view and is centred when it fits.
 */
public final class ScrollingText extends ScrollText {
    private String text;
    private Font textFont;
    private int textColor;
    private int textWidth;
    private int scrollOffset;
    private int scrollStep;
    private ScreenManager screen;
    public boolean hidden;

    public ScrollingText(ScreenManager manager, ListTheme style) {
        super(" ", style);
        text = " ";
        scrollStep = 2;
        String helpTexts[] = new String[5];
        helpTexts[0] = "This is the main menu. From here you can select which action to take";
        helpTexts[1] = "From here you can customize you application";
        helpTexts[2] = "To select an origin or a destination, use the joystick to scroll to the top fields and press the fire button";
        helpTexts[3] = "Please select how the point of origin should be decided.....";
        helpTexts[4] = "All hail Max..........";
        screen = manager;
    }

    public final int getFontHeight(int w, int h) {
        // The font is created on first use, from either this method or layout. Face 64 is
        // proportional, with plain style and medium size.
        if (textFont == null)
            textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        return textFont.getHeight();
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

    public final void layout(int firstWidth, int width) {
        if (textFont == null)
            textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        textWidth = textFont.stringWidth(text);
        // The text takes the colour of the style applied last.
        if (style != null)
            textColor = style.textColor;
        contentWidth = firstWidth;
        contentHeight = textFont.getHeight();
        if (textWidth > contentWidth) {
            // Wide text starts a third of the view in from the left. With width 120 the offset is
            // -40, so drawing begins at x + 40.
            scrollOffset = -(contentWidth / 3);
        } else {
            // Text that fits is centred. With width 120 and text 80 the offset is -20, giving x =
            // x + 20.
            scrollOffset = -((contentWidth - textWidth) / 2);
        }
        super.layout(firstWidth, width);
    }

    public final void paint(int x, int y, int left, int right, Graphics g) {
        // Nothing is drawn while hidden or while the screen shows an overlay.
        if (hidden || screen.overlay != null)
            return;
        int xOffset = x - scrollOffset;
        g.setColor(textColor);
        g.setFont(textFont);
        y -= 17;
        g.drawString(text, xOffset, y, Graphics.TOP | Graphics.LEFT);
    }

    public final boolean advance() {
        // Text that fits never moves, but the method still reports true.
        if (textWidth <= contentWidth)
            return true;
        if (scrollOffset < textWidth) {
            scrollOffset += scrollStep;
        } else {
            // Once the text has scrolled fully off to the left, it restarts at the right edge: an
            // offset of -contentWidth puts the text at x + contentWidth.
            scrollOffset = -contentWidth;
        }
        return true;
    }
}
