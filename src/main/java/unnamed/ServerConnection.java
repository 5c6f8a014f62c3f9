package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

/**
 * The connection to the server: the address requests go to (the default, later the server list
 * the server sends), the server-auth pair, the transaction counter, and one method per
 * foreground request. Each request is one HTTP POST of an XML document (RequestWriter) whose
 * reply ReplyParser reads; a request the server or the network asks to repeat is repeated at most
 * MAX_RETRIES times in a row.
 */
public final class ServerConnection {

    /** The encoding of requests and replies. */
    public static final String ENCODING = "UTF-8";

    private static final String DEFAULT_URL = "http://service-host.example/wf";
    private static final int MAX_RETRIES = 3;
    /** The number of results a new search asks for. */
    private static final int SEARCH_COUNT = 20;

    /** Set when the state differs from the one saved. */
    public boolean dirty;
    /** The server-auth crc and data the server sent last, sent back on activation. */
    public String serverAuthCrc;
    public String serverAuthData;

    private String baseUrl = DEFAULT_URL;
    private String serverListCrc;
    private ServerEntry[] servers;
    private int serverIndex;
    private int transaction;
    private int retries;

    /**
     * Packs a result category (65536, 131072, ...) with the low 16 bits of a code, so
     * packBits(262144, -402) gives 327278.
     */
    public static final int packBits(int category, int code) {
        return category | (code & 0xffff);
    }

    /** The category and code of a packed result, e.g. " (8:-209)". */
    public static final String describeError(int code) {
        return " (" + (code >>> 16) + ":" + (short) code + ")";
    }

