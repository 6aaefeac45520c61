/*
 * Checks the main menu and the help, credits and high-score screens reached from it, all through
 * simulated key presses on one harness shared by the class. Each test returns to state 14, the
 * main menu, before it ends, so every test starts from the same state in whatever order they run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** J3 main menu, J5 help, J6 credits, J15 high scores: each opened from the main menu and left by its key. */
public class MenusTest {
	/**
	 * Shared by all tests and started once in start().
	 */
	private static GameHarness game;

	@BeforeClass
	public static void start() throws Exception {
		game = GameHarness.startAtMainMenu();
	}

	@Test
	public void mainMenuMovesWithinSevenItemsAndChangesItsTicker() throws Exception {
		int firstTicker = game.intField("currentTrack");
		// Eight presses in each direction against seven items show that the cursor stops at 6 and
		// at 0 instead of wrapping. currentTrack changes with the item and returns to its first
		// value at item 0.
		for (int i = 0; i < 8; i++) {
			game.press(GameHarness.DOWN);
		}
		game.waitFor("the cursor stops at the last item", () -> game.intField("menuIndex") == 6);
		assertTrue(game.intField("currentTrack") != firstTicker);
		for (int i = 0; i < 8; i++) {
			game.press(GameHarness.UP);
		}
		game.waitFor("the cursor stops at the first item", () -> game.intField("menuIndex") == 0);
		assertEquals(firstTicker, game.intField("currentTrack"));
		assertEquals(14, game.state2());
	}

	@Test
	public void helpPagesTurnBothWaysAndWrap() throws Exception {
		game.openMainMenuItem(4);
		game.waitForState(23);
		// menuIndex holds the page here. FIRE goes forward one page. Two LEFTs go back past page
		// 0, for example 0 → 1 → 0 → 3, so four pages wrap.
		int page = game.intField("menuIndex");
		game.press(GameHarness.FIRE);
		game.waitFor("the next page", () -> game.intField("menuIndex") == (page + 1) % 4);
		game.press(GameHarness.LEFT);
		game.press(GameHarness.LEFT);
		game.waitFor("the last page, by wrapping", () -> game.intField("menuIndex") == (page + 3) % 4);
		game.press(GameHarness.SOFT_RIGHT);
		game.waitForState(14);
	}

	@Test
	public void creditsScrollAndShowTheDescriptorsVersion() throws Exception {
		game.openMainMenuItem(5);
		game.waitForState(26);
		byte[][] texts = (byte[][]) game.staticField("localizedStrings");
		assertEquals("VER. 1.0.0", new String(texts[2], "ISO-8859-1"));
		// menuValues[3] is the scroll offset. Waiting for it to pass offset + 5 with no key
		// pressed shows that the credits scroll by themselves.
		int offset = ((int[]) game.field("menuValues"))[3];
		game.waitFor("the credits scroll", () -> ((int[]) game.field("menuValues"))[3] > offset + 5);
		game.press(GameHarness.SOFT_RIGHT);
		game.waitForState(14);
	}

	@Test
	public void highScoreTableShowsTheDefaults() throws Exception {
		game.openMainMenuItem(1);
		game.waitForState(48);
		// The fourth entry of the state-48 menu opens the table at state 20. Two SOFT_RIGHTs then
		// step back through 48 to 14.
		for (int i = 0; i < 3; i++) {
			game.press(GameHarness.DOWN);
		}
		game.press(GameHarness.FIRE);
		game.waitForState(20);
		int[] scores = (int[]) game.field("highScores");
		String[] names = (String[]) game.field("highScoreNames");
		assertEquals(200, scores[0]);
		assertEquals(110, scores[9]);
		assertEquals("ACE", names[0]);
		assertEquals("STRK", names[9]);
		game.press(GameHarness.SOFT_RIGHT);
		game.waitForState(48);
		game.press(GameHarness.SOFT_RIGHT);
		game.waitForState(14);
	}
}
