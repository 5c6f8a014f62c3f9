/*
 * A pop-up list of map actions tied to a MapView and its BoundedCursor. init must run first: it
 * fills six labelled entries and keeps the strings used later. The public screen field must be set
 * before FIRE is pressed on the first three entries. FIRE turns the cursor position into a route
 * start or end point or a new favourite, or steps the zoom, then calls the owner's onForeground.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class ActionMenu extends ItemList {
   private final MapView owner;
   private final BoundedCursor cursor;
   private GuideAssets strings;
   public MapCanvasScreen screen;

   public ActionMenu(MapView owner, BoundedCursor cursor) {
      super(true, Constants.tabStyle);
      this.owner = owner;
      this.cursor = cursor;
   }

   public final void init(GuideAssets strings) {
      this.strings = strings;
      String[] labels = new String[]{strings.getString((short)134), strings.getString((short)133), strings.getString((short)119), strings.getString((short)181), strings.getString((short)182), strings.getString((short)123)};

      for(int i = 0; i < labels.length; ++i) {
         TextBlock block = new TextBlock((String)null, labels[i], Constants.toggleStyle);
         block.mode = 2;
         this.add(block);
      }
   }

   public final boolean handleEvent(int keyCode, int gameAction) {
      boolean result;
      // FIRE acts on the selected item. keyCode -11 is consumed without action, and everything else
      // goes to key handling.
      if(gameAction == Canvas.FIRE) {
         int index = this.selectedIndex;
         AppState context = AppState.getInstance();
         // Entry 5 has no case, so FIRE on it only resets the selection and calls onForeground.
         switch(index) {
         case 0:
            context.setStartPoint(this.owner.takeCursor(true));
            this.screen.show(false, 3);
            break;
         case 1:
            context.setEndPoint(this.owner.takeCursor(true));
            this.screen.show(false, 3);
            break;
         case 2:
            this.saveFavorite();
            break;
         case 3:
            this.owner.stepZoom(true);
            break;
         case 4:
            this.owner.stepZoom(false);
         }

         // Selection goes back to the first entry after every action, so the next use starts at
         // the top.
         this.setSelectedIndex(0);
         this.owner.onForeground();
         result = true;
      } else if(keyCode == -11) {
         result = true;
      } else {
         // Other keys move within the list and call onForeground, but the event is reported as not
         // consumed.
         this.handleKey(keyCode, gameAction);
         this.owner.onForeground();
         result = false;
      }

      return result;
   }

   public final void showInfo() {
      AppState context = AppState.getInstance();
      // computeOriginY goes first, the same order used when building the GpsFix in saveFavorite.
      context.webPages.openInfoAt(this.cursor.computeOriginY(), this.cursor.computeOriginX());
   }

   public final void saveFavorite() {
      AppState context = AppState.getInstance();
      FavoriteList.takeInstance();

      try {
         String name = this.strings.getString((short)186);
         String desc = this.strings.getString((short)186);
         // Name and description are both string 186, and the point is parked in AppState before
         // screen 6 is shown.
         context.editedPoint = new GpsFix(name, desc, this.cursor.computeOriginY(), this.cursor.computeOriginX(), (short)0);
         this.screen.show(true, 6);
      } catch (Exception e) {
         this.screen.showError(this.strings.getString((short)20), this.strings.getString((short)21));
      }

   }
}
