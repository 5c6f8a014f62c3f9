package unnamed;

/**
 * List view of PagedListScreen that maps the highlighted row back to its owner's mode and selected
 * result.
 */
public final class PagedItemList
        extends OverlayItem {
    private final PagedListScreen owner;

    public PagedItemList(PagedListScreen tparams, String pinData, ListTheme pinId) {
        super(pinData, pinId);

        owner = tparams;
        PagedListScreen.setListTheme(tparams, pinId);
    }

    /**
     * Rows that are not TextBlock give "", which matches no label, so they count as results.
     */
    public final String getItemText(int index) {
        BaseText base = getChild(index);
        if ((base instanceof TextBlock)) {
            return ((TextBlock) base).text;
        }
        return "";
    }

    public final boolean handleGameAction(int gameAction, int keyPressedAt) {
        int previousIndex = super.content.selectedIndex;
        boolean filtered = super.handleGameAction(gameAction, keyPressedAt);
        // Fires select before the row change below is examined, so it acts on the earlier
        // selection.
        if (keyPressedAt == 8) {
            owner.commandAction(ChoiceScreen.SELECT_COMMAND, this);
        }
        int n = super.content.selectedIndex;
        // Rows are told apart by their text, so a result titled like a label is treated as that
        // label.
        if (previousIndex != n) {
            int currentIndex = n;
            if (PagedListScreen.getList(owner).getItemText(currentIndex).equals(
                    PagedListScreen.getFirstPageLabel())) {
                PagedListScreen.setMode(owner, 1);
                PagedListScreen.setSelectedItem(
                        owner, PagedListScreen.getItems(owner)[0]);
                PagedListScreen.hideCommands(owner);
            } else if (PagedListScreen.getList(owner).getItemText(currentIndex).equals(
                    PagedListScreen.getPreviousPageLabel())) {
                PagedListScreen.setMode(owner, 2);
                PagedListScreen.setSelectedItem(
                        owner, PagedListScreen.getItems(owner)[(PagedListScreen.getItems(owner).length - 1)]);
                PagedListScreen.hideCommands(owner);
            } else if (PagedListScreen.getList(owner).getItemText(currentIndex).equals(
                    PagedListScreen.getNextPageLabel())) {
                PagedListScreen.setMode(owner, 3);
                PagedListScreen.setSelectedItem(
                        owner, PagedListScreen.getItems(owner)[(PagedListScreen.getItems(owner).length - 1)]);
                PagedListScreen.hideCommands(owner);
            } else {
                PagedListScreen.setMode(owner, 0);
                // With offset > 0 the first row is the first-page label, so results start at row
                // 1.
                if (PagedListScreen.getOffset(owner) > 0) {
                    PagedListScreen.setSelectedItem(
                            owner, PagedListScreen.getItems(owner)[(currentIndex - 1)]);
                } else {
                    PagedListScreen.setSelectedItem(
                            owner, PagedListScreen.getItems(owner)[currentIndex]);
                }
                if (PagedListScreen.getSelectedItem(owner).hasPosition()) {
                    // Clears any command set before adding the one that matches app2.selecting.
                    PagedListScreen.hideCommands(owner);
                    PagedListScreen.showCommands(owner);
                } else {
                    PagedListScreen.hideCommands(owner);
                }
            }
        }
        return filtered;
    }
}
