package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Parses a map description made of point lists, one tile-data block, and optional start and pivot
 * points. The stream is always closed, and bad counts throw IOException.
 */
public final class MapDataLoader {
    public final int[][] tileData;
    public final int[][] tileFlags;
    public final int[] sectionTypes;
    public final int[] sectionCounts;
    public final RouteQuery owner;
    public final int startX;
    public final int startY;
    public final int pivotX;
    public final int pivotY;

    public MapDataLoader(RouteQuery owner, DataInputStream desc) throws IOException {
        this.owner = owner;
        int[][] dataArray = (int[][]) null;
        int startXTemp = 0;
        int startYTemp = 0;
        int pivotXTemp = 0;
        int pivotYTemp = 0;
        int tileDataCount = 0;
        int totalPointCount = 0;
        int sectionIndex = 0;

        int[][] existingArray;
        try {
            // The first four bytes are skipped unread.
            desc.skipBytes(4);
            int sectionCount = desc.readInt();
            if (sectionCount < 0) throw new IOException();
            this.sectionTypes = new int[sectionCount];
            this.sectionCounts = new int[sectionCount];

            // Upper bound on the total points of all type 0-4 sections; it sizes the temporary
            // buffers.
            int maxNeeded = desc.readInt();
            if (maxNeeded < 0) throw new IOException();
            existingArray = new int[2][maxNeeded];

            boolean startRead = false;
            boolean tileDataRead = false;

            // Types 0-4 hold point lists, 100 the tile data, 237 the start and 238 the pivot.
            for (int sectionLoop = 0; sectionLoop < sectionCount; ++sectionLoop) {
                short type = desc.readShort();
                short pointCount = desc.readShort();
                int elemCount = 0;
                int j;
                switch (type) {
                    // The fall-through leaves elemCount equal to the type; for example, type 3
                    // counts 3.
                    case 4:
                        ++elemCount;
                    case 3:
                        ++elemCount;
                    case 2:
                        ++elemCount;
                    case 1:
                        ++elemCount;
                    case 0:
                        // The check is written as a subtraction so that a large count cannot
                        // overflow the sum, which must stay within maxNeeded.
                        if (pointCount < 0 || pointCount > maxNeeded - totalPointCount) throw new IOException();
                        // sectionTypes holds each list's start offset into the point buffer and
                        // sectionCounts holds its type. Slots past the last point list are never
                        // written and stay 0.
                        this.sectionTypes[sectionIndex] = totalPointCount;
                        this.sectionCounts[sectionIndex++] = elemCount;
                        for (int pointLoop = 0; pointLoop < pointCount; ++pointLoop) {
                            existingArray[0][totalPointCount + pointLoop] = desc.readInt();
                            existingArray[1][totalPointCount + pointLoop] = desc.readInt();
                        }
                        totalPointCount += pointCount;
                        break;
                    case 100:
                        // Only the first tile-data block is kept; later blocks are read and
                        // dropped.
                        if (!tileDataRead) {
                            if (pointCount < 0) throw new IOException();
                            tileDataRead = true;
                            tileDataCount = pointCount;
                            dataArray = new int[2][pointCount];
                            for (j = 0; j < pointCount; ++j) {
                                dataArray[0][j] = desc.readInt();
                                dataArray[1][j] = desc.readInt();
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
                        // Start and pivot sections must declare exactly one point. A second start
                        // section is rejected, while a second pivot overwrites the first.
                        if ((pointCount - 1) * 4 != 0) throw new IOException();
                        break;
                    case 238:
                        pivotXTemp = desc.readInt();
                        pivotYTemp = desc.readInt();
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

        // A description with no tile data, or with an empty block, is rejected.
        if (tileDataCount == 0) throw new IOException();

        this.tileData = dataArray;
        this.pivotX = pivotXTemp;
        this.pivotY = pivotYTemp;
        this.startX = startXTemp;
        this.startY = startYTemp;
        // Trims the buffers to the points actually read; for example, maxNeeded 500 with 120
        // points read keeps 120.
        this.tileFlags = new int[2][totalPointCount];
        System.arraycopy(existingArray[0], 0, this.tileFlags[0], 0, totalPointCount);
        System.arraycopy(existingArray[1], 0, this.tileFlags[1], 0, totalPointCount);
    }

    /**
     * Counts the second row of tileData; both rows have the same length.
     */
    public final int getTileCount() {
        return this.tileData[1].length;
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
