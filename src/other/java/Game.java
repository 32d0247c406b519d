/*
 * Keeps static tables that map 980 entry indices onto 427 shared Sprites, plus per-group data
 * loaded on demand. loadTables reads the header stream once, and loadBlock reads a group's stream
 * on first use. For a block, loadBlock walks its bitmask of indices in two passes: the first marks
 * which resources need images and opens a Settings batch, and the second loads and key-mixes each
 * resource into its Sprite before closing the batch. unloadBlock clears the slot bits of Sprites
 * no longer named by any loaded block, and drops a group's data when none of its blocks stay
 * loaded. Several indices can share one Sprite through entryIndex.
 */
import java.io.DataInputStream;

public final class Game {
    static short[][] groupXs;
    static short[][] groupYs;
    static byte[][] pointCounts;
    static short[][][] pointIds;
    static int[][][] pointValues;
    static int[][][] altValues;
    /**
     * One byte per block of each group, read right after that block's bitmask.
     */
    static byte[]            extraFlags[];

    
    /**
     * Indexed by shared entry, 0 to 426. The code serves both as a bit position in loadBlock's
     * request set and as the input to computeId.
     */
    private static short[]   entryCodes;
    private static Sprite[]  entries; 
    private static byte[]    entryKeys;
    /**
     * Maps each of the 980 indices to one of the 427 shared entries.
     */
    private static short[]   entryIndex;
    /**
     * One byte per index. Bit 0x04 swaps width and height in getPackedValue, and the value plus 24
     * selects the bit in Sprite.slotMask.
     */
    private static byte[]    entrySlots;   
    private static byte[][]  keys; 
    private static short[]   groupSizes;
    private static short[]   groupCounts;
    private static boolean[] loaded;
    private static short[]   groupLengths;
    private static short[]   altCounts;
    private static short[][] altIds;
    static short[][][] altXs;
    private static byte      extraCounts[];
    /**
     * Marks which blocks of each group are loaded. The group's data is dropped once all of them
     * are false.
     */
    private static boolean   extraLoaded[][];
    /**
     * Per-block bitmask over the 980 indices, laid out in the header format noted in loadBlock.
     */
    private static byte      extraRows[][][]; 
    
    private static void setEntry(int i, Sprite s) {
        entries[entryIndex[i]] = s;
    }

    /**
     * With generate set, a missing Sprite is created and stored, so every index sharing that entry
     * sees it.
     */
    static Sprite getEntry(int i, boolean generate) {
        Sprite s = entries[entryIndex[i]];

        if(generate && s == null) {
            s = new Sprite();
            setEntry(i, s);
        }

        return s;
    }

    /**
     * Puts the first dimension in the high 16 bits and the second in the low 16. Example: width
     * 32, height 16, no 0x04 flag gives 0x200010. The entry is expected to exist.
     */
    static int getPackedValue(int i) {
        Sprite s = getEntry(i, false);
        byte   f = entrySlots[i];
        int    x, y;

        if((f & 0x04) == 0) {
            x = s.getWidth();
            y = s.getHeight();
        } else {
            x = s.getHeight();
            y = s.getWidth();
        }

        return (x << 16) | y;
    }

    static byte getFlags(int i) {
        return entrySlots[i];
    }

    /**
     * Subtracts group sizes until the remainder fits, then adds the group number shifted by 16 and
     * a fixed base. Example: if groupSizes[0] is 100, index 130 lands in group 1 and gives 130 +
     * 65536 + base.
     */
    private static int computeId(int i) {
        int  j;
        int  k;

        k = 0;
        j = i;

        // Finds the group that index i falls into.
        while(j >= groupSizes[k]) {
            j -= groupSizes[k];
            k++;
        }

        return i + (k << 16) + 571015843;
    }

