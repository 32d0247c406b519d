import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Build tool, not part of the MIDlet: writes every data file the game reads into the directory
 * given as the only argument (Maven runs it in generate-resources with target/classes): the
 * string and image packs, the bitmap font, the sprite groups, the six levels and the MIDI jingles.
 * Run: java src/build/ResGen.java OUTPUT_DIR (JDK 11+ single-file launch).
 */
public class ResGen {

    // ----------------------------------------------------- strings: id and text of the locale pack
    /** Locale pack e: id, text. Texts for Engine.showText start with a [c] tag, c a letter. */
    static final Object[] STRINGS = {
        570360075, "About",
        570360077, "5",
        570360078, "Level ",
        570360079, "Press any key",
        570360080, "More Games",
        570360081, "Off",
        570360082, "Main Menu",
        570360084, "[t]5 targets down.",
        570360085, "Music",
        570360087, "Loading...",
        570360091, "Controls",
        570360093, "Restart this level?",
        570360095, "Reach the right edge of each level.\nJump on enemies or attack them.\nClear all six levels!",
        570360096, "4",
        570360097, "Thanks for playing!",
        570360098, "Goodbye!",
        570360100, "Restart Level",
        570360101, "Level 1",
        570360102, "Reset all progress and scores?",
        570360104, "[t]Here we go!",
        570360105, "x0",
        570360106, "High Scores",
        570360107, "example.com",
        570360108, "Enable sound?",
        570360111, "Resume",
        570360114, "Press 5 to start",
        570360115, "Paused",
        570360116, "Select Level",
        570360117, "[t]Again!",
        570360118, "[t]9 targets down.",
        570360124, "[t]The goal is ahead.",
        570360125, "Level 3",
        570360126, "[m]Level 4. Walk right to the goal.",
        570360127, "Items: ",
        570360129, "Placeholder resources",
        570360132, "6",
        570360133, "How to Play",
        570360134, "[t]One minute left!",
        570360136, "Sound FX",
        570360137, "Help",
        570360138, "[t]Goal reached!",
        570360139, "[t]You failed. Try again!",
        570360140, "Test build",
        570360141, "[t]Keep moving right.",
        570360143, "Level 6 - Boss",
        570360146, "[t]Well done, keep going.",
        570360147, "[c]Level 5. Walk right to the goal.",
        570360148, "[t]Goal reached!",
        570360156, "[x]Level 6. Defeat the boss!",
        570360157, "Play",
        570360161, "[l]Level 3. Defeat all the targets.",
        570360168, "Left: %0s\nRight: %1s\nJump: %2s\nAttack: %3s\nTravel: %4s\nPause: %5s",
        570360169, "[t]The goal is ahead.",
        570360171, "Options",
        570360172, "[t]Direct hit!",
        570360173, "[b]Level 1. Walk right to the goal.",
        570360174, "OK",
        570360175, "Level 2",
        570360177, "On",
        570360178, "Level 5",
        570360179, "[t]One more hit!",
        570360181, "Bonus",
        570360182, "Done",
        570360183, "No",
        570360184, "Exit the game?",
        570360185, "[t]Hit the boss when it swoops low!",
        570360186, "Quit to the main menu?",
        570360191, "8",
        570360192, "2",
        570360194, "Open the web page?\nThe game will close.",
        570360195, "Exit",
        570360196, "Yes",
        570360197, "[t]Enemy defeated!",
        570360198, "Total",
        570360199, "[t]3 targets down.",
        570360200, "Congratulations!",
        570360201, "More games at:|%0s",
        570360202, "Right soft key",
        570360204, "[t]Level 4 complete!",
        570360205, "[g]Level 2. Walk right to the goal.",
        570360206, "Play Demo",
        570360208, "[t]Almost there.",
        570360209, "[t]You beat the boss!",
        570360210, "[t]The boss has landed. Attack!",
        570360212, "[t]7 targets down.",
        570360215, "[t]Two minutes left!",
        570360217, "%0s\nVersion %1s\n%2s\n%3s\n%4s",
        570360218, "Level 4",
        570360223, "[z]Level 2 complete!",
        570360228, "Reset Progress",
        570360229, "[t]Level 5 complete!",
        570360230, "[t]Press %0s on a marked spot to travel.",
        570360232, "Back",
        570360233, "[t]Level 3 complete!",
        570360234, "[t]Halfway there.",
        570360235, "[p]Level 1 complete!",
        570360236, "[t]A quarter of the way.",
        570360238, "[t]Use 4 and 6 to walk, 2 to jump.",
        570360239, "Score: ",
        570360240, "Bonus: ",
        570360241, "Items: ",
        570360242, "Enemies: ",
        570360243, "Tip: walk with 4 and 6, jump with 2, attack with 5.",
        570360258, "Level complete!",
        570360267, "You have finished the game.",
        570360293, "Tap the screen to continue",
        570360317, "Extra: ",
        570360408, "Paused",
        570360419, "Level failed.",
    };

