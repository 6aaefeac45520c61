/*
 * Runs three MIDlet starts in one JVM against one record store. The first start chooses DE and a
 * sound option, then exits through main menu item 6, first cancelling once and then confirming.
 * The second start must restore language 0 and go on to the sound prompt. Its record is then cut
 * to 10 bytes, and the third start must open at the language list again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** J7 exit with its yes/no screen, then J17: a restart loads the saved record, and a short record is refused. */
public class ExitRestartTest {
	private static void exit(GameHarness game) throws Exception {
		game.openMainMenuItem(6);
		// FIRE on the first choice of state 33 returns to the main menu; DOWN then FIRE takes the
		// choice that ends the MIDlet.
		game.waitForState(33);
		game.press(GameHarness.FIRE);
		game.waitForState(14);
		game.openMainMenuItem(6);
		game.waitForState(33);
		game.press(GameHarness.DOWN);
		game.press(GameHarness.FIRE);
		game.waitFor("the MIDlet has ended", () -> game.midletStatic("gameScreen") == null);
	}

	@Test
	public void exitEndsTheMidletAndARestartSkipsTheLanguageList() throws Exception {
		GameHarness game = GameHarness.start();
		game.waitForState(8);
		game.press(GameHarness.UP);
		game.press(GameHarness.FIRE);
		game.waitForState(11);
		game.press(GameHarness.FIRE);
		game.waitForState(14);
		exit(game);
		// After the exit, state2 must read -1.
		assertEquals(-1, game.state2());

		GameHarness again = GameHarness.start();
		again.waitFor("the sound prompt", () -> again.state2() >= 10);
		assertEquals("restored DE", 0, ((Number) again.field("languageIndex")).intValue());
		again.waitForState(11);
		again.press(GameHarness.FIRE);
		again.waitForState(14);

		org.microemu.RecordStoreManager manager = org.microemu.MIDletBridge.getRecordStoreManager();
		for (String name : manager.listRecordStores()) {
			if (!name.startsWith("ig_")) {
				javax.microedition.rms.RecordStore store = manager.openRecordStore(name, false);
				// In every store whose name does not start with ig_, the first record is replaced
				// with 10 zero bytes.
				store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), new byte[10], 0, 10);
				store.closeRecordStore();
			}
		}
		exit(again);
		GameHarness third = GameHarness.start();
		third.waitFor("the language list or the sound prompt", () -> third.state2() == 8 || third.state2() == 11);
		assertEquals("a short record sends the user back to the language list", 8, third.state2());
		assertNull(null);
	}
}
