/*
 * Checks the options screen on one harness shared by both tests. The first test changes language,
 * volume and vibration and checks the saved record. The second seeds progress, declines the reset
 * once, then accepts it and checks that every seeded value is back at its default, in memory and
 * in the saved record.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** J4: options change language, volume and vibration, save them on back, and reset progress after a yes. */
public class OptionsTest {
	/**
	 * Shared by both tests and started once in start().
	 */
	private static GameHarness game;

	@BeforeClass
	public static void start() throws Exception {
		game = GameHarness.startAtMainMenu();
	}

	@Test
	public void optionsAreChangedAndSavedOnBack() throws Exception {
		game.openMainMenuItem(3);
		game.waitForState(17);
		// One RIGHT moves the language to index 2 (ES). Volume goes up 33 per RIGHT, so two
		// presses give 66, and LEFT turns vibration off.
		game.press(GameHarness.RIGHT);
		game.waitFor("the language is ES", () -> game.intField("languageIndex") == 2);
		game.press(GameHarness.DOWN);
		game.press(GameHarness.RIGHT);
		game.press(GameHarness.RIGHT);
		game.waitFor("the volume is 66", () -> ((Number) game.midletStatic("volume")).intValue() == 66);
		game.press(GameHarness.DOWN);
		game.press(GameHarness.LEFT);
		game.waitFor("vibration is off", () -> game.staticField("vibrationOn").equals(false));
		game.press(GameHarness.SOFT_RIGHT);
		game.waitForState(14);
		// Leaving with SOFT_RIGHT saves the settings: record bytes 0, 1 and 2 hold language,
		// volume and vibration.
		byte[] record = game.savedRecord();
		assertEquals(2, record[0]);
		assertEquals(66, record[1]);
		assertEquals(0, record[2]);
	}

	@Test
	public void resetProgressAsksFirstThenClearsCashFloorsBallsScoresAndAchievements() throws Exception {
		// Progress is seeded so the reset has something to clear.
		game.set("score", 70000);
		((byte[]) game.field("frameData"))[3] = 4;
		((byte[]) game.field("tileData"))[0] = 2;
		((int[]) game.field("highScores"))[0] = 9999;
		game.setStatic("achievementBits", (short) 0x1003);
		game.openMainMenuItem(3);
		game.waitForState(17);
		// Reset is the fourth item. The yes/no screen (state 33) starts on no, so FIRE returns to
		// 17 and the cash is kept.
		for (int i = 0; i < 3; i++) {
			game.press(GameHarness.DOWN);
		}
		game.press(GameHarness.FIRE);
		game.waitForState(33);
		game.press(GameHarness.FIRE);
		game.waitForState(17);
		assertEquals("no keeps the cash", 70000, game.intField("score"));

		for (int i = 0; i < 3; i++) {
			game.press(GameHarness.DOWN);
		}
		game.press(GameHarness.FIRE);
		game.waitForState(33);
		// UP moves the choice to yes.
		game.press(GameHarness.UP);
		game.press(GameHarness.FIRE);
		game.waitForState(14);
		// frameData[1] goes back to 1, floor 3 and the ball tile are cleared, the top high score
		// returns to its default of 200, and achievements are zeroed; record bytes 145 and 149 are
		// saved as 0.
		assertEquals(0, game.intField("score"));
		assertEquals(1, ((byte[]) game.field("frameData"))[1]);
		assertEquals(0, ((byte[]) game.field("frameData"))[3]);
		assertEquals(0, ((byte[]) game.field("tileData"))[0]);
		assertEquals(200, ((int[]) game.field("highScores"))[0]);
		assertEquals((short) 0, game.staticField("achievementBits"));
		byte[] record = game.savedRecord();
		assertEquals(0, record[145]);
		assertEquals(0, record[149]);
	}
}
