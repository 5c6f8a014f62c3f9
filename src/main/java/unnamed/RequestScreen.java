/*
 * Shows one shared form with a title picked from app2.requestCode, and starts a RequestRunner on a
 * new thread in the same build. The outcome arrives in handleCode as an int code or in
 * handleException. Each turns it into a message or a screen change and sets confirmAction and
 * cancelAction, which handleKey reads when the message keys are pressed. worker is set and cleared
 * under this object's lock, so cancel, a result and an exception agree on whether the request is
 * still running.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import misc.Slots;

/**
 * Shows a waiting message while a RequestRunner works, then turns its result into a message or a
 * screen change chosen by app2.requestCode.
 */
public final class RequestScreen extends BaseScreen
{
	/**
	 * Non-null only while a request is running; cancel and both outcome handlers clear it.
	 */
	private RequestRunner worker;
	
	private OverlayScreen	form;
	private TextBlock messageItem = new TextBlock( null, strings.getString(
			(short) 69 ), Constants.emphasisStyle );
	private Command cancelCommand;
	
	/** What the confirm keys do after a message is shown. */
	private int confirmAction;
	/** What the clear key does after a message is shown. */
	private int cancelAction;

	/**
	 * Creates a new instance
	 */
	public RequestScreen()
	{
		// One form serves every request; each build changes only its title and message text.
		form = new OverlayScreen( null, Constants.errorStyle );
		cancelCommand = new Command( strings.getString(
				(short) 123 ), Command.CANCEL, 1 );
		
		form.addChild( messageItem );
		form.addCommand( cancelCommand );
		form.setCommandListener( this );
	}
	
	public final Displayable buildScreen()
	{
		int n = stashScreen();
		Displayable d = (Displayable) Slots.slots[n];
		Slots.slots[n] = null;
		return d;
	}
	
	private final int stashScreen()
	{
		// The message is reset on each build because request code 7 replaces it.
		messageItem.setText( strings.getString(
				(short) 69 ) );
		switch( app2.requestCode )
		{
		case 3:
			form.setTitle( strings.getString(
					(short) 70 ) );
			break;
		case 4:
		case 5:
		case 6:
		case 15:
		case 16:
		case 17:
			// The send codes share a title, and sending by SMS picks a different one.
			if( app2.sendBySms )
			{
				form.setTitle( strings.getString(
						(short) 312 ) );
				break;
			}
			form.setTitle( strings.getString(
					(short) 71 ) );
			break;
		case 7:
			form.setTitle( strings.getString(
					(short) 72 ) );
			messageItem.setText( strings.getString(
					(short) 200 ) );
			break;
		case 9:
			form.setTitle( strings.getString(
					(short) 185 ) );
			break;
		case 12:
			form.setTitle( strings.getString(
					(short) 70 ) );
			break;
		default:
			form.setTitle( strings.getString(
					(short) 68 ) );
			break;
		}
		// Both actions start at 0, which makes either message key exit the application until an
		// outcome sets them.
		confirmAction = 0;
		cancelAction = 0;
		worker = new RequestRunner( this );
		new Thread( worker ).start();
		return Slots.stash( form );
	}
	
	/**
	 * The argument is not used; this screen always goes back to app2.returnScreen.
	 */
	public final void setIndex( int n )
	{
		index = app2.returnScreen;
	}

	public final void commandAction( Command c, Displayable d )
	{
		if( c == cancelCommand )
		{
			// Cancel acts once: after a cancel or a finished result, worker is null and the
			// command does nothing.
			synchronized( this )
				{
				if( worker == null )
					return;
				worker.cancel();
				worker = null;
				}
				// Under request code 7, cancelling leaves the application; code 12 resumes
				// tracking before going back to the return screen.
				if( app2.requestCode == 7 )
				{
					router.exit();
				}
				else
				{
					if( app2.requestCode == 12 )
					{
						app2.routeModel.resumeTracking();
					}
					router.showScreen(	index, false );
				}
		}
	}
	
