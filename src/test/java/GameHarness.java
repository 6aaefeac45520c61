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
	public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;

	public final MIDlet midlet;
	public final Class<?> midletClass;
	public final Class<?> canvasClass;

	private GameHarness(MIDlet midlet) throws Exception {
		this.midlet = midlet;
		this.midletClass = midlet.getClass();
		this.canvasClass = midletClass.getClassLoader().loadClass("AppContext");
	}

	/** Starts MBowMIDlet with the descriptor's properties and waits until its canvas paints. */
	public static GameHarness start() throws Exception {
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--propertiesjad", "emulator/MBow.jad", "MBowMIDlet"});
		long end = System.currentTimeMillis() + 20000;
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		while ((m == null || m == before) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			m = MIDletBridge.getCurrentMIDlet();
		}
		GameHarness h = new GameHarness(m);
		h.waitFor("the canvas paints", () -> h.staticField("graphics") != null);
		return h;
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
		return find(canvasClass, name).get(canvas());
	}

	public void set(String name, Object value) throws Exception {
		find(canvasClass, name).set(canvas(), value);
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
		Thread.sleep(120);
		da.keyReleased(keyCode);
		Thread.sleep(150);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public void waitFor(String what, Condition c) throws Exception {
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
