package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import misc.Slots;

/**
 * Settings form filled from app2 in stashScreen and written back to app2 on save.
 */
public final class SettingsScreen extends BaseScreen implements CommandHandler {
   private BarItem form;
   private TextBlock profileItem;
   private TextBlock operatorField;
   private TextInputField nameField;
   private TextBlock editItem;
   private ChoiceList signalChoice;
   private ChoiceList roamingChoice;
   private ChoiceList dataChoice;
   private ChoiceList voiceChoice;
   private ChoiceList networkChoice;
   private ChoiceList bandChoice;
   private ChoiceList directionChoice;
   private boolean showProfile = true;
   private boolean showAdvanced = true;
   private int status = 0;

   public SettingsScreen() {
      ContactCollector commands = new ContactCollector(2);
      commands.add(strings.getString((short)116));
      commands.add(strings.getString((short)117));
      if(this.showProfile) {
         commands.add(strings.getString((short)179));
      }

      commands.add(strings.getString((short)224));
      String[] commandNames = new String[commands.size];
      commands.toArray(commandNames);
      this.form = new BarItem(strings.getString((short)94), commandNames, (Image[])null, Constants.chipStyle);
      // page is the section index for the next block. Network is 0, the advanced lists are always
      // 1, and profile is 2. The account block goes to 3 when the profile is shown, otherwise to
      // 2.
      int page = 0;
      TextBlock header = new TextBlock((String)null, strings.getString((short)290), Constants.selectedStyle);
      this.form.setPageContent(0, header);
      // Index 1 means debug mode, both when reading and when saving.
      this.networkChoice = new ChoiceList((String)null, 4, Constants.chipAltStyle);
      this.networkChoice.append(strings.getString((short)257), (Image)null, Constants.accentStyle);
      this.networkChoice.append(strings.getString((short)256), (Image)null, Constants.accentStyle);
      this.form.setPageContent(0, this.networkChoice);
      ++page;
      if(this.showAdvanced) {
         header = new TextBlock((String)null, strings.getString((short)101), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         this.signalChoice = new ChoiceList((String)null, 4, Constants.chipAltStyle);
         this.signalChoice.append(strings.getString((short)102), (Image)null, Constants.accentStyle);
         this.signalChoice.append(strings.getString((short)103), (Image)null, Constants.accentStyle);
         this.signalChoice.append(strings.getString((short)104), (Image)null, Constants.accentStyle);
         this.form.setPageContent(1, this.signalChoice);
         header = new TextBlock((String)null, strings.getString((short)105), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         this.roamingChoice = new ChoiceList((String)null, 4, Constants.chipAltStyle);
         this.roamingChoice.append(strings.getString((short)106), (Image)null, Constants.accentStyle);
         this.roamingChoice.append(strings.getString((short)108), (Image)null, Constants.accentStyle);
         this.roamingChoice.append(strings.getString((short)107), (Image)null, Constants.accentStyle);
         this.form.setPageContent(1, this.roamingChoice);
         header = new TextBlock((String)null, strings.getString((short)109), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         this.dataChoice = new ChoiceList((String)null, 4, Constants.chipAltStyle);
         this.dataChoice.append(strings.getString((short)110), (Image)null, Constants.accentStyle);
         this.dataChoice.append(strings.getString((short)111), (Image)null, Constants.accentStyle);
         this.form.setPageContent(1, this.dataChoice);
         header = new TextBlock((String)null, strings.getString((short)112), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         this.voiceChoice = new ChoiceList((String)null, 4, Constants.chipAltStyle);
         this.voiceChoice.append(strings.getString((short)110), (Image)null, Constants.accentStyle);
         this.voiceChoice.append(strings.getString((short)111), (Image)null, Constants.accentStyle);
         this.form.setPageContent(1, this.voiceChoice);
         header = new TextBlock((String)null, strings.getString((short)223), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         // Item order maps to defaultScreen: 0→21, 1→2, 2→3, 3→9, 4→23. Both switches below depend
         // on this order.
         this.bandChoice = new ChoiceList((String)null, 4, Constants.chipAltStyle);
         this.bandChoice.append(strings.getString((short)191), (Image)null, Constants.accentStyle);
         this.bandChoice.append(strings.getString((short)218), (Image)null, Constants.accentStyle);
         this.bandChoice.append(strings.getString((short)219), (Image)null, Constants.accentStyle);
         this.bandChoice.append(strings.getString((short)220), (Image)null, Constants.accentStyle);
         this.bandChoice.append(strings.getString((short)358), (Image)null, Constants.accentStyle);
         this.form.setPageContent(1, this.bandChoice);
         header = new TextBlock((String)null, strings.getString((short)247), Constants.selectedStyle);
         this.form.setPageContent(1, header);
         // Index 0 means showTraffic is true.
         this.directionChoice = new ChoiceList((String)null, 4, Constants.chipAltStyle);
         this.directionChoice.append(strings.getString((short)257), (Image)null, Constants.accentStyle);
         this.directionChoice.append(strings.getString((short)256), (Image)null, Constants.accentStyle);
         this.form.setPageContent(1, this.directionChoice);
      }

      if(this.showProfile) {
         ++page;
         TextBlock profileHeader = new TextBlock((String)null, strings.getString((short)179), Constants.selectedStyle);
         profileHeader.mode = 0;
         this.profileItem = new TextBlock((String)null, app2.password, Constants.accentStyle);
         this.profileItem.mode = 0;
         this.editItem = new ClickableItem(strings.getString((short)113), (Image)null, Constants.accentStyle);
         this.editItem.mode = 2;
         this.editItem.handler = this;
         this.form.setPageContent(2, profileHeader);
         this.form.setPageContent(2, this.profileItem);
         this.form.setPageContent(2, this.editItem);
      }

      ++page;
      TextBlock accountHeader = new TextBlock((String)null, strings.getString((short)293), Constants.selectedStyle);
      TextBlock operatorLabel = new TextBlock((String)null, strings.getString((short)243), Constants.selectedStyle);
      operatorLabel.mode = 0;
      this.operatorField = new TextBlock((String)null, (String)null, Constants.accentStyle);
      this.operatorField.mode = 0;
      TextBlock nameLabel = new TextBlock((String)null, strings.getString((short)244), Constants.selectedStyle);
      nameLabel.mode = 0;
      // The 25-character limit matches the upper bound checked in save.
      this.nameField = new TextInputField((String)null, (String)null, 25, 65536, Constants.accentStyle);
      this.form.setPageContent(page, accountHeader);
      this.form.setPageContent(page, operatorLabel);
      this.form.setPageContent(page, this.operatorField);
      this.form.setPageContent(page, nameLabel);
      this.form.setPageContent(page, this.nameField);
      this.form.addCommand(saveCommand);
      this.form.addCommand(backCommand);
      this.form.setCommandListener(this);
   }

   /**
    * Queues a rename only when the name changed and is 5 to 25 characters long. Otherwise it sets
    * status 3 and shows a message, so commandAction keeps the screen open.
    */
   private void save() {
      KeyValue store = app2.store;
      if(store != null) {
         KeyValue alias = null;
         String newName = this.nameField.getText();
         // An empty field matches a profile that has no nickname yet.
         if(newName != null && !newName.equals(store.value != null ? store.value : "")) {
            if(newName.length() < 5 || newName.length() > 25) {
               this.status = 3;
               router.showMessage(strings.getString((short)245), strings.getString((short)246), 4);
               return;
            }

            alias = new KeyValue();
            alias.value = newName;
         }

         if(alias != null) {
            // The new name goes to the server as a task; store.value is not updated here.
            app2.menu.enqueue(new ServerTask(5, alias, 50));
         }

      }
   }

   public final Displayable buildScreen() {
      // The form is held in a Slots entry that is cleared right after, so the slot does not keep
      // it.
      int slot = this.stashScreen();
      Displayable scr = (Displayable)Slots.slots[slot];
      Slots.slots[slot] = null;
      return scr;
   }

   private final int stashScreen() {
      KeyValue store = app2.store;
      this.networkChoice.setItemSelected(app2.isDebugMode()?1:0, true);
      if(this.showAdvanced) {
         this.signalChoice.setItemSelected(app2.vehicleIndex, true);
         this.roamingChoice.setItemSelected(app2.costIndex, true);
         this.dataChoice.setItemSelected(app2.tollFreeMode, true);
         this.voiceChoice.setItemSelected(app2.fastMode, true);
         // Any other defaultScreen value leaves the band selection as it was.
         switch(ScreenManager.defaultScreen) {
         case 2:
            this.bandChoice.setItemSelected(1, true);
            break;
         case 3:
            this.bandChoice.setItemSelected(2, true);
            break;
         case 9:
            this.bandChoice.setItemSelected(3, true);
            break;
         case 21:
            this.bandChoice.setItemSelected(0, true);
            break;
         case 23:
            this.bandChoice.setItemSelected(4, true);
         }

         this.directionChoice.setItemSelected(app2.showTraffic?0:1, true);
      }

      if(this.showProfile) {
         this.profileItem.setText(app2.password);
      }

      if(store != null) {
         String email = store.key;
         // The "etel-" prefix is stripped only for display; refresh does the same.
         String FMT = "etel-";
         if(email != null && email.startsWith(FMT)) {
            email = email.substring(FMT.length());
         }

         this.operatorField.setText(email);
         this.nameField.setText(store.value);
      }

      return Slots.stash(this.form);
   }

   public final boolean handleKey(int gameAction) {
      // Status 1 is set by the edit item, so the next key after its message opens screen 20.
      if(this.status == 1) {
         router.showScreen(20, true);
         return false;
      } else {
         return true;
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == backCommand) {
         router.showScreen(this.index, false);
      } else if(command == saveCommand) {
         // Choices are applied before save validates the name. An invalid name still keeps them,
         // but the screen stays.
         boolean active = this.networkChoice.getSelectedIndex() == 1;
         app2.setDebugMode(active);
         if(this.showAdvanced) {
            app2.vehicleIndex = this.signalChoice.getSelectedIndex();
            app2.costIndex = this.roamingChoice.getSelectedIndex();
            app2.tollFreeMode = this.dataChoice.getSelectedIndex();
            app2.fastMode = this.voiceChoice.getSelectedIndex();
            switch(this.bandChoice.getSelectedIndex()) {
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

            app2.showTraffic = this.directionChoice.getSelectedIndex() == 0;
         }

         // Reset so that only a failure in save (status 3) prevents leaving the screen.
         this.status = 0;
         this.save();
         if(this.status == 0) {
            router.showScreen(this.index, false);
         }
      }

   }

   public final void handleCommand(Command command, BaseText item) {
      if(item == this.editItem) {
         GpsReceiver.getInstance().disconnect();
         this.status = 1;
         router.showMessage(strings.getString((short)114), strings.getString((short)115), 4);
      }

   }

   public final void reload() {
      KeyValue store = app2.store;
      if(store != null) {
         String email = store.key;
         String FMT = "etel-";
         if(email != null && email.startsWith(FMT)) {
            email = email.substring(FMT.length());
         }

         this.operatorField.setText(email);
      }

   }
}