	public final void handleCode( int code )
	{
		synchronized( this )
		{
			worker = null;
		}
		StringBuffer sb = new StringBuffer( 100 );
		// The upper bits give the error type and the low 16 bits a signed value, so 0x8FFFC gives
		// type 524288 (0x80000) and value -4.
		int type = code & ~0xffff;
		short value = (short) ( code & 0xffff );
		String s = ServerConnection.describeError( code );
		// Code 0 and code 524288, which is type 524288 with value 0, count as success, and confirm
		// then goes back to the return screen.
		if( code == 0
		|| code == 524288 )
		{
			confirmAction = 1;
			switch( app2.requestCode )
			{
				case 0:
				case 1:
				case 2:
				case 10:
					SearchRequest dl = app2.currentRequest;
					// The totals choose the result. No areas with item total -1 shows a no-result
					// message, worded by whether a name was given. Item total -1 with areas opens
					// screen 12, and item total 0 shows the no-result message. Any other total
					// opens screen 17 for code 10 and screen 13 otherwise.
					int minOrdinal = dl.getItemTotal();
					if( dl.getAreaTotal() == 0 && minOrdinal == -1 )
					{
						if( ! "".equals( dl.name ) )
						{
							router.showMessage(	strings.getString(
									(short) 74 ), strings.getString(
									(short) 75 ), 4 );
							break;
						}
						router.showMessage(	strings.getString(
								(short) 74 ), strings.getString(
								(short) 76 ), 4 );
						break;
					}
					if( minOrdinal == -1 )
					{
						router.showScreen( 12, true );
						break;
					}
					if( minOrdinal == 0 )
					{
						router.showMessage(	strings.getString(
								(short) 74 ), strings.getString(
								(short) 76 ), 4 );
						break;
					}
					if( app2.requestCode == 10 )
					{
						router.showScreen( 17, true );
					}
					else
					{
						router.showScreen( 13, true );
					}
					break;
				case 3:
					// The route is set before the route screens are prepared, and both happen
					// before the default screen is shown.
					app2.routeModel.setRoute();
					router.prepareRouteScreens();
					router.showScreen(	ScreenManager.defaultScreen, true );
					break;
				case 4:
				case 5:
				case 6:
				case 15:
				case 16:
				case 17:
					if( app2.sendBySms )
					{
						router.showMessage(	strings.getString(
								(short) 77 ), strings.getString(
								(short) 195 ), 4 );
					}
					else
						router.showMessage(	strings.getString(
								(short) 77 ), strings.getString(
								(short) 78 ), 4 );
					break;
				case 7:
					app2.queueServerTasks();
					router.showScreen( 0, false );
					break;
				case 9:
					router.showScreen(	15, true );
					break;
				case 12:
					app2.routeModel.setRoute();
					router.showScreen(	index, true );
					break;
				case 13:
					router.showMessage(	strings.getString(
							(short) 77 ), strings.getString(
							(short) 195 ), 4 );
					break;
				default:
					router.showScreen(	index, false );
					break;
			}
			return;
		}
		// Failures of the listed send codes over SMS, and any failure of code 13, show string 299
		// followed by the error description, and confirm goes back.
		if( ( app2.requestCode == 4
			|| app2.requestCode == 5
			|| app2.requestCode == 6
			|| app2.requestCode == 15
			|| app2.requestCode == 16 )
			&& app2.sendBySms )
		{
			confirmAction = 1;
			sb.append( strings.getString(
					(short) 299 ) );
			sb.append( s );
			router.showMessage(	strings.getString(
					(short) 298 ), sb.toString(), 4 );
			return;
		}
		if( app2.requestCode == 13 )
		{
			confirmAction = 1;
			sb.append( strings.getString(
					(short) 299 ) );
			sb.append( s );
			router.showMessage(	strings.getString(
					(short) 298 ), sb.toString(), 4 );
			return;
		}
		// Switching to mode 7 here makes a later cancel leave the application and gives later
		// messages confirm action 0.
		if( type == 327680 )
		{
			app2.requestCode = 7;
			router.showScreen( 14, false );
			return;
		}
		// The value picks the title, text and actions; a value not listed keeps a null title,
		// shows only the description and leaves confirmAction as it was.
		if( type == 262144 )
		{
			int alertType = 4;
			String title = null;
			switch( value )
			{
			case -402:
			case -206:
			case -201:
				// -402 and the other two values differ only in title and text; all three take the
				// two-step portal path.
				if( value == -402 )
				{
					title = strings.getString( (short) 81 );
					sb.append( strings.getString( (short) 199 ) );
				}
				else
				{
					title = strings.getString( (short) 360 );
					sb.append( strings.getString( (short) 362 ) );
				}
				// Alert type 3 with confirm action 3: the first confirm shows the portal notice, the second
				// opens the extension and exits. Cancel action 0 makes the clear key quit.
				alertType = 3;
				confirmAction = 3;
				this.cancelAction = 0;
				break;
			case -401:
				title = strings.getString( (short) 81 );
				sb.append( strings.getString( (short) 198 ) );
				confirmAction = 0;
				break;
			case -212:
				title = strings.getString( (short) 81 );
				sb.append( strings.getString( (short) 350 ) );
				confirmAction = 1;
				break;
			case -5:
				title = strings.getString( (short) 359 );
				sb.append( strings.getString( (short) 361 ) );
				alertType = 3;
				confirmAction = 3;
				// Cancel action 1 makes the clear key retry by going back to the return screen.
				this.cancelAction = 1;
				break;
			default:
				break;
			}
			sb.append( s );
			router.showMessage( title, sb.toString(), alertType );
			return;
		}
		if( type == 524288 
			&& value == -4 )
		{
			confirmAction = 1;
			router.showMessage( strings.getString(
					(short) 88 ), strings.getString(
					(short) 89 ), 4 );
			return;
		}
		// With a stored user name the portal path is offered; without one the message exits on
		// confirm. The appended marker tells the two cases apart in the text.
		if( type == 524288
				&& value == -209 )
		{
			int alertType = 4;
			String title;
			if( RmsStorage.getInstance().getUserName().length() != 0 )
			{
				title = strings.getString( (short) 360 );
				sb.append( strings.getString( (short) 362 ) );
				alertType = 3;
				confirmAction = 3;
				this.cancelAction = 0;
				sb.append( " (8:-209P)" );
			}
			else
			{
				title = strings.getString( (short) 81 );
				sb.append( strings.getString( (short) 263 ) );
				confirmAction = 0;
				sb.append( " (8:-209A)" );
			}
			router.showMessage( title, sb.toString(), alertType );
			return;
		}
		else
			if( type == 524288 
			&& value == -308 )
		{
			String title = strings.getString( (short) 74 );
			StringBuffer detail = new StringBuffer();
			detail.append( strings.getString( (short) 435 ) );
			detail.append( s );
			confirmAction = 1;
			router.showMessage( title, detail.toString(), 4 );
			return;
		}
		// Remaining errors: type 65536 puts the description first and appends string 92, while
		// others prefix string 90. Confirm exits under code 7 and goes back otherwise.
		if( type == 65536 )
		{
			sb.append( s ).append( " " ).append( strings.getString(
					(short) 92 ) );
		}
		else
		{
			sb.append( strings.getString(
					(short) 90 ) ).append( s );
		}
		confirmAction = ( app2.requestCode == 7 )
				? 0 : 1;
		router.showMessage(	strings.getString(
				(short) 74 ), sb.toString(), 4 );
	}
	
