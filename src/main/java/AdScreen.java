/*
 * Draws a full-screen promotional carousel of game pages on a MIDP canvas, using a bitmap font cut
 * from an image. The host calls render once per frame with the latest key action. Until loading is
 * done, each call runs one loading step and draws a progress bar. After that, each call draws the
 * current page, handles the key, and returns true when the user backs out. Text is wrapped into
 * '^'-separated lines, measured through charToGlyph and charWidths, and drawn glyph by glyph. The
 * second font image is a copy made by patching the PNG palette chunk and its CRC.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * One instance serves one carousel and keeps per-screen state in instance fields; the static
 * fields are shared with configure, isFirstRun and the badge methods, which run without an
 * instance.
 */
public final class AdScreen {

	/**
	 * Set through configure; adsEnabled gates drawFooter, and the two download flags are read by
	 * openDownload after the platform request is issued.
	 */
	public static boolean adsEnabled = true;
	public static boolean pauseOnDownload = false;
	public static boolean destroyOnDownload = false;

	/**
	 * The constructor's layout blocks match only the exact widths 352, 240, 220, 176 and 128; for
	 * any other width the sprite rectangles and font metrics keep their field defaults.
	 */
	public int screenWidth;
	public int screenHeight;

	/**
	 * Read only by drawFooter; both icons are drawn at the bottom edge, and this flag only swaps
	 * which bottom corner each one uses.
	 */
	public boolean barAtTop = true;

	/**
	 * Replaced on every render call, so the drawing helpers that use this field work only while a
	 * render is running.
	 */
	public Graphics graphics;

	/**
	 * defaultCharWidth seeds every entry of charWidths; lineHeight is both the base of the line
	 * spacing and the height of each glyph cell drawn; textOffset nudges text down inside the red
	 * boxes.
	 */
	public int defaultCharWidth = 0;
	public int lineHeight = 0;
	public int textOffset = 0;
	/**
	 * Indexed by glyph number from charToGlyph, not by character code; built in load step 0 and
	 * dropped by releaseImages.
	 */
	public int[] charWidths;
	/**
	 * Index into fontImages: 0 is the font as stored, 1 the recoloured copy; drawMenu sets 1
	 * around a single drawWrappedText call and resets it to 0 straight after.
	 */
	public int fontSet = 0;
	public int fontImageCount = 2;

	/**
	 * Static so that a name given to configure survives; the constructor fills it only while it is
	 * still null.
	 */
	public static String recordStoreName = null;
	/**
	 * Cache for isFirstRun: -1 not yet checked, 0 not the first run, 1 first run; load step 0 sets
	 * 0 directly after making sure the store holds a record.
	 */
	public static int recordState = -1;

	public Image spriteSheet = null;
	public Image[] fontImages = null;
	public Image[] splashImages;
	/**
	 * Badge image, loaded up front by configure or lazily by drawNewBadgeAnchored; static so the
	 * badge can be drawn without an instance.
	 */
	public static Image newImage = null;

	/**
	 * Vertical positions: imageY for the sprite-sheet icon on the final page, splashY for the
	 * splash on ordinary game pages, lastSplashY for the splash on page gameCount-1.
	 */
	public int imageY;
	public int splashY;
	public int lastSplashY;

	/**
	 * Source rectangles inside spriteSheet, set per screen width by the constructor; the
	 * pressed-arrow rectangles replace the normal ones for a few frames after a key press.
	 */
	public int iconSrcX = 0;
	public int iconSrcY = 0;
	public int iconWidth = 1;
	public int iconHeight = 1;
	public int leftArrowX = 0;
	public int leftArrowY = 0;
	public int leftArrowW = 0;
	public int leftArrowH = 0;
	public int rightArrowX = 0;
	public int rightArrowY = 0;
	public int rightArrowW = 0;
	public int rightArrowH = 0;
	public int leftArrowPressedX = 0;
	public int leftArrowPressedY = 0;
	public int leftArrowPressedW = 0;
	public int leftArrowPressedH = 0;
	public int rightArrowPressedX = 0;
	public int rightArrowPressedY = 0;
	public int rightArrowPressedW = 0;
	public int rightArrowPressedH = 0;
	public int footerSrcX = 0;
	public int footerSrcY = 0;
	public int footerSrcW = 0;
	public int footerSrcH = 0;
	public int cornerIconX = 0;
	public int cornerIconY = 0;
	public int cornerIconW = 0;
	public int cornerIconH = 0;
	/**
	 * hintBoxWidth and popupWidth are recomputed on each blinking frame from the label text;
	 * boxHeight fits two text lines and popupHeight one, each with padding.
	 */
	public int hintBoxWidth = 0;
	public int boxHeight = 0;
	public int popupWidth = 0;
	public int popupHeight = 0;

	/**
	 * loaded switches render between loading steps and the menu. In offlineMode the arrows stop
	 * bobbing, blinking stops, and the direction and soft keys toggle selectedFlag instead of
	 * changing page.
	 */
	public boolean loaded;
	public boolean offlineMode;
	public boolean selectedFlag;
	/**
	 * Set by a left or right key and cleared together once pressTimer passes 4, so a pressed arrow
	 * shows for a handful of frames.
	 */
	public boolean leftPressed;
	public boolean rightPressed;

	/**
	 * downloadUrls has gameCount+1 entries, one per page; gameTitles has gameCount+2 because the
	 * final page shows two titles; labels holds the five upper-cased caption strings.
	 */
	public String[] downloadUrls;
	public String[] gameTitles;
	public String[] labels;

	/**
	 * gameCount is one more than the count passed in; selectedIndex runs from 0 to gameCount
	 * inclusive, so there are gameCount+1 pages.
	 */
	public int gameCount = 0;
	public int loadStep;
	public int selectedIndex = 0;
	/**
	 * Key action handed to the current render call; read once, by the switch at the end of
	 * drawMenu.
	 */
	public int keyAction;

	/**
	 * Blink state is static and shared by the menu hint boxes and the badge, so both toggle the
	 * same flag on the same timer.
	 */
	public static long lastBlinkTime;
	public static boolean blinkOn = false;
	public static long blinkInterval = 500L;
	/**
	 * Arrow bobbing: every bobInterval milliseconds bobCounter steps and bobOffset moves one
	 * pixel, reversing direction after bobMax steps.
	 */
	public long lastBobTime;
	public int bobCounter = 0;
	public int bobMax = 5;
	public long bobInterval = 50L;
	public int bobOffset = 0;
	public int bobDirection = 1;
	/**
	 * Counts frames drawn with a pressed arrow; each pressed arrow adds to it.
	 */
	public int pressTimer = 0;

	public MBowMIDlet midlet;
	public int gradientTopColor;
	public int gradientBottomColor;

	/**
	 * Values the caller passes as the render action; any other value reaches the default case and
	 * does nothing.
	 */
	public static final int STATE_OK = 1;
	public static final int STATE_BACK = 2;
	public static final int STATE_LEFT = 3;
	public static final int STATE_RIGHT = 4;
	public static final int STATE_SOFTKEY1 = 5;
	public static final int STATE_SOFTKEY2 = 6;

	/**
	 * Same values as Graphics.RIGHT and Graphics.HCENTER in MIDP, used as justification codes by
	 * drawAlignedText.
	 */
	private static final int RIGHT = 8;
	private static final int ALIGN_CENTER = 1;

	/**
	 * CRC-32 lookup table, filled on first use by updateCrc through initCrcTable.
	 */
	public long[] crcTable	= new long[256];
	public boolean crcTableReady = false;

