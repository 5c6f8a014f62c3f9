/*
 * Reads the server's tagged replies through a TagStreamReader and passes the parsed values to
 * whichever request object, favorites list, record storage or server settings asked for them.
 * Every public parse method starts with checkReply, which enters the reply and handles an error
 * status block. It then walks child elements, using advanceToElement to step into the first child
 * and nextElement to move to the next sibling until that reports false. Outcomes are left in
 * status, errorCode, authToken and driveOnRight for the caller to read after the call. Each
 * builder stores its object with Slots.stash and returns the slot index, and its wrapper reads
 * that slot and nulls it before returning.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import misc.Slots;

public final class ReplyParser
{
	private TagStreamReader reader;
	/**
	 * Shared application state; its server field receives the server lists and server auth data
	 * found next to a status_code.
	 */
	private AppState store;
	/**
	 * Stays 0 on success. It becomes 1 once a status_code element is read, 2 when a consumer
	 * rejects the parsed data, and 3 when the reply lacks its two expected opening elements.
	 */
	public int status;
	/**
	 * Number from the last status_code element read; -1 means none has been read yet.
	 */
	public int errorCode;
	/**
	 * Set only in checkReply, from an auth_token sibling of a status_code.
	 */
	public String authToken;
	/**
	 * Driving-side flag given to every route node built; it starts as true.
	 */
	public boolean driveOnRight;


	public ReplyParser(InputStream stream, String encoding) throws IOException
	{
		this.store = AppState.getInstance();
		this.status = 0;
		this.errorCode = -1;
		this.driveOnRight = true;
		// Element names are compared with == against string literals everywhere below, so a match
		// needs currentString to return the identical String instance for a known name.
		this.reader = new TagStreamReader(ParseUtil.ELEMENT_NAMES, ParseUtil.ATTRIBUTE_NAMES);
		this.reader.setInput(stream, encoding);
	}


	public final void parseRouteReply(RouteQuery request) throws ProtocolException, IOException
	{
		if(this.checkReply("route_reply") == 0)
		{
			// transaction_id and route_id are attributes of the reply element, so they are read
			// before stepping into its children.
			int transactionId = this.readTransactionId();
			String routeId = this.reader.takeStringAt("route_id");
			this.requireNext();
			if(this.parseStatusCode() == false)
			{
				int distance = 0;
				String time = null;
				String averageSpeed = null;
				String vehicle = null;
				Rect bbox = null;
				// Steps into the summary group. Its children may come in any order, and unknown
				// names are ignored.
				this.requireNext();
				while(true)
				{
					if(this.reader.currentString() == "average_speed_nbr")
					{
						averageSpeed = this.reader.takeString();
					}
					else if(this.reader.currentString() == "boundingbox")
					{
						bbox = this.parseBoundingBox();
					}
					else if(this.reader.currentString() == "routing_vehicle")
					{
						vehicle = this.reader.takeString();
					}
					else if(this.reader.currentString() == "total_distance_nbr")
					{
						distance = this.readNumber();
					}
					else if(this.reader.currentString() == "total_time")
					{
						time = this.reader.takeString();
					}
					if(this.reader.nextElement() == false)
					{
						break;
					}
				}
				BaseItem from = null;
				BaseItem to = null;
				// Leaves the summary group and steps into the start location's group. The empty
				// loop after each location skips its leftover children before the destination
				// group is read the same way.
				this.reader.nextElement();
				this.requireNext();
				from = this.parseSearchItem();
				while(this.reader.nextElement());

				this.reader.nextElement();
				this.requireNext();
				to = this.parseSearchItem();

				while(this.reader.nextElement());

				this.reader.nextElement();
				// Route steps start with room for 30 and grow by 10. A reply without step children
				// yields an empty vector.
				Vector nodes = new Vector(30, 10);
				if(this.reader.advanceToElement())
				{
					while(true)
					{
						nodes.addElement(this.parseRouteStep());
						if(this.reader.nextElement() == false)
						{
							break;
						}
					}
				}
				boolean retval = request.applyResponse(transactionId, routeId, distance, time, averageSpeed, vehicle, from, to, bbox, nodes);
				// A false return from applyResponse is recorded as status 2.
				if(retval == false)
				{
					this.status = 2;
				}
			}
		}
	}


	public final void parseSearchReply(SearchRequest entry) throws ProtocolException, IOException
	{
		if(this.checkReply("search_reply") == 0)
		{
			int transactionId = this.readTransactionId();
			// The first child is either a status_code, or an optional search_area_list followed by
			// an optional search_item_list.
			if(this.reader.advanceToElement())
			{
				if(this.parseStatusCode() == false)
				{
					if(this.reader.currentString() == "search_area_list")
					{
						// Only total_numberitems is passed on, but numberitems must still be
						// present or readRequiredInt throws.
						this.readRequiredInt("numberitems");
						int total = this.readRequiredInt("total_numberitems");
						// A total of 0 clears the request's areas instead of adding any. A false
						// return from the request, here or for any single area, sets status 2 and
						// stops parsing.
						if(total == 0)
						{
							if(entry.resetAreas(transactionId) == false)
							{
								this.status = 2;
								return;
							}
						}
						else if(this.reader.advanceToElement())
						{
							while(true)
							{
								if(entry.addArea(transactionId, total, this.parseSearchArea()) == false)
								{
									this.status = 2;
									return;
								}
								if(this.reader.nextElement() == false)
								{
									break;
								}
							}
						}
						// Moves past the area list; when no sibling follows it, the item list is
						// absent and parsing ends.
						if(this.reader.nextElement() == false)
						{
							return;
						}
					}
					if(this.reader.currentString() == "search_item_list")
					{
						this.readRequiredInt("numberitems");
						int entriesTotal = this.readRequiredInt("total_numberitems");
						// Items follow the same rules as areas: a zero total resets them,
						// otherwise each parsed item is added together with the total.
						if(entriesTotal == 0)
						{
							if(entry.resetItems(transactionId) == false)
							{
								this.status = 2;
								return;
							}
						}
						else if(this.reader.advanceToElement())
						{
							while(true)
							{
								if(entry.addItem(transactionId, entriesTotal, this.parseSearchItem()) == false)
								{
									this.status = 2;
									return;
								}
								if(this.reader.nextElement() == false)
								{
									break;
								}
							}
						}
						this.reader.nextElement();
					}
				}
			}
		}
	}


	public final void parseEmailReply() throws ProtocolException, IOException
	{
		if(this.checkReply("email_reply") == 0)
		{
			// Only the outcome matters here: a status_code child sets status 1 and errorCode, and
			// any other child leaves both unchanged.
			this.requireNext();
			this.parseStatusCode();
		}
	}


	public final void parseActivateReply() throws ProtocolException, IOException, RecordStoreException
	{
		// A nonzero result covers both a malformed reply, where errorCode is still -1, and a
		// status_code reply. Codes -210 and -211 clear the stored user name. Any other nonzero
		// code, including -1, stores the uin attribute, or clears the name when that attribute is
		// absent. Code 0 changes nothing.
		if(this.checkReply("activate_reply") != 0)
		{
			String uin;
			if(this.errorCode == -210 || this.errorCode == -211)
			{
				RmsStorage.getInstance().setUserName("");
			}
			else if(this.errorCode != 0)
			{
				if((uin = this.reader.takeStringAt("uin")) != null)
				{
					RmsStorage.getInstance().setUserName(uin);
				}
				else
				{
					RmsStorage.getInstance().setUserName("");
				}
			}
			return;
		}
		int rptTransactionId = this.readTransactionId();
		String uin = this.reader.takeStringAt("uin");
		if(this.reader.advanceToElement())
		{
			if(this.parseStatusCode() == false)
			{
				String authToken = null;
				// Children are scanned for auth_token; a later one overwrites an earlier one, and
				// other names are ignored.
				while(true)
				{
					String tmp;
					if((tmp = this.reader.currentString()) == "auth_token")
					{
						authToken = this.reader.takeString();
					}
					if(this.reader.nextElement() == false)
					{
						break;
					}
				}
				// A missing token, or one shorter than two characters, is a protocol error.
				// Otherwise the transaction id, uin and token are saved together.
				if(authToken == null || authToken.length() < 2)
				{
					throw new ProtocolException();
				}
				RmsStorage.getInstance().saveCredentials(rptTransactionId, uin, authToken);
			}
		}
	}


	public final void parseFavoritesReply(FavoriteList favorites) throws ProtocolException, IOException
	{
		if(this.checkReply("user_favorites_reply") == 0)
		{
			// The transaction id doubles as the record type that selects which favorites are
			// flushed, added and deleted.
			int recordType = this.readTransactionId();
			// flush runs before any child is read. When it returns false, status becomes 2 and
			// neither list is read.
			if(favorites.flush(recordType) == false)
			{
				this.status = 2;
			}
			else if(this.reader.advanceToElement())
			{
				while(true)
				{
					// The add and delete lists may each appear, in any order; other children are
					// skipped.
					if(this.reader.currentString() == "add_favorite_list")
					{
						this.requireNext();
						while(true)
						{
							this.parseFavorite(recordType, favorites);
							if(this.reader.nextElement() == false)
							{
								break;
							}
						}
					}
					else if(this.reader.currentString() == "delete_favorite_id_list")
					{
						this.requireNext();
						while(true)
						{
							// Each child of the delete list holds the server id of one favorite to
							// remove.
							int recordId = ParseUtil.parseInt(this.reader.takeValue());
							favorites.removeByServerId(recordType, recordId);
							if(this.reader.nextElement() == false)
							{
								break;
							}
						}
					}
					if(this.reader.nextElement() == false)
					{
						return;
					}
				}
			}
		}
	}


	public final void parsePoiInfoReply(PoiEntry target) throws ProtocolException, IOException
	{
		if(this.checkReply("poi_info_reply") == 0)
		{
			if(this.reader.advanceToElement())
			{
				if(this.parseStatusCode() == false)
				{
					// numberfields sizes the field table, and the first two children are the name
					// and the category.
					int n = this.readRequiredInt("numberfields");
					this.requireNext();
					String name = this.reader.takeString();
					this.reader.nextElement();
					String category = this.reader.takeString();
					// With no fields, setData receives null instead of an empty table.
					if(n <= 0)
					{
						target.setData(name, category, (String[][])null);
					}
					else
					{
						String[][] data = new String[n][2];
						int index = 0;
						while(this.reader.nextElement())
						{
							if(this.reader.currentString() == "info_field")
							{
								// More info_field elements than numberfields is a protocol error.
								// Fewer leave the trailing rows holding nulls.
								if(index >= n)
								{
									throw new ProtocolException();
								}
								int fieldType = ParseUtil.parseInt(4, this.reader.valueAt("info_type"));
								this.requireNext();
								data[index][0] = this.reader.takeString();
								this.reader.nextElement();
								data[index][1] = this.reader.takeString();
								// if info_type == 0 || info_type == 1
								if(fieldType == 0
									|| fieldType == 1)
								{
									// Type 0 or 1 turns the field value into a tel: URI stored in
									// tag, and type 2 stores its row index in selectedRow. When
									// several fields match, the last one wins.
									target.tag = toTelUri(data[index][1]);
								}
								else if(fieldType == 2)
								{
									target.selectedRow = index;
								}
								++index;
								this.reader.nextElement();
							}
						}
						target.setData(name, category, data);
					}
				}
			}
		}
	}


	public final Object getTopRegions() throws ProtocolException, IOException
	{
		int slot = this.stashTopRegions();
		Object[] localSlots = Slots.slots;
		Object retval;
		removed : 
		{
			retval = localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	/**
	 * Yields null when the reply failed or the server sent top_region_crc_ok. Otherwise yields
	 * {Region[], crc}, with null in place of the array when the list is empty. The array has
	 * numberitems slots; extra regions throw and missing ones stay null.
	 */
	private final int stashTopRegions() throws ProtocolException, IOException
	{
		Object[] retval;
		if(this.checkReply("top_region_reply") != 0)
		{
			retval = null;
		}
		else
		{
			// The crc is taken from the reply element before stepping into its children, and is
			// returned next to the region list.
			String regionsCrc = this.reader.takeStringAt("top_region_crc");
			this.requireNext();
			if(this.reader.currentString() == "top_region_crc_ok")
			{
				retval = null;
			}
			else
			{
				int n = this.readRequiredInt("numberitems");
				Object[] reply = new Object[2];
				reply[1] = regionsCrc;
				if(this.reader.advanceToElement() == false)
				{
					retval = reply;
				}
				else
				{
					if(n < 0)
					{
						throw new ProtocolException();
					}
					Region[] result = new Region[n];
					int index = 0;
					do
					{
						// Each region child is entered, and its id, bounding box and name are read
						// in any order; a missing one stays null. The region is built with kind 0.
						this.requireNext();
						String id = null;
						String name = null;
						Rect bbox = null;
						do
						{
							String tmp;
							if((tmp = this.reader.currentString()) == "top_region_id")
							{
								id = this.reader.takeString();
							}
							else if(tmp == "boundingbox")
							{
								bbox = this.parseBoundingBox();
							}
							else if(tmp == "name_node")
							{
								name = this.reader.takeString();
							}
						}
						while(this.reader.nextElement());
						if(index >= result.length)
						{
							throw new ProtocolException();
						}
						result[index++] = new Region(0, id, name, bbox);
					}
					while(this.reader.nextElement());
					reply[0] = result;
					retval = reply;
				}
			}
		}
	
		return Slots.stash(retval);
	}


	public final Object readUser() throws ProtocolException, IOException
	{
		int slot = this.stashUser();
		Object[] localSlots = Slots.slots;
		Object retval;
		removed : 
		{
			retval = localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	private final int stashUser() throws ProtocolException, IOException
	{
		// Always stashes null. The call only consumes the reply and, through parseStatusCode, may
		// update status and errorCode.
		Object retval;
		if(this.checkReply("user_reply") != 0)
		{
			retval = null;
		}
		else
		{
			this.readTransactionId();
			this.requireNext();
			this.parseStatusCode();
			retval = null;
		}
		return Slots.stash(retval);
	}
	

	public final UserRights readUserShow() throws ProtocolException, IOException
	{
		int slot = this.parseUserShowReply();
		Object[] localSlots = Slots.slots;
		UserRights retval;
		removed : 
		{
			retval = (UserRights)localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	/**
	 * Yields null on a failed reply or a status_code. Otherwise yields a UserRights whose userId is
	 * user_id, still null when that element is absent.
	 */
	private int parseUserShowReply() throws ProtocolException, IOException
	{
		UserRights retval;
		if(this.checkReply("user_show_reply") != 0)
		{
			UserRights result = null;
			retval = result;
		}
		else
		{
			this.readTransactionId();
			this.requireNext();
			if(this.parseStatusCode())
			{
				retval = null;
			}
			else
			{
				UserRights result = new UserRights();
				// Only user_id is read. Other children are skipped, and a repeated user_id
				// overwrites the earlier one.
				if(this.reader.advanceToElement())
				{
					while(true)
					{
						String tmp;
						if((tmp = this.reader.currentString()) == "user_id")
						{
							result.userId = this.reader.takeString();
						}
						if(this.reader.nextElement() == false)
						{
							break;
						}
					}
				}
				retval = result;
			}
		}

		return Slots.stash(retval);
	}


	private static String toTelUri(String uri)
	{
		int slot = stashTelUri(uri);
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


	// builds "tel:" followed by only the '+' and digit characters of the input
	private static int stashTelUri(String uri)
	{
		int len = uri.length();
		// Room for the prefix plus every input character, since filtering can only drop
		// characters. For example, "(0) 12-34" gives "tel:01234".
		char[] tel = new char[len + 4];
		"tel:".getChars(0, 4, tel, 0);
		int dest = 4;
		int src = 0;
		while(src != len)
		{
			char ch = uri.charAt(src);
			if(ch == '+' || (ch >= '0' && ch <= '9'))
			{
				tel[dest++] = ch;
			}
			++src;
		}
		return Slots.stash(new String(tel, 0, dest));
	}


	private int checkReply(String replyName) throws ProtocolException, IOException
	{
		int retval;
		// Steps twice inward: to the outer element, then to its first child. It returns 0 when
		// that child is not a status_code, leaving the reader on it so callers can read its
		// attributes and children. For a status_code, the remaining siblings are scanned for a new
		// auth token, server list and server auth data, and -1 is returned with status 1. If
		// either step fails, status becomes 3 and -1 is returned.
		if(this.reader.advanceToElement() && this.reader.advanceToElement())
		{
			if(this.parseStatusCode())
			{
				while(this.reader.nextElement())
				{
					String tmp;
					if((tmp = this.reader.currentString()) == "auth_token")
					{
						this.authToken = this.reader.takeString();
					}
					else if(tmp == "server_list")
					{
						this.parseServerList();
					}
					else if(tmp == "server_auth_bob")
					{
						this.parseServerAuth();
					}
				}

				retval = -1;
			}
			else
			{
				retval = 0;
			}
		}
		else
		{
			this.status = 3;
			retval = -1;
		}
		return retval;
	}


	private void parseServerList() throws ProtocolException, IOException
	{
		// numberitems sizes the array and must not be negative. More server children than that
		// throws, and fewer leave null entries. The finished array and crc go to updateServerList.
		int n = ParseUtil.parseInt(this.reader.valueAt("numberitems"));
		String crc = this.reader.takeStringAt("crc");
		if(n < 0)
		{
			throw new ProtocolException();
		}
		ServerEntry[] servers = new ServerEntry[n];
		this.requireNext();
		int index = 0;
		do
		{
			if(index >= servers.length)
			{
				throw new ProtocolException();
			}
			servers[index++] = this.parseServerEntry();
		}
		while(this.reader.nextElement());

		this.store.server.updateServerList(crc, servers);
	}

	private ServerEntry parseServerEntry() throws ProtocolException, IOException
	{
		int slot = this.buildServerEntry();
		Object[] localSlots = Slots.slots;
		ServerEntry retval;
		removed : 
		{
			retval = (ServerEntry)localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	private int buildServerEntry() throws ProtocolException, IOException
	{
		// Each server element carries its type, switch threshold and address count as attributes,
		// with one address per child element.
		int type = ParseUtil.parseInt(8, this.reader.valueAt("type"));
		int switchThresh = ParseUtil.parseInt(this.reader.valueAt("switch_group_threshold"));
		int count = ParseUtil.parseInt(this.reader.valueAt("numberitems"));
		if(count < 0)
		{
			throw new ProtocolException();
		}
		String[] addresses = new String[count];
		this.requireNext();
		int index = 0;
		do
		{
			if(index >= addresses.length)
			{
				throw new ProtocolException();
			}
			addresses[index++] = this.reader.takeString();
		}
		while(this.reader.nextElement());

		ServerEntry result = new ServerEntry(type, switchThresh, addresses);
		return Slots.stash(result);
	}


	private void parseServerAuth() throws IOException
	{
		// The crc attribute and the element's text are passed on together.
		String crc = this.reader.takeStringAt("crc");
		String authData = this.reader.takeString();
		this.store.server.updateServerAuth(crc, authData);
	}


	private boolean parseStatusCode() throws ProtocolException, IOException
	{
		boolean retval;
		// On a status_code element, its number goes to errorCode, and the next sibling's text is
		// read and discarded. On any other element, it returns false without moving the reader.
		if(this.reader.currentString() == "status_code")
		{
			this.errorCode = this.readNumber();
			this.reader.nextElement();
			this.reader.takeString();
			this.status = 1;
			retval = true;
		}
		else
		{
			retval = false;
		}
		return retval;
	}


	private Rect parseBoundingBox() throws ProtocolException, IOException
	{
		int slot = this.buildBoundingBox();
		Object[] localSlots = Slots.slots;
		Rect retval;
		removed : 
		{
			retval = (Rect)localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	private int buildBoundingBox() throws ProtocolException, IOException
	{
		// Arguments are evaluated left to right, so the attributes are read as north, south, east,
		// west; any missing one throws.
		Rect bbox = new Rect(this.readRequiredInt("north_lat"), this.readRequiredInt("south_lat"), this.readRequiredInt("east_lon"), this.readRequiredInt("west_lon"));
		return Slots.stash(bbox);
	}


	private void parseFavorite(int transactionId, FavoriteList favorites) throws ProtocolException, IOException
	{
		// id, name and description are attributes of the favorite element itself.
		int id = this.readRequiredInt("id");
		String name = this.reader.takeStringAt("name");
		String desc = this.reader.takeStringAt("description");
		// Two steps inward reach the first coordinate, where lat and lon are consecutive siblings.
		this.requireNext();
		this.requireNext();
		int lat = this.readNumber();
		this.reader.nextElement();
		int lon = this.readNumber();
		while(this.reader.nextElement());

		this.reader.nextElement();
		favorites.addRecord(id, name, desc, lat, lon);
	}


	private RouteNode parseRouteStep() throws ProtocolException, IOException
	{
		int slot = this.buildRouteStep();
		Object[] localSlots = Slots.slots;
		RouteNode retval;
		removed : 
		{
			retval = (RouteNode)localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	private int buildRouteStep() throws ProtocolException, IOException
	{
		String text = null;
		// Defaults for elements a step omits: type 28, zero distance and time, and -1 for crossing
		// type and exit count.
		int type = 28;
		int distance = 0;
		int time = 0;
		String streetName = null;
		int crossingType = -1;
		int exitsCounter = -1;
		Rect bbox = null;
		int node = 0;
		int link = 0;
		Vector facilities = new Vector();
		Object landmarkItem = null;
		int landmarkType = 0;
		int landmarkDistance = 0;
		String landmarkCaption = null;
		String landmarkInfo = null;
		int landmarkNode = 0;
		int landmarkLink = 0;
		int landmarkPos = 0;
		int landmarkOffset = 0;
		// Steps without drive_on_right_side inherit the value from the previous step parsed by
		// this reader.
		CharBuffer drivingSide = this.reader.valueAt("drive_on_right_side");
		if(drivingSide != null)
		{
			this.driveOnRight = drivingSide.isTrue();
		}
		this.reader.advanceToElement();
		while(true)
		{
			String tmp;
			if((tmp = this.reader.currentString()) == "description")
			{
				text = this.reader.takeString();
			}
			else if(tmp == "turn")
			{
				type = ParseUtil.parseInt(0, this.reader.takeValue());
			}
			else if(tmp == "distance")
			{
				distance = this.readNumber();
			}
			else if(tmp == "time")
			{
				time = this.readNumber();
			}
			else if(tmp == "roadname")
			{
				streetName = this.reader.takeString();
			}
			else if(tmp == "crossing_type")
			{
				crossingType = ParseUtil.parseInt(2, this.reader.takeValue());
			}
			else if(tmp == "exitcount")
			{
				exitsCounter = this.readNumber();
			}
			else if(tmp == "boundingbox")
			{
				bbox = this.parseBoundingBox();
			}
			else if(tmp == "position_item")
			{
				// position_item holds node and then link as its first two children; the empty loop
				// skips any further children.
				this.requireNext();
				node = this.readNumber();
				this.reader.nextElement();
				link = this.readNumber();
				while(this.reader.nextElement());
			}
			else if(tmp == "route_landmark_item")
			{
				// Each landmark flag is false when its attribute is absent.
				boolean isDetour = false;
				boolean isStart = false;
				boolean isDestination = false;
				CharBuffer charBuffer = this.reader.valueAt("at_turn");
				boolean atTurn = charBuffer != null && charBuffer.isTrue();
				charBuffer = this.reader.valueAt("is_detour");
				if(charBuffer != null)
				{
					isDetour = charBuffer.isTrue();
				}
				charBuffer = this.reader.valueAt("is_start");
				if(charBuffer != null)
				{
					isStart = charBuffer.isTrue();
				}
				charBuffer = this.reader.valueAt("is_stop");
				if(charBuffer != null)
				{
					isDestination = charBuffer.isTrue();
				}
				this.requireNext();
				do
				{
					String tmp2;
					if((tmp2 = this.reader.currentString()) == "description")
					{
						landmarkInfo = this.reader.takeString();
					}
					else if(tmp2 == "landmark_type")
					{
						landmarkType = ParseUtil.parseInt(7, this.reader.takeValue());
					}
					else if(tmp2 == "distance")
					{
						landmarkDistance = this.reader.takeValue().parseDecimal();
					}
					else if(tmp2 == "name")
					{
						landmarkCaption = this.reader.takeString();
					}
				}
				while(this.reader.nextElement());

				// Only landmarks of type 103, or detour landmarks, are kept. One with the same
				// type and distance as a landmark already kept in this step is dropped.
				if(landmarkType == 103 || isDetour)
				{
					if(this.containsLandmark(landmarkDistance, landmarkType, facilities) == false)
					{
						landmarkItem = ComponentFactory.create(landmarkType, landmarkDistance, landmarkCaption, landmarkInfo, isStart, isDestination, isDetour, atTurn);
						facilities.addElement(landmarkItem);
					}
				}
			}
			if(this.reader.nextElement() == false)
			{
				break;
			}
		}
	
		// A step with no kept landmark passes null rather than an empty array.
		Item[] facs = null;
		if(facilities.isEmpty() == false)
		{
			facs = new Item[facilities.size()];
			facilities.copyInto(facs);
		}
		Object step;
		// Type 29 builds a node without distance, time, crossing, exit count or position data.
		if(type == 29)
		{
			step = new RouteNode(type, text, streetName, this.driveOnRight, bbox, facs);
		}
		else
		{
			RouteNode result = new RouteNode(type, text, distance, time, streetName, crossingType, exitsCounter, this.driveOnRight, bbox, node, link, facs);
			step = result;
		}

		return Slots.stash(step);
	}


	/**
	 * Searches newest first; every element must be a RouteLandmark or the cast fails.
	 */
	private boolean containsLandmark(int distance, int type, Vector landmarks)
	{
		RouteLandmark current = null;
		for(int i = landmarks.size() - 1; i >= 0; --i)
		{
			current = (RouteLandmark)(landmarks.elementAt(i));
			if(current.type == type && (current.distance == distance))
			{
				return true;
			}
		}
		return false;
	}


	private SearchArea parseSearchArea() throws ProtocolException, IOException
	{
		int slot = this.buildSearchArea();
		Object[] localSlots = Slots.slots;
		SearchArea retval;
		removed : 
		{
			retval = (SearchArea)localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	private int buildSearchArea() throws ProtocolException, IOException
	{
		// The type attribute is read before stepping in. The first child is the name and the
		// second the description, followed by an optional location_name.
		int type = ParseUtil.parseInt(1, this.reader.valueAt("search_area_type"));
		this.requireNext();
		String name = this.reader.takeString();
		this.reader.nextElement();
		String desc = this.reader.takeString();
		String distance = null;
		if(this.reader.nextElement())
		{
			if(this.reader.currentString() == "location_name")
			{
				distance = this.reader.takeString();
			}
			while(this.reader.nextElement());
		}
		// The constructor takes the description before the name.
		SearchArea result = new SearchArea(type, desc, name, distance);
		return Slots.stash(result);
	}


	private BaseItem parseSearchItem() throws ProtocolException, IOException
	{
		int slot = this.buildSearchItem();
		Object[] localSlots = Slots.slots;
		BaseItem retval;
		removed : 
		{
			retval = (BaseItem)localSlots[slot];
			localSlots[slot] = null;
			break removed;
		}
		removedTail : 
		{
			return retval;
		}
	}
	private int buildSearchItem() throws ProtocolException, IOException
	{
		BaseItem result = null;
		BaseItem entry = null;
		String distance = null;
		int lat = 0;
		int lon = 0;
		int type = ParseUtil.parseInt(3, this.reader.valueAt("search_item_type"));
		this.requireNext();
		// Name and category are the first two children. location_name, lat and lon may follow in
		// any order, and a repeated one overwrites the earlier value.
		String name = this.reader.takeString();
		this.reader.nextElement();
		String category = this.reader.takeString();
		while(this.reader.nextElement())
		{
			if(this.reader.currentString() == "location_name")
			{
				distance = this.reader.takeString();
			}
			else if(this.reader.currentString() == "lat")
			{
				lat = this.readNumber();
			}
			else if(this.reader.currentString() == "lon")
			{
				lon = this.readNumber();
			}
		}

		// Type 0 builds a TitledEntry, type 1 a PoiEntry, and types 3 and 4 a PlaceEntry with kind
		// 0 or 1. Any other type stashes null, which the caller receives as is.
		if(type == 0)
		{
			entry = new TitledEntry(category, name, distance, lat, lon);
		}
		else if(type == 1)
		{
			entry = new PoiEntry(category, name, distance, lat, lon);
		}
		else if(type == 3)
		{
			entry = new PlaceEntry(0, category, name, distance, lat, lon);
		}
		else if(type == 4)
		{
			entry = new PlaceEntry(1, category, name, distance, lat, lon);
		}

		return Slots.stash(entry);
	}


	private int readNumber() throws ProtocolException, IOException
	{
		// Reads the current element's text. Absent text throws, and the literal inf maps to -1
		// instead of being parsed.
		CharBuffer value = this.reader.takeValue();
		if(value == null)
		{
			throw new ProtocolException();
		}
		int retval = value.matches("inf")
			? -1
			: ParseUtil.parseInt(value);
		return retval;
	}


	private int readRequiredInt(String name) throws ProtocolException, IOException
	{
		// Reads an attribute of the current element; a missing attribute is a protocol error.
		CharBuffer value = this.reader.valueAt(name);
		if(value == null)
		{
			throw new ProtocolException();
		}
		return ParseUtil.parseInt(value);
	}


	private int readTransactionId() throws ProtocolException, IOException
	{
		int retval;
		CharBuffer id = this.reader.valueAt("transaction_id");
		if(id == null)
		{
			throw new ProtocolException();
		}
		// The first two characters of the attribute are skipped and the rest is parsed, so a
		// five-character value yields the number in its last three.
		retval = ParseUtil.parseInt(id.skip(2));
		return retval;
	}


	private void requireNext() throws ProtocolException, IOException
	{
		// Steps into the current element's first child, treating a childless element as a protocol
		// error.
		if(this.reader.advanceToElement() == false)
		{
			throw new ProtocolException();
		}
	}
}
