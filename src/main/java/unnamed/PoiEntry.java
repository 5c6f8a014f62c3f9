package unnamed;

import misc.Slots;

/**
 * A place of interest among the search results, with a description and rows of details.
 */
public final class PoiEntry extends BaseItem {

	
	
	
	public String description;

	
	public String[][] rows;

	public String tag;

	public int selectedRow;

	public PoiEntry(String category, String text, String detail, int lat, int lon) {
		super(category, text, detail, lat, lon);
		tag = null;
		selectedRow = -1;
	}

	public final String getText() {
		return text;
	}

	/**
	 * Yields text, or "text, detail" when detail is set; text "A" with detail "B" gives "A, B".
	 */
	public final String takeText() {
		int index = acquireValueSlot();
		Object[] tmp = Slots.slots;
		String value = (String) tmp[index];
		tmp[index] = null;
		return value;
	}
	
	private final int acquireValueSlot() {
		return Slots.stash(detail == null ? text
				: "" + text + ", " + detail);
	}
	
	/**
	 * The tag parameter shadows the field and is not stored; the method always returns true.
	 */
	public final synchronized boolean setData(String tag, String data, String[][] subTags) {
		description = data;
		rows = subTags;
		return true;
	}
	
	
}
