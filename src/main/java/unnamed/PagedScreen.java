package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Tabbed form: an ItemSelector header with one tab per label and one list per tab. LEFT and RIGHT
 * change the page, without wrapping.
 */
public class PagedScreen extends TextScreen {
    private final ItemSelector selector;
    private final ItemList[] pages;
    private int page;

    public PagedScreen(String title, String[] labels, Image[] icons, ListTheme style) {
        super(title, style);
        this.selector = new ItemSelector(labels, icons, style);
        setHeaderBar(this.selector);
        this.pages = new ItemList[labels.length];
        for (int i = 0; i < labels.length; i++) {
            this.pages[i] = new ItemList(true, style);
            // a theme without a focus style marks the row under the cursor as the planner does
            if (style.get(1) == null)
                this.pages[i].focusStyle = Constants.gridStyle;
        }
        this.content = this.pages[0];
        this.content.screen = this;
    }

    /**
     * Adds the item at the end of the page's list.
     */
    public void setPageContent(int page, BaseText item) {
        this.pages[page].add(item);
    }

    /**
     * Selects the page's tab and shows its list.
     */
    public void showPage(int page) {
        this.page = page;
        this.selector.select(page);
        setHeaderBar(this.selector);
        this.content = this.pages[page];
        this.content.screen = this;
        this.content.setPosition(0, this.contentBottom - (this.titleHeight + this.headerHeight + this.subtitleHeight));
        repaint();
    }

    public boolean handleGameAction(int keyCode, int gameAction) {
        if (gameAction == Canvas.LEFT && this.page > 0) {
            showPage(this.page - 1);
            return true;
        }
        if (gameAction == Canvas.RIGHT && this.page < this.pages.length - 1) {
            showPage(this.page + 1);
            return true;
        }
        return super.handleGameAction(keyCode, gameAction);
    }
}
