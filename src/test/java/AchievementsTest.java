/*
 * Drives one game through GameHarness reflection. Setting score to 20000 and re-entering the main
 * menu must raise one pop-up and set the low two bits of achievementBits to 1. FIRE must clear
 * achievementFlags and save those bits in byte 149. A quick game played back to the main menu must
 * then set bit 0x1000 and open the party menu, state 54.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J16: cash milestones and a finished game earn achievements, each shown once as a pop-up at the main menu. */
public class AchievementsTest {
	private GameHarness game;

	private int popUps() throws Exception {
		// Slot 2 of menuValues is read as the number of pop-ups waiting at the main menu.
		return ((int[]) game.field("menuValues"))[2];
	}

	/** Options and back: the main menu is entered again through state 13. */
	private void reenterMainMenu() throws Exception {
		game.openMainMenuItem(3);
		game.waitForState(17);
		game.press(GameHarness.SOFT_RIGHT);
		game.waitForState(14);
	}

	@Test
	public void milestonesAndAFinishedGameShowTheirPopUpsOnce() throws Exception {
		game = GameHarness.startAtMainMenu();
		game.set("score", 20000);
		reenterMainMenu();
		assertEquals("challenge 1 unlocked", 1, popUps());
		assertEquals(1, ((Number) game.staticField("achievementBits")).intValue() & 3);
		game.press(GameHarness.FIRE);
		// The saved record is read only once achievementFlags reaches 0, so byte 149 is checked
		// after the pop-up is marked shown.
		game.waitFor("shown", () -> ((Number) game.staticField("achievementFlags")).intValue() == 0);
		assertEquals(1, game.savedRecord()[149] & 3);
		reenterMainMenu();
		assertEquals("not again", 0, popUps());

		game.startQuickGame();
		assertEquals(0, ((Number) game.staticField("achievementBits")).intValue() & 0x1000);
		// These keys are pressed at the stance, followed by FIRE-only play back to the main menu;
		// CareerTest uses the same sequence before its won match.
		for (int key : new int[] {'7', GameHarness.FIRE, '3', GameHarness.FIRE}) {
			game.press(key);
		}
		game.playUntil(14);
		assertEquals("multiplayer unlocked", 0x1000, ((Number) game.staticField("achievementBits")).intValue() & 0x1000);
		assertEquals(1, popUps());
		game.press(GameHarness.FIRE);
		game.waitFor("shown", () -> ((Number) game.staticField("achievementFlags")).intValue() == 0);
		assertEquals(0x10, game.savedRecord()[150] & 0x10);
		game.openMainMenuItem(1);
		game.waitForState(48);
		// With bit 0x1000 set, DOWN then FIRE in the play menu must reach the party menu, as
		// openPartyMenuItem also expects.
		game.press(GameHarness.DOWN);
		game.press(GameHarness.FIRE);
		game.waitForState(54);
	}
}
