package unnamed;

/**
 * The GPS simulator: a demo drive along the current route. start() keeps a snapshot of the real
 * receiver's last position and time, makes this the receiver's source and drives the route line
 * from its first point at SPEED, one fix a second; stop() ends the drive and gives the receiver
 * its real position back. While the drive runs, the snapshot is what is saved as last position.
 */
public final class GpsSimulator implements GpsSource, Runnable {
    private static final GpsSimulator instance = new GpsSimulator();

    /**
     * Speed of the drive in knots, about 50 km/h.
     */
    private static final short SPEED = 27;

    public long timestamp;
    public int latitude;
    public int longitude;
    private Thread thread;

    public static final GpsSimulator getInstance() {
        return instance;
    }

    /**
     * The receiver's source while useSimulator is set.
     */
    public static final GpsSource create() {
        return instance;
    }

    /**
     * Starts the demo drive on the current route in place of the real receiver.
     */
    public final void start() {
        GpsReceiver receiver = GpsReceiver.getInstance();
        if (receiver.useSimulator) {
            return;
        }
        timestamp = receiver.timestamp;
        latitude = receiver.latitude;
        longitude = receiver.longitude;
        receiver.disconnect();
        receiver.useSimulator = true;
        receiver.connect();
    }

    /**
     * Ends the demo drive. With reconnect the real receiver is connected again when a device is
     * set.
     */
    public final void stop(boolean reconnect) {
        GpsReceiver receiver = GpsReceiver.getInstance();
        if (!receiver.useSimulator) {
            return;
        }
        receiver.disconnect();
        receiver.useSimulator = false;
        receiver.dilution = Short.MAX_VALUE;
        receiver.setPosition(latitude, longitude, timestamp);
        if (reconnect && AppState.getInstance().gpsDeviceUrl != null) {
            receiver.connect();
        }
    }

    public final synchronized void onStart() {
        thread = new Thread(this);
        thread.start();
    }

    public final synchronized void onStop() {
        thread = null;
        notifyAll();
    }

    private synchronized boolean pause() {
        if (thread != Thread.currentThread()) {
            return false;
        }
        try {
            wait(1000L);
        } catch (InterruptedException e) {
        }
        return thread == Thread.currentThread();
    }

    /**
     * Walks the route line (latitudes in routeLine[0], longitudes in [1]; a zero point ends it) and
     * stays at its last point.
     */
    public final void run() {
        GpsReceiver receiver = GpsReceiver.getInstance();
        MapDataLoader loader = AppState.getInstance().routeMap;
        int[][] line;
        if (loader == null || (line = loader.routeLine) == null || line[0] == null || line[1] == null || line[0].length == 0) {
            return;
        }
        int[] lats = line[0];
        int[] lons = line[1];
        int index = 0;
        int lat = lats[0];
        int lon = lons[0];
        short course = 0;
        // Binary-angle units driven per second; 107.17 units are one metre.
        int step = (int) (UnitFormatter.knotsToMps(SPEED) * 107.17318796639701D);
        receiver.fixType = 3;
        receiver.dilution = 10;
        receiver.status = 2;
        do {
            int left = step;
            short speed = 0;
            while (left > 0 && index < lats.length - 1 && lats[index + 1] != 0 && lons[index + 1] != 0) {
                speed = SPEED;
                int dLat = lats[index + 1] - lat;
                int dLon = (int) ((lons[index + 1] - lon) * Math.cos(UnitFormatter.binaryAngleToRadians(lat)));
                course = courseOf(dLon, dLat);
                int distance = GpsReceiver.distance(lon, lat, lons[index + 1], lats[index + 1]);
                if (distance <= left) {
                    left -= distance;
                    index++;
                    lat = lats[index];
                    lon = lons[index];
                } else {
                    lat += (int) ((long) (lats[index + 1] - lat) * left / distance);
                    lon += (int) ((long) (lons[index + 1] - lon) * left / distance);
                    left = 0;
                }
            }
            int[] latParts = split(lat);
            int[] lonParts = split(lon);
            receiver.update(latParts[0], latParts[1], latParts[2], lat < 0 ? 'S' : 'N', lonParts[0], lonParts[1], lonParts[2], lon < 0 ? 'W' : 'E', speed, course);
        } while (pause());
    }

    /**
     * Degrees, minutes and ten-thousandths of a minute of a binary angle, as NMEA gives them.
     */
    private static int[] split(int angle) {
        double degrees = Math.abs((double) angle) / 1.1930464711111112E7D;
        int[] parts = new int[3];
        parts[0] = (int) degrees;
        double minutes = (degrees - parts[0]) * 60.0D;
        parts[1] = (int) minutes;
        parts[2] = (int) ((minutes - parts[1]) * 10000.0D);
        return parts;
    }

    /**
     * Course in degrees clockwise from north of a move east by dx and north by dy.
     */
    private static short courseOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        double ax = Math.abs((double) dx);
        double ay = Math.abs((double) dy);
        // atan of a ratio up to 1, within a tenth of a degree.
        double z = ax < ay ? ax / ay : ay / ax;
        double angle = Math.toDegrees(0.7853981633974483D * z - z * (z - 1.0D) * (0.2447D + 0.0663D * z));
        if (ax > ay) {
            angle = 90.0D - angle;
        }
        if (dy < 0) {
            angle = 180.0D - angle;
        }
        if (dx < 0) {
            angle = 360.0D - angle;
        }
        return (short) ((int) angle % 360);
    }
}
