package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Parses a map description made of point lists, one route-line block, and optional start and end
 * points. The stream is always closed, and bad counts throw IOException.
 */
public final class MapDataLoader {
    public final int[][] routeLine;
    public final int[][] roadPoints;
    public final int[] sectionStarts;
    public final int[] sectionClasses;
    public final RouteQuery owner;
    public final int startX;
    public final int startY;
    public final int endX;
    public final int endY;

    public MapDataLoader(RouteQuery owner, DataInputStream desc) throws IOException {
        this.owner = owner;
        int[][] routeArray = null;
        int startXTemp = 0;
        int startYTemp = 0;
        int endXTemp = 0;
        int endYTemp = 0;
        int routePointCount = 0;
        int roadPointCount = 0;
        int sectionIndex = 0;

        int[][] roadArray;
        try {
            // The first four bytes are skipped unread.
            desc.skipBytes(4);
            int sectionCount = desc.readInt();
            if (sectionCount < 0) throw new IOException();
            this.sectionStarts = new int[sectionCount];
            this.sectionClasses = new int[sectionCount];

            // Upper bound on the total points of all type 0-4 sections; it sizes the temporary
            // buffers.
            int maxNeeded = desc.readInt();
            if (maxNeeded < 0) throw new IOException();
            roadArray = new int[2][maxNeeded];

            boolean startRead = false;
            boolean routeRead = false;

            // Types 0-4 hold point lists, 100 the route line, 237 the start and 238 the end.
            for (int sectionLoop = 0; sectionLoop < sectionCount; ++sectionLoop) {
                short type = desc.readShort();
                short pointCount = desc.readShort();
                int roadClass = 0;
                int j;
                switch (type) {
                    // The fall-through leaves roadClass equal to the type; for example, type 3
                    // counts 3.
                    case 4:
                        ++roadClass;
                    case 3:
                        ++roadClass;
                    case 2:
                        ++roadClass;
                    case 1:
                        ++roadClass;
                    case 0:
                        // The check is written as a subtraction so that a large count cannot
                        // overflow the sum, which must stay within maxNeeded.
                        if (pointCount < 0 || pointCount > maxNeeded - roadPointCount) throw new IOException();
                        // sectionStarts holds each list's start offset into the point buffer and
                        // sectionClasses holds its type. Slots past the last point list are never
                        // written and stay 0.
                        this.sectionStarts[sectionIndex] = roadPointCount;
                        this.sectionClasses[sectionIndex++] = roadClass;
                        for (int pointLoop = 0; pointLoop < pointCount; ++pointLoop) {
                            roadArray[0][roadPointCount + pointLoop] = desc.readInt();
                            roadArray[1][roadPointCount + pointLoop] = desc.readInt();
                        }
                        roadPointCount += pointCount;
                        break;
                    case 100:
                        // Only the first route-line block is kept; later blocks are read and
                        // dropped.
                        if (!routeRead) {
                            if (pointCount < 0) throw new IOException();
                            routeRead = true;
                            routePointCount = pointCount;
                            routeArray = new int[2][pointCount];
                            for (j = 0; j < pointCount; ++j) {
                                routeArray[0][j] = desc.readInt();
                                routeArray[1][j] = desc.readInt();
                            }
                        } else {
                            for (j = 0; j < pointCount; ++j) {
                                desc.readInt();
                                desc.readInt();
                            }
                        }
                        break;
                    case 237:
                        if (startRead) throw new IOException();
                        startXTemp = desc.readInt();
                        startYTemp = desc.readInt();
                        startRead = true;
                        // Start and end sections must declare exactly one point. A second start
                        // section is rejected, while a second end overwrites the first.
                        if ((pointCount - 1) * 4 != 0) throw new IOException();
                        break;
                    case 238:
                        endXTemp = desc.readInt();
                        endYTemp = desc.readInt();
                        if ((pointCount - 1) * 4 != 0) throw new IOException();
                        break;
                    default:
                        for (j = 0; j < pointCount; ++j) {
                            desc.readInt();
                            desc.readInt();
                        }
                }
            }
        } finally {
            desc.close();
        }

        // A description with no route line, or with an empty block, is rejected.
        if (routePointCount == 0) throw new IOException();

        this.routeLine = routeArray;
        this.endX = endXTemp;
        this.endY = endYTemp;
        this.startX = startXTemp;
        this.startY = startYTemp;
        // Trims the buffers to the points actually read; for example, maxNeeded 500 with 120
        // points read keeps 120.
        this.roadPoints = new int[2][roadPointCount];
        System.arraycopy(roadArray[0], 0, this.roadPoints[0], 0, roadPointCount);
        System.arraycopy(roadArray[1], 0, this.roadPoints[1], 0, roadPointCount);
    }

    /**
     * Counts the second row of routeLine; both rows have the same length.
     */
    public final int getRoutePointCount() {
        return this.routeLine[1].length;
    }

    // Outcode of a point against the cell's bounds.
    public static final int regionCode(int x, int y, MapCell bounds) {
        // x past bounds.y sets 8 and x below bounds.x sets 4; y past bounds.height sets 2 and y
        // below bounds.width sets 1. For example, x past bounds.y with y below bounds.width gives
        // 9.
        int code = 0;
        if (x > bounds.y) {
            code = 8;
        } else if (x < bounds.x) {
            code = 4;
        }

        if (y > bounds.height) {
            code |= 2;
        } else if (y < bounds.width) {
            code |= 1;
        }

        return code;
    }
}
