/*
 * Makes the 13 lb weight buyable by writing 1 into slot 7 of tileData and opens the shop with '1'
 * at a quick game's stance. At 5000 cash the buy changes nothing; at 9000 the slot becomes 2, 5000
 * is taken and the choice is saved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J14: the ball shop in the stance sells a weight for its price and refuses what the cash does not cover. */
public class BallShopTest {
	private GameHarness game;

	@Test
	public void theBallShopSellsAWeightOnlyWhenTheCashCoversItsPrice() throws Exception {
		game = GameHarness.startAtMainMenu();
		byte[] balls = (byte[]) game.field("tileData");
		balls[7] = 1;
		balls[3] = 0;
		game.set("score", 5000);
		game.startQuickGame();
		game.press('1');
		game.waitFor("the weight list", () -> ((int[]) game.field("menuValues"))[3] == 2);
		game.press(GameHarness.DOWN);
		game.press(GameHarness.DOWN);
		game.waitFor("13 lb", () -> ((int[]) game.field("menuValues"))[5] == 7);
		game.press(GameHarness.FIRE);
		// A refused buy changes no field that could be waited for, so a fixed pause gives the game
		// time to act on the FIRE.
		Thread.sleep(500);
		assertEquals("the cash must be above the price of 5000", 1, balls[7]);
		assertEquals(5000, game.intField("score"));

		game.set("score", 9000);
		game.press(GameHarness.FIRE);
		game.waitFor("bought", () -> balls[7] == 2);
		assertEquals(4000, game.intField("score"));
		assertEquals(2, game.savedRecord()[147] >> 6 & 3);
		assertEquals("the bought ball is in use", 7, ((int[]) game.field("ballWeights"))[0]);
	}
}
