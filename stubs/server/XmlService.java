/*
 * Answers XML request documents in memory: answer parses the body, takes the root's first child
 * element as the request, checks the user by the root's uin and auth_token, and dispatches on the
 * request's tag name to a handler that builds the reply with the nested Xml writer. Users,
 * activation codes, stored routes and favourites live in maps that last as long as the object, and
 * answer locks the instance, so requests are handled one at a time. An empty uin gets status -209,
 * and a known uin with a different token gets -208 with the stored token. An unknown non-empty uin
 * is registered on the spot with the token it sent. route stores each route under an id R1, R2 and
 * so on, and email looks that id up, so a route request must come before an email about it.
 * Favourite sync merges the ids the phone reports with the user's set, gives new favourites ids
 * above every id seen so far, and replies with what each side lacks.
 */
package server;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import server.Places.City;
import server.Places.Place;
import server.Places.Region;

/**
 * The XML service of the stand-in: reads one request document (see StandInServer's header for its
 * element names) and computes the reply from the data and the state it keeps (users, routes,
 * favourites). Replies are compact UTF-8 XML in the layouts ReplyParser reads.
 */
final class XmlService {

    /** Turn numbers of route steps: start, destination (the program's), left and right (ours). */
    static final int TURN_START = 29, TURN_ARRIVE = 27, TURN_LEFT = 2, TURN_RIGHT = 3;

    static final class User {
        String uin, token, nickname;
        /** Taken on from a request, not activated here: its phone may hold favourites from before. */
        boolean adopted;
        final Map<Integer, Favorite> favorites = new TreeMap<Integer, Favorite>();
    }

    static final class Favorite {
        int id, lat, lon;
        String name, description;
    }

    static final class Route {
        String id, vehicle, from, to;
        int[] lat, lon;
        int distance, seconds;
    }

    private final Places data;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> codeUsers = new HashMap<String, String>();
    final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final Random random = new Random();
    private int userCount, favoriteCount;

    XmlService(Places data) {
        this.data = data;
    }

    synchronized User user(String uin) {
        return uin == null ? null : users.get(uin);
    }

    synchronized List<Route> routes() {
        return new ArrayList<Route>(routes.values());
    }

