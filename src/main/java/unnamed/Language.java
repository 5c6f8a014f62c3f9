package unnamed;

public final class Language {
	public final String key;
	public final String code;
	public final String label;

	/**
	 * Only the lowercased code is kept. Extra is ignored, and a null code throws.
	 */
	public Language(String key, String code, String label, String extra) {
		this.key = key;
		this.code = code.toLowerCase();
		this.label = label;
	}
}
