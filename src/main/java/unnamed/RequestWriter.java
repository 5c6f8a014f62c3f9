package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes one request document to the server. ServerConnection.createAttempt writes the head
 * (writeHead); each other write method adds one request element carrying the transaction id
 * "tr" + n, closes the document and flushes it, so the reply can be read right after. Values go
 * into attributes, lists into child elements; a null value leaves its attribute out:
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;&lt;request uin=".." auth_token=".." lang=".."&gt;
 * &lt;activate_request transaction_id activation_code host&gt;[&lt;server_auth crc&gt;data&lt;/server_auth&gt;]
 * &lt;search_request transaction_id type(name|address|category|near) query city region category lat lon offset count/&gt;
 * &lt;route_request transaction_id vehicle cost toll_free fast&gt;&lt;origin lat lon/&gt;&lt;destination lat lon/&gt;
 * &lt;email_request transaction_id lat lon name recipient message/&gt; or (transaction_id route_id recipient message)
 * &lt;poi_info_request transaction_id name category lat lon/&gt;
 * &lt;top_region_request transaction_id top_region_crc/&gt;
 * &lt;user_favorites_request transaction_id&gt;[&lt;known_id_list&gt;&lt;ID&gt;n&lt;/ID&gt;..]
 *   [&lt;add_favorite_list&gt;&lt;favorite name description lat lon/&gt;..][&lt;delete_favorite_id_list&gt;&lt;ID&gt;n&lt;/ID&gt;..]
 * &lt;user_show_request transaction_id/&gt;
 * &lt;user_request transaction_id nickname/&gt;
 * </pre>
 * and then &lt;/request&gt;. Coordinates are binary angles (2^32 = 360 degrees).
 */
public final class RequestWriter {

    private final Writer out;
    private final int transaction;

    public RequestWriter(OutputStream stream, String encoding, int transaction)
        throws IOException {
        out = new OutputStreamWriter(stream, encoding);
        this.transaction = transaction;
    }

