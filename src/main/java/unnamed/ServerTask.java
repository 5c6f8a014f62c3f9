/*
 * Runs one numbered kind of server request as a queued task. execute opens an attempt, writes the
 * request body for the type, parses the reply only when the response checks out, and records the
 * error code. finish then applies the parsed result to app state and storage, and asks the router
 * to reload the affected screen. Types 2, 3, 4, 5 and 7 have handling; any other type writes and
 * reads nothing. The static fields must be initialised in their listed order.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class ServerTask
    extends Task {

    /**
     * The type selects the branch in writeTo, readFrom and finish, and is the index into
     * typeNames.
     */
    public final int type;
    private Object payload;
    private Object result;
    private int resultCode;
    private String label;
    /**
     * Static initialisation order matters: strings reads app, and typeNames reads strings.
     */
    public static final AppState app = AppState.getInstance();
    public static final RmsStorage storage = RmsStorage.getInstance();
    public static final GuideAssets strings = app.resources;
    /**
     * Indexed by type, with 8 entries, so describe works without a label only for types 0 to 7.
     */
    private static final String[] typeNames = {
        "UNKNOWN", strings.getString((short) 254),
        strings.getString((short) 294),
        strings.getString((short) 306),
        strings.getString((short) 294),
        strings.getString((short) 314),
        strings.getString((short) 315),
        strings.getString((short) 349)
    };

    public ServerTask(int type, Object data, int priority) {
        super(priority);
        this.type = type;
        payload = data;
        label = null;
    }

    /**
     * A non-null customLabel takes the place of the type name in describe.
     */
    public ServerTask(int type, Object data, int priority,
                      String customLabel) {
        super(priority);
        this.type = type;
        payload = data;
        label = customLabel;
    }

    public final void execute() throws Exception {
        ServerConnection server = AppState.getInstance().server;
        HttpRequest attempt = null;
        try {
            // The argument is false only for type 7.
            attempt = server.createAttempt(type != 7);
            Thread.sleep(0);
            writeTo(attempt.createWriter());
            Thread.sleep(0);
            // When the check fails, readFrom is skipped and result stays null, so finish saves
            // nothing for types 2 and 4.
            if (attempt.checkResponse()) {
                Thread.sleep(0);
                readFrom(attempt.parseXml());
            }
            Thread.sleep(0);
            // When handleResult is true, the same task is queued again and marked interrupted, so
            // finish returns early. Otherwise the attempt's error code becomes the result code.
            if (attempt.handleResult()) {
                app.tasks.enqueue(this);
                interrupted = true;
            } else {
                resultCode = attempt.errorCode;
            }
        } finally {
            // The streams are closed even when a step above throws.
            if (attempt != null) {
                attempt.closeStreams();
            }
        }
    }

    public final void writeTo(RequestWriter writer)
        throws IOException {
        // The payload cast must match the type: a String for 2, a FavoriteList for 3, and
        // UserRights for 5. Type 7 sends the server's auth fields instead of the payload.
        switch (type) {
            case 2:
                writer.writeTopRegions((String) payload);
                break;
            case 3:
                FavoriteList fav = (FavoriteList)
                                      payload;
                writer.writeFavoriteList(fav);
                break;
            case 4:
                writer.writeUserShow();
                break;
            case 5:
                writer.writeNickname((UserRights)
                    payload);
                break;
            case 7:
                writer.writeAnonymousActivation(
                    app.server.serverAuthCrc,
                    app.server.serverAuthData);
                break;
        }
    }

    public final void readFrom(ReplyParser reader)
        throws IOException, ProtocolException {
        switch (type) {
            case 2:
                result = reader.getTopRegions();
                break;
            case 3:
                // The reply is parsed into the shared FavoriteList instance, not into a new list.
                FavoriteList fav = FavoriteList.
                                      takeInstance();
                reader.parseFavoritesReply(fav);
                result = fav;
                break;
            case 4:
                result = reader.readUserShow();
                break;
            case 5:
                // For type 5 the reply is read but not kept; finish merges the sent payload
                // instead.
                reader.readUser();
                break;
            case 7:
                try {
                    reader.parseActivateReply();
                } catch (RecordStoreException exc) {}
                break;
        }
    }

    public final void finish() {
        // The dirty flag is cleared before the interrupted and error checks, so it is cleared on
        // every outcome for type 3.
        if (type == 3) {
            FavoriteList favourites = FavoriteList.takeInstance();
            favourites.dirty = false;
        }
        if (interrupted) {
            return;
        }
        if (error != null) {
            if (type == 7) {
                // A failed activation clears the server's base URL; the same happens below for an
                // unsuccessful result code.
                AppState.getInstance().server.setBaseUrl(
                                              null);
            }
            return;
        }
        // Result codes 0 and 524288 both count as success. A status left at -1 means no screen is
        // reloaded.
        if ((resultCode == 0) || (resultCode == 524288)) {
            int status = -1;
            switch (type) {
                case 2:
                    // A reply with an empty region list is not saved: no region could be
                    // selected from it.
                    if ((result != null) && (((Object[]) result)[0] != null)) {
                        Object[] topRegions = (Object[])
                                               result;
                        storage.saveTopRegions(
                            (Region[]) topRegions[0],
                            (String) topRegions[1]);
                        status = 8;
                    }
                    break;
                case 3:
                    FavoriteList favorites = FavoriteList.
                                     takeInstance();
                    favorites.dirty = false;
                    status = 1;
                    break;
                case 4:
                    if (result != null) {
                        // The first user reply becomes app.userRights, and later replies are
                        // merged into it. The merged rights are then saved.
                        if (app.userRights == null) {
                            app.userRights = (UserRights)
                                                result;
                        } else {
                            app.userRights.mergeFrom(
                                (UserRights) result);
                        }
                        status = 4;
                        storage.saveUserRights(
                            app.userRights);
                    }
                    break;
                case 5:
                    UserRights localUser = app.
                        userRights;
                    UserRights updateUser = (UserRights)
                        payload;
                    // The payload is merged only when local rights exist; otherwise no status is
                    // set and no screen reloads.
                    if (localUser != null) {
                        localUser.mergeFrom(updateUser);
                        status = 4;
                    }
                    break;
                case 7:
                    // A successful activation queues a type 2 request for app.regionCrc at priority 10.
                    ServerTask nextTask = new ServerTask(2,
                        app.regionCrc, 10);
                    app.tasks.enqueue(nextTask);
                    break;
            }
            // The status is the id of the screen that shows the new data; it is reloaded when
            // it is the one shown.
            if ((BaseScreen.router != null) &&
                    (status >= 0)) {
                BaseScreen.router.reloadScreen(status);
            }
        } else {
            if (type == 7) {
                AppState.getInstance().server.setBaseUrl(
                                              null);
            }
        }
    }

    public final String describe() {
        if (label != null) {
            return label;
        }
        return typeNames[type];
    }

    /**
     * Only the type is compared, so two tasks of the same type with different payloads or labels
     * are equal.
     */
    public final boolean equals(Object other) {
        if (other instanceof ServerTask) {
            if (type == ((ServerTask) other).type) {
                return true;
            }
            return false;
        }
        return false;
    }
}
