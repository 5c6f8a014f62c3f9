/*
 * Draws a whole screen by hand on a full-screen Canvas, in bands from the top down: title, header
 * bar, subtitle, a clipped content list, an optional overlay strip and a soft key bar. Commands
 * added to it become soft key labels and an options menu. Key presses go to those commands, to the
 * open menu or to the content, in that order. Layout waits for the first showNotify, which also
 * starts one status poller shared by all screens. After that, update() is polled to refresh moving
 * parts and repaint only on change, and requestRepaint limits how often key handling repaints.
 * contentBottom and normalBottom mark where the content band and the soft key bar begin.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Screen extends Canvas {
    public ListTheme screenData;
    public int width;
    private int height;
    public int headerHeight;
    public int titleHeight;
    public int subtitleHeight;
    public int footerHeight;
    /**
     * Bottom y of the content band; the overlay and soft key bar lie below it, and it equals
     * height when setFullScreenMode(true) hides the bars.
     */
    public int contentBottom;
    /**
     * Top y of the soft key bar: height minus softKeyHeight.
     */
    private int normalBottom;
    public boolean initialized;
    public Element background;
    public BaseState infoPanel;
    public boolean centered;
    /**
     * 0 until initLayout sets it to the font height plus 2.
     */
    public int softKeyHeight;
    private int textColor;
    /**
     * Fills the soft key bar; -1 means no fill. It starts as white.
     */
    private int highlightColor;
    private int arrowColor;
    private int arrowSize;
    private int arrowX;
    private int arrowY;
    /**
     * Set on each paint by paintContent or the open menu, then read at the end of paint to draw
     * the scroll arrows.
     */
    public boolean hasScroll;
    public boolean canScrollUp;
    public boolean canScrollDown;
    /**
     * Set only while the menu holds exactly one command, so the left soft key runs it at once
     * instead of opening a one-item menu.
     */
    private Command leftCommand;
    private Command rightCommand;
    private Command backCommand;
    private Command exitCommand;
    /**
     * Kept parallel to menu: the entry at index i of the menu is the command at index i here.
     */
    private ObjectList commandList;
    private CommandRouter commandListener;
    private ItemList menu;
    private boolean menuOpen;
    private Font font;
    private BaseText currentPanel;
    public BaseText popup;
    private boolean painting;
    private long lastPaintTime;
    public TextBlock title;
    private boolean showTitle;
    private TextBlock subtitle;
    private ScrollText overlay;
    private boolean hasSubtitle;
    private BaseText headerBar;
    public ItemList content;
    /**
     * Set when requestRepaint holds back a repaint; update() then repaints even if nothing reports
     * a change.
     */
    private boolean repaintPending;

    /**
     * Width and height start at the display's full-screen size; sizeChanged reports later changes.
     * softKeyHeight is still 0 here, so contentBottom starts at the height and initLayout
     * recomputes it.
     */
    public Screen(String title, ListTheme data, boolean hasList) {
        // Calls the Canvas method directly because this class overrides setFullScreenMode to hide
        // the title instead.
        super.setFullScreenMode(true);
        this.textColor = 0;
        this.highlightColor = 16777215;
        this.showTitle = true;
        this.height = getHeight();
        this.contentBottom = this.height - this.softKeyHeight;
        this.normalBottom = this.contentBottom;
        this.width = getWidth();
        if (hasList) {
            this.content = new ItemList(true);
            this.content.screen = this;
        }
        this.screenData = data;
        this.commandListener = new CommandRouter();
        // Comes last because the title is measured at the width set just above.
        setTitle(title);
    }

    private void initLayout() {
        boolean startPoller = false;
        // Only the first screen to lay out creates the poller, and it is started only after this
        // screen's layout is done.
        if (Constants.statusPoller == null) {
            Constants.statusPoller = new StatusPoller();
            startPoller = true;
        }
        if (this.screenData != null) {
            setScreenData(this.screenData);
        }
        ListTheme theme = Constants.tabStyle;
        if (theme != null) {
            // The highlight colour is looked up under key 16, first in this screen's data and then
            // in the tab style. If neither has it, the white default stays.
            Integer hl = null;
            if (this.screenData != null) {
                hl = this.screenData.getInteger(16);
            }
            if (hl == null) {
                hl = theme.getInteger(16);
            }
            if (hl != null) {
                this.highlightColor = hl.intValue();
            }
            this.textColor = theme.textColor;
            if (theme.font != null) {
                this.font = theme.font;
            } else {
                this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            }
        } else {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        // The font height sizes both the soft key bar and the arrow box. With a font 16 high, h is
        // 18; on a 240-wide, 320-high screen the arrows sit at x 111, y 302.
        int indicatorHeight = this.font.getHeight();
        int h = indicatorHeight + 2;
        this.arrowSize = h;
        this.arrowX = (this.width / 2) - (this.arrowSize / 2);
        this.arrowY = this.height - this.arrowSize;
        this.softKeyHeight = h;
        // keep the space taken below the content (e.g. by an overlay) when the soft key bar is resized
        int reservedBelow = this.normalBottom - this.contentBottom;
        this.normalBottom = this.height - this.softKeyHeight;
        // Example: height 320 and an overlay 20 high set before layout give normalBottom 302 and
        // contentBottom 282.
        this.contentBottom = this.normalBottom - reservedBelow;
        if (this.content != null) {
            this.content.screen = this;
            // Passes the same value setTitle, setSubtitle and sizeChanged pass: contentBottom less
            // the title, header and subtitle heights.
            this.content.setPosition(0, this.contentBottom - (this.titleHeight + this.headerHeight + this.subtitleHeight));
        }
        if (startPoller) {
            Constants.statusPoller.start();
        }
        this.initialized = true;
    }

    public void showNotify() {
        // Any exception is swallowed. If initLayout failed before its end, initialized stays false
        // and layout is tried again on the next show.
        try {
            if (!this.initialized) {
                initLayout();
            }
            // hideNotify clears this only if it still points here, so it never clears a screen
            // that has already been shown in its place.
            Constants.screen = this;
            BaseText[] panels = getPanels();
            for (int i = 0; i < panels.length; i++) {
                BaseText panel = panels[i];
                panel.owner = this;
                panel.initLayout();
            }
            if (this.content != null) {
                this.content.initLayout();
            }
            // Switches the Canvas back to full-screen each time the screen is shown.
            super.setFullScreenMode(true);
        } catch (Exception ex) {
        }
    }

    public final void hideNotify() {
        if (Constants.screen == this) {
            Constants.screen = null;
        }
        BaseText[] panels = getPanels();
        for (int i = 0; i < panels.length; i++) {
            BaseText panel = panels[i];
            panel.onHide();
        }
        if (this.content != null) {
            this.content.onHide();
        }
    }

    public void setScreenData(ListTheme data) {
        this.screenData = data;
        this.background = data.background;
        this.infoPanel = data.infoPanel;
        if (this.content != null) {
            this.content.applyTheme(data, true);
        }
        // Both bits of 48 must be set: flags 48 or 63 centre the content, while 16 or 32 alone do
        // not.
        this.centered = (data.flags & 48) == 48;
        // Arrow colour comes from key 36; if it is absent, the earlier colour stays (0 at first).
        Integer arrowColor = data.getInteger(36);
        if (arrowColor != null) {
            this.arrowColor = arrowColor.intValue();
        }
    }

    /**
     * Returns true only when it asked for a repaint; before layout it does nothing.
     */
    public boolean update() {
        if (!this.initialized) {
            return false;
        }
        try {
            // Uses |= rather than || so every part is refreshed even after one has already
            // reported a change.
            boolean dirty = false;
            if (this.background != null) {
                dirty = this.background.refresh();
            }
            // While the menu is open it is refreshed instead of the content.
            if (this.menuOpen) {
                dirty |= this.menu.refresh();
            } else if (this.content != null) {
                dirty |= this.content.refresh();
            }
            if (this.popup != null) {
                dirty |= this.popup.refresh();
            }
            if (this.title != null) {
                dirty |= this.title.refresh();
            }
            if (this.overlay != null) {
                dirty |= this.overlay.advance();
            }
            // Nothing changed and no repaint is pending, so the frame is skipped.
            if (!dirty && !this.repaintPending) {
                return false;
            }
            this.repaintPending = false;
            repaint();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void paint(Graphics g) {
        int y;
        this.painting = true;
        if (this.background != null) {
            this.background.paint(0, 0, this.width, this.height, g);
        } else {
            g.setColor(16777215);
            g.fillRect(0, 0, this.width, this.height);
        }
        // y collects the tops of the bands. With title 20 and header 16 high, the header is drawn
        // at 20 and the subtitle at 36; with a subtitle 14 high, contentTop is 50.
        if (this.title == null || !this.showTitle) {
            y = 0;
        } else {
            this.title.paintBox(0, 0, this.width, g);
            y = this.titleHeight;
        }
        if (this.headerBar != null) {
            this.headerBar.paintBox(0, y, this.width, g);
            y += this.headerHeight;
        }
        int contentTop = y;
        if (this.hasSubtitle) {
            this.subtitle.paintBox(0, y, this.width, g);
            contentTop += this.subtitleHeight;
        }
        // Clipped and translated so paintContent draws from y 0 and cannot spill into other bands;
        // both are undone right after.
        g.setClip(0, contentTop, this.width, this.contentBottom - contentTop);
        g.translate(0, contentTop);
        paintContent(g);
        g.translate(0, -contentTop);
        g.setClip(0, 0, this.width, this.height);
        // The overlay fills the gap between contentBottom and the soft key bar.
        if (this.overlay != null) {
            this.overlay.paintBox(0, this.contentBottom, this.width, g);
        }
        if (this.menuOpen) {
            // the options menu grows upwards from the soft key bar
            int menuTop = contentTop - this.subtitleHeight;
            // The menu is measured and drawn 160 wide and sits with its bottom on the soft key
            // bar.
            int menuHeight = this.menu.measureHeight(160, 160);
            int menuScrollY = this.normalBottom - menuHeight;
            // Example: menuTop 36, normalBottom 302 and a menu 300 high give 2, which is above 36,
            // so the menu is pinned at 36 and the arrows show.
            if (menuScrollY < menuTop) {
                this.hasScroll = true;
                this.canScrollUp = this.menu.scrollOffset != 0;
                this.canScrollDown = this.menu.scrollOffset + menuHeight > this.contentBottom - menuTop;
                menuScrollY = menuTop;
                this.menu.setPosition(menuScrollY, this.contentBottom);
            } else {
                this.hasScroll = false;
            }
            g.setClip(0, menuTop, this.width, this.contentBottom - menuTop);
            this.menu.paintBox(0, menuScrollY, 160, g);
            g.setClip(0, 0, this.width, this.height);
        }
        // The bar is drawn only when the title shows or the menu is open, so
        // setFullScreenMode(true) hides it unless the menu is up.
        if (this.showTitle || this.menuOpen) {
            if (this.highlightColor != -1) {
                g.setColor(this.highlightColor);
                g.fillRect(0, this.normalBottom, this.width, this.softKeyHeight);
            }
            // A left label shows only if the menu has entries: "Zvolit" while it is open, the
            // single command's label, or otherwise "Volby".
            if (this.menu != null && this.menu.size() > 0) {
                String leftLabel = null;
                if (this.menuOpen) {
                    leftLabel = "Zvolit";
                } else if (this.leftCommand != null) {
                    leftLabel = this.leftCommand.getLabel();
                } else {
                    leftLabel = "Volby";
                }
                g.setColor(this.textColor);
                g.setFont(this.font);
                g.drawString(leftLabel, 2, this.normalBottom + 2, Graphics.TOP | Graphics.LEFT);
                if (this.menuOpen) {
                    g.drawString("Zru\u0161it", this.width - 2, this.normalBottom + 2, Graphics.TOP | Graphics.RIGHT);
                }
            }
            if (this.rightCommand != null && !this.menuOpen) {
                g.setColor(this.textColor);
                g.setFont(this.font);
                g.drawString(this.rightCommand.getLabel(), this.width - 2, this.normalBottom + 2, Graphics.TOP | Graphics.RIGHT);
            }
        }
        // Both arrows share one box. With s 18 and mid 9, the up triangle runs from cy to a base
        // at cy+8, and the down one from a base at cy+10 to cy+18.
        if (this.hasScroll) {
            g.setColor(this.arrowColor);
            int cx = this.arrowX;
            int cy = this.arrowY;
            int s = this.arrowSize;
            int mid = s / 2;
            if (this.canScrollUp) {
                g.fillTriangle(cx, (cy + mid) - 1, cx + s, (cy + mid) - 1, cx + mid, cy);
            }
            if (this.canScrollDown) {
                g.fillTriangle(cx, cy + mid + 1, cx + s, cy + mid + 1, cx + mid, cy + s);
            }
        }
        // requestRepaint uses this time to throttle.
        this.lastPaintTime = System.currentTimeMillis();
        this.painting = false;
    }

    /**
     * Needs content; a screen built without a list must override this.
     */
    public void paintContent(Graphics g) {
        int contentHeight = this.content.measureHeight(this.width, this.width);
        // The band paint gives the content: below the title (when shown), header bar and subtitle.
        int availHeight = this.contentBottom - ((this.showTitle ? this.titleHeight : 0) + this.headerHeight + this.subtitleHeight);
        // Reset on every paint; the menu branch in paint may set it again afterwards.
        this.hasScroll = false;
        int yOffset = 0;
        // Taller content scrolls. Shorter content is centred when centered is set: 200 available
        // and 120 of content give an offset of 40.
        if (contentHeight > availHeight) {
            this.hasScroll = true;
            this.canScrollUp = this.content.scrollOffset != 0;
            this.canScrollDown = this.content.scrollOffset + contentHeight > availHeight;
        } else if (this.centered) {
            yOffset = (availHeight - contentHeight) / 2;
        }
        this.content.paintBox(0, yOffset, this.width, g);
    }

    public final String getTitle() {
        if (this.title == null) {
            return null;
        }
        return this.title.text;
    }

    public final void setTitle(String text) {
        if (text != null) {
            // Measured at the current width; sizeChanged measures it again.
            this.title = new TextBlock(null, text, Constants.highlightStyle);
            this.titleHeight = this.title.measureHeight(this.width, this.width);
        } else {
            this.title = null;
            this.titleHeight = 0;
        }
        if (this.content != null) {
            this.content.setPosition(0, this.contentBottom - (this.titleHeight + this.headerHeight + this.subtitleHeight));
        }
        // Before layout or while hidden, no repaint is needed.
        if (this.initialized && isShown()) {
            repaint();
        }
    }

    public final void setSubtitle(String text) {
        // The block is created once and reused. Null text keeps it but hides it and gives it
        // height 0.
        if (this.subtitle == null) {
            this.subtitle = new TextBlock(null, text, Constants.subtitleStyle);
        } else {
            this.subtitle.setText(text);
        }
        if (text == null) {
            this.subtitleHeight = 0;
            this.hasSubtitle = false;
        } else {
            this.subtitleHeight = this.subtitle.measureHeight(this.width, this.width);
            this.hasSubtitle = true;
        }
        if (this.content != null) {
            this.content.setPosition(0, this.contentBottom - (this.titleHeight + this.headerHeight + this.subtitleHeight));
        }
    }

    public final void setOverlay(ScrollText ticker) {
        this.overlay = ticker;
        // Example: normalBottom 302 and a ticker 20 high give contentBottom 282; null gives the
        // whole band back.
        if (ticker == null) {
            this.contentBottom = this.normalBottom;
        } else {
            int tickerHeight = ticker.measureHeight(this.width, this.width);
            this.contentBottom = this.normalBottom - tickerHeight;
        }
        if (isShown()) {
            repaint();
        }
    }

    public final void keyPressed(int keyCode) {
        // -1 means no game action has been found yet.
        int gameAction = -1;
        // -11: back key, -6: left soft key, -7: right soft key
        if (keyCode == -11 && this.backCommand != null) {
            dispatchCommand(this.backCommand);
            repaint();
            return;
        }
        // The left soft key runs the single command, opens the menu if it has entries and is
        // closed, or else acts as FIRE.
        if (keyCode == -6) {
            if (this.leftCommand != null) {
                dispatchCommand(this.leftCommand);
                return;
            } else if (!(this.menuOpen || this.menu == null || this.menu.size() == 0)) {
                this.menuOpen = true;
                repaint();
                return;
            } else {
                // Example: with the menu open, this FIRE picks the selected entry below. With the
                // menu closed it does nothing, because soft keys are not passed to
                // handleGameAction.
                gameAction = FIRE;
            }
        } else if (keyCode == -7 && !this.menuOpen && this.rightCommand != null) {
            dispatchCommand(this.rightCommand);
            return;
        }
        // Soft keys skip getGameAction so the FIRE set above survives.
        boolean isSoftRedirect = keyCode == -6 || keyCode == -7;
        if (!isSoftRedirect) {
            gameAction = getGameAction(keyCode);
        }
        // While the menu is open, the right soft key closes it, FIRE runs the entry at the same
        // index in commandList, and other keys move through the menu.
        if (this.menuOpen) {
            if (keyCode == -7) {
                this.menuOpen = false;
            } else if (gameAction == FIRE) {
                int idx = this.menu.selectedIndex;
                Command cmd = (Command) this.commandList.get(idx);
                // The menu is closed before the command runs.
                this.menuOpen = false;
                dispatchCommand(cmd);
            } else {
                this.menu.handleKey(keyCode, gameAction);
            }
            repaint();
        } else if (!isSoftRedirect && handleGameAction(keyCode, gameAction == -1 ? getGameAction(keyCode) : gameAction)) {
            requestRepaint();
        }
    }

    public final void keyRepeated(int keyCode) {
        // A held key repeats as presses, so paged jumps and menu moves repeat too.
        keyPressed(keyCode);
    }

    public final BaseText[] getPanels() {
        return new BaseText[0];
    }

    public boolean handleGameAction(int keyCode, int action) {
        return this.content.handleKey(keyCode, action);
    }

    public void setCommandListener(CommandListener listener) {
        this.commandListener.delegate = listener;
    }

    public final void addCommand(Command cmd) {
        // The list and menu are created on the first command, so a null menu means no command has
        // ever been added.
        if (this.commandList == null) {
            this.commandList = new ObjectList(6, 50);
            this.menu = new ItemList(true, Constants.tabStyle);
        }
        int type = cmd.getCommandType();
        // A BACK command answers the back key wherever it ends up, right soft key or menu.
        if (type == Command.BACK) {
            this.backCommand = cmd;
        }
        // BACK and CANCEL commands with the best priority go to the right soft key, the rest to the menu
        if ((type == Command.BACK || type == Command.CANCEL) && (this.rightCommand == null || cmd.getPriority() < this.rightCommand.getPriority())) {
            // The displaced right command moves into the menu. Adding CANCEL at priority 2 and
            // then BACK at priority 1 puts BACK on the right key and CANCEL in the menu. With
            // equal priority the new command goes to the menu.
            if (this.rightCommand != null) {
                TextBlock textBlock = new TextBlock(null, this.rightCommand.getLabel(), 1, Constants.toggleStyle);
                this.menu.add(textBlock);
                if (this.menu.size() == 1) {
                    this.leftCommand = this.rightCommand;
                } else {
                    this.leftCommand = null;
                }
                this.commandList.add(this.rightCommand);
            }
            this.rightCommand = cmd;
            if (isShown()) {
                repaint();
                return;
            }
            return;
        }
        TextBlock textBlock2 = new TextBlock(null, cmd.getLabel(), 1, Constants.toggleStyle);
        this.menu.add(textBlock2);
        // Only a menu with exactly one entry gets a direct left command.
        if (this.menu.size() == 1) {
            this.leftCommand = cmd;
        } else {
            this.leftCommand = null;
        }
        this.commandList.add(cmd);
        if (isShown()) {
            repaint();
        }
    }

    public void removeCommand(Command cmd) {
        int idx;
        // A removed BACK command no longer answers the back key.
        if (this.backCommand == cmd) {
            this.backCommand = null;
        }
        // Removing the right command brings the first BACK or CANCEL back from the menu. It is
        // taken out of both lists at the same index, since they run in parallel.
        if (this.rightCommand == cmd) {
            this.rightCommand = null;
            if (this.commandList != null) {
                Command[] commands = (Command[]) this.commandList.toArray(new Command[this.commandList.size]);
                for (int i2 = 0; i2 < commands.length; i2++) {
                    Command c = commands[i2];
                    int type = c.getCommandType();
                    if (type == Command.BACK || type == Command.CANCEL) {
                        this.menu.remove(i2);
                        this.commandList.removeAt(i2);
                        this.rightCommand = c;
                        break;
                    }
                }
            }
            if (isShown()) {
                repaint();
                return;
            }
            return;
        }
        if (this.commandList != null && (idx = this.commandList.indexOf(cmd)) != -1) {
            this.commandList.removeAt(idx);
            // Both branches remove the menu entry at the index the command had in commandList.
            if (this.leftCommand == cmd) {
                this.leftCommand = null;
                this.menu.remove(idx);
            } else {
                this.menu.remove(idx);
            }
            if (isShown()) {
                repaint();
            }
        }
    }

    /**
     * exitCommand is skipped. Setting currentPanel makes CommandRouter send the panel's own
     * commands to its handler.
     */
    public final void attachPanel(BaseText panel) {
        this.currentPanel = panel;
        if (panel.commands != null) {
            Command[] commands = (Command[]) panel.commands.toArray(new Command[panel.commands.size]);
            for (int i = 0; i < commands.length; i++) {
                Command cmd = commands[i];
                if (cmd != this.exitCommand) {
                    addCommand(cmd);
                }
            }
        }
    }

    public final void detachPanel(BaseText panel) {
        if (panel.commands != null) {
            Command[] commands = (Command[]) panel.commands.toArray(new Command[panel.commands.size]);
            for (int i = 0; i < commands.length; i++) {
                Command cmd = commands[i];
                if (cmd != this.exitCommand) {
                    removeCommand(cmd);
                }
            }
        }
        // Another panel may have been attached since, so it is cleared only if it is still this
        // panel.
        if (panel == this.currentPanel) {
            this.currentPanel = null;
        }
    }

    public final void dispatchCommand(Command cmd) {
        if (this.commandListener != null) {
            try {
                // A handler's exception is swallowed so key handling goes on.
                this.commandListener.commandAction(cmd, this);
            } catch (Exception ex) {
            }
        }
    }

    public final int getContentHeight() {
        // Only the title is subtracted; callers take off the header and subtitle themselves, as
        // PagedList does.
        return this.contentBottom - this.titleHeight;
    }

    public final void requestRepaint() {
        // throttle repaints to one per 100 ms; a skipped one is picked up by update()
        if (this.painting || System.currentTimeMillis() - this.lastPaintTime < 100) {
            // Repaints are also held back while paint is running; the next update() call picks
            // them up.
            this.repaintPending = true;
        } else {
            repaint();
        }
    }

    /**
     * Unlike the Canvas method, it does not call super. Here, full screen hides the title and soft
     * key bar and stretches the content to the bottom.
     */
    public final void setFullScreenMode(boolean fullScreen) {
        this.showTitle = !fullScreen;
        if (fullScreen) {
            this.contentBottom = this.height;
        } else {
            this.contentBottom = this.normalBottom;
        }
        repaint();
    }

    public final void sizeChanged(int w, int h) {
        this.width = w;
        this.height = h;
        // The title and header bar were measured at the width they were set with.
        if (this.title != null) {
            this.titleHeight = this.title.measureHeight(this.width, this.width);
        }
        if (this.headerBar != null) {
            this.headerHeight = this.headerBar.measureHeight(this.width, this.width);
        }
        // Example: height 320 and soft keys 18 high give 302. Space kept for an overlay is not
        // reserved here.
        this.contentBottom = this.height - this.softKeyHeight;
        this.normalBottom = this.contentBottom;
        this.arrowX = (this.width / 2) - (this.arrowSize / 2);
        this.arrowY = (this.height - this.arrowSize) - 1;
        if (this.content != null) {
            this.content.setPosition(0, this.contentBottom - (this.titleHeight + this.subtitleHeight + this.headerHeight));
        }
    }

    public void replacePanel(BaseText newPanel) {
        // Nothing happens if the panel is not in the content.
        int idx = this.content.panels.indexOf(newPanel);
        if (idx != -1) {
            this.content.replace(idx, newPanel);
        }
    }

    public final void setHeaderBar(BaseText panel) {
        this.headerBar = panel;
        if (panel == null) {
            this.headerHeight = 0;
        } else {
            this.headerHeight = panel.measureHeight(this.width, this.width);
        }
    }

    public static final BaseText getCurrentPanel(Screen screen) {
        return screen.currentPanel;
    }

    // Routes commands to the attached panel's handler first, then to the listener set by the application.
    private final class CommandRouter implements CommandListener {
        public CommandListener delegate;

        public final void commandAction(Command cmd, Displayable sender) {
            BaseText panel;
            // The panel's handler gets the command only when a panel is attached, has a handler
            // and owns the command. Otherwise the application listener gets it, and with no
            // listener the command is dropped.
            if (Screen.getCurrentPanel(Screen.this) != null && Screen.getCurrentPanel(Screen.this).handler != null && (panel = Screen.getCurrentPanel(Screen.this)).commands.contains(cmd)) {
                panel.handler.handleCommand(cmd, panel);
            } else if (this.delegate != null) {
                this.delegate.commandAction(cmd, sender);
            }
        }
    }
}
