package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import server.Places.City;
import server.Places.Place;
import server.XmlService.Route;

/**
 * What the stand-in serves by GET: the web pages (XHTML as HtmlParser reads it: lower-case tags,
 * every element closed, no text between tags that is only blanks, links with wf:// targets and
 * parameters joined by &amp;amp;), the pictures (tiles and page images, drawn from the data) and
 * the route-map data of MapDataLoader.
 */
final class WebPages {

    private final Places data;
    private final XmlService service;
    /** The last point whose info page each user asked for; "" for anyone. */
    private final Map<String, int[]> lastPoints = new HashMap<String, int[]>();

    WebPages(Places data, XmlService service) {
        this.data = data;
        this.service = service;
    }

    /** The service start page: the city, its sights, a search form. */
    String startPage(Map<String, String> q) {
        City city = data.cities.get(0);
        XmlService.User user = service.user(q.get("u"));
        StringBuilder h = head(city.name + " guide");
        h.append("<h1>").append(esc(city.name)).append("</h1><p STYLE=\"color:#204080;\">Welcome, ")
            .append(esc(user != null ? user.nickname : "guest")).append(". The guide knows ")
            .append(data.places.size()).append(" places in ").append(data.cities.size())
            .append(" cities.</p>");
        image(h, city.lat, city.lon, "Map of " + city.name);
        h.append("<p>").append(link(wf("mapview", city.lat, city.lon, "zoom", "3", "name", city.name),
            city.name + " on the map")).append("</p><h3>Sights</h3><ul>");
        for (Place p : data.places) {
            if (p.city == city && (p.category.equals("Museum") || p.category.equals("City Centre"))) {
                h.append("<li>").append(link(info(q, p.lat, p.lon), p.name)).append("</li>");
            }
        }
        h.append("</ul><h3>Find a place</h3><form action=\"/find.php\" method=\"get\">")
            .append("<p>Name: <input type=\"text\" name=\"q\" value=\"\"/></p>")
            .append("<p>Category: <select name=\"cat\"><option value=\"any\">Any</option>");
        List<String> categories = new ArrayList<String>();
        for (Place p : data.places) {
            if (!categories.contains(p.category)) {
                categories.add(p.category);
            }
        }
        Collections.sort(categories);
        for (String c : categories) {
            h.append("<option value=\"").append(attr(c)).append("\">").append(esc(c)).append("</option>");
        }
        h.append("</select></p><p><input type=\"checkbox\" name=\"near\" value=\"false\"/>")
            .append("Nearest to the centre first</p><input type=\"hidden\" name=\"u\" value=\"")
            .append(attr(q.containsKey("u") ? q.get("u") : "")).append("\"/>")
            .append("<input type=\"submit\" name=\"go\" value=\"Search\"/></form><hr/><p>")
            .append(link("wf://mainmenu", "Main menu")).append("</p>");
        return tail(h);
    }

    /** The answer to the start page's form: the places whose name and category match. */
    String findPage(Map<String, String> q) {
        final City city = data.cities.get(0);
        String text = Places.fold(q.get("q"));
        String category = q.containsKey("cat") ? q.get("cat") : "any";
        List<Place> found = new ArrayList<Place>();
        for (Place p : data.places) {
            if (Places.fold(p.name).contains(text)
                    && (category.equals("any") || category.equalsIgnoreCase(p.category))) {
                found.add(p);
            }
        }
        final boolean near = "true".equals(q.get("near"));
        Collections.sort(found, new Comparator<Place>() {
            public int compare(Place a, Place b) {
                return near ? Double.compare(Places.distance(city.lat, city.lon, a.lat, a.lon),
                    Places.distance(city.lat, city.lon, b.lat, b.lon))
                    : Places.fold(a.name).compareTo(Places.fold(b.name));
            }
        });
        StringBuilder h = head("Search");
        h.append("<h2>").append(found.size()).append(found.size() == 1 ? " place" : " places")
            .append(" found</h2><ul>");
        for (Place p : found) {
            h.append("<li>").append(link(info(q, p.lat, p.lon), p.name)).append("<br/>")
                .append(esc(p.category + ", " + p.address + ", " + p.city.name));
            if (near) {
                h.append(", ").append(Places.distanceText(Places.distance(city.lat, city.lon, p.lat, p.lon)));
            }
            h.append("</li>");
        }
        h.append("</ul><p>").append(link(start(q), "Start page")).append("</p>");
        return tail(h);
    }

