/*
 * Holds the single receiver state for a GPS source. connect picks a simulator or Bluetooth source
 * and starts it, and readings arrive through update. update keeps the raw degree, minute and
 * ten-thousandths fields, converts them to signed binary angles when hasFix passes, and then
 * notifies the RouteFollower in listener. Satellite channels are read like an iterator:
 * rewindChannels, then nextActiveChannel repeatedly, with the getCurrent methods reading the
 * channel it last returned. The coordinate text and distance helpers work on the stored fields and
 * binary angles.
 */
package unnamed;

import misc.Slots;

public final class GpsReceiver {
    /**
     * Created eagerly; getInstance returns this object, and the private constructor keeps it the
     * only one.
     */
    private static final GpsReceiver instance = new GpsReceiver();

    /**
     * Static and reused by every formatCoordinates call; it grows past its initial capacity of 10
     * as needed.
     */
    private static StringBuffer coordinateBuffer = new StringBuffer(10);
    
    /**
     * The values -1 and 'X' mark fields not reported yet; hasFix treats non-positive degrees as no
     * fix.
     */
    private int  latDegrees    = -1;
    private int  latMinutes    = -1;
    private int  latSeconds    = -1;
    private char latHemisphere = 'X';
    
    public int  lonDegrees    = -1;
    private int  lonMinutes    = -1;
    private int  lonSeconds    = -1;
    public char lonHemisphere = 'X';
    
    /**
     * Signed binary angles from toAngle, changed only by a reading that has a fix or by
     * setPosition.
     */
    public  int   latitude;
    public  int   longitude;
    public  long  timestamp;
    public  short course       = -1;
    public  int   speed        = -1;
    public  short dilution     = Short.MAX_VALUE;
    public  short fixType      = -1;
    public  short status       = 0;
    
    public GpsSource source;
    public boolean     useSimulator;
    
    public RouteFollower listener;
    
    public boolean    trackSatellites = false;
    /**
     * Indexed by channel number minus one, so channels 1 to 32 are valid; every slot is filled in
     * the constructor.
     */
    public SatelliteChannel[] channels = new SatelliteChannel[32];
    
    /**
     * Next slot nextActiveChannel will inspect; rewindChannels sets it back to 0.
     */
    public short channelIndex;
    
    /**
     * Null until the first nextActiveChannel call that returns true, so the getCurrent methods
     * throw NullPointerException before then.
     */
    private SatelliteChannel currentChannel;

    public static final GpsReceiver getInstance() {
        return instance;
    }
    
    private GpsReceiver() {
        int i = channels.length;
        while (i != 0) {
            channels[--i] = new SatelliteChannel();
        }
    }
    
    public final boolean connect() {
        GuideAssets resources = AppState.getInstance().resources;
        
        // An existing source is kept and reported as success, so repeated calls do not restart it.
        if (source == null) {
            try {
                if (useSimulator) {
                    source = GpsSimulator.create();
                }
                else {
                    source = new BluetoothSource(this);
                }
                
                // onStart failures are caught below like construction failures, leaving source
                // null.
                source.onStart();
            }
            catch (SecurityException e) {
                source = null;
                
                // Security refusals report status 6. Missing classes and other failures report
                // 5.
                status = 6;
                BaseScreen.router.showAlert("Error", resources.getString((short) 151));
                
                return false;
            }
            catch (NoClassDefFoundError e) {
                source = null;
                
                status = 5;
                BaseScreen.router.showAlert("Error", resources.getString((short) 150));
                
                return false;
            }
            catch (Exception e) {
                source = null;
                
                String message = resources.getString((short) 148);
                
                status = 5;
                BaseScreen.router.showAlert("Error", message);
                
                return false;
            }
        }
        
        return true;
    }

    public final void disconnect() {
        if (source == null) {
            return;
        }
        
        // source is cleared after onStop, so isConnected returns false and update ignores
        // readings.
        source.onStop();
        source = null;
    }

    public final boolean isConnected() {
        return source != null;
    }
    
    public final boolean hasFix() {
        // A fix needs a connected source and a dilution changed from its initial Short.MAX_VALUE.
        // At least one of the degree fields must also be positive, so a reading of 0 degrees
        // latitude and 0 degrees longitude counts as no fix.
        return source != null && dilution != Short.MAX_VALUE && (latDegrees > 0 || lonDegrees > 0);
    }

    // Converts degrees, minutes and ten-thousandths of a minute into a signed binary angle
    public static final int toAngle(int degrees, int minutes, int seconds, char hemisphere) {
        // Each part is scaled to the same angle unit in float and summed; 10 degrees, 0 minutes, 0
        // seconds and 'S' give roughly -119304650, subject to float rounding.
        float result = degrees * 1.1930465E07f;
        result += minutes * 198841.08f;
        // 60 * 3314.018 equals the per-minute factor 198841.08, so this adds seconds / 10000 of a
        // minute.
        result += seconds * 60 * 3314.018f / 10000.0f;
        
        // Only 'S' and 'W' negate; any other letter, including the initial 'X', gives a positive
        // angle.
        switch (hemisphere) {
        case 'S':
        case 'W':
            result *= -1.0f;
            break;
        }
        
        // The cast truncates toward zero.
        return (int) result;
    }

