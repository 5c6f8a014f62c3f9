package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of items under every menu and screen; it may hold other lists. The cursor
 * (selectedIndex) is on an item whose mode is not 0, or -1. A selectable list puts it on its first
 * such item as soon as it has one; any other list gets it when the focus moves into it, or as soon
 * as it takes the focus when it marks its items. The focused item wears the list style's focus
 * style (key 1); a list focused with a style that has none keeps marking its items with its own.
 * Up and down move the cursor and scroll it into the window given by setPosition; FIRE hands the
 * item's command to its handler.
 */
public class ItemList extends BaseText {
    public final ObjectList panels = new ObjectList();
    public int selectedIndex = -1;
    public int scrollOffset;
    public Screen screen;
    private final boolean selectable;
    private int viewHeight = Integer.MAX_VALUE;
    private int listWidth;
    private ListTheme savedStyle;
    ListTheme focusStyle;

    public ItemList(boolean selectable) {
        this(selectable, null);
    }

    public ItemList(boolean selectable, ListTheme style) {
        super(null, 0, 0, style);
        this.selectable = selectable;
        if (style != null)
            focusStyle = (ListTheme) style.get(1);
    }

    public final int size() {
        return panels.size;
    }

    public final BaseText get(int index) {
        return (BaseText) panels.get(index);
    }

    public final void add(BaseText item) {
        insert(panels.size, item);
    }

    public final void insert(int index, BaseText item) {
        if (selectedIndex >= index)
            selectedIndex++;
        panels.insert(index, item);
        if (selectable && selectedIndex == -1)
            setSelectedIndex(nextFocus(-1, 1));
        invalidate();
    }

    public final void set(int index, BaseText item) {
        if (index == selectedIndex)
            blur();
        panels.set(index, item);
        if (index == selectedIndex)
            focus();
        invalidate();
    }

    /**
     * Puts the item back at its index and moves the cursor onto it.
     */
    public final void replace(int index, BaseText item) {
        set(index, item);
        setSelectedIndex(index);
    }

    public final void remove(int index) {
        if (index == selectedIndex) {
            blur();
            selectedIndex = -1;
        } else if (selectedIndex > index) {
            selectedIndex--;
        }
        panels.removeAt(index);
        if (selectable && selectedIndex == -1)
            setSelectedIndex(nextFocus(index - 1, 1));
        invalidate();
    }

    public final void clear() {
        blur();
        panels.clear();
        selectedIndex = -1;
        scrollOffset = 0;
        invalidate();
    }

    /**
     * Moves the cursor to index (-1 for none) and scrolls it into view.
     */
    public final void setSelectedIndex(int index) {
        blur();
        selectedIndex = index;
        focus();
        scrollToCursor();
    }

    private void focus() {
        // an item without a style could not be given back its look, so it keeps it
        if (selectedIndex >= 0 && style != null && get(selectedIndex).style != null)
            savedStyle = get(selectedIndex).activate(focusStyle);
        // a list that marks its items shows the one FIRE would choose as soon as it has the focus
        if (selectedIndex >= 0 && get(selectedIndex) instanceof ItemList) {
            ItemList list = (ItemList) get(selectedIndex);
            if (list.selectedIndex == -1 && list.focusStyle != null)
                list.setSelectedIndex(list.nextFocus(-1, 1));
        }
    }

    private void blur() {
        if (selectedIndex >= 0 && savedStyle != null)
            get(selectedIndex).activate(savedStyle);
        savedStyle = null;
    }

    // the next item from index in direction step that takes the focus, or -1; a list takes it
    // when one of its items does
    private int nextFocus(int index, int step) {
        for (int i = index + step; i >= 0 && i < panels.size; i += step) {
            BaseText item = get(i);
            if (item.mode != 0 || item instanceof ItemList && ((ItemList) item).nextFocus(-1, 1) != -1)
                return i;
        }
        return -1;
    }

    /**
     * Sets the window the list is shown in; only its height counts for scrolling.
     */
    public final void setPosition(int top, int bottom) {
        viewHeight = bottom - top;
        scrollToCursor();
    }

    // scrollOffset is 0 or negative: the list is painted that far up
    private void scrollToCursor() {
        if (selectedIndex < 0 || listWidth == 0)
            return;
        int top = marginTop + paddingTop;
        for (int i = 0; i < selectedIndex; i++)
            top += get(i).measureHeight(listWidth, listWidth);
        int bottom = top + get(selectedIndex).measureHeight(listWidth, listWidth);
        if (top + scrollOffset < 0)
            scrollOffset = -top;
        else if (bottom + scrollOffset > viewHeight)
            scrollOffset = viewHeight - bottom;
    }

    public void applyStyle(ListTheme style) {
        blur();
        if (style.get(1) != null)
            focusStyle = (ListTheme) style.get(1);
        super.applyStyle(style);
        focus();
    }

    /**
     * Applies the style to the list; with refocus the focused item takes the new focus style.
     */
    public final void applyTheme(ListTheme style, boolean refocus) {
        if (refocus)
            applyStyle(style);
        else
            super.applyStyle(style);
    }

    /**
     * Lays the items out under each other; they are measured again on every call, as any of them
     * may have changed.
     */
    public int measureHeight(int firstWidth, int width) {
        laidOut = false;
        return super.measureHeight(firstWidth, width);
    }

    public void layout(int firstWidth, int width) {
        listWidth = width;
        // a list added while it was empty is focused here once it has items
        if (selectable && selectedIndex == -1)
            setSelectedIndex(nextFocus(-1, 1));
        int height = 0;
        for (int i = 0; i < panels.size; i++)
            height += get(i).measureHeight(width, width);
        contentHeight = height;
        contentWidth = width;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        int width = right - left;
        listWidth = width;
        y += scrollOffset;
        for (int i = 0; i < panels.size; i++)
            y += get(i).paintBox(left, y, width, g);
    }

    // a list that was never laid out (one a screen does not paint) has nothing to redraw
    public boolean refresh() {
        boolean dirty = listWidth != 0 && super.refresh();
        for (int i = 0; i < panels.size; i++)
            dirty |= get(i).refresh();
        return dirty;
    }

    public void initLayout() {
        for (int i = 0; i < panels.size; i++)
            get(i).initLayout();
    }

    public void onHide() {
        for (int i = 0; i < panels.size; i++)
            get(i).onHide();
    }

    /**
     * Handles a key; returns true when it moved the cursor or ran a command. A focused list gets
     * the key first.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        BaseText item = selectedIndex >= 0 ? get(selectedIndex) : null;
        if (item instanceof ItemList && ((ItemList) item).handleKey(keyCode, gameAction)) {
            scrollToCursor();
            return true;
        }
        if (gameAction == Canvas.FIRE) {
            if (item != null && item.handler != null && item.itemCommand != null) {
                item.handler.handleCommand(item.itemCommand, item);
                return true;
            }
            return false;
        }
        int step = gameAction == Canvas.UP ? -1 : gameAction == Canvas.DOWN ? 1 : 0;
        int next;
        if (step == 0 || (next = nextFocus(selectedIndex, step)) == -1)
            return false;
        if (item instanceof ItemList)
            ((ItemList) item).setSelectedIndex(-1);
        setSelectedIndex(next);
        if (get(next) instanceof ItemList) {
            // the focus enters a nested list at the end it comes from
            ItemList list = (ItemList) get(next);
            list.setSelectedIndex(list.nextFocus(step > 0 ? -1 : list.size(), step));
        }
        scrollToCursor();
        return true;
    }
}
