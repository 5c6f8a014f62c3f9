package unnamed;

public class TextScreen extends Screen {
    public ItemList layout;
    private ContactCollector pending;

    public TextScreen(String title) {
        this(title, null, null);
    }

    public TextScreen(String title, ListTheme l) {
        this(title, null, l);
    }

    public TextScreen(String title, BaseText[] screenItems, ListTheme listener) {
        super(title, listener, true);
        if (screenItems != null) {
            for (BaseText newItem : screenItems) {
                content.add(newItem);
            }
        }
    }

    public int addChild(BaseText item) {
        content.add(item);
        // Items are appended, so the returned index is the new last position.
        return content.size() - 1;
    } 

    public final int addChild(BaseText item, ListTheme l) {
        item.applyStyle(l);
        content.add(item);
        return content.size() - 1;
    }

    public final int addText(String text, ListTheme l) {
        return addChild(new TextBlock(null, text, l));
    }

    public final int addText(String text) {
        return addChild(new TextBlock(null, text));
    }

    public final void removeChild(int item) {
        content.remove(item);
    }

    public final void clearChildren() {
        content.clear();
    }

    public final void setChild(int index, BaseText item) {
        content.set(index, item);
    }

    public final BaseText getChild(int i) {
        return content.get(i);
    }

    public int childCount() {
        return content.size();
    }

    /**
     Queues an item for later addition to the layout; ignored while there is no layout.
     */
    public final void addPending(BaseText i) {
        // While layout is null, items are dropped, not queued. The collector is created on first
        // use.
        if(layout != null)
            {
                if(pending == null)
                    pending = new ContactCollector();
                pending.add(i);
            }
    }

    /**
     Moves all pending items into the layout.
     */
    public final void flushPending() {
        if((pending != null) && (layout != null))
            {
                while(pending.size > 0) {
                    // Removing from the front keeps layout order equal to queue order.
                    BaseText i = (BaseText) pending.removeAt(0);
                    layout.add(i);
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
