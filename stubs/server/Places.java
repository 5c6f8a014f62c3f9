package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * The stand-in server's data (places.txt beside it: cities, top regions, places) and the geometry
 * its replies and pictures use. Positions are binary angles as the program has them
 * (2^32 = 360 degrees, latitude first).
 */
final class Places {

    /** Binary-angle units per degree. */
    static final double UNIT = 4294967296.0 / 360.0;
    private static final double METRES_PER_DEGREE = 111195.0;

    static final class City {
        String key, name, district;
        int lat, lon;
    }

    static final class Region {
        String id, name;
        int north, south, east, west;
    }

    static final class Place {
        City city;
        String category, name, address, phone, note;
        int lat, lon;

        /** The street of the address: the address without its house number. */
        String street() {
            return address.replaceAll("\\s+[0-9][0-9a-zA-Z/]*$", "");
        }
    }

    final List<City> cities = new ArrayList<City>();
    final List<Region> regions = new ArrayList<Region>();
    final List<Place> places = new ArrayList<Place>();
    /** The crc of the region list, in hex; it changes when the regions in the file change. */
    String regionCrc;

    /**
     * Reads the file named by the system property standin.data, else stubs/server/places.txt
     * (run from the project root), else places.txt beside the class.
     */
    static Places load() throws IOException {
        String name = System.getProperty("standin.data", "stubs/server/places.txt");
        InputStream in = new File(name).isFile() ? new FileInputStream(name)
            : Places.class.getResourceAsStream("places.txt");
        if (in == null) {
            throw new IOException("no data file " + name);
        }
        Places data = new Places();
        CRC32 crc = new CRC32();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\\|", -1);
                if (f[0].equals("city") && f.length >= 6) {
                    City c = new City();
                    c.key = f[1];
                    c.name = f[2];
                    c.district = f[3];
                    c.lat = angle(f[4]);
                    c.lon = angle(f[5]);
                    data.cities.add(c);
                } else if (f[0].equals("region") && f.length >= 7) {
                    Region r = new Region();
                    r.id = f[1];
                    r.name = f[2];
                    r.north = angle(f[3]);
                    r.south = angle(f[4]);
                    r.east = angle(f[5]);
                    r.west = angle(f[6]);
                    data.regions.add(r);
                    crc.update(line.getBytes(StandardCharsets.UTF_8));
                } else if (f[0].equals("place") && f.length >= 9) {
                    Place p = new Place();
                    p.city = data.city(f[1]);
                    p.category = f[2];
                    p.name = f[3];
                    p.address = f[4];
                    p.lat = angle(f[5]);
                    p.lon = angle(f[6]);
                    p.phone = f[7].length() > 0 ? f[7] : null;
                    p.note = f[8].length() > 0 ? f[8] : null;
                    if (p.city == null) {
                        throw new IOException("unknown city in: " + line);
                    }
                    data.places.add(p);
                }
            }
        } finally {
            reader.close();
        }
        data.regionCrc = Long.toHexString(crc.getValue());
        return data;
    }

    City city(String key) {
        for (City c : cities) {
            if (c.key.equals(key)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The cities a search text names: the one whose key it is, else all with that name (more
     * than one for an ambiguous name), else none.
     */
    List<City> findCities(String text) {
        List<City> found = new ArrayList<City>();
        String t = fold(text);
        for (City c : cities) {
            if (fold(c.key).equals(t)) {
                found.add(c);
                return found;
            }
        }
        for (City c : cities) {
            if (fold(c.name).equals(t)) {
                found.add(c);
            }
        }
        return found;
    }

    /** The place nearest to the point within radius metres, or null. */
    Place nearest(int lat, int lon, double radius, Place except) {
        Place best = null;
        double bestDistance = radius;
        for (Place p : places) {
            double d = distance(lat, lon, p.lat, p.lon);
            if (p != except && d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Lower case without accents, for matching search texts. */
    static String fold(String s) {
        if (s == null) {
            return "";
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
            .toLowerCase(Locale.ROOT).trim();
    }

    static int angle(String degrees) {
        return (int) Math.round(Double.parseDouble(degrees.trim()) * UNIT);
    }

    static double degrees(int angle) {
        return angle / UNIT;
    }

    /** Distance in metres between two points (flat earth, good for a city). */
    static double distance(int lat1, int lon1, int lat2, int lon2) {
        double cos = Math.cos(Math.toRadians(degrees(lat1) / 2 + degrees(lat2) / 2));
        double dy = degrees(lat2 - lat1) * METRES_PER_DEGREE;
        double dx = degrees(lon2 - lon1) * METRES_PER_DEGREE * cos;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** "50.08760 N, 14.42390 E". */
    static String position(int lat, int lon) {
        return String.format(Locale.ROOT, "%.5f %s, %.5f %s", Math.abs(degrees(lat)),
            lat < 0 ? "S" : "N", Math.abs(degrees(lon)), lon < 0 ? "W" : "E");
    }

    /** "350 m" or "2.4 km". */
    static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres / 10) * 10 + " m"
            : String.format(Locale.ROOT, "%.1f km", metres / 1000);
    }
}
