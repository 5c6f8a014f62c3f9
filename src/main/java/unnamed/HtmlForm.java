/*
 * Lays out a form container with a 3-pixel side inset and a 4-pixel top and bottom inset around
 * its children, and turns the values of its navigable descendants into a query string. update
 * moves the document cursor and registers the form, so it runs as part of the document's layout
 * pass, while buildQuery walks the child tree recursively.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import misc.Slots;

public final class HtmlForm extends WidgetGroup
{
	public String action;

	public HtmlForm(WidgetGroup parent, String action, String method)
	{
		super(parent);
		this.action = null;
		this.action = action;
	}


	public final void paint(Graphics g)
	{
		super.paint(g);
	}


	public final void update(Document doc)
	{
		doc.cursorX += 3;
		super.x = doc.cursorX;
		super.y = doc.cursorY;
		doc.cursorY += 4;
		doc.cursorX += 3;
		doc.reserve(4);
		doc.lineStartX = doc.cursorX;
		super.update(doc);
		// The size reported after child layout grows by the inset on each side, so a 100 by 20
		// result becomes 106 by 28.
		super.width = (short)(getWidth() + 3 + 3);
		super.height = (short)(getHeight() + 4 + 4);
		// Takes back both 3-pixel cursor steps made before child layout, so content after the form
		// starts at the original left edge.
		doc.lineStartX -= 6;
		doc.cursorX = doc.lineStartX;
		doc.addWidget(this);
		doc.reserve(4);
	}


	public static final String buildQuery(WidgetGroup group, boolean useMark)
	{
		int slot = stashQuery(group, useMark);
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
	private static final int stashQuery(WidgetGroup group, boolean useMark)
	{
		StringBuffer result = new StringBuffer();
		if(useMark)
		{
			result.append('?');
		}
		for(int i = 0; i < group.childCount(); ++i)
		{
			Widget item = (Widget)group.children.elementAt(i);
			if(item instanceof Navigable)
			{
				String name = ((Navigable)item).getTitle();
				String value = ((Navigable)item).getText();
				result.append(name).append('=').append(value).append('&');
			}
			else if(item instanceof WidgetGroup)
			{
				result.append(buildQuery((WidgetGroup)item, false));
			}
		}
		// Only the top-level call drops the final '&'. Nested calls keep it so the parent can
		// append more pairs. With no fields the result is just "?", so charAt always has a
		// character to read.
		if(useMark && result.charAt(result.length() - 1) == '&')
		{
			result.deleteCharAt(result.length() - 1);
		}
		return Slots.stash(result.toString());
	}
}
