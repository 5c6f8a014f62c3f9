/*
 * Turns a route's coordinate arrays into a polyline of segments tied to the route's legs, then
 * matches positions against it. The constructor walks the points while spending each leg's scaled
 * length, tags each segment with its leg index and the leg distance still left at its start, and
 * inserts inner leg positions as extra vertices. findNearest projects a position onto segments
 * through projectOntoSegment, keeps currentSegment between calls so it can search near the last
 * match, and sets distanceLeft; getCurrentNode and getCurrentSegmentIndex then read that match.
 */
package unnamed;

public final class RouteTrace {
   public final int[] pointX;
   public final int[] pointY;
   public int segmentCount;
   public final RouteNode[] nodes;
   public int[] segmentLengths;
   public int[] segmentDistances;
   public int[] segmentNodeIndexes;
   /**
    * The line's first point lies away from the route's start.
    */
   public boolean startsApart;
   /**
    * Set to -1 when a search finds no segment within 6430; -1 also makes the next findNearest scan
    * every segment.
    */
   public int currentSegment = -2;
   /**
    * Metres from the position to the end of its node's leg.
    */
   public int distanceLeft = 0;
   /**
    * Set by every projectOntoSegment call; findNearest reads it right after the call that won.
    */
   public int lastProjection;

   public RouteTrace(RouteQuery query, int[] ys, int[] xs) {
      this.nodes = (RouteNode[])query.getLegs();
      // One vertex per input point plus one inserted position per leg other than the first and
      // last; the segment arrays hold one entry fewer than the vertices.
      int capacity = xs.length + this.nodes.length - 2;
      this.pointX = new int[capacity];
      this.pointY = new int[capacity];
      this.segmentLengths = new int[capacity - 1];
      this.segmentDistances = new int[capacity - 1];
      this.segmentNodeIndexes = new int[capacity - 1];
      this.segmentCount = 0;
      int pointIndex = 0;
      double remaining = 0.0D;

      for(int nodeIndex = 1; nodeIndex < this.nodes.length; ++nodeIndex) {
         RouteNode node;
         double nodeLength = (node = this.nodes[nodeIndex]).length * 107.17318796639701D;

         // A point is consumed while the leg still has distance left; the last point, or a
         // following point with a zero coordinate, ends the input.
         for(remaining += nodeLength; remaining > 0.0D && pointIndex < ys.length - 1 && xs[pointIndex + 1] != 0 && ys[pointIndex + 1] != 0; ++pointIndex) {
            this.segmentNodeIndexes[this.segmentCount] = nodeIndex;
            this.segmentDistances[this.segmentCount] = (int)remaining;
            this.pointX[this.segmentCount] = xs[pointIndex];
            this.pointY[this.segmentCount] = ys[pointIndex];
            this.segmentLengths[this.segmentCount] = this.estimateDistance(this.pointX[this.segmentCount], this.pointY[this.segmentCount], xs[pointIndex + 1], ys[pointIndex + 1]);
            remaining -= (double)this.segmentLengths[this.segmentCount];
            ++this.segmentCount;
         }

         int nextY;
         int nextX;
         if (node.hasPosition()) {
            nextX = node.x;
            nextY = node.y;
         } else {
            // extrapolate along the last segment by the remaining distance
            int last = xs[pointIndex];
            // Example: last x 100, previous x 60, segment length 40 and remaining -10 give 100 +
            // 40 * -10 / 40 = 90.
            nextX = (int)((double)last + (double)(last - this.pointX[this.segmentCount - 1]) * remaining / (double)this.segmentLengths[this.segmentCount - 1]);
            last = ys[pointIndex];
            nextY = (int)((double)last + (double)(last - this.pointY[this.segmentCount - 1]) * remaining / (double)this.segmentLengths[this.segmentCount - 1]);
         }

         if ((nextX != xs[pointIndex] || nextY != ys[pointIndex]) && nodeIndex != this.nodes.length - 1) {
            // When the leg position equals the previous input point, the last segment is removed
            // and the walk steps back to that point.
            if (nextX == xs[pointIndex - 1] && nextY == ys[pointIndex - 1]) {
               --this.segmentCount;
               --pointIndex;
               remaining = 0.0D;
            } else {
               // Otherwise the position becomes a new vertex between the previous vertex and the
               // current point; its segment starts the next leg at that leg's full length, and
               // remaining starts negative by that segment's length so the next leg's budget
               // excludes it.
               this.pointX[this.segmentCount] = nextX;
               this.pointY[this.segmentCount] = nextY;
               this.segmentNodeIndexes[this.segmentCount] = nodeIndex + 1;
               this.segmentDistances[this.segmentCount] = (int)(this.nodes[nodeIndex + 1].length * 107.17318796639701D);
               this.segmentLengths[this.segmentCount - 1] = this.estimateDistance(this.pointX[this.segmentCount - 1], this.pointY[this.segmentCount - 1], nextX, nextY);
               this.segmentLengths[this.segmentCount] = this.estimateDistance(nextX, nextY, xs[pointIndex], ys[pointIndex]);
               remaining = -((double)this.segmentLengths[this.segmentCount]);
               ++this.segmentCount;
            }
         } else {
            remaining = 0.0D;
         }
      }

      // Closes the polyline, giving segmentCount + 1 vertices.
      this.pointX[this.segmentCount] = xs[pointIndex];
      this.pointY[this.segmentCount] = ys[pointIndex];
      Place start = query.start;
      // Compares the first point with the query start, using getLongitude as x and getLatitude as y.
      this.startsApart = this.estimateDistance(this.pointX[0], this.pointY[0], start.getLongitude(), start.getLatitude()) >= 6430;
   }

