/*
 * Types the hidden key sequences and checks their effects: a wrong key restarts a sequence, and
 * one sequence gives 100000 cash. In a game, others make the next ball count ten, open a pin
 * editor, or win the game at once. Presses run in order on one harness, so each step starts from
 * the state the step before left.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J20: the hidden key sequences of the main menu and of the stance. */
public class SequencesTest {
	private GameHarness game;

	private void keys(int... codes) throws Exception {
		for (int code : codes) {
			game.press(code);
		}
	}

	/**
	 * menuValues[6] is the sequence progress. After the cash sequence it holds 42 while the note
	 * is shown.
	 */
	private int step() throws Exception {
		return ((int[]) game.field("menuValues"))[6];
	}

	@Test
	public void mainMenuAndStanceSequencesDoWhatTheySay() throws Exception {
		game = GameHarness.startAtMainMenu();
		// 7, FIRE, 7 breaks the sequence, and a lone 3 also leaves progress at 0 with the menu
		// still at state 14.
		keys('7', GameHarness.FIRE, '7');
		assertEquals("a wrong key starts over", 0, step());
		keys('3');
		assertEquals(0, step());
		assertEquals(14, game.state2());
		keys('7', GameHarness.FIRE, '3', GameHarness.FIRE);
		assertEquals(100000, game.intField("score"));
		assertEquals("the note is up", 42, step());
		assertEquals(100000, game.savedCash());
		game.waitFor("the note clears after two seconds", () -> step() == 0);

		game.startQuickGame();
		// This sequence sets firePressed, so the next ball is recorded as ten pins.
		keys('7', GameHarness.FIRE, '3', '1');
		assertEquals(true, game.field("firePressed"));
		game.press(GameHarness.FIRE);
		game.waitFor("the ball is thrown", () -> game.state2() != 67);
		game.playUntil(67);
		assertEquals("the roll counted ten pins", 10, ((byte[][]) game.staticField("fontData"))[0][0]);

		keys('7', GameHarness.FIRE, '3', '0');
		assertEquals("the pin editor", true, game.field("downPressed"));
		// Key 1 toggles pin 2, which is bit 1: 1023 & ~2 = 1021. '#' toggles the whole rack: 1021
		// → 0, then 0 → 1023, and '1' brings it back to 1021.
		keys('1');
		assertEquals("key 1 takes pin 2 away", 1023 & ~2, game.intField("lockMask"));
		keys(GameHarness.KEY_POUND);
		assertEquals(0, game.intField("lockMask"));
		keys(GameHarness.KEY_POUND, '1');
		assertEquals(1023 & ~2, game.intField("lockMask"));
		// '*' closes the editor. Pin 2 is left in state 8, off the deck, and pin 1 stays in state
		// 0.
		keys(GameHarness.KEY_STAR);
		assertEquals(false, game.field("downPressed"));
		assertEquals("pin 2 is off the deck", 8, ((int[]) game.field("bulletCounts"))[2] >> 8);
		assertEquals(0, ((int[]) game.field("bulletCounts"))[1] >> 8);

		keys('7', GameHarness.FIRE, '3', GameHarness.FIRE);
		game.waitForState(86);
		assertEquals("the game is won at once", true, game.field("finished"));
	}
}
