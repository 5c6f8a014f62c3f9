/*
 * Draws a full-screen map display in one of two modes: the live map, built from cell images,
 * markers and a position triangle, or a route overview drawn into an off-screen buffer that is
 * rotated by the heading. paint runs one path per call. Right after showNotify it draws only the
 * bars; after that it draws either the overview sequence or the map sequence, then the router
 * overlay. The cell and marker vectors belong to MapView and are read under their own locks.
 * Images and strings come from applyResources, which is expected to run before the first paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCanvas extends Canvas {

    
    /**
     * Null until applyResources runs; paintBars, paintCompass and setOverviewMode read images and
     * strings from it.
     */
    public   GuideAssets resources;
    public final KeyController keyHandler;
    public final MapView mapView;
    public final BoundedCursor cursor;
    public final ActionMenu actionMenu;
    public final CommandBar popup;
    public final Tracker navInfo;
    
    /**
     * Chooses between paintOverview and paintMap in paint, and changes the bar layout, the scale
     * source and the compass drawing; only setOverviewMode sets it.
     */
    public boolean           inOverview      = false;
    public final BusyIndicator busyIndicator;

    /**
     * Fixed at 240 by 320 in the constructor rather than read from the canvas, so all layout
     * assumes that size; createBackBuffer and paintRoute use getHeight instead.
     */
    public final int         screenWidth;
    public final int         screenHeight;
    


    
    /**
     * Header image drawn at the top-left corner; its height is the top edge of the overview's
     * subtitle band and of the route frame.
     */
    public Image     blueBar;

   
    /**
     * Set in applyResources to two pixels right of the busy indicator, so the attribution text
     * starts just after it on the same row.
     */
    public int          attributionX;  
    /**
     * Equal to barY, so the busy indicator sits on the top edge of the bottom bar.
     */
    public final int busyIndicatorY;
    public Image     cursorImage;

    
    public static final Font   labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public int    padding;
    /**
     * Only index 5 is read, as the inner colour of the overview route in drawPathLines.
     */
    public static final int    palette[]  = { 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xff0000 };
    /**
     * Both are static and are loaded from Constants.tabStyle in the constructor; every instance
     * therefore shares them, and a later instance overwrites them.
     */
    public static int accentColor;
    public static int textColor;
    /**
     * True while paintRoute is running. It is cleared when the buffer has been drawn, when no
     * route map is present, and on entering the overview.
     */
    public volatile boolean      rendering;
    public boolean               visible;
    /**
     * This is the same Vector object as mapView.items, so MapView's changes appear here directly.
     * Other code must lock it the way paintCells does.
     */
    public final Vector items;
    private short               firstCellKind;
    /**
     * Shared with mapView.markers; paintMarkers and paintRoute read it while holding its lock.
     */
    public final Vector         markers;

    
    /**
     * Static text drawn in map mode at attributionX and attributionY, one small-font line above
     * the bottom bar.
     */
    public static String attribution = "\u00a9Tele Atlas, AND"; 
    
    /**
     * Geometry of the bottom bar, which spans the full width. It is one bar-font line plus 4
     * pixels high and sits flush with the bottom of the screen.
     */
    public final int leftX;
    public final int barY;        
    public final int barWidth, barHeight;
    public final Font smallFont;
    public final Font barFont;
   
    public int          attributionY;
    /**
     * A 40 by 5 scale bar drawn once in the constructor. The painted ranges 0 to 9 and 20 to 29
     * alternate with gaps, and the scale text is drawn just above it.
     */
    public final Image            indicator;
    /**
     * Moves with the mode: 5 pixels above the bottom bar in the map, and two bar heights higher in
     * the overview. infoY is always 5 pixels above it.
     */
    public int          indicatorY;
    public final int             infoX;
    public int           infoY;

    /**
     * Cursor image width plus 6, set in applyResources; repaintCursor uses a square of this size
     * centred on the cursor.
     */
    public int cursorSize;
    public int cursorHalf;

    /**
     * Cache of the image for navInfo.iconId. gpsImageId starts at MIN_VALUE, which no real id
     * matches, so the first paintCompass always loads the image.
     */
    public Image     gpsImage;
    public int                  gpsImageId = Integer.MIN_VALUE;
    /**
     * 361 rows of (x, y) offsets indexed by degree; 0 points up, 90 right, 180 down and 270 left,
     * on a diamond of radius 18 (see buildCircleTable).
     */
    public short     circleTable[][];

    
    /**
     * Layout of the status bubble at the top right, all set in applyResources: the label block is
     * right-aligned to the screen and the status icon sits just left of it.
     */
    public int     iconX              ;
    public int         labelWidth         ;
    public int         labelLeft          ;
    public int         labelTextX         ;
    public int         labelTop           ;
    public Image     statusIcon;

   
    /**
     * Set by showNotify. The next paint draws only the bars over a white screen and then clears
     * the flag.
     */
    public boolean               needsFullRepaint;
    public AppState            model   = AppState.getInstance();

    /**
     * Buffer row that stands for the own position: 30 pixels above the buffer's bottom edge, set
     * in setOverviewMode.
     */
    private int     positionRow;
    private int        markerY;
    private Image    markerImage;
    /**
     * Off-screen image for the rotated overview; it exists only in overview mode and is dropped by
     * hideNotify and when leaving the overview.
     */
    private Image    backBuffer;
    /**
     * The zone, angle and position used by the last rebuild in paintRoute. Each new frame is
     * compared with them to decide between reusing the buffer and rebuilding it.
     */
    private byte      lastOverviewZoom          = -1;
    private byte      overviewZoom;
    private int        lastAngle           = Integer.MIN_VALUE;
    private int        lastX               = Integer.MIN_VALUE;
    private int        lastY               = Integer.MIN_VALUE;
    /**
     * Scan state that carries over between rebuilds: the index the point loop starts at, and the
     * road index and section to jump to once the route range is exhausted.
     */
    private int        scanStart           = 0;           
    private int        resumeIndex         = 0;           
    private int        resumeSection           = 0;           
     
    /**
     * The highest route and road indices that were visible in any rebuild so far; only resetRoute
     * sets them back to 0.
     */
    private int        maxRouteIndex        = 0;
    private int        maxRoadIndex       = 0;
    /**
     * True once a rebuild has drawn into the buffer, which allows the next frames to reuse it;
     * resetRoute and a missing route map clear it.
     */
    private boolean              routeReady          = false;
    /**
     * Projected buffer points for the route and for the markers, rebuilt on every rebuild. The
     * lists are created on first use and then cleared and reused.
     */
    public IntPairList            routePath            = null; 
    public IntPairList            markerPath           = null;
    
    /**
     * One row per zoom with six widths: columns 0 to 4 are chosen by a road section's class, and
     * column 5 is the route width. At zoom 0 the route is 12 pixels wide.
     */
    private int[][]  lineWidths           = { { 12, 10, 9, 8, 7, 12}, { 7, 6, 5, 4 , 3 , 7}, { 5, 4, 3, 2, 2, 5 } };
    /**
     * The x scale factor from MapGeometry.scaledCosine at the rebuild's y coordinate; y always
     * uses 300. Both the projection and the reuse shift use it.
     */
    public  int     scaleX;

     /**
      * Loads the header image, takes the shared vectors from mapView and works out the fixed
      * layout from the bar font. It also builds the scale indicator, the popup and the busy
      * indicator, and attaches this canvas to mapView.
      */
     public MapCanvas(BoundedCursor cursor, ActionMenu actionMenu, KeyController keyHandler, MapView mapView, Tracker navInfo) {
    	 blueBar = GuideAssets.loadImage("/BLUEBAR.png");
        setFullScreenMode(true);

        
        this.keyHandler = keyHandler;
        this.mapView = mapView;
        this.cursor = cursor;
        this.actionMenu = actionMenu;
        this.navInfo = navInfo;

        // These are shared references rather than copies, so the drawing code and MapView see the
        // same lists.
        items = this.mapView.items;
        markers = this.mapView.markers;

        
        screenWidth  = 240;
        screenHeight = 320;
        
        this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.barFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,  Font.SIZE_MEDIUM);
        
        // For example, a bar font 16 pixels high gives barHeight 20 and barY 300; indicatorY is
        // then 295, infoY 290 and infoX 235.
        barHeight = this.barFont.getHeight() + 4;

        barWidth = this.screenWidth;
        leftX      = 0;
        barY      = this.screenHeight - barHeight;

        indicatorY = barY-5;
        infoY      = indicatorY - 5;
        infoX      = this.screenWidth - 5;
        
        // The rectangle outline plus the filled blocks at 0 and 20 make a bar with alternating
        // segments; it is drawn in the graphics' default colour.
        indicator = Image.createImage(40, 5);
   
        Graphics indicatorGraphics = indicator.getGraphics();
        indicatorGraphics.drawRect(0, 0, 39, 4);
        indicatorGraphics.fillRect(0, 0, 10, 5);
        indicatorGraphics.fillRect(20, 0, 10, 5);

        popup = new CommandBar(this.keyHandler, this.screenWidth, this.screenHeight);
    
        busyIndicator = new BusyIndicator(this);

        // mapView gets this canvas and the busy indicator; this must happen after busyIndicator is
        // created just above.
        this.mapView.attach(this,busyIndicator);

        
        busyIndicatorY = barY;
        
        // One small-font line above the busy indicator row, which is where the attribution is
        // drawn in map mode.
        attributionY = busyIndicatorY - this.smallFont.getHeight();

        visible = true;

        // The heading triangle in paintCompass reads this table, so it has to be built before the
        // first paint.
        buildCircleTable();
        
        // Both colours are copied into the static fields once here; a later change to tabStyle
        // does not reach this canvas.
        accentColor = Constants.tabStyle.getInteger(16).intValue();
        textColor = Constants.tabStyle.textColor;
    }

    /**
     * Stores the resource set and derives the cursor size, the status label layout and the busy
     * indicator's position from its images. It then has the key handler create the popup commands.
     */
    public final void applyResources(GuideAssets resources) {
        this.resources = resources;
        
        // Image id 8 is the cursor; its width decides the cursor's repaint square.
        cursorImage = resources.mapImage(8);

        cursorSize = cursorImage.getWidth() + 6;
        cursorHalf = cursorSize/2;
        
        Image itiImage = resources.mapItiImageAt(0);
        
        // The label is as wide as six zeros in the bitmap font. Padding is 0, so the doubling
        // below leaves the width unchanged and the label ends flush with the right edge.
        labelWidth = BitmapFont.load("/mapfont.bmf").layout("000000").maxWidth;
        padding = 0;
        labelWidth += 2 * padding;
        labelLeft = screenWidth - labelWidth;
        iconX      = labelLeft - itiImage.getWidth();
        labelTextX = labelLeft + padding;
        labelTop   = 5;

        // Tracker gets the same width so that its layout fits inside the bubble drawn by
        // paintStatus.
        navInfo.labelWidth = labelWidth;

        busyIndicator.setAssets(resources);
        busyIndicator.setBounds(0, busyIndicatorY);
        // The busy indicator must already have its assets and bounds, because its width places the
        // attribution.
        attributionX = busyIndicator.getWidth() + 2;
        
        keyHandler.createCommands(popup, resources);
        
    }
    

  /**
   * Clears the screen to white and clips to the fixed 240 by 320 area, then runs exactly one of
   * the two paint paths.
   */
  public final void paint(Graphics g) {

	  g.setColor(0xffffff);
	  g.fillRect(0, 0, screenWidth, screenHeight);
	  g.clipRect(0, 0, screenWidth, screenHeight);
    
	  // The first paint after showNotify draws only the bars; clearing the flag makes the
	  // following paint draw the full scene.
	  if (needsFullRepaint)  {
          paintBars(g);
          needsFullRepaint = false;
      } else   {
          if (inOverview)
        	  paintOverview(g);
          else 
              paintMap(g);	
          // The router overlay is drawn last, so it covers both the map and the overview.
          BaseScreen.router.paintOverlay(g, screenHeight);
      }
  }

  private void paintOverview(Graphics g1)
  {
      // The route buffer goes down first; the frame, header, arrow, status bubble and bars are
      // then drawn over it.
      paintRoute(g1);
      paintCompass(g1);
      paintStatus(g1);
      paintBars(g1);
  }

  /**
   * Draws the map from back to front. Markers and the heading triangle appear only while the first
   * cell's kind is below 6, and at most one of the action menu, the popup and the cursor is shown.
   */
  private void paintMap(Graphics g)
  {
	  paintCells(g);
      // firstCellKind comes from the paintCells call just above, so it reflects this frame's first
      // cell.
      if (firstCellKind < 6) paintMarkers(g);
      paintCompass(g);
      paintStatus(g);
      busyIndicator.paint(g);
      paintBars(g);
      // The action menu wins over the popup, and the cursor is only drawn when neither is open.
      if (keyHandler.awaitingInput) {
          actionMenu.paint(0, 0, 0, screenWidth, g);
      } else if (popup.expanded) {
          popup.paint(g);
      }
      else {
    	 paintCursor(g);
      }
  }

  /**
   * Only flips the flag and asks for a repaint; paintCompass and paintStatus check visible.
   */
  public final void setVisible(boolean show) {
    visible = show;
    repaint();
}
 
