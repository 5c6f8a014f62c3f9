package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 1, the favourites list. Opened from the route planner's page menu, selecting a favourite
 * sets it as the origin or destination picked there; otherwise it opens the favourite's details
 * (screen 5).
 */
public final class FavoritesScreen extends BaseScreen {

    private PagedList list;

    /**
     * The listed favourites, in row order.
     */
    private Vector items;

    public FavoritesScreen() {
        this.list = new PagedList(strings.getString((short) 64), Choice.IMPLICIT, false, Constants.listStyle);
        this.list.addCommand(sendCommand);
        this.list.addCommand(backCommand);
        this.list.setCommandListener(this);
    }

    public final Displayable buildScreen() {
        this.fillList();
        return this.list;
    }

    /**
     * The favourites changed (server sync), so the rows are rebuilt.
     */
    public final void reload() {
        this.fillList();
    }

    private void fillList() {
        this.list.clearItems();
        this.items = new Vector();
        Enumeration records = FavoriteList.takeInstance().elements();
        while (records.hasMoreElements()) {
            Favorite item = (Favorite) records.nextElement();
            this.items.addElement(item);
            this.list.append(item.name, null);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            router.showScreen(this.index, false);
            return;
        }
        int selected;
        if ((selected = this.list.getSelectedIndex()) < 0 || selected >= this.items.size()) {
            return;
        }
        Favorite item = (Favorite) this.items.elementAt(selected);
        if (command == ChoiceScreen.SELECT_COMMAND) {
            int pick = app2.pickTarget;
            // Only the planner's page menu picks an endpoint; 1 is the origin, 2 the destination.
            if (this.index == 3 && (pick == 1 || pick == 2)) {
                if (pick == 1) {
                    app2.setStartPoint(item);
                } else {
                    app2.setEndPoint(item);
                }
                router.showScreen(3, false);
            } else {
                app2.selectedFavorite = item;
                router.showScreen(5, true);
            }
        } else if (command == sendCommand) {
            app2.selectedFavorite = item;
            app2.returnScreen = 1;
            app2.requestCode = 4;
            router.showScreen(26, true);
        }
    }
}
