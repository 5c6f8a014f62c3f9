/*
 * Persists the application's data in MIDP record stores: a size-bounded cache of map bitmaps keyed
 * by a long id, login credentials, settings, GPS navigation state, top regions, the server list,
 * favorites, user rights and received messages. A singleton built by create() first reconciles
 * layout versions kept in a "versions" store, deleting stores whose version differs, then loads
 * the server list and credentials. Most other stores carry their own version int in record 1;
 * createStore rebuilds them from scratch on each save, and openStore reads them back but deletes
 * one of another version. The maps, user data and favorites stores stay open across calls, while
 * the rest are opened and closed inside each method.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import misc.Slots;

/**
 * Serves as the MapStore through write and read, which cache bitmaps keyed by a long map id.
 */
public final class RmsStorage implements MapStore {

    /**
     * Set only by create(); getInstance() returns null until create() has run.
     */
    private static RmsStorage instance;

    private ServerConnection serverList;

    /**
     * Every record read and write here goes through this one RecordStream, and each method
     * finishes with the stream from readRecord or getOutput before it asks for the next one.
     */
    private RecordStream recordIo = new RecordStream(4000);

    /**
     * Static and kept open after loadFavorites. addFavorite, updateFavorite, deleteFavorite,
     * listFavoriteIds and clearFavorites all use it, so loadFavorites must run first.
     */
    private static RecordStore favoritesStore;

    /**
     * Stays open after loadUserData so saveCredentials and savePassword can overwrite record 1
     * (user name) and record 2 (password).
     */
    private RecordStore userDataStore;

    /**
     * Open cache of map bitmaps. Slot i of mapIds and mapTimes describes record 2i+1, which holds
     * the time and id, and record 2i+2, which holds the bitmap.
     */
    private RecordStore mapsStore;
    /**
     * Number of filled slots; the arrays may be longer and are zero past this count.
     */
    private int mapCount;
    /**
     * While true, write stores nothing and read returns null.
     */
    private boolean mapsDisabled;
    private long[] mapIds;
    private long[] mapTimes;
    /**
     * Most slots the maps store may use, computed by open; it stays zero until open runs.
     */
    private int mapCapacity = 0;
    /**
     * While true, credential and top region saves change only memory and leave the record stores
     * alone.
     */
    private boolean offlineMode = false;
    private String userName;
    private String password;
    /**
     * Highest login counter accepted so far. It starts at 0, so a save needs a counter of at least
     * 1.
     */
    private int passwordRevision;

    public static final RmsStorage getInstance() {
        return RmsStorage.instance;
    }

    /**
     * Builds the instance on the first call only; later calls return it and ignore their argument.
     */
    public static final RmsStorage create(final ServerConnection serverList) {
        if (instance == null) {
            instance = new RmsStorage(serverList);
        }
        return instance;
    }

    private RmsStorage(final ServerConnection serverList) {
        this.serverList = serverList;
        // Versions are reconciled first, so any store wiped or deleted for a version mismatch is
        // already gone when loadServerList and loadUserData read.
        this.checkVersions();
        this.loadServerList(this.serverList);
        // Failures are ignored here, which leaves userName and password null until a later
        // loadUserData succeeds.
        try {
            this.loadUserData();
        }
        catch (RecordStoreException ex) {}
        catch (IOException ex2) {}
    }

    /**
     * Opens the maps store, creating it if needed, sizes the cache from the space the store may
     * use and rebuilds the slot index from existing records. It must run before write and read.
     */
    public final synchronized void open() {
        this.mapIds = new long[10];
        this.mapTimes = new long[10];
        this.mapsDisabled = false;
        try {
            this.mapsStore = RecordStore.openRecordStore("maps", true);
            this.mapCount = 0;
            // Up to 250000 bytes are budgeted, or less when the store's current size plus its free
            // space is smaller.
            int capacity = 250000;
            final int sizeAvail = this.mapsStore.getSize() + this.mapsStore.getSizeAvailable();
            if (sizeAvail < capacity) {
                capacity = sizeAvail;
            }
            // 40000 bytes are held back and each map is counted as 7000 bytes. A 250000 budget
            // gives (250000 - 40000) / 7000 = 30 slots, and a 60000 budget gives 2.
            this.mapCapacity = (capacity - 40000) / 7000;
            // Fewer than 4 slots turns the cache off; the 60000 example above lands here.
            if (this.mapCapacity < 4) {
                this.mapsDisabled = true;
            }
            // Existing pairs are kept, so mapCount can exceed a smaller new mapCapacity; write
            // then only overwrites slots.
            this.loadIndex();
        }
        catch (RecordStoreException e) {
            this.mapsDisabled = true;
        }
    }

    // Each map uses two records: an index record (time, id) followed by the data record.
    public final synchronized void write(final long id, final byte[] bitmap) {
        // A null bitmap or a disabled cache stores nothing.
        if (bitmap == null || this.mapsDisabled) {
            return;
        }
        try {
            int index = 0;
            // Below capacity a new slot is appended. Its two empty records get ids index*2+1 and
            // index*2+2, because this store only gains records in pairs and clear recreates it
            // empty. Slot 0 maps to records 1 and 2, and slot 3 to records 7 and 8.
            if (this.mapCount < this.mapCapacity) {
                index = this.mapCount++;
                // The arrays grow before the slot is used, so index stays inside them.
                if (index == this.mapIds.length) {
                    this.growArrays();
                }
                this.mapsStore.addRecord(null, 0, 0);
                this.mapsStore.addRecord(null, 0, 0);
            }
            else {
                // Store is full: overwrite the least recently used slot.
                for (int i = 1; i < this.mapTimes.length && this.mapTimes[i] != 0L; ++i) {
                    // index starts at slot 0. The scan ends at the array end or at the first
                    // unused slot, whose time is zero. With times 50, 20, 70, 0, slot 1 is chosen
                    // and overwritten.
                    if (this.mapTimes[i] < this.mapTimes[index]) {
                        index = i;
                    }
                }
            }
            // The slot's time becomes now, marking it most recently used. The index record is
            // written before the bitmap, and setRecord replaces each record's old contents
            // whatever their size.
            this.mapIds[index] = id;
            this.mapTimes[index] = System.currentTimeMillis();
            DataOutputStream output = this.recordIo.getOutput();
            output.writeLong(this.mapTimes[index]);
            output.writeLong(this.mapIds[index]);
            this.recordIo.writeRecord(this.mapsStore, index * 2 + 1);
            this.mapsStore.setRecord(index * 2 + 2, bitmap, 0, bitmap.length);
        }
        catch (RecordStoreException e) {
            // Any record store failure throws away the whole cache. An IOException while building
            // the index record skips only this write.
            this.clear();
        }
        catch (IOException ex) {}
    }

