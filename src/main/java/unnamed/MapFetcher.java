/*
 * Background fetcher that owns a request queue of map cells and route queries and a run loop that
 * drains it: each round it first loads the map data for a pending route query over the server
 * connection and, if no newer query has arrived, hands it to the view, then lets the subclass's
 * process fill the taken cell. The route-map URL is built from the query bounds, fixed size and
 * speed-band parameters plus the shared language, user and timestamp parameters, and the URL
 * variant is static state shared by all instances. The network, app and rms fields are assigned
 * only when run starts, so fetches and appendCommonParams depend on that thread having started.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import misc.Slots;

public abstract class MapFetcher implements Runnable {
   private static String[] mapUrlsFull = new String[]{"/Map.png?s=5000&cr=4", "/Map.dat?s=5000&cr=4", "/Map.gif?s=5000&cr=4"};
   private static String[] mapUrlsPrefix = new String[]{"/Map.png?", "/Map.dat?", "/Map.gif?"};
   /**
    * Starts at 2, but toggleUrlIndex only alternates between 0 and 1 afterwards, so variant 2 is
    * used only until the first toggle.
    */
   private static int urlIndex = 2;
   public static String currentUrl;
   public static int urlVariant;
   public static String currentUrlPrefix;
   public static final int[][] speedBands;
   public ServerConnection network;
   public AppState app;
   public RmsStorage rms;
   public final MapView view;
   public final RequestQueue requestQueue;
   static {
      currentUrl = mapUrlsFull[urlIndex];
      urlVariant = 2;
      currentUrlPrefix = mapUrlsPrefix[urlVariant];
      // Each pair is written into the URL as low_high; with these values the parameter becomes
      // 0_50,70_200.
      speedBands = new int[][]{{0, 50}, {70, 200}};
   }

   public MapFetcher(MapView view) {
      this.view = view;
      this.requestQueue = new RequestQueue();
   }

   /**
    * Queues the cell for the run loop and reports false; the cell is filled later by process, not
    * here.
    */
   public boolean requestTile(MapCell cell) {
      this.requestQueue.put(cell);
      return false;
   }

   public final MapDataLoader fetchMap(RouteQuery query) {
      // the result is handed over through a slot of Slots.slots
      int slot = this.buildAndLoad(query);
      Object[] slots;
      MapDataLoader loader = (MapDataLoader)(slots = Slots.slots)[slot];
      slots[slot] = null;
      return loader;
   }

   /**
    * For a non-null query, startBusy is always matched by stopBusy. A failure anywhere yields
    * null.
    */
   private int buildAndLoad(RouteQuery query) {
      MapDataLoader loader = null;
      if (query != null) {
         this.view.startBusy();
         Rect bounds = query.bounds;
         StringBuffer url;
         (url = new StringBuffer(90)).append(currentUrlPrefix);
         // Every prefix ends with '?', so the leading '&' is cut and the first parameter follows
         // the question mark directly.
         url.append("&lla=".substring(1));
         url.append(bounds.right);
         url.append("&ula=");
         url.append(bounds.left);
         url.append("&llo=");
         url.append(bounds.bottom);
         url.append("&ulo=");
         url.append(bounds.top);
         url.append("&w=370&h=300&s=17971");
         url.append("&r=");
         url.append(query.requestId);
         url.append("&simplemap=2&sm_speed_dist=");

         for(int band = 0; band < speedBands.length; ++band) {
            url.append(Integer.toString(speedBands[band][0]));
            url.append("_");
            url.append(Integer.toString(speedBands[band][1]));
            url.append(",");
         }

         // Drops the comma after the last band; speedBands always has two rows, so a comma is
         // present.
         url.setLength(url.length() - 1);
         url.append("&sl=10_0");
         this.appendCommonParams(url);

         try {
            byte[] data = this.network.fetchBytesFromBase(url.toString());
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            MapDataLoader created = new MapDataLoader(query, input);
            this.view.stopBusy();
            MapView.display.resetRoute();
            loader = created;
         } catch (Throwable e) {
            this.view.stopBusy();
         }
      }

      // Stashes null when the query is null or anything in the fetch or parse threw.
      return Slots.stash(loader);
   }

   public abstract void process(MapCell cell);

   public void run() {
      this.app = AppState.getInstance();
      this.network = this.app.server;
      this.rms = RmsStorage.getInstance();

      while(true) {
         try {
            MapCell cell = this.requestQueue.take();
            RouteQuery query;
            if ((query = this.requestQueue.takeRouteQuery()) != null) {
               try {
                  MapDataLoader loader;
                  // A loaded map is applied only when no connection is pending. Otherwise, or on
                  // failure, the query is put back through setRouteQueryIfAbsent.
                  if ((loader = this.fetchMap(query)) != null && !this.requestQueue.hasRouteQuery()) {
                     this.app.routeMap = loader;
                     this.view.applyRouteMap(loader);
                  } else {
                     this.requestQueue.setRouteQueryIfAbsent(query);
                  }
               } catch (Throwable e) {
                  this.requestQueue.setRouteQueryIfAbsent(query);
               }
            }

            if (cell != null) {
               // While the map is in overview the cell is not processed on this round; the loop
               // only notifies the view and waits 200 ms.
               if (MapView.display.inOverview) {
                  this.view.onForeground();
                  Thread.sleep(200L);
               } else {
                  this.process(cell);
                  if (cell.icon != null) {
                     this.view.onCellLoaded(cell);
                  }
               }
            }
         } catch (Throwable e) {
         }

         // Any failure in a round is swallowed and the loop goes on; the yield gives other threads
         // a turn between rounds.
         Thread.yield();
      }
   }

   public final void toggleUrlIndex() {
      urlIndex = urlIndex == 0 ? 1 : 0;
      urlVariant = urlIndex;
      currentUrl = mapUrlsFull[urlIndex];
      currentUrlPrefix = mapUrlsPrefix[urlVariant];
   }

   public final byte[] downloadBytes(StringBuffer url) throws IOException {
      int slot = this.downloadInto(url);
      Object[] slots;
      byte[] data = (byte[])(slots = Slots.slots)[slot];
      slots[slot] = null;
      return data;
   }

   private int downloadInto(StringBuffer url) throws IOException {
      HttpConnection connection = null;
      InputStream input = null;
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] chunk = new byte[1024];
      byte[] result = null;

      try {
         input = (connection = (HttpConnection)Connector.open(url.toString())).openInputStream();
         // A non-OK status returns null; the finally block still closes the stream and connection.
         if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
            return Slots.stash(result);
         }

         // getLength gives -1 when the server sends no length; the output size can then never
         // match, so such downloads end with null after the idle limit.
         int expectedLength = (int)connection.getLength();
         int idleRounds = 0;

         // read until the announced length has arrived or the stream stays idle too long
         while(true) {
            int available;
            // Completion is checked only when no bytes are waiting. More than 20 idle checks in a
            // row, each followed by a 500 ms sleep, ends the read with result still null, so a
            // stalled or short body takes roughly ten seconds to fail.
            if ((available = input.available()) == 0) {
               ++idleRounds;
               if (output.size() == expectedLength) {
                  result = output.toByteArray();
                  break;
               }

               if (idleRounds > 20) {
                  break;
               }

               try {
                  Thread.yield();
                  Thread.sleep(500L);
               } catch (InterruptedException e) {
               }
            } else {
               // Reads at most 1024 bytes per call, the size of the chunk buffer; any data resets
               // the idle count.
               if (available > 1024) {
                  available = 1024;
               }

               idleRounds = 0;
               output.write(chunk, 0, input.read(chunk, 0, available));
            }
         }
      } finally {
         try {
            if (input != null) {
               input.close();
            }
         } catch (IOException e) {
         }

         try {
            if (connection != null) {
               connection.close();
            }
         } catch (IOException e) {
         }

      }

      return Slots.stash(result);
   }

   public void clearQueue() {
      this.requestQueue.clear();
   }

   public final void enqueue(RouteQuery query) {
      this.requestQueue.setRouteQuery(query);
   }

   public final void appendCommonParams(StringBuffer url) {
      url.append("&lang=");
      url.append(MapGeometry.language);
      url.append("&uin=");
      ServerConnection.urlEncode(this.rms.getUserName(), url);
      url.append("&q=");
      // The current time makes each URL differ from an earlier identical request.
      url.append(System.currentTimeMillis());
   }

   public static final void drawThickLine(Graphics graphics, int x1, int y1, int x2, int y2, int thickness) {
      // A thickness of 0 or less draws nothing, as does a line whose ends coincide.
      if (thickness == 1) {
         graphics.drawLine(x1, y1, x2, y2);
      } else if (thickness > 1) {
         int steep = 0;
         int flipX = 0;
         int flipY = 0;
         int dy = y1 - y2;
         int dx;
         if ((dx = x1 - x2) != 0 || dy != 0) {
            if (dx < 0) {
               flipX = 1;
               dx = -dx;
               int swap = x1;
               x1 = x2;
               x2 = swap;
            }

            if (dy < 0) {
               flipY = 1;
               dy = -dy;
               int swap = y1;
               y1 = y2;
               y2 = swap;
            }

            // After this swap dx is the major-axis length and dy the minor; steep records that x
            // and y offsets must be exchanged back.
            if (dy > dx) {
               int swap = dy;
               dy = dx;
               dx = swap;
               steep = 1;
            }

            // Square size is the thickness scaled by dx over the line length, so diagonal lines
            // get smaller squares. Example: thickness 4 with dx 4 and dy 3 gives length 5 and size
            // (int)(16 / 5.0) = 3.
            int size = (int)(thickness * dx / Math.sqrt(dx * dx + dy * dy));
            int straightStep = dy * 2;
            int diagonalStep = 2 * (dy - dx);
            int error = dy * 2 - dx;
            int minor = 0;

            // Bresenham walk along the major axis, stamping a square at each step
            for(int major = 0; major < dx; ++major) {
               int previous = error;
               if (error <= 0) {
                  error = previous + straightStep;
               } else {
                  error = previous + diagonalStep;
                  ++minor;
               }

               int offsetX = major;
               int offsetY = minor;
               if (steep != 0) {
                  int swap = offsetY;
                  offsetY = offsetX;
                  offsetX = swap;
               }

               int pointX;
               if (flipX == 0) {
                  // In every case the walk starts at the original (x1, y1) and moves toward the
                  // original (x2, y2).
                  pointX = x1 - offsetX;
               } else {
                  pointX = x2 + offsetX;
               }

               int pointY;
               if (flipY == 0) {
                  pointY = y1 - offsetY;
               } else {
                  pointY = y2 + offsetY;
               }

               // Squares whose top-left corner lies beyond the clip width or height are skipped.
               if (pointX - size / 2 <= graphics.getClipWidth() && pointY - size / 2 <= graphics.getClipHeight()) {
                  graphics.fillRect(pointX - size / 2, pointY - size / 2, size, size);
               }
            }
         }
      }

   }
}