    public static void loadTables() {
        // The tables load only once; later calls return at once.
        if(loaded != null) {
            return;
        }

        try {
            DataInputStream dio =	Settings.openStream(50332252);
            Settings.releaseResource(50332252);
            short           i, j;
            short           count;
            keys            = new byte[4][];

            for(i = 0; i < 4; i++) {
                // Each key is read as a short length followed by that many bytes.
                keys[i] = new byte[dio.readShort()];
                dio.read(keys[i]);
            }

            groupSizes = new short[23];

            for(i = 0; i < 23; i++) {
                groupSizes[i] = dio.readShort();
            }

            entryCodes  = new short[427];
            entryKeys     = new byte[427];
            entries  = new Sprite[427];

            for(i = 0; i < 427; i++) {
                entryCodes[i]  = dio.readShort();
                entryKeys[i] = dio.readByte();
            }

            entryIndex    = new short[980]; 
            entrySlots = new byte[980];

            for(i = 0; i < 980; i++) {
                entryIndex[i]    = dio.readShort();
                entrySlots[i] = dio.readByte();
            }

            groupCounts = new short[4];
            groupXs  = new short[4][];
            groupYs  = new short[4][];

            for(i = 0; i < 4; i++) {
                count             = dio.readShort();
                groupCounts[i] = count;
                groupXs[i]     = new short[count];
                groupYs[i]     = new short[count];

                for(j = 0; j < count; j++) {
                    groupXs[i][j] = dio.readShort();
                    groupYs[i][j] = dio.readShort();
                }
            }

            // Only allocated here for 70 groups; loadBlock fills them.
            loaded               	 = new boolean[70];
            groupLengths        	 = new short[70];
            pointCounts          = new byte[70][];
            pointIds             = new short[70][][];
            pointValues          = new int[70][][];
            altCounts        = new short[70];
            altIds           = new short[70][];
            altXs            = new short[70][][];
            altValues        = new int[70][][];
            extraCounts     = new byte[70];
            extraLoaded = new boolean[70][];
            extraRows   = new byte[70][][];
            extraFlags     = new byte[70][];
            dio.close();
        } catch(Exception e) {
        }
    }

    public static void loadBlock(int groupId, int blockId) {
        try {
            DataInputStream dio;
            int i, k, m, n;
            int j, s, f;
            int j2;

            // A group's stream is read the first time one of its blocks loads, and again after a
            // failed read.
            if(loaded[groupId] == false) {
                dio = Settings.openStream(50332253 + groupId);
                Settings.releaseResource(50332253 + groupId);

                j = dio.readShort();
                groupLengths[groupId] = (short) j;
                pointCounts[groupId] = new byte[j];
                pointIds[groupId] = new short[j][];
                pointValues[groupId] = new int[j][];

                for(i = 0; i < j; i++) {
                    f = dio.readByte();
                    pointCounts[groupId][i] = (byte) f;
                    pointIds[groupId][i] = new short[f];
                    pointValues[groupId][i] = new int[f];

                    for(s = 0; s < f; s++) {
                        pointIds[groupId][i][s] = dio.readShort();
                        // The high short forms the top half. The low short is masked to stop sign
                        // extension: m=2, n=-1 gives 0x0002FFFF.
                        m = dio.readShort();
                        n = 0xFFFF & dio.readShort();
                        pointValues[groupId][i][s] = (m << 16) | n;
                    }
                }

                k = dio.readShort();
                altCounts[groupId] = (short) k;
                altIds[groupId] = new short[k];
                altXs[groupId] = new short[k][];
                altValues[groupId] = new int[k][];

                for(i = 0; i < k; i++) {
                    s = dio.readByte();
                    altIds[groupId][i] = (short) s;
                    altXs[groupId][i] = new short[s];
                    altValues[groupId][i] = new int[s];

                    for(m = 0; m < s; m++) {
                        altXs[groupId][i][m] = dio.readShort();
                        // Alternate values are stored multiplied by ten.
                        altValues[groupId][i][m] = 10* dio.readShort();
                    }
                }

                j2 = dio.readByte();
                extraCounts[groupId] = (byte) j2;
                extraLoaded[groupId] = new boolean[j2];
                extraRows[groupId] = new byte[j2][];
                extraFlags[groupId] = new byte[j2];

                for(i = 0; i < j2; i++) {
                    // Reads an unsigned bit count n and allocates n+4 bytes. Example: n=980 gives
                    // 984 bytes. readFully then fills 2+123 bytes from offset 2, a short followed
                    // by the bitmask.
                    n = dio.readUnsignedShort();
                    extraRows[groupId][i] = new byte[n + 4];
                    ByteWriter.writeShort(extraRows[groupId][i], 0, (short) n);

                    dio.readFully(extraRows[groupId][i], 2,
                                                  2 + (n + 7) / 8);

                    extraFlags[groupId][i] = dio.readByte();

                }

                loaded[groupId] = true;
                dio.close();
            }
        } catch(Exception e) {
        }

        // Each block is expanded only once, until unloadBlock clears its flag.
        if(extraLoaded[groupId][blockId] == false) {
            extraLoaded[groupId][blockId] = true;
            // Header: bit capacity at offset 0, set-bit count at offset 2, bits from offset 4.
            byte[] rs = new byte[57];
            // The capacity is 419 bits; 57 bytes is a 4-byte header plus 53 bytes, which covers
            // 424 bits.
            ByteWriter.writeShort(rs, 0, (short) 419);
            int[] entIdList = null;

            // Pass 0 gathers the resources still needing an image. Pass 1 loads them inside the
            // batch opened between the passes.
            for(int pass = 0; pass < 2; pass++) {
                for(int k2 = 0; k2 < 980; k2++) {
                    if(BitSet.isSet(extraRows[groupId][blockId], k2)) {
                        int entryId = entryCodes[entryIndex[k2]];
                        boolean addToRS;
                        int resourceId, newBits = 0;
                        Sprite ent        = getEntry(k2, true);
                        byte[] dat;

                        // Handled only while this index's slot bit, entrySlots+24, is clear in the
                        // Sprite's slotMask.
                        addToRS =
                            (ent.slotMask &
                             (1 << (entrySlots[k2] + 24))) == 0;

                        if(addToRS) {
                            if(pass == 0) {
                                // A Sprite without an image marks its entry code in rs. One that
                                // has an image is only loaded for this slot with no data.
                                if(ent.image == null) {
                                    int bitByte = 4 + entryId / 8;
                                    if(!BitSet.isSet(rs, entryId)) {
                                        rs[bitByte] = (byte) (rs[bitByte] | 1 << entryId % 8);
                                        newBits += 1;
                                    }
                                    // Stores at offset 2 what BitSet.count(rs) returns, plus one
                                    // when this step set a new bit.
                                    ByteWriter.writeShort(rs, 2,
                                        (short)(BitSet.count(rs) +
                                        newBits));
                                } else {
                                    ent.load(null,
                                                 entrySlots[k2]);
                                }
                            } else {
                                // Fetches the resource for this entry code and mixes it with the
                                // entry's key before the load when the key index is not -1.
                                resourceId = computeId(entryId);
                                dat = Settings.loadResource(resourceId);

                                if(entryKeys[entryIndex[k2]] != -1) {
                                    KeyMixer.mix(dat,
                                            keys[entryKeys[entryIndex[k2]]]);
                                }

                                ent.load(dat, entrySlots[k2]);

                                // The same key is applied again to the buffer after Sprite.load
                                // has used it.
                                if(entryKeys[entryIndex[k2]] != -1) {
                                    KeyMixer.mix(dat,
                                            keys[entryKeys[entryIndex[k2]]]);
                                }
                            }
                        }
                    }
                }

                if(pass == 0) {
                    // Every set bit below 419 becomes a computeId resource id. The same list opens
                    // the batch here and closes it after pass 1.
                    entIdList = new int[BitSet.count(rs)];
                    int listPos = 0;

                    for(int k2 = 0; k2 < 419; k2++) {
                        if(BitSet.isSet(rs, k2)) {
                            entIdList[listPos++] = computeId(k2);
                        }
                    }

                    Settings.openBatch(entIdList);
                } else {
                    Settings.closeBatch(entIdList);
                }
            }
        }
    }

