package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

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
      String[] commandNames = new String[commands.count];
      commands.toArray(commandNames);
      this.form = new BarItem(strings.getString((short)94), commandNames, (ItemFactory)null, Constants.R);
      // page is the section index for the next block. Network is 0, the advanced lists are always
      // 1, and profile is 2. The account block goes to 3 when the profile is shown, otherwise to
      // 2.
      int page = 0;
      TextBlock header = new TextBlock((StyledText)null, strings.getString((short)290), Constants.z);
      this.form.insert(0, header);
      // Index 1 means debug mode, both when reading and when saving.
      this.networkChoice = new ChoiceList((StyledText)null, 4, Constants.T);
      this.networkChoice.append(strings.getString((short)257), (Sound)null, Constants.t);
      this.networkChoice.append(strings.getString((short)256), (Sound)null, Constants.t);
      this.form.insert(0, this.networkChoice);
      ++page;
      if(this.showAdvanced) {
         header = new TextBlock((StyledText)null, strings.getString((short)101), Constants.z);
         this.form.insert(1, header);
         this.signalChoice = new ChoiceList((StyledText)null, 4, Constants.T);
         this.signalChoice.append(strings.getString((short)102), (Sound)null, Constants.t);
         this.signalChoice.append(strings.getString((short)103), (Sound)null, Constants.t);
         this.signalChoice.append(strings.getString((short)104), (Sound)null, Constants.t);
         this.form.insert(1, this.signalChoice);
         header = new TextBlock((StyledText)null, strings.getString((short)105), Constants.z);
         this.form.insert(1, header);
         this.roamingChoice = new ChoiceList((StyledText)null, 4, Constants.T);
         this.roamingChoice.append(strings.getString((short)106), (Sound)null, Constants.t);
         this.roamingChoice.append(strings.getString((short)108), (Sound)null, Constants.t);
         this.roamingChoice.append(strings.getString((short)107), (Sound)null, Constants.t);
         this.form.insert(1, this.roamingChoice);
         header = new TextBlock((StyledText)null, strings.getString((short)109), Constants.z);
         this.form.insert(1, header);
         this.dataChoice = new ChoiceList((StyledText)null, 4, Constants.T);
         this.dataChoice.append(strings.getString((short)110), (Sound)null, Constants.t);
         this.dataChoice.append(strings.getString((short)111), (Sound)null, Constants.t);
         this.form.insert(1, this.dataChoice);
         header = new TextBlock((StyledText)null, strings.getString((short)112), Constants.z);
         this.form.insert(1, header);
         this.voiceChoice = new ChoiceList((StyledText)null, 4, Constants.T);
         this.voiceChoice.append(strings.getString((short)110), (Sound)null, Constants.t);
         this.voiceChoice.append(strings.getString((short)111), (Sound)null, Constants.t);
         this.form.insert(1, this.voiceChoice);
         header = new TextBlock((StyledText)null, strings.getString((short)223), Constants.z);
         this.form.insert(1, header);
         // Item order maps to defaultScreen: 0→21, 1→2, 2→3, 3→9, 4→23. Both switches below depend
         // on this order.
         this.bandChoice = new ChoiceList((StyledText)null, 4, Constants.T);
         this.bandChoice.append(strings.getString((short)191), (Sound)null, Constants.t);
         this.bandChoice.append(strings.getString((short)218), (Sound)null, Constants.t);
         this.bandChoice.append(strings.getString((short)219), (Sound)null, Constants.t);
         this.bandChoice.append(strings.getString((short)220), (Sound)null, Constants.t);
         this.bandChoice.append(strings.getString((short)358), (Sound)null, Constants.t);
         this.form.insert(1, this.bandChoice);
         header = new TextBlock((StyledText)null, strings.getString((short)247), Constants.z);
         this.form.insert(1, header);
         // Index 0 means showTraffic is true.
         this.directionChoice = new ChoiceList((StyledText)null, 4, Constants.T);
         this.directionChoice.append(strings.getString((short)257), (Sound)null, Constants.t);
         this.directionChoice.append(strings.getString((short)256), (Sound)null, Constants.t);
         this.form.insert(1, this.directionChoice);
      }

      if(this.showProfile) {
         ++page;
         TextBlock profileHeader = new TextBlock((StyledText)null, strings.getString((short)179), Constants.z);
         profileHeader.mode = 0;
         this.profileItem = new TextBlock((StyledText)null, app2.password, Constants.t);
         this.profileItem.mode = 0;
         this.editItem = new ClickableItem(strings.getString((short)113), (Sound)null, Constants.t);
         this.editItem.mode = 2;
         this.editItem.handler = this;
         this.form.insert(2, profileHeader);
         this.form.insert(2, this.profileItem);
         this.form.insert(2, this.editItem);
      }

      ++page;
      TextBlock accountHeader = new TextBlock((StyledText)null, strings.getString((short)293), Constants.z);
      TextBlock operatorLabel = new TextBlock((StyledText)null, strings.getString((short)243), Constants.z);
      operatorLabel.mode = 0;
      this.operatorField = new TextBlock((StyledText)null, (String)null, Constants.t);
      this.operatorField.mode = 0;
      TextBlock nameLabel = new TextBlock((StyledText)null, strings.getString((short)244), Constants.z);
      nameLabel.mode = 0;
      // The 25-character limit matches the upper bound checked in save.
      this.nameField = new TextInputField((StyledText)null, (String)null, 25, 65536, Constants.t);
      this.form.insert(page, accountHeader);
      this.form.insert(page, operatorLabel);
      this.form.insert(page, this.operatorField);
      this.form.insert(page, nameLabel);
      this.form.insert(page, this.nameField);
      this.form.addCommand(commandF);
      this.form.addCommand(commandB);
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
         if(newName != null && !newName.equals(store.value)) {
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
      if(command == commandB) {
         router.showScreen(this.index, false);
      } else if(command == commandF) {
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