	public final void handleException( Exception e )
	{
		synchronized( this )
		{
			// An exception after cancel is dropped, because cancel has already cleared worker.
			if( worker == null )
				return;
			worker = null;
		}
		if( app2.requestCode == 7 )
		{
			confirmAction = 0;
		}
		else
			confirmAction = 1;
		// ConnectionNotFoundException is a subclass of IOException, so it has to be tested before
		// the IOException branch to get its own message and actions.
		if( e instanceof ConnectionNotFoundException )
		{
			confirmAction = 0;
			// Cancel action 5 makes the clear key reset the tracker before retrying.
			cancelAction = 5;
			router.showMessage(	strings.getString(
					(short) 91 ), strings.getString(
					(short) 352 ),
					3 );
		}
		else
		if( e instanceof InterruptedException )
		{
			router.showMessage(	strings.getString(
					(short) 91 ), strings.getString(
					(short) 351 ),
					4 );
		}
		else
			if( e instanceof IOException )
		{
			router.showMessage(	strings.getString(
					(short) 91 ), strings.getString(
					(short) 92 ),
					4 );
		}
		else
		{
			// Other exceptions show their own toString text.
			router.showMessage(	strings.getString(
					(short) 91 ), e.toString(),
					4 );
		}
	}
	
	/**
	 * Key 1 uses cancelAction and keys 0 and 2 use confirmAction. The method always returns
	 * false.
	 */
	public final boolean handleKey( int code )
	{
		if( code == 1 )
		{
			switch( this.cancelAction )
			{
			// Case 5 falls through into case 1, so the tracker is reset and then the return screen
			// is shown.
			case 5:
				app2.routeModel.tracker.reset();
			case 1: // RETRY
				router.showScreen( index, false );
				break;
			default: // QUIT
				router.exit();
				break;
			}
		}
		else
		if( code == 0 || code == 2 )
		{
			if( confirmAction == 1 )
			{
				router.showScreen( index, false );
			}
			else
				if( confirmAction == 3 )
			{
				router.showPortalNotice();
				confirmAction = 4;
			}
			else
				if( confirmAction == 4 )
			{
				router.openExtension();
				router.exit();
			}
			else // QUIT
				router.exit();
		}
		return false;
	}
}
