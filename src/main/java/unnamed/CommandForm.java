package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Simple form screen with a text body and up to two action buttons
 * that answer the current screen through the router.
 */
public final class CommandForm extends BaseScreen
        implements PairFilter {

    public OverlayScreen form;
    private TextBlock contentField;

    private Command okCommand;
    private Command cancelCommand;
    private int mode;

    public CommandForm(String title, String text, int mode) {
        this.mode = mode;

        this.form = new OverlayScreen(title, Constants.warnStyle);
        this.contentField = new TextBlock(null, text, Constants.footnoteStyle);
        this.okCommand = new Command(strings.getString((short) 138), Command.OK, 1);
        this.cancelCommand = new Command(strings.getString((short) 127), Command.CANCEL, 2);

        this.form.addChild(this.contentField);
        // Mode 3 shows OK and Cancel, mode 4 only the inherited back command, and any other mode
        // adds no commands.
        if (mode == 3) {
            this.form.addCommand(this.okCommand);
            this.form.addCommand(this.cancelCommand);
        } else if (mode == 4) {
            this.form.addCommand(this.backCommand);
        }
        this.form.setCommandListener(this);
        this.form.keyFilter = this;
        this.form.showOverlay = false;
    }

    public final Displayable buildScreen() {
        return this.form;
    }

    /**
     * Commands map to navigation targets 0, 1 and 2; any other command is ignored.
     */
    public final void commandAction(Command command, Displayable d) {
        if (command == this.okCommand) {
            router.handleKey(0);
        } else if (command == this.cancelCommand) {
            router.handleKey(1);
        } else if (command == this.backCommand) {
            router.handleKey(2);
        }
    }

    /**
     * Only the FIRE game action is handled. It fires OK in mode 3 or back in mode 4, and reports
     * it consumed even in modes where nothing fires.
     */
    public final boolean accept(int keyCode, int gameAction) {
        boolean handled = false;
        if (gameAction == Canvas.FIRE) {
            if (this.mode == 3) {
                this.commandAction(this.okCommand, null);
            }
            if (this.mode == 4) {
                this.commandAction(this.backCommand, null);
            }
            handled = true;
        }
        return handled;
    }
}
