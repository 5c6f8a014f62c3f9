package unnamed;

import javax.microedition.lcdui.Command;

public interface MenuCommands {
	
	/**
	 * An item command at priority 0. menuCmdBack must be set before this interface initialises.
	 */
	public final static Command backCommand = new Command(
			(String)Browser.getInstance().getProperty("menuCmdBack"), Command.ITEM, 0);

}
