/*
 * Loads a map guide's packaged assets: four regional data blobs, the string table with the place
 * categories built from it, and images stored in chunk resources. Each chunk has a 4-byte header
 * followed by records of an int id, an int length and that many image bytes. Chunks are read and
 * indexed into chunkData and chunkTable the first time they are used, while the icon resource is
 * decoded all at once into a Hashtable. Route-node lookups first turn the node into an image index
 * through imageIndexOf. Each public image getter calls a private slot method that puts its result
 * in Slots.slots, then reads that entry back and clears it. loadStrings must run before getString,
 * because strings stays null until then.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import misc.Slots;

public final class GuideAssets {
	/**
	 * Filled by loadStrings with 15 entries and then sorted, so an index here does not follow the
	 * order of the calls that fill it.
	 */
	public Category[] categories;
	/**
	 * While null, itiImageSlot decodes from chunk 1 instead; otherwise an id that is missing or
	 * not below the table size falls back to key 28.
	 */
	private Hashtable itiImages;
	private Hashtable mapImages;
	private Hashtable iconImages;
	/**
	 * One buffer per chunk: 0 guideimages, 1 itiimages, 2 mapitiimages, 3 mapimages, 4
	 * small_guideimages.
	 */
	private byte[][] chunkData = new byte[5][];
	// per chunk: [0] = offsets, [1] = lengths of the images inside the chunk
	private int[][][] chunkTable = new int[5][2][];
	/**
	 * Holds the 437 strings read by loadStrings; indices at or above its length go to
	 * extraStrings.
	 */
	private static String[] strings;
	/**
	 * Indexed from 437 upward; while it stays empty, every such index returns "undefined".
	 */
	private static String[] extraStrings = new String[0];
	/**
	 * One buffer per region id 0 to 3, filled on demand by getGuideData.
	 */
	private byte[][] guideData = new byte[4][];
	private static final Class resourceOwner;

	/**
	 * Reads the whole regional resource into guideData[id], sizing the buffer by available().
	 * IOExceptions are swallowed.
	 */
	public final void loadGuideData(short id) {
		DataInputStream in = null;

		try {
			InputStream raw = null;

			switch (id) {
			case 0:
				raw = openResource("/ne");
				break;
			case 1:
				raw = openResource("/nw");
				break;
			case 2:
				raw = openResource("/sw");
				break;
			case 3:
				raw = openResource("/se");
				break;
			}

			in = new DataInputStream(raw);
			this.guideData[id] = new byte[in.available()];
			in.readFully(this.guideData[id]);
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

		}

	}

	/**
	 * Returns null when the image cannot be read, so callers must check the result.
	 */
	public static final Image loadImage(String name) {
		Image img = null;

		try {
			img = Image.createImage(name);
		} catch (IOException e) {
		}

		return img;
	}

	public final Image itiImage(RouteNode node) {
		int slot = this.itiImageSlot(node);
		Object[] slots = Slots.slots;
		Image img = (Image) slots[slot];
		slots[slot] = null;
		return img;
	}

	/**
	 * With a loaded table, an id missing from it or not below its size falls back to image 28.
	 */
	private final int itiImageSlot(RouteNode node) {
		int si = imageIndexOf(node);
		Image img;
		if (this.itiImages == null) {
			img = this.loadChunkImage("/itiimages", si, 1, 48);
		} else {
			Integer istr = new Integer(si);
			if (si < this.itiImages.size() && this.itiImages.get(istr) != null) {
				img = (Image) this.itiImages.get(istr);
			} else {
				img = (Image) this.itiImages.get(new Integer(28));
			}
		}

		return Slots.stash(img);
	}

	public final Image mapImage(int i) {
		int slot = this.mapImageSlot(i);
		Object[] slots = Slots.slots;
		Image img = (Image) slots[slot];
		slots[slot] = null;
		return img;
	}

	/**
	 * Without a table, any index of 15 or more uses frame 2 of chunk 3. Example: i = 20 loads
	 * frame 2. With a table, missing ids also fall back to key 2.
	 */
	private final int mapImageSlot(int i) {
		Image img;
		if (this.mapImages == null) {
			if (i < 15) {
				img = this.loadChunkImage("/mapimages", i, 3, 15);
			} else {
				img = this.loadChunkImage("/mapimages", 2, 3, 15);
			}
		} else {
			Integer istr = new Integer(i);
			if (i < this.mapImages.size() && this.mapImages.get(istr) != null) {
				img = (Image) this.mapImages.get(istr);
			} else {
				img = (Image) this.mapImages.get(new Integer(2));
			}
		}

		return Slots.stash(img);
	}

	public final Image iconImage(int id) {
		int slot = this.iconImageSlot(id);
		Object[] slots = Slots.slots;
		Image img = (Image) slots[slot];
		slots[slot] = null;
		return img;
	}

	/**
	 * The table is decoded once and then reused. An id out of range, or one whose entry is not an
	 * Image, falls back to key 3.
	 */
	private final int iconImageSlot(int id) {
		if (this.iconImages == null) {
			this.iconImages = this.loadImageTable("/iconimages");
		}

		Integer istr = new Integer(id);
		return Slots.stash(id < this.iconImages.size() && this.iconImages.get(istr) instanceof Image ? (Image) this.iconImages.get(istr) : (Image) this.iconImages.get(new Integer(3)));
	}

	public final Image guideImage(RouteNode node) {
		int slot = this.guideImageSlot(node);
		Object[] slots = Slots.slots;
		Image img = (Image) slots[slot];
		slots[slot] = null;
		return img;
	}

	private final int guideImageSlot(RouteNode node) {
		int si = imageIndexOf(node);
		return Slots.stash(this.loadGuideImage(si));
	}

	/**
	 * Zoom 0 uses image 15, zoom 1 uses 27, and any other zoom uses 0.
	 */
	public final Image guideImageForZoom(int zoom) {
		int idx = 0;
		switch (zoom) {
		case 0:
			idx = 15;
			break;
		case 1:
			idx = 27;
		}

		return this.loadGuideImage(idx);
	}

	public final Image smallGuideImage(int node) {
		int slot = this.smallGuideImageSlot(node);
		Object[] slots = Slots.slots;
		Image img = (Image) slots[slot];
		slots[slot] = null;
		return img;
	}

	/**
	 * Always passes variant true, so node 99 gives image 32 and any other node gives 31.
	 */
	private final int smallGuideImageSlot(int node) {
		return Slots.stash(this.loadChunkImage("/small_guideimages", this.itiImageCode(node, true),
				4, 48));
	}

	public final Image smallGuideImageAt(int idx) {
		return this.smallGuideImage(idx);
	}

	public final Image itiImageVariant(int node, boolean variant) {
		int slot = this.itiImageVariantSlot(node, variant);
		Object[] slots = Slots.slots;
		Image img = (Image) slots[slot];
		slots[slot] = null;
		return img;
	}

	private final int itiImageVariantSlot(int node, boolean variant) {
		return Slots.stash(this.loadChunkImage("/itiimages", this.itiImageCode(node, variant), 1,
				48));
	}

	/**
	 * Only node 99 depends on the variant flag: 32 when set, 33 when not. Node 103 and every other
	 * node give 31.
	 */
	private int itiImageCode(int node, boolean variant) {
		switch (node) {
		case 103:
			return 31;
		case 99:
			return variant ? 32 : 33;
		default:
			return 31;
		}
	}

	public final Image smallGuideImageFor(RouteNode node) {
		int slot = this.smallGuideImageForSlot(node);
		Object[] slots = Slots.slots;
		Image img = (Image) slots[slot];
		slots[slot] = null;
		return img;
	}

	private final int smallGuideImageForSlot(RouteNode node) {
		int si = imageIndexOf(node);
		return Slots.stash(this.loadChunkImage("/small_guideimages", si, 4, 48));
	}

	public final Image guideImageAt(int idx) {
		return this.loadGuideImage(idx);
	}

	private Image loadGuideImage(int imageIndex) {
		return this.loadChunkImage("/guideimages", imageIndex, 0, 48);
	}

	public final Image mapItiImageFor(RouteNode node) {
		int slot = this.mapItiImageForSlot(node);
		Object[] slots = Slots.slots;
		Image img = (Image) slots[slot];
		slots[slot] = null;
		return img;
	}

	private final int mapItiImageForSlot(RouteNode node) {
		int si = imageIndexOf(node);
		return Slots.stash(this.loadMapItiImage(si));
	}

	/**
	 * Index 0 maps to image 15 and every other index maps to image 0.
	 */
	public final Image mapItiImageAt(int idx) {
		int code = 0;
		switch (idx) {
		case 0:
			code = 15;
			break;
		default:
			break;
		}

		return this.loadMapItiImage(code);
	}

	private Image loadMapItiImage(int imageIndex) {
		return this.loadChunkImage("/mapitiimages", imageIndex, 2, 48);
	}

	/**
	 * A null node maps to image 0. A node in left-hand traffic uses the image one after its
	 * right-hand one: type 0 uses 4 on the right and 5 on the left. Left-hand types not listed fall
	 * through to the right-hand image, and unlisted types use the type number itself.
	 */
	private static int imageIndexOf(RouteNode node) {
		if (node == null) {
			return 0;
		} else {
			if (!node.driveOnRight) {
				switch (node.turnType) {
				case 0:
					return 5;
				case 1:
					return 1;
				case 2:
					return 7;
				case 3:
					return 3;
				case 4:
				case 5:
					return 14;
				case 6:
				case 10:
					return 30;
				case 7:
					return 23;
				case 8:
					return 19;
				case 9:
					return 21;
				case 11:
					return 25;
				default:
					break;
				}
			}

			// Example: types 19, 20 and 21 all give 8; type 16 is not listed, so it returns 16.
			switch (node.turnType) {
			case 0:
				return 4;
			case 1:
				return 0;
			case 2:
				return 6;
			case 3:
				return 2;
			case 4:
			case 5:
				return 13;
			case 6:
			case 10:
				return 29;
			case 7:
				return 22;
			case 8:
				return 18;
			case 9:
				return 20;
			case 11:
				return 24;
			case 12:
			case 22:
				return 12;
			case 13:
			case 23:
				return 26;
			case 14:
			case 15:
			case 28:
				return 28;
			case 17:
			case 24:
				return 10;
			case 18:
			case 25:
				return 11;
			case 19:
			case 20:
			case 21:
				return 8;
			case 26:
				return 16;
			case 27:
				return 9;
			case 29:
				return 27;
			default:
				return node.turnType;
			}
		}
	}

	/**
	 * Reads the whole resource into chunkData[chunkIndex]. The buffer size comes from available(),
	 * and IOExceptions are swallowed.
	 */
	private void loadChunk(String resourceName, int chunkIndex) {
		DataInputStream dis = null;
		try {
			InputStream is = openResource(resourceName);
			dis = new DataInputStream(is);
			this.chunkData[chunkIndex] = new byte[dis.available()];
			dis.readFully(this.chunkData[chunkIndex]);
		} catch (IOException e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
		}

	}

	// Records offset and length of every image inside the chunk, keyed by image id.
	private void indexChunks(String resourceName, int chunkIndex, int maxEntries) {
		DataInputStream dis = null;

		try {
			InputStream is = this.getClass().getResourceAsStream(resourceName);
			dis = new DataInputStream(is);
			int running = 0;
			int id = 0;
			int length = 0;
			this.chunkTable[chunkIndex][0] = new int[maxEntries];
			this.chunkTable[chunkIndex][1] = new int[maxEntries];
			// running is the absolute offset within the resource, the same byte layout that
			// loadChunk stores. Each stored offset therefore points past the record's 8-byte
			// header. Example: after the 4-byte header, a record with id 0 and length 100 stores
			// offset 12; the next record starts at 112 and stores 120.
			int skipped = dis.skipBytes(4);
			running += skipped;

			// The loop stops once fewer than 4 bytes remain.
			while (dis.available() > 3) {
				id = dis.readInt();
				length = dis.readInt();
				running += 8;
				dis.skipBytes(length);
				// Ids at or above maxEntries are skipped, so they keep offset 0 and length 0.
				if (id < maxEntries) {
					this.chunkTable[chunkIndex][0][id] = running;
					this.chunkTable[chunkIndex][1][id] = length;
				}

				running += length;
			}

			dis.close();
		} catch (IOException e) {
		}

	}

	private Image loadChunkImage(String resourceName, int frameIndex, int chunkIndex, int maxFrames) {
		int slot = this.loadChunkImageSlot(resourceName, frameIndex, chunkIndex, maxFrames);
		Object[] slots = Slots.slots;
		Image img = (Image) slots[slot];
		slots[slot] = null;
		return img;
	}

	private int loadChunkImageSlot(String resourceName, int frameIndex, int chunkIndex, int maxFrames) {
		// Both steps run only when the chunk is first used; later calls reuse chunkData and
		// chunkTable.
		if (this.chunkData[chunkIndex] == null) {
			this.loadChunk(resourceName, chunkIndex);
			this.indexChunks(resourceName, chunkIndex, maxFrames);
		}

		// A frame index at or above maxFrames falls back to frame 0. Chunk 3 is excluded because
		// mapImageSlot already limits its index.
		return Slots.stash(frameIndex >= maxFrames && chunkIndex != 3
				? Image.createImage(this.chunkData[chunkIndex], this.chunkTable[chunkIndex][0][0],
						this.chunkTable[chunkIndex][1][0])
				: Image.createImage(this.chunkData[chunkIndex], this.chunkTable[chunkIndex][0][frameIndex],
						this.chunkTable[chunkIndex][1][frameIndex]));
	}

	private Hashtable loadImageTable(String resourceName) {
		int slot = this.loadImageTableSlot(resourceName);
		Object[] slots = Slots.slots;
		Hashtable ht = (Hashtable) slots[slot];
		slots[slot] = null;
		return ht;
	}

	/**
	 * Stashes null when the resource cannot be read.
	 */
	private int loadImageTableSlot(String resourceName) {
		Hashtable ht = null;

		try {
			InputStream is = openResource(resourceName);
			DataInputStream is1 = new DataInputStream(is);
			byte[] b = new byte[is1.available()];
			is1.readFully(b);
			ht = this.parseImageTable(b);
		} catch (IOException e) {
		}

		return Slots.stash(ht);
	}

	private Hashtable parseImageTable(byte[] data) {
		int slot = this.parseImageTableSlot(data);
		Object[] slots = Slots.slots;
		Hashtable ht = (Hashtable) slots[slot];
		slots[slot] = null;
		return ht;
	}

	/**
	 * Uses the same record layout as indexChunks, but position is an offset into data and every
	 * image is decoded at once. A repeated id replaces the earlier image.
	 */
	private int parseImageTableSlot(byte[] data) {
		Hashtable hashtable = new Hashtable();
		int id = 0;
		int position = 0;
		int len = 0;
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));

		try {
			int skipped = is.skipBytes(4);
			position += skipped;

			while (is.available() > 3) {
				id = is.readInt();
				len = is.readInt();
				position += 8;
				is.skipBytes(len);
				hashtable.put(new Integer(id), Image.createImage(data, position, len));
				position += len;
			}

			return Slots.stash(hashtable);
		} catch (IOException e) {
			return Slots.stash((Hashtable) null);
		}
	}

	/**
	 * Example: idx 437 gives sidx 0, which reads extraStrings[0] only if that array is not empty;
	 * otherwise it returns "undefined".
	 */
	public final String getString(short idx) {
		if (idx < strings.length) {
			return strings[idx];
		} else {
			short sidx;
			if ((sidx = (short) (idx - 437)) > extraStrings.length - 1) {
				return "undefined";
			} else {
				return extraStrings[sidx];
			}
		}
	}

	/**
	 * Reads exactly 437 UTF strings in order, and any read failure propagates to the caller.
	 * Strings 225 to 239 become the categories' display names, paired with fixed English names.
	 */
	public final void loadStrings() throws IOException {
		DataInputStream is = null;
		InputStream ris = openResource("/strings_CS_eurotelpraha");
		is = new DataInputStream(ris);
		strings = new String[437];

		int i;
		for (i = 0; i < strings.length; ++i) {
			strings[i] = is.readUTF();
		}

		this.categories = new Category[15];
		this.categories[0] = new Category("Airport", this.getString((short) 225));
		this.categories[1] = new Category("City Centre", this.getString((short) 226));
		this.categories[2] = new Category("Ferry terminal", this.getString((short) 227));
		this.categories[3] = new Category("Hotel", this.getString((short) 228));
		this.categories[4] = new Category("Museum", this.getString((short) 229));
		this.categories[5] = new Category("Nightlife", this.getString((short) 230));
		this.categories[6] = new Category("Open parking area", this.getString((short) 231));
		this.categories[7] = new Category("Parking garage", this.getString((short) 232));
		this.categories[8] = new Category("Petrol station", this.getString((short) 233));
		this.categories[9] = new Category("Post office", this.getString((short) 234));
		this.categories[10] = new Category("Train Station", this.getString((short) 235));
		this.categories[11] = new Category("Rent a car", this.getString((short) 236));
		this.categories[12] = new Category("Restaurant", this.getString((short) 237));
		this.categories[13] = new Category("Shopping", this.getString((short) 238));
		this.categories[14] = new Category("Tourist information", this.getString((short) 239));
		SortUtil.sortArray(this.categories);
	}

	/**
	 * Loads the region on first request; later calls return the cached buffer.
	 */
	public final byte[] getGuideData(short i) {
		if (this.guideData[i] == null) {
			this.loadGuideData(i);
		}

		return this.guideData[i];
	}

	static {
		// Chooses the class whose getResourceAsStream opens every resource. If that class is not
		// found, the class of the caught exception is used instead.
		Class c;

		try {
			c = Class.forName("wmmg.MobileMapGuide");
		} catch (ClassNotFoundException e) {
			c = e.getClass();
		}

		resourceOwner = c;
	}

	/**
	 * Names start with "/", so they resolve from the resource root. Class.getResourceAsStream
	 * returns null for a missing resource.
	 */
	public static final InputStream openResource(String name) {
		return resourceOwner.getResourceAsStream( name );
	}
}