    /** Starts the document; user and token are left out when null. */
    public final void writeHead(String user, String token, String lang) throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request");
        attribute("uin", user);
        attribute("auth_token", token);
        attribute("lang", lang);
        out.write('>');
        out.flush();
    }

    /** Top regions: the crc of the list the client holds. */
    public final void writeTopRegions(String crc) throws IOException {
        open("top_region_request");
        attribute("top_region_crc", crc);
        close(null);
    }

    /**
     * Favourites sync: the server ids the client knows, the favourites added on the phone and the
     * ids deleted on the phone. The reply is taken only for this transaction.
     */
    public final void writeFavoriteList(FavoriteList favorites) throws IOException {
        ObjectList known = new ObjectList();
        ObjectList added = new ObjectList();
        ObjectList removed = new ObjectList();
        // syncRecords fills the ids deleted on the phone first and the server ids it holds last
        favorites.syncRecords(transaction, removed, added, known);
        open("user_favorites_request");
        out.write('>');
        idList("known_id_list", known);
        if (added.size > 0) {
            out.write("<add_favorite_list>");
            for (int i = 0; i < added.size; i++) {
                Favorite item = (Favorite) added.get(i);
                out.write("<favorite");
                attribute("name", item.name);
                attribute("description", item.details);
                attribute("lat", item.x);
                attribute("lon", item.y);
                out.write("/>");
            }
            out.write("</add_favorite_list>");
        }
        idList("delete_favorite_id_list", removed);
        close("user_favorites_request");
    }

    /** The user profile. */
    public final void writeUserShow() throws IOException {
        open("user_show_request");
        close(null);
    }

    /** A change of the user's nickname. */
    public final void writeNickname(UserRights user) throws IOException {
        open("user_request");
        attribute("nickname", user.nickname);
        close(null);
    }

    /** An anonymous activation, with the server-auth pair when the client has one. */
    public final void writeAnonymousActivation(String crc, String data) throws IOException {
        writeActivation(null, null, crc, data);
    }

    /** An activation with the code and host the application was given. */
    public final void writeActivation(String code, String host, String crc, String data)
        throws IOException {
        open("activate_request");
        attribute("activation_code", code);
        attribute("host", host);
        if (data != null) {
            out.write("><server_auth");
            attribute("crc", crc);
            out.write('>');
            text(data);
            out.write("</server_auth>");
            close("activate_request");
        } else {
            close(null);
        }
    }

    /**
     * A search for count results from offset; offset 0 starts the search again, any other asks
     * for more results.
     */
    public final void writeSearch(SearchRequest search, int offset, int count) throws IOException {
        search.advanceSequence(transaction, offset > 0);
        open("search_request");
        attribute("type", search.kind);
        attribute("query", search.name);
        attribute("city", search.city);
        if (search.region != null) {
            attribute("region", search.region.id);
        }
        if (search.category != null) {
            attribute("category", search.category.key);
        }
        if (search.near != null) {
            attribute("lat", search.near.getLatitude());
            attribute("lon", search.near.getLongitude());
        }
        attribute("offset", offset);
        attribute("count", count);
        close(null);
    }

    /** A route between the query's two end points with the route options of AppState. */
    public final void writeRoute(RouteQuery route) throws IOException {
        AppState state = AppState.getInstance();
        route.advanceSequence(transaction);
        open("route_request");
        attribute("vehicle", state.getVehicleType());
        attribute("cost", state.getRouteCostKey());
        attribute("toll_free", state.isTollFree() ? "true" : "false");
        attribute("fast", state.isFastRoute() ? "true" : "false");
        out.write("><origin");
        attribute("lat", route.start.getLatitude());
        attribute("lon", route.start.getLongitude());
        out.write("/><destination");
        attribute("lat", route.end.getLatitude());
        attribute("lon", route.end.getLongitude());
        out.write("/>");
        close("route_request");
    }

    /** An e-mail about a point. */
    public final void writeEmail(int lat, int lon, String name, String recipient, String message)
        throws IOException {
        open("email_request");
        attribute("lat", lat);
        attribute("lon", lon);
        attribute("name", name);
        attribute("recipient", recipient);
        attribute("message", message);
        close(null);
    }

    /** An e-mail about a route the server has planned. */
    public final void writeRouteEmail(RouteQuery route, String recipient, String message)
        throws IOException {
        open("email_request");
        attribute("route_id", route.requestId);
        attribute("recipient", recipient);
        attribute("message", message);
        close(null);
    }

    /** The details of a place from a search result. */
    public final void writePlaceInfo(PoiEntry place) throws IOException {
        open("poi_info_request");
        attribute("name", place.text);
        attribute("category", place.category);
        attribute("lat", place.lat);
        attribute("lon", place.lon);
        close(null);
    }

    private void open(String element) throws IOException {
        out.write('<');
        out.write(element);
        attribute("transaction_id", "tr" + transaction);
    }

    /** Ends the element (an empty one when element is null), the document, and flushes. */
    private void close(String element) throws IOException {
        if (element == null) {
            out.write("/>");
        } else {
            out.write("</");
            out.write(element);
            out.write('>');
        }
        out.write("</request>");
        out.flush();
    }

    private void idList(String element, ObjectList ids) throws IOException {
        if (ids.size > 0) {
            out.write('<');
            out.write(element);
            out.write('>');
            for (int i = 0; i < ids.size; i++) {
                out.write("<ID>");
                text(String.valueOf(ids.get(i)));
                out.write("</ID>");
            }
            out.write("</");
            out.write(element);
            out.write('>');
        }
    }

    private void attribute(String name, int value) throws IOException {
        attribute(name, Integer.toString(value));
    }

    private void attribute(String name, String value) throws IOException {
        if (value != null) {
            out.write(' ');
            out.write(name);
            out.write("=\"");
            text(value);
            out.write('"');
        }
    }

    /** Writes text with the XML special characters as entities. */
    private void text(String value) throws IOException {
        int n = value.length();
        for (int i = 0; i < n; i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    out.write("&amp;");
                    break;
                case '<':
                    out.write("&lt;");
                    break;
                case '>':
                    out.write("&gt;");
                    break;
                case '"':
                    out.write("&quot;");
                    break;
                default:
                    out.write(c);
                    break;
            }
        }
    }
}
