package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 10, the region picker of the search form (screen 8). It lists the top regions by name;
 * the chosen one becomes the search region, and both select and Back return to the form.
 */
public class RegionPickerScreen extends BaseScreen {

    private PagedList list;

    public RegionPickerScreen() {
        this((short) 52, app2.regions, app2.selectedRegion);
    }

    /**
     * The screen is dropped on leave, so the rows (Region or Category items, listed by
     * name) are built once, with the current one selected.
     */
    RegionPickerScreen(short title, Orderable[] rows, Orderable current) {
        this.list = new PagedList(strings.getString(title), Choice.IMPLICIT, false, Constants.listStyle);
        for (int i = 0; i < rows.length; i++) {
            this.list.append(rows[i] instanceof Category ? ((Category) rows[i]).name
                : ((Region) rows[i]).name, null);
            if (rows[i] == current) {
                this.list.setItemSelected(i, true);
            }
        }
        this.list.addCommand(backCommand);
        this.list.setCommandListener(this);
    }

    public final Displayable buildScreen() {
        return this.list;
    }

    public final void commandAction(Command command, Displayable displayable) {
        int selected;
        if (command == ChoiceScreen.SELECT_COMMAND && (selected = this.list.getSelectedIndex()) >= 0) {
            choose(selected);
        }
        router.showScreen(this.index, false);
    }

    void choose(int index) {
        app2.setSelectedRegion(app2.regions[index]);
    }
}
