/*
 * Builds a new form for the item in app2.currentItem on each buildScreen call and hands it back
 * through the Slots table. The four TextBlock fields are reused across builds, while the form and
 * the per-row blocks are new each time. The item is copied into current at build time, so the
 * commands and the FIRE key act on the item that was shown even if app2.currentItem changes later.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import misc.Slots;

/**
 * Shows app2.currentItem. A PoiEntry lists its other rows, and any other item shows its text and
 * joined detail.
 */
public final class ItemDetailScreen extends BaseScreen implements PairFilter
{
	private BaseItem current;
	private final TextBlock headerItem;
	private final TextBlock valueItem;
	private final TextBlock labelItem;
	private final TextBlock detailItem;
	
	/**
	 * callUrl is rewritten on every PoiEntry build, while callCommand is replaced only when that
	 * entry has a tag.
	 */
	private String callUrl = null;
	private Command callCommand = null;

	/** Creates a new instance */
	public ItemDetailScreen()
	{
		headerItem = new TextBlock( null, strings.getString(
				(short) 0 ), Constants.labelStyle );
		valueItem = new TextBlock( null, null, Constants.valueStyle );
		labelItem = new TextBlock( null, strings.getString(
				(short) 1 ), Constants.labelStyle );
		detailItem = new TextBlock( null, null, Constants.valueStyle );
	}

	public final void setIndex( int n )
	{
		// Index 14 is never kept: it becomes 17 while a near point is being picked and 13
		// otherwise, so setIndex(14) with pickingNearPoint true leaves index at 17.
		if( n == 14 )
		{
			index = app2.pickingNearPoint ? 17 : 13;
		}
		else
			index = n;
	}
	
	public final Displayable buildScreen()
	{
		// The form comes back through a slot, and reading the slot clears it so the slot is free
		// for the next stash.
		int n = stashScreen();
		Displayable d = (Displayable) Slots.slots[n];
		Slots.slots[n] = null;
		return d;
	}
	
	private final int stashScreen()
	{
		current = app2.currentItem;
		OverlayScreen form = new OverlayScreen( strings.getString( (short) 46 ),
				Constants.titleStyle );
		form.addChild( headerItem );
		if( current instanceof PoiEntry )
		{
			PoiEntry entry = (PoiEntry) current;
			String rows[][] = entry.rows;
			if( entry.description != null )
				valueItem.setText( entry.description );
			else
				valueItem.setText( entry.getText() );
			form.addChild( valueItem );
			callUrl = entry.tag;
			// The call command appears only when the row has a tag; choosing it opens the tag as a
			// URL.
			if( callUrl != null )
			{
				callCommand = new Command( strings.getString(
						(short) 47 ),
						Command.SCREEN, 8 );
				form.addCommand( callCommand );
			}
			if( rows != null )
			{
				// The selected row is skipped, and each other row adds a label block and a value
				// block; with three rows and selectedRow 1, rows 0 and 2 give four blocks.
				for( int i = 0; i < rows.length; ++i )
					if( entry.selectedRow != i )
					{
						form.addChild( new TextBlock( null, rows[i][0], Constants.labelStyle ) );
						form.addChild( new TextBlock( null, rows[i][1], Constants.valueStyle ) );
					}
			}
			else // no rows available
			{
				form.addChild( new TextBlock( null, strings.getString(
				(short) 183 ), Constants.labelStyle ) );
			}
		}
		else // normal detail view
		{
			form.removeCommand( callCommand );
			valueItem.setText( current.getText() );
			form.addChild( valueItem );
			form.addChild( labelItem );
			// For a TitledEntry, takeText gives the text joined to its detail with a comma.
			detailItem.setText( current.takeText() );
			form.addChild( detailItem );
		}
		
        // Items without a position get only the back command, plus the call command for a tagged
        // PoiEntry.
        if( current.hasPosition() )
        {
            form.addCommand( setDestinationCommand );
            form.addCommand( setStartCommand );
            form.addCommand( saveFavoriteCommand );
            form.addCommand( showOnMapCommand );
            form.addCommand( sendCommand );
            form.addCommand( infoCommand );
        }
		
		form.addCommand( backCommand );
		form.setCommandListener( this );
		form.keyFilter = this;
		return Slots.stash( form );
	}
	
	public final void commandAction( Command c, Displayable d )
	{
		if( c == backCommand )
		{
			router.showScreen( index, false );
		}
		else if( c == setStartCommand )
		{
			app2.setStartPoint( current );
			router.showScreen( 3, false );
		}
		else if( c == setDestinationCommand )
		{
			app2.setEndPoint( current );
			router.showScreen( 3, false );
		}
		else if( c == showOnMapCommand )
        {
            app2.routeModel.addMarker( current.lat, current.lon, 2, true );
            router.showScreen( 2, true );
        }
        else if( c == saveFavoriteCommand )
        {
            app2.editedPoint = app2.currentItem;
            router.showScreen( 6, true );
        }
        else if( c == sendCommand )
		{
			// The send goes through RequestScreen: requestCode 5 picks its send titles and
			// messages, and returnScreen 15 becomes the screen it goes back to.
			app2.currentItem = current;
			app2.returnScreen = 15;
			app2.requestCode = 5;
			router.showScreen( 26, true );
		}
		else if( c == infoCommand )
				app2.webPages.openInfoAt(
						current.lat, current.lon );
		if( c == callCommand )
		{
			router.openUrl( callUrl );
		}
	}

	/**
	 * Leaving the details ends the read-only mode screen 17 opens them in, so the map and the
	 * result list are not left picking a centre.
	 */
	public final void release()
	{
		app2.pickingNearPoint = false;
	}

	public final boolean accept( int first, int second )
	{
		// In read-only mode FIRE is consumed without doing anything.
		if( app2.pickingNearPoint && second == Canvas.FIRE )
				return true;
		// Outside read-only mode, FIRE on an item with a position works as the set-destination
		// command; any other key returns false and is left unhandled here.
		if( second == Canvas.FIRE
		&& current.hasPosition() ) 
		{
			commandAction( setDestinationCommand, null );
			return true;
		}
		return false;
	}
}
