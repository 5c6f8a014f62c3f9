/*
 * Keeps one shared list of visited URLs, each stored without its query, plus a cursor into it for
 * back and forward navigation. push appends after the cursor and discards any entries ahead of it.
 * back and forward move the cursor one step and return the entry there, or null when they cannot
 * move, and current reads the entry at the cursor. Entry 0 is never replaced, so it stays the
 * first URL pushed, and startUrl combines it with the params property.
 */
package unnamed;

import java.util.Vector;

import misc.Slots;

public final class NavigationHistory
{
	/**
	 * -1 while the list is empty; otherwise the index of the current entry.
	 */
	private int position = -1;
	private Vector history = null;
	
	private static NavigationHistory instance = null;
	public static NavigationHistory getInstance()
	{
		if(instance == null)
		{
			instance = new NavigationHistory();
		}
		return instance;
	}


	private NavigationHistory()
	{
		this.history = new Vector();
	}


	public final void push(String url)
	{
		if(url != null)
		{
			url = UrlUtil.stripQuery(url);
			if(this.position == -1)
			{
				this.history.addElement(url);
				this.position++;
			}
			else 
			{
				String currentUrl = this.current();
				// A URL equal to the current one after query stripping is ignored, so reloading a
				// page adds no entry.
				if(!currentUrl.equals(url))
				{
					// if new unique target url in the middle of history
					if(this.hasForward())
					{
						// throw out anything forward
						Vector newHistory = new Vector();
						// Keeps entries 0 through position and drops the rest. For example,
						// [a,b,c] at position 0 followed by a push of d becomes [a,d] at position
						// 1.
						for(int i = 0; i <= this.position; i++)
						{
							newHistory.addElement(this.history.elementAt(i));
						}
						this.history = newHistory;
						// now add
						this.history.addElement(url);
					}
					else
					{
						this.history.addElement(url);
					}
					this.position++;
				}
			}
		}
	}

	public final String forward()
	{
		// The helper moves the cursor and stores the URL in a shared slot; this method reads that
		// slot and clears it before returning.
		int slot = this.stashForward();
		Object[] localSlots = Slots.slots;
		String retval;
		removed : 
		{
			retval = (String)localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	private final int stashForward()
	{
		String url = null;
		if(this.hasForward())
		{
			this.position++;
			url = (String)(this.history.elementAt(this.position));
		}
		int retval;
		url : 
		{
			retval = Slots.stash(url);
			break url;
		}
		urlTail : 
		{
			return retval;
		}
	}

	public final String back()
	{
		int slot = this.stashBack();
		Object[] localSlots = Slots.slots;
		String retval;
		removed : 
		{
			retval = (String)localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	private final int stashBack()
	{
		String url = null;
		if(this.hasBack())
		{
			this.position -= 1;
			url = (String)(this.history.elementAt(this.position));
		}
		int retval;
		url : 
		{
			retval = Slots.stash(url);
			break url;
		}
		urlTail : 
		{
			return retval;
		}
	}

	public final String current()
	{
		if(this.position >= 0)
		{
			return (String)(this.history.elementAt(this.position));
		}
		return null;
	}


	public final boolean hasForward()
	{
		if(this.position + 1 < this.history.size())
		{
			return true;
		}
		return false;
	}


	public final boolean hasBack()
	{
		if(this.position - 1 >= 0)
		{
			return true;
		}
		return false;
	}


	public final void setPosition(int value)
	{
		// Indexes at or beyond the list size are ignored and leave the cursor where it was.
		if(this.history.size() > value)
		{
			this.position = value;
		}
	}


	public final boolean atStart()
	{
		if(this.position == 0)
		{
			return true;
		}
		return false;
	}

	public final String startUrl()
	{
		int slot = this.stashStartUrl();
		Object[] localSlots = Slots.slots;
		String retval;
		removed : 
		{
			retval = (String)localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	private final int stashStartUrl()
	{
		// Uses the first entry, or an empty string when nothing has been pushed, and appends the
		// params property directly after it.
		String u = (this.history.size() > 0 ? (String)(this.history.elementAt(0)) : "");
		int retval;
		produce : 
		{
			retval = Slots.stash(u + (Browser.getInstance().getProperty("params")));
			break produce;
		}
		produceTail : 
		{
			return retval;
		}
	}
}
