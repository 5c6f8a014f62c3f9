/*
 * An ItemList for the command bar popup whose handleKey passes keys on but always returns false.
 */
package unnamed;

public final class CommandBarList extends ItemList {
	private CommandBarList() {
		super(true, Constants.headingStyle);
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		super.handleKey(keyCode, gameAction);
		return false;
	}

	public CommandBarList(Object access) {
		this();
	}
}
