/*
 * Tracks which sign quadrant an offset (dx, dy) lies in, using four states, and copies the bounds
 * of the current quadrant into public static fields. updateState checks each new offset against
 * those bounds. When the offset falls outside, it moves to another state and reloads all eight
 * fields from the state table through loadZone. Three small helpers sit alongside: scaledCosine
 * maps a binary angle to about 300 times its cosine by scanning a fixed table, scaleByUnit divides
 * by a per-unit threshold, and packKey packs two numbers and a flag byte into one long. All state
 * is static and shared by every caller; the static block fills the table and loads zone 0 before
 * any method runs.
 */
package unnamed;

import misc.Slots;

public final class MapGeometry {
    /**
     * Seven ascending divisors indexed by unit; scaleByUnit reads only units 0 to 5.
     */
    public static final int[] thresholdsLarge = new int[]{
        37500, 135000, 300000, 1425000, 27000000, 47250000, 2147483647
    };
    public static final int[] thresholdsSmall = new int[]{
        50, 150, 350, 1500, 30000, 70000, 400000
    };
    public static String language = "en";
    /**
     * Bounds of the zone for the current state, copied from stateTable by loadZone; updateState
     * compares each offset against them.
     */
    public static int zoneMaxX;
    public static int zoneMinX;
    public static int zoneMaxY;
    public static int zoneMinY;
    public static int limitLow;
    public static int limitHigh;
    public static int widthA;
    public static int widthB;
    /**
     * Current state, 0 to 3, numbered the same way as quadrant(); starting at 0 makes the static
     * block load the zone for non-negative dx and dy.
     */
    public static short state = 0;
    /**
     * One row per state, eight ints each, in the order loadZone copies them.
     */
    private static final int[][] stateTable = new int[4][8];
    private static int[] cosineTable;

    static {
        stateTable[0] = buildZoneA();
        stateTable[1] = buildZoneB();
        stateTable[2] = takeStoredZone();
        stateTable[3] = buildZoneD();
        // Runs only after all four rows exist, and loads row 0.
        loadZone();
        // The 301 entries rise from 0 to 1073741823 (90 degrees); entry i is the angle whose
        // cosine is (300 - i) / 300. scaledCosine depends on that ordering.
        cosineTable = new int[]{
            0, 55828386, 78975235, 96751469, 111750144, 124975362, 136941941, 147955624, 158215565, 167860060, 
            176989775, 185680684, 193991798, 201970032, 209653415, 217073282, 224255812, 231223145, 237994202, 244585305, 
            251010651, 257282678, 263412358, 269409425, 275282565, 281039566, 286687442, 292232539, 297680617, 303036926, 
            308306266, 313493040, 318601297, 323634770, 328596913, 333490927, 338319782, 343086247, 347792902, 352442158, 
            357036275, 361577367, 366067425, 370508317, 374901807, 379249556, 383553135, 387814028, 392033643, 396213311, 
            400354299, 404457809, 408524985, 412556914, 416554636, 420519138, 424451366, 428352223, 432222571, 436063237, 
            439875012, 443658654, 447414891, 451144420, 454847912, 458526011, 462179338, 465808487, 469414033, 472996529, 
            476556509, 480094486, 483610956, 487106399, 490581276, 494036035, 497471108, 500886913, 504283854, 507662324, 
            511022701, 514365354, 517690637, 520998898, 524290470, 527565679, 530824841, 534068262, 537296241, 540509067, 
            543707020, 546890375, 550059399, 553214349, 556355479, 559483034, 562597252, 565698367, 568786607, 571862191, 
            574925337, 577976254, 581015149, 584042220, 587057665, 590061673, 593054432, 596036123, 599006925, 601967012, 
            604916553, 607855715, 610784660, 613703548, 616612533, 619511769, 622401404, 625281585, 628152453, 631014150, 
            633866811, 636710571, 639545562, 642371913, 645189750, 647999197, 650800376, 653593405, 656378402, 659155481, 
            661924756, 664686336, 667440330, 670186845, 672925985, 675657853, 678382549, 681100174, 683810824, 686514594, 
            689211580, 691901874, 694585566, 697262747, 699933503, 702597921, 705256087, 707908085, 710553996, 713193902, 
            715827882, 718456016, 721078380, 723695050, 726306103, 728911611, 731511647, 734106283, 736695591, 739279638, 
            741858494, 744432228, 747000904, 749564589, 752123349, 754677246, 757226344, 759770705, 762310391, 764845461, 
            767375977, 769901996, 772423577, 774940777, 777453654, 779962262, 782466658, 784966896, 787463030, 789955113, 
            792443197, 794927336, 797407579, 799883978, 802356584, 804825445, 807290611, 809752130, 812210049, 814664418, 
            817115281, 819562687, 822006679, 824447305, 826884608, 829318633, 831749425, 834177026, 836601479, 839022827, 
            841441113, 843856377, 846268662, 848678009, 851084457, 853488047, 855888819, 858286811, 860682064, 863074616, 
            865464505, 867851770, 870236447, 872618574, 874998188, 877375327, 879750025, 882122320, 884492246, 886859841, 
            889225138, 891588172, 893948979, 896307592, 898664047, 901018375, 903370612, 905720791, 908068944, 910415104, 
            912759305, 915101578, 917441956, 919780471, 922117154, 924452037, 926785151, 929116528, 931446198, 933774192, 
            936100541, 938425275, 940748424, 943070018, 945390088, 947708662, 950025770, 952341442, 954655707, 956968594, 
            959280131, 961590348, 963899273, 966206935, 968513361, 970818581, 973122621, 975425511, 977727278, 980027949, 
            982327553, 984626116, 986923666, 989220231, 991515837, 993810511, 996104282, 998397174, 1000689216, 1002980433, 
            1005270853, 1007560501, 1009849405, 1012137591, 1014425085, 1016711913, 1018998102, 1021283677, 1023568665, 1025853091, 
            1028136981, 1030420362, 1032703259, 1034985697, 1037267703, 1039549303, 1041830521, 1044111383, 1046391916, 1048672144, 
            1050952093, 1053231788, 1055511255, 1057790519, 1060069606, 1062348541, 1064627350, 1066906057, 1069184688, 1071463268, 
            1073741823
        };
    }

