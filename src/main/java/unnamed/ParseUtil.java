package unnamed;

/**
 * Name tables and number parsing for the server replies. The names are string literals, because
 * ReplyParser compares them with == against its own literals.
 */
public final class ParseUtil {

    /** Element names the reply reader recognises. */
    public static final String[] ELEMENT_NAMES = {
        "status_code", "message", "auth_token", "server_list", "server_auth_bob",
        "average_speed_nbr", "boundingbox", "routing_vehicle", "total_distance_nbr", "total_time",
        "search_area_list", "search_item_list", "location_name", "lat", "lon",
        "add_favorite_list", "delete_favorite_id_list", "info_field", "top_region_crc_ok",
        "top_region_id", "name_node", "user_id", "description", "turn", "distance", "time",
        "roadname", "crossing_type", "exitcount", "position_item", "route_landmark_item",
        "landmark_type", "name"
    };

    /** Attribute names whose values the reply reader keeps. */
    public static final String[] ATTRIBUTE_NAMES = {
        "transaction_id", "route_id", "uin", "numberitems", "total_numberitems", "numberfields",
        "info_type", "top_region_crc", "crc", "type", "switch_group_threshold",
        "drive_on_right_side", "at_turn", "is_detour", "is_start", "is_stop", "search_area_type",
        "search_item_type", "north_lat", "south_lat", "east_lon", "west_lon", "id", "name",
        "description"
    };

    /**
     * Parses a decimal value; a missing or malformed value is a protocol error.
     */
    public static final int parseInt(CharBuffer value) throws ProtocolException {
        if (value == null) {
            throw new ProtocolException();
        }
        try {
            return value.parseDecimal();
        } catch (NumberFormatException e) {
            throw new ProtocolException();
        }
    }

    /**
     * Parses a decimal value, giving dflt when the value is absent.
     */
    public static final int parseInt(int dflt, CharBuffer value) throws ProtocolException {
        if (value == null) {
            return dflt;
        }
        return parseInt(value);
    }
}