    /**
     * Searches the filled slots one by one for id. It returns null when the cache is disabled,
     * when the id is absent, or after a store failure.
     */
    public final synchronized byte[] read(final long id) {
        if (this.mapsDisabled) {
            return null;
        }
        for (int i = 0; i < this.mapCount; ++i) {
            if (this.mapIds[i] == id) {
                try {
                    // A hit also rewrites the slot's time on disk, so eviction in write treats the
                    // slot as recently used.
                    this.mapTimes[i] = System.currentTimeMillis();
                    final DataOutputStream output = this.recordIo.getOutput();
                    output.writeLong(this.mapTimes[i]);
                    output.writeLong(id);
                    this.recordIo.writeRecord(this.mapsStore, i * 2 + 1);
                    final byte[] result;
                    // A missing bitmap record is treated like a store failure and empties the
                    // cache.
                    if ((result = this.mapsStore.getRecord(i * 2 + 2)) == null) {
                        throw new RecordStoreException();
                    }
                    return result;
                }
                catch (RecordStoreException e) {
                    this.clear();
                    return null;
                }
                catch (IOException ex) {}
            }
        }
        return null;
    }

    /**
     * Rebuilds mapIds and mapTimes from the odd index records 1, 3, 5 and so on. With 5 records
     * only 1 and 3 are read, so an unpaired last record is ignored.
     */
    private void loadIndex() {
        try {
            final int recordCount = this.mapsStore.getNumRecords();
            int count = 0;
            for (int id = 1; id < recordCount; id += 2) {
                if (this.mapIds.length == count) {
                    this.growArrays();
                }
                final DataInputStream input = this.recordIo.readRecord(this.mapsStore, id);
                this.mapTimes[count] = input.readLong();
                this.mapIds[count] = input.readLong();
                ++count;
            }
            // The count is set only after every pair is read, so a failure leaves mapCount at the
            // 0 that open set.
            this.mapCount = count;
        }
        catch (RecordStoreException e) {
            this.clear();
        }
        catch (Exception ex) {}
    }

    /**
     * Deletes and recreates the maps store and resets the slot arrays; mapCapacity keeps the value
     * open computed. If the store cannot be reopened, the cache is disabled.
     */
    public final void clear() {
        try {
            this.mapsStore.closeRecordStore();
            RecordStore.deleteRecordStore("maps");
            this.mapsStore = RecordStore.openRecordStore("maps", true);
            this.mapIds = new long[10];
            this.mapTimes = new long[10];
            this.mapCount = 0;
        }
        catch (RecordStoreException ex) {
            this.mapsDisabled = true;
        }
    }

    /**
     * Doubles both parallel arrays together and copies the existing entries, so 10 slots become 20
     * and then 40.
     */
    private void growArrays() {
        final long[] temp = new long[this.mapIds.length * 2];
        final long[] temp2 = new long[this.mapTimes.length * 2];
        for (int i = 0; i < this.mapIds.length; ++i) {
            temp[i] = this.mapIds[i];
            temp2[i] = this.mapTimes[i];
        }
        this.mapIds = temp;
        this.mapTimes = temp2;
    }

