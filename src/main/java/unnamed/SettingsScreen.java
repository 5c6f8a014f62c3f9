/*
 * Builds a paged settings form for voice guidance, route options, the GPS receiver and the user
 * account, and moves values between it and the app state. buildScreen copies the current values
 * into the controls each time the form is shown. Save copies the selections back into app2 and
 * ScreenManager, then checks and queues any nickname change. The status field links these steps: 3
 * means the nickname was rejected and the form stays open, and 1 means the receiver was
 * disconnected and the next key opens screen 20.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import misc.Slots;

public final class SettingsScreen extends BaseScreen implements CommandHandler {
   private OverlayPagedScreen form;
   private TextBlock receiverItem;
   private TextBlock operatorField;
   private TextInputField nameField;
   private TextBlock changeReceiverItem;
   private ChoiceList vehicleChoice;
   private ChoiceList routeTypeChoice;
   private ChoiceList tollChoice;
   private ChoiceList fastRoadsChoice;
   private ChoiceList voiceGuidanceChoice;
   private ChoiceList defaultScreenChoice;
   private ChoiceList rerouteChoice;
   private boolean showReceiver = true;
   private boolean showAdvanced = true;
   private int status = 0;

   public SettingsScreen() {
      ObjectList pageTitles = new ObjectList(2);
      pageTitles.add(strings.getString((short)116));
      pageTitles.add(strings.getString((short)117));
      // showReceiver and showAdvanced are already true here, because field initializers run before
      // the constructor body.
      if(this.showReceiver) {
         pageTitles.add(strings.getString((short)179));
      }

      pageTitles.add(strings.getString((short)224));
      // Title order must match the page indices passed to setPageContent below.
      String[] titles = new String[pageTitles.size];
      pageTitles.toArray(titles);
      this.form = new OverlayPagedScreen(strings.getString((short)94), titles, null, Constants.chipStyle);
      // page is the section index for the next block. Voice guidance is 0, the advanced lists are
      // always 1, and the GPS receiver is 2. The account block goes to 3 when the receiver is
      // shown, otherwise to 2.
      int page = 0;
      TextBlock header = new TextBlock(null, strings.getString((short)290), Constants.selectedStyle);
      this.form.setPageContent(0, header);
      // Index 1 means voice off, both when reading and when saving.
      this.voiceGuidanceChoice = new ChoiceList(null, 4, Constants.chipAltStyle);
      this.voiceGuidanceChoice.append(strings.getString((short)257), null, Constants.accentStyle);
      this.voiceGuidanceChoice.append(strings.getString((short)256), null, Constants.accentStyle);
      this.form.setPageContent(0, this.voiceGuidanceChoice);
      ++page;
      if(this.showAdvanced) {
         header = new TextBlock(null, strings.getString((short)101), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         this.vehicleChoice = new ChoiceList(null, 4, Constants.chipAltStyle);
         this.vehicleChoice.append(strings.getString((short)102), null, Constants.accentStyle);
         this.vehicleChoice.append(strings.getString((short)103), null, Constants.accentStyle);
         this.vehicleChoice.append(strings.getString((short)104), null, Constants.accentStyle);
         this.form.setPageContent(1, this.vehicleChoice);
         header = new TextBlock(null, strings.getString((short)105), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         // Labels are appended as 106, 108, 107, and costIndex stores the list position, so
         // reordering these changes the meaning of saved values.
         this.routeTypeChoice = new ChoiceList(null, 4, Constants.chipAltStyle);
         this.routeTypeChoice.append(strings.getString((short)106), null, Constants.accentStyle);
         this.routeTypeChoice.append(strings.getString((short)108), null, Constants.accentStyle);
         this.routeTypeChoice.append(strings.getString((short)107), null, Constants.accentStyle);
         this.form.setPageContent(1, this.routeTypeChoice);
         header = new TextBlock(null, strings.getString((short)109), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         // The toll and fast-road lists share labels 110 and 111, and each stores its list
         // position directly.
         this.tollChoice = new ChoiceList(null, 4, Constants.chipAltStyle);
         this.tollChoice.append(strings.getString((short)110), null, Constants.accentStyle);
         this.tollChoice.append(strings.getString((short)111), null, Constants.accentStyle);
         this.form.setPageContent(1, this.tollChoice);
         header = new TextBlock(null, strings.getString((short)112), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         this.fastRoadsChoice = new ChoiceList(null, 4, Constants.chipAltStyle);
         this.fastRoadsChoice.append(strings.getString((short)110), null, Constants.accentStyle);
         this.fastRoadsChoice.append(strings.getString((short)111), null, Constants.accentStyle);
         this.form.setPageContent(1, this.fastRoadsChoice);
         header = new TextBlock(null, strings.getString((short)223), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         // Positions 0 to 4 stand for screens 21, 2, 3, 9 and 23. stashScreen and commandAction
         // both hold this mapping and must change together.
         this.defaultScreenChoice = new ChoiceList(null, 4, Constants.chipAltStyle);
         this.defaultScreenChoice.append(strings.getString((short)191), null, Constants.accentStyle);
         this.defaultScreenChoice.append(strings.getString((short)218), null, Constants.accentStyle);
         this.defaultScreenChoice.append(strings.getString((short)219), null, Constants.accentStyle);
         this.defaultScreenChoice.append(strings.getString((short)220), null, Constants.accentStyle);
         this.defaultScreenChoice.append(strings.getString((short)358), null, Constants.accentStyle);
         this.form.setPageContent(1, this.defaultScreenChoice);
         header = new TextBlock(null, strings.getString((short)247), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         // Index 0 means autoReroute is true.
         this.rerouteChoice = new ChoiceList(null, 4, Constants.chipAltStyle);
         // Reuses labels 257 and 256 from the voice list, in the same order.
         this.rerouteChoice.append(strings.getString((short)257), null, Constants.accentStyle);
         this.rerouteChoice.append(strings.getString((short)256), null, Constants.accentStyle);
         this.form.setPageContent(1, this.rerouteChoice);
      }

      if(this.showReceiver) {
         ++page;
         TextBlock profileHeader = new TextBlock(null, strings.getString((short)179), Constants.selectedStyle);
         profileHeader.mode = 0;
         // Shows the receiver name current at construction; stashScreen refreshes it on each
         // build.
         this.receiverItem = new TextBlock(null, app2.gpsDeviceName, Constants.accentStyle);
         this.receiverItem.mode = 0;
         this.changeReceiverItem = new ClickableItem(strings.getString((short)113), null, Constants.accentStyle);
         this.changeReceiverItem.mode = 2;
         // Registering this screen as handler routes the item's clicks to handleCommand.
         this.changeReceiverItem.handler = this;
         this.form.setPageContent(2, profileHeader);
         this.form.setPageContent(2, this.receiverItem);
         this.form.setPageContent(2, this.changeReceiverItem);
      }

      ++page;
      TextBlock accountHeader = new TextBlock(null, strings.getString((short)293), Constants.selectedStyle);
      TextBlock operatorLabel = new TextBlock(null, strings.getString((short)243), Constants.selectedStyle);
      operatorLabel.mode = 0;
      // Starts empty; stashScreen and reload fill it from userRights.
      this.operatorField = new TextBlock(null, null, Constants.accentStyle);
      this.operatorField.mode = 0;
      TextBlock nameLabel = new TextBlock(null, strings.getString((short)244), Constants.selectedStyle);
      nameLabel.mode = 0;
      // TextField.PASSWORD masks the typed nickname, and the 25-character cap matches the upper
      // limit that save checks.
      this.nameField = new TextInputField(null, null, 25, TextField.PASSWORD, Constants.accentStyle);
      this.form.setPageContent(page, accountHeader);
      this.form.setPageContent(page, operatorLabel);
      this.form.setPageContent(page, this.operatorField);
      this.form.setPageContent(page, nameLabel);
      this.form.setPageContent(page, this.nameField);
      // Presses of both commands reach commandAction through the listener set below.
      this.form.addCommand(saveCommand);
      this.form.addCommand(backCommand);
      this.form.setCommandListener(this);
   }

   /**
    * Does nothing when userRights is null or the field returns null. A changed nickname must be 5
    * to 25 characters: "abcd" sets status 3, shows messages 245 and 246 and stops, while "abcde"
    * is queued.
    */
   private void save() {
      UserRights store = app2.userRights;
      if(store != null) {
         UserRights alias = null;
         String newName = this.nameField.getText();
         // An empty field matches a profile that has no nickname yet.
         if(newName != null && !newName.equals(store.nickname != null ? store.nickname : "")) {
            if(newName.length() < 5 || newName.length() > 25) {
               this.status = 3;
               router.showMessage(strings.getString((short)245), strings.getString((short)246), 4);
               // The early return skips the queueing below, so no task is sent for an invalid
               // name.
               return;
            }

            alias = new UserRights();
            alias.nickname = newName;
         }

         if(alias != null) {
            // The new name goes to the server as a task; store.nickname is not updated here.
            app2.tasks.enqueue(new ServerTask(5, alias, 50));
         }

      }
   }

   public final Displayable buildScreen() {
      // stashScreen fills the controls and parks the form in a Slots entry, and the slot is
      // cleared right after the form is taken out.
      int slot = this.stashScreen();
      Displayable scr = (Displayable)Slots.slots[slot];
      Slots.slots[slot] = null;
      return scr;
   }

   private final int stashScreen() {
      UserRights store = app2.userRights;
      // Every control is reset from stored state on each build, so choices left unsaved on a
      // previous visit are replaced.
      this.voiceGuidanceChoice.setItemSelected(app2.isVoiceOff()?1:0, true);
      if(this.showAdvanced) {
         this.vehicleChoice.setItemSelected(app2.vehicleIndex, true);
         this.routeTypeChoice.setItemSelected(app2.costIndex, true);
         this.tollChoice.setItemSelected(app2.tollFreeMode, true);
         this.fastRoadsChoice.setItemSelected(app2.fastMode, true);
         // Any other defaultScreen value leaves the default screen selection as it was.
         switch(ScreenManager.defaultScreen) {
         case 2:
            this.defaultScreenChoice.setItemSelected(1, true);
            break;
         case 3:
            this.defaultScreenChoice.setItemSelected(2, true);
            break;
         case 9:
            this.defaultScreenChoice.setItemSelected(3, true);
            break;
         case 21:
            this.defaultScreenChoice.setItemSelected(0, true);
            break;
         case 23:
            this.defaultScreenChoice.setItemSelected(4, true);
         }

         this.rerouteChoice.setItemSelected(app2.autoReroute?0:1, true);
      }

      if(this.showReceiver) {
         this.receiverItem.setText(app2.gpsDeviceName);
      }

      // When userRights is null, both account fields keep whatever text they had before.
      if(store != null) {
         String email = store.userId;
         String prefix = "etel-";
         // A userId starting with the fixed prefix is shown without it, so the prefix followed by
         // "abc" shows "abc"; a null userId is passed through.
         if(email != null && email.startsWith(prefix)) {
            email = email.substring(prefix.length());
         }

         this.operatorField.setText(email);
         this.nameField.setText(store.nickname);
      }

      // Slots.stash returns the index of the slot that now holds the form.
      return Slots.stash(this.form);
   }

   public final boolean handleKey(int gameAction) {
      // Status 1 is set by the change receiver item, so the next key after its message opens screen 20.
      if(this.status == 1) {
         router.showScreen(20, true);
         return false;
      } else {
         return true;
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == backCommand) {
         // Back leaves app2 untouched, so the form's edits are dropped.
         router.showScreen(this.index, false);
      } else if(command == saveCommand) {
         // All settings are written to app2 and ScreenManager before the nickname is checked, so a
         // rejected nickname still leaves them applied.
         boolean active = this.voiceGuidanceChoice.getSelectedIndex() == 1;
         app2.setVoiceOff(active);
         if(this.showAdvanced) {
            app2.vehicleIndex = this.vehicleChoice.getSelectedIndex();
            app2.costIndex = this.routeTypeChoice.getSelectedIndex();
            app2.tollFreeMode = this.tollChoice.getSelectedIndex();
            app2.fastMode = this.fastRoadsChoice.getSelectedIndex();
            // Any other position leaves defaultScreen unchanged.
            switch(this.defaultScreenChoice.getSelectedIndex()) {
            case 0:
               ScreenManager.defaultScreen = 21;
               break;
            case 1:
               ScreenManager.defaultScreen = 2;
               break;
            case 2:
               ScreenManager.defaultScreen = 3;
               break;
            case 3:
               ScreenManager.defaultScreen = 9;
               break;
            case 4:
               ScreenManager.defaultScreen = 23;
            }

            app2.autoReroute = this.rerouteChoice.getSelectedIndex() == 0;
         }

         // Resetting status first clears a leftover 1 from the receiver flow, so only a failed
         // nickname check (3) keeps the form open.
         this.status = 0;
         this.save();
         if(this.status == 0) {
            router.showScreen(this.index, false);
         }
      }

   }

   public final void handleCommand(Command command, BaseText item) {
      if(item == this.changeReceiverItem) {
         // The receiver is disconnected before the message appears, so the link is already down
         // while the user reads it.
         GpsReceiver.getInstance().disconnect();
         this.status = 1;
         router.showMessage(strings.getString((short)114), strings.getString((short)115), 4);
      }

   }

   /**
    * Refreshes only the operator field, stripping the prefix as stashScreen does; the nickname
    * field keeps its text.
    */
   public final void reload() {
      UserRights store = app2.userRights;
      if(store != null) {
         String email = store.userId;
         String prefix = "etel-";
         if(email != null && email.startsWith(prefix)) {
            email = email.substring(prefix.length());
         }

         this.operatorField.setText(email);
      }

   }
}
