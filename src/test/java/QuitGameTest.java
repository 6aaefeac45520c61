/*
 * Checks the two last pause-menu items, quit and exit, each behind a yes/no screen. Quitting with
 * 5000 credits leaves the cash at 0, and exit ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J19: from the pause menu, quit to the main menu or exit, each after a yes/no screen. */
public class QuitGameTest {
	/**
	 * Opens the pause menu, moves down item times, presses FIRE and waits for the yes/no screen
	 * (state 33).
	 */
	private static void pauseItem(GameHarness game, int item) throws Exception {
		game.press(GameHarness.SOFT_LEFT);
		game.waitForState(88);
		for (int i = 0; i < item; i++) {
			game.press(GameHarness.DOWN);
		}
		game.press(GameHarness.FIRE);
		game.waitForState(33);
	}

	@Test
	public void quitAsksThenUnloadsWithoutTheGamesWinningsAndExitEndsTheMidlet() throws Exception {
		GameHarness game = GameHarness.startAtMainMenu();
		game.startQuickGame();
		game.set("credits", 5000);
		pauseItem(game, 5);
		// The yes/no screen starts on no, so FIRE returns to the pause menu, and SOFT_RIGHT
		// resumes play at 67.
		game.press(GameHarness.FIRE);
		game.waitForState(88);
		game.press(GameHarness.SOFT_RIGHT);
		game.waitForState(67);
		pauseItem(game, 5);
		// UP then FIRE answers yes. The 5000 credits set before quitting are not added, so the
		// cash stays 0.
		game.press(GameHarness.UP);
		game.press(GameHarness.FIRE);
		game.waitForState(14);
		assertEquals(0, game.intField("score"));

		game.startQuickGame();
		// Item 6 is exit; yes ends the MIDlet and clears gameScreen.
		pauseItem(game, 6);
		game.press(GameHarness.UP);
		game.press(GameHarness.FIRE);
		game.waitFor("the MIDlet has ended", () -> game.midletStatic("gameScreen") == null);
	}
}
