/*
 * Runs the route planner: an origin row, a destination row, remaining time and distance, and four
 * action buttons, plus a page menu of place sources that replaces those panels when a row is
 * picked. buildScreen reads the endpoints and route from the app, sets the row texts and soft-key
 * commands, and then either shows the form or hands over to the route request screen.
 * commandAction handles soft keys, and handleCommand gets item selections because each item's
 * handler is this screen. startMode, hasDestination and the remembered endpoints carry state
 * between builds.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import misc.Slots;

public final class RoutePlannerScreen extends KeepAliveScreen implements CommandHandler {
    private OverlayScreen form;
    private ImageItem startItem;
    private ImageItem destinationItem;
    private ImageItem mapButton;
    private ImageItem itineraryButton;
    private ImageItem guidanceButton;
    private ImageItem navigationButton;
    private TextBlock timeLabel;
    private TextBlock distanceLabel;
    private TextBlock timeItem;
    private TextBlock distanceItem;
    private TextBlock gpsPositionItem;
    /**
     * Which row last opened the page menu; together with sameRow it decides whether showPageMenu
     * adds or removes the GPS entry.
     */
    private boolean menuForStart = true;
    private boolean sameRow = true;
    private GpsReceiver gps;
    private TextBlock favoritesItem;
    private TextBlock nameSearchItem;
    private TextBlock addressSearchItem;
    private TextBlock categorySearchItem;
    private TextBlock pickOnMapItem;
    private TextBlock cancelItem;
    private ItemList mainList;
    private ItemList actionList;
    private ItemList pageMenuList;
    private boolean hasDestination;
    /**
     * 0 when no origin is known, 1 when the app holds a chosen origin place, 2 when the origin
     * comes from the GPS receiver.
     */
    private int startMode = 0;
    /**
     * The GpsFix built by startRouteRequest; buildScreen checks it so that a GPS-made origin keeps
     * mode 2 instead of being shown as a named place.
     */
    private Place gpsStart;
    private final int textWidth;
    /**
     * Endpoints of the last route request started from buildScreen, compared by reference so the
     * same pair is not requested twice. The origin is static and can also be set through
     * setLoadedStart.
     */
    private static Place loadedStart;
    private Place loadedDestination;
    public StringBuffer textBuffer = new StringBuffer(30);
    private GpsSimulator demo;
    private Command demoCommand;
    private Command stopDemoCommand;
    private Command newRouteCommand;
    /**
     * True while the page menu replaces the main panels; cancel then only closes the menu.
     */
    private boolean inPageMenu;

    public RoutePlannerScreen() {
        this.gps = GpsReceiver.getInstance();
        this.hasDestination = false;
        this.form = new OverlayScreen(this.strings.getString((short) 60), Constants.ribbonAltStyle);
        // Lower priority values are more important in MIDP, so demo ranks before stop demo, and
        // stop demo before new route.
        this.newRouteCommand = new Command(this.strings.getString((short) 214), Command.SCREEN, 3);
        this.demoCommand = new Command(this.strings.getString((short) 342), Command.SCREEN, 1);
        this.stopDemoCommand = new Command(this.strings.getString((short) 343), Command.SCREEN, 2);
        this.mainList = new ItemList(false, Constants.listStyle);
        this.mainList.mode = 3;
        this.startItem = this.createItem(null, this.strings.getString((short) 61), this.strings.iconImage(11), this.strings.getString((short) 208));
        this.mainList.add(this.startItem);
        this.destinationItem = this.createItem(null, this.strings.getString((short) 61), this.strings.iconImage(12), this.strings.getString((short) 209));
        this.mainList.add(this.destinationItem);
        ItemList infoList;
        (infoList = new ItemList(false, Constants.captionSmallStyle)).mode = 0;
        this.timeLabel = new TextBlock(this.strings.getString((short) 62), null);
        this.distanceLabel = new TextBlock(this.strings.getString((short) 63), null);
        this.timeItem = new TextBlock(null, null);
        this.distanceItem = new TextBlock(null, null);
        infoList.add(this.timeLabel);
        infoList.add(this.distanceLabel);
        infoList.add(this.timeItem);
        infoList.add(this.distanceItem);
        this.mainList.add(infoList);
        this.actionList = new ItemList(false, Constants.warnStyle);
        this.actionList.mode = 3;
        this.mapButton = this.createButton(null, this.strings.iconImage(3), this.strings.getString((short) 210));
        this.itineraryButton = this.createButton(null, this.strings.iconImage(2), this.strings.getString((short) 211));
        this.guidanceButton = this.createButton(null, this.strings.iconImage(12), this.strings.getString((short) 213));
        this.navigationButton = this.createButton(null, this.strings.iconImage(14), this.strings.getString((short) 313));
        this.navigationButton.setItemCommand(this.selectCommand);
        this.navigationButton.handler = this;
        this.actionList.add(this.guidanceButton);
        this.actionList.add(this.navigationButton);
        this.actionList.add(this.mapButton);
        this.actionList.add(this.itineraryButton);
        this.pageMenuList = new ItemList(false, Constants.listStyle);
        this.pageMenuList.mode = 3;
        this.favoritesItem = new TextBlock(null, this.strings.getString((short) 64), Constants.accentStyle);
        this.favoritesItem.mode = 2;
        this.favoritesItem.setItemCommand(this.selectCommand);
        this.favoritesItem.handler = this;
        this.nameSearchItem = new TextBlock(null, this.strings.getString((short) 49), Constants.accentStyle);
        this.nameSearchItem.mode = 2;
        this.nameSearchItem.setItemCommand(this.selectCommand);
        this.nameSearchItem.handler = this;
        this.addressSearchItem = new TextBlock(null, this.strings.getString((short) 184), Constants.accentStyle);
        this.addressSearchItem.mode = 2;
        this.addressSearchItem.setItemCommand(this.selectCommand);
        this.addressSearchItem.handler = this;
        this.categorySearchItem = new TextBlock(null, this.strings.getString((short) 50), Constants.accentStyle);
        this.categorySearchItem.mode = 2;
        this.categorySearchItem.setItemCommand(this.selectCommand);
        this.categorySearchItem.handler = this;
        this.pickOnMapItem = new TextBlock(null, this.strings.getString((short) 65), Constants.accentStyle);
        this.pickOnMapItem.mode = 2;
        this.pickOnMapItem.setItemCommand(this.selectCommand);
        this.pickOnMapItem.handler = this;
        this.cancelItem = new TextBlock(null, this.strings.getString((short) 123), Constants.accentStyle);
        this.cancelItem.mode = 2;
        this.cancelItem.setItemCommand(this.selectCommand);
        this.cancelItem.handler = this;
        this.gpsPositionItem = new TextBlock(null, this.strings.getString((short) 147), Constants.accentStyle);
        this.gpsPositionItem.mode = 2;
        this.gpsPositionItem.setItemCommand(this.selectCommand);
        this.gpsPositionItem.handler = this;
        // The GPS entry comes first, so the list starts in its origin-row layout, which matches
        // menuForStart starting as true.
        this.pageMenuList.add(this.gpsPositionItem);
        this.pageMenuList.add(this.favoritesItem);
        this.pageMenuList.add(this.nameSearchItem);
        this.pageMenuList.add(this.addressSearchItem);
        this.pageMenuList.add(this.categorySearchItem);
        this.pageMenuList.add(this.pickOnMapItem);
        this.pageMenuList.add(this.cancelItem);
        this.pageMenuList.applyStyle(this.pageMenuList.style);
        this.form.addChild(this.mainList);
        this.form.addChild(this.actionList);
        this.form.addCommand(this.cancelCommand);
        this.form.setCommandListener(this);
        // Select is taken off the form; buildScreen and setCommandsForMode decide which commands
        // it shows.
        this.form.removeCommand(this.selectCommand);
        // Computed after the panels are added; wrapText uses it for both of its wrap widths.
        this.textWidth = this.form.getWidth() - 45;
        // wrapText measures with the start row's font, so that font is set before any text is
        // wrapped.
        this.startItem.setFont(Font.getDefaultFont());
        this.form.setOverlay(null);
        // The menu panel is attached once; showPageMenu and closePageMenu only toggle its hidden
        // flag.
        this.form.attachPanel(this.menu);
    }

    // The item is built into a slot and then taken back out of it.
    private ImageItem createItem(Screen canvas, String title, Image image, String hint) {
        int index = this.createItemIndex(canvas, title, image, hint);
        Object[] slots = Slots.slots;
        ImageItem item = (ImageItem) slots[index];
        slots[index] = null;
        return item;
    }

    /**
     * Builds a row with a title, icon and hint; its select command and handler pass a selection to
     * handleCommand.
     */
    private int createItemIndex(Screen canvas, String title, Image image, String hint) {
        TitledItem item;
        (item = new TitledItem(canvas, title, image, hint, Constants.accentStyle)).setItemCommand(this.selectCommand);
        item.handler = this;
        return Slots.stash(item);
    }

    private TitledItem createButton(Screen canvas, Image image, String hint) {
        int index = this.createButtonIndex(canvas, image, hint);
        Object[] slots = Slots.slots;
        TitledItem item = (TitledItem) slots[index];
        slots[index] = null;
        return item;
    }

    /**
     * Like createItemIndex, but for an icon-only button in the check style.
     */
    private int createButtonIndex(Screen canvas, Image image, String hint) {
        TitledItem item;
        (item = new TitledItem(canvas, image, hint, Constants.checkStyle)).setItemCommand(this.selectCommand);
        item.handler = this;
        return Slots.stash(item);
    }

    /**
     * Returns null when a route request was started and screen 14 is taking over; otherwise
     * returns the form.
     */
    public final Displayable buildScreen() {
        int index = this.buildScreenIndex();
        Object[] slots = Slots.slots;
        Displayable displayable = (Displayable) slots[index];
        slots[index] = null;
        return displayable;
    }

    private final int buildScreenIndex() {
        // Every command is removed first, so each is added at most once and New route always
        // ends up last.
        this.form.removeCommand(this.demoCommand);
        this.form.removeCommand(this.stopDemoCommand);
        this.form.removeCommand(this.sendCommand);
        this.form.removeCommand(this.selectCommand);
        this.form.removeCommand(this.newRouteCommand);
        this.form.removeCommand(this.findRouteCommand);
        this.form.addCommand(this.newRouteCommand);
        this.demo = GpsSimulator.getInstance();
        Place origin;
        // Mode 1 needs an app origin that is not the GPS fix made earlier in mode 2; with that
        // fix, the GPS branch below keeps showing the GPS text. Mode 2 needs a real receiver with
        // either a timestamp or a fix.
        if ((origin = this.app.getStartPoint()) != null && (this.startMode != 2 || this.gpsStart != origin)) {
            this.startMode = 1;
            this.startItem.setText(this.wrapText(origin.getName()));
        } else if (!this.gps.useSimulator && (this.gps.timestamp != 0L || this.gps.hasFix())) {
            this.startMode = 2;
            // A position older than 60000 ms, one minute, is shown as the GPS label, a space, and
            // its formatted date and time.
            if (this.gps.timestamp < System.currentTimeMillis() - 60000L) {
                this.textBuffer.setLength(0);
                this.textBuffer.append(this.strings.getString((short) 147));
                this.textBuffer.append(' ');
                UnitFormatter.appendDateTime(this.gps.timestamp, this.textBuffer);
                this.startItem.setText(this.textBuffer.toString());
            } else {
                this.startItem.setText(this.strings.getString((short) 147));
            }
        } else {
            this.startItem.setText(this.strings.getString((short) 61));
        }
        Place destination;
        if ((destination = this.app.getEndPoint()) == null) {
            this.hasDestination = false;
            this.destinationItem.setText(this.strings.getString((short) 61));
        } else {
            this.hasDestination = true;
            this.destinationItem.setText(this.wrapText(destination.getName()));
        }
        RouteQuery route;
        // A route without legs counts as no route: it is cleared, and the time and distance texts
        // are emptied.
        if ((route = this.app.route) != null && route.getLegs() == null) {
            this.app.clearRoute();
            route = null;
        }
        if (route == null) {
            this.timeItem.setText(null);
            this.distanceItem.setText(null);
        } else {
            // Each command is removed before it is added, so it appears once, and new route is
            // moved behind the others.
            this.form.removeCommand(this.findRouteCommand);
            this.form.removeCommand(this.sendCommand);
            this.form.addCommand(this.findRouteCommand);
            this.form.addCommand(this.sendCommand);
            this.form.removeCommand(this.demoCommand);
            this.form.removeCommand(this.stopDemoCommand);
            // Only one of the two is added: the demo command with a real receiver, or the stop
            // demo command with the simulator.
            if (!this.gps.useSimulator) {
                this.form.addCommand(this.demoCommand);
            } else {
                this.form.addCommand(this.stopDemoCommand);
            }
            this.form.removeCommand(this.newRouteCommand);
            this.form.addCommand(this.newRouteCommand);
        }
        OverlayScreen formLocal;
        // A request needs an origin source and a destination. If both endpoints are the ones
        // already requested, the form is only refreshed, and send and demo are offered only when a
        // route exists.
        if (this.startMode != 0 && this.hasDestination) {
            if (RoutePlannerScreen.loadedStart == this.app.getStartPoint() && this.loadedDestination == this.app.getEndPoint()) {
                this.form.removeCommand(this.findRouteCommand);
                this.form.removeCommand(this.sendCommand);
                this.form.addCommand(this.findRouteCommand);
                if (route != null) {
                    this.form.addCommand(this.sendCommand);
                }

                this.form.removeCommand(this.demoCommand);
                this.form.removeCommand(this.stopDemoCommand);
                if (route != null) {
                    if (!this.gps.useSimulator) {
                        this.form.addCommand(this.demoCommand);
                    } else {
                        this.form.addCommand(this.stopDemoCommand);
                    }
                }

                this.form.removeCommand(this.newRouteCommand);
                this.form.addCommand(this.newRouteCommand);
                // tick refreshes time and distance before the form is shown with this screen
                // passed to the loader.
                this.tick();
                this.loader.show(this);
                formLocal = this.form;
            } else {
                // The pair is remembered before the request, so a failed request is not retried on
                // the next build while the endpoints stay the same.
                RoutePlannerScreen.loadedStart = this.app.getStartPoint();
                this.loadedDestination = this.app.getEndPoint();
                if (this.startRouteRequest()) {
                    formLocal = null;
                } else {
                    this.tick();
                    this.loader.show(this);
                    formLocal = this.form;
                }
            }
        } else {
            this.tick();
            this.loader.show(this);
            formLocal = this.form;
        }

        // formLocal is null when screen 14 took over.
        return Slots.stash(formLocal);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Inside the page menu, cancel only returns to the panels. Otherwise it also clears the
        // pick target and goes to the screen stored by setIndex.
        if (command == this.cancelCommand) {
            if (this.inPageMenu) {
                this.closePageMenu();
            } else {
                this.closePageMenu();
                this.app.pickTarget = 0;
                this.router.showScreen(this.index, false);
            }
        } else if (command == this.findRouteCommand) {
            // A route is requested only if the app can create one; requestCode 3 and returnScreen
            // 3 go with the switch to screen 14, the same values startRouteRequest sets.
            if (this.app.createRoute() != null) {
                this.app.pickTarget = 0;
                this.app.requestCode = 3;
                this.app.returnScreen = 3;
                this.router.showScreen(14, true);
            }
        } else if (command == this.newRouteCommand) {
            // A route being followed in phase 3 is stopped before its data is cleared.
            if (this.app.routeState != null && this.app.routeState.phase == 3) {
                this.app.getRouteFollower().stopRoute();
            }

            // New route clears both endpoints, the route, and all texts and commands derived from them,
            // which returns the screen to mode 0.
            this.app.currentRequest = null;
            this.app.routeModel.removeMarkers(0);
            this.app.routeModel.removeMarkers(1);
            if (this.gps.useSimulator) {
                this.demo.stop(false);
            }

            this.app.clearRoute();
            this.startMode = 0;
            this.app.setStartPoint(null);
            this.startItem.setText(this.strings.getString((short) 61));
            this.hasDestination = false;
            this.app.setEndPoint(null);
            this.loadedDestination = null;
            this.destinationItem.setText(this.strings.getString((short) 61));
            this.timeItem.setText(null);
            this.distanceItem.setText(null);
            // Only route-dependent commands are removed; new route stays on the form.
            this.form.removeCommand(this.findRouteCommand);
            this.form.removeCommand(this.sendCommand);
            this.form.removeCommand(this.demoCommand);
            this.form.removeCommand(this.stopDemoCommand);
        } else if (command == this.demoCommand) {
            // Swaps the demo command for the stop demo command before the simulation starts.
            this.setCommandsForMode(true);
            this.demo.start();
            this.app.routeModel.clearCells();
        } else if (command == this.stopDemoCommand) {
            // Stops the simulation first and then swaps stop demo back to demo; without a route
            // the commands are left as they are.
            this.demo.stop(true);
            this.setCommandsForMode(false);
        } else if (command == this.sendCommand) {
            // Sending needs a route: screen 26 opens with requestCode 6 and returnScreen 3, and
            // otherwise an alert is shown.
            if (this.app.route != null) {
                this.app.returnScreen = 3;
                this.app.requestCode = 6;
                this.router.showScreen(26, true);
            } else {
                this.router.showAlert(this.strings.getString((short) 66), this.strings.getString((short) 67));
            }
        }
    }

    /**
     * Does nothing without a route. With one, it keeps find route, new route and select once each
     * and shows exactly one of demo or stop demo.
     */
    public final void setCommandsForMode(boolean simulating) {
        if (this.app.route != null) {
            this.form.removeCommand(this.findRouteCommand);
            this.form.removeCommand(this.newRouteCommand);
            this.form.removeCommand(this.selectCommand);
            this.form.addCommand(this.findRouteCommand);
            this.form.addCommand(this.newRouteCommand);
            this.form.addCommand(this.selectCommand);
            if (simulating) {
                this.form.removeCommand(this.demoCommand);
                this.form.addCommand(this.stopDemoCommand);
            } else {
                this.form.removeCommand(this.stopDemoCommand);
                this.form.addCommand(this.demoCommand);
            }
        }

    }

    public final void handleCommand(Command command, BaseText source) {
        // Picking the origin or destination row opens the page menu and sets pickTarget to 1 or 2;
        // cancel and route requests reset it to 0.
        if (source == this.startItem) {
            // sameRow ends up true when the same row opened the menu last time, so
            // showPageMenu edits the list only when the opening row switches.
            if (this.menuForStart) {
                this.sameRow = true;
            } else {
                this.sameRow = false;
            }

            this.menuForStart = true;
            this.showPageMenu();
            this.app.pickTarget = 1;
        } else if (source == this.destinationItem) {
            if (!this.menuForStart) {
                this.sameRow = true;
            } else {
                this.sameRow = false;
            }

            this.menuForStart = false;
            this.showPageMenu();
            this.app.pickTarget = 2;
        } else if (source == this.mapButton) {
            this.router.showScreen(2, true);
        } else if (source == this.itineraryButton) {
            // Itinerary, guidance and navigation need a route; without one, a dialog is shown
            // instead.
            if (this.app.route != null) {
                this.router.showScreen(9, true);
            } else {
                this.router.showAlert(this.strings.getString((short) 74), this.strings.getString((short) 67));
            }
        } else if (source == this.guidanceButton) {
            if (this.app.route != null) {
                this.router.showScreen(21, true);
            } else {
                this.router.showAlert(this.strings.getString((short) 66), this.strings.getString((short) 67));
            }
        } else if (source == this.navigationButton) {
            if (this.app.route != null) {
                this.router.showScreen(23, true);
            } else {
                this.router.showAlert(this.strings.getString((short) 66), this.strings.getString((short) 67));
            }
        } else {
            // Any other source is a page menu entry. The menu is closed before the chosen screen
            // opens, and the cancel entry does nothing more.
            this.closePageMenu();
            if (source == this.favoritesItem) {
                this.router.showScreen(1, true);
            } else if (source == this.nameSearchItem) {
                // Name, address and category search share screen 8 and differ only by searchPage
                // 0, 1 or 2.
                this.app.searchPage = 0;
                this.router.showScreen(8, true);
            } else if (source == this.addressSearchItem) {
                this.app.searchPage = 1;
                this.router.showScreen(8, true);
            } else if (source == this.categorySearchItem) {
                this.app.searchPage = 2;
                this.router.showScreen(8, true);
            } else if (source == this.pickOnMapItem) {
                this.router.showScreen(2, true);
            } else if (source != this.cancelItem && source == this.gpsPositionItem) {
                if (!this.gps.useSimulator) {
                    if (this.app.gpsDeviceUrl == null) {
                        this.router.showMessage(this.strings.getString((short) 201), this.strings.getString((short) 202), 4);
                    } else if (this.gps.timestamp != 0L) {
                        this.app.setStartPoint(null);
                        this.startMode = 2;
                        // The displayable it returns is not used here.
                        this.buildScreen();
                    } else {
                        this.router.showAlert(this.strings.getString((short) 145), this.strings.getString((short) 146));
                    }
                } else {
                    this.router.showAlert(this.strings.getString((short) 304), this.strings.getString((short) 305));
                }
            }
        }
    }

    /**
     * Closes the page menu: restores the main and action panels and New route, which showPageMenu
     * took off, and selects the second row of the main list.
     */
    private void closePageMenu() {
        this.form.clearChildren();
        this.form.addChild(this.mainList);
        this.form.addChild(this.actionList);
        this.form.removeCommand(this.newRouteCommand);
        this.form.addCommand(this.newRouteCommand);
        // Index 1 is the destination row.
        this.mainList.setSelectedIndex(1);
        this.menu.hidden = true;
        this.inPageMenu = false;
    }

    /**
     * The GPS position entry sits at index 0 only in the origin row's menu. It is removed or reinserted
     * only when the opening row differs from last time, so repeat visits never remove it twice.
     */
    private void showPageMenu() {
        this.form.clearChildren();
        // Starting with the GPS entry present and menuForStart true: opening from the origin keeps
        // it; opening from the destination next has sameRow false and removes index 0; a second
        // destination visit changes nothing; returning to the origin reinserts it at 0.
        if (!this.menuForStart && !this.sameRow) {
            this.pageMenuList.remove(0);
        } else if (this.menuForStart && !this.sameRow) {
            this.pageMenuList.insert(0, this.gpsPositionItem);
        }

        // New route stays off while the page menu is shown; closePageMenu and buildScreen add it
        // again.
        this.form.removeCommand(this.newRouteCommand);
        this.menu.hidden = false;
        this.form.addChild(this.pageMenuList);
        // The first entry is selected, which is the GPS entry in the origin menu and favorites in
        // the destination menu.
        this.pageMenuList.setSelectedIndex(0);
        this.inPageMenu = true;
    }

    private String wrapText(String s) {
        int index = this.wrapTextIndex(s);
        Object[] slots = Slots.slots;
        String wrapped = (String) slots[index];
        slots[index] = null;
        return wrapped;
    }

    // Keeps only the first wrapped line, prefixed with a space.
    private int wrapTextIndex(String s) {
        String prefix = " ";
        String result;
        // Null gives just the single space.
        if (s == null) {
            result = prefix;
        } else {
            // The same width is passed for the first and the following lines; only ss[0] is used.
            String[] ss = TextUtil.wrap(s, this.startItem.font, this.textWidth, this.textWidth);
            result = new StringBuffer().append(prefix).append(ss[0]).toString();
        }

        return Slots.stash(result);
    }

    private boolean startRouteRequest() {
        // The simulator is stopped before a real request is built.
        if (this.gps.useSimulator) {
            this.demo.stop(false);
        }

        // In mode 2, a new GpsFix from the last position replaces the origin and is remembered as
        // gpsStart.
        if (this.startMode == 2) {
            // A recorded position becomes a GpsFix origin, labeled like the start row and with its
            // date and time when it is older than one minute. It also becomes the remembered
            // origin, so the next buildScreen sees the pair as already requested.
            if (this.gps.timestamp != 0L) {
                String s;
                if (this.gps.timestamp < System.currentTimeMillis() - 60000L) {
                    this.textBuffer.setLength(0);
                    this.textBuffer.append(this.strings.getString((short) 147));
                    this.textBuffer.append(' ');
                    UnitFormatter.appendDateTime(this.gps.timestamp, this.textBuffer);
                    s = this.textBuffer.toString();
                } else {
                    s = this.strings.getString((short) 147);
                }

                GpsFix fix = new GpsFix(s, this.strings.getString((short) 147), this.gps.latitude, this.gps.longitude, this.gps.course);
                this.app.setStartPoint(fix);
                RoutePlannerScreen.loadedStart = fix;
                this.gpsStart = fix;
            } else if (!this.gps.hasFix()) {
                this.router.showAlert(this.strings.getString((short) 145), this.strings.getString((short) 146));
                return false;
            }
        }

        // True only when screen 14 is shown, in which case buildScreen returns null instead of the
        // form.
        boolean started;
        // Endpoints too far apart and a failed route creation each end with a dialog and no
        // navigation.
        if (RouteQuery.isFarApart(this.app.getStartPoint(), this.app.getEndPoint())) {
            this.router.showAlert(this.strings.getString((short) 12), this.strings.getString((short) 13));
            started = false;
        } else if (this.app.createRoute() == null) {
            this.router.showAlert(this.strings.getString((short) 12), this.strings.getString((short) 14));
            started = false;
        } else {
            this.app.pickTarget = 0;
            this.app.requestCode = 3;
            this.app.returnScreen = 3;
            this.router.showScreen(14, true);
            started = true;
        }

        return started;
    }

    public final void setIndex(int index) {
        // Screen 14 is stored as 0, so cancel never returns to the route request screen.
        if (index == 14) {
            this.index = 0;
        } else {
            this.index = index;
        }

    }

    /**
     * Setting a value other than the app's origin makes the next buildScreen with an origin and a
     * destination request a route again.
     */
    public static final void setLoadedStart(Place record) {
        RoutePlannerScreen.loadedStart = record;
    }

    /**
     * Refreshes the remaining distance and duration from the route state. Without a route, the texts are left
     * unchanged.
     */
    public final void tick() {
        // Distance and then time are formatted into the shared textBuffer, which is reset before
        // each.
        if (this.app.route != null) {
            this.textBuffer.setLength(0);
            UnitFormatter.appendDistance(this.app.routeState.remainingDistance, this.textBuffer);
            this.distanceItem.setText(this.textBuffer.toString());
            this.textBuffer.setLength(0);
            UnitFormatter.appendDuration(this.app.routeState.remainingTime, this.textBuffer);
            this.timeItem.setText(this.textBuffer.toString());
        }

    }

    /**
     * Undoes the loader.show(this) calls made in buildScreen.
     */
    public final void release() {
        this.loader.show(null);
    }
}
