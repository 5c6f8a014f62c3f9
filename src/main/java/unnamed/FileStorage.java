package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Map data kept as files (JSR-75), one file per id in a folder on the first file system root.
 * PersistentKeeper uses it instead of the record store when file access is allowed.
 */
public final class FileStorage implements MapStore {

    private static String folder;

    private boolean disabled;

    /**
     * Picks the folder on the first file system root. Without a root the store stays disabled.
     */
    public static final void init() {
        Enumeration roots = FileSystemRegistry.listRoots();
        if (roots.hasMoreElements()) {
            folder = "file:///" + roots.nextElement() + "wmmg/";
        }
    }

    public static final MapStore create() {
        return new FileStorage();
    }

    /**
     * Makes the folder when it is missing.
     */
    public final synchronized void open() {
        disabled = folder == null;
        if (disabled) {
            return;
        }
        FileConnection dir = null;
        try {
            dir = (FileConnection) Connector.open(folder);
            if (!dir.exists()) {
                dir.mkdir();
            }
        } catch (Exception e) {
            disabled = true;
        } finally {
            closeQuietly(dir);
        }
    }

    public final synchronized void write(long id, byte[] data) {
        if (data == null || disabled || folder == null) {
            return;
        }
        FileConnection file = null;
        OutputStream out = null;
        try {
            file = (FileConnection) Connector.open(folder + id);
            if (file.exists()) {
                file.truncate(0);
            } else {
                file.create();
            }
            out = file.openOutputStream();
            out.write(data);
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            closeQuietly(file);
        }
    }

    /**
     * Returns null when there is no file for the id.
     */
    public final synchronized byte[] read(long id) {
        if (disabled || folder == null) {
            return null;
        }
        FileConnection file = null;
        DataInputStream in = null;
        try {
            file = (FileConnection) Connector.open(folder + id, Connector.READ);
            if (!file.exists()) {
                return null;
            }
            byte[] data = new byte[(int) file.fileSize()];
            in = file.openDataInputStream();
            in.readFully(data);
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            closeQuietly(file);
        }
    }

    /**
     * Deletes every stored file, as the record store version empties its store.
     */
    public final synchronized void clear() {
        if (folder == null) {
            return;
        }
        FileConnection dir = null;
        try {
            dir = (FileConnection) Connector.open(folder);
            if (dir.exists()) {
                Enumeration names = dir.list();
                while (names.hasMoreElements()) {
                    FileConnection file = (FileConnection) Connector.open(folder + names.nextElement());
                    file.delete();
                    file.close();
                }
            }
        } catch (Exception e) {
            disabled = true;
        } finally {
            closeQuietly(dir);
        }
    }

    private static void closeQuietly(FileConnection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            }
        }
    }
}
