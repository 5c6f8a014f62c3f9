package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 17, search near a point: a keyword and a centre (app2.keyword and app2.nearPoint). The centre
 * is the GPS position, which follows the fix and is taken again whenever the main menu opens this
 * screen, or is picked on the map (FIRE) or among search results (select), both of which come back
 * here while app2.pickingNearPoint is set. The search runs as request 10 and returns here
 * with its results; a result opens its details (screen 15), which lead back here.
 */
public final class NearbySearchScreen extends BaseScreen {

    private OverlayScreen form;
    private TextInputField keywordField;
    private TextBlock centerItem;
    private Command searchCommand;
    private PagedList resultList;
    private BaseItem[] results;
    private boolean showResults;
    private GpsFix gpsCentre;

    public NearbySearchScreen() {
        this.form = new OverlayScreen(strings.getString((short) 178), Constants.fieldAltStyle);
        this.keywordField = new TextInputField(null, null, 100, 0, Constants.valueStyle);
        this.centerItem = new TextBlock(null, null, Constants.valueStyle);
        this.searchCommand = new Command(strings.getString((short) 32), Command.SCREEN, 5);
        this.form.addChild(new TextBlock(null, strings.getString((short) 2), Constants.labelStyle));
        this.form.addChild(this.keywordField);
        this.form.addChild(new TextBlock(null, strings.getString((short) 3), Constants.labelStyle));
        this.form.addChild(this.centerItem);
        this.form.addCommand(saveCommand);
        this.form.addCommand(showOnMapCommand);
        this.form.addCommand(this.searchCommand);
        this.form.addCommand(backCommand);
        this.form.setCommandListener(this);
        this.resultList = new PagedList(strings.getString((short) 131), Choice.IMPLICIT, false, Constants.listStyle);
        this.resultList.addCommand(backCommand);
        this.resultList.setCommandListener(this);
    }

    /**
     * Coming from the request screen after its search shows its results, after a reroute (request
     * 12) the screen as it was; any other caller is where Back leads, and the main menu (0) drops a
     * picked centre.
     */
    public final void setIndex(int i) {
        if (i == 14) {
            if (app2.requestCode == 10) {
                this.showResults = true;
            }
        } else {
            this.showResults = false;
            index = i;
            if (i == 0) {
                app2.nearPoint = null;
            }
        }
    }

    public final Displayable buildScreen() {
        // A pick has ended once this screen shows again.
        app2.pickingNearPoint = false;
        if (this.showResults) {
            SearchRequest request = app2.currentRequest;
            this.results = request.getRange(0, request.getLoadedCount() - 1);
            this.resultList.clearItems();
            for (int i = 0; i < this.results.length; i++) {
                this.resultList.append(this.results[i].getName(), null);
            }
            return this.resultList;
        }
        this.followGps();
        // an empty field keeps a line's height, so the mark on it shows
        this.keywordField.setText(app2.keyword == null ? "" : app2.keyword);
        this.centerItem.setText(app2.nearPoint == null ? null : app2.nearPoint.getName());
        return this.form;
    }

    /**
     * With no centre, or with the GPS position as the centre, the centre is the current fix.
     */
    private void followGps() {
        GpsReceiver gps;
        if ((app2.nearPoint == null || app2.nearPoint == this.gpsCentre) && (gps = GpsReceiver.getInstance()).hasFix()) {
            app2.nearPoint = this.gpsCentre = new GpsFix(strings.getString((short) 147), gps.getCoordinateText(), gps.latitude, gps.longitude, (short) 0);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == this.resultList) {
            int selected;
            if (command == ChoiceScreen.SELECT_COMMAND && (selected = this.resultList.getSelectedIndex()) >= 0) {
                BaseItem item = this.results[selected];
                app2.currentItem = item;
                // Details read as read-only, and lead back here.
                app2.pickingNearPoint = true;
                if ((item instanceof PoiEntry) && (((PoiEntry) item).description == null)) {
                    app2.returnScreen = 17;
                    app2.requestCode = 9;
                    router.showScreen(14, true);
                } else {
                    router.showScreen(15, true);
                }
            } else if (command == backCommand) {
                this.showResults = false;
                router.showScreen(17, false);
            }
        } else if (command == saveCommand) {
            app2.keyword = this.keywordField.getText();
            this.followGps();
            // A search that finds nothing comes back to this form.
            this.showResults = false;
            if (app2.createKeyRequest() == null) {
                router.showAlert(strings.getString((short) 74), strings.getString((short) 22));
            } else {
                app2.requestCode = 10;
                app2.returnScreen = 17;
                router.showScreen(14, true);
            }
        } else if (command == showOnMapCommand || command == this.searchCommand) {
            // The map's FIRE or the results' select stores the centre and comes back here.
            app2.keyword = this.keywordField.getText();
            app2.pickingNearPoint = true;
            router.showScreen(command == showOnMapCommand ? 2 : 8, true);
        } else if (command == backCommand) {
            router.showScreen(this.index, false);
        }
    }
}
