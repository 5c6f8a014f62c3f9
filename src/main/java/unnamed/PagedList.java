/*
 * Shows a selectable list whose left and right keys, when paged is set, move the selection ten
 * items at a time and stop at the first or last item. Keys the filter accepts go no further. After
 * the list is drawn, a single class-wide painter draws an overlay below it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PagedList extends ChoiceScreen {
    private static ScreenManager overlayPainter;
    /**
     * When true, LEFT and RIGHT move the selection by ten instead of going to the base handler.
     */
    private boolean paged;
    private PairFilter keyFilter;

    public PagedList(String title, int choiceType, boolean paged, ListTheme theme) {
        super(title, choiceType, theme);
        this.paged = paged;
    }

    /**
     * The key filter gets first refusal on every key.
     */
    public boolean handleGameAction(int keyCode, int gameAction) {
        boolean handled;
        if (this.keyFilter != null && this.keyFilter.accept(keyCode, gameAction)) {
            handled = true;
        } else if (!this.paged) {
            handled = super.handleGameAction(keyCode, gameAction);
        } else {
            // in paged mode left/right jump ten items at a time
            int sel = getSelectedIndex();
            // With nothing selected (index below zero), no jump is possible, so the key gets the
            // base handling.
            if (sel < 0) {
                handled = super.handleGameAction(keyCode, gameAction);
            } else if (gameAction == Canvas.LEFT) {
                // At the first item LEFT goes to the base class, which decides what happens at the
                // top.
                if (sel == 0) {
                    handled = super.handleGameAction(keyCode, gameAction);
                } else {
                    setItemSelected(sel, false);
                    // Clamps to the first item: from 7, LEFT gives -3, so item 0 is selected; from
                    // 25 it gives 15.
                    if (sel - 10 < 0) {
                        setItemSelected(0, true);
                        handled = true;
                    } else {
                        setItemSelected(sel - 10, true);
                        handled = true;
                    }
                }
            } else if (gameAction == Canvas.RIGHT) {
                if (sel == getSize() - 1) {
                    handled = super.handleGameAction(keyCode, gameAction);
                } else {
                    setItemSelected(sel, false);
                    // Clamps to the last item: with 30 items and 25 selected, 35 is past the end,
                    // so item 29 is selected.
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
        // The height passed is getContentHeight, which already leaves out the title, less the
        // header and subtitle heights.
        overlayPainter.paintOverlay(g, getContentHeight() - this.headerHeight - this.subtitleHeight);
    }

    static {
        // A single overlayPainter is shared by all instances and taken when the class loads.
        overlayPainter = BaseScreen.router;
    }
}