   /**
    * Returns the segment within 6430 of (x, y), or -1 when there is none, and sets distanceLeft.
    * A value of -2 means no search has run yet, so every segment is scanned.
    */
   public final int findNearest(int x, int y) {
      int best = 6430;
      int nearest = -2;
      int projection = 0;
      if (this.currentSegment >= 0) {
         int distance;
         best = distance = this.projectOntoSegment(x, y, this.currentSegment);
         nearest = this.currentSegment;
         projection = this.lastProjection;
         if (distance < 6430) {
            // Local search starts five segments before the match, so current 12 starts at 7. Past
            // the current segment it stops at the first candidate 6430 or farther; the current one
            // is skipped since its distance already seeds best.
            int index = (distance = this.currentSegment - 5) < 0 ? 0 : distance;

            int candidate;
            while(true) {
               if ((candidate = this.projectOntoSegment(x, y, index)) < best) {
                  best = candidate;
                  nearest = index;
                  projection = this.lastProjection;
               }

               if (index > this.currentSegment && candidate >= 6430) {
                  break;
               }

               if (++index == this.currentSegment) {
                  ++index;
               }

               if (index >= this.segmentCount) {
                  break;
               }
            }

            if (best >= 6430) {
               this.currentSegment = -1;
            } else {
               this.currentSegment = nearest;
            }
         } else {
            // The position has left the matched segment, so only later segments are scanned and
            // the match cannot move backward here.
            for(int index = this.currentSegment; ++index < this.segmentCount; ) {
               if ((distance = this.projectOntoSegment(x, y, index)) < best) {
                  best = distance;
                  nearest = index;
                  projection = this.lastProjection;
               }
            }

            if (best >= 6430) {
               this.currentSegment = -1;
            } else {
               this.currentSegment = nearest;
            }
         }
      } else {
         for(int index = 0; index < this.segmentCount; ++index) {
            int distance;
            if ((distance = this.projectOntoSegment(x, y, index)) < best) {
               best = distance;
               nearest = index;
               projection = this.lastProjection;
            }
         }

         if (best >= 6430) {
            this.currentSegment = -1;
         } else {
            this.currentSegment = nearest;
         }
      }

      if (this.currentSegment >= 0) {
         if (projection >= this.segmentLengths[this.currentSegment]) {
            projection = this.segmentLengths[this.currentSegment];
         }

         // The factor is about the reciprocal of the 107.17... scale used in the constructor,
         // turning the scaled remainder back into leg-length units.
         this.distanceLeft = (int)(0.009330692F * (float)(this.segmentDistances[this.currentSegment] - projection));
      } else {
         this.distanceLeft = 0;
      }

      return this.currentSegment;
   }

   public final RouteNode getCurrentNode() {
      // Valid only after findNearest returned a segment; with currentSegment -1 or -2 the index is
      // out of range.
      return this.nodes[this.segmentNodeIndexes[this.currentSegment]];
   }

   public final int getCurrentSegmentIndex() {
      return this.segmentNodeIndexes[this.currentSegment];
   }

   public final int estimateDistance(int x1, int y1, int x2, int y2) {
      int midY = (y1 + y2) / 2;
      long dy = (long)(y2 - y1);
      // Flat approximation: the x difference is shrunk by the cosine of the mean y before the
      // Pythagorean sum.
      long dx = (long)((x2 - x1) * Math.cos(UnitFormatter.binaryAngleToRadians(midY)));
      return (int)Math.sqrt((double)(dx * dx + dy * dy));
   }

   public final int projectOntoSegment(int x, int y, int segment) {
      int midY = (this.pointY[segment + 1] + this.pointY[segment]) / 2;
      long segmentDy = (long)(this.pointY[segment + 1] - this.pointY[segment]);
      long segmentDx = (long)((this.pointX[segment + 1] - this.pointX[segment]) * Math.cos(UnitFormatter.binaryAngleToRadians(midY)));
      midY = (y + this.pointY[segment]) / 2;
      long pointDy = (long)(y - this.pointY[segment]);
      long pointDx = (long)((x - this.pointX[segment]) * Math.cos(UnitFormatter.binaryAngleToRadians(midY)));
      long dot;
      int along;
      int distance;
      // A zero-length segment or a point behind the start measures to the start with projection 0;
      // a point past the end measures to the end and keeps the overlong projection, which
      // findNearest caps; otherwise the distance is |cross| / length. Example with a cosine factor
      // of 1: segment (0,0) to (10,0), length 10, and point (4,3) give dot 40, along 4, cross 30
      // and distance 3.
      if (this.segmentLengths[segment] == 0) {
         this.lastProjection = 0;
         distance = (int)Math.sqrt((double)(pointDx * pointDx + pointDy * pointDy));
      } else if ((dot = segmentDx * pointDx + segmentDy * pointDy) <= 0L) {
         this.lastProjection = 0;
         distance = (int)Math.sqrt((double)(pointDx * pointDx + pointDy * pointDy));
      } else if ((along = (int)(dot / (long)this.segmentLengths[segment])) > this.segmentLengths[segment]) {
         midY = (y + this.pointY[segment]) / 2;
         long endDy = (long)(y - this.pointY[segment + 1]);
         long endDx = (long)((x - this.pointX[segment + 1]) * Math.cos(UnitFormatter.binaryAngleToRadians(midY)));
         this.lastProjection = along;
         distance = (int)Math.sqrt((double)(endDx * endDx + endDy * endDy));
      } else {
         long cross = Math.abs(segmentDx * pointDy - segmentDy * pointDx);
         this.lastProjection = along;
         distance = (int)(cross / (long)this.segmentLengths[segment]);
      }

      return distance;
   }
}
