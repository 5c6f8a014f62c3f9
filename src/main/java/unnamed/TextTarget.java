package unnamed;

/**
 * A navigable target that takes text and gives the constraints of the text box that edits it.
 */
public interface TextTarget extends Navigable {
	void setText(String text);
	
	int getConstraints();
}