    public static final void setLanguage(String aLang) {
        language = aLang;
    }

    /**
     * Zero counts as non-negative: (0, 0) gives 0, (5, -1) gives 1, (-5, -1) gives 2 and (-5, 1)
     * gives 3. The same numbering indexes stateTable.
     */
    public static final short quadrant(int dx, int dy) {
        if (dx >= 0) {
            if (dy >= 0) {
                return 0;
            }
            return 1;
        }
        if (dy >= 0) {
            return 3;
        }
        return 2;
    }

    public static final int updateState(int dx, int dy) {
        // An offset strictly inside the current zone returns -1 and leaves the state and zone
        // fields untouched. An offset on a zone edge counts as outside and goes through the
        // switch.
        if (dx > zoneMinX && dx < zoneMaxX && dy > zoneMinY && dy < zoneMaxY) {
            return -1;
        }
        // Each case keeps its x half and picks the y half from the sign of dy; when dx has left
        // the x range, it jumps to the opposite x half. Example: in state 0, (10, -3) becomes
        // state 1 and (-10, 4) becomes state 3. With dx in range, a dy of exactly 0 always
        // switches to the other y half.
        switch (state) {
            case 0: {
                if (dx >= zoneMinX && dx <= zoneMaxX) {
                    if (dy <= 0) {
                        state = 1;
                    } else {
                        state = 0;
                    }
                } else if (dx > zoneMinX && dx < zoneMaxX) {
                    break;
                } else if (dy <= 0) {
                    state = 2;
                } else {
                    state = 3;
                }
                break;
            }
            case 1: {
                if (dx >= zoneMinX && dx <= zoneMaxX) {
                    if (dy >= 0) {
                        state = 0;
                    } else {
                        state = 1;
                    }
                } else if (dx > zoneMinX && dx < zoneMaxX) {
                    break;
                } else if (dy <= 0) {
                    state = 2;
                } else {
                    state = 3;
                }
                break;
            }
            case 2: {
                if (dx >= zoneMinX && dx <= zoneMaxX) {
                    if (dy >= 0) {
                        state = 3;
                    } else {
                        state = 2;
                    }
                } else if (dx > zoneMinX && dx < zoneMaxX) {
                    break;
                } else if (dy <= 0) {
                    state = 1;
                } else {
                    state = 0;
                }
                break;
            }
            case 3: {
                if (dx >= zoneMinX && dx <= zoneMaxX) {
                    if (dy <= 0) {
                        state = 2;
                    } else {
                        state = 3;
                    }
                } else if (dx > zoneMinX && dx < zoneMaxX) {
                    break;
                } else if (dy <= 0) {
                    state = 1;
                } else {
                    state = 0;
                }
            }
        }
        // The zone is reloaded even when the state did not change, and the state is returned, so
        // callers get 0 to 3 from here and -1 only from the inside test.
        loadZone();
        return state;
    }

