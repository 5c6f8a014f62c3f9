package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives the commands of an item or a panel, with the item they came from.
 */
public interface CommandHandler {
    void handleCommand(Command command, BaseText item);
}
