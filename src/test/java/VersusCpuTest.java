/*
 * Plays a full versus-CPU game from the party menu. The test enters a name, picks a bowler and
 * chooses the row below the default difficulty, then lets the game run to its end. It checks the
 * level, that the two bowlers differ, that both players finish all their frames and that play
 * returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J12: the party menu's versus-CPU game, at a chosen difficulty, played to its end. */
public class VersusCpuTest {
	private GameHarness game;

	@Test
	public void versusCpuPlaysAFullGameWhereTheCpuThrowsOnItsOwnAtTheChosenDifficulty() throws Exception {
		game = GameHarness.startAtMainMenu();
		game.setStatic("achievementBits", (short) 0x1000);
		game.openPartyMenuItem(0);
		game.waitForState(36);
		// FIRE opens name entry (state 39), and SOFT_LEFT confirms it back to 36.
		game.press(GameHarness.FIRE);
		game.waitForState(39);
		game.press(GameHarness.SOFT_LEFT);
		game.waitForState(36);
		game.press(GameHarness.RIGHT);
		game.press(GameHarness.FIRE);
		game.waitForState(42);
		// The difficulty screen (state 42) starts on the middle row; DOWN then FIRE picks the row
		// below, which sets level 4.
		assertEquals("the middle row first", 1, game.intField("menuIndex"));
		game.press(GameHarness.DOWN);
		game.press(GameHarness.FIRE);
		game.playUntil(67);
		assertEquals("hard", 4, game.intField("level"));
		assertTrue(((int[]) game.field("avatarIds"))[1] != ((int[]) game.field("avatarIds"))[0]);
		game.playUntil(86);
		// Both cursors at 24 show that the player and the CPU each finished ten frames, the CPU
		// throwing with no key presses.
		int[] slots = (int[]) game.field("bonusLeft");
		assertEquals("the player finished", 24, slots[0]);
		assertEquals("the CPU threw all its frames", 24, slots[1]);
		game.playUntil(14);
	}
}
