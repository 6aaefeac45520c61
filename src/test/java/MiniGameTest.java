/*
 * Plays a bonus floor of the tower from start to finish. It seeds frameData so floor 2 can be
 * entered from the play menu. It then throws by pressing FIRE wherever a throw waits for input,
 * until the game ends in state 86. If play comes back to 67 after a used try, a key sequence
 * clears the target so the game can still end. The test then checks that the cash paid, the best
 * tier kept and the saved record byte all agree with the number of tries used.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J13b: an even tower floor plays the bar course with three tries, pays the tiers not yet earned and keeps the best. */
public class MiniGameTest {
	@Test
	public void evenFloorPlaysTheBarCourseAndPaysAndSavesTheTierOfTheTryThatHits() throws Exception {
		GameHarness game = GameHarness.startAtMainMenu();
		game.set("playerName", "ACE");
		game.set("avatarIndex", 0);
		byte[] floors = (byte[]) game.field("frameData");
		// These seeds make floors[2] start at 2; a hit must then raise it to 4 + 2 - tries.
		floors[1] = 4;
		floors[2] = 2;
		game.openMainMenuItem(1);
		game.waitForState(48);
		game.press(GameHarness.FIRE);
		game.waitForState(51);
		game.waitFor("no message", () -> ((int[]) game.field("menuValues"))[6] < 0);
		// Holding UP climbs the tower view until menuValues[4] reports floor 2.
		game.hold(GameHarness.UP, 1200);
		game.waitFor("floor 2", () -> ((int[]) game.field("menuValues"))[4] == 2);
		game.press(GameHarness.FIRE);
		game.playUntil(67);
		assertEquals("mode 4, stage 0", 4, game.intField("state") & 0xf07);
		assertTrue("a course of bars", ((short[]) game.field("courseSet"))[game.intField("delay")] > 0);

		game.press(GameHarness.FIRE);
		game.waitFor("the first try is thrown", () -> game.state2() != 67);
		// For up to two minutes, FIRE is pressed in the states that wait for input, until play
		// returns to 67 (a try used) or reaches 86.
		long end = System.currentTimeMillis() + 120000;
		while (game.state2() != 67 && game.state2() != 86 && System.currentTimeMillis() < end) {
			int st = game.state2();
			if (st == 65 || st == 69 || st == 71 || st == 84) {
				game.press(GameHarness.FIRE);
			}
			Thread.sleep(100);
		}
		if (game.state2() == 67) {
			assertEquals("a missed target or a bar hit uses a try", 1, game.intField("elapsed"));
			// The sequence SequencesTest uses to open the pin editor; '#' clears every pin and '*'
			// closes the editor, so lockMask becomes 0.
			for (int key : new int[] {'7', GameHarness.FIRE, '3', '0', GameHarness.KEY_POUND, GameHarness.KEY_STAR}) {
				game.press(key);
			}
			game.waitFor("the target is down", () -> game.intField("lockMask") == 0);
			game.playUntil(86);
		}
		int tries = game.intField("elapsed");
		short[][] prizes = (short[][]) game.field("miniGamePrizes");
		int paid = 0;
		// Pays tiers 0..2 - tries from miniGamePrizes[0]. For example, one miss pays tiers 0 and
		// 1.
		for (int tier = 0; tier <= 2 - tries; tier++) {
			paid += prizes[0][tier];
		}
		assertEquals(paid, game.intField("credits"));
		// The best tier is 4 + 2 - tries: 6 for a first-try hit and 5 after one miss. Saved record
		// byte 125 must hold the same value.
		assertEquals("the best tier", 4 + 2 - tries, floors[2]);
		assertEquals(4 + 2 - tries, game.savedRecord()[125]);
		game.press(GameHarness.FIRE);
		game.waitForState(51);
		assertEquals(paid, game.intField("score"));
	}
}