	// Constructor parameters:
	// width, height: the screen size
	// app: the MIDlet instance
	// context: the application context
	// count: the game count
	// atTop: which corner the footer icons are drawn in
	// recordSuffix: appended to the recordstore name
	// urls: the download url keys (minus the "URL-" part)
	// titles: the game titles, the last entry holds two parts split by '^'
	// offline, game, noMore, nextName, prevName: the labels
	// globalUrlTag: the download url key of the last game page (minus the "URL-" part)
	// topColor, bottomColor: the gradient colors of the last game page
	public AdScreen(int width, int height, MBowMIDlet app, AppContext context, int count, boolean atTop, String recordSuffix, String[] urls, String[] titles, String offline, String game, String globalUrlTag, String noMore, String nextName, int topColor, int bottomColor, String prevName) {
		// The gradient colours are used only for the page at index gameCount-1; every other page
		// uses the fixed black-blue-black gradient.
		gradientTopColor = topColor;
		gradientBottomColor = bottomColor;
		screenWidth = width;
		screenHeight = height;
		barAtTop = atTop;

		midlet = app;

		// One page beyond the count. For count 3, gameCount is 4: pages 0 to 2 are games, page 3
		// is the global link page and page 4 is the final page using the operator URL.
		gameCount = count + 1;

		// A name already set by configure, or by an earlier instance, is kept, so recordSuffix is
		// ignored in that case.
		if (recordStoreName == null) {
			recordStoreName = "ig_ads" + recordSuffix;
		}

		// Set positions and size of all icons and images for several resolutions
		// 352 wide
		if (screenWidth == 352) {
			iconSrcX = 0;
			iconSrcY = 194;
			iconWidth = 260;
			iconHeight = 66;
			leftArrowX = 262;
			leftArrowY = 194;
			leftArrowW = 32;
			leftArrowH = 54;
			rightArrowX = 296;
			rightArrowY = 194;
			rightArrowW = 32;
			rightArrowH = 52;
			leftArrowPressedX = 376;
			leftArrowPressedY = 194;
			leftArrowPressedW = 32;
			leftArrowPressedH = 54;
			rightArrowPressedX = 410;
			rightArrowPressedY = 194;
			rightArrowPressedW = 32;
			rightArrowPressedH = 54;
			footerSrcX = 352;
			footerSrcY = 194;
			footerSrcW = 20;
			footerSrcH = 20;
			cornerIconX = 330;
			cornerIconY = 216;
			cornerIconW = 24;
			cornerIconH = 20;
			defaultCharWidth = 14;
			lineHeight = 24;
			imageY = 20;
			splashY = 0;
			lastSplashY = 0;
			// For width 352, boxHeight is 24*2+10 = 58 and popupHeight is 24+10 = 34.
			boxHeight = (lineHeight<<1)+10;
			popupHeight = (lineHeight<<0)+10;
			textOffset = 2;
		}
		// 176, 220 or 240 wide
		if ((screenWidth == 176) || (screenWidth == 220) || (screenWidth == 240)) {
			// The 176, 220 and 240 widths share these sprite rectangles; their font metrics are
			// set separately below.
			iconSrcX = 0;
			iconSrcY = 0;
			iconWidth = 87;
			iconHeight = 23;
			leftArrowX = 87;
			leftArrowY = 0;
			leftArrowW = 16;
			leftArrowH = 27;
			rightArrowX = 104;
			rightArrowY = 0;
			rightArrowW = 16;
			rightArrowH = 27;
			leftArrowPressedX = 144;
			leftArrowPressedY = 0;
			leftArrowPressedW = 16;
			leftArrowPressedH = 27;
			rightArrowPressedX = 161;
			rightArrowPressedY = 0;
			rightArrowPressedW = 16;
			rightArrowPressedH = 27;
			footerSrcX = 132;
			footerSrcY = 0;
			footerSrcW = 10;
			footerSrcH = 10;
			cornerIconX = 121;
			cornerIconY = 11;
			cornerIconW = 12;
			cornerIconH = 10;
		}
		if ((screenWidth == 176) || (screenWidth == 220)) {
			defaultCharWidth = 7;
			lineHeight = 12;
			imageY = 10;
			splashY = 0;
			lastSplashY = 0;
			boxHeight = (lineHeight<<1)+5;
			popupHeight = (lineHeight<<0)+5;
			textOffset = 1;
		}
		if (screenWidth == 240) {
			defaultCharWidth = 8;
			lineHeight = 16;
			imageY = 30;
			// Depends on screen height; for a height of 320 this gives ((320-161)>>1)-8 = 79-8 =
			// 71.
			splashY = ((screenHeight-161)>>1)-8;
			lastSplashY = 20;
			boxHeight = (lineHeight<<1)+5;
			popupHeight = (lineHeight<<0)+5;
			textOffset = 1;
		}
		// 128 wide
		if (screenWidth == 128) {
			iconSrcX = 0;
			iconSrcY = 0;
			iconWidth = 64;
			iconHeight = 18;
			leftArrowX = 64;
			leftArrowY = 0;
			leftArrowW = 15;
			leftArrowH = 24;
			rightArrowX = 79;
			rightArrowY = 0;
			rightArrowW = 15;
			rightArrowH = 24;
			leftArrowPressedX = 120;
			leftArrowPressedY = 0;
			leftArrowPressedW = 15;
			leftArrowPressedH = 24;
			rightArrowPressedX = 137;
			rightArrowPressedY = 0;
			rightArrowPressedW = 15;
			rightArrowPressedH = 24;
			footerSrcX = 109;
			footerSrcY = 1;
			footerSrcW = 10;
			footerSrcH = 9;
			cornerIconX = 99;
			cornerIconY = 12;
			cornerIconW = 10;
			cornerIconH = 9;
			defaultCharWidth = 5;
			lineHeight = 9;
			imageY = 0;
			// Clamped at zero: a height of 160 gives 20, and a height of 128 gives 0.
			splashY = screenHeight-140>0?screenHeight-140:0;
			lastSplashY = 0;
			boxHeight = (lineHeight<<1)+6;
			popupHeight = (lineHeight<<0)+6;
			textOffset = 2;
		}

		// Load urls, titles for this target
		downloadUrls = new String[gameCount+1];
		// Runs gameCount-1 times, so urls needs at least count entries; getAppProperty returns
		// null for an attribute missing from the descriptor, and the drawing and key code treat a
		// null URL as no download.
		for (int i = 0; i < gameCount-1; i++) {
			downloadUrls[i] = midlet.getAppProperty("URL-"+ urls[i]);
		}
		// The last two pages take their URLs from the global tag and from the fixed URL-OPERATOR
		// attribute.
		downloadUrls[gameCount-1] = midlet.getAppProperty("URL-"+ globalUrlTag);
		downloadUrls[gameCount] = midlet.getAppProperty("URL-OPERATOR");

		// titles needs gameCount+1 entries. Titles are upper-cased because charToGlyph shifts
		// plain codes only below 91, which is where the capital letters lie.
		gameTitles = new String[gameCount+2];
		for (int i = 0; i < gameCount; i++) {
			gameTitles[i] = titles[i].toUpperCase();
		}
		// The last entry must contain '^'; otherwise indexOf returns -1, substring throws, and
		// construction fails.
		int split = titles[gameCount].indexOf('^');
		gameTitles[gameCount] = titles[gameCount].substring(0, split).toUpperCase();
		gameTitles[gameCount+1] = titles[gameCount].substring(split+1, titles[gameCount].length()).toUpperCase();

		// The label order is fixed and read by index in drawMenu: 0 offline hint, 1 popup caption,
		// 2 header, 3 next text, 4 previous text.
		labels = new String[5];
		labels[0] = offline.toUpperCase();
		labels[1] = game.toUpperCase();
		labels[2] = noMore.toUpperCase();
		labels[3] = nextName.toUpperCase();
		labels[4] = prevName.toUpperCase();

		// Filled by load steps 2 to gameCount+1.
		splashImages = new Image[gameCount];
		fontImages = new Image[fontImageCount];
		loaded = false;
		offlineMode = false;
		selectedFlag = true;
		loadStep = 0;

		lastBlinkTime = System.currentTimeMillis();
		lastBobTime = System.currentTimeMillis();
	}


