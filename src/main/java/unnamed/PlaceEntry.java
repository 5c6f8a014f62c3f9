/*
 * A place entry holding its category, text, detail and coordinates in BaseItem.
 */
package unnamed;

import misc.Slots;

public final class PlaceEntry extends BaseItem {
    public PlaceEntry(int kind, String category, String text, String detail, int lat, int lon){
            super(category, text, detail, lat, lon);
    }

    public final String getText(){
            return this.text;
    }

    public final String takeText(){
            int slot = this.displayTextSlot();
            Object[] slots = Slots.slots;
            String text = (String) slots[slot];
            slots[slot] = null;
            return text;
    }

    /**
     * When detail is set, it is appended after ", ", for example "text, detail"; otherwise the
     * plain text is returned.
     */
    private final int displayTextSlot(){
            return Slots.stash( this.detail == null ? this.text: new StringBuffer().append( this.text ).append( ", " ).append( this.detail ).toString() );
    }

}
