package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Text field row of a form. FIRE opens a TextBox with the field's label, size and TextField
 * constraints; OK writes the text back, and OK or Cancel return to the screen shown before.
 */
public final class TextInputField extends TextBlock implements CommandHandler, CommandListener {
    private final int maxSize;
    private final int constraints;
    private TextBox editor;
    private Screen returnScreen;

    public TextInputField(String label, String text, int maxSize, int constraints, ListTheme style) {
        super(label, text, 2, style);
        this.maxSize = maxSize;
        this.constraints = constraints;
        // the list hands FIRE on this row to handleCommand
        this.handler = this;
        this.itemCommand = Constants.okCommand;
    }

    /**
     * Returns the text, or "" when there is none.
     */
    public final String getText() {
        return text == null ? "" : text;
    }

    public final int getLength() {
        return getText().length();
    }

    public final void handleCommand(Command command, BaseText item) {
        returnScreen = Constants.screen;
        editor = new TextBox(label, getText(), maxSize, constraints);
        editor.addCommand(Constants.okCommand);
        editor.addCommand(Constants.cancelCommand);
        editor.setCommandListener(this);
        Constants.display.setCurrent(editor);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == Constants.okCommand) {
            setText(editor.getString());
        }
        editor = null;
        if (returnScreen != null) {
            Constants.display.setCurrent(returnScreen);
        }
    }
}
