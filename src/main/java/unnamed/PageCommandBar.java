/*
 * Draws a two-label soft-key bar along the bottom of a BrowserCanvas and, when expanded, a popup
 * list of commands above it. addCommand keeps commands sorted by priority, layout copies their
 * labels into menuList in that order and places bar and popup for the current document offset, and
 * paint draws whichever state applies. takeCommandForKey moves the popup selection or picks the
 * command at the selected row, so row i of menuList must match entry i of commands. The colour and
 * font fields are static and every constructor call rewrites them.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import misc.Slots;

public final class PageCommandBar {

	private ObjectList commands = new ObjectList();
	private CommandBarList menuList = null;
	private final String selectLabel;
	private final String cancelLabel;
	private final String backLabel;
	private final String optionsLabel;
	private int barX = 0;
	private int barY = 0;
	private int barWidth = 0;
	public int rowHeight = 0;
	private int popupX = 0;
	private int popupY = 0;
	private int popupWidth = 0;
	private int popupHeight = 0;
	public boolean expanded = false;
	public static int menuBackgroundColor;
	public static int menuFontColor;
	public static Font menuFont;
	private BrowserCanvas screen = null;

	public PageCommandBar(BrowserCanvas screen) {
		Object value;
		// Labels come from Browser properties and fall back to English defaults. Non-Integer
		// colours and a non-Font font fall back too.
		String label = (value = Browser.getInstance().getProperty("menuCmdSelect")) != null ? value.toString() : "Select";
		this.selectLabel = label;
		label = (value = Browser.getInstance().getProperty("menuCmdCancel")) != null ? value.toString() : "Cancel";
		this.cancelLabel = label;
		label = (value = Browser.getInstance().getProperty("menuCmdBack")) != null ? value.toString() : "Back";
		this.backLabel = label;
		label = (value = Browser.getInstance().getProperty("menuOptions")) != null ? value.toString() : "Options";
		this.optionsLabel = label;
		menuBackgroundColor = (value = Browser.getInstance().getProperty("menuBackgroundColor")) instanceof Integer ? ((Integer) value).intValue() : 13819112;
		menuFont = (value = Browser.getInstance().getProperty("menuFont")) instanceof Font ? (Font) value : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		menuFontColor = (value = Browser.getInstance().getProperty("menuFontColor")) instanceof Integer ? ((Integer) value).intValue() : 0;
		this.screen = screen;
		this.menuList = new CommandBarList(null);
		this.barWidth = screen.getWidth();
		// Row height is font height plus four, e.g. 16 + 4 = 20, and the bar's top starts one row
		// above the screen bottom.
		this.rowHeight = menuFont.getHeight() + 4;
		this.barY = screen.getHeight() - this.rowHeight;
	}

	public final void layout() {
		// Walking backwards and inserting each label at the front leaves menuList in the same
		// order as commands, which stashCommandForKey relies on to map a row back to its command.
		for (int i = this.commands.size - 1; i >= 0; --i) {
			Command command = (Command) this.commands.get(i);
			final TextBlock textBlock = new TextBlock(null, command.getLabel(), 3,
					Constants.toggleStyle);

			if (this.menuList.size() <= 0) {
				this.menuList.add(textBlock);
			} else {
				this.menuList.insert(0, textBlock);
			}
		}

		int offsetX = 0;
		int offsetY = 0;
		if (this.screen.getDocument() != null) {
			// The offsets are the negated document position and are added to every bar and popup
			// coordinate below.
			offsetX = -this.screen.getDocument().getX();
			offsetY = -this.screen.getDocument().getY();
		}

		this.popupWidth = this.screen.getWidth() * 3 / 4;
		this.popupHeight = this.menuList.measureHeight(this.popupWidth, this.popupWidth);
		// The bar's top follows the current offset, so a later layout does not add it again.
		this.barY = this.screen.getHeight() - this.rowHeight + offsetY;
		// A popup too tall to fit above the bar starts at the top offset; otherwise it ends at the
		// bar, e.g. screen 320, row 20 and popup 100 give popupY 200 plus offsetY.
		if (this.popupHeight + this.rowHeight > this.screen.getHeight()) {
			this.menuList.setPosition(offsetY, this.barY);
			this.popupY = offsetY;
		} else {
			this.popupY = this.screen.getHeight() - this.rowHeight - this.popupHeight + offsetY;
			this.menuList.setPosition(this.popupY, this.barY);
		}

		this.barX = offsetX;
		this.popupX = offsetX;
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(menuBackgroundColor);
		graphics.fillRect(this.barX, this.barY, this.barWidth + 1, this.rowHeight + 1);
		// While the browser is busy only the cancel label is drawn, whatever expanded says.
		if (Browser.getInstance().busy) {
			graphics.setColor(menuFontColor);
			graphics.setFont(menuFont);
			graphics.drawString(this.cancelLabel, this.barX + this.barWidth - 3,
					this.barY + this.rowHeight - 2, 40);
		} else if (this.expanded) {
			this.menuList.paint(this.popupX, this.popupY, this.popupX,
					this.popupWidth + this.popupX, graphics);
			graphics.setColor(menuFontColor);
			graphics.setFont(menuFont);
			graphics.drawString(this.selectLabel, 3 + this.barX, this.barY + 2, 20);
			graphics.drawString(this.cancelLabel, this.barX + this.barWidth - 3,
					this.barY + this.rowHeight - 2, 40);
		} else {
			graphics.setColor(menuFontColor);
			graphics.setFont(menuFont);
			graphics.drawString(this.optionsLabel, 3 + this.barX, this.barY + 2, 20);
			graphics.drawString(this.backLabel, this.barX + this.barWidth - 3,
					this.barY + this.rowHeight - 2, 40);
		}

	}

	public final void addCommand(Command command) {
		// A command already present is ignored.
		if (!this.commands.contains(command)) {
			if (this.commands.size <= 0) {
				this.commands.add(command);
			} else {
				int priority = command.getPriority();

				// commands stay sorted by ascending priority
				int position;
				Command current;
				// The scan stops at the first command with a higher priority, so equal priorities
				// keep arrival order: with priorities 1, 3, 3 a new 3 goes to the end and a new 2
				// to position 1.
				for (position = 0; position < this.commands.size && (current = (Command) this.commands
						.get(position)).getPriority() <= priority; ++position) {
				}

				if (position == this.commands.size) {
					this.commands.add(command);
				} else {
					this.commands.insert(position, command);
				}
			}
		}

	}

	public final void expand() {
		this.expanded = true;
	}

	public final void collapse() {
		this.expanded = false;
	}

	public final Command takeCommandForKey(int keyStates, int keyCode, int gameAction) {
		int index = stashCommandForKey(keyStates, keyCode, gameAction);
		// The command comes back through a Slots entry, which is nulled after reading so the slot
		// keeps no reference.
		Command command = (Command) Slots.slots[index];
		Slots.slots[index] = null;
		return command;
	}

	private final int stashCommandForKey(int keyStates, int keyCode, int gameAction) {
		int selected = this.menuList.selectedIndex;
		Command command = null;
		// Bits 64 or 32 move the selection down, wrapping from the last row to 0; bits 2 or 4 move
		// it up, wrapping from row 0 to the last.
		if ((keyStates & 64) != 0 || (keyStates & 32) != 0) {
			if (selected < this.menuList.size() - 1) {
				this.menuList.setSelectedIndex(selected + 1);
			} else {
				this.menuList.setSelectedIndex(0);
			}
		} else if ((keyStates & 2) != 0 || (keyStates & 4) != 0) {
			if (selected == 0) {
				this.menuList.setSelectedIndex(this.menuList.size() - 1);
			} else {
				this.menuList.setSelectedIndex(selected - 1);
			}
		} else if ((keyStates & 256) != 0 || keyCode == BrowserCanvas.keySelectCode
				|| keyCode == PageCanvas.keyMenuCode) {
			int chosen;
			// A select press returns the command at the selected row and closes the popup; a
			// negative index returns nothing.
			if ((chosen = this.menuList.selectedIndex) >= 0) {
				command = (Command) this.commands.get(chosen);
				this.collapse();
			}
		} else if (keyCode == BrowserCanvas.keyBackCode) {
			this.collapse();
		}

		return Slots.stash(command);
	}

	public final void clear() {
		this.commands.clear();
		this.menuList.clear();
	}
}
