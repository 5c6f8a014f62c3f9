package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 10, the region picker of the search form (screen 8). It lists the top regions by name;
 * the chosen one becomes the search region, and both select and Back return to the form.
 */
public final class SearchScreen extends BaseScreen {

    private PagedList list;

    /**
     * The screen is dropped on leave, so the rows are built once, with the current region
     * selected.
     */
    public SearchScreen() {
        this.list = new PagedList(strings.getString((short) 52), Choice.IMPLICIT, false, Constants.listStyle);
        SavedEntry[] items = app2.items;
        for (int i = 0; i < items.length; i++) {
            this.list.append(items[i].sortKey, null);
            if (items[i] == app2.selectedItem) {
                this.list.setItemSelected(i, true);
            }
        }
        this.list.addCommand(commandB);
        this.list.setCommandListener(this);
    }

    public final Displayable buildScreen() {
        return this.list;
    }

    public final void commandAction(Command command, Displayable displayable) {
        int selected;
        if (command == ChoiceScreen.SELECT_COMMAND && (selected = this.list.getSelectedIndex()) >= 0) {
            app2.setSelectedItem(app2.items[selected]);
        }
        router.showScreen(this.index, false);
    }
}
