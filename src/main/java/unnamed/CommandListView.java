package unnamed;

/**
 * The ItemList used by the command bar.
 */
public final class CommandListView 
extends ItemList {
    CommandListView() {
        // Command list style, with true passed to ItemList. handleKey adds no behaviour.
        super(true, Constants.headingStyle);
    }

    public final boolean handleKey(int keyCode, int gameAction) {
        return super.handleKey(keyCode, gameAction);
    }

}
