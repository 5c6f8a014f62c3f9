package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class SearchFormPager extends OverlayPagedScreen {

	public ListTheme pageStyle;
	private int currentPage;
	private final SearchFormScreen owner;

	private SearchFormPager(SearchFormScreen screen, String title, String[] labels, Image[] icons,
			ListTheme style) {
		super(title, labels, icons, style);
		this.owner = screen;
		this.pageStyle = style;
	}

	/**
	 * The page is written to app2.searchPage, so the next build returns to it.
	 */
	public final void showPage(int page) {
		super.showPage(page);
		this.currentPage = page;
		BaseScreen.app2.searchPage = this.currentPage;
		switch (page) {
		case 0:
			this.setScreenData(this.pageStyle);
			this.setTitle(BaseScreen.strings.getString((short) 49));
			this.replacePanel(SearchFormScreen.getNamePanel(this.owner));
			// Row 2 of the name panel is nameField, after the header and the number label.
			SearchFormScreen.getNamePanel(this.owner).setSelectedIndex(2);
			break;
		case 1:
			this.setScreenData(this.pageStyle);
			this.setTitle(BaseScreen.strings.getString((short) 184));
			this.replacePanel(SearchFormScreen.getAddressField(this.owner));
			break;
		case 2:
			this.setScreenData(this.pageStyle);
			this.setTitle(BaseScreen.strings.getString((short) 50));
			this.replacePanel(SearchFormScreen.getCategoryLink(this.owner));
		}

	}

	// left switches from page 0 to page 2, right from page 2 back to page 0
	public final boolean handleGameAction(int keyCode, int gameAction) {
		boolean handled;
		// Keys 4 and 6 pass to the superclass instead.
		if (this.currentPage == 0 && gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
			this.showPage(2);
			handled = true;
		} else if (this.currentPage == 2 && gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
			this.showPage(0);
			handled = true;
		} else {
			handled = super.handleGameAction(keyCode, gameAction);
		}

		return handled;
	}

	public final void setPageContent(int page, BaseText item) {
		super.setPageContent(page, item);
	}

	/**
	 * The only public constructor, forwarding to the private one.
	 */
	public SearchFormPager(SearchFormScreen screen, String title, String[] labels, Image[] icons,
			ListTheme style, SearchFormHelper helper) {
		this(screen, title, labels, icons, style);
	}

	public static final int getCurrentPage(SearchFormPager form) {
		return form.currentPage;
	}
}
