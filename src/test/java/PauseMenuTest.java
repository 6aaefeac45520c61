/*
 * Starts a quick game, moves the ball, opens the pause menu, changes volume and vibration, and
 * opens and closes the help page. It then resumes and checks that the ball position, the ticker
 * and the unthrown ball are as they were before the pause.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J18: the left soft key pauses a game; the menu changes volume and vibration and resumes the same throw. */
public class PauseMenuTest {
	@Test
	public void pauseMenuChangesSettingsAndResumesTheSameThrow() throws Exception {
		GameHarness game = GameHarness.startAtMainMenu();
		game.startQuickGame();
		game.press(GameHarness.RIGHT);
		// Ball x, ticker and vibration flag are captured before pausing, to compare after
		// resuming.
		int ballX = ((int[]) game.field("positions"))[0];
		int ticker = game.intField("currentTrack");
		boolean vibration = (Boolean) game.staticField("vibrationOn");

		game.press(GameHarness.SOFT_LEFT);
		game.waitForState(88);
		game.press(GameHarness.DOWN);
		// One RIGHT on the volume row brings the volume to 33.
		game.press(GameHarness.RIGHT);
		game.waitFor("the volume goes up", () -> ((Number) game.midletStatic("volume")).intValue() == 33);
		game.press(GameHarness.DOWN);
		game.press(GameHarness.RIGHT);
		game.waitFor("vibration toggles", () -> !game.staticField("vibrationOn").equals(vibration));
		// The fourth item opens state 93, and FIRE returns to the pause menu at 88.
		game.press(GameHarness.DOWN);
		game.press(GameHarness.FIRE);
		game.waitForState(93);
		game.press(GameHarness.FIRE);
		game.waitForState(88);

		game.press(GameHarness.FIRE);
		game.waitForState(67);
		assertEquals("the same ball position", ballX, ((int[]) game.field("positions"))[0]);
		assertEquals("the ticker comes back", ticker, game.intField("currentTrack"));
		// bonusLeft[0] is still 0, so pausing did not throw a ball.
		assertEquals(0, ((int[]) game.field("bonusLeft"))[0]);
	}
}
