package unnamed;

public final class GpsFix implements 
                          Place {

    public GpsFix() {
        super();
    }


    public final String getDetail() {
        return caption;
    }


    public final int getLatitude() {
        return latitude;
    }

    public final int getLongitude() {
        return longitude;
    }

    public final String getName() {
        return label;
    }

    /**
     * Tells if this object is equal to another one.
     */
    public final boolean equals(Object another) {
        // Equality uses only latitude and longitude, so fixes whose label, caption or course
        // differ still compare equal.
        if (another instanceof GpsFix && ((GpsFix) another).latitude == latitude
            && ((GpsFix) another).longitude == longitude)
            return true;
        return false;
    }

    private String label;
	
    private String caption;
	
    public int latitude;
	
    public int longitude;
	
    public short course;

    /**
     * The position in binary angle units and the course in degrees.
     */
    public GpsFix(final String name, final String desc, final int lat, final int lon, final short course) {
        label = name;
        caption = desc;
        latitude = lat;
        longitude = lon;
        this.course = course;
        System.currentTimeMillis();
    }

}