    /**
     * The info page for a point: the place there (or the position), links to act on it, two for
     * the phone's browser (https: and target="_blank", the host given), nearby places. The program's
     * browser keeps its history without queries and goes back with the user's parameters alone:
     * a request without a point gets the last point asked about, that user's when it names one;
     * null when there is none.
     */
    synchronized String infoPage(Map<String, String> q, String host) {
        String user = q.containsKey("u") ? q.get("u") : "";
        int[] point = lastPoints.get(user);
        if (q.containsKey("lat") && q.containsKey("lon")) {
            point = new int[] {Integer.parseInt(q.get("lat").trim()), Integer.parseInt(q.get("lon").trim())};
            lastPoints.put(user, point);
            lastPoints.put("", point);
        }
        if (point == null) {
            return null;
        }
        int lat = point[0], lon = point[1];
        Place p = data.nearest(lat, lon, 300, null);
        String name = p != null ? p.name : Places.position(lat, lon);
        int plat = p != null ? p.lat : lat, plon = p != null ? p.lon : lon;
        StringBuilder h = head(name);
        h.append("<h2>").append(esc(name)).append("</h2><p>");
        if (p != null) {
            h.append(esc(p.category)).append("<br/>").append(esc(p.address + ", " + p.city.name));
            if (p.note != null) {
                h.append("<br/>").append(esc(p.note));
            }
            if (p.phone != null) {
                h.append("<br/>Phone: ").append(link("callto://" + p.phone.replaceAll("[^+0-9]", ""), p.phone));
            }
            h.append("<br/>").append(Places.distanceText(Places.distance(lat, lon, plat, plon)))
                .append(" from the point asked for");
        } else {
            h.append("No place within 300 m");
        }
        h.append("</p>");
        image(h, plat, plon, "Map");
        String desc = p != null ? p.address + ", " + p.city.name : "";
        h.append("<ul><li>").append(link(wf("mapview", plat, plon, "zoom", "4", "name", name), "Show on the map"))
            .append("</li><li>").append(link(wf("route", plat, plon, "action", "dest", "name", name), "Route to here"))
            .append("</li><li>").append(link(wf("route", plat, plon, "action", "orig", "name", name), "Route from here"))
            .append("</li><li>").append(link(wf("route", plat, plon, "action", "navto", "name", name), "Navigate here"))
            .append("</li><li>").append(link(wf("favorite", plat, plon, "action", "add", "name", name, "desc", desc),
                "Add to favourites")).append("</li><li>")
            .append(link("https://" + host + info(q, plat, plon), "Secure page")).append("</li><li><a href=\"http://")
            .append(host).append(info(q, plat, plon)).append("\" target=\"_blank\">Open in the phone's browser</a>")
            .append("</li></ul><h3>Nearby</h3><ul>");
        List<Place> others = new ArrayList<Place>(data.places);
        others.remove(p);
        final int la = plat, lo = plon;
        Collections.sort(others, new Comparator<Place>() {
            public int compare(Place a, Place b) {
                return Double.compare(Places.distance(la, lo, a.lat, a.lon), Places.distance(la, lo, b.lat, b.lon));
            }
        });
        for (Place o : others.subList(0, Math.min(5, others.size()))) {
            h.append("<li>").append(link(info(q, o.lat, o.lon), o.name)).append(" ")
                .append(Places.distanceText(Places.distance(plat, plon, o.lat, o.lon))).append("</li>");
        }
        h.append("</ul><p>").append(link(start(q), "Start page")).append("</p>");
        return tail(h);
    }

