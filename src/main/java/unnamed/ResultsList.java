/*
 * Maps list input back to a ResultsScreen: FIRE sends the owner its select command, and when the
 * highlight moves, the new row's text decides the owner's mode and selected item. Label rows set
 * mode 1 (previous page), 2 (next page) or 3 (more results) and pick the first or last item; any
 * other row is a result, mode 0.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * List view of ResultsScreen that maps the highlighted row back to its owner's mode and selected
 * result.
 */
public final class ResultsList
        extends OverlayScreen {
    private final ResultsScreen owner;

    public ResultsList(ResultsScreen screen, String title, ListTheme theme) {
        super(title, theme);

        owner = screen;
        ResultsScreen.setListTheme(screen, theme);
    }

    /**
     * Rows that are not TextBlocks give "" rather than null, so the label comparisons in
     * handleGameAction can call equals on any row.
     */
    public final String getItemText(int index) {
        BaseText base = getChild(index);
        if ((base instanceof TextBlock)) {
            return ((TextBlock) base).text;
        }
        return "";
    }

    public final boolean handleGameAction(int keyCode, int gameAction) {
        // Read before the superclass moves the highlight, so the remapping below runs only when
        // the selected row changes.
        int previousIndex = super.content.selectedIndex;
        boolean handled = super.handleGameAction(keyCode, gameAction);
        if (gameAction == Canvas.FIRE) {
            owner.commandAction(ChoiceScreen.SELECT_COMMAND, this);
        }
        int n = super.content.selectedIndex;
        if (previousIndex != n) {
            int currentIndex = n;
            if (ResultsScreen.getList(owner).getItemText(currentIndex).equals(
                    ResultsScreen.getPreviousPageLabel())) {
                ResultsScreen.setMode(owner, 1);
                // The previous-page label picks the first item of the page; the next-page and
                // more-results labels pick the last.
                ResultsScreen.setSelectedItem(
                        owner, ResultsScreen.getItems(owner)[0]);
                ResultsScreen.hideCommands(owner);
            } else if (ResultsScreen.getList(owner).getItemText(currentIndex).equals(
                    ResultsScreen.getNextPageLabel())) {
                ResultsScreen.setMode(owner, 2);
                ResultsScreen.setSelectedItem(
                        owner, ResultsScreen.getItems(owner)[(ResultsScreen.getItems(owner).length - 1)]);
                ResultsScreen.hideCommands(owner);
            } else if (ResultsScreen.getList(owner).getItemText(currentIndex).equals(
                    ResultsScreen.getMoreResultsLabel())) {
                ResultsScreen.setMode(owner, 3);
                ResultsScreen.setSelectedItem(
                        owner, ResultsScreen.getItems(owner)[(ResultsScreen.getItems(owner).length - 1)]);
                ResultsScreen.hideCommands(owner);
            } else {
                ResultsScreen.setMode(owner, 0);
                // With offset > 0 the first row is the previous-page label, so results start at row
                // 1.
                if (ResultsScreen.getOffset(owner) > 0) {
                    // For example, with offset 20 and row 3 highlighted, the selected item is
                    // items[2].
                    ResultsScreen.setSelectedItem(
                            owner, ResultsScreen.getItems(owner)[(currentIndex - 1)]);
                } else {
                    ResultsScreen.setSelectedItem(
                            owner, ResultsScreen.getItems(owner)[currentIndex]);
                }
                // Only a result with a position ends with the commands shown; label rows and
                // results without a position leave them hidden.
                if (ResultsScreen.getSelectedItem(owner).hasPosition()) {
                    ResultsScreen.hideCommands(owner);
                    ResultsScreen.showCommands(owner);
                } else {
                    ResultsScreen.hideCommands(owner);
                }
            }
        }
        return handled;
    }
}
