/*
 * Singleton URL helpers that resolve relative URLs against the current page from
 * NavigationHistory, extract a host or directory, strip a query, encode spaces, and open streams
 * or HTTP connections. Every public method calls a private stash method, which stores its result
 * in the shared Slots.slots array and returns the index. The public method reads that slot and
 * sets it back to null. Only openStream and openHttpConnection are synchronized on the instance.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import misc.Slots;

public final class UrlUtil {

    private static final UrlUtil instance = new UrlUtil();

    private UrlUtil() {
    }

    public static final UrlUtil getInstance() {
        return instance;
    }

    public synchronized final InputStream openStream(String url) {
        return retrieveStream(url);
    }

    // Results are handed back through a shared slot array: the stash method
    // returns a slot index, the caller takes the value and clears the slot.
    private InputStream retrieveStream(String url) {
        int slot = stashStream(url);
        Object[] stack = Slots.slots;
        InputStream stream = (InputStream) stack[slot];
        stack[slot] = null;
        return stream;
    }

    private int stashStream(String url) {
        InputStream is;
        // Relative URLs are resolved before unescaping and opening, so "&amp;" in either the page
        // or the link is handled.
        String resolved = resolveUrl(url);
        // A buffer is built only when an escaped ampersand is present. idx tracks positions in
        // buf, and shift counts the 4 characters removed per match. For example, "a&amp;b" becomes
        // "a&b".
        int idx = resolved.indexOf("&amp;");
        StringBuffer buf = null;
        int shift = 0;
        if (idx >= 0)
            buf = new StringBuffer(resolved);
        // Turn every "&amp;" into a plain '&'
        while (idx >= 0) {
            buf = buf.delete(idx + 1, idx + 5);
            shift += 4;
            idx = resolved.indexOf("&amp;", idx + shift - 3) - shift;
        }
        if (buf != null) {
            resolved = buf.toString();
        }
        try {
            is = Connector.openInputStream(resolved);
        } catch (IOException exc) {
            is = null;
        }
        return Slots.stash(is);
    }

    /**
     * Unlike openStream, the URL is opened as given, without resolving or unescaping.
     */
    public synchronized final HttpConnection openHttpConnection(String url) {
        HttpConnection conn = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            // Only HTTP 200 returns the connection. Any other code or an IOException closes it and
            // gives null.
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                return conn;
            }
            conn.close();
            return null;
        } catch (IOException exc) {
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    public static final String resolveUrl(String url) {
        int slot = stashResolvedUrl(url);
        Object[] stack = Slots.slots;
        String resolved = (String) stack[slot];
        stack[slot] = null;
        return resolved;
    }

    private static final int stashResolvedUrl(String url) {
        // Absolute http and https URLs are returned unchanged.
        if (url.startsWith("http://") || url.startsWith("https://"))
            return Slots.stash(url);
        String base = NavigationHistory.getInstance().current();
        String resolved;
        if (url.startsWith("/")) {
            resolved = new StringBuffer().append(getHost(base)).append(url).toString();
        } else {
            resolved = new StringBuffer().append(getDirectory(base)).append(url).toString();
        }
        return Slots.stash(resolved);
    }

    public static final String getHost(String url) {
        int slot = stashHost(url);
        Object[] stack = Slots.slots;
        String host = (String) stack[slot];
        stack[slot] = null;
        return host;
    }

    private static final int stashHost(String url) {
        int slashIdx = url.indexOf('/', 8);
        String host;
        if (slashIdx < 0) {
            host = url;
        } else {
            host = url.substring(0, slashIdx);
        }
        return Slots.stash(host);
    }

    public static final String getDirectory(String url) {
        int slot = stashDirectory(url);
        Object[] stack = Slots.slots;
        String dir = (String) stack[slot];
        stack[slot] = null;
        return dir;
    }

    private static final int stashDirectory(String url) {
        if (url == null)
            return Slots.stash((String) null);
        String dir;
        int dirIdx = url.lastIndexOf('/') + 1;
        if (dirIdx < 8) {
            dir = new StringBuffer().append(getHost(url)).append('/').toString();
        } else {
            dir = url.substring(0, dirIdx);
        }
        return Slots.stash(dir);
    }

    public static final String stripQuery(String url) {
        int slot = stashWithoutQuery(url);
        Object[] stack = Slots.slots;
        String path = (String) stack[slot];
        stack[slot] = null;
        return path;
    }

    private static final int stashWithoutQuery(String url) {
        int queryIdx = url.indexOf('?');
        String path;
        if (queryIdx > 8) {
            path = url.substring(0, queryIdx);
        } else {
            path = url;
        }
        return Slots.stash(path);
    }

    public static final String encodeSpaces(String url) {
        int slot = stashEncoded(url);
        Object[] stack = Slots.slots;
        String encoded = (String) stack[slot];
        stack[slot] = null;
        return encoded;
    }

    private static final int stashEncoded(String url) {
        int spaceIdx = url.indexOf(' ');
        StringBuffer buf = null;
        int shift = 0;
        if (spaceIdx >= 0)
            buf = new StringBuffer(url);
        String encoded;
        // shift falls by 2 for each space replaced, tracking how much buf has grown. "a b c"
        // becomes "a%20b%20c". After the last match indexOf gives -1, so spaceIdx + shift is -1
        // and the loop stops. With no space at all the loop never runs and buf stays null.
        for (encoded = url; spaceIdx + shift >= 0; spaceIdx = url.indexOf(' ', spaceIdx + shift + "%20".length()) - shift) {
            buf.deleteCharAt(spaceIdx);
            buf.insert(spaceIdx, "%20");
            shift += 1 - "%20".length();
        }
        if (buf != null)
            encoded = buf.toString();
        return Slots.stash(encoded);
    }
}
