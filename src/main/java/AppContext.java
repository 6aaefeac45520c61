import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.lcdui.Display;

/**
 * Full-screen canvas holding the menu and game state. Much of that state is static and shared
 * across all instances.
 * Its startup flow runs as the state machine in updateStartup, advancing one state or load step
 * per call. updateCpuThrow() advances the CPU's shot the same way. Setup states assign their
 * successor and then fall through, so each runs only once per shot.
 */
public final class AppContext extends Canvas implements Runnable {

    // Game state
    public boolean ballInGutter;

    public int loadStep;

    public int state;

    public byte languageIndex;

    public int[] highScores;

    public String[] highScoreNames;

    public byte[] frameData;

    public byte[] tileData;

    public String playerName;

    public int score;

    public int difficulty = 2;

    public int avatarIndex;

    public short[] rightEventAlt;

    public short[] rightEvent;

    public short[] leftEvent;

    public short[] upDownEvent;

    public short[] hitBoxes;

    public short[] angles;

    public int scriptPos = 0;

    public int bestScore = 0;

    public boolean bonusEnabled;

    public short[] courseSet;

    public int delay = 0;

    public int tick = 0;

   public int elapsed;

    public int ballCount;

    /**
     * Bit n-1 stands for pin n, and 1023 sets all ten bits. Whenever pins are racked, a pin whose
     * bit is clear gets 0x800 ORed into its bulletCounts entry, keeping the low byte.
     */
    public int lockMask = 1023;

    public int activeMask;

    /**
     * Ten (x, y) pairs, one per pin in rack order: one pin at y 1700, then rows of two, three and
     * four at 1735, 1770 and 1805, spaced 36 apart in x. Pin n uses entries 2(n-1) and 2(n-1)+1.
     */
    public int[] anchorPoints = {0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54,
            1805};

    // x, y, z for each object: index 0 is the ball, 1..10 are the pins
    public int[] positions;

    // Packed per object: bits 8..15 state, bits 4..7 sub-step, bits 0..3 animation frame
    public int[] bulletCounts;

    /**
     * Same x, y, z layout as positions. z velocity drops by 2 per updated step and is set to 0
     * when z reaches the floor.
     */
    public int[] velocities;

    public int[] drawOrder;

    public boolean[] hitFlags;

    /**
     * Per-pin step counters. States 2 and 3 use them for growing deceleration, state 5 as a stop
     * delay.
     */
    public int[] cooldowns;

    public String[] names;

    public int[] avatarIds;

    public int currentPlayer;

    public int attempt;

    public byte rollSlot;

    public int[] ballWeights;

   public int level;

    public short[] backgroundTiles;

    public short[] courseSet0;

    public short[] courseSet1;

    public short[] courseSet2;

    public short[] courseSet3;

    /**
     * Rows by tick (0 to 3) and columns by tier (0 to 2), summed into boardWidth in case 83.
     */
    public short[][] miniGamePrizes = {{500, 800, 1200}, {750, 1250, 1500}, {1000, 1500, 2000}, {1250, 1750, 2500}};

    public int[][][] animFrames = new int[][][]{{{46, 42, 43}, {17, 18, 19}, {72, 73}, {2, 3, 4, 5}, {22, 23, 24}}, {{0, 1}, {74, 75}, {11, 13}, {2, 3}, {47, 48}}};

    public int[][] bonusSets = {{10, 36}, {7, 200, 800}, {516, 17, 66}, {138, 292}, {784, 208, 274, 148}};

	public int[] altValues = {34, 266, 68, 108, 578};

    public int[] frameIds = new int[]{132, 138, 141, 146, 151};

	public int[] iconIndices = {136, 139, 142, 149, 152};

    public boolean optionFlag;

    public boolean displayFlag;

    public boolean pendingFlag;

    public int levelIndex;

    public boolean stageFlag;

    public long startTime;

    public long endTime;

    // Rendering
    public SpriteAnimation renderer;

    public AnimationData[] sprites;

    public int[] menuValues;

    public byte[][] resourceData;

 // slot 0 is loaded from DATA1.pak (index 22)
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

    /**
     * 0 allows the hit sound and flash on the next collision; this method only ever sets it to 1.
     */
    public int zoom;

    public int depth;

    public int[] bonusLeft = new int[4];

	public int[] bonusRight = new int[4];

    public int[] bonusTimes = new int[4];

    public static byte[][] playerRecords = new byte[4][28];

    public static char[] nameChars = new char[4];

 // running total per player
    public int bonusPoints;

    public int boardWidth;

    public int bonus;

    public int boardHeight;

    public int bonusTimer;

    /**
     * Up to four localized string ids, shown one after another on the result screen.
     */
    public int[] eventQueue = new int[4];

    public int eventCount;

    public int[] pointTable = {9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512};

	private static final String[] defaultNames = new String[] {"ACE","PIN","LANE","ROLL","HOOK","SPIN","GUTR","BALL","TEN","STRK"};

    private static final int[] prizeLow;

    /**
     * Price per weight index 0..10, shown as index + 6 LBS (6 to 16). Index 5 is free and the
     * price rises toward both ends.
     */
    // The eleven entries are symmetric about index 5, which is the only zero.
    private static final int[] costs = new int[]{50000, 25000, 10000, 5000, 1000, 0, 1000, 5000, 10000, 25000, 50000};

    /**
     * Indexed by avatarIds[1] - 1, with 0 mapped to the first entry.
     */
    private static final int[] cashPrizes = {8000, 25000, 35000, 45000, 80000};

   /**
    * Indexed by opponent id 0..5. Entries 3 and 4 also choose the tileData slots checked on floors
    * 5 and 7.
    */
   private static final int[] pinRows;

    /**
     * Intro page counts per group, indexed by avatarIds[0] and then avatarIds[1] - 1.
     */
    private static final int[][] storyPageCounts = new int[][]{{3, 2, 2, 2, 5}, {2, 2, 2, 3, 3}};

    private static final int[] scoreThresholds = {20000, 50000, 100000, 250000, 500000};

   /**
    * Bits 0-9 hold five two-bit entry states, with entry n at bits 2n and 2n+1. Bit 12 unlocks
    * item 1 of the state 48 menu, and bit 13 is set once that item is chosen.
    */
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

    public int panelY = 204;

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

	// The seven vertices go in order: a head whose tip is at (0,16), then a shaft from x=16 to
	// 40 between y=7 and y=25. The outline spans 40 by 32.
	public static final int[][] arrowPolygon = { { 16, 0 }, { 0, 16 }, { 16, 32 }, { 16, 25 }, { 16 + 24, 25 }, { 16 + 24, 7 }, { 16, 7 } };

    public short[] descData;

    public int lastRoll = 0;

    public short[] effectFrames;

    public short[] effectData;

    public long lastFrameTime = System.currentTimeMillis();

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

    private static final int[] charWidths = {8, 5};

    public int shopIndex = 0;

    public int[] itemValues;

    public int itemCount;

    private static final int[] yesNoItems = {0, 1};

    public boolean confirmShown = false;

    public boolean optionsChanged;

    public boolean exitRequested;

    public int pendingState = -1;

    public int pendingDelay = 0;

    public static String titleText;

    public static String infoText;

    public static byte[][] textData;

    public int textCount;

    /**
     * Six codes. languageIndex wraps within 0..5, and localizedStrings 53+i and 59+i hold one
     * entry per code in this order.
     */
    public static String[] languageCodes = {"DE", "EN", "ES", "FR", "IT", "BR"};

    /**
     * This array is parallel to languageCodes, so entry i is the file for code i. Both arrays must
     * keep the same order and length, which is six.
     */
    public static String[] languageFiles = {"/TEXT_DE.pak", "/TEXT_EN.pak", "/TEXT_ES.pak", "/TEXT_FR.pak",
            "/TEXT_IT.pak", "/TEXT_BR.pak"};

    public static Image[] images = null;

    public byte[] animData2;

    public int[] animColors;

    public int animCols;

    public int actionCount;

    public int actionTimer;

    public boolean animLooping = false;

    public int animPos = 0;

    public int animDataPos = 0;

    public int animColorIndex;

    public int animWidth;

    public int animHeight;

    public int scaleX = 1;

    public int scaleY = 1;

    public int stepX = 2;

    public int stepY = 2;

	public int originX, originY;

    public byte[] animData3;

    public int animFrameCount;

    public int animFrame = 0;

    public boolean animDone = false;

    public static AnimationData resourceLoader;

    public static SpriteAnimation resourceCache;

    public static short[][] frameTables;

    public static short[][] frameOffsets;

    public static boolean needsRedraw;

    public boolean justShown;

    static int[] regionTransforms;

    public static boolean anyKeyDown = false;

    public static int keyState = 0;

    public long createdAt = System.currentTimeMillis();

    public static boolean soundEnabled = true;

    public static boolean vibrationEnabled = true;

    private boolean firstRun = true;

    static public byte state2 = 0;

    public static byte previousState = -1;

    public static boolean paused = false;

    public static long now;

    static public Graphics graphics = null;

  public long frameStart;

    public long frameTime = 50L;

    private static boolean firstFrame = true;

    /**
     * A negative entry marks the key at that index as pressed.
     * Handlers branch on the sign of an entry: negative entries trigger one-shot actions and
     * positive ones drive continuous moves.
     * keyCounts has the same length of 15, and the two must stay equal if either changes.
     */
    public static byte[] keyStates = new byte[15];

    public byte[] keyCounts = new byte[15];

    private static final int[] mainMenuLabels;

    private static final int[] mainMenuHints = { 27, 28, 128, 29, 30, 31, 32 };

    private static String[] menuItems = new String[3];

    private static String[] messageLines = null;

    private static AdScreen loadingScreen = null;

    public int hitsTotal;

    public int hitsLeft = 2;

    public int bonusKind;

    public String localeCode;

	public int aimX, aimY;

    public int height;

    public int width;

    // x/y pairs, rows of 1 to 4
    public int[] formationOffsets = {0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54,
            1805};

    public long deadline;

    public int holdTimer;

    public int digitCounter2;

    public short[] typeData;

    public int[] palette;

    public static byte[][] localizedStrings;

    public boolean animSequenceDone;

    public static boolean animating2 = false;

    public static boolean animating3 = true;

    public int maxScore;

    public short[] animData;

    public short[] shortData;

    public int cooldown = 0;

    public static byte returnState = -1;

    private static boolean vibrationOn = true;

    public int screenId;

    public short[] shortTable;

    public boolean active;

    public int counter;

    public int aimValue;

   public int minimapX3;

   public int minimapY3;

   public boolean finished;

   /**
    * Price of each floor 0..9, charged when its frameData goes from 1 to 2. Floor 9 costs 50000.
    */
   private static final int[] floorCosts;

   /**
    * Indexed by menuIndex 0..4 of the state 45 list.
    */
	private static final int[] jackpots = {20000, 50000, 100000,  250000, 500000};

    public byte[] primaryBytes;

    public byte[] secondaryBytes;

    public static int frameCounter = 0;

    public int position;

    public long scriptWaitUntil;

    public int offsetX = 0;

    public int offsetY = -10;

    public int aimDelay = 0;

    public short[] activeFrames;

    public boolean downPressed;

    public boolean firePressed;

    public int hookCurve;

    /**
     * Per-player scores for up to four players, compared as unsigned 16-bit values.
     */
    public static char[] charBuffer = new char[4];

    public int choice;

    public int dialogState = -1;

    public int lastResult = -1;

    public boolean doubleUp = false;

    /**
     * Stakes by choice; choices from 3 up share the last entry.
     * [0] is the doubleUp threshold, [1] and [2] gate the random offer, and [3] gates the mode
     * panel.
     */
    public int[] prices = new int[]{4000, 2500, 3000, 1500};

	public int ballWidth, ballX, ballY;

    public int maxDepth;

	public int minSpeed, maxSpeed;

    public int lanes;

    public int minPos;

    public int maxPos;

    private int frameCount = -1;

    private int animTick = 0;

    public boolean shaking = false;

    // State machine states
    private static final byte STATE_PLAYER_ROLL = 72;

    private static final byte STATE_CPU_AIM = 74;

    private static final byte STATE_CPU_WALK = 75;

    private static final byte STATE_CPU_WALKING = 76;

    private static final byte STATE_CPU_RELEASE = 77;

    private static final byte STATE_CPU_RELEASING = 78;

    private static final byte STATE_CPU_ROLL = 79;

    private static final byte STATE_CPU_ROLLING = 80;

    public int ticks;

    public byte option;

    public String message;

    public int credits;

    public short[] tableData;

    // x, y pairs of the ten pins in the rack
    /**
     * Ten x, y pairs.
     */
    public int[] pinLayout = {0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805,
            54, 1805};

    public int[][] paramTable = {{10, 36}, {7, 200, 800}, {516, 17, 66}, {138, 292}, {784, 208, 274, 148}};

    public long deadlineTime;

    public int timer;

    public int step;

    public boolean autoAdvance;

    public byte phase;

	public int[] iconIds = {244, 245, 246, 247};

	public int[] bonusIndices = {55, 56, 59, 60, 61};

	public int perspectiveStep;

	public int baseX, baseY;

	public int ballAngle;

	public int depthScale;

	public int curveAmount;

	public int bounceCount;

	public int frameOffset;

	private int barHeight = -1;

    public int menuIndex2;

    public boolean shakeX;

    public boolean shakeY;

    public int shakeFrame = -1;

    public int animAmplitude = 0;

    public static String textPackPath;

    public static String locale;

    public static String[] textFiles = new String[]{"/TEXT_DE.pak", "/TEXT_EN.pak", "/TEXT_ES.pak", "/TEXT_FR.pak", "/TEXT_IT.pak",
            "/TEXT_BR.pak"};

    public int animX = 0;

    public int animY = 0;

    public int animCellW = 1;

    public int accel = 1;

    public int animStepX = 2;

    public int animStepY = 2;

    public boolean gameOver;

    public byte[] levelData;

    public int pausedTrack = -1;

    public boolean pausedTrackLoops;

    public int clipHeight;

    public static boolean flashPhase = true;

  public short[] valueTable;

  public static byte[][] fontData = new byte[4][28];

  public int animTick2 = 0;

    public boolean enabled;

    public int selection;

    public byte mode;

    public int stage;

    public short[] primaryTable;

    public short[] secondaryTable;

    public int currentIndex;

    public int[] values;

    public String[] labels;

    public int animOffset;

    public int animIndex;

    public static short[][] glyphMap;

    public static short[][] glyphMetrics;

    private boolean runNotStarted = true;

    public static boolean pausedState = false;

    public long loopFrameStart;

    public long frameDelayMs = 50L;

    private static String[] menuOptions = null;

    public int cursor;

    public int target;

    public int total;

    public int remaining;

    public int side;

	public int []splitMasks = new int[] {9,0x40,0x3B6,0x83,0x48,0x334,0x11,0xCA,0x324,0x105,0xDA,0x220,0x21,0x1DE,0x200};


    static {
        prizeLow = new int[] { 0, 0, 0, 15000, 0, 20000, 0, 25000, 0, 50000 };
        pinRows = new int[] { 6, 4, 3, 7, 2, 9 };
        images = null;
        // This swaps 1 with 2, 4 with 5 and 6 with 7, while 0 and 3 map to themselves. Applying it
        // twice gives back the original index.
        regionTransforms = new int[] { 0, 2, 1, 3, 5, 4, 7, 6 };
        graphics = null;
        mainMenuLabels = new int[] { 20, 21, 127, 22, 23, 24, 25 };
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
        rightEventAlt = null;
        rightEvent = null;
        leftEvent = null;
        upDownEvent = null;
        hitBoxes = null;
        angles = null;
        scriptPos = 0;
        bestScore = 1;
        bonusEnabled = false;
        courseSet = null;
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
        justShown = true;
    }


    // Dispatches to the handler responsible for the current state range.
    private void runStage() {
        // Checks run in ascending order, so each branch covers values from the previous bound up
        // to its own: below 13, 13–24, 25–40, 41–55, 56–63, 64–73, 74–80, 81–86, and 87 upward.
        // Because state2 is a signed byte, negative values such as -1 take the first branch.
        // Reordering the checks changes which handler runs.
        if (state2 < 13) {
            updateStartup();
            return;
        }
        if (state2 < 25) {
            updateMainMenu();
            return;
        }
        if (state2 < 41) {
            updateMenus();
            return;
        }
        if (state2 < 56) {
            updateModeMenus();
            return;
        }
        if (state2 < 64) {
            updateLoadingAndIntro();
            return;
        }
        if (state2 < 74) {
            updatePlayerThrow();
            return;
        }
        if (state2 < 81) {
            updateCpuThrow();
            return;
        }
        if (state2 < 87) {
            updateRollResult();
            return;
        }
        updatePauseMenu();
    }


    /**
     * Startup state machine driven by state2, one step per call. A step that fails returns before
     * changing state2 or loadStep, so the same step runs again on the next call. Every return also
     * skips the needsRedraw reset at the end.
     */
    private void updateStartup() {
        switch (state2) {

            // Drops every table allocated during startup, then exits the application.
            case -1: {
                // -------- release everything and quit --------
                if (names != null) {
                    for (int i = 0; i < 4; i++) {
                        if (names[i] != null)
                            names[i] = null;
                    }
                }
                names = null;
                avatarIds = null;
                ballWeights = null;
                highScores = null;
                highScoreNames = null;
                palette = null;
                frameData = null;
                tileData = null;
                menuValues = null;
                MBowMIDlet.exitApp();
                break;
            }

            case 0: {
                // -------- early initialization --------
                if (menuValues != null)
                    menuValues = null;
                menuValues = new int[20];

                // default language index
                languageIndex = 1;

                // reset animation renderer
                if (renderer != null)
                    renderer = null;
                renderer = new SpriteAnimation();

                // allocate sprite array (id 0..5)
                if (sprites != null)
                    sprites = null;
                sprites = new AnimationData[6];
                for (int i = 0; i < 6; i++)
                    sprites[i] = null;

                // reset and allocate high-score table
                if (highScores != null)
                    highScores = null;
                highScores = new int[10];

                if (highScoreNames != null)
                    highScoreNames = null;
                highScoreNames = new String[10];

                if (frameData != null)
                    frameData = null;
                frameData = new byte[10];

                if (tileData != null)
                    tileData = null;
                tileData = new byte[11];

                if (positions != null)
                    positions = null;
                positions = new int[33];
                if (bulletCounts != null)
                    bulletCounts = null;
                bulletCounts = new int[11];
                if (velocities != null)
                    velocities = null;
                velocities = new int[33];
                if (drawOrder != null)
                    drawOrder = null;
                drawOrder = new int[11];
                if (hitFlags != null)
                    hitFlags = null;
                hitFlags = new boolean[11];
                if (cooldowns != null)
                    cooldowns = null;
                cooldowns = new int[11];

                // slot for the sprite sheet loaded from DATA1.pak
                if (resourceData != null)
                    resourceData = null;
                // A single slot, filled by load step 13.
                resourceData = new byte[1][];

                MBowMIDlet.resetSound();

                state2 = 1;
                break;
            }

            // Without a saved language the selection screen runs first. Otherwise the text pack is
            // loaded and the flow goes straight to the sound prompt.
            case 6: {
                // -------- check for saved settings --------
                if (!syncRecordStore(false)) {
                    // ask user to choose language
                    state2 = 7;
                    resetPlayers();
                } else {
                    loadTextPack(0);
                    state2 = 10;
                }
                break;
            }

            case 9: {
                // -------- store the chosen language --------
                syncRecordStore(true);
                state2 = 10;
                break;
            }

            case 1: {
                // -------- show splash animation from INIT.pak --------
                animColors = palette1;
                if (loadAnimation("/INIT.pak", 0) < 0) return;
                // The screen is 176x204. Text and bars are centred on x 88.
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(0);
                graphics.fillRect(0,0,176,204);
                startAnimationSequence(0, 24, 38, 1,1,1,1);
                state2 = 2;
                break;
            }

            case 2: {
                // redraw needed or hidden: restart the splash
                if (needsRedraw || justShown)
                    { state2 = 1; return; }

                if (animSequenceDone) {
                    // animation finished; move on once the pause has elapsed
                    if (now > deadline) state2 = 3;
                } else {
                    // advance the splash animation
                    if (animating2 && animating3) {
                        advanceAnimation();
                        if (animSequenceDone)
                            deadline = now + 1000; // one second pause after last frame
                    }
                }
                break;
            }

            case 3: {
                if (MBowMIDlet.loadImage("/INIT.pak", 4, 1, 0) < 0) return;
                // This return leaves state2 at 3, so the image load is repeated on the next call.
                if (needsRedraw) {
                    needsRedraw = false;
                    return;
                }
                // swap palette for menu
                animColors = palette2;
                state2 = 4;
                break;
            }

            case 4: {
                // allocate player tables and blink colours
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(0);
                graphics.fillRect(0,0,176,204);

                if (names != null)
                    names = null;
                names = new String[4];
                if (avatarIds != null)
                    avatarIds = null;
                avatarIds = new int[4];
                if (ballWeights != null)
                    ballWeights = null;
                ballWeights = new int[4];
                if (palette != null)
                    palette = null;
                palette = new int[6];

                // blink colours of the selection bar
                palette[0] = 4325492;
                palette[1] = 8662944;
                palette[2] = 12208833;
                palette[3] = 14700759;
                palette[4] = 16204770;
                palette[5] = 16654818;

                // Returning here leaves state2 at 4, so the tables are reallocated on the next
                // call.
                if (needsRedraw) {
                    needsRedraw = false;
                    return;
                }

                // The result is ignored here. State 6 calls this again after loading and branches
                // on it.
                syncRecordStore(false);

                loadStep = 0;
                needsRedraw = true;
                state2 = 5;
                break;
            }

            case 5: {
                // -------- load assets, one step per call --------
                switch (loadStep) {
                    case 0: {
                        if (openResource("/INIT.pak", 2) < 0) return;
                        break;
                    }
                    case 1: {
                        if (MBowMIDlet.loadImage("/INIT.pak", 0, 3, 0) < 0) return;
                        break;
                    }
                    case 2: {
                        if (MBowMIDlet.loadImage("/INIT.pak", 1, 3, 1) < 0) return;
                        if (MBowMIDlet.loadImage("/INIT.pak", 2, 3, 2) < 0) return;
                        break;
                    }
                    case 3: {
                        if (loadFont() < 0) return;
                        break;
                    }
                    case 4: {
                        initLocale();
                        setLocale(languageCodes[languageIndex]);
                        loadTextPack(0);
                        break;
                    }
                    case 5: {
                        // DATA1.pak entries 0..3
                        if (!MBowMIDlet.loadTables("/DATA1.pak", 0, 1, 2, 3)) return;
                        break;
                    }
                    case 6: {
                        // short tables (DATA1.pak entries 4..15)
                        courseSet0   = MBowMIDlet.loadShorts("/DATA1.pak", 4);
                        descData = MBowMIDlet.loadShorts("/DATA1.pak", 5);
                        typeData = MBowMIDlet.loadShorts("/DATA1.pak", 6);
                        rightEventAlt = MBowMIDlet.loadShorts("/DATA1.pak", 7);
                        rightEvent    = MBowMIDlet.loadShorts("/DATA1.pak", 8);
                        leftEvent    = MBowMIDlet.loadShorts("/DATA1.pak", 9);
                        upDownEvent      = MBowMIDlet.loadShorts("/DATA1.pak", 10);
                        hitBoxes    = MBowMIDlet.loadShorts("/DATA1.pak", 11);
                        backgroundTiles   = MBowMIDlet.loadShorts("/DATA1.pak", 12);
                        courseSet1   = MBowMIDlet.loadShorts("/DATA1.pak", 13);
                        courseSet2   = MBowMIDlet.loadShorts("/DATA1.pak", 14);
                        courseSet3 = MBowMIDlet.loadShorts("/DATA1.pak", 15);
                        break;
                    }
                    case 7: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 5, 16, 0) < 0) return;
                        break;
                    }
                    case 8: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 14, 17, 0) < 0) return;
                        break;
                    }
                    case 9: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 10, 18, 0) < 0) return;
                        break;
                    }
                    case 10: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 13, 19, 0) < 0) return;
                        break;
                    }
                    case 11: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 11, 20, 0) < 0) return;
                        break;
                    }
                    case 12: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 3, 21, 0) < 0) return;
                        break;
                    }
                    case 13: {
                        // sprite sheet (entry 22)
                        resourceData[0] = MBowMIDlet.loadSpriteSheet("/DATA1.pak", 22);
                        if (resourceData[0] == null) return;
                        break;
                    }
                    case 14: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 15, 23, 0) < 0) return;
                        break;
                    }
                    case 15: {
                        // animations 24..28
                        if (sprites[3] != null)
                            sprites[3] = null;
                        // A fresh object on every attempt, so a failed load never leaves a
                        // half-filled entry behind.
                        sprites[3] = new AnimationData();
                        if (!sprites[3].load("/DATA1.pak", 24)) return;
                        break;
                    }
                    case 16: {
                        if (sprites[0] != null)
                            sprites[0] = null;
                        sprites[0] = new AnimationData();
                        if (!sprites[0].load("/DATA1.pak", 25)) return;
                        break;
                    }
                    case 17: {
                        if (sprites[5] != null)
                            sprites[5] = null;
                        sprites[5] = new AnimationData();
                        if (!sprites[5].load("/DATA1.pak", 26)) return;
                        break;
                    }
                    case 18: {
                        if (sprites[2] != null)
                            sprites[2] = null;
                        sprites[2] = new AnimationData();
                        if (!sprites[2].load("/DATA1.pak", 27)) return;
                        break;
                    }
                    case 19: {
                        if (sprites[1] != null)
                            sprites[1] = null;
                        sprites[1] = new AnimationData();
                        if (!sprites[1].load("/DATA1.pak", 28)) return;
                        break;
                    }
                    case 20: {
                        if (loadAnimation("/DATA1.pak", 29) < 0) return;
                        break;
                    }
                    default: {
                        // sound effects, then loading is done
                        int idx = loadStep - 21;
                        // idx 0..13 picks one sound per call. idx 14 (loadStep 35) ends loading
                        // and moves on to the saved-settings check.
                        if (idx < 14) {
                            MBowMIDlet.loadSound(idx, "/SFX.pak");
                        } else {
                            state2 = 6;
                        }
                        break;
                    }
                }

                // When gameOver is set the step is not counted or drawn, so the same step runs
                // again on the next call.
                if (justShown) return;

                // advance progress bar
                graphics.setClip(0, 0, 176, 204);
                if (images[4] != null)
                    graphics.drawImage(images[4], 88, 204, 0x21);

                // Progress runs 0..256 over the 35 steps. After step 17 it is 17*256/35 = 124, and
                // after step 35 it is 256. The flag is true only once step 4 has set the locale
                // and loaded the text pack.
                drawBackdrop(loadStep * 256 / 35, loadStep >= 5, false);

                loadStep++;
                break;
            }

            case 7: {
                // language selection screen
                languageIndex = 1;
                setLocale(languageCodes[languageIndex]);
                loadTextPack(0);
                needsRedraw = true;
                state2 = 8;
                // fall‑through
            }

            case 8: {
                // -------- check keys for language selection --------
                if (keyStates[1] < 0) {
                    languageIndex--;
                    // Wraps to the last of the six language codes.
                    if (languageIndex < 0) languageIndex = 5;
                    setLocale(languageCodes[languageIndex]);
                    loadTextPack(0);
                    needsRedraw = true;
                } else if (keyStates[2] < 0) {
                    languageIndex++;
                    // Wraps back to the first language code.
                    if (languageIndex > 5) languageIndex = 0;
                    setLocale(languageCodes[languageIndex]);
                    loadTextPack(0);
                    needsRedraw = true;
                } else if (keyStates[5] < 0 || keyStates[14] < 0) {
                    // Returning skips the needsRedraw reset. State 9 stores the choice on the next
                    // call.
                    state2 = 9;
                    return;
                }

                if (animating2 && animating3) {
                    // digitCounter cycles 0..11 and the colour index ping-pongs. Counters 0..5 use
                    // blinkColors[0..5], and 6..11 use 11-counter, so counter 8 uses
                    // blinkColors[3].
                    animFrame++; animFrame %= 12;
                    if (animFrame < 6)
                        graphics.setColor(palette[animFrame]);
                    else
                        graphics.setColor(palette[11 - animFrame]);
                    // Language rows are 9 pixels apart. For index 2 the text sits at y 147 and the
                    // 3-pixel bar at y 149, centred on the 176-pixel width.
                    int lenSel = computeSpacing(localizedStrings[59 + languageIndex].length, 1);
                    graphics.fillRect((176 - lenSel) / 2, 131 + languageIndex * 9, lenSel, 3);
                    drawTextBytes(localizedStrings[59 + languageIndex], 1, 0, 88, 129 + languageIndex * 9, 0x11);
                    drawBorders(6);
                }

                // Runs after the blink drawing and clears the whole screen, so a full redraw
                // repaints the bar and every language name.
                if (needsRedraw) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0,0,176,204);
                    graphics.drawImage(images[4], 88, 204, 0x21);
                    drawTextBytes(localizedStrings[53 + languageIndex], 1, 0, 88, 118, 0x11);
                    if (animFrame < 6)
                        graphics.setColor(palette[animFrame]);
                    else
                        graphics.setColor(palette[11 - animFrame]);
                    graphics.fillRect((176 - computeSpacing(localizedStrings[59 + languageIndex].length, 1)) / 2,
                            131 + languageIndex * 9,
                            computeSpacing(localizedStrings[59 + languageIndex].length, 1),
                            3);

                    for (int i = 0; i < 6; i++) {
                        drawTextBytes(localizedStrings[59 + i], 1, 0, 88, 129 + i * 9, 0x11);
                    }
                    drawBorders(6);
                }
                break;
            }

            case 10: {
                // -------- ask for sound on/off --------
                setTrack(18, true);
                // menuIndex 0 means sound on and 1 means sound off. Left and right both toggle
                // between the two.
                menuIndex = 1; // default: sound off
                state2 = 11;
                needsRedraw = true;
                // fall‑through
            }

            case 11: {
                // -------- check keys and animate sound setting --------
                if (keyStates[5] < 0 || keyStates[14] < 0) {
                    // The break leaves the switch, so state 12 runs on the next call rather than
                    // this one.
                    state2 = 12;
                    break;
                } else {
                    if (keyStates[1] < 0 || keyStates[2] < 0) {
                        menuIndex  = (menuIndex  == 0) ? 1 : 0;
                        needsRedraw = true;
                    }
                    if (animating2 && animating3) {
                        animFrame++; animFrame %= 12;
                        if (animFrame < 6)
                            graphics.setColor(palette[animFrame]);
                        else
                            graphics.setColor(palette[11 - animFrame]);
                        int lenOpt = computeSpacing(localizedStrings[(menuIndex == 0) ? 0 : 1].length, 0);
                        graphics.fillRect((176 - lenOpt) / 2,
                                (menuIndex == 0) ? 154 : 166,
                                lenOpt,
                                4);
                        if (menuIndex == 0)
                            drawTextBytes(localizedStrings[0], 0, 0, 88, 154, 0x11);
                        else
                            drawTextBytes(localizedStrings[1], 0, 0, 88, 166, 0x11);
                        drawBorders(6);
                    }

                    if (needsRedraw) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0,0,176,204);
                        graphics.drawImage(images[4], 88, 204, 0x21);
                        drawTextBytes(localizedStrings[17], 0, 0, 88, 134, 0x11);
                        // draw blinking selection bar
                        if (animFrame < 6)
                            graphics.setColor(palette[animFrame]);
                        else
                            graphics.setColor(palette[11 - animFrame]);
                        int lenOpt2 = computeSpacing(localizedStrings[(menuIndex == 0) ? 0 : 1].length, 0);
                        graphics.fillRect((176 - lenOpt2) / 2,
                                (menuIndex == 0) ? 154 : 166,
                                lenOpt2,
                                4);
                        drawTextBytes(localizedStrings[0], 0, 0, 88, 154, 0x11);
                        drawTextBytes(localizedStrings[1], 0, 0, 88, 166, 0x11);
                        drawBorders(6);
                    }

                    animateSpinner();
                    break;
                }
            }

            case 12: {
                // apply and save the sound choice
                if (menuIndex == 0) {
                    // Turning sound on sets 33 only when the volume is 0, so a nonzero volume is
                    // kept.
                    if (MBowMIDlet.volume == 0) MBowMIDlet.setVolume(33);
                } else {
                    MBowMIDlet.setVolume(0);
                }
                // The volume is set before the store is written, so the stored settings include
                // the sound choice. menuIndex starts from 0 for the next screen.
                menuIndex = 0;
                syncRecordStore(true);
                state2 = 13;
                break;
            }

            // States 13 and above are not handled here and only clear needsRedraw.
            default:
                break;
        }

        // Reached only through break. Every step that returned early keeps its pending redraw for
        // the next call.
        needsRedraw = false;
    }


    private void updateMainMenu() {
        switch (state2) {
            case 13: // '\r'
                menuValues[6] = 0;
                menuValues[7] = -24;
                menuValues[8] = 0;
                menuValues[3] = 0;
                menuValues[4] = 0;
                menuValues[5] = 0;
                menuValues[2] = countAchievements();
                int k2 = 1;
                int l2 = -1;
                if (menuValues[2] > 0) {
                    // first achievement bit that is still set
                    menuValues[1] = 0;
                    // This loop ends only if one of the low bits of achievementFlags is set, and
                    // it is entered only when menuValues[2] is positive; menuValues[1] becomes the
                    // lowest set bit.
                    while ((achievementFlags & 1 << menuValues[1]) == 0)
                        menuValues[1]++;
                    k2 = 8;
                    l2 = 1;
                    syncRecordStore(true);
                }
                MBowMIDlet.playSound(k2, l2, 100, 0);
                syncRecordStore(false);
                menuIndex = 0;
                needsRedraw = true;
                deadline = now + 3000L;
                state2 = 14;
                // fall through

            case 14: // '\016'
                if (needsRedraw) {
                    drawMenuItemsLayout(3, menuValues[4], menuValues[4], -1, menuIndex - menuValues[4], needsRedraw, false, mainMenuLabels, mainMenuHints);
                    drawScrollArrows(7);
                }
                if (justShown)
                    MBowMIDlet.playSound(1, -1, 100, 0);
                if (menuValues[2] > 0 && menuValues[3] < menuValues[2]) {
                    int j3;
                    // When bit 0x40 is set, the last pending entry shows result 255 instead of a
                    // bit number.
                    if ((achievementFlags & 0x40) != 0 && menuValues[3] == menuValues[2] - 1)
                        j3 = 255;
                    else
                        j3 = menuValues[1] + menuValues[3];
                    drawAchievementPopup(j3);
                    // Each pending entry stays up for 3 seconds or until select is pressed, then
                    // its flag is cleared and saved at once, so an entry that was already shown is
                    // not shown again after a restart.
                    if (keyStates[5] < 0 || now > deadline) {
                        // -65 is ~0x40, so this clears only bit 6, the flag behind the extra entry
                        // numbered 255.
                        if ((achievementFlags & 0x40) != 0 && menuValues[3] == menuValues[2] - 1)
                            achievementFlags &= -65;
                        else
                            achievementFlags &= ~(1 << menuValues[1] + menuValues[3]);
                        syncRecordStore(true);
                        menuValues[3]++;
                        deadline = now + 3000L;
                        drawMenuItemsLayout(3, menuValues[4], menuValues[4], -1, menuIndex - menuValues[4], true, false, mainMenuLabels, mainMenuHints);
                        drawScrollArrows(7);
                        if (menuValues[3] >= menuValues[2])
                            MBowMIDlet.playSound(1, -1, 100, 0);
                    }
                } else {
                    menuValues[5] = 0;
                    // hidden key sequence 9, select, 8, select adds bonus score
                    if (keyStates[9] < 0) {
                        // menuValues[6] is the step reached in the key sequence: key 9 starts it
                        // only from step 0, and pressed at any other step it resets to 0.
                        if (menuValues[6] == 0) {
                            menuValues[6]++;
                        } else {
                            menuValues[6] = 0;
                        }
                    } else if (keyStates[5] < 0) {
                        // With no sequence in progress, select confirms the highlighted entry
                        // instead.
                        if (menuValues[6] == 0) {
                            state2 = 15;
                            break;
                        }
                        if (menuValues[6] == 1) {
                            menuValues[6]++;
                        } else if (menuValues[6] == 3) {
                            // 0x186a0 is 100000 points; menuValues[6] is then set to 42, which
                            // matches no step, so more keys cannot repeat the bonus until the note
                            // is cleared below.
                            score += 0x186a0;
                            drawText((new StringBuffer()).append("+ ").append(formatIndex(0x186a0)).toString(), 0, 1, 88, 102, 3);
                            menuValues[6] = 0x2a;
                            deadline = now + 2000L;
                            syncRecordStore(true);
                        } else {
                            menuValues[6] = 0;
                        }
                    } else if (keyStates[8] < 0) {
                        if (menuValues[6] == 2) {
                            menuValues[6]++;
                        } else {
                            menuValues[6] = 0;
                        }
                    } else if (keyStates[1] < 0) {
                        // The menu shows a window of 3 rows starting at menuValues[4];
                        // menuValues[5] = 1 means the highlight moved. Moving up from the first
                        // row clamps to 0 and cancels the move.
                        menuIndex--;
                        menuValues[5] = 1;
                        if (menuIndex < menuValues[4]) {
                            menuValues[4]--;
                            if (menuValues[4] < 0) {
                                menuIndex = 0;
                                menuValues[4] = 0;
                                menuValues[5] = 0;
                            } else {
                                needsRedraw = true;
                            }
                        }
                        if (menuValues[5] == 1)
                            setAnimationByName(getString(menuIndex), true);
                    } else if (keyStates[2] < 0) {
                        menuIndex++;
                        menuValues[5] = 1;
                        // There are 7 entries (0..6); e.g. with the window at 1, index 4 reaches 1
                        // + 3 and the window moves to 2. Past the last entry the index stays at 6.
                        if (menuIndex >= menuValues[4] + 3)
                            if (menuIndex >= 7) {
                                menuIndex = 6;
                                menuValues[5] = 0;
                            } else {
                                menuValues[4]++;
                                needsRedraw = true;
                            }
                        if (menuValues[5] == 1)
                            setAnimationByName(getString(menuIndex), true);
                    } else if (keyStates[5] < 0 || keyStates[14] < 0) {
                        state2 = 15;
                        break;
                    }
                    // Step 42 marks the bonus note; after 2 seconds the screen is redrawn to
                    // remove it and the sequence starts over.
                    if (menuValues[6] == 42 && now >= deadline) {
                        needsRedraw = true;
                        menuValues[6] = 0;
                    }
                    drawMenuItemsLayout(3, menuValues[4], menuValues[4], -1, menuIndex - menuValues[4], needsRedraw, menuValues[5] == 1, mainMenuLabels, mainMenuHints);
                    if (needsRedraw || menuValues[5] == 1)
                        drawScrollArrows(7);
                }
                animateSpinner();
                if (MBowMIDlet.isSoundOn()) {
                    if (animating2)
                        menuValues[8]++;
                    // menuValues[7] runs from -24 (hidden) to 0 (shown), one pixel per frame, so
                    // the 24-pixel panel slides in; after 80 counted frames it slides back out.
                    if (menuValues[8] < 80) {
                        if (menuValues[7] < 0)
                            menuValues[7]++;
                    } else if (menuValues[7] > -24)
                        menuValues[7]--;
                    // The clip limits the clear and background redraw to the panel's area, so
                    // moving it leaves no trail on the rest of the screen.
                    graphics.setClip(0, 0 + menuValues[7], 70, 25);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    // Anchor 33 is HCENTER|BOTTOM, so the background sits centred on the bottom
                    // edge of the 176x204 area.
                    graphics.drawImage(images[4], 88, 204, 33);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0 + menuValues[7], 70, 24);
                    graphics.setColor(0xffffff);
                    graphics.drawRect(0, 0 + menuValues[7], 69, 23);
                    drawTextBytes(localizedStrings[33], 1, 1, 35, 7 + menuValues[7], 3);
                    drawTextBytes(localizedStrings[34], 1, 0, 35, 17 + menuValues[7], 3);
                }
                break;

            case 15: // '\017'
                MBowMIDlet.stopPlayer();
                // Every new run starts with all four player slots empty; only slot 0 gets the
                // starting value 5.
                for (int i2 = 0; i2 < 4; i2++) {
                    names[i2] = null;
                    avatarIds[i2] = -1;
                    ballWeights[i2] = -1;
                }

                ballWeights[0] = 5;
                currentPlayer = 0;
                attempt = 0;
                rollSlot = 0;
                for (int j2 = 0; j2 < 4; j2++)
                    bonusLeft[j2] = 0;

                MBowMIDlet.playSound(0, 1, 100, 0);
                switch (menuIndex) {
                default:
                    break;

                case 2: // '\002'
                    // These images and the sounds are released and collected before initMenus, so
                    // their memory is free before the next screen loads.
                    images[0] = null;
                    images[1] = null;
                    images[2] = null;
                    images[5] = null;
                    images[14] = null;
                    images[10] = null;
                    images[13] = null;
                    images[11] = null;
                    images[3] = null;
                    MBowMIDlet.releaseSounds();
                    System.gc();
                    initMenus();
                    state2 = 28;
                    break;

                case 3: // '\003'
                    state2 = 16;
                    break;

                case 4: // '\004'
                    state2 = 22;
                    break;

                case 0: // '\0'
                    state2 = 35;
                    state = 0;
                    break;

                case 1: // '\001'
                    state2 = 47;
                    break;

                case 5: // '\005'
                    state2 = 25;
                    break;

                case 6: // '\006'
                    returnState = 13;
                    state2 = 31;
                    break;
                }
                // Every target screen starts with its first entry highlighted.
                menuIndex = 0;
                break;

            case 16: // '\020'
                menuIndex = 0;
                setTrack(39, true);
                menuValues[0] = 1;
                state2 = 17;
                break;

            case 17: // '\021'
                if (needsRedraw)
                    menuValues[0] = 1;
                if (keyStates[1] < 0) {
                    menuIndex--;
                    if (menuIndex < 0)
                        menuIndex = 3;
                    setTrack(39 + menuIndex, true);
                    menuValues[0] = 1;
                } else
                if (keyStates[2] < 0) {
                    menuIndex++;
                    if (menuIndex >= 4)
                        menuIndex = 0;
                    setTrack(39 + menuIndex, true);
                    menuValues[0] = 1;
                } else
                if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                    // Back leaves through state 18 with menuIndex -1, which tells state 18 to save
                    // the settings once.
                    if (keyStates[13] < 0) {
                        state2 = 18;
                        menuIndex = -1;
                        break;
                    }
                    if (keyStates[3] < 0) {
                        menuValues[0] = 1;
                        switch (menuIndex) {
                        default:
                            break;

                        case 0: // '\0'
                            languageIndex--;
                            // languageIndex wraps over 0..5, one step for each of the six
                            // languageCodes.
                            if (languageIndex < 0)
                                languageIndex = 5;
                            setLocale(languageCodes[languageIndex]);
                            loadTextPack(0);
                            setTrack(39 + menuIndex, true);
                            break;

                        case 1: // '\001'
                            // Volume takes the steps 0, 33, 66 and 99; going down from 0 wraps to
                            // 99 and going up from 99 wraps to 0.
                            MBowMIDlet.volume -= 33;
                            if (MBowMIDlet.volume < 0)
                                MBowMIDlet.volume = 99;
                            MBowMIDlet.setVolume(MBowMIDlet.volume);
                            break;

                        case 2: // '\002'
                            // This setting is shown as string 6 when true and 7 when false, and
                            // vibrate(200) is called on every toggle.
                            vibrationOn = !vibrationOn;
                            vibrate(200);
                            break;
                        }
                    } else
                    if (keyStates[4] < 0) {
                        menuValues[0] = 1;
                        switch (menuIndex) {
                        default:
                            break;

                        case 0: // '\0'
                            languageIndex++;
                            if (languageIndex >= 6)
                                languageIndex = 0;
                            setLocale(languageCodes[languageIndex]);
                            loadTextPack(0);
                            setTrack(39 + menuIndex, true);
                            break;

                        case 1: // '\001'
                            MBowMIDlet.volume += 33;
                            if (MBowMIDlet.volume > 99)
                                MBowMIDlet.volume = 0;
                            MBowMIDlet.setVolume(MBowMIDlet.volume);
                            break;

                        case 2: // '\002'
                            vibrationOn = !vibrationOn;
                            vibrate(200);
                            break;
                        }
                    }
                } else {
                    // Select or fire acts like the right key on entries 0-2. On entry 3 it opens
                    // state 30, and returnState 16 brings the options screen back afterwards.
                    menuValues[0] = 1;
                    switch (menuIndex) {
                    default:
                        break;

                    case 0: // '\0'
                        languageIndex++;
                        if (languageIndex >= 6)
                            languageIndex = 0;
                        setLocale(languageCodes[languageIndex]);
                        loadTextPack(0);
                        setTrack(39 + menuIndex, true);
                        break;

                    case 1: // '\001'
                        MBowMIDlet.volume += 33;
                        if (MBowMIDlet.volume > 99)
                            MBowMIDlet.volume = 0;
                        MBowMIDlet.setVolume(MBowMIDlet.volume);
                        break;

                    case 2: // '\002'
                        vibrationOn = !vibrationOn;
                        vibrate(200);
                        break;

                    case 3: // '\003'
                        returnState = 16;
                        state2 = 30;
                        break;
                    }
                }
                if (animating2 && animating3) {
                    animFrame++;
                    // animFrame counts 0..11 and the palette index goes up and back down, 0..5
                    // then 5..0, so palette needs at least 6 entries; e.g. frame 8 uses
                    // palette[3].
                    animFrame %= 12;
                    if (animFrame < 6)
                        graphics.setColor(palette[animFrame]);
                    else
                        graphics.setColor(palette[11 - animFrame]);
                    // The bar under the highlighted row is as wide as its text; rows 0-2 also get
                    // room for the value after the text.
                    int i = computeSpacing(-1 + localizedStrings[35 + menuIndex].length, 0);
                    if (menuIndex == 1 || menuIndex == 2 || menuIndex == 0)
                        graphics.fillRect(93 - i, 140 + menuIndex * 12, i + computeSpacing(4, 0), 3);
                    else
                        graphics.fillRect((176 - i) / 2, 140 + menuIndex * 12, i, 3);
                    // menuValues[0] is 1 for a full redraw, 2 to redraw only the highlighted row
                    // over the new bar, and 0 for nothing.
                    if (menuValues[0] == 0)
                        menuValues[0] = 2;
                    drawBorders(7);
                }
                if (menuValues[0] != 0) {
                    if (menuValues[0] == 1) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        graphics.drawImage(images[4], 88, 204, 33);
                        drawTextBytes(localizedStrings[22], 1, 0, 88, 125, 17);
                        if (animFrame < 6)
                            graphics.setColor(palette[animFrame]);
                        else
                            graphics.setColor(palette[11 - animFrame]);
                        int j = computeSpacing(-1 + localizedStrings[35 + menuIndex].length, 0);
                        if (menuIndex == 1 || menuIndex == 2 || menuIndex == 0)
                            graphics.fillRect(93 - j, 140 + menuIndex * 12, j + computeSpacing(4, 0), 3);
                        else
                            graphics.fillRect((176 - j) / 2, 140 + menuIndex * 12, j, 3);
                    }
                    for (int k = 0; k < 4; k++)
                        if (menuValues[0] != 2 || menuIndex == k) {
                            // Rows 0-2 are right-aligned at x 91 (anchor 24 is RIGHT|TOP), leaving
                            // room for the "< value >" part on the right; the last row is centred.
                            if (k != 1 && k != 2 && k != 0)
                                drawTextBytes(localizedStrings[35 + k], 0, 0, 88, 138 + k * 12, 17);
                            else
                                drawTextBytes(localizedStrings[35 + k], 0, 0, 91, 138 + k * 12, 24);
                        }

                    // Volume 0..99 maps to strings 49..52, e.g. 66 / 33 = 2 gives 51.
                    int l = 49 + MBowMIDlet.volume / 33;
                    if (menuValues[0] == 1 || menuIndex == 1) {
                        drawText("<", 0, 0, 95, 150, 20);
                        drawTextBytes(localizedStrings[l], 1, 0, 111, 150, 17);
                        drawText(">", 0, 0, 123, 150, 20);
                    }
                    if (menuValues[0] == 1 || menuIndex == 2) {
                        drawText("<", 0, 0, 95, 162, 20);
                        drawTextBytes(localizedStrings[6 + (!vibrationOn ? 1 : 0)], 1, 0, 111, 162, 17);
                        drawText(">", 0, 0, 123, 162, 20);
                    }
                    if (menuValues[0] == 1 || menuIndex == 0) {
                        drawText("<", 0, 0, 95, 138, 20);
                        drawTextBytes(localizedStrings[43 + languageIndex], 1, 0, 111, 138, 17);
                        drawText(">", 0, 0, 123, 138, 20);
                    }
                    if (menuValues[0] == 1)
                        drawBorders(7);
                    menuValues[0] = 0;
                }
                animateSpinner();
                break;

            case 18: // '\022'
                // A negative menuIndex marks arrival from the options screen, the only case that
                // saves before going back to state 13.
                if (menuIndex < 0) {
                    syncRecordStore(true);
                    menuIndex = 0;
                }
                state2 = 13;
                break;

            case 19: // '\023'
                needsRedraw = true;
                state2 = 20;
                // fall through

            case 20: // '\024'
                if (needsRedraw) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    graphics.drawImage(images[4], 88, 204, 33);
                    drawBorders(1);
                    drawPrompt();
                    drawText((new StringBuffer()).append(bytesToString(localizedStrings[110])).append(formatIndex(score)).toString(), 1, 1, 88, 45, 17);
                    graphics.setColor(0xffffff);
                    for (int i1 = 0; i1 < 10; i1++) {
                        graphics.drawRect(15, 60 + i1 * 11, 146, 11);
                        graphics.drawRect(35, 60 + i1 * 11, 90, 11);
                        drawText((new StringBuffer()).append("").append(i1 + 1).toString(), 1, i1 != 0 ? 0 : 1, 21, 60 + i1 * 11 + 2, 20);
                        // Slots holding a score of 0 or less are shown as dashes; row 1 is drawn
                        // in style 1 to stand out.
                        if (highScores[i1] > 0) {
                            drawText(highScoreNames[i1], 1, i1 != 0 ? 0 : 1, 45, 60 + i1 * 11 + 2, 20);
                            drawText((new StringBuffer()).append("").append(highScores[i1]).toString(), 1, 1, 135, 60 + i1 * 11 + 2, 20);
                            continue;
                        }
                        drawText("---", 1, i1 != 0 ? 0 : 1, 45, 60 + i1 * 11 + 2, 20);
                        drawText("--", 1, 1, 135, 60 + i1 * 11 + 2, 20);
                    }

                }
                if (keyStates[13] < 0)
                    state2 = 21;
                break;

            case 21: // '\025'
                state2 = 47;
                break;

            case 22: // '\026'
                images[8] = null;
                // If the frame image cannot be created, the method returns without changing state,
                // so the step is tried again next frame; the return also skips clearing
                // needsRedraw below.
                if (MBowMIDlet.createFrameImage(resourceData[0], 8, 5) < 0)
                    return;
                menuIndex = 0;
                setTrack(126, true);
                needsRedraw = true;
                state2 = 23;
                // fall through

            case 23: // '\027'
                if (keyStates[13] < 0) {
                    state2 = 24;
                    break;
                }
                // Keys 5 and 4 move to the next of the 4 help pages and key 3 to the previous one,
                // both wrapping around.
                if (keyStates[5] >= 0 && keyStates[4] >= 0) {
                    if (keyStates[3] < 0) {
                        menuIndex--;
                        if (menuIndex < 0)
                            menuIndex = 3;
                        needsRedraw = true;
                    }
                } else {
                    menuIndex++;
                    menuIndex %= 4;
                    needsRedraw = true;
                }
                if (needsRedraw) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    graphics.drawImage(images[4], 88, 204, 33);
                    drawPrompt();
                    switch (menuIndex) {
                    default:
                        break;

                    case 0: // '\0'
                        drawTextBytes(wrapText(localizedStrings[118], 0, 136, 45), 0, 0, 88, 145, 3);
                        renderer.animate(88, 102, sprites[2], 8, 3, 0);
                        break;

                    case 1: // '\001'
                        drawTextBytes(wrapText(localizedStrings[119], 0, 80, 60), 0, 0, 110, 122, 3);
                        renderer.animate(20, 74, sprites[1], 10, 10, 0);
                        break;

                    case 2: // '\002'
                        drawTextBytes(wrapText(localizedStrings[120], 0, 136, 50), 0, 0, 88, 130, 3);
                        for (int j4 = 0; j4 < 3; j4++)
                            renderer.animate(88, 85 - j4 * 9, sprites[1], 10, 8 - j4, 0);

                        break;

                    case 3: // '\003'
                        drawTextBytes(wrapText(localizedStrings[121], 0, 80, 60), 0, 0, 60, 102, 3);
                        renderer.animate(146, 102, sprites[1], 10, 3, 0);
                        break;
                    }
                }
                if (animating2)
                    drawBorders(5);
                break;

            case 24: // '\030'
                // The help frame image is released when the help screen is left.
                images[8] = null;
                System.gc();
                state2 = 13;
                break;

            default:
                break;
        }
        // Any case that breaks ends here, so a redraw request lasts only one frame; the early
        // return above skips this.
        needsRedraw = false;
    }


    static  {
        images = null;
        animating2 = false;
        animating3 = true;
        state2 = 0;
        returnState = -1;
        graphics = null;
        vibrationOn = true;
        // One entry per key the states read, indices 0..14; a negative entry is treated as a
        // press.
        keyStates = new byte[15];
    }


    /**
     * Runs one frame of the menu state machine in the static state. A case that breaks out of the
     * switch moves to nextState, while "break update" keeps whatever state the case set itself.
     * Cases 25, 32, 35 and 38 do their setup and then fall through into the next case in the same
     * frame. needsRedraw is cleared at the end unless a case returns early.
     */
    private void updateMenus() {
        update: {
            byte nextState;
            switch (state2) {
                case 25:
                    setLocale(languageCodes[languageIndex]);
                    loadTextPack(2);
                    // Credit entry 2 is replaced with the version from the application descriptor.
                    localizedStrings[2] = stringToBytes(new StringBuffer().append("VER. ")
                            .append(MBowMIDlet.instance.getAppProperty("MIDlet-Version")).toString());
                    graphics.setClip(0, 0, 176, 204);
                    this.menuValues[3] = 0;
                    state2 = 26;
                case 26:
                    // scrolling credits
                    if (animating2) {
                        this.menuValues[3]++;
                    }
                    // A negative key state means the key is down. The credits draw only while key
                    // 13 is up, and pressing it leaves through state 27.
                    if (keyStates[13] >= 0) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        graphics.drawImage(images[4], 88, 204, 33);
                        animateSpinner();
                        graphics.setColor(16654818);
                        graphics.drawLine(0, 195, 176, 195);
                        drawTextBytes(localizedStrings[108], 0, 0, 161, 204, 36);
                        graphics.setClip(0, 8, 176, 186);
                        this.menuValues[2] = 0;
                        // The offset rises by one pixel per tick, so the first line starts 12
                        // pixels below the clip bottom at 194. Offset 0 puts it at y 206 and
                        // offset 30 at y 176.
                        this.menuValues[1] = 194 - this.menuValues[3] * 1 + 12;
                        while (this.menuValues[2] < 107) {
                            // y only grows inside this loop, so once a line lands below 206 every
                            // later line would too. Returning here leaves state at 26 and skips
                            // the needsRedraw reset.
                            if (this.menuValues[1] > 206) {
                                return;
                            }
                            switch (0 + this.menuValues[2]) {
                                case 0:
                                case 1:
                                case 2:
                                    this.menuValues[4] = 1;
                                    this.menuValues[5] = 0;
                                    break;
                                // These entries get an extra 12-pixel gap above them. With 107
                                // lines and 20 gaps the list is 127 rows, or 1524 pixels, high.
                                case 3:
                                case 6:
                                case 10:
                                case 12:
                                case 14:
                                case 16:
                                case 22:
                                case 24:
                                case 28:
                                case 35:
                                case 37:
                                case 40:
                                case 58:
                                case 66:
                                case 69:
                                case 71:
                                case 73:
                                case 75:
                                case 77:
                                case 88:
                                    this.menuValues[1] += 12;
                                    this.menuValues[4] = 0;
                                    this.menuValues[5] = 0;
                                    break;
                                default:
                                    this.menuValues[4] = 0;
                                    this.menuValues[5] = 1;
                                    break;
                            }
                            // Lines above -4 are not drawn but still advance y.
                            if (this.menuValues[1] > -4) {
                                drawTextBytes(localizedStrings[0 + this.menuValues[2]], this.menuValues[5], this.menuValues[4], 88,
                                        this.menuValues[1], 3);
                            }
                            this.menuValues[1] += 12;
                            this.menuValues[2] = this.menuValues[2] + 1;
                        }
                        // After the loop y is just past the last line, at 1730 minus the offset.
                        // It drops below -4 once the offset exceeds 1734, and resetting the offset
                        // then restarts the credits from the bottom.
                        if (this.menuValues[1] < -4) {
                            this.menuValues[3] = 0;
                        }
                        break update;
                    }
                    nextState = 27;
                    break;
                case 27:
                    // The credits loaded text set 2, so set 0 is loaded again before going back to
                    // state 13.
                    setLocale(languageCodes[languageIndex]);
                    loadTextPack(0);
                    nextState = 13;
                    break;
                case 28: {
                    int key = 0;
                    if (keyStates[1] < 0) {
                        key = 5;
                    } else if (keyStates[3] < 0) {
                        key = 3;
                    } else if (keyStates[5] < 0) {
                        key = 1;
                    } else if (keyStates[4] < 0) {
                        key = 4;
                    } else if (keyStates[2] < 0) {
                        key = 6;
                    } else if (keyStates[14] < 0) {
                        key = 1;
                    } else if (keyStates[13] < 0) {
                        key = 2;
                    }
                    // loadingScreen must be set before state 28 runs. Keys are checked in this order
                    // of priority, and keys 5 and 14 send the same code.
                    if (loadingScreen.render(graphics, key)) {
                        releaseMenus();
                        MBowMIDlet.loadImage("/INIT.pak", 0, 3, 0);
                        MBowMIDlet.loadImage("/INIT.pak", 1, 3, 1);
                        MBowMIDlet.loadImage("/INIT.pak", 2, 3, 2);
                        MBowMIDlet.loadImage("/DATA1.pak", 5, 16, 0);
                        MBowMIDlet.loadImage("/DATA1.pak", 14, 17, 0);
                        MBowMIDlet.loadImage("/DATA1.pak", 10, 18, 0);
                        MBowMIDlet.loadImage("/DATA1.pak", 13, 19, 0);
                        MBowMIDlet.loadImage("/DATA1.pak", 11, 20, 0);
                        MBowMIDlet.loadImage("/DATA1.pak", 3, 21, 0);
                        MBowMIDlet.initSound();
                        // Sound slots 0 to 13 all load from the same pack.
                        for (int i = 0; i < 14; i++) {
                            MBowMIDlet.loadSound(i, "/SFX.pak");
                        }
                        nextState = 13;
                        break;
                    }
                    break update;
                }
                case 29:
                    screenId = 15;
                    nextState = 32;
                    break;
                case 30:
                    screenId = 19;
                    nextState = 32;
                    break;
                case 31:
                    screenId = 14;
                    nextState = 32;
                    break;
                case 32:
                    // State is set to 33 directly so later frames skip this setup.
                    state2 = 33;
                    menuIndex = 1;
                    needsRedraw = true;
                case 33:
                    if (needsRedraw) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        runConfirmDialog(screenId, true);
                        drawBorders(3);
                    }
                    if (runConfirmDialog(screenId, false)) {
                        nextState = 34;
                        break;
                    }
                    break update;
                case 34: {
                    byte target;
                    // menuIndex starts at 1 in state 32. A result of 0 or above other than 1 acts
                    // on the screen: 15 reloads the texts and enters 57 with 13 as the return
                    // state, and 19 resets progress and saves. Any other result goes back to
                    // returnState, or to 87 when returnState is 56 or higher.
                    if (menuIndex >= 0 && menuIndex != 1) {
                        if (screenId == 15) {
                            setLocale(languageCodes[languageIndex]);
                            loadTextPack(0);
                            menuIndex = 0;
                            returnState = 13;
                            target = 57;
                        } else if (screenId == 19) {
                            resetPlayers();
                            syncRecordStore(true);
                            target = 13;
                        } else {
                            target = -1;
                        }
                    } else {
                        if (returnState >= 56) {
                            nextState = 87;
                            break;
                        }
                        target = returnState;
                    }
                    state2 = target;
                    menuIndex = 0;
                    break update;
                }
                case 35:
                    // mark which avatars are still free
                    for (int i = 0; i < 6; i++) {
                        this.menuValues[i] = 1;
                    }
                    for (int i = 0; i < this.currentPlayer; i++) {
                        this.menuValues[this.avatarIds[i]] = 0;
                    }
                    if (this.avatarIds[this.currentPlayer] == -1) {
                        this.avatarIds[this.currentPlayer] = 0;
                        // gameMode keeps the mode in bits 0-2 and a count in bits 3-4. In mode 2
                        // with count 0, the second player starts on the avatar after the first
                        // player's.
                        if ((state & 7) == 2 && (state & 0x18) >> 3 == 0 && this.currentPlayer == 1) {
                            this.avatarIds[1] = this.avatarIds[0] + 1;
                        } else {
                            // Starting from 0, this stops at the lowest free avatar.
                            for (int i = 1; i < 6 && this.menuValues[this.avatarIds[this.currentPlayer]] == 0; i++) {
                                this.avatarIds[this.currentPlayer] = i;
                            }
                        }
                    }
                    state2 = 36;
                    needsRedraw = true;
                case 36: {
                    if ((state & 7) == 2 && (state & 0x18) >> 3 > 0
                            || (state & 7) == 2 && (state & 0x18) >> 3 == 0 && this.currentPlayer == 1) {
                        // The six avatars form two rows of three, so up and down move by 3, and
                        // only onto a free avatar.
                        if (keyStates[1] < 0 && this.avatarIds[this.currentPlayer] >= 3
                                && this.menuValues[this.avatarIds[this.currentPlayer] - 3] == 1) {
                            this.avatarIds[this.currentPlayer] = this.avatarIds[this.currentPlayer] - 3;
                            needsRedraw = true;
                        } else if (keyStates[2] < 0 && this.avatarIds[this.currentPlayer] < 3
                                && this.menuValues[this.avatarIds[this.currentPlayer] + 3] == 1) {
                            this.avatarIds[this.currentPlayer] = this.avatarIds[this.currentPlayer] + 3;
                            needsRedraw = true;
                        } else if (keyStates[3] < 0) {
                            // Left and right wrap around all six and skip taken avatars. The loop
                            // ends at the latest on the avatar it started from, which is never
                            // marked taken.
                            do {
                                this.avatarIds[this.currentPlayer]--;
                                if (this.avatarIds[this.currentPlayer] < 0) {
                                    this.avatarIds[this.currentPlayer] = 5;
                                }
                            } while (this.menuValues[this.avatarIds[this.currentPlayer]] == 0);
                            needsRedraw = true;
                        } else if (keyStates[4] < 0) {
                            do {
                                this.avatarIds[this.currentPlayer]++;
                                this.avatarIds[this.currentPlayer] %= 6;
                            } while (this.menuValues[this.avatarIds[this.currentPlayer]] == 0);
                            needsRedraw = true;
                        }
                    } else if (keyStates[3] < 0) {
                        this.avatarIds[this.currentPlayer] = 0;
                        needsRedraw = true;
                    } else if (keyStates[4] < 0) {
                        this.avatarIds[this.currentPlayer] = 1;
                        needsRedraw = true;
                    }
                    if (needsRedraw) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        graphics.drawImage(images[4], 88, 204, 33);
                        drawBorders(3);
                        drawTopBorder();
                        int titleIndex;
                        if ((state & 7) == 2) {
                            if ((state & 0x18) >> 3 != 0) {
                                titleIndex = 66 + this.currentPlayer;
                            } else if (this.currentPlayer != 0) {
                                titleIndex = 70;
                            } else {
                                titleIndex = 65;
                            }
                        } else {
                            titleIndex = 65;
                        }
                        drawTextBytes(localizedStrings[titleIndex], 1, 0, 88, 48, 17);
                        if ((state & 7) == 0) {
                            drawText(new StringBuffer().append(bytesToString(localizedStrings[110])).append(formatIndex(score)).toString(),
                                    0, 1, 88, 177, 33);
                        }
                        if ((state & 7) == 2 && (state & 0x18) >> 3 > 0
                                || (state & 7) == 2 && (state & 0x18) >> 3 == 0 && this.currentPlayer == 1) {
                            for (int i = 0; i < 6; i++) {
                                if (this.menuValues[i] != 0) {
                                    // Cell i sits at x = 35 + (i % 3) * 38 and y = 60 + (i / 3) *
                                    // 46, so avatar 4 is drawn at 73, 106. Its label goes 15
                                    // pixels right of and 32 pixels below the cell corner.
                                    renderer.animate(i % 3 * 38 + 88 - 45 - 8, 60 + i / 3 * 46, sprites[5], 14, 0 + i, 0);
                                    graphics.setColor(16777215);
                                    graphics.drawRect(i % 3 * 38 + 88 - 45 - 8, 60 + i / 3 * 46, 30, 30);
                                    if (i == this.avatarIds[this.currentPlayer]) {
                                        int labelIndex = (state & 0x18) >> 3 > 0 ? 74 + this.currentPlayer : 72;
                                        drawTextBytes(localizedStrings[labelIndex], 1, 0, i % 3 * 38 + 15 + 88 - 45 - 8, 92 + i / 3 * 46, 17);
                                    }
                                }
                            }
                        } else {
                            // Other modes offer only avatars 0 and 1. Their labels at 65 and 111
                            // sit 15 pixels right of each 30-pixel box.
                            renderer.animate(50, 60, sprites[5], 14, 0, 0);
                            graphics.setColor(16777215);
                            graphics.drawRect(50, 60, 30, 30);
                            renderer.animate(96, 60, sprites[5], 14, 1, 0);
                            graphics.setColor(16777215);
                            graphics.drawRect(96, 60, 30, 30);
                            int labelIndex;
                            if ((state & 7) == 0) {
                                labelIndex = 78 + this.avatarIds[0];
                            } else {
                                labelIndex = 74 + this.currentPlayer;
                            }
                            if (this.avatarIds[this.currentPlayer] == 0) {
                                drawTextBytes(localizedStrings[labelIndex], 1, 0, 65, 92, 17);
                            } else {
                                drawTextBytes(localizedStrings[labelIndex], 1, 0, 111, 92, 17);
                            }
                        }
                        needsRedraw = false;
                    }
                    // Confirming needs key 5 or 14. Backing out on key 13 resets this player's
                    // avatar to -1, so state 35 picks a default again.
                    if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                        if (keyStates[13] < 0) {
                            state2 = 37;
                            menuIndex = -1;
                            this.avatarIds[this.currentPlayer] = -1;
                        }
                        break update;
                    }
                    menuIndex = 0;
                    nextState = 37;
                    break;
                }
                case 37:
                    // A menuResult of -1 marks backing out of the avatar screen. In mode 2 this
                    // steps back to the previous player and clears that player's name.
                    if (menuIndex == -1) {
                        menuIndex = 0;
                        switch (state & 7) {
                            case 1:
                                nextState = 47;
                                break;
                            case 2:
                                if (this.currentPlayer > 0) {
                                    this.currentPlayer--;
                                    this.names[this.currentPlayer] = null;
                                    this.names[this.currentPlayer] = null;
                                    nextState = 35;
                                    break;
                                }
                                nextState = 53;
                                break;
                            default:
                                nextState = 13;
                                break;
                        }
                        break;
                    }
                    switch (state & 7) {
                        case 0:
                            state2 = 56;
                            this.ballWeights[0] = 5;
                            break update;
                        case 1:
                            nextState = 38;
                            break;
                        case 2: {
                            state2 = 38;
                            if (this.currentPlayer == 0) {
                                this.ballWeights[0] = MBowMIDlet.randomRange(0, 11);
                            } else {
                                // Later players get stages offset from the first player's by their
                                // index, upward while the first stage is below the limit and
                                // downward otherwise. With count 2 the limit is 7: stage 3 gives 4
                                // and 5, and stage 8 gives 7 and 6.
                                this.ballWeights[this.currentPlayer] = this.ballWeights[0] < 10 - (((state & 0x18) >> 3) + 1)
                                        ? this.ballWeights[0] + this.currentPlayer
                                        : this.ballWeights[0] - this.currentPlayer;
                            }
                            // In mode 2 with count 0, the second player skips name entry.
                            if ((state & 0x18) >> 3 == 0 && this.currentPlayer == 1) {
                                nextState = 41;
                                break;
                            }
                            break update;
                        }
                        default:
                            nextState = 13;
                            break;
                    }
                    break;
                case 38:
                    drawTextBytes(localizedStrings[71], 1, 0, 88, 128, 33);
                    setTrack(80, true);
                    if (this.names[this.currentPlayer] == null) {
                        // The default name is text 73 followed by the player number counted from
                        // 1.
                        this.names[this.currentPlayer] = new StringBuffer().append(bytesToString(localizedStrings[73]))
                                .append(this.currentPlayer + 1).toString();
                        this.menuValues[1] = -1;
                        this.menuValues[0] = 0;
                    }
                    deadline = 30L;
                    state2 = 39;
                    needsRedraw = true;
                case 39: {
                    // name entry
                    if (needsRedraw) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        graphics.drawImage(images[4], 88, 204, 33);
                        drawBorders(3);
                        drawTopBorder();
                        renderer.animate(73, 60, sprites[5], 14, 0 + this.avatarIds[this.currentPlayer], 0);
                        graphics.setColor(16777215);
                        graphics.drawRect(73, 60, 30, 30);
                    }
                    // While menuValues[0] is 1 the cursor stays under the last letter. After 30
                    // ticks the flag clears and the cursor moves past it. deadline serves as that
                    // tick counter here.
                    if (animating2 && this.menuValues[0] == 1 && deadline-- <= 0L) {
                        this.menuValues[1] = -1;
                        deadline = 30L;
                        this.menuValues[0] = 0;
                    }
                    if (keyStates[11] < 0) {
                        this.menuValues[0] = 0;
                        String shortened = "";
                        int length;
                        if ((length = this.names[this.currentPlayer].length()) > 0) {
                            shortened = this.names[this.currentPlayer].substring(0, length - 1);
                        }
                        this.names[this.currentPlayer] = null;
                        System.gc();
                        this.names[this.currentPlayer] = shortened;
                        // If the name was already empty the method returns here. That skips the
                        // remaining key handling and the needsRedraw reset.
                        if (--length < 0) {
                            return;
                        }
                        this.menuValues[1] = -1;
                    } else if (keyStates[12] < 0) {
                        int length = this.names[this.currentPlayer].length();
                        // Names hold at most 8 characters. A space is added only when no letter is
                        // pending.
                        if (this.menuValues[0] != 1 && length < 8) {
                            this.names[this.currentPlayer] = new StringBuffer().append(this.names[this.currentPlayer])
                                    .append(" ").toString();
                            this.menuValues[1] = -1;
                        }
                        this.menuValues[1] = -1;
                        this.menuValues[0] = 0;
                    }
                    // multi-tap keypad letters
                    if (keyStates[6] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(0, this.names[this.currentPlayer], '0', '0');
                    } else if (keyStates[7] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(1, this.names[this.currentPlayer], '1', '1');
                    } else if (keyStates[1] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(2, this.names[this.currentPlayer], 'A', 'C');
                    } else if (keyStates[8] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(3, this.names[this.currentPlayer], 'D', 'F');
                    } else if (keyStates[3] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(4, this.names[this.currentPlayer], 'G', 'I');
                    } else if (keyStates[5] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(5, this.names[this.currentPlayer], 'J', 'L');
                    } else if (keyStates[4] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(6, this.names[this.currentPlayer], 'M', 'O');
                    } else if (keyStates[9] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(7, this.names[this.currentPlayer], 'P', 'S');
                    } else if (keyStates[2] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(8, this.names[this.currentPlayer], 'T', 'V');
                    } else if (keyStates[10] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(9, this.names[this.currentPlayer], 'W', 'Z');
                    }
                    if (keyStates[14] < 0) {
                        nextState = 40;
                        break;
                    }
                    if (keyStates[13] < 0) {
                        this.names[this.currentPlayer] = null;
                        this.names[this.currentPlayer] = null;
                        nextState = 35;
                        break;
                    }
                    if (animating2) {
                        graphics.setColor(0);
                        graphics.fillRect(61, 130, 54, 14);
                        graphics.setColor(16777215);
                        graphics.drawRect(61, 130, 54, 14);
                        int length = this.names[this.currentPlayer].length();
                        for (int i = 0; i < length; i++) {
                            // Each character is drawn on its own at a 6-pixel pitch, so 8
                            // characters fit the 54-pixel box that starts at 61.
                            drawText(new StringBuffer().append(this.names[this.currentPlayer].charAt(i)).append("").toString(),
                                    1, 0, (i + 1) * 6 + 61, 142, 33);
                        }
                        // With 3 letters the cursor sits at x 85, after the last letter. While a
                        // letter is pending it sits at 79, under the third letter. At 8 letters
                        // there is no room for a ninth, so it stays under the last one.
                        if (this.menuValues[0] != 1 && length != 8) {
                            drawText("_", 1, 0, (length + 1) * 6 + 61, 144, 33);
                        } else {
                            drawText("_", 1, 0, length * 6 + 61, 144, 33);
                        }
                        drawBorders(7);
                    }
                    break update;
                }
                case 40:
                    System.gc();
                    this.names[this.currentPlayer] = this.names[this.currentPlayer].trim();
                    if (this.names[this.currentPlayer] == null || this.names[this.currentPlayer] == " "
                            || this.names[this.currentPlayer].length() == 0) {
                        this.names[this.currentPlayer] = new StringBuffer().append(bytesToString(localizedStrings[73]))
                                .append(this.currentPlayer + 1).toString();
                    }
                    // Mode 2 takes players 0 through the count, or players 0 and 1 when the count
                    // is 0. Each player goes back through avatar selection.
                    if ((state & 7) == 2 && (this.currentPlayer < (state & 0x18) >> 3
                            || this.currentPlayer == 0 && (state & 0x18) >> 3 == 0)) {
                        this.currentPlayer++;
                        nextState = 35;
                        break;
                    }
                    // This compares the whole gameMode, so mode 1 with count bits set goes on to
                    // 56.
                    if (state == 1) {
                        playerName = this.names[0];
                        avatarIndex = this.avatarIds[0];
                        syncRecordStore(true);
                        nextState = 50;
                        break;
                    }
                    nextState = 56;
                    break;
                default:
                    break update;
            }
            state2 = nextState;
        }
        needsRedraw = false;
    }


   /**
    * Screen state machine keyed on state2. Several cases set up and then fall through so the first
    * frame runs at once (41 to 42, 44 to 45, 47 to 48, 50 to 51). These menus act on keyStates
    * entries below zero, and needsRedraw is cleared at the end of every pass.
    */
   private void updateModeMenus() {
      switch(state2) {
      case 41:
         state2 = 42;
         menuIndex = 1;
         needsRedraw = true;
      case 42:
         // Confirm (key 5 or 14) keeps menuIndex, and back (key 13) sets it to -1; both fall
         // through to state 43. With neither, the menu navigates and stays in 42.
         if (keyStates[5] >= 0 && keyStates[14] >= 0) {
            if (keyStates[13] >= 0) {
               if (keyStates[1] < 0) {
                  --menuIndex;
                  if (menuIndex < 0) {
                     menuIndex = 2;
                  }

                  needsRedraw = true;
               } else if (keyStates[2] < 0) {
                  ++menuIndex;
                  if (menuIndex > 2) {
                     menuIndex = 0;
                  }

                  needsRedraw = true;
               }

               if (animating2 && animating3) {
                  ++animFrame;
                  animFrame %= 12;
                  // Folds animFrame 0..11 into a 0..5..0 pulse, so frame 8 uses palette[3].
                  // palette needs at least six entries.
                  graphics.setColor(palette[animFrame < 6 ? animFrame : 11 - animFrame]);
                  // Only the highlight bar and its label are repainted between full redraws. Rows
                  // are 18 px apart, so row 2 sits at y 136.
                  graphics.fillRect(58, 100 + menuIndex * 18, 60, 5);
                  drawTextBytes(localizedStrings[82 + menuIndex], 0, 0, 88, 100 + menuIndex * 18, 17);
               }

               if (needsRedraw) {
                  graphics.setClip(0, 0, 176, 204);
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 204);
                  graphics.drawImage(images[4], 88, 204, 33);
                  drawBorders(3);
                  drawTopBorder();
                  drawTextBytes(localizedStrings[81], 0, 1, 88, 72, 17);
                  graphics.setColor(palette[animFrame < 6 ? animFrame : 11 - animFrame]);
                  graphics.fillRect(58, 100 + menuIndex * 18, 60, 5);

                  for(int i = 0; i <= 2; ++i) {
                     drawTextBytes(localizedStrings[82 + i], 0, 0, 88, 100 + i * 18, 17);
                  }
               }
               break;
            }

            menuIndex = -1;
         }

         state2 = 43;
         break;
      case 43:
         if (menuIndex == -1) {
            state2 = 35;
         } else {
            // Rows 0, 1 and 2 become level 0, 2 and 4.
            level = menuIndex * 2;
            state2 = 56;
         }
         break;
      case 44:
         menuIndex = 0;
         needsRedraw = true;
         state2 = 45;
      case 45:
         if (keyStates[1] < 0) {
            --menuIndex;
            if (menuIndex < 0) {
               menuIndex = 4;
            }

            needsRedraw = true;
         } else if (keyStates[2] < 0) {
            ++menuIndex;
            if (menuIndex >= 5) {
               menuIndex = 0;
            }

            needsRedraw = true;
         } else if (keyStates[5] >= 0 && keyStates[14] >= 0) {
            if (keyStates[13] < 0) {
               menuIndex = -1;
               state2 = 46;
               break;
            }
         } else if ((achievementBits & 3 << menuIndex * 2) != 0 << menuIndex * 2) {
            // each entry keeps a two-bit state in achievementBits
            if ((achievementBits & 3 << menuIndex * 2) == 1 << menuIndex * 2) {
               // Moves state 1 to state 2. For example, entry 2 with bits 0x10 becomes 0x20.
               achievementBits = (short)(achievementBits & ~(3 << menuIndex * 2) | 2 << menuIndex * 2);
            }

            syncRecordStore(true);
            state2 = 46;
            break;
         }

         if (animating2 && animating3) {
            ++animFrame;
            animFrame %= 12;
            graphics.setColor(palette[animFrame < 6 ? animFrame : 11 - animFrame]);
            graphics.fillRect(10, 106 + menuIndex * 8, 156, 3);
            drawTextBytes(localizedStrings[104 + menuIndex], 1, 0, 82, 104 + menuIndex * 8, 17);
            if ((achievementBits & 3 << menuIndex * 2) == 1 << menuIndex * 2) {
               renderer.animate(149, 104 + menuIndex * 8, sprites[0], 5, 10, 0);
            }

            drawBorders(7);
         }

         if (needsRedraw) {
            graphics.setClip(0, 0, 176, 204);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 204);
            graphics.drawImage(images[4], 88, 204, 33);
            drawTopBorder();
            graphics.setClip(47, 41, 80, 60);
            renderer.animate(49, 98, sprites[0], 5, 13, 0);
            renderer.animate(49, 98, sprites[3], 11, 3 + menuIndex, 0);
            graphics.setColor(16777215);
            graphics.drawRect(47, 41, 79, 59);
            // State 0 draws sprite frame 0 over the preview and state 3 draws frame 1. State 1
            // shows marker frame 10 in the list.
            if ((achievementBits & 3 << menuIndex * 2) == 0 << menuIndex * 2) {
               renderer.animate(51, 103, sprites[0], 5, 0, 0);
            } else if ((achievementBits & 3 << menuIndex * 2) == 3 << menuIndex * 2) {
               renderer.animate(32, 60, sprites[0], 5, 1, 0);
            }

            graphics.setClip(0, 0, 176, 204);

            for(int i = 0; i < 5; ++i) {
               if ((achievementBits & 3 << i * 2) == 1 << i * 2) {
                  renderer.animate(149, 104 + i * 8, sprites[0], 5, 10, 0);
               }

               drawTextBytes(localizedStrings[104 + i], 1, 0, 82, 104 + i * 8, 17);
            }

            drawText(formatIndex(jackpots[menuIndex]) + " " + bytesToString(localizedStrings[109]), 1, 0, 88, 152, 17);
            drawText(bytesToString(localizedStrings[110]) + formatIndex(score), 1, 0, 88, 162, 17);
            // Track 116 for an entry in state 0, otherwise 111 + menuIndex.
            setTrack((achievementBits & 3 << menuIndex * 2) == 0 << menuIndex * 2 ? 116 : 111 + menuIndex, true);
            drawBorders(7);
         }
         break;
      case 46:
         if (menuIndex < 0) {
            menuIndex = 2;
            state2 = 47;
         } else {
            // Stores the chosen entry in bits 8-11 of state, so entry 3 gives 0x300. The 0xf0ff
            // mask also clears everything above bit 15.
            state = state & 0xf0ff | (menuIndex & 15) << 8;
            ballWeights[0] = 5;
            avatarIds[0] = 0;
            state2 = 56;
         }
         break;
      case 47:
         // The state 48 menu has four items, so any out-of-range index is reset to 0.
         if (menuIndex < 0 || menuIndex >= 4) {
            menuIndex = 0;
         }

         state2 = 48;
         needsRedraw = true;
      case 48:
         if (needsRedraw) {
            // The call with true runs only when a redraw is due. The call with false runs every
            // frame, and only its true result, subject to the checks below, moves to state 49.
            handleSelectionInput(4, 93, 98, 21, true);
         }

         int previousIndex = menuIndex;
         // Item 1 needs bit 4096, and item 2 needs entry 0 to be out of state 0. Otherwise the
         // selection is ignored and the menu stays open.
         if (handleSelectionInput(4, 93, 98, 21, false) && (menuIndex != 1 || (achievementBits & 4096) != 0) && (menuIndex != 2 || (achievementBits & 3) != 0)) {
            state2 = 49;
         }

         if ((achievementBits & 3) == 0) {
            drawItemMarker(2, 0);
            if (previousIndex != menuIndex && menuIndex == 2) {
               setTrack(103, true);
            }
         } else if ((achievementBits & 3) == 1 || (achievementBits & 12) == 4 || (achievementBits & 48) == 16 || (achievementBits & 192) == 64 || (achievementBits & 768) == 256) {
            drawItemMarker(2, 10);
         }

         if ((achievementBits & 4096) == 0) {
            drawItemMarker(1, 0);
            if (previousIndex != menuIndex && menuIndex == 1) {
               setTrack(102, true);
            }
         } else if ((achievementBits & 8192) != 8192) {
            drawItemMarker(1, 10);
         }

         animateSpinner();
         break;
      case 49:
         if (menuIndex < 0) {
            menuIndex = 0;
            state2 = 13;
         } else {
            currentPlayer = 0;
            state = -1;
            switch(menuIndex) {
            case 0:
               state = 1;
               state2 = 50;
               break;
            case 1:
               state = 2;
               state2 = 53;
               MBowMIDlet.playSound(0, 1, 100, 0);
               // Sets bit 8192 and saves only the first time.
               if ((achievementBits & 8192) != 8192) {
                  achievementBits = (short)(achievementBits | 8192);
                  syncRecordStore(true);
               }
               break;
            case 2:
               state = 3;
               state2 = 44;
               MBowMIDlet.playSound(0, 1, 100, 0);
               break;
            case 3:
               state2 = 19;
            }
         }
         break;
      case 50:
         if (playerName == "UNASSIGNED" || avatarIndex == -1) {
            state2 = 35;
            break;
         }

         avatarIds[0] = avatarIndex;
         names[0] = playerName;
         ballWeights[0] = 5;
         menuValues[2] = 0;
         menuValues[3] = 0;
         menuValues[4] = 0;
         menuValues[5] = 0;
         menuValues[6] = -1;
         deadline = 0L;

         // Finds the first floor whose next floor is still 0, capped at 9. For example, with
         // floors 1-3 non-zero and floor 4 zero it stops at 3.
         while(menuValues[4] < 9 && frameData[menuValues[4] + 1] != 0) {
            ++menuValues[4];
         }

         // Goes past floor 9 only when frameData[9] is at least 4. Otherwise the view starts one
         // or two floors lower, never below 0, and menuValues[3] = 5 scrolls it up until the
         // redraw stops it at the next multiple of 35.
         if (menuValues[4] == 9 && frameData[9] >= 4) {
            ++menuValues[4];
         } else if (menuValues[4] >= 1) {
            if ((state & 7) == 4 || frameData[menuValues[4] - 1] >= 4) {
               menuValues[4] -= 1;
            } else {
               menuValues[4] -= 2;
            }

            menuValues[4] = Math.max(0, menuValues[4]);
            menuValues[3] = 5;
         }

         // menuValues[2] is the scroll position, 35 pixels per floor
         menuValues[2] = menuValues[4] * 35;
         // Message 121 shows for 2.5 s after a mode 1 run with attempts, a mode 4 run, or a
         // finished run. Resetting attempt and finished makes it show once.
         if ((state & 7) == 1 && attempt > 0 || (state & 7) == 4 || finished) {
            menuValues[6] = 121;
            deadline = now + 2500L;
            attempt = 0;
            finished = false;
         }

         // Part 0 of sprites[5] gives the region size cached in menuValues[0] and [1] for the
         // layout below.
         renderer.data = sprites[5];
         renderer.setFrame(0);
         renderer.seekPart(0);
         menuValues[0] = renderer.regionWidth;
         menuValues[1] = renderer.regionHeight;
         loadTextPack(1);
         setTrack(110, false);
         needsRedraw = true;
         state2 = 51;
      case 51:
         // All input waits while a message (menuValues[6] >= 0) is on screen.
         if (menuValues[6] < 0) {
            // Records returnState 50 before switching to 29. This return skips the needsRedraw
            // reset at the end.
            if (keyStates[13] < 0) {
               returnState = 50;
               state2 = 29;
               state = 0;
               return;
            }

            // Holding up keeps climbing only while the next floor is open, or at floor 9 when
            // frameData[9] is exactly 4. Otherwise the scroll stops.
            if (keyStates[1] > 0) {
               if (menuValues[4] < 9 && frameData[menuValues[4] + 1] != 0) {
                  menuValues[3] = 5;
               } else if (menuValues[4] == 9 && frameData[menuValues[4]] == 4) {
                  menuValues[3] = 5;
               } else {
                  menuValues[3] = 0;
               }
            } else if (keyStates[2] > 0) {
               // Moving down is also clamped at floor 1, so floor 0 is reachable only as the start
               // position.
               if (menuValues[4] > 0) {
                  menuValues[3] = -5;
               }
            } else if ((keyStates[5] < 0 || keyStates[14] < 0) && menuValues[3] == 0) {
               if (menuValues[4] == 0) {
                  frameData[menuValues[4]] = 3;
               } else if (menuValues[4] != 10) {
                  // Even floors 2-8 with frameData above 1 start mode 4, with stage (floor - 2) /
                  // 2 in bits 8-11. Floor 6 gives 2.
                  if ((menuValues[4] & 1) == 0) {
                     if (frameData[menuValues[4]] > 1) {
                        state = 4;
                        state = state & 0xf0ff | ((menuValues[4] - 2) / 2 & 15) << 8;
                        state2 = 52;
                        break;
                     }
                  } else {
                     needsRedraw = true;
                     // menuValues[7] = -1 marks a refusal and blocks the opening and entry steps
                     // below for this press.
                     menuValues[7] = 0;
                     if (menuValues[4] == 5) {
                        // Floor 5 also needs tileData[7]. At 0 it shows message 123. At 1 it costs
                        // 5000 now, but only if score also covers the 20000 floor price, 25000 in
                        // all.
                        if (tileData[pinRows[3]] == 0) {
                           menuValues[6] = 123;
                           deadline = now + 2500L;
                           menuValues[7] = -1;
                        } else if (tileData[pinRows[3]] == 1) {
                           if (score >= costs[pinRows[3]] + floorCosts[menuValues[4]]) {
                              score -= costs[pinRows[3]];
                              tileData[pinRows[3]] = 2;
                              syncRecordStore(true);
                              menuValues[6] = 119;
                              deadline = now + 2500L;
                              MBowMIDlet.playSound(7, 1, 100, 0);
                           } else {
                              menuValues[6] = 122;
                              deadline = now + 2500L;
                              menuValues[7] = -1;
                           }
                        }
                     } else if (menuValues[4] == 7) {
                        // Floor 7 checks tileData[2] the same way: 10000 now, and it needs 35000
                        // with the floor price.
                        if (tileData[pinRows[4]] == 0) {
                           menuValues[6] = 123;
                           deadline = now + 2500L;
                           menuValues[7] = -1;
                        } else if (tileData[pinRows[4]] == 1) {
                           if (score >= costs[pinRows[4]] + floorCosts[menuValues[4]]) {
                              score -= costs[pinRows[4]];
                              tileData[pinRows[4]] = 2;
                              syncRecordStore(true);
                              menuValues[6] = 120;
                              deadline = now + 2500L;
                              MBowMIDlet.playSound(7, 1, 100, 0);
                           } else {
                              menuValues[6] = 122;
                              deadline = now + 2500L;
                              menuValues[7] = -1;
                           }
                        }
                     }

                     // A purchase just made pushes deadline 2.5 s ahead, so opening and entering
                     // the floor wait for a later press.
                     if (frameData[menuValues[4]] == 1 && deadline < now && menuValues[7] >= 0) {
                        if (score >= floorCosts[menuValues[4]]) {
                           // Going from 1 to 2 opens the floor. Floors 1 and 3, for example, cost
                           // 0 and 15000.
                           ++frameData[menuValues[4]];
                           score -= floorCosts[menuValues[4]];
                           syncRecordStore(true);
                        } else {
                           menuValues[6] = 122;
                           deadline = now + 2500L;
                           menuValues[7] = -1;
                        }
                     }

                     if (frameData[menuValues[4]] > 1 && deadline < now && menuValues[7] >= 0) {
                        // Mode 1 with bits 3-4 set to 1.
                        state = 1;
                        state = state & 0xffe7 | 8;
                        state2 = 52;
                     }
                  }
               }
            }
         }

         if (menuValues[3] != 0) {
            menuValues[2] += menuValues[3];
            // Bounds: 0 at the bottom, 35 (floor 1) when moving down, and 350 (floor 10) at the
            // top.
            if (menuValues[2] < 0) {
               menuValues[2] = 0;
               menuValues[3] = 0;
            } else if (menuValues[2] < 35 && menuValues[3] < 0) {
               menuValues[2] = 35;
               menuValues[3] = 0;
            } else if (menuValues[2] / 35 >= 10) {
               menuValues[2] = 350;
               menuValues[3] = 0;
            }

            needsRedraw = true;
            menuValues[5] = 0;
            // Rounds down while between floors. The final floor index is fixed when the redraw
            // sees a multiple of 35.
            menuValues[4] = menuValues[2] / 35;
         }

         if (menuValues[6] >= 0 && now > deadline) {
            menuValues[6] = -1;
            needsRedraw = true;
         }

         if (needsRedraw) {
            graphics.setClip(0, 0, 176, 204);
            graphics.drawImage(images[4], 88, 204, 33);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 9);
            drawText(bytesToString(localizedStrings[32]) + formatIndex(score), 1, 1, 88, 1, 17);
            graphics.setClip(0, 9, 176, 189);
            graphics.setColor(3342434);
            graphics.fillRect(48, 0, 40, 204);
            graphics.setColor(13762750);
            graphics.fillRect(46, 0, 2, 204);
            graphics.setColor(7941047);
            graphics.fillRect(88, 0, 40, 204);
            graphics.setColor(13762750);
            graphics.fillRect(128, 0, 2, 204);
            graphics.setColor(13762750);
            graphics.fillRect(87, 0, 2, 204);
            // Runs only at rest on a floor: it stops scrolling, records the floor and its parity,
            // and picks that floor's track. A closed odd floor uses 98 + (floor - 1) / 2, so floor
            // 3 gives 99.
            if (menuValues[2] % 35 == 0) {
               menuValues[3] = 0;
               menuValues[4] = menuValues[2] / 35;
               menuValues[5] = menuValues[4] & 1;
               int track;
               if (menuValues[4] == 0) {
                  track = 110;
               } else if (menuValues[4] >= 10) {
                  track = 112;
               } else if ((menuValues[4] & 1) == 1) {
                  switch(frameData[menuValues[4]]) {
                  case 1:
                     if (menuValues[4] == 5) {
                        if (tileData[pinRows[3]] == 0) {
                           track = 115;
                        } else if (tileData[pinRows[3]] == 1) {
                           track = 113;
                        } else {
                           track = 100;
                        }
                     } else if (menuValues[4] == 7) {
                        if (tileData[pinRows[4]] == 0) {
                           track = 116;
                        } else if (tileData[pinRows[4]] == 1) {
                           track = 114;
                        } else {
                           track = 101;
                        }
                     } else {
                        track = 98 + (menuValues[4] - 1) / 2;
                     }
                     break;
                  case 2:
                  case 3:
                     if (menuValues[4] == 1 && avatarIds[0] == 1) {
                        track = 93;
                     } else if (menuValues[4] < 9) {
                        track = 94 + (menuValues[4] - 1) / 2;
                     } else {
                        track = 111;
                     }
                     break;
                  case 4:
                     track = 103;
                     break;
                  default:
                     track = 0;
                  }
               } else {
                  switch(frameData[menuValues[4]]) {
                  case 2:
                  case 3:
                     track = 107;
                     break;
                  case 4:
                  case 5:
                     track = 108;
                     break;
                  case 6:
                     track = 109;
                     break;
                  default:
                     track = 0;
                  }
               }

               setTrack(track, false);
            }

            int offset;
            for(int i = 0; i <= 10; ++i) {
               // Floor i is drawn menuValues[2] - 35*i pixels down, so the current floor sits at
               // offset 0. At scroll 70, floor 3 is 35 px higher.
               offset = -35 * i + menuValues[2];
               int characterId;
               if (i == 0) {
                  graphics.setColor(3342434);
                  graphics.fillRect(89, 95 + offset, 39, 15);
                  renderer.animate(102, 95 + offset, sprites[0], 5, 7, 0);
               } else if (i == 10) {
                  graphics.setColor(3342434);
                  graphics.fillRect(89, 95 + offset, 39, 15);
                  renderer.animate(99, 95 + offset, sprites[0], 5, 8, 0);
                  if (i == menuValues[4]) {
                     graphics.setColor(10031513);
                     graphics.fillRect(0, 50 + offset, 176, 15);
                     drawTextBytes(localizedStrings[222], 2, 3, 88, 50 + offset, 17);
                  }
               } else if ((i & 1) == 0) {
                  graphics.setColor(3342434);
                  graphics.fillRect(89, 95 + offset, 39, 15);
                  switch(frameData[i]) {
                  case 1:
                     renderer.animate(89, 95 + offset, sprites[0], 5, 3, 0);
                     renderer.animate(89, 111 + offset, sprites[0], 5, 0, 0);
                     break;
                  case 2:
                     renderer.animate(89, 95 + offset, sprites[0], 5, 3, 0);
                     break;
                  case 4:
                     renderer.animate(89, 95 + offset, sprites[0], 5, 6, 0);
                     break;
                  case 5:
                     renderer.animate(89, 95 + offset, sprites[0], 5, 5, 0);
                     break;
                  case 6:
                     renderer.animate(89, 95 + offset, sprites[0], 5, 4, 0);
                  }
               } else {
                  // The opponent on odd floor i is i >> 1 plus one, so floor 9 gives 5. Floor 1
                  // instead takes whichever of 0 and 1 the player is not. Case 52 uses the same
                  // mapping.
                  if ((characterId = i >> 1) == 0) {
                     if (avatarIndex == 0) {
                        characterId = 1;
                     } else {
                        characterId = 0;
                     }
                  } else {
                     ++characterId;
                  }

                  if (i == menuValues[4] && menuValues[3] == 0) {
                     graphics.setColor(9897358);
                     // The box spans the region height plus 22 px and starts 7 px above the sprite
                     // top. The two black lines edge its left and bottom.
                     graphics.drawRect(41, 102 - menuValues[1] / 2 - 7, 93, menuValues[1] + 8 + 14 - 1);
                     graphics.setColor(13762750);
                     graphics.fillRect(42, 102 - menuValues[1] / 2 - 7 + 1, 92, menuValues[1] + 8 + 14 - 2);
                     graphics.setColor(0);
                     graphics.drawLine(40, 102 - menuValues[1] / 2 - 7 + 6, 40, 102 - menuValues[1] / 2 - 7 + menuValues[1] + 8 + 14);
                     graphics.drawLine(41, 102 - menuValues[1] / 2 - 7 + menuValues[1] + 8 + 14, 129, 102 - menuValues[1] / 2 - 7 + menuValues[1] + 8 + 14);
                     renderer.animate(88, 102, sprites[0], 5, 12, 0);
                     renderer.animate(128 - menuValues[0], 102 - menuValues[1] / 2 + offset, sprites[5], 14, characterId + 0, 0);
                     drawTextBytes(localizedStrings[158 + characterId], 1, 0, 128 - menuValues[0] / 2, 102 + menuValues[1] / 2 + 3, 17);
                  } else {
                     if (frameData[i] == 0) {
                        renderer.animate(108 - menuValues[0] / 2, 102 - menuValues[1] / 2 + offset, sprites[0], 5, 11, 0);
                     } else {
                        renderer.animate(108 - menuValues[0] / 2, 102 - menuValues[1] / 2 + offset, sprites[5], 14, characterId + 0, 0);
                     }

                     if (frameData[i] == 4) {
                        renderer.animate(108 - menuValues[0] / 2, 102 - menuValues[1] / 2 + offset, sprites[0], 5, 1, 0);
                     }
                  }
               }
            }

            // The player's sprite is centred at x 68 on even floors and sits at x 48, beside the
            // opponent, on odd ones.
            if (menuValues[5] == 0) {
               offset = 68 - menuValues[0] / 2;
            } else {
               offset = 48;
            }

            renderer.animate(offset, 102 - menuValues[1] / 2, sprites[5], 14, 0 + avatarIndex, 0);
            if (menuValues[5] == 1 && menuValues[3] == 0) {
               drawText(playerName, 1, 0, 88 + menuValues[0] / 2 - 40, 102 + menuValues[1] / 2 + 3, 17);
            }

            if (menuValues[6] < 0) {
               drawTextBytes(localizedStrings[3], 0, 0, 171, 185, 24);
               if (menuValues[4] < 10) {
                  drawTextBytes(localizedStrings[2], 0, 0, 5, 185, 20);
               }
            } else {
               graphics.setColor(0);
               graphics.fillRect(0, 77, 176, 50);
               graphics.setColor(16777215);
               graphics.drawRect(-1, 77, 178, 50);
               drawTextBytes(wrapText(localizedStrings[menuValues[6]], 0, 160, 34), 0, 0, 88, 102, 3);
            }
         }

         // The bottom 10 px strip is repainted every frame, outside the needsRedraw block.
         graphics.setClip(0, 194, 176, 10);
         graphics.setColor(0);
         graphics.fillRect(0, 194, 176, 10);
         drawScrollingSprite(0, 196, 176, 8, 20);
         graphics.setColor(16654818);
         graphics.drawLine(0, 194, 176, 194);
         break;
      case 52:
         state2 = 56;
         // Mode 4 skips opponent setup, and state2 is already 56.
         if ((state & 7) != 4) {
            avatarIds[1] = (menuValues[4] - 1) / 2;
            level = avatarIds[1];
            if (avatarIds[1] == 0) {
               avatarIds[1] = avatarIds[0] == 0 ? 1 : 0;
            } else {
               ++avatarIds[1];
            }

            // avatarIds[1] is 0..5, matching the six entries of pinRows. Floors 5 and 7 give the
            // player the same value.
            ballWeights[1] = pinRows[avatarIds[1]];
            if (menuValues[4] == 5 || menuValues[4] == 7) {
               ballWeights[0] = ballWeights[1];
            }
         }
         break;
      case 53:
         menuIndex = 0;
         handleSelectionInput(4, 85, 89, 94, true);
         state2 = 54;
         break;
      case 54:
         if (needsRedraw) {
            handleSelectionInput(4, 85, 89, 94, true);
         }

         if (handleSelectionInput(4, 85, 89, 94, false)) {
            state2 = 55;
         }

         animateSpinner();
         break;
      case 55:
         if (menuIndex < 0) {
            menuIndex = 0;
            state2 = 47;
         } else {
            currentPlayer = 0;
            state = 2;
            // Mode 2 with the chosen item in bits 3-4.
            state = state & 0xffe7 | (menuIndex & 3) << 3;
            state2 = 35;
         }
         break;
      default:
         break;
      }

      needsRedraw = false;
   }


   static {
      needsRedraw = false;
      animating2 = false;
      animating3 = true;
      state2 = 0;
      returnState = -1;
      graphics = null;
      // Only indexes 1, 2, 5, 13 and 14 are read here.
      keyStates = new byte[15];
      floorCosts = new int[]{0, 0, 0, 15000, 0, 20000, 0, 25000, 0, 50000};
      achievementBits = 0;
   }


    /**
     * Advances the screen state machine by one step per call. An early return leaves needsRedraw
     * set, because the clear at the end is skipped.
     */
    private void updateLoadingAndIntro() {
        switch (state2) {
            case 56: {
                // Remembers the variant currently loaded, so resources are only released if the
                // choice below differs.
                int oldImageIndex2 = bestScore;
                loadStep = 1;
                setTrack(-1, false);
                // The low three bits of state select the mode. Mode 0, or mode 2 with a non-zero
                // value in bits 3-4, gets a random variant.
                if ((state & 7) == 0 || ((state & 7) == 2 && ((state & 24) >> 3) > 0)) {
                    bestScore = MBowMIDlet.randomRange(0, 2);
                } else {
                    switch (state & 7) {
                        case 1:
                        case 2:
                                bestScore = (avatarIds[1] == 2 || avatarIds[1] == 5) ? 0 : 1;
                            break;
                        case 3:
                                // Mode 3 picks variant 1 when bits 8-11 hold 0, 1 or 3, and
                                // variant 0 otherwise.
                                bestScore = ((state & 3840) >> 8) == 0 || ((state & 3840) >> 8) == 3 || ((state & 3840) >> 8) == 1 ? 1 : 0;
                            break;
                        case 4:
                                bestScore = ((state & 3840) >> 8) == 0 || ((state & 3840) >> 8) == 4 ? 0 : 1;
                            break;
                        // Any other mode keeps the previous variant.
                        default:
                            break;
                    }
                }
                // Slots 6, 7 and 12 are the ones steps 4 to 6 fill, so they are only released when
                // the variant changes.
                if (bestScore != oldImageIndex2) {
                    images[12] = null;
                    images[7] = null;
                    images[6] = null;
                }
                state2 = 58;
                break;
            }
            case 57: {
                menuValues[1] = returnState;
                // The unload path counts up from -8. Steps -8 to -4 release resources, -3 reloads
                // INIT image 4, -1 loads text pack 0, and reaching 0 ends the load.
                loadStep = -8;
                state2 = 58;
                setTrack(-1, false);
                MBowMIDlet.stopSound();
                break;
            }
            // Runs one load step per call. A failed load returns before loadStep++, so the same
            // step is retried next call.
            case 58: {
                switch (loadStep) {
                    // Step 8 only draws a final frame, with the backdrop at 0. Step 9 then falls
                    // to default.
                    case -2:
                    case 8:
                        break;
                    case -1:
                        setLocale(languageCodes[languageIndex]);
                        loadTextPack(0);
                        break;
                    case 1:
                        setLocale(languageCodes[languageIndex]);
                        loadTextPack(1);
                        break;
                    // Picks the intro script for the mode. Modes 0 and above 4 depend on the
                    // variant instead.
                    case 2:
                        if (bestScore == 0) {
                                aimDelay = 7867907;
                                activeFrames = descData;
                            } else {
                                aimDelay = 1128764;
                                activeFrames = typeData;
                            }
                        if ((state & 7) == 4) {
                                angles = hitBoxes;
                        } else {
                                if ((state & 7) == 2 || (state & 7) == 1) {
                                    angles = upDownEvent;
                                } else {
                                    if ((state & 7) == 3) {
                                        angles = leftEvent;
                                    } else {
                                        if (bestScore == 0) {
                                                angles = rightEvent;
                                            } else {
                                                angles = rightEventAlt;
                                            }
                                    }
                                }
                            }
                        break;
                    case 3:
                        images[4] = null;
                        break;
                    case 4:
                        // Each variant uses three consecutive entries in DATA2: 1+3b, 2+3b and the
                        // sprite at 3+3b.
                        if (MBowMIDlet.loadImage("/DATA2.pak", 6, 0, 0 + bestScore) < 0) {
                            return;
                        }
                        break;
                    case 5:
                        if (MBowMIDlet.loadImage("/DATA2.pak", 7, 1 + bestScore * 3, 0) < 0) {
                            return;
                        }
                        break;
                    case 6:
                        if (MBowMIDlet.loadImage("/DATA2.pak", 12, 2 + bestScore * 3, 0) < 0) {
                            return;
                        }
                        break;
                    case 7:
                        if (sprites[4] != null) {
                                sprites[4] = null;
                            }
                        sprites[4] = new AnimationData();
                        if (!sprites[4].load("/DATA2.pak", 3 + bestScore * 3)) {
                            return;
                        }
                        break;
                    case -8:
                        images[8] = null;
                        break;
                    case -7:
                        sprites[4] = null;
                        break;
                    case -6:
                        images[12] = null;
                        break;
                    case -5:
                        images[7] = null;
                        break;
                    case -4:
                        images[6] = null;
                        break;
                    case -3:
                        if (MBowMIDlet.loadImage("/INIT.pak", 4, 1, 0) < 0) {
                            return;
                        }
                        break;
                    default:
                        state2 = 59;
                        return;
                }
                if (loadStep > 0) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    graphics.setColor(16654818);
                    graphics.fillRect(48, 86, 128, 5);
                    // Each variant owns two consecutive messages, 236+2b and 237+2b.
                    drawTextBytes(localizedStrings[236 + bestScore * 2], 0, 0, 72, 81, 20);
                    drawTextBytes(localizedStrings[237 + bestScore * 2], 0, 0, 102, 93, 20);
                    renderer.animate(41, 85, sprites[0], 5, 9, 0);
                    // Fades with progress: loadStep 1 gives 224, and step 8 gives 0.
                    drawBackdrop((8 - loadStep) * 256 / 8, true, false);
                } else {
                    if (loadStep < 0) {
                            // Negative steps fade over nine parts: -8 gives 227, and -1 gives 28.
                            drawBackdrop(-loadStep * 256 / 9, true, true);
                        }
                }
                loadStep++;
                break;
            }
            case 59: {
                // A positive loadStep means the game load finished. A zero loadStep means
                // unloading finished, so control returns to the state saved by case 57.
                state2 = (loadStep > 0) ? 60 : (byte) menuValues[1];
                // Runs after resources have been nulled, so their memory can be reclaimed before
                // the next screen.
                System.gc();
                break;
            }
            // Resets the intro and falls through into 61, so the first script command runs in the
            // same call.
            case 60:
                scriptPos = 0;
                menuValues[1] = 0;
                menuValues[9] = -1;
                configureView(0);
                panelY = 194;
                offsetX = 0;
                offsetY = -10;
                cursorX = 0;
                cursorY = 0;
                difficulty = 10;
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 204);
                frameCounter = 0;
                MBowMIDlet.playSound(4, 1, 100, 0);
                setTrack(20, false);
                state2 = 61;
            case 61: {
                if (keyStates[14] < 0 || justShown) {
                    // Saves 61 so the pause state can come back to the intro.
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                // Skips the remaining script and goes straight to game setup.
                if (keyStates[5] < 0) {
                    state2 = 62;
                    break;
                }
                // A command still running is kept in menuValues[1]; otherwise the next one is read from the script
                switch (menuValues[1] == 0 ? angles[scriptPos++] : menuValues[1]) {
                    case 1:
                        // Command 1 takes four operands and finishes at once.
                        offsetX = angles[scriptPos++];
                        offsetY = angles[scriptPos++];
                        cursorX = angles[scriptPos++];
                        cursorY = angles[scriptPos++];
                        menuValues[1] = 0;
                        break;
                    case 2:
                        if (menuValues[1] == 0) {
                            menuValues[1] = 2;
                            // Command 2 waits for the given time. Its operand is read only on the
                            // first pass, and later passes compare against scriptWaitUntil.
                            scriptWaitUntil = now + angles[scriptPos++];
                        } else {
                            if (now > scriptWaitUntil) {
                                menuValues[1] = 0;
                            }
                        }
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    // Commands 3, 4, 5 and 8 read no operands and are skipped.
                    case 5:
                        break;
                    case 6:
                        if (menuValues[1] == 0) {
                            menuValues[1] = 6;
                            // Command 6 reads six control values and a step count. The step count
                            // must be non-zero, because it divides the progress.
                            menuValues[2] = angles[scriptPos++];
                            menuValues[3] = angles[scriptPos++];
                            menuValues[4] = angles[scriptPos++];
                            menuValues[5] = angles[scriptPos++];
                            menuValues[6] = angles[scriptPos++];
                            menuValues[7] = angles[scriptPos++];
                            menuValues[8] = angles[scriptPos++];
                            menuValues[12] = 0;
                        } else {
                            menuValues[12]++;
                            // Progress runs from 0 to 64. For example, with 16 steps, step 4 gives
                            // 16.
                            MBowMIDlet.bezierPoint(menuValues[2], menuValues[3], menuValues[4], menuValues[5], menuValues[6], menuValues[7], menuValues[12] * 64 / menuValues[8]);
                            if (menuValues[12] >= menuValues[8]) {
                                menuValues[1] = 0;
                            }
                            cursorX = MBowMIDlet.interpX;
                            cursorY = MBowMIDlet.interpY;
                        }
                        break;
                    case 7:
                        menuValues[1] = 0;
                        // Command 7 shows text id menuValues[9]. The value -1 set in case 60 hides
                        // it.
                        menuValues[9] = angles[scriptPos++];
                        menuValues[10] = angles[scriptPos++];
                        menuValues[11] = angles[scriptPos++];
                        break;
                    case 8:
                        break;
                    default:
                        // An opcode of 0 or an unknown opcode ends the script.
                        menuValues[1] = 0;
                        state2 = 62;
                        break;
                }
                graphics.setClip(0, 0, 176, 204);
                drawLane(cursorX, cursorY, 1);
                drawPlayfield(true);
                graphics.setColor(0);
                graphics.fillRect(0, 194, 176, 10);
                if (menuValues[9] >= 0) {
                        showTextById(menuValues[9], 0, 6, true);
                    }
                renderer.animate(8, 185, sprites[1], 10, 15, 0);
                break;
            }
            case 62: {
                resetGame();
                if ((state & 7) == 4) {
                    state2 = 63;
                } else {
                    if ((state & 7) == 3) {
                        state2 = 64;
                        pickChallengeRack((state & 3840) >> 8,  0);
                    } else {
                        state2 = 64;
                    }
                }
                break;
            }
            case 63: {
                // Bits 8-11 select one of four frame sets. Other values leave activeFrames as it
                // was.
                tick = (state & 3840) >> 8;
                switch (tick) {
                    case 0:
                            courseSet = courseSet0;
                        break;
                    case 1:
                            courseSet = courseSet1;
                        break;
                    case 2:
                            courseSet = courseSet2;
                        break;
                    case 3:
                            courseSet = courseSet3;
                        break;
                    default:
                        break;
                }
                // Starts at one of four equal blocks of the frame set.
                delay = MBowMIDlet.randomRange(0, 4) * (courseSet.length / 4);
                // The first entry of the block is a pair count. The value just after those pairs
                // bounds ballCount.
                ballCount = MBowMIDlet.randomRange(0, courseSet[delay + courseSet[delay + 0] * 2 + 1]);
                state2 = 64;
                break;
            }
            default:
                break;
        }
        needsRedraw = false;
    }


    // Per-frame handler of one throw: intro screen, stance and ball setup, power meter, aiming and the rolling ball.
    private void updatePlayerThrow() {
        // Setup states 64, 66, 68, 70 and 72 set state2 to the next state and then fall through on
        // purpose, so the first frame of 65, 67, 69, 71 or 73 runs in the same call. A break after
        // any of them would delay that first frame by one call.
        switch (state2) {
            case 64:
                // menuValues is scratch space whose slots change meaning per state. Here [1] is
                // the intro page, [2] the last page, [4] the page that shows the header banner,
                // and [3] whether image slot 8 already holds the image for the player's weight
                // index.
                this.menuValues[1] = 0;
                this.menuValues[2] = 0;
                this.menuValues[4] = 0;
                this.menuValues[3] = 0;
                // With a nonzero rollSlot in modes 0, 3 and 4, slot 8 counts as loaded, so the
                // idle-frame load in state 65 is skipped.
                if (rollSlot > 0 && ((state & 0x7) == 0 || (state & 0x7) == 4 || (state & 0x7) == 3)) {
                    this.menuValues[3] = 1;
                }
                stopShake();
                configureView(0);
                this.cursorX = 0;
                this.cursorY = 0;
                this.panelY = 194;
                this.offsetX = 0;
                this.offsetY = -10;
                updateCurrentPlayer();
                setTrack(12, false);
                // The low three bits of state pick the mode. Bits 3-4, 8-11 and 12-15 hold further
                // fields tested below.
                if ((state & 0x7) == 4) {
                    // Mode 4 flags entities 0 to 10 with 0x800 and clears lockMask bits 0 to 10,
                    // then sets bit 9 again.
                    for (int i = 0; i < 11; ++i) {
                        this.lockMask &= ~(1 << i);
                        this.bulletCounts[i] = (this.bulletCounts[i] & 0xff) | 0x800;
                    }
                    this.lockMask |= 0x200;
                    // courseSet at offset delay starts with a pin count n followed by n (x, y)
                    // pairs in whole units. They are shifted left 6 into the 1/64 fixed point used
                    // by positions.
                    for (int pin = 0; pin < this.courseSet[this.delay + 0]; ++pin) {
                        final int slot = pin + 1;
                        this.drawOrder[slot] = slot;
                        this.clearEntity(slot);
                        this.positions[slot * 3] = this.courseSet[this.delay + 1 + pin * 2] << 6;
                        this.positions[slot * 3 + 1] = this.courseSet[this.delay + 1 + pin * 2 + 1] << 6;
                        // depth is the pin's y between aimY and maxDepth as a 0..64 fraction,
                        // rescaled to the minPos..maxPos span with rounding. For example, with
                        // aimY 1700, maxDepth 1840 and y 1770, depth is (70 << 6) / 140 = 32.
                        // maxDepth must differ from aimY, and maxPos from minPos.
                        final int depth = (this.courseSet[this.delay + 1 + pin * 2 + 1] - this.aimY << 6) / (this.maxDepth - this.aimY);
                        final int scaled = depth * (this.maxPos - this.minPos) + 32 >> 6;
                        // The third coordinate runs from minSpeed to maxSpeed by that fraction,
                        // times 5.
                        this.positions[slot * 3 + 2] = 5 * (this.minSpeed + (this.maxSpeed - this.minSpeed) * scaled / (this.maxPos - this.minPos));
                    }
                    // Skips the count word, the n pin pairs, one more word and ballCount pairs, so
                    // ballCount picks which (x, y) pair places entity 10.
                    int index = this.courseSet[this.delay + 0] * 2 + 1 + this.ballCount * 2 + 1;
                    this.drawOrder[10] = 10;
                    this.clearEntity(10);
                    this.positions[30] = this.courseSet[this.delay + index] << 6;
                    index++;
                    this.positions[31] = this.courseSet[this.delay + index] << 6;
                    this.drawOrder[0] = 0;
                    this.clearEntity(0);
                    if (this.rollSlot == 0) {
                        this.menuValues[4] = 1;
                        this.menuValues[2] = 1;
                    }
                } else if ((state & 0x7) == 3) {
                    for (int pin = 1; pin < 11; ++pin) {
                        this.drawOrder[pin] = pin;
                        this.clearEntity(pin);
                        this.positions[pin * 3] = this.anchorPoints[(pin - 1) * 2] << 6;
                        this.positions[pin * 3 + 1] = this.anchorPoints[(pin - 1) * 2 + 1] << 6;
                        if ((this.lockMask >> pin - 1 & 0x1) == 0x0) {
                            this.bulletCounts[pin] = (this.bulletCounts[pin] & 0xff) | 0x800;
                        }
                    }
                    this.drawOrder[0] = 0;
                    this.clearEntity(0);
                    if ((this.rollSlot & 0x1) != 0x0) {
                        // Sub-mode 2 (bits 8-11) goes straight to the stance; other sub-modes set
                        // bonus 0 and jump to 85.
                        if (((state & 0xf00) >> 8) == 2) {
                            state2 = 66;
                            break;
                        }
                        this.bonus = 0;
                        state2 = 85;
                        break;
                    } else {
                        state2 = 65;
                        if (this.rollSlot != 0) {
                            // With rollSlot 0, sub-modes 0 and 3 get pages 0 to 4: text on 0 to
                            // 2, the banner on 3 and the challenge panel on 4.
                            if (((state & 0xf00) >> 8) == 0 || ((state & 0xf00) >> 8) == 3) {
                                this.menuValues[2] = 1;
                            }
                        } else if (((state & 0xf00) >> 8) == 0 || ((state & 0xf00) >> 8) == 3) {
                            this.menuValues[2] = 4;
                            this.menuValues[4] = this.menuValues[2] - 1;
                        } else {
                            this.menuValues[2] = 1;
                            this.menuValues[4] = this.menuValues[2];
                        }
                    }
                } else {
                    for (int pin = 1; pin < 11; ++pin) {
                        this.drawOrder[pin] = pin;
                        this.clearEntity(pin);
                        this.positions[pin * 3] = this.anchorPoints[(pin - 1) * 2] << 6;
                        this.positions[pin * 3 + 1] = this.anchorPoints[(pin - 1) * 2 + 1] << 6;
                        if ((this.lockMask >> pin - 1 & 0x1) == 0x0) {
                            this.bulletCounts[pin] = (this.bulletCounts[pin] & 0xff) | 0x800;
                        }
                    }
                    this.drawOrder[0] = 0;
                    this.clearEntity(0);
                    // rollSlot above 22 ends at once. bonus is 1 when finished is set or
                    // charBuffer[0] exceeds charBuffer[1].
                    if (this.rollSlot > 22) {
                        this.bonus = ((this.finished || AppContext.charBuffer[0] > AppContext.charBuffer[1]) ? 1 : 0);
                        state2 = 85;
                        break;
                    }
                    // For non-negative rollSlot this means below 18: odd values go straight to
                    // the stance and even ones show the intro. 18 shows the intro, and 19 to 22 go
                    // straight to the stance.
                    if (this.rollSlot / 2 < 9) {
                        if ((this.rollSlot & 0x1) != 0x0) {
                            // Player 1 in mode 1, or in mode 2 with bits 3-4 zero, goes to state
                            // 74 instead of 66. The same test picks the next state when the intro
                            // ends.
                            if (this.currentPlayer == 1 && ((state & 0x7) == 1 || ((state & 0x7) == 2 && (state & 0x18) >> 3 == 0))) {
                                state2 = STATE_CPU_AIM;
                            } else {
                                state2 = 66;
                            }
                            break;
                        }
                        state2 = 65;
                    } else if (this.rollSlot == 18) {
                        state2 = 65;
                    } else {
                        if (this.currentPlayer == 1 && ((state & 0x7) == 1 || ((state & 0x7) == 2 && (((state & 0x18) >> 3) == 0)))) {
                            state2 = STATE_CPU_AIM;
                        } else {
                            state2 = 66;
                        }
                        break;
                    }
                    // Player 0 in mode 2 with bits 3-4 zero, rollSlot 0 and a score of at least
                    // prices[0] gets the doubleUp panel over pages 0 to 2.
                    if (this.rollSlot == 0 && this.currentPlayer == 0 && (state & 0x7) == 2 && (state & 0x18) >> 3 == 0 && this.score >= this.prices[0]) {
                        if (MBowMIDlet.randomRange(0, 100) > -1) {
                            this.menuIndex = 1;
                            this.choice = 0;
                            this.doubleUp = true;
                            this.menuValues[2] = 2;
                            this.menuValues[4] = this.menuValues[2];
                            this.setTrack(259, false);
                        } else {
                            this.doubleUp = false;
                        }
                    } else if (this.dialogState == -1 && this.currentPlayer == 0 && this.rollSlot != 0 && ((state & 0x7) == 0 || ((state & 0x7) == 2 && (state & 0x18) >> 3 == 0) || (state & 0x7) == 1)) {
                        if (MBowMIDlet.randomRange(0, 100) > 85) {
                            this.choice = -1;
                            if (this.rollSlot <= 18 && this.bonusTimes[0] <= 0 && this.score >= this.prices[2] && (!this.doubleUp || this.score >= this.prices[2] + this.prices[0])) {
                                this.choice = ((MBowMIDlet.randomRange(0, 100) < 75) ? 1 : 2);
                            } else if (this.score >= this.prices[1] && (!this.doubleUp || this.score >= this.prices[2] + this.prices[0])) {
                                this.choice = 1;
                            }
                            if (this.choice >= 0) {
                                this.menuIndex = 1;
                                this.dialogState = 0;
                                this.menuValues[2] = 1;
                            }
                        }
                    } else if (this.dialogState > 0 && this.lastResult >= 0) {
                        this.menuValues[2] = 1;
                        this.menuValues[4] = this.menuValues[2];
                    }
                    // In mode 1 at rollSlot 0, player 0's page count comes from storyPageCounts,
                    // with avatarIds[1] 0 treated as 1.
                    if (this.currentPlayer == 0 && this.rollSlot == 0 && (state & 0x7) == 1) {
                        this.menuValues[2] = AppContext.storyPageCounts[this.avatarIds[0]][Math.max(0, this.avatarIds[1] - 1)];
                        this.menuValues[4] = this.menuValues[2];
                    }
                }
                // Bit 0x4000 is set and stored once attempt is above 0 in mode 0 or 1. While it is
                // clear, the stance and aiming screens show key hints.
                if ((AppContext.achievementBits & 0x4000) == 0x0 && ((state & 0x7) == 0 || (state & 0x7) == 1) && this.attempt > 0) {
                    AppContext.achievementBits |= 0x4000;
                    this.syncRecordStore(true);
                }
                this.aimX3 = -1;
                this.aimY3 = -1;
                // Intro pages advance on their own after 5000 ms.
                this.deadline = AppContext.now + 5000L;
                needsRedraw = true;
                state2 = 65;
            case 65:
                // Key 14 or justShown stores the current state in returnState and hands over to
                // state 87. Every per-frame state starts with this check.
                if (keyStates[14] < 0 || this.justShown) {
                    AppContext.returnState = AppContext.state2;
                    AppContext.state2 = 87;
                    return;
                }
                // Dialog page: keys 1 and 2 toggle menuIndex and key 5 confirms. Confirming with
                // menuIndex 1 declines, clearing dialogState, choice and, at rollSlot 0,
                // doubleUp. deadline 0 lets the next frame move on at once.
                if ((this.menuValues[1] == 1 && this.dialogState == 0) || (this.menuValues[1] == 0 && this.rollSlot == 0 && this.currentPlayer == 0 && this.doubleUp)) {
                    this.setTrack((this.lastResult >= 0) ? 12 : 259, false);
                    if (keyStates[1] < 0 || keyStates[2] < 0) {
                        this.menuIndex = ((this.menuIndex == 0) ? 1 : 0);
                        needsRedraw = true;
                    } else if (keyStates[5] < 0) {
                        ++this.menuValues[1];
                        this.deadline = 0L;
                        if (this.menuIndex == 1) {
                            this.dialogState = -1;
                            this.choice = -1;
                            if (this.rollSlot == 0 && this.doubleUp) {
                                this.doubleUp = false;
                            }
                        } else {
                            this.setTrack(12, false);
                        }
                        needsRedraw = true;
                    }
                    // Non-short-circuit &: both flags must be true. animFrame cycles 0..11.
                    if (AppContext.animating2 & AppContext.animating3) {
                        ++this.animFrame;
                        this.animFrame %= 12;
                        needsRedraw = true;
                    }
                } else if (AppContext.now > this.deadline || keyStates[5] < 0 || keyStates[3] < 0 || keyStates[4] < 0) {
                    // Pages run from 0 to menuValues[2] inclusive. After the last one the throw
                    // begins.
                    if (this.menuValues[1] < this.menuValues[2]) {
                        ++this.menuValues[1];
                        this.deadline = AppContext.now + 5000L;
                        needsRedraw = true;
                    } else {
                        state2 = ((this.currentPlayer == 1 && ((state & 0x7) == 1 || ((state & 0x7) == 2 && (state & 0x18) >> 3 == 0))) ? (byte) 74 : (byte) 66);
                        // Slot 8 is dropped and gc runs before loading, so the old image can be
                        // collected first. A negative loadImage result returns with state2 already
                        // changed and needsRedraw still set.
                        if (this.menuValues[3] == 0) {
                            AppContext.images[8] = null;
                            System.gc();
                            if (MBowMIDlet.createFrameImage(this.resourceData[0], 8, this.ballWeights[this.currentPlayer]) < 0) {
                                return;
                            }
                        }
                        if (this.lastResult >= 0) {
                            this.dialogState = -127;
                        }
                        break;
                    }
                }
                if (needsRedraw) {
                    AppContext.graphics.setClip(0, 0, 176, 204);
                    AppContext.graphics.setColor(0);
                    AppContext.graphics.fillRect(0, 0, 176, 204);
                    this.drawLane(this.cursorX, this.cursorY, 1);
                    this.drawPlayfield(this.menuValues[1] == 0);
                    if ((state & 0x7) == 4) {
                        this.drawBars(false);
                    } else {
                        this.drawEntities(false);
                    }
                    if (this.menuValues[1] == this.menuValues[4]) {
                        AppContext.graphics.setClip(0, 0, 176, 204);
                        AppContext.graphics.setColor(10031513);
                        AppContext.graphics.fillRect(0, 92, 176, 15);
                        this.renderer.animate(30, 84, this.sprites[5], 14, 0 + this.avatarIds[this.currentPlayer], 0);
                        this.setTrack(-1, false);
                        if ((state & 0x7) == 4) {
                            this.drawText(new StringBuffer().append(this.bytesToString(AppContext.localizedStrings[232])).append(" ").append(this.elapsed + 1).toString(), 0, 0, 70, 98, 20);
                        } else if ((state & 0x7) == 3 && ((state & 0x7) != 3 || ((state & 0xf00) >> 8) != 2)) {
                            this.drawText(new StringBuffer().append(this.bytesToString(AppContext.localizedStrings[233])).append(" ").append(this.attempt + 1).toString(), 0, 0, 70, 98, 20);
                        } else if ((state & 0x7) == 2) {
                            if (this.names[this.currentPlayer] != null && this.names[this.currentPlayer] != "UNASSIGNED") {
                                this.drawText(this.names[this.currentPlayer], 0, 0, 70, 98, 20);
                            } else {
                                this.drawTextBytes(AppContext.localizedStrings[158 + this.avatarIds[this.currentPlayer]], 0, 0, 70, 98, 20);
                            }
                            this.setAnimationByName(new StringBuffer().append(this.bytesToString(AppContext.localizedStrings[231])).append(" ").append(this.attempt + 1).toString(), false);
                        } else {
                            this.drawText(new StringBuffer().append(this.bytesToString(AppContext.localizedStrings[231])).append(" ").append(this.attempt + 1).toString(), 0, 0, 70, 98, 20);
                            if ((state & 0x7) != 3 || ((state & 0xf00) >> 8) != 2) {
                                // Shows the frames left as 10 - attempt. At attempt 9, track 179
                                // plays instead.
                                if (9 - this.attempt > 0) {
                                    this.setAnimationByName(new StringBuffer().append(10 - this.attempt).append(" ").append(this.bytesToString(AppContext.localizedStrings[178])).toString(), false);
                                } else {
                                    this.setTrack(179, false);
                                }
                            }
                        }
                    } else if ((state & 0x7) == 3) {
                        if (((state & 0xf00) >> 8) == 0 || ((state & 0xf00) >> 8) == 3) {
                            if (this.menuValues[1] < this.menuValues[2] - 1) {
                                this.showTextById(this.frameIds[(state & 0xf00) >> 8] + this.menuValues[1], 1, 6, true);
                            } else {
                                // backgroundTiles holds records of 6 shorts, and field 3 is read
                                // from the record picked by animFrames[0 for sub-mode 0, else
                                // 1][attempt][bits 12-15]. attempt must stay below 5, and bits
                                // 12-15 below that row's length.
                                this.drawChallengePanel((state & 0xf00) >> 8, this.backgroundTiles[this.animFrames[((((state & 0xf00) >> 8) == 0) ? 0 : 1)][this.attempt][(state & 0xf000) >> 12] * 6 + 3], 0, true);
                            }
                        } else {
                            this.showTextById(this.frameIds[(state & 0xf00) >> 8] + 0, 1, 6, true);
                        }
                    } else if ((state & 0x7) == 1 && this.rollSlot == 0 && this.currentPlayer == 0) {
                        int groupStart = 0;
                        // groupStart sums the earlier group sizes. With avatarIds {0, 3} it is 3 +
                        // 2 = 5, so page 1 shows text 56. Odd pages use avatarIds[0] and even
                        // pages avatarIds[1].
                        for (int group = 0; group < this.avatarIds[1] - 1; ++group) {
                            groupStart += storyPageCounts[this.avatarIds[0]][group];
                        }
                        final int textIndex = groupStart + this.menuValues[1];
                        this.showTextById(((this.avatarIds[0] == 0) ? 50 : 64) + textIndex, 1, this.avatarIds[((this.menuValues[1] & 0x1) == 0x1) ? 0 : 1], (this.menuValues[1] & 0x1) == 0x1);
                    } else if ((state & 0x7) == 4) {
                        this.showTextById(240, 1, 6, true);
                    } else if (this.dialogState == 0 || (this.rollSlot == 0 && this.currentPlayer == 0 && this.doubleUp)) {
                        this.drawModePanel();
                    } else if (this.lastResult >= 0 && this.dialogState > 0) {
                        this.drawRankPanel();
                    }
                    this.drawStatusBar();
                } else if (this.menuValues[3] == 0) {
                    AppContext.images[8] = null;
                    System.gc();
                    if (MBowMIDlet.createFrameImage(this.resourceData[0], 8, this.ballWeights[this.currentPlayer]) < 0) {
                        return;
                    }
                    this.menuValues[3] = 1;
                }
                break;
            case 66:
                // From here [3] is the sub-screen: 0 moving the ball, 1 selector, 2 weight choice,
                // 3 animation, 4 rank panel, 5 mode panel. [5] is the weight being browsed and [6]
                // the weight whose image is in slot 8. [7] is the last frame of animation 4, [8]
                // the current frame, and [9] the key-sequence count.
                this.menuValues[9] = 0;
                this.finished = false;
                this.downPressed = false;
                this.firePressed = false;
                this.renderer.data = this.sprites[2];
                this.renderer.imageBase = 8;
                this.renderer.setFrame(4);
                this.menuValues[7] = this.renderer.getLength() - 1;
                this.menuValues[8] = 0;
                if ((state & 0x7) != 4) {
                    // Mode 4 draws bars instead of pins, so nothing is sorted there.
                    this.sortEntries(0, 10);
                }
                this.panelY = 194;
                this.offsetX = 0;
                this.offsetY = -10;
                this.menuValues[0] = 0;
                this.menuValues[3] = 0;
                this.setTrack(169, false);
                if (this.dialogState > 0) {
                    if (this.lastResult >= 0) {
                        this.menuValues[3] = 4;
                        this.setTrack(12, false);
                    }
                } else if (this.dialogState == -1 && (this.rollSlot & 0x1) == 0x1 && this.score >= this.prices[3] && (!this.doubleUp || this.score >= this.prices[3] + this.prices[0]) && ((state & 0x7) == 0 || ((state & 0x7) == 2 && (state & 0x18) >> 3 == 0) || (state & 0x7) == 1) && this.selectHighlight()) {
                    this.menuValues[3] = 5;
                    this.menuIndex = 1;
                    this.setTrack(12, false);
                }
                this.menuValues[5] = this.ballWeights[this.currentPlayer];
                this.menuValues[6] = this.menuValues[5];
                this.aimX3 = -1;
                this.aimY3 = -1;
                needsRedraw = true;
                state2 = 67;
            case 67:
                // On sub-screen 5, justShown does not interrupt, so the panel can be answered
                // first.
                if (keyStates[14] < 0 || (this.justShown && this.menuValues[3] != 5)) {
                    AppContext.returnState = AppContext.state2;
                    AppContext.state2 = 87;
                    return;
                }
                this.menuValues[2] = 1;
                switch (this.menuValues[3]) {
                    case 0:
                        needsRedraw = true;
                        // downPressed is the pin edit mode, entered through the key sequence
                        // below.
                        if (this.downPressed) {
                            // pin setup: each key toggles one pin in lockMask
                            if (keyStates[6] < 0) {
                                if ((this.lockMask >> 0 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFFE;
                                } else {
                                    this.lockMask |= 0x1;
                                }
                            } else if (keyStates[7] < 0) {
                                if ((this.lockMask >> 1 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFFD;
                                } else {
                                    this.lockMask |= 0x2;
                                }
                            } else if (keyStates[1] < 0) {
                                if ((this.lockMask >> 2 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFFB;
                                } else {
                                    this.lockMask |= 0x4;
                                }
                            } else if (keyStates[8] < 0) {
                                if ((this.lockMask >> 3 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFF7;
                                } else {
                                    this.lockMask |= 0x8;
                                }
                            } else if (keyStates[3] < 0) {
                                if ((this.lockMask >> 4 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFEF;
                                } else {
                                    this.lockMask |= 0x10;
                                }
                            } else if (keyStates[5] < 0) {
                                if ((this.lockMask >> 5 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFDF;
                                } else {
                                    this.lockMask |= 0x20;
                                }
                            } else if (keyStates[4] < 0) {
                                if ((this.lockMask >> 6 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFBF;
                                } else {
                                    this.lockMask |= 0x40;
                                }
                            } else if (keyStates[9] < 0) {
                                if ((this.lockMask >> 7 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFF7F;
                                } else {
                                    this.lockMask |= 0x80;
                                }
                            } else if (keyStates[2] < 0) {
                                if ((this.lockMask >> 8 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFEFF;
                                } else {
                                    this.lockMask |= 0x100;
                                }
                            } else if (keyStates[10] < 0) {
                                if ((this.lockMask >> 9 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFDFF;
                                } else {
                                    this.lockMask |= 0x200;
                                }
                            } else if (keyStates[12] < 0) {
                                // Key 12 clears every bit, or sets all ten when none is set.
                                if (this.lockMask != 0) {
                                    this.lockMask = 0;
                                } else {
                                    this.lockMask = 1023;
                                }
                            } else if (keyStates[11] < 0) {
                                // Key 11 leaves edit mode and re-racks all ten pins at rest.
                                // bulletCounts is zeroed first, so the flag is the only content of
                                // a flagged pin.
                                this.downPressed = false;
                                this.menuValues[9] = 0;
                                for (int pin = 1; pin < 11; ++pin) {
                                    this.drawOrder[pin] = pin;
                                    this.positions[pin * 3] = this.anchorPoints[(pin - 1) * 2] << 6;
                                    this.positions[pin * 3 + 1] = this.anchorPoints[(pin - 1) * 2 + 1] << 6;
                                    this.positions[pin * 3 + 2] = 0;
                                    this.velocities[pin * 3] = 0;
                                    this.velocities[pin * 3 + 1] = 0;
                                    this.velocities[pin * 3 + 2] = 0;
                                    this.bulletCounts[pin] = 0;
                                    if ((this.lockMask >> pin - 1 & 0x1) == 0x0) {
                                        this.bulletCounts[pin] = (this.bulletCounts[pin] & 0xff) | 0x800;
                                    }
                                }
                            }
                            break;
                        }
                        // menuValues[9] counts a key sequence: key 9 (0 to 1), key 5 (1 to 2), key
                        // 8 (2 to 3). At 3, key 5 clears lockMask, sets finished, bonus 1 and
                        // bonusPoints 10 (attempt 5 in mode 3) and jumps to 85; key 7 sets
                        // firePressed, and key 6 opens edit mode. Any other key resets the count.
                        // Key 5 at any other count starts the power meter.
                        if (keyStates[5] < 0) {
                            if (this.menuValues[9] == 1) {
                                ++this.menuValues[9];
                            } else if (this.menuValues[9] == 3) {
                                this.finished = true;
                                this.bonus = 1;
                                this.bonusPoints = 10;
                                this.lockMask = 0;
                                if ((state & 0x7) == 3) {
                                    this.attempt = 5;
                                }
                                state2 = 85;
                                return;
                            } else {
                                this.menuValues[9] = 0;
                                state2 = 68;
                                return;
                            }
                        } else if (keyStates[8] < 0) {
                            // Outside the sequence, key 8 opens the selector (except in modes 3
                            // and 4), starting at row attempt - 2 and column currentPlayer.
                            if (this.menuValues[9] == 2) {
                                ++this.menuValues[9];
                            } else {
                                this.menuValues[9] = 0;
                                if ((state & 0x7) != 4 && (state & 0x7) != 3) {
                                    this.menuValues[4] = this.attempt - 2;
                                    this.menuValues[10] = this.currentPlayer;
                                    this.menuValues[3] = 1;
                                    this.setTrack(173, false);
                                }
                            }
                        } else if (keyStates[9] < 0) {
                            this.menuValues[9] = ((this.menuValues[9] == 0) ? (this.menuValues[9] + 1) : 0);
                        } else if (keyStates[7] < 0) {
                            if (this.menuValues[9] == 3) {
                                this.firePressed = true;
                                this.menuValues[9] = 0;
                            } else {
                                this.menuValues[9] = 0;
                                // Weight choice is not offered in mode 2, or in mode 1 with
                                // avatarIds[1] 3 or 4.
                                if ((state & 0x7) != 2 && ((state & 0x7) != 1 || (this.avatarIds[1] != 3 && this.avatarIds[1] != 4))) {
                                    this.menuValues[3] = 2;
                                    this.setTrack(165, false);
                                    this.menuValues[5] = this.ballWeights[this.currentPlayer];
                                    this.menuValues[6] = this.menuValues[5];
                                }
                            }
                        } else if (keyStates[3] > 0) {
                            // Holding key 3 or 4 accelerates by 2 per frame up to 15, and
                            // releasing stops at once. cursorX stays within ±65, and reaching a
                            // limit stops the motion.
                            this.menuValues[0] += 2;
                            if (this.menuValues[0] > 15) {
                                this.menuValues[0] = 15;
                            }
                            this.menuValues[2] = 2;
                            this.menuValues[9] = 0;
                        } else if (keyStates[4] > 0) {
                            this.menuValues[0] -= 2;
                            if (this.menuValues[0] < -15) {
                                this.menuValues[0] = -15;
                            }
                            this.menuValues[2] = 2;
                            this.menuValues[9] = 0;
                        } else if (keyStates[6] < 0) {
                            if (this.menuValues[9] == 3) {
                                this.downPressed = true;
                            } else {
                                this.menuValues[9] = 0;
                            }
                        } else if (this.menuValues[0] != 0) {
                            this.menuValues[0] = 0;
                        }
                        this.cursorX += this.menuValues[0];
                        if (this.cursorX > 65) {
                            this.cursorX = 65;
                            this.menuValues[0] = 0;
                            this.menuValues[2] = 1;
                        } else if (this.cursorX < -65) {
                            this.cursorX = -65;
                            this.menuValues[0] = 0;
                            this.menuValues[2] = 1;
                        }
                        this.positions[0] = -this.cursorX;
                        this.positions[1] = 0;
                        break;
                    case 1:
                        if (keyStates[3] > 0) {
                            // The row stays in 0..5. The column goes from 0 up to the count in
                            // bits 3-4, or up to 1 in mode 2 when that count is 0.
                            if (this.menuValues[4] > 0) {
                                --this.menuValues[4];
                            }
                            needsRedraw = true;
                        } else if (keyStates[4] > 0) {
                            if (this.menuValues[4] < 5) {
                                ++this.menuValues[4];
                            }
                            needsRedraw = true;
                        } else if (keyStates[1] < 0 && this.menuValues[10] > 0) {
                            --this.menuValues[10];
                            needsRedraw = true;
                        } else if (keyStates[2] < 0) {
                            if (this.menuValues[10] < (state & 0x18) >> 3 || ((state & 0x7) == 2 && (state & 0x18) >> 3 == 0 && this.menuValues[10] < 1)) {
                                ++this.menuValues[10];
                                needsRedraw = true;
                            }
                        } else if (keyStates[8] < 0 || keyStates[5] < 0) {
                            this.menuValues[3] = 0;
                            this.setTrack(169, false);
                            this.clearKeys();
                            needsRedraw = true;
                        }
                        break;
                    case 2:
                        // Browsing sets deadline to now, so the image load below waits until now
                        // has moved past it.
                        if (keyStates[1] < 0) {
                            --this.menuValues[5];
                            if (this.menuValues[5] < 0) {
                                this.menuValues[5] = 0;
                            } else {
                                needsRedraw = true;
                                this.deadline = AppContext.now + 0L;
                            }
                        } else if (keyStates[2] < 0) {
                            ++this.menuValues[5];
                            if (this.menuValues[5] > AppContext.costs.length - 1) {
                                this.menuValues[5] = AppContext.costs.length - 1;
                            } else {
                                needsRedraw = true;
                                this.deadline = AppContext.now + 0L;
                            }
                        } else if (keyStates[7] < 0) {
                            this.menuValues[3] = 3;
                            this.menuValues[8] = 0;
                            needsRedraw = true;
                            if (this.ballWeights[this.currentPlayer] != this.menuValues[5]) {
                                AppContext.images[8] = null;
                                if (MBowMIDlet.createFrameImage(this.resourceData[0], 8, this.ballWeights[this.currentPlayer]) < 0) {
                                    return;
                                }
                            }
                        } else if (keyStates[5] < 0) {
                            // tileData per weight: 0 cannot be chosen, 1 is for sale, 2 is owned.
                            // Buying needs a score strictly above the price; it is paid, marked 2
                            // and stored at once.
                            if (this.tileData[this.menuValues[5]] == 0) {
                                break;
                            }
                            if (this.tileData[this.menuValues[5]] == 1) {
                                if (AppContext.costs[this.menuValues[5]] >= this.score) {
                                    break;
                                }
                                this.score -= AppContext.costs[this.menuValues[5]];
                                this.tileData[this.menuValues[5]] = 2;
                                this.syncRecordStore(true);
                                MBowMIDlet.playSound(7, 1, 100, 0);
                            }
                            System.gc();
                            if (this.ballWeights[this.currentPlayer] != this.menuValues[5]) {
                                this.ballWeights[this.currentPlayer] = this.menuValues[5];
                            }
                            this.menuValues[3] = 3;
                            this.menuValues[8] = 0;
                        }
                        // [6] trails [5], and while they differ the panel shows WAIT instead of
                        // the weight.
                        if (this.menuValues[6] != this.menuValues[5] && AppContext.now > this.deadline) {
                            AppContext.images[8] = null;
                            if (MBowMIDlet.createFrameImage(this.resourceData[0], 8, this.menuValues[5]) < 0) {
                                return;
                            }
                            System.gc();
                            this.clearKeys();
                            this.menuValues[6] = this.menuValues[5];
                            needsRedraw = true;
                            switch (this.tileData[this.menuValues[5]]) {
                                case 0:
                                    this.setTrack(168, false);
                                    break;
                                case 1:
                                    this.setTrack(167, false);
                                    break;
                                case 2:
                                    this.setTrack(165, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        // Plays frames up to [7], one per animating2 frame, then returns to
                        // sub-screen 0.
                        if (this.menuValues[8] < this.menuValues[7]) {
                            if (AppContext.animating2) {
                                ++this.menuValues[8];
                                needsRedraw = true;
                            }
                            break;
                        }
                        if (AppContext.animating2) {
                            this.menuValues[3] = 0;
                            needsRedraw = true;
                            this.setTrack(169, false);
                        }
                        break;
                    case 4:
                        if (keyStates[5] < 0) {
                            this.menuValues[3] = 0;
                            this.setTrack(169, false);
                            needsRedraw = true;
                            this.dialogState = -127;
                        }
                        break;
                    case 5:
                        if (keyStates[5] < 0) {
                            this.dialogState = ((this.menuIndex == 1) ? -1 : 0);
                            this.menuValues[3] = 0;
                            this.setTrack(169, false);
                            needsRedraw = true;
                        } else if (keyStates[1] < 0 || keyStates[2] < 0) {
                            this.menuIndex = ((this.menuIndex == 0) ? 1 : 0);
                            needsRedraw = true;
                        }
                        if (AppContext.animating2 & AppContext.animating3) {
                            ++this.animFrame;
                            this.animFrame %= 12;
                            needsRedraw = true;
                        }
                        break;
                    default:
                        break;
                }
                if (needsRedraw) {
                    AppContext.graphics.setClip(0, 0, 176, 204);
                    this.drawLane(this.cursorX, this.cursorY, this.menuValues[2]);
                    AppContext.graphics.setClip(0, 0, 176, 204);
                    this.drawPlayfield(this.menuValues[3] == 0);
                    if ((state & 0x7) == 4) {
                        this.drawBars(false);
                    } else {
                        this.drawEntities(false);
                    }
                    switch (this.menuValues[3]) {
                        case 0:
                            AppContext.graphics.setClip(0, 0, 176, 198);
                            this.projectPoint(this.positions[0], this.positions[1], 0);
                            this.renderer.animate(this.originX + (2 * MBowMIDlet.cosLookup(5 * AppContext.frameCounter) + 32 >> 6), this.originY + 2 + (2 * MBowMIDlet.sinLookup(5 * AppContext.frameCounter) + 32 >> 6), this.sprites[2], 8, 3, 0);
                            if ((AppContext.achievementBits & 0x4000) == 0x0 && ((state & 0x7) == 0 || (state & 0x7) == 1)) {
                                this.drawRightTag(5, 120, "4");
                                this.drawLeftTag(171, 120, "6");
                            }
                            break;
                        case 1:
                            this.menuValues[4] = this.drawPlayerPanel(this.menuValues[10], 72, this.menuValues[4], true, true);
                            break;
                        case 2:
                            AppContext.graphics.setClip(0, 0, 176, 198);
                            this.drawText(new StringBuffer().append(this.bytesToString(AppContext.localizedStrings[32])).append(this.formatIndex(this.score)).toString(), 1, 1, 88, 194, 33);
                            if (this.menuValues[6] != this.menuValues[5]) {
                                this.drawText("WAIT", 1, 0, 68, 154, 17);
                            } else {
                                this.renderer.animate(68, 154, this.sprites[2], 8, 5, 0);
                                switch (this.tileData[this.menuValues[5]]) {
                                    case 0:
                                        this.renderer.animate(68, 154, this.sprites[1], 10, 20, 0);
                                        break;
                                    case 1:
                                        this.drawText(this.formatIndex(AppContext.costs[this.menuValues[5]]), 1, 1, 68, 156, 17);
                                        break;
                                    case 2:
                                        this.renderer.animate(68, 154, this.sprites[1], 10, 19, 0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (this.menuValues[5] > 0) {
                                this.renderer.animate(114, 147, this.sprites[1], 10, 14, 0);
                            }
                            if (this.menuValues[5] < AppContext.costs.length - 1) {
                                this.renderer.animate(114, 164, this.sprites[1], 10, 15, 0);
                            }
                            this.drawText(new StringBuffer().append(this.menuValues[5] + 6).append(" LBS").toString(), 0, 0, 128, 154, 24);
                            break;
                        case 3:
                            AppContext.graphics.setClip(0, 0, 176, 198);
                            this.projectPoint(this.positions[0], this.positions[1], 0);
                            this.renderer.animate(this.originX, this.originY, this.sprites[2], 8, 4, this.menuValues[8]);
                            break;
                        case 4:
                            this.drawRankPanel();
                            break;
                        case 5:
                            this.drawModePanel();
                            break;
                        default:
                            break;
                    }
                }
                // A true result moves to the next hint track. On sub-screen 0, track 169
                // alternates with a mode-specific track. On sub-screen 2, tracks 165, 166 and 168
                // cycle, with 168 used only for weights that cannot be chosen. Any other track
                // clears needsRedraw and returns.
                if (this.drawStatusBar()) {
                    if (this.menuValues[3] == 0) {
                        if (this.currentTrack != 169) {
                            this.setTrack(169, false);
                        } else if ((state & 0x7) == 2 || ((state & 0x7) == 1 && (this.avatarIds[1] == 3 || this.avatarIds[1] == 4))) {
                            this.setTrack(171, false);
                        } else if ((state & 0x7) == 3 || (state & 0x7) == 4) {
                            this.setTrack(172, false);
                        } else {
                            this.setTrack(170, false);
                        }
                    } else if (this.menuValues[3] == 2) {
                        switch (this.currentTrack) {
                            case 165:
                                this.setTrack(166, false);
                                break;
                            case 166:
                                if (this.tileData[this.menuValues[5]] == 0) {
                                    this.setTrack(168, false);
                                    break;
                                }
                                this.setTrack(165, false);
                                break;
                            case 168:
                                this.setTrack(166, false);
                                break;
                            default:
                                needsRedraw = false;
                                return;
                        }
                    }
                }
                break;
            case 68:
                // Power meter: [0] is the value, [2] its step of ±5, and [1] its top, the height
                // of animation 9's first frame. [3] lowers the stance sprite by 4 per frame, up to
                // 16.
                this.menuValues[3] = 0;
                this.menuValues[0] = 0;
                this.menuValues[2] = 5;
                this.renderer.data = this.sprites[1];
                this.renderer.setFrame(9);
                this.renderer.seekPart(0);
                this.menuValues[1] = this.renderer.regionHeight;
                this.setTrack(174, false);
                needsRedraw = true;
                state2 = 69;
            case 69:
                if (keyStates[14] < 0 || this.justShown) {
                    AppContext.returnState = AppContext.state2;
                    AppContext.state2 = 87;
                    return;
                }
                // A positive entry for key 5 locks the power. cursorPos = meter * 64 / 89, so 89
                // gives 64 and 45 gives 32. Meter values 80 to 89 set bonusEnabled.
                if (keyStates[5] > 0) {
                    this.bonusEnabled = (this.menuValues[0] <= 89 && this.menuValues[0] > 79);
                    this.cursorPos = (this.menuValues[0] << 6) / 89;
                    // Above 89 the aiming step is skipped: a fixed diagonal toward the side the
                    // ball stands on, with vibration and screen shake.
                    if (this.menuValues[0] > 89) {
                        this.aimX2 = ((this.positions[0] >= 0) ? 128 : -128);
                        this.aimY2 = 64;
                        state2 = 72;
                        this.setTrack(-1, false);
                        vibrate(500);
                        this.startShake(true, true, 5);
                        break;
                    }
                    state2 = 70;
                    break;
                } else if (keyStates[13] < 0) {
                    state2 = 66;
                    break;
                } else {
                    if (AppContext.animating2) {
                        this.menuValues[0] += this.menuValues[2];
                        if (this.menuValues[0] >= this.menuValues[1]) {
                            this.menuValues[0] = this.menuValues[1];
                            this.menuValues[2] = -5;
                        } else if (this.menuValues[0] <= 0) {
                            this.menuValues[0] = 0;
                            this.menuValues[2] = 5;
                        }
                    }
                    if (this.menuValues[3] < 16) {
                        this.menuValues[3] += 4;
                        needsRedraw = true;
                    }
                    if (needsRedraw) {
                        this.drawLane(this.cursorX, this.cursorY, 1);
                        this.drawPlayfield(true);
                        if ((state & 0x7) == 4) {
                            this.drawBars(false);
                        } else {
                            this.drawEntities(false);
                        }
                        this.projectPoint(this.positions[0], this.positions[1], 0);
                        this.renderer.animate(this.originX, this.originY + this.menuValues[3], this.sprites[2], 8, 3, 0);
                        this.drawTextBytes(AppContext.localizedStrings[3], 0, 0, 161, 185, 20);
                        this.drawStatusBar();
                    }
                    this.drawMeter(this.menuValues[0], false, false);
                    if (state2 < 87) {
                        AppContext.graphics.setClip(0, 194, 176, 10);
                        AppContext.graphics.setColor(0);
                        AppContext.graphics.fillRect(0, 194, 176, 10);
                        this.drawScrollingSprite(0, 196, 176, 8, 20);
                    }
                    break;
                }
            case 70: {
                // The aim swings at 3 + cursorPos * 3 / 64 per frame: 3 at low power, 6 at full
                // power (64). [2] starts at that speed or at 64 minus it, chosen at random.
                this.menuValues[3] = 3 + this.cursorPos * 3 / 64;
                this.menuValues[2] = ((MBowMIDlet.randomRange(0, 100) > 50) ? (64 - this.menuValues[3]) : this.menuValues[3]);
                this.menuValues[5] = 1;
                this.menuValues[7] = 0;
                this.renderer.data = this.sprites[2];
                this.renderer.setFrame(3);
                this.renderer.seekPart(0);
                this.menuValues[8] = this.renderer.regionHeight;
                this.menuValues[9] = 0;
                this.renderer.data = this.sprites[1];
                // [10..12] hold the heights + 1 of animations 6, 7 and 8, [9] their sum and [17]
                // the widest part. [15] and [16] track the arrow's x span, starting from 88.
                for (int part = 0; part < 3; ++part) {
                    this.renderer.setFrame(6 + part);
                    this.renderer.seekPart(0);
                    this.menuValues[10 + part] = this.renderer.regionHeight + 1 + 0;
                    this.menuValues[9] += this.menuValues[10 + part];
                    this.menuValues[17] = Math.max(this.menuValues[17], this.renderer.regionWidth);
                }
                this.menuValues[16] = 88;
                this.menuValues[15] = 88;
                this.deadline = AppContext.now + 500L;
                this.menuValues[14] = 0;
                this.setTrack(175, false);
                this.menuValues[13] = 0;
                needsRedraw = true;
                state2 = 71;
                // The target x is 165 * (64 - 2a) / 64 for swing value a: 165 at a = 0, 0 at 32,
                // -165 at 64. The target y is 1700, the y of the first anchor point. The vector is
                // normalized to length 64, and x also carries a factor of lanes, which the
                // projection and launch code divide back out. positions[1] is 0 here, so the
                // length is at least 1700 and never zero.
                this.aimX2 = (-165 * this.menuValues[2] + (64 - this.menuValues[2]) * 165 + 32 >> 6) - this.positions[0];
                this.aimY2 = 1700 - this.positions[1];
                final int length = MBowMIDlet.intSqrt(MBowMIDlet.sumOfSquares(this.aimX2, this.aimY2));
                this.aimX2 = this.aimX2 * this.lanes;
                this.aimX2 = (this.aimX2 << 6) / length;
                this.aimY2 = (this.aimY2 << 6) / length;
            }
            case 71: {
                if (keyStates[14] < 0 || this.justShown) {
                    AppContext.returnState = AppContext.state2;
                    AppContext.state2 = 87;
                    return;
                }
                // A fresh press of key 5 must be seen before a positive entry throws, so the key
                // still held from the power meter cannot throw at once.
                if (this.menuValues[13] == 0 && keyStates[5] < 0) {
                    this.menuValues[13] = 1;
                }
                if (keyStates[5] > 0 && this.menuValues[13] == 1) {
                    state2 = 72;
                    return;
                }
                if (AppContext.animating2) {
                    this.menuValues[5] = 1;
                    // The swing can overshoot 0..64 by up to one step before it reverses, e.g. 62
                    // + 4 = 66.
                    this.menuValues[2] += this.menuValues[3];
                    if (this.menuValues[2] > 64 || this.menuValues[2] <= 0) {
                        this.menuValues[3] *= -1;
                    }
                }
                if (AppContext.animating2 || needsRedraw) {
                    this.aimX2 = (-165 * this.menuValues[2] + (64 - this.menuValues[2]) * 165 + 32 >> 6) - this.positions[0];
                    this.aimY2 = 1700 - this.positions[1];
                    final int length = MBowMIDlet.intSqrt(MBowMIDlet.sumOfSquares(this.aimX2, this.aimY2));
                    this.aimX2 = this.aimX2 * this.lanes;
                    this.aimX2 = (this.aimX2 << 6) / length;
                    this.aimY2 = (this.aimY2 << 6) / length;
                    if (AppContext.animating3) {
                        ++this.menuValues[7];
                    }
                }
                this.projectPoint(this.positions[0], this.positions[1], 0);
                final int originX = this.originX;
                final int originY = this.originY;
                // Projects a point 1820 units along the aim to get the screen direction. stepX and
                // stepY are screen steps in 1/64 pixel with ballY as the divisor, so ballY must
                // not be 0. The arrow starts [8] steps past the ball, [8] being the stance frame
                // height.
                this.projectPoint(this.positions[0] + (1820 * this.aimX2 / this.lanes + 32 >> 6), this.positions[1] + ((1820 * this.aimY2 + 32) >> 6), 0);
                final int stepX = (this.originX - originX << 6) / this.ballY;
                final int stepY = (this.originY - originY << 6) / this.ballY;
                final int startX = (originX << 6) + this.menuValues[8] * stepX;
                final int startY = (originY << 6) + this.menuValues[8] * stepY - 0;
                if (AppContext.needsRedraw) {
                    AppContext.graphics.setClip(0, 0, 176, 204);
                } else {
                    // Partial redraw: the clip covers the x span the arrow has reached so far,
                    // widened by half the widest part, over the arrow's full height.
                    AppContext.graphics.setClip(this.menuValues[15] - this.menuValues[17] / 2, (startY + this.menuValues[9] * stepY + 32 >> 6) + 16 - 0, this.menuValues[16] + this.menuValues[17] / 2 - (this.menuValues[15] - this.menuValues[17] / 2), this.menuValues[9] + 2);
                }
                this.drawLane(this.cursorX, this.cursorY, this.menuValues[5]);
                if (AppContext.needsRedraw) {
                    this.drawPlayfield(false);
                    if ((state & 0x7) == 4) {
                        this.drawBars(false);
                    } else {
                        this.drawEntities(false);
                    }
                } else if ((state & 0x7) == 4) {
                    this.drawBars(false);
                }
                AppContext.graphics.setClip(0, 0, 176, 204);
                // aiming arrow drawn in three parts along the throw direction
                int offset = 0;
                // Parts are drawn from animation 8 down to 6, each offset by the heights of the
                // parts before it.
                for (int segment = 0; segment < 3; ++segment) {
                    this.menuValues[7] = this.renderer.animate(startX + offset * stepX + 32 >> 6, (startY + offset * stepY + 32 >> 6) + 16 - 0, this.sprites[1], 10, 8 - segment, this.menuValues[7]);
                    offset += this.menuValues[12 - segment];
                    if (this.menuValues[15] > startX + offset * stepX + 32 >> 6) {
                        this.menuValues[15] = startX + offset * stepX + 32 >> 6;
                    }
                    if (this.menuValues[16] < startX + offset * stepX + 32 >> 6) {
                        this.menuValues[16] = startX + offset * stepX + 32 >> 6;
                    }
                }
                if (AppContext.needsRedraw) {
                    this.renderer.animate(originX, originY + 16, this.sprites[2], 8, 3, 0);
                    if ((AppContext.achievementBits & 0x4000) == 0x0 && ((state & 0x7) == 0 || (state & 0x7) == 1)) {
                        this.drawFlashingLabel(64, 160, "5");
                    }
                    this.drawStatusBar();
                }
                // Once, 500 ms after aiming starts, animTick is set to frameCount - 1 and a full
                // redraw is forced.
                if (this.menuValues[14] == 0 && AppContext.now > this.deadline) {
                    this.menuValues[14] = 1;
                    this.animTick = this.frameCount - 1;
                    needsRedraw = true;
                }
                this.drawMeter(this.menuValues[0], true, AppContext.now < this.deadline);
                break;
            }
            case 72:
                this.renderer.data = this.sprites[2];
                this.renderer.imageBase = 8;
                this.renderer.setFrame(2);
                // [0] is the last release frame and [1] the current one. [4] is the curve, [5] and
                // [6] the indicator's x offset and frame, [9] becomes 1 in the gutter, and [11] is
                // the flash timer.
                this.menuValues[0] = this.renderer.getLength() - 1;
                this.menuValues[1] = 0;
                this.renderer.data = this.sprites[2];
                this.renderer.setFrame(0);
                this.menuValues[2] = this.renderer.getLength();
                this.renderer.data = this.sprites[1];
                this.renderer.setFrame(0);
                this.menuValues[3] = this.renderer.getLength() - 1;
                this.menuValues[6] = 0;
                this.menuValues[5] = 0;
                this.menuValues[7] = 0;
                this.menuValues[4] = 0;
                // From here on the ball's position is in 1/64 units like the pins; until now
                // positions[0] held the plain negated cursor offset and positions[1] was 0.
                this.positions[0] = this.positions[0] << 6;
                this.positions[1] = this.positions[1] << 6;
                this.positions[2] = 0;
                // Speed is 3 * (900 + 600 * cursorPos / 64), spread along the aim vector. A
                // straight throw at full power (aimY2 64) gives ((1500 * 64 + 32) >> 6) * 3 = 4500
                // per frame, about 70 units; at power 0 the same aim gives 2700.
                this.velocities[0] = 3 * (((900 + (600 * this.cursorPos + 32 >> 6)) * this.aimX2 / this.lanes + 32) >> 6);
                this.velocities[1] = 3 * ((900 + (600 * this.cursorPos + 32 >> 6)) * this.aimY2 + 32 >> 6);
                this.velocities[2] = 0;
                this.menuValues[9] = 0;
                this.ballInGutter = false;
                // A full-power throw plays no track.
                this.setTrack((this.cursorPos < 64) ? 176 : -1, false);
                this.menuValues[10] = 0;
                this.menuValues[11] = 0;
                state2 = 73;
            case 73: {
                if (keyStates[14] < 0 || this.justShown) {
                    AppContext.returnState = AppContext.state2;
                    AppContext.state2 = 87;
                    return;
                }
                if (this.menuValues[10] == 0 && keyStates[5] < 0) {
                    this.menuValues[10] = 1;
                }
                // Until the release animation ends the ball stays put; the sound plays on its last
                // frame.
                if (this.menuValues[1] < this.menuValues[0]) {
                    if (AppContext.animating2) {
                        ++this.menuValues[1];
                        needsRedraw = true;
                        if (this.menuValues[1] >= this.menuValues[0]) {
                            MBowMIDlet.playSound(9, 1, 80, 0);
                        }
                    }
                    if (needsRedraw) {
                        this.drawLane(this.cursorX, this.cursorY, 1);
                        this.drawPlayfield(true);
                        if ((state & 0x7) == 4) {
                            this.drawBars(false);
                        } else {
                            this.drawEntities(false);
                        }
                        this.projectPoint(this.positions[0] + 32 >> 6, this.positions[1] + 32 >> 6, 0);
                        this.renderer.animate(this.originX, this.originY + 16, this.sprites[2], 8, 2, this.menuValues[1]);
                        this.drawStatusBar();
                    }
                    break;
                }
                if (AppContext.animating2) {
                    if (this.shaking) {
                        this.updateShake();
                    }
                    // spin applied once the ball is past the first part of the lane
                    if ((this.positions[1] + 32 >> 6) > 1133 && this.menuValues[4] != 0) {
                        // Power below 16 counts as 16, and spin = (20 + power * 20 / 64) * curve /
                        // power, so less power curves more. At power 64 and curve 12 this is 40 *
                        // 12 / 64 = 7; at power 16 it is 25 * 12 / 16 = 18. Outside mode 2 it is
                        // scaled by (15 - weight index) / 10: index 0 gives 1.5 times, 5 leaves it
                        // unchanged and 10 halves it.
                        final int power = (this.cursorPos < 16) ? 16 : this.cursorPos;
                        int spin = (20 + power * 20 / 64) * this.menuValues[4] / power;
                        if ((state & 0x7) != 2) {
                            spin = (15 - this.ballWeights[this.currentPlayer]) * spin / 10;
                        }
                        this.velocities[0] += 3 * spin;
                    }
                    this.positions[0] += this.velocities[0];
                    this.positions[1] += this.velocities[1];
                    // Once y passes 1624 units (rounded from fixed point), the throw moves to
                    // state 81.
                    if (this.positions[1] + 32 >> 6 > 1624) {
                        state2 = 81;
                    }
                    needsRedraw = true;
                }
                if (this.menuValues[9] == 0) {
                    // The indicator advances every second frame, and twice as fast while curving.
                    if (AppContext.animating2 && AppContext.frameCounter % 2 == 0) {
                        if (this.menuValues[4] == 0) {
                            this.menuValues[6] += 1;
                        } else {
                            this.menuValues[6] += 2;
                        }
                    }
                    // Only throws with power up to 64 can be curved. Each key adds curve only in
                    // its own direction, so a curve cannot be reversed once started. Held keys add
                    // 1 per frame, while entries of -1 and -2 add 2.
                    if (this.cursorPos <= 64) {
                        if (keyStates[3] > 0 && this.menuValues[4] <= 0) {
                            --this.menuValues[4];
                        } else if (keyStates[4] > 0 && this.menuValues[4] >= 0) {
                            ++this.menuValues[4];
                        }
                        if (keyStates[3] < 0 && keyStates[3] > -3 && this.menuValues[4] <= 0) {
                            this.menuValues[4] -= 2;
                        } else if (keyStates[4] < 0 && keyStates[4] > -3 && this.menuValues[4] >= 0) {
                            this.menuValues[4] += 2;
                        }
                    }
                    // The curve is held within -12..12.
                    if (this.menuValues[4] > 12) {
                        this.menuValues[4] = 12;
                    }
                    if (this.menuValues[4] < -12) {
                        this.menuValues[4] = -12;
                    }
                    // ball left the lane: it drops into the gutter
                    if (Math.abs(this.positions[0]) > this.aimX << 6) {
                        this.menuValues[9] = 1;
                        this.ballInGutter = true;
                        this.velocities[0] = 0;
                        this.velocities[2] = 5;
                        vibrate(200);
                        if (this.cursorPos < 64) {
                            this.startShake(true, true, 3);
                        }
                        MBowMIDlet.playSound(11, 1, 80, 0);
                        this.setTrack(20, false);
                    }
                } else {
                    // In the gutter the indicator slides off by 3 per frame and the curve eases
                    // toward ±1. x moves a third of the way each frame toward 13 units outside
                    // aimX: from 0 to target T it goes T/3, then 5T/9.
                    this.menuValues[5] += 3;
                    if (this.menuValues[4] > 1) {
                        --this.menuValues[4];
                    } else if (this.menuValues[4] < -1) {
                        ++this.menuValues[4];
                    }
                    if (this.positions[0] < 0) {
                        this.positions[0] = (2 * this.positions[0] + (-this.aimX - 13 << 6)) / 3;
                    } else {
                        this.positions[0] = (2 * this.positions[0] + (this.aimX + 13 << 6)) / 3;
                    }
                    this.velocities[0] = 0;
                    if (keyStates[5] < 0) {
                        // Key 5 skips the gutter roll. 105600 is 1650 << 6, the lane length used
                        // below.
                        state2 = 81;
                        this.positions[1] = 105600;
                    }
                }
                if (needsRedraw) {
                    this.drawLane(this.cursorX, this.cursorY, 1);
                    this.drawPlayfield(true);
                    // The ball frame is the ball's share of 1650 units times the frame count,
                    // capped at the last frame.
                    int ballFrame = this.menuValues[2] * (this.positions[1] + 32 >> 6) / 1650;
                    if (ballFrame >= this.menuValues[2]) {
                        ballFrame = this.menuValues[2] - 1;
                    }
                    int highlight = -1;
                    if (this.menuValues[9] == 0) {
                        // The curve frame grows with distance and with closeness to the edge.
                        // edgeBoost is 0 at x 0 and 6 at x ±65.
                        highlight = this.menuValues[3] * (this.positions[1] + 32 >> 6) / 1650;
                        int edgeBoost;
                        if ((edgeBoost = 6 - 6 * (65 - Math.abs(this.positions[0] + 32 >> 6)) / 65) > 0) {
                            highlight += edgeBoost;
                        }
                        if (highlight >= this.menuValues[3]) {
                            highlight = this.menuValues[3] - 1;
                        }
                    }
                    if ((state & 0x7) == 4) {
                        this.aimX3 = 0;
                        this.aimY3 = ballFrame;
                        if (this.drawBars(true)) {
                            // In mode 4, drawBars(true) returning true ends the roll at state 83.
                            state2 = 83;
                        }
                    } else {
                        this.aimX3 = 0;
                        this.aimY3 = ballFrame;
                        this.drawEntitiesHighlighted(false, 0, highlight);
                    }
                    AppContext.graphics.setClip(0, 0, 176, 204);
                    this.menuValues[6] = this.renderer.animate(152 + this.menuValues[5], 120, this.sprites[1], 10, (this.menuValues[4] < 0) ? 4 : ((this.menuValues[4] == 0) ? 3 : 5), this.menuValues[6]);
                    this.drawStatusBar();
                }
                // A full-power throw starts a flash. [11] grows by 4 per frame. Above 20 a white
                // band of half-height min(12, [11] - 20) is drawn at y 102. It is hollowed by 3 px
                // except while [11] - 20 is 12 to 16. Above 36 string 242 is shown.
                if (AppContext.animating2 && this.cursorPos >= 64) {
                    this.menuValues[11] += 4;
                }
                if (this.menuValues[11] > 20) {
                    int min = Math.min(12, this.menuValues[11] - 20);
                    AppContext.graphics.setClip(0, 0, 176, 204);
                    AppContext.graphics.setColor(16777215);
                    AppContext.graphics.fillRect(0, 102 - min, 176, 2 * min);
                    if (this.menuValues[11] - 20 < 12 || this.menuValues[11] - 20 > 16) {
                        AppContext.graphics.setColor(0);
                        min -= 3;
                        AppContext.graphics.fillRect(0, 102 - min, 176, 2 * min);
                    }
                    if (this.menuValues[11] - 20 > 16) {
                        this.drawTextBytes(AppContext.localizedStrings[242], 0, 0, 88, 105, 3);
                    }
                }
                break;
            }
            default:
                break;
        }
        // Every path that breaks out of the switch clears needsRedraw; early returns leave it as
        // it was.
        needsRedraw = false;
    }


    /**
     * The pause exits (state 87, with returnState saved) return before the final line, so
     * needsRedraw keeps its value across the pause.
     */
    private void updateCpuThrow()
    {
        switch (state2)
        {

            case STATE_CPU_AIM:

                autoPlay = false;
                
                // Power range for this shot. At level 2 it is 46 to 91; from level 3 the upper
                // bound is capped at 89.
                menuValues[3] = 20 + level * 13;
                int maxPower = Math.max(89, 95 - level * 2);
                menuValues[3] = MBowMIDlet.randomRange(menuValues[3], maxPower);
                // With no positive-x bit set, the side offset stays at zero or above, and the
                // mirrored case keeps it at zero or below. The magnitude limit is 65 at levels 0-1
                // and 32 at levels 2-3.
                if ((lockMask & 0x324) == 0)
                {
                    menuValues[1] = MBowMIDlet.randomRange(0, 65 / (level / 2 + 1));
                }
                else if ((lockMask & 0xCA) == 0)
                {
                    menuValues[1] = MBowMIDlet.randomRange(-65 / (level / 2 + 1), 0);
                }
                else
                {
                    menuValues[1] = MBowMIDlet.randomRange(-65 / (level / 2 + 1), 65 / (level / 2 + 1));
                }

                positions[0] = -menuValues[1];
                positions[1] = 0;

                // A pair index into anchorPoints, so it must be 0..9.
                int targetPin = nextPinGroup();
                int aimError = MBowMIDlet.randomRange(-(65 - level * 12), 65 - level * 12);
                aimError /= (rollSlot & 1) + 1;
                // The chars are compared as numbers.
                boolean cpuBehind = charBuffer[0] >= charBuffer[1] + 15;
                if (cpuBehind)
                {
                    aimError /= 2;
                    if (menuValues[3] > 89)
                        menuValues[3] -= 5;
                    else if (menuValues[3] < 75)
                        menuValues[3] += 10;
                }
                if ((rollSlot & 1) == 1)
                    menuValues[3] = Math.min(89, menuValues[3]);

                // The aim y of 1820 lies past the farthest anchor row at 1805.
                aimX2 = anchorPoints[targetPin * 2] - positions[0] + aimError;
                aimY2 = 1820 - positions[1];

                if (level > 2 && (rollSlot & 1) == 0)
                {
                    menuValues[2] = MBowMIDlet.randomRange(0, 4);
                    menuValues[2] *= aimX2 > 0 ? -1 : 1;
                    aimX2 += menuValues[2] * -1;
                }
                else
                {
                    menuValues[2] = 0;
                }

                // Both components are divided by the same value, so their ratio is kept. aimX2 is
                // scaled by lanes here and divided by lanes again in STATE_CPU_ROLL. Both lanes and
                // length must be non-zero.
                int length = MBowMIDlet.intSqrt(MBowMIDlet.sumOfSquares(aimX2, aimY2));
                aimX2 *= lanes;
                aimX2 = (aimX2 << 6) / length;
                aimY2 = (aimY2 << 6) / length;
                bonusEnabled = menuValues[3] <= 89 && menuValues[3] > 79;
                // Maps the power 0..89 onto 0..64; for example, 80 gives 5120 / 89 = 57.
                cursorPos = (menuValues[3] << 6) / 89;
                // A power above 89 replaces the computed aim with a fixed direction of ±128 by
                // 64.
                if (menuValues[3] > 89)
                {
                    aimX2 = positions[0] >= 0 ? 128 : -128;
                    aimY2 = 0x40;
                    state2 = STATE_PLAYER_ROLL;
                }
                setTrack(164, false);
                state2 = STATE_CPU_WALK;

            case STATE_CPU_WALK:

                renderer.data = sprites[2];
                renderer.imageBase = 8;
                renderer.setFrame(2);
                // menuValues[8] is the last frame index and menuValues[9] the step counter for the
                // interpolation in STATE_CPU_RELEASING. menuValues[10] is the starting cursorY.
                menuValues[8] = renderer.getLength() - 1;
                menuValues[9] = 0;
                panelY = 204 - 10;
                offsetX = 0;
                offsetY = -10;
                menuValues[10] = cursorY;
                menuValues[5] = 0;
                menuValues[6] = 0;
                aimX3 = -1;
                aimY3 = -1;
                needsRedraw = true;
                state2 = STATE_CPU_WALKING;

            case STATE_CPU_WALKING:

                // returnState records the state to resume after the pause.
                if (keyStates[14] < 0 || justShown)
                {
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                // On skip, the pre-snap cursorX becomes the position, and then the cursor jumps to
                // its target.
                if (keyStates[5] < 0 || autoPlay)
                {
                    autoPlay = true;
                    positions[0] = -cursorX;
                    positions[1] = 0;
                    cursorX = menuValues[1];
                    menuValues[7] = 1;
                    state2 = STATE_CPU_RELEASE;
                    break;
                }
                // The speed in menuValues[5] grows by 1 per tick toward menuValues[1] and is
                // capped at ±15. Within 15 of the target, the next call runs STATE_CPU_RELEASE (77).
                if (animating2 & animating3)
                {
                    if (cursorX < menuValues[1] - 15)
                    {
                        menuValues[5]++;
                        if (menuValues[5] > 15)
                            menuValues[5] = 15;
                        menuValues[7] = 2;
                        needsRedraw = true;
                    }
                    else if (cursorX > menuValues[1] + 15)
                    {
                        menuValues[5]--;
                        if (menuValues[5] < -15)
                            menuValues[5] = -15;
                        menuValues[7] = 2;
                        needsRedraw = true;
                    }
                    else
                    {
                        state2 = STATE_CPU_RELEASE;
                        break;
                    }
                }
                cursorX += menuValues[5];
                
                
                // ±65 matches the widest range menuValues[1] can take.
                if (cursorX > 65)
                {
                    cursorX = 65;
                    menuValues[5] = 0;
                }
                else if (cursorX < -65)
                {
                    cursorX = -65;
                    menuValues[5] = 0;
                }
                cursorY += menuValues[6];
                if (cursorY > ballX)
                {
                    cursorY = ballX;
                    menuValues[6] = 0;
                }
                else if (cursorY < -50)
                {
                    cursorY = -50;
                    menuValues[6] = 0;
                }
                positions[0] = -cursorX;
                positions[1] = 0;
                if (needsRedraw)
                {
                    // The sprite is drawn with a clip 6 rows shorter, so it stays out of the
                    // bottom strip. The full clip is then restored.
                    graphics.setClip(0, 0, 176, 204);
                    drawLane(cursorX, cursorY, menuValues[7]);
                    graphics.setClip(0, 0, 176, 204 - 6);
                    projectPoint(positions[0], positions[1], 0);
                    renderer.animate(originX + (MBowMIDlet.cosLookup(5 * frameCounter) * 2 + 32 >> 6), originY + 2 + (MBowMIDlet.sinLookup(5 * frameCounter) * 2 + 32 >> 6), sprites[2], 8, 3, 0);
                    graphics.setClip(0, 0, 176, 204);
                    drawPlayfield(true);
                    drawEntities(false);
                }
                if (drawStatusBar())
                    break;
                break;

            case STATE_CPU_RELEASE:

                // From here on, positions are in 1/64 units. Because + binds before >>, "+ 32 >>
                // 6" rounds to the nearest whole unit.
                positions[0] = positions[0] << 6;
                positions[1] = positions[1] << 6;
                positions[2] = 0;
                state2 = STATE_CPU_RELEASING;

            case STATE_CPU_RELEASING:

                if (keyStates[14] < 0 || justShown)
                {
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                if (keyStates[5] < 0 || autoPlay)
                {
                    autoPlay = true;
                    state2 = STATE_CPU_ROLL;
                    break;
                }
                if (menuValues[9] < menuValues[8])
                {
                    if (animating2)
                    {
                        menuValues[9]++;
                        needsRedraw = true;
                        // The sound plays once, on the step that reaches the last frame.
                        if (menuValues[9] >= menuValues[8])
                            MBowMIDlet.playSound(9, 1, 80, 0);
                        // Linear interpolation from menuValues[10] to 0 over menuValues[8] steps;
                        // for example, a start of -50 over 10 steps gives -25 at step 5.
                        cursorY = menuValues[10] + (menuValues[9] * (0 - menuValues[10])) / menuValues[8];
                    }
                    if (needsRedraw)
                    {
                        drawLane(cursorX, cursorY, 1);
                        drawPlayfield(true);
                        if ((state & 7) == 4)
                            drawBars(false);
                        else
                            drawEntities(false);
                        projectPoint(positions[0] + 32 >> 6, positions[1] + 32 >> 6, 0);
                        renderer.animate(originX, originY, sprites[2], 8, 2, menuValues[9]);
                        drawStatusBar();
                    }
                    break;
                }
                if (menuValues[3] > 89)
                {
                    vibrate(500);
                    startShake(true, true, 5);
                }
                state2 = STATE_CPU_ROLL;
                break;

            case STATE_CPU_ROLL:

                menuValues[13] = 0;
                menuValues[4] = 0;
                ballInGutter = false;
                // The power factor runs from 900 at cursorPos 0 to 1500 at 64. With aimY2 = 64 and
                // cursorPos = 64, velocities[1] = 3 * 1500 = 4500 per tick, about 70 units, so the
                // ball needs roughly 24 ticks to reach 1650.
                velocities[0] = 3 * (((900 + (600 * cursorPos + 32 >> 6)) * aimX2 / lanes) + 32 >> 6);
                velocities[1] = 3 * (((900 + (600 * cursorPos + 32 >> 6)) * aimY2) + 32 >> 6);
                velocities[2] = 0;
                
                renderer.data = sprites[2];
                renderer.setFrame(0);
                // menuValues[5] and [6] are reused from here on as frame counts, no longer as drag
                // speeds.
                menuValues[5] = renderer.getLength();
                
                renderer.data = sprites[1];
                renderer.setFrame(0);
                menuValues[6] = renderer.getLength() - 1;
                
                // The floor of 16 keeps the divisor non-zero when cursorPos is 0.
                int power = cursorPos < 16 ? 16 : cursorPos;
                
                // Weaker shots curve more: with menuValues[2] = 4, the curve is 2 at cursorPos 64
                // and 4 at cursorPos 16. Its sign opposes the outward offset applied to aimX2
                // earlier, so the curve pulls the ball back. It is zero when menuValues[2] is 0.
                hookCurve = (10 + power * 30 / 64) * menuValues[2] / power;
                if ((state & 7) == 1)
                    hookCurve = (15 - ballWeights[currentPlayer]) * hookCurve / 10;
                state2 = STATE_CPU_ROLLING;

            case STATE_CPU_ROLLING:

                if (keyStates[14] < 0 || justShown)
                {
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                if (keyStates[5] < 0 || autoPlay)
                {
                    autoPlay = true;
                    // On skip, the same motion is run to the end in one call. The loop ends only
                    // if velocities[1] is positive.
                    while (positions[1] + 32 >> 6 <= 1650)
                    {
                        if ((positions[1] + 32 >> 6) > 1133)
                            velocities[0] += 3 * hookCurve;
                        positions[0] += velocities[0];
                        positions[1] += velocities[1];
                    }
                    // Once |x| exceeds aimX, menuValues[4] flags the ball as held at the side and
                    // its x velocity stops.
                    if (Math.abs(positions[0]) > aimX << 6)
                    {
                        menuValues[4] = 1;
                        ballInGutter = true;
                        velocities[0] = 0;
                        velocities[2] = 5;
                        if (positions[0] < 0)
                            positions[0] = (2 * positions[0] + (-aimX - 13 << 6)) / 3;
                        else
                            positions[0] = (2 * positions[0] + (aimX + 13 << 6)) / 3;
                    }
                    state2 = 81;
                    break;
                }
                if (animating2)
                {
                    if (shaking)
                        updateShake();
                    if ((positions[1] + 32 >> 6) > 1133)
                        velocities[0] += 3 * hookCurve;
                    positions[0] += velocities[0];
                    positions[1] += velocities[1];
                    if (positions[1] + 32 >> 6 > 1650)
                        state2 = 81;
                    needsRedraw = true;
                }
                // After the flag is set, each tick moves x a third of the way toward ±(aimX + 13)
                // in 1/64 units. With aimX 60, 4000 becomes 4224.
                if (menuValues[4] == 0)
                {
                    if (Math.abs(positions[0]) > aimX << 6)
                    {
                        menuValues[4] = 1;
                        ballInGutter = true;
                        velocities[0] = 0;
                        velocities[2] = 5;
                        vibrate(200);
                        startShake(true, true, 3);
                        MBowMIDlet.playSound(11, 1, 80, 0);
                    }
                }
                else if (positions[0] < 0)
                    positions[0] = (2 * positions[0] + (-aimX - 13 << 6)) / 3;
                else
                    positions[0] = (2 * positions[0] + (aimX + 13 << 6)) / 3;
                if (needsRedraw)
                {
                    drawLane(cursorX, cursorY, 1);
                    drawPlayfield(true);
                    // The frame is chosen in proportion to the distance covered and clamped to the
                    // last frame.
                    int ballFrame = menuValues[5] * (positions[1] + 32 >> 6) / 1650;
                    if (ballFrame >= menuValues[5])
                        ballFrame = menuValues[5] - 1;
                    // The value stays -1 while the ball is held at the side.
                    int highlight = -1;
                    if (menuValues[4] == 0)
                    {
                        highlight = menuValues[6] * (positions[1] + 32 >> 6) / 1650;
                        // This adds 0 frames at the centre, 3 at |x| 32 and 6 at |x| 65. Beyond 65
                        // it exceeds 6, and the result is clamped just below.
                        int edgeBoost = 6 - (6 * (65 - Math.abs(positions[0] + 32 >> 6)) / 65);
                        if (edgeBoost > 0)
                            highlight += edgeBoost;
                        if (highlight >= menuValues[6])
                            highlight = menuValues[6] - 1;
                    }
                    aimX3 = 0;
                    aimY3 = ballFrame;
                    drawEntitiesHighlighted(false, 0, highlight);
                }
                drawStatusBar();
                break;
        }
        needsRedraw = false;
    }


    /** Advances the game loop through the states 81 to 86. */
    private void updateRollResult() {
        // Cases 81, 83 and 85 run once as setup and fall through into the per-frame cases 82, 84
        // and 86. State bits used here: 0-2 mode, 3-4 highest player index, 8-11 sub-index, 12-15
        // record selector.
        switch (state2) {
            case 81:
                menuValues[3] = 0;
                activeMask = lockMask;
                configureView(1);
                offsetX = 0;
                offsetY = 44;
                // Halves and negates, e.g. 40 becomes -20.
                cursorX = -(cursorX / 2);
                cursorY = -60;
                renderer.data = sprites[2];
                renderer.setFrame(1);
                menuValues[0] = renderer.getLength();
                aimX3 = 1;
                aimY3 = 0;
                panelY = 204;
                zoom = 0;
                // Multiplying before dividing truncates once: 5 becomes 10 and then 3, where
                // dividing first would give 2. velocities[1] is cut to a third.
                velocities[0] *= 2;
                velocities[0] /= 3;
                velocities[1] /= 3;
                // Only when all ten bits are set does positions[0] get a random offset from
                // randomRange(-3, 4), shifted left by 6 (scaled by 64).
                if ((lockMask & 1023) == 1023) {
                    positions[0] += (MBowMIDlet.randomRange(-3, 4) << 6);
                }
                stopShake();
                needsRedraw = true;
                for (int b = 0; b < 10; b++) {
                    cooldowns[b] = 0;
                }
                deadline = now + 3500;
                state2 = 82;
                positions[2] = 0;
                // falls through
            case 82:
                // Jumps to state 87 and records the current state in returnState so play can
                // resume here.
                if (keyStates[14] < 0 || justShown) {
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                if (needsRedraw) {
                    drawTopBorder();
                    startAnimationSequence(bestScore == 0 ? 48 : 54, 10, images[15].getHeight() / 2 - 26, 2, 1, 2, 2);
                    advanceAnimation();
                }
                if (autoPlay && currentPlayer == 1 && ((state & 7) == 1
                        || ((state & 7) == 2 && ((state & 24) >> 3) == 0))) {
                    boolean settled;
                    do {
                        animating2 = true;
                        needsRedraw = true;
                        settled = updateSprites(0, true);
                    } while ((bulletCounts[0] >> 8 & 0xff) != 8 || !settled);
                    state2 = 83;
                    // Clears bit i-1 for each of the ten entries whose second byte is nonzero.
                    // Later tests of lockMask == 0 mean all ten had a nonzero second byte.
                    for (int i = 10; i > 0; i--)
                        if (((bulletCounts[i] >> 8) & 0xff) != 0) {
                            lockMask &= ~(1 << (i - 1));
                        }
                } else if (animating2) {
                    needsRedraw = true;
                    // Cycles through 0, 1 and 2 as the first argument to updateSprites.
                    menuValues[3]++;
                    if (menuValues[3] > 2) {
                        menuValues[3] = 0;
                    }
                    boolean settled = updateSprites(menuValues[3], false);
                    // Ends the roll only when the second byte of bulletCounts[0] is 8, and then
                    // only if the 3.5 s deadline from case 81 has passed or updateSprites returned
                    // true.
                    if ((bulletCounts[0] >> 8 & 0xff) == 8 && (now > deadline || settled)) {
                        state2 = 83;
                        for (int i = 10; i > 0; i--) {
                            if (((bulletCounts[i] >> 8) & 0xff) != 0) {
                                lockMask &= ~(1 << (i - 1));
                            }
                        }
                    }
                }
                if (needsRedraw) {
                    graphics.setClip(0, images[15].getHeight(), 176, 204);
                    // When zoom is 1, the background clear is skipped for exactly one frame and
                    // zoom moves to 2.
                    if (zoom == 1) {
                        zoom = 2;
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204); // draw background
                    }
                    drawLane(cursorX, cursorY, 1);
                    sortEntries(0, 10);
                    aimY3 += 2;
                    // aimY3 steps by 2 and wraps at the frame length read in case 81.
                    if (aimY3 >= menuValues[0]) {
                        aimY3 = 0;
                    }
                    aimX3 = 1;
                    drawEntitiesHighlighted(true, -1, -1);
                    renderer.animate(8, 194, sprites[1], 10, 15, 0);
                }
                break;
            case 83:
                lastResult = -1;
                boardWidth = 0;
                menuValues[7] = 0;
                menuValues[8] = 0;
                if ((state & 7) == 4) {
                    if (lockMask != 0) {
                        MBowMIDlet.playSound(13, 1, 80, 0);
                        bonus = 0;
                        eventCount = 0;
                        bonusPoints = 0;
                        bonusKind = bestScore == 0 ? 48 : 54;
                        boardHeight = 218;
                    } else {
                        MBowMIDlet.playSound(12, 1, 80, 0);
                        bonus = 1;
                        bonusPoints = 10;
                        eventCount = 0;
                        // Slot for this sub-index is 2 + sub * 2, e.g. sub 1 gives 4.
                        int playerBase = (((state & 3840) >> 8) * 2) + 2;
                        // A tier z is paid only once. frameData[playerBase] holds 4 plus the best
                        // tier already reached (stored in case 85), so the loop starts just above
                        // it and stops at 2 - elapsed. Example: stored 4, elapsed 0, tick 0 pays
                        // miniGamePrizes[0][1] + miniGamePrizes[0][2] = 800 + 1200 = 2000 and queues
                        // string ids 225 and 224. A stored value below 4 starts at tier 0, and 6
                        // queues nothing.
                        for (int z = Math.max(0, (frameData[playerBase] - 4) + 1); z <= 2 - elapsed; z++) {
                            boardWidth += miniGamePrizes[tick][z];
                            eventQueue[eventCount++] = 226 - z;
                        }
                        credits += boardWidth;
                        bonusKind = 18;
                        boardHeight = 222;
                    }
                } else if (((state & 7) == 3) && ((state & 3840) >> 8) != 2) {
                    if (lockMask != 0) {
                        MBowMIDlet.playSound(13, 1, 80, 0);
                        bonus = 0;
                        eventCount = 0;
                        bonusPoints = 0;
                        bonusKind = bestScore == 0 ? 48 : 54;
                        boardHeight = 218;
                    } else {
                        MBowMIDlet.playSound(12, 1, 80, 0);
                        bonus = 1;
                        boardWidth = 0;
                        if (((state & 3840) >> 8) == 0 || ((state & 3840) >> 8) == 3) {
                            // backgroundTiles is read as records of six shorts. The record number
                            // comes from animFrames[sub 0 ? 0 : 1][attempt][bits 12-15 of state].
                            // Field 3 is the string id queued here, and field 5 selects the card
                            // pair variant when drawing. Only sub-indices 0 and 3 have records,
                            // and attempt must be 0 to 4.
                            int o = backgroundTiles[animFrames[(((state & 3840) >> 8) == 0 ? 0 : 1)][attempt][(state & 61440) >> 12] * 6 + 3];
                            eventQueue[0] = o;
                            eventCount = 1;
                        } else {
                            eventCount = 0;
                        }
                        bonusKind = 18;
                        boardHeight = 222;
                    }
                } else {
                    scoreRoll(currentPlayer, rollSlot, activeMask, lockMask);
                    if (bonus == 0) {
                        MBowMIDlet.playSound(13, 1, 100, 0);
                    } else if (bonus == 2) {
                        MBowMIDlet.playSound(12, 1, 100, 0);
                    }
                    if (bonusKind < 0) {
                        bonusKind = bestScore == 0 ? 48 : 54;
                    }
                    lastRoll += eventCount;
                    if (currentPlayer == 0 && ((state & 7) == 1 || (state & 7) == 0
                            || ((state & 7) == 2 && ((state & 24) >> 3) == 0))) {
                        credits += boardWidth;
                        if (dialogState >= 0) {
                            dialogState++;
                            // For the side bet, choice 1 is settled on this roll and won only with
                            // bonusPoints 10. Choice 2 is lost by any roll without 10 and won by a
                            // 10 when dialogState reaches 3. Choice 3 and up is won only when
                            // lockMask is 0.
                            if (choice == 1) {
                                lastResult = bonusPoints == 10 ? 1 : 0;
                            } else if (choice == 2) {
                                if (bonusPoints == 10) {
                                    if (dialogState == 3) {
                                        lastResult = 1;
                                    }
                                } else {
                                    lastResult = 0;
                                }
                            } else if (choice >= 3) {
                                lastResult = lockMask == 0 ? 1 : 0;
                            }
                            if (lastResult == 1) {
                                // The prices index clamps at 3, so choice 5 settles for 1500. A
                                // lastResult of -1 leaves credits unchanged.
                                credits += prices[(choice < 3 ? choice : 3)];
                            } else if (lastResult == 0) {
                                credits -= prices[(choice < 3 ? choice : 3)];
                            }
                        }
                    }
                }
                // With sub-index 2 and bits still set in lockMask, an odd bonusLeft[0] sends play
                // straight back to state 64 with attempt set to half of it (7 gives 3), skipping
                // the result screen. An even value counts as a loss.
                if ((state & 7) == 3 && ((state & 3840) >> 8) == 2 && lockMask != 0) {
                    if ((bonusLeft[0] & 1) == 1) {
                        rollSlot = (byte) bonusLeft[0];
                        attempt = (rollSlot / 2);
                        state2 = 64;
                        break;
                    } else {
                        bonus = 0;
                    }
                }
                menuValues[5] = 0;
                menuValues[8] = 0;
                needsRedraw = true;
                setTrack(12, false);
                deadline = now + 1000;
                // The result screen lasts at least 2 s, one second per queued message, so 3
                // messages give 3000 ms. deadline paces the message rotation.
                deadlineTime = now + Math.max(2, eventCount) * 1000;
                state2 = 84;
                if ((achievementBits & 16384) == 0) {
                    // While bit 14 of achievementBits is clear, the first roll in modes 0 and 1
                    // that queues messages stretches the screen to 10 s. lastRoll equal to
                    // eventCount means nothing was queued before. The same test shows text 180
                    // below.
                    if (lastRoll == eventCount && lastRoll > 0 && (((state & 7) == 0) || (state & 7) == 1)) {
                        deadlineTime = now + 10000;
                    }
                }
                // falls through
            case 84:
                if (keyStates[14] < 0 || justShown) {
                    returnState = state2;
                    state2 = 87;
                    // This is the only place in this method that sets autoAdvance. After it, case
                    // 84 may advance on its own once all messages have shown and deadlineTime has
                    // passed.
                    autoAdvance = true;
                    return;
                }
                if (keyStates[5] < 0 || (menuValues[8] == 1 && (now > deadlineTime) && autoAdvance)) {
                    if ((state & 7) == 4) {
                        if (bonusPoints != 0) {
                            state2 = 85;
                            bonus = 1;
                        } else {
                            // Mode 4 allows three attempts. elapsed counts misses from 0 to 2, and
                            // the third miss ends with bonus 0.
                            elapsed++;
                            if (elapsed >= 3) {
                                state2 = 85;
                                bonus = 0;
                            } else {
                                state2 = 64;
                            }
                        }
                    } else if ((state & 7) == 3) {
                        // The first confirmation after a win below attempt 4 shows the challenge
                        // panel for 3 s instead of advancing. The next confirmation moves on.
                        if (menuValues[7] == 0 && bonus > 0 && attempt < 4) {
                            menuValues[7] = 1;
                            needsRedraw = true;
                            bonusKind = bestScore == 0 ? 48 : 54;
                            deadlineTime = now + 3000;
                        } else if (bonus == 0) {
                            state2 = 85;
                            break;
                        } else {
                            if (((state & 3840) >> 8) != 2) {
                                // bonusLeft[0] grows by 2 per round, so attempt = bonusLeft[0] / 2
                                // counts rounds and 5 ends the sequence.
                                bonusLeft[0] += 2;
                            }
                            rollSlot = (byte) bonusLeft[0];
                            attempt = (rollSlot / 2);
                            if (attempt == 5) {
                                if (((state & 3840) >> 8) == 2) {
                                    bonus = bonusTimes[0] >= 1 ? 1 : 0;
                                } else {
                                    bonus = 1;
                                }
                                state2 = 85;
                                break;
                            } else {
                                pickChallengeRack((state & 3840) >> 8, attempt);
                                state2 = 64;
                            }
                        }
                    } else {
                        state2 = 64;
                    }
                }
                if (needsRedraw) {
                    if (((state & 7) == 4) && positions[1] < 105600) {
                        graphics.setClip(0, 0, 176, 204);        // set clip
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        drawLane(cursorX, cursorY, 1);
                        drawPlayfield(true);
                        drawBars(true);
                        drawStatusBar();
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(10031513);
                        graphics.fillRect(0, 95, 176, 15);
                        drawTextBytes(localizedStrings[218], 2, 3, 88, 102, 17);
                    } else {
                        startAnimationSequence(bonusKind, 10, (images[15].getHeight() / 2) - 26, 2, 1, 2, 2);
                        drawTopBorder();
                        graphics.setClip(0, images[15].getHeight(), 176, 204 - images[15].getHeight());
                        graphics.setColor(0);
                        graphics.fillRect(0, images[15].getHeight(), 176, 204 - images[15].getHeight());

                        drawLane(cursorX, cursorY, 1);
                        drawEntitiesHighlighted(true, -1, -1);
                        if (boardHeight >= 0 && menuValues[7] == 0) {
                            graphics.setColor(10031513);
                            graphics.fillRect(0, 95, 176, 15);
                            // These string ids, a full bonus of 10, and modes 3 and 4 show the
                            // message alone. Other ids get " +" and the bonus points appended.
                            if (boardHeight == 218 || boardHeight == 221 || boardHeight == 220 || boardHeight == 219
                                    || boardHeight == 223 || bonusPoints == 10 || (state & 7) == 3 || (state & 7) == 4) {
                                drawTextBytes(localizedStrings[boardHeight], 2, 3, 88, 102, 17);
                            } else {
                                drawText(bytesToString(localizedStrings[boardHeight]) + " +" + bonusPoints, 2, 3, 88, 102, 17);
                            }
                        } else if (bonusPoints > 0 && ((state & 7) != 3 || (rollSlot & 1) != 1)) {
                            graphics.setColor(10031513);
                            graphics.fillRect(0, 95, 176, 15);
                            drawText("+" + bonusPoints, 2, 3, 88, 102, 17);
                        }
                        if (((state & 7) == 3) && menuValues[7] > 0 && (bonus >= 1)) {
                            graphics.setClip(0, 0, 176, 204);
                            if (((state & 3840) >> 8) == 0 || ((state & 3840) >> 8) == 3) {
                                int o = animFrames[(((state & 3840) >> 8) == 0 ? 0 : 1)][attempt][(state & 61440) >> 12] * 6;
                                // q is 0 when field 5 of the record is 4, otherwise 1.
                                int q = backgroundTiles[o + 5] == 4 ? 0 : 1;
                                drawChallengePanel((state & 3840) >> 8, backgroundTiles[o + 3], q, false);
                            } else if (((state & 3840) >> 8) == 2) {
                                int r;
                                if (attempt == 3) {
                                    r = bonusTimes[0] == 0 ? 2 : 3;
                                } else {
                                    r = bonusTimes[0] > 0 ? 1 : 0;
                                }
                                drawChallengePanel((state & 3840) >> 8, -1, r, false);
                            } else {
                                int r = MBowMIDlet.randomRange(0, 2);
                                drawChallengePanel((state & 3840) >> 8, -1, r, false);
                            }
                        } else if ((achievementBits & 16384) == 0) {
                            if (lastRoll == eventCount && lastRoll > 0 && (((state & 7) == 0) || (state & 7) == 1)) {
                                showTextById(180, 1, 6, true);
                            }
                        }
                        renderer.animate(8, 194, sprites[1], 10, 15, 0);
                    }
                }
                if (animating2 && (((state & 7) != 4) || positions[1] >= 105600)) {
                    advanceAnimation();
                }
                if (eventCount != 0) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 164, 176, 25);
                    // The message line blinks on bit 2 of frameCounter: four frames in one style,
                    // then four in the other.
                    boolean showCash = (frameCounter & 4) == 0;
                    boolean showBonus = showCash;
                    if (boardWidth > 0 && currentPlayer == 0 && ((state & 7) == 1 || (state & 7) == 4 || (state & 7) == 0
                            || ((state & 7) == 2 && ((state & 24) >> 3) == 0))) {
                        drawTextBytes(localizedStrings[eventQueue[menuValues[5]]], 0, showCash ? 1 : 0, 88, 176, 3);
                    } else {
                        drawTextBytes(localizedStrings[eventQueue[menuValues[5]]], 0, showBonus ? 1 : 0, 88, 176, 3);
                    }
                    // With several messages, each shows for 1 s. After the last one the index
                    // wraps and menuValues[8] = 1 allows auto advance. A single message sets it at
                    // once.
                    if (eventCount > 1) {
                        if (now > deadline) {
                            menuValues[5]++;
                            if (menuValues[5] >= eventCount) {
                                menuValues[5] = 0;
                                menuValues[8] = 1;
                            }
                            deadline = now + 1000;
                            drawTextBytes(localizedStrings[230], 0, showBonus ? 1 : 0, 88, 176, 3);
                        }
                    } else {
                        menuValues[8] = 1;
                    }
                    if (boardWidth > 0 && currentPlayer == 0 && ((state & 7) == 1 || (state & 7) == 4 || (state & 7) == 0
                            || ((state & 7) == 2 && ((state & 24) >> 3) == 0))) {
                        renderer.animate(4, 176, sprites[1], 10, 21, 0);
                        renderer.animate(156, 176, sprites[1], 10, 21, 0);
                        drawText(formatIndex(boardWidth), 0, showCash ? 1 : 0, 88, 186, 3);
                    }
                } else {
                    menuValues[8] = 1;
                }
                break;
            case 85:
                menuValues[3] = 10;
                menuValues[4] = 0;
                graphics.setClip(0, 0, 176, 204);        // set clip
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 204);
                configureView(0);
                cursorX = 0;
                cursorY = 0;
                panelY = 204 - 10;
                offsetX = 0;
                offsetY = -10;
                if ((state & 7) == 1) {
                    if (bonus == 1) {
                        int c;
                        // Slot for the opponent: avatarIds[1] of 0 or 1 uses 1, otherwise
                        // (avatarIds[1] - 1) * 2 + 1, e.g. 3 gives 5.
                        int i6 = (avatarIds[1] >= 2) ? (avatarIds[1] - 1) * 2 + 1 : 1;
                        // The cash prize is paid only the first time the slot reaches 4, and
                        // menuValues[8] = 0 then shows the prize line in case 86. cashPrizes has
                        // five entries, so avatarIds[1] must be at most 5.
                        if (frameData[i6] < 4) {
                            credits += cashPrizes[avatarIds[1] > 0 ? avatarIds[1] - 1 : 0];
                            c = 0;
                        } else {
                            c = 1;
                        }
                        menuValues[8] = c;
                        frameData[i6] = 4;
                        // The bounds checks keep i6 + 1 and i6 + 2 within ten entries. The next
                        // slot is raised to at least 2, and the one after is set to 1 when below
                        // 2.
                        if (i6 < 9) {
                            if (frameData[i6 + 1] < 2) {
                                frameData[i6 + 1] = 2;
                            }
                            if ((i6 < 8) && (frameData[i6 + 2] < 2)) {
                                frameData[i6 + 2] = 1;
                            }
                        }
                        MBowMIDlet.playSound(3, 1, 100, 0);
                    } else {
                        MBowMIDlet.playSound(2, 1, 100, 0);
                    }
                } else if ((state & 7) == 3) {
                    // achievementBits keeps two bits per sub-index (sub 0 mask 3, sub 1 mask 12,
                    // sub 3 mask 192). The reward images are built only while both bits are not
                    // yet set.
                    if (attempt == 5 && bonus == 1 && (achievementBits & (3 << (((state & 3840) >> 8) * 2))) != (3 << (((state & 3840) >> 8) * 2))) {
                        images[8] = null;
                        // A negative result returns without changing state2, so this case runs
                        // again next frame and retries the image load.
                        if (MBowMIDlet.createFrameImage(resourceData[0], 8, 4 - ((state & 3840) >> 8)) >= 0) {
                            images[9] = null;
                            if (MBowMIDlet.createFrameImage(resourceData[0], 9, 6 + ((state & 3840) >> 8)) >= 0) {
                                if (((state & 3840) >> 8) > 0) {
                                    tileData[4 - ((state & 3840) >> 8)] = 1;
                                    tileData[6 + ((state & 3840) >> 8)] = 1;
                                }
                                // Sets both bits for this sub-index and keeps the bits of the
                                // others.
                                achievementBits = (short) ((achievementBits & ~(3 << (((state & 3840) >> 8) * 2)))
                                        | (3 << (((state & 3840) >> 8) * 2)));
                                menuValues[8] = 0;
                                System.gc();
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        menuValues[8] = 1;
                    }
                    if (bonus == 1) {
                        MBowMIDlet.playSound(6, 1, 100, 0);
                    } else {
                        MBowMIDlet.playSound(5, 1, 100, 0);
                    }
                } else if ((state & 7) == 2 && ((state & 24) >> 3) == 0) {
                    MBowMIDlet.playSound(bonus == 1 ? 3 : 5, 1, 100, 0);
                    menuValues[6] = bonus == 1 ? 0 : 1;
                    // Equal scores with finished false give menuValues[7] = 2, otherwise 1.
                    if (charBuffer[0] == charBuffer[1] && !finished) {
                        menuValues[7] = 2;
                    } else {
                        menuValues[7] = 1;
                    }
                } else if ((state & 7) == 4) {
                    int i6 = (((state & 3840) >> 8) * 2) + 2;
                    if (bonus == 1) {
                        int c;
                        // The best tier is stored as 4 + (2 - elapsed), so a success on the first
                        // try stores 6 and one on the third try stores 4. The value only rises,
                        // and c = 0 marks a new best for the text chosen in case 86.
                        if ((4 + (3 - 1 - elapsed)) > (frameData[i6])) {
                            frameData[i6] = (byte) (4 + (3 - 1 - elapsed));
                            c = 0;
                        } else {
                            c = 1;
                        }
                        menuValues[8] = c;
                        MBowMIDlet.playSound(6, 1, 100, 0);
                    } else {
                        MBowMIDlet.playSound(5, 1, 100, 0);
                    }
                    syncRecordStore(true);
                } else if ((state & 7) == 2) {
                    MBowMIDlet.playSound(2, 1, 100, 0);
                    int a = (state & 24) >> 3;
                    menuValues[6] = 0;
                    for (int r = 1; r <= a; r++) {
                        // A strict comparison keeps the lowest index among players sharing the top
                        // score. menuValues[7] then counts how many share it.
                        if (charBuffer[r] > charBuffer[menuValues[6]]) {
                            menuValues[6] = r;
                        }
                    }
                    menuValues[7] = 0;
                    for (int r = 0; r <= a; r++) {
                        if (charBuffer[r] == charBuffer[menuValues[6]]) {
                            menuValues[7]++;
                        }
                    }
                }
                if (doubleUp) {
                    // The double-up bet is won only when charBuffer[0] is strictly above
                    // charBuffer[1] and finished is false. A tie loses prices[0].
                    if (charBuffer[0] <= charBuffer[1] && !finished) {
                        credits -= prices[0];
                        lastResult = 0;
                    } else {
                        credits += prices[0];
                        lastResult = 1;
                    }
                    choice = 0;
                }
                if ((state & 7) == 0 || (state & 7) == 1 || (state & 7) == 2) {
                    for (int p = 0; p <= ((state & 24) >> 3); p++) {
                        int o = 0;
                        while (o < 10) {
                            // highScores stays in descending order with ten entries. A new score
                            // goes ahead of the first entry it equals or beats, older ones shift
                            // down, and the tenth drops off. Each player from 0 to bits 3-4 of
                            // state is tried.
                            if (highScores[o] <= charBuffer[p]) {
                                break;
                            }
                            o++;
                        }
                        if (o < 10) {
                            int u = 9;
                            for (; u > o; u--) {
                                highScores[u] = highScores[u - 1];
                                highScoreNames[u] = highScoreNames[u - 1];
                            }
                            highScores[o] = charBuffer[p];
                            highScoreNames[o] = names[p] == null
                                    ? bytesToString(localizedStrings[158 + avatarIds[p]]) : names[p];
                        }
                    }
                }
                score += credits;
                countAchievements();
                syncRecordStore(true);
                menuValues[1] = 0;
                menuValues[5] = 0;
                menuValues[2] = 0;
                menuIndex = 0;
                setTrack(12, false);
                state2 = 86;
                needsRedraw = true;
                // falls through
            case 86:
                if (keyStates[14] < 0 || justShown) {
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                if (needsRedraw || (animating2 & animating3)) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    drawLane(cursorX, cursorY, 1);
                    drawPlayfield(true);
                }
                if (((state & 7) == 3)) {
                    if (attempt == 5 && bonus == 1) {
                        if (keyStates[5] < 0) {
                            images[9] = null;
                            System.gc();
                            returnState = 44;
                            state2 = 57;
                            break;
                        }
                        if (menuValues[8] == 1) {
                            showTextById(131, 1, 6, true);
                        } else {
                            drawChallengeReward((state & 3840) >> 8, menuValues[1]);
                        }
                    } else {
                        drawRetryPrompt(menuIndex, menuValues[1]);
                        if (keyStates[5] < 0) {
                            if (menuIndex == 0) {
                                currentPlayer = 0;
                                pickChallengeRack((state & 3840) >> 8, 0);
                                attempt = 0;
                                rollSlot = 0;
                                bonusLeft[0] = 0;
                                state2 = 64;
                                break;
                            } else {
                                returnState = 44;
                                state2 = 57;
                                break;
                            }
                        } else if (keyStates[1] < 0) {
                            menuIndex = menuIndex == 0 ? 1 : 0;
                        } else if (keyStates[2] < 0) {
                            menuIndex = menuIndex == 0 ? 1 : 0;
                        }
                    }
                } else if ((state & 7) == 4) {
                    // A new best shows text 89 + (2 - elapsed), a tier already reached shows 88,
                    // and a failure shows 92.
                    int words = bonus == 1 ? (menuValues[8] == 0 ? (89 + (2 - elapsed)) : 88)
                            : (92);
                    showTextById(words, 1, 6, true);
                    if (keyStates[5] < 0) {
                        returnState = 50;
                        state2 = 57;
                        break;
                    }
                } else if ((state & 7) == 0) {
                    // The score sheet is fully redrawn only when the page changed since the last
                    // frame.
                    if (menuValues[5] != menuValues[1]) {
                        drawScoreSheet(menuValues[1], true);
                        menuValues[5] = menuValues[1];
                    } else {
                        drawScoreSheet(menuValues[1], false);
                    }
                    if (keyStates[5] < 0) {
                        // thresholdFor gives the next page, or -1 after the last.
                        menuValues[1] = thresholdFor(menuValues[1]);
                        if (menuValues[1] == -1) {
                            returnState = 13;
                            state2 = 57;
                        }
                        break;
                    }
                } else if ((state & 7) == 1) {
                    // Win text ids are 76 + avatarIds[1], loss text ids 82 + avatarIds[1].
                    showTextById((bonus == 1 ? 80 - 4 : 80 + 2) + avatarIds[1], 1, avatarIds[1], false);
                    if (bonus == 1 && menuValues[8] == 0) {
                        drawText(bytesToString(localizedStrings[253]) + " "
                                        + formatIndex(cashPrizes[avatarIds[1] > 0 ? avatarIds[1] - 1 : 0]),
                                1, 1, 7, 148, 36);
                    }
                    graphics.setColor(16654818);
                    graphics.fillRect(0, 149, 176, 10);
                    graphics.setColor(0xffffff);
                    graphics.drawLine(0, 149 + 10, 176, 149 + 10);
                    if (names[0] != null && names[0] != "UNASSIGNED") {
                        drawText(names[0], 1, 0, 31 + 24, 150, 24);
                    } else {
                        drawTextBytes(localizedStrings[158 + avatarIds[0]], 1, 0, 31 + 23, 150, 24);
                    }
                    drawText(" " + (short) charBuffer[0], 1, 1, 31 + 25, 150, 20);
                    drawTextBytes(localizedStrings[158 + avatarIds[1]], 1, 0, 139, 150, 24);
                    drawText(" " + (short) charBuffer[1], 1, 1, 141, 150, 20);
                    if (keyStates[5] < 0) {
                        returnState = 50;
                        state2 = 57;
                        break;
                    }
                } else if ((state & 7) == 2) {
                    if (menuValues[2] == 0) {
                        if (doubleUp) {
                            drawModePanel();
                        } else if (menuValues[7] == 1) {
                            if (((state & 24) >> 3) == 0 && menuValues[6] == 1) {
                                showMessage(bytesToString(localizedStrings[158 + avatarIds[menuValues[6]]]) + " "
                                        + bytesToString(localizedStrings[154]), 0, avatarIds[menuValues[6]], false);
                            } else {
                                showMessage(names[menuValues[6]] + " " + bytesToString(localizedStrings[154]),
                                        0, avatarIds[menuValues[6]], false);
                            }
                        } else {
                            // When every player ties (count equals max(1, bits 3-4) + 1), string
                            // 157 is shown. Otherwise it is 155 + count - 2, so two tied gives
                            // 155.
                            drawMessageBox(menuValues[7] == Math.max(1, (state & 24) >> 3) + 1
                                            ? localizedStrings[157] : localizedStrings[155 + menuValues[7] - 2],
                                    0, 6, false);
                        }
                        if (keyStates[5] < 0) {
                            menuValues[2]++;
                            break;
                        }
                    } else {
                        drawPlayerPanel(menuValues[4], 42, menuValues[3], true, false);
                        drawPlayerPanel(menuValues[4] + 1, 102, menuValues[3], false, true);
                        graphics.setColor(0);
                        graphics.fillRect(0, 101, 176, 2);
                        if (keyStates[5] < 0) {
                            state2 = 57;
                            returnState = 13;
                            break;
                        }
                        // Keys 3 and 4 are tested for a positive value, unlike the negative tests
                        // elsewhere. menuValues[3] stays within 0 to 5.
                        if (keyStates[3] > 0) {
                            if (menuValues[3] > 0) {
                                menuValues[3]--;
                            }
                        } else if (keyStates[4] > 0) {
                            if (menuValues[3] < 5) {
                                menuValues[3]++;
                            }
                        } else if (keyStates[1] < 0) {
                            if (menuValues[4] > 0) {
                                menuValues[4]--;
                            }
                        } else if (keyStates[2] < 0) {
                            if ((menuValues[4] + 1) < ((state & 24) >> 3)) {
                                menuValues[4]++;
                            }
                        }
                    }
                }
                graphics.setClip(0, 0, 176, 204);
                drawScrollingSprite(0, 196, 176, 8, 20);
                renderer.animate(8, 185, sprites[1], 10, 15, 0);
                // Reached only when no branch above broke out on the same key.
                if (keyStates[5] < 0) {
                    returnState = 13;
                    state2 = 57;
                }
                if (animating2 & animating3) {
                    menuValues[1]++;
                }
                break;
            default:
                break;
        }
        // Reached only through break. The early returns keep needsRedraw set, so the next frame
        // still redraws.
        needsRedraw = false;
    }


    // Entity data is stored in triples: x, y and a third component per entity.
    // Bits 8..15 of bulletCounts hold the entity's status code.
    private boolean checkCollision(int index) {
        boolean hit = false;
        int self = index;
        int range = 448;
        int weight = 2;
        // Status 7 never collides. The other loop also skips targets with status 7 or 8, so such
        // entities take no part in this pass.
        if ((this.bulletCounts[self] >> 8 & 0xff) == 7) {
            return false;
        }
        for (int other = 10; other >= 0; other--) {
            if (!this.hitFlags[other] && (this.bulletCounts[other] >> 8 & 0xff) != 8 && (this.bulletCounts[other] >> 8 & 0xff) != 7 && other != self) {
                // Entity 0 has the opposite rule to the rest. It is hit only when self is
                // stationary and entity 0 moves. Any other target is hit only when self moves and
                // the target is fully at rest.
                if (other == 0) {
                    if (this.velocities[self * 3] != 0 || this.velocities[self * 3 + 1] != 0
                            || this.velocities[other * 3] == 0 && this.velocities[other * 3 + 1] == 0
                            || (this.bulletCounts[0] >> 8 & 0xff) == 3
                            || (this.bulletCounts[0] >> 8 & 0xff) == 4) {
                        continue;
                    }
                    range = (this.state & 7) == 3 && ((this.state & 7) != 3 || (this.state & 0xf00) >> 8 != 2) ? 896 : 832;
                    // The weight is 10 when the low state bits equal 2, otherwise the current
                    // player's ballWeights plus 10.
                    weight = (this.state & 7) == 2 ? 10 : 5 + this.ballWeights[this.currentPlayer] - 5 + 10;
                    // This is a square box test, not a circle. With range 832 the reach is 1280 on
                    // each axis.
                    if (Math.abs(this.positions[self * 3 + 1] - this.positions[other * 3 + 1]) > 448 + range
                            || Math.abs(this.positions[self * 3] - this.positions[other * 3]) > 448 + range
                            || this.positions[other * 3 + 1] > 126784) {
                        continue;
                    }
                } else if (this.velocities[self * 3] == 0 && this.velocities[self * 3 + 1] == 0
                        || this.positions[other * 3 + 1] > 126016
                        || this.velocities[other * 3] != 0 || this.velocities[other * 3 + 1] != 0 || this.velocities[other * 3 + 2] != 0
                        || Math.abs(this.positions[self * 3 + 1] - this.positions[other * 3 + 1]) > 448 + range
                        || Math.abs(this.positions[self * 3] - this.positions[other * 3]) > 448 + range) {
                    continue;
                }
                hit |= true;
                if (other != 0) {
                    // Entity 0's flag is never set, so it stays open to hits from other entities.
                    this.hitFlags[other] = true;
                }
                this.hitFlags[self] = true;
                // The angle runs from self towards the target, and the impulse acts along it.
                int angle = MBowMIDlet.angleOf(this.positions[other * 3] - this.positions[self * 3], this.positions[other * 3 + 1] - this.positions[self * 3 + 1]);
                int cos = MBowMIDlet.cosLookup(angle);
                int sin = MBowMIDlet.sinLookup(angle);
                // Relative velocity along the collision axis, scaled by the weight
                int impulse = 2 * (cos * this.velocities[self * 3] + sin * this.velocities[self * 3 + 1]
                        - (cos * this.velocities[other * 3] + sin * this.velocities[other * 3 + 1])) / (2 + weight);
                // Y is scaled by 5/4 before the impulse, then both axes by 7/8. Integer division
                // truncates toward zero, so 320 becomes 400 before the impulse.
                this.velocities[self * 3 + 1] *= 5;
                this.velocities[self * 3 + 1] /= 4;
                // The plus and minus bind before the shift, so this is two rounded divisions by
                // 64. For example, 8192 becomes 128 and then 2.
                this.velocities[self * 3] -= (impulse * weight * cos + 32 >> 6) + 32 >> 6;
                this.velocities[self * 3 + 1] -= (impulse * weight * sin + 32 >> 6) + 32 >> 6;
                this.velocities[self * 3] *= 7;
                this.velocities[self * 3] /= 8;
                this.velocities[self * 3 + 1] *= 7;
                this.velocities[self * 3 + 1] /= 8;
                // Y velocity never stays negative after a collision.
                if (this.velocities[self * 3 + 1] < 0) {
                    this.velocities[self * 3 + 1] = 0;
                }
                if (other == 0) {
                    // With other being 0, velocities[1] is entity 0's own y velocity.
                    if (this.velocities[1] > 1350) {
                        // Masking with 0xff keeps the low byte and clears every bit above it
                        // before the new status goes in. The next two masks clear bits 4 to 7 and
                        // set bits 0 to 3.
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x100;
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xff0f | 0;
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xfff0 | 0xf;
                        this.velocities[self * 3 + 2] = 4;
                        // positions[0] is entity 0's x position.
                        if (Math.abs(this.positions[0]) < 768) {
                            this.velocities[self * 3 + 1] *= 5;
                            this.velocities[self * 3 + 1] /= 6;
                        } else {
                            this.velocities[self * 3 + 1] *= 3;
                            this.velocities[self * 3 + 1] /= 2;
                        }
                    } else {
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x200;
                        this.velocities[self * 3 + 2] = 2;
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xff0f | 0;
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xfff0 | 0xf;
                        this.velocities[self * 3 + 1] *= 2;
                        this.velocities[self * 3 + 1] /= 3;
                    }
                    // The extra shift by 2 gives entity 0 only a quarter of the push that other
                    // targets get.
                    this.velocities[other * 3] += (impulse * 2 * cos + 32 >> 6) + 32 >> 6 >> 2;
                    this.velocities[other * 3 + 1] += (impulse * 2 * sin + 32 >> 6) + 32 >> 6 >> 2;
                } else {
                    this.velocities[other * 3] += (impulse * 2 * cos + 32 >> 6) + 32 >> 6;
                    this.velocities[other * 3 + 1] += (impulse * 2 * sin + 32 >> 6) + 32 >> 6;
                    this.velocities[self * 3 + 1] *= 3;
                    this.velocities[self * 3 + 1] /= 2;
                    this.velocities[other * 3 + 1] *= 3;
                    this.velocities[other * 3 + 1] /= 2;
                    // A struck target has its cooldown reset.
                    this.cooldowns[other] = 0;
                    // The self status picks the new statuses for both entities.
                    switch (this.bulletCounts[self] >> 8 & 0xff) {
                        case 1:
                            if (this.velocities[self * 3 + 2] < 0) {
                                this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x300;
                            }
                            this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x200;
                            this.velocities[other * 3 + 2] = 2;
                            break;
                        case 2:
                            if (this.velocities[1] < 1060) {
                                this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x500;
                                this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x600;
                            } else {
                                if (this.velocities[self * 3 + 1] > 100) {
                                    this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x200;
                                } else {
                                    this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x300;
                                }
                                this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x300;
                            }
                            break;
                        case 3:
                            this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x500;
                            this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x500;
                            break;
                        case 5:
                            this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x700;
                            this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x600;
                            this.velocities[other * 3] = 0;
                            this.velocities[other * 3 + 1] = 0;
                            break;
                        case 6:
                            this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x600;
                            break;
                        default:
                            break;
                    }
                    // A target left with status 0 keeps no horizontal motion.
                    if ((this.bulletCounts[other] >> 8 & 0xff) == 0 && this.velocities[other * 3] != 0) {
                        this.velocities[other * 3] = 0;
                    }
                }
                if (this.velocities[self * 3 + 1] < 0) {
                    this.velocities[self * 3 + 1] = 0;
                }
                if (this.velocities[other * 3 + 1] < 0) {
                    this.velocities[other * 3 + 1] = 0;
                }
            }
        }
        return hit;
    }

	
	

	private void drawMessageBox(byte[] bs, int offset, int pose, boolean alignRight) {
		graphics.setClip(0, 94, 176, 55);
		graphics.setColor(0);
		graphics.fillRect(0, 94, 176, 55);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 94, 178, 54);
		int textX;
		int baseGap;
		if (alignRight) {
			textX = 50;
			baseGap = 6;
		} else {
			textX = 65;
			baseGap = 3;
		}
		drawTextBytes(wrapText(bs, offset, 121, 47), offset, 0, textX, 121, baseGap);
		// The portrait sits opposite the text, on the left when alignRight is set.
		int portraitX = alignRight ? 12 : 136;
		graphics.setClip(portraitX, 82, 32, 31);
		renderer.animate(portraitX + 1, 83, sprites[5], 14, pose, 0);
		graphics.setColor(16777215);
		graphics.drawRect(portraitX, 82, 31, 30);
		graphics.setClip(0, 0, 176, 204);
	}


	/**
	 * Challenge 0 draws from animFrames[0] and challenge 3 from animFrames[1]. Any challenge
	 * outside 0 to 4 leaves lockMask unchanged, and it is still copied into bonusRight[0].
	 */
	private void pickChallengeRack(int challenge, int round) {
		// Bits 12 and up of state hold the chosen variant and the low 12 bits are kept. Clearing
		// first leaves the variant at 0 for challenges 2 and 4, which choose none.
		state = state & 0xFFF | 0x0 << 12;
		switch (challenge) {
		case 0:
		case 3:
			int variant = MBowMIDlet.randomRange(0, animFrames[challenge == 0 ? 0 : 1][round].length);
			// Variants are kept to four bits.
			state = state & 0xFFF | (variant & 0xF) << 12;
			// Tiles use six shorts each, so tile 46 reads backgroundTiles[278]. Field 2 is used,
			// with field 1 as the fallback when field 2 is 0.
			lockMask = backgroundTiles[animFrames[challenge == 0 ? 0 : 1][round][variant] * 6 + 2];
			if (lockMask == 0)
				lockMask = backgroundTiles[animFrames[challenge == 0 ? 0 : 1][round][variant] * 6 + 1];
			break;
		case 1:
			int alt = MBowMIDlet.randomRange(0, bonusSets[round].length);
			state = state & 0xFFF | (alt & 0xF) << 12;
			lockMask = bonusSets[round][alt];
			break;
		case 2:
			lockMask = 1023;
			break;
		case 4:
			lockMask = altValues[round];
			break;
		}
		bonusRight[0] = lockMask;
	}


	private void drawChallengePanel(int challenge, int textId, int outcome, boolean intro) {
		graphics.setClip(0, 94, 176, 55);
		graphics.setColor(0);
		graphics.fillRect(0, 94, 176, 55);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 94, 178, 54);
		if (intro) {
			// In the intro layout, only challenges 0 and 3 get text and a portrait; the others
			// leave the cleared panel.
			if (challenge != 0 && challenge != 3)
				return;
			drawTextBytes(localizedStrings[135], 1, 0, 50, 120, 36);
			drawTextBytes(localizedStrings[textId], 1, 1, 50, 121, 20);
		} else if (challenge != 0 && challenge != 3) {
			showTextById(iconIndices[challenge] + outcome, 1, 6, true);
		} else {
			drawTextBytes(localizedStrings[textId], 1, 1, 50, 120, 36);
			drawTextBytes(localizedStrings[iconIndices[challenge] + outcome], 1, 0, 50, 121, 20);
		}
		graphics.setClip(12, 82, 32, 31);
		renderer.animate(13, 83, sprites[5], 14, 6, 0);
		graphics.setColor(16777215);
		graphics.drawRect(12, 82, 31, 30);
		graphics.setClip(0, 0, 176, 204);
	}


	private void drawRetryPrompt(int variant, int tick) {
		graphics.setClip(0, 94, 176, 55);
		graphics.setColor(0);
		graphics.fillRect(0, 94, 176, 55);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 94, 178, 54);
		drawTextBytes(localizedStrings[118], 0, 0, 88, 105, 17);
		// Sets the shared animFrame from tick, so the highlight pulses with the caller's tick.
		animFrame = tick % 12;
		if (animFrame < 6)
			graphics.setColor(palette[animFrame]);
		else
			graphics.setColor(palette[11 - animFrame]);
		if (variant == 0)
			graphics.fillRect(72, 120, 32, 3);
		else
			graphics.fillRect(72, 130, 32, 3);
		drawTextBytes(localizedStrings[0], 1, 0, 88, 119, 17);
		drawTextBytes(localizedStrings[1], 1, 0, 88, 129, 17);
		graphics.setClip(12, 82, 32, 31);
		renderer.animate(13, 83, sprites[5], 14, 6, 0);
		graphics.setColor(16777215);
		graphics.drawRect(12, 82, 31, 30);
		graphics.setClip(0, 0, 176, 204);
	}


	private void drawChallengeReward(int id, int value) {
		int clipX = 30, clipY = 44;
		graphics.setClip(clipX, clipY, 137, 127);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, 136, 126);
		graphics.setColor(16777215);
		graphics.drawRect(clipX, clipY, 136, 126);
		int portraitX = 16;
		graphics.setClip(portraitX, clipY - 15, 32, 31);
		renderer.animate(portraitX + 1, clipY - 14, sprites[5], 14, 0 + avatarIds[0], 0);
		graphics.setColor(16777215);
		graphics.drawRect(portraitX, clipY - 15, 31, 30);
		graphics.setClip(0, 0, 176, 204);
		if (names[0] != null && names[0] != "UNASSIGNED")
			drawText(names[0], 0, 0, 50, clipY + 3, 6);
		else
			drawTextBytes(localizedStrings[158 + avatarIds[0]], 0, 0, 50, clipY + 3, 6);
		drawTextBytes(localizedStrings[117], 0, 1, 98, clipY + 26, 3);
		drawTextBytes(localizedStrings[124 + id], 1, 0, 98, clipY + 38, 3);
		if (id == 0) {
			drawTextBytes(wrapText(localizedStrings[130], 1, clipX + 96, 30), 1, 0, 98, clipY + 95, 17);
			renderer.animate(clipX + 100 - 32, clipY + 73, sprites[0], 5, 9, 0);
		} else {
			renderer.animate(clipX + 66 - 32, clipY + 68, sprites[2], 8, 5, 0);
			renderer.animate(clipX + 134 - 32, clipY + 68, sprites[2], 9, 5, 0);
			// The integer sum is formed before the string join, so id 1 gives "9 LBS" and "13
			// LBS".
			drawText(10 - id + " LBS", 1, 0, clipX + 66 - 32, clipY + 88, 3);
			drawText(12 + id + " LBS", 1, 0, clipX + 134 - 32, clipY + 88, 3);
			// Bit 2 of value selects the text style.
			drawTextBytes(localizedStrings[129], 1, (value & 4) == 0 ? 0 : 1, 98, clipY + 108, 3);
		}
	}


	private void drawAchievementPopup(int messageId) {
		graphics.setClip(0, 96, 177, 51);
		graphics.setColor(0);
		graphics.fillRect(0, 96, 176, 50);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 96, 177, 50);
		graphics.setClip(6, 84, 32, 31);
		renderer.animate(6, 84, sprites[5], 14, 6, 0);
		graphics.setColor(16777215);
		graphics.drawRect(6, 84, 31, 30);
		graphics.setClip(0, 0, 176, 204);
		renderer.animate(12, 121, sprites[0], 5, 10, 0);
		drawTextBytes(wrapText(localizedStrings[117], 1, 89 + 112, 30), 1, 0, 45, 120, 36);
		
		// Ids from 255 up fall back to string 94.
		if (messageId < 255) {
			drawTextBytes(wrapText(localizedStrings[104 + messageId], 1, 89 + 112, 30), 1, 1, 45, 122, 20);
		} else {
			drawTextBytes(wrapText(localizedStrings[94], 1, 89 + 112, 30), 1, 1, 45, 122, 20);
		}
	}


	/**
	 * Each jackpot owns a two-bit field in achievementBits at bit 2*count. A field still at 0 is
	 * set to 1 once the score reaches that jackpot, and bit count of achievementFlags is raised.
	 * The return value counts flag bits 0 to 6. For example, a score of 120000 reaches the first
	 * three jackpots and sets three flags.
	 */
	private int countAchievements() {
		int count;
		// jackpots are ascending, so stop at the first one not yet reached
		for (count = 0; count < 5 && jackpots[count] <= score; count++) {
			// Only a field still at 0 is moved to 1, so a jackpot is flagged once and fields
			// holding other values keep them.
			if ((achievementBits & 3 << count * 2) == 0x0 << count * 2) {
				achievementBits =
				    (short) (achievementBits & ~(3 << count * 2) | 1 << count * 2);
				achievementFlags = (byte) (achievementFlags | 1 << count);
			}
		}
		// The award under bit 0x1000 and flag 0x40 is given once, only while state & 7 is 0 or 1
		// and after nine attempts or a finish.
		if ((achievementBits & 0x1000) == 0 &&
		    ((state & 7) == 0 || (state & 7) == 1))
			if (attempt >= 9 || finished) {
				achievementFlags = (byte) (achievementFlags | 0x40);
				achievementBits =
				    (short) (achievementBits | 0x1000);
			}
		int total = 0;
		for (int bit = 0; bit < 7; bit++)
			total += achievementFlags >> bit & 1;
		return total;
	}


	private void drawRankPanel() {
		graphics.setClip(0, 96, 176, 85);
		graphics.setColor(0);
		graphics.fillRect(0, 96, 176, 75);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 96, 178, 74);
		drawTextBytes(localizedStrings[243], 1, 0, 8, 102, 20);
		// choice is capped at 3 to fit the four iconIds. choice 3 and up also indexes
		// bonusIndices[choice - 3], so it must stay below 8.
		drawTextBytes(wrapText(localizedStrings[iconIds[Math.min(choice, 3)]], 1, 119, 55), 1, 0, 8, 114, 20);
		if (choice >= 3) {
			int i = choice - 3;
			drawText("\"" + bytesToString(localizedStrings[backgroundTiles[bonusIndices[i] * 6 + 3]]) + "\"", 1, 1, 67, 134, 17);
		}
		graphics.setColor(0);
		graphics.fillRect(0, 171, 176, 9);
		graphics.setColor(16777215);
		graphics.drawLine(0, 180, 176, 180);
		drawText(bytesToString(localizedStrings[32]) + formatIndex(score), 1, 1, 88, 172, 17);
		if (animFrame < 6) {
			graphics.setColor(palette[animFrame]);
		} else {
			graphics.setColor(palette[11 - animFrame]);
		}
		if (menuIndex == 0) {
			graphics.fillRect(60 + 72, 124, 40, 3);
		} else {
			graphics.fillRect(60 + 72, 134, 40, 3);
		}
		drawTextBytes(localizedStrings[248], 1, 0, 60 + 92, 122, 17);
		drawTextBytes(localizedStrings[249], 1, 0, 60 + 92, 132, 17);
		graphics.setClip(60 + 76, 84, 32, 31);
		renderer.animate(60 + 77, 85, sprites[5], 14, choice == 0 ? 0 + avatarIds[1] : 6, 0);
		graphics.setColor(16777215);
		graphics.drawRect(60 + 76, 84, 31, 30);
		graphics.setClip(0, 0, 176, 204);
	}


	private void drawModePanel() {
		graphics.setClip(0, 96, 176, 75);
		graphics.setColor(0);
		graphics.fillRect(0, 96, 176, 75);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 96, 178, 74);
		if (lastResult == 1) {
			drawTextBytes(localizedStrings[251], 1, 0, 67, 102, 17);
			drawTextBytes(localizedStrings[choice == 0 ? 255 : 257], 1, 0, 67, 114, 17);
			drawTextBytes(localizedStrings[253], 1, 0, 67 + 22, 125, 24);
		} else {
			drawTextBytes(localizedStrings[252], 1, 0, 67, 102, 17);
			drawTextBytes(localizedStrings[choice == 0 ? 256 : 258], 1, 0, 67, 114, 17);
			drawTextBytes(localizedStrings[254], 1, 0, 67 + 22, 125, 24);
		}
		// Choices of 3 and up share the last price.
		drawText(" " + formatIndex(prices[(choice < 3 ? choice : 3)]), 1, 1, 67 + 24, 125, 20);
		renderer.animate(152, 120, sprites[1], 10, 21, 0);
		graphics.setClip(0, 0, 176, 204);
	}


	/**
	 * Draws images[6] in horizontal bands, each shifted by a shear in 1/64 pixel units, where + 32
	 * >> 6 rounds. The caller's clip is restored at the end.
	 */
	private void drawLane(int width, int height, int scale) {
		int gameWidth = 176;
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		ballWidth = images[6].getWidth();
		ballAngle = frameOffset;
		ballX = images[6].getHeight() - ballAngle;
		ballY = ballX - height;
		// ballY is a divisor for every band row, so it is kept at least 1.
		if (ballY <= 0)
			ballY = 1;
		baseX = gameWidth / 2;
		baseY = panelY - ballY;
		// For example, width - offsetX = 100 over ballX = 200 gives 32, half a pixel of shift per
		// source row.
		perspectiveStep = (width - offsetX << 6) / ballX;
		baseX -= offsetY * perspectiveStep + 32 >> 6;
		int startY = 0;
		if (panelY < ballY)
			startY = ballY - panelY;
		int stripPerspectiveStep = scale * (ballY - startY) / 35;
		// A step of 0 would never advance the loop.
		if (stripPerspectiveStep <= 0)
			stripPerspectiveStep = 1;
		int i = 0;
		int endY = ballY;
		if (ballY >= clipY + clipHeight - baseY)
			endY = clipY + clipHeight - baseY;
		if (startY <= clipY - baseY)
			startY = clipY - baseY - 1;
		// Rounds down to a multiple of the step, so bands fall on the same grid whatever the clip.
		startY = stripPerspectiveStep * (startY / stripPerspectiveStep);
		graphics.setColor(aimDelay);
		for (;; startY += stripPerspectiveStep) {
			i = startY;
			if (i >= endY)
				break;
			int k = stripPerspectiveStep;
			int q = i * ballX / ballY;
			int m = baseX + (q * perspectiveStep + 32 >> 6);
			// Shortens the last band so it never reads past source row ballX.
			if (q + k > ballX)
				k = ballX - q;
			graphics.drawRegion(images[6], 0, ballAngle + q, ballWidth, k, 0, m, baseY + i, 17);
			if (m - ballWidth / 2 > 0) {
				graphics.fillRect(0, baseY + i, m - ballWidth / 2, k);
			} else if (m + ballWidth / 2 < 176) {
				graphics.fillRect(m + ballWidth / 2, baseY + i, 176 - m + ballWidth / 2, k);
			}
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}


	private void configureView(int id) {
		int levelId = id;
		// Id 0 selects the first settings and every other id the second.
		if (levelId == 0) {
			aimX = 65;
			aimY = 0;
			maxDepth = 1820;
			depthScale = 1820;
			curveAmount = 16;
			bounceCount = 75;
			minSpeed = 8;
			maxSpeed = 1;
			lanes = 14;
			minPos = 320;
			maxPos = 1500;
			frameOffset = 0;
		} else {
			aimX = 65;
			aimY = 1650;
			maxDepth = 1955;
			depthScale = 305;
			curveAmount = 34;
			bounceCount = 75;
			minSpeed = 6;
			maxSpeed = 1;
			lanes = 2;
			minPos = 95;
			maxPos = 209;
			frameOffset = 23;
		}

	}


	/**
	 * Sets originX/originY from values set by configureView and from baseX, baseY, ballX, ballY
	 * and perspectiveStep set by drawLane, so drawLane must run first. Needs
	 * maxDepth != aimY, maxPos != minPos and aimX != 0; both level settings keep these. For level
	 * 0 at depth 910: t = 32/64, pos = 320 + 590 = 910, scaled = 2184000 / 82810 = 26.
	 */
	private void projectPoint(int x, int depth, int height) {
		int t = depth - aimY << 6;
		int range = maxDepth - aimY;
		t = t / range;
		int pos = minPos + (t * (maxPos - minPos) + 32 >> 6);
		int scaled;
		// Keeps the division below from dividing by zero.
		if (pos == 0) {
			scaled = bounceCount;
		} else {
			int numerator = curveAmount * bounceCount * depthScale;
			int denominator = (curveAmount + bounceCount) * pos;
			scaled = numerator / denominator;
		}
		int span = bounceCount - curveAmount;
		int rel = scaled - curveAmount;
		originY = baseY + ballY * rel / span;
		int row = ballX * rel / span;
		int shiftX = (x * scaled << 6) / aimX;
		originX = baseX + (row * perspectiveStep + shiftX + 32 >> 6) + 0;
		int posOffset = pos - minPos;
		// Lift per unit of height runs linearly from minSpeed at minPos to maxSpeed at maxPos.
		int lift = (maxSpeed - minSpeed) * posOffset / (maxPos - minPos) + minSpeed;
		originY -= height * lift;
	}

	/**
	 * barHeight and frameCount start at -1 and are read from sprites[1] on first use.
	 */
	private void drawMeter(int progress, boolean showScore, boolean active) {
		if (this.barHeight < 0) {
			renderer.data = sprites[1];
			renderer.setFrame(9);
			renderer.seekPart(0);
			this.barHeight = renderer.regionHeight;
		}
		if (showScore && bonusEnabled) {
			if (frameCount < 0) {
				renderer.data = sprites[1];
				renderer.setFrame(11);
				frameCount = renderer.getLength() - 1;
			}
			graphics.setClip(0, 0, 176, 204);
			// The score animation advances only on even frames and wraps before frameCount, so it
			// shows frames 0 to length - 2.
			if (active && animating2 & ((frameCounter & 1) == 0)) {
				animTick++;
				if (animTick >= frameCount)
					animTick = 0;
			}
			renderer.animate(7, 71, sprites[1], 10, 11, animTick);
		} else {
			if (active && animating3) {
				graphics.setClip(7, 71, 176, barHeight);
			} else {
				// Part 9 is cut short by progress pixels and part 10 fills the bottom progress
				// pixels beneath it.
				graphics.setClip(7, 71, 176, barHeight - progress);
			}
			renderer.animate(7, 71, sprites[1], 10, 9, 0);
			if (!active || !animating3) {
				graphics.setClip(7, 71 + barHeight - progress, 176, progress);
				renderer.animate(7, 71, sprites[1], 10, 10, 0);
			}
		}
		// The hint tag shows only while bit 0x4000 of achievementBits is clear and state & 7 is 0
		// or 1.
		if (!showScore && (achievementBits & 0x4000) == 0 &&
				((state & 7) == 0 || (state & 7) == 1)) {
			drawRightTag(30, 75, "5");
			graphics.setColor(13631552);
			graphics.drawLine(30 + 7, 62, 30, 62);
			graphics.drawLine(30, 62, 30 - 16, 62 + 17);
			renderer.animate(50, 56, sprites[1], 10, 20, 0);
		}
	}

	private void drawRightTag(int x, int y, String text) {
		graphics.setClip(0, 0, 176, 204);
		// animFrame cycles 0 to 11 and is shared with the panels. The colour climbs palette 0 to 5
		// and falls back, so palette needs six entries.
		if (animating2 & animating3) {
			animFrame++;
			animFrame = animFrame % 12;
		}
		if (animFrame < 6) {
			graphics.setColor(palette[animFrame]);
		} else {
			graphics.setColor(palette[11 - animFrame]);
		}
		for (int i = 0; i < 16; i++) {
			// Sixteen vertical lines growing by two pixels each form the arrow head.
			graphics.drawLine(x + i, y + 16 - i, x + i, y + 16 + i);
		}
		graphics.fillRect(x + 16, y + 7, 24, 18);
		graphics.setColor(16777215);
		int i;
		for (i = 0; i < arrowPolygon.length - 1; i++) {
			graphics.drawLine(x + arrowPolygon[i][0], y + arrowPolygon[i][1], x + arrowPolygon[(i + 1)][0], y + arrowPolygon[(i + 1)][1]);
		}
		// Joins the last vertex back to the first to close the outline.
		graphics.drawLine(x + arrowPolygon[i][0], y + arrowPolygon[i][1], x + arrowPolygon[0][0], y + arrowPolygon[0][1]);
		drawText(text, 2, 3, x + 16 + 24, y - 1 + 16, 5);
	}


	/**
	 * Mirrors drawRightTag across x, so the arrow points the other way.
	 */
	private void drawLeftTag(int x, int y, String text) {
		graphics.setClip(0, 0, 176, 204);
		if (animating2 & animating3) {
			animFrame++;
			animFrame = animFrame % 12;
		}
		if (animFrame < 6) {
			graphics.setColor(palette[animFrame]);
		} else {
			graphics.setColor(palette[11 - animFrame]);
		}
		for (int i = 0; i < 16; i++) {
			graphics.drawLine(x - i, y + 16 - i, x - i, y + 16 + i);
		}
		graphics.fillRect(x - 16 - 24, y + 7, 25, 18);
		graphics.setColor(16777215);
		int i;
		for (i = 0; i < arrowPolygon.length - 1; i++) {
			graphics.drawLine(x - arrowPolygon[i][0], y + arrowPolygon[i][1], x - arrowPolygon[(i + 1)][0], y + arrowPolygon[(i + 1)][1]);
		}
		graphics.drawLine(x - arrowPolygon[i][0], y + arrowPolygon[i][1], x - arrowPolygon[0][0], y + arrowPolygon[0][1]);
		drawText(text, 2, 3, x - 16 - 24, y - 1 + 16, 5);
	}


    /**
     * Example: level 2 gives 24 for kind 0 and 15 for kind 1.
     */
    private static int computeSpacing(int level, int kind) {
        return (level + 1) * charWidths[kind];
    }


    /**
     * Arguments pass through by position: item count, first string index, selection type, header,
     * selected row, full redraw and selection changed.
     */
    private void drawMenuItems(int index, int selectionType, int selectedIndex, int headerIndex, int scrollOffset, boolean redrawAll, boolean scrollChanged) {
        drawMenuItemsLayout(index, selectionType, selectedIndex, headerIndex, scrollOffset, redrawAll, scrollChanged, null, null);
    }


    /**
     * The screen is 176 by 204. Rows are centered at x 88 and start at y 140, 12 pixels apart. A
     * secondLayout entry of 127 draws that row through drawPanel.
     */
    private void drawMenuItemsLayout(int itemCount, int firstIndex, int selectionType, int headerIndex, int scrollOffset, boolean redrawAll, boolean scrollChanged, int[] secondLayout, int[] layoutMap) {
        int x = 88;
        int y = 140;

        // Without a full redraw or selection change, only panel rows are repainted, and only while
        // both blink flags are set.
        if (!redrawAll && !scrollChanged) {
            if (AppContext.animating2 && AppContext.animating3 && secondLayout != null && secondLayout[firstIndex + scrollOffset] != 127) {
                for (int elementIndex = 0; elementIndex < itemCount; ++elementIndex) {
                    if (secondLayout[firstIndex + elementIndex] == 127) {
                        this.drawPanel(localizedStrings[secondLayout[firstIndex + elementIndex]], x, y + elementIndex * 12, false, 17);
                    }
                }
            }
        } else {
            graphics.setClip(0, 0, 176, 204);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 204);
            graphics.drawImage(images[4], 88, 204, 33);
            this.animateSpinner();

            if (headerIndex > 0) {
                drawTextBytes(localizedStrings[headerIndex], 1, 0, 88, 128, 17);
            }

            for (int elementIndex = 0; elementIndex < itemCount; ++elementIndex) {
                if (secondLayout == null) {
                    drawTextBytes(localizedStrings[firstIndex + elementIndex], 0, 0, x, y + elementIndex * 12, 17);
                } else if (secondLayout[firstIndex + elementIndex] == 127) {
                    this.drawPanel(localizedStrings[secondLayout[firstIndex + elementIndex]], x, y + elementIndex * 12, false, 17);
                } else {
                    drawTextBytes(localizedStrings[secondLayout[firstIndex + elementIndex]], 0, 0, x, y + elementIndex * 12, 17);
                }
            }

            // Bit 0 is added with a header and bit 2 when selectionType is non-negative.
            int borderFlags = 2;
            if (headerIndex > 0) {
                borderFlags = 3;
            }

            if (selectionType >= 0) {
                borderFlags |= 4;
                if (redrawAll) {
                    if (layoutMap == null) {
                        // The track is set only on a full redraw; layoutMap, when given, maps the
                        // row to a track.
                        AppContext.this.setTrack(selectionType + scrollOffset, true);
                    } else {
                        AppContext.this.setTrack(layoutMap[selectionType + scrollOffset], true);
                    }
                }
            }

            AppContext.this.drawBorders(borderFlags);
        }

        // The pulse bar and the selected row's text are redrawn only while both blink flags are
        // set.
        if (AppContext.animating2 && AppContext.animating3) {
            if (secondLayout == null) {
                AppContext.this.drawSelectionBar(localizedStrings[firstIndex + scrollOffset], 140 + scrollOffset * 12);
                drawTextBytes(localizedStrings[firstIndex + scrollOffset], 0, 0, x, y + scrollOffset * 12, 17);
            } else if (secondLayout[firstIndex + scrollOffset] == 127) {
                this.drawPanel(localizedStrings[secondLayout[firstIndex + scrollOffset]], x, y + scrollOffset * 12, true, 17);
            } else {
                AppContext.this.drawSelectionBar(localizedStrings[secondLayout[firstIndex + scrollOffset]], 140 + scrollOffset * 12);
                drawTextBytes(localizedStrings[secondLayout[firstIndex + scrollOffset]], 0, 0, x, y + scrollOffset * 12, 17);
            }

            if (selectionType >= 0) {
                int leftRightBorderFlags;
                if (headerIndex > 0) {
                    leftRightBorderFlags = 7;
                } else {
                    leftRightBorderFlags = 6;
                }

                this.drawBorders(leftRightBorderFlags);
            }
        }

    }


    /**
     * Keys 1 and 2 move the selection with wraparound. Key 5 or 14 finishes with menuIndex on the
     * chosen row. Key 13 sets menuIndex to -1, but only when selectionType is positive. Returns
     * true when done; otherwise the menu is redrawn.
     */
    private boolean handleSelectionInput(int selectionCount, int firstIndex, int selectionType, int headerIndex, boolean scrollChanged) {
        boolean indexChanged = false;
        if (keyStates[1] < 0) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = selectionCount - 1;
            }

            if (selectionType > 0) {
                this.setTrack(selectionType + this.menuIndex, true);
            }

            indexChanged = true;
        } else if (keyStates[2] < 0) {
            ++this.menuIndex;
            if (this.menuIndex >= selectionCount) {
                this.menuIndex = 0;
            }

            if (selectionType > 0) {
                this.setTrack(selectionType + this.menuIndex, true);
            }

            indexChanged = true;
        } else if (keyStates[5] < 0 || keyStates[14] < 0) {
            return true;
        }

        if (keyStates[13] < 0 && selectionType > 0) {
            this.menuIndex = -1;
            return true;
        } else {
            // scrollChanged is passed as the full-redraw flag and indexChanged as the
            // selection-changed flag.
            this.drawMenuItems(selectionCount, firstIndex, selectionType, headerIndex, this.menuIndex, scrollChanged, indexChanged);
            return false;
        }
    }


    private void drawItemMarker(int selectionType, int righttype) {
        // The y position follows menu row selectionType at 140 plus 12 per row, shifted by 12 or
        // -2. Example: row 1 with righttype 0 gives y 164.
        this.renderer.animate(136, 204 - 64 + (righttype == 0 ? 12 : -2) + selectionType * 12, this.sprites[0], 5, righttype, 0);
    }


    /**
     * The upper arrow is hidden on the first entry and the lower one on the last.
     */
    private void drawScrollArrows(int selectionCount) {
        if (this.menuIndex > 0) {
            this.renderer.animate(88, 132, this.sprites[1], 10, 14, 0);
        }

        if (this.menuIndex < selectionCount - 1) {
            this.renderer.animate(88, 175, this.sprites[1], 10, 15, 0);
        }

    }


    /**
     * Two-entry variant over yesNoItems: the index flips between 0 and 1, and key 13 always sets -1
     * here.
     */
    private boolean runConfirmDialog(int selectionType, boolean redrawAll) {
        boolean animatePulse = false;
        if (AppContext.keyStates[1] < 0) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = 1;
            }

            animatePulse = true;
        } else if (AppContext.keyStates[2] < 0) {
            ++this.menuIndex;
            if (this.menuIndex > 1) {
                this.menuIndex = 0;
            }

            animatePulse = true;
        } else {
            if (AppContext.keyStates[5] < 0 || AppContext.keyStates[14] < 0) {
                return true;
            }

            if (AppContext.keyStates[13] < 0) {
                this.menuIndex = -1;
                return true;
            }
        }

        this.drawMenu(selectionType, AppContext.yesNoItems, this.menuIndex, animatePulse || redrawAll);
        return false;
    }


    private int drawSelectionBar(byte[] scoreText, int y) {
        return this.drawPulseBar(measureTextWidth(scoreText, 0, 0), y);
    }


    /**
     * Draws a 4-pixel bar centered across 176 pixels and returns its padded width. Example: text
     * 50 wide gives width 56 at x 60.
     */
    private int drawPulseBar(int width, int y) {
        int panelPadding = 6;
        // The palette is walked forward and then backward over a 12-step cycle.
        if (this.animFrame < 6) {
            graphics.setColor(this.palette[this.animFrame]);
        } else {
            // Frames 6-11 map to entries 5 down to 0, so each end color shows twice. The palette
            // needs six entries.
            graphics.setColor(this.palette[11 - this.animFrame]);
        }

        width += panelPadding;
        y += 0;
        graphics.fillRect((176 - width) / 2, y, width, 4);
        // The cycle advances only while both blink flags are set.
        if (AppContext.animating2 && AppContext.animating3) {
            ++this.animFrame;
            this.animFrame %= 12;
        }

        return width;
    }


    /**
     * Multi-tap entry. A key different from the last one (menuValues[1]) appends anycharacter, or
     * replaces the last character once the name holds 8. Repeating the same key steps the last
     * character from anycharacter up to endcharacter, then to the key's digit, then back. Example
     * for key 2 with 'A' to 'C': A, B, C, 2, A. A repeat needs a non-empty name.
     */
    private String typeKey(int letterIndex, String name, char anycharacter, char endcharacter) {
        int nameLength = name.length();
        char newCharacter = (char) (letterIndex + '0');
        String newName;
        if (this.menuValues[1] != letterIndex) {
            if (nameLength < 8) {
                newName = name + anycharacter;
            } else {
                newName = name.substring(0, nameLength - 1) + anycharacter;
            }

            this.menuValues[1] = letterIndex;
        } else if (anycharacter != endcharacter) {
            char finalCharacter = name.charAt(nameLength - 1);
            if (finalCharacter == endcharacter) {
                finalCharacter = newCharacter;
            } else if (finalCharacter == newCharacter) {
                finalCharacter = anycharacter;
            } else {
                ++finalCharacter;
            }

            newName = name.substring(0, nameLength - 1) + finalCharacter;
        } else {
            newName = name;
        }

        // Every press resets deadline to 30 and sets menuValues[0] to 1.
        this.deadline = 30L;
        this.menuValues[0] = 1;
        return newName;
    }


    private void startShake(boolean x, boolean y, int amp) {
        this.shakeX = x;
        this.shakeY = y;
        this.animAmplitude = amp;
        this.shakeFrame = 0;
        this.shaking = true;
    }


    private void stopShake() {
        // translate is relative, so negating the current origin returns it to 0,0 however many
        // shake steps ran.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        this.shakeFrame = -1;
        this.shaking = false;
    }


    /**
     * Screen shake lasts up to six frames, and each frame translates the origin again, so offsets
     * accumulate. The amplitude drops by one every third frame; odd frames negate X and even
     * frames negate Y. Example with amplitude 4 on both axes: (-4, 4), then (4, -4), then (-3, 3).
     */
    private void updateShake() {
        // The seventh call after startShake ends the shake. While no shake is active, every
        // call runs stopShake.
        if (this.shaking && this.shakeFrame <= 5) {
            ++this.shakeFrame;
            int deltaX = 0;
            int deltaY = 0;
            if (this.shakeX) {
                deltaX = this.animAmplitude - this.shakeFrame / 3;
            }

            if (this.shakeY) {
                deltaY = this.animAmplitude - this.shakeFrame / 3;
            }

            if ((this.shakeFrame & 1) == 1) {
                deltaX *= -1;
            } else {
                deltaY *= -1;
            }

            graphics.translate(deltaX, deltaY);
        } else {
            this.stopShake();
        }

    }


    private static void initLocale() {
        try {
            String localeTag = System.getProperty("microedition.locale");
            // For a five-character tag such as "de-DE" this keeps "de". A null property or a tag
            // under five characters throws and falls back to EN.
            localeTag = localeTag.substring(localeTag.length() - 5, localeTag.length() - 3);
            localeTag = localeTag.toUpperCase();
            AppContext.setLocale(localeTag);
        } catch (Exception e) {
            AppContext.setLocale("EN");
        }

    }


    private static void setLocale(String localeTag) {
        locale = localeTag;
        // An unmatched code keeps textFiles[0].
        textPackPath = textFiles[0];

        for (int index = 0; index < 6; ++index) {
            if (localeTag.compareTo(languageCodes[index]) == 0) {
                textPackPath = textFiles[index];
            }
        }

    }


    private void loadTextPack(int packIndex) {
        MBowMIDlet.openResource(textPackPath);
        MBowMIDlet.seekEntry(packIndex);

        try {
            // A pack entry starts with a little-endian 16-bit count. Each string follows as a
            // 16-bit length and then its bytes.
            short entryCount = (short) (MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8);
            int index;
            if (AppContext.localizedStrings != null) {
                for (index = 0; index < this.textCount; ++index) {
                    AppContext.localizedStrings[index] = null;
                }

                // The old table is released before the new one is allocated.
                AppContext.localizedStrings = null;
            }

            this.textCount = entryCount;
            if (AppContext.localizedStrings != null) {
                AppContext.localizedStrings = null;
            }

            AppContext.localizedStrings = new byte[this.textCount][];

            for (index = 0; index < this.textCount; ++index) {
                short entryLength = (short) (MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8);
                if (AppContext.localizedStrings[index] != null) {
                    AppContext.localizedStrings[index] = null;
                }

                AppContext.localizedStrings[index] = new byte[entryLength];
                MBowMIDlet.readBytes(AppContext.localizedStrings[index], 0, entryLength);
            }
        } catch (Exception e) {
        }

        // A read failure above is swallowed: strings read so far stay, and later slots stay null.
        System.gc();
    }


    // Packs A-Z as 0-25, digits as 27-36 and everything else as 26 (space).
    private static byte[] encodeName(String name) {
        // Always returns exactly 8 bytes: longer names are cut and shorter ones padded with 26.
        // Example: "AB1" gives 0, 1, 28, then five 26s.
        byte[] data = new byte[8];
        int nameLength = name.length();

        for (int index = 0; index < 8; ++index) {
            if (index < nameLength) {
                char currentCharacter = name.charAt(index);
                byte encodedCharacter;
                if (currentCharacter >= 'A' && currentCharacter <= 'Z') {
                    encodedCharacter = (byte) (currentCharacter - 65);
                } else if (currentCharacter == ' ') {
                    encodedCharacter = 26;
                } else if (currentCharacter >= '0' && currentCharacter <= '9') {
                    encodedCharacter = (byte) (27 + currentCharacter - 48);
                } else {
                    encodedCharacter = 26;
                }

                data[index] = encodedCharacter;
            } else {
                data[index] = 26;
            }
        }

        return data;
    }


    /**
     * Bytes outside 0-37 become spaces, and trim drops padding, so leading or trailing spaces do
     * not survive a round trip. Example: 27 decodes to '0' and 36 to '9'.
     */
    private static String decodeName(byte[] data) {
        String name = new String();
        int dataLength = data.length;

        for (int index = 0; index < 8 && index < dataLength; ++index) {
            byte encodedCharacter = data[index];
            char decodedCharacter;
            if (encodedCharacter >= 0 && encodedCharacter <= 37) {
                if (encodedCharacter >= 0 && encodedCharacter < 26) {
                    decodedCharacter = (char) (65 + encodedCharacter);
                } else if (encodedCharacter == 26) {
                    decodedCharacter = ' ';
                } else {
                    decodedCharacter = (char) (48 + (encodedCharacter - 26 - 1));
                }
            } else {
                decodedCharacter = ' ';
            }

            name = name + decodedCharacter;
        }

        return name.trim();
    }


    /**
     * Saves or loads one 152-byte record in the "MidnightBowling" store, which is created on first
     * open. Layout: 0 language, 1 volume, 2 flag, 3-42 ten big-endian scores, 43-122 ten 8-byte
     * names, 123-132 frameData, 133-140 player name, 141 avatar, 142-145 score, 146-148 tile bits,
     * 149-150 achievement bits, 151 achievement flags. Returns false when nothing usable was read
     * or the store fails.
     */
    private boolean syncRecordStore(boolean save) {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("MidnightBowling", true);
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            byte[] nameBytes;
            int index;
            int dataLength;
            byte[] data;
            int letterIndex;
            if (save) {
                data = new byte[152];
                data[0] = this.languageIndex;
                data[1] = (byte) MBowMIDlet.volume;
                data[2] = (byte) (vibrationOn ? 1 : 0);

                for (letterIndex = 0; letterIndex < 10; ++letterIndex) {
                    data[3 + letterIndex * 4] = (byte) (this.highScores[letterIndex] >>> 24);
                    data[3 + letterIndex * 4 + 1] = (byte) (this.highScores[letterIndex] >>> 16);
                    data[3 + letterIndex * 4 + 2] = (byte) (this.highScores[letterIndex] >>> 8);
                    data[3 + letterIndex * 4 + 3] = (byte) (this.highScores[letterIndex] & 255);
                    nameBytes = AppContext.encodeName(this.highScoreNames[letterIndex]);
                    dataLength = nameBytes.length;

                    for (index = 0; index < 8; ++index) {
                        if (index < dataLength) {
                            data[43 + letterIndex * 8 + index] = nameBytes[index];
                        } else {
                            data[43 + letterIndex * 8 + index] = 26;
                        }
                    }
                }

                for (letterIndex = 0; letterIndex < 10; ++letterIndex) {
                    data[123 + letterIndex] = this.frameData[letterIndex];
                }

                nameBytes = AppContext.encodeName(this.playerName);
                dataLength = nameBytes.length;

                for (index = 0; index < 8; ++index) {
                    if (index < dataLength) {
                        data[133 + index] = nameBytes[index];
                    } else {
                        data[133 + index] = -1;
                    }
                }

                data[141] = (byte) this.avatarIndex;
                letterIndex = 0;

                // Eleven 2-bit values packed into three bytes.
                for (index = 0; index < 11; ++index) {
                    // Example: tileData[0]=1 and tileData[1]=2 pack to 1 | 2<<2 = 9.
                    letterIndex |= (this.tileData[index] & 3) << index * 2;
                }

                data[146] = (byte) (letterIndex & 255);
                data[147] = (byte) (letterIndex >> 8 & 255);
                data[148] = (byte) (letterIndex >> 16 & 255);
                // Stored low byte first, the reverse of the score byte order.
                data[149] = (byte) (AppContext.achievementBits & 255);
                data[150] = (byte) (AppContext.achievementBits >> 8 & 255);
                data[151] = AppContext.achievementFlags;
                // Clamped before writing, so the stored score never exceeds 999999999.
                if (this.score > 999999999) {
                    this.score = 999999999;
                }

                data[142] = (byte) (this.score >>> 24);
                data[143] = (byte) (this.score >>> 16);
                data[144] = (byte) (this.score >>> 8);
                data[145] = (byte) (this.score & 255);
                // Only the first record is ever written; later saves overwrite it.
                if (enumeration.hasNextElement()) {
                    recordStore.setRecord(enumeration.nextRecordId(), data, 0, data.length);
                } else {
                    recordStore.addRecord(data, 0, data.length);
                }
            } else {
                try {
                    // On an empty store nextRecordId throws InvalidRecordIDException, which is
                    // reported as false.
                    data = recordStore.getRecord(enumeration.nextRecordId());
                    // Shorter records are rejected whole, so no field is half-loaded.
                    if (data.length < 152) {
                        return false;
                    }

                    this.languageIndex = data[0];
                    MBowMIDlet.volume = data[1] & 255;
                    vibrationOn = data[2] == 1;

                    for (letterIndex = 0; letterIndex < 10; ++letterIndex) {
                        this.highScores[letterIndex] = (data[3 + letterIndex * 4] & 255) << 24;
                        this.highScores[letterIndex] |= (data[3 + letterIndex * 4 + 1] & 255) << 16;
                        this.highScores[letterIndex] |= (data[3 + letterIndex * 4 + 2] & 255) << 8;
                        this.highScores[letterIndex] |= data[3 + letterIndex * 4 + 3] & 255;
                        nameBytes = new byte[8];

                        for (index = 0; index < 8; ++index) {
                            nameBytes[index] = data[43 + letterIndex * 8 + index];
                        }

                        this.highScoreNames[letterIndex] = AppContext.decodeName(nameBytes);
                    }

                    for (letterIndex = 0; letterIndex < 10; ++letterIndex) {
                        this.frameData[letterIndex] = data[123 + letterIndex];
                    }

                    nameBytes = new byte[8];

                    // Copying stops at the first negative byte; slots after it stay 0.
                    for (index = 0; index < 8 && data[133 + index] >= 0; ++index) {
                        nameBytes[index] = data[133 + index];
                    }

                    this.playerName = AppContext.decodeName(nameBytes);
                    this.avatarIndex = data[141];
                    this.score = (data[142] & 255) << 24;
                    this.score |= (data[143] & 255) << 16;
                    this.score |= (data[144] & 255) << 8;
                    this.score |= data[145] & 255;
                    letterIndex = 0 | ((data[146] & 255) | (data[147] & 255) << 8 | (data[148] & 255) << 16);

                    for (index = 0; index < 11; ++index) {
                        this.tileData[index] = (byte) (letterIndex >> index * 2 & 3);
                    }

                    AppContext.achievementBits = (short) (data[149] & 255);
                    AppContext.achievementBits = (short) (AppContext.achievementBits | (data[150] & 255) << 8);
                    AppContext.achievementFlags = data[151];
                    MBowMIDlet.setVolume(MBowMIDlet.volume);
                    // Re-selects the text pack from the stored index, which must lie within 0-5.
                    AppContext.setLocale(languageCodes[this.languageIndex]);
                } catch (InvalidRecordIDException e) {
                    enumeration.reset();
                    return false;
                }
            }
        } catch (RecordStoreException e) {
            return false;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        System.gc();
        return true;
    }


    /**
     * params sets the width of each filled cell and steps its height. delay and timeScale set the
     * horizontal and vertical spacing between cells. These must be set before the header load,
     * which derives the area size from the spacing.
     */
    private void startCellAnimation(int animationIndex, int x, int y, int params, int steps, int delay, int timeScale) {
        this.animX = x;
        this.animY = y;
        this.animCellW = params;
        this.accel = steps;
        this.animStepX = delay;
        this.animStepY = timeScale;
        this.loadAnimationHeader(animationIndex);
    }


    /**
     * Reads three little-endian 16-bit header values: frame count, column count and row count.
     * animStepX and animStepY must already be set; for example, 10 columns at step 2 give
     * animWidth 20.
     */
    private void loadAnimationHeader(int headerOffset) {
        this.animPos = 0;
        this.animDone = false;
        this.animDataPos = headerOffset;
        this.actionTimer = this.animData2[this.animDataPos++] & 255;
        this.actionTimer |= (this.animData2[this.animDataPos++] & 255) << 8;
        this.animCols = this.animData2[this.animDataPos++] & 255;
        this.animCols |= (this.animData2[this.animDataPos++] & 255) << 8;
        this.actionCount = this.animData2[this.animDataPos++] & 255;
        this.actionCount |= (this.animData2[this.animDataPos++] & 255) << 8;
        this.animWidth = this.animCols * this.animStepX;
        this.animHeight = this.actionCount * this.animStepY;
    }


    /**
     * Each call consumes one frame from animData2 at animDataPos, so frames must be played in
     * order. Type 1 fills every cell with one palette color. Type 2 paints runs row by row. Type 3
     * jumps ahead and paints single cells, leaving the others as they were. Any other type draws
     * nothing but still counts as a frame.
     */
    private void playAnimationFrame() {
        graphics.setClip(this.animX, this.animY, this.animWidth, this.animHeight);
        int rowIndex;
        int columnIndex;
        int totalCells;
        // Once past the last frame, animPos is stepped back, so the increment below leaves it at
        // the frame count.
        if (this.animPos >= this.actionTimer) {
            this.animDone = true;
            --this.animPos;
        }

        int animationType = this.animData2[this.animDataPos++] & 255;
        switch (animationType) {
            case 1:
                graphics.setColor(this.animColors[this.animData2[this.animDataPos++]]);

                for (rowIndex = 0; rowIndex < this.actionCount; ++rowIndex) {
                    for (columnIndex = 0; columnIndex < this.animCols; ++columnIndex) {
                        graphics.fillRect(this.animX + columnIndex * this.animStepX, this.animY + rowIndex * this.animStepY, this.animCellW, this.accel);
                    }
                }
                break;
            case 2:
                // Run-length data: the top two bits pick the color, the low six give the run length.
                totalCells = (this.animData2[this.animDataPos++] & 255) | (this.animData2[this.animDataPos++] & 255) << 8;
                columnIndex = 0;
                rowIndex = 0;

                while (totalCells-- > 0) {
                    this.animColorIndex = this.animData2[this.animDataPos++] & 255;
                    // Example: byte 133 gives color 2 with a run of 5 cells. A run of 0 paints
                    // nothing.
                    graphics.setColor(this.animColors[this.animColorIndex >> 6]);
                    int packedCount = this.animColorIndex & 63;

                    while (packedCount-- > 0) {
                        graphics.fillRect(this.animX + columnIndex * this.animStepX, this.animY + rowIndex * this.animStepY, this.animCellW, this.accel);
                        ++columnIndex;
                        if (columnIndex >= this.animCols) {
                            columnIndex = 0;
                            ++rowIndex;
                        }
                    }
                }
                break;
            case 3:
                totalCells = (this.animData2[this.animDataPos++] & 255) | (this.animData2[this.animDataPos++] & 255) << 8;
                rowIndex = 0;

                for (columnIndex = 0; totalCells-- > 0; graphics.fillRect(this.animX + columnIndex * this.animStepX, this.animY + rowIndex * this.animStepY, this.animCellW, this.accel)) {
                    this.animColorIndex = this.animData2[this.animDataPos++] & 255;
                    graphics.setColor(this.animColors[this.animColorIndex >> 6]);
                    // The low six bits are a skip from the previous cell, applied before the fill
                    // in the loop header. A skip past the row end wraps at most one row.
                    columnIndex += this.animColorIndex & 63;
                    if (columnIndex >= this.animCols) {
                        columnIndex -= this.animCols;
                        ++rowIndex;
                    }
                }
                break;
            default:
                break;
        }

        ++this.animPos;
        if (this.animPos >= this.actionTimer) {
            this.animDone = true;
        }

    }


    /** Runs one frame of the in-game pause menu and of the screens opened from it. */
    private void updatePauseMenu() {
        switch (state2) {
            // Falls through into case 88, so the menu is handled and drawn in the same frame it is
            // entered.
            case 87:
                // Enter the menu: start the slide-in and stop the sound
                menuValues[18] = 102;
                menuIndex = 0;
                // Restores the track and loop flag that case 89 hands back to playMusic on
                // leaving.
                if (pausedTrack == -1 || currentTrack != -1) {
                    pausedTrack = currentTrack;
                    pausedTrackLoops = holdAtEnd;
                }
                MBowMIDlet.stopSound();
                setTrack(-1, false);
                clearKeys();
                state2 = 88;
                needsRedraw = true;
            case 88: {
                if (justShown) {
                    menuIndex = 0;
                }
                if (keyStates[1] < 0) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 6;
                    }
                    // Item 4 is only offered in modes 0 to 2
                    if (menuIndex == 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                        menuIndex--;
                    }
                    needsRedraw = true;
                } else if (keyStates[2] < 0) {
                    menuIndex++;
                    if (menuIndex >= 7) {
                        menuIndex = 0;
                    }
                    if (menuIndex == 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                        menuIndex++;
                    }
                    needsRedraw = true;
                } else if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                    // keyStates[13] leaves through case 89 with item 0, the same path as choosing
                    // the first item.
                    if (keyStates[13] < 0) {
                        menuIndex = 0;
                        state2 = 89;
                        break;
                    }
                    if (menuIndex == 1) {
                        if (keyStates[3] < 0) {
                            // Volume moves in steps of 33 and stays in {0, 33, 66, 99}, so its
                            // label index 28 + volume / 33 is 28 to 31. Going down from 0 wraps to
                            // 99.
                            MBowMIDlet.volume -= 33;
                            if (MBowMIDlet.volume < 0) {
                                MBowMIDlet.volume = 99;
                            }
                            MBowMIDlet.setVolume(MBowMIDlet.volume);
                            if (MBowMIDlet.volume == 0) {
                                MBowMIDlet.stopSound();
                            }
                            needsRedraw = true;
                        } else if (keyStates[4] < 0) {
                            // 99 + 33 = 132 wraps to 0, and the sound is stopped.
                            MBowMIDlet.volume += 33;
                            if (MBowMIDlet.volume > 99) {
                                MBowMIDlet.volume = 0;
                                MBowMIDlet.stopSound();
                            }
                            MBowMIDlet.setVolume(MBowMIDlet.volume);
                            needsRedraw = true;
                        }
                    } else if (menuIndex == 2 && (keyStates[3] < 0 || keyStates[4] < 0)) {
                        vibrationOn = !vibrationOn;
                        vibrate(200);
                        needsRedraw = true;
                    }
                } else {
                    // Only items 1 and 2 change a setting in place. Every other item is acted on
                    // in case 89.
                    switch (menuIndex) {
                        case 1:
                            MBowMIDlet.volume += 33;
                            if (MBowMIDlet.volume > 99) {
                                MBowMIDlet.volume = 0;
                                MBowMIDlet.stopSound();
                            }
                            MBowMIDlet.setVolume(MBowMIDlet.volume);
                            needsRedraw = true;
                            break;
                        case 2:
                            vibrationOn = !vibrationOn;
                            vibrate(200);
                            needsRedraw = true;
                            break;
                        case 4:
                            state2 = 89;
                            break;
                        default:
                            state2 = 89;
                            break;
                    }
                }
                // Slide the menu panel into place
                if (menuValues[18] > 0) {
                    menuValues[18] -= 10;
                    needsRedraw = true;
                } else if (menuValues[18] < 0) {
                    menuValues[18] = 0;
                    needsRedraw = true;
                }
                graphics.setClip(0, menuValues[18], 176, (102 - menuValues[18]) * 2);
                graphics.setColor(0);
                graphics.fillRect(0, menuValues[18], 176, (102 - menuValues[18]) * 2);
                drawBackground();
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(0);
                graphics.fillRect(0, 194, 176, 10);
                drawText(new StringBuffer().append(bytesToString(localizedStrings[32])).append(formatIndex(score)).toString(), 1, 1, 88, 194, 33);
                drawBorders(3);
                graphics.setClip(20, 47, 137, 111);
                graphics.setColor(0);
                graphics.fillRect(20, 47, 136, 110);
                graphics.setColor(16777215);
                graphics.drawRect(20, 47, 136, 110);
                // Highlight bar behind the selected item, its colour pulsing over 12 frames
                graphics.setColor(palette[animFrame < 6 ? animFrame : 11 - animFrame]);
                int row;
                // With item 4 hidden, items 5 and 6 move up one row, to rows 4 and 5.
                if (menuIndex > 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                    row = menuIndex - 1;
                } else {
                    row = menuIndex;
                }
                graphics.fillRect(21, 61 + row * 12, 135, 4);
                drawTextBytes(localizedStrings[21], 0, 0, 88, 61, 17);
                drawText(new StringBuffer().append(bytesToString(localizedStrings[22])).append(" ").append(bytesToString(localizedStrings[28 + MBowMIDlet.volume / 33]))
                        .toString(), 0, 0, 88, 73, 17);
                drawText(new StringBuffer().append(bytesToString(localizedStrings[23])).append(" ").append(bytesToString(localizedStrings[vibrationOn ? 6 : 7])).toString(), 0, 0,
                        88, 85, 17);
                // With item 4 hidden, row n shows the text of item n + 1, and row 6 stays empty.
                for (int item = 3; item < 7; item++) {
                    if (item >= 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                        if (item + 1 < 7) {
                            drawTextBytes(localizedStrings[21 + item + 1], 0, 0, 88, 61 + item * 12, 17);
                        }
                    } else {
                        drawTextBytes(localizedStrings[21 + item], 0, 0, 88, 61 + item * 12, 17);
                    }
                }
                if (animating2) {
                    animFrame++;
                    animFrame %= 12;
                    graphics.setColor(palette[animFrame < 6 ? animFrame : 11 - animFrame]);
                    if (menuIndex > 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                        row = menuIndex - 1;
                    } else {
                        row = menuIndex;
                    }
                    graphics.fillRect(21, 61 + row * 12, 135, 4);
                    // Redraw the selected item over the new bar
                    if (menuIndex > 2) {
                        if (menuIndex > 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                            drawTextBytes(localizedStrings[21 + menuIndex], 0, 0, 88, 61 + (menuIndex - 1) * 12, 17);
                            // These breaks leave the whole case 88, not only the if.
                            break;
                        }
                        drawTextBytes(localizedStrings[21 + menuIndex], 0, 0, 88, 61 + menuIndex * 12, 17);
                        break;
                    }
                    if (menuIndex == 1) {
                        drawText(new StringBuffer().append(bytesToString(localizedStrings[22])).append(" ").append(bytesToString(localizedStrings[28 + MBowMIDlet.volume / 33]))
                                .toString(), 0, 0, 88, 73, 17);
                        break;
                    }
                    if (menuIndex == 2) {
                        drawText(new StringBuffer().append(bytesToString(localizedStrings[23])).append(" ").append(bytesToString(localizedStrings[vibrationOn ? 6 : 7])).toString(),
                                0, 0, 88, 85, 17);
                        break;
                    }
                    drawTextBytes(localizedStrings[21], 0, 0, 88, 61, 17);
                }
                break;
            }
            case 89: {
                // Leave the menu for the chosen item
                switch (menuIndex) {
                    case 0:
                        // Returns to the screen saved in returnState and restarts the track it was
                        // playing. Setting pausedTrack to -1 marks that track as resumed.
                        state2 = returnState;
                        setTrack(pausedTrack, pausedTrackLoops);
                        pausedTrack = -1;
                        if (state2 < 86) {
                            menuIndex = 1;
                            break;
                        }
                        menuIndex = 0;
                        break;
                    case 3:
                        state2 = 92;
                        break;
                    case 4:
                        state2 = 90;
                        break;
                    case 5:
                        state2 = 29;
                        break;
                    case 6:
                        state2 = 31;
                        break;
                    default:
                        break;
                }
                // Runs for every item, including those that open a sub-screen.
                resumeGame();
                needsRedraw = true;
                return;
            }
            case 90:
                // The list starts two rows above the current one, but not above row 0. Keys 3 and
                // 4 keep it within rows 0 to 5.
                menuValues[15] = Math.max(attempt - 2, 0);
                menuValues[16] = currentPlayer;
                setTrack(12, false);
                needsRedraw = true;
                state2 = 91;
            case 91: {
                if (keyStates[5] < 0) {
                    setTrack(-1, false);
                    // Going back to 87 runs the menu entry again: the slide-in restarts and the
                    // selection resets to item 0.
                    state2 = 87;
                    break;
                }
                if (keyStates[3] > 0) {
                    if (menuValues[15] > 0) {
                        menuValues[15]--;
                    }
                    needsRedraw = true;
                } else if (keyStates[4] > 0) {
                    if (menuValues[15] < 5) {
                        menuValues[15]++;
                    }
                    needsRedraw = true;
                } else if (keyStates[1] < 0 && menuValues[16] > 0) {
                    menuValues[16]--;
                    needsRedraw = true;
                } else if (keyStates[2] < 0 && (menuValues[16] < (state & 0x18) >> 3
                        || (state & 7) == 2 && (state & 0x18) >> 3 == 0 && menuValues[16] < 1)) {
                    menuValues[16]++;
                    needsRedraw = true;
                }
                if (needsRedraw) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    drawBackground();
                    drawPlayerPanel(menuValues[16], 72, menuValues[15], true, true);
                    graphics.setClip(0, 194, 176, 10);
                    graphics.setColor(0);
                    graphics.fillRect(0, 194, 176, 10);
                    drawScrollingSprite(0, 196, 176, 8, 20);
                }
                break;
            }
            // Falls through into case 93 so the first paint happens in the same frame.
            case 92:
                state2 = 93;
                setTrack(12, false);
                needsRedraw = true;
            case 93:
                // Stays on this screen until key 5 or key 13 reads negative. It only repaints when
                // needsRedraw is set.
                if (keyStates[5] >= 0 && keyStates[13] >= 0) {
                    if (needsRedraw) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        drawBackground();
                        drawScrollingSprite(0, 197, 176, 8, 20);
                        graphics.setClip(0, 0, 176, 204);
                        drawBorders(1);
                        graphics.setClip(20, 47, 137, 111);
                        graphics.setColor(0);
                        graphics.fillRect(20, 47, 136, 110);
                        graphics.setColor(16777215);
                        graphics.drawRect(20, 47, 136, 110);
                        byte[][] lines = new byte[5][];
                        lines[0] = wrapText(localizedStrings[169], 1, 130, 110);
                        lines[1] = wrapText(localizedStrings[170], 1, 130, 110);
                        lines[2] = wrapText(localizedStrings[174], 1, 130, 110);
                        lines[3] = wrapText(localizedStrings[175], 1, 130, 110);
                        lines[4] = wrapText(localizedStrings[176], 1, 130, 110);
                        drawLines(lines, 1, 0, 88, 61, 17, 2);
                    }
                    break;
                }
                state2 = 87;
                setTrack(-1, false);
                break;
            default:
                break;
        }
        // Every path clears the flag here except case 89, which returns early and leaves it set so
        // that the screen it switches to paints itself on its first frame.
        needsRedraw = false;
    }


    private void drawEntities(boolean skipDetail) {
        drawEntitiesHighlighted(skipDetail, -1, -1);
    }


    /**
     * Draws the ball and the pins in depth order. When {@code skipDetail} is {@code true},
     * the ball is clipped and airborne pins get a shadow. Pass {@code highlightType >= 0}
     * to draw the highlight frame behind the ball.
     *
     * @param skipDetail    selects the detailed drawing pass
     * @param highlightIdx  frame of the highlight sprite
     * @param highlightType sub-frame of the highlight sprite (-1 = none)
     */
    private void drawEntitiesHighlighted(boolean skipDetail, int highlightIdx, int highlightType) {
        if (skipDetail) {
            // Walks drawOrder from index 10 down to 0 over 11 entities: the ball in slot 0 and ten
            // pins. drawOrder[0] is drawn last, on top.
            for (int i = 10; i >= 0; i--) {
                // Entities flagged 8 are not drawn
                if ((bulletCounts[drawOrder[i]] >> 8 & 0xff) != 8) {
                    int j = drawOrder[i];
                    if (drawOrder[i] == 0) {
                        // A ball above the ground is drawn inside a clip of clipHeight. The clip
                        // is then reset to the area below images[15] at animY.
                        if (positions[2] != 0) {
                            graphics.setClip(0, 0, 176, clipHeight);
                        }
                        // Positions are kept in 1/64 units, and the addition binds tighter than
                        // the shift, so this rounds to the nearest unit: 95 gives 127 >> 6 = 1 and
                        // 96 gives 128 >> 6 = 2.
                        projectPoint(positions[0] + 32 >> 6, positions[1] + 32 >> 6, positions[2]);
                        if (highlightType >= 0) {
                            renderer.animate(originX, originY, sprites[1], 10, highlightIdx, highlightType);
                        }
                        renderer.animate(originX, originY, sprites[2], 8, aimX3, aimY3);
                        graphics.setClip(0, animY + images[15].getHeight(), 176, 204);
                    } else {
                        // Shadow on the ground under an airborne pin
                        if (positions[drawOrder[i] * 3 + 2] > 0 && Math.abs(positions[drawOrder[i] * 3]) < 1636) {
                            projectPoint(positions[j * 3] + 32 >> 6, positions[j * 3 + 1] + 32 >> 6, 0);
                            graphics.setColor(14912539);
                            graphics.fillArc(originX - 7, originY - 4, 14, 8, 0, 360);
                        }
                        projectPoint(positions[j * 3] + 32 >> 6, positions[j * 3 + 1] + 32 >> 6, positions[j * 3 + 2]);
                        // The low nibble is the frame and the next nibble the animation. Animation
                        // 0 or frame 15 falls back to frame 0.
                        int frame = bulletCounts[j] & 0xf;
                        int anim = bulletCounts[j] >> 4 & 0xf;
                        if (anim == 0) {
                            frame = 0;
                        }
                        if (frame == 15) {
                            frame = 0;
                        }
                        renderer.animate(originX, originY, sprites[3], 11, anim, frame);
                    }
                }
            }
        } else {
            for (int i = 10; i >= 0; i--) {
                if ((bulletCounts[drawOrder[i]] >> 8 & 0xff) != 8) {
                    int j = drawOrder[i];
                    projectPoint(positions[j * 3] + 32 >> 6, positions[j * 3 + 1] + 32 >> 6, positions[j * 3 + 2]);
                    if (drawOrder[i] == 0) {
                        // A negative aimY3 hides the ball in this pass.
                        if (aimY3 >= 0) {
                            if (highlightType >= 0) {
                                renderer.animate(originX, originY, sprites[1], 10, highlightIdx, highlightType);
                            }
                            renderer.animate(originX, originY, sprites[2], 8, aimX3, aimY3);
                        }
                    } else {
                        // Pins 5, 8 and 9 get sprite frame 2 only when pins 1, 2 and 3
                        // respectively are flagged 8.
                        if ((drawOrder[i] != 5 || (bulletCounts[1] >> 8 & 0xff) == 8) && (drawOrder[i] != 8 || (bulletCounts[2] >> 8 & 0xff) == 8)
                                && (drawOrder[i] != 9 || (bulletCounts[3] >> 8 & 0xff) == 8)) {
                            renderer.animate(originX, originY, sprites[1], 10, 2, 0);
                        }
                        renderer.animate(originX, originY, sprites[1], 10, 1, 0);
                    }
                }
            }
        }
    }


    /**
     * Draws the bars from back to front and tests them against the ball's path.
     *
     * @param skipDetail when {@code true}, the ball is drawn between the bars in depth order
     * @return whether the ball's path crosses a bar
     */
    private boolean drawBars(boolean skipDetail) {
        boolean isHit = false;

        // Slot 10's x and y are at positions[30] and positions[31], three ints per entity.
        if (this.lockMask != 0) {
            projectPoint(positions[30] + 32 >> 6, positions[31] + 32 >> 6, 0);
            renderer.animate(originX, originY, sprites[1], 10, 1, 0);
        }

        for (int i = courseSet[delay + 0]; i >= 0; i--) {
            // Odd bars extend left of their base point with a blue marker, and even bars extend
            // right with a green one.
            boolean direction = (i & 1) == 1;

            // Draw the ball once the bars behind it are drawn
            if (skipDetail && (i == 0 || positions[i * 3 + 1] < positions[1])) {
                skipDetail = false;
                projectPoint(positions[0] + 32 >> 6, positions[1] + 32 >> 6, 0);
                if (aimY3 >= 0) {
                    renderer.animate(originX, originY, sprites[2], 8, aimX3, aimY3);
                }
            }

            projectPoint(positions[i * 3] + 32 >> 6, positions[i * 3 + 1] + 32 >> 6, 0);

            // Bar size from its height
            int j1 = positions[i * 3 + 2];
            // Worked example for a height of 40: width 3, grey level 248, and a marker 10 tall
            // spanning from 30 to 20 above the base.
            int width = 1 + j1 / 15;
            int l1 = j1 / 4;
            int i2 = l1 * 3;
            int k2 = 128 + j1 * 3;

            // --- Hit detection ---
            // Step back along the ball's last move and test each point against the bar
            if (i != 0 && Math.abs(positions[i * 3 + 1] - positions[1]) < 3 * velocities[1]) {
                int stepX = positions[0] - velocities[0];
                int stepY = positions[1] - velocities[1];
                // Samples the ball's last move at up to 8 points: the previous position, the
                // current one, then the points at 1/2, 1/3 up to 1/7 of the move. With a velocity
                // of 64 the offsets from the previous position are 0, 64, 32, 21, 16, 12, 10 and
                // 9.
                for (int step = 0; !isHit && step < 8; step++) {
                    // The y tolerance is 3/8 of the y step. A velocity of 64 gives 24 units.
                    if (Math.abs(positions[i * 3 + 1] - stepY) < 3 * velocities[1] / 8) {
                        if (direction) {
                            // Odd bars catch the ball at or left of 896 units (14 after rounding)
                            // right of the bar, and even bars catch it at or right of 896 units
                            // left of the bar.
                            if (stepX <= positions[i * 3] + 896) {
                                isHit = true;
                                break;
                            }
                        } else if (stepX >= positions[i * 3] - 896) {
                            isHit = true;
                            break;
                        }
                    }
                    stepX = positions[0] - velocities[0] + velocities[0] / (step + 1);
                    stepY = positions[1] - velocities[1] + velocities[1] / (step + 1);
                }
            }

            // Red once hit while flashing, grey otherwise
            graphics.setColor((isHit && flashPhase) ?
                    k2 << 16 :
                    (k2 << 16 | k2 << 8 | k2));
            if (direction) {
                graphics.fillRect(originX - width, originY - j1, width, j1);
                graphics.setColor(0xFF);
                graphics.fillRect(originX - width, originY - i2, width, l1);
            } else {
                graphics.fillRect(originX, originY - j1, width, j1);
                graphics.setColor(0xFF00);
                graphics.fillRect(originX, originY - i2, width, l1);
            }
        }

        return isHit;
    }


    /**
     * Zeros the position, velocity and flag slots of entity {@code slotIdx}.
     */
    private void clearEntity(int slotIdx) {
        // Each entity owns three consecutive ints in positions and velocities (x, y, height) and
        // one state word in bulletCounts.
        positions[slotIdx * 3] = 0;
        positions[slotIdx * 3 + 1] = 0;
        positions[slotIdx * 3 + 2] = 0;
        velocities[slotIdx * 3] = 0;
        velocities[slotIdx * 3 + 1] = 0;
        velocities[slotIdx * 3 + 2] = 0;

        bulletCounts[slotIdx] = 0;
    }


  private void drawFlashingLabel(int x, int y, String label)
  {
    graphics.setClip(0, 0, 176, 204);
    if ((animating2) & (animating3)) {
      this.animFrame++;
      this.animFrame %= 12;
    }
    // runs up through the first six palette colours, then back down
    graphics.setColor(this.palette[this.animFrame < 6 ? this.animFrame : 11 - this.animFrame]);
    graphics.fillRect(x, y + 7, 40, 18);
    graphics.setColor(16777215);
    graphics.drawRect(x, y + 7, 40, 18);
    drawText(label, 2, 3, x + 8 + 12, y - 1 + 16, 5);
  }


  private void drawBackground()
  {
    drawLane(this.cursorX, this.cursorY, 1);
    drawPlayfield(false);
  }


  private void drawPlayfield(boolean advance)
  {
    // The image is anchored bottom-centre at baseY, so any strip above its top edge is filled
    // black.
    int i = this.baseY - images[7].getHeight();
    if (i > 0) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, i);
    }
    graphics.drawImage(images[7], this.baseX, this.baseY, 33);

    // Projecting two points 100 units apart at each end gives the screen step. The four lines then
    // fall at x = -100, 0, 100 and 200.
    projectPoint(-200, 0, 45);
    int j = this.originX;
    projectPoint(-100, 0, 45);
    int k = this.originX;
    int m = this.originY;
    int n = k - j;
    projectPoint(-200, 1800, 45);
    int i1 = this.originX;
    projectPoint(-100, 1800, 45);
    int i2 = this.originX;
    int i3 = this.originY;
    int i4 = i2 - i1;

    graphics.setColor(0);
    int i5 = 4;
    while (i5-- > 0) {
      graphics.drawLine(k, m, i2, i3);
      k += n;
      i2 += i4;
    }

    // each entry holds 7 values: visible range, position, sprite frame and animation step
    i5 = this.activeFrames.length / 7;
    for (int i6 = 0; i6 < i5; i6++) {
      // An entry shows only while difficulty lies in the half-open range given by its first two
      // values.
      if ((this.difficulty >= this.activeFrames[(7 * i6 + 0)]) && (this.difficulty < this.activeFrames[(7 * i6 + 1)])) {
        if ((advance) && (animating2) && (frameCounter % 4 == 0)) {
          this.activeFrames[(7 * i6 + 6)]++;
        }
        projectPoint(this.activeFrames[(7 * i6 + 2)], this.activeFrames[(7 * i6 + 3)], this.activeFrames[(7 * i6 + 4)]);

        // animate returns the next animation step, which is stored back into the entry.
        this.activeFrames[(7 * i6 + 6)] = ((short) this.renderer.animate(this.originX, this.originY, this.sprites[4], 12, this.activeFrames[(7 * i6 + 5)], this.activeFrames[(7 * i6 + 6)]));
      }
    }
  }


  private static void drawBackdrop(int i, boolean showLabel, boolean clear)
  {
    // This scales 0..256 to the 176 px screen width, so 128 gives an 88 px bar centred at x 88.
    int i2 = i * 176 / 256;
    if (clear) {
      graphics.setColor(4325492);
      graphics.fillRect(0, 0, 176, 204);
    }
    graphics.setColor(16654818);
    graphics.fillRect(88 - i2 / 2, 196, i2, 1);
    if (showLabel)
      drawTextBytes(localizedStrings[10], 0, 0, 88, 194, 3);
  }


  private boolean drawStatusBar()
  {
    graphics.setClip(0, 0, 176, 204);
    this.renderer.animate(10, 10, this.sprites[5], 14, 0 + this.avatarIds[this.currentPlayer], 0);
    if ((this.names[this.currentPlayer] != null) && (this.names[this.currentPlayer] != "UNASSIGNED"))
      drawText(this.names[this.currentPlayer], 0, 0, 42, 15, 20);
    else {
      // Unnamed players use the default name for their avatar, starting at message 158.
      drawTextBytes(localizedStrings[(158 + this.avatarIds[this.currentPlayer])], 0, 0, 42, 15, 20);
    }

    // In modes 3 and 4 the counter is capped at its total of 5 or 3.
    if ((this.state & 0x7) == 3)
      drawText(new StringBuffer().append(Math.min(5, this.attempt + 1)).append("/5").toString(), 0, 1, 42, 27, 20);
    else if ((this.state & 0x7) == 4)
      drawText(new StringBuffer().append(Math.min(3, this.elapsed + 1)).append("/3").toString(), 0, 1, 42, 27, 20);
    else if ((this.languageIndex == 0) || (this.languageIndex == 4))
      drawText(new StringBuffer().append((int) charBuffer[this.currentPlayer]).append("").toString(), 0, 1, 42, 27, 20);
    else if ((this.languageIndex == 1) || (this.languageIndex == 2) || (this.languageIndex == 3) || (this.languageIndex == 5))
      drawText(new StringBuffer().append((int) charBuffer[this.currentPlayer]).append(" PTS").toString(), 0, 1, 42, 27, 20);
    if (((this.state & 0x7) != 4) && (
      (state2 < 87) || ((returnState >= 65) && (returnState <= 85))))
    {
      graphics.drawImage(images[13], 176, 0, 24);
      if ((state2 <= 65) && ((this.state & 0x7) != 3)) {
        if (this.attempt == 0) {
          // With attempt 0 the first two cells are shown. From attempt 9 on, a single cell is
          // drawn shifted 5 px. Otherwise the previous and current cells are shown.
          drawFrameCell(156 - images[13].getWidth() / 2, 4, this.currentPlayer, this.attempt);
          drawFrameCell(156 - images[13].getWidth() / 2 + 20, 4, this.currentPlayer, this.attempt + 1);
        } else if (this.attempt >= 9)
          drawFrameCell(156 - images[13].getWidth() / 2 + 5, 4, this.currentPlayer, this.attempt);
        else {
          drawFrameCell(156 - images[13].getWidth() / 2, 4, this.currentPlayer, this.attempt - 1);
          drawFrameCell(156 - images[13].getWidth() / 2 + 20, 4, this.currentPlayer, this.attempt);
        }
        // Once 500 ms have passed, frameStart moves 2 s ahead, so this fires at most about every
        // 2.5 s.
        if (now > this.frameStart + 500L) this.frameStart = (now + 2000L);
      } else {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(14700759);
        // one dot per pin, filled while the pin is still standing
        for (int k1 = 0; k1 < 10; k1++) {
          // Pins sit 18 units apart across and 35 deep. Each step becomes 5 px across and 6 px up,
          // so the pin at (36, 1770) lands 10 px right and 12 px up.
          int i2 = 176 - images[13].getWidth() / 2 - 2 + this.anchorPoints[(k1 * 2)] / 18 * 5;
          int i3 = images[13].getHeight() - 12 + (this.anchorPoints[(k1 * 2 + 1)] - 1700) / 35 * -6;
          drawDot(graphics, i2, i3, (this.lockMask >> k1 & 0x1) != 0);
        }

        if (((this.state & 0x7) != 4) && ((this.state & 0x7) != 3)) {
          this.renderer.animate(134, 5, this.sprites[1], 10, 23, 0);
          // Two-digit numbers are built from a leading 1 and the units digit, so attempt 9 shows
          // 10.
          if (this.attempt + 1 >= 10) {
            this.renderer.animate(155, 5, this.sprites[1], 10, 18, 1);
            this.renderer.animate(159, 5, this.sprites[1], 10, 18, (this.attempt + 1) % 10);
          }
          else
          {
            this.renderer.animate(159, 5, this.sprites[1], 10, 18, (this.attempt + 1) % 10);
          }
        }
      }
    }
    if (state2 < 87) {
      this.renderer.animate(8, 185, this.sprites[1], 10, 15, 0);
      graphics.setClip(0, 194, 176, 10);
      graphics.setColor(0);
      graphics.fillRect(0, 194, 176, 10);
      return drawScrollingSprite(0, 196, 176, 8, 20);
    }
    return false;
  }


  private void drawNumber(int value, int x, int y, int frame)
  {
    // Negative values draw nothing.
    if (value < 0)
      return;
    int rest = value;
    int i = 100;
    do {
      int k;
      // leading zeros are skipped, the last digit is always drawn
      if (((k = rest / i) != 0) || (value >= i) || (i == 1)) {
        this.renderer.animate(x, y, this.sprites[1], 10, frame, k);
        this.renderer.seekPart(0);
        x += this.renderer.regionWidth + 1;
        rest -= k * i;
      }
    }
    while ((i /= 10) >= 1);
  }


  private void drawTopBorder()
  {
    int i = images[15].getWidth();
    graphics.setClip(0, 0, 176, 204);
    graphics.setColor(0);
    graphics.fillRect(i, 0, 176 - 2 * i, images[15].getHeight());
    graphics.drawImage(images[15], 0, 0, 20);
    graphics.drawImage(images[15], 176, 0, 24);

    // Three rectangles are drawn, each inset 1 px per side, using animColors 1 to 3, followed by a
    // black centre. animColors needs at least four entries.
    int j = 0; int k = 176 - 2 * i; int m = images[15].getHeight();
    int n = 1;
    while (n < 4) {
      graphics.setColor(this.animColors[n]);
      graphics.fillRect(i, j, k, m);

      n++;
      i++;
      j++;
      k -= 2;
      m -= 2;
    }

    graphics.setColor(0);
    graphics.fillRect(i, j, k, m);
  }


  private void drawScoreSheet(int step, boolean entering)
  {
    String[] labels = new String[5];
    int[] points = new int[5];
    int[] counts = new int[5];

    // For steps up to 10 the panel slides up 20 px per step, from 204 at step 0 to 4 at step 10.
    // After step 10 it stays at offset 0.
    int i4 = step > 10 ? 0 : 204 - step * 20;
    graphics.setClip(10, 10 + i4, 107, 184);
    graphics.setColor((step == 38) && (entering) ? 16777215 : 0);
    graphics.fillRect(10, 10 + i4, 106, 183);
    graphics.setColor((step == 38) && (entering) ? 0 : 16777215);
    graphics.drawRect(10, 10 + i4, 106, 183);
    graphics.setClip(0, 194, 176, 11);
    graphics.setColor(0);
    graphics.fillRect(0, 194, 176, 10);
    graphics.setClip(0, 0, 176, 204);
    // Step 38 while entering paints only an inverted white panel for a single flash frame.
    if ((step == 38) && (entering)) {
      return;
    }
    graphics.setClip(4, 4, 31, 31);
    graphics.setColor(0);
    graphics.fillRect(4, 4, 30, 30);

    this.renderer.animate(4, 4, this.sprites[5], 14, 0 + this.avatarIds[this.currentPlayer], 0);
    graphics.setColor(16777215);
    graphics.drawRect(4, 4, 30, 30);

    graphics.setClip(0, 0, 176, 204);
    if (step < 10) return;
    if ((this.names[this.currentPlayer] != null) && (this.names[this.currentPlayer] != "UNASSIGNED"))
      drawText(this.names[this.currentPlayer], 0, 0, 42, 25, 6);
    else {
      drawTextBytes(localizedStrings[(158 + this.avatarIds[this.currentPlayer])], 0, 0, 42, 25, 6);
    }

    if (step < 15) return;
    points[0] = charBuffer[0];
    labels[0] = new String(new StringBuffer().append("").append(points[0]).toString());
    counts[2] = (counts[1] = 0);
    int i5 = 0; int i6 = 0;
    int i7;
    // frames 1-9: count strikes (index 2) and spares (index 1)
    for (i7 = 0; i7 < 9; i7++) {
      if (fontData[0][(i7 * 2)] == 10)
        counts[2] += 1;
      else if (fontData[0][(i7 * 2)] + fontData[0][(i7 * 2 + 1)] == 10)
        counts[1] += 1;
      i5 += fontData[0][(i7 * 2)];
      i6 += fontData[0][(i7 * 2 + 1)];
    }

    // tenth frame with its bonus balls
    int i8 = i5 + fontData[0][18];
    if (fontData[0][18] == 10) {
      counts[2] += 1; i8 += fontData[0][20];
      if (fontData[0][20] != 10) {
        i6 += fontData[0][22];
        if (fontData[0][20] + fontData[0][22] == 10)
          counts[1] += 1;
      } else {
        i8 += fontData[0][22]; counts[2] += 1;
        if (fontData[0][22] == 10)
          counts[2] += 1;
      }
    } else {
      i6 += fontData[0][20];
      if (fontData[0][18] + fontData[0][20] == 10) {
        counts[1] += 1;
        if (fontData[0][22] == 10)
          counts[2] += 1;
      }
    }
    // The rating is capped at 100 and weighs first balls twice as much as second balls. For
    // example, 60 first-ball pins and 24 second-ball pins give 50 + 10 = 60.
    int i9 = Math.min(100, i6 * 5 / 12 + i8 * 10 / 12);

    points[1] = (counts[1] * 100);
    labels[1] = "*100";
    points[2] = (counts[2] * 250);
    labels[2] = "*250";
    // The remaining frames are those that were neither a strike nor a spare, and each is worth 50.
    counts[3] = (this.lastRoll - counts[2] - counts[1]);
    points[3] = (counts[3] * 50);
    labels[3] = "*50";
    points[4] = (i9 * 5);
    labels[4] = "*5";

    int i10 = 0;
    for (i7 = 0; i7 < 5; i7++) i10 += points[i7];
    i7 = 33; int i11 = 0;
    while (i7 < 37) {
      drawTextBytes(localizedStrings[i7], 1, 0, 15, 42 + i11 * 12, 20);
      if ((i11 == 1) || (i11 == 2) || (i11 == 3)) {
        drawText(new StringBuffer().append("").append(counts[i11]).toString(), 1, 1, 65, 42 + i11 * 12, 24);
        drawText(labels[i11], 1, 0, 67, 42 + i11 * 12, 20);
      } else {
        drawText(labels[i11], 1, 0, 67, 42 + i11 * 12, 20);
      }
      drawText(new StringBuffer().append("").append(points[i11]).toString(), 1, 1, 111, 42 + i11 * 12, 24);
      i7++; i11++;
    }
    if (step < 19) return;

    drawTextBytes(localizedStrings[38], 1, 0, 15, 102, 20);
    graphics.setColor(16777215);
    graphics.drawLine(55, 109, 84, 109);

    if (i9 > 0) {
      i7 = 0;
      // One bar is drawn per 10 rating points, at most ten bars. One more bar appears per step
      // after 19, shading from red through yellow to green.
      while (i7 <= Math.min(9, i9 / 10)) {
        if (step - 19 < i7)
          return;
        if (i7 < 5) graphics.setColor(255, i7 * 50, 0); else
          graphics.setColor(255 - (i7 - 5) * 50, 255, 0);
        graphics.fillRect(55 + i7 * 3, 109 - i7 - 2, 3, i7 + 2);

        i7++;
      }
    }
    drawText(new StringBuffer().append("").append(i9).append("%").toString(), 0, 1, 111, 102, 24);

    if (step < 30) return;
    drawTextBytes(localizedStrings[39], 1, 0, 15, 114, 20);
    drawText(new StringBuffer().append("").append(i9).toString(), 1, 1, 65, 114, 24);
    drawText(labels[4], 1, 0, 67, 114, 20);
    drawText(new StringBuffer().append("").append(points[4]).toString(), 1, 1, 111, 114, 24);

    if (step < 34) return;
    // The total is added to score and saved only on the frame where step is 34 with entering set.
    // This keeps repeated redraws from counting it again.
    if ((step == 34) && (entering))
    {
      this.score += i10;
      syncRecordStore(true);
    }

    drawTextBytes(localizedStrings[40], 1, 0, 39, 137, 20);
    drawText(formatIndex(i10), 1, 1, 111, 137, 24);
    drawTextBytes(localizedStrings[41], 1, 0, 39, 146, 20);
    drawText(formatIndex(this.credits), 1, 1, 111, 146, 24);

    drawText(formatIndex(this.score), 0, 1, 75, 162, 17);
    this.renderer.animate(15, 147, this.sprites[1], 10, 22, step & 0xF);

    if (step < 38) return;
    if ((step == 39) && (entering)) {
      MBowMIDlet.playSound(2, 1, 100, 0);
    }
    // The rating maps to messages 42 to 48. For example, 99/17 gives 5, and only a full 100
    // reaches 6.
    if (i9 == 100) i7 = 6; else
      i7 = i9 / 17;
    drawTextBytes(localizedStrings[(42 + i7)], 0, 0, 63, 181, 17);
  }


  /**
   * Returns the step at which drawScoreSheet reveals its next stage, or -1 once every stage is
   * shown.
   */
  private static int thresholdFor(int step) {
    if (step < 10)
      return 10;
    if (step < 19)
      return 19;
    if (step < 30)
      return 30;
    if (step < 34)
      return 34;
    if (step < 38)
      return 38;
    return -1;
  }


  private void animateSpinner()
  {
    if ((animating2) && (animating3)) this.animTick2 += 1;
    graphics.setClip(117, 30, 60, 60);
    graphics.drawImage(images[4], 88, 204, 33);
    graphics.setClip(0, 0, 176, 204);
    this.animTick2 = this.renderer.animate(147, 60, this.sprites[0], 5, 9, this.animTick2);
  }


  private void drawPrompt()
  {
    // i is the heading message and j the body message, and -1 means that line is left out.
    int i = -1; int j = -1;


    switch (state2) {
    case 20:
      j = 96;

      break;
    case 23:
      i = 122 + this.menuIndex;
      j = 23;
      break;
    default:
      switch (this.state & 0x7) {
      case 0:
        j = 20;
        break;
      case 1:
        i = 93;
        j = 97;
        break;
      case 2:
        i = 94;
        // Bits 3 and 4 of state choose one of messages 85 to 88.
        j = 85 + ((this.state & 0x18) >> 3);
        break;
      case 3:
        j = 95;
        break;
      }
      break;
    }

    graphics.setClip(5, 15, 167, 165);
    graphics.setColor(0);
    graphics.fillRect(5, 15, 166, 164);
    graphics.setColor(16777215);
    graphics.drawRect(5, 15, 166, 164);

    if (i >= 0) {
      if (state2 == 23) {
        graphics.setColor(14700759);
        graphics.fillRect(6, 43, 164, 16);
        drawTextBytes(localizedStrings[i], 0, 1, 88, 49, 17);
        this.renderer.animate(17, 51, this.sprites[1], 10, 16, 0);
        this.renderer.animate(159, 51, this.sprites[1], 10, 17, 0);
        if (j >= 0)
          drawTextBytes(localizedStrings[j], 0, 0, 88, 35, 17);
      }
      else {
        drawTextBytes(localizedStrings[i], 1, 0, 88, 17, 17);
        if (j >= 0)
          drawTextBytes(localizedStrings[j], 0, 0, 88, 35, 17);
      }
    }
    else if (j >= 0) {
      drawTextBytes(localizedStrings[j], 0, 0, 88, 35, 17);
    }
  }


  private void setTrack(int track, boolean loop)
  {
    // Track 39 restarts even when it is already current.
    if ((this.currentTrack != track) || (track == 39)) {
      this.currentTrack = track;
      setAnimation(this.currentTrack < 0 ? null : localizedStrings[this.currentTrack], loop);
    }
  }


  private void setAnimation(byte[] text, boolean loop) {
    this.currentAnim = null;
    this.currentAnim = text;
    this.pageIndex = -1;
    this.holdAtEnd = loop;
  }


  private void setAnimationByName(String text, boolean loop) {
    setAnimation(stringToBytes(text), loop);
  }


  /**
   * Returns true when there is no text or when the current pass is complete. pageIndex below zero
   * means the text is not yet measured, and afterwards it holds the measured width.
   */
  private boolean drawScrollingSprite(int x, int y, int width, int height, int anchor)
  {
    boolean bool = false;
    if (this.currentAnim == null)
      return true;
    if (this.pageIndex < 0) {
      // first call for this text: measure it and pick the scroll mode
      this.pageIndex = drawTextBytes(this.currentAnim, 1, 0, 176, 204, anchor);
      int i = 0;
      if (this.holdAtEnd) {
        // In ticker mode the text enters at the right edge and moves 2 px left per frame. It wraps
        // back once its whole width has passed the left edge, and that wrap is what reports true.
        this.frameDelay = width;
        this.pageSize = -2;
      } else {
        // A static text is centred, so a 120 px text in 176 px starts at offset 28. Text wider
        // than the box gets 10 px of padding and bounces between offset 10 and width minus padded
        // width. For 200 px in 176 that is 10 down to -34.
        this.frameDelay = ((width - this.pageIndex) / 2);
        if (this.pageIndex < width) {
          this.bounceEnabled = false;
        } else {
          this.bounceEnabled = true;
          this.pageIndex += 10;
          i = 1;
        }
        this.pageSize = (i != 0 ? 1 : 0);
        // In the non-ticker modes the pass counts as complete 3 seconds after the text was first
        // measured.
        this.lastUpdate = (now + 3000L);
      }

      if (this.savedFlag) return false;
    }
    // The scroll only moves while both animation flags are set, so a paused screen keeps the text
    // still.
    if ((animating2) & (animating3)) this.frameDelay += this.pageSize;
    if (this.holdAtEnd) {
      if (this.frameDelay < -this.pageIndex) {
        this.frameDelay = width;
        bool = true;
      }
    } else {
      if (this.bounceEnabled)
      {
        if (this.frameDelay >= 10)
          this.pageSize = -1;
        else if (this.frameDelay <= width - this.pageIndex)
          this.pageSize = 1;
      }
      if (now > this.lastUpdate) bool = true;
    }

    // The caller's clip is saved and put back, so drawing the ticker never narrows later drawing.
    int i = graphics.getClipX();
    int j = graphics.getClipY();
    int k = graphics.getClipWidth();
    int m = graphics.getClipHeight();
    graphics.setClip(x, y - 2, width, height + 2);
    drawTextBytes(this.currentAnim, 1, 0, x + this.frameDelay, y, anchor);
    graphics.setClip(i, j, k, m);
    return bool;
  }


  /**
   * Bit 1 draws the right label, bit 2 the left label and bit 4 the ticker. Any nonzero value adds
   * the separator line.
   */
  private void drawBorders(int flags) {
    if (flags != 0) {
      graphics.setColor(16654818);
      graphics.drawLine(0, 195, 176, 195);
    }
    if ((flags & 0x1) == 1) {
      drawTextBytes(localizedStrings[3], 0, 0, 172, 204, 40);
    }
    if ((flags & 0x2) == 2) {
      drawTextBytes(localizedStrings[2], 0, 0, 4, 204, 36);
    }
    if ((flags & 0x4) == 4) {
      graphics.setClip(30, 184, 116, 10);
      graphics.drawImage(images[4], 88, 204, 33);
      drawScrollingSprite(30, 186, 116, 8, 20);

      graphics.setClip(0, 0, 176, 204);
    }
  }


    private void startAnimationSequence(int offset, int first, int second, int third, int fourth, int fifth, int sixth) {
        this.animOffset = offset;
        this.animIndex = 0;
        this.animSequenceDone = false;
        // animData3 starts with a frame-count byte, followed by 4-byte little-endian entries.
        // Entry 0 starts the sequence.
        this.startCellAnimation(this.animData3[this.animOffset + this.animIndex * 4 + 1] & 255 | (this.animData3[this.animOffset + this.animIndex * 4 + 2] & 255) << 8 | (this.animData3[this.animOffset + this.animIndex * 4 + 3] & 255) << 16 | (this.animData3[this.animOffset + this.animIndex * 4 + 4] & 255) << 24, first, second, third, fourth, fifth, sixth);
    }


    private void advanceAnimation() {
        if (!this.animSequenceDone) {
            this.playAnimationFrame();
            if (this.animDone) {
                ++this.animIndex;
                if (this.animIndex >= this.animData3[this.animOffset]) {
                    // past the last frame: the entry after it holds the loop target, negative to stop
                    this.animIndex = this.animData3[this.animOffset + this.animIndex * 4 + 1];
                    if (this.animIndex < 0) {
                        this.animSequenceDone = true;
                        return;
                    }
                }

                // Loads the entry for the new index, which after a loop is the target frame.
                this.loadAnimationHeader(this.animData3[this.animOffset + this.animIndex * 4 + 1] & 255 | (this.animData3[this.animOffset + this.animIndex * 4 + 2] & 255) << 8 | (this.animData3[this.animOffset + this.animIndex * 4 + 3] & 255) << 16 | (this.animData3[this.animOffset + this.animIndex * 4 + 4] & 255) << 24);
            }
        }

    }


    private int loadAnimation(String path, int entry) {
        try {
            MBowMIDlet.openResource(path);
            MBowMIDlet.seekEntry(entry);
            // The resource entry holds two little-endian 32-bit lengths, the sequence table's
            // first, but the frame data is read after the table.
            int animLength = MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8 | (MBowMIDlet.readByte() & 255) << 16 | (MBowMIDlet.readByte() & 255) << 24;
            int frameLength = MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8 | (MBowMIDlet.readByte() & 255) << 16 | (MBowMIDlet.readByte() & 255) << 24;
            if (this.animData2 != null) {
                this.animData2 = null;
            }

            this.animData2 = new byte[frameLength];
            if (this.animData3 != null) {
                this.animData3 = null;
            }

            this.animData3 = new byte[animLength];
            // On a short read or an exception, the fields keep the new, partly filled arrays and
            // -1 is returned.
            if (MBowMIDlet.readBytes(this.animData3, 0, animLength) != animLength) {
                return -1;
            } else if (MBowMIDlet.readBytes(this.animData2, 0, frameLength) != frameLength) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }

        System.gc();
        return 1;
    }


    private static int loadFont() {
        int font;
        int slot;
        if (glyphMap != null) {
            glyphMap = null;
        }

        glyphMap = new short[3][];
        if (glyphMetrics != null) {
            glyphMetrics = null;
        }

        glyphMetrics = new short[3][3];
        MBowMIDlet.openResource("/FONT.pak");
        MBowMIDlet.seekEntry(0);

        try {
            for(font = 0; font < 3; ++font) {
                // Per font the data holds a glyph count, the highest character code, three metric
                // shorts, then one code per glyph, all 16-bit little-endian.
                int glyphCount = (short)(MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8);
                if (glyphMap[font] != null) {
                    glyphMap[font] = null;
                }

                glyphMap[font] = new short[(MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8) + 1];

                for(slot = 0; slot < 3; ++slot) {
                    // Slot 0 is the gap after each glyph, slot 1 the line height, and slot 2 the
                    // width of a space or unknown character.
                    glyphMetrics[font][slot] = (short)(MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8);
                }

                for(slot = 0; slot < glyphMap[font].length; ++slot) {
                    // Codes without a glyph map to -1, which the text code draws as a space-width
                    // gap.
                    glyphMap[font][slot] = -1;
                }

                for(slot = 0; slot < glyphCount; ++slot) {
                    // A code above the declared highest one throws and makes the whole load return
                    // -1.
                    glyphMap[font][MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8] = (short)slot;
                }
            }
        } catch (Exception e) {
            return -1;
        }

        System.gc();
        return 1;
    }


    private static int openResource(String path, int entry) {
        if (resourceLoader != null) {
            resourceLoader = null;
        }

        resourceLoader = new AnimationData();
        if (!resourceLoader.load(path, entry)) {
            return -1;
        } else {
            // The sprite is created once and only its data is swapped. When a load fails, the
            // previous data stays attached.
            if (resourceCache == null) {
                if (resourceCache != null) {
                    resourceCache = null;
                }

                resourceCache = new SpriteAnimation();
            }

            resourceCache.data = resourceLoader;
            return 1;
        }
    }


    private static byte[] wrapText(byte[] text, int font, int maxWidth, int maxHeight) {
        short[] glyphs = glyphMap[font];
        short[] metrics = glyphMetrics[font];
        int lineWidth = 0;
        int lineCount = 0;
        resourceCache.setFrame(font);
        int maxLines = maxHeight / metrics[1];
        // A wrapped line must stay under 256 bytes, because the flush below copies up to the first
        // zero byte and relies on the rest being cleared.
        byte[] lineBuffer = new byte[256];
        // Room for the text plus one inserted newline per estimated line. With 100 bytes, maxWidth
        // 120 and metrics[1] 13 that is 100 + 120 / 12 = 110. maxWidth must be at least metrics[1]
        // - 1 or this divides by zero.
        byte[] output = new byte[text.length + text.length / (maxWidth / (metrics[1] - 1))];
        int outLength = 0;
        int wordWidth = 0;
        int spaceWidth = 0;
        int wordStart = 0;
        int bufferLength = 0;

        for(int pos = 0; pos < text.length; ++pos) {
            int end = pos;
            if (pos < text.length && text[end] == 32) {
                spaceWidth = 0;

                for(; end < text.length && text[end] == 32; ++end) {
                    spaceWidth += metrics[2];
                }
            }

            if (end < text.length && text[end] != 32 && text[end] != 10) {
                wordWidth = 0;
                wordStart = end;

                for(; end < text.length && text[end] != 32 && text[end] != 10; ++end) {
                    // Bytes beyond the glyph map add no width here, while drawTextBytes advances
                    // them by the space width.
                    if ((text[end] & 255) < glyphs.length) {
                        resourceCache.seekPart(glyphs[text[end] & 255]);
                        wordWidth += resourceCache.regionWidth + metrics[0];
                    }
                }

                // a "!" or "?" after a space stays on the line of the word before it
                if (end + 1 < text.length && text[end] == 32 && (text[end + 1] == 33 || text[end + 1] == 63)) {
                    ++end;
                    resourceCache.seekPart(glyphs[text[end] & 255]);
                    wordWidth += metrics[2] + resourceCache.regionWidth + metrics[0];
                    ++end;
                }
            }

            if (wordWidth + spaceWidth + lineWidth <= maxWidth) {
                lineWidth += wordWidth + spaceWidth;
                wordWidth = 0;
                spaceWidth = 0;
                int copy = pos;

                while(copy < end) {
                    lineBuffer[bufferLength] = text[copy];
                    ++copy;
                    ++bufferLength;
                }

                if (end < text.length) {
                    // Minus one because the for loop increments pos before reading the next word.
                    pos = end - 1;
                }
            }

            if (wordWidth + spaceWidth + lineWidth > maxWidth || end == text.length || text[end] == 10) {
                if (bufferLength != 0) {
                    for(int copy = 0; lineBuffer[copy] != 0; ++copy) {
                        output[outLength++] = lineBuffer[copy];
                    }

                    for(int copy = 0; copy < 256; ++copy) {
                        lineBuffer[copy] = 0;
                    }

                    // On overflow the scan resumes at the word that did not fit, so that word
                    // starts the next line and the spaces before it are dropped. Otherwise the
                    // scan resumes past the newline or at the end.
                    pos = wordWidth + spaceWidth + lineWidth > maxWidth ? wordStart - 1 : end;
                    wordWidth = 0;
                    spaceWidth = 0;
                    bufferLength = 0;
                } else {
                    pos = end;
                }

                // Lines are joined by a newline, with none after the last.
                if (pos != text.length) {
                    output[outLength++] = 10;
                }

                lineWidth = 0;
                ++lineCount;
                // Text past maxHeight / metrics[1] lines is dropped. For example, maxHeight 60
                // with metrics[1] 13 keeps 4 lines.
                if (lineCount == maxLines) {
                    break;
                }
            }
        }

        byte[] result = new byte[outLength];
        System.arraycopy(output, 0, result, 0, outLength);
        return result;
    }


    private static int drawText(String text, int font, int style, int x, int y, int anchor) {
        byte[] bytes = new byte[text.length()];

        for(int pos = 0; pos < text.length(); ++pos) {
            // Only the low 8 bits of each char are kept, matching the byte-indexed glyph maps.
            bytes[pos] = (byte)text.charAt(pos);
        }

        return drawTextBytes(bytes, font, style, x, y, anchor);
    }


    private static int drawTextBytes(byte[] text, int font, int style, int x, int y, int anchor) {
        short[] glyphs = glyphMap[font];
        short[] metrics = glyphMetrics[font];
        int pos = 0;
        int lineWidth = 0;
        int maxWidth = 0;
        int startX = x;
        int lineHeight = metrics[1];
        // Lines are drawn metrics[1] plus 3 pixels apart, or plus 2 for font 1.
        if (font == 1) {
            lineHeight += 2;
        } else {
            lineHeight += 3;
        }

        resourceCache.imageBase = style;
        resourceCache.setFrame(font);
        pos = 0;
        int height = metrics[1];

        // Requires at least one byte, since an empty array throws here. Height is one glyph row
        // plus lineHeight per newline.
        do {
            if ((text[pos] & 255) == 10) {
                height += lineHeight;
            }

            ++pos;
        } while(pos < text.length);

        // anchor bits as in Graphics: 32 bottom, 2 vertical centre, 8 right, 1 horizontal centre
        if ((anchor & 32) != 0) {
            y -= height;
        } else if ((anchor & 2) != 0) {
            y -= height >> 1;
        }

        for(pos = 0; pos < text.length; y += lineHeight) {
            lineWidth = measureLine(text, pos, glyphs, metrics);
            if (maxWidth < lineWidth) {
                maxWidth = lineWidth;
            }

            x = startX;
            if ((anchor & 8) != 0) {
                // Right anchoring puts the last pixel of each line on x, and every line is aligned
                // on its own width.
                x = startX - (lineWidth - 1);
            } else if ((anchor & 1) != 0) {
                x = startX - (lineWidth >> 1);
            }

            do {
                int ch = text[pos++] & 255;
                if (ch < glyphs.length && glyphs[ch] >= 0) {
                    resourceCache.seekPart(glyphs[ch]);
                    resourceCache.draw(x, y);
                    x += resourceCache.regionWidth + metrics[0];
                } else {
                    // Unknown characters, the newline included, advance by the space width.
                    x += metrics[2];
                }

                if (ch == 10) {
                    break;
                }
            } while(pos < text.length);
        }

        return maxWidth;
    }


    private static int measureTextHeight(byte[] text, int font) {
        short[] metrics = glyphMetrics[font];
        // Counts metrics[1] per line, without the 2 or 3 extra pixels drawTextBytes puts between
        // lines. It also needs a non-empty array.
        int height = metrics[1];
        int pos = 0;

        do {
            if ((text[pos] & 255) == 10) {
                height += metrics[1];
            }

            ++pos;
        } while(pos < text.length);

        return height;
    }


    private static int measureTextWidth(byte[] text, int font, int style) {
        short[] glyphs = glyphMap[font];
        short[] metrics = glyphMetrics[font];
        resourceCache.imageBase = style;
        resourceCache.setFrame(font);
        // Only the first line is measured.
        return measureLine(text, 0, glyphs, metrics);
    }


    private static int measureLine(byte[] text, int start, short[] glyphs, short[] metrics) {
        int width = 0;
        int pos = start;
        int ch;

        do {
            ch = text[pos] & 255;
            if (ch < glyphs.length && glyphs[ch] >= 0) {
                resourceCache.seekPart(glyphs[ch]);
                // Each glyph adds its trailing gap, the last one included. A newline ends the line
                // and adds nothing.
                width += resourceCache.regionWidth + metrics[0];
            } else if (ch != 10) {
                width += metrics[2];
            }

            ++pos;
        } while(ch != 10 && pos < text.length);

        return width;
    }


    private static int drawLines(byte[][] lines, int font, int style, int x, int y, int anchor, int spacing) {
        int startY = y;

        for(int line = 0; line < lines.length; ++line) {
            drawTextBytes(lines[line], font, style, x, y, anchor);
            y += measureTextHeight(lines[line], font) + spacing;
        }

        // Returns the total height used, including the spacing after the last block.
        return y - startY;
    }


    public AppContext() {
        AdScreen.configure("MNBO", true, false, true, true);
    }


    private static void vibrate(int duration) {
        // Vibration errors are ignored.
        if (vibrationOn) {
            try {
                Display.getDisplay(MBowMIDlet.instance).vibrate(duration);
            } catch (Exception e) {
            }

        }
    }


    public final void initScreen() {
        this.setCommandListener(null);
        this.setFullScreenMode(true);
    }


    public final void resumeGame() {
        if (pausedState) {
            pausedState = false;
            this.setFullScreenMode(true);
            MBowMIDlet.resumeSound();
        }

        needsRedraw = true;
        this.justShown = true;
        // Clearing keys stops presses held across the pause from acting.
        this.clearKeys();
        this.repaint();
    }


    public final void pauseGame() {
        pausedState = true;
        this.clearKeys();
    }


    public final void run() {
        this.setFullScreenMode(true);
        MBowMIDlet.display.numAlphaLevels();
        this.resetLevelState();
        this.runNotStarted = false;

        // A negative state2 ends the loop, which then releases images and destroys the MIDlet.
        while(state2 >= 0) {
            this.loopFrameStart = System.currentTimeMillis();
            if (!pausedState) {
                this.repaint();
                this.serviceRepaints();
            }

            try {
                // Paces each frame to at least frameDelayMs from its start; 50 ms gives at most 20
                // frames per second. The loop keeps running while paused, only without repaints.
                while(System.currentTimeMillis() - this.loopFrameStart < this.frameDelayMs) {
                    Thread.sleep(2L);
                }
            } catch (Exception e) {
            }
        }

        this.releaseImages();
        MBowMIDlet.instance.destroyApp(true);
    }


    public final void paint(Graphics g) {
        now = System.currentTimeMillis();
        // Nothing is drawn until run has cleared runNotStarted, nor while paused.
        if (!this.runNotStarted && !pausedState) {
            animating2 = false;
            // animating2 marks 50 ms ticks measured from lastFrameTime, however often paint runs.
            // After 360 ticks (18 s) the base moves to now, so 50 * (frameCounter + 1) stays
            // small.
            if (System.currentTimeMillis() - this.lastFrameTime >= 50 * (frameCounter + 1)) {
                animating2 = true;
                ++frameCounter;
                if (frameCounter % 360 == 0) {
                    frameCounter = 0;
                    this.lastFrameTime = System.currentTimeMillis();
                }

                // animating3 flips once per tick. Menu and panel code blink or scroll only when
                // both flags are set.
                animating3 = !animating3;
            }

            // flashPhase flips on every painted frame instead.
            flashPhase = !flashPhase;
            graphics = g;
            this.runStage();
            // Clears the 5-pixel strip below the 204-pixel play area.
            g.setClip(0, 204, 176, 5);
            g.setColor(0, 0, 0);
            g.fillRect(0, 204, 176, 5);
            if (Runtime.getRuntime().freeMemory() < 150000L) {
                System.gc();
            }

            // Keys are sampled after the stage has run, so the stage sees the state from the end
            // of the previous frame.
            this.updateKeys();
            this.justShown = false;
        }
    }


    private static void drawDot(Graphics g, int x, int y, boolean filled) {
        if (filled) {
            g.fillArc(x, y, 5, 5, 0, 360);
        } else {
            g.drawArc(x, y, 4, 4, 0, 360);
        }

    }


    public final void keyPressed(int keyCode) {
        byte button = keyToButton(keyCode);
        // A press only counts when the key is not already held, so repeats from keyRepeated do
        // nothing while it is down. A pending release is cleared first.
        if (this.keyCounts[button] <= 0) {
            if (this.keyCounts[button] < 0) {
                this.keyCounts[button] = 0;
            }

            if (this.keyCounts[button] < 126) {
                ++this.keyCounts[button];
            }

        }
    }


    public final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }


    public final void keyReleased(int keyCode) {
        byte button = keyToButton(keyCode);
        if (this.keyCounts[button] > 0) {
            // Negating keeps the held-frame count visible in the frame where the release is
            // published.
            this.keyCounts[button] *= -1;
        }

    }


    private static byte keyToButton(int keyCode) {
        switch(keyCode) {
        case -22:
            return 13;
        case -21:
            return 14;
        case -20:
            return 5;
        case -6:
            return 2;
        case -5:
            return 4;
        case -2:
            return 3;
        case -1:
            return 1;
        case 35:
            return 12;
        case 42:
            return 11;
        case 48:
            return 6;
        case 49:
            return 7;
        case 50:
            return 1;
        case 51:
            return 8;
        case 52:
            return 3;
        case 53:
            return 5;
        case 54:
            return 4;
        case 55:
            return 9;
        case 56:
            return 2;
        case 57:
            return 10;
        default:
            // Every unmapped key lands on button 0.
            return 0;
        }
    }


    // positive counts are held frames, negative marks a release to be cleared next frame
    private void updateKeys() {
        for(int button = 0; button < 15; ++button) {
            // keyStates is the snapshot the stage reads on the next paint. A released key shows
            // there as a negative count for exactly one frame.
            keyStates[button] = this.keyCounts[button];
            if (this.keyCounts[button] != 0) {
                if (this.keyCounts[button] < 0) {
                    this.keyCounts[button] = 0;
                } else if (this.keyCounts[button] < 126) {
                    ++this.keyCounts[button];
                    // Buttons 13 and 14 are flipped to a release after their first frame, so
                    // holding them still reports a single press.
                    if (button >= 13) {
                        this.keyCounts[button] = (byte)(this.keyCounts[button] * -1);
                    }
                }
            }
        }

    }


    private void clearKeys() {
        for(int button = 0; button < 15; ++button) {
            keyStates[button] = 0;
            this.keyCounts[button] = 0;
        }

    }


    private static String bytesToString(byte[] bytes) {
        return new String(bytes);
    }


    private static byte[] stringToBytes(String text) {
        return text.getBytes();
    }


    private static String formatIndex(int amount) {
        // For FR the dollar sign follows the amount.
        return locale.equals("FR") ? new StringBuffer().append(amount).append("$").toString() : new StringBuffer().append("$").append(amount).toString();
    }


    private static String getString(int index) {
        // index goes through mainMenuHints, so only 0 to 6 are valid.
        return bytesToString(localizedStrings[mainMenuHints[index]]);
    }


    private void drawMenu(int title, int[] items, int selected, boolean full) {
        int height = ((title >= 0 ? 2 : 1) + items.length) * 16;
        // Parses as (204 - height) >> 1. With a title and 3 items the box is 80 high and starts at
        // 62, centring it in the play area.
        int y = 204 - height >> 1;
        boolean highlight = animating2 && animating3;
        if (full) {
            graphics.setColor(0);
            graphics.fillRect(28, y, 121, height);
            graphics.setColor(16777215);
            graphics.drawRect(28, y, 121, height);
            highlight = true;
        }

        // The first 16 pixels are a blank margin row.
        y += 16;
        if (title >= 0) {
            if (full) {
                // Anchor 17 centres each line on x = 88, the middle of the 176-pixel screen, with
                // y as its top.
                drawTextBytes(localizedStrings[title], 0, 0, 88, y, 17);
            }

            y += 16;
        }

        if (highlight) {
            this.drawSelectionBar(localizedStrings[items[selected]], y + selected * 16);
        }

        if (full) {
            for(int item = 0; item < items.length; ++item) {
                drawTextBytes(localizedStrings[items[item]], 0, 0, 88, y, 17);
                y += 16;
            }
        } else if (highlight) {
            drawTextBytes(localizedStrings[items[selected]], 0, 0, 88, y + 16 * selected, 17);
        }

    }


    private static void initMenus() {
        // Built once. releaseMenus clears loadingScreen, so the next call rebuilds it from the
        // current localized strings.
        if (loadingScreen == null) {
            menuItems[0] = bytesToString(localizedStrings[141]);
            menuItems[1] = bytesToString(localizedStrings[142]);
            menuItems[2] = bytesToString(localizedStrings[143]);
            menuOptions = new String[5];
            menuOptions[0] = bytesToString(localizedStrings[138]);
            menuOptions[1] = bytesToString(localizedStrings[139]);
            menuOptions[2] = bytesToString(localizedStrings[140]);
            menuOptions[3] = bytesToString(localizedStrings[136]);
            menuOptions[4] = bytesToString(localizedStrings[137]);
            loadingScreen = new AdScreen(176, 204, MBowMIDlet.instance, MBowMIDlet.gameScreen, 3, true, "MNBO", menuItems, menuOptions, bytesToString(localizedStrings[129]), bytesToString(localizedStrings[130]), "ARCADE", bytesToString(localizedStrings[133]), bytesToString(localizedStrings[135]), 1966646, 6750908, bytesToString(localizedStrings[134]));
        }
    }


    private static void releaseMenus() {
        loadingScreen = null;
        menuOptions = null;
    }


    private boolean drawPanel(byte[] text, int x, int y, boolean adjust, int anchor) {
        if (text == null) {
            // A null text draws nothing and returns true; any other text returns false.
            return true;
        } else {
            int width = measureTextWidth(text, 0, 2) + 2;
            int height = measureTextHeight(text, 0) + 2;
            graphics.setClip(0, y - height / 2 + 0, 176, height);
            // Redraws the background inside the panel strip to erase the previous text.
            graphics.drawImage(images[4], 88, 204, 33);
            int panelWidth = adjust ? this.drawPulseBar(Math.min(width, 114), y) : Math.min(width, 114);
            graphics.setClip(30, y - height / 2 + 0, 116, height);
            if (width > 114) {
                // text wider than the panel scrolls back and forth
                if (animating2 && animating3) {
                    this.hitsTotal += this.hitsLeft;
                }

                // hitsTotal is the scroll x and hitsLeft its step of 2 pixels per blink tick. A
                // width of 150 bounces x between -5 and 32 inside the clip from 30 to 146.
                if (this.hitsTotal < 145 - width) {
                    this.hitsTotal = 145 - width;
                    this.hitsLeft = 2;
                } else if (this.hitsTotal > 32) {
                    this.hitsTotal = 32;
                    this.hitsLeft = -2;
                }

                drawTextBytes(text, 0, 2, this.hitsTotal, y, 20);
            } else {
                drawTextBytes(text, 0, 2, x, y, anchor);
            }

            // The badge sits 3 pixels right of the centred panel and 2 pixels above y.
            int badgeX = (176 + panelWidth) / 2 + 3;
            y -= 2;
            graphics.setClip(badgeX, y, 21, 7);
            AdScreen.drawNewBadge(graphics, badgeX, y);
            // Restores the full play-area clip for later drawing.
            graphics.setClip(0, 0, 176, 204);
            return false;
        }
    }


    // Advances the ball and pins by one step; returns true once no pin is still moving.
    private boolean updateSprites(int mode, boolean silent) {
        boolean settled = true;
        // Hit flags for the ball and every pin are cleared at the start of each step, so they
        // reflect only the current step.
        for (int pin = 0; pin <= 10; pin++) {
            hitFlags[pin] = false;
        }
        for (int pin = 10; pin > 0; pin--) {
            if ((this.bulletCounts[pin] >> 8 & 0xff) != 8) {
                boolean collided = checkCollision(pin);
                // Each step moves a pin by half its velocity in two quarter moves, with a
                // collision test before each move and one at the end. A velocity of 400 gives two
                // moves of 100.
                this.positions[pin * 3] += velocities[pin * 3] / 4;
                this.positions[pin * 3 + 1] += velocities[pin * 3 + 1] / 4;
                collided |= checkCollision(pin);
                this.positions[pin * 3] += velocities[pin * 3] / 4;
                this.positions[pin * 3 + 1] += velocities[pin * 3 + 1] / 4;
                // The first collision while hitState is 0 plays a sound and fills the area below
                // the image 15 strip with white, 176 wide down to y 204. After that nothing
                // happens here until hitState is 0 again, and silent suppresses it.
                if (!silent && this.zoom == 0 && collided) {
                    this.zoom = 1;
                    MBowMIDlet.playSound(10, 1, 100, 0);
                    graphics.setClip(0, images[15].getHeight(), 176, 204 - images[15].getHeight());
                    graphics.setColor(16777215);
                    graphics.fillRect(0, images[15].getHeight(), 176, 204 - images[15].getHeight());
                }
                // Only mode 0 runs the per-state motion; other modes just move pins and test
                // collisions. State changes keep the low byte, so frame and sub-step carry over.
                // The sub-step only climbs 0, 1, 2 and stays there, so each two-step delay below
                // runs once per pin, not once per state.
                if (mode == 0 && (this.bulletCounts[pin] >> 8 & 0xff) != 8 && (this.bulletCounts[pin] >> 8 & 0xff) != 0) {
                    // Past y 125134 the pin stops in state 8, which every later step skips.
                    if (this.positions[pin * 3 + 1] > 125134) {
                        velocities[pin * 3] = 0;
                        velocities[pin * 3 + 1] = 0;
                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 0x20;
                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff | 0x800;
                    } else if (velocities[pin * 3] == 0 && velocities[pin * 3 + 1] == 0 && (this.bulletCounts[pin] >> 8 & 0xff) != 6) {
                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff | 0x700;
                        switch (this.bulletCounts[pin] >> 4 & 0xf) {
                            case 0:
                                this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 16;
                                break;
                            case 1:
                                this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 32;
                                break;
                            default:
                                break;
                        }
                        this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                        velocities[pin * 3 + 2] -= 2;
                        if (this.positions[pin * 3 + 2] < 0) {
                            velocities[pin * 3 + 2] = 0;
                            this.positions[pin * 3 + 2] = 0;
                        }
                    } else if (Math.abs(this.positions[pin * 3]) >= 5760 || (this.bulletCounts[pin] >> 8 & 0xff) == 9) {
                        this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                        velocities[pin * 3 + 2] -= 2;
                        if (this.positions[pin * 3 + 2] < 0) {
                            velocities[pin * 3 + 2] = 0;
                            this.positions[pin * 3 + 2] = 0;
                        }
                        this.positions[pin * 3] = 5440 * (this.positions[pin * 3] >= 0 ? 1 : -1);
                        velocities[pin * 3] = 0;
                        velocities[pin * 3 + 1] = 81 * velocities[pin * 3 + 1] / 100;
                        int frame = this.bulletCounts[pin] & 0xf;
                        switch (frame) {
                            case 0:
                            case 4:
                                // Frame 0 on the negative side becomes -1, which the mask stores
                                // as 15. State 2 looks for 15 and replaces it with a facing.
                                frame = frame + (this.positions[pin * 3] >= 0 ? 1 : -1);
                                break;
                            case 1:
                            case 3:
                                frame = 2;
                                break;
                            case 5:
                            case 7:
                                frame = 6;
                                break;
                            default:
                                break;
                        }
                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xfff0 | frame & 0xf;
                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff | 0x900;
                        switch (this.bulletCounts[pin] >> 4 & 0xf) {
                            case 0:
                                this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 16;
                                break;
                            case 1:
                                this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 32;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (this.bulletCounts[pin] >> 8 & 0xff) {
                            case 1: {
                                int frame;
                                switch (this.bulletCounts[pin] >> 4 & 0xf) {
                                    case 0:
                                        // Face the direction of travel
                                        frame = (MBowMIDlet.angleOf(velocities[pin * 3], velocities[pin * 3 + 1]) + 16) / 32 & 0xff;
                                        if (frame > 7) {
                                            frame = 7;
                                        }
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xfff0 | frame & 0xf;
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 16;
                                        break;
                                    case 1:
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 0x20;
                                        frame = this.bulletCounts[pin] & 0xf;
                                        if (velocities[pin * 3] < 0) {
                                            frame--;
                                        } else {
                                            frame++;
                                        }
                                        if (frame > 7) {
                                            frame = 0;
                                        }
                                        if (frame < 0) {
                                            frame = 7;
                                        }
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xfff0 | frame & 0xf;
                                        break;
                                    case 2:
                                        frame = this.bulletCounts[pin] & 0xf;
                                        if (velocities[pin * 3] < 0) {
                                            frame--;
                                        } else {
                                            frame++;
                                        }
                                        if (frame > 7) {
                                            frame = 0;
                                        }
                                        if (frame < 0) {
                                            frame = 7;
                                        }
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xfff0 | frame & 0xf;
                                        break;
                                    default:
                                        break;
                                }
                                this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (this.positions[pin * 3 + 2] <= 0) {
                                    this.positions[pin * 3 + 2] = 0;
                                    velocities[pin * 3 + 2] = 0;
                                    this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff | 0x300;
                                    cooldowns[pin] = 0;
                                }
                                break;
                            }
                            case 2: {
                                cooldowns[pin]++;
                                // Deceleration grows with the timer, so over the first three steps
                                // the speeds lose 1, 2 and 3, 6 in all. The x change keeps the
                                // sign x had before it, so a small x speed can pass through zero.
                                velocities[pin * 3] = velocities[pin * 3] - (velocities[pin * 3] >= 0 ? 1 : -1) * cooldowns[pin];
                                velocities[pin * 3 + 1] = velocities[pin * 3 + 1] - cooldowns[pin];
                                switch (this.bulletCounts[pin] >> 4 & 0xf) {
                                    case 0:
                                        if ((this.bulletCounts[pin] & 0xf) == 15) {
                                            // This offsets the angle by 128 before rounding to one
                                            // of eight frames. The break leaves the sub-step at 0
                                            // for this step.
                                            int frame = (MBowMIDlet.angleOf(velocities[pin * 3], velocities[pin * 3 + 1]) + 128 + 16) / 32 & 0xff;
                                            if (frame > 7) {
                                                frame = 7;
                                            }
                                            this.bulletCounts[pin] = this.bulletCounts[pin] & 0xfff0 | frame & 0xf;
                                            break;
                                        }
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 16;
                                        break;
                                    case 1:
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 32;
                                        break;
                                    default:
                                        break;
                                }
                                // A negative y speed lowers this sum, so a pin moving back also
                                // drops to state 5.
                                if (Math.abs(velocities[pin * 3]) + velocities[pin * 3 + 1] < 100) {
                                    this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff | 0x500;
                                }
                                this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (this.positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    this.positions[pin * 3 + 2] = 0;
                                }
                                break;
                            }
                            case 3: {
                                switch (this.bulletCounts[pin] >> 4 & 0xf) {
                                    case 0:
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 0x10;
                                        break;
                                    case 1:
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 0x20;
                                        break;
                                    case 2:
                                        cooldowns[pin]++;
                                        // The two scalings leave about 73% per step: 1000 becomes
                                        // 810, then 729.
                                        velocities[pin * 3] = 81 * velocities[pin * 3] / 100;
                                        velocities[pin * 3] = velocities[pin * 3] * 90 / 100;
                                        velocities[pin * 3 + 1] = velocities[pin * 3 + 1] - cooldowns[pin];
                                        break;
                                    default:
                                        break;
                                }
                                int frame = this.bulletCounts[pin] & 0xf;
                                if (velocities[pin * 3] < 0) {
                                    frame--;
                                } else if (velocities[pin * 3] > 0) {
                                    frame++;
                                }
                                if (frame > 7) {
                                    frame = 0;
                                }
                                if (frame < 0) {
                                    frame = 7;
                                }
                                this.bulletCounts[pin] = this.bulletCounts[pin] & 0xfff0 | frame & 0xf;
                                // z is integrated only on the step the pin drops to state 5.
                                if (velocities[pin * 3 + 1] < 100) {
                                    this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff | 0x500;
                                    cooldowns[pin] = 0;
                                    this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                    velocities[pin * 3 + 2] -= 2;
                                    if (this.positions[pin * 3 + 2] < 0) {
                                        velocities[pin * 3 + 2] = 0;
                                        this.positions[pin * 3 + 2] = 0;
                                    }
                                }
                                break;
                            }
                            case 5: {
                                switch (this.bulletCounts[pin] >> 4 & 0xf) {
                                    case 0:
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 0x10;
                                        break;
                                    case 1:
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 0x20;
                                        break;
                                    case 2:
                                        cooldowns[pin]++;
                                        break;
                                    default:
                                        break;
                                }
                                velocities[pin * 3] = 81 * velocities[pin * 3] / 100;
                                velocities[pin * 3 + 1] = 20 * velocities[pin * 3 + 1] / 100;
                                int frame = this.bulletCounts[pin] & 0xf;
                                if (velocities[pin * 3] < -15) {
                                    frame -= 2;
                                } else if (velocities[pin * 3] < 0) {
                                    frame--;
                                } else if (velocities[pin * 3] > 15) {
                                    frame += 2;
                                } else if (velocities[pin * 3] > 0) {
                                    frame++;
                                }
                                // This wraps by 7, not 8. A frame of 8 becomes 1 and -1 becomes 6,
                                // and with steps of 2 a frame of 7 goes to 9 and then to 2.
                                for (; frame > 7; frame -= 7) {}
                                for (; frame < 0; frame += 7) {}
                                this.bulletCounts[pin] = this.bulletCounts[pin] & 0xfff0 | frame & 0xf;
                                // The timer is not reset on entry from state 2, so a pin coming
                                // from there may stop on its next step. From state 3 it starts at
                                // 0 and counts only at sub-step 2, giving nine counted steps.
                                if (cooldowns[pin] > 8) {
                                    this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff | 0x700;
                                    velocities[pin * 3] = 0;
                                    velocities[pin * 3 + 1] = 0;
                                }
                                this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (this.positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    this.positions[pin * 3 + 2] = 0;
                                }
                                break;
                            }
                            case 6: {
                                velocities[pin * 3] = 20 * velocities[pin * 3] / 100;
                                velocities[pin * 3 + 1] = 20 * velocities[pin * 3 + 1] / 100;
                                switch (this.bulletCounts[pin] >> 4 & 0xf) {
                                    case 0:
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 16;
                                        break;
                                    case 1:
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 32;
                                        break;
                                    case 2:
                                        cooldowns[pin]++;
                                        if (velocities[pin * 3 + 1] < 20) {
                                            this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff | 1792;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (this.positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    this.positions[pin * 3 + 2] = 0;
                                }
                                break;
                            }
                            case 7: {
                                switch (this.bulletCounts[pin] >> 4 & 0xf) {
                                    case 0:
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 16;
                                        break;
                                    case 1:
                                        this.bulletCounts[pin] = this.bulletCounts[pin] & 0xff0f | 32;
                                        break;
                                    default:
                                        break;
                                }
                                velocities[pin * 3] = 20 * velocities[pin * 3] / 100;
                                velocities[pin * 3 + 1] = 20 * velocities[pin * 3 + 1] / 100;
                                this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (this.positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    this.positions[pin * 3 + 2] = 0;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                // States 0, 7 and 8 count as at rest. Any other state keeps the step unsettled.
                if (settled && (this.bulletCounts[pin] >> 8 & 0xff) != 8 && (this.bulletCounts[pin] >> 8 & 0xff) != 7
                        && (this.bulletCounts[pin] >> 8 & 0xff) != 0) {
                    settled = false;
                }
            }
        }
        // Ball
        this.positions[0] += velocities[0] / 2;
        this.positions[1] += velocities[1] / 2;
        if (this.positions[1] >= 126784) {
            // At the end of the lane, a ball inside aimX + 13 on its own side is sent
            // sideways at 1024 in state 4. Side 0 checks the upper bound, side 1 the lower.
            // Coordinates are in 1/64 units, so width 40 gives a bound of 53 << 6 = 3392.
            if (side == 0 && this.positions[0] < (aimX + 13) << 6
                    || side == 1 && this.positions[0] > (-aimX - 13) << 6) {
                this.positions[2] = -10;
                this.positions[1] = 126784;
                velocities[0] = side == 0 ? 1024 : -1024;
                velocities[1] = 0;
                this.bulletCounts[0] = this.bulletCounts[0] & 0xff | 1024;
            } else if (this.positions[2] > -19) {
                this.positions[2] -= 4;
                this.bulletCounts[0] = this.bulletCounts[0] & 0xff | 0x300;
                velocities[0] = 0;
                velocities[1] = 0;
            } else {
                this.bulletCounts[0] = this.bulletCounts[0] & 0xff | 2048;
            }
        } else if (Math.abs(this.positions[0]) > aimX << 6) {
            // Ball has left the lane: pull it into the gutter
            if (!ballInGutter) {
                MBowMIDlet.playSound(11, 1, 80, 0);
                ballInGutter = true;
            }
            int gutterX;
            if (this.positions[0] > 0) {
                gutterX = aimX + 19;
            } else {
                gutterX = -aimX - 19;
            }
            // The ball moves a fifth of the remaining distance per step. With aimX 40 and
            // x at 2600 it aims at 59 << 6 = 3776, a move of 235. Integer division leaves it up to
            // 4 units short. Only x velocity is zeroed, so y keeps going.
            this.positions[0] += ((gutterX << 6) - this.positions[0]) / 5;
            velocities[0] = 0;
            this.bulletCounts[0] = this.bulletCounts[0] & 0xff | 768;
        }
        // A ball in state 3 with keyStates[5] negative ends in state 8, and the whole step then
        // reports settled, whatever the pins are doing.
        if ((this.bulletCounts[0] >> 8 & 0xff) == 3 && keyStates[5] < 0) {
            this.bulletCounts[0] = this.bulletCounts[0] & 0xff | 0x800;
            settled = true;
        }
        return settled;
    }


	/**
	 * Quicksorts drawOrder[lo..hi] in place by ascending positions[id*3+1]. The pivot is lifted
	 * out and the cursors fill the hole alternately. It is dropped back at lo, its final place. On
	 * already-sorted input the recursion goes as deep as the range is long.
	 */
	private void sortEntries(int lo, int hi)
    {
        int i = lo;
        int j = hi;

        int pivot = drawOrder[lo];
        final int pivotKey = positions[pivot * 3 + 1];

        while (lo < hi)
        {
            // Move cursor hi to the left while entries are not below the pivot.
            while (positions[drawOrder[hi] * 3 + 1] >= pivotKey)
            {
                if (lo >= hi)
                {
                    break;
                }
                hi--;
            }

            if (lo != hi)
            {
                drawOrder[lo] = drawOrder[hi];
                lo++;
            }

            // Move cursor lo to the right while entries are not above the pivot.
            while (positions[drawOrder[lo] * 3 + 1] <= pivotKey)
            {
                if (lo >= hi)
                {
                    break;
                }
                lo++;
            }

            if (lo != hi)
            {
                drawOrder[hi] = drawOrder[lo];
                hi--;
            }
        }

        drawOrder[lo] = pivot;

        // Partition complete; recurse on both sides.
        if (i < lo)
        {
            sortEntries(i, lo - 1);
        }
        if (j > lo)
        {
            sortEntries(lo + 1, j);
        }
    }


    private void resetGame()
    {
    	int k;
        for (k = 0; k < 4; k++)
        {
           bonusLeft[k] = 0;
           // 1023 sets bits 0-9, so all ten pins stand, and slot 0 is the first roll.
           bonusRight[k] = 1023;
           charBuffer[k] = '\0';
           for (int j=0;j<28;j++)
        	   fontData[k][j] = 0;
           bonusTimes[k] = 0;
        }
        dialogState = -1;
        lastResult = -1;
        doubleUp = false;
        credits = 0;
        currentPlayer = 0;
        rollSlot = 0;
        attempt = 0;
        bonusEnabled = false;
        eventCount = 0;
        lastRoll = 0;
        bonusKind = -1;
        boardWidth = 0;
        difficulty = 2;
        elapsed = 0;
    }

    
    /**
     * Picks who rolls next: the player behind on frames (slot/2). While player 0 is on slot 20 or
     * 22, player 0 keeps the turn. State bits 0-2 hold the mode and bits 3-4 the count of further
     * players.
     */
    private void updateCurrentPlayer()
    {
        int chosen = 0;

        if (((state & 7) == 2 && ((state >> 3) & 3) == 0) || (state & 7) == 1)
        {
            chosen = bonusLeft[0] / 2 > bonusLeft[1] / 2 && bonusLeft[0] != 20 && bonusLeft[0] != 22 ? 1 : 0;
        } else if ((state & 7) == 2)
        {
            int playerIndex = (state >> 3) & 3;
            // Walking down lets the lowest-numbered lagging player win.
            for (; playerIndex >= 1; playerIndex--)
            {
                if (bonusLeft[playerIndex] / 2 < bonusLeft[0] / 2 && bonusLeft[0] != 20 && bonusLeft[0] != 22)
                {
                    chosen = playerIndex;
                }
            }
        }

        currentPlayer = chosen;
        rollSlot = (byte) bonusLeft[currentPlayer];
        // The frame index is capped at 9 because the tenth frame spans slots 18 to 23.
        attempt = rollSlot / 2;
        if (attempt > 9)
        {
            attempt = 9;
        }
        lockMask = bonusRight[currentPlayer];
    }


    /**
     * Sums frames 0..otherSpace for player padSpace from the roll slots: frame f uses slots 2f and
     * 2f+1, and the tenth frame uses slots 18, 20 and 22. Frames above 9 are treated as 9.
     * Example: rolls 10, then 3 and 4, give 17 for frame 0 and 24 through frame 1.
     */
    private int calculateScore(int padSpace, int otherSpace)
    {
        int score = 0;
        if (otherSpace > 9)
        {
            return calculateScore(padSpace, otherSpace - 1);
        }
        if (otherSpace > 0)
        {
            score = calculateScore(padSpace, otherSpace - 1);
        }

        if (otherSpace == 9)
        {
            return score + fontData[padSpace][18] + fontData[padSpace][20] + fontData[padSpace][22];
        }

        score += fontData[padSpace][otherSpace * 2];
        score += fontData[padSpace][otherSpace * 2 + 1];
        // A strike takes the next two rolls. When the next frame is also a strike or is the tenth,
        // the second bonus roll comes from the first slot two frames on.
        if (fontData[padSpace][otherSpace * 2] == 10)
        {
            score += fontData[padSpace][(otherSpace + 1) * 2];
            if (fontData[padSpace][(otherSpace + 1) * 2] == 10 || otherSpace + 1 >= 9)
            {
                score += fontData[padSpace][(otherSpace + 2) * 2];
            } else
            {
                score += fontData[padSpace][(otherSpace + 1) * 2 + 1];
            }
        } else
        {
            // A spare adds only the next frame's first roll.
            if (fontData[padSpace][otherSpace * 2] + fontData[padSpace][otherSpace * 2 + 1] == 10)
            {
                score += fontData[padSpace][(otherSpace + 1) * 2];
            }
        }
        return score;
    }


    /**
     * Only the first bonusIndices row whose standing-pin column equals lockMask is considered; on
     * success choice becomes k+3.
     */
    private boolean selectHighlight()
    {
        for (int k = 0; k < bonusIndices.length; k++)
        {
            if (backgroundTiles[bonusIndices[k] * 6 + 1] == lockMask)
            {
                int roll = MBowMIDlet.randomRange(0, 100);
                if (roll > -1)
                {
                    choice = k + 3;
                    dialogState = 0;
                    return true;
                }
                return false;
            }
        }
        return false;
    }


    private int drawFrameCell(int dstY, int dstX, int x, int padSpace)
    {
        byte throw1;
        byte throw2;
        byte throw3 = -1;

        int frameWidth;
        if (padSpace < 9)
        {
            frameWidth = 20;
            throw1 = fontData[x][padSpace * 2];
            // -1 leaves the box empty: there is no second roll after a strike, and no tenth-frame
            // bonus roll until bonusLeft passes slot 20 or 22.
            throw2 = throw1 == 10 ? -1 : fontData[x][padSpace * 2 + 1];
        } else
        {
            frameWidth = 30;
            throw1 = fontData[x][18];
            throw2 = bonusLeft[x] > 20 ? fontData[x][20] : -1;
            throw3 = bonusLeft[x] > 22 ? fontData[x][22] : -1;
        }

        graphics.setColor(0xF485FB);
        graphics.drawRect(dstY, dstX + 8, frameWidth, 20);

        if (padSpace < 9)
        {
            graphics.drawRect(dstY + 10, dstX + 8, 10, 11);
        } else
        {
            graphics.drawRect(dstY + 10, dstX + 8, 10, 11);
            graphics.drawRect(dstY + 20, dstX + 8, 10, 11);
        }

        drawText("" + (padSpace + 1), 1, 0, dstY + 10 - 2, dstX - 0, 20);

        // Only frames the player has reached get marks. For example, bonusLeft 3 (second roll of
        // frame 1 pending) draws frames 0 and 1.
        if (padSpace < (bonusLeft[x] + 1) / 2)
        {
            int runningTotal = calculateScore(x, padSpace);

            if (throw1 == 10)
            {
                renderer.animate(dstY, dstX + 8 + 1, sprites[1], 10, 13, 0);
            } else if (throw1 == 0)
            {
                renderer.animate(dstY + 3, dstX + 8 + 4, sprites[1], 10, 18, 10);
            } else
            {
                renderer.animate(dstY + 3, dstX + 8 + 4, sprites[1], 10, 18, throw1);
            }

            if (throw1 != 10 && throw1 + throw2 == 10)
            {
                renderer.animate(dstY + 10, dstX + 8 + 1, sprites[1], 10, 12, 0);
            } else if (padSpace == 9 && throw2 == 10)
            {
                renderer.animate(dstY + 10, dstX + 8 + 1, sprites[1], 10, 13, 0);
            } else if (throw2 == 0)
            {
                // A second-roll zero is not drawn while that roll is pending, because its slot
                // still holds the reset 0.
                if (padSpace != bonusLeft[x] / 2 || (bonusLeft[x] & 1) != 1)
                {
                    renderer.animate(dstY + 10 + 3, dstX + 8 + 4, sprites[1], 10, 18, 10);
                }
            } else if (throw2 > 0)
            {
                renderer.animate(dstY + 10 + 3, dstX + 8 + 4, sprites[1], 10, 18, throw2);
            }

            if (padSpace == 9)
            {
                if (throw3 == 10)
                {
                    if (throw1 + throw2 == 10 || throw2 == 10)
                    {
                        renderer.animate(dstY + 20, dstX + 8 + 1, sprites[1], 10, 13, 0);
                    } else
                    {
                        renderer.animate(dstY + 20, dstX + 8 + 1, sprites[1], 10, 12, 0);
                    }
                } else if (throw3 == 0)
                {
                    renderer.animate(dstY + 20 + 3, dstX + 8 + 4, sprites[1], 10, 18, 10);
                } else if (throw3 > 0)
                {
                    if (throw1 == 10 && throw2 + throw3 == 10)
                    {
                        renderer.animate(dstY + 20, dstX + 8 + 1, sprites[1], 10, 12, 0);
                    } else
                    {
                        renderer.animate(dstY + 20 + 3, dstX + 8 + 4, sprites[1], 10, 18, throw3);
                    }
                }
            }

            if (runningTotal >= 0)
            {
                drawNumber(runningTotal, dstY + 2, dstX + 8 + 10 + 4, 18);
            }

            if (padSpace < 9)
            {
                return 20;
            }
            return 30;
        }

        return 20;
    }


    private int drawPlayerPanel(int frameHeight, int y, int frameWidth, boolean showUp, boolean showDown)
    {
        graphics.setClip(0, y, 176, 61);
        graphics.setColor(0x000000);
        graphics.fillRect(0, y, 176, 60);

        graphics.setColor(0x991199);
        graphics.fillRect(0, y + 8 + 12, 176, 21);
        graphics.setColor(0xffffff);
        graphics.drawRect(-1, y, 177, 60);

        graphics.setClip(12, 6 + y, 29, 29);
        renderer.animate(12, 6 + y, sprites[5], 14, avatarIds[frameHeight] + 0, 0);
        graphics.setColor(0xffffff);
        graphics.drawRect(12, 6 + y, 28, 28);

        graphics.setClip(0, y, 176, 61);
        if (names[frameHeight] != null && names[frameHeight] != "UNASSIGNED")
        {
            drawText(names[frameHeight], 1, 0, 26, 36 + y, 17);
        } else
        {
            drawTextBytes(localizedStrings[158 + avatarIds[frameHeight]], 1, 0, 26, 36 + y, 17);
        }

        if (frameHeight == 0 && ((state >> 3) & 3) == 0)
        {
            drawText(bytesToString(localizedStrings[32]) + formatIndex(score), 1, 1, 12, 44 + y, 20);
        }

        // The first visible frame is clamped to 0..5, so the five cells stay within frames 0..9.
        // The clamped value is returned for the caller to keep.
        if (frameWidth < 0)
        {
            frameWidth = 0;
        }
        if (frameWidth > 5)
        {
            frameWidth = 5;
        }

        int left = 55;
        for (int k = frameWidth; k < frameWidth + 5; k++)
        {
            left += drawFrameCell(left, y + 12, frameHeight, k);
        }

        if (frameWidth > 0)
        {
            renderer.animate(52, y + 12 + 8 + 10, sprites[1], 10, 16, 0);
        }
        if (frameWidth < 5)
        {
            renderer.animate(left + 3, y + 12 + 8 + 10, sprites[1], 10, 17, 0);
        }

        if (showUp && frameHeight > 0)
        {
            renderer.animate(88, y + 8, sprites[1], 10, 14, 0);
        }

        if (showDown && (frameHeight < ((state >> 3) & 3) || ((state & 7) == 2 && ((state >> 3) & 3) == 0 && frameHeight < 1)))
        {
            renderer.animate(88, y + 60 - 8, sprites[1], 10, 15, 0);
        }

        return frameWidth;
    }


    // Records a roll for the given player and queues the resulting bonus events.
    private void scoreRoll(int padSpace, int otherSpace, int pinsBefore, int pinsAfter)
    {
        // pinsBefore holds the pins standing before this roll and pinsAfter those left after,
        // one bit per pin in bits 0-9. catchCount counts the pins that were up; missedCount counts
        // the bits that changed, which is what gets stored as the roll.
        eventCount = 0;
        int missedCount = 0;
        int catchCount = 0;
        for (int k = 0; k < 10; k++)
        {
            int currentBit = pinsBefore >> k & 1;
            if (currentBit != 0)
            {
                catchCount++;
            }
            if (currentBit != (pinsAfter >> k & 1))
            {
                missedCount++;
            }
        }

        // Forces a full knockdown with nothing left standing, whatever the masks said.
        if (firePressed)
        {
            catchCount = 0;
            missedCount = 10;
            pinsAfter = 0;
            lockMask = 0;
        }

        // Integer percentages of the pins that were up. With 10 standing, 3 or fewer knocked gives
        // bonus 0 and lowers difficulty, 7 or more gives bonus 2, and anything between gives 1.
        if (missedCount <= 30 * catchCount / 100)
        {
            bonus = 0;
            if (difficulty > 0)
            {
                difficulty--;
            }
        } else
        {
            bonus = missedCount >= 70 * catchCount / 100 ? 2 : 1;
        }

        bonusPoints = missedCount;
        bonusKind = -1;
        boardHeight = -1;
        boardWidth = 0;

        // targetIndex is the frame and offset is the roll within it. In the tenth frame, slots 20
        // and 22 count as first rolls only when the rack was reset before them (a strike in slot
        // 18, or a spare or strike by slot 20); otherwise they are treated as second rolls.
        int targetIndex = otherSpace / 2;
        int offset = otherSpace & 1;
        if (targetIndex == 10 && fontData[padSpace][18] != 10)
        {
            offset = 1;
        }
        if (targetIndex == 11 && fontData[padSpace][18] + fontData[padSpace][20] != 10 && fontData[padSpace][20] != 10)
        {
            offset = 1;
        }

        // The roll must be stored before the running total is recomputed, and after offset has
        // been derived from the earlier tenth-frame slots.
        fontData[padSpace][otherSpace] = (byte) missedCount;
        charBuffer[padSpace] = (char) calculateScore(padSpace, targetIndex);
        int bonusToQueue;
        int bonusBits;

        // Picks the next roll slot (kept in bonusLeft) and the pins standing for it (kept in
        // bonusRight, where 1023 is a full rack). A first-roll strike skips the frame's second
        // slot. Slot 24 lies past the last tenth-frame roll.
        if ((otherSpace & 1) == 0 && lockMask == 0 && targetIndex < 12)
        {
            bonusBits = otherSpace + 2;
            bonusToQueue = 1023;
        } else if (targetIndex == 9)
        {
            bonusBits = otherSpace + 2;
            bonusToQueue = fontData[padSpace][18] == 10 ? 1023 : pinsAfter;
        } else if (targetIndex == 10)
        {
            bonusBits = otherSpace + 2;
            bonusToQueue = pinsAfter == 0 ? 1023 : pinsAfter;
            if (fontData[padSpace][18] != 10 && fontData[padSpace][18] + fontData[padSpace][20] != 10)
            {
                bonusBits = 24;
            }
        } else if (targetIndex == 11)
        {
            bonusBits = 24;
            bonusToQueue = pinsAfter == 0 ? 1023 : pinsAfter;
        } else
        {
            // Usual case: a second roll follows with the remaining pins, or the next frame starts
            // with all ten.
            bonusBits = otherSpace + 1;
            bonusToQueue = (bonusBits & 1) == 0 ? 1023 : pinsAfter;
        }

        bonusLeft[padSpace] = bonusBits;
        bonusRight[padSpace] = bonusToQueue;

        // A roll that knocks nothing skips the remaining bonus checks. It still ends a strike run,
        // scoring the streak-end bonus if the run reached three. Runs are kept in mode 3 when bits
        // 8-11 equal 2.
        if (missedCount == 0)
        {
            boardHeight = 218;
            bonusKind = -1;
            if ((state & 7) != 3 || ((state & 3840) >> 8) != 2)
            {
                if (bonusTimes[padSpace] >= 3)
                {
                    // The queue holds four ids. Later events are dropped, but their points and
                    // bonus kind still apply.
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 209;
                    }
                    bonusKind = 18;
                    boardWidth += 350;
                }
                bonusTimes[padSpace] = 0;
            }
            return;
        }

        // Exactly one of the standing pins was left.
        if (missedCount == catchCount - 1)
        {
            if (eventCount < 4)
            {
                eventQueue[eventCount++] = 207;
            }
            bonusKind = (bonusBits & 1) == 0 ? 1 : 3;
            boardWidth += 650;
        }

        // backgroundTiles rows are six shorts: required offset, required mask before the roll,
        // required mask after, event id, points and bonus kind. -1 in the first two columns
        // matches anything. Every matching row adds its points, and the last match sets bonusKind.
        for (int index = 0; index < backgroundTiles.length; index += 6)
        {
            if ((backgroundTiles[index] == -1 || offset == backgroundTiles[index]) && (backgroundTiles[index + 1] == -1 || backgroundTiles[index + 1] == pinsBefore) && pinsAfter == backgroundTiles[index + 2])
            {
                if (eventCount < 4)
                {
                    eventQueue[eventCount++] = backgroundTiles[index + 3];
                }
                bonusKind = backgroundTiles[index + 5];
                boardWidth += backgroundTiles[index + 4];
            }
        }

        if (bonusEnabled)
        {
            if (eventCount < 4)
            {
                eventQueue[eventCount++] = 216;
            }
            boardWidth += 200;
        }

        if (offset == 0)
        {
            if (missedCount >= 7 && difficulty < 10)
            {
                difficulty++;
            }
            if (missedCount != 10)
            {
                if (bonusTimes[padSpace] >= 3)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 209;
                    }
                    bonusKind = 1;
                    boardWidth += 350;
                }
                if ((state & 7) != 3 || ((state & 3840) >> 8) != 2)
                {
                    bonusTimes[padSpace] = 0;
                }
                // Nine pins on a first roll right after a spare, not a strike. targetIndex > 0 keeps
                // the lookup off a negative slot.
                if (missedCount == 9 && targetIndex > 0 && fontData[padSpace][(targetIndex - 1) * 2] != 10 && fontData[padSpace][(targetIndex - 1) * 2] + fontData[padSpace][(targetIndex - 1) * 2 + 1] == 10)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 210;
                    }
                    bonusKind = 1;
                    boardWidth += 750;
                }
                // splitMasks is read as triples. None of the first mask's pins may remain, while
                // at least one pin from each of the other two must. Only the first matching triple
                // counts.
                for (int k = 0; k < splitMasks.length / 3; k++)
                {
                    if ((pinsAfter & splitMasks[k * 3]) == 0 && (pinsAfter & splitMasks[k * 3 + 1]) != 0 && (pinsAfter & splitMasks[k * 3 + 2]) != 0)
                    {
                        if (eventCount < 4)
                        {
                            eventQueue[eventCount++] = 217;
                        }
                        bonusKind = 0;
                        boardWidth += 500;
                        break;
                    }
                }
            } else
            {
                // bonusTimes counts consecutive strikes for this player; 3, 6 and 8 in a row each
                // add their own event.
                bonusTimes[padSpace]++;
                if (targetIndex == 7)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 211;
                    }
                    bonusKind = 2;
                    boardWidth += 500;
                }
                if (targetIndex == 8)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 212;
                    }
                    bonusKind = 2;
                    boardWidth += 500;
                }
                if (bonusTimes[padSpace] == 3 && (state & 7) != 3)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 213;
                    }
                    bonusKind = 2;
                    boardWidth += 750;
                }
                if (bonusTimes[padSpace] == 6)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 214;
                    }
                    bonusKind = 2;
                    boardWidth += 800;
                }
                if (bonusTimes[padSpace] == 8)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 215;
                    } 
                    bonusKind = 2;
                    boardWidth += 850;
                }
            }
        }

        // Kinds 0, 2 and 4 choose between two values at random.
        switch (bonusKind)
        {
            case 0:
                bonusKind = (MBowMIDlet.nextRandom() & 1) == 0 ? 24 : 30;
                boardHeight = 221;
                break;
            case 1:
                bonusKind = 18;
                if (boardHeight != 218)
                {
                    boardHeight = -1;
                }
                break;
            case 2:
                if (bonusTimes[currentPlayer] == 3 && ((state & 7) != 3 || ((state & 3840) >> 8) != 2))
                {
                    boardHeight = 223;
                    bonusKind = 60;
                    break;
                }
                bonusKind = (MBowMIDlet.nextRandom() & 1) == 0 ? 36 : 42;
                boardHeight = 219;
                break;
            case 3:
                boardHeight = -1;
                bonusKind = 0;
                break;
            case 4:
                bonusKind = (MBowMIDlet.nextRandom() & 1) == 0 ? 6 : 12;
                boardHeight = 220;
                if (difficulty < 10)
                {
                    difficulty++;
                }
                break;
            default:
                bonusKind = -1;
                break;
        }
        System.gc();
    }


    /**
     * Returns the bit of a standing pin in lockMask, chosen by priority: bits 0-2 first; then 5 or
     * 3 when standing with 8 and 9 or with 6 and 7; then bits 3-5; then 7 or 8 for those pairs;
     * then bits 6-9. Returns -1 when nothing stands.
     */
    private int nextPinGroup()
    {
        for (int k = 0; k < 3; k++)
        {
            if ((lockMask >> k & 1) != 0)
            {
                return k;
            }
        }
        if ((lockMask >> 8 & 1) != 0 && (lockMask >> 9 & 1) != 0 && (lockMask >> 5 & 1) != 0)
        {
            return 5;
        }
        if ((lockMask >> 6 & 1) != 0 && (lockMask >> 7 & 1) != 0 && (lockMask >> 3 & 1) != 0)
        {
            return 3;
        }
        for (int k = 3; k < 6; k++)
        {
            if ((lockMask >> k & 1) != 0)
            {
                return k;
            }
        }
        if ((lockMask >> 6 & 1) != 0 && (lockMask >> 7 & 1) != 0)
        {
            return 7;
        }
        if ((lockMask >> 8 & 1) != 0 && (lockMask >> 9 & 1) != 0)
        {
            return 8;
        }
        for (int k = 6; k < 10; k++)
        {
            if ((lockMask >> k & 1) != 0)
            {
                return k;
            }
        }
        return -1;
    }


    private void resetPlayers()
    {
        playerName = "UNASSIGNED";
        avatarIndex = -1;
        score = 0;
        finished = false;

        for (int k = 0; k < 10; k++)
        {
            frameData[k] = 0;
            tileData[k] = 0;
        }

        frameData[1] = 1;
        tileData[5] = 2;
        tileData[4] = 2;
        tileData[6] = 2;
        // tileData needs at least 11 entries and frameData at least 10.
        tileData[10] = 0;

        for (int k = 0; k < 10; k++)
        {
            // Default table scores run from 200 down to 110.
            highScores[k] = 200 - 10 * k;
            highScoreNames[k] = defaultNames[k];
        }

        achievementBits = 0;
        achievementFlags = 0;
    }


    private void showMessage(String message, int font, int portrait, boolean alignRight)
    {
        // Each char is cut to its low 8 bits.
        byte[] text = new byte[message.length()];

        for (int k = 0; k < message.length(); k++)
        {
            text[k] = (byte) message.charAt(k);
        }

        drawMessageBox(text, font, portrait, alignRight);
        System.gc();
    }


    private void showTextById(int textId, int font, int portrait, boolean alignRight)
    {
        drawMessageBox(localizedStrings[textId], font, portrait, alignRight);
    }
}
