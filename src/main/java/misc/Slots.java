package misc;

// Static slot table: a helper stores its result here and the caller
// takes it back out by the returned index, clearing the slot.
public class Slots
{
	static private final int LEN = 13;
	public static Object[] slots = new Object[LEN + 1];
	
	/**
	 * Puts o in the first null slot and returns its index; throws once all 13 slots are taken.
	 * A null is given the spare slot LEN, which no value ever takes, so no other thread's value can
	 * stand in that slot before the caller reads it.
	 */
	public static synchronized int stash( Object o )
	{
		if( o == null )
			return LEN;
		for( int i = 0; i < LEN; ++i )
		{
			if( slots[i] == null )
			{
				slots[i] = o;
				return i;
			}
		}
		throw new RuntimeException();
	}
}
