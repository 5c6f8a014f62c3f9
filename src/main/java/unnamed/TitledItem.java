/*
 * Image item with a title that it shows on activation: as the owner screen's title when owner is
 * set, otherwise through BaseScreen.showMessage.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import misc.Slots;

public final class TitledItem extends ImageItem {

    public String title;

    public TitledItem(final Screen owner, final Image image,
            final String title, final ListTheme style) {
        super(null, image, style);
        this.title = title;
        this.owner = owner;
    }

    public TitledItem(final Screen owner, final String name,
            final Image image, final String title,
            final ListTheme style) {
        super(null, image, style);
        this.title = title;
        this.owner = owner;
    }

    public TitledItem(final Image image, final String title,
            final ListTheme style) {
        super(null, image, style);
        this.title = title;
    }

    public final ListTheme activate(final ListTheme focus) {
        // Returns super.activate's result after routing it through a Slots entry that is cleared
        // once read.
        int id = this.storeResult(focus);
        final ListTheme result = (ListTheme) Slots.slots[id];
        Slots.slots[id] = null;
        return result;
    }

    private final int storeResult(final ListTheme focus) {
        final ListTheme result = super.activate(focus);

        // The title is shown after the superclass activation has run.
        if (this.owner != null) {
            this.owner.setTitle(this.title);
        } else {
            BaseScreen.showMessage(this.title);
        }
        return Slots.stash(result);
    }
}
