package unnamed;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public final class NavigationHandler
        extends BaseScreen
        implements MenuCommands {
    private Hashtable menuLabels;

    /**
     * Starts with the same defaults resetParams uses, zoom 3 and zero coordinates, then builds the
     * label table.
     */
    public NavigationHandler() {
        this.menuLabels = null;
        this.placeName = "";
        this.placeDesc = "";
        this.action = null;
        this.latitude = 0;
        this.longitude = 0;
        this.zoom = 3;

        this.initMenu();
    }

    /**
     * The menu created in ensureBrowser receives this table and looks keys up by name. "params"
     * holds the query as it was when this screen was built.
     */
    private void initMenu() {
        this.menuLabels = new Hashtable();
        this.menuLabels.put("menuBackgroundColor", Constants.tabStyle.getInteger(16));
        this.menuLabels.put("menuFontColor", new Integer(Constants.tabStyle.textColor));
        this.menuLabels.put("menuFont", Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        this.menuLabels.put("menuCmdBack", strings.getString((short) 330));
        this.menuLabels.put("menuCmdCancel", strings.getString((short) 331));
        this.menuLabels.put("menuCmdClose", strings.getString((short) 332));
        this.menuLabels.put("menuCmdEdit", strings.getString((short) 333));
        this.menuLabels.put("menuCmdMainPage", strings.getString((short) 334));
        this.menuLabels.put("menuCmdNext", strings.getString((short) 335));
        this.menuLabels.put("menuCmdOpen", strings.getString((short) 336));
        this.menuLabels.put("menuCmdRefresh", strings.getString((short) 337));
        this.menuLabels.put("menuCmdSelect", strings.getString((short) 338));
        this.menuLabels.put("statusLoading", strings.getString((short) 339));
        this.menuLabels.put("menuOptions", strings.getString((short) 340));
        this.menuLabels.put("params", buildParams());

        // Every construction pushes serviceUrl onto the shared history, so building this screen
        // twice pushes it twice.
        NavigationHistory.getInstance().push(serviceUrl);
    }

    public final void onMenuCommand(Command menuCommand) {
        if (menuCommand == MenuCommands.backCommand)
            goMainMenu();
    }

    public final void handleUrl(String url) {
        if ((url.startsWith("wf://")) || (url.startsWith("callto://"))) {
            String query;
            int prefixLength;
            int queryStart;
            String rest;
            if (url.startsWith("callto://")) {
                prefixLength = 9;
                rest = url.substring(prefixLength, url.length());
                query = "tel:" + rest;
                router.openUrl(query);

                return;
            }

            prefixLength = 5;

            // Without '?', queryStart is set to the end, so the whole rest becomes the target and
            // query stays null.
            if ((queryStart = (rest = url.substring(prefixLength, url.length())).indexOf('?')) < 0) {
                queryStart = rest.length();
            }

            String target = rest.substring(0, queryStart);
            query = null;
            if (queryStart != rest.length()) {
                query = rest.substring(queryStart + 1, rest.length());
            }
            navigate(target, takeParams(query));
        }
    }

    /**
     * Only entries whose '=' comes after at least one character are read, and unmatched names are
     * skipped; "icon" is accepted but has no effect. Later entries win, so "lat" and "wgs84lat"
     * both write latitude and the last one counts. A value that does not parse throws
     * NumberFormatException out of this method.
     */
    private void parseParams(ObjectList params) {
        for (int i = 0; i < params.size; i++) {
            String param = (String) params.get(i);
            int equalsPos;
            if ((equalsPos = param.indexOf('=')) > 0) {
                String pname = param.substring(0, equalsPos);
                String pvalue = param.substring(equalsPos + 1, param.length());
                // Float values are cast to int, truncating toward zero, so "lat=12.9" gives 12;
                // the wgs84 forms are first multiplied by the fixed factor 1.1930465E07.
                if ("lat".equals(pname))
                    latitude =
                            (int) Float.parseFloat(pvalue);
                else if ("lon".equals(pname))
                    longitude =
                            (int) Float.parseFloat(pvalue);
                else if ("wgs84lat".equals(pname))
                    latitude =
                            (int) (1.1930465E07F * Float.parseFloat(pvalue));
                else if ("wgs84lon".equals(pname))
                    longitude =
                            (int) (1.1930465E07F * Float.parseFloat(pvalue));
                else if ("action".equals(pname))
                    action = pvalue;
                else if ("name".equals(pname))
                    placeName = pvalue;
                else if ("desc".equals(pname))
                    placeDesc = pvalue;
                else if ("zoom".equals(pname)) {
                    zoom = Integer.parseInt(pvalue);
                    // Values above 5 become 5, so zoom=9 gives 5; smaller values are kept as
                    // parsed.
                    if (zoom > 5)
                        zoom = 5;
                } else if ("icon".equals(pname))
                    ;
            }
        }
    }

    private void resetParams() {
        action = null;
        placeDesc = "";
        placeName = "";
        latitude = 0;
        longitude = 0;
        zoom = 3;
    }

    private void navigate(String target, ObjectList params) {
        // The reset comes first, so a URL without lat or lon leaves them at 0 instead of values
        // from an earlier URL.
        resetParams();

        if (params != null) {
            parseParams(params);
        }
        // An unknown target changes nothing beyond the reset fields.
        if ("mapview".equals(target))
            showMap();
        else if ("route".equals(target))
            addRoute();
        else if ("favorite".equals(target))
            addFavorite();
        else if ("mainmenu".equals(target)) {
            // goMainMenu shows the screen held in router.screenId again, and then screen 0 is
            // shown.
            goMainMenu();
            router.showScreen(0, false);
        }
    }

    private void addFavorite() {
        // Any action other than "add" shows no screen.
        if ("add".equals(action)) {
            GpsFix point = new GpsFix(placeName, placeDesc, latitude, longitude, (short) 0);
            app2.editedPoint = point;
            router.showScreen(6, false);
        }
    }

    private void addRoute() {
        GpsFix point = new GpsFix(placeName, "", latitude, longitude, (short) 0);

        if ("dest".equals(action)) {
            app2.setEndPoint(point);
        } else if ("orig".equals(action)) {
            app2.setStartPoint(point);
        } else if ("navto".equals(action)) {
            // "navto" clears the start point and sets only the destination.
            app2.setStartPoint((Place) null);
            app2.setEndPoint(point);
        }
        // Screen 3 is shown for every action, including one not matched above.
        router.showScreen(3, false);
    }

    private void showMap() {
        Navigation nav = app2.routeModel;
        // The marker is added at the parsed coordinates, and zoom is applied after the switch to
        // screen 2.
        nav.addMarker(latitude, longitude, 2, true);

        router.showScreen(2, false);
        nav.applyZoom((byte) zoom);
    }

    // Splits a query on "&amp;" separators and turns "%20" into spaces.
    private ObjectList takeParams(String query) {
        // Returns null when the query is null or has no name before '='. Example:
        // "name=a%20b&amp;zoom=4" gives "name=a b" and "zoom=4".
        if (query == null) {
            return null;
        }
        String separator = "&amp;";
        String space = "%20";
        if (query.indexOf('=') <= 0) {
            return null;
        }
        ObjectList params = new ObjectList();
        // A closing separator lets the loop split and decode the last parameter too; what is
        // left after it is empty, which parseParams skips.
        query = query + separator;
        StringBuffer buffer = new StringBuffer();
        int end = query.indexOf(separator);
        int start = 0;
        // Each pass cuts one parameter from start up to the next separator and then sets start to
        // end + 1 for the next search.
        for (; end > 0; end = query.indexOf(separator, start)) {
            if (start > 0) {
                // start was end + 1, so adding 4 more lands just after "&amp;".
                start = start + separator.length() - 1;
            }
            String param = query.substring(start, end);
            int spacePos = param.indexOf(space);
            buffer.setLength(0);
            int pos = 0;
            // Replaces each "%20" with one space: "a%20b%20c" collects "a " and "b ", and the rest
            // appends "c". A "%20" at index 0 leaves spacePos at 0, so that parameter is kept as
            // it is.
            while (spacePos > 0) {
                int next = param.indexOf(space, pos);
                String part = param.substring(pos, next);
                pos = next + space.length();
                spacePos = param.indexOf(space, pos);
                buffer.append(part);
                buffer.append(" ");
            }
            if (buffer.length() > 0) {
                buffer.append(param.substring(pos, param.length()));
                param = buffer.toString();
            }
            params.add(param);
            start = end + 1;
        }
        // start is end + 1 of the closing separator, so lastStart lands at the end of query. With
        // start 0, when the first separator is at index 0, the whole query is taken.
        int lastStart = start > 0 ? start + separator.length() - 1 : 0;
        params.add(query.substring(lastStart, query.length()));
        return params;
    }

    public final Displayable buildScreen() {
        return null;
    }

    private int latitude;
    private int longitude;
    private int zoom;
    private String placeName;
    private String placeDesc;
    private String action;
    /**
     * Computed once when the class initializes, so the user name and language in it are those
     * current at that moment.
     */
    public static String serviceUrl = "http://service-host.example" + buildParams();

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Returns a query that starts with "?" so it can follow a base URL directly, as in infoUrl +
     * "?u=...&s=eu&l=...&c=...&v=...". The user name, client id and version go through
     * ServerConnection.urlEncode with the buffer, and the language code is appended as is. Pairs
     * here are joined with "&", not the "&amp;" that takeParams splits on.
     */
    public static final String buildParams() {
        StringBuffer params = new StringBuffer(100);
        params.append("?u=");
        ServerConnection.urlEncode(RmsStorage.getInstance().getUserName(), params);

        params.append("&s=eu");
        params.append("&l=");
        params.append(app2.language.code);

        params.append("&c=");
        String clientId = "your-client-id";
        ServerConnection.urlEncode(clientId, params);

        params.append("&v=");
        String version = "6.3.21";
        ServerConnection.urlEncode(version, params);

        return params.toString();
    }

    /**
     * A ConnectionNotFoundException is printed and swallowed, so the caller gets no failure
     * signal.
     */
    public final void openUrl(String url) {
        try {
            ((MIDlet) router.midlet).platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String infoUrl = "http://service-host.example/show_info.php";

    /**
     * Creates the Browser when none exists or showCanvas() returns false, and points its link handler
     * back here. Returns true only when it did so.
     */
    private boolean ensureBrowser() {
        if ((Browser.getInstance() == null) || (!Browser.getInstance().showCanvas())) {
            Browser.getInstance(router.midlet, menuLabels);
            Browser.getInstance().linkHandler = this;
            return true;
        }
        return false;
    }

    public final void openServiceUrl() {
        // The calls below rely on ensureBrowser having created the instance.
        if (Browser.getInstance() == null) ensureBrowser();
        String url = serviceUrl;
        boolean reload = true;
        Browser.getInstance().openUrl(url, reload, false);
        Browser.getInstance().showCanvas();
    }

    /**
     * With lat 100 and lon 200 the URL is infoUrl + buildParams() + "&lat=100&lon=200", opened
     * with reload true.
     */
    public final void openInfoAt(int lat, int lon) {
        StringBuffer url = new StringBuffer();
        url.append(infoUrl);
        String p = buildParams();
        url.append(p);
        url.append("&lat=");
        url.append(lat);
        url.append("&lon=");
        url.append(lon);

        if (Browser.getInstance() == null) ensureBrowser();
        String iurl = url.toString();
        Browser.getInstance().openUrl(iurl, true, false);
        Browser.getInstance().showCanvas();
    }

    public final void goMainMenu() {
        router.showScreen(router.screenId, false);
    }
}
