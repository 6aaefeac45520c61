import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J9, J10: a quick game from the main menu, ten frames by keys, then the score sheet, cash, save and high scores. */
public class QuickGameTest {
	@Test
	public void quickGamePlaysTenFramesAndPaysItsScoreSheet() throws Exception {
		GameHarness game = GameHarness.startAtMainMenu();
		java.util.Arrays.fill((int[]) game.field("highScores"), 0);
		game.openMainMenuItem(0);
		game.waitForState(36);
		game.press(GameHarness.RIGHT);
		game.press(GameHarness.FIRE);
		game.waitForState(67);
		assertEquals(1, ((int[]) game.field("avatarIds"))[0]);
		game.set("firePressed", true);
		game.playUntil(86);
		byte[] rolls = ((byte[][]) game.staticField("fontData"))[0];
		int total = ((char[]) game.staticField("charBuffer"))[0];
		assertEquals("the first ball was a strike", 10, rolls[0]);
		assertTrue(((int[]) game.field("bonusLeft"))[0] >= 24);
		assertTrue(total >= 10);

		game.playUntil(14);
		int cash = game.intField("score");
		assertTrue("the score sheet pays into the cash", cash > 0);
		byte[] record = game.savedRecord();
		assertEquals(cash, game.savedCash());
		assertEquals("the game enters the high-score table", total, ((int[]) game.field("highScores"))[0]);
		assertEquals(total, (record[3] & 255) << 24 | (record[4] & 255) << 16 | (record[5] & 255) << 8 | record[6] & 255);
	}
}
