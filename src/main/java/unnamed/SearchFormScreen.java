/*
 * Builds a three-page search form inside a SearchFormPager and moves its values to and from the
 * shared app2 state. Page 0 holds the name panel, page 1 the address field and page 2 the category
 * link, each followed by the city and region items. buildScreen loads every field from app2 and
 * hands back the pager on the page last shown. Save writes the fields back, asks app2 for the
 * current page's request and opens the results screen, while the region and category links save
 * fields before opening their selection screens.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import misc.Slots;

/**
 * Three-page search form. The city field, its label, the region header and the region link are the
 * same instances on every page.
 */
public final class SearchFormScreen extends BaseScreen implements CommandHandler {

	/**
	 * Refreshed from the pager before each use, so it reflects the page on screen rather than the
	 * page last saved.
	 */
	private int selectedPage = 0;
	private SearchFormPager pager;
	private TextInputField nameField;
	private TextInputField numberField;
	private ItemList namePanel;
	private TextInputField addressField;
	private TextInputField cityField;
	private ClickableItem regionLink;
	private ClickableItem categoryLink;

	public SearchFormScreen() {
		Image[] icons = new Image[]{strings.iconImage(9), strings.iconImage(10),
				strings.iconImage(11)};
		// Each tab gets an icon and an empty label.
		String[] titles = new String[]{"", "", ""};
		// Passing this as owner lets the pager fetch each page's panel through the static
		// accessors below.
		this.pager = new SearchFormPager(this, null, titles, icons, Constants.tabStyle, null);
		// One marker instance is added to all three headers.
		TextBlock marker = new TextBlock(null, "*", Constants.titleStyle);
		marker.mode = 0;
		final TextBlock cityLabel = new TextBlock(null,
				strings.getString((short) 51), Constants.headerStyle);
		this.cityField = new TextInputField(null, null, 255, TextField.NON_PREDICTIVE,
				Constants.badgeStyle);
		final ItemList regionHeader = new ItemList(false, Constants.normalStyle);
		regionHeader.mode = 0;
		final TextBlock regionLabel = new TextBlock(null,
				strings.getString((short) 52), Constants.headerStyle);
		regionHeader.add(marker);
		regionHeader.add(regionLabel);
		this.regionLink = new ClickableItem(null, null, Constants.badgeStyle);
		// Setting this screen as handler sends the link's commands to handleCommand.
		this.regionLink.mode = 1;
		this.regionLink.handler = this;
		this.namePanel = new ItemList(false, Constants.tileStyle);
		ItemList nameHeader = new ItemList(false, Constants.normalStyle);
		nameHeader.mode = 0;
		TextBlock headerText = new TextBlock(null, strings.getString((short) 165),
				Constants.headerStyle);
		nameHeader.add(marker);
		nameHeader.add(headerText);
		this.nameField = new TextInputField(null, null, 255, TextField.NON_PREDICTIVE,
				Constants.badgeStyle);
		TextBlock numberLabel = new TextBlock(null, strings.getString((short) 166),
				Constants.captionStyle);
		// The number field takes at most 10 numeric characters, while the text fields take 255.
		this.numberField = new TextInputField(null, null, 10, TextField.NUMERIC,
				Constants.dialogStyle);
		this.namePanel.add(nameHeader);
		this.namePanel.add(numberLabel);
		this.namePanel.add(this.nameField);
		this.namePanel.add(this.numberField);
		this.namePanel.setSelectedIndex(this.namePanel.selectedIndex);
		// Page 0 receives the name panel, then the city label, city field, region header and
		// region link; pages 1 and 2 repeat that tail after their own items.
		this.pager.setPageContent(0, this.namePanel);
		this.pager.setPageContent(0, cityLabel);
		this.pager.setPageContent(0, this.cityField);
		this.pager.setPageContent(0, regionHeader);
		this.pager.setPageContent(0, this.regionLink);
		ItemList addressHeader = new ItemList(false, Constants.normalStyle);
		addressHeader.mode = 0;
		headerText = new TextBlock(null, strings.getString((short) 168), Constants.headerStyle);
		addressHeader.add(marker);
		addressHeader.add(headerText);
		this.addressField = new TextInputField(null, null, 255, TextField.NON_PREDICTIVE,
				Constants.badgeStyle);
		this.pager.setPageContent(1, addressHeader);
		this.pager.setPageContent(1, this.addressField);
		this.pager.setPageContent(1, cityLabel);
		this.pager.setPageContent(1, this.cityField);
		this.pager.setPageContent(1, regionHeader);
		this.pager.setPageContent(1, this.regionLink);
		ItemList categoryHeader = new ItemList(false, Constants.normalStyle);
		categoryHeader.mode = 0;
		headerText = new TextBlock(null, strings.getString((short) 31), Constants.headerStyle);
		categoryHeader.add(marker);
		categoryHeader.add(headerText);
		this.categoryLink = new ClickableItem(null, null, Constants.badgeStyle);
		this.categoryLink.mode = 1;
		this.categoryLink.handler = this;
		this.pager.setPageContent(2, categoryHeader);
		this.pager.setPageContent(2, this.categoryLink);
		this.pager.setPageContent(2, cityLabel);
		this.pager.setPageContent(2, this.cityField);
		this.pager.setPageContent(2, regionHeader);
		this.pager.setPageContent(2, this.regionLink);
		this.pager.addCommand(saveCommand);
		this.pager.addCommand(backCommand);
		// Save and Back on the pager are routed to commandAction.
		this.pager.setCommandListener(this);
	}

