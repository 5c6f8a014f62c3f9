package unnamed;

/**
 * Something that can be sorted by SortUtil: negative, zero or positive against another.
 */
public interface Orderable
{
	public int compareTo( Object o );
}
