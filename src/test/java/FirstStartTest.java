/*
 * On a fresh store, the first start must open the language list on EN, reload localizedStrings as
 * the choice moves, and save a 152-byte record whose byte 0 is the language. FIRE on the sound
 * prompt's second item must then set volume 33 and save it in byte 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** J1, J2, J17: the first start's language list and sound prompt, and the record they save. */
public class FirstStartTest {
	@Test
	public void languageAndSoundAreChosenThenSavedInOneRecord() throws Exception {
		GameHarness game = GameHarness.start();
		game.waitForState(8);
		assertEquals("the list opens on EN", 1, game.intField("languageIndex"));
		Object texts = game.staticField("localizedStrings");
		// DOWN twice from EN (1) reaches 3, and UP comes back to 2, ES.
		game.press(GameHarness.DOWN);
		game.press(GameHarness.DOWN);
		game.press(GameHarness.UP);
		game.waitFor("ES is chosen", () -> game.intField("languageIndex") == 2);
		assertNotSame("the texts reload at once", texts, game.staticField("localizedStrings"));
		game.press(GameHarness.FIRE);
		game.waitForState(11);
		byte[] record = game.savedRecord();
		assertEquals(152, record.length);
		assertEquals(2, record[0]);

		assertEquals("the prompt starts on off", 1, game.intField("menuIndex"));
		game.press(GameHarness.DOWN);
		game.press(GameHarness.FIRE);
		game.waitForState(14);
		assertEquals(33, ((Number) game.midletStatic("volume")).intValue());
		assertEquals(33, game.savedRecord()[1]);
	}
}
