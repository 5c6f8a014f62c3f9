package unnamed;

public final class Attribute {
	public final String key;
	public final String normalized;
	public final String label;

	/**
	 * Only the lowercased name is kept. Extra is ignored, and a null name throws.
	 */
	public Attribute(String key, String name, String label, String extra) {
		this.key = key;
		this.normalized = name.toLowerCase();
		this.label = label;
	}
}
