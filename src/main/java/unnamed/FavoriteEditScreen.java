package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import misc.Slots;

public final class FavoriteEditScreen extends BaseScreen
{
    private OverlayItem dialog;
    private TextInputField firstField;
    private TextInputField secondField;
    private int typeCode;
    private int subCode;
    
    public FavoriteEditScreen() {
        this.dialog = new OverlayItem(strings.getString((short)17), Constants.fieldAltStyle);
        final TextBlock textBlock = new TextBlock(null, strings.getString((short)0), Constants.labelStyle);
        final TextBlock textBlock2 = new TextBlock(null, strings.getString((short)1), Constants.labelStyle);
        this.firstField = new TextInputField(null, null, 256, 0, Constants.inputStyle);
        this.secondField = new TextInputField(null, null, 256, 0, Constants.inputStyle);
        this.dialog.addChild(textBlock);
        this.dialog.addChild(this.firstField);
        this.dialog.addChild(textBlock2);
        this.dialog.addChild(this.secondField);
        this.dialog.addCommand(saveCommand);
        this.dialog.addCommand(backCommand);
        this.dialog.setCommandListener(this);
    }
    
    public final Displayable buildScreen() {
        final int slot = this.prepareScreen();
        final Object[] slots = Slots.slots;
        final Displayable displayable = (Displayable) slots[slot];
        slots[slot] = null;
        return displayable;
    }

    /**
     * Loads the editable name and unit from the current target. Id and value are kept to carry
     * into the saved record unchanged.
     */
    private final int prepareScreen() {
        final RouteInfo currentTarget = this.app2.centerPoint;
        this.firstField.setText(currentTarget.getName());
        this.secondField.setText(currentTarget.getUnit());
        this.typeCode = currentTarget.getId();
        this.subCode = currentTarget.getValue();
        return Slots.stash(this.dialog);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == saveCommand) {
            if (this.validateAndSave()) {
                router.showScreen(this.index, false);
            }
        }
        else if (command == backCommand) {
            if (this.isChanged()) {
                router.showMessage(strings.getString((short)18), strings.getString((short)19), 3);
            }
            else {
                router.showScreen(this.index, false);
            }
        }
    }
    
    /**
     * Key 1 leaves without the unsaved-changes alert that the Back command shows.
     */
    public final boolean handleKey(final int i) {
        if (i == 0) {
            if (this.validateAndSave()) {
                router.showScreen(this.index, false);
            }
            return false;
        }
        if (i == 1) {
            router.showScreen(this.index, false);
            return false;
        }
        return true;
    }
    
    private boolean validateAndSave() {
        // Saving is refused while the store is marked dirty.
        if (RecordStore2.takeInstance().dirty) {
            router.showMessage(strings.getString((short)69), strings.getString((short)306), 4);
            return false;
        }
        if (this.firstField.getLength() == 0 || this.secondField.getLength() == 0) {
            router.showMessage(strings.getString((short)20), strings.getString((short)22), 4);
            return false;
        }
        final RouteInfo currentTarget = this.app2.centerPoint;
        // An existing favourite is removed before being re-added. If removal fails, nothing is
        // added.
        if (currentTarget instanceof ListItem && !RecordStore2.takeInstance().removeRecord((ListItem)currentTarget)) {
            router.showMessage(strings.getString((short)20), strings.getString((short)311), 4);
            return false;
        }
        // A new record replaces the old one, so references to the previous favourite are swapped
        // for it.
        final ListItem addRecord = RecordStore2.takeInstance().addRecord(0, this.firstField.getText(), this.secondField.getText(), this.typeCode, this.subCode);
        if (currentTarget instanceof ListItem) {
            this.app2.options = addRecord;
        }
        this.app2.centerPoint = addRecord;
        return true;
    }
    
    /**
     * Only name and unit are compared. Id and value cannot be edited here.
     */
    private boolean isChanged() {
        final RouteInfo currentTarget = this.app2.centerPoint;
        return !this.firstField.getText().equals(currentTarget.getName()) || !this.secondField.getText().equals(currentTarget.getUnit());
    }
}
