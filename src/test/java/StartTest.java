import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Starts the MIDlet and checks that its canvas is the display's current screen and that
 * frameCounter keeps changing, which shows frames are being painted.
 */
public class StartTest {
	@Test
	public void midletStartsAndItsCanvasPaintsFrames() throws Exception {
		GameHarness game = GameHarness.start();
		Object canvas = game.canvas();
		assertNotNull(canvas);
		assertEquals(canvas, org.microemu.MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess().getCurrent());
		int first = ((Number) game.staticField("frameCounter")).intValue();
		game.waitFor("frames are counted", () -> ((Number) game.staticField("frameCounter")).intValue() != first);
		assertTrue(game.state2() >= 0);
	}
}
