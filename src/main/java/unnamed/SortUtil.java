/*
 * Insertion sort; sortVector copies the elements into an array, sorts that, then writes them back,
 * so the same Vector object ends up ordered.
 */
package unnamed;

import java.util.Vector;

/**
 * Sorts Orderable items ascending by compareTo; equal items keep their order.
 */
public final class SortUtil
{
	public static void sortArray( Orderable[] items )
	{
		for( int i = 1; i < items.length; ++i )
		{
			Orderable item = items[i];
			int j = i;
			// Items shift right only while strictly greater, so an equal item stops the scan.
			for( ; j > 0 && items[j - 1].compareTo( item ) > 0; --j )
			{
				items[j] = items[j - 1];
			}
			items[j] = item;
		}
	}

	public static void sortVector( Vector items )
	{
		Orderable[] array = new Orderable[items.size()];
		items.copyInto( array );
		sortArray( array );
		for( int i = 0; i < array.length; ++i )
		{
			items.setElementAt( array[i], i );
		}
	}
}
