package unnamed;

import javax.microedition.lcdui.Graphics;

public class PagedList extends ChoiceScreen {
    private static ScreenManager renderer;
    private boolean paged;
    private PairFilter touchArea;

    public PagedList(String title, int count, boolean paged, ListTheme theme) {
        super(title, count, theme);
        this.paged = paged;
    }

    /**
     * The touch area gets first refusal on every key.
     */
    public boolean handleGameAction(int keyCode, int gameAction) {
        boolean handled;
        if (this.touchArea != null && this.touchArea.accept(keyCode, gameAction)) {
            handled = true;
        } else if (!this.paged) {
            handled = super.handleGameAction(keyCode, gameAction);
        } else {
            // in paged mode left/right jump ten items at a time
            int sel = getSelectedIndex();
            if (sel < 0) {
                handled = super.handleGameAction(keyCode, gameAction);
            } else if (gameAction == 2) {
                if (sel == 0) {
                    handled = super.handleGameAction(keyCode, gameAction);
                } else {
                    setItemSelected(sel, false);
                    if (sel - 10 < 0) {
                        setItemSelected(0, true);
                        handled = true;
                    } else {
                        setItemSelected(sel - 10, true);
                        handled = true;
                    }
                }
            } else if (gameAction == 5) {
                if (sel == getSize() - 1) {
                    handled = super.handleGameAction(keyCode, gameAction);
                } else {
                    setItemSelected(sel, false);
                    if (sel + 10 >= getSize()) {
                        setItemSelected(getSize() - 1, true);
                        handled = true;
                    } else {
                        setItemSelected(sel + 10, true);
                        handled = true;
                    }
                }
            } else {
                handled = super.handleGameAction(keyCode, gameAction);
            }
        }
        return handled;
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
        renderer.paintOverlay(g, getContentHeight() - this.headerHeight - this.subtitleHeight);
    }

    static {
        // A single renderer is shared by all instances and taken when the class loads.
        renderer = BaseScreen.router;
    }
}