/**
 * Copies the cells under the vector's lock and then draws from the copy, so the lock is not held
 * while images are drawn. With no cells, nothing is drawn and firstCellKind keeps its old value.
 */
public final void paintCells(Graphics g) {
    int count;
    MapCell[] snapshot;
    synchronized (items) {
        count = items.size();
        snapshot = new MapCell[count];
        items.copyInto(snapshot);
    }

    if (count > 0) {
        // A first cell of kind 6 fills the whole screen with a solid colour before any cell image
        // is drawn.
        if (snapshot[0].kind == 6) {
            g.setColor(0x8470ff);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        // The first item's kind is kept in firstCellKind; kind 6 or more turns off the markers and
        // the heading triangle.
        firstCellKind = snapshot[0].kind;
    }

    

    int i = 0;
    while (true) {	
    	if (i < count) {
	        if (snapshot[i].icon != null) {
	            // Cells are anchored at their bottom-left corner; cells without an icon are
	            // skipped.
	            g.drawImage(snapshot[i].icon, snapshot[i].offsetX, snapshot[i].offsetY, Graphics.BOTTOM | Graphics.LEFT);
	        }
	        // Each copy slot is cleared after it is drawn, so the array holds no references once
	        // the loop ends.
	        snapshot[i++] = null;
	    } else {
	        break;
	    }
    }
        
  }

  public final void paintMarkers(Graphics g)
  {
      // The lock is held for the whole loop, so the list cannot change size while it is being
      // walked.
      synchronized (markers)
      {
    	  int i = 0;
          do
          {
              if (i >= markers.size())
              {
            	  return;
              } 
              MapMarker marker = (MapMarker) markers.elementAt(i);
              // Integer.MAX_VALUE in either coordinate marks a marker without a screen position,
              // and such markers are skipped.
              if (marker.screenX != 0x7fffffff && marker.screenY != 0x7fffffff)
                  g.drawImage(marker.icon, marker.screenX, marker.screenY, Graphics.VCENTER | Graphics.HCENTER);
              i++;
              continue;
          } while (true);
      }
  }

  /**
   * Draws the bars and the scale label. In the overview there are four bands: soft keys at the
   * bottom, then the title band and the clock band above it, plus a subtitle band under the header
   * image. In the map there is the attribution and, unless the popup is open, the soft-key bar.
   */
  public final void paintBars(Graphics g) {
        String scaleText;

        StringBuffer sb = new StringBuffer();
        int pad = 0;
        if (inOverview) {
            // In the overview, the scale indicator and its text are moved 4 pixels left of the
            // screen edge.
            pad = 4;

            // The title band sits directly above the bottom bar and the clock band directly above
            // that.
            int titleBarY = barY - barHeight;
            int clockBarY = titleBarY - barHeight;

            int headerImgH = blueBar.getHeight();

            
         
            g.setColor(accentColor);
            g.fillRect(0, barY, screenWidth, barHeight);
          
            g.setColor(0x000000);
            g.drawLine(0, barY, screenWidth, barY);

            g.setColor(textColor);
            g.setFont(barFont);
            // Resource string ids 252 and 120 are the left and right soft-key labels in the
            // overview.
            g.drawString(resources.getString((short) 252), 2, barY + 3, Graphics.TOP | Graphics.LEFT);
            g.drawString(resources.getString((short) 120), screenWidth - 2, barY + 3, Graphics.TOP | Graphics.RIGHT);

            g.setColor(accentColor);
            g.fillRect(0, titleBarY, screenWidth, barHeight);
            g.setColor(0xffffff);
            g.fillRoundRect(4, titleBarY + 2, screenWidth - 8, barHeight - 3, 6, 6);
            g.setColor(0x000000);
            g.drawLine(0, titleBarY, screenWidth, titleBarY);

            // name
            
            String text = UnitFormatter.ellipsize(mapView.title, screenWidth, barFont);
            if (text != null) {
                // ellipsize is given the full screen width, and a null result draws nothing.
                g.drawString(text, 6, titleBarY + 3, Graphics.TOP | Graphics.LEFT);
            }

            
            g.setColor(accentColor);
            g.fillRect(0, headerImgH, screenWidth, barHeight);

            
            g.setColor(0xffffff);
            g.fillRoundRect(4, headerImgH + 2, screenWidth - 8, barHeight - 3, 6, 6);

            
            g.setColor(0x000000);
            g.drawLine(0, titleBarY, screenWidth, titleBarY);

            text = UnitFormatter.ellipsize(mapView.subtitle, screenWidth, barFont);
            if (text != null) {
                g.drawString(text, 6, headerImgH + 3, Graphics.TOP | Graphics.LEFT);
            }

            g.setColor(accentColor);

            
            g.fillRect(0, clockBarY, screenWidth, barHeight);

            
            g.setColor(0xffffff);
            // The clock band is split into two rounded boxes. With a width of 240 each box is 112
            // wide, at x 4 and x 124, and the texts are centred at x 60 and x 180.
            g.fillRoundRect(4, clockBarY + 2, (screenWidth >> 1) - 8, barHeight - 4, 6, 6);

            g.fillRoundRect((screenWidth >> 1) + 4, clockBarY + 2, (screenWidth >> 1) - 8, barHeight - 4, 6, 6);

            // clock                        
            g.setColor(0x000000);
            
            g.drawLine(0, clockBarY, screenWidth, clockBarY);

            long currentTime = System.currentTimeMillis();
            // The remaining route time (depth) is in seconds; it is turned into milliseconds and
            // added to the clock, so the bar shows the time of arrival.
            long arrivalTime = currentTime + (model.routeState.remainingTime * 1000);
            // With 600 seconds of route left, the bar shows the time of day ten minutes from now.
            UnitFormatter.appendTimeOfDay(arrivalTime, sb, false);
            text = sb.toString();

            g.drawString(text, screenWidth >> 2, clockBarY + 2, Graphics.TOP | Graphics.HCENTER);
            sb.setLength(0);
            // The right half shows the receiver's current speed.
            UnitFormatter.appendSpeed(GpsReceiver.getInstance().speed, sb);
            text = sb.toString();
            
            g.drawString(text, 3 * (screenWidth >> 2), clockBarY + 2, Graphics.TOP | Graphics.HCENTER);

            g.setFont(smallFont);
            
        } else {
            // Map mode: the attribution is always drawn; the bar and its labels are left out while
            // the popup is expanded.
            g.setFont(smallFont);
            g.setColor(0x000000);
            g.drawString(attribution, attributionX, attributionY, Graphics.TOP | Graphics.LEFT);
            if (!popup.expanded)
            { 
            	g.setColor(accentColor);
                g.fillRect(leftX, barY, barWidth, barHeight);

              
                g.setColor(0x000000);
                g.drawRect(leftX, barY, barWidth, barHeight);

                g.setColor(textColor);
                g.setFont(barFont);
                g.drawString("Volby", leftX + 2, barY + 3, Graphics.TOP | Graphics.LEFT);
                // The right soft key uses the same resource string 120 as in the overview.
                g.drawString(resources.getString((short) 120), screenWidth - 2, barY + 3, Graphics.TOP | Graphics.RIGHT);
                
                g.setFont(smallFont);
            }
        }

        int scale;               
        if (inOverview) {
            // In the overview the scale follows overviewZoom, which paintRoute sets to 0; otherwise
            // it follows the map zoom.
            scale = MapGeometry.thresholdsSmall[overviewZoom];
        } else {
            // The zoom selects the distance from MapGeometry.thresholdsSmall that the 40-pixel
            // indicator represents; the text is formatted by UnitFormatter.appendDistance.
            scale = MapGeometry.thresholdsSmall[mapView.zoom];
        }

       
        sb.setLength(0);
        UnitFormatter.appendDistance(scale, sb);
        scaleText = sb.toString();

        // scale indicator with the distance it stands for
        g.drawImage(indicator, screenWidth - pad, indicatorY, Graphics.BOTTOM | Graphics.RIGHT);
        
        g.setColor(0x000000);
        g.drawString(scaleText, infoX - pad, infoY, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Repaints only the busy indicator's rectangle, so its animation does not redraw the map.
     */
    public final void repaintBusyIndicator() {
        repaint(busyIndicator.getX(), busyIndicator.getY(), busyIndicator.getWidth(), busyIndicator.getHeight());
    }

    public final void paintCursor(Graphics g) {
	    // When navInfo.hidden is set, no cursor is drawn.
	    if(navInfo.hidden){
	    	return;
	    }else{	    	
	        g.drawImage(cursorImage, cursor.x, cursor.y, Graphics.VCENTER | Graphics.HCENTER);
	    }
    }

    /**
     * The square is centred on the cursor. For example, a 20-pixel cursor image gives cursorSize
     * 26, and the area repainted starts 13 pixels left of and above the cursor.
     */
    public final void repaintCursor() {
        repaint(cursor.x - cursorHalf, cursor.y - cursorHalf, cursorSize, cursorSize);
    }

    
    /**
     * In the overview it draws the route frame, the header and a heading arrow. On the map it
     * draws the header only while a position and a route exist, and the heading triangle at the
     * own position. In both modes it draws the GPS icon while the canvas is visible.
     */
    public final void paintCompass(Graphics g){
        int deg;
        int z;

        int x, y;

        if (inOverview)
        {
            x = 0;
            y = blueBar.getHeight();

            z = barHeight;
            // deg is reused as a y coordinate here: the frame runs from under the subtitle band
            // (header height plus one bar) to the top of the clock band (barY minus two bars).
            deg = y + z;
            int degE = barY - (barHeight << 1);

            // corner notches of the route frame
            g.setColor(accentColor);
            // Each corner gets a small 6-pixel triangle in the accent colour, pointing into the
            // frame.
            g.fillTriangle(x, deg, x + 6, deg, x, deg + 6);
            g.fillTriangle(x + screenWidth, deg, x + screenWidth - 6, deg, x + screenWidth, deg + 6);
            g.fillTriangle(x, degE, x + 6, degE, x, degE - 6);
            g.fillTriangle(x + screenWidth, degE, x + screenWidth - 6, degE, x + screenWidth, degE - 6);

            // side borders
            MapFetcher.drawThickLine(g, x + 1, deg, x + 1, degE, 2);
            MapFetcher.drawThickLine(g, x + screenWidth - 1, deg, x + screenWidth - 1, degE, 2);
            g.setColor(0x000000);
            
            // The header is drawn after the frame, so it covers anything that reaches above it.
            g.drawImage(blueBar, 0, 0, 0);
        }
        else if (mapView.hasPosition() && model.route != null)
        {
            g.drawImage(blueBar, 0, 0, 0);
        }

        if (this.visible)
        {
            int iconId = navInfo.iconId;
            // The GPS image is reloaded only when the icon id changes; MIN_VALUE as the start
            // value forces the first load.
            if (this.gpsImageId != iconId) {
                this.gpsImage = this.resources.mapImage(iconId);
                this.gpsImageId = iconId;
            }
            
            // The GPS icon is drawn at the top-left corner, over the header.
            g.drawImage(this.gpsImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (mapView.hasPosition())
        {
            int heading = navInfo.heading;  

            if (this.inOverview)
            {
                // In the overview the own-position marker is fixed at the horizontal centre, at
                // markerY, because the buffer is always drawn so that the own position lands
                // there.
                g.drawImage(markerImage, this.screenWidth >> 1, this.markerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (this.firstCellKind < 6)
            {
                x = mapView.posScreenX;
                y = mapView.posScreenY;
                g.setColor(0x000000);

                // The triangle's tip is at heading and its back corners are at heading + 150 and
                // heading + 210, wrapped below 360. For example, heading 300 gives corners at 90
                // and 150. The table has 361 rows, so heading must be in 0 to 360.
                int backCorner = heading + 210;

                deg = heading + 150;
                if (backCorner >= 360) backCorner -= 360;
                if (deg >= 360) deg -= 360;

                g.fillTriangle(this.circleTable[heading][0] + x, this.circleTable[heading][1] + y,
                        this.circleTable[backCorner][0] + x, this.circleTable[backCorner][1] + y,
                        this.circleTable[deg][0] + x, this.circleTable[deg][1] + y);
            }

            if (this.inOverview)
            {
                double r = Math.toRadians(heading);
                // On the 240 by 320 screen the arrow length is (int) 19.2 = 19, so the arrow fills
                // a 38-pixel square.
                z = (int) (Math.min(this.screenHeight, this.screenWidth) * 0.08d);
                this.gpsImage.getHeight();
                x = 2;
                y = this.blueBar.getHeight();
                y = y + this.barHeight;
    
                deg = z;
                // The arrow's square starts 2 pixels from the left edge, just below the subtitle
                // band, and drawArrow shifts it by 2 more pixels.
                drawArrow(g, x, y, deg, 2, r);
            }
        }
    }

    /**
     * Builds the first quadrant by stepping x up and y toward 0 once every 5 degrees. Degrees 0 to
     * 4 give (0,-18), 5 to 9 give (1,-17), and so on up to (17,-1) at 85 to 89. The points
     * therefore lie on the line x + |y| = 18, not on a true circle.
     */
    public final void buildCircleTable() {
        circleTable = new short[361][2];
        short x = 0;
        short y = -18;
        int step = 0;
        for (int i = 0; i < 90; i++) {
            // step reaches 5 on every fifth pass after the first, so indices 5, 10, ..., 85 each
            // add one step; that is 17 steps in all.
            if (step++ == 5) {
                x++;
                y++;
                step = 1;
            }
            this.circleTable[i][0] = x;
            this.circleTable[i][1] = y;

            // the other three quadrants are rotations of the first one
            this.circleTable[i + 90][0] = (short) -y;
            this.circleTable[i + 90][1] = x;
            this.circleTable[i + 180][0] = (short) -x;
            this.circleTable[i + 180][1] = (short) -y;
            this.circleTable[i + 270][0] = y;
            this.circleTable[i + 270][1] = (short) -x;
        }
    }

    
    /**
     * Draws a two-colour needle centred on (x + length, y + length): origin and tip lie length
     * pixels to either side along the angle, and the two middle points lie half that length to
     * each side across it. With angle 0 and length 19 the origin is (x+19, y) and the tip is (x+19,
     * y+38). The drawing is shifted by width pixels.
     */
    public final void drawArrow(Graphics g, int x, int y, int length, int width, double angle) {
        int sinVal = (int) (Math.sin(angle) * length);
        int cosVal = (int) (Math.cos(angle) * length);
        // The translate is undone at the end, so the caller's coordinate origin is unchanged
        // afterwards.
        g.translate(width, width);
        int origin_x = x + length - sinVal;
        int origin_y = y + length - cosVal;
        // For angle 0 and length 19, sinVal is 0 and cosVal is 19. The middle points are then
        // (x+10, y+19) and (x+28, y+19), using integer halves of 9.
        int mid3_x = x + length - (cosVal / 2);
        int mid3_y = y + length + (sinVal / 2);
        int tip_x = x + length + sinVal;
        int tip_y = y + length + cosVal;
        int mid4_x = x + length + (cosVal / 2);
        int mid4_y = y + length - (sinVal / 2);
        
        g.setColor(0xff0000);
        // The half toward the origin is filled red and the half toward the tip white. Both are
        // then outlined in black, including the line between the two middle points.
        g.fillTriangle(origin_x, origin_y, mid3_x, mid3_y, mid4_x, mid4_y);
        g.setColor(0xffffff);
        g.fillTriangle(mid3_x, mid3_y, tip_x, tip_y, mid4_x, mid4_y);
        g.setColor(0x000000);
        g.drawLine(origin_x, origin_y, mid3_x, mid3_y);
        g.drawLine(origin_x, origin_y, mid4_x, mid4_y);
        g.setColor(0x000000);
        g.drawLine(mid3_x, mid3_y, tip_x, tip_y);
        g.drawLine(tip_x, tip_y, mid4_x, mid4_y);
        g.drawLine(mid4_x, mid4_y, mid3_x, mid3_y);
        g.translate(-width, -width);
    }

    /**
     * Draws the navigation bubble at the top right: the status icon, a white rounded box, the
     * distance layout with its label, and optional turn icons below it. It draws nothing while
     * navInfo is inactive, the canvas is hidden or no status image exists.
     */
    public final void paintStatus(Graphics g) {
        
        if(!navInfo.active || !visible) {
        	return;
        }
        
        int margin = 2;
        
        statusIcon = navInfo.statusImage;
        if(statusIcon == null) {
        	return;
        }
        SegmentLayout layout = navInfo.layout;
        // The box is 6 pixels taller than the layout it contains.
        int bubbleHeight = layout.totalHeight + 6;

        g.drawImage(statusIcon, iconX - 2, margin, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xffffff);
        g.fillRoundRect(labelLeft, margin, labelWidth - 2, bubbleHeight, 10, 10);
        g.setColor(0x000000);

        g.setFont(labelFont);

        // Off route, the layout is not drawn and the label gets a "---" prefix.
        if (!navInfo.offRoute) {
            layout.draw(labelTextX + 2, labelTop, g);
            g.setFont(labelFont);
            // When the font reports a baseline above 1, the text is top-anchored so that its
            // baseline lands at totalHeight - 3. Otherwise the text is anchored on its baseline at
            // totalHeight - 4.
            if (labelFont.getBaselinePosition() > 1) {
                g.drawString(navInfo.label, labelTextX + layout.maxWidth, layout.totalHeight - 3 - labelFont.getBaselinePosition(), Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(navInfo.label, labelTextX + layout.maxWidth, layout.totalHeight - 4, Graphics.BASELINE | Graphics.LEFT);
            }
        } else {
            g.drawString("---"+navInfo.label, labelTextX + layout.maxWidth, layout.totalHeight - 3 - labelFont.getBaselinePosition(), Graphics.TOP | Graphics.LEFT);
        }

        int right = screenWidth;

        // The right icon is placed flush with the screen edge below the bubble, and the left icon
        // is placed directly left of it. When the right icon is absent, the left icon moves to the
        // edge.
        if (navInfo.showRightIcon && navInfo.rightIcon != null) {
            g.drawImage(navInfo.rightIcon, right, bubbleHeight + barHeight, Graphics.TOP | Graphics.RIGHT);
            right -= navInfo.rightIcon.getWidth();
        }

        if (navInfo.showLeftIcon && navInfo.leftIcon != null) {
            g.drawImage(navInfo.leftIcon, right, bubbleHeight + barHeight, Graphics.TOP | Graphics.RIGHT);
        }

    }

    
    public final void keyPressed(int key) {
    	
    	// soft keys are passed on without a game action
    	switch(key) {
        	// These three key codes are passed with game action 0; every other key is passed with
        	// its getGameAction value.
        	case -6: 
        	case -7: 
        	case -11: 
        		keyHandler.setKey(key, 0);
        		break;
        	default:
        		keyHandler.setKey(key, getGameAction(key));
        		break;
        	}
    }

   
    public final void keyReleased(int key) {
        // Any release clears the handler's key state, whichever key was released.
        keyHandler.clearKey();
    }

    /**
     * Re-applies the current zoom after hidden is reset and asks for a full repaint. The back
     * buffer dropped in hideNotify is made again here when the canvas returns in overview mode, and
     * the route is drawn into it anew.
     */
    public final void showNotify() {
        // The model field is refilled from the singleton if it was ever cleared.
        if (this.model == null) {
            this.model = AppState.getInstance();
        }
        
        if (inOverview && this.backBuffer == null) {
            createBackBuffer();
            // -1 matches no zone, so the next paintRoute builds the new, empty buffer.
            this.lastOverviewZoom = (byte) -1;
        }

        // Marks mapView as shown again and re-applies its current zoom, which brings back the
        // cells that hideNotify cleared.
        mapView.hidden = 0;
        this.mapView.setZoom(mapView.zoom, true);
        this.busyIndicator.setEnabled(true);
        this.visible = true;
        this.needsFullRepaint = true;
    }

    /**
     * Marks mapView as hidden, stops the busy indicator and drops both the back buffer and the map
     * cells; showNotify restores them.
     */
    public final void hideNotify() {
    	mapView.hidden = 1;
        this.busyIndicator.setEnabled(false);
        this.backBuffer = null;
        this.mapView.clearCells();
    }

    /**
     * Renders the overview route into the back buffer and draws the buffer. The buffer is reused
     * and only slid down while the zone, the angle (within 4 degrees) and the position stay close
     * to the last rebuild. Otherwise it is rebuilt by projecting the route, road and marker points
     * around the own position and rotating them by the heading. Without a position nothing is
     * drawn.
     */
    public final void paintRoute(Graphics g){
        this.rendering = true;
 
        AppState settings = this.model;
        if (mapView.hasPosition()) {
        	// overviewZoom is always 0 here, so zone is 0 and row 0 of lineWidths applies.
        	this.overviewZoom = 0; 
        
            int zone = this.overviewZoom;

            int angle;
            // the heading is only trusted while moving
            if (GpsReceiver.getInstance().speed > 3)
            {
            	// Below speed 3 the angle from the last rebuild is kept, so the view does not turn
            	// while standing still.
            	angle = this.navInfo.heading;
            } else {
                angle = this.lastAngle;
            }
            // x takes posY and y takes posX; below, routeLine[1] and roadPoints[1] supply x, while
            // index 0 supplies y.
            int ownX = mapView.posY;
            int ownY = mapView.posX;

            // The buffer's bottom edge is drawn three bar heights above the screen bottom, for
            // example 320 - 60 = 260. This is the top of the three bottom bands.
            int top = getHeight() - barHeight * 3;

            // The distance from the last rebuild point is computed in longs so that the squares
            // cannot overflow.
            int pixelDist = (int) Math.sqrt((long) (ownX - this.lastX) * (ownX - this.lastX) + (long) (ownY - this.lastY) * (ownY - this.lastY));
            boolean sameZone = zone == this.lastOverviewZoom;
            boolean sameAngle = Math.abs(angle - this.lastAngle) < 4;
            // The movement allowed before a rebuild grows with the buffer height and shrinks as
            // scaledCosine grows; the integer divisions run from left to right.
            boolean samePosition = pixelDist < MapGeometry.thresholdsLarge[zone] / MapGeometry.scaledCosine(ownY) * this.backBuffer.getHeight() / 3;


            // A rebuild happens if any one check fails or routeReady is false, which also covers
            // the first frame after setOverviewMode or resetRoute.
            if (sameZone && sameAngle && samePosition && routeReady) {
                // reuse the rendered route and only shift it
            	long shiftX = (ownX - this.lastX) * this.scaleX;
                long shiftY = (ownY - this.lastY) * 300;
                // Reuse only moves the buffer down by the scaled length of the shift; the
                // direction of the move is not used.
                top = (int) (top + Math.sqrt(shiftX * shiftX + shiftY * shiftY) / (MapGeometry.thresholdsLarge[zone] * 2));
            } else {
            	    // routeReady is set before drawing and is taken back if no route map exists
            	    // yet.
            	    this.routeReady = true;
                    if (this.markerPath == null) {
                        this.markerPath = new IntPairList(2, 50);
                    }
                    this.markerPath.clear();

                    this.lastOverviewZoom = (byte) zone;
                    this.lastX = ownX;  
                    this.lastY = ownY;  
                    this.lastAngle = angle;     
               
                    Graphics bg = this.backBuffer.getGraphics();
                    // The whole buffer is cleared to the background colour before anything is
                    // drawn.
                    bg.setColor(0xefbc9f);
                    bg.fillRect(0, 0, this.backBuffer.getWidth(), backBuffer.getHeight());

                    MapDataLoader mapData = settings.routeMap;
                    if (mapData == null) {
                        // Nothing is drawn yet, so the next paint builds again.
                        this.routeReady = false;
                        this.rendering = false;
                        return;
                    }

                    int[][] routeLine = mapData.routeLine;

                    int routeCount = mapData.getRoutePointCount();
                    int[][] roadPoints = mapData.roadPoints;
                    int[] sectionStarts = mapData.sectionStarts;
                    int[] sectionClasses = mapData.sectionClasses;

                    int sectionIndex = 0;
                    this.scaleX = MapGeometry.scaledCosine(ownY);
                    int bufferWidth = this.backBuffer.getWidth();
                    int bufferHeight = this.backBuffer.getHeight();

                    // Points further than this from the own position on either axis are skipped
                    // unless another rule below forces them.
                    int clipRange = MapGeometry.thresholdsLarge[0] * 6;
                    int scaleBase = 60 * 450000;
                    double rad = (Math.toRadians(angle) + Math.PI);
                    // These are fixed-point rotation factors. For angle 0, rad is PI, so rotCos is
                    // -scaleBase / (2T) and rotSin is about 0. This gives rotX = dx / (2T) and
                    // rotY = -dy / (2T): a positive dx moves right and a positive dy moves up.
                    int rotCos = (int) (scaleBase * Math.cos(rad) / (MapGeometry.thresholdsLarge[zone] * 2));
                    int rotSin = (int) (scaleBase * Math.sin(rad) / (MapGeometry.thresholdsLarge[zone] * 2));

                    // inRange records whether the last drawn point was inside the buffer.
                    // crossingBoundary records that points were skipped since the last drawn
                    // point. clippedCrossing is false while a step-back is being redrawn, and
                    // attachLine decides whether a road point joins the previous one.
                    int inRange = 0;
                    boolean crossingBoundary = false; 
                    boolean clippedCrossing = true;
                    boolean quadrantChanged = false;
                    boolean attachLine = true;
                    int visibleRoute = 0;           
                    int visibleRoad = 0;               
                    int prevX = 0;
                    int prevY = 0;

                    // Road indices follow the route indices, and marker indices follow the road
                    // indices.
                    int roadEnd = routeCount + roadPoints[0].length;
                    // Other threads change the marker list under its lock, so the markers are
                    // taken from a copy made under it.
                    MapMarker[] marks;
                    synchronized (this.markers) {
                        marks = new MapMarker[this.markers.size()];
                        this.markers.copyInto(marks);
                    }
                    short total = (short) (roadEnd + marks.length);
                    // 127 matches neither 0 nor 1, so the first route point always counts as a
                    // quadrant change and is drawn.
                    int prevQuadX = 127;
                    int prevQuadY = 127;

                    if (this.routePath == null) {
                        this.routePath = new IntPairList();
                    }
                    this.routePath.clear();


                    bg.setColor(0xffffff);

                    // One index walks three ranges in turn: [0, routeCount) are routeLine points
                    // collected into routePath, [routeCount, roadEnd) are roadPoints drawn
                    // straight into the back buffer as thick lines, and [roadEnd, total) are
                    // markers collected into markerPath.
                    for (int i = scanStart; i < total; ++i) {
                        // Reaching the start of a new section: its first point is not joined to
                        // the last point of the previous section, and sectionIndex now selects
                        // the new section's line width.
                        if (sectionStarts[sectionIndex] == i - routeCount) {
                            attachLine = false;
                            ++sectionIndex;
                        }

                       
                        // Offsets are taken relative to the own position before scaling and
                        // rotating.
                        long dx = -ownX;
                        long dy = -ownY;
                        
                        if (i < routeCount) {
                            dx += routeLine[1][i];
                            dy += routeLine[0][i];
                        } else if (i < roadEnd){
                            dx += roadPoints[1][i - routeCount];
                            dy += roadPoints[0][i - routeCount];
                        } else {
                            dx += marks[i - roadEnd].lon;
                            dy += marks[i - roadEnd].lat;
                        }
                               
                        // a change of quadrant forces the point to be drawn
                        if (i < routeCount){
                	           int chx = dx < 0 ? 0 : 1;
                	           int chy = dy < 0 ? 0 : 1;
                	           
                	           if (chx != prevQuadX || chy != prevQuadY) {
                	               quadrantChanged = true;
                	           }
                	           prevQuadX = chx;
                	           prevQuadY = chy;
                        }

                        // A point is projected if it lies within clipRange (six times
                        // thresholdsLarge[0]) on both axes, or the previous point was inside, or
                        // it follows a re-entry, or it changes quadrant, or it is a marker;
                        // markers are therefore never skipped.
                        if (Math.abs(dx) <= clipRange && Math.abs(dy) <= clipRange
                                || inRange != 0
                                || !clippedCrossing
                                || quadrantChanged
                                || i >= roadEnd) {
                            dx *= this.scaleX;
                            dy *= 300;
                            // Rotates the scaled offset by heading + PI; rotCos and rotSin carry
                            // scaleBase, so dividing by scaleBase leaves the rotation scaled by 1
                            // / (2 * thresholdsLarge[zone]).
                            int rotX = (int)((dy * rotSin - dx * rotCos) / scaleBase);
                            int rotY = (int)((dx * rotSin + dy * rotCos) / scaleBase);
                          
                            // The own position maps to the horizontal centre of the buffer and to
                            // row positionRow, which setOverviewMode puts 30 pixels above the
                            // buffer's bottom edge.
                            int pointX = rotX + (bufferWidth >> 1);
                            int pointY = rotY + this.positionRow;
                            
                            if (i < roadEnd) {
                                int inside;
                                // The bounds include the width and height themselves, so a point
                                // on the right or bottom edge counts as inside.
                                if (pointX >= 0 && pointX <= bufferWidth && pointY >= 0 && pointY <= bufferHeight) {
                                    inside = 1;
                                } else {
                                    inside = 0;
                                }

                                if (crossingBoundary && inside == 1 && i < routeCount) {
                                    // re-entering the visible area: step back and draw the previous point too
                                    clippedCrossing = false;
                                    crossingBoundary = false;
                                    // Subtracting 2 and then the loop's increment makes the
                                    // previous point the next one processed. With clippedCrossing
                                    // false it is forced through, and crossingBoundary is cleared
                                    // so the step-back happens only once.
                                    i -= 2;
                                    continue;
                                }
                                if (i < routeCount) {
                                    // Route points are only collected here; drawPathLines draws
                                    // them after the loop, above the roads.
                                    this.routePath.add(pointX, pointY);
                                    ++visibleRoute;
                                    if (i > maxRouteIndex)
                                        maxRouteIndex = i;
                                } else {
                                    ++visibleRoad;
                                    if (attachLine) {
                                        // Line width is picked by zoom row (overviewZoom) and by
                                        // the section's value in sectionClasses.
                                        MapFetcher.drawThickLine(bg,pointX, pointY, prevX, prevY, (this.lineWidths[this.overviewZoom])[sectionClasses[sectionIndex]]);
                                    }

                                    // Every road point after the first in its section connects to
                                    // the previous road point drawn.
                                    attachLine = true;
                                    if (i > maxRoadIndex)
                                        maxRoadIndex = i;
                                }
                                // An inside point lets the next point through even when it is out
                                // of range, so a line leaving the buffer is still drawn to its
                                // first outside point.
                                inRange = inside;
                            } else {
                                this.markerPath.add(pointX, pointY);
                            }

                            crossingBoundary = false;
                            clippedCrossing = true;
                            quadrantChanged = false;
                            prevX = pointX;
                            prevY = pointY;
                        } else {
                            // A skipped point clears inRange and starts a crossing, so the next
                            // point back inside triggers the step-back.
                            inRange = 0;
                            crossingBoundary = true;

                            if (i < routeCount) {
                                // An out-of-range route point before any visible one, and below
                                // last pass's furthest visible index, becomes the start of the
                                // next scan; the points before it are skipped on later rebuilds.
                                if (visibleRoute == 0 && i < maxRouteIndex) {
                                    // A point that is skipped before anything was drawn, below the
                                    // furthest index seen, becomes scanStart and breaks the line
                                    // at that point.
                                    attachLine = false;
                                    scanStart = i;
                                } else if (i > maxRouteIndex && maxRouteIndex != 0) {
                                    // Past the furthest route point seen before, the rest of the
                                    // route range is skipped: the loop resumes after resumeIndex,
                                    // or at routeCount when no resume point was recorded, with the
                                    // section index saved for it.
                                    i = resumeIndex != 0 ? resumeIndex : routeCount - 1;
                                    // The line is broken at the jump, and the section index is
                                    // restored to the one saved with resumeIndex.
                                    attachLine = false;
                                    sectionIndex = resumeSection;
                                }
                            } else if (i < roadEnd) {
                                // Remembers where an invisible stretch of the road range begins,
                                // so a jump out of the route range can land here.
                                if (visibleRoad == 0 && i < maxRoadIndex) {
                                    // The section index is saved together with the point, so a
                                    // later jump restores the matching line width.
                                    resumeIndex = i;
                                    resumeSection = sectionIndex;
                                } else if (i > maxRoadIndex && maxRoadIndex != 0) {
                                    // Past the furthest road point seen before, the loop jumps to
                                    // roadEnd and goes on with the markers.
                                    i = roadEnd - 1;
                                }
                            }
                        }
                    }                    
                 
                    // Route lines are drawn after the roads so that they lie on top, and markers
                    // are drawn last, over both.
                    drawPathLines(bg, this.routePath);
                    drawPathMarkers(bg, this.markerPath, marks);
                }

                // The buffer is anchored by its bottom-left corner at top. It is taller than the
                // frame, so its upper part extends above the frame and is covered by the header
                // and bands drawn later.
                g.drawImage(this.backBuffer, 0, top, Graphics.BOTTOM | Graphics.LEFT);
                this.rendering = false;

        }

    }

    /**
     * Walks the marker positions from last to first, so marker 0 is drawn last and appears on top.
     * Each icon is centred on its projected point.
     */
    private void drawPathMarkers(Graphics g, IntPairList path, MapMarker[] marks) {
        int i = path.size - 1;
        while (i >= 0)  {
            // markerPath gets exactly one entry per marker, in order, so index i here matches
            // marker i.
            g.drawImage(marks[i].icon, path.getX(i), path.getY(i), Graphics.VCENTER | Graphics.HCENTER);
            --i;
        }
    }

    /**
     * Draws each route segment twice: first in black at the route width plus 2, then in palette[5]
     * at the route width, which leaves a black outline. At zoom 0 these widths are 14 and 12. A
     * path with fewer than two points draws nothing.
     */
    private void drawPathLines(Graphics g, IntPairList path) {
        int segStart;
        int w = 0;
        int t = 0;
        
        int zoom = this.overviewZoom;
        g.setColor(0x000000);
        // first a wider black outline, then the route in its own colour
        for (t = 1  ; t >= 0 ; t--) {
        	
        	if(t == 0) {
                w = this.lineWidths[zoom][5];
                g.setColor(palette[5]);
            } else { 
            	w = this.lineWidths[zoom][5] + 2;
            }
        
        	// Segments run from the last point back to the first, joining each point to the one
        	// before it.
        	for (segStart = path.size - 1 ; segStart > 0  ;segStart--) {
                    MapFetcher.drawThickLine(g, path.getX(segStart), path.getY(segStart), path.getX(segStart - 1), path.getY(segStart - 1), w);
            }
        }
    }

    
    /**
     * Switches between map and overview and moves the scale indicator to match. Entering the
     * overview prepares the buffer and marker image, sets the marker and position rows, and resets
     * the scan start, resume point and cached zone. maxRouteIndex, maxRoadIndex and routeReady are
     * kept; only resetRoute clears them.
     */
    public final void setOverviewMode(boolean overview) {
        this.inOverview = overview;

        if (overview) {
            this.rendering = false;

            if (this.backBuffer == null) {
                createBackBuffer();
            } 
            if (this.markerImage == null) {
                // Image id 10 is the overview's own-position marker; it is loaded only once.
                this.markerImage = this.resources.mapImage(10);
            }

            // For example, with barY 300 and barHeight 20, indicatorY becomes 255 and infoY 250,
            // just above the clock band.
            this.indicatorY = barY - (barHeight << 1) - 5;
            // markerY equals the screen position of positionRow once the buffer is drawn with its
            // bottom at height minus three bar heights, so the marker sits on the own position.
            this.markerY = screenHeight - barHeight * 3 - 30;
            // markerY 230 on the 320-pixel screen (320 - 60 - 30) and this row are the same point
            // once paintRoute anchors the buffer at 260.
            this.positionRow = backBuffer.getHeight() - 30;
            
            // -1 matches no zone, so the first paintRoute after entering the overview always
            // rebuilds the buffer.
            this.lastOverviewZoom = (byte) -1;

            // Scanning starts again from the first route point, with no remembered resume point.
            this.scanStart = 0;

            this.resumeIndex = 0;

            this.resumeSection = 0;

        } else {
            // Dropping the buffer on leaving means each entry into the overview creates a new one,
            // and with it a rebuild.
            this.backBuffer = null;
            this.indicatorY = barY - 5;
        }

        this.infoY = indicatorY - 5;
    }

    /**
     * The buffer is the full screen width and 1.5 times the height between the header and two bar
     * heights from the bottom. For example, a height of 320, a 30-pixel header and 20-pixel bars
     * give 250, so the buffer is 240 by 375.
     */
    public final void createBackBuffer() {
        int z = barHeight;
        int h0 = getHeight() - this.blueBar.getHeight() - 2 * z;
        this.backBuffer = Image.createImage(screenWidth, (int) (h0 * 1.5));
    }

    /**
     * Clears every piece of carried scan state, so the next paintRoute rebuilds from index 0 with
     * no remembered limits.
     */
    public final void resetRoute() {
        routeReady = false;
        resumeIndex = 0;
        resumeSection = 0;
        scanStart = 0;
        maxRouteIndex = 0;
        maxRoadIndex = 0;
    }
}
