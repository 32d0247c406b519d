import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class Engine {
    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        new StringBuffer();
        new Hashtable();
        System.currentTimeMillis();
        int[] steps = {0, 1, 2, 3, 3, 3, 2, 1, 0};
        new Hashtable();
        new Vector(0, 1);
    }

    private Image image;
    // bits 0-11 width, 12-23 height, 24+ reference flags
    private int size;
    private int flags;
    private static final int[] TRANSFORMS = {0, 16384, 8192, 24576, 16474, 24666, 90, 8282};
    static boolean[] features = new boolean[3];
    private static GameCanvas canvas;
    public static GluMIDlet_MVA midlet;
    public static Thread[] workers = new Thread[4];
    private static boolean framePending = true;
    private static boolean paused = true;
    private static boolean repaint = false;
    public static Display display;
    public static int screenH;
    public static int screenW;
    public static int halfH;
    public static int halfW;
    private static String pendingUrl = null;
    private static long lastTime;
    private static long frameDelta;
    private static long totalTime;
    public static int yieldMode = 0;
    private static Thread gameThread;
    private static Thread runner;
    private static String wapType;
    private static String upsellUrl;
    private static boolean firstRun = true;
    public static boolean ignoreNotify = true;
    private static int variance;
    private static String version;
    public static boolean dirty = true;
    private static boolean musicOn = true;
    private static boolean soundOn = true;
    private static Player currentPlayer = null;
    private static final long[] segA = new long[2];
    private static final long[] segB = new long[2];
    private static final long[] segC = new long[2];
    private static Random rng = new Random(System.currentTimeMillis());
    private static boolean[] timerOn = new boolean[5];
    private static int[] timerValue = new int[5];
    private static int[] timerReset = new int[5];
    private static Stack clipStack = new Stack();
    private static int inputNow;
    private static int inputHeld;
    private static int inputNext;
    private static int keyLeft;
    private static int keyRight;
    private static int keyBack;
    private static boolean softkeyReversed;
    private static Command cmdLeft;
    private static Command cmdRight;
    private static char[] leftLabel;
    private static char[] rightLabel;
    private static char[] leftLabelAlt;
    private static char[] rightLabelAlt;
    private static char[] okLabel;
    private static Engine softIcons;
    private static int leftIconIdx;
    private static int rightIconIdx;
    private static int leftPri;
    private static int rightPri;
    private static final char[] EMPTY = new char[0];
    private static int barH = 0;
    private static long cheatCode;
    private static boolean cheatArmed;
    private static int[] bitValues = {1, 2, 4, 8, 16, 32, 64, 128,
                                      256, 512, 1024, 2048, 4096, 8192, 16384, 32768,
                                      65536, 131072, 262144, 524288,
                                      1048576, 2097152, 4194304, 8388608,
                                      16777216, 33554432, 67108864, 134217728,
                                      268435456, 536870912, 1073741824,
                                      Integer.MIN_VALUE};
    private static int[] layoutBase = {4, 0};
    private static int spriteMode;
    private static final int[] groupIds = {2, 1};
    private static final int[] groupSets = {0, 0};
    private static final int[] spriteAnim = {2, 3};
    private static final int[] spriteLifetime = {5000, 5000};
    private static final int[] spriteLeft = {-10240, -5120};
    private static final int[] spriteTop = {-5120, -5120};
    private static final int[] spriteRight = {10240, 5120};
    private static final int[] spriteBottom = {5120, 5120};
    private static int[] spriteFlags;
    private static Animator[] spriteAnimators;
    private static int[] spriteX;
    private static int[] spriteY;
    private static int[] spriteVX;
    private static int[] spriteVY;
    private static int[] spriteTimer;
    private static final int[] rayBuf = new int[2];
    private static final int[] objKinds = {4, 5};
    private static final int[] objGroups = {21, 21};
    private static final int[] objSets = {0, 0};
    private static final int[] objAnim = {0, 1};
    private static final int[] objActionAnim = {-1, -1};
    private static final int[] objDeathAnim = {-1, 2};
    private static int objCount;
    private static int[] objType;
    private static int[] objLeft;
    private static int[] objTop;
    private static int[] objRight;
    private static int[] objBottom;
    private static int[] objState;
    private static int[] objTimer;
    private static Animator[] objAnimators;
    private static boolean[] objVisible;
    private static final int[] objHitLeft = new int[2];
    private static final int[] objHitTop = new int[2];
    private static final int[] objHitRight = new int[2];
    private static final int[] objHitBottom = new int[2];
    private static int streamLength;
    private static boolean testLocalisation;
    private static boolean dropCache;
    private static int loadIndex;
    private static boolean loadPaused;
    private static int packOpen;
    private static int packPos;
    private static int[] packSlots;
    private static int[] packOffsets;
    private static DataInputStream packStream;
    private static byte[] packData;
    private static byte[] packBytes = new byte[128];
    private static Hashtable cache = new Hashtable();
    private static String[] packNames;
    private static String[] packTitles;
    private static int[] packRecords;
    private static int[] packIds;
    private static int packCurrent;
    private static short[] imageBanks;
    private static Engine[] packImages;
    private static byte[] packFlags;
    private static short[] imageSlots;
    private static boolean[] packLoaded;
    private static short[] packFrameCounts;
    static byte[][] packFrames;
    static short[][][] packFrameRows;
    static int[][][] packFrameCells;
    private static short[] packAnimCounts;
    private static short[][] packKeys;
    static short[][][] packKeyRows;
    static int[][][] packKeyCells;
    private static byte[] packSetCounts;
    private static boolean[][] packSetLoaded;
    private static byte[][][] packSetMasks;
    private static int[] levelScores = new int[6];
    private static int progressBase = 0;
    private static final char[] speakerCodes = {'b', 'g', 'l', 'm', 'c', 't', 'x', 'p', 'z'};
    private static final int[] speakerGroups = {15, 13, 14, 12, 16, -1, 17, 18, 19};
    private static final int[] speakerAnims = {0, 0, 0, 0, 0, -1, 0, 0, 0};
    private static byte[] textSpeakers;
    private static int[] textTimes;
    private static Animator[] textAnimators;
    private static char[][][] textLines;
    private static int[] textHeights;
    private static int textCount;
    private static int textIdx;
    private static int textDelay;
    private static int textRow = 0;
    private static int textRows = 0;
    private static int scrollThumb = 0;
    private static int textBarTrack;
    private static Object[] lastParams;
    private static String[] sceneTexts = new String[4];
    public static int gameMode = 2;
    public static BitmapFont fontMain;
    private static boolean confirmed;
    private static int confirmNext;
    private static int declineNext = 1;
    private static String offeredUrl;
    private static int[] sceneStack = new int[10];
    private static int sceneStackPtr = 0;
    private static int splashX;
    private static int splashY;
    private static int splashOffset;
    private static int splashAmp;
    private static int splashTimer;
    private static int splashHomeX;
    private static int splashHomeY;
    private static Engine logoImage;
    private static Engine currentFrame;
    private static Engine[] splashFrames;
    private static int loadDone;
    private static int loadTotal;
    private static int splashIndex;
    private static boolean menuMusicPlayed;
    private static final Object[] tickArgs = {new int[1]};
    private static final Object[] paintArgs = new Object[1];
    private static final int[] sceneColors = {38655, 32470, 26801, 23708};
    private static final int sceneBorder = 2 + sceneColors.length;
    private static BitmapFont font;
    private static Engine panelImage;
    private static boolean panelWhite;
    private static Object[] panelItems;
    private static int[] panelItemIds;
    private static int[] panelScores;
    private static int panelDuration;
    private static int panelType;
    public static int progressPercent;
    private static int panelTime;
    private static char[][] titleLines;
    private static char[][] footerLines;
    public static boolean titleVisible;
    private static int panelX;
    private static int panelY;
    private static int panelW;
    private static int panelH;
    private static int panelFlags;
    public static boolean panelActive;
    private static int[] sceneBounds = new int[2];
    private static int selection;
    private static char[][] wrappedText;
    private static int visibleLines;
    private static int contentHeight;
    private static int scrollOffset;
    private static int repeatTimer;
    private static boolean panelRedraw = true;
    private static boolean resetRect = true;
    private static int blinkCounter = 0;

    public final int getWidth() {
        return this.size & 0xFFF;
    }

    public final int getHeight() {
        return (this.size & 0xFFF000) >>> 12;
    }

    private void setSize(int width, int height) {
        this.size = width | height << 12;
    }

    private void setFlagBit(int bit) {
        this.size |= 1 << bit + 24;
    }

    private boolean hasFlagBits() {
        return (this.size & ~16777215) != 0;
    }

    protected Engine() {
    }

    protected Engine(byte[] data) {
        this.initImage(data, 0);
    }

    private Engine(Engine source, int width, int height) {
        this.setSize(width, height);
        this.setFlagBit(0);
        this.image = source.image;
        this.flags = 1073741824;
    }

    private void initImage(byte[] data, int bit) {
        if (this.image == null) {
            this.image = Image.createImage(data, 0, data.length);
            this.setSize(this.image.getWidth(), this.image.getHeight());
        }

        this.setFlagBit(bit);
    }

    public final void draw(Graphics g, int x, int y) {
        this.drawTransformed(g, x, y, Graphics.TOP | Graphics.LEFT, 0);
    }

    public final void draw(Graphics g, int x, int y, int transform) {
        this.drawTransformed(g, x, y, Graphics.TOP | Graphics.LEFT, transform);
    }

    public final void drawTransformed(Graphics g, int x, int y, int anchor, int t) {
        boolean shared = (this.flags & 1073741824) != 0;
        if (shared) {
            this.drawPart(g, 0, 0, this.getWidth(), this.getHeight(), t, x, y, anchor);
            return;
        }
        if (!shared && t == 0) {
            g.drawImage(this.image, x, y, anchor);
            return;
        }
        DirectUtils.getDirectGraphics(g).drawImage(this.image, x, y, anchor, TRANSFORMS[t]);
    }

    private void drawPart(Graphics g, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        g.drawImage(this.image, x - srcX, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static boolean isBitSet(byte[] mask, int bit) {
        return (mask[4 + bit / 8] & 1 << bit % 8) != 0;
    }

    private static int readU16(byte[] mask) {
        return 0xFFFF & (short) (mask[2] << 8 & 0xff00 | mask[3] & 255);
    }

    public static GameCanvas createCanvas() {
        canvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        variance = Integer.parseInt(getProp("Glu-Canvas-Variance", "0"));
        setViewport(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }

    public static void gcCollect() {
        System.gc();
    }

    private static void loadSettings() {
        version = getProp("MIDlet-Version", "1.0.0");
        setLocale(getProp("Glu-Locale", null));
        keyLeft = Integer.parseInt(getProp("Glu-Left-Key-Code", String.valueOf(-6)));
        keyRight = Integer.parseInt(getProp("Glu-Right-Key-Code", String.valueOf(-7)));
        keyBack = Integer.parseInt(getProp("Glu-Back-Key-Code", String.valueOf(-8)));
        if (softkeyReversed = parseBool(getProp("Glu-Softkey-Reverse", null))) {
            leftPri = 2;
            rightPri = 1;
        } else {
            leftPri = 1;
            rightPri = 2;
        }

        softIcons = new Engine(loadCached(33554714));
        okLabel = "OK".toCharArray();
        cmdLeft = new Command("+", Command.SCREEN, leftPri);
        cmdRight = new Command("-", Command.SCREEN, rightPri);
        ignoreNotify = parseBool(getProp("Glu-Ignore-Notify", null));
        wapType = getProp("Glu-Wap-Type", "0");
        features[0] = parseBool(getProp("Glu-Upsell-Enabled", (String) null));
        if (features[0]) {
            upsellUrl = getProp("Glu-Upsell-URL", (String) null);
        }

        parseBool(getProp("Glu-Cheats-Enable", (String) null));
        testLocalisation = parseBool(getProp("Glu-Test-Localisation", null));
    }

    private static void loadProgress() {
        boolean loaded = false;
        if (hasRecord(0)) {
            try {
                byte[] data = readRecord(0, 1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                soundOn = in.readBoolean();
                MenuItem.load(in);
                readProgress(in);
                loaded = true;
            } catch (IOException e) {
                deleteRecord(0);
            }
        }

        if (!loaded) {
            soundOn = false;
            resetProgress();
            MenuItem.resetFlags();
        }
    }

    public static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(512);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundOn);
            MenuItem.save(out);
            writeProgress(out);

            // pad the record to a fixed size
            int padding = 512 - bytes.size();
            while (padding-- > 0) {
                bytes.write(0);
            }

            bytes.close();
            writeRecord(0, 1, bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    public static void setViewport(int width, int height) {
        int adjusted = height + variance;
        screenW = width;
        halfW = width >>> 1;
        screenH = adjusted;
        halfH = adjusted >>> 1;
        textBarTrack = screenH - 4 - 14;
    }

    public static void runLoop() {
        Thread current = Thread.currentThread();
        synchronized (canvas) {
            while (runner != null) {
                if (gameThread != current) {
                    return;
                }
                try {
                    Thread.sleep(0L);
                } catch (InterruptedException e) {
                }
            }

            runner = current;
        }

        do {
            repaint = false;
            long now;
            long delta;
            while ((delta = (now = System.currentTimeMillis()) - lastTime) < 10L) {
            }
            lastTime = now;
            if (delta > 1000L) {
                delta = frameDelta;
            }
            frameDelta = delta;

            if (paused) {
                try {
                    Thread.sleep(0L);
                } catch (InterruptedException e) {
                }
            } else {
                synchronized (midlet) {
                    inputNow = inputNext;
                    inputNext = 0;
                    int elapsed = (int) delta;
                    if (panelActive) {
                        switch (gameMode) {
                            case 26:
                                checkCheat();
                                break;
                            default:
                                break;
                        }
                        panelTime += elapsed;
                        boolean panelKey = inputNow != 0;
                        boolean up = hasPressed(256);
                        boolean down = hasPressed(128);
                        // key repeat while up/down is held
                        if (hasInput(384)) {
                            if (!up && !down) {
                                if ((repeatTimer -= elapsed) <= 0) {
                                    if (hasInput(256)) {
                                        up = true;
                                    } else if (hasInput(128)) {
                                        down = true;
                                    }
                                    repeatTimer = 150;
                                }
                            } else {
                                repeatTimer = 500;
                            }
                        }
                        int innerHeight = panelH - (sceneBorder << 1);
                        switch (panelType) {
                            case 1:
                                if (up) {
                                    moveSelection(selection - 1);
                                    break;
                                }
                                if (down) {
                                    moveSelection(selection + 1);
                                }
                                break;
                            case 2:
                            case 5:
                                if (contentHeight > innerHeight) {
                                    int lineHeight = font.getHeight();
                                    if (up) {
                                        scrollOffset = Math.max(0, scrollOffset - lineHeight);
                                        break;
                                    }
                                    if (down) {
                                        scrollOffset = Math.min(contentHeight - textHeight(), scrollOffset + lineHeight);
                                    }
                                }
                                break;
                            case 4:
                                if (!timerOn[0]) {
                                    startTimer(0, panelDuration);
                                    break;
                                }
                                if (!tickTimer(0, elapsed) && !panelKey) {
                                    break;
                                }
                                panelType = 6;
                                break;
                            default:
                                break;
                        }
                    }
                    boolean anyKey = inputNow != 0;
                    int previousPanel = panelType;
                    boolean back = hasPressed(8388608);
                    boolean select = hasPressed(16777216);
                    int next = 0;
                    splashX = splashHomeX;
                    splashY = splashHomeY;
                    if (gameMode >= 100) {
                        next = GameFlow.tick(elapsed);
                    } else {
                        if (back && sceneStackPtr > 0) {
                            next = 1;
                        }
                        if (select && lastParams != null) {
                            int index = ((int[]) lastParams[1])[3];
                            int itemId = ((int[]) lastParams[0])[index];
                            switch (gameMode) {
                                case 18:
                                    if (itemId == 570360157) {
                                        next = 31;
                                        break;
                                    }
                                    if (itemId == 570360106) {
                                        next = 20;
                                        break;
                                    }
                                    if (itemId == 570360171) {
                                        next = 23;
                                        break;
                                    }
                                    if (itemId == 570360137) {
                                        next = 25;
                                        break;
                                    }
                                    if (itemId == 570360075) {
                                        next = 26;
                                        break;
                                    }
                                    if (itemId == 570360080) {
                                        next = 37;
                                        break;
                                    }
                                    sceneTexts[0] = getString(570360184);
                                    confirmNext = 41;
                                    next = 33;
                                    break;
                                case 23:
                                    if (itemId == 570360228) {
                                        sceneTexts[0] = getString(570360102);
                                        confirmNext = 24;
                                        next = 33;
                                        break;
                                    }
                                    if (itemId == 570360085) {
                                        boolean music = musicOn;
                                        boolean sound = soundOn;
                                        musicOn = !music || false & music;
                                        soundOn = true & sound;
                                        if (music) {
                                            stopSound();
                                        } else {
                                            playSound(184549756);
                                        }
                                    }
                                    showOptions(-5, index);
                                    break;
                                case 25:
                                    switch (itemId) {
                                        case 570360091:
                                            next = 30;
                                            break;
                                        case 570360133:
                                            next = 29;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 31:
                                    if (MenuItem.isFlagSet(index)) {
                                        next = 27;
                                        stopSound();
                                        GameFlow.setLevel(index);
                                    }
                                    break;
                                case 32:
                                    if (itemId == 570360100) {
                                        sceneTexts[0] = getString(570360093);
                                        confirmNext = 100;
                                        next = 33;
                                    } else if (itemId == 570360137) {
                                        next = 25;
                                    } else if (itemId == 570360171) {
                                        next = 23;
                                    } else if (itemId == 570360082) {
                                        sceneTexts[0] = getString(570360186);
                                        confirmNext = 18;
                                        next = 33;
                                    } else {
                                        next = 103;
                                    }
                                    clearInput(-1);
                                    break;
                                default:
                                    break;
                            }
                            if (next != 0) {
                                pushState();
                            }
                            switch (gameMode) {
                                case 4: {
                                    String locale;
                                    setLocale(locale = packNames[((int[]) lastParams[1])[3]]);
                                    setLocale(locale);
                                    next = 5;
                                    break;
                                }
                                case 33:
                                    switch (next = itemId == 570360196 ? confirmNext : declineNext) {
                                        case 18:
                                        case 100:
                                            GameFlow.finished = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    confirmed = itemId == 570360196;
                                    break;
                                default:
                                    break;
                            }
                        }
                        switch (gameMode) {
                            case 2:
                                gameMode = 3;
                                break;
                            case 3:
                                loadResources();
                                font = fontMain = new BitmapFont(144116871753367874L);
                                loadSettings();
                                setViewport(canvas.getWidth(), canvas.getHeight());
                                loadProgress();
                                setScreen(0);
                                if (packCurrent == -1) {
                                    next = 4;
                                    break;
                                }
                                next = 5;
                                break;
                            case 5:
                                loadScreen();
                                next = 6;
                                break;
                            case 7:
                            case 8:
                                musicOn = confirmed;
                                if (confirmed) {
                                    soundOn = false;
                                }
                                next = 9;
                                break;
                            case 9: {
                                splashTimer += Math.min(elapsed, 200);
                                if (anyKey) {
                                    next = 12;
                                    break;
                                }
                                if (splashTimer > 1500) {
                                    next = 10;
                                    break;
                                }
                                // logo bounces while sliding in from the right
                                int phase = splashTimer % 500 - 250;
                                splashY = splashAmp * (phase * phase) / 62500;
                                splashX = screenW - splashOffset + splashOffset * (1500 - splashTimer) / 1500;
                                currentFrame = splashFrames[0];
                                break;
                            }
                            case 10:
                                if (anyKey) {
                                    next = 12;
                                    break;
                                }
                                if (tickTimer(1, elapsed)) {
                                    splashTimer++;
                                }
                                if (splashTimer < splashFrames.length) {
                                    currentFrame = splashFrames[splashTimer];
                                    break;
                                }
                                next = 11;
                                break;
                            case 11:
                                if (!anyKey && !tickTimer(1, elapsed)) {
                                    break;
                                }
                                next = 12;
                                break;
                            case 12:
                                if (workers[0] == null) {
                                    progressPercent = 100;
                                    next = 13;
                                    break;
                                }
                                progressPercent = loadTotal == 0 ? 0 : (loadDone + loadIndex) * 100 / (loadTotal + 1);
                                break;
                            case 13:
                                if (!anyKey && !tickTimer(1, elapsed)) {
                                    splashTimer += elapsed;
                                    break;
                                }
                                logoImage = null;
                                next = 14;
                                break;
                            case 14:
                                if (previousPanel == 6) {
                                    next = 14;
                                }
                                break;
                            case 17:
                                next = 18;
                                break;
                            case 27:
                                stopSound();
                                next = 100;
                                break;
                            case 28:
                                next = 20;
                                break;
                            case 39:
                                pendingUrl = offeredUrl;
                                next = 43;
                                break;
                            case 41:
                                if (hasPressed(16777216)) {
                                    next = 43;
                                }
                                break;
                            case 42:
                                if (hasPressed(16777216)) {
                                    next = 43;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (next != 0) {
                        runState(next);
                    }
                    if (lastParams != null) {
                        ((int[]) tickArgs[0])[0] = elapsed;
                        runScreen(0, 3, tickArgs, lastParams, true);
                    }
                }
            }

            if (!paused) {
                framePending = true;
                canvas.repaint();
                canvas.serviceRepaints();
            }

            long wait = 0L;
            if (yieldMode == 0) {
                wait = Math.max(0L - delta, 5L);
            }
            totalTime += delta;
            if (wait > 0L) {
                sleep(wait);
            }
        } while (gameThread == runner && gameMode != 43);

        if (gameMode == 43) {
            stopSound();
            gameThread = null;
            if (pendingUrl != null) {
                try {
                    midlet.platformRequest(pendingUrl);
                } catch (Exception e) {
                }
                midlet.notifyDestroyed();
            } else {
                midlet.notifyDestroyed();
            }
        }

        runner = null;
    }

    public static void paint(Graphics g) {
        try {
            synchronized (midlet) {
                if (!framePending) {
                    return;
                }
                if (dirty) {
                    resetClip(g);
                    fillScreen(g, 0);
                    dirty = false;
                }

                if (gameMode >= 100) {
                    GameFlow.paint(g);
                } else {
                    switch (gameMode) {
                        case 2:
                        case 3:
                        case 5:
                            resetClip(g);
                            fillScreen(g, 0);
                            g.setColor(16777215);
                            g.drawString("...", halfW, screenH / 2, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            dirty = true;
                            if (currentFrame != null) {
                                currentFrame.draw(g, splashX, splashY);
                            }
                            break;
                        case 12:
                            dirty = true;
                            logoImage.draw(g, splashHomeX, splashHomeY);
                            break;
                        case 13: {
                            dirty = true;
                            g.setColor(0);
                            logoImage.draw(g, splashHomeX, splashHomeY);
                            // blinds effect: ten bands growing over time
                            int lines = (logoImage.getHeight() * splashTimer << 2) / 1000 / 10 / 3 + 1;
                            for (int band = 0; band < 10; band++) {
                                int width = logoImage.getWidth();
                                int top = splashY + logoImage.getHeight() * band / 10;
                                for (int line = 0; line < lines; line++) {
                                    g.drawLine(splashX, top + line, splashX + width, top + line);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }

                drawMenu(g);
                if (lastParams != null) {
                    paintArgs[0] = g;
                    runScreen(0, 2, paintArgs, lastParams, true);
                }

                if (barH > 0) {
                    resetClip(g);
                    int iconWidth = getIconWidth();
                    int icon;
                    if ((icon = softkeyReversed ? rightIconIdx : leftIconIdx) != -1) {
                        softIcons.drawPart(g, iconWidth * icon, 0, iconWidth, barH, 0, 0, screenH - barH, Graphics.TOP | Graphics.LEFT);
                    }
                    if ((icon = softkeyReversed ? leftIconIdx : rightIconIdx) != -1) {
                        softIcons.drawPart(g, iconWidth * icon, 0, iconWidth, barH, 0, screenW - iconWidth, screenH - barH, Graphics.TOP | Graphics.LEFT);
                    }
                }

                if (repaint) {
                    resetClip(g);
                    fillScreen(g, 0);
                }

                framePending = false;
            }
        } catch (Exception e) {
        }
    }

    protected static void hideNotify() {
        if (!paused) {
            gameThread = null;
            paused = true;
            loadPaused = true;
            GameFlow.pauseRequested = true;
            clearInput(-1);
            dirty = true;
            panelRedraw = true;
        }

        repaint = true;
    }

    protected static void showNotify() {
        panelRedraw = true;
        if (paused) {
            paused = false;
            loadPaused = false;
            lastTime = System.currentTimeMillis();
            frameDelta = 1000L;
            gameThread = new Thread(canvas);
            gameThread.start();
        }
    }

    private static String getProp(String name, String fallback) {
        String value = midlet.getAppProperty(name);
        return value == null ? fallback : value.trim();
    }

    private static void startLoader() {
        workers[0] = new Thread(midlet);
        workers[0].start();
    }

    private static Player createPlayer(int id) {
        Player player = null;
        int type = id & 0x1f000000;
        String mime;
        if (type == 184549376) {
            mime = "audio/midi";
        } else if (type == 167772160) {
            mime = "audio/mpeg";
        } else {
            mime = "audio/x-wav";
        }

        try {
            player = Manager.createPlayer(openStream(id), mime);
        } catch (Exception e) {
        }

        return player;
    }

    public static void playSound(int id) {
        if (musicOn && id != 0) {
            stopSound();
            currentPlayer = createPlayer(id);

            try {
                currentPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    public static void stopSound() {
        Player player;
        if ((player = currentPlayer) != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }

            player.close();
            currentPlayer = null;
        }
    }

    public static final int scale(int value) {
        return value * 7071 / 10000;
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    private static short writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
        return value;
    }

    public static byte[] loadBytes(int id) {
        if ((id & 0x1f000000) == 100663296) {
            int index = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                int baseId = packIds[index];
                int overlayId = packIds[index + 2];
                byte[] base = loadBytes(baseId);
                byte[] overlay = loadCached(overlayId);
                if (overlay == null) {
                    return base;
                }

                // copy of the base data with the overlay patched in at offset 41
                byte[] merged = new byte[base.length];
                System.arraycopy(base, 0, merged, 0, base.length);
                System.arraycopy(overlay, 0, merged, 41, overlay.length);
                return merged;
            }
        }

        return loadCached(id);
    }

    public static final int magnitude(int[] vector) {
        int x = vector[0] >> 5;
        int squared = x * x;
        int y = vector[1] >> 5;
        int sum;
        int result;
        if ((sum = squared + y * y) < 0) {
            result = 65535;
        } else if (sum != 0) {
            // integer square root by Newton iteration
            int target;
            int guess = target = sum << 2;
            int next;
            while (true) {
                next = (guess + target / guess) / 2;
                if (guess <= next) {
                    break;
                }
                guess = next;
            }
            result = next >>> 1;
        } else {
            result = 0;
        }

        return result << 5;
    }

    public static final int dot(int[] first, int[] second) {
        return (first[0] * second[0] >> 10) + (first[1] * second[1] >> 10);
    }

    public static final boolean intersect(int[] out, int[] start1, int[] end1, int[] start2, int[] end2) {
        boolean hit = false;
        segA[0] = end1[0] - start1[0];
        segA[1] = end1[1] - start1[1];
        segB[0] = end2[0] - start2[0];
        segB[1] = end2[1] - start2[1];
        long denominator;
        if ((denominator = segA[0] * segB[1] - segA[1] * segB[0]) != 0L) {
            segC[0] = start2[0] - start1[0];
            segC[1] = start2[1] - start1[1];
            out[0] = (int) ((segC[0] * segB[1] - segC[1] * segB[0] << 10) / denominator);
            out[1] = (int) ((segC[0] * segA[1] - segC[1] * segA[0] << 10) / denominator);
            hit = true;
        }

        return hit;
    }

    public static int randomRange(int min, int max) {
        return min + Math.abs(rng.nextInt()) / (Integer.MAX_VALUE / (max - min + 1) + 1);
    }

    public static int indexOfSorted(int[] values, int value, int unused, int high) {
        if (high < 0) {
            high = values.length - 1;
        }
        int low = 0;
        while (low <= high) {
            int middle = low + high >> 1;
            int current;
            if ((current = values[middle]) == value) {
                return middle;
            }

            if (value < current) {
                high = middle - 1;
                continue;
            }
            if (value > current) {
                low = middle + 1;
            }
        }

        return -1;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    private static String recordName(int slot) {
        return String.valueOf("template.1p") + "_" + String.valueOf(slot);
    }

    private static void deleteRecord(int slot) {
        try {
            RecordStore.deleteRecordStore(recordName(slot));
        } catch (Exception e) {
        }
    }

    private static boolean hasRecord(int slot) {
        RecordStore store = null;
        int count = 0;

        try {
            count = (store = RecordStore.openRecordStore(recordName(0), false)).getNumRecords();
        } catch (Exception e) {
        }

        closeStore(store);
        return count != 0;
    }

    private static byte[] readRecord(int slot, int record) {
        RecordStore store = null;
        byte[] data = null;

        try {
            data = (store = RecordStore.openRecordStore(recordName(0), false)).getRecord(1);
        } catch (Exception e) {
        }

        closeStore(store);
        return data;
    }

    private static boolean writeRecord(int slot, int record, byte[] data) {
        boolean written = false;
        RecordStore store = null;
        String name = recordName(0);

        try {
            try {
                try {
                    store = RecordStore.openRecordStore(name, false);
                } catch (Exception e) {
                    closeStore(null);
                    store = RecordStore.openRecordStore(name, true);
                }

                store.setRecord(1, data, 0, data.length);
                written = true;
            } catch (InvalidRecordIDException e) {
                store.addRecord(data, 0, data.length);
                written = true;
            }
        } catch (Exception e) {
        }

        closeStore(store);
        return written;
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static String format(String text, String[] args) {
        for (int i = 0; i < args.length; ++i) {
            text = replaceAll(text, "%" + i + "s", args[i]);
        }

        return replaceAll(text, "%s", "s");
    }

    private static String replaceAll(String text, String pattern, String replacement) {
        if (replacement == null) {
            replacement = "";
        }

        while (true) {
            int index;
            if ((index = text.indexOf(pattern)) == -1) {
                return text;
            }

            text = text.substring(0, index) + replacement + text.substring(index + pattern.length());
        }
    }

    private static boolean parseBool(String value) {
        return value != null && ("true".equals(value.toLowerCase()) || "1".equals(value));
    }

    private static void startTimer(int timer, int duration) {
        timerReset[timer] = 0;
        timerValue[timer] = duration;
        timerOn[timer] = true;
    }

    private static void startFrameTimer() {
        startTimer(1, 250);
        timerReset[1] = 250;
    }

    private static boolean tickTimer(int timer, int elapsed) {
        boolean expired = false;
        if (timerOn[timer]) {
            timerValue[timer] -= elapsed;
            if (timerValue[timer] <= 0) {
                if (timerReset[timer] > 0) {
                    timerValue[timer] += timerReset[timer];
                } else {
                    timerOn[timer] = false;
                }

                expired = true;
            }
        }

        return expired;
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenW, screenH);
    }

    public static void pushClip(Graphics g) {
        clipStack.push(new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }

    public static void popClip(Graphics g) {
        int[] clip = (int[]) clipStack.pop();
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void resetClip(Graphics g) {
        g.setClip(0, 0, screenW, screenH);
    }

    private static int getIconWidth() {
        return softIcons.getWidth() / 3;
    }

    public static void onKey(int key, boolean pressed) {
        if (pressed && gameMode == 26) {
            if (key >= 48 && key <= 57) {
                cheatCode = cheatCode << 4 | (long) (key - 48);
            } else if (key == 42) {
                cheatCode = cheatCode << 4 | 10L;
            } else if (key == 35) {
                cheatCode = cheatCode << 4 | 11L;
            }

            checkCheat();
        }

        if (pressed && gameMode == 103 && cheatArmed && key == 35) {
            runState(105);
        }

        int action = mapKey(key);
        if (pressed) {
            int leftDir = 1;
            int rightDir = -1;
            if (softkeyReversed) {
                leftDir = -1;
                rightDir = 1;
            }

            int dir = 0;
            if (key == keyLeft || key == -keyLeft) {
                dir = leftDir;
            } else if (key == keyRight || key == -keyRight) {
                dir = rightDir;
            }

            if (dir != 0) {
                Command command = cmdLeft;
                char[] label = leftLabel;
                if (dir == -1) {
                    command = cmdRight;
                    label = rightLabel;
                }

                if (label != EMPTY) {
                    onCommand(command);
                }
                return;
            }
            if (key == keyBack) {
                addInput(10485760);
                return;
            }
            if (action != 4194304 && action != 2097152) {
                inputHeld |= action;
            }

            addInput(action);
            return;
        }
        clearInput(action);
    }

    private static int mapKey(int key) {
        switch (key) {
            case Canvas.KEY_POUND:
                return 1024;
            case Canvas.KEY_STAR:
                return 512;
            case Canvas.KEY_NUM0:
                return 1048576;
            case Canvas.KEY_NUM1:
                return 524288;
            case Canvas.KEY_NUM2:
                return 262400;
            case Canvas.KEY_NUM3:
                return 131072;
            case Canvas.KEY_NUM4:
                return 65600;
            case Canvas.KEY_NUM5:
                return 16810000;
            case Canvas.KEY_NUM6:
                return 16416;
            case Canvas.KEY_NUM7:
                return 8192;
            case Canvas.KEY_NUM8:
                return 4224;
            case Canvas.KEY_NUM9:
                return 2048;
            default:
                int gameAction = 0;

                try {
                    gameAction = canvas.getGameAction(key);
                } catch (Exception e) {
                }

                switch (gameAction) {
                    case Canvas.UP:
                        return 256;
                    case Canvas.LEFT:
                        return 64;
                    case Canvas.RIGHT:
                        return 32;
                    case Canvas.DOWN:
                        return 128;
                    case Canvas.FIRE:
                        return 16777232;
                    case Canvas.GAME_A:
                        return 8;
                    case Canvas.GAME_B:
                        return 4;
                    case Canvas.GAME_C:
                        return 2;
                    case Canvas.GAME_D:
                        return 1;
                    default:
                        return 33554432;
                }
        }
    }

    public static boolean hasInput(int mask) {
        return (inputHeld & mask) != 0;
    }

    public static boolean hasPressed(int mask) {
        return (inputNow & mask) != 0;
    }

    static void addInput(int mask) {
        inputNext |= mask;
    }

    public static void clearInput(int mask) {
        inputHeld &= ~mask;
    }

    public static void onCommand(Command command) {
        if (command != null) {
            int priority;
            if ((priority = command.getPriority()) == leftPri) {
                addInput(20971520);
            } else if (priority == rightPri) {
                addInput(10485760);
            }
        }
    }

    public static void setSoftkeyLabels(int mask) {
        switch (mask & 5) {
            case 1:
                leftLabel = okLabel;
                leftIconIdx = 0;
                break;
            case 4:
                leftLabel = leftLabelAlt;
                leftIconIdx = 0;
                break;
            default:
                leftLabel = EMPTY;
                leftIconIdx = -1;
                break;
        }

        switch (mask & 10) {
            case 2:
                rightLabel = rightLabelAlt;
                rightIconIdx = 1;
                break;
            case 8:
                rightLabel = rightLabelAlt;
                rightIconIdx = 2;
                break;
            default:
                rightLabel = EMPTY;
                rightIconIdx = -1;
                break;
        }

        barH = softIcons.getHeight();
    }

    private static int buildFlags(boolean[] enabled) {
        int count = enabled.length;
        int mask = 0;

        for (int i = 0; i < count; ++i) {
            int bit = bitValues[i];
            if (enabled[i]) {
                mask |= bit;
            }
        }

        return mask;
    }

    private static int maskOf(int bits) {
        int mask = 1;
        for (int i = 0; i < bits; ++i) {
            mask <<= 1;
        }

        return mask - 1;
    }

    private static Object[] runScreen(int module, int action, Object[] args, Object[] state, boolean flag) {
        switch (action) {
            case 0: {
                Object[] screen = new Object[2 + layoutBase[0]];
                System.arraycopy(args, 0, screen, 0, 2);
                screen[5] = args[2];
                int[] config;
                String[] labels;
                String[] titles;
                if ((config = (int[]) screen[1])[2] < 0) {
                    labels = (String[]) buildMenuLabels(0, 0, screen);
                    titles = (String[]) buildMenuLabels(0, 1, screen);
                } else {
                    labels = (String[]) GameFlow.buildLabels(0, 0, screen);
                    titles = (String[]) GameFlow.buildLabels(0, 1, screen);
                }

                screen[3] = labels;
                screen[4] = titles;
                int mask = config[1];
                String title = titles == null ? null : titles[0];
                String footer = titles == null ? null : titles[1];
                setScreen(1);
                int count = Math.min(labels.length, 32);
                int visible = 0;

                for (int i = 0; i < count; ++i) {
                    int bit = bitValues[i];
                    if ((mask & bit) == bit) {
                        ++visible;
                    }
                }

                Object[] items = new Object[visible];
                int[] ids = new int[visible];
                int n = 0;

                for (int i = 0; i < count; ++i) {
                    int bit = bitValues[i];
                    if ((mask & bit) == bit) {
                        items[n] = labels[i];
                        ids[n++] = i;
                    }
                }

                panelItems = items;
                panelItemIds = ids;
                selection = 0;
                setText(title, footer);
                layoutText(true);
                int position;
                for (position = 0; position < panelItemIds.length && config[3] != panelItemIds[position]; ++position) {
                }

                moveSelection(position);
                state = screen;
                break;
            }
            case 1: {
                if (state != null) {
                    state[2] = args[0];
                }

                int[] rect = (int[]) args[0];
                setScreenRect(rect[0], rect[1], rect[2], rect[3], rect[4]);
                break;
            }
            case 2:
                drawMenu((Graphics) args[0]);
                break;
            case 3:
                ((int[]) state[1])[3] = panelItemIds[selection];
                break;
            default:
                break;
        }

        return state;
    }

    public static final void initSprites(int unused) {
        spriteMode = 1;
        spriteFlags = new int[64];
        spriteAnimators = new Animator[64];
        spriteX = new int[64];
        spriteY = new int[64];
        spriteVX = new int[64];
        spriteVY = new int[64];
        spriteTimer = new int[64];

        for (int i = 0; i < 64; ++i) {
            spriteFlags[i] = -1;
            spriteAnimators[i] = new Animator();
        }

        switch (spriteMode) {
            case 0:
                loadGroup(groupIds[2], groupSets[2]);
                loadGroup(groupIds[3], groupSets[3]);
                return;
            case 1:
                loadGroup(groupIds[0], groupSets[0]);
                loadGroup(groupIds[1], groupSets[1]);
                break;
            default:
                break;
        }
    }

    public static final void releaseSprites() {
        spriteFlags = null;
        spriteX = null;
        spriteY = null;
        spriteVX = null;
        spriteVY = null;
        spriteTimer = null;
        switch (spriteMode) {
            case 0:
                unloadGroup(groupIds[2], groupSets[2]);
                unloadGroup(groupIds[3], groupSets[3]);
                break;
            case 1:
                unloadGroup(groupIds[0], groupSets[0]);
                unloadGroup(groupIds[1], groupSets[1]);
                break;
            default:
                break;
        }

        for (int i = 0; i < 64; ++i) {
            spriteAnimators[i] = null;
        }

        spriteAnimators = null;
    }

    public static final void clearSprite(int slot) {
        spriteFlags[slot] = -1;
    }

    public static final boolean isSpriteDone(int slot) {
        switch (spriteFlags[slot]) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    private static final void spawnSprite(int kind, int x, int y, int vx, int vy) {
        int slot;
        for (slot = 0; slot < 64 && spriteFlags[slot] != -1; ++slot) {
        }

        if (slot == 64) {
            return;
        }
        spriteFlags[slot] = kind;
        spriteX[slot] = x;
        spriteY[slot] = y;
        spriteVX[slot] = vx;
        spriteVY[slot] = vy;
        spriteAnimators[slot].setGroup(groupIds[kind]);
        if (spriteLifetime[kind] >= 0) {
            spriteAnimators[slot].start(spriteAnim[kind], true);
            spriteTimer[slot] = spriteLifetime[kind];
            return;
        }
        spriteAnimators[slot].start(spriteAnim[kind], false);
        spriteTimer[slot] = spriteAnimators[slot].getTotalDuration();
    }

    public static final void spawnSprite(int x, int y, int vx) {
        spawnSprite(0, x, y, vx, 0);
    }

    public static final void spawnSpriteB(int x, int y, int vx) {
        spawnSprite(1, x, y, vx, 0);
    }

    public static final void spawnSpriteAt(int fromX, int fromY, int toX, int toY, int speed) {
        int dx = toX - fromX;
        int dy = toY - fromY;
        rayBuf[0] = dx;
        rayBuf[1] = dy;
        int length = magnitude(rayBuf);
        spawnSprite(1, fromX, fromY, speed * ((dx << 10) / length) >> 10, speed * ((dy << 10) / length) >> 10);
    }

    public static final int getSpriteX(int slot) {
        return spriteX[slot];
    }

    public static final int findSprite(int x, int y, int width, int height) {
        for (int i = 0; i < 64; ++i) {
            if (spriteFlags[i] != -1) {
                int kind;
                switch (kind = spriteFlags[i]) {
                    case 2:
                    case 3:
                        break;
                    default:
                        if (spriteX[i] + spriteRight[kind] >= x && spriteX[i] + spriteLeft[kind] <= x + width
                                && spriteY[i] + spriteBottom[kind] >= y && spriteY[i] + spriteTop[kind] <= y + height) {
                            return i;
                        }
                        break;
                }
            }
        }

        return -1;
    }

    public static final void tickSprites(int elapsed) {
        for (int i = 0; i < 64; ++i) {
            if (spriteFlags[i] != -1) {
                spriteTimer[i] -= elapsed;
                if (spriteTimer[i] <= 0) {
                    spriteFlags[i] = -1;
                } else {
                    spriteX[i] += spriteVX[i] * elapsed / 1000;
                    spriteY[i] += spriteVY[i] * elapsed / 1000;
                    spriteAnimators[i].advance(elapsed);
                }
            }
        }
    }

    public static final void drawSprites(Graphics g, int viewX, int viewY) {
        for (int i = 0; i < 64; ++i) {
            if (spriteFlags[i] != -1) {
                int x = spriteX[i] - viewX >> 10;
                int y = spriteY[i] - viewY >> 10;
                spriteAnimators[i].draw(g, x, y);
            }
        }
    }

    public static final int getObjectCount() {
        return objCount;
    }

    public static final void initObjectTables() {
        for (int i = 0; i < 2; ++i) {
            loadGroup(objGroups[i], objSets[i]);
            Animator animator = new Animator(objGroups[i], objSets[i]);
            animator.playFrom(objAnim[i]);
            animator.computeBounds();
            objHitLeft[i] = Animator.bounds[0] << 10;
            objHitTop[i] = Animator.bounds[1] << 10;
            objHitRight[i] = Animator.bounds[2] << 10;
            objHitBottom[i] = Animator.bounds[3] << 10;
        }
    }

    public static final void initObjects(int count) {
        objCount = count;
        objType = new int[count];
        objLeft = new int[count];
        objTop = new int[count];
        objRight = new int[count];
        objBottom = new int[count];
        objState = new int[count];
        objTimer = new int[count];
        objAnimators = new Animator[count];
        objVisible = new boolean[count];
    }

    public static final void releaseObjects() {
        objType = null;
        objLeft = null;
        objTop = null;
        objRight = null;
        objBottom = null;
        objState = null;
        objTimer = null;
        objVisible = null;

        for (int i = 0; i < 2; ++i) {
            unloadGroup(objGroups[i], objSets[i]);
        }

        for (int i = 0; i < objCount; ++i) {
            objAnimators[i] = null;
        }

        objAnimators = null;
    }

    public static final void spawnObject(int index, int kind, int x, int y) {
        int type;
        for (type = 0; type < 2 && objKinds[type] != kind; ++type) {
        }

        objType[index] = type;
        objAnimators[index] = new Animator(objGroups[objType[index]], objSets[objType[index]]);
        setObjectState(index, 0);
        objLeft[index] = x + objHitLeft[objType[index]];
        objTop[index] = y + objHitTop[objType[index]];
        objRight[index] = x + objHitRight[objType[index]];
        objBottom[index] = y + objHitBottom[objType[index]];
        objVisible[index] = false;
    }

    public static final void sortObjects() {
        for (int i = 0; i < objCount; ++i) {
            int min = -1;
            int minIndex = -1;

            for (int j = i; j < objCount; ++j) {
                if (minIndex < 0 || objLeft[j] < min) {
                    min = objLeft[j];
                    minIndex = j;
                }
            }

            if (minIndex >= 0) {
                MenuItem.swap(objType, i, minIndex);
                MenuItem.swap(objLeft, i, minIndex);
                MenuItem.swap(objTop, i, minIndex);
                MenuItem.swap(objRight, i, minIndex);
                MenuItem.swap(objBottom, i, minIndex);
                MenuItem.swap(objState, i, minIndex);
                MenuItem.swap(objTimer, i, minIndex);
                Animator animator = objAnimators[minIndex];
                objAnimators[minIndex] = objAnimators[i];
                objAnimators[i] = animator;
            }
        }
    }

    private static final void setObjectState(int index, int state) {
        objState[index] = state;
        switch (state) {
            case 0:
                objAnimators[index].start(objAnim[objType[index]], true);
                if (objActionAnim[objType[index]] >= 0) {
                    objTimer[index] = randomRange(3000, 6000);
                    return;
                }
                objTimer[index] = -1;
                return;
            case 1:
                objAnimators[index].start(objActionAnim[objType[index]], false);
                return;
            case 2:
                if (objDeathAnim[objType[index]] >= 0) {
                    objAnimators[index].start(objDeathAnim[objType[index]], false);
                    return;
                }
                objState[index] = 3;
                break;
            default:
                break;
        }
    }

    public static final int hitObject(int index, int x, int y, int width, int height) {
        if (!objVisible[index]) {
            return -1;
        }
        switch (objState[index]) {
            case 2:
            case 3:
                return -1;
            default:
                if (x + width < objLeft[index]) {
                    return -1;
                }
                if (y + height < objTop[index]) {
                    return -1;
                }
                if (objRight[index] < x) {
                    return -1;
                }
                if (objBottom[index] < y) {
                    return -1;
                }
                return objType[index];
        }
    }

    public static final void suspendObject(int index) {
        setObjectState(index, 2);
    }

    public static final void tickObjects(int elapsed) {
        for (int i = 0; i < objCount; ++i) {
            if (objVisible[i]) {
                switch (objState[i]) {
                    case 0:
                        if (objTimer[i] > 0) {
                            objTimer[i] -= elapsed;
                            if (objTimer[i] <= 0) {
                                setObjectState(i, 1);
                            }
                        }
                        break;
                    case 1:
                        if (objAnimators[i].isFinished()) {
                            setObjectState(i, 0);
                        }
                        break;
                    case 2:
                        if (objAnimators[i].isFinished()) {
                            setObjectState(i, 3);
                        }
                        break;
                    case 3:
                        continue;
                    default:
                        break;
                }

                objAnimators[i].advance(elapsed);
            }
        }
    }

    public static final void drawObjects(Graphics g, int viewX, int viewY) {
        int first;
        for (first = 0; first < objCount && objRight[first] < viewX; ++first) {
        }

        int last;
        for (last = first; last < objCount && objLeft[last] < viewX + GameFlow.viewW; ++last) {
        }

        --last;

        for (; first <= last; ++first) {
            switch (objState[first]) {
                case 3:
                    break;
                default:
                    objVisible[first] = false;
                    if (objBottom[first] >= viewY && objTop[first] <= viewY + GameFlow.viewH) {
                        int x = objLeft[first] - objHitLeft[objType[first]] - viewX;
                        int y = objTop[first] - objHitTop[objType[first]] - viewY;
                        objAnimators[first].draw(g, x >> 10, y >> 10);
                        objVisible[first] = true;
                    }
                    break;
            }
        }
    }

    private static void loadResources() {
        try {
            DataInputStream in;
            packIds = new int[(in = openStream(537723146)).readInt()];

            for (int i = 0; i < packIds.length; ++i) {
                packIds[i] = in.readInt();
            }

            int count;
            packNames = new String[count = in.readUnsignedByte()];
            packTitles = new String[count];
            packRecords = new int[count];

            for (int i = 0; i < count; ++i) {
                packNames[i] = in.readUTF();
                packTitles[i] = in.readUTF();
                packRecords[i] = in.readInt();
            }

            in.close();
        } catch (IOException e) {
        }
    }

    private static void setLocale(String name) {
        packCurrent = 0;
        if (!"multi".equals(name)) {
            for (int i = 0; i < packNames.length; ++i) {
                if (packNames[i].equals(name)) {
                    packCurrent = i;
                    break;
                }
            }
        } else {
            packCurrent = -1;
        }

        cache.clear();
    }

    private static byte[] loadCached(int id) {
        if ((id & 0x1f000000) == 100663296) {
            id = packIds[id & 0x7fff];
        }

        byte[] data = null;
        Integer key = new Integer(id);
        Object cached;
        if ((cached = cache.get(key)) instanceof byte[]) {
            data = (byte[]) cached;
        }

        DataInputStream in;
        if (data == null && (in = openStream(id)) != null) {
            try {
                if (packData != null) {
                    data = packData;
                    in.close();
                } else if (streamLength >= 0) {
                    data = readBytes(in, streamLength);
                } else {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int read;
                    while ((read = in.read(packBytes)) != -1) {
                        out.write(packBytes, 0, read);
                    }

                    data = out.toByteArray();
                    out.close();
                    in.close();
                }

                if (data != null) {
                    cache.put(key, data);
                }
            } catch (IOException e) {
            }
        }

        if (dropCache) {
            cache.remove(key);
        }

        return data;
    }

    public static DataInputStream openStream(int id) {
        if ((id & 0x1f000000) == 100663296) {
            id = packIds[id & 0x7fff];
        }

        streamLength = -1;
        packData = null;

        try {
            Integer key = new Integer(id);
            byte[] cached = null;
            if ((id & 0x1f000000) != 16777216) {
                cached = (byte[]) cache.get(key);
            }

            if (dropCache) {
                cache.remove(key);
            }

            if (cached != null) {
                streamLength = cached.length;
                return new DataInputStream(new ByteArrayInputStream(cached));
            }

            // entry inside a resource pack
            if ((id & 0x20000000) != 0) {
                int pack = id >>> 16 & 0xff;
                int entry = id & 0x7fff;
                if (pack == 255) {
                    pack = packRecords[packCurrent] & 0x7fff;
                }

                if (pack != packOpen) {
                    seekPack(pack);
                }

                int slot;
                for (slot = 0; slot < packSlots.length && (packSlots[slot] & 0x7fff) != entry; ++slot) {
                }

                int offset = packOffsets[slot];
                int length = packOffsets[slot + 1] - offset;
                if (offset < packPos) {
                    seekPack(pack);
                }

                int skip;
                if ((skip = offset - packPos) > 0) {
                    packStream.skip(skip);
                }

                packData = readBytes(packStream, length);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(packData));
                packPos += skip + length;
                return in;
            }

            String path;
            InputStream resource;
            if ((resource = (path = "/" + Integer.toHexString(id & 0x7fff)).getClass().getResourceAsStream(path)) == null) {
                return null;
            }

            return new DataInputStream(resource);
        } catch (IOException e) {
            return null;
        }
    }

    private static void seekPack(int pack) {
        try {
            if (packStream != null) {
                packStream.close();
            }

            int header = (packStream = openStream(packOpen = pack & 0x7fff)).readUnsignedShort();
            boolean sequential = (header & 0x8000) != 0;
            boolean wide = (header & 0x4000) != 0;
            int count;
            packSlots = new int[count = packStream.readUnsignedShort()];
            packOffsets = new int[count + 1];
            packPos = 4 + (count << 1) + 4;
            if (wide) {
                packPos += count << 1;
            }

            int firstId = 0;
            if (sequential) {
                firstId = packStream.readUnsignedShort();
                packPos += 2;
            }

            for (int i = 0; i < count; ++i) {
                if (sequential) {
                    packSlots[i] = firstId + i;
                } else {
                    packSlots[i] = packStream.readUnsignedShort();
                    packPos += 2;
                }

                packSlots[i] |= packOpen << 16 | 0x20000000;
                packOffsets[i] = wide ? packStream.readInt() : packStream.readUnsignedShort();
            }

            packOffsets[count] = packStream.readInt();
        } catch (IOException e) {
        }
    }

    public static String getString(int id) {
        if (testLocalisation && (id & 0x20000000) != 0 && (id >> 16 & 0xff) == 255) {
            return String.valueOf(id);
        }
        if (id != 0 && id != 32767) {
            try {
                Integer key = new Integer(id);
                Object cached;
                if ((cached = cache.get(key)) instanceof String) {
                    return (String) cached;
                }
                byte[] raw;
                if ((raw = (byte[]) cached) == null) {
                    raw = loadCached(id);
                }

                // prefix the length so the bytes can be read as modified UTF-8
                short length = (short) raw.length;
                byte[] utf = new byte[length + 2];
                writeShort(utf, 0, length);
                System.arraycopy(raw, 0, utf, 2, length);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(utf));
                String text = in.readUTF();
                in.close();
                if (dropCache) {
                    cache.remove(key);
                } else {
                    cache.put(key, text);
                }

                return text;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static int[] loadIntArray(int id) {
        if ((id & 0x1f000000) == 83886080) {
            try {
                DataInputStream in;
                int[] values = new int[(in = openStream(id)).readUnsignedShort()];

                for (int i = 0; i < values.length; ++i) {
                    values[i] = in.readInt();
                }

                in.close();
                return values;
            } catch (IOException e) {
            }
        }

        if ((id & 0x1f000000) == 134217728) {
            seekPack(id);
            return packSlots;
        }
        return new int[]{id};
    }

    private static byte[][] preloadAll(int[] ids) {
        byte[][] data = new byte[ids.length][];
        loadIndex = 0;
        while (loadIndex < ids.length) {
            while (loadPaused) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }

            data[loadIndex] = loadCached(ids[loadIndex]);
            if (loadIndex % 5 == 0) {
                Thread.yield();
            }
            loadIndex++;
        }

        return data;
    }

    private static void evict(int id) {
        cache.remove(new Integer(id));
    }

    public static void loadGroup(int group, int set) {
        try {
            if (!packLoaded[group]) {
                packLoaded[group] = true;
                DataInputStream in = openStream(group + 50332081);
                evict(group + 50332081);
                short frameCount = in.readShort();
                packFrameCounts[group] = frameCount;
                packFrames[group] = new byte[frameCount];
                packFrameRows[group] = new short[frameCount][];
                packFrameCells[group] = new int[frameCount][];

                for (int frame = 0; frame < frameCount; ++frame) {
                    byte parts = in.readByte();
                    packFrames[group][frame] = parts;
                    packFrameRows[group][frame] = new short[parts];
                    packFrameCells[group][frame] = new int[parts];

                    for (int part = 0; part < parts; ++part) {
                        packFrameRows[group][frame][part] = in.readShort();
                        packFrameCells[group][frame][part] = in.readShort() << 16 | 0xffff & in.readShort();
                    }
                }

                short animCount = in.readShort();
                packAnimCounts[group] = animCount;
                packKeys[group] = new short[animCount];
                packKeyRows[group] = new short[animCount][];
                packKeyCells[group] = new int[animCount][];

                for (int anim = 0; anim < animCount; ++anim) {
                    byte keys = in.readByte();
                    packKeys[group][anim] = keys;
                    packKeyRows[group][anim] = new short[keys];
                    packKeyCells[group][anim] = new int[keys];

                    for (int keyIndex = 0; keyIndex < keys; ++keyIndex) {
                        packKeyRows[group][anim][keyIndex] = in.readShort();
                        packKeyCells[group][anim][keyIndex] = 10 * in.readShort();
                    }
                }

                byte setCount = in.readByte();
                packSetCounts[group] = setCount;
                packSetLoaded[group] = new boolean[setCount];
                packSetMasks[group] = new byte[setCount][];

                for (int i = 0; i < setCount; ++i) {
                    byte[][] masks = packSetMasks[group];
                    int bits = in.readUnsignedShort();
                    byte[] mask = new byte[bits + 4];
                    writeShort(mask, 0, (short) bits);
                    in.readFully(mask, 2, 2 + (bits + 7) / 8);
                    masks[i] = mask;
                }

                in.close();
            }
        } catch (Exception e) {
        }

        if (!packSetLoaded[group][set]) {
            packSetLoaded[group][set] = true;
            // bit mask of image slots still to be loaded, with a count at offset 2
            byte[] needed = new byte[14];
            writeShort(needed, 0, (short) 73);
            int[] ids = null;

            for (int pass = 0; pass < 2; ++pass) {
                for (int frame = 0; frame < 199; ++frame) {
                    if (isBitSet(packSetMasks[group][set], frame)) {
                        short slot = imageSlots[frame];
                        Engine image = getImage(frame, true);
                        byte bit = packFlags[frame];
                        if ((image.size & 1 << bit + 24) == 0) {
                            if (pass == 0) {
                                if (image.image == null) {
                                    int added = 0;
                                    int index = 4 + slot / 8;
                                    byte old = needed[index];
                                    if (!isBitSet(needed, slot)) {
                                        needed[index] = (byte) (old | 1 << slot % 8);
                                        added = 1;
                                    }
                                    writeShort(needed, 2, (short) (readU16(needed) + added));
                                } else {
                                    image.initImage(null, bit);
                                }
                            } else {
                                image.initImage(loadCached(resolveId(slot)), bit);
                            }
                        }
                    }
                }

                if (pass == 0) {
                    ids = new int[readU16(needed)];
                    int count = 0;
                    for (int i = 0; i < 73; ++i) {
                        if (isBitSet(needed, i)) {
                            ids[count++] = resolveId(i);
                        }
                    }

                    preloadAll(ids);
                } else {
                    for (int i = 0; i < ids.length; ++i) {
                        if ((ids[i] & 0x40000000) == 0) {
                            evict(ids[i]);
                        }
                    }
                }
            }
        }
    }

    public static void unloadGroup(int group, int set) {
        if (packLoaded[group]) {
            boolean released;
            if (packSetLoaded[group][set]) {
                packSetLoaded[group][set] = false;
                for (int frame = 0; frame < 199; ++frame) {
                    Engine image;
                    if ((image = getImage(frame, false)) != null) {
                        boolean used = false;
                        for (int other = 0; other < 22 && !used; ++other) {
                            if (packLoaded[other]) {
                                for (int otherSet = 0; otherSet < packSetCounts[other]; ++otherSet) {
                                    if (packSetLoaded[other][otherSet] && isBitSet(packSetMasks[other][otherSet], frame)) {
                                        used = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (!used) {
                            byte bit = packFlags[frame];
                            image.size &= ~(1 << bit + 24);
                            if (!image.hasFlagBits()) {
                                image.image = null;
                            }
                            if (!image.hasFlagBits()) {
                                storeImage(frame, null);
                            }
                        }
                    }
                }

                released = true;
            } else {
                released = false;
            }

            if (released) {
                boolean inUse = false;
                for (int i = 0; i < packSetCounts[group]; ++i) {
                    if (packSetLoaded[group][i]) {
                        inUse = true;
                        break;
                    }
                }

                if (!inUse && packLoaded[group]) {
                    packLoaded[group] = false;
                    packFrames[group] = null;
                    packFrameRows[group] = null;
                    packFrameCells[group] = null;
                    packKeys[group] = null;
                    packKeyRows[group] = null;
                    packKeyCells[group] = null;
                    packSetLoaded[group] = null;
                    packSetMasks[group] = null;
                }
            }
        }
    }

    static int getSpriteSize(int frame) {
        Engine image = getImage(frame, false);
        int width;
        int height;
        if ((packFlags[frame] & 4) == 0) {
            width = image.getWidth();
            height = image.getHeight();
        } else {
            width = image.getHeight();
            height = image.getWidth();
        }

        return width << 16 | height;
    }

    private static void storeImage(int frame, Engine image) {
        packImages[imageSlots[frame]] = image;
    }

    static Engine getImage(int frame, boolean create) {
        Engine image = packImages[imageSlots[frame]];
        if (create && image == null) {
            image = new Engine();
            storeImage(frame, image);
        }

        return image;
    }

    static byte getFlags(int frame) {
        return packFlags[frame];
    }

    private static int resolveId(int slot) {
        int bank = 0;
        for (int rest = slot; rest >= imageBanks[bank]; rest -= imageBanks[bank], bank++) {
        }

        return 570884551 + (bank << 16) + slot;
    }

    private static void readProgress(DataInputStream in) throws IOException {
        progressBase = in.readInt();

        for (int i = 0; i < 6; ++i) {
            levelScores[i] = in.readInt();
        }
    }

    private static void writeProgress(DataOutputStream out) throws IOException {
        out.writeInt(progressBase);

        for (int i = 0; i < 6; ++i) {
            out.writeInt(levelScores[i]);
        }
    }

    private static void resetProgress() {
        for (int i = 0; i < 6; ++i) {
            levelScores[i] = 0;
        }
    }

    public static void updateProgress(int level, int score) {
        if (level < 6 && levelScores[level] < score) {
            levelScores[level] = score;
        }

        saveProgress();
    }

    private static int totalProgress() {
        int total = 0;

        for (int i = 0; i < 6; ++i) {
            total += levelScores[i];
        }

        return total;
    }

    public static final void initText() {
        textSpeakers = new byte[10];
        textTimes = new int[10];
        textLines = new char[10][][];
        textHeights = new int[10];
        resetText();
    }

    public static final void initSpeaker(int index) {
        if (index == 0) {
            textAnimators = new Animator[9];
        }

        if (speakerAnims[index] < 0) {
            return;
        }
        loadGroup(speakerGroups[index], 0);
        textAnimators[index] = new Animator(speakerGroups[index], 0);
        textAnimators[index].start(speakerAnims[index], true);
    }

    private static void resetText() {
        textCount = 0;
        textIdx = -1;
        resetTextState();
    }

    public static final void releaseText() {
        textSpeakers = null;
        textLines = null;
        textHeights = null;
        textTimes = null;

        for (int i = 0; i < 9; ++i) {
            if (speakerAnims[i] >= 0) {
                unloadGroup(speakerGroups[i], 0);
                textAnimators[i] = null;
            }
        }

        textAnimators = null;
    }

    public static final void showText(int code) {
        resetText();
        switch (code) {
            case 570360230:
                wrapText(format(getString(code), new String[]{getString(570360191)}));
                return;
            default:
                wrapText(getString(code));
                return;
        }
    }

    // text is a sequence of "[c...]body" parts, c choosing the speaker
    private static void wrapText(String text) {
        if (text.length() <= 0) {
            return;
        }
        int next;
        for (int start = 0; start >= 0; start = next) {
            String part = (next = text.indexOf("[", start + 1)) == -1 ? text.substring(start) : text.substring(start, next);
            char code = part.charAt(1);
            int skip = 3;
            int close = part.indexOf("]", 2);
            String argument = close == 2 ? null : part.substring(2, close);
            if (argument != null) {
                Integer.valueOf(argument).intValue();
                skip = 3 + argument.length();
            }

            byte speaker = 0;
            while (speaker < 9) {
                if (speakerCodes[speaker] != code) {
                    speaker++;
                    continue;
                }
                String body = part.substring(skip);
                textSpeakers[textCount] = speaker;
                textTimes[textCount] = argument == null ? -1 : Integer.valueOf(argument).intValue();
                int width = screenW - 6 - 20 - 5 - getIconWidth();
                char[][] lines = GameFlow.font.wrap(body, width);
                textLines[textCount] = lines;
                int lineCount = lines[1].length;
                textHeights[textCount] = lineCount * GameFlow.font.getHeight();
                ++textCount;
                break;
            }
        }
    }

    public static final void beginText() {
        textDelay = -1;
        if (textCount > 0) {
            textIdx = 0;
            if (textTimes[textIdx] < 0) {
                textDelay = 1000;
            }
        }
    }

    public static final boolean hasText() {
        return textIdx >= 0;
    }

    public static final boolean isTextDone() {
        if (!hasText()) {
            return false;
        }
        return textTimes[textIdx] < 0;
    }

    private static final void nextText() {
        if (++textIdx >= textCount) {
            resetText();
        }

        textRows = 0;
        textRow = 0;
        scrollThumb = 0;
    }

    public static final void tickText(int elapsed) {
        if (!hasText()) {
            return;
        }
        switch (textSpeakers[textIdx]) {
            case 5:
                break;
            default:
                textAnimators[textSpeakers[textIdx]].advance(elapsed);
                break;
        }

        if (textTimes[textIdx] < 0) {
            if (textDelay >= 0) {
                textDelay -= elapsed;
                return;
            }

            if (hasPressed(16)) {
                nextText();
                inputNow = 0;
                resetTextState();
                return;
            }
            if (hasPressed(256) && textRow > 0) {
                textRow--;
                inputNow = 0;
                return;
            }
            if (hasPressed(128) && textRow + textRows < textLines[textIdx][1].length) {
                textRow++;
                inputNow = 0;
                return;
            }
        } else {
            textTimes[textIdx] -= elapsed;
            if (textTimes[textIdx] < 0) {
                nextText();
            }
        }
    }

    private static void resetTextState() {
        scrollThumb = 0;
        textRow = 0;
        textRows = 0;
    }

    public static final void drawText(Graphics g) {
        if (!hasText()) {
            return;
        }
        char[][] lines = textLines[textIdx];
        int top = screenH - 2 - textHeights[textIdx];
        int maxHeight = screenH - 4;
        int width = screenW - 6 - 20 - 5;
        int height = textHeights[textIdx];
        if (textRows == 0) {
            textRows = Math.min(height, screenH - 4) / GameFlow.font.getHeight();
            if (maxHeight < height) {
                scrollThumb = textBarTrack * textRows / lines[1].length;
            }
        }

        int boxHeight = height + 2 + 2;
        g.setColor(0);
        g.fillRect(0, screenH - boxHeight, screenW, boxHeight);
        switch (textSpeakers[textIdx]) {
            case 5:
                break;
            default:
                textAnimators[textSpeakers[textIdx]].draw(g, 12, screenH);
                break;
        }

        int y = top < 2 ? 2 : top;
        for (int row = textRow; row < textRow + textRows; ++row) {
            GameFlow.font.drawClipped(g, lines[0], lines[1][row], lines[2][row], 24, y, 24, top, width, height, Graphics.TOP | Graphics.LEFT);
            y += GameFlow.font.getHeight();
        }

        if (scrollThumb > 0) {
            g.setColor(25775);
            g.drawRect(width + 24, 2, 5, textBarTrack + 3);
            g.fillRect(width + 24 + 2, 4 + textRow * textBarTrack / lines[1].length, 2, scrollThumb);
        }
    }

    public static int mixBits(int value, int transform) {
        return transform ^ (value & 4 | value << (transform >> 2) & 2 | value >> (transform >> 2) & 1);
    }

    public static final void resetMenuMusic() {
        menuMusicPlayed = false;
    }

    private static void runState(int next) {
        do {
            if (GameFlow.finished) {
                GameFlow.clear();
            }

            int param = 0;
            switch (gameMode) {
                case 23:
                    saveProgress();
                    break;
                case 33:
                    sceneTexts[0] = null;
                    confirmNext = 0;
                    declineNext = 1;
                    break;
                default:
                    break;
            }

            int softkeys = 0;
            switch (next) {
                case 1: {
                    // pop the previous state with its selected item
                    int entry = sceneStack[--sceneStackPtr];
                    next = entry & 0xffff;
                    param = entry >>> 16;
                    break;
                }
                case 6:
                    confirmNext = 7;
                    declineNext = 8;
                    sceneTexts[0] = getString(570360108);
                    next = 33;
                    break;
                case 14:
                    if (splashIndex < splashFrames.length) {
                        currentFrame = splashFrames[splashIndex];
                        ++splashIndex;
                        break;
                    }
                    splashFrames = null;
                    splashIndex = 0;
                    currentFrame = null;
                    next = 17;
                    break;
                case 24:
                    for (int i = 0; i < 4; ++i) {
                        deleteRecord(i);
                    }

                    resetProgress();
                    MenuItem.resetFlags();
                    next = 1;
                    break;
                case 37:
                    if ("2".equals(wapType)) {
                        if ((offeredUrl = upsellUrl) == null) {
                            offeredUrl = null;
                        }

                        sceneTexts[0] = getString(570360194);
                        confirmNext = 39;
                        next = 33;
                        break;
                    }
                    offeredUrl = upsellUrl;
                    next = 38;
                    break;
                default:
                    break;
            }

            if (next >= 100) {
                sceneStackPtr = 0;
                GameFlow.enterState(next);
            } else {
                switch (next) {
                    case 4:
                        setMenuRect(halfW, halfH, 0, 816);
                        lastParams = runScreen(0, 0, new Object[]{packRecords, new int[]{maskOf(packRecords.length), maskOf(packRecords.length), -1, param}, null}, null, true);
                        softkeys = 1;
                        break;
                    case 9: {
                        panelActive = false;
                        int height = logoImage.getHeight();
                        (splashFrames = new Engine[3])[0] = new Engine(logoImage, 30, height);
                        splashFrames[1] = new Engine(logoImage, 39, height);
                        splashFrames[2] = logoImage;
                        splashTimer = 0;
                        splashOffset = screenW + logoImage.getWidth() >> 1;
                        splashAmp = (screenH - height) / 2;
                        splashHomeX = (screenW - logoImage.getWidth()) / 2;
                        splashHomeY = splashAmp;
                        playSound(184549756);
                        break;
                    }
                    case 10:
                        splashTimer = 0;
                        splashX = splashHomeX;
                        splashY = splashHomeY;
                        startFrameTimer();
                        break;
                    case 11:
                        currentFrame = logoImage;
                        startTimer(1, 800);
                        break;
                    case 12:
                        setScreenRect(halfW, splashHomeY + logoImage.getHeight() + fontMain.getHeight() + 10, logoImage.getWidth(), 10, 16);
                        showNote(getString(570360087));
                        startLoader();
                        break;
                    case 13:
                        splashTimer = 0;
                        panelActive = false;
                        startTimer(1, 1000);
                        stopSound();
                        break;
                    case 14:
                        if (currentFrame != null) {
                            setScreenRect(halfW, halfH, 0, 0, 240);
                            showImage(currentFrame);
                        }
                        break;
                    case 18: {
                        setScreenRect(halfW, halfH, 0, 0, 816);
                        int mask = buildFlags(new boolean[]{true, features[0], true, true, true, true, features[1], false, true});
                        lastParams = runScreen(0, 0, new Object[]{new int[]{features[2] ? 570360206 : 570360157, 570360080, 570360106, 570360171, 570360137, 570360075, 0, -3, 570360195}, new int[]{mask, mask, -2, param}, new int[]{570360082, 32767}}, null, true);
                        offeredUrl = null;
                        softkeys = 1;
                        sceneStackPtr = 0;
                        if (!menuMusicPlayed && musicOn) {
                            playSound(184549696);
                            menuMusicPlayed = true;
                        }
                        break;
                    }
                    case 20:
                        setScreenRect(halfW, halfH, 0, 0, 816);
                        showList(levelScores, getString(570360106), null);
                        if (gameMode == 28) {
                            sceneStackPtr = 0;
                            softkeys = 1;
                        }
                        break;
                    case 23:
                        showOptions(-5, param);
                        softkeys = 4;
                        break;
                    case 25: {
                        setScreenRect(halfW, halfH, 0, 0, 240);
                        int[] items = new int[]{570360133, 570360091};
                        int mask = buildFlags(new boolean[]{true, true});
                        lastParams = runScreen(0, 0, new Object[]{items, new int[]{mask, mask, 1, 0}, new int[]{570360137, 32767}}, null, true);
                        softkeys = 1;
                        break;
                    }
                    case 26: {
                        String text = format(getString(570360217), new String[]{"Monsters vs. Aliens", version, getString(570360129), getString(570360140), getString(570360107)});
                        setScreenRect(halfW, halfH, 0, 0, 816);
                        showMessageText(text, getString(570360075), null);
                        break;
                    }
                    case 27:
                        sceneStackPtr = 0;
                        inputHeld = 0;
                        break;
                    case 29:
                        setScreenRect(halfW, halfH, 0, 0, 816);
                        showMessageText(getString(570360095), getString(570360133), null);
                        break;
                    case 30: {
                        setScreenRect(halfW, halfH, 0, 0, 816);
                        String[] args = new String[]{getString(570360096), getString(570360132), getString(570360192), getString(570360077), getString(570360191), getString(570360202)};
                        showMessageText(format(getString(570360168), args), getString(570360091), null);
                        break;
                    }
                    case 31: {
                        setScreenRect(halfW, halfH, 0, 0, 816);
                        int[] items = new int[6];
                        boolean[] enabled = new boolean[6];

                        for (int i = 0; i < 6; ++i) {
                            items[i] = MenuItem.getItemId(i);
                            enabled[i] = true;
                        }

                        int mask = buildFlags(enabled);
                        int stage;
                        if ((stage = GameFlow.getStage()) >= 6) {
                            stage = 0;
                        }

                        lastParams = runScreen(0, 0, new Object[]{items, new int[]{mask, mask, 0, stage}, new int[]{570360116, 32767}}, null, true);
                        softkeys = 1;
                        if (!menuMusicPlayed && musicOn) {
                            playSound(184549696);
                            menuMusicPlayed = true;
                        }
                        break;
                    }
                    case 32:
                        setMenuRect(halfW, screenH - fontMain.getHeight(), 0, 816);
                        lastParams = runScreen(0, 0, new Object[]{new int[]{570360111, 570360100, 570360171, 570360137, 570360082}, new int[]{31, 31, -3, param}, new int[]{570360115, 32767}}, null, true);
                        softkeys = 1;
                        break;
                    case 33: {
                        String text = sceneTexts[0];
                        String first = text;
                        String rest = null;
                        int newline;
                        if (text != null && (newline = text.indexOf(10)) != -1) {
                            first = text.substring(0, newline);
                            rest = text.substring(newline + 1);
                        }

                        sceneTexts[1] = first;
                        sceneTexts[2] = rest;
                        int otherOption = 570360183;
                        int confirmOption = 570360196;
                        setMenuRect(halfW, halfH, screenW / 3, 148);
                        lastParams = runScreen(0, 0, new Object[]{new int[]{otherOption, confirmOption}, new int[]{3, 3, -6, param}, new int[]{-1, -2}}, null, true);
                        softkeys = 1;
                        break;
                    }
                    case 38: {
                        String text = replaceAll(replaceAll(getString(570360201), "|", "\n"), "%0s", offeredUrl);
                        setScreenRect(halfW, halfH, 0, 0, 240);
                        showMessageText(text, null, null);
                        break;
                    }
                    case 39:
                    case 43:
                        panelActive = false;
                        sceneStackPtr = 0;
                        break;
                    case 41:
                        setScreenRect(halfW, halfH, 0, 0, 816);
                        showMessageText(getString(570360097), null, null);
                        panelActive = true;
                        sceneStackPtr = 0;
                        softkeys = 1;
                        break;
                    case 42:
                        setScreenRect(halfW, halfH, 0, 0, 816);
                        showMessageText(getString(570360098), null, null);
                        panelActive = true;
                        sceneStackPtr = 0;
                        softkeys = 1;
                        break;
                    default:
                        break;
                }

                if (sceneStackPtr > 0) {
                    softkeys |= 2;
                }

                setSoftkeyLabels(softkeys);
                panelRedraw = true;
                dirty = true;
            }
        } while (next == 1);

        gameMode = next;
    }

    public static void pushState() {
        sceneStack[sceneStackPtr++] = gameMode | ((int[]) lastParams[1])[3] << 16;
    }

    private static void loadScreen() {
        preloadAll(loadIntArray(621609219));
        logoImage = new Engine(loadBytes(33554831));
        evict(33554831);
        loadIntArray(621609223);
        loadIntArray(621609224);
        menuMusicPlayed = false;
        okLabel = getString(570360174).toCharArray();
        rightLabelAlt = getString(570360232).toCharArray();
        leftLabelAlt = getString(570360182).toCharArray();
        font = fontMain = new BitmapFont(144116871753367874L);
    }

    public static void loadAll() {
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
        }

        int[] preload = loadIntArray(621609220);
        int[] frames = loadIntArray(621609216);
        loadTotal = preload.length + 2 + 7;
        loadDone = 0;
        preloadAll(preload);
        dropCache = true;
        splashFrames = new Engine[frames.length];

        for (int i = 0; i < frames.length; ++i) {
            splashFrames[i] = new Engine(loadBytes(frames[i]));
            ++loadDone;
        }

        loadDone += 6;
        if (packLoaded == null) {
            try {
                DataInputStream in = openStream(50332080);
                evict(50332080);
                imageBanks = new short[6];

                for (int i = 0; i < 6; ++i) {
                    imageBanks[i] = in.readShort();
                }

                packImages = new Engine[73];
                imageSlots = new short[199];
                packFlags = new byte[199];

                for (int i = 0; i < 199; ++i) {
                    imageSlots[i] = in.readShort();
                    packFlags[i] = in.readByte();
                }

                packLoaded = new boolean[22];
                packFrameCounts = new short[22];
                packFrames = new byte[22][];
                packFrameRows = new short[22][][];
                packFrameCells = new int[22][][];
                packAnimCounts = new short[22];
                packKeys = new short[22][];
                packKeyRows = new short[22][][];
                packKeyCells = new int[22][][];
                packSetCounts = new byte[22];
                packSetLoaded = new boolean[22][];
                packSetMasks = new byte[22][][];
                in.close();
            } catch (Exception e) {
            }
        }

        ++loadDone;
        dropCache = false;
        getString(570360114);
    }

    private static Object[] buildMenuLabels(int module, int part, Object[] state) {
        if (part == 0) {
            int type = ((int[]) state[1])[2];
            int[] ids = (int[]) state[0];
            String[] labels = new String[ids.length];

            for (int i = 0; i < labels.length; ++i) {
                String label = null;
                if (type == -1) {
                    label = packTitles[i];
                } else if (type == -5) {
                    if (i == 0) {
                        label = getString(570360085) + " " + (musicOn ? getString(570360177) : getString(570360081));
                    } else if (i == 1) {
                        label = getString(570360136) + " " + (soundOn ? getString(570360177) : getString(570360081));
                    }
                }

                if (label == null) {
                    int id;
                    label = (id = ids[i]) >= 0 ? getString(id) : sceneTexts[-id];
                }

                labels[i] = label;
            }

            return labels;
        }
        if (part == 1) {
            Object titles;
            if ((titles = state[5]) == null) {
                return null;
            }
            int[] ids = (int[]) titles;
            int titleId = ids[0];
            int footerId = ids[1];
            String title = titleId >= 0 ? getString(titleId) : sceneTexts[-titleId];
            String footer = footerId >= 0 ? getString(footerId) : sceneTexts[-footerId];
            return new String[]{title, footer};
        }
        return null;
    }

    private static Object[] setMenuRect(int x, int y, int width, int flags) {
        return runScreen(0, 1, new Object[]{new int[]{x, y, width, 0, flags}}, lastParams, true);
    }

    private static void showOptions(int type, int selected) {
        boolean canReset = !GameFlow.isSessionActive() && !features[2];
        int mask = buildFlags(new boolean[]{true, !firstRun, canReset});
        setMenuRect(0, halfH, 0, 928);
        lastParams = runScreen(0, 0, new Object[]{new int[]{570360085, 570360136, 570360228}, new int[]{mask, mask, -5, selected}, new int[]{570360171, 32767}}, null, true);
    }

    private static void setScreen(int type) {
        panelActive = false;
        panelType = type;
        if (resetRect) {
            panelX = 0;
            panelY = 0;
            panelW = screenW;
            panelH = screenH;
            panelFlags = 0;
        } else {
            resetRect = true;
        }

        panelImage = null;
        panelItems = null;
        wrappedText = null;
        progressPercent = 0;
        setText(null, null);
    }

    private static char[][] splitLines(String text, char separator) {
        Vector parts = new Vector(10);
        int start = 0;
        int end = 0;

        while ((end = text.indexOf(separator, end)) != -1) {
            parts.addElement(text.substring(start, end));
            end++;
            start = end;
        }

        if (start < text.length()) {
            parts.addElement(text.substring(start));
        }

        char[][] lines = new char[parts.size()][];

        for (int i = 0; i < lines.length; ++i) {
            lines[i] = ((String) parts.elementAt(i)).toCharArray();
        }

        return lines;
    }

    private static void setText(String title, String footer) {
        titleVisible = true;
        titleLines = null;
        footerLines = null;
        if (title != null) {
            titleLines = splitLines(title, '|');
            panelY += (titleLines.length - 1) * font.getHeight() + 2;
        }

        if (footer != null) {
            footerLines = splitLines(footer, '|');
            panelY += (footerLines.length - 1) * font.getHeight() + 2;
        }
    }

    public static void showMessageText(String text, String title, String footer) {
        setScreen(2);
        panelItems = new String[]{text};
        setText(title, footer);
        layoutText(true);
    }

    public static void showNote(String text) {
        setScreen(3);
        panelDuration = 0;
        setText(text, null);
        layoutText(true);
    }

    private static void showImage(Engine image) {
        setScreen(4);
        panelImage = image;
        panelWhite = true;
        panelDuration = 3000;
        layoutText(true);
    }

    private static void showList(int[] scores, String title, String footer) {
        setScreen(5);
        String prefix = getString(570360078);
        String[] names = new String[6];

        for (int i = 0; i < 6; ++i) {
            names[i] = prefix + (i + 1);
        }

        panelItems = names;
        panelScores = scores;
        setText(title, null);
        layoutText(true);
    }

    private static void layoutText(boolean unused) {
        String text = null;
        switch (panelType) {
            case 1: {
                StringBuffer buffer = new StringBuffer(200);

                for (int i = 0; i < panelItems.length; ++i) {
                    buffer.append('\u000b');
                    buffer.append(panelItems[i]).append('\n');
                }

                text = buffer.toString();
                break;
            }
            case 2:
                text = (String) panelItems[0];
                break;
            case 3:
                panelX += 3;
                applyLayout(panelW -= 6, panelH);
                break;
            case 4:
                applyLayout(panelImage.getWidth(), panelImage.getHeight());
                break;
            case 5:
                text = buildRanking();
                break;
            default:
                break;
        }

        if (text != null) {
            layoutMessage(text, true);
        }

        panelActive = true;
    }

    // '\u0002' marks a one pixel padding step used to align columns
    private static String buildRanking() {
        int spaceWidth = font.charWidth(' ');
        StringBuffer buffer = new StringBuffer(200);
        String[] numbers = new String[panelScores.length];
        int numberWidth = 0;

        for (int i = 0; i < panelScores.length; ++i) {
            numbers[i] = String.valueOf(i + 1);
            numberWidth = Math.max(numberWidth, font.stringWidth(numbers[i]));
        }

        int prefixWidth = numberWidth + font.stringWidth(". ");

        for (int i = 0; i < panelScores.length; ++i) {
            String score = String.valueOf(panelScores[i]);
            int gap = textWidth() - 1 - prefixWidth - font.stringWidth((String) panelItems[i]) - font.stringWidth(score);
            int pad = numberWidth - font.stringWidth(numbers[i]);

            while (--pad >= 0) {
                buffer.append('\u0002');
            }

            buffer.append(numbers[i]).append(". ").append(panelItems[i]);
            int spaces = gap / spaceWidth;
            int pixels = gap - spaces * spaceWidth;

            while (--spaces >= 0) {
                buffer.append(' ');
            }

            while (--pixels >= 0) {
                buffer.append('\u0002');
            }

            buffer.append(score).append('\n');
        }

        int dashWidth = font.stringWidth("-");
        int lineWidth = textWidth() - 1;
        int dashes = lineWidth / dashWidth;
        int indent = lineWidth - dashes * dashWidth >> 1;

        for (int i = 0; i < indent; ++i) {
            buffer.append('\u0002');
        }

        for (int i = 0; i < dashes; ++i) {
            buffer.append("-");
        }

        buffer.append('\n');
        String label = getString(570360198);
        String total = String.valueOf(totalProgress());
        int labelWidth = font.stringWidth(label);
        int totalWidth = font.stringWidth(total);
        int gap = textWidth() - 1 - labelWidth - totalWidth;
        int spaces = gap / spaceWidth;
        int pixels = gap - spaces * spaceWidth;
        buffer.append(label);

        for (int i = 0; i < spaces; ++i) {
            buffer.append(' ');
        }

        for (int i = 0; i < pixels; ++i) {
            buffer.append('\u0002');
        }

        buffer.append(total).append('\n');
        return buffer.toString();
    }

    private static void layoutMessage(String text, boolean unused) {
        if (text != null) {
            int maxWidth = textWidth();
            int pos = 0;
            int lineWidth = 0;
            int lineStart = 0;
            int breakPos = 0;
            char format = '\0';
            StringBuffer buffer = new StringBuffer(text);
            StringBuffer starts = new StringBuffer(200);
            StringBuffer lengths = new StringBuffer(200);
            StringBuffer widths = new StringBuffer(200);

            while (pos < buffer.length()) {
                char ch = buffer.charAt(pos);
                char[] chars = buffer.toString().toCharArray();
                switch (ch) {
                    case '\u0003':
                    case '\u000b':
                    case '\f':
                        // formatting codes carry over to wrapped lines
                        format = ch;
                        if (lineWidth == 0) {
                            ++pos;
                        }
                        continue;
                    case '\n':
                        starts.append((char) lineStart);
                        lengths.append((char) (pos - lineStart));
                        widths.append((char) lineWidth);
                        lineWidth = 0;
                        ++pos;
                        breakPos = pos;
                        lineStart = pos;
                        format = '\0';
                        continue;
                    case ' ':
                        breakPos = pos;
                        break;
                    default:
                        break;
                }

                int previousWidth = lineWidth;
                if ((lineWidth += font.charWidth(ch)) >= maxWidth) {
                    starts.append((char) lineStart);
                    widths.append((char) previousWidth);
                    if (lineStart == breakPos) {
                        lengths.append((char) (pos - lineStart));
                        breakPos = pos;
                        lineWidth = font.charWidth(ch);
                    } else {
                        lengths.append((char) (breakPos - lineStart));
                        if (buffer.charAt(breakPos) == ' ') {
                            ++breakPos;
                        }

                        lineWidth = font.charsWidth(chars, breakPos, pos + 1 - breakPos);
                    }

                    if (format != '\0') {
                        buffer.insert(breakPos, format);
                    }

                    lineStart = breakPos;
                }

                ++pos;
            }

            char[] chars = buffer.toString().toCharArray();
            if (buffer.length() - lineStart > 0) {
                starts.append((char) lineStart);
                lengths.append((char) (pos - lineStart));
                widths.append((char) font.charsWidth(chars, lineStart, pos - lineStart));
            }

            wrappedText = new char[][]{chars, starts.toString().toCharArray(), lengths.toString().toCharArray(), widths.toString().toCharArray()};
            int lineCount = wrappedText[1].length;
            visibleLines = Math.min(lineCount, textHeight() / font.getHeight());
            contentHeight = lineCount * font.getHeight();
            scrollOffset = 0;
            int width = 0;
            if ((panelFlags & 64) != 0) {
                for (int i = 0; i < wrappedText[3].length; ++i) {
                    width = Math.max(wrappedText[3][i], width);
                }
            } else {
                width = panelW;
            }

            int height = visibleLines * font.getHeight();
            applyLayout(width + 2 * sceneBorder + 4, height + 2 * sceneBorder);
        }
    }

    private static void moveSelection(int index) {
        if (panelType == 1) {
            selection = (index + panelItems.length) % panelItems.length;
            if (contentHeight > textHeight()) {
                int lineHeight = font.getHeight();
                int partial = scrollOffset % lineHeight;
                int firstFull = scrollOffset / lineHeight + (partial > 0 ? 1 : 0);
                int lastFull = firstFull + (visibleLines - ((lineHeight - partial) % lineHeight > textHeight() % lineHeight ? 2 : 1));
                if (selection < firstFull) {
                    scrollOffset = selection * lineHeight;
                    return;
                }
                if (selection > lastFull) {
                    scrollOffset = (selection + 1) * lineHeight - textHeight();
                }
            }
        }
    }

    private static void checkCheat() {
        if (inputNow == 0) {
            return;
        }
        if ((cheatCode & 0xFFFFFFFFFL) == 0x262446646L) {
            MenuItem.setAllFlags();
            playSound(184549756);
            return;
        }
        if ((cheatCode & 0xFFFFFFFFFL) == 0x151335535L) {
            Actor.debugMode = true;
            cheatArmed = true;
            setScreenRect(halfW, halfH, 0, 0, 404);
            showMessageText("AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz\u00c0\u00e0\u00c1\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c7\u00e7\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\u00cc\u00ec\u00cd\u00ed\u00ce\u00ee\u00cf\u00ef\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00d6\u00f6\u00d9\u00f9\u00da\u00fa\u00db\u00fb\u00dc\u00fc\u00d1\u00f1\u00df0123456789.,:;!?@\u00a9-'&~\u2122\"%()#<>=[]\\_|\u00a1\u00bf\u2026\u0153\u0152",
                    "Font Test", "");
        }
    }

    private static void drawMenu(Graphics g) {
        if (!panelActive) {
            return;
        }
        if (!panelRedraw) {
            try {
                Thread.sleep(85L);
            } catch (InterruptedException e) {
            }
            return;
        }

        int x = panelX;
        int y = panelY;
        int w = panelW;
        int h = panelH;
        if (panelType != 3) {
            fillScreen(g, 0);
        }

        if ((titleLines != null || footerLines != null) && titleVisible) {
            int centerX = x + (w >> 1);
            int lineY = y - 2;
            if (footerLines != null) {
                for (int i = footerLines.length - 1; i >= 0; --i) {
                    lineY -= font.getHeight();
                    font.drawChars(g, footerLines[i], centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
            }

            if (titleLines != null) {
                for (int i = titleLines.length - 1; i >= 0; --i) {
                    lineY -= font.getHeight();
                    font.drawChars(g, titleLines[i], centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }

        if (panelType != 4 && panelType != 3 && panelType != 6) {
            for (int i = sceneColors.length - 1; i >= 0; --i) {
                g.setColor(sceneColors[i]);
                g.drawRect(x + i, y + i, w - 1 - (i << 1), h - 1 - (i << 1));
            }

            y += sceneBorder;
            h -= sceneBorder << 1;
            x += sceneBorder;
            w -= sceneBorder << 1;
        }

        int top = y;
        switch (panelType) {
            case 1: {
                g.setClip(x, y, w, h);
                int barY = top + selection * font.getHeight() - scrollOffset;
                int barWidth = w;
                if (contentHeight > h) {
                    barWidth -= 4;
                }
                g.setColor(402857);
                g.fillRoundRect(x, barY, barWidth, font.getHeight(), 8, 8);
                g.setClip(0, 0, screenW, screenH);
                break;
            }
            case 2:
            case 5:
                break;
            case 3:
                g.setColor(0);
                g.fillRect(x, y, w - 1, h - 1);
                g.setColor(15906560);
                g.drawRect(x, y, w - 1, h - 1);
                g.fillRect(x + 2, y + 2, (w - 4) * progressPercent / 100, h - 4);
                panelRedraw = true;
                return;
            case 4:
                fillScreen(g, panelWhite ? 16777215 : 0);
                panelImage.draw(g, x, y);
                if (features[2]) {
                    g.setClip(0, 0, screenW, screenH);
                    if (blinkCounter < 5 && splashIndex == 2) {
                        font.drawString(g, getString(570360079), screenW / 2, screenH - 10);
                    }

                    if (++blinkCounter > 10) {
                        blinkCounter = 0;
                    }
                }
                return;
            default:
                return;
        }

        if (wrappedText != null) {
            if (contentHeight > h) {
                int thumb = Math.max(10, (h << 10) / contentHeight * h >> 10);
                g.fillRect(x + w - 4 + 1, top + ((scrollOffset << 10) / (contentHeight - h) * (h - thumb) >> 10), 3, thumb);
            }

            int lineHeight = font.getHeight();
            int partial = scrollOffset % lineHeight;
            int lineY = top - partial;
            int first = scrollOffset / lineHeight;
            int last = first + visibleLines;
            if (partial > 0) {
                ++last;
            }

            if (wrappedText[1].length > visibleLines && (lineHeight - partial) % lineHeight < h % lineHeight) {
                ++last;
            }

            for (int line = first; line < last; ++line) {
                boolean visible = true;
                int anchor = Graphics.TOP | Graphics.LEFT;
                int skip = 0;
                int lineX = x;
                char[] chars = wrappedText[0];
                char[] starts = wrappedText[1];
                char[] lengths = wrappedText[2];

                // leading format codes: blink, centre, right align
                while (true) {
                    boolean done = false;
                    switch (chars[starts[line] + skip]) {
                        case '\u0003':
                            visible = panelTime % 500 < 250;
                            break;
                        case '\u000b':
                            anchor = Graphics.TOP | Graphics.HCENTER;
                            lineX = x + (w >> 1) - (w % 2 << 1);
                            break;
                        case '\f':
                            anchor = Graphics.TOP | Graphics.RIGHT;
                            lineX += textWidth();
                            break;
                        default:
                            done = true;
                            break;
                    }
                    if (done) {
                        break;
                    }
                    skip++;
                }

                if (visible) {
                    font.drawClipped(g, chars, starts[line] + skip, lengths[line] - skip, lineX, lineY, x, top, w, h, anchor);
                }

                lineY += lineHeight;
            }
        }
    }

    private static int textWidth() {
        return panelW - 2 * sceneBorder - 4;
    }

    private static int textHeight() {
        return panelH - 2 * sceneBorder;
    }

    public static void setScreenRect(int x, int y, int width, int height, int flags) {
        panelActive = false;
        panelX = x;
        panelY = y;
        panelW = width;
        panelH = height;
        panelFlags = flags;
        if ((flags & 256) != 0 && (panelFlags & 512) != 0) {
            panelX = 3;
            panelW = screenW - 6;
            panelY = 20;
            panelH = screenH - 20 - panelY;
            resetRect = false;
            return;
        }
        alignAxis(panelX, panelW, screenW, (panelFlags & 16) != 0, (panelFlags & 2) != 0, (panelFlags & 256) != 0, (panelFlags & 64) != 0);
        panelX = sceneBounds[0];
        panelW = sceneBounds[1];
        alignAxis(panelY, panelH, screenH, (panelFlags & 32) != 0, (panelFlags & 8) != 0, (panelFlags & 512) != 0, (panelFlags & 128) != 0);
        panelY = sceneBounds[0];
        panelH = sceneBounds[1];
        resetRect = false;
    }

    private static void applyLayout(int width, int height) {
        fitAxis(panelX, panelW, width, (panelFlags & 16) != 0, (panelFlags & 2) != 0, (panelFlags & 64) != 0);
        panelX = sceneBounds[0];
        panelW = sceneBounds[1];
        fitAxis(panelY, panelH, height, (panelFlags & 32) != 0, (panelFlags & 8) != 0, (panelFlags & 128) != 0);
        panelY = sceneBounds[0];
        panelH = sceneBounds[1];
        panelFlags = 0;
    }

    private static void alignAxis(int start, int length, int total, boolean center, boolean end, boolean fill, boolean fit) {
        if (fill || fit) {
            if (center) {
                length = total;
            } else if (end) {
                length = start;
            } else {
                length = total - start;
            }
        }

        if (center) {
            start -= length >> 1;
        } else if (end) {
            start -= length;
        }

        sceneBounds[0] = start;
        sceneBounds[1] = length;
    }

    private static void fitAxis(int start, int length, int content, boolean center, boolean end, boolean fit) {
        if (fit) {
            if (center) {
                start += length - content >> 1;
            } else if (end) {
                start += length - content;
            }

            length = content;
        }

        sceneBounds[0] = start;
        sceneBounds[1] = length;
    }
}
