/*
 * Keeps a cursor on a 240 by 320 area, starting at its centre (120, 160) and held 16 pixels inside
 * every edge, and converts its position into coordinates within a Rect.
 */
package unnamed;

public final class BoundedCursor {
   public int x;
   public int y;
   private final int homeX = 120;
   private final int homeY = 160;
   private final Rect bounds;
   private int minX;
   private int maxX;
   private int minY;
   private int maxY;
   private int lastDelta = 0;
   private int margin = 16;

   public BoundedCursor(Rect bounds) {
      this.bounds = bounds;
      this.x = this.homeX;
      this.y = this.homeY;
      this.minX = this.minY = this.margin;
      this.maxX = 240 - this.margin;
      this.maxY = 320 - this.margin;
   }

   /**
    * Only the latest delta narrows the bottom limit: adjustBounds(40) gives maxY 264, then
    * adjustBounds(10) gives 294.
    */
   public final void adjustBounds(int delta) {
      this.maxY += this.lastDelta;
      this.lastDelta = delta;
      this.maxY -= delta;
   }

   /**
    * Each axis is checked on its own, so a blocked x step still lets y move. A positive dy moves
    * up because y is decreased, and the method returns false if either step was refused.
    */
   public final boolean move(int dx, int dy) {
      boolean ok = true;
      int target;
      if(dx != 0) {
         target = this.x + dx;
         if(target <= this.maxX && target >= this.minX) {
            this.x += dx;
         } else {
            ok = false;
         }
      }

      if(dy != 0) {
         target = this.y - dy;
         if(target <= this.maxY && target >= this.minY) {
            this.y -= dy;
         } else {
            ok = false;
         }
      }

      return ok;
   }

   public final int computeOriginY() {
      int scale = (this.bounds.left - this.bounds.centerX()) / this.homeY;
      return this.bounds.left - this.y * scale;
   }

   public final int computeOriginX() {
      int scale = (this.bounds.top - this.bounds.centerY()) / this.homeX;
      return this.bounds.bottom + this.x * scale;
   }

   public final void reset() {
      this.x = this.homeX;
      this.y = this.homeY;
   }
}
