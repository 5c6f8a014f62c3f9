package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import misc.Slots;

/**
 * Shows the route's legs and their sub-items as list rows, and follows the current route position
 * by restyling and selecting rows from a separate thread.
 */
public final class ItineraryScreen extends KeepAliveScreen implements Runnable {
	
	public static final String title = strings.getString((short) 24);
	private PagedList list;
	public StringBuffer buffer = new StringBuffer(128);
	private ItineraryScreen self = this;
	public int selectedIndex = 0;
	public int previousIndex = 0;
	public int subItemOffset = 0;
	public int direction = 0;
	private String previousTitle;
	private boolean titleShown;
	
	public void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
            // Goes back to whatever index holds; setIndex redirects 14 to 3.
            router.showScreen(index, false);
        } else if (command == recalculateRouteCommand) {
            app2.pollRenderer().requestReroute();
        } else if (command == sendCommand) {
			app2.retryCount = 9;
			router.showScreen(26, true);
		} 
	}

	public Displayable buildScreen() {
		// buildList leaves the list in the shared slot table and returns its slot
		int slot = buildList();
		Object[] slots = Slots.slots;
		Displayable displayable = (Displayable) slots[slot];
		// Clears the slot so the shared table does not keep the screen alive.
		slots[slot] = null;
		return displayable;
	}


	private final int buildList() {
	    this.list = new PagedList(title, Choice.IMPLICIT, true, Constants.listStyle){
	    	
	    	public boolean handleGameAction(int keyCode, int repeat){
	        	int oldIndex= 0; 
	        	int newIndex = 0; 
	        	String text;
	        	Image image;
	        		    		        	
	        	oldIndex = this.getSelectedIndex();
	        	boolean result = super.handleGameAction(keyCode, repeat);
	        	newIndex = this.getSelectedIndex();
	            	        	
	        	// Only a focus move needs restyling. The row at selectedIndex keeps the current
	        	// style whether focus arrives or leaves; any other row focus leaves turns normal.
	        	if (oldIndex != newIndex) {
	        		text = getItemText(oldIndex);
	        		image = getItemImage(oldIndex);
	        		if (oldIndex == selectedIndex) {
	        			setItem(oldIndex, text, image, Constants.selectedFillStyle);
	        		} else {
	        			setItem(oldIndex, text, image, Constants.normalStyle);
	        		}
	        		
	        		text = getItemText(newIndex);
	        		image = getItemImage(newIndex);
	        		if (newIndex == selectedIndex) {
	        			setItem(newIndex, text, image, Constants.selectedFillStyle);
		        		// titleShown is true only while focus sits on selectedIndex.
		        		setTitle(ItineraryScreen.title);
		        		titleShown = true;
	        		} else {
	        			list.setItem(newIndex, text, image, Constants.focusFillStyle);
		        		setTitle(ItineraryScreen.title);
		        		titleShown = false;
	        		}
	        	}
	        	return result;
	        }

	        public void showNotify()
	        {
	            super.showNotify();
	            (new Thread(self)).start();
	        }

	};
    list.addCommand(backCommand);
    list.addCommand(sendCommand);
    list.setSelectCommand(null);
    list.setCommandListener(this);
    
    RouteQuery route;
    Enumeration e;

    route = app2.route; 
    if ((e = route.legsEnumeration()) != null) {
    	// Placeholder. Every row below is inserted at index 0, so this row ends up last and is
    	// removed after the loop. With no legs the list ends up empty.
    	list.append("", null);
        while (e.hasMoreElements()) {
            RouteNode routeNode = (RouteNode)e.nextElement();
            buffer.setLength(0);
            routeNode.appendTo(buffer);
            // Insertion at the top puts the first leg at the bottom, and each leg's items above
            // its own row. tick counts positions up from the last row for this reason.
            list.insertItem(0, buffer.toString(), strings.itiImage(routeNode), Constants.normalStyle);

            Item[] items;
            if ((items = routeNode.items) != null) {
                for (int q = 0; q < items.length; q++) {
                	// Type 103 rows show their formatted value. Every other item shows its label,
                	// with the marked flag choosing the icon.
                	if (((DistanceRecord)items[q]).type == 103) {
                		buffer.setLength(0);
                		items[q].appendText(buffer, items[q].distance);
                        list.insertItem(0, buffer.toString(), strings.itiImageVariant(103, false), Constants.normalStyle);
                	} else {
                		buffer.setLength(0); 
                		buffer.append(items[q].label);
                		boolean assistant = ((DistanceRecord)items[q]).highlighted;
                    list.insertItem(0, buffer.toString(), strings.itiImageVariant(99, assistant), Constants.normalStyle);
                }
            }
            }
        }
        list.deleteItem(list.getSize()-1);
    }

    return Slots.stash(list);
}

	public void setIndex(int index) {
		// A back target of 14 is stored as 3.
		if (index == 14){
			this.index = 3;
		} else {
			this.index = index;
		}
	}
	

	public void release() {
		titleShown = false;
		loader.show(null);
		// With list null, tick and run do nothing.
		list = null;
	}
	
	public void tick() {
		ChoiceScreen cs = list;
		if (cs != null) {
			// Removing first keeps refresh from being added twice. It is shown only in menu mode
			// 3.
			cs.removeCommand(this.recalculateRouteCommand);
			if (menuBar.count == 3) cs.addCommand(this.recalculateRouteCommand);
			
			if (app2.route == menuBar.segment) {
				// Counts up from the bottom row. Example: size 10, offset 2, subItemOffset 3 gives
				// row 4.
				selectedIndex = cs.getSize() - 1 - menuBar.height - subItemOffset;
			} else {
				selectedIndex = cs.getSize() - 1;
			}
			
			if (selectedIndex >= 0) {
				
					if (titleShown && previousIndex != selectedIndex) {
						// Recomputed as the total item count of the legs before menuBar.height,
						// because their item rows sit between leg rows.
						subItemOffset = 0;
						Object[] legs = app2.route.getLegs();
						for (int q = 0; q < menuBar.height; q++) {
							if (((RouteNode)legs[q]).items != null) {
								subItemOffset += ((RouteNode)legs[q]).items.length;
							}
						}
						
				        if (selectedIndex < cs.getSize()) cs.setItemSelected(selectedIndex, true);
				        cs.repaint();
				        cs.serviceRepaints();
				        if (previousIndex < selectedIndex) {
				        	direction = 1;
				        } else {
				        	direction = -1;
				        }
				        
				        // Also selects the next row in the direction of travel, only when that row
				        // exists.
				        if (selectedIndex + direction >= 0 && selectedIndex + direction < cs.getSize()) {
				        	cs.setItemSelected(selectedIndex + direction, true);
				        	cs.repaint();
				        	cs.serviceRepaints();
				        }
					}
					
					if (previousIndex == selectedIndex) {
						String text;
						Image image;
						
					    if (menuBar.segment != null) {
					      buffer.setLength(0);
					      // While an override is active, the row shows the formatter's live text
					      // rather than its stored text.
					      menuBar.sourcePoint.appendText(buffer, menuBar.width);
					      text = buffer.toString();
					    } else {
					      text = cs.getItemText(selectedIndex);
					    }
					    image = cs.getItemImage(selectedIndex);
					
				        if (selectedIndex < cs.getSize()) cs.setItem(selectedIndex, text, image, Constants.selectedFillStyle);
				        cs.repaint();
				        
					} else {
						// Row 0 is never restored.
						if (previousIndex > 0) {
							Image image = cs.getItemImage(previousIndex);
							cs.setItem(previousIndex, previousTitle, image, Constants.normalStyle);
						}
						
						if (selectedIndex == cs.getSelectedIndex() && titleShown == false) {
				    		titleShown = true;
				    		cs.setTitle(ItineraryScreen.title);
						}
						
						previousIndex = selectedIndex;
						// Remembers the row's own text so the next move can put it back.
						previousTitle = cs.getItemText(previousIndex);
					}
				}
		}
	}

    // Presses the digit key for the item count, capped at 9
    private final void updateIndexDigit() throws InterruptedException {
        ChoiceScreen cs = list;
        if(cs != null) {
            if(cs.getSize() > 9) {
            	cs.handleGameAction(Canvas.KEY_NUM9, 2);
            } else {
            	// KEY_NUM0 to KEY_NUM9 are consecutive key codes, so adding the size gives
            	// that digit's key. An empty list presses 0.
            	cs.handleGameAction(Canvas.KEY_NUM0 + cs.getSize(), 2);
            }
            
            cs.repaint();
            cs.serviceRepaints();
            // Gives the repaint time to show before the caller continues.
            Thread.sleep(500L);
        }
    }

    public final void run() {
    	// Waits 500 ms, presses the count digit, then syncs to the route before showing the
    	// screen. An interrupt skips only the key press.
    	previousIndex = 0;
    	ChoiceScreen cs = list;
    	if (cs != null) {
	    	selectedIndex = cs.getSize() - 1;	        	
	        try {
	            Thread.sleep(500L);
	            updateIndexDigit();
	        }
	        catch (InterruptedException exception) {}
	        
	        titleShown = true;
    		tick();
	        loader.show(this);
	        cs.setTitle(ItineraryScreen.title);
    	}
	}
}
