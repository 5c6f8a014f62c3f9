package unnamed;

import misc.Slots;

// A list item whose detail text joins its text and detail fields.
public final class TitledEntry extends BaseItem
{
	public TitledEntry( String category, String text, String detail, int lat, int lon )
	{
		super( category, text, detail, lat, lon );
	}
	
	public final String getText()
	{
		return text;
	}
	
	/**
	 * The slot is cleared after reading, so it can be reused by the next stash.
	 */
	public final String takeText()
	{
		int n = stashText();
		String s = (String) Slots.slots[n];
		Slots.slots[n] = null;
		return s;
	}

	private final int stashText()
	{
		// With detail "B" and text "A" this stores "A, B"; with no detail it stores "A".
		return Slots.stash( ( detail == null ) ? text : text + ", " + detail );
	}
}