    // -------------------------------------------------------------------- font glyphs: 5x7 bitmaps
    /**
     * ASCII 0x20..0x7E, 7 hex digits per glyph: rows 0..6 of the 5x7 cell, bit 8 = leftmost of
     * 4 used columns (column 5 stays blank as spacing). Baseline under row 5, row 6 = descender.
     */
    static final String GLYPHS =
        "0000000 4444040 AA00000 AFAFA00 7A63E20 9124890 4A4BA50 4400000" +  //  !"#$%&'
        "2444420 4222240 0A4E4A0 044E440 0000448 000E000 0000040 1124880" +  // ()*+,-./
        "69BD960 4C444E0 69124F0 E1611E0 26AF220 F8E11E0 68E9960 F124440" +  // 01234567
        "6969960 6997160 0400400 0400448 2484200 0E0E000 8424800 6924040" +  // 89:;<=>?
        "69BB860 699F990 E9E99E0 6988960 E9999E0 F8E88F0 F8E8880 68B9970" +  // @ABCDEFG
        "99F9990 E4444E0 3111960 9ACCA90 88888F0 9FF9990 9DDBB90 6999960" +  // HIJKLMNO
        "E99E880 6999A50 E99EA90 78611E0 E444440 9999960 9999660 999FF90" +  // PQRSTUVW
        "9966990 AAA4440 F1248F0 6444460 8842110 6222260 4A00000 00000F0" +  // XYZ[\]^_
        "8400000 0079970 88E99E0 0078870 1179970 006F870 34E4440 0079716" +  // `abcdefg
        "88E9990 40C44E0 206222C 88ACA90 C4444E0 00AF990 00E9990 0069960" +  // hijklmno
        "00E9E88 0079711 00BC880 007C3E0 44E4430 0099970 0099960 0099F60" +  // pqrstuvw
        "0096690 0099716 00F24F0 24C4420 4444440 4232240 05A0000";  // xyz{|}~

    // ------------------------------------------------------------- levels: tiles, maps and objects
    /** Tile types 0..22 of the one shared tile set; only the edge flags (byte 10) matter. */
    static final int TILE_TYPES = 23;
    static final int GROUND = 1, FILL = 3, WALL = 4, LEDGE = 5, UP = 8, DOWN = 9;
    static final int[][] TILE_FLAGS = {
        {GROUND, 0x08}, // floor on top
        {WALL, 0x01},   // wall on the right side (column 0)
        {LEDGE, 0x08},  // floor on top
        {UP, 0x10},     // '/' rising to the right (Level.buildGeometry)
        {DOWN, 0x20},   // '\' falling to the right
    };

    /** Row 4 ramp, drawn at column 30, row 17: . empty, # ground, % fill, / and \ diagonals. */
    static final String[] RAMP = {
        "./##\\.",
        "/%%%%\\",
    };
    static final String RAMP_KEYS = ".#%/\\";
    static final int[] RAMP_TILES = {0, GROUND, FILL, UP, DOWN};

    /** Per itemTable row 0..5: map file, objects file (hex names). */
    static final String[][] LEVEL_FILES = {
        {"163", "162"}, {"1a1", "1a0"}, {"17b", "17d"}, {"12e", "12d"}, {"138", "139"}, {"19d", "19c"},
    };

    /** Items: type, cellX, cellY. Type 0 = player start; 200/201 = travel anchor pair. */
    static final int[][][] ITEMS = {
        {{0, 4, 18}},
        {{0, 4, 18}, {200, 10, 18}, {201, 30, 18}},
        {{0, 4, 18}},
        {{0, 4, 18}},
        {{0, 4, 18}},
        {{0, 4, 14}},
    };