    /**
     * Appends text to url in URL encoding: letters, digits and "-_.*" stay, a space becomes '+',
     * everything else its UTF-8 bytes as %XX. A null text appends nothing.
     */
    public static final void urlEncode(String text, StringBuffer url) {
        if (text == null) {
            return;
        }
        byte[] bytes;
        try {
            bytes = text.getBytes(ENCODING);
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*') {
                url.append((char) b);
            } else if (b == ' ') {
                url.append('+');
            } else {
                url.append('%');
                url.append("0123456789ABCDEF".charAt(b >> 4));
                url.append("0123456789ABCDEF".charAt(b & 15));
            }
        }
    }

    /**
     * Opens a POST to the server and writes the document head, with the stored user name and
     * token when withCredentials is set, and gives the attempt its new transaction id.
     */
    public final HttpRequest createAttempt(boolean withCredentials) throws IOException {
        int id;
        String url;
        synchronized (this) {
            id = ++transaction;
            url = baseUrl;
        }
        HttpRequest attempt = new HttpRequest(this, url);
        try {
            attempt.connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            attempt.connection.setRequestMethod(HttpConnection.POST);
            attempt.connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            attempt.output = attempt.connection.openOutputStream();
            attempt.transactionId = id;
            String user = null;
            String token = null;
            if (withCredentials) {
                RmsStorage storage = RmsStorage.getInstance();
                user = storage.getUserName();
                token = storage.getPassword();
            }
            new RequestWriter(attempt.output, ENCODING, id).writeHead(user, token,
                MapGeometry.language);
        } catch (IOException e) {
            attempt.closeStreams();
            throw e;
        }
        return attempt;
    }

    /** Forgets the server in use when url is null; the next request starts the list again. */
    public final synchronized void setBaseUrl(String url) {
        if (url == null) {
            serverIndex = 0;
            url = nextAddress();
            if (url == null) {
                url = DEFAULT_URL;
            }
        }
        if (!url.equals(baseUrl)) {
            baseUrl = url;
            dirty = true;
        }
    }

    /** Takes a new server list; its first address becomes the one in use. */
    public final synchronized void updateServerList(String crc, ServerEntry[] list) {
        serverListCrc = crc;
        servers = list;
        serverIndex = 0;
        String url = nextAddress();
        if (url != null) {
            baseUrl = url;
        }
        dirty = true;
    }

    public final synchronized void updateServerAuth(String crc, String data) {
        serverAuthCrc = crc;
        serverAuthData = data;
        dirty = true;
    }

    /**
     * A request to url failed with the HTTP status (0 when there was no usable reply). Moves to
     * the next server address, if any, and returns true while the request may be tried again.
     */
    public final synchronized boolean handleUrlFailure(String url, int status) {
        if (url.equals(baseUrl)) {
            String next = nextAddress();
            if (next != null) {
                baseUrl = next;
                dirty = true;
            }
        }
        return allowRetry();
    }

    /** Called when the server at url gave a good reply: the count of retries starts again. */
    public final synchronized void onUrlSucceeded(String url) {
        retries = 0;
    }

    /** Counts one more repeat of a request; false once MAX_RETRIES repeats were made in a row. */
    public final synchronized boolean allowRetry() {
        if (retries < MAX_RETRIES) {
            retries++;
            return true;
        }
        retries = 0;
        return false;
    }

    private String nextAddress() {
        while (servers != null && serverIndex < servers.length) {
            ServerEntry server = servers[serverIndex];
            if (server != null && server.hasMoreElements()) {
                return (String) server.nextElement();
            }
            serverIndex++;
        }
        return null;
    }

    /**
     * Reads the body of a GET of path (starting with "/") on the host of the server in use.
     * Anything but HTTP 200 throws.
     */
    public final byte[] fetchBytesFromBase(String path) throws IOException {
        String url;
        synchronized (this) {
            url = baseUrl;
        }
        int host = url.indexOf("://") + 3;
        int end = url.indexOf('/', host);
        if (end > 0) {
            url = url.substring(0, end);
        }
        HttpConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpConnection) Connector.open(url + path, Connector.READ);
            int status = connection.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            input = connection.openInputStream();
            int length = (int) connection.getLength();
            byte[] data;
            if (length >= 0) {
                data = new byte[length];
                new DataInputStream(input).readFully(data);
            } else {
                java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int n;
                while ((n = input.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                data = buffer.toByteArray();
            }
            return data;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {}
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {}
            }
        }
    }

    /** Searches again from the first result (page 0). */
    public final int searchFromStart(SearchRequest search) throws IOException {
        return search(search, 0, SEARCH_COUNT);
    }

    /** Searches again from the first result, asking for count results. */
    public final int searchFromStart(SearchRequest search, int count) throws IOException {
        return search(search, 0, count);
    }

    /** Asks for count more results after those already received. */
    public final int searchMore(SearchRequest search, int count) throws IOException {
        return search(search, search.getLoadedCount(), count);
    }

    private int search(SearchRequest search, int offset, int count) throws IOException {
        HttpRequest attempt;
        do {
            attempt = createAttempt(true);
            try {
                attempt.createWriter().writeSearch(search, offset, count);
                if (attempt.checkResponse()) {
                    attempt.parseXml().parseSearchReply(search);
                }
            } finally {
                attempt.closeStreams();
            }
        } while (attempt.handleResult());
        return attempt.errorCode;
    }

    /** Plans the route; the reply goes into the query. */
    public final int planRoute(RouteQuery route) throws IOException {
        HttpRequest attempt;
        do {
            attempt = createAttempt(true);
            try {
                attempt.createWriter().writeRoute(route);
                if (attempt.checkResponse()) {
                    attempt.parseXml().parseRouteReply(route);
                }
            } finally {
                attempt.closeStreams();
            }
        } while (attempt.handleResult());
        return attempt.errorCode;
    }

    /** Has the server e-mail a point to recipient. */
    public final int emailPoint(int lat, int lon, String name, String recipient,
                                   String message) throws IOException {
        HttpRequest attempt;
        do {
            attempt = createAttempt(true);
            try {
                attempt.createWriter().writeEmail(lat, lon, name, recipient, message);
                if (attempt.checkResponse()) {
                    attempt.parseXml().parseEmailReply();
                }
            } finally {
                attempt.closeStreams();
            }
        } while (attempt.handleResult());
        return attempt.errorCode;
    }

    /** Has the server e-mail the planned route to recipient. */
    public final int emailRoute(RouteQuery route, String recipient,
                                              String message) throws IOException {
        HttpRequest attempt;
        do {
            attempt = createAttempt(true);
            try {
                attempt.createWriter().writeRouteEmail(route, recipient, message);
                if (attempt.checkResponse()) {
                    attempt.parseXml().parseEmailReply();
                }
            } finally {
                attempt.closeStreams();
            }
        } while (attempt.handleResult());
        return attempt.errorCode;
    }

    /**
     * Activates the application with the code and host it was given (either may be null); the
     * reply's user name and token are stored.
     */
    public final int activate(String code, String host)
        throws IOException, RecordStoreException {
        HttpRequest attempt;
        do {
            attempt = createAttempt(false);
            try {
                attempt.createWriter().writeActivation(code, host, serverAuthCrc, serverAuthData);
                if (attempt.checkResponse()) {
                    attempt.parseXml().parseActivateReply();
                }
            } finally {
                attempt.closeStreams();
            }
        } while (attempt.handleResult());
        return attempt.errorCode;
    }

    /** Fetches the details of a place into the row. */
    public final int fetchPlaceInfo(PoiEntry place) throws IOException {
        HttpRequest attempt;
        do {
            attempt = createAttempt(true);
            try {
                attempt.createWriter().writePlaceInfo(place);
                if (attempt.checkResponse()) {
                    attempt.parseXml().parsePoiInfoReply(place);
                }
            } finally {
                attempt.closeStreams();
            }
        } while (attempt.handleResult());
        return attempt.errorCode;
    }

    /** Reads what writeState wrote. */
    public final synchronized void readState(DataInputStream in) throws IOException {
        baseUrl = in.readUTF();
        serverListCrc = in.readBoolean() ? in.readUTF() : null;
        int n = in.readInt();
        servers = null;
        if (n >= 0) {
            servers = new ServerEntry[n];
            for (int i = 0; i < n; i++) {
                int type = in.readInt();
                int threshold = in.readInt();
                String[] addresses = new String[in.readInt()];
                for (int j = 0; j < addresses.length; j++) {
                    addresses[j] = in.readUTF();
                }
                servers[i] = new ServerEntry(type, threshold, addresses);
            }
        }
        serverIndex = 0;
        if (in.readBoolean()) {
            serverAuthCrc = in.readUTF();
            serverAuthData = in.readUTF();
        }
        dirty = false;
    }

    /**
     * Writes the address in use, the server list (-1 for none; each server with its type,
     * threshold and non-null addresses) and the server-auth pair.
     */
    public final synchronized void writeState(DataOutputStream out) throws IOException {
        out.writeUTF(baseUrl);
        out.writeBoolean(serverListCrc != null);
        if (serverListCrc != null) {
            out.writeUTF(serverListCrc);
        }
        if (servers == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(servers.length);
            for (int i = 0; i < servers.length; i++) {
                ServerEntry server = servers[i];
                String[] addresses = (server == null) ? new String[0] : server.addresses;
                out.writeInt((server == null) ? 0 : server.type);
                out.writeInt((server == null) ? 0 : server.switchGroupThreshold);
                int count = 0;
                for (int j = 0; j < addresses.length; j++) {
                    if (addresses[j] != null) {
                        count++;
                    }
                }
                out.writeInt(count);
                for (int j = 0; j < addresses.length; j++) {
                    if (addresses[j] != null) {
                        out.writeUTF(addresses[j]);
                    }
                }
            }
        }
        boolean auth = (serverAuthCrc != null) && (serverAuthData != null);
        out.writeBoolean(auth);
        if (auth) {
            out.writeUTF(serverAuthCrc);
            out.writeUTF(serverAuthData);
        }
        dirty = false;
    }
}
