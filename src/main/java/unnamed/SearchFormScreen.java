package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import misc.Slots;

/**
 * Three-page search form. The name field, its label, the link header and the first link are the
 * same instances on every page.
 */
public final class SearchFormScreen extends BaseScreen implements CommandHandler {

	private int selectedPage = 0;
	private SearchFormPager pager;
	private TextInputField speedSelector;
	private TextInputField timeSelector;
	private ItemList optionsList;
	private TextInputField altitudeSelector;
	private TextInputField nameField;
	private ClickableItem firstLink;
	private ClickableItem secondLink;

	/**
	 * The pages share item instances, so an edit on one page shows on all of them. The marker is
	 * also reused in every header.
	 */
	public SearchFormScreen() {
		Image[] icons = new Image[]{strings.iconImage(9), strings.iconImage(10),
				strings.iconImage(11)};
		String[] titles = new String[]{"", "", ""};
		this.pager = new SearchFormPager(this, null, titles, icons, Constants.tabStyle, null);
		TextBlock marker = new TextBlock(null, "*", Constants.titleStyle);
		marker.mode = 0;
		final TextBlock nameLabel = new TextBlock(null,
				strings.getString((short) 51), Constants.headerStyle);
		this.nameField = new TextInputField(null, null, 255, 524288,
				Constants.badgeStyle);
		final ItemList linkHeader = new ItemList(false, Constants.normalStyle);
		linkHeader.mode = 0;
		final TextBlock linkLabel = new TextBlock(null,
				strings.getString((short) 52), Constants.headerStyle);
		linkHeader.add(marker);
		linkHeader.add(linkLabel);
		this.firstLink = new ClickableItem(null, null, Constants.badgeStyle);
		this.firstLink.mode = 1;
		this.firstLink.handler = this;
		this.optionsList = new ItemList(false, Constants.tileStyle);
		ItemList speedHeader = new ItemList(false, Constants.normalStyle);
		speedHeader.mode = 0;
		TextBlock headerText = new TextBlock(null, strings.getString((short) 165),
				Constants.headerStyle);
		speedHeader.add(marker);
		speedHeader.add(headerText);
		this.speedSelector = new TextInputField(null, null, 255, 524288,
				Constants.badgeStyle);
		TextBlock timeLabel = new TextBlock(null, strings.getString((short) 166),
				Constants.captionStyle);
		this.timeSelector = new TextInputField(null, null, 10, 2,
				Constants.dialogStyle);
		this.optionsList.add(speedHeader);
		this.optionsList.add(timeLabel);
		this.optionsList.add(this.speedSelector);
		this.optionsList.add(this.timeSelector);
		this.optionsList.setSelectedIndex(this.optionsList.selectedIndex);
		this.pager.setPageContent(0, this.optionsList);
		this.pager.setPageContent(0, nameLabel);
		this.pager.setPageContent(0, this.nameField);
		this.pager.setPageContent(0, linkHeader);
		this.pager.setPageContent(0, this.firstLink);
		ItemList addressHeader = new ItemList(false, Constants.normalStyle);
		addressHeader.mode = 0;
		headerText = new TextBlock(null, strings.getString((short) 168), Constants.headerStyle);
		addressHeader.add(marker);
		addressHeader.add(headerText);
		this.altitudeSelector = new TextInputField(null, null, 255, 524288,
				Constants.badgeStyle);
		this.pager.setPageContent(1, addressHeader);
		this.pager.setPageContent(1, this.altitudeSelector);
		this.pager.setPageContent(1, nameLabel);
		this.pager.setPageContent(1, this.nameField);
		this.pager.setPageContent(1, linkHeader);
		this.pager.setPageContent(1, this.firstLink);
		ItemList mapHeader = new ItemList(false, Constants.normalStyle);
		mapHeader.mode = 0;
		headerText = new TextBlock(null, strings.getString((short) 31), Constants.headerStyle);
		mapHeader.add(marker);
		mapHeader.add(headerText);
		this.secondLink = new ClickableItem(null, null, Constants.badgeStyle);
		this.secondLink.mode = 1;
		this.secondLink.handler = this;
		this.pager.setPageContent(2, mapHeader);
		this.pager.setPageContent(2, this.secondLink);
		this.pager.setPageContent(2, nameLabel);
		this.pager.setPageContent(2, this.nameField);
		this.pager.setPageContent(2, linkHeader);
		this.pager.setPageContent(2, this.firstLink);
		this.pager.addCommand(saveCommand);
		this.pager.addCommand(backCommand);
		this.pager.setCommandListener(this);
	}