    /** Paths: each a list of cellX, cellY points (cell centres). */
    static final int[][][] PATHS = {
        {}, {}, {}, {{30, 17, 40, 17}}, {}, {},
    };

    /** Triggers: event type, cellX, cellY (cell corner), p1 facing (2 = left), p2 delay. */
    static final int[][][] TRIGGERS = {
        {{0, 15, 18, 2, 0}, {7, 50, 18, 2, 0}},
        {{1, 20, 18, 2, 0}, {3, 40, 18, 2, 3}, {7, 50, 18, 2, 0}},
        {{6, 9, 18, 2, 0}, {6, 12, 18, 2, 0}, {6, 15, 18, 2, 0}, {6, 18, 18, 2, 0}, {6, 21, 18, 2, 0},
         {6, 24, 18, 2, 0}, {6, 27, 18, 2, 0}, {6, 30, 18, 2, 0}, {5, 33, 18, 2, 0}, {6, 36, 18, 2, 0}, {6, 39, 18, 2, 0}},
        {{10, 47, 18, 2, 0}},
        {{12, 20, 18, 2, 0}, {13, 40, 18, 2, 0}},
        {},
    };

    /** Tile objects (Engine kinds 4 and 5): kind, cellX, cellY (cell centre). */
    static final int[][][] OBJECTS = {
        {{5, 53, 18}, {4, 56, 18}}, {}, {}, {}, {}, {},
    };

    /** Placements: type, layer (0 = under), cellX, cellY; stored at the cell centre in half pixels. */
    static final int[][][] PLACEMENTS = {
        {},
        {{16, 0, 10, 18}},   // slot decoration (group 20) on the travel anchor
        {},
        {{1, 0, 30, 17}},    // moving platform type 1, rides path 0
        {},
        {},
    };

