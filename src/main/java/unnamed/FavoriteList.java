package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import misc.Slots;

// An in-memory record store backed by RMS storage.
public final class FavoriteList
{
	private static FavoriteList instance;
	private static RmsStorage storage;
	public boolean dirty = false;
	private Vector records;
	public int version;
	
	/**
	 * Every caller gets the same shared instance, handed over through a slot.
	 */
	public static final FavoriteList takeInstance()
	{
		int i = createInstance();
		FavoriteList ap = (FavoriteList) Slots.slots[i];
		Slots.slots[i] = null;
		return ap;
	}
	
	private static final int createInstance()
	{
		// Only the first call loads the records from storage and sorts them.
		if( instance == null )
		{
			storage = RmsStorage.getInstance();
			instance = storage.loadFavorites();
			SortUtil.sortVector( instance.records );
		}
		return Slots.stash( instance );
	}
	
	/** Creates a new empty storage. */
	public FavoriteList( int size )
	{
		records = new Vector( size, 10 );
	}
	
	/** Adds and stores a new record; only a record added on the phone (server id 0) is returned. */
	public final synchronized Favorite addRecord( int serverId,
			String name, String details, int lat, int lon )
	{
		// Only records added on the phone are returned, and only they reset version to 0.
		if( serverId == 0 )
		{
			Favorite record = new Favorite( (byte) 0, 0, 
					name, details, lat, lon );
			insertRecord( record );
			version = 0;
			return record;
		}
		insertRecord( new Favorite( (byte) 1, serverId, name, details, lat, lon ) );
		return null;
	}
	
	private synchronized void insertRecord( Favorite record )
	{
		int id;
		// A -1 from storage means the record was not stored; it then gets no id and is not listed.
		if( ( id = storage.addFavorite( record ) ) == -1 )
			return;
		record.recordId = id;
		records.addElement( record );
		SortUtil.sortVector( instance.records );
	}
	
	/** Delete a record, if exists. */
	public final synchronized boolean removeRecord( Favorite record )
	{
		// The record stays in storage, and its status becomes whatever the update returns.
		if( records.removeElement( record ) )
		{
			record.status = storage.updateFavorite( record );
			return true;
		}
		return false;
	}
	
	/** Removes the last record with the given server id, if the version matches. */
	public final synchronized boolean removeByServerId( int version, int serverId )
	{
		if( version == this.version )
		{
			// Searching from the end removes the last record with that server id.
			for( int j = records.size() - 1; j >= 0; --j )
			{
				Favorite record;
				if( ( record = (Favorite) records.elementAt( j ) )
					.serverId == serverId )
				{
					records.removeElementAt( j );
					record.status = storage.deleteFavorite( record );
					return true;
				}
			}
		}
		return false;
	}
	
	/** Collects pending additions and removals when given a newer version. */
	public final synchronized boolean syncRecords( int version, ObjectList removed,
			ObjectList added, ObjectList known )
	{
		// Only a strictly newer version collects changes. Status 0 records go to added as
		// records, and status 1 records go to known as their server id text.
		if( version > this.version )
		{
			this.version = version;
			dirty = true;
			int j = records.size();
			for( int i = 0; i < j; ++i )
				if( ((Favorite) records.elementAt( i ) ).status == 0 )
					added.add( records.elementAt( i ) );
				else
				if( ((Favorite) records.elementAt( i ) ).status == 1 )
					known.add( String.valueOf( ( (Favorite) records.elementAt( i ) )
							.serverId ) );
		
			return storage.listFavoriteIds( removed );
		}
		return false;
	}
	
	/** Removes all records with status 0, if the version matches. */
	public final synchronized boolean flush( int version )
	{
		if( version == this.version )
		{
			// Runs backwards because each removal shifts the later elements down.
			for( int j = records.size() - 1; j >= 0; --j )
				if( ( (Favorite) records.elementAt( j ) ).status == 0 )
					removeRecord( (Favorite) records.elementAt( j ) );
			return storage.clearFavorites();
		}
		return false;
	}
	
	/** Enumerates all records. */
	public final Enumeration elements()
	{
		return records.elements();
	}

	/** Returns the record at the given index. */
	public final Favorite getRecord( int i )
	{
		return (Favorite) records.elementAt( i );
	}
	/** Simple immediate add, without storing or sorting. */
	public final void addRawRecord( Favorite record )
	{
		records.addElement( record );
	}
}
