package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 12, shown when a search answered with places to choose from instead of results (the city
 * was ambiguous). Choosing one takes its description as the city and runs the search of the form
 * page again; Back returns to the screen the search came from.
 */
public final class AreaChooserScreen extends BaseScreen {

    private PagedList list;
    private SearchRequest request;

    public AreaChooserScreen() {
        this.list = new PagedList(strings.getString((short) 51), Choice.IMPLICIT, false, Constants.listStyle);
        this.list.addCommand(backCommand);
        this.list.setCommandListener(this);
    }

    /**
     * The argument is screen 14; Back leads where the request returns to, and a reroute, which
     * returns here, keeps it.
     */
    public final void setIndex(int i) {
        if (app2.returnScreen != 12) {
            index = app2.returnScreen;
        }
    }

    public final Displayable buildScreen() {
        this.request = app2.currentRequest;
        this.list.clearItems();
        for (int i = 0; i < this.request.areas.size(); i++) {
            this.list.append(((SearchArea) this.request.areas.elementAt(i)).format(), null);
        }
        return this.list;
    }

    public final void commandAction(Command command, Displayable displayable) {
        int selected;
        if (command == ChoiceScreen.SELECT_COMMAND && (selected = this.list.getSelectedIndex()) >= 0) {
            app2.setCity(((SearchArea) this.request.areas.elementAt(selected)).city);
            // The same form page builds the request again, as its save does.
            switch (app2.searchPage) {
                case 0:
                    app2.createNameRequest();
                    break;
                case 1:
                    app2.createAddressRequest();
                    break;
                case 2:
                    app2.createCategoryRequest();
                    break;
            }
            app2.requestCode = 0;
            router.showScreen(14, true);
        } else if (command == backCommand) {
            router.showScreen(this.index, false);
        }
    }
}
