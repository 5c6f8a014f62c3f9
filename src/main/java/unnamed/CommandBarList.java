package unnamed;

/**
 * A list that never reports a game action as consumed, so the caller still sees the key.
 */
public final class CommandBarList extends ItemList {
	private CommandBarList() {
		super(true, Constants.V);
	}

	public final boolean handleGameAction(int keyCode, int gameAction) {
		super.handleGameAction(keyCode, gameAction);
		return false;
	}

	public CommandBarList(CommandBarListAccess access) {
		this();
	}
}
