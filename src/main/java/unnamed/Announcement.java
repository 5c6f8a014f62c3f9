package unnamed;

/**
 * The array is kept as passed, with its count stored separately; both are fixed at construction.
 */
public final class Announcement {
	public final String[] items;
	public final int count;
	
	public Announcement(String[] items, int count) {
		this.items = items;
		this.count = count;
	}
}