	public final Displayable buildScreen() {
		int index = stashDisplayable();
		Displayable displayable = (Displayable)Slots.slots[index];
		Slots.slots[index] = null;
		return displayable;
	}

	/**
	 * Loads every field from app2 before showing. showPage(app2.count) reopens the page last
	 * shown.
	 */
	private final int stashDisplayable() {
		this.speedSelector.setText(app2.title);
		this.timeSelector.setText(app2.subtitle);
		this.altitudeSelector.setText(app2.address);
		this.secondLink.takeResult(app2.getMapType().sortKey);
		this.nameField.setText(app2.city);
		this.updateLinkLabel();
		this.pager.showPage(app2.count);
		return Slots.stash(this.pager);
	}

	/**
	 * Shows the selected item's name, or string 253 when nothing is selected.
	 */
	public final synchronized void updateLinkLabel() {
		if (app2.selectedItem != null) {
			this.firstLink.takeResult(app2.selectedItem.sortKey);
		} else {
			this.firstLink.takeResult(strings.getString((short) 253));
		}

	}

	/**
	 * Saving runs first so the request builder for the current page reads the edited values.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		this.selectedPage = SearchFormPager.getCurrentPage(this.pager);
		if (command == saveCommand) {
			this.saveSettings();
			boolean valid = true;
			switch (this.selectedPage) {
			case 0:
				if (app2.createNameRequest() == null) {
					valid = false;
				}
				break;
			case 1:
				if (app2.createAddressRequest() == null) {
					valid = false;
				}
				break;
			case 2:
				if (app2.createRouteRequest() == null) {
					valid = false;
				}
			}

			// On success the page index resets, retryCount is set to 8 and screen 14 opens. A null
			// request shows an alert and the form stays.
			if (valid) {
				app2.pageIndex = 0;
				app2.retryCount = 8;
				router.showScreen(14, true);
			} else {
				router.showAlert(strings.getString((short) 74), strings.getString((short) 22));
			}
		} else if (command == backCommand) {
			router.showScreen(this.index, false);
		}

	}

	/**
	 * Edits are saved before leaving so they survive the other screen. The first link only
	 * navigates while an item is selected.
	 */
	public final void handleCommand(Command command, BaseText item) {
		this.saveSettings();
		if (item == this.firstLink) {
			if (app2.selectedItem != null) {
				router.showScreen(10, true);
			}
		} else if (item == this.secondLink) {
			router.showScreen(11, true);
		}
	}

	/**
	 * Only the current page's own fields are saved, but the city is saved from every page.
	 */
	private void saveSettings() {
		this.selectedPage = SearchFormPager.getCurrentPage(this.pager);
		if (this.selectedPage == 0) {
			// An empty time field is stored as a single space.
			String subtitle = this.timeSelector.getText() == null ? " " : this.timeSelector.getText().trim();
			app2.setTitle(this.speedSelector.getText());
			app2.setSubtitle(subtitle);
		} else if (this.selectedPage == 1) {
			app2.setAddress(this.altitudeSelector.getText());
		}

		app2.setCity(this.nameField.getText().trim());
	}

	public final void onEnter() {
	}

	public final void reload() {
		this.updateLinkLabel();
	}

	/**
	 * Static accessors let SearchFormPager swap in the right panel for each page.
	 */
	public static final ItemList getOptionsList(SearchFormScreen screen) {
		return screen.optionsList;
	}

	public static final TextInputField getAltitudeSelector(SearchFormScreen screen) {
		return screen.altitudeSelector;
	}

	public static final ClickableItem getSecondLink(SearchFormScreen screen) {
		return screen.secondLink;
	}
}
