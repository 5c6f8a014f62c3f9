/*
 * Holds one route request between two places and the server's answer to it: advanceSequence
 * records the latest request number, and applyResponse stores an answer only when its number
 * matches, parsing the time and pushing distance and time into AppState's route state. Readers get
 * the legs through synchronized copies or enumerations, so they never read the Vector while a
 * response is replacing it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class RouteQuery {
   public final Place start;
   public final Place end;
   public BaseItem startStop;
   public BaseItem endStop;
   public String requestId;
   public Rect bounds;
   public int distance;
   private String timeText;
   public Vector legs;
   private int sequence;

   public RouteQuery(Place start, Place end) {
      this.start = start;
      this.end = end;
   }

   public final synchronized Object[] getLegs() {
      if (this.legs == null) {
         return null;
      } else {
         // The array is created as RouteNode[], so callers can cast the Object[] back, as
         // RouteTrace does.
         RouteNode[] nodes = new RouteNode[this.legs.size()];
         this.legs.copyInto(nodes);
         return nodes;
      }
   }

   public final synchronized Enumeration legsEnumeration() {
      return this.legs == null ? null : this.legs.elements();
   }

   public final synchronized boolean advanceSequence(int sequence) {
      // Only a strictly larger number advances; repeating the current number returns false.
      if (sequence > this.sequence) {
         this.sequence = sequence;
         return true;
      } else {
         return false;
      }
   }

   public final synchronized boolean applyResponse(int sequence, String requestId, int distance, String timeLine, String speedText, String summary, BaseItem startStop, BaseItem endStop, Rect bounds, Vector legs) {
      // A response for an older or newer request leaves everything unchanged. Example: after
      // advanceSequence(3), applyResponse(2, ...) returns false.
      if (sequence == this.sequence) {
         this.requestId = requestId;
         // Keeps only the text after the last space of timeLine, which must not be null.
         this.timeText = timeLine.substring(timeLine.lastIndexOf(32) + 1);
         this.startStop = startStop;
         this.endStop = endStop;
         this.legs = legs;
         this.bounds = bounds;
         StringBuffer distanceBuffer = new StringBuffer();
         StringBuffer speedBuffer = new StringBuffer();
         UnitFormatter.appendDistance(distance, distanceBuffer);
         distanceBuffer.toString();
         this.distance = distance;
         AppState.getInstance().routeState.remainingDistance = distance;
         this.parseTime();
         UnitFormatter.appendSpeedText(speedText, speedBuffer);
         speedBuffer.toString();

         // link each leg with its neighbours
         for(int index = 0; index < this.legs.size() - 1; ++index) {
            RouteNode current = (RouteNode)this.legs.elementAt(index);
            RouteNode following = (RouteNode)this.legs.elementAt(index + 1);
            current.next = following;
            following.previous = current;
         }

         return true;
      } else {
         return false;
      }
   }

   public final void parseTime() {
      // timeText holds no space, so lastIndexOf gives -1 and the hours start at index 0. Example:
      // 1:05:30 gives 3600 + 300 + 30 = 3930 seconds.
      int hours = Integer.parseInt(this.timeText.substring(this.timeText.lastIndexOf(32) + 1, this.timeText.indexOf(58)));
      int minutes = Integer.parseInt(this.timeText.substring(this.timeText.indexOf(58) + 1, this.timeText.lastIndexOf(58)));
      int seconds = Integer.parseInt(this.timeText.substring(this.timeText.lastIndexOf(58) + 1));
      AppState.getInstance().routeState.remainingTime = hours * 3600 + minutes * 60 + seconds;
   }

   /**
    * A null on either side gives false. Otherwise the summed absolute differences are divided by
    * 107374 and must exceed 10000; they are summed as a long, so that points a third of the
    * world apart do not wrap round to a negative sum.
    */
   public static final boolean isFarApart(Place first, Place second) {
      return first != null && second != null ? ((long) Math.abs(first.getLatitude() - second.getLatitude()) + Math.abs(first.getLongitude() - second.getLongitude())) / 107374 > 10000 : false;
   }
}
