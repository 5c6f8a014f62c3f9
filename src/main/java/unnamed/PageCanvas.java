/*
 * Shows a Document on a GameCanvas and scrolls and navigates it from the keypad. The document's X
 * and Y offsets drive everything: paint translates the graphics by them, obtainBounds takes their
 * absolute values as the top-left of the visible rectangle in document coordinates, and the move,
 * page and scroll methods change them. Focus comes from the FocusNavigator singleton.
 * updateCommands rebuilds the soft-key commands from the focused item's type and the
 * NavigationHistory state, and commandAction carries them out. A RepaintThread started by the
 * constructor repaints every 400 ms, and needsRedraw makes the next paint lay the document out
 * again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import misc.Slots;

public class PageCanvas extends GameCanvas implements CommandListener {
    
    public static final Command closeCommand;
    /**
     * Labels come from the Browser properties when each canvas is built; keyPressed and
     * commandAction match edit, select and open by identity, so these instances must be the ones
     * added to the canvas.
     */
    public final Command editCommand = new Command((String)Browser.getInstance().getProperty("menuCmdEdit"), Command.ITEM, 1);
    public final Command selectCommand = new Command((String)Browser.getInstance().getProperty("menuCmdSelect"), Command.ITEM, 1);
    public final Command openCommand = new Command((String)Browser.getInstance().getProperty("menuCmdOpen"), Command.ITEM, 1);
    public final Command nextCommand = new Command((String)Browser.getInstance().getProperty("menuCmdNext"), Command.ITEM, 2);
    public final Command mainPageCommand = new Command((String)Browser.getInstance().getProperty("menuCmdMainPage"), Command.ITEM, 4);
    public static short screenWidth;
    public static short screenHeight;
    public Display display;
    public short contentTop;
    public Document document;
    public boolean needsRedraw;
    /**
     * keyRepeated sets this before calling keyPressed and does nothing while it is set; keyPressed
     * clears it on the path ending in updateCommands, and keyReleased always clears it.
     */
    public boolean keyRepeating;
    public static int keyMenuCode;
    public static int keyBackCode;
    public static int keySelectCode;
    public RepaintThread repaintThread;

    static {
        PageCanvas.screenWidth = 0;
        PageCanvas.screenHeight = 0;
        closeCommand = MenuCommands.backCommand;

        // keyPressed compares its key code argument with keyMenuCode to run the close command.
        keyMenuCode = -11;
        keyBackCode = -7;
        keySelectCode = -6;
    }

    /**
     * super(false) keeps normal key events, which keyPressed, keyRepeated and keyReleased depend
     * on. initCanvas runs before the repaint thread starts, so the screen size and Document width
     * are set before its first repaint.
     */
    public PageCanvas(Display display) {
        super(false);
        this.display = null;
        this.contentTop = 0;
        this.document = null;
        this.needsRedraw = true;
        this.keyRepeating = false;
        this.display = display;
        initCanvas();
        (this.repaintThread = new RepaintThread(this, null)).start();
    }
    
    /**
     * The size goes into static fields shared by every PageCanvas, narrowed to short, because
     * getScreenWidth and getScreenHeight are static.
     */
    public void initCanvas() {
        screenWidth = (short)getWidth();
        screenHeight = (short)getHeight();
        Document.setScreenWidth(screenWidth);
        addCommand(PageCanvas.closeCommand);
        setCommandListener(this);
    }
    
    public final void show() {
        display.setCurrent(this);
    }
    
    public final void requestRedraw() {
        needsRedraw = true;
    }
    
    public void paint(final Graphics g) {
        // The busy flag is read once, so whether the page or the loading message is drawn is
        // decided from one value.
        final boolean busy = Browser.getInstance().busy;
        if (document != null) {
            g.translate(document.getX(), document.getY());
            if (!busy) {
                fillBackground(g);
                // Layout runs at most once per requestRedraw, and only on a paint that is not
                // busy.
                if (needsRedraw) {
                    document.layout();
                    needsRedraw = false;
                }
                // -getY is the top of the visible strip in document coordinates, passed with the
                // screen height as the range to paint.
                document.paint(g, -1 * document.getY(), getScreenHeight());
            }
        }
        if (busy) {
            drawLoadingMessage(g);
        }
    }
    
    /**
     * The box is sized from the small plain font: the first line's width plus 5, and two line
     * heights tall. Example: a 240x320 screen and a 95-pixel line give a 100-wide box with its
     * left edge at 120 - 50 = 70.
     */
    public void drawLoadingMessage(final Graphics g) {
        final int centerX = getScreenWidth() / 2;
        final int centerY = getScreenHeight() / 2;
        final int boxWidth = HtmlTables.FONT_PLAIN_SMALL.stringWidth("Requesting data.") + 5;
        final int boxHeight = HtmlTables.FONT_PLAIN_SMALL.getHeight() * 2;
        final int left = centerX - boxWidth / 2;
        final int top = centerY - boxHeight / 2;
        final int color = g.getColor();
        g.setColor(0);
        g.drawRect(left, top, boxWidth, boxHeight);
        g.setColor(65535);
        // The fill starts one pixel inside the outline and stops short of its far edges, so the
        // outline stays visible.
        g.fillRect(left + 1, top + 1, boxWidth - 1, boxHeight - 1);
        g.setColor(0);
        g.setFont(HtmlTables.FONT_PLAIN_SMALL);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT; the second line starts one font height below
        // the box top.
        g.drawString("Requesting data.", left + 2, top + 2, 20);
        g.drawString("Please wait...", left + 2, top + HtmlTables.FONT_PLAIN_SMALL.getHeight(), 20);
        g.setColor(color);
    }
    
    /**
     * Directions come from getKeyStates, not from the argument, and are tested in a fixed order,
     * so with several held only the first of down, up, left, right and fire acts. The argument is
     * a key code and is only compared with keyMenuCode.
     */
    public void keyPressed(int gameAction) {
        final int keyStates;
        if (((keyStates = this.getKeyStates()) & DOWN_PRESSED) != 0x0) {
            this.moveDown();
        }
        else if ((keyStates & UP_PRESSED) != 0x0) {
            this.moveUp();
        }
        else if ((keyStates & LEFT_PRESSED) != 0x0) {
            this.moveLeft();
        }
        else if ((keyStates & RIGHT_PRESSED) != 0x0) {
            this.moveRight();
        }
        else if ((keyStates & FIRE_PRESSED) != 0x0) {
            // A command is chosen by the focused item's type only when that item is visible;
            // commandAction repaints, so this path returns early. A focus that is absent or off
            // screen falls through to the common tail.
            Command command = null;
            final Navigable current;
            if ((current = FocusNavigator.getInstance().getCurrent()) != null && this.isInView((Widget)current)) {
                if (current instanceof LinkItem) {
                    command = this.openCommand;
                }
                else if (current instanceof SubmitButton) {
                    command = this.selectCommand;
                }
                else if (current instanceof TextTarget) {
                    command = this.editCommand;
                }
                if (command != null) {
                    this.commandAction(command, this);
                }
                return;
            }
        }
        else if (gameAction == keyMenuCode) {
            // Returns early because commandAction repaints on its own.
            this.commandAction(PageCanvas.closeCommand, this);
            return;
        }
        // Common tail for moves: focus may have changed, so the soft keys are rebuilt before
        // repainting.
        this.updateCommands();
        this.repaint();
        this.keyRepeating = false;
    }
    
    /**
     * If the focused item has scrolled out of view, focus goes to what takeFirstIn returns for the
     * visible rectangle, provided moveTo accepts it. Otherwise a next item that is in view gets
     * the focus whichever way the distance test goes, and one outside the view makes the page
     * scroll 20 pixels instead. With no next item the page just scrolls.
     */
    private void moveDown() {
        final Widget widget = (Widget)FocusNavigator.getInstance().getCurrent();
        final Widget peekNext = FocusNavigator.getInstance().peekNext();
        Navigable moveTo;
        if (widget != null && !this.isInView(widget) && (moveTo = FocusNavigator.getInstance().takeFirstIn(this.obtainBounds())) != null && FocusNavigator.getInstance().moveTo(moveTo)) {
            this.scrollIntoView((Widget)moveTo);
        }
        else if (peekNext != null) {
            // Distance runs from the current item's top to the next item's bottom: a current item
            // at y 100 and a next one at y 200 with height 20 give 120, under the 160 limit of a
            // 320-pixel screen.
            if ((peekNext.y + peekNext.height - widget.y) < PageCanvas.screenHeight / 2 && this.isInView(peekNext)) {
                FocusNavigator.getInstance().next();
                this.scrollIntoView(peekNext);
            }
            else if (!this.isInView(peekNext)) {
                this.scrollDown(20);
            }
            else {
                FocusNavigator.getInstance().next();
                this.scrollIntoView(peekNext);
            }
        }
        else {
            this.scrollDown(20);
        }
    }
    
    private void moveUp() {
        final Widget widget = (Widget)FocusNavigator.getInstance().getCurrent();
        final Widget peekPrevious = FocusNavigator.getInstance().peekPrevious();
        Navigable moveTo;
        // Mirrors moveDown, but uses the last navigable in view and the previous item.
        if (widget != null && !this.isInView(widget) && (moveTo = FocusNavigator.getInstance().takeLastIn(this.obtainBounds())) != null && FocusNavigator.getInstance().moveTo(moveTo)) {
            this.scrollIntoView((Widget)moveTo);
        }
        else if (peekPrevious != null) {
            // Here the distance runs from the previous item's bottom up to the current item's top.
            if ((widget.y - (peekPrevious.y + peekPrevious.height)) < PageCanvas.screenHeight / 2 && this.isInView(peekPrevious)) {
                FocusNavigator.getInstance().previous();
                this.scrollIntoView(peekPrevious);
            }
            else if (!this.isInView(peekPrevious)) {
                this.scrollUp(20);
            }
            else {
                FocusNavigator.getInstance().previous();
                this.scrollIntoView(peekPrevious);
            }
        }
        else {
            this.scrollUp(20);
        }
    }
    
    private boolean isInView(final Widget widget) {
        final Rect obtainBounds = this.obtainBounds();
        // Visibility is whatever FocusNavigator.overlaps reports for the current view rectangle.
        return FocusNavigator.overlaps(widget, obtainBounds.left, obtainBounds.right, obtainBounds.top, obtainBounds.bottom);
    }
    
    /**
     * Works in screen coordinates (item position plus document offset), each axis on its own. An
     * item past or overflowing the right or bottom edge is moved so its far edge lands on that
     * edge; one above or left of the screen gets its near edge at 0. Example: screen height 320
     * and an item at screen y 300, 40 high, give dy -20, putting its bottom at 320.
     */
    private void scrollIntoView(final Widget widget) {
        final int screenX = widget.x + this.document.getX();
        final int screenY = widget.y + this.document.getY();
        int dx = 0;
        int dy = 0;
        if (screenX >= PageCanvas.screenWidth) {
            dx = -(screenX - PageCanvas.screenWidth + widget.width);
        }
        else if (screenX < 0) {
            dx = -screenX;
        }
        else if (screenX + widget.width >= PageCanvas.screenWidth) {
            dx = (screenX + widget.width - PageCanvas.screenWidth) * -1;
        }
        if (screenY >= PageCanvas.screenHeight) {
            dy = -(screenY - PageCanvas.screenHeight + widget.height);
        }
        else if (screenY < 0) {
            dy = -screenY;
        }
        else if (screenY + widget.height >= PageCanvas.screenHeight) {
            dy = -(screenY + widget.height - PageCanvas.screenHeight);
        }
        this.document.setX(this.document.getX() + dx);
        this.document.setY(this.document.getY() + dy);
    }
    
    /**
     * The offset grows more negative as the page moves down. When the content is shorter than the
     * screen, maxScroll is negative and nothing moves. Otherwise the step is clamped: content 1000
     * high on a 320 screen gives 680, so from -670 a 20-pixel step stops at -680.
     */
    private void scrollDown(final int amount) {
        final int newY = this.document.getY() - amount;
        final int maxScroll;
        if ((maxScroll = this.document.contentHeight - PageCanvas.screenHeight) >= 0) {
            if (Math.abs(newY) > maxScroll) {
                if (newY > 0) {
                    this.document.setY(maxScroll);
                }
                else {
                    this.document.setY(-maxScroll);
                }
            }
            else {
                this.document.setY(newY);
            }
        }
    }
    
    /**
     * Pages by the screen height less 10, so 10 pixels of the previous view stay visible; a page
     * that is not wide also returns to the left edge.
     */
    private void pageDown() {
        this.scrollDown(PageCanvas.screenHeight - 10);
        if (!this.document.isWide()) {
            this.document.setX(0);
        }
    }
    
    /**
     * Same 10-pixel overlap as pageDown; the horizontal offset is left as it is.
     */
    private void pageUp() {
        this.scrollUp(PageCanvas.screenHeight - 10);
    }
    
    /**
     * Clamps at 0, the top of the document.
     */
    private void scrollUp(final int amount) {
        int y;
        if ((y = this.document.getY() + amount) > 0) {
            y = 0;
        }
        this.document.setY(y);
    }
    
    /**
     * At the left edge the left key pages up; otherwise it scrolls 20 pixels left, stopping at 0.
     */
    private void moveLeft() {
        if (this.document.getX() == 0) {
            this.pageUp();
        }
        else {
            int x;
            if ((x = this.document.getX() + 20) > 0) {
                x = 0;
            }
            this.document.setX(x);
        }
    }
    
    /**
     * A page that is not wide pages down. A wide one steps 20 pixels towards -(contentWidth -
     * screenWidth); an overshoot of exactly 20 means the view was already at that edge, so it
     * pages down, and a smaller one clamps to the edge. Example: width 400 on a 240 screen gives
     * 160; from -150 the step clamps to -160, and from -160 it pages down.
     */
    private void moveRight() {
        if (!this.document.isWide()) {
            this.pageDown();
        }
        else {
            int x;
            if (Math.abs(x = this.document.getX() - 20) > (this.document.contentWidth - PageCanvas.screenWidth)) {
                if (Math.abs(x) - (this.document.contentWidth - PageCanvas.screenWidth) == 20) {
                    this.pageDown();
                }
                else {
                    this.document.setX(-(this.document.contentWidth - PageCanvas.screenWidth));
                }
            }
            else {
                this.document.setX(x);
            }
        }
    }
    
    /**
     * Removing every context command first keeps none from the previous focus. Then at most one of
     * open, edit or select is added by the item's type, next when history can go forward, close
     * always, and main page when history is not at its start.
     */
    public void updateCommands() {
        this.removeCommand(this.selectCommand);
        this.removeCommand(this.openCommand);
        this.removeCommand(this.editCommand);
        this.removeCommand(this.nextCommand);
        this.removeCommand(this.mainPageCommand);
        final Navigable current;
        if ((current = FocusNavigator.getInstance().getCurrent()) != null) {
            if (current instanceof LinkItem) {
                this.addCommand(this.openCommand);
            }
            else if (current instanceof TextTarget) {
                this.addCommand(this.editCommand);
            }
            else if (current instanceof SubmitButton) {
                this.addCommand(this.selectCommand);
            }
        }
        if (NavigationHistory.getInstance().hasForward()) {
            this.addCommand(this.nextCommand);
        }
        this.addCommand(PageCanvas.closeCommand);
        if (!NavigationHistory.getInstance().atStart()) {
            this.addCommand(this.mainPageCommand);
        }
    }

    /**
     * Each branch re-checks the focused item's type before acting on it. Branches that show
     * another screen return without repainting; all others end in repaint.
     */
    public final void commandAction(Command command, Displayable displayable) {
        final Navigable current = FocusNavigator.getInstance().getCurrent();
        if (command == PageCanvas.closeCommand) {
            // At the start of history, close logs memory use and shows the start screen; otherwise
            // it steps back and reopens that URL with the params property appended, or shows the
            // start screen if back returns null.
            if (NavigationHistory.getInstance().atStart()) {
                System.out.println(new StringBuffer().append("Closing the browser: Free Memory:").append(Runtime.getRuntime().freeMemory()).append(" Total Memory:").append(Runtime.getRuntime().totalMemory()).toString());
                Browser.showStartScreen();
            }
            else {
                String url;
                if ((url = NavigationHistory.getInstance().back()) == null) {
                    Browser.showStartScreen();
                }
                else {
                    Browser.getInstance().openUrl(new StringBuffer().append(url).append(Browser.getInstance().getProperty("params")).toString(), false, false);
                }
            }
        }
        else if (command == this.openCommand) {
            if (current instanceof LinkItem) {
                final LinkItem link;
                Browser.getInstance().openUrl((link = (LinkItem)current).href, true, link.targetBlank);
            }
        }
        else if (command == this.selectCommand) {
            if (current instanceof SubmitButton) {
                ((SubmitButton)current).activate();
            }
        }
        else if (command == this.editCommand) {
            if (current instanceof TextTarget) {
                // A CheckBox is toggled in place with no new screen; a SelectBox gets a
                // SelectionScreen and any other TextTarget a TextInputBox.
                if (!(current instanceof CheckBox)) {
                    if (current instanceof SelectBox) {
                        final SelectionScreen selectScreen = SelectionScreen.create(this.display, this, (SelectBox)current);
                        this.display.setCurrent(selectScreen);
                        return;
                    }
                    final TextInputBox inputBox = TextInputBox.create(this, this.display, (TextTarget)current);
                    this.display.setCurrent(inputBox);
                    return;
                }
                final CheckBox checkBox;
                final boolean toggled = !(checkBox = (CheckBox)current).checked;
                checkBox.checked = toggled;
            }
        }
        else if (this.nextCommand.equals(command)) {
            final String forward = NavigationHistory.getInstance().forward();
            Browser.getInstance().openUrl(forward, false, false);
        }
        else if (this.mainPageCommand.equals(command) && !NavigationHistory.getInstance().atStart()) {
            final String startUrl = NavigationHistory.getInstance().startUrl();
            Browser.getInstance().openUrl(startUrl, false, false);
            // The history position is reset to 0 after the start URL is requested.
            NavigationHistory.getInstance().setPosition(0);
        }
        this.repaint();
    }
    
    public final void keyRepeated(final int keyCode) {
        final int keyStates = this.getKeyStates();
        // Only a held direction key causes a repeat, which re-runs keyPressed.
        if (!this.keyRepeating && ((keyStates & DOWN_PRESSED) != 0x0 || (keyStates & UP_PRESSED) != 0x0 || (keyStates & LEFT_PRESSED) != 0x0 || (keyStates & RIGHT_PRESSED) != 0x0)) {
            this.keyRepeating = true;
            this.keyPressed(keyCode);
        }
    }
    
    public final void keyReleased(final int keyCode) {
        this.keyRepeating = false;
    }
    
    /**
     * The graphics is already translated by the document offset, so negating the translation puts
     * the fill at the screen's top-left, one pixel higher; a translation of (0, -200) fills from
     * document y 199. The text color is left set for the document's painting.
     */
    public final void fillBackground(final Graphics graphics) {
        graphics.setColor(this.document.backgroundColor);
        graphics.fillRect(-graphics.getTranslateX(), -graphics.getTranslateY() - 1, this.getWidth(), this.getHeight());
        graphics.setColor(this.document.textColor);
    }
    
    public final void setDocument(final Document document) {
        this.document = document;
        this.updateCommands();
    }
    
    public static final short getScreenWidth() {
        return PageCanvas.screenWidth;
    }
    
    public static final short getScreenHeight() {
        return PageCanvas.screenHeight;
    }
    
    /**
     * Takes the Rect that createBounds stashed back out of Slots.slots at the returned index and
     * nulls that slot, so the shared array keeps no reference to it.
     */
    public final Rect obtainBounds() {
        final int index;
        final Object[] slots = Slots.slots;
        final Rect bounds = (Rect)slots[index = this.createBounds()];
        slots[index] = null;
        return bounds;
    }
    
    /**
     * Absolute offsets give the view's top-left: offsets (-40, -300) on a 240x320 screen give a
     * Rect from (40, 300) to (280, 620).
     */
    private final int createBounds() {
        final int left = Math.abs(this.document.getX());
        final int top = Math.abs(this.document.getY());
        return Slots.stash(new Rect(left, top, left + getScreenWidth(), top + getScreenHeight()));
    }
}
