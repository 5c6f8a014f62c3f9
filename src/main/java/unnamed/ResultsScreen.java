package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Shows search results ten per page. loadedCount is the count already loaded and totalCount the
 * count the source reports. mode tells what the selected row is: 0 a result, 1 the previous-page
 * row, 2 the next-page row, 3 the more-results row.
 */
public final class ResultsScreen
        extends BaseScreen {
    private static final String previousPageLabel = strings.getString((short) 55);
    private static final String nextPageLabel = strings.getString((short) 56);
    private static final String moreResultsLabel = strings.getString((short) 57);

    private int offset = 0;
    private int loadedCount = 0;
    private int totalCount = 0;
    private BaseItem[] items;
    private BaseItem selectedItem;
    private int mode;
    private ResultsList list;
    private SearchRequest source;
    private boolean needsRefresh;
    private ListTheme listTheme;

    public ResultsScreen() {
        this.list = new ResultsList(this, strings.getString((short) 131), Constants.listStyle);

        this.list.addCommand(backCommand);
        this.list.addCommand(ChoiceScreen.SELECT_COMMAND);
        this.list.setCommandListener(this);
    }

    /**
     * The argument is ignored; the back target comes from app2.returnScreen, unless that is this
     * screen itself (set before a request made from here), which keeps the previous target.
     */
    public final void setIndex(int t) {
        if (app2.returnScreen != 13) {
            index = app2.returnScreen;
        }
    }

    /**
     * requestCode 0 starts again at the first page. Other modes keep the offset and rebuild only
     * when a page change asked for it. The theme is reapplied on every build.
     */
    public final Displayable buildScreen() {
        int request = app2.requestCode;
        source = app2.currentRequest;
        loadedCount = source.getLoadedCount();
        totalCount = source.getTotalCount();

        if (request == 0) {
            offset = 0;
            needsRefresh = true;
        }

        if (needsRefresh) {
            rebuildList();
            needsRefresh = false;
        }

        list.setScreenData(listTheme);
        return list;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == ChoiceScreen.SELECT_COMMAND) {
            if (mode == 1) {
                // Moves back one page of 10, not to offset 0.
                offset -= 10;
                rebuildList();
                list.setTitle(strings.getString((short) 131));

            } else if (mode == 2) {
                offset += 10;
                rebuildList();

            } else if (mode == 3) {
                // Asks for more results, e.g. with loadedCount 25 the request count is 15. The
                // offset is advanced first so the rebuild after returning shows the new page.
                app2.requestCode = 2;
                app2.resultCount = 20 - loadedCount % 10;
                offset += 10;
                needsRefresh = true;
                router.showScreen(14, true);

            } else {
                int mode;
                // This local mode is app2.pickTarget, not this.mode.
                if (((mode = app2.pickTarget) == 1) || (mode == 2)) {
                    if (selectedItem.hasPosition()) {
                        switch (mode) {
                            case 1:
                                app2.setStartPoint(selectedItem);
                                break;
                            case 2:
                                app2.setEndPoint(selectedItem);
                                break;
                        }

                        router.showScreen(3, false);
                    } else {
                        router.showMessage(strings.getString((short) 74), strings.getString((short) 317), 4);
                    }

                } else if (app2.pickingNearPoint) {
                    if (selectedItem.hasPosition()) {
                        app2.nearPoint = selectedItem;
                        router.showScreen(17, false);
                    } else {
                        // Returns without clearing app2.pickingNearPoint.
                        return;
                    }
                } else {
                    openSelected();
                }
                app2.pickingNearPoint = false;
            }
        } else if (command == backCommand) {
            router.showScreen(index, false);
        } else if (command == setStartCommand) {
            app2.setStartPoint(selectedItem);
            router.showScreen(3, false);
        } else if (command == setDestinationCommand) {
            app2.setEndPoint(selectedItem);
            router.showScreen(3, false);
        } else if (command == detailsCommand) {
            openSelected();
        } else if (command == showOnMapCommand) {
            app2.routeModel.addMarker(selectedItem.lat, selectedItem.lon, 2, true);
            router.showScreen(2, true);
        } else if (command == saveFavoriteCommand) {
            app2.editedPoint = selectedItem;
            router.showScreen(6, true);
        } else if (command == sendCommand) {
            app2.currentItem = selectedItem;
            app2.returnScreen = 13;
            app2.requestCode = 5;
            router.showScreen(26, true);
        } else if (command == infoCommand) {
            app2.webPages.openInfoAt(selectedItem.lat, selectedItem.lon);
        }
    }

    /**
     * Rebuilds the rows: an optional previous-page row, up to 10 results from offset, and at most
     * one footer row. items[0] is read, so the range must hold at least one result.
     */
    private void rebuildList() {
        while (list.childCount() > 0) {
            list.removeChild(0);
        }

        TextBlock labelRow;
        if (offset > 0) {
            labelRow = new TextBlock(null, previousPageLabel, 3, Constants.normalStyle);
            list.addChild(labelRow);
        }

        int n = offset + 10;
        // n is capped at loadedCount, e.g. offset 20 with loadedCount 25 gives 25, so the last
        // index passed is 24.
        if (n > loadedCount) {
            n = loadedCount;
        }
        items = source.getRange(offset, n - 1);

        if (offset > 0) {
            mode = 1;
            selectedItem = items[0];
        } else {
            mode = 0;
            selectedItem = items[0];

            if (selectedItem.hasPosition()) {
                removeCommands();
                addCommands();
            } else {
                removeCommands();
            }
        }

        for (int i = 0; i < items.length; i++) {
            BaseItem item = items[i];
            String title = item.getName();
            TextBlock resultRow = new TextBlock(null, title, 3, Constants.normalStyle);
            list.addChild(resultRow);
        }

        // With loadedCount 20, totalCount 35 and offset 10, n is 20 and equals loadedCount rounded
        // down to tens, so the more-results row asks for more. With loadedCount 25 and totalCount
        // 25 at offset 0, the next-page row pages through loaded results instead.
        if ((loadedCount - loadedCount % 10 == n) && (totalCount > loadedCount)) {
            labelRow = new TextBlock(null, moreResultsLabel, 3, Constants.normalStyle);
            list.addChild(labelRow);
        } else if (loadedCount > n) {
            labelRow = new TextBlock(null, nextPageLabel, 3, Constants.normalStyle);
            list.addChild(labelRow);
        }
    }

    /**
     * SELECT is removed only while selecting; the other commands are removed every time.
     */
    private void removeCommands() {
        if (app2.pickingNearPoint) {
            list.removeCommand(ChoiceScreen.SELECT_COMMAND);
        }
        list.removeCommand(setDestinationCommand);
        list.removeCommand(setStartCommand);
        list.removeCommand(detailsCommand);
        list.removeCommand(saveFavoriteCommand);
        list.removeCommand(showOnMapCommand);
        list.removeCommand(sendCommand);
        list.removeCommand(infoCommand);
    }

    private void addCommands() {
        if (app2.pickingNearPoint) {
            list.addCommand(ChoiceScreen.SELECT_COMMAND);
        } else {
            list.addCommand(setDestinationCommand);
            list.addCommand(setStartCommand);
            list.addCommand(detailsCommand);
            list.addCommand(saveFavoriteCommand);
            list.addCommand(showOnMapCommand);
            list.addCommand(sendCommand);
            list.addCommand(infoCommand);
        }
    }

    /**
     * A PoiEntry without details is loaded first through screen 14, which returns to 13. Other
     * results open screen 15 directly.
     */
    private void openSelected() {
        app2.currentItem = selectedItem;

        if ((selectedItem instanceof PoiEntry) && (((PoiEntry) selectedItem).description == null)) {
            app2.returnScreen = 13;
            app2.requestCode = 9;
            router.showScreen(14, true);
        } else {
            router.showScreen(15, true);
        }
    }

    /**
     * These static accessors let ResultsList read and change this screen's private state.
     * setListTheme runs from the ResultsList constructor, before list is assigned.
     */
    public static final ListTheme setListTheme(ResultsScreen screen, ListTheme theme) {
        screen.listTheme = theme;
        return theme;
    }

    public static final String getPreviousPageLabel() {
        return previousPageLabel;
    }

    public static final ResultsList getList(ResultsScreen screen) {
        return screen.list;
    }

    public static final int setMode(ResultsScreen screen, int mode) {
        screen.mode = mode;
        return mode;
    }

    public static final BaseItem setSelectedItem(ResultsScreen screen, BaseItem item) {
        screen.selectedItem = item;
        return item;
    }

    public static final BaseItem[] getItems(ResultsScreen screen) {
        return screen.items;
    }

    public static final void hideCommands(ResultsScreen screen) {
        screen.removeCommands();
    }

    public static final String getNextPageLabel() {
        return nextPageLabel;
    }

    public static final String getMoreResultsLabel() {
        return moreResultsLabel;
    }

    public static final int getOffset(ResultsScreen screen) {
        return screen.offset;
    }

    public static final BaseItem getSelectedItem(ResultsScreen screen) {
        return screen.selectedItem;
    }

    public static final void showCommands(ResultsScreen screen) {
        screen.addCommands();
    }
}
