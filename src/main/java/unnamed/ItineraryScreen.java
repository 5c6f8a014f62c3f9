/*
 * Shows the route's legs and their landmarks as a list and keeps the row of the current step
 * highlighted as the route progresses. buildList fills the list bottom-up, so the first leg ends
 * up in the last row. Showing the list starts run on a new thread: it waits, presses a digit key
 * on the list, then calls tick and registers the screen with loader. tick derives currentRow from
 * routeState.stepIndex, refreshes that row's text with the live distance and restores the row that
 * was current before. handleGameAction restyles the rows as the user moves focus.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import misc.Slots;

public final class ItineraryScreen extends KeepAliveScreen implements Runnable {
	
	public static final String title = strings.getString((short) 24);
	private PagedList list;
	public StringBuffer buffer = new StringBuffer(128);
	/**
	 * Lets the anonymous list subclass start this screen as the Runnable.
	 */
	private ItineraryScreen self = this;
	/**
	 * currentRow is the list row of the current step; previousRow and previousText keep the last
	 * such row and its text, so it can be restored once the step moves on.
	 */
	public int currentRow = 0;
	public int previousRow = 0;
	/**
	 * Number of landmark rows between the current leg's row and the bottom, subtracted when the
	 * current row is derived.
	 */
	public int subItemOffset = 0;
	public int direction = 0;
	private String previousText;
	private boolean titleShown;
	
	public void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
            // index is the screen that back returns to, set through setIndex.
            router.showScreen(index, false);
        } else if (command == recalculateRouteCommand) {
            app2.getRouteFollower().requestReroute();
        } else if (command == sendCommand) {
			// returnScreen is set before the switch to screen 26.
			app2.returnScreen = 9;
			router.showScreen(26, true);
		} 
	}

	public Displayable buildScreen() {
		// buildList leaves the list in the shared slot table and returns its slot
		int slot = buildList();
		Object[] slots = Slots.slots;
		Displayable displayable = (Displayable) slots[slot];
		slots[slot] = null;
		return displayable;
	}


	private final int buildList() {
	    this.list = new PagedList(title, Choice.IMPLICIT, true, Constants.listStyle){
	    	
	    	public boolean handleGameAction(int keyCode, int gameAction){
	        	int oldIndex= 0; 
	        	int newIndex = 0; 
	        	String text;
	        	Image image;
	        		    		        	
	        	oldIndex = this.getSelectedIndex();
	        	boolean result = super.handleGameAction(keyCode, gameAction);
	        	newIndex = this.getSelectedIndex();
	            	        	
	        	// Only a focus move needs restyling. The row at currentRow keeps the current
	        	// style whether focus arrives or leaves; any other row focus leaves turns normal.
	        	if (oldIndex != newIndex) {
	        		text = getItemText(oldIndex);
	        		image = getItemImage(oldIndex);
	        		if (oldIndex == currentRow) {
	        			setItem(oldIndex, text, image, Constants.selectedFillStyle);
	        		} else {
	        			setItem(oldIndex, text, image, Constants.normalStyle);
	        		}
	        		
	        		text = getItemText(newIndex);
	        		image = getItemImage(newIndex);
	        		if (newIndex == currentRow) {
	        			setItem(newIndex, text, image, Constants.selectedFillStyle);
		        		// titleShown is true only while focus sits on currentRow.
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
    	// A placeholder row is appended first. Every later row is inserted above it, so it stays
    	// last and is deleted after the loop.
    	list.append("", null);
        while (e.hasMoreElements()) {
            // Example: legs A (landmarks x, y) then B give the rows B, y, x, A once the
            // placeholder is removed, so each leg's landmarks sit above it.
            RouteNode routeNode = (RouteNode)e.nextElement();
            buffer.setLength(0);
            routeNode.appendTo(buffer);
            list.insertItem(0, buffer.toString(), strings.itiImage(routeNode), Constants.normalStyle);

            Item[] items;
            if ((items = routeNode.landmarks) != null) {
                for (int q = 0; q < items.length; q++) {
                	// Type 103 rows show text built from the landmark's distance; other landmarks
                	// show their label, with isStart choosing the image variant.
                	if (((RouteLandmark)items[q]).type == 103) {
                		buffer.setLength(0);
                		items[q].appendText(buffer, items[q].distance);
                        list.insertItem(0, buffer.toString(), strings.itiImageVariant(103, false), Constants.normalStyle);
                	} else {
                		buffer.setLength(0); 
                		buffer.append(items[q].label);
                		boolean highlighted = ((RouteLandmark)items[q]).isStart;
                    list.insertItem(0, buffer.toString(), strings.itiImageVariant(99, highlighted), Constants.normalStyle);
                }
            }
            }
        }
        list.deleteItem(list.getSize()-1);
    }

    // The list is handed back through a slot, and buildScreen takes it out and clears the slot.
    return Slots.stash(list);
}

	public void setIndex(int index) {
		// A request to return to 14 is stored as 3.
		if (index == 14){
			this.index = 3;
		} else {
			this.index = index;
		}
	}
	

	public void release() {
		titleShown = false;
		loader.show(null);
		list = null;
	}
	
	public void tick() {
		ChoiceScreen cs = list;
		if (cs != null) {
			// Removing before adding keeps the command from being added twice; it stays only while
			// routeState.phase is 3.
			cs.removeCommand(this.recalculateRouteCommand);
			if (routeState.phase == 3) cs.addCommand(this.recalculateRouteCommand);
			
			if (app2.route == routeState.route) {
				// Rows run bottom-up, so step 0 is the last row. Example: 10 rows, stepIndex 2 and
				// subItemOffset 3 give row 4.
				currentRow = cs.getSize() - 1 - routeState.stepIndex - subItemOffset;
			} else {
				// When the shown route is not the route being followed, the last row is used.
				currentRow = cs.getSize() - 1;
			}
			
			if (currentRow >= 0) {
				
					if (titleShown && previousRow != currentRow) {
						// Recomputed as the total item count of the legs before routeState.height,
						// because their item rows sit between leg rows.
						subItemOffset = 0;
						Object[] legs = app2.route.getLegs();
						for (int q = 0; q < routeState.stepIndex; q++) {
							if (((RouteNode)legs[q]).landmarks != null) {
								// The new offset is used from the next tick's currentRow on.
								subItemOffset += ((RouteNode)legs[q]).landmarks.length;
							}
						}
						
				        if (currentRow < cs.getSize()) cs.setItemSelected(currentRow, true);
				        cs.repaint();
				        cs.serviceRepaints();
				        // Besides the current row, the row one further in the direction it moved
				        // is also selected when it exists.
				        if (previousRow < currentRow) {
				        	direction = 1;
				        } else {
				        	direction = -1;
				        }
				        
				        if (currentRow + direction >= 0 && currentRow + direction < cs.getSize()) {
				        	cs.setItemSelected(currentRow + direction, true);
				        	cs.repaint();
				        	cs.serviceRepaints();
				        }
					}
					
					if (previousRow == currentRow) {
						String text;
						Image image;
						
					    // With an active route the row's text is rebuilt with the live
					    // turnDistance; otherwise the row keeps its own text.
					    if (routeState.route != null) {
					      buffer.setLength(0);
					      routeState.step.appendText(buffer, routeState.turnDistance);
					      text = buffer.toString();
					    } else {
					      text = cs.getItemText(currentRow);
					    }
					    image = cs.getItemImage(currentRow);
					
				        if (currentRow < cs.getSize()) cs.setItem(currentRow, text, image, Constants.selectedFillStyle);
				        cs.repaint();
				        
					} else {
						// The row left behind gets back the text saved before it was overwritten,
						// and the normal style.
						if (previousRow > 0) {
							Image image = cs.getItemImage(previousRow);
							cs.setItem(previousRow, previousText, image, Constants.normalStyle);
						}
						
						if (currentRow == cs.getSelectedIndex() && titleShown == false) {
				    		titleShown = true;
				    		cs.setTitle(ItineraryScreen.title);
						}
						
						previousRow = currentRow;
						// Saved before the next tick overwrites this row with live text.
						previousText = cs.getItemText(previousRow);
					}
				}
		}
	}

    // Presses the digit key for the item count, capped at 9
    private final void pressCountDigit() throws InterruptedException {
        ChoiceScreen cs = list;
        if(cs != null) {
            // Example: a list of 5 rows sends KEY_NUM0 + 5, the key code for 5, since key codes
            // for 0 to 9 are consecutive; larger lists send 9.
            if(cs.getSize() > 9) {
            	cs.handleGameAction(Canvas.KEY_NUM9, 2);
            } else {
            	cs.handleGameAction(Canvas.KEY_NUM0 + cs.getSize(), 2);
            }
            
            cs.repaint();
            cs.serviceRepaints();
            Thread.sleep(500L);
        }
    }

    public final void run() {
    	// Starts from the bottom row, where the first leg sits.
    	previousRow = 0;
    	ChoiceScreen cs = list;
    	if (cs != null) {
	    	currentRow = cs.getSize() - 1;	        	
	        try {
	            // An interrupt during either wait skips the rest of the try block, including the
	            // key press; the steps below still run.
	            Thread.sleep(500L);
	            pressCountDigit();
	        }
	        catch (InterruptedException exception) {}
	        
	        // Set before tick so its first call treats focus as being on the current row.
	        titleShown = true;
    		tick();
	        loader.show(this);
	        cs.setTitle(ItineraryScreen.title);
    	}
	}
}
