import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode, in this JVM, and reaches it the way
 * host.md describes: the game's classes live in MicroEmulator's MIDlet class loader, so fields are
 * read by reflection and keys go through the display access.
 */
public final class GameHarness {
	/**
	 * The arrow, select and soft keys use negative codes. Digits, * and # use their characters.
	 */
	public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;
	public static final int KEY_STAR = '*', KEY_POUND = '#';

	public final MIDlet midlet;
	public final Class<?> midletClass;
	public final Class<?> canvasClass;

	private GameHarness(MIDlet midlet) throws Exception {
		this.midlet = midlet;
		this.midletClass = midlet.getClass();
		// AppContext must come from the MIDlet's class loader. A copy loaded by the test's own
		// loader would be a different class.
		this.canvasClass = midletClass.getClassLoader().loadClass("AppContext");
	}

	static {
		try {
			// The record store lives in files under user.home, fresh for each test JVM, so a
			// second start in the same test finds what the first one saved.
			System.setProperty("user.home", java.nio.file.Files.createTempDirectory("mbow-home").toString());
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Starts MBowMIDlet with the descriptor's properties and waits until its canvas paints. */
	public static GameHarness start() throws Exception {
		// The previous MIDlet is remembered, so a second start in the same JVM waits for the new
		// one and not the old.
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", "file", "--propertiesjad", "emulator/MBow.jad", "MBowMIDlet"});
		long end = System.currentTimeMillis() + 20000;
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		while ((m == null || m == before) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			m = MIDletBridge.getCurrentMIDlet();
		}
		GameHarness h = new GameHarness(m);
		// graphics is set once the canvas has painted.
		h.waitFor("the canvas paints", () -> h.staticField("graphics") != null);
		return h;
	}

	/** From a fresh record store: the language list and the sound prompt, each confirmed with FIRE. */
	public static GameHarness startAtMainMenu() throws Exception {
		GameHarness game = start();
		// Both screens are confirmed on their defaults, EN and sound off.
		game.waitForState(8);
		game.press(FIRE);
		game.waitForState(11);
		game.press(FIRE);
		game.waitForState(14);
		return game;
	}

	/** Main menu item n: DOWN n times from the top, then FIRE. */
	public void openMainMenuItem(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			press(DOWN);
		}
		// Waiting for the cursor before FIRE matters because keys act in later frames. Otherwise
		// FIRE could open an earlier item.
		waitFor("the cursor is on item " + n, () -> ((Number) field("menuIndex")).intValue() == n);
		press(FIRE);
	}

	/**
	 * Plays by FIRE alone until state2 reaches {@code target}: it skips banners, throws from the
	 * stance, locks the power, throws at the aim arrow and leaves each roll's result.
	 */
	public void playUntil(int target) throws Exception {
		// The limit is ten minutes. It is checked after each sleep, so a game already at the
		// target returns at once.
		long end = System.currentTimeMillis() + 600000;
		int st;
		while ((st = state2()) != target) {
			// FIRE is pressed only in these states; in all others the game runs on its own.
			if (st == 65 || st == 67 || st == 69 || st == 71 || st == 84 || st == 86) {
				press(FIRE);
			}
			Thread.sleep(100);
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game did not reach state " + target + " (state2 " + st + ")");
			}
		}
	}

	/** From the main menu: a quick game with avatar 0, up to the stance of its first ball. */
	public void startQuickGame() throws Exception {
		openMainMenuItem(0);
		waitForState(36);
		press(FIRE);
		playUntil(67);
	}

	/** Main menu, play menu item 1 (needs bit 0x1000 of achievementBits), then the party menu's item. */
	public void openPartyMenuItem(int item) throws Exception {
		openMainMenuItem(1);
		waitForState(48);
		press(DOWN);
		press(FIRE);
		waitForState(54);
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** The cash saved in the record, bytes 142-145 big-endian. */
	public int savedCash() throws Exception {
		byte[] r = savedRecord();
		// Reads big-endian: bytes 0, 0, 0x1F, 0x40 give 8000.
		return (r[142] & 255) << 24 | (r[143] & 255) << 16 | (r[144] & 255) << 8 | r[145] & 255;
	}

	/** The game's saved record: the one record of its own store (not the more-games screen's). */
	public byte[] savedRecord() throws Exception {
		org.microemu.RecordStoreManager manager = MIDletBridge.getRecordStoreManager();
		for (String name : manager.listRecordStores()) {
			// Stores starting with "ig_" belong to the more-games screen. The first other store's
			// first record is taken.
			if (!name.startsWith("ig_")) {
				javax.microedition.rms.RecordStore store = manager.openRecordStore(name, false);
				try {
					return store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
				} finally {
					store.closeRecordStore();
				}
			}
		}
		// Returns null until the game has saved anything.
		return null;
	}

	public Object canvas() throws Exception {
		return midletClass.getField("gameScreen").get(null);
	}

	private static Field find(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A static field of AppContext. */
	public Object staticField(String name) throws Exception {
		return find(canvasClass, name).get(null);
	}

	public void setStatic(String name, Object value) throws Exception {
		find(canvasClass, name).set(null, value);
	}

	/** An instance field of the running AppContext. */
	public Object field(String name) throws Exception {
		// Instance fields are read from the current gameScreen, so after a restart they come from
		// the new canvas.
		return find(canvasClass, name).get(canvas());
	}

	public void set(String name, Object value) throws Exception {
		find(canvasClass, name).set(canvas(), value);
	}

	public int intField(String name) throws Exception {
		return ((Number) field(name)).intValue();
	}

	public int state2() throws Exception {
		return ((Number) staticField("state2")).intValue();
	}

	public Object midletStatic(String name) throws Exception {
		return find(midletClass, name).get(null);
	}

	/** Presses and releases a key; the game acts on the release in the following frames. */
	public void press(int keyCode) throws Exception {
		DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		da.keyPressed(keyCode);
		// The key is held 120 ms so that at least one frame sees it down. The 150 ms after release
		// lets the game act on it.
		Thread.sleep(120);
		da.keyReleased(keyCode);
		Thread.sleep(150);
	}

	/** Holds a key down for the given time, then releases it. */
	public void hold(int keyCode, long millis) throws Exception {
		DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		da.keyPressed(keyCode);
		Thread.sleep(millis);
		da.keyReleased(keyCode);
		Thread.sleep(150);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public void waitFor(String what, Condition c) throws Exception {
		// Polls every 20 ms for up to 30 seconds. On timeout the message includes state2.
		long end = System.currentTimeMillis() + 30000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what + " (state2 " + state2() + ")");
			}
			Thread.sleep(20);
		}
	}

	public void waitForState(int state) throws Exception {
		waitFor("state2 is " + state, () -> state2() == state);
	}
}
