/*
 * Plays a quick game through the keys. The first throw checks that a curved ball keeps its x speed
 * until the hook point. The test then plays to the score sheet (86) and back to the main menu. It
 * checks that the first ball counted ten, that the cash earned was saved, and that the total took
 * the top high score, in memory and in the record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** J9, J10: a quick game from the main menu, ten frames by keys, then the score sheet, cash, save and high scores. */
public class QuickGameTest {
	@Test
	public void quickGamePlaysTenFramesAndPaysItsScoreSheet() throws Exception {
		GameHarness game = GameHarness.startAtMainMenu();
		// With the table cleared, any total of 10 or more must take first place.
		java.util.Arrays.fill((int[]) game.field("highScores"), 0);
		game.openMainMenuItem(0);
		game.waitForState(36);
		game.press(GameHarness.RIGHT);
		game.press(GameHarness.FIRE);
		game.waitForState(67);
		assertEquals(1, ((int[]) game.field("avatarIds"))[0]);
		// firePressed makes the first ball count ten, so rolls[0] must be a strike.
		game.set("firePressed", true);
		curvedBallRollsStraightUntilTheHookPoint(game);
		game.playUntil(86);
		byte[] rolls = ((byte[][]) game.staticField("fontData"))[0];
		int total = ((char[]) game.staticField("charBuffer"))[0];
		assertEquals("the first ball was a strike", 10, rolls[0]);
		assertTrue(((int[]) game.field("bonusLeft"))[0] >= 24);
		assertTrue(total >= 10);

		game.playUntil(14);
		// The cash after the score sheet must match the saved cash.
		int cash = game.intField("score");
		assertTrue("the score sheet pays into the cash", cash > 0);
		byte[] record = game.savedRecord();
		assertEquals(cash, game.savedCash());
		assertEquals("the game enters the high-score table", total, ((int[]) game.field("highScores"))[0]);
		// Record bytes 3..6 hold the top score big-endian; for example 0, 0, 1, 44 reads as 256 +
		// 44 = 300.
		assertEquals(total, (record[3] & 255) << 24 | (record[4] & 255) << 16 | (record[5] & 255) << 8 | record[6] & 255);
	}

	/** A throw with LEFT held from its release: the curve builds at once, but x speed changes only past 1133 lane units. */
	private static void curvedBallRollsStraightUntilTheHookPoint(GameHarness game) throws Exception {
		game.press(GameHarness.FIRE);
		game.waitForState(69);
		game.press(GameHarness.FIRE);
		game.waitForState(71);
		// The curve check only applies at a power of 64 or less, so the test asserts it first.
		assertTrue("a power that can curve", game.intField("cursorPos") <= 64);
		game.press(GameHarness.FIRE);
		// LEFT is sent through DisplayAccess instead of press() so that it stays held while the
		// ball rolls; it is released once the throw leaves states 72 and 73.
		DisplayAccess keys = MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess();
		keys.keyPressed(GameHarness.LEFT);
		game.press(GameHarness.FIRE);
		int[] positions = (int[]) game.field("positions"), velocities = (int[]) game.field("velocities");
		int[] menuValues = (int[]) game.field("menuValues");
		Integer straight = null;
		boolean curving = false;
		while (game.state2() == 72 || game.state2() == 73) {
			int y = positions[1] >> 6, vx = velocities[0];
			// Samples only in state 73 with y between 0 and 500 lane units, well before the 1133
			// hook point. vx must keep its first sampled value there, while menuValues[4] going
			// nonzero shows the curve being built.
			if (game.state2() == 73 && y > 0 && y < 500) {
				straight = straight == null ? vx : straight;
				assertEquals("x speed before the hook point", straight.intValue(), vx);
				curving |= menuValues[4] != 0;
			}
			Thread.sleep(5);
		}
		keys.keyReleased(GameHarness.LEFT);
		assertTrue("the curve was built on the way", curving);
	}
}
