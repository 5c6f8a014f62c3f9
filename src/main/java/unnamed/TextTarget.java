package unnamed;

/**
 * A navigable target that takes text and reports an int value.
 */
public interface TextTarget extends Navigable {
	void setText(String text);
	
	int getValue();
}
