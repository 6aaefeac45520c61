/*
 * Sets 50000 cash and re-enters the main menu, which must unlock the first two challenges with two
 * pop-ups. It then opens challenge 2 from the play menu. A FIRE-only run must fail and show the
 * retry prompt, and the retry resets attempt to 0. Clearing each rack with the pin-editor keys
 * must then finish five rounds. Finishing must set the challenge field to 3, make the 9 lb and 13
 * lb weights buyable and save those values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J13: cash unlocks challenges; one is played for five rounds, a failed round offers a retry, and completing it rewards. */
public class ChallengeTest {
	private GameHarness game;

	private int challengeField(int n) throws Exception {
		// Challenge n takes bits 2n and 2n+1; for n = 1 and bits 0x0C, 0x0C >> 2 & 3 gives 3. The
		// test reads 1 as unlocked, 2 as opened and 3 as rewarded.
		return ((Number) game.staticField("achievementBits")).intValue() >> n * 2 & 3;
	}

	/** Plays until state 86; with {@code clearPins} each ball first clears the rack in the stance's pin editor. */
	private void playRounds(boolean clearPins) throws Exception {
		// The five-minute limit ends the loop without failing; the caller's asserts then fail if
		// state 86 was never reached.
		long end = System.currentTimeMillis() + 300000;
		int st;
		while ((st = game.state2()) != 86 && System.currentTimeMillis() < end) {
			// At the stance, while lockMask is non-zero, the pin-editor keys are sent before the
			// FIRE below throws.
			if (st == 67 && clearPins && game.intField("lockMask") != 0) {
				for (int key : new int[] {'7', GameHarness.FIRE, '3', '0', GameHarness.KEY_POUND, GameHarness.KEY_STAR}) {
					game.press(key);
				}
			}
			// These are the states where FIRE moves play on; unlike in playUntil, 86 is left out
			// because it ends this loop.
			if (st == 65 || st == 67 || st == 69 || st == 71 || st == 84) {
				game.press(GameHarness.FIRE);
			}
			Thread.sleep(100);
		}
	}

	@Test
	public void cashUnlocksAChallengeWhoseFailedRoundOffersARetryAndWhoseCompletionMakesWeightsBuyable() throws Exception {
		game = GameHarness.startAtMainMenu();
		game.set("score", 50000);
		game.openMainMenuItem(3);
		game.waitForState(17);
		game.press(GameHarness.SOFT_RIGHT);
		game.waitFor("two pop-ups at the main menu", () -> game.state2() == 14 && ((int[]) game.field("menuValues"))[2] == 2);
		assertEquals(1, challengeField(0));
		assertEquals(1, challengeField(1));
		assertEquals(0, challengeField(2));
		game.press(GameHarness.FIRE);
		game.press(GameHarness.FIRE);
		game.waitFor("the pop-ups are shown once", () -> ((Number) game.staticField("achievementFlags")).intValue() == 0);

		game.openMainMenuItem(1);
		game.waitForState(48);
		game.press(GameHarness.DOWN);
		game.press(GameHarness.DOWN);
		game.press(GameHarness.FIRE);
		game.waitForState(45);
		game.press(GameHarness.DOWN);
		game.press(GameHarness.FIRE);
		game.playUntil(67);
		assertEquals("challenge 2 is mode 3, sub-index 1", 0x103, game.intField("state") & 0xf07);
		assertEquals("opened", 2, challengeField(1));

		playRounds(false);
		// attempt below 5 shows that the FIRE-only run stopped before its fifth round.
		assertTrue("a round with a pin left fails", game.intField("attempt") < 5);
		game.waitFor("the retry prompt", () -> game.intField("menuIndex") == 0);
		game.press(GameHarness.FIRE);
		game.waitForState(67);
		assertEquals("the retry starts again at round 1", 0, game.intField("attempt"));

		playRounds(true);
		assertEquals(5, game.intField("attempt"));
		game.waitFor("the reward", () -> challengeField(1) == 3);
		byte[] weights = (byte[]) game.field("tileData");
		assertEquals("9 lb can be bought", 1, weights[3]);
		assertEquals("13 lb can be bought", 1, weights[7]);
		game.press(GameHarness.FIRE);
		game.waitForState(45);
		byte[] record = game.savedRecord();
		assertEquals(1, record[146] >> 6 & 3);
		assertEquals(1, record[147] >> 6 & 3);
		assertEquals(3, record[149] >> 2 & 3);
	}
}