	// Render to the screen
	public final boolean render(Graphics g, int action) {
		graphics = g;
		if (!loaded) {
			// The post-increment makes this call run the current step and the next call the
			// following one. With gameCount 4, steps 0 to 6 run on seven frames, and only step 6
			// returns true.
			loaded = loadResources(loadStep++);
		} else {
			// The action is ignored while loading, so key presses during loading have no effect.
			keyAction = action;
			// drawMenu returns true only for STATE_BACK, after it has reset loaded and loadStep. A
			// later render therefore reloads, and releaseImages first drops charWidths, the badge
			// and the splash images.
			if (drawMenu()) {
				// User wants to start the game, destroy objects
				releaseImages();
				return true;
			}
		}
		return false;
	}


	// Load resources in order
	private boolean loadResources(int step) {
		// The bar fraction is step/(gameCount+2): empty on step 0 and full on the last step.
		drawProgressBar(graphics, step, gameCount + 2);

		if (step == 0) {
			// Open the recordstore
			try {
				RecordStore rs;
				// Creation is allowed, so the store exists after this call; a single one-byte
				// record marks it non-empty, which isFirstRun reads as not the first run.
				rs = RecordStore.openRecordStore(recordStoreName, true);
				if (rs.getNumRecords() == 0) {
					// Add a record for new item display
					byte[] data = new byte[1];
					data[0] = 0;
					rs.addRecord(data, 0, data.length);
				}
				rs.closeRecordStore();
			} catch (Exception rse) {
				// Failures are only logged; loading carries on.
				System.out.println("Exception in recordstore: " + rse);
			}
			// Set state
			recordState = 0;

			// Load data and images as resources
			offlineMode = false;
			selectedIndex = 0;

			// Load all character widths and set them to default
			charWidths = new int[100];
			// Covers every glyph index up to 84 from charToGlyph's mapped characters. For codes
			// below 91 the glyph index is the code minus 32, so index 0 is the space.
			for (int i = 0; i < charWidths.length; i++) {
				charWidths[i] = defaultCharWidth;
			}
			// And now setup the exact character widths, indexed by glyph number (see charToGlyph)
			if (screenWidth == 352) {
				// Per-width overrides for glyphs whose width differs from the default; only listed
				// indices change.
				charWidths[0] =  6;
				charWidths[1] =  6;
				charWidths[2] = 14;
				charWidths[7] =  6;
				charWidths[12] =  8;
				charWidths[14] =  6;
				charWidths[26] =  6;
				charWidths[32] = 18;
				charWidths[41] =  6;
				charWidths[61] =  8;
				charWidths[69] =  8;
				charWidths[72] =  6;
				charWidths[79] = 10;
				charWidths[83] = 10;
			}
			else if (screenWidth == 176) {
				charWidths[0] =  3;
				charWidths[1] =  3;
				charWidths[2] =  7;
				charWidths[7] =  3;
				charWidths[12] =  4;
				charWidths[14] =  3;
				charWidths[26] =  3;
				charWidths[41] =  3;
				charWidths[61] =  4;
				charWidths[69] =  4;
				charWidths[72] =  3;
				charWidths[79] =  5;
				charWidths[83] =  5;
			}
			else if (screenWidth == 220) {
				charWidths[0] = 3;
				charWidths[1] = 3;
				charWidths[7] = 3;
				charWidths[12] = 4;
				charWidths[14] = 3;
				charWidths[26] = 3;
				charWidths[38] = 4;
				charWidths[41] = 3;
				charWidths[61] = 4;
				charWidths[69] = 4;
				charWidths[72] = 3;
				charWidths[79] = 5;
				charWidths[83] = 5;
			}
			else if (screenWidth == 240) {
				charWidths[0] =  4;
				charWidths[1] =  3;
				charWidths[2] =  5;
				charWidths[3] = 10;
				charWidths[4] =  7;
				charWidths[6] = 10;
				charWidths[7] =  3;
				charWidths[8] =  5;
				charWidths[9] =  5;
				charWidths[10] =  7;
				charWidths[11] =  9;
				charWidths[12] =  3;
				charWidths[13] =  5;
				charWidths[14] =  3;
				charWidths[15] =  6;
				charWidths[17] =  5;
				charWidths[26] =  3;
				charWidths[27] =  3;
				charWidths[31] =  7;
				charWidths[32] = 13;
				charWidths[33] = 11;
				charWidths[35] =  9;
				charWidths[36] =  9;
				charWidths[39] = 10;
				charWidths[41] =  3;
				charWidths[42] =  7;
				charWidths[43] = 10;
				charWidths[45] = 11;
				charWidths[46] =  9;
				charWidths[47] = 10;
				charWidths[48] =  9;
				charWidths[49] = 10;
				charWidths[50] =  9;
				charWidths[51] =  9;
				charWidths[52] =  9;
				charWidths[53] =  9;
				charWidths[54] = 11;
				charWidths[55] = 15;
				charWidths[56] =  9;
				charWidths[57] =  9;
				charWidths[58] =  9;
				charWidths[59] = 11;
				charWidths[60] = 11;
				charWidths[61] =  4;
				charWidths[62] =  9;
				charWidths[63] =  9;
				charWidths[64] = 11;
				charWidths[65] = 10;
				charWidths[66] =  9;
				charWidths[67] = 11;
				charWidths[68] = 10;
				charWidths[69] =  4;
				charWidths[70] =  9;
				charWidths[71] =  9;
				charWidths[72] =  3;
				charWidths[73] =  8;
				charWidths[74] =  9;
				charWidths[75] =  9;
				charWidths[76] =  9;
				charWidths[77] = 11;
				charWidths[78] =  9;
				charWidths[79] =  4;
				charWidths[80] = 10;
				charWidths[81] =  9;
				charWidths[82] =  9;
				charWidths[83] =  5;
				charWidths[84] = 11;
			}
			else if (screenWidth == 128) {
				charWidths[0] =  3;
				charWidths[1] =  3;
				charWidths[3] =  7;
				charWidths[6] =  7;
				charWidths[7] =  3;
				charWidths[8] =  4;
				charWidths[9] =  4;
				charWidths[10] =  7;
				charWidths[12] =  3;
				charWidths[14] =  3;
				charWidths[32] =  9;
				charWidths[41] =  3;
				charWidths[45] =  7;
				charWidths[49] =  6;
				charWidths[55] =  7;
				charWidths[61] =  4;
				charWidths[69] =  4;
				charWidths[72] =  3;
				charWidths[74] =  6;
				charWidths[79] =  3;
			}
		}

		// Load the sprite sheet and the fonts
		if (step == 1) {
			try {
				spriteSheet = Image.createImage("/ig_spr");
				// Load the font spritesheet
				InputStream is = getClass().getResourceAsStream("/ig_fonts");
				// Reads the whole stream with one read into an array sized by available(); the
				// bytes are then decoded twice.
				int filesize = is.available();
				byte[] bytes  = new byte[filesize];
				is.read(bytes);
				// The plain font must be decoded first, because recolorImage rewrites this same
				// array in place, swapping palette entry 0x000000 for 0xff0000.
				fontImages[0] = Image.createImage(bytes, 0, bytes.length);
				fontImages[1] = recolorImage(bytes, 0x000000, 0xff0000);
				is.close();
				System.gc();
			} catch (Exception e) {
				System.out.println("Exception loading sprites: " + e);
			}
		}

		// Load all images for this target
		if (step > 1 && step < 2 + gameCount) {
			// Steps 2 to gameCount+1 load splash n = step-2 from "/ig_n"; a failed load is logged
			// and leaves that slot null.
			try {
				splashImages[step-2] = Image.createImage("/ig_" + Integer.toString(step-2));
			} catch (Exception e) {
				System.out.println("Exception loading games splash: /ig_" + Integer.toString(step-2) + " Exception: " + e);
			}
		}

		// Last step
		if (step == 2 + gameCount) {
			// The final step loads nothing; it lets the progress bar be drawn full before the menu
			// appears.
			return true;
		} else {
			return false;
		}
	}

