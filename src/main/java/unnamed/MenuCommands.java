package unnamed;

import javax.microedition.lcdui.Command;

public interface MenuCommands {
	
	/**
	 * Type 8 is Command.ITEM at priority 0. menuCmdBack must be set before this interface
	 * initialises.
	 */
	public final static Command backCommand = new Command(
			(String)AppManager.getInstance().getProperty("menuCmdBack"), 8, 0);

}
