package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A marker on the map: its position as binary angles, its type (the map image id it shows), the
 * image, and where MapView last placed it on the screen (32767 while outside the viewport).
 */
public final class MapMarker {
    public final int lat;
    public final int lon;
    public final int type;
    public Image icon;
    public short screenX;
    public short screenY;

    public MapMarker(int lat, int lon, int type) {
        this.lat = lat;
        this.lon = lon;
        this.type = type;
    }
}
