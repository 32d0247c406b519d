/*
 * Holds one game level: it reads a tile map and a placement stream from Engine resource streams,
 * turns tile edge flags into merged, x-sorted wall segments, and then serves raycasts, camera
 * tracking, per-frame updates and painting. The code needs loadSlot(0, ...) before loadObjects,
 * update and unload; loadMap before buildGeometry; and loadObjects before buildGeometry if
 * triggers are to get their bounds. Most positions are 22.10 fixed point, so 1024 is one pixel,
 * while overlay, underlay and cursor positions are plain pixels. The raycast scratch arrays are
 * static, so all instances share them and each raycast overwrites the previous one's values.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

abstract class Level
{
	/**
	 * Static scratch buffers reused by every raycast. rayFrom and rayTo hold the ray, segFrom and
	 * segTo the segment under test, and hitPoint receives the two parameters that are checked
	 * against 0..1024.
	 */
	private static final int[] rayFrom = new int[2];
	private static final int[] rayTo = new int[2];
	private static final int[] segFrom = new int[2];
	private static final int[] segTo = new int[2];
	private static final int[] hitPoint = new int[2];
	private final int cellWidth = 16;
	private final int cellHeight = 16;
	// Cell size in 22.10 fixed point
	private final int cellWidthFixed = this.cellWidth << 10;
	private final int cellHeightFixed = this.cellHeight << 10;
	/**
	 * mapCols and mapRows come from the loadMap header. mapPixelWidth and mapPixelHeight are set
	 * only in buildGeometry, so getWidth, getHeight and the camera clamps read zero before that.
	 */
	private int mapCols;
	private int mapRows;
	private int mapPixelWidth;
	private int mapPixelHeight;
	/**
	 * One flag byte per tile type, indexed by tile value. Bits 0x1, 0x2, 0x4 and 0x8 give the
	 * right, left, bottom and top edges, and 0x10 and 0x20 the two diagonals. buildGeometry sets
	 * this to null.
	 */
	private byte[] tileFlags;
	/**
	 * Number of set edge bits over the whole map. loadMap counts them so that buildGeometry can
	 * size its arrays before merging.
	 */
	private int wallCount;
	/**
	 * Row-major, with index row * mapCols + col. Value 0 draws nothing and value t draws
	 * tileImages[t - 1].
	 */
	private byte[] tileMap;
	private Engine[] tileImages;
	private int cursorX;
	private int cursorY;
	private int shakeX;
	private int shakeY;
	private int camX;
	private int camY;
	private int startX;
	private int startY;
	/**
	 * Parallel item arrays, one entry per item record, with positions at cell centres in fixed
	 * point.
	 */
	private int[] itemX;
	private int[] itemY;
	private int[] itemType;
	private boolean[] itemBlocking;
	/**
	 * Overlay and underlay placements are parallel arrays of top-left pixel positions plus an
	 * index into slots. paintLevel paints underlays beneath the platforms, and paintOverlay paints
	 * overlays.
	 */
	private int[] overlayX;
	private int[] overlayY;
	private byte[] overlayIdx;
	private int[] underlayX;
	private int[] underlayY;
	private byte[] underlayIdx;
	private Platform[] entities = null;
	/**
	 * Parallel fixed-point wall arrays. After buildGeometry they are merged and sorted by wallX1
	 * ascending, and raycastWalls relies on that order.
	 */
	private int[] wallX1;
	private int[] wallY1;
	private int[] wallX2;
	private int[] wallY2;
	private int[] wallNormalX;
	private int[] wallNormalY;
	/**
	 * Index of the wall hit by the last raycastWalls call, or -1 if it hit nothing.
	 */
	private int hitIndex;
	private Event[] triggers;
	/**
	 * These four tables are parallel and indexed by slot. knownTypes[i] is the placement type
	 * drawn with slot i, slotIds[i] its resource group, slotFlags[i] the mode bits that allow
	 * loading it, and slotParams[i] the start argument.
	 */
	private static final int[] knownTypes = { 16 };
	private static int[] slotIds = { 20 };
	private static final int[] slotFlags = { 2 };
	private static final int[] slotParams = { 0 };
	/**
	 * Resource ids for tileImages, where entry t - 1 serves tile value t. A zero entry leaves that
	 * image null.
	 */
	private static final int[] tileImageIds = { 33554779, 0, 33554777, 33554778, 33554776, 0, 0, 33554775, 33554774, 0, 33554788,
			33554789, 33554790, 0, 0, 33554784, 0, 0, 33554783, 0, 0 };
	private Animator[] slots;
	private int[] slotWidths;
	private int[] slotHeights;
	/**
	 * paintSlots sets an entry when that slot was visible this frame. update clears it after
	 * deciding whether to advance the slot's animation.
	 */
	private boolean[] slotDrawn;
	private boolean effectActive;
	/**
	 * The strengths are the starting offsets in pixels. shakeRemaining counts down from 2000 in
	 * the same units as update's delta.
	 */
	private int shakeStrengthX;
	private int shakeStrengthY;
	private int shakeRemaining;

	abstract void prepare();

	public final int getCellWidthFixed()
	{
		return this.cellWidthFixed;
	}

	public final int getCellHeightFixed()
	{
		return this.cellHeightFixed;
	}

	public final int getWidth()
	{
		// Map width in pixels shifted into fixed point, zero until buildGeometry has run.
		return this.mapPixelWidth << 10;
	}

	public final int getHeight()
	{
		return this.mapPixelHeight << 10;
	}

	public final int getItemCount()
	{
		return this.itemType.length;
	}

	public final int getItemX(final int index)
	{
		return this.itemX[index];
	}

	public final int getItemY(final int index)
	{
		return this.itemY[index];
	}

	public final int getItemType(final int index)
	{
		return this.itemType[index];
	}

	public final int getWallX1(final int index)
	{
		return this.wallX1[index];
	}

	public final int getWallX2(final int index)
	{
		return this.wallX2[index];
	}

	public final int getWallY1(final int index)
	{
		return this.wallY1[index];
	}

	public final int getHitIndex()
	{
		return this.hitIndex;
	}

	public final boolean isFirstSlotDrawn()
	{
		return this.slotDrawn[0];
	}

	public Level()
	{
	}

	/**
	 * Releases every trigger and platform before dropping the arrays, and unloads the resource
	 * group of each slot that was loaded. slots must be non-null, so loadSlot(0, ...) has to have
	 * run first.
	 */
	public void unload()
	{
		this.tileFlags = null;
		this.tileMap = null;
		this.tileImages = null;
		this.itemX = null;
		this.itemY = null;
		this.itemType = null;
		this.itemBlocking = null;
		this.overlayX = null;
		this.overlayY = null;
		this.overlayIdx = null;
		this.underlayX = null;
		this.underlayY = null;
		this.underlayIdx = null;
		this.wallX1 = null;
		this.wallY1 = null;
		this.wallX2 = null;
		this.wallY2 = null;
		this.wallNormalX = null;
		this.wallNormalY = null;
		if (this.triggers != null)
		{
			for (int i = 0; i < this.triggers.length; ++i)
			{
				this.triggers[i].release();
				this.triggers[i] = null;
			}
		}
		this.triggers = null;
		if (this.entities != null)
		{
			for (int i = 0; i < this.entities.length; ++i)
			{
				this.entities[i].release();
				this.entities[i] = null;
			}
			this.entities = null;
		}
		for (int i = 0; i < Level.slotIds.length; ++i)
		{
			if (this.slots[i] != null)
			{
				Engine.unloadGroup(Level.slotIds[i], 0);
				this.slots[i] = null;
			}
		}
		this.slots = null;
		this.slotWidths = null;
		this.slotHeights = null;
		this.slotDrawn = null;
		Engine.releaseSprites();
	}

	public final int getStartX()
	{
		return this.startX;
	}

	public final int getStartY()
	{
		return this.startY;
	}

	public final int getCursorX()
	{
		return this.cursorX;
	}

	public final int getCursorY()
	{
		return this.cursorY;
	}

	/**
	 * Sets only the vertical offset, which raises the view by 25 px. updateShake overwrites it
	 * while a shake is active and clears it when the shake ends; with no shake it stays.
	 */
	public final void bumpCameraShake()
	{
		this.shakeY = 25;
	}

	public final int getCamX()
	{
		return this.camX;
	}

	public final int getCamY()
	{
		return this.camY;
	}

	public final boolean isEffectActive()
	{
		return this.effectActive;
	}

	/**
	 * Starts a 2000-unit decay and calls updateShake(0) at once, so the offsets equal the full
	 * strengths in the same frame.
	 */
	public final void startShake(final int strengthX, final int strengthY)
	{
		this.shakeStrengthX = strengthX;
		this.shakeX = strengthX;
		this.shakeStrengthY = strengthY;
		this.shakeY = strengthY;
		this.shakeRemaining = 2000;
		this.effectActive = true;
		this.updateShake(0);
	}

	/**
	 * Scales each strength linearly by the remaining time before subtracting delta: strength 8
	 * with 1000 left gives 8 * 1000 / 2000 = 4. When the time runs out, both offsets return to
	 * zero and effectActive clears.
	 */
	private void updateShake(final int delta)
	{
		if (!this.effectActive)
		{
			return;
		}
		this.shakeX = this.shakeStrengthX * this.shakeRemaining / 2000;
		this.shakeY = this.shakeStrengthY * this.shakeRemaining / 2000;
		this.shakeRemaining -= delta;
		if (this.shakeRemaining <= 0)
		{
			this.shakeY = 0;
			this.shakeX = 0;
			this.effectActive = false;
		}
	}

	/**
	 * Index 0 allocates the per-slot arrays, so it has to be the first call. A slot whose flag
	 * bits don't overlap mode stays null, and loadObjects then ignores placements of its type.
	 */
	public final void loadSlot(final int index, final int mode)
	{
		if (index == 0)
		{
			this.slots = new Animator[Level.slotIds.length];
			this.slotWidths = new int[Level.slotIds.length];
			this.slotHeights = new int[Level.slotIds.length];
			this.slotDrawn = new boolean[Level.slotIds.length];
		}
		if ((Level.slotFlags[index] & mode) == 0x0)
		{
			return;
		}
		Engine.loadGroup(Level.slotIds[index], 0);
		(this.slots[index] = new Animator(Level.slotIds[index], 0)).start(Level.slotParams[index], true);
		this.slots[index].computeBounds();
		// computeBounds fills the static Animator.bounds. Entries 4 and 5 are read as the slot's
		// width and height.
		final int[] bounds = Animator.bounds;
		// A width of exactly 1 counts as no usable graphic: the group is unloaded again and the
		// slot is left null.
		if (bounds[4] == 1)
		{
			Engine.unloadGroup(Level.slotIds[index], 0);
			this.slots[index] = null;
			return;
		}
		this.slotWidths[index] = bounds[4];
		this.slotHeights[index] = bounds[5];
		this.slotDrawn[index] = false;
	}

	public final void loadMap(final int id)
	{
		try
		{
			final DataInputStream in = Engine.openStream(id);
			try
			{
				// An 8-byte prefix is skipped unread. Columns and rows follow as little-endian
				// 16-bit values.
				in.skip(4L);
				in.skip(4L);
				this.mapCols = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
				this.mapRows = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
				// The tile type table is a count byte followed by 12-byte records. Only byte 10 of
				// each record, the edge flags, is kept.
				final int count = in.readUnsignedByte();
				this.tileFlags = new byte[count];
				for (int j = 0; j < count; ++j)
				{
					in.skip(10L);
					this.tileFlags[j] = (byte) in.readUnsignedByte();
					in.skip(1L);
				}
				// Reads tile values row-major and counts edge bits. Each bit counted here must
				// match one wall branch in buildGeometry, otherwise the wall arrays there would be
				// sized wrong.
				this.tileMap = new byte[this.mapCols * this.mapRows];
				this.wallCount = 0;
				int i = 0;
				int y = 0;
				while (y < this.mapRows)
				{
					for (int x = 0; x < this.mapCols; ++x, ++i)
					{
						this.tileMap[i] = (byte) in.readUnsignedByte();
						final byte flag = this.tileFlags[this.tileMap[i]];
						if ((flag & 0x8) != 0x0)
						{
							++this.wallCount;
						}
						if ((flag & 0x4) != 0x0)
						{
							++this.wallCount;
						}
						if ((flag & 0x2) != 0x0)
						{
							++this.wallCount;
						}
						if ((flag & 0x1) != 0x0)
						{
							++this.wallCount;
						}
						if ((flag & 0x10) != 0x0)
						{
							++this.wallCount;
						}
						if ((flag & 0x20) != 0x0)
						{
							++this.wallCount;
						}
					}
					++y;
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (final IOException e)
		{
			// Any IOException becomes a RuntimeException, and the finally block has already closed
			// the stream.
			throw new RuntimeException("Level::loadMap() failed");
		}
	}

	/**
	 * The block starts with its byte length, which is divided by the 10-byte record size, so 40
	 * bytes give 4 triggers. Each record holds a skipped byte, the type, a 16-bit cell x and y,
	 * p1, a skipped byte, p2 and a final skipped byte. Positions are cell corners in fixed point,
	 * so cell x 3 gives 3 * 16384 = 49152.
	 */
	private void loadTriggers(final DataInputStream in) throws IOException
	{
		final int recordSize = 10;
		final int count = (in.readUnsignedByte() + (in.readUnsignedByte() << 8)) / recordSize;
		this.triggers = new Event[count];
		for (int i = 0; i < count; ++i)
		{
			in.readUnsignedByte();
			final int type = in.readUnsignedByte();
			final int j = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
			final int k = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
			final int p1 = in.readUnsignedByte();
			in.readUnsignedByte();
			final int p2 = in.readUnsignedByte();
			this.triggers[i] = new Event(type, j * this.cellWidthFixed, k * this.cellHeightFixed, p1, p2);
			in.readUnsignedByte();
		}
	}

	/**
	 * Linear search of knownTypes, returning -1 when the type has no slot.
	 */
	private static final int findKnownIndex(final int type)
	{
		for (int i = 0; i < Level.knownTypes.length; ++i)
		{
			if (Level.knownTypes[i] == type)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads the sections in a fixed order that has to follow the stream layout exactly: items,
	 * polylines, static objects, two skipped blocks, triggers, two skipped blocks, slot and
	 * platform placements, and a final skipped block.
	 */
	public final void loadObjects(final int id)
	{
		try
		{
			final DataInputStream in = Engine.openStream(id);
			try
			{
				final int recordSize = 6;
				this.startY = -1;
				this.startX = -1;
				// Item records are 6 bytes: type, a skipped byte, then a 16-bit cell x and y. Each
				// position becomes the cell centre, so cell 2 gives 2 * 16384 + 8192 = 40960.
				final int count = (in.readUnsignedByte() + (in.readUnsignedByte() << 8)) / recordSize;
				this.itemX = new int[count];
				this.itemY = new int[count];
				this.itemType = new int[count];
				this.itemBlocking = new boolean[count];
				for (int i = 0; i < count; ++i)
				{
					final int type = in.readUnsignedByte();
					in.readUnsignedByte();
					final int j = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
					final int k = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
					this.itemType[i] = type;
					this.itemX[i] = j * this.cellWidthFixed + (this.cellWidthFixed >> 1);
					this.itemY[i] = k * this.cellHeightFixed + (this.cellHeightFixed >> 1);
					// Type 0 and every type from 200 up are marked blocking. Type 0 also sets the
					// start position, and the last such record wins.
					this.itemBlocking[i] = (type == 0 || type >= 200);
					if (type == 0)
					{
						this.startX = this.itemX[i];
						this.startY = this.itemY[i];
					}
				}
				// Without a type-0 record, startX stays -1 and loading fails with a
				// RuntimeException that passes through unwrapped after the stream closes.
				if (this.startX < 0)
				{
					throw new RuntimeException();
				}
				// Polylines arrive as a count byte, then one point-count byte per polyline, and
				// only then all the points. That is why every array is allocated before any
				// coordinate is read. Points become cell-centre fixed-point values and are later
				// handed to each Platform.
				final Polyline[] lines = new Polyline[in.readUnsignedByte()];
				for (int i = 0; i < lines.length; ++i)
				{
					final int n = in.readUnsignedByte();
					lines[i] = new Polyline();
					lines[i].xs = new int[n];
					lines[i].ys = new int[n];
				}
				for (int i = 0; i < lines.length; ++i)
				{
					for (int j = 0; j < lines[i].xs.length; ++j)
					{
						final int xLo = in.readUnsignedByte();
						final int xHi = in.readUnsignedByte();
						lines[i].xs[j] = this.cellWidthFixed * (xLo + (xHi << 8)) + (this.cellWidthFixed >> 1);
						final int yLo = in.readUnsignedByte();
						final int yHi = in.readUnsignedByte();
						lines[i].ys[j] = this.cellHeightFixed * (yLo + (yHi << 8)) + (this.cellHeightFixed >> 1);
					}
				}
				// Static object records use the same 6-byte layout. The cell centre is computed in
				// pixels and then shifted, which gives the same value as the fixed-point form used
				// for items. Engine.sortObjects runs once, after every object is spawned.
				final int numObjects = (in.readUnsignedByte() + (in.readUnsignedByte() << 8)) / recordSize;
				Engine.initObjects(numObjects);
				for (int i = 0; i < numObjects; ++i)
				{
					final int imageId = in.readUnsignedByte();
					in.readUnsignedByte();
					final int xLo = in.readUnsignedByte();
					final int xHi = in.readUnsignedByte();
					final int j = this.cellWidth * (xLo + (xHi << 8)) + (this.cellWidth >> 1);
					final int yLo = in.readUnsignedByte();
					final int yHi = in.readUnsignedByte();
					final int k = this.cellHeight * (yLo + (yHi << 8)) + (this.cellHeight >> 1);
					Engine.spawnObject(i, imageId, j << 10, k << 10);
				}
				Engine.sortObjects();
				in.skip(in.readUnsignedByte() + (in.readUnsignedByte() << 8));
				in.skip(in.readUnsignedByte() + (in.readUnsignedByte() << 8));
				// loadTriggers has to consume exactly its block so that the length-prefixed skips
				// after it stay aligned.
				this.loadTriggers(in);
				in.skip(in.readUnsignedByte() + (in.readUnsignedByte() << 8));
				in.skip(in.readUnsignedByte() + (in.readUnsignedByte() << 8));
				// Placements are buffered and scanned twice. The first pass only counts platforms,
				// underlays and overlays so each array can be allocated at its exact size, and the
				// second pass fills them. Records whose type is neither a platform nor a loaded
				// slot are dropped in both passes.
				final int rawSize = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
				final int size = rawSize / recordSize;
				final int[] buffer = new int[rawSize];
				int overlayCount = 0;
				int underlayCount = 0;
				int platformCount = 0;
				for (int k = 0; k < size; ++k)
				{
					final int offset = k * recordSize;
					buffer[offset] = in.readUnsignedByte();
					buffer[offset + 1] = in.readUnsignedByte();
					buffer[offset + 2] = in.readUnsignedByte();
					buffer[offset + 3] = in.readUnsignedByte();
					buffer[offset + 4] = in.readUnsignedByte();
					buffer[offset + 5] = in.readUnsignedByte();
					final int type = buffer[offset];
					if (Platform.isPlatformType(type))
					{
						++platformCount;
					}
					else
					{
						final int index;
						if ((index = findKnownIndex(type)) >= 0 && this.slots[index] != null)
						{
							// Byte 1 of a placement chooses the layer: zero puts it under the
							// platforms, and any other value puts it over them.
							if (buffer[offset + 1] == 0)
							{
								++underlayCount;
							}
							else
							{
								++overlayCount;
							}
						}
					}
				}
				this.overlayX = new int[overlayCount];
				this.overlayY = new int[overlayCount];
				this.overlayIdx = new byte[overlayCount];
				this.underlayX = new int[underlayCount];
				this.underlayY = new int[underlayCount];
				this.underlayIdx = new byte[underlayCount];
				this.entities = new Platform[platformCount];
				// platformCount is reset to zero and reused as the fill index for entities, while
				// j fills overlays and k fills underlays.
				int j = platformCount = 0;
				int k = 0;
				for (int record = 0; record < size; ++record)
				{
					final int offset = record * recordSize;
					final int rawX = buffer[offset + 2] + (buffer[offset + 3] << 8);
					final int rawY = buffer[offset + 4] + (buffer[offset + 5] << 8);
					// Placement coordinates are in half pixels, so rawX 200 becomes pixel 100.
					final int cx = rawX / 2;
					final int cy = rawY / 2;
					final int type = buffer[offset];
					if (Platform.isPlatformType(type))
					{
						this.entities[platformCount++] = new Platform(type, cx << 10, cy << 10, lines, this.cellWidthFixed, this.cellHeightFixed);
					}
					else
					{
						final int index;
						if ((index = findKnownIndex(type)) >= 0 && this.slots[index] != null)
						{
							// Slot graphics are centred on the placement: with cx 100 and a slot
							// width of 32, the stored left edge is 100 - 16 = 84.
							final int ox = cx - (this.slotWidths[index] >> 1);
							final int oy = cy - (this.slotHeights[index] >> 1);
							if (buffer[offset + 1] == 0)
							{
								this.underlayIdx[k] = (byte) index;
								this.underlayX[k] = ox;
								this.underlayY[k] = oy;
								++k;
							}
							else
							{
								this.overlayIdx[j] = (byte) index;
								this.overlayX[j] = ox;
								this.overlayY[j] = oy;
								++j;
							}
						}
					}
				}
				in.skip(in.readUnsignedByte() + (in.readUnsignedByte() << 8));
			}
			finally
			{
				in.close();
			}
		}
		catch (final IOException e)
		{
			throw new RuntimeException("Level::loadObjects() failed");
		}
	}

	/**
	 * Builds one image per non-zero id from the bytes returned by Engine.loadBytes.
	 */
	public final void loadTileImages()
	{
		this.tileImages = new Engine[Level.tileImageIds.length];
		for (int i = 0; i < Level.tileImageIds.length; ++i)
		{
			this.tileImages[i] = ((Level.tileImageIds[i] == 0) ? null : new Engine(Engine.loadBytes(Level.tileImageIds[i])));
		}
	}

	/**
	 * Must run after loadMap, because it consumes tileFlags and then drops them. Builds one
	 * segment per set edge bit, in the same order counted during loading. Each normal is a unit
	 * vector where 1024 means 1.
	 */
	protected final void buildGeometry(final boolean hasExtraWalls, final Wall[] extras)
	{
		// The map size in pixels is set here, so getWidth, getHeight and updateCamera's clamps
		// depend on this method having run.
		this.mapPixelWidth = this.mapCols * this.cellWidth;
		this.mapPixelHeight = this.mapRows * this.cellHeight;
		Engine.initSprites(1);
		final int expected = this.wallCount;
		this.wallX1 = new int[expected];
		this.wallY1 = new int[expected];
		this.wallX2 = new int[expected];
		this.wallY2 = new int[expected];
		this.wallNormalX = new int[expected];
		this.wallNormalY = new int[expected];
		int x = 0;
		// Rows start 3072 fixed units (3 px) down, so every wall sits 3 px below its cell's grid
		// line, while x starts at 0.
		int y = 3072;
		int tileIndex = 0;
		int i = 0;
		int cellY = 0;
		while (cellY < this.mapRows)
		{
			// x advances one cell per column and is reset to 0 after each row, while tileIndex
			// walks tileMap row-major.
			for (int cellX = 0; cellX < this.mapCols; ++cellX, x += this.cellWidthFixed, ++tileIndex)
			{
				final int flag = this.tileFlags[this.tileMap[tileIndex]];
				// Each set bit adds one segment at index i. Because loadMap counted the same six
				// bits, i ends equal to wallCount.
				if ((flag & 0x8) != 0x0)
				{
					this.wallX1[i] = x;
					this.wallY1[i] = y;
					this.wallX2[i] = x + this.cellWidthFixed;
					this.wallY2[i] = y;
					this.wallNormalX[i] = 0;
					this.wallNormalY[i] = -1024;
					++i;
				}
				if ((flag & 0x4) != 0x0)
				{
					this.wallX1[i] = x;
					this.wallY1[i] = y + this.cellHeightFixed;
					this.wallX2[i] = x + this.cellWidthFixed;
					this.wallY2[i] = y + this.cellHeightFixed;
					this.wallNormalX[i] = 0;
					this.wallNormalY[i] = 1024;
					++i;
				}
				if ((flag & 0x2) != 0x0)
				{
					this.wallX1[i] = x;
					this.wallY1[i] = y;
					this.wallX2[i] = x;
					this.wallY2[i] = y + this.cellHeightFixed;
					this.wallNormalX[i] = -1024;
					this.wallNormalY[i] = 0;
					++i;
				}
				if ((flag & 0x1) != 0x0)
				{
					this.wallX1[i] = x + this.cellWidthFixed;
					this.wallY1[i] = y;
					this.wallX2[i] = x + this.cellWidthFixed;
					this.wallY2[i] = y + this.cellHeightFixed;
					this.wallNormalX[i] = 1024;
					this.wallNormalY[i] = 0;
					++i;
				}
				// Diagonal walls. Both normal components go through Engine.scale, so their
				// length matches the axis normals.
				if ((flag & 0x10) != 0x0)
				{
					// Bit 0x10 runs from bottom-left to top-right and bit 0x20 from top-left to
					// bottom-right. Both normals have a negative y.
					this.wallX1[i] = x;
					this.wallY1[i] = y + this.cellHeightFixed;
					this.wallX2[i] = x + this.cellWidthFixed;
					this.wallY2[i] = y;
					this.wallNormalX[i] = Engine.scale(-1024);
					this.wallNormalY[i] = Engine.scale(-1024);
					++i;
				}
				if ((flag & 0x20) != 0x0)
				{
					this.wallX1[i] = x;
					this.wallY1[i] = y;
					this.wallX2[i] = x + this.cellWidthFixed;
					this.wallY2[i] = y + this.cellHeightFixed;
					this.wallNormalX[i] = Engine.scale(1024);
					this.wallNormalY[i] = Engine.scale(-1024);
					++i;
				}
			}
			++cellY;
			y += this.cellHeightFixed;
			x = 0;
		}
		// tileFlags is dropped here, so buildGeometry cannot run twice on one load.
		this.tileFlags = null;
		// Join touching wall segments that share the same normal
		final int segmentCount = i;
		int mergedCount = 0;
		// cellX and cellY, like x and y, are reused from here on as plain temporaries for the
		// other segment's start.
		int cellX;
		for (int j = 0; j < segmentCount; ++j)
		{
			// A wallX1 of -1 marks a segment that has already been absorbed. Real coordinates are
			// never negative, so this test skips only removed entries.
			if ((x = this.wallX1[j]) >= 0)
			{
				y = this.wallY1[j];
				int x2 = this.wallX2[j];
				int y2 = this.wallY2[j];
				final int nx = this.wallNormalX[j];
				final int ny = this.wallNormalY[j];
				// Each later segment with an identical normal is tested against the running ends.
				// If it starts where j ends, j's end moves to its end; if it ends where j starts,
				// j's start moves back to its start. Because x, y, x2 and y2 are updated as it
				// goes, one pass chains cells: tops (0,3072)-(16384,3072) and
				// (16384,3072)-(32768,3072) become (0,3072)-(32768,3072).
				for (i = j + 1; i < segmentCount; ++i)
				{
					if ((cellX = this.wallX1[i]) >= 0)
					{
						cellY = this.wallY1[i];
						final int cellX2 = this.wallX2[i];
						final int cellY2 = this.wallY2[i];
						if (nx != this.wallNormalX[i] || ny != this.wallNormalY[i])
						{
							continue;
						}
						if (cellX == x2 && cellY == y2)
						{
							this.wallX1[i] = -1;
							x2 = cellX2;
							y2 = cellY2;
							this.wallX2[j] = x2;
							this.wallY2[j] = y2;
							++mergedCount;
						}
						else
						{
							if (cellX2 != x || cellY2 != y)
							{
								continue;
							}
							this.wallX1[i] = -1;
							x = cellX;
							y = cellY;
							this.wallX1[j] = x;
							this.wallY1[j] = y;
							++mergedCount;
						}
					}
				}
			}
		}
		// mergedCount counts the segments absorbed, so the survivors fit exactly.
		final int newCount = segmentCount - mergedCount;
		final int[] wx1 = new int[newCount];
		final int[] wy1 = new int[newCount];
		final int[] wx2 = new int[newCount];
		final int[] wy2 = new int[newCount];
		final int[] nx2 = new int[newCount];
		final int[] ny2 = new int[newCount];
		// Copies the surviving segments in their original order.
		int out = 0;
		for (i = 0; i < segmentCount; ++i)
		{
			if (this.wallX1[i] >= 0)
			{
				wx1[out] = this.wallX1[i];
				wy1[out] = this.wallY1[i];
				wx2[out] = this.wallX2[i];
				wy2[out] = this.wallY2[i];
				nx2[out] = this.wallNormalX[i];
				ny2[out] = this.wallNormalY[i];
				++out;
			}
		}
		this.wallX1 = null;
		this.wallY1 = null;
		this.wallX2 = null;
		this.wallY2 = null;
		this.wallNormalX = null;
		this.wallNormalY = null;
		this.wallX1 = wx1;
		this.wallY1 = wy1;
		this.wallX2 = wx2;
		this.wallY2 = wy2;
		this.wallNormalX = nx2;
		this.wallNormalY = ny2;
		// Sort walls by their start x so raycasts can limit the search range
		for (i = 0; i < this.wallX1.length; ++i)
		{
			// Selection sort. minX starts at -1 so that the first entry of each range is taken,
			// and all six arrays receive the same index pair so a wall's coordinates and normal
			// stay together.
			int minX = -1;
			int minIdx = -1;
			for (int j = i; j < this.wallX1.length; ++j)
			{
				if (minX < 0 || this.wallX1[j] < minX)
				{
					minX = this.wallX1[j];
					minIdx = j;
				}
			}
			if (minIdx >= 0)
			{
				MenuItem.swap(this.wallX1, i, minIdx);
				MenuItem.swap(this.wallY1, i, minIdx);
				MenuItem.swap(this.wallX2, i, minIdx);
				MenuItem.swap(this.wallY2, i, minIdx);
				MenuItem.swap(this.wallNormalX, i, minIdx);
				MenuItem.swap(this.wallNormalY, i, minIdx);
			}
		}
		// Clears any shake. Then, now that walls exist, every trigger computes its bounds against
		// this level.
		this.shakeX = (this.shakeY = 0);
		this.effectActive = false;
		if (this.triggers != null)
		{
			for (int j = 0; j < this.triggers.length; ++j)
			{
				this.triggers[j].updateBounds(this, null);
			}
		}
	}

	/**
	 * Places the target at half the screen width plus shakeX across and half the height plus 25
	 * plus shakeY down, in pixels, then clamps. With a 240x320 screen, a target at (1000<<10,
	 * 500<<10) and no shake, camX = (1000 - 120) << 10 and camY = (500 - 185) << 10.
	 */
	public final void updateCamera(final int targetX, final int targetY)
	{
		this.camX = targetX - ((Engine.screenW >> 1) + this.shakeX << 10);
		this.camY = targetY - ((Engine.screenH >> 1) + 25 + this.shakeY << 10);
		if (this.camX < 0)
		{
			this.camX = 0;
		}
		// camX is clamped at both ends but camY only from above, so camY can go negative near the
		// top, which paintLevel handles. When the map is narrower than the screen, the upper clamp
		// runs last and its value stands.
		if (this.camX > this.mapPixelWidth - Engine.screenW << 10)
		{
			this.camX = this.mapPixelWidth - Engine.screenW << 10;
		}
		if (this.camY > this.mapPixelHeight - Engine.screenH << 10)
		{
			this.camY = this.mapPixelHeight - Engine.screenH << 10;
		}
		// The cursor is the target's on-screen position in whole pixels.
		this.cursorX = targetX - this.camX >> 10;
		this.cursorY = targetY - this.camY >> 10;
	}

	/**
	 * Keeps the hit with the smallest ray parameter, which is the one nearest the origin.
	 * outIntersection needs at least four entries: hit x, hit y, then the wall normal. With no hit
	 * it returns false, hitIndex is -1 and outIntersection is left untouched.
	 */
	public final boolean raycastWalls(final int originX, final int originY, final int farX, final int farY, final int[] outIntersection)
	{
		int lo;
		int hi;
		if (originX < farX)
		{
			lo = originX;
			hi = farX;
		}
		else
		{
			lo = farX;
			hi = originX;
		}
		int bestEndpoint = -1;
		Level.rayFrom[0] = originX;
		Level.rayFrom[1] = originY;
		Level.rayTo[0] = farX;
		Level.rayTo[1] = farY;
		// Because walls are sorted by wallX1, every wall after end starts to the right of the
		// ray's x range. start skips leading walls whose right end lies left of that range. Walls
		// between start and end that don't overlap simply fail the intersection test.
		int start = 0;
		while (start < this.wallX1.length && this.wallX2[start] < lo)
		{
			++start;
		}
		int end = 0;
		while (end < this.wallX1.length && this.wallX1[end] <= hi)
		{
			++end;
		}
		--end;
		this.hitIndex = -1;
		for (int i = start; i <= end; ++i)
		{
			Level.segFrom[0] = this.wallX1[i];
			Level.segTo[0] = this.wallX2[i];
			Level.segFrom[1] = this.wallY1[i];
			Level.segTo[1] = this.wallY2[i];
			// hitPoint[0] is the position along the ray and hitPoint[1] the position along the
			// wall, both with 1024 meaning the far end. Both must lie in 0..1024 for the two
			// segments to actually cross.
			if (Engine.intersect(Level.hitPoint, Level.rayFrom, Level.rayTo, Level.segFrom, Level.segTo)
					&& Level.hitPoint[0] >= 0 && Level.hitPoint[0] <= 1024 && Level.hitPoint[1] >= 0 && Level.hitPoint[1] <= 1024
					&& (bestEndpoint < 0 || Level.hitPoint[0] < bestEndpoint))
			{
				bestEndpoint = Level.hitPoint[0];
				// The hit point is interpolated along the wall: a wall from x 0 to 16384 with
				// hitPoint[1] 512 gives 0 + (512 * 16384 >> 10) = 8192.
				outIntersection[0] = Level.segFrom[0] + (Level.hitPoint[1] * (Level.segTo[0] - Level.segFrom[0]) >> 10);
				outIntersection[1] = Level.segFrom[1] + (Level.hitPoint[1] * (Level.segTo[1] - Level.segFrom[1]) >> 10);
				outIntersection[2] = this.wallNormalX[i];
				outIntersection[3] = this.wallNormalY[i];
				this.hitIndex = i;
			}
		}
		if (bestEndpoint >= 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the first platform in array order whose bounds segment the ray crosses, which is not
	 * necessarily the nearest one, and always reports an upward normal (0, -1024). Before each
	 * test, the ray's far end is shifted by minus that platform's offset while the origin is not.
	 * Returns null when there are no platforms or no hit.
	 */
	public final Platform raycastEntities(final int originX, final int originY, final int farX, final int farY, final int[] outIntersection)
	{
		if (this.entities == null)
		{
			return null;
		}
		int lo;
		int hi;
		if (originX < farX)
		{
			lo = originX;
			hi = farX;
		}
		else
		{
			lo = farX;
			hi = originX;
		}
		Level.rayFrom[0] = originX;
		Level.rayFrom[1] = originY;
		for (int i = 0; i < this.entities.length; ++i)
		{
			this.entities[i].getBounds(Level.segFrom, Level.segTo);
			Level.rayTo[0] = farX - this.entities[i].getOffsetX();
			Level.rayTo[1] = farY - this.entities[i].getOffsetY();
			// A quick reject on x overlap between the ray's range and the bounds segment runs
			// before the full intersection.
			if (Level.segFrom[0] <= hi && Level.segTo[0] >= lo
					&& Engine.intersect(Level.hitPoint, Level.rayFrom, Level.rayTo, Level.segFrom, Level.segTo) && Level.hitPoint[0] >= 0
					&& Level.hitPoint[0] <= 1024 && Level.hitPoint[1] >= 0 && Level.hitPoint[1] <= 1024)
			{
				outIntersection[0] = Level.segFrom[0] + (Level.hitPoint[1] * (Level.segTo[0] - Level.segFrom[0]) >> 10);
				outIntersection[1] = Level.segFrom[1] + (Level.hitPoint[1] * (Level.segTo[1] - Level.segFrom[1]) >> 10);
				outIntersection[2] = 0;
				outIntersection[3] = -1024;
				return this.entities[i];
			}
		}
		return null;
	}

	/**
	 * Stops at the first object that Engine.hitObject reports as hit, suspends that object and
	 * returns the hit result. -1 means no object was hit.
	 */
	public static int hitTestObjects(final int originX, final int originY, final int farX, final int farY)
	{
		for (int i = 0; i < Engine.getObjectCount(); ++i)
		{
			int result;
			if ((result = Engine.hitObject(i, originX, originY, farX, farY)) != -1)
			{
				Engine.suspendObject(i);
				return result;
			}
		}
		return -1;
	}

	/**
	 * Runs per frame in this order: objects, platforms, slot animations, shake, triggers, then
	 * sprites. A slot animation advances only if paintSlots drew it since the last update, so
	 * off-screen slots stay frozen, and the flag is cleared either way.
	 */
	public void update(final MenuItem ui, final Actor actor, final int delta)
	{
		Engine.tickObjects(delta);
		if (this.entities != null)
		{
			for (int i = 0; i < this.entities.length; ++i)
			{
				this.entities[i].tick(delta);
			}
		}
		for (int i = 0; i < Level.slotIds.length; ++i)
		{
			if (this.slotDrawn[i])
			{
				this.slots[i].advance(delta);
			}
			this.slotDrawn[i] = false;
		}
		this.updateShake(delta);
		if (this.triggers != null)
		{
			for (int i = 0; i < this.triggers.length; ++i)
			{
				this.triggers[i].update(ui, this, actor, delta);
			}
		}
		Engine.tickSprites(delta);
	}

	/**
	 * Converts stored pixel positions to screen space and draws only placements whose rectangle
	 * touches the screen, marking that slot as drawn for update.
	 */
	private final void paintSlots(final Graphics g, final int[] xs, final int[] ys, final byte[] idx)
	{
		for (int i = 0; i < idx.length; ++i)
		{
			final int sx = xs[i] - (this.camX >> 10);
			final int sy = ys[i] - (this.camY >> 10);
			final byte j = idx[i];
			if (sx >= -this.slotWidths[j] && sx <= Engine.screenW && sy >= -this.slotHeights[j] && sy <= Engine.screenH)
			{
				this.slotDrawn[j] = true;
				this.slots[j].draw(g, sx, sy);
			}
		}
	}

	/**
	 * Draws the visible tile window, then the underlay slots, then the platforms. paintOverlay
	 * draws what goes on top of these.
	 */
	protected final void paintLevel(final Graphics g, final int mask, final Animator anim)
	{
		int startCol;
		// startCol is the first visible column and drawX its screen x, which is zero or negative.
		// With camX 20480 (20 px), startCol is 1 and drawX is 16 - 20 = -4.
		final int drawX = (startCol = this.camX / this.cellWidthFixed) * this.cellWidth - (this.camX >> 10);
		int startRow;
		int drawY;
		if (this.camY >= 0)
		{
			drawY = (startRow = this.camY / this.cellHeightFixed) * this.cellHeight - (this.camY >> 10);
		}
		else
		{
			// A negative camY leaves a blank band at the top: drawing starts at row 0, placed
			// -(camY >> 10) pixels down.
			startRow = 0;
			drawY = -(this.camY >> 10);
		}
		int tileIndex = startRow * this.mapCols;
		while (drawY < Engine.screenH)
		{
			int dx = drawX;
			int col = startCol;
			while (dx < Engine.screenW)
			{
				final byte tile = this.tileMap[col + tileIndex];
				// Tile 0 draws nothing; the tile value mask draws the animator.
				if (tile == mask)
				{
					anim.draw(g, dx, drawY);
				}
				else if (tile > 0)
				{
					this.tileImages[tile - 1].draw(g, dx, drawY);
				}
				dx += this.cellWidth;
				++col;
			}
			drawY += this.cellHeight;
			tileIndex += this.mapCols;
		}
		this.paintSlots(g, this.underlayX, this.underlayY, this.underlayIdx);
		if (this.entities != null)
		{
			for (int i = 0; i < this.entities.length; ++i)
			{
				this.entities[i].paint(g, this.camX, this.camY);
			}
		}
	}

	/**
	 * Draws overlay slots, then static objects, then sprites, each offset by the camera.
	 */
	public final void paintOverlay(final Graphics g)
	{
		this.paintSlots(g, this.overlayX, this.overlayY, this.overlayIdx);
		Engine.drawObjects(g, this.camX, this.camY);
		Engine.drawSprites(g, this.camX, this.camY);
	}

	/**
	 * Returns the first non-null result of a trigger's findHitTarget, which need not be that
	 * trigger itself.
	 */
	public final Event findTriggerAt(final int x, final int y, final int sizeX, final int sizeY)
	{
		if (this.triggers != null)
		{
			for (int index = 0; index < this.triggers.length; ++index)
			{
				final Event t;
				if ((t = this.triggers[index].findHitTarget(x, y, sizeX, sizeY)) != null)
				{
					return t;
				}
			}
		}
		return null;
	}

	public final void paintTriggers(final Graphics g)
	{
		if (this.triggers != null)
		{
			for (int index = 0; index < this.triggers.length; ++index)
			{
				this.triggers[index].paint(g, this.camX, this.camY);
			}
		}
	}

	/**
	 * Finds the smallest posX among type-7 triggers. The search starts from the map width in fixed
	 * point, so a trigger at or beyond it is never chosen, and ties keep the earlier trigger.
	 */
	public final Event findNearestType7Trigger(final int y)
	{
		int bestX = this.mapPixelWidth << 10;
		Event best = null;
		if (this.triggers != null)
		{
			for (int index = 0; index < this.triggers.length; ++index)
			{
				if (this.triggers[index].getType() == 7)
				{
					final int posX;
					if ((posX = this.triggers[index].getPosX()) < bestX)
					{
						bestX = posX;
						best = this.triggers[index];
					}
				}
			}
		}
		return best;
	}

	/**
	 * Finds the largest posY among type-9 triggers. The search starts from -1, and ties keep the
	 * earlier trigger.
	 */
	public final Event findFarthestType9Trigger(final int y)
	{
		int bestY = -1;
		Event best = null;
		if (this.triggers != null)
		{
			for (int index = 0; index < this.triggers.length; ++index)
			{
				if (this.triggers[index].getType() == 9)
				{
					final int posY;
					if ((posY = this.triggers[index].getPosY()) > bestY)
					{
						bestY = posY;
						best = this.triggers[index];
					}
				}
			}
		}
		return best;
	}

	/**
	 * Counts the type-6 triggers, giving zero when there are none or no trigger array exists.
	 */
	public final int countType6Triggers(final int y)
	{
		int count = 0;
		if (this.triggers != null)
		{
			for (int index = 0; index < this.triggers.length; ++index)
			{
				if (this.triggers[index].getType() == 6)
				{
					++count;
				}
			}
		}
		return count;
	}
}