	public final Displayable buildScreen() {
		// The pager comes back through a Slots entry, nulled after reading.
		int index = stashDisplayable();
		Displayable displayable = (Displayable)Slots.slots[index];
		Slots.slots[index] = null;
		return displayable;
	}

	/**
	 * Loads every field from app2 before showing. showPage(app2.searchPage) reopens the page last
	 * shown.
	 */
	private final int stashDisplayable() {
		// The name field shows app2.title and the number field app2.subtitle; saveFields writes
		// them back the same way.
		this.nameField.setText(app2.title);
		this.numberField.setText(app2.subtitle);
		this.addressField.setText(app2.address);
		this.categoryLink.takeResult(app2.getCategory().name);
		this.cityField.setText(app2.city);
		this.updateRegionLabel();
		this.pager.showPage(app2.searchPage);
		return Slots.stash(this.pager);
	}

	public final synchronized void updateRegionLabel() {
		// Without a selected region the link shows string 253 instead of a region name.
		if (app2.selectedRegion != null) {
			this.regionLink.takeResult(app2.selectedRegion.name);
		} else {
			this.regionLink.takeResult(strings.getString((short) 253));
		}

	}

	public final void commandAction(Command command, Displayable displayable) {
		// The page is read from the pager, so Save checks the page on screen.
		this.selectedPage = SearchFormPager.getCurrentPage(this.pager);
		if (command == saveCommand) {
			this.saveFields();
			boolean valid = true;
			// Each page needs its own request from app2, and a null request marks the input
			// invalid; a page number outside 0 to 2 leaves valid true.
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
				if (app2.createCategoryRequest() == null) {
					valid = false;
				}
			}

			// On success the request code resets, returnScreen is set to 8 and screen 14 opens. A null
			// request shows an alert and the form stays.
			if (valid) {
				app2.requestCode = 0;
				app2.returnScreen = 8;
				router.showScreen(14, true);
			} else {
				router.showAlert(strings.getString((short) 74), strings.getString((short) 22));
			}
		} else if (command == backCommand) {
			// Back shows the screen numbered by this.index, passing false where Save passes true.
			router.showScreen(this.index, false);
		}

	}

	/**
	 * Edits are saved before leaving so they survive the other screen. The region link only
	 * navigates while an item is selected.
	 */
	public final void handleCommand(Command command, BaseText item) {
		this.saveFields();
		// A region link press does nothing while app2.selectedRegion is null; the category link
		// always opens screen 11.
		if (item == this.regionLink) {
			if (app2.selectedRegion != null) {
				router.showScreen(10, true);
			}
		} else if (item == this.categoryLink) {
			router.showScreen(11, true);
		}
	}

	private void saveFields() {
		this.selectedPage = SearchFormPager.getCurrentPage(this.pager);
		// Only the fields of the page on screen are saved; the city is saved on every page, and
		// page 2 adds nothing of its own because it has no text field.
		if (this.selectedPage == 0) {
			// An empty number field is stored as a single space.
			String number = this.numberField.getText() == null ? " " : this.numberField.getText().trim();
			// The name is stored untrimmed, while number and city are trimmed.
			app2.setTitle(this.nameField.getText());
			app2.setSubtitle(number);
		} else if (this.selectedPage == 1) {
			app2.setAddress(this.addressField.getText());
		}

		app2.setCity(this.cityField.getText().trim());
	}

	public final void onEnter() {
	}

	public final void reload() {
		// Reloading only refreshes the region label from app2.
		this.updateRegionLabel();
	}

	/**
	 * Static accessors let SearchFormPager swap in the right panel for each page.
	 */
	public static final ItemList getNamePanel(SearchFormScreen screen) {
		return screen.namePanel;
	}

	public static final TextInputField getAddressField(SearchFormScreen screen) {
		return screen.addressField;
	}

	public static final ClickableItem getCategoryLink(SearchFormScreen screen) {
		return screen.categoryLink;
	}
}