    static byte[] map(int row) {
        boolean boss = row == 5;
        int cols = boss ? 20 : 60, rows = boss ? 20 : 22, ground = boss ? 15 : 19;
        int[][] t = new int[rows][cols];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                t[y][x] = y == ground ? GROUND : y > ground ? FILL : x == 0 ? WALL : 0;
            }
            if (!boss) {
                t[y][1] = t[y][2] = 0;   // the pit, left of the start
            }
        }
        if (!boss) {
            for (int x = 20; x <= 25; x++) {
                t[17][x] = LEDGE;
            }
            t[14][12] = 22;   // the animated tile: World draws group 8 there
        }
        if (row == 4) {
            for (int y = 0; y < RAMP.length; y++) {
                for (int x = 0; x < RAMP[y].length(); x++) {
                    t[17 + y][30 + x] = RAMP_TILES[RAMP_KEYS.indexOf(RAMP[y].charAt(x))];
                }
            }
        }
        Buf b = new Buf();
        b.fill(8);
        b.le16(cols).le16(rows).u8(TILE_TYPES);
        for (int i = 0; i < TILE_TYPES; i++) {
            int flags = 0;
            for (int[] f : TILE_FLAGS) {
                if (f[0] == i) {
                    flags = f[1];
                }
            }
            b.fill(10).u8(flags).u8(0);
        }
        for (int[] line : t) {
            for (int v : line) {
                b.u8(v);
            }
        }
        return b.toByteArray();
    }

    static byte[] objects(int row) {
        Buf b = new Buf();
        b.le16(ITEMS[row].length * 6);
        for (int[] it : ITEMS[row]) {
            b.u8(it[0]).u8(0).le16(it[1]).le16(it[2]);
        }
        b.u8(PATHS[row].length);
        for (int[] p : PATHS[row]) {
            b.u8(p.length / 2);
        }
        for (int[] p : PATHS[row]) {
            for (int v : p) {
                b.le16(v);
            }
        }
        b.le16(OBJECTS[row].length * 6);   // tile objects: kind (4 charge, 5 score), cellX, cellY
        for (int[] o : OBJECTS[row]) {
            b.u8(o[0]).u8(0).le16(o[1]).le16(o[2]);
        }
        b.le16(0).le16(0);      // two skipped blocks
        b.le16(TRIGGERS[row].length * 10);
        for (int[] e : TRIGGERS[row]) {
            b.u8(0).u8(e[0]).le16(e[1]).le16(e[2]).u8(e[3]).u8(0).u8(e[4]).u8(0);
        }
        b.le16(0).le16(0);      // two skipped blocks
        b.le16(PLACEMENTS[row].length * 6);
        for (int[] p : PLACEMENTS[row]) {
            b.u8(p[0]).u8(p[1]).le16((p[2] * 16 + 8) * 2).le16((p[3] * 16 + 8) * 2);
        }
        b.le16(0);              // final skipped block
        return b.toByteArray();
    }

    // ----------------------------------------------------- sprites: frames, image sets, animations
    static final int GROUPS = 22, FRAMES = 199, SET_BITS = 199, ANIMS = 16, SETS = 5;

    static int slotW(int s) {
        return s == 21 ? 12 : 16;
    }

    static int slotH(int s) {
        return s == 0 ? 24 : s == 21 ? 12 : 16;
    }

    /** Frame table /1b0: image banks, then slot and flags for every frame id. */
    static byte[] frameTable() {
        Buf b = new Buf();
        b.s16(GROUPS).s16(0).s16(0).s16(0).s16(0).s16(0);
        for (int f = 0; f < FRAMES; f++) {
            b.s16(f < GROUPS ? f : 0).u8(0);
        }
        return b.toByteArray();
    }

    /** Uniform group g: one pose showing frame g anchored bottom-centre (group 8, a tile: top-left), 16 one-key anims, 5 sets. */
    static byte[] group(int g) {
        Buf b = new Buf();
        b.s16(1).u8(1).s16(g).s16(g == 8 ? 0 : -slotW(g) / 2).s16(g == 8 ? 0 : -slotH(g));
        b.s16(ANIMS);
        for (int a = 0; a < ANIMS; a++) {
            b.u8(1).s16(0).s16(10);          // pose 0 for 100 ms (stored /10)
        }
        b.u8(SETS);
        for (int s = 0; s < SETS; s++) {
            b.u16(SET_BITS).u16(0);
            byte[] mask = new byte[(SET_BITS + 7) / 8];
            mask[g / 8] |= (byte) (1 << g % 8);
            b.write(mask, 0, mask.length);
        }
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- images: flat placeholder art
    static int hue(int i, int n) {
        int h = i * 6 * 255 / n, k = h % 255, r, g, bl;
        switch (h / 255) {
            case 0: r = 255; g = k; bl = 0; break;
            case 1: r = 255 - k; g = 255; bl = 0; break;
            case 2: r = 0; g = 255; bl = k; break;
            case 3: r = 0; g = 255 - k; bl = 255; break;
            case 4: r = k; g = 0; bl = 255; break;
            default: r = 255; g = 0; bl = 255 - k; break;
        }
        return 0xff000000 | (r * 3 / 4) << 16 | (g * 3 / 4) << 8 | bl * 3 / 4;
    }

    /** Flat fill with a 1-pixel border of a second colour. */
    static byte[] box(int w, int h, int fill, int border) {
        return png(w, h, (x, y) -> x == 0 || y == 0 || x == w - 1 || y == h - 1 ? border : fill);
    }

    /** Diagonal tile: solid under the diagonal, transparent above it. */
    static byte[] slope(boolean up, int fill, int border) {
        return png(16, 16, (x, y) -> {
            int d = up ? y - (15 - x) : y - x;
            return d < 0 ? 0 : d == 0 || y == 15 ? border : fill;
        });
    }

    static byte[] fontSheet() {
        String hex = GLYPHS.replace(" ", "");
        return png(80, 42, (x, y) -> {
            int i = y / 7 * 16 + x / 5;
            if (i >= 95 || x % 5 == 4) {
                return 0;
            }
            int row = Character.digit(hex.charAt(i * 7 + y % 7), 16);
            return (row >> 3 - x % 5 & 1) != 0 ? 0xffffffff : 0;
        });
    }

    static byte[] png(int w, int h, IntBinaryOperator px) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);                    // filter 0
            for (int x = 0; x < w; x++) {
                int c = px.applyAsInt(x, y);
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
                raw.write(c >>> 24);
            }
        }
        Deflater d = new Deflater(9);
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!d.finished()) {
            z.write(buffer, 0, d.deflate(buffer));
        }
        Buf b = new Buf();
        b.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(b, "IHDR", new Buf().s32(w).s32(h).u8(8).u8(6).u8(0).u8(0).u8(0).toByteArray());
        chunk(b, "IDAT", z.toByteArray());
        chunk(b, "IEND", new byte[0]);
        return b.toByteArray();
    }

    static void chunk(Buf b, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        b.s32(data.length);
        b.write(type.getBytes(), 0, 4);
        b.write(data, 0, data.length);
        b.s32((int) crc.getValue());
    }

    // ---------------------------------------------------------- font data: metrics and glyph strip
    static byte[] fontData() {
        Buf b = new Buf();
        b.fill(4).u8(6).u8(8).u8(0).u8(0);   // ascent 6, height 8, leading 0
        b.u16(95).u16(0);
        StringBuilder chars = new StringBuilder();
        for (char c = 0x20; c <= 0x7e; c++) {
            chars.append(c);
        }
        b.utf(chars.toString());
        for (int i = 0; i < 95; i++) {
            b.s16(i % 16 * 5).s16(i / 16 * 7).u8(5).u8(7).u8(0).u8(0).u8(5).u8(0);
        }
        b.utf("");
        return b.toByteArray();
    }

    // ---------------------------------------------------------------------- MIDI: one-note jingles
    /** SMF format 0, one track, one half-second note: 34 bytes. */
    static byte[] midi(int note) {
        Buf b = new Buf();
        b.write("MThd".getBytes(), 0, 4);
        b.s32(6).u16(0).u16(1).u16(96);
        b.write("MTrk".getBytes(), 0, 4);
        b.s32(12);
        b.u8(0).u8(0x90).u8(note).u8(100);    // note on
        b.u8(96).u8(0x80).u8(note).u8(0);     // note off after a quarter note
        b.u8(0).u8(0xff).u8(0x2f).u8(0);      // end of track
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- packs: id tables and offsets
    /** Pack file: non-sequential (ids listed) or sequential from ids[0]; offsets are absolute. */
    static byte[] pack(int[] ids, byte[][] data, boolean sequential) {
        int n = ids.length, size = 0;
        for (byte[] d : data) {
            size += d.length;
        }
        int header = 8 + 2 * n + (sequential ? 2 : 2 * n);
        boolean wide = header + 2 * n + size > 0xffff;
        if (wide) {
            header += 2 * n;
        }
        Buf b = new Buf();
        b.u16((sequential ? 0x8000 : 0) | (wide ? 0x4000 : 0)).u16(n);
        if (sequential) {
            b.u16(ids[0]);
        }
        int off = header;
        for (int i = 0; i < n; i++) {
            if (!sequential) {
                b.u16(ids[i]);
            }
            if (wide) {
                b.s32(off);
            } else {
                b.u16(off);
            }
            off += data[i].length;
        }
        b.s32(off);
        for (byte[] d : data) {
            b.write(d, 0, d.length);
        }
        return b.toByteArray();
    }

    static byte[] intList(int... values) {
        Buf b = new Buf().u16(values.length);
        for (int v : values) {
            b.s32(v);
        }
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- main
    static File out;
    static int files;

    static void write(String name, byte[] data) throws IOException {
        Files.write(new File(out, name).toPath(), data);
        files++;
    }

    public static void main(String[] args) throws IOException {
        out = new File(args[0]);
        out.mkdirs();
        final int BLACK = 0xff000000, WHITE = 0xffffffff, GREY = 0xff808080;

        // pack d: int lists and the index
        Buf index = new Buf().s32(0).u8(1);
        index.utf("en").utf("English").s32(14);
        write("d", pack(new int[] {0x100, 0x103, 0x104, 0x107, 0x108, 0x10a},
                new byte[][] {intList(33554831), intList(), intList(), intList(), intList(), index.toByteArray()}, false));

        // pack e: strings as raw modified UTF-8, ascending entry number
        int n = STRINGS.length / 2;
        int[] ids = new int[n];
        byte[][] texts = new byte[n][];
        for (int i = 0; i < n; i++) {
            ids[i] = (Integer) STRINGS[2 * i] & 0x7fff;
            byte[] utf = new Buf().utf((String) STRINGS[2 * i + 1]).toByteArray();
            texts[i] = java.util.Arrays.copyOfRange(utf, 2, utf.length);
        }
        write("e", pack(ids, texts, false));

        // pack 7: sprite image slots 0..21, sequential from 0x1c7
        ids = new int[GROUPS];
        byte[][] slots = new byte[GROUPS][];
        for (int s = 0; s < GROUPS; s++) {
            ids[s] = 0x1c7 + s;
            slots[s] = box(slotW(s), slotH(s), hue(s, GROUPS), BLACK);
        }
        write("7", pack(ids, slots, true));

        // pack 3: World pictures (tile, centre, parallax, side)
        write("3", pack(new int[] {0x1d4, 0x1f5, 0x203, 0x21f}, new byte[][] {
                box(360, 320, 0xff203060, 0xff6080c0), box(16, 16, 0xff406040, WHITE),
                box(96, 96, 0xff604020, 0xffc08040), box(32, 32, 0xff202040, 0xff404080)}, false));

        // font
        write("188", fontSheet());
        write("142", fontData());

        // single pictures: softkeys (3 icons), logo, HUD cells, boss HUD headers
        int[] keys = {0xff40a040, 0xff4040a0, 0xffa04040};
        write("11a", png(48, 12, (x, y) -> x % 16 == 0 || x % 16 == 15 || y == 0 || y == 11 ? WHITE : keys[x / 16]));
        write("18f", box(120, 40, 0xff2060a0, WHITE));
        write("143", box(8, 8, 0xffe0c020, BLACK));
        write("151", box(8, 8, 0xff404040, GREY));
        write("116", box(16, 16, 0xff20a020, WHITE));
        write("118", box(16, 16, 0xffa02020, WHITE));

        // tile images by tile value (Level.tileImageIds)
        write("15b", box(16, 16, 0xff806030, 0xff40c040));  // 1 ground
        write("159", box(16, 16, 0xff604020, 0xff503018));  // 3 fill
        write("15a", box(16, 16, 0xff707070, 0xffa0a0a0));  // 4 wall
        write("158", box(16, 16, 0xff30a030, 0xff106010));  // 5 platform
        write("157", slope(true, 0xff806030, 0xff40c040));  // 8 '/'
        write("156", slope(false, 0xff806030, 0xff40c040)); // 9 '\'
        write("164", box(16, 16, 0xff3060c0, WHITE));       // 11
        write("165", box(16, 16, 0xffc06030, WHITE));       // 12
        write("166", box(16, 16, 0xff30c0c0, WHITE));       // 13
        write("160", box(16, 16, 0xffc030c0, WHITE));       // 16
        write("15f", box(16, 16, 0xffc0c030, WHITE));       // 19

        // loading screen pictures: top, middle, bottom
        write("191", box(240, 40, 0xff203040, GREY));
        write("192", box(240, 80, 0xff304050, GREY));
        write("193", box(240, 40, 0xff203040, GREY));

        // frame table and sprite groups /1b1../1c6
        write("1b0", frameTable());
        for (int g = 0; g < GROUPS; g++) {
            write(Integer.toHexString(0x1b1 + g), group(g));
        }

        // levels
        for (int row = 0; row < LEVEL_FILES.length; row++) {
            write(LEVEL_FILES[row][0], map(row));
            write(LEVEL_FILES[row][1], objects(row));
        }

        // music: jingle, menu, level won, level lost
        write("17c", midi(72));
        write("140", midi(60));
        write("137", midi(67));
        write("170", midi(48));

        System.out.println("ResGen: " + files + " files written to " + out);
    }

    /** Big-endian writer (DataOutputStream order) with little-endian u16 for the level files. */
    static class Buf extends ByteArrayOutputStream {
        Buf u8(int v) {
            write(v);
            return this;
        }

        Buf u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Buf s16(int v) {
            return u16(v);
        }

        Buf s32(int v) {
            return u16(v >> 16).u16(v);
        }

        Buf le16(int v) {
            return u8(v).u8(v >> 8);
        }

        Buf fill(int count) {
            for (int i = 0; i < count; i++) {
                write(0);
            }
            return this;
        }

        Buf utf(String s) {
            try {
                new DataOutputStream(this).writeUTF(s);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return this;
        }
    }
}