	// Draw menu items
	private boolean drawMenu() {
		// Clears the whole screen and resets the clip before the gradient covers it.
		graphics.setColor(0xff000000);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (selectedIndex == gameCount - 1){
			drawGradient(graphics, gradientTopColor, gradientBottomColor, gradientTopColor, false, 0, screenHeight);
		} else {
			drawGradient(graphics, 0x000000, 0x0000ff, 0x000000, false, 0, screenHeight);
		}

		// Update indicator icon blinkState
		if (System.currentTimeMillis()-lastBlinkTime > blinkInterval) {
			// Toggles at most once per frame, so on a slow frame rate the blink period stretches
			// to the frame time.
			blinkOn = !blinkOn;
			lastBlinkTime = System.currentTimeMillis();
		}

		// Update position for selected arrows
		if(System.currentTimeMillis()-lastBobTime > bobInterval) {
			// Trace with bobMax 5: the offset climbs from 0 to 5 over five ticks. On the sixth
			// tick the direction flips, and the second branch runs in the same tick, giving 4. It
			// then falls to 0, and on the flip back up it stays at 0 for one tick, so it stays
			// within 0..5.
			if(bobDirection == 1) {
				if(bobCounter<bobMax) {
					bobCounter++;
					bobOffset++;
				} else {
					bobCounter = 0;
					bobDirection = -1;
				}
			}
			if(bobDirection == -1) {
				if(bobCounter<bobMax) {
					bobCounter++;
					bobOffset--;
				} else {
					bobCounter = 0;
					bobDirection = 1;
				}
			}
			lastBobTime = System.currentTimeMillis();
		}

		// Update buttons if we are in offline mode
		if (offlineMode) {
			// Forced back after the timers run on each frame, so offline mode keeps the arrows at
			// the edges and the hint boxes hidden.
			bobOffset = 0;
			blinkOn = false;
			bobCounter = 0;
			bobDirection = 1;
		}

		// Counts '^' separators in the wrapped title so the block can be bottom-aligned: with
		// lineHeight 12 and one separator, y = screenHeight - 2*14 = screenHeight-28.
		int lines = 0;

		// Draw game splash image in middle and label below when not on "more games"
		if (selectedIndex < gameCount - 1) {
			// Align center of image to center of screen
			graphics.drawImage(splashImages[selectedIndex], (screenWidth >> 1), splashY, Graphics.HCENTER | Graphics.TOP);
			// Wraps 25 pixels narrower than the screen.
			String gameTitle = wrapText(gameTitles[selectedIndex], screenWidth-25);
			for (int i=0; i<gameTitle.length(); i++) {
				if (gameTitle.charAt(i) == '^') {
					lines++;
				}
			}
			drawWrappedText(graphics, gameTitle, (screenWidth >> 1), screenHeight-(lines+1)*(lineHeight+2), lineHeight+2, ALIGN_CENTER);
		} else {
			// Different layout for more games
			if (selectedIndex == gameCount - 1) {
				// Page gameCount-1: the splash at lastSplashY, then the header, the next text in
				// the second font and the page title, stacked and centred on a point 20 pixels
				// below mid-screen.
				graphics.drawImage(splashImages[selectedIndex], (screenWidth >> 1), lastSplashY, Graphics.HCENTER | Graphics.TOP);
				int totalLines = 2;							// Add +1 for last header line
				// The wrap width leaves room for an arrow and its full bob on each side: at width
				// 176 it is 176-2*(5+16) = 134.
				String nextLabel = wrapText(labels[3], screenWidth-((bobMax+rightArrowW)<<1));
				for (int i=0; i<nextLabel.length(); i++) {
					if (nextLabel.charAt(i) == '^') {
						totalLines++;
					}
				}
				int titleStartLine = totalLines;
				// Counts separators in the raw title rather than a wrapped copy, and the title is
				// drawn from that raw string.
				for (int i=0; i<gameTitles[selectedIndex].length(); i++) {
					if (gameTitles[selectedIndex].charAt(i) == '^') {
						totalLines++;						// Add more game title lines
					}
				}
				// The header sits one line above the block top. With height 220, lineHeight 12 and
				// totalLines 3, the next text is at ((220-42)>>1)+20 = 109 and the header at 95.
				// With titleStartLine 2, the title is at 109+14 = 123.
				drawWrappedText(graphics, labels[2], (screenWidth >> 1), ((screenHeight-totalLines*(lineHeight+2))>>1)+20-(lineHeight+2), lineHeight+2, ALIGN_CENTER); // Draw last header
				fontSet = 1;
				drawWrappedText(graphics, nextLabel, (screenWidth >> 1), ((screenHeight-totalLines*(lineHeight+2))>>1)+20, lineHeight+2, ALIGN_CENTER);
				fontSet = 0;
				drawWrappedText(graphics, gameTitles[selectedIndex], (screenWidth >> 1), ((screenHeight-totalLines*(lineHeight+2))>>1)+20+((titleStartLine-1)*(lineHeight+2)), lineHeight+2, ALIGN_CENTER); // Draw more game title
			} else {
				// Final page: the sprite-sheet icon, the previous text in the second font under
				// it, then the header, the first title in the second font and the second title,
				// centred on the screen without the 20-pixel shift.
				graphics.drawRegion(spriteSheet, iconSrcX, iconSrcY, iconWidth, iconHeight, 0, (screenWidth >> 1), imageY, Graphics.HCENTER | Graphics.TOP);
				fontSet = 1;
				drawWrappedText(graphics, labels[4], (screenWidth >> 1), imageY+iconHeight+5, lineHeight+2, ALIGN_CENTER);
				fontSet = 0;
				int totalLines = 2;							// Add +1 for last header line
				String gameTitle = wrapText(gameTitles[selectedIndex], screenWidth-((bobMax+rightArrowW)<<1));
				for (int i=0; i<gameTitle.length(); i++) {
					if (gameTitle.charAt(i) == '^') {
						totalLines++;
					}
				}
				// The second half of the split last titles entry, stored at gameCount+1.
				String secondTitle = wrapText(gameTitles[selectedIndex+1], screenWidth-((bobMax+rightArrowW)<<1));
				// titleStartLine records the line at which the second title starts, and then
				// totalLines gains one line for the second title itself.
				int titleStartLine = totalLines++;
				for (int i=0; i<secondTitle.length(); i++) {
					if (secondTitle.charAt(i) == '^') {
						totalLines++;						// Add more game title lines
					}
				}
				drawWrappedText(graphics, labels[2], (screenWidth >> 1), ((screenHeight-totalLines*(lineHeight+2))>>1), lineHeight+2, ALIGN_CENTER); // Draw last header
				fontSet = 1;
				drawWrappedText(graphics, gameTitle, (screenWidth >> 1), ((screenHeight-totalLines*(lineHeight+2))>>1)+(lineHeight+2), lineHeight+2, ALIGN_CENTER);
				fontSet = 0;
				drawWrappedText(graphics, secondTitle, (screenWidth >> 1), ((screenHeight-totalLines*(lineHeight+2))>>1)+((titleStartLine)*(lineHeight+2)), lineHeight+2, ALIGN_CENTER); // Draw more game title
			}

		}

		// Blink the hint boxes if we have a valid url
		if (blinkOn) {
			// Hint boxes appear only on blink-on frames, and only when the page's URL is longer
			// than 6 characters.
			graphics.setColor(0xffff0000);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (selectedIndex < gameCount - 1) {
				if (downloadUrls[selectedIndex] != null && downloadUrls[selectedIndex].length() > 6) {
					// The box is the widest '^' line of the hint plus 8, centred on screen; the
					// text uses plain lineHeight spacing so two lines fit in boxHeight.
					hintBoxWidth = 8 + maxLineWidth(labels[0]);
					// Fill red box
					graphics.fillRect((screenWidth-hintBoxWidth) >> 1, (screenHeight-boxHeight) >> 1, hintBoxWidth, boxHeight);
					// Center text on the red box
					drawWrappedText(graphics, labels[0], (screenWidth >> 1), ((screenHeight-boxHeight)>>1)+textOffset, lineHeight, ALIGN_CENTER);
				}
			}
			else if (selectedIndex == gameCount - 1) {
				// The popup is a one-line red strip near the bottom, 20 pixels up at width 352 and
				// 10 elsewhere; measureText sums the whole label, so the width assumes a single
				// line.
				if (downloadUrls[selectedIndex] != null && downloadUrls[selectedIndex].length() > 6) {
					popupWidth = 8 + measureText(labels[1]);
					if (screenWidth==352) {
						graphics.fillRect((screenWidth-popupWidth) >> 1, screenHeight-(popupHeight+20), popupWidth, popupHeight);
						drawAlignedText(graphics, labels[1], (screenWidth >> 1), screenHeight-(popupHeight+20)+textOffset, ALIGN_CENTER);
					} else {
						graphics.fillRect((screenWidth-popupWidth) >> 1, screenHeight-(popupHeight+10), popupWidth, popupHeight);
						drawAlignedText(graphics, labels[1], (screenWidth >> 1), screenHeight-(popupHeight+10)+textOffset, ALIGN_CENTER);
					}
				}
			} else {
				// Reached only on the final page, index gameCount, and draws the same popup.
				if (downloadUrls[selectedIndex] != null && downloadUrls[selectedIndex].length() > 6) {
					popupWidth = 8 + measureText(labels[1]);
					if (screenWidth==352) {
						graphics.fillRect((screenWidth-popupWidth) >> 1, screenHeight-(popupHeight+20), popupWidth, popupHeight);
						drawAlignedText(graphics, labels[1], (screenWidth >> 1), screenHeight-(popupHeight+20)+textOffset, ALIGN_CENTER);
					} else {
						graphics.fillRect((screenWidth-popupWidth) >> 1, screenHeight-(popupHeight+10), popupWidth, popupHeight);
						drawAlignedText(graphics, labels[1], (screenWidth >> 1), screenHeight-(popupHeight+10)+textOffset, ALIGN_CENTER);
					}
				}
			}
		}

		// Draw arrow indicators
		if (!leftPressed) {
			// The left arrow's left edge is at bobOffset and the right arrow's right edge at
			// screenWidth-bobOffset, so both move inward and back; each is centred vertically by
			// its own height.
			graphics.drawRegion(spriteSheet, leftArrowX, leftArrowY, leftArrowW, leftArrowH, 0, bobOffset, (screenHeight-leftArrowH) >> 1, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawRegion(spriteSheet, leftArrowPressedX, leftArrowPressedY, leftArrowPressedW, leftArrowPressedH, 0, bobOffset, (screenHeight-leftArrowPressedH) >> 1, Graphics.TOP | Graphics.LEFT);
			pressTimer++;
		}
		if (!rightPressed) {
			graphics.drawRegion(spriteSheet, rightArrowX, rightArrowY, rightArrowW, rightArrowH, 0, screenWidth-bobOffset, (screenHeight-rightArrowH) >> 1, Graphics.TOP | Graphics.RIGHT);
		} else {
			graphics.drawRegion(spriteSheet, rightArrowPressedX, rightArrowPressedY, rightArrowPressedW, rightArrowPressedH, 0, screenWidth-bobOffset, (screenHeight-rightArrowPressedH) >> 1, Graphics.TOP | Graphics.RIGHT);
			pressTimer++;
		}
		// With one arrow pressed this clears after five frames; with both pressed at once, after
		// three.
		if (pressTimer > 4) {
			leftPressed = false;
			rightPressed = false;
			pressTimer = 0;
		}

		if (adsEnabled) {
			drawFooter();
		}

		// Keys are handled after drawing, so a page change shows on the next render.
		switch (keyAction) {
			case STATE_OK:
				if (downloadUrls[selectedIndex] != null && downloadUrls[selectedIndex].length() > 6) {
					// Start download if we can (get-this-game)
					openDownload(selectedIndex);
				}
				break;
			case STATE_BACK:
				// These resets make the next render reload from step 0.
				loaded = false; // Load resources again
				loadStep = 0;
				selectedFlag = true;
				return true; // Cancel
			case STATE_LEFT:
				if (offlineMode) {
					selectedFlag = !selectedFlag;
				}
				// Select previous
				else {
					leftPressed = true;
					// Wraps from page 0 to page gameCount. Page gameCount-1 is skipped when its
					// URL is missing or under 6 characters: with gameCount 4, left from page 4
					// goes to 3, or to 2 when page 3 is skipped.
					selectedIndex = (selectedIndex > 0) ? selectedIndex-1 : gameCount;
					if (selectedIndex == gameCount-1)
						if (downloadUrls[selectedIndex] == null || downloadUrls[selectedIndex].length() < 6) {
							selectedIndex--;
						}
				}
				break;
			case STATE_RIGHT:
				// Next
				if (offlineMode) {
					selectedFlag = !selectedFlag;
				}
				else {
					rightPressed = true;
					// Wraps from page gameCount to 0; with gameCount 4, right from page 2 goes to
					// 3, or to 4 when page 3 is skipped.
					selectedIndex = (selectedIndex < gameCount) ? selectedIndex+1 : 0;
					if (selectedIndex == gameCount-1) {
						if (downloadUrls[selectedIndex] == null || downloadUrls[selectedIndex].length() < 6) {
							selectedIndex++;
						}
					}
				}
				break;
			case STATE_SOFTKEY1:
				if (offlineMode) {
					selectedFlag = !selectedFlag;
				}
				break;
			case STATE_SOFTKEY2:
				if (offlineMode) {
					selectedFlag = !selectedFlag;
				}
				break;
			default:
				// Unknown action
				break;
		}

		return false; // Continue
	}

	// Draw footer
	private void drawFooter() {
		if (barAtTop) {
			// The footer icon shows only when the page has a usable download URL or in offline
			// mode; the corner icon is always drawn.
			if (downloadUrls[selectedIndex] != null && downloadUrls[selectedIndex].length() > 6 || offlineMode) {
				graphics.drawRegion(spriteSheet, footerSrcX, footerSrcY, footerSrcW, footerSrcH, 0, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			}
			graphics.drawRegion(spriteSheet, cornerIconX, cornerIconY, cornerIconW, cornerIconH, 0, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
		} else {
			if (downloadUrls[selectedIndex] != null && downloadUrls[selectedIndex].length() > 6 || offlineMode) {
				graphics.drawRegion(spriteSheet, footerSrcX, footerSrcY, footerSrcW, footerSrcH, 0, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
			}
			graphics.drawRegion(spriteSheet, cornerIconX, cornerIconY, cornerIconW, cornerIconH, 0, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	/**
	 * Returns the cached answer when recordState is 0 or 1. Otherwise it opens the store, creating
	 * it if needed: a non-empty store caches 0 and answers false, and an empty one caches 1 and
	 * answers true. An exception answers true without caching, so the next call tries again.
	 */
	private static boolean isFirstRun() {
		// Return cached state
		if (recordState == -1) {
			try {
				RecordStore rs;
				rs = RecordStore.openRecordStore(recordStoreName, true);
				if (rs.getNumRecords() > 0) {
					rs.closeRecordStore();
					recordState = 0;
					return false;
				}
				rs.closeRecordStore();
				recordState = 1;
				return true;
			} catch (Exception rse) {
				System.out.println("Exception in recordstore: " + rse);
				return true;
			}

		}
		else if (recordState == 0) {
			// Not the first run
			return false;
		}
		else if (recordState == 1) {
			// Yes, first run
			return true;
		} else {
			// Not the first run
			return false;
		}
	}


	// Draw blinking star at given coordinates
	public static void drawNewBadge(Graphics g, int x, int y) {
		// Public entry point that anchors the badge by its top-left corner.
		drawNewBadgeAnchored(g, x, y, Graphics.LEFT | Graphics.TOP);
	}

	// Draw blinking star at given coordinates with a given anchor
	private static void drawNewBadgeAnchored(Graphics g, int x, int y, int anchor) {
		// Once any AdScreen has finished load step 0, recordState is 0 and the badge is no longer
		// drawn.
		if (!isFirstRun()) {
			// Not the first run, don't do anything
			return;
		}
		// Advances the same static blink timer as drawMenu, so the badge blinks in step with the
		// hint boxes.
		if (System.currentTimeMillis()-lastBlinkTime > blinkInterval) {
			blinkOn = !blinkOn;
			lastBlinkTime = System.currentTimeMillis();
		}
		if (blinkOn) {
			// Draw blinking star
			if (null == newImage) {
				// Loaded on the first visible frame unless configure has already loaded it.
				try {
					newImage = Image.createImage("/ig_new");
				} catch (Exception e) {
					System.out.println("Exception loading sprites: " + e);
				}
			}
			g.drawImage(newImage, x, y, anchor);
		}
	}

	/**
	 * Maps a character code to a cell in the font image. Codes below 91 are shifted down by 32, so
	 * space is 0 and 'A' (65) is 33. The listed Latin-1 accented letters and symbols map to
	 * 59..84, with upper and lower case sharing a cell. Any other code of 91 or above is returned
	 * unchanged.
	 */
	private static int charToGlyph(int ch) {
		// Translate character to VERBATIM image index
		if (ch < 91) {
			ch -= 32;
		}
		else if (ch == 193 || ch == 225) {		// Á
			ch = 59;
		}
		else if (ch == 211 || ch == 243) {		// Ó
			ch = 60;
		}
		else if (ch == 205 || ch == 237) {		// Í
			ch = 61;
		}
		else if (ch == 201 || ch == 233) {		// É
			ch = 62;
		}
		else if (ch == 218 || ch == 250) {		// Ú
			ch = 63;
		}
		else if (ch == 196 || ch == 228) {		// Ä
			ch = 64;
		}
		else if (ch == 214 || ch == 246) {		// Ö
			ch = 65;
		}
		else if (ch == 220 || ch == 252) {		// Ü
			ch = 66;
		}
		else if (ch == 192 || ch == 224) {		// À
			ch = 67;
		}
		else if (ch == 210 || ch == 242) {		// Ò
			ch = 68;
		}
		else if (ch == 204 || ch == 236) {		// Ì
			ch = 69;
		}
		else if (ch == 200 || ch == 232) {		// È
			ch = 70;
		}
		else if (ch == 217 || ch == 249) {		// Ù
			ch = 71;
		}
		else if (ch == 161) {				// ¡
			ch = 72;
		}
		else if (ch == 191) {				// ¿
			ch = 73;
		}
		else if (ch == 223) {				// ß
			ch = 74;
		}
		else if (ch == 199 || ch == 231) {		// Ç
			ch = 75;
		}
		else if (ch == 209 || ch == 241) {		// Ñ
			ch = 76;
		}
		else if (ch == 194 || ch == 226) {		// Â
			ch = 77;
		}
		else if (ch == 202 || ch == 234) {		// Ê
			ch = 78;
		}
		else if (ch == 206 || ch == 238) {		// Î
			ch = 79;
		}
		else if (ch == 212 || ch == 244) {		// Ô
			ch = 80;
		}
		else if (ch == 219 || ch == 251) {		// Û
			ch = 81;
		}
		else if (ch == 203 || ch == 235) {		// Ë
			ch = 82;
		}
		else if (ch == 207 || ch == 239) {		// Ï
			ch = 83;
		}
		else if (ch == 195 || ch == 227) {		// Ã
			ch = 84;
		}
		return ch;
	}


	/**
	 * Sums glyph widths, skipping '^', CR and LF, so a multi-line string measures as all its lines
	 * laid end to end; at width 176, "AB" gives 7+7 = 14 with default widths.
	 */
	private int measureText(String text) {
		int totalLen = 0;
		for (int count = 0; count < text.length(); count++) {
			if ((text.charAt(count) != '^') && (text.charAt(count) != '\r') && (text.charAt(count) != '\n'))
				totalLen += charWidths[charToGlyph(text.charAt(count))];
		}
		return totalLen;
	}


	/**
	 * Keeps existing '^' breaks: each segment is wrapped on its own by wrapLine and the pieces are
	 * rejoined with '^', so "AB^CD" becomes wrapLine("AB")+"^"+wrapLine("CD").
	 */
	private String wrapText(String text, int maxWidth) {
		String newText = "";

		// Check if the text is already split into lines by '^'
		if (text.indexOf('^') >= 0) {
			// Collect the positions of all '^' separators
			int localMaxLen = text.length();
			// Sized to the text length, which is enough even if every character were a separator.
			int[] spacePos = new int[localMaxLen];
			int spacePosNdx = 0;
			for (int count = 0; count < text.length(); count++) {
				if (text.charAt(count) == '^') {
					spacePos[spacePosNdx++] = count;
				}
			}
			// First line -> Start of the string to first separator
			newText = wrapLine(text.substring(0, spacePos[0]), maxWidth);

			for (int count = 1; count < spacePosNdx; count++) {
				newText += "^" + wrapLine(text.substring(spacePos[count-1]+1, spacePos[count]), maxWidth);
			}
			newText += "^" + wrapLine(text.substring(spacePos[spacePosNdx-1]+1, text.length()), maxWidth); // The rest
		} else {
			newText += wrapLine(text, maxWidth);
		}
		return newText;
	}


	/**
	 * A greedy word wrap that returns the text with '^' in place of each space where a line
	 * breaks. Text narrower than maxWidth is returned as is. Text with no space after its first
	 * character is returned unbroken, even when too wide.
	 */
	private String wrapLine(String text, int maxWidth) {
		int localWidth = 0;
		int spacePos = 0;
		int nextSpace = 1;
		String newText = "";
		String thisWord = null;

		if (measureText(text) < maxWidth) {
			newText = text;
		} else {
			spacePos = text.indexOf(' ');
			if (spacePos > 0) {
				thisWord = text.substring(0, spacePos);
				localWidth = measureText(thisWord);
				// Each pass appends the pending piece, then takes the next piece with its leading
				// space. Trace at width 176 with maxWidth 40, space 3 and letters 7: "AA" (14),
				// then " BB" (31 total). " CC" would reach 48, so it becomes "^CC", giving "AA
				// BB^CC".
				while (nextSpace > 0) {
					newText += thisWord;
					thisWord = text.substring(spacePos, text.length());
					// Searches after the leading space; adding 1 turns the index into a length
					// from spacePos, and -1 (no more spaces) becomes 0, which ends the loop.
					nextSpace = thisWord.substring(1,thisWord.length()).indexOf(' ');
					nextSpace++;
					if (nextSpace > 0) {
						thisWord = text.substring(spacePos, spacePos+nextSpace);
					}
					localWidth += measureText(thisWord);

					// Check width, calculate if next part of string fits on screen
					if (localWidth > maxWidth) {
						// Record didn't fit, go to next line
						thisWord = "^" + thisWord.substring(1, thisWord.length());
						// The running width restarts at the moved piece, without its separator.
						localWidth = measureText(thisWord.substring(1, thisWord.length()));
					}
					if (nextSpace > 0) {
						spacePos += nextSpace;
					} else {
						spacePos += nextSpace;
						// The last piece is appended here because the loop ends before another
						// pass could add it.
						newText += thisWord;
					}
				}
			} else {
				newText = text; // No wordbreaks
			}
		}
		return newText;
	}


	// Draw text with '^' separated lines
	private void drawWrappedText(Graphics g, String text, int x, int y, int linespace, int justification) {
		// Draws each '^'-separated line with drawAlignedText, moving down by linespace per line; x
		// and justification apply to every line.
		int subSpacePos = 0;

		subSpacePos = text.indexOf('^');
		while (subSpacePos > 0) {
			drawAlignedText(g, text.substring(0, subSpacePos), x, y, justification);
			text = text.substring(subSpacePos+1, text.length());
			subSpacePos = text.indexOf('^');
			y += linespace;
		}
		// The rest (last)
		drawAlignedText(g, text, x, y, justification);
	}


	// Return pixel length of longest line of text
	private int maxLineWidth(String text) {
		// Returns the pixel width of the widest '^'-separated line; drawMenu uses it to size the
		// hint box.
		int maxLen = 0;
		int spacePos = 0;
		String temp = null;

		spacePos = text.indexOf('^');
		while (spacePos > 0) {
			temp = text.substring(0, spacePos);
			if (measureText(temp) > maxLen) {
				maxLen = measureText(temp);
			}
			text = text.substring(spacePos+1, text.length());
			spacePos = text.indexOf('^');
		}
		if (measureText(text)>maxLen) {
			maxLen = measureText(text);
		}
		return maxLen;
	}

	// Do the alignment, then draw the text.
	private void drawAlignedText(Graphics g, String text, int x, int y, int justification) {
		// Centre example: a 50-pixel line at x 88 starts at 88-25 = 63. An unknown justification
		// falls back to left alignment.
		int textLen = measureText(text);
		int itemsLen = 0;
		int startX = 0;

		// Adjust startX value to match alignment
		switch (justification) {
			case Graphics.LEFT:
				startX = x;
				break;
			case RIGHT:
				startX = x - textLen;
				break;
			case ALIGN_CENTER:
				startX = x - (textLen >> 1);
				break;
			default:
				startX = x;
				break;
		}
		itemsLen = startX;

		// Draw all characters in list
		for (int count = 0; count < text.length(); count++) {
			// Advances by each glyph's charWidths entry and skips the same break characters as
			// measureText, so the drawn width matches the measured one.
			if ((text.charAt(count) != '^') && (text.charAt(count) != '\r') && (text.charAt(count) != '\n')) {
				drawGlyph(g, text.charAt(count), itemsLen, y);
				itemsLen += charWidths[charToGlyph(text.charAt(count))];
			}
		}
	}

	// Draws ONE character
	private void drawGlyph(Graphics g, int ch, int x, int y) {

		ch = charToGlyph(ch);

		// The font image is a grid of 16 cells per row, 32 pixels square at width 352 and 16
		// elsewhere. At 16 pixels, glyph 33 sits in column 1, row 2, so the source is x 16, y 32;
		// the region is charWidths wide and lineHeight tall.
		if (screenWidth == 352) {
			// Draw character using glyph number and explicit fontwidth
			g.drawRegion(fontImages[fontSet], (ch % 16) * 32 /*x*/, (ch >> 4) * 32 /*y*/, charWidths[ch] /*width*/, lineHeight /*height*/, 0 /*transform*/, x, y, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawRegion(fontImages[fontSet], (ch % 16) * 16 /*x*/, (ch >> 4) * 16 /*y*/, charWidths[ch] /*width*/, lineHeight /*height*/, 0 /*transform*/, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	// Vertical gradient from topcolor via middlecolor (at half height) to bottomcolor
	private void drawGradient(Graphics g, int topcolor, int middlecolor, int bottomcolor, boolean debug, int startY, int endY) {

		// Draws horizontal bands 5 pixels tall; startY and endY are rounded down to multiples of
		// 5.
		int precision = 5;

		// With debug set, the caller's clip is kept.
		if (false == debug) {
			g.setClip(0, 0, screenWidth, screenHeight);
		}

		// Round start and end to match precision
		startY = (startY/(precision)) * (precision);
		endY = (endY/(precision)) * (precision);

		// Above midY each channel blends the top colour towards the middle colour; below it, the
		// middle colour towards the bottom colour. Multiplying before dividing keeps integer
		// precision. For black-blue-black at height 220, y 55 gives blue 255*55/110 = 127, and y
		// 110 gives 255.
		int midY = screenHeight>>1;
		for (int y = startY; y <= endY; y += precision) {
			int red = 0;
			int green = 0;
			int blue = 0;
			int fadeBlue = 0;
			int last = screenHeight;

			if (y < midY) {
				red = ((middlecolor>>16)&0xff) * y/midY + ((topcolor>>16)&0xff) * (midY-y)/midY;
				green = ((middlecolor>>8)&0xff) * y/midY + ((topcolor>>8)&0xff) * (midY-y)/midY;
				blue = ((middlecolor)&0xff) * y/midY;
				fadeBlue = (topcolor)&0xff;
				last = midY;
			} else {
				red = ((bottomcolor>>16)&0xff) * (y-midY)/midY + ((middlecolor>>16)&0xff) * (screenHeight-y)/midY;
				green = ((bottomcolor>>8)&0xff) * (y-midY)/midY + ((middlecolor>>8)&0xff) * (screenHeight-y)/midY;
				blue = ((bottomcolor)&0xff) * (y-midY)/midY;
				fadeBlue = (middlecolor)&0xff;
			}
			blue = blue + fadeBlue * (last-y)/midY;
			// setColor ignores the top byte, so the 0xff000000 does not change the drawn colour.
			g.setColor((red<<16)|(green<<8)|(blue) | 0xff000000);
			g.fillRect(0, y, screenWidth, precision);
		}
	}

	// Open webbrowser with internet url
	private void openDownload(int selection) {

		try {
			// platformRequest hands the URL to the device; pausing and destroying follow only when
			// their static flags are set, and any exception is printed while the menu keeps
			// running.
			midlet.platformRequest(downloadUrls[selection]);
			if (pauseOnDownload) {
				midlet.notifyPaused();
			}
			if (destroyOnDownload) {
				midlet.destroyApp(true);
			}
		} catch (Exception e) {
			System.out.println("Cannot start download...");
		}
	}

	/**
	 * Keeps spriteSheet and fontImages; everything dropped here is recreated by the next load, and
	 * charWidths must not be used before load step 0 runs again.
	 */
	private void releaseImages() {
		charWidths = null;
		newImage = null;
		for (int i=0; i<gameCount; i++) {
			splashImages[i] = null;
		}
		System.gc();
	}

	// Draw an outline and the bar. The total must be greater or equal
	// the passed amount in order to fill the bar properly.
	//
	// Parameters:
	// g: The graphics instance
	// amt: amount of loaded resources so far
	// total: amount of resources to load
	private void drawProgressBar(Graphics g, int amt, int total) {
		// Redraws the background on every step, then a white outline starting a quarter of the
		// width in, half the width wide and 10 pixels tall, at two thirds of the height. Fill
		// example: width 176, amt 3, total 6 gives 88*3/6 = 44 pixels.
		drawGradient(g, 0x000000, 0x0000ff, 0x000000, false, 0, screenHeight);
		g.setColor(0xffffff);
		g.drawRect(screenWidth>>2, screenHeight*2/3, screenWidth>>1, 10);
		g.fillRect(screenWidth>>2, screenHeight*2/3, (screenWidth>>1) * amt/total, 10);
	}

	/**
	 * Static setup meant to run before an instance is built, because the constructor keeps an
	 * existing recordStoreName. When showBadge is true it also preloads the badge image, leaving
	 * it null if loading fails.
	 */
	public static void configure(String recordSuffix, boolean enableAds, boolean pauseOnDownloading, boolean destroyOnDownloading, boolean showBadge) {

		recordStoreName = "ig_ads" + recordSuffix;
		adsEnabled = enableAds;
		pauseOnDownload = pauseOnDownloading;
		destroyOnDownload = destroyOnDownloading;

		if (showBadge && newImage == null) {
			try {
				newImage = Image.createImage("/ig_new");
			} catch (Exception e) {
				// Couldn't load /ig_new image for some reason, don't show the New badge
			}
		}
	}

	// Finds the first PLTE chunk, replaces the palette color oldRGB
	// with recolorRGB and recreates the image
	private Image recolorImage(byte[] imageData, int oldRGB, int recolorRGB) {

		// Start of the PLTE chunk type
		int pos = 0;
		// Changes imageData in place, which is why the caller decodes the plain image first. It
		// follows the PNG chunk layout: a 4-byte big-endian length, the 4-byte type, the data,
		// then a CRC-32 over the type and data.
		int recolChunkLength = 0;

		// Find a "PLTE" sequence
		for (int i = 0; pos == 0 && i < imageData.length; i++) {
			// Stops at the first match, because the loop condition requires pos to still be 0.
			if ((imageData[i] & 0xff) == 'P'
			    && (imageData[i + 1] & 0xff) == 'L'
			    && (imageData[i + 2] & 0xff) == 'T'
			    && (imageData[i + 3] & 0xff) == 'E') {
				pos = i;
			}
		}

		// Read the chunk length stored before "PLTE"
		recolChunkLength = ((imageData[pos-4] << 24 ) & 0xff000000) + ((imageData[pos-3] << 16 ) & 0xff0000) + ((imageData[pos-2] << 8 ) & 0xff00) + ((imageData[pos-1] << 0 ) & 0xff);
		// Decide what to do with PLTE chunk
		for (int i = 0; i < recolChunkLength / 3; i++) {
			// Each palette entry is three bytes of red, green and blue; every entry equal to
			// oldRGB is rewritten with recolorRGB.
			int readRGB = ((imageData[pos + 4 + i * 3] << 16) | (imageData[pos + 4 + i * 3 + 1] << 8) | (imageData[pos + 4 + i * 3 + 2]  << 0)) & 0x00ffffff;
			if (readRGB == (oldRGB & 0xffffff)) { // Replace oldRGB with recolorRGB
				imageData[pos + 4 + i * 3] = ((byte) ((recolorRGB & 0x00ff0000) >> 16));
				imageData[pos + 4 + i * 3 + 1] = ((byte) ((recolorRGB & 0x0000ff00) >> 8));
				imageData[pos + 4 + i * 3 + 2] = ((byte) ((recolorRGB & 0x000000ff)));
			}
		}
		// Recalculate the crc over the chunk type and data
		byte[] recolCRC = new byte[recolChunkLength +4];
		// The CRC input starts at the type and covers length+4 bytes; the result is written
		// big-endian right after the data so the decoder accepts the edited chunk.
		System.arraycopy(imageData, pos, recolCRC, 0, recolCRC.length);
		// Copy the new checksum into the imageData
		long crc = computeCrc(recolCRC, recolCRC.length);
		imageData[pos + 4 + recolChunkLength] = ((byte) ((crc & 0xff000000L) >> 24));
		imageData[pos + 4 + recolChunkLength + 1] = ((byte) ((crc & 0x00ff0000) >> 16));
		imageData[pos + 4 + recolChunkLength + 2] = ((byte) ((crc & 0x0000ff00) >> 8));
		imageData[pos + 4 + recolChunkLength + 3] = ((byte) ((crc & 0x000000ffL) >> 0));
		// Recreate recolored image
		return Image.createImage(imageData, 0, imageData.length);
	}

    // CRC-32 lookup table
    private void initCrcTable() {

        // The standard CRC-32 table with the reflected polynomial 0xedb88320, the one PNG uses;
        // entry n is byte n shifted through eight rounds.
        long c;

        for (int n = 0; n < 256; n++) {
            c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) == 1) {
                    c = 0xedb88320L ^ (c >> 1);
                } else {
                    c = c >> 1;
                }
            }
            crcTable[n] = c;
        }
        crcTableReady = true;
    }


    private long updateCrc(long crc, byte[] imageData, int chunkLength) {
        long c = crc;

        // Builds the table on first use, so computeCrc needs no setup call.
        if (!crcTableReady) {
            initCrcTable();
        }

        for (int n = 0; n < chunkLength; n++) {
            // Table-driven update, one byte at a time; masking with 0xff removes the sign
            // extension of the byte.
            c = crcTable[(int) (c ^ imageData[n]) & 0xff] ^ (c >> 8);
        }
        return c;
    }


    private long computeCrc(byte[] mem, int chunkLength) {
        // Starts from all ones and inverts the result, as CRC-32 requires.
        return updateCrc(0xffffffffL, mem, chunkLength) ^ 0xffffffffL;
    }
} // End of AdScreen
