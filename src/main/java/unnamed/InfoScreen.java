package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 11, the category picker of the search form (screen 8). It lists the place categories by
 * their labels; the chosen one becomes the search category, and both select and Back return to
 * the form.
 */
public final class InfoScreen extends BaseScreen {

    private PagedList list;

    /**
     * The screen is dropped on leave, so the rows are built once, with the current category
     * selected.
     */
    public InfoScreen() {
        this.list = new PagedList(strings.getString((short) 31), Choice.IMPLICIT, false, Constants.listStyle);
        LabelPair[] categories = strings.categories;
        for (int i = 0; i < categories.length; i++) {
            this.list.append(categories[i].sortKey, null);
            if (categories[i] == app2.getMapType()) {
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
            app2.setMapType(strings.categories[selected]);
        }
        router.showScreen(this.index, false);
    }
}