    public static final int distance(int x1, int y1, int x2, int y2) {
        // Scales the x difference by the cosine of the mean y angle and takes the straight-line
        // length, so the result is in the same units as the inputs.
        int correctedY = (y1 + y2) / 2;
        long diffY = y2 - y1;
        
        long diffX = (long) ((x2 - x1) * Math.cos(UnitFormatter.binaryAngleToRadians(correctedY)));
        
        return (int) Math.sqrt(diffX * diffX + diffY * diffY);
    }
    
    public static final float distanceKm(int x1, int y1, int x2, int y2) {
        // Applies a fixed scale factor to the result of distance.
        return 0.009330692f * distance(x1, y1, x2, y2);
    }

    public final void updateChannel(int channel, short elevation, short azimuth, short snr) {
        // Channel numbers are 1-based; 0 or a number above 32 throws
        // ArrayIndexOutOfBoundsException.
        channels[channel - 1].activate(elevation, azimuth, snr);
    }

    public final void markChannelUsed(int channel) {
        channels[channel - 1].markUsedInFix();
    }

    public final void expireChannels() {
        short i = (short) channels.length;
        while (i != 0) {
            channels[--i].ageView();
        }
    }

    public final void expireUsedMarks() {
        short i = (short) channels.length;
        while (i != 0) {
            channels[--i].ageFix();
        }
    }
    
    public final void rewindChannels() {
        channelIndex = 0;
    }
    
    public final boolean nextActiveChannel() {
        // channelIndex moves past the returned slot, so the next call resumes after it; once it
        // reaches 32, every call returns false until rewindChannels.
        while (channelIndex < channels.length) {
            if (channels[channelIndex].active) {
                currentChannel = channels[channelIndex++];
                return true;
            }
            
            channelIndex += 1;
        }
        
        return false;
    }

    public final short getCurrentElevation() {
        return currentChannel.elevation;
    }
    
    public final short getCurrentAzimuth() {
        return currentChannel.azimuth;
    }
    
    public final short getCurrentSnr() {
        return currentChannel.snr;
    }
    
    public final boolean isCurrentTracked() {
        return currentChannel.usedInFix;
    }
    
    public final String getCoordinateText() {
        // formatCoordinates leaves the text in a Slots slot, which is read and then cleared so it
        // no longer holds the string.
        int handle = formatCoordinates();
        Object[] slots = Slots.slots;
        String result = (String) slots[handle];
        slots[handle] = null;
        return result;
    }

    private final int formatCoordinates() {
        coordinateBuffer.setLength(0);
        coordinateBuffer.append(latDegrees);
        coordinateBuffer.append('\u00b0');
        
        coordinateBuffer.append(latMinutes);
        coordinateBuffer.append('\'');
        
        // Ten-thousandths of a minute become whole seconds, truncated: 52, 30, 5000 and 'N' give
        // 52°30'30"N. With the initial values each half reads -1°-1'0"X, since -0.006 casts to 0.
        int seconds = (int) (60.0 * latSeconds / 10000.0);
        coordinateBuffer.append(seconds);
        coordinateBuffer.append('\"');
        
        coordinateBuffer.append(latHemisphere);
        coordinateBuffer.append(',');
        coordinateBuffer.append(' ');
        
        coordinateBuffer.append(lonDegrees);
        coordinateBuffer.append('\u00b0');
        
        coordinateBuffer.append(lonMinutes);
        coordinateBuffer.append('\'');
        
        seconds = (int) (60.0 * lonSeconds / 10000.0);
        coordinateBuffer.append(seconds);
        coordinateBuffer.append('\"');
        
        coordinateBuffer.append(lonHemisphere);
        
        return Slots.stash(coordinateBuffer.toString());
    }
    
    public final GpsFix createFix() {
        // Passes two empty strings with the current binary-angle position and course.
        return new GpsFix("", "", latitude, longitude, course);
    }

    public final void update(int latDegrees, int latMinutes, int latSeconds, char latHemisphere,
                             int lonDegrees, int lonMinutes, int lonSeconds, char lonHemisphere,
                             short speed, short course) {
        
        // Readings that arrive while disconnected are dropped, and the listener is not told.
        if (source == null) {
            return;
        }
        
        // Raw fields are stored even without a fix, so the coordinate text shows the last report.
        // Position, speed and course keep their previous values.
        this.latDegrees    = latDegrees;
        this.latMinutes    = latMinutes;
        this.latSeconds    = latSeconds;
        this.latHemisphere = latHemisphere;
        
        this.lonDegrees    = lonDegrees;
        this.lonMinutes    = lonMinutes;
        this.lonSeconds    = lonSeconds;
        this.lonHemisphere = lonHemisphere;
        
        // hasFix reads the raw fields just stored, so this reading decides whether the position is
        // converted.
        if (hasFix()) {
            timestamp = System.currentTimeMillis();
            
            latitude = toAngle(this.latDegrees, this.latMinutes, this.latSeconds, this.latHemisphere);
            longitude = toAngle(this.lonDegrees, this.lonMinutes, this.lonSeconds, this.lonHemisphere); 
            
            this.speed  = speed;
            this.course = course;
        }
        
        RouteFollower tracker;
        // The listener is notified after every reading from a connected source, with or without a
        // fix, so it also sees readings that left the position unchanged.
        if ((tracker = listener) != null) {
            tracker.updateLocation();
        }
    }

    /**
     * Sets the binary-angle position directly, leaving the raw fields, speed and course untouched
     * and not notifying the listener.
     */
    public final void setPosition(int latitude, int longitude, long timestamp) {
        this.latitude  = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

}