    /**
     * Going offline blanks the user name in memory and queues a ServerTask. Switching from offline
     * back to online reloads credentials and top regions from the stores. Setting online while
     * already online reloads nothing.
     */
    public final void setOffline(final boolean offlineMode) {
        if (offlineMode) {
            // setUserName ignores null, so an empty string is passed to clear the name.
            this.setUserName("");
            AppState.getInstance().tasks.enqueue(new ServerTask(7, null, 90));
        }
        else if (this.offlineMode) {
            try {
                this.loadUserData();
                this.loadTopRegions();
            }
            catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
        this.offlineMode = offlineMode;
    }

    public final void setUserName(final String userName) {
        if (userName != null) {
            this.userName = userName;
        }
    }

    /**
     * While AppState's flag is set, a fixed string is returned instead of the stored name;
     * getPassword follows the same rule.
     */
    public final String getUserName() {
        if (AppState.getInstance().flag) {
            return "USER_ID_PLACEHOLDER";
        }
        return this.userName;
    }

    public final String getPassword() {
        if (AppState.getInstance().flag) {
            return "PASSWORD_PLACEHOLDER";
        }
        return this.password;
    }

    /**
     * Saves only when loginCounter is above the last accepted counter. With passwordRevision 3, a
     * counter of 3 returns false and a counter of 4 saves. Online, the name goes to record 1
     * before the password is handled; offline, only memory changes.
     */
    public final synchronized boolean saveCredentials(final int loginCounter, final String userName, final String password) throws RecordStoreException {
        if (loginCounter > this.passwordRevision) {
            if (!this.offlineMode) {
                byte[] bytes = userName.getBytes();
                this.userDataStore.setRecord(1, bytes, 0, bytes.length);
            }
            // savePassword repeats the counter check, which passes here, then stores the password
            // and raises passwordRevision. The name field changes only after that succeeds.
            if (!this.savePassword(loginCounter, password)) {
                return false;
            }
            this.userName = userName;
            return true;
        }
        return false;
    }

    /**
     * When online, writes the password to record 2 of the user data store, then records
     * loginCounter as the new revision. A counter that is not above the current revision changes
     * nothing and returns false.
     */
    public final synchronized boolean savePassword(final int loginCounter, final String password) throws RecordStoreException {
        if (loginCounter > this.passwordRevision) {
            if (!this.offlineMode) {
                byte[] bytes = password.getBytes();
                this.userDataStore.setRecord(2, bytes, 0, bytes.length);
            }
            this.password = password;
            this.passwordRevision = loginCounter;
            return true;
        }
        return false;
    }

    /**
     * Returns false while AppState's flag is set, and otherwise true when either the name or the
     * password is empty. Both fields must be non-null, as a successful loadUserData leaves them.
     */
    public final synchronized boolean isCredentialsEmpty() {
        return !AppState.getInstance().flag && (this.userName.length() == 0 || this.password.length() == 0);
    }

    /**
     * Loads credentials from the user data store, with the name in record 1 and the password in
     * record 2, and keeps the store open for later saves.
     */
    private void loadUserData() throws RecordStoreException, IOException {
        // A handle still open from an earlier load is closed before it is replaced.
        if (this.userDataStore != null) {
            this.userDataStore.closeRecordStore();
        }
        this.userDataStore = RecordStore.openRecordStore("userdata", true);
        // A store with fewer than 2 records is rebuilt with two empty records, so the fixed ids 1
        // and 2 exist for setRecord, and both credentials become empty.
        if (this.userDataStore.getNumRecords() < 2) {
            this.userDataStore.closeRecordStore();
            this.userDataStore = null;
            RecordStore.deleteRecordStore("userdata");
            this.userDataStore = RecordStore.openRecordStore("userdata", true);
            for (int i = 0; i < 2; ++i) {
                this.userDataStore.addRecord(null, 0, 0);
            }
            this.password = "";
            this.userName = "";
        }
        else {
            final DataInputStream userNameInput = this.recordIo.readRecord(this.userDataStore, 1);
            if (userNameInput.available() > 0) {
                // The name is rebuilt from available() bytes of the RecordStream's byte buffer,
                // the bytes String.getBytes() gave when it was saved. An empty record gives an
                // empty string, and the password follows the same way.
                this.userName = new String(this.recordIo.getBytes(), 0, userNameInput.available());
            }
            else {
                this.userName = "";
            }
            final DataInputStream passwordInput = this.recordIo.readRecord(this.userDataStore, 2);
            if (passwordInput.available() > 0) {
                this.password = new String(this.recordIo.getBytes(), 0, passwordInput.available());
            }
            else {
                this.password = "";
            }
        }
    }

    /**
     * Fills appSettings according to the settings store's version in record 1 and returns whether
     * any settings were read. A missing store, a read error or an unknown layout returns false,
     * and an unknown layout also deletes the store.
     */
    public final synchronized boolean loadSettings(final AppState appSettings) {
        RecordStore settingsStore = null;
        boolean result = false;
        try {
            // The store is opened without create, so a missing store throws
            // RecordStoreNotFoundException and the method returns false.
            settingsStore = RecordStore.openRecordStore("settings", false);
            final int version = this.readVersion(settingsStore);
            // The loop only provides a block to break out of; every path breaks on the first pass.
            while (true) {
                if (version == 10) {
                    // This is the version 10 layout that saveSettings writes: every record after 1
                    // starts with a setting id, followed by that setting's data.
                    final RecordEnumeration enumerator = settingsStore.enumerateRecords(null, null, false);
                    while (enumerator.hasNextElement()) {
                        int recordId;
                        if ((recordId = enumerator.nextRecordId()) == 1) {
                            continue;
                        }
                        final DataInputStream input = this.recordIo.readRecord(settingsStore, recordId);
                        appSettings.readSetting(input.readInt(), input);
                    }
                    result = true;
                    break;
                }
                // Version 9 keeps every setting in record 2, which is read in one call.
                if (version == 9) {
                    final DataInputStream input = this.recordIo.readRecord(settingsStore, 2);
                    appSettings.loadSettings(input);
                    result = true;
                    break;
                }
                // Any other version is tried as the old fixed layout. If that is refused too, the
                // store is closed and nulled so the finally block skips it, then deleted.
                if (!this.loadSettingsV8(settingsStore, appSettings)) {
                    settingsStore.closeRecordStore();
                    settingsStore = null;
                    RecordStore.deleteRecordStore("settings");
                    break;
                }
                result = true;
                break;
            }
        }
        catch (RecordStoreNotFoundException ex) {}
        catch (IOException ex3) {}
        catch (RecordStoreException ex2) {}
        finally {
            // Closes the store on every exit path that left it open.
            if (settingsStore != null) {
                try {
                    settingsStore.closeRecordStore();
                }
                catch (RecordStoreException ex4) {}
            }
        }
        return result;
    }

    // Reads the older per-record settings layout (versions store reports 8).
    private boolean loadSettingsV8(final RecordStore settingsStore, final AppState appSettings) throws RecordStoreException, IOException {
        boolean result = false;
        final RecordStore versionsStore;
        // The old layout is recognised by record 2 of the versions store, not by the settings
        // store, and only the value 8 is accepted.
        final int layoutVersion = this.recordIo.readRecord(versionsStore = RecordStore.openRecordStore("versions", false), 2).readInt();
        versionsStore.closeRecordStore();
        if (layoutVersion == 8) {
            DataInputStream input = this.recordIo.readRecord(settingsStore, 1);
            appSettings.readSetting(0, input);
            // Leading bytes are skipped before some settings: 3 bytes after setting 0 in record 1,
            // and 2 bytes at the start of records 2 and 4. A record too short to skip them leaves
            // that setting unread.
            if (input.skipBytes(3) == 3) {
                appSettings.readSetting(1, input);
            }
            input = this.recordIo.readRecord(settingsStore, 2);
            if (input.skipBytes(2) == 2) {
                appSettings.readSetting(2, input);
            }
            input = this.recordIo.readRecord(settingsStore, 3);
            appSettings.readSetting(3, input);
            input = this.recordIo.readRecord(settingsStore, 4);
            if (input.skipBytes(2) == 2) {
                appSettings.readSetting(4, input);
            }
            // Records 5 to 8 supply the settings with the same numbers. Record 9 is not read, and
            // records 10, 11 and 12 supply settings 9, 12 and 13.
            appSettings.readSetting(5, this.recordIo.readRecord(settingsStore, 5));
            appSettings.readSetting(6, this.recordIo.readRecord(settingsStore, 6));
            appSettings.readSetting(7, this.recordIo.readRecord(settingsStore, 7));
            appSettings.readSetting(8, this.recordIo.readRecord(settingsStore, 8));
            appSettings.readSetting(9, this.recordIo.readRecord(settingsStore, 10));
            appSettings.readSetting(12, this.recordIo.readRecord(settingsStore, 11));
            appSettings.readSetting(13, this.recordIo.readRecord(settingsStore, 12));
            result = true;
        }
        return result;
    }

    /**
     * Rewrites the settings store in the version 10 layout that loadSettings reads.
     */
    public final synchronized void saveSettings(final AppState appSettings) {
        RecordStore settingsStore = null;
        try {
            // Sets versions record 2 to 10 and deletes the settings store if that record held
            // another value. createStore then recreates the store anyway, with 10 in record 1.
            this.checkVersion("settings", 2, 10);
            settingsStore = this.createStore("settings", 10);
            final int[] ids = AppState.settingIds;
            for (int i = 0; i < ids.length; ++i) {
                final DataOutputStream output = this.recordIo.getOutput();
                output.writeInt(ids[i]);
                // A setting whose writeSetting returns false gets no record. Each stored record is
                // the id int followed by the setting's data.
                if (appSettings.writeSetting(ids[i], output)) {
                    this.recordIo.addRecord(settingsStore);
                }
            }
        }
        catch (RecordStoreException ex2) {}
        catch (IOException ex) {}
        finally {
            if (settingsStore != null) {
                try {
                    settingsStore.closeRecordStore();
                }
                catch (RecordStoreException ex3) {}
            }
        }
    }

    /**
     * Restores the GPS device URL, name and last position from the navigation store. It returns
     * whether both the URL and the name were found.
     */
    public final synchronized boolean loadNavigation(final AppState appSettings) {
        RecordStore navigationStore = null;
        boolean result = false;
        try {
            navigationStore = RecordStore.openRecordStore("navigation", false);

            DataInputStream input = this.recordIo.readRecord(navigationStore, 1);
            int version;
            // For a rejected version, the store is closed, nulled so the finally block skips it,
            // and deleted, and false is returned.
            if ((version = input.readInt()) < 1 || (version > 1 && version < 2)) {
                navigationStore.closeRecordStore();
                navigationStore = null;
                RecordStore.deleteRecordStore("navigation");
                return false;
            }
            // Version 1 keeps the URL and name as raw bytes in records 2 and 3 and stores no
            // position. A return inside the try still runs the finally block, which closes the
            // store.
            if (version == 1) {
                result = this.loadNavigationV1(appSettings, navigationStore);
                return result;
            }

            // Later versions hold both strings in modified UTF-8 in record 2, as saveNavigation
            // writes them.
            input = this.recordIo.readRecord(navigationStore, 2);
            final String deviceUrl;
            if ((deviceUrl = input.readUTF()).length() != 0) {
                appSettings.gpsDeviceUrl = deviceUrl;
            }
            else {
                result = false;
                return result;
            }
            final String deviceName;
            // An empty URL returns false. An empty name also returns false, though the URL has
            // already been copied into appSettings.
            if ((deviceName = input.readUTF()).length() != 0) {
                appSettings.gpsDeviceName = deviceName;
            }
            else {
                result = false;
                return result;
            }

            input = this.recordIo.readRecord(navigationStore, 3);
            long timestamp;
            // Record 3 starts with a timestamp, and latitude and longitude follow only when it is
            // nonzero. A zero timestamp leaves the receiver's position untouched.
            if ((timestamp = input.readLong()) != 0L) {
                GpsReceiver.getInstance().setPosition(input.readInt(), input.readInt(), timestamp);
            }
            result = true;

        }
        catch (RecordStoreNotFoundException ex) {}
        catch (IOException ex3) {}
        catch (RecordStoreException ex2) {}
        finally {
            if (navigationStore != null) {
                try {
                    navigationStore.closeRecordStore();
                }
                catch (RecordStoreException ex4) {}
            }
        }
        return result;
    }

    /**
     * Builds both strings from the RecordStream buffer using available() as the length. An empty
     * URL or name returns false, and the URL may already be set when the name is empty.
     */
    private boolean loadNavigationV1(final AppState appSettings, final RecordStore navigationStore) throws RecordStoreException, IOException {
        boolean result = false;
        final DataInputStream urlInput = this.recordIo.readRecord(navigationStore, 2);
        final String deviceUrl;
        if ((deviceUrl = new String(this.recordIo.getBytes(), 0, urlInput.available())).length() != 0) {
            appSettings.gpsDeviceUrl = deviceUrl;
        }
        else {
            return result;
        }
        final DataInputStream nameInput = this.recordIo.readRecord(navigationStore, 3);
        final String deviceName;
        if ((deviceName = new String(this.recordIo.getBytes(), 0, nameInput.available())).length() != 0) {
            appSettings.gpsDeviceName = deviceName;
        }
        else {
            return result;
        }
        navigationStore.getNumRecords();
        result = true;
        return result;
    }

    /**
     * Recreates the navigation store at version 2: record 1 holds the version, record 2 the URL
     * and name, and record 3 the position.
     */
    public final synchronized void saveNavigation(final AppState appSettings) {
        RecordStore navigationStore = null;
        try {
            navigationStore = this.createStore("navigation", 2);
            final DataOutputStream output = this.recordIo.getOutput();
            // Null fields are written as empty strings, which loadNavigation reads back as missing
            // and answers with false.
            final String deviceUrl = (appSettings.gpsDeviceUrl != null) ? appSettings.gpsDeviceUrl : "";
            output.writeUTF(deviceUrl);
            final String deviceName = (appSettings.gpsDeviceName != null) ? appSettings.gpsDeviceName : "";
            output.writeUTF(deviceName);
            this.recordIo.addRecord(navigationStore);
            final DataOutputStream positionOutput = this.recordIo.getOutput();
            final GpsReceiver gpsReceiver = GpsReceiver.getInstance();
            // The position comes from the simulator when the receiver is set to use it, and
            // otherwise from the receiver. Latitude and longitude are written only after a nonzero
            // timestamp, matching the read in loadNavigation.
            if (gpsReceiver.useSimulator) {
                final GpsSimulator clockSnapshot = GpsSimulator.getInstance();
                positionOutput.writeLong(clockSnapshot.timestamp);
                if (clockSnapshot.timestamp != 0L) {
                    positionOutput.writeInt(clockSnapshot.latitude);
                    positionOutput.writeInt(clockSnapshot.longitude);
                }
            }
            else {
                positionOutput.writeLong(gpsReceiver.timestamp);
                if (gpsReceiver.timestamp != 0L) {
                    positionOutput.writeInt(gpsReceiver.latitude);
                    positionOutput.writeInt(gpsReceiver.longitude);
                }
            }
            this.recordIo.addRecord(navigationStore);
        }
        catch (RecordStoreException ex2) {}
        catch (IOException ex) {}
        finally {
            if (navigationStore != null) {
                try {
                    navigationStore.closeRecordStore();
                }
                catch (RecordStoreException ex3) {}
            }
        }
    }

    /**
     * Restores the region CRC from record 2 into AppState. When record 3 exists, it also restores
     * the region list and the selected region.
     */
    public final synchronized void loadTopRegions() {
        RecordStore topRegionsStore = null;
        try {
            // openStore deletes a store of another version and throws
            // RecordStoreNotFoundException, which ends this method silently.
            topRegionsStore = this.openStore("topregions", 3);
            final AppState instance;
            (instance = AppState.getInstance()).regionCrc = this.recordIo.readRecord(topRegionsStore, 2).readUTF();
            // saveTopRegions leaves out record 3 when it had no regions, so a two-record store
            // sets only the CRC.
            if (topRegionsStore.getNumRecords() >= 3) {
                final DataInputStream input = this.recordIo.readRecord(topRegionsStore, 3);
                final int count = input.readInt();
                // Record 3 holds a count followed by that many regions. saveTopRegions sorted them
                // before writing, so no sort happens here.
                final Region[] regions = new Region[count];
                for (int i = 0; i < count; ++i) {
                    (regions[i] = new Region()).readFrom(input);
                }
                this.selectRegion(regions);
                instance.setRegions(regions);
            }
        }
        catch (RecordStoreNotFoundException ex) {}
        catch (RecordStoreException ex2) {}
        catch (IOException ex3) {}
        finally {
            if (topRegionsStore != null) {
                try {
                    topRegionsStore.closeRecordStore();
                }
                catch (RecordStoreException ex4) {}
            }
        }
    }

    /**
     * Sorts items in place, selects the matching region, and hands the list and CRC to AppState.
     * The list and CRC are also written to a fresh topregions store only when online.
     */
    public final synchronized void saveTopRegions(Region[] items, final String crc) {
        if (this.offlineMode) {
            final AppState instance = AppState.getInstance();
            if (items != null) {
                SortUtil.sortArray(items);
                this.selectRegion(items);
            }
            instance.setRegions(items);
            instance.regionCrc = crc;
            return;
        }
        RecordStore topRegionsStore = null;
        try {
            // Record 1 gets version 3, record 2 the CRC, and record 3, when items is non-null, the
            // count followed by the sorted regions.
            topRegionsStore = this.createStore("topregions", 3);
            this.recordIo.getOutput().writeUTF(crc);
            this.recordIo.addRecord(topRegionsStore);
            final AppState instance2 = AppState.getInstance();
            // A null items writes no record 3 and passes null to setRegions.
            if (items != null) {
                SortUtil.sortArray(items);
                final DataOutputStream output = this.recordIo.getOutput();
                output.writeInt(items.length);
                for (int i = 0; i < items.length; ++i) {
                    items[i].writeTo(output);
                }
                this.recordIo.addRecord(topRegionsStore);
                this.selectRegion(items);
            }
            instance2.setRegions(items);
            instance2.regionCrc = crc;
        }
        catch (RecordStoreException ex2) {}
        catch (IOException ex) {}
        finally {
            if (topRegionsStore != null) {
                try {
                    topRegionsStore.closeRecordStore();
                }
                catch (RecordStoreException ex3) {}
            }
        }
    }

    /**
     * Selects the entry in items whose id equals AppState's selectedRegionId, using "75" when that
     * id is empty. Nothing happens when AppState or the saved id is null, or when no entry
     * matches.
     */
    private void selectRegion(final Region[] items) {
        AppState instance;
        if ((instance = AppState.getInstance()) == null || instance.selectedRegionId == null) {
            return;
        }
        // The saved region, or region "75" while none is saved.
        final String regionId = instance.selectedRegionId.length() != 0 ? instance.selectedRegionId : "75";
        if (items == null || regionId.length() == 0) {
            return;
        }
        // The search runs from the end, so with duplicate ids the last matching entry wins.
        int i = items.length - 1;
        while (i >= 0) {
            if (items[i].id.equals(regionId)) {
                break;
            }
            --i;
        }
        if (i >= 0 && instance != null) {
            instance.setSelectedRegion(items[i]);
            // Writing regionId back means an empty saved id becomes "75" once that region is
            // found.
            instance.selectedRegionId = regionId;
        }
    }

    /**
     * Passes record 2 of the version 1 serverlist store to readState. A missing store, or one of
     * another version, means readState is not called.
     */
    public final synchronized void loadServerList(final ServerConnection connection) {
        RecordStore serverListStore = null;
        try {
            serverListStore = this.openStore("serverlist", 1);
            final DataInputStream input = this.recordIo.readRecord(serverListStore, 2);
            connection.readState(input);
        }
        catch (RecordStoreNotFoundException ex) {}
        catch (RecordStoreException ex2) {}
        catch (IOException ex3) {}
        finally {
            if (serverListStore != null) {
                try {
                    serverListStore.closeRecordStore();
                }
                catch (RecordStoreException ex4) {}
            }
        }
    }

    /**
     * Recreates the serverlist store with version 1 in record 1 and the connection's state in
     * record 2.
     */
    public final synchronized void saveServerList(final ServerConnection connection) {
        RecordStore serverListStore = null;
        try {
            serverListStore = this.createStore("serverlist", 1);
            connection.writeState(this.recordIo.getOutput());
            this.recordIo.addRecord(serverListStore);
        }
        catch (RecordStoreException ex2) {}
        catch (IOException ex) {}
        finally {
            if (serverListStore != null) {
                try {
                    serverListStore.closeRecordStore();
                }
                catch (RecordStoreException ex3) {}
            }
        }
    }

    /**
     * Keeps the versions store's expected values: record 1 is maps (6), record 2 settings (10),
     * record 3 user data (2), and record 4 favorites (1).
     */
    private void checkVersions() {
        try {
            RecordStore versionsStore;
            // With exactly four records, each tracked store is compared and deleted on a mismatch.
            // Settings is compared later, by saveSettings.
            if ((versionsStore = RecordStore.openRecordStore("versions", true)).getNumRecords() == 4) {
                this.checkVersion("maps", 1, 6);
                this.checkVersion("userdata", 3, 2);
                this.checkVersion("favorites", 4, 1);
            }
            else {
                // Unknown layout: wipe every store except the user data and rewrite the versions.
                final String[] stores;
                // The versions store was just opened with create, so the list holds at least that
                // store; when it is the only one, the four records are appended directly.
                // Otherwise every store except userdata is deleted, versions included, and
                // versions is reopened empty so the new records get ids 1 to 4.
                if ((stores = RecordStore.listRecordStores()).length != 1) {
                    versionsStore.closeRecordStore();
                    for (int i = 0; i < stores.length; ++i) {
                        if (!stores[i].equals("userdata")) {
                            RecordStore.deleteRecordStore(stores[i]);
                        }
                    }
                    versionsStore = RecordStore.openRecordStore("versions", true);
                }
                // Writes 6, 10, 2 and 1 as records 1 to 4, the values checkVersion and
                // saveSettings compare against.
                this.recordIo.getOutput().writeInt(6);
                this.recordIo.addRecord(versionsStore);
                this.recordIo.getOutput().writeInt(10);
                this.recordIo.addRecord(versionsStore);
                this.recordIo.getOutput().writeInt(2);
                this.recordIo.addRecord(versionsStore);
                this.recordIo.getOutput().writeInt(1);
                this.recordIo.addRecord(versionsStore);
            }
            versionsStore.closeRecordStore();
        }
        catch (RecordStoreException ex2) {}
        catch (IOException ex) {}
    }

    /**
     * Compares the int in versionRecord of the versions store with version. On a mismatch it
     * deletes storeName, ignoring its absence, and writes version into that record. For example,
     * maps holding 5 against 6 deletes the maps store and sets record 1 to 6.
     */
    private void checkVersion(final String storeName, final int versionRecord, final int version) throws RecordStoreException, IOException {
        final RecordStore versionsStore = RecordStore.openRecordStore("versions", false);
        int storedVersion = -1;
        // Only a 4-byte record counts as a version; any other size gives -1 and forces the
        // mismatch.
        if (versionsStore.getRecordSize(versionRecord) == 4) {
            storedVersion = this.recordIo.readRecord(versionsStore, versionRecord).readInt();
        }
        if (storedVersion != version) {
            try {
                RecordStore.deleteRecordStore(storeName);
            }
            catch (RecordStoreException ex) {}
            this.recordIo.getOutput().writeInt(version);
            this.recordIo.writeRecord(versionsStore, versionRecord);
        }
        versionsStore.closeRecordStore();
    }

    /**
     * Opens the favorites store, creating it if needed, and keeps it open in favoritesStore. It
     * returns the favorites found, or null if the store could not be opened.
     */
    public final synchronized FavoriteList loadFavorites() {
        FavoriteList list = null;
        RecordEnumeration enumerator = null;
        try {
            RmsStorage.favoritesStore = RecordStore.openRecordStore("favorites", true);
            list = new FavoriteList(RmsStorage.favoritesStore.getNumRecords());
            enumerator = RmsStorage.favoritesStore.enumerateRecords(null, null, false);
            while (enumerator.hasNextElement()) {
                final int recordId = enumerator.nextRecordId();
                final DataInputStream input = this.recordIo.readRecord(RmsStorage.favoritesStore, recordId);
                // Records starting with byte 2 are the server id markers written by updateFavorite
                // and are skipped. reset() rewinds the stream before readFrom parses the record
                // from its first byte.
                if (input.readByte() != 2) {
                    input.reset();
                    final Favorite data = new Favorite(recordId);
                    data.readFrom(input);
                    list.addRawRecord(data);
                }
            }
        }
        catch (RecordStoreFullException ex3) {
            this.reportFull();
        }
        catch (RecordStoreException ex) {}
        catch (IOException ex2) {}
        finally {
            if (enumerator != null) {
                enumerator.destroy();
            }
        }
        return list;
    }

    /**
     * Appends the favorite's serialized form and returns the new record id. On failure it returns
     * -1, after an alert when the store is full.
     */
    public final synchronized int addFavorite(final Favorite data) {
        try {
            final DataOutputStream output = this.recordIo.getOutput();
            data.writeTo(output);
            return this.recordIo.addRecord(RmsStorage.favoritesStore);
        }
        catch (RecordStoreFullException e) {
            this.reportFull();
        }
        catch (RecordStoreException ex3) {}
        catch (IOException ex2) {}
        return -1;
    }

    private void reportFull() {
        BaseScreen.router.showAlert("Error", "No more space in the RMS!!");
    }

    /**
     * For kind 1, overwrites the favorite's record with a 5-byte marker, byte 2 followed by
     * serverId as an int, and returns 2. For kind 0, deletes the record and returns 3. Any other
     * kind, or a failure, returns -1.
     */
    public final synchronized byte updateFavorite(final Favorite favoriteItem) {
        try {
            if (favoriteItem.kind == 1) {
                final DataOutputStream output = this.recordIo.getOutput();
                output.writeByte(2);
                output.writeInt(favoriteItem.serverId);
                this.recordIo.writeRecord(RmsStorage.favoritesStore, favoriteItem.recordId);
                return 2;
            }
            if (favoriteItem.kind == 0) {
                RmsStorage.favoritesStore.deleteRecord(favoriteItem.recordId);
                return 3;
            }
        }
        catch (RecordStoreFullException e) {
            this.reportFull();
        }
        catch (RecordStoreException ex3) {}
        catch (IOException ex2) {}
        return -1;
    }

    /**
     * Deletes the record only for kind 1 and returns 3; other kinds and failures return -1.
     */
    public final synchronized byte deleteFavorite(final Favorite favoriteItem) {
        try {
            if (favoriteItem.kind == 1) {
                RmsStorage.favoritesStore.deleteRecord(favoriteItem.recordId);
                return 3;
            }
        }
        catch (RecordStoreException ex3) {}
        return -1;
    }

    /**
     * Adds the server id of each marker record to ids as a decimal string. It returns false on
     * failure, possibly after some ids were already added.
     */
    public final synchronized boolean listFavoriteIds(final ObjectList ids) {
        RecordEnumeration enumerator = null;
        try {
            enumerator = RmsStorage.favoritesStore.enumerateRecords(null, null, false);
            while (enumerator.hasNextElement()) {
                final int recordId = enumerator.nextRecordId();
                // A marker is 1 byte plus a 4-byte int, hence the size 5 filter; records of any
                // other size are never read.
                if (RmsStorage.favoritesStore.getRecordSize(recordId) == 5) {
                    final DataInputStream input = this.recordIo.readRecord(RmsStorage.favoritesStore, recordId);
                    if (input.readByte() == 2) {
                        ids.add(String.valueOf(input.readInt()));
                    }
                }
            }
        }
        catch (RecordStoreFullException ex3) {
            this.reportFull();
            return false;
        }
        catch (RecordStoreException ex) {
            return false;
        }
        catch (IOException ex2) {
            return false;
        }
        finally {
            if (enumerator != null) {
                enumerator.destroy();
            }
        }
        return true;
    }

    /**
     * Deletes every marker record and keeps the favorites written by addFavorite. It returns false
     * on a store or read failure.
     */
    public final synchronized boolean clearFavorites() {
        RecordEnumeration enumerator = null;
        try {
            enumerator = RmsStorage.favoritesStore.enumerateRecords(null, null, false);
            while (enumerator.hasNextElement()) {
                final int recordId = enumerator.nextRecordId();
                if (RmsStorage.favoritesStore.getRecordSize(recordId) == 5) {
                    final DataInputStream input = this.recordIo.readRecord(RmsStorage.favoritesStore, recordId);
                    if (input.readByte() == 2) {
                        RmsStorage.favoritesStore.deleteRecord(recordId);
                    }
                }
            }
        }
        catch (RecordStoreException ex) {
            return false;
        }
        catch (IOException ex2) {
            return false;
        }
        finally {
            if (enumerator != null) {
                enumerator.destroy();
            }
        }
        return true;
    }

    // The opened store is handed back through a slot of Slots.slots, which is cleared after reading.
    private RecordStore openStore(final String storeName, final int version) throws RecordStoreException, IOException {
        // openVerified throws when the store is missing or at another version, so only a store at
        // the expected version comes back.
        final int slotIndex = this.openVerified(storeName, version);
        final Object slot = Slots.slots[slotIndex];
        Slots.slots[slotIndex] = null;
        return (RecordStore)slot;
    }

    /**
     * A version mismatch closes and deletes the store, then throws RecordStoreNotFoundException,
     * so callers handle it like a missing store.
     */
    private int openVerified(final String storeName, final int version) throws RecordStoreException, IOException {
        final RecordStore store = RecordStore.openRecordStore(storeName, false);
        if (this.readVersion(store) != version) {
            try {
                store.closeRecordStore();
                RecordStore.deleteRecordStore(storeName);
            }
            catch (RecordStoreException ex) {}
            throw new RecordStoreNotFoundException("Found but with different version");
        }
        return Slots.stash(store);
    }

    /**
     * Returns the stored rights, or null when the store is missing, at another version, or
     * unreadable.
     */
    public final UserRights loadUserRights() {
        final int slot = this.stashUserRights();
        final UserRights rights = (UserRights)Slots.slots[slot];
        Slots.slots[slot] = null;
        return rights;
    }

    private final int stashUserRights() {
        RecordStore userRightsStore = null;
        UserRights rights = null;
        try {
            userRightsStore = this.openStore("userrights", 1);
            final DataInputStream input = this.recordIo.readRecord(userRightsStore, 2);
            final UserRights loaded = new UserRights();
            loaded.readFrom(input);
            rights = loaded;
        }
        catch (RecordStoreNotFoundException ex) {}
        catch (RecordStoreException ex2) {}
        catch (IOException ex3) {}
        finally {
            if (userRightsStore != null) {
                try {
                    userRightsStore.closeRecordStore();
                }
                catch (RecordStoreException ex4) {}
            }
        }
        return Slots.stash(rights);
    }

    /**
     * Null deletes the userrights store and ignores its absence. Otherwise the store is recreated
     * at version 1 with the rights in record 2.
     */
    public final void saveUserRights(final UserRights keyValue) {
        if (keyValue == null) {
            try {
                RecordStore.deleteRecordStore("userrights");
            }
            catch (RecordStoreNotFoundException ex) {
            }
            catch (RecordStoreException ex2) {}
        }
        else {
            RecordStore userRightsStore = null;
            try {
                userRightsStore = this.createStore("userrights", 1);
                keyValue.writeTo(this.recordIo.getOutput());
                this.recordIo.addRecord(userRightsStore);
            }
            catch (RecordStoreFullException e) {
                this.reportFull();
            }
            catch (RecordStoreException ex3) {}
            catch (IOException ex4) {}
            finally {
                if (userRightsStore != null) {
                    try {
                        userRightsStore.closeRecordStore();
                    }
                    catch (RecordStoreException ex6) {}
                }
            }
        }
    }

    /**
     * Appends e to the stored messages by rebuilding the whole store: record 1 holds version 0,
     * record 2 an int 0, then the old messages and e from id 3 on.
     */
    public final void saveUserMessage(final ReceivedMessage e) {
        RecordStore userMessagesStore = null;
        // The messages are loaded before getOutput is used, since both go through the same
        // RecordStream and createStore deletes the store.
        final ReceivedMessage[] data = this.loadUserMessages();
        try {
            userMessagesStore = this.createStore("usermessages", 0);
            final DataOutputStream output = this.recordIo.getOutput();
            int n = 0;
            if (data != null) {
                n = data.length;
            }
            output.writeInt(0);
            this.recordIo.addRecord(userMessagesStore);
            DataOutputStream output2 = this.recordIo.getOutput();
            if (data != null) {
                // Messages start at record id 3; each one keeps its record id in recordId.
                for (int i = 0; i < n; ++i) {
                    data[i].recordId = 3 + i;
                    data[i].write(output2);
                    this.recordIo.addRecord(userMessagesStore);
                    output2 = this.recordIo.getOutput();
                }
            }
            // With two stored messages, they are renumbered 3 and 4 and e gets 5. Renumbering also
            // closes gaps left by deleteUserMessage.
            e.recordId = n + 3;
            e.write(output2);
            this.recordIo.addRecord(userMessagesStore);
        }
        catch (RecordStoreFullException e2) {
            this.reportFull();
        }
        catch (RecordStoreException ex3) {}
        catch (IOException ex2) {}
        finally {
            if (userMessagesStore != null) {
                try {
                    userMessagesStore.closeRecordStore();
                }
                catch (RecordStoreException ex4) {}
            }
        }
    }

    public final ReceivedMessage[] loadUserMessages() {
        final int slot = this.stashUserMessages();
        final ReceivedMessage[] messages = (ReceivedMessage[])Slots.slots[slot];
        Slots.slots[slot] = null;
        return messages;
    }

    /**
     * Reads the stored messages into an array, places it in a Slots slot and returns the slot
     * index. The slot holds null when the store is missing, holds only record 1, or fails the
     * version check.
     */
    private final int stashUserMessages() {
        RecordStore userMessagesStore = null;
        ReceivedMessage[] array = null;
        try {
            try {
                userMessagesStore = RecordStore.openRecordStore("usermessages", false);
            }
            catch (RecordStoreNotFoundException ex5) {
                return Slots.stash(null);
            }
            final int numRecords;
            // Only record 1 means nothing was saved beyond the version. A store with just records
            // 1 and 2 gives an empty array.
            if ((numRecords = userMessagesStore.getNumRecords()) == 1) {
                array = null;
                return Slots.stash(array);
            }
            final DataInputStream input;
            // Record 1 holds the store version, 0 as saveUserMessage writes it; any other value
            // deletes the store.
            if ((input = this.recordIo.readRecord(userMessagesStore, 1)).readInt() != 0) {
                userMessagesStore.closeRecordStore();
                RecordStore.deleteRecordStore("usermessages");
                array = null;
                return Slots.stash(array);
            }
            // Records 1 and 2 are headers, so numRecords - 2 messages are expected, and the
            // enumeration skips ids 1 and 2.
            final ReceivedMessage[] loaded = new ReceivedMessage[numRecords - 2];
            int n = 0;
            final RecordEnumeration enumerator = userMessagesStore.enumerateRecords(null, null, false);
            while (enumerator.hasNextElement()) {
                final int nextRecordId;
                if ((nextRecordId = enumerator.nextRecordId()) <= 2) {
                    continue;
                }
                final DataInputStream messageInput = this.recordIo.readRecord(userMessagesStore, nextRecordId);
                final ReceivedMessage recordData = new ReceivedMessage();
                recordData.read(messageInput);
                loaded[n] = recordData;
                ++n;
            }
            // The enumeration's order is undefined; keep the messages in record id order.
            SortUtil.sortArray(loaded);
            array = loaded;
        }
        catch (RecordStoreException ex) {}
        catch (IOException ex3) {}
        finally {
            if (userMessagesStore != null) {
                try {
                    userMessagesStore.closeRecordStore();
                }
                catch (RecordStoreException ex6) {}
            }
        }
        return Slots.stash(array);
    }

    /**
     * Deletes the record whose id is recordData.recordId. A missing store or record is ignored.
     */
    public final void deleteUserMessage(final ReceivedMessage recordData) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("usermessages", false);
            recordStore.deleteRecord(recordData.recordId);
        }
        catch (RecordStoreException ex) {}
        finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException ex2) {}
            }
        }
    }

    /**
     * Returns the store that createVerified placed in a Slots slot, and clears the slot.
     */
    private RecordStore createStore(final String storeName, final int version) throws RecordStoreException, IOException {
        final int slotIndex = this.createVerified(storeName, version);
        final Object slot = Slots.slots[slotIndex];
        Slots.slots[slotIndex] = null;
        return (RecordStore)slot;
    }

    // Recreates the store empty with the version number as its first record.
    private int createVerified(final String storeName, final int version) throws RecordStoreException, IOException {
        // The old store is deleted first, so each save starts empty and its next addRecord gets id
        // 2, the first record the loaders read after the version.
        try {
            RecordStore.deleteRecordStore(storeName);
        }
        catch (RecordStoreNotFoundException ex) {}
        final RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
        this.recordIo.getOutput().writeInt(version);
        this.recordIo.addRecord(recordStore);
        return Slots.stash(recordStore);
    }

    /**
     * Returns the int in record 1, or -1 when that record is not exactly 4 bytes long.
     */
    private int readVersion(final RecordStore recordStore) throws RecordStoreException, IOException {
        final DataInputStream input;
        if ((input = this.recordIo.readRecord(recordStore, 1)).available() != 4) {
            return -1;
        }
        return input.readInt();
    }
}
