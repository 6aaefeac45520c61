import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppContext extends Canvas implements Runnable {
    public boolean running;
    public int loadStep;
    public int state;
    public byte languageIndex;
    public int[] highScores;
    public String[] highScoreNames;
    public byte[] frameData;
    public byte[] tileData;
    public String playerName;
    public int score;
    public int difficulty;
    public int avatarIndex;
    public short[] frameTable;
    public short[] animData;
    public short[] hitBoxes;
    public short[] angles;
    public short[] soundIds;
    public short[] shortData;
    public int cooldown = 0;
    public int bestScore;
    public boolean bonusEnabled;
    public short[] frameTable2;
    public int delay = 0;
    public int tick;
    public int elapsed;
    public int ballCount;
    /**
     * 1023 is 2^10 - 1, which is ten set bits, the same count as the pairs in anchorPoints.
     */
    public int lockMask = 1023;
    public int activeMask;
    /**
     * These are ten (x, y) pairs laid out as rows of 1, 2, 3 and 4 points. Within a row x steps by
     * 36, and y grows by 35 per row, from 1700 to 1805.
     */
    public int[] anchorPoints = {0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18,
            1805, 54, 1805};
    public int[] positions;
    public int[] bulletCounts;
    public int[] velocities;
    public int[] drawOrder;
    public boolean[] hitFlags;
    public int[] cooldowns;
    public String[] names;
    public int[] avatarIds;
    public int currentPlayer;
    public int attempt;
    public byte difficulty2;
    public int[] bonusPoints2;
    public int level;
    public short[] backgroundTiles;
    public short[] enemyData;
    public short[] frameSet1;
    public short[] frameSet2;
    public short[] ballSprites;
    public short[][] damageTable = {{500, 800, 1200}, {750, 1250, 1500}, {1000, 1500, 2000}, {1250, 1750, 2500}};
    public int[][][] animFrames = {{{46, 42, 43}, {17, 18, 19}, {72, 73}, {2, 3, 4, 5}, {22, 23, 24}},
            {{0, 1}, {74, 75}, {11, 13}, {2, 3}, {47, 48}}};
    public int[][] bonusSets = {{10, 36}, {7, 200, 800}, {516, 17, 66}, {138, 292}, {784, 208, 274, 148}};
    public int[] altValues = {34, 266, 68, 108, 578};
    public int[] frameIds = {132, 138, 141, 146, 151};
    public int[] iconIndices = {136, 139, 142, 149, 152};
    public boolean optionFlag;
    public boolean displayFlag;
    public boolean pendingFlag;
    public int levelIndex;
    public boolean stageFlag;
    public long startTime;
    public long endTime;
    public SpriteAnimation renderer;
    public AnimationData[] sprites;
    public int[] menuValues;
    public byte[][] resourceData;
    public int[] palette1 = {0, 16580095, 16746029, 16757106};
    public int[] palette2 = {11358553, 5243021, 16770448, 16746833};
    public int cursorX;
    public int cursorY;
    public int aimX2;
    public int aimY2;
    public int aimX3;
    public int aimY3;
    public boolean autoPlay;
    public int cursorPos;
    public int zoom;
    public int depth;
    public int[] bonusLeft = new int[4];
    public int[] bonusRight = new int[4];
    public int[] bonusTimes = new int[4];
    public static byte[][] playerRecords = new byte[4][28];
    public static char[] nameChars = new char[4];
    public int bonusPoints;
    public int boardWidth;
    public int bonus;
    public int boardHeight;
    public int bonusTimer;
    public int[] eventQueue = new int[4];
    public int eventCount;
    public int[] pointTable = {9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512};
    private static final String[] defaultNames;
    private static final int[] prizeLow;
    private static final int[] costs;
    private static final int[] cashPrizes;
    private static final int[] pinRows;
    private static final int[][] groupSizes;
    private static final int[] scoreThresholds = {20000, 50000, 100000, 250000, 500000};
    private static short achievementBits;
    private static byte achievementFlags;
    public int menuIndex;
    public int selectedItem = -1;
    public int hoverItem = -1;
    public boolean menuOpen = false;
    public int[] menuIcons = {244, 245, 246, 247};
    public int[] menuFrames = {55, 56, 59, 60, 61};
    public int[] bonusDurations = {4000, 2500, 3000, 1500};
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public int scrollX;
    public int scrollY;
    public int scrollSpeed;
    public int textOffset = 0;
    public int textY = -10;
    public int textWidth = 204;
    public int textLine = 0;
    public int marqueeX;
    public int marqueeY;
    public int arrowX;
    public int arrowY;
    public int arrowAngle;
    public int arrowPower;
    public int wind;
    public int windDirection;
    public int targetX;
    public int targetY;
    public int targetDistance;
    public int hitX;
    public int hitY;
    public int hitScore;
    private int lastKey = -1;
    private int repeatKey = -1;
    private int repeatCount = 0;
    public static final int[][] arrowPolygon;
    public short[] defaultFrames;
    public int lastRoll = 2;
    public short[] effectFrames;
    public short[] effectData;
    public long lastFrameTime;
    public int effectIndex = 0;
    public int effectTimer = 0;
    private int currentTrack = -1;
    private int pageIndex = 0;
    private int pageSize = 1;
    private boolean holdAtEnd;
    private boolean bounceEnabled = false;
    private long lastUpdate;
    private int frameDelay;
    private boolean savedFlag;
    private byte[] currentAnim;
    private static final int[] cashLevels;
    public int shopIndex = 0;
    public int[] itemValues;
    public int itemCount;
    private static final int[] gameModes;
    public boolean confirmShown = false;
    public boolean optionsChanged;
    public boolean exitRequested;
    public int pendingState = -1;
    public int pendingDelay = 0;
    public static String titleText;
    public static String infoText;
    public static byte[][] textData;
    public int textCount;
    public static String[] languageCodes;
    /**
     * This array is parallel to languageCodes, so entry i is the file for code i. Both arrays must
     * keep the same order and length, which is six.
     */
    public static String[] languageFiles = {"/TEXT_DE.pak", "/TEXT_EN.pak", "/TEXT_ES.pak", "/TEXT_FR.pak",
            "/TEXT_IT.pak", "/TEXT_BR.pak"};
    public static Image[] images;
    public byte[] animData2;
    public int[] animColors;
    public int animCols;
    public int actionCount;
    public int actionTimer;
    public boolean animLooping = false;
    public int animPos = 0;
    public int animDataPos = 0;
    public int animColorIndex;
    public int animWidth = 0;
    public int animHeight = 0;
    public int scaleX = 1;
    public int scaleY = 1;
    public int stepX = 2;
    public int stepY = 2;
    public int originX;
    public int originY;
    public byte[] animData3;
    public int animFrameCount;
    public int animFrame;
    public boolean animDone;
    public static AnimationData resourceLoader;
    public static SpriteAnimation resourceCache;
    public static short[][] frameTables;
    public static short[][] frameOffsets;
    public static boolean needsRedraw;
    public boolean gameOver2;
    private static int[] keyRemap;
    public static boolean anyKeyDown = false;
    public static int keyState = 0;
    public long createdAt = System.currentTimeMillis();
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    private boolean firstRun = true;
    public static byte state2 = 0;
    public static byte previousState = -1;
    public static boolean paused = false;
    public static long now;
    public static Graphics graphics;
    public long frameStart;
    public long frameTime = 50L;
    private static boolean firstFrame = true;
    /**
     * keyCounts has the same length of 15, and the two must stay equal if either changes.
     */
    public static byte[] keyStates = new byte[15];
    public byte[] keyCounts = new byte[15];
    private static final int[] keyCodesLeft;
    private static final int[] keyCodesRight;
    private static String[] menuItems = new String[3];
    private static String[] messageLines = null;
    private static AdScreen loadingScreen = null;
    public int hitsTotal;
    public int hitsLeft = 2;

    static {
        int[] is = {131, 132};
    }

    static {
        defaultNames = new String[] {
            "ACE", "ZAP", "77", "TOP", "ROOKIE", "STAR", "BLAZE", "ORB", "QWE", "PIXEL"
        };
        prizeLow = new int[] { 0, 0, 0, 15000, 0, 20000, 0, 25000, 0, 50000 };
        // The eleven entries are symmetric about index 5, which is the only zero.
        costs = new int[] { 50000, 25000, 10000, 5000, 1000, 0, 1000, 5000, 10000, 25000, 50000 };
        cashPrizes = new int[] { 8000, 25000, 35000, 45000, 80000 };
        pinRows = new int[] { 6, 4, 3, 7, 2, 9 };
        groupSizes = new int[][] { { 3, 2, 2, 2, 5 }, { 2, 2, 2, 3, 3 } };
        cashLevels = new int[] { 8, 5 };
        gameModes = new int[] { 0, 1 };
        languageCodes = new String[] { "DE", "EN", "ES", "FR", "IT", "BR" };
        images = null;
        // This swaps 1 with 2, 4 with 5 and 6 with 7, while 0 and 3 map to themselves. Applying it
        // twice gives back the original index.
        keyRemap = new int[] { 0, 2, 1, 3, 5, 4, 7, 6 };
        graphics = null;
        keyCodesLeft = new int[] { 20, 21, 127, 22, 23, 24, 25 };
        keyCodesRight = new int[] { 27, 28, 128, 29, 30, 31, 32 };
        // The seven vertices go in order: a head whose tip is at (0,16), then a shaft from x=16 to
        // 40 between y=7 and y=25. The outline spans 40 by 32.
        arrowPolygon = new int[][] { { 16, 0 }, { 0, 16 }, { 16, 32 }, { 16, 25 }, { 40, 25 }, { 40, 7 }, { 16, 7 } };
    }

    private void resetLevelState() {
        try {
            if (images != null) images = null;
            // This is always a new 16-slot array, and releaseImages clears exactly these 16 slots.
            images = new Image[16];
            System.gc();
        } catch (Exception e) { }
        loadStep = 0;
        state = 0;
        levelIndex = -1;
        // Index 1 selects "EN" in languageCodes and "/TEXT_EN.pak" in languageFiles.
        languageIndex = (byte) 1;
        highScores = null;
        highScoreNames = null;
        frameData = null;
        tileData = null;
        playerName = null;
        frameTable = null;
        animData = null;
        hitBoxes = null;
        angles = null;
        soundIds = null;
        shortData = null;
        cooldown = 0;
        bestScore = 1;
        bonusEnabled = false;
        frameTable2 = null;
    }

    private void releaseImages() {
        // A state2 of -1 is below 13, so runStage runs updateState once more before the images are
        // dropped.
        if (state2 == -1) {
            this.runStage();
        }
        // Requires images to be non-null with at least 16 slots, which resetLevelState provides.
        for (int i = 0; i < 16; ++i) {
            images[i] = null;
        }
        images = null;
        System.gc();
    }

    public final void hideNotify() {
        needsRedraw = true;
        // Held keys are cleared so that none reads as still pressed once the canvas is shown
        // again.
        clearKeys();
        MBowMIDlet.pauseSound();
    }

    public final void showNotify() {
        needsRedraw = true;
        gameOver2 = true;
    }

    // Dispatches to the handler responsible for the current state range.
    private void runStage() {
        // Checks run in ascending order, so each branch covers values from the previous bound up
        // to its own: below 13, 13–24, 25–40, 41–55, 56–63, 64–73, 74–80, 81–86, and 87 upward.
        // Because state2 is a signed byte, negative values such as -1 take the first branch.
        // Reordering the checks changes which handler runs.
        if (state2 < 13) {
            updateState();
            return;
        }
        if (state2 < 25) {
            runStateMachine();
            return;
        }
        if (state2 < 41) {
            updateState2();
            return;
        }
        if (state2 < 56) {
            updateScreen();
            return;
        }
        if (state2 < 64) {
            stepState();
            return;
        }
        if (state2 < 74) {
            runStateMachine2();
            return;
        }
        if (state2 < 81) {
            runState();
            return;
        }
        if (state2 < 87) {
            runStateMachine3();
            return;
        }
        updateState3();
    }
}
