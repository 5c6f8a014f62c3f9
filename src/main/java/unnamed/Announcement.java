package unnamed;

/**
 * The names of the voice clips to say, in order. The array is kept as passed, with its count
 * stored separately; both are fixed at construction.
 */
public final class Announcement {
	public final String[] clips;
	public final int count;
	
	public Announcement(String[] clips, int count) {
		this.clips = clips;
		this.count = count;
	}
}