    /**
     * A picture of w x h pixels of the box (binary angles), plate carrée with north up: a
     * graticule, the planned routes, the places and cities, and a ring at the marker if given.
     */
    byte[] picture(double south, double north, double west, double east, int w, int h, int[] marker)
        throws IOException {
        w = Math.max(1, Math.min(2048, w));
        h = Math.max(1, Math.min(2048, h));
        double s = Math.min(south, north) / Places.UNIT, n = Math.max(south, north) / Places.UNIT;
        double we = Math.min(west, east) / Places.UNIT, e = Math.max(west, east) / Places.UNIT;
        if (n - s < 1e-6) {
            n = s + 1e-6;
        }
        if (e - we < 1e-6) {
            e = we + 1e-6;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEEEBE3));
        g.fillRect(0, 0, w, h);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
        double step = Math.pow(10, Math.floor(Math.log10(n - s)));
        while ((n - s) / step < 3) {
            step /= 2;
        }
        boolean lonLabels = step / (e - we) * w > 45;
        for (double v = Math.ceil(s / step) * step; v < n; v += step) {
            int y = (int) ((n - v) / (n - s) * h);
            g.setColor(new Color(0xC8C4B8));
            g.drawLine(0, y, w, y);
            g.setColor(Color.GRAY);
            g.drawString(String.format(Locale.ROOT, "%.4f", v), 2, y - 1);
        }
        for (double v = Math.ceil(we / step) * step; v < e; v += step) {
            int x = (int) ((v - we) / (e - we) * w);
            g.setColor(new Color(0xC8C4B8));
            g.drawLine(x, 0, x, h);
            g.setColor(Color.GRAY);
            if (lonLabels) {
                g.drawString(String.format(Locale.ROOT, "%.4f", v), x + 2, h - 2);
            }
        }
        g.setStroke(new BasicStroke(3));
        g.setColor(new Color(0xD02020));
        for (Route r : service.routes()) {
            for (int i = 1; i < r.lat.length; i++) {
                g.drawLine(x(r.lon[i - 1], we, e, w), y(r.lat[i - 1], s, n, h),
                    x(r.lon[i], we, e, w), y(r.lat[i], s, n, h));
            }
        }
        for (Place p : data.places) {
            int x = x(p.lon, we, e, w), y = y(p.lat, s, n, h);
            g.setColor(Color.getHSBColor((p.category.hashCode() & 0xff) / 255f, 0.8f, 0.75f));
            g.fillOval(x - 3, y - 3, 7, 7);
            if (n - s < 0.03) {
                g.setColor(Color.DARK_GRAY);
                g.drawString(p.name, x + 5, y + 3);
            }
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
        g.setColor(Color.BLACK);
        for (City c : data.cities) {
            g.drawString(c.name, x(c.lon, we, e, w) - 10, y(c.lat, s, n, h) - 6);
        }
        if (marker != null) {
            g.setColor(new Color(0x2040C0));
            g.setStroke(new BasicStroke(2));
            g.drawOval(x(marker[1], we, e, w) - 7, y(marker[0], s, n, h) - 7, 14, 14);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A page image: 160 x 100 pixels around the point, marked. */
    byte[] pointPicture(int lat, int lon) throws IOException {
        double dlat = 0.004 * Places.UNIT, dlon = 0.0064 * Places.UNIT;
        return picture(lat - dlat, lat + dlat, lon - dlon, lon + dlon, 160, 100, new int[] {lat, lon});
    }

    /**
     * Route-map data as MapDataLoader reads it: 4 bytes, section count, points of the road
     * sections, then the sections: the route's streets as class-1 road, the route line (100),
     * start (237) and destination (238).
     */
    static byte[] routeMap(Route r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int n = r.lat.length;
        out.writeInt(0);
        out.writeInt(4);
        out.writeInt(n);
        section(out, 1, r.lat, r.lon, 0, n);
        section(out, 100, r.lat, r.lon, 0, n);
        section(out, 237, r.lat, r.lon, 0, 1);
        section(out, 238, r.lat, r.lon, n - 1, n);
        out.flush();
        return bytes.toByteArray();
    }

    private static void section(DataOutputStream out, int type, int[] lat, int[] lon, int from, int to)
        throws IOException {
        out.writeShort(type);
        out.writeShort(to - from);
        for (int i = from; i < to; i++) {
            out.writeInt(lat[i]);
            out.writeInt(lon[i]);
        }
    }

    private static int x(int lon, double west, double east, int w) {
        return (int) Math.round((lon / Places.UNIT - west) / (east - west) * w);
    }

    private static int y(int lat, double south, double north, int h) {
        return (int) Math.round((north - lat / Places.UNIT) / (north - south) * h);
    }

    private static StringBuilder head(String title) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html><head><title>")
            .append(esc(title)).append("</title></head><body>");
    }

    private static String tail(StringBuilder h) {
        return h.append("</body></html>").toString();
    }

    private static void image(StringBuilder h, int lat, int lon, String alt) {
        h.append("<p><img src=\"/img/map_").append(lat).append('_').append(lon)
            .append(".png\" width=\"160\" height=\"100\" alt=\"").append(attr(alt)).append("\"/></p>");
    }

    private static String link(String href, String text) {
        return "<a href=\"" + href + "\">" + esc(text) + "</a>";
    }

    /**
     * A wf:// link with lat and lon and further name/value pairs, joined by &amp;amp; as
     * NavigationHandler splits them; it turns %20 into spaces and decodes nothing else, and
     * HtmlParser decodes no entities in attributes.
     */
    private static String wf(String target, int lat, int lon, String... pairs) {
        StringBuilder s = new StringBuilder("wf://").append(target).append("?lat=").append(lat)
            .append("&amp;lon=").append(lon);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            s.append("&amp;").append(pairs[i]).append('=')
                .append(attr(pairs[i + 1].replace("&", "+").replace(" ", "%20")));
        }
        return s.toString();
    }

    /** A link to the info page of a point, keeping the user and language of the page asked for. */
    private static String info(Map<String, String> q, int lat, int lon) {
        return "/show_info.php?" + user(q) + "&amp;lat=" + lat + "&amp;lon=" + lon;
    }

    private static String start(Map<String, String> q) {
        return "/?" + user(q);
    }

    private static String user(Map<String, String> q) {
        try {
            return "u=" + URLEncoder.encode(q.containsKey("u") ? q.get("u") : "", "UTF-8") + "&amp;l="
                + URLEncoder.encode(q.containsKey("l") ? q.get("l") : "en", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return XmlService.Xml.escape(s);
    }

    /** An attribute value as HtmlParser takes it: unescaped, up to the closing quote. */
    private static String attr(String s) {
        return s.replace('"', '\'');
    }
}
