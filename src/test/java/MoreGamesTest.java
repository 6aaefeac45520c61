/*
 * Checks the AdScreen more-games screen: the NEW badge before and after a visit, paging with wrap,
 * and the reload of images and sounds on return. It also checks that FIRE ends the MIDlet and asks
 * the emulator to open the page's link. AdScreen is looked up through the MIDlet's class loader,
 * and its fields are read by reflection on the live screen object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** J8: the more-games screen loads, pages with wrap, returns with everything reloaded, and opens a link. */
public class MoreGamesTest {
	@Test
	public void moreGamesPagesReturnsAndOpensTheLinkOfAPage() throws Exception {
		List<String> messages = new CopyOnWriteArrayList<>();
		// Registered before the MIDlet starts. It collects every message text the emulator
		// reports, and the request to open a link is checked among them.
		org.microemu.app.ui.Message.addListener((level, title, text, e) -> messages.add(text));
		GameHarness game = GameHarness.startAtMainMenu();
		Class<?> adScreen = game.midletClass.getClassLoader().loadClass("AdScreen");
		// recordState 1 means the NEW badge is shown; after the visit it must be 0.
		game.waitFor("the NEW badge shows before the first visit", () -> adScreen.getField("recordState").getInt(null) == 1);
		game.openMainMenuItem(2);
		game.waitForState(28);
		Object screen = game.staticField("loadingScreen");
		game.waitFor("the pages are loaded", () -> adScreen.getField("loaded").getBoolean(screen));
		int pages = adScreen.getField("gameCount").getInt(screen);
		game.press(GameHarness.RIGHT);
		game.waitFor("page 1", () -> adScreen.getField("selectedIndex").getInt(screen) == 1);
		game.press(GameHarness.LEFT);
		game.press(GameHarness.LEFT);
		// selectedIndex runs from 0 to gameCount here, so LEFT twice from 1 goes 1 → 0 →
		// gameCount.
		game.waitFor("the last page, by wrapping", () -> adScreen.getField("selectedIndex").getInt(screen) == pages);

		game.press(GameHarness.SOFT_RIGHT);
		game.waitForState(14);
		assertEquals("no NEW badge after the visit", 0, adScreen.getField("recordState").get(null));
		// After returning, images slot 4 and every entry of soundData must be non-null, so leaving
		// the screen reloads them.
		assertNotNull(((Object[]) game.staticField("images"))[4]);
		java.lang.reflect.Field sounds = game.midletClass.getDeclaredField("soundData");
		sounds.setAccessible(true);
		for (byte[] sound : (byte[][]) sounds.get(null)) {
			assertNotNull("every sound is loaded again", sound);
		}

		game.openMainMenuItem(2);
		game.waitForState(28);
		Object again = game.staticField("loadingScreen");
		game.waitFor("the pages are loaded", () -> adScreen.getField("loaded").getBoolean(again));
		java.lang.reflect.Method wrap = adScreen.getDeclaredMethod("wrapText", String.class, int.class);
		wrap.setAccessible(true);
		// A title whose parts already fit in 176 pixels comes back unchanged, '^' breaks included.
		assertEquals("a title keeps its own line breaks", "NEW^GAMES^HERE", wrap.invoke(again, "NEW^GAMES^HERE", 176));
		String url = ((String[]) adScreen.getField("downloadUrls").get(again))[0];
		// FIRE on the first page ends the MIDlet, which clears gameScreen. The emulator then
		// reports a message ending in ": " plus the first download URL.
		game.press(GameHarness.FIRE);
		game.waitFor("the MIDlet has ended", () -> game.midletStatic("gameScreen") == null);
		game.waitFor("the host is asked to open " + url, () -> messages.stream().anyMatch(m -> m.endsWith(": " + url)));
		assertEquals("http://localhost:8080/game1", url);
	}
}
