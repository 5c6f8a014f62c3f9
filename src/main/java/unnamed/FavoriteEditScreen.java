/*
 * Edits the name and detail of app2.editedPoint in a dialog of two labelled text fields.
 * prepareScreen() fills the fields and keeps the point's latitude and longitude, and buildScreen()
 * hands the dialog out through the shared Slots array. Saving, by the save command or key 0, runs
 * validateAndSave(), which replaces the stored record with a new one and leaves the screen only
 * when that succeeds. The Back command first checks whether the texts differ from the point and
 * shows a message instead of leaving when they do.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import misc.Slots;

public final class FavoriteEditScreen extends BaseScreen
{
    private OverlayScreen dialog;
    private TextInputField nameField;
    private TextInputField descriptionField;
    private int x;
    private int y;
    
    public FavoriteEditScreen() {
        this.dialog = new OverlayScreen(strings.getString((short)17), Constants.fieldAltStyle);
        final TextBlock nameLabel = new TextBlock(null, strings.getString((short)0), Constants.labelStyle);
        final TextBlock descriptionLabel = new TextBlock(null, strings.getString((short)1), Constants.labelStyle);
        // Both fields accept at most 256 characters.
        this.nameField = new TextInputField(null, null, 256, 0, Constants.inputStyle);
        this.descriptionField = new TextInputField(null, null, 256, 0, Constants.inputStyle);
        this.dialog.addChild(nameLabel);
        this.dialog.addChild(this.nameField);
        this.dialog.addChild(descriptionLabel);
        this.dialog.addChild(this.descriptionField);
        this.dialog.addCommand(saveCommand);
        this.dialog.addCommand(backCommand);
        this.dialog.setCommandListener(this);
    }
    
    /**
     * prepareScreen() parks the dialog in Slots and returns its slot; the slot is nulled after the
     * dialog is taken out so the shared array keeps no reference to it.
     */
    public final Displayable buildScreen() {
        final int slot = this.prepareScreen();
        final Object[] slots = Slots.slots;
        final Displayable displayable = (Displayable) slots[slot];
        slots[slot] = null;
        return displayable;
    }

    /**
     * Loads the editable name and detail from the current target. Latitude and longitude are kept to carry
     * into the saved record unchanged.
     */
    private final int prepareScreen() {
        final Place currentTarget = this.app2.editedPoint;
        this.nameField.setText(currentTarget.getName());
        this.descriptionField.setText(currentTarget.getDetail());
        // Latitude and longitude are read here because validateAndSave() builds the new record
        // from these kept values, not from the point itself.
        this.x = currentTarget.getLatitude();
        this.y = currentTarget.getLongitude();
        return Slots.stash(this.dialog);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == saveCommand) {
            if (this.validateAndSave()) {
                router.showScreen(this.index, false);
            }
        }
        else if (command == backCommand) {
            // Changed texts produce a message instead of leaving; unchanged ones go straight back
            // to the previous screen.
            if (this.isChanged()) {
                router.showMessage(strings.getString((short)18), strings.getString((short)19), 3);
            }
            else {
                router.showScreen(this.index, false);
            }
        }
    }
    
    public final boolean handleKey(final int i) {
        if (i == 0) {
            if (this.validateAndSave()) {
                router.showScreen(this.index, false);
            }
            return false;
        }
        // Key 1 leaves without the change check that the Back command makes.
        if (i == 1) {
            router.showScreen(this.index, false);
            return false;
        }
        return true;
    }
    
    private boolean validateAndSave() {
        // Saving is refused while the favourites list is marked dirty.
        if (FavoriteList.takeInstance().dirty) {
            router.showMessage(strings.getString((short)69), strings.getString((short)306), 4);
            return false;
        }
        // Both texts are required; an empty name or an empty detail stops the save with a message.
        if (this.nameField.getLength() == 0 || this.descriptionField.getLength() == 0) {
            router.showMessage(strings.getString((short)20), strings.getString((short)22), 4);
            return false;
        }
        final Place currentTarget = this.app2.editedPoint;
        // A stored favourite is removed before its replacement is added; if removal fails the save
        // stops before anything is added, so the list never holds both. A point that is not a
        // Favorite is saved as a new record and nothing is removed.
        if (currentTarget instanceof Favorite && !FavoriteList.takeInstance().removeRecord((Favorite)currentTarget)) {
            router.showMessage(strings.getString((short)20), strings.getString((short)311), 4);
            return false;
        }
        // The new record carries the edited texts and the kept coordinates; selectedFavorite
        // follows it only when a favourite was edited, while editedPoint always does.
        final Favorite record = FavoriteList.takeInstance().addRecord(0, this.nameField.getText(), this.descriptionField.getText(), this.x, this.y);
        if (currentTarget instanceof Favorite) {
            this.app2.selectedFavorite = record;
        }
        this.app2.editedPoint = record;
        return true;
    }
    
    /**
     * Only name and detail are compared. Latitude and longitude cannot be edited here.
     */
    private boolean isChanged() {
        final Place currentTarget = this.app2.editedPoint;
        return !this.nameField.getText().equals(currentTarget.getName()) || !this.descriptionField.getText().equals(currentTarget.getDetail());
    }
}
