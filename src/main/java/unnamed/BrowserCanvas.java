/*
 * Shows a page document under a title band and a command bar, handles keys for that bar, and draws
 * an animated loading strip. initCanvas must run before paint, keyPressed, updateCommands or
 * drawLoadingMessage, since menuBar, the screen sizes and the loading buffer are first set there.
 * A key press either cancels a load, goes to the bar, or falls through to the base canvas.
 * updateCommands refills the bar from the focused item and the navigation history. The title band
 * and scrollbar are drawn at the document's negated x and y offsets.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BrowserCanvas extends PageCanvas {

    public PageCommandBar menuBar;

    private String loadingText;
    private char[] loadingChars;
    private int dotCount;
    /**
     * Used only for the loading strip, whose box is this font's height plus 4 pixels.
     */
    public static final Font statusFont = Font.getFont(
        Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public BrowserCanvas(final Display display) {
        super(display);
    }

    public final void initCanvas() {
        // These codes are static on PageCanvas, so every canvas sees the values set here;
        // keyPressed compares keys against the back and select codes.
        PageCanvas.keyMenuCode = -11;
        PageCanvas.keyBackCode = -7;
        PageCanvas.keySelectCode = -6;

        this.setFullScreenMode(true);
        this.menuBar = new PageCommandBar(this);
        // Content starts 3 pixels below one bar row.
        this.contentTop = (short) (this.menuBar.rowHeight + 3);
        this.screenWidth = (short) getWidth();
        // Two bar rows are taken off the height; a 320-pixel canvas with 20-pixel rows gives 280.
        this.screenHeight = (short) (this.getHeight() - this.menuBar.rowHeight * 2);

        Document.setScreenWidth(this.screenWidth);
        this.setCommandListener(this);
        this.loadingText = (String) Browser.getInstance().getProperty("statusLoading");

        // The buffer has three extra slots for dots; a 7-letter text gives 10 chars with dots at
        // indices 7 to 9.
        this.loadingChars = new char[this.loadingText.length() + 3];

        this.loadingText.getChars(0, this.loadingText.length(), this.loadingChars, 0);

        // dotCount is how many chars drawChars shows; it starts at the bare text, so the first
        // advanceDots makes one dot visible.
        this.dotCount = this.loadingText.length();
        this.loadingChars[this.dotCount] = '.';
        this.loadingChars[this.dotCount + 1] = '.';
        this.loadingChars[this.dotCount + 2] = '.';
    }

    public final void paint(final Graphics graphics) {
        super.paint(graphics);

        this.menuBar.paint(graphics);

        int offsetX = 0;
        int offsetY = 0;

        if (this.document != null) {
            offsetX = -this.document.getX();
            offsetY = -this.document.getY();
        }

        int x = offsetX;
        int y = offsetY;
        graphics.setColor(PageCommandBar.menuBackgroundColor);
        graphics.fillRect(x, y, this.getWidth(), this.menuBar.rowHeight);
        graphics.setColor(PageCommandBar.menuFontColor);

        final String caption;
        // Without a document or a title only the empty band is drawn.
        if (this.document != null && (caption = this.document.title) != null) {
            graphics.drawString(caption, this.getWidth() / 2 + x, y, Graphics.TOP | Graphics.HCENTER);
        }

        // A scrollbar appears only when content is taller than the whole canvas.
        if (this.document != null && this.document.contentHeight > this.getHeight()) {
            this.drawScrollbar(graphics);
        }
    }

    private void drawScrollbar(final Graphics graphics) {
        int offsetX = -this.document.getX();
        int offsetY = -this.document.getY();
        int trackY = 7 + offsetY + this.menuBar.rowHeight;
        // The track spans the height left after two bar rows, 14 pixels of margin and the 3-pixel
        // end cap.
        int trackHeight = this.getHeight() - this.menuBar.rowHeight * 2 - 14 - 3;

        graphics.setColor(11711157);
        // A 3-pixel-wide track, then 11-pixel caps at its top and its bottom.
        graphics.fillRect(this.getWidth() - 5 - 3 - 4 + offsetX, trackY, 3, trackHeight);
        graphics.fillRect(this.getWidth() - 5 - 3 - 8 + offsetX, trackY, 11, 3);
        graphics.fillRect(this.getWidth() - 5 - 3 - 8 + offsetX, trackY + trackHeight, 11, 3);
        graphics.setColor(2112873);
        // The thumb's offset is offsetY scaled by (trackHeight - 13) / (contentHeight -
        // screenHeight); the divisor is positive because paint calls this only when contentHeight
        // exceeds getHeight, which is larger than screenHeight for a positive row height.
        graphics.fillArc(this.getWidth() - 10 - 5 - 1 + offsetX,
            this.menuBar.rowHeight + 7 + 3 + offsetY
            + offsetY * (trackHeight - 10 - 3) / (this.document.contentHeight - this.screenHeight),
            10, 10, 0, 360);
    }

    /**
     * keyStates and gameAction are read up front but used only by the expanded bar's command
     * lookup.
     */
    public final void keyPressed(final int key) {
        int keyStates = this.getKeyStates();
        int gameAction = this.getGameAction(key);

        // During a load every key but back is ignored; back cancels the load.
        if (Browser.getInstance().busy) {

            if (key == PageCanvas.keyBackCode) {
                Browser.getInstance().cancelLoading();
            }
        } else {
            Command command;

            if (this.menuBar.expanded) {

                // A key that maps to a bar command runs it at once and skips the repaint.
                if ((command = this.menuBar.takeCommandForKey(keyStates, key, gameAction)) != null) {
                    this.commandAction(command, this);
                    return;
                }

            } else {

                if (key == PageCanvas.keySelectCode) {
                    this.menuBar.expand();

                } else if (key == PageCanvas.keyBackCode) {
                    // Back on a collapsed bar runs closeCommand through the base class handler.
                    super.commandAction(this.closeCommand, this);
                    return;

                } else {
                    super.keyPressed(key);
                    return;
                }
            }
            // Reached after expanding the bar, or after an expanded-bar key that matched no
            // command.
            this.repaint();
            this.keyRepeating = false;
        }
    }

    public final synchronized void updateCommands() {
        this.menuBar.clear();

        Navigable current;

        // At most one focus command is added, picked by the focused item's type.
        if ((current = FocusNavigator.getInstance().getCurrent()) != null) {

            if (current instanceof LinkItem) {
                this.menuBar.addCommand(this.openCommand);

            } else if (current instanceof TextTarget) {
                this.menuBar.addCommand(this.editCommand);

            } else if (current instanceof SubmitButton) {
                this.menuBar.addCommand(this.selectCommand);
            }
        }

        if (NavigationHistory.getInstance().hasForward()) {
            this.menuBar.addCommand(this.nextCommand);
        }

        if (!NavigationHistory.getInstance().atStart()) {
            this.menuBar.addCommand(this.mainPageCommand);
        }
        // layout is called once the command set is complete.
        this.menuBar.layout();
    }

    public final Document getDocument() {
        return this.document;
    }

    public final void drawLoadingMessage(final Graphics graphics) {
        int fillColor = 2112873;
        int textColor = 16777215;
        int borderColor = 8421504;
        // The box sits at the bottom of the content area: with screenHeight 280, contentTop 23 and
        // a 16-pixel font, boxHeight is 20 and boxTop is top + 283.
        int bottom = this.screenHeight + this.contentTop;
        int left = 0;
        int top = 0;
        Document view;

        if ((view = this.document) != null) {
            // Absolute scroll offsets move the strip along with the scrolled view.
            left += Math.abs(view.getX());
            top += Math.abs(view.getY());
        }

        int boxHeight = statusFont.getHeight() + 4;
        int boxTop = top + (bottom - boxHeight);

        graphics.setColor(fillColor);
        graphics.fillRect(left, boxTop - 1, this.getScreenWidth(), boxHeight + 1);
        graphics.setColor(borderColor);
        graphics.drawRect(left, boxTop - 1, this.getScreenWidth() - 1, boxHeight);
        graphics.setFont(statusFont);
        graphics.setColor(textColor);
        // Each call advances the dots once, so successive paints animate them.
        this.advanceDots();
        graphics.drawChars(this.loadingChars, 0, this.dotCount, left + 2, boxTop, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(Browser.getInstance().getLoadProgress(), left + this.getScreenWidth() - 2, boxTop, Graphics.TOP | Graphics.RIGHT);
    }

    // Cycles the number of trailing dots shown after the loading text.
    private void advanceDots() {

        // With a 7-letter text and a 10-char buffer, dotCount runs 8, 9, 10, then back to 7,
        // showing 1, 2, 3, then 0 dots.
        if (this.dotCount == this.loadingChars.length) {
            this.dotCount -= 3;

        } else {
            this.dotCount++;
        }
    }
}