    private static void loadZone() {
        // Copies the row for the current state; a state outside 0 to 3 would throw
        // ArrayIndexOutOfBoundsException.
        zoneMaxX = stateTable[state][0];
        zoneMinX = stateTable[state][1];
        zoneMaxY = stateTable[state][2];
        zoneMinY = stateTable[state][3];
        limitLow = stateTable[state][4];
        limitHigh = stateTable[state][5];
        widthA = stateTable[state][6];
        widthB = stateTable[state][7];
    }

    /**
     * Zone for state 0: dx from 0 to 1073741823, dy from 0 to Integer.MAX_VALUE. In every row,
     * entries 4 and 5 hold the magnitudes of the far x and y bounds, and entries 6 and 7 hold 152
     * and 304.
     */
    private static int[] buildZoneA() {
        int[] zone = new int[8];
        zone[0] = 1073741823;
        zone[1] = 0;
        zone[2] = 2147483647;
        zone[3] = 0;
        zone[4] = 1073741823;
        zone[5] = 2147483647;
        zone[6] = 152;
        zone[7] = 304;
        return zone;
    }

    /**
     * Zone for state 1: dx from 0 to 1073741823, dy from -2147483647 to 0.
     */
    private static int[] buildZoneB() {
        int[] zone = new int[8];
        zone[0] = 1073741823;
        zone[1] = 0;
        zone[2] = 0;
        zone[3] = -2147483647;
        zone[4] = 1073741823;
        zone[5] = Math.abs(-2147483647);
        zone[6] = 152;
        zone[7] = 304;
        return zone;
    }

    /**
     * Passes the zone for state 2 through a Slots entry, and nulls the entry after reading it.
     */
    private static int[] takeStoredZone() {
        final int slot = storeZone();
        final int[] zone = (int[]) Slots.slots[slot];
        Slots.slots[slot] = null;
        return zone;
    }

    /**
     * Zone for state 2: dx from -1073741824 to 0, dy from -2147483647 to 0.
     */
    private static int storeZone() {
        int[] zone = new int[8];
        zone[0] = 0;
        zone[1] = -1073741824;
        zone[2] = 0;
        zone[3] = -2147483647;
        zone[4] = Math.abs(-1073741824);
        zone[5] = Math.abs(-2147483647);
        zone[6] = 152;
        zone[7] = 304;
        return Slots.stash(zone);
    }

    /**
     * Zone for state 3: dx from -1073741824 to 0, dy non-negative.
     */
    private static int[] buildZoneD() {
        final int[] zone = new int[8];
        zone[0] = 0;
        zone[1] = -1073741824;
        zone[2] = 2147483647;
        zone[3] = 0;
        zone[4] = Math.abs(-1073741824);
        zone[5] = 2147483647;
        zone[6] = 152;
        zone[7] = 304;
        return zone;
    }

    /**
     * Returns the table's own row, not a copy, so writing to it changes what loadZone copies
     * later.
     */
    public static final int[] getZone(final short state) {
        return stateTable[state];
    }

    /**
     * About 300 times the cosine of the binary angle: 300 minus the index where the scan from
     * entry 150 stops. Above entry 150 the scan
     * stops at the last entry strictly below angle; otherwise at the last entry not above it.
     * Example: 715827882 (entry 150) gives 150, 0 gives 300, anything above entry 299 gives 1, and
     * a negative angle leaves index at -1 and gives 301.
     */
    public static final short scaledCosine(int angle) {
        int index = 150;
        if (cosineTable[150] < angle) {
            // Stopping at 299 keeps index + 1 inside the 301 entries.
            while (index < 299 && cosineTable[index + 1] < angle) {
                ++index;
            }
        } else {
            while (index >= 0 && cosineTable[index] > angle) {
                --index;
            }
        }
        return (short) (300 - index);
    }

    public static final int scaleByUnit(byte unit, int value) {
        // Units 6 and above return the current state instead of dividing, and a negative unit
        // throws. Otherwise Java division truncates toward zero, and a negative value then takes
        // one more off: for unit 0, 40000 gives 1, -40000 gives -2 and -37500 also gives -2.
        if (unit >= 6) {
            return state;
        }
        int scaled = value / thresholdsLarge[unit];
        if (value < 0) {
            --scaled;
        }
        return scaled;
    }

    public static final long packKey(final long a, final long b, final byte flags) {
        // Combines by addition, not OR: a lands at bit 40 and up, b at bit 8 and up, and flags at
        // the bottom. A negative flags byte is sign-extended and so subtracts. Example: a 1, b 2,
        // flags 3 give 1099511628291; a b wider than 32 bits overlaps a's bits.
        return (a << 40) + (b << 8) + flags;
    }
}
