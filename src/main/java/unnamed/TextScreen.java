/*
 * A screen that manages its inherited content list by index: it appends, replaces, removes and
 * clears items. It also keeps a queue of items for a separate layout. Items queued with addPending
 * are moved into the layout in the order they were queued by flushPending, which update runs
 * before the inherited update.
 */
package unnamed;

public class TextScreen extends Screen {
    public ItemList layout;
    private ObjectList pending;

    public TextScreen(String title) {
        this(title, null, null);
    }

    public TextScreen(String title, ListTheme style) {
        this(title, null, style);
    }

    public TextScreen(String title, BaseText[] screenItems, ListTheme style) {
        super(title, style, true);
        if (screenItems != null) {
            for (int i = 0; i < screenItems.length; i++) {
                content.add(screenItems[i]);
            }
        }
    }

    /**
     * Returns the index of the appended item, its last position, so the caller can later pass it
     * to setChild, getChild or removeChild.
     */
    public int addChild(BaseText item) {
        content.add(item);
        return content.size() - 1;
    } 

    public final int addChild(BaseText item, ListTheme style) {
        // The style is applied before the item is stored, so the item is already styled when it
        // enters the content list.
        item.applyStyle(style);
        content.add(item);
        return content.size() - 1;
    }

    public final int addText(String text, ListTheme style) {
        return addChild(new TextBlock(null, text, style));
    }

    public final int addText(String text) {
        return addChild(new TextBlock(null, text));
    }

    public final void removeChild(int index) {
        content.remove(index);
    }

    public final void clearChildren() {
        content.clear();
    }

    public final void setChild(int index, BaseText item) {
        content.set(index, item);
    }

    public final BaseText getChild(int index) {
        return content.get(index);
    }

    public int childCount() {
        return content.size();
    }

    /**
     Queues an item for later addition to the layout; ignored while there is no layout.
     */
    public final void addPending(BaseText item) {
        if(layout != null)
            {
                if(pending == null)
                    pending = new ObjectList();
                pending.add(item);
            }
    }

    /**
     Moves all pending items into the layout.
     */
    public final void flushPending() {
        if((pending != null) && (layout != null))
            {
                while(pending.size > 0) {
                    // Taking items from the front keeps their queued order in the layout and
                    // leaves the queue empty.
                    BaseText item = (BaseText) pending.removeAt(0);
                    layout.add(item);
                }
            }
    }

    public final boolean update() {
        // flush pending items before the regular update
        if(layout != null && pending != null && pending.size > 0)
            flushPending();
        return super.update();
    }
}
