/*
 * Holds the application's shared state as one instance: search form fields, region and category,
 * route endpoints and options, language, contacts, and references to assets, server connection and
 * map model. init builds it once, and getInstance returns null until then. The constructor
 * restores saved settings through RmsStorage, which calls back into readSetting; writeSetting
 * writes the matching encoding for each setting id. The create*Request methods check the form
 * fields and store the new request in currentRequest, while setStartPoint and setEndPoint also
 * mark the map for createRoute. initServices builds the route state and audio manager that the
 * lazily made route follower uses.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

import javax.microedition.pim.Contact;

import misc.Slots;

public final class AppState {

	/**
	 * Set once by init and null before that.
	 */
	private static AppState instance;
	
	public final TaskQueue tasks;
	
	public boolean sendBySms = false;

	public Favorite selectedFavorite;

	public String title = "";

	public String subtitle = "";

	public String address = "";

	private Category category;
	
	public String city = "";

	public Region selectedRegion;

	public SearchRequest currentRequest;

	public BaseItem currentItem;

	private Place startPoint;

	private Place endPoint;

	public RouteQuery route;

	public int pickTarget = 0;

	public final GuideAssets resources;

	public final ServerConnection server;
	
	public final Navigation routeModel;
	
	public MapDataLoader routeMap;

	public int requestCode = 0;

	public int resultCount = 15;

	public int returnScreen;

	public int searchPage;

	public Place pointToSend;

	public String recipient = "";

	public String messageText = "";

	public UserRights userRights;

	public String url = "";

	public String host = "";

	private static boolean voiceOff;

	public int units;

	/**
	 * Entries are matched by key in selectLanguage and by code in selectLanguageByName; the
	 * constructor throws if the first entry's key is absent.
	 */
	public static final Language[] languages = {
			new Language("CS_eurotelpraha", "CS", "czech", "\u010ce\u0161tina"),
			new Language("EN_eurotelpraha", "EN", "english", "English") };

	public Language language;

	public String gpsDeviceUrl;

	public String gpsDeviceName;

	public boolean scanDevices;

	public Place nearPoint;

	public String keyword;

	public boolean pickingNearPoint;
	
	public int vehicleIndex;

	/**
	 * Indexed by vehicleIndex in getVehicleType, so a restored index outside 0 to 2 makes that
	 * call throw.
	 */
	private String[] vehicleTypes = { "passengercar", "pedestrian", "taxi" };

	/**
	 * The default of 2 selects "route_costC" from routeCostKeys.
	 */
	public int costIndex = 2;

	private String[] routeCostKeys = { "route_costB", "route_costA", "route_costC" };

	
	/**
	 * 0 makes isTollFree true, and any other value makes it false.
	 */
	public int tollFreeMode = 0;

	/**
	 * 0 makes isFastRoute true.
	 */
	public int fastMode = 0;

	public RouteState routeState;

	private AudioManager audioManager;

	private RouteFollower routeFollower;

	public boolean autoReroute = true;

	public boolean flag = false;

	public Region[] regions;

	public String regionCrc = "";

	public String selectedRegionId = "";

	public Place editedPoint;

	/**
	 * Its twelve entries make loadSettings read ids 0 to 11, so that loop never reaches ids 12 and
	 * 13, which readSetting also accepts.
	 */
	public static final int[] settingIds = { 9, 10, 11, 0, 1, 2, 3, 4, 5,
			6, 7, 8 };

	public Contact[] mailContacts;

	public static byte contactsUnread = 1;

	public static byte contactsRead = 2;

	/**
	 * Starts as contactsUnread (1); contactsRead is 2.
	 */
	public byte contactsState = AppState.contactsUnread;

	public Contact[] phoneContacts;

	public NavigationHandler webPages;
	
	public static final AppState getInstance() {
		return instance;
	}
	
	/**
	 * Only the first call's arguments take effect; later calls return the existing instance
	 * unchanged.
	 */
	public static final AppState init(GuideAssets assets, ServerConnection connection, String lang) {
		if (instance == null) {
			instance = new AppState(assets, connection, lang);
		}
		return instance;
	}
	
	private AppState(GuideAssets assets, ServerConnection connection, String defaultLanguage) {
		resources = assets;
		server = connection;
		routeModel = new Navigation(resources);
		// The built-in key is selected first, so language is never null when the requested code is
		// unknown; if it is missing from languages, construction fails with an Error.
		String langCode = "CS_eurotelpraha";
		
		if (!selectLanguage(langCode)) {
			throw new Error("" + "Compiled-for-default-language " + langCode
					+ " not supported!");
		}
		// A requested code that matches no key leaves the built-in language selected.
		selectLanguage(defaultLanguage);
		RmsStorage rms;
		
		// Settings are restored first; when nothing could be loaded, the map position and
		// units get their starting values.
		if (!(rms = RmsStorage.getInstance()).loadSettings(this)) {
			// The starting map centre, passed to snapTo as given.
			routeModel.snapTo(597568426, 172083888);
			units = 0;
		}
		
		// Keeps the language now selected (the requested or the restored one); throws only if its
		// code matches neither a key nor a normalized name.
		if (!selectLanguage(language.key) && !selectLanguageByName(language.key)) {
			throw new Error("" + "Compiled-for-language " + language.key
					+ " not supported!");
		}
		
		// Navigation data is restored after the language check and before the task queue is
		// created.
		rms.loadNavigation(this);
		tasks = new TaskQueue();
	}
	
	/**
	 * Queues three server tasks in order: region data keyed by regionCrc, a second labelled step,
	 * and the favorites list taken from FavoriteList; the first two labels start with asset string
	 * 367.
	 */
	public final void queueServerTasks() {
		int arrIndex = 0;
		
		String labelEnd = "" + "/" + Integer.toString(2)
				+ ")";
		String labelStart = "" + resources.getString((short) 367)
				+ " (";
		int index = 0;
		// The two labels end in "(1/2)" and "(2/2)": arrIndex 0 gives "1", index 0 + 2 gives "2",
		// and labelEnd adds "/2)".
		tasks.enqueue(new ServerTask(2, regionCrc, 13, labelStart + ""
				+ Integer.toString(arrIndex + 1) + labelEnd));
		tasks.enqueue(new ServerTask(4, null, 11, labelStart
				+ "" + Integer.toString(index + 2) + labelEnd));
		tasks.enqueue(new ServerTask(3, FavoriteList.takeInstance(), 10));
	}
	
	/**
	 * Null is refused here and in the other string setters, so the validity checks can call
	 * length() without a null test.
	 */
	public final void setTitle(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}
		title = val;
	}

	public final void setSubtitle(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}
		subtitle = val;
	}

	public final void setAddress(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}
		address = val;
	}

	/**
	 * On first read it falls back to the first asset category and keeps it, so isCategoryValid
	 * afterwards sees a category.
	 */
	public final Category getCategory() {
		if (category == null) {
			category = resources.categories[0];
		}
		return category;
	}

	public final void setCategory(Category val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}
		category = val;
	}

	public final void setCity(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}
		city = val;
	}

	public final void setSelectedRegion(Region data) {
		if (data == null) {
			throw new IllegalArgumentException();
		}
		selectedRegion = data;
	}
	
	/**
	 * True when a region is chosen and title or city is non-empty; a title with an empty city
	 * passes.
	 */
	public final synchronized boolean isNameValid() {
		if (((title.length() == 0) && (city.length() == 0))
				|| (selectedRegion == null)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Joins title and subtitle with one space, so "Main" and "North" give "Main North". Returns
	 * null and leaves currentRequest unchanged when isNameValid fails; the nested call re-enters
	 * the same lock.
	 */
	public final synchronized NameSearch createNameRequest() {
		if (isNameValid()) {
			String queryValue = title;
			if (subtitle.length() != 0) {
				queryValue = "" + queryValue + " " + subtitle;
			}
			NameSearch request = new NameSearch(queryValue, city,
					selectedRegion);
			currentRequest = request;
			return request;
		}
		return null;
	}
	
	/**
	 * Same rule as isNameValid, with address in place of title.
	 */
	public final synchronized boolean isAddressValid() {
		if (((address.length() == 0) && (city.length() == 0))
				|| (selectedRegion == null)) {
			return false;
		}
		return true;
	}

	public final synchronized AddressSearch createAddressRequest() {
		if (isAddressValid()) {
			AddressSearch request = new AddressSearch(address,
					city, selectedRegion);
			currentRequest = request;
			return request;
		}
		return null;
	}
	
	/**
	 * Reads the field directly, so a category that was never set or fetched through getCategory
	 * counts as missing.
	 */
	public final synchronized boolean isCategoryValid() {
		if ((category == null) || (selectedRegion == null)) {
			return false;
		}
		return true;
	}

	
	public final synchronized CategorySearch createCategoryRequest() {
		if (isCategoryValid()) {
			CategorySearch request = new CategorySearch(category,
					city, selectedRegion);
			currentRequest = request;
			return request;
		}
		return null;
	}
	
	/**
	 * keyword has no default and must be set before this call, because isKeyValid calls length()
	 * on it.
	 */
	public final synchronized NearSearch createKeyRequest() {
		if (isKeyValid()) {
			NearSearch request = new NearSearch(keyword,
					nearPoint);
			currentRequest = request;
			return request;
		}
		return null;
	}
	
	public final synchronized boolean isKeyValid() {
		if ((keyword.length() == 0) || (nearPoint == null)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Marker kind 0 marks the start. Passing null clears the field but removes no marker here.
	 */
	public final void setStartPoint(Place val) {
		startPoint = val;
		if (val != null) {
			routeModel.addMarker(val.getLatitude(), val.getLongitude(), 0, false);
		}
	}

	public final Place getStartPoint() {
		if (startPoint == null) {
			return null;
		}
		return startPoint;
	}

	/**
	 * Marker kind 1 marks the end.
	 */
	public final void setEndPoint(Place val) {
		endPoint = val;
		if (val != null) {
			routeModel.addMarker(val.getLatitude(), val.getLongitude(), 1,
					false);
		}
	}

	
	public final Place getEndPoint() {
		if (endPoint == null) {
			return null;
		}
		return endPoint;
	}
	
	/**
	 * Returns null when an end is missing or the two are equal by equals. Otherwise it replaces
	 * route and stops any running follower, so that follower does not keep following the old
	 * route.
	 */
	public final synchronized RouteQuery createRoute() {
		if ((startPoint == null) || (endPoint == null)
				|| (startPoint.equals(endPoint))) {
			return null;
		}
		route = new RouteQuery(startPoint, endPoint);
		if (routeFollower != null) {
			routeFollower.stopRoute();
		}
		return route;
	}
	
	public final void clearRoute() {
		route = null;
	}
	
	public final boolean isVoiceOff() {
		return voiceOff;
	}
	
	/**
	 * voiceOff is static, so this affects every instance; the audio manager's disabled flag
	 * follows it.
	 */
	public final void setVoiceOff(boolean val) {
		voiceOff = val;
		if (audioManager != null) {
			audioManager.disabled = val;
		}
	}
	
	/**
	 * Matches the key, ignoring case; on no match language is left as it was and false is
	 * returned.
	 */
	public final boolean selectLanguage(String name) {
		if (name == null) {
			return false;
		}
		int i = 0;
		for (; (i < languages.length)
				&& (!languages[i].key.equalsIgnoreCase(name)); i++) {
			;
		}
		if (i == languages.length) {
			return false;
		}
		language = languages[i];
		return true;
	}
	
	/**
	 * Matches the code field instead, also ignoring case, so "en" selects the English entry.
	 */
	private boolean selectLanguageByName(String name) {
		if (name == null) {
			return false;
		}
		int i = 0;
		for (; (i < languages.length)
				&& (!languages[i].code.equalsIgnoreCase(name)); i++) {
			;
		}
		if (i == languages.length) {
			return false;
		}
		language = languages[i];
		return true;
	}
	
	public final String getVehicleType() {
		return vehicleTypes[vehicleIndex];
	}
	
	public final String getRouteCostKey() {
		return routeCostKeys[costIndex];
	}
	
	
	public final boolean isTollFree() {
		if (tollFreeMode == 0) {
			return true;
		}
		return false;
	}
	
	public final boolean isFastRoute() {
		if (fastMode == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Call this before the first getRouteFollower, because the follower is built once from
	 * routeState and audioManager as they are at that moment. setVoiceOff only reaches the audio
	 * manager after this call.
	 */
	public final void initServices() {
		routeState = new RouteState();
		audioManager = new AudioManager(routeState);
	}

	
	/**
	 * The follower is handed over through a Slots entry that is cleared after reading, so the slot
	 * array keeps no reference to it. It is created on the first call and reused afterwards.
	 */
	public final RouteFollower getRouteFollower() {
		int index = stashRouteFollower();
		Object[] tmp = Slots.slots;
		RouteFollower follower = (RouteFollower) tmp[index];
		tmp[index] = null;
		return follower;
	}

	
	private final int stashRouteFollower() {
		if (routeFollower == null) {
			routeFollower = new RouteFollower(routeState, GpsReceiver.getInstance(), audioManager);
		}
		return Slots.stash(routeFollower);
	}
	
	
	/**
	 * Selects the region whose id equals selectedRegionId, or the first region when none matches. An
	 * empty array throws at regions[0].
	 */
	public final void setRegions(Region[] data) {
		regions = data;
		// regionCrc starts as an empty string, not null, so the selection runs unless the field
		// was set to null.
		if (regionCrc != null) {
			int j = 0;
			for (; (j < regions.length)
					&& (!selectedRegionId.equals(regions[j].id)); j++) {
				;
			}
			if (j == regions.length) {
				j = 0;
			}
			selectedRegion = regions[j];
		}
	}

	/**
	 * Decodes one setting, reading the same types that writeSetting writes for that id. Ids 12 and
	 * 13 read an int for autoReroute and voiceOff, where 0 means true. Unknown ids read nothing.
	 */
	public final void readSetting(int id, DataInput in) throws IOException {
		switch (id) {
		case 0: {
			int x = in.readInt();
			int y = in.readInt();
			routeModel.snapTo(x, y);
			break;
		}
		case 1: {
			byte mode = in.readByte();
			routeModel.setZoom(mode);
			break;
		}
		case 2: {
			selectedRegionId = in.readUTF();
			break;
		}
		case 3: {
			units = in.readInt();
			break;
		}
		case 4: {
			String code = in.readUTF();
			selectLanguage(code);
			break;
		}
		case 5: {
			vehicleIndex = in.readInt();
			break;
		}
		case 6: {
			costIndex = in.readInt();
			break;
		}
		case 7: {
			tollFreeMode = in.readInt();
			break;
		}
		case 8: {
			fastMode = in.readInt();
			break;
		}
		case 9: {
			ScreenManager.defaultScreen = in.readInt();
			break;
		}
		case 10: {
			autoReroute = in.readBoolean();
			break;
		}
		case 11: {
			// Sets the static field directly, so unlike setVoiceOff it leaves the audio manager's
			// flag as it was.
			voiceOff = in.readBoolean();
			break;
		}
		case 12: {
			autoReroute = (in.readInt() == 0);
			break;
		}
		case 13: {
			voiceOff = (in.readInt() == 0);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returns false only for id 2 when no region is selected, and then nothing is written. Unknown
	 * ids write nothing and still return true.
	 */
	public final boolean writeSetting(int id, DataOutput out)
			throws IOException {
		boolean retValue = true;
		switch (id) {
		case 0: {
			GpsFix routePos = routeModel.getCenter();
			out.writeInt(routePos.latitude);
			out.writeInt(routePos.longitude);
			break;
		}
		case 1: {
			byte mode = routeModel.getZoom();
			out.writeByte(mode);
			break;
		}
		case 2: {
			if (selectedRegion == null) {
				retValue = false;
				break;
			}

			out.writeUTF(selectedRegion.id);
			break;
		}
		case 3: {
			out.writeInt(units);
			break;
		}
		case 4: {
			out.writeUTF(language.key);
			break;
		}
		case 5: {
			out.writeInt(vehicleIndex);
			break;
		}
		case 6: {
			out.writeInt(costIndex);
			break;
		}
		case 7: {
			out.writeInt(tollFreeMode);
			break;
		}
		case 8: {
			out.writeInt(fastMode);
			break;
		}
		case 9: {
			out.writeInt(ScreenManager.defaultScreen);
			break;
		}
		case 10: {
			out.writeBoolean(autoReroute);
			break;
		}
		case 11: {
			out.writeBoolean(voiceOff);
		}
		default:
			break;
		}
		return retValue;
	}

	/**
	 * Only the length of settingIds is used, so ids 0 to 11 are read in ascending order. The
	 * stream must follow that order.
	 */
	public final void loadSettings(DataInputStream dis) throws IOException {
		for (byte id = 0; id < settingIds.length; id++) {
			// Four bytes before setting 9 are skipped, so the stream holds a field there that
			// readSetting does not decode.
			if (id == 9) {
				dis.skipBytes(4);
			}
			readSetting(id, dis);
		}
	}
}