    /**
     * The reply to a request document, the content of the reply's root element; a summary for the
     * log goes into note[0].
     */
    synchronized String answer(byte[] body, String[] note) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Element request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
            .getDocumentElement();
        Element r = firstChild(request, null);
        if (r == null) {
            return status(-1, "empty request", null);
        }
        String name = r.getTagName();
        String tr = r.getAttribute("transaction_id");
        note[0] = name + " " + tr;
        if (name.equals("activate_request")) {
            return activate(r, tr, note);
        }
        String uin = request.getAttribute("uin");
        User u = users.get(uin);
        if (uin.length() == 0) {
            return status(-209, "not activated", null);
        }
        if (u == null) {
            // Users live as long as the stand-in runs; a user it does not know is taken on.
            u = newUser(uin);
            u.token = request.getAttribute("auth_token");
            u.adopted = true;
        } else if (!u.token.equals(request.getAttribute("auth_token"))) {
            return status(-208, "new token", u.token);
        }
        if (name.equals("search_request")) {
            return search(r, tr, note);
        } else if (name.equals("route_request")) {
            return route(r, tr, note);
        } else if (name.equals("email_request")) {
            return email(r, u, note);
        } else if (name.equals("poi_info_request")) {
            return poiInfo(r);
        } else if (name.equals("top_region_request")) {
            return topRegions(r);
        } else if (name.equals("user_favorites_request")) {
            return favorites(r, tr, u, note);
        } else if (name.equals("user_show_request")) {
            return new Xml().open("user_show_reply", "transaction_id", tr).open("USER")
                .text("user_id", u.uin).text("nickname", u.nickname).close().close().done();
        } else if (name.equals("user_request")) {
            String nickname = r.getAttribute("nickname").trim();
            if (nickname.length() == 0) {
                return status(-4, "no nickname", null);
            }
            u.nickname = nickname;
            note[0] += " nickname " + nickname;
            return new Xml().open("user_reply", "transaction_id", tr).text("status_code", "0")
                .text("message", "ok").close().done();
        }
        return status(-1, "unknown request " + name, null);
    }

    /** An anonymous start or the code from WF-Activation; the same code gives the same user. */
    private String activate(Element r, String tr, String[] note) {
        String code = r.getAttribute("activation_code").trim();
        User u = code.length() > 0 ? users.get(codeUsers.get(code)) : null;
        if (u == null) {
            u = newUser("u" + (1000 + ++userCount));
            if (code.length() > 0) {
                codeUsers.put(code, u.uin);
            }
        }
        u.token = token();
        note[0] += (code.length() > 0 ? " code " + code : " anonymous") + " -> " + u.uin;
        return new Xml().open("activate_reply", "transaction_id", tr, "uin", u.uin)
            .text("auth_token", u.token).close().done();
    }

    private String search(Element r, String tr, String[] note) {
        String kind = r.getAttribute("type");
        String query = Places.fold(r.getAttribute("query"));
        String category = r.getAttribute("category");
        final boolean near = kind.equals("near") && r.hasAttribute("lat");
        final int lat = near ? Integer.parseInt(r.getAttribute("lat")) : 0;
        final int lon = near ? Integer.parseInt(r.getAttribute("lon")) : 0;
        int offset = Math.max(0, number(r, "offset", 0));
        int count = Math.min(50, Math.max(1, number(r, "count", 20)));
        Xml x = new Xml().open("search_reply", "transaction_id", tr);
        List<City> cities = null;
        String cityText = r.getAttribute("city").trim();
        if (cityText.length() > 0 && !near) {
            cities = data.findCities(cityText);
            if (cities.size() > 1) {
                x.open("search_area_list", "numberitems", "" + cities.size(),
                    "total_numberitems", "" + cities.size());
                for (City c : cities) {
                    x.open("search_area", "search_area_type", "1").text("name", c.name)
                        .text("description", c.key).text("location_name", c.district).close();
                }
                note[0] += " city " + cityText + ": " + cities.size() + " areas";
                // no search_item_list: the program shows its area chooser only when the reply has none
                return x.close().close().done();
            }
        }
        Region region = null;
        for (Region g : data.regions) {
            if (g.id.equals(r.getAttribute("region"))) {
                region = g;
            }
        }
        List<Place> found = new ArrayList<Place>();
        Set<String> addresses = new TreeSet<String>();
        for (Place p : data.places) {
            boolean match;
            if (kind.equals("address")) {
                match = Places.fold(p.address).contains(query) && addresses.add(p.address);
            } else {
                match = Places.fold(p.name).contains(query);
            }
            match &= category.length() == 0 || category.equalsIgnoreCase(p.category);
            match &= cities == null || cities.contains(p.city);
            match &= region == null || (p.lat <= region.north && p.lat >= region.south
                && p.lon <= region.east && p.lon >= region.west);
            match &= !near || Places.distance(lat, lon, p.lat, p.lon) <= 5000;
            if (match) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            public int compare(Place a, Place b) {
                if (near) {
                    return Double.compare(Places.distance(lat, lon, a.lat, a.lon),
                        Places.distance(lat, lon, b.lat, b.lon));
                }
                return Places.fold(a.name).compareTo(Places.fold(b.name));
            }
        });
        int end = Math.min(found.size(), offset + count);
        x.open("search_item_list", "numberitems", "" + Math.max(0, end - offset),
            "total_numberitems", "" + found.size());
        for (int i = offset; i < end; i++) {
            Place p = found.get(i);
            if (kind.equals("address")) {
                item(x, 3, p.address, p.category, p.city.name, p.lat, p.lon);
            } else {
                String where = near ? Places.distanceText(Places.distance(lat, lon, p.lat, p.lon))
                    : p.address + ", " + p.city.name;
                item(x, 1, p.name, p.category, where, p.lat, p.lon);
            }
        }
        note[0] += " " + kind + " '" + query + "': " + Math.max(0, end - offset) + " of " + found.size();
        return x.close().close().done();
    }

    private static void item(Xml x, int type, String name, String category, String where, int lat,
                             int lon) {
        x.open("search_item", "search_item_type", "" + type).text("name", name)
            .text("category", category).text("location_name", where)
            .text("lat", "" + lat).text("lon", "" + lon).close();
    }

    /**
     * A route through the streets of a grid: along the origin's latitude to half way, across to
     * the destination's latitude, and on to the destination.
     */
    private String route(Element r, String tr, String[] note) {
        Element from = firstChild(r, "origin");
        Element to = firstChild(r, "destination");
        if (from == null || to == null) {
            return status(-4, "origin and destination needed", null);
        }
        int[] a = {Integer.parseInt(from.getAttribute("lat")), Integer.parseInt(from.getAttribute("lon"))};
        int[] b = {Integer.parseInt(to.getAttribute("lat")), Integer.parseInt(to.getAttribute("lon"))};
        int middle = (int) (((long) a[1] + b[1]) / 2);
        List<int[]> points = new ArrayList<int[]>();
        for (int[] p : new int[][] {a, {a[0], middle}, {b[0], middle}, b}) {
            int[] last = points.isEmpty() ? null : points.get(points.size() - 1);
            if (last == null || last[0] != p[0] || last[1] != p[1]) {
                points.add(p);
            }
        }
        if (points.size() == 1) {
            points.add(b);
        }
        String vehicle = r.getAttribute("vehicle").length() > 0 ? r.getAttribute("vehicle") : "passengercar";
        double speed = vehicle.equals("pedestrian") ? 5 : 40;
        if (!vehicle.equals("pedestrian") && "true".equals(r.getAttribute("fast"))) {
            speed *= 1.25;
        }
        speed /= 3.6;
        Route route = new Route();
        route.id = "R" + (routes.size() + 1);
        route.vehicle = vehicle;
        route.lat = new int[points.size()];
        route.lon = new int[points.size()];
        for (int i = 0; i < points.size(); i++) {
            route.lat[i] = points.get(i)[0];
            route.lon[i] = points.get(i)[1];
        }
        Place start = data.nearest(a[0], a[1], 150, null);
        Place end = data.nearest(b[0], b[1], 150, null);
        route.from = start != null ? start.name : Places.position(a[0], a[1]);
        route.to = end != null ? end.name : Places.position(b[0], b[1]);
        Xml steps = new Xml();
        for (int i = 0; i < points.size(); i++) {
            int[] p = points.get(i);
            int turn = i == 0 ? TURN_START : i == points.size() - 1 ? TURN_ARRIVE : turn(points, i);
            String road = street(points, Math.min(i, points.size() - 2));
            String text = turn == TURN_START ? "Start at " + route.from + " on " + road
                : turn == TURN_ARRIVE ? "Arrive at " + route.to
                : (turn == TURN_LEFT ? "Turn left onto " : "Turn right onto ") + road;
            steps.open("STEP", "drive_on_right_side", "true").text("description", text)
                .text("turn", "" + turn);
            int[] q = p;
            if (i > 0) {
                q = points.get(i - 1);
                int metres = (int) Math.round(Places.distance(q[0], q[1], p[0], p[1]));
                int seconds = (int) Math.round(metres / speed);
                route.distance += metres;
                route.seconds += seconds;
                steps.text("distance", "" + metres).text("time", "" + seconds);
            }
            steps.text("roadname", road).box(Math.max(p[0], q[0]), Math.min(p[0], q[0]),
                Math.max(p[1], q[1]), Math.min(p[1], q[1]))
                .open("position_item").text("node", "" + p[0]).text("link", "" + p[1]).close()
                .close();
        }
        routes.put(route.id, route);
        int n = Math.max(a[0], b[0]), s = Math.min(a[0], b[0]);
        int e = Math.max(a[1], b[1]), w = Math.min(a[1], b[1]);
        Xml x = new Xml().open("route_reply", "transaction_id", tr, "route_id", route.id).open("SUMMARY")
            .text("total_distance_nbr", "" + route.distance)
            .text("total_time", String.format(Locale.ROOT, "%d:%02d:%02d", route.seconds / 3600,
                route.seconds / 60 % 60, route.seconds % 60))
            .text("average_speed_nbr", String.format(Locale.ROOT, "%.2f",
                route.seconds == 0 ? 0.0 : (double) route.distance / route.seconds))
            .text("routing_vehicle", vehicle).box(n, s, e, w).close();
        x.open("ORIGIN");
        item(x, 3, route.from, start != null ? start.category : "Position",
            start != null ? start.address : Places.position(a[0], a[1]), a[0], a[1]);
        x.close().open("DEST");
        item(x, 3, route.to, end != null ? end.category : "Position",
            end != null ? end.address : Places.position(b[0], b[1]), b[0], b[1]);
        x.close().open("STEPS").raw(steps.done()).close();
        note[0] += " " + route.id + " " + vehicle + " " + route.distance + " m " + route.seconds + " s";
        return x.close().done();
    }

    /** Left or right at point i, from the sign of the cross product of the legs (east = +x). */
    private static int turn(List<int[]> points, int i) {
        int[] p = points.get(i - 1), q = points.get(i), s = points.get(i + 1);
        double cross = (double) (q[1] - p[1]) * (s[0] - q[0]) - (double) (q[0] - p[0]) * (s[1] - q[1]);
        return cross > 0 ? TURN_LEFT : TURN_RIGHT;
    }

    /** The street of the place nearest to the middle of leg i. */
    private String street(List<int[]> points, int i) {
        if (points.size() < 2) {
            i = 0;
        }
        int[] p = points.get(i), q = points.get(Math.min(i + 1, points.size() - 1));
        Place near = data.nearest((int) (((long) p[0] + q[0]) / 2), (int) (((long) p[1] + q[1]) / 2),
            Double.MAX_VALUE, null);
        return near != null ? near.street() : "road";
    }

    private String email(Element r, User u, String[] note) {
        String recipient = r.getAttribute("recipient").trim();
        if (recipient.indexOf('@') < 1) {
            return status(-4, "no recipient address", null);
        }
        String subject;
        StringBuilder body = new StringBuilder(r.getAttribute("message"));
        if (r.hasAttribute("route_id")) {
            Route route = routes.get(r.getAttribute("route_id"));
            if (route == null) {
                return status(-4, "unknown route", null);
            }
            subject = "Route from " + route.from + " to " + route.to;
            body.append("\n").append(subject).append(": ").append(Places.distanceText(route.distance))
                .append(", ").append(route.seconds / 60).append(" min by ").append(route.vehicle);
        } else {
            int lat = number(r, "lat", 0), lon = number(r, "lon", 0);
            subject = r.getAttribute("name");
            body.append("\n").append(subject).append(": ").append(Places.position(lat, lon));
        }
        StandInServer.Mail mail = new StandInServer.Mail(u.uin, recipient, subject, body.toString());
        StandInServer.record(mail);
        note[0] += " " + mail;
        return new Xml().open("email_reply").text("status_code", "0").text("message", "ok")
            .close().done();
    }

    private String poiInfo(Element r) {
        int lat = number(r, "lat", 0), lon = number(r, "lon", 0);
        Place p = null;
        for (Place q : data.places) {
            if (q.name.equals(r.getAttribute("name")) && Places.distance(lat, lon, q.lat, q.lon) < 1000) {
                p = q;
            }
        }
        if (p == null) {
            p = data.nearest(lat, lon, 100, null);
        }
        if (p == null) {
            return status(-4, "no place there", null);
        }
        List<String[]> fields = new ArrayList<String[]>();
        fields.add(new String[] {"4", "Address", p.address + ", " + p.city.name});
        if (p.phone != null) {
            fields.add(new String[] {"0", "Phone", p.phone});
        }
        if (p.note != null) {
            fields.add(new String[] {"2", "Info", p.note});
        }
        fields.add(new String[] {"4", "Position", Places.position(p.lat, p.lon)});
        Place next = data.nearest(p.lat, p.lon, Double.MAX_VALUE, p);
        if (next != null) {
            fields.add(new String[] {"4", "Nearby", next.name + ", "
                + Places.distanceText(Places.distance(p.lat, p.lon, next.lat, next.lon))});
        }
        // ReplyParser hands the first element on to nothing and the second becomes the row's
        // description, which the details screen shows as the name: the name goes second.
        Xml x = new Xml().open("poi_info_reply").open("INFO", "numberfields", "" + fields.size())
            .text("category", p.category).text("name", p.name);
        for (String[] f : fields) {
            x.open("info_field", "info_type", f[0]).text("label", f[1]).text("value", f[2]).close();
        }
        return x.close().close().done();
    }

    private String topRegions(Element r) {
        Xml x = new Xml().open("top_region_reply", "top_region_crc", data.regionCrc);
        if (data.regionCrc.equals(r.getAttribute("top_region_crc"))) {
            return x.open("top_region_crc_ok").close().close().done();
        }
        x.open("LIST", "numberitems", "" + data.regions.size());
        for (Region g : data.regions) {
            x.open("REGION").text("top_region_id", g.id).text("name_node", g.name)
                .box(g.north, g.south, g.east, g.west).close();
        }
        return x.close().close().done();
    }

    /**
     * known_id_list: the ids the phone holds; add_favorite_list: favourites new on the phone;
     * delete_favorite_id_list: ids deleted on the phone. The reply adds what the phone lacks
     * (the new ones with their ids) and deletes the known ids the user no longer has.
     */
    private String favorites(Element r, String tr, User u, String[] note) {
        Set<Integer> known = ids(firstChild(r, "known_id_list"));
        for (Integer id : known) {
            // New ids stay above every id a phone holds; a user taken on keeps what its phone has.
            favoriteCount = Math.max(favoriteCount, id);
            if (u.adopted && !u.favorites.containsKey(id)) {
                Favorite f = new Favorite();
                f.id = id;
                u.favorites.put(id, f);
            }
        }
        u.adopted = false;
        for (Integer id : ids(firstChild(r, "delete_favorite_id_list"))) {
            u.favorites.remove(id);
        }
        Element added = firstChild(r, "add_favorite_list");
        for (Element e = firstChild(added, "favorite"); e != null; e = next(e, "favorite")) {
            Favorite f = new Favorite();
            f.id = ++favoriteCount;
            f.name = e.getAttribute("name");
            f.description = e.getAttribute("description");
            f.lat = number(e, "lat", 0);
            f.lon = number(e, "lon", 0);
            u.favorites.put(f.id, f);
        }
        Xml adds = new Xml(), deletes = new Xml();
        int addCount = 0, deleteCount = 0;
        for (Favorite f : u.favorites.values()) {
            if (!known.contains(f.id)) {
                adds.open("favorite", "id", "" + f.id, "name", f.name, "description", f.description)
                    .open("POS").text("lat", "" + f.lat).text("lon", "" + f.lon).close().close();
                addCount++;
            }
        }
        for (Integer id : known) {
            if (!u.favorites.containsKey(id)) {
                deletes.text("ID", "" + id);
                deleteCount++;
            }
        }
        Xml x = new Xml().open("user_favorites_reply", "transaction_id", tr);
        if (addCount > 0) {
            x.open("add_favorite_list").raw(adds.done()).close();
        }
        if (deleteCount > 0) {
            x.open("delete_favorite_id_list").raw(deletes.done()).close();
        }
        note[0] += " " + u.favorites.size() + " kept, " + addCount + " sent, " + deleteCount + " deleted";
        return x.close().done();
    }

    private User newUser(String uin) {
        User u = new User();
        u.uin = uin;
        u.nickname = uin;
        users.put(uin, u);
        return u;
    }

    private String token() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }

    /** An envelope-level result: status_code, message and maybe a new token. */
    static String status(int code, String message, String token) {
        Xml x = new Xml().text("status_code", "" + code).text("message", message);
        if (token != null) {
            x.text("auth_token", token);
        }
        return x.done();
    }

    private static int number(Element e, String attribute, int fallback) {
        String value = e.getAttribute(attribute).trim();
        return value.length() == 0 ? fallback : Integer.parseInt(value);
    }

    private static Set<Integer> ids(Element list) {
        Set<Integer> ids = new TreeSet<Integer>();
        for (Element e = firstChild(list, "ID"); e != null; e = next(e, "ID")) {
            ids.add(Integer.valueOf(e.getTextContent().trim()));
        }
        return ids;
    }

    private static Element firstChild(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        Node n = parent.getFirstChild();
        while (n != null && !(n instanceof Element && (name == null || n.getNodeName().equals(name)))) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element next(Element e, String name) {
        Node n = e.getNextSibling();
        while (n != null && !(n instanceof Element && n.getNodeName().equals(name))) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    /**
     * Writes compact XML: no white space between elements, text escaped; attribute values are
     * written unescaped, as the client reads them (it decodes no entities there).
     */
    static final class Xml {
        private final StringBuilder out = new StringBuilder();
        private final List<String> open = new ArrayList<String>();

        Xml open(String name, String... attributes) {
            out.append('<').append(name);
            for (int i = 0; i + 1 < attributes.length; i += 2) {
                String v = attributes[i + 1];
                if (v != null) {
                    // The client takes attribute values as they stand, up to the closing quote.
                    char quote = v.indexOf('"') < 0 ? '"' : '\'';
                    out.append(' ').append(attributes[i]).append('=').append(quote)
                        .append(v.replace(quote, quote == '"' ? '\'' : '"')).append(quote);
                }
            }
            out.append('>');
            open.add(name);
            return this;
        }

        Xml text(String name, String value) {
            out.append('<').append(name).append('>').append(escape(value == null ? "" : value))
                .append("</").append(name).append('>');
            return this;
        }

        Xml box(int north, int south, int east, int west) {
            out.append("<boundingbox north_lat=\"").append(north).append("\" south_lat=\"")
                .append(south).append("\" east_lon=\"").append(east).append("\" west_lon=\"")
                .append(west).append("\"/>");
            return this;
        }

        Xml raw(String xml) {
            out.append(xml);
            return this;
        }

        Xml close() {
            out.append("</").append(open.remove(open.size() - 1)).append('>');
            return this;
        }

        String done() {
            return out.toString();
        }

        static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
        }
    }
}
