package unnamed;

import java.util.Vector;

/**
 * A search request and its result pages. The kind says how the server reads name: a place name,
 * an address, a category search (category set) or a search near a point (near set). The reply
 * fills the area list (places to choose from when the city is ambiguous) and the result list; it
 * is taken only for the latest transaction written for this request.
 */
public abstract class SearchRequest {

    public final String kind;
    public final String name;
    public final String city;
    public final Region region;
    public final Category category;
    public final Place near;

    /** The search areas of the last reply. */
    public final Vector areas = new Vector();
    private int areaTotal;
    private final Vector items = new Vector();
    private int itemTotal = -1;
    private int sequence;

    public SearchRequest(String kind, String name, String city, Region region,
                     Category category, Place near) {
        this.kind = kind;
        this.name = (name == null) ? "" : name;
        this.city = city;
        this.region = region;
        this.category = category;
        this.near = near;
    }

    /**
     * Called when a request is written. A newer sequence drops the areas, and the results too
     * unless the request asks for more of them; an equal or older sequence is refused.
     */
    public final synchronized boolean advanceSequence(int sequence, boolean more) {
        if (sequence <= this.sequence) {
            return false;
        }
        this.sequence = sequence;
        areas.removeAllElements();
        areaTotal = 0;
        if (!more) {
            items.removeAllElements();
            itemTotal = -1;
        }
        return true;
    }

    public final synchronized boolean resetAreas(int sequence) {
        if (sequence != this.sequence) {
            return false;
        }
        areas.removeAllElements();
        areaTotal = 0;
        return true;
    }

    public final synchronized boolean addArea(int sequence, int total, SearchArea area) {
        if (sequence != this.sequence) {
            return false;
        }
        areas.addElement(area);
        areaTotal = total;
        return true;
    }

    public final synchronized boolean resetItems(int sequence) {
        if (sequence != this.sequence) {
            return false;
        }
        items.removeAllElements();
        itemTotal = 0;
        return true;
    }

    /** Items of an unknown type arrive as null and are not kept. */
    public final synchronized boolean addItem(int sequence, int total, BaseItem item) {
        if (sequence != this.sequence) {
            return false;
        }
        if (item != null) {
            items.addElement(item);
        }
        itemTotal = total;
        return true;
    }

    /** The number of search areas the server reported, 0 when none. */
    public final synchronized int getAreaTotal() {
        return areaTotal;
    }

    /** The number of results the server reported, or -1 when the reply had no result list. */
    public final synchronized int getItemTotal() {
        return itemTotal;
    }

    /** The number of results received so far. */
    public final synchronized int getLoadedCount() {
        return items.size();
    }

    /** The number of results the server has in all. */
    public final synchronized int getTotalCount() {
        return (itemTotal < 0) ? 0 : itemTotal;
    }

    /** The received results from first to last, both included. */
    public final synchronized BaseItem[] getRange(int first, int last) {
        BaseItem[] range = new BaseItem[last - first + 1];
        for (int i = first; i <= last; i++) {
            range[i - first] = (BaseItem) items.elementAt(i);
        }
        return range;
    }
}
