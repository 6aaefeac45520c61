/*
 * Runs one career from the main menu. It picks the second avatar, types the name "BD 0" on the
 * keypad and checks the bytes saved for it. It then plays floor 1 by FIRE until the CPU has
 * thrown, wins with a key sequence, and checks the prize and the saved cash. Finally, floor 3 must
 * be refused at a cash of 14999.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** J11 career: name entry, the tower, a won match and its prize, and a floor the cash cannot pay. */
public class CareerTest {
	private static GameHarness game;

	@BeforeClass
	public static void start() throws Exception {
		game = GameHarness.startAtMainMenu();
	}

	@Test
	public void newCareerTakesANameThenWinsFloorOneAndIsRefusedAFloorItCannotPay() throws Exception {
		game.openMainMenuItem(1);
		game.waitForState(48);
		game.press(GameHarness.FIRE);
		game.waitForState(36);
		game.press(GameHarness.RIGHT);
		game.press(GameHarness.FIRE);
		game.waitForState(39);
		// Nine presses of * are sent to empty the default name, which the wait below then checks.
		for (int i = 0; i < 9; i++) {
			game.press(GameHarness.KEY_STAR);
		}
		game.waitFor("the default name is deleted", () -> ((String[]) game.field("names"))[0].isEmpty());
		game.press('2');
		game.press('2');
		// '2' twice gives B by multi-tap; the 1800 ms pause lets that letter settle before '3'
		// starts D, which # then ends.
		Thread.sleep(1800);
		game.press('3');
		game.press(GameHarness.KEY_POUND);
		game.waitFor("# ends the pending letter", () -> "BD".equals(((String[]) game.field("names"))[0]));
		// The second # and the '0' complete the "BD 0" that playerName holds after SOFT_LEFT
		// confirms.
		game.press(GameHarness.KEY_POUND);
		game.press('0');
		game.press(GameHarness.SOFT_LEFT);
		game.waitForState(51);
		assertEquals("BD 0", game.field("playerName"));
		assertEquals(1, game.intField("avatarIndex"));
		byte[] record = game.savedRecord();
		// Letters are saved as their place counted from A = 0, so B is 1 and D is 3.
		assertEquals("B", 1, record[133]);
		assertEquals("D", 3, record[134]);
		assertEquals(1, record[141]);

		game.waitFor("the tower opens on floor 1", () -> ((int[]) game.field("menuValues"))[4] == 1);
		game.press(GameHarness.FIRE);
		game.playUntil(67);
		assertEquals("a career match is mode 1 against one opponent", 9, game.intField("state") & 0x1f);
		game.playUntil(76);
		game.playUntil(67);
		assertEquals("the CPU has thrown its first ball", true, ((int[]) game.field("bonusLeft"))[1] > 0);
		for (int key : new int[] {'7', GameHarness.FIRE, '3', GameHarness.FIRE}) {
			game.press(key);
		}
		game.playUntil(51);
		byte[] floors = (byte[]) game.field("frameData");
		assertEquals("floor 1 beaten", 4, floors[1]);
		assertEquals("floor 3 can be bought", 1, floors[3]);
		assertEquals("the first win pays 8000 and more", true, game.intField("score") >= 8000);
		assertEquals(game.intField("score"), game.savedCash());
		assertEquals(4, game.savedRecord()[124]);

		// The cash is set just below the price test after the win has paid; holding UP for 1.5 s
		// moves the tower cursor from floor 1 up to floor 3.
		game.set("score", 14999);
		game.waitFor("the win message has gone", () -> ((int[]) game.field("menuValues"))[6] < 0);
		game.hold(GameHarness.UP, 1500);
		game.waitFor("floor 3", () -> ((int[]) game.field("menuValues"))[4] == 3);
		game.press(GameHarness.FIRE);
		game.waitFor("the not-enough-cash message", () -> ((int[]) game.field("menuValues"))[6] == 122);
		// After the refusal, neither the cash nor floor 3's byte may change.
		assertEquals(14999, game.intField("score"));
		assertEquals(1, floors[3]);
	}
}
