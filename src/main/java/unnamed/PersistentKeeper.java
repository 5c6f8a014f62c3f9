/*
 * Holds the single app-wide choice of where map data is stored. create must be called once before
 * getInstance returns anything but null.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class PersistentKeeper {
   private static PersistentKeeper instance = null;
   private final MapStore rmsStore;
   public final MapStore mapStore;

   public static final void create(MIDlet midlet) {
      if(instance == null) {
         instance = new PersistentKeeper(midlet);
      } else {
         throw new IllegalStateException("PersistentKeeper: createOnlyInstance() called twice!");
      }
   }

   public static final PersistentKeeper getInstance() {
      return instance;
   }

   private PersistentKeeper(MIDlet midlet) {
      this.rmsStore = RmsStorage.getInstance();
      int readPerm = midlet.checkPermission("javax.microedition.io.Connector.file.read");
      int writePerm = midlet.checkPermission("javax.microedition.io.Connector.file.write");
      // checkPermission returns 1 only when access is allowed, so a denied or undecided file read
      // or write permission falls back to the RMS store.
      if(readPerm != 1 || writePerm != 1) {
         this.mapStore = this.rmsStore;
      } else {
         FileStorage.init();
         this.mapStore = FileStorage.create();
      }

   }
}
