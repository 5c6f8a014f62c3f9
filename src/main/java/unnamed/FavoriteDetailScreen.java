/*
 * Detail screen for one saved favourite: the constructor builds a single overlay form with label
 * and value blocks and the commands, and each buildScreen call refills the two value blocks from
 * app.selectedFavorite and hands the same form back through Slots. Menu commands, the FIRE key and
 * key code -8 route the captured favourite into start or end point, map marker, send or edit
 * screens, or raise a deletion alert; handleKey performs the removal for choice 0. The favourite
 * is captured at build time, so commands act on it even if app.selectedFavorite changes later.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import misc.Slots;

/**
 * Shows the name and description of the favourite app.selectedFavorite and offers commands that act on it.
 */
public final class FavoriteDetailScreen extends BaseScreen implements PairFilter {
   private OverlayScreen form;
   private Favorite favorite;
   private TextBlock nameItem;
   private TextBlock descriptionItem;
   private Command deleteCommand;
   /**
    * Fetched once per screen instance; its dirty flag picks the deletion alert and removeRecord
    * deletes through it.
    */
   private FavoriteList favorites = FavoriteList.takeInstance();

   public FavoriteDetailScreen() {
      this.form = new OverlayScreen(strings.getString((short)23), Constants.titleStyle);
      TextBlock nameLabel = new TextBlock(null, strings.getString((short)0), Constants.labelStyle);
      TextBlock descriptionLabel = new TextBlock(null, strings.getString((short)1), Constants.labelStyle);
      this.nameItem = new TextBlock(null, null, Constants.valueStyle);
      this.descriptionItem = new TextBlock(null, null, Constants.valueStyle);
      this.deleteCommand = new Command(strings.getString((short)124), Command.SCREEN, 2);
      this.form.addChild(nameLabel);
      this.form.addChild(this.nameItem);
      this.form.addChild(descriptionLabel);
      this.form.addChild(this.descriptionItem);
      this.form.addCommand(setDestinationCommand);
      this.form.addCommand(setStartCommand);
      this.form.addCommand(showOnMapCommand);
      this.form.addCommand(sendCommand);
      this.form.addCommand(saveFavoriteCommand);
      this.form.addCommand(this.deleteCommand);
      this.form.addCommand(backCommand);
      this.form.setCommandListener(this);
      // Routes the form's key presses to accept.
      this.form.keyFilter = this;
   }

   public final Displayable buildScreen() {
      // the result is handed over through a slot of Slots.slots
      int slot = this.fillFields();
      Object[] slots;
      Displayable screen = (Displayable)(slots = Slots.slots)[slot];
      // Clears the slot so Slots.slots no longer refers to the form.
      slots[slot] = null;
      return screen;
   }

   private int fillFields() {
      // app.selectedFavorite must be non-null here, since its name is read next.
      this.favorite = app.selectedFavorite;
      this.nameItem.setText(this.favorite.name);
      this.descriptionItem.setText(this.favorite.details);
      return Slots.stash(this.form);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == saveFavoriteCommand) {
         app.editedPoint = this.favorite;
         router.showScreen(6, true);
      } else if (command == backCommand) {
         // Returns to the screen numbered super.index; handleKey uses the same target after a
         // deletion.
         router.showScreen(super.index, false);
      } else if (command == setStartCommand) {
         app.setStartPoint(this.favorite);
         router.showScreen(3, false);
      } else if (command == setDestinationCommand) {
         app.setEndPoint(this.favorite);
         router.showScreen(3, false);
      } else {
         if (command == showOnMapCommand) {
            // Adds the favourite's position as a marker before switching to screen 2.
            app.routeModel.addMarker(this.favorite.x, this.favorite.y, 3, true);
            router.showScreen(2, true);
         } else if (command == sendCommand) {
            // Writes the item back and resets returnScreen to 5 and requestCode to 4 before switching
            // screens.
            app.selectedFavorite = this.favorite;
            app.returnScreen = 5;
            app.requestCode = 4;
            router.showScreen(26, true);
         } else if (command == this.deleteCommand) {
            // Which alert is shown depends on whether the favourites are dirty. Key -8 in accept
            // shows the same alerts.
            if (this.favorites.dirty) {
               router.showMessage(strings.getString((short)69), strings.getString((short)306), 4);
            } else {
               router.showMessage(strings.getString((short)26), strings.getString((short)27), 3);
            }
         }
      }

   }

   public final boolean accept(int keyCode, int action) {
      boolean handled;
      // Keys other than FIRE are consumed only for key code -8; returning false leaves all others
      // to the caller.
      if (action != Canvas.FIRE) {
         if (keyCode == -8) {
            if (this.favorites.dirty) {
               router.showMessage(strings.getString((short)69), strings.getString((short)306), 4);
            } else {
               router.showMessage(strings.getString((short)26), strings.getString((short)27), 3);
            }

            handled = true;
         } else {
            handled = false;
         }
      } else {
         // FIRE fills whichever route end is missing: with no start point and a GPS fix the
         // favourite becomes the end point, with no start and no fix it becomes the start, and
         // with a start already set it replaces the end. Screen 3 is shown in all three cases.
         Place startPoint = app.getStartPoint();
         GpsReceiver gps = GpsReceiver.getInstance();
         if (startPoint == null) {
            if (gps.hasFix()) {
               app.setEndPoint(this.favorite);
            } else {
               app.setStartPoint(this.favorite);
            }
         } else {
            app.setEndPoint(this.favorite);
         }

         router.showScreen(3, false);
         handled = true;
      }

      return handled;
   }

   /**
    * Choice 0 removes the item from the favourites, returns to the screen at super.index and reports
    * false. Any other choice does nothing and reports true.
    */
   public final boolean handleKey(int choice) {
      if (choice == 0) {
         this.favorites.removeRecord(this.favorite);
         router.showScreen(super.index, false);
         return false;
      } else {
         return true;
      }
   }
}