    public static void unloadBlock(int groupId, int blockId) {
        int  i;
        boolean  blockUnloaded, groupInUse, unload;
        blockUnloaded = false;
        groupInUse     = false;

        if(loaded[groupId] == false) {
            return;
        }

        // The block is marked unloaded first, so its own bits do not keep Sprites alive in the
        // scan below.
        if(extraLoaded[groupId][blockId]) {
            extraLoaded[groupId][blockId] = false;
            blockUnloaded = true;

            for(i = 0; i < 980; i++) {
                Sprite ent;

                ent = getEntry(i, false);

                if(ent == null) {
                    continue;
                }

                unload = true;

                // A Sprite stays loaded if any block still loaded, in any loaded group, has its
                // index bit set.
                for(int gi = 0; gi < 70 && unload == true; gi++) {
                    if(loaded[gi] == false) {
                        continue;
                    }

                    for(int bi = 0; bi < extraCounts[gi]; bi++) {
                        if(extraLoaded[gi][bi] == false) {
                            continue;
                        }

                        if(BitSet.isSet(extraRows[gi][bi], i)) {
                            unload = false;
                            break;
                        }
                    }
                }

                if(unload) {
                    // Clears this index's slot bit. The image and the table entry are dropped only
                    // when Sprite.isInUse reports false.
                    ent.slotMask &= (~(1 <<
                                              (entrySlots[i] + 24)));

                    if(!ent.isInUse()) {
                        ent.image = null;
                    }

                    if(!ent.isInUse()) {
                        setEntry(i, null);
                    }
                }
            }
        }

        // Once no block of the group is loaded, its per-group data is released so the next
        // loadBlock reads the stream again.
        if(blockUnloaded) {
            groupInUse = false;

            for(i = 0; i < extraCounts[groupId]; i++) {
                if(extraLoaded[groupId][i]) {
                    groupInUse = true;
                    break;
                }
            }

            if(!groupInUse) {
                if(loaded[groupId] == false) {
                    return;
                }

                loaded[groupId] = false;
                pointCounts[groupId] = null;
                pointIds[groupId]           = null;
                pointValues[groupId]     = null;
                altIds[groupId]              = null;
                altXs[groupId]           = null;
                altValues[groupId]    = null;
                extraLoaded[groupId]            = null;
                extraRows[groupId]                 = null;
                extraFlags[groupId]           = null;
            }
        }
    }
}
