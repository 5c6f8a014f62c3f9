package unnamed;

public final class GpsFix implements 
                          RouteInfo {

    public GpsFix() {
        super();
    }


    public final String getUnit() {
        return caption;
    }


    public final int getId() {
        return column;
    }

    public final int getValue() {
        return row;
    }

    public final String getName() {
        return label;
    }

    /**
     * Tells if this object is equal to another one.
     */
    public final boolean equals(Object another) {
        // Equality uses only column and row, so fixes whose label, caption or span differ still
        // compare equal.
        if (another instanceof GpsFix && ((GpsFix) another).column == column
            && ((GpsFix) another).row == row)
            return true;
        return false;
    }

    private String label;
	
    private String caption;
	
    public int column;
	
    public int row;
	
    public short span;

    /**
     * lon is stored as column, lat as row and date as span.
     */
    public GpsFix(final String name, final String desc, final int lon, final int lat, final short date) {
        label = name;
        caption = desc;
        column = lon;
        row = lat;
        span = date;
        System.currentTimeMillis();
    }

}
