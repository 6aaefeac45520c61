/*
 * Plays a three-player party game from choosing bowlers to the final scorecards. achievementBits
 * is seeded before the party menu is opened, as VersusCpuTest also does. Each player picks a
 * bowler and a name. The third player first steps back to the second to show that going back
 * works. The assertions cover distinct bowlers, the turn order and the two scorecard pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J12: the party menu's games of two to four players on one phone. */
public class MultiplayerTest {
	private GameHarness game;

	@Test
	public void threePlayersTakeTurnsByTheRuleAndEndWithTheWinnerAndAllScorecards() throws Exception {
		game = GameHarness.startAtMainMenu();
		game.setStatic("achievementBits", (short) 0x1000);
		game.openPartyMenuItem(2);
		for (int player = 0; player < 3; player++) {
			int p = player;
			game.waitForState(36);
			game.waitFor("player " + p + " chooses", () -> game.intField("currentPlayer") == p);
			// SOFT_RIGHT steps back to player index 1, whose choice is confirmed again; SOFT_LEFT
			// on the name screen then returns to index 2.
			if (player == 2) {
				game.press(GameHarness.SOFT_RIGHT);
				game.waitFor("back to player 2", () -> game.intField("currentPlayer") == 1);
				game.waitForState(36);
				game.press(GameHarness.FIRE);
				game.waitForState(39);
				game.press(GameHarness.SOFT_LEFT);
				game.waitFor("player 3 again", () -> game.intField("currentPlayer") == 2 && game.state2() == 36);
			}
			// LEFT then FIRE picks a bowler. Key '2' on the name screen (state 39) is what makes
			// names[2] end in A, and SOFT_LEFT confirms.
			game.press(GameHarness.LEFT);
			game.press(GameHarness.FIRE);
			game.waitForState(39);
			game.press('2');
			game.press(GameHarness.SOFT_LEFT);
		}
		game.playUntil(67);
		int[] avatars = (int[]) game.field("avatarIds");
		assertTrue("a taken bowler cannot be chosen twice",
				avatars[0] != avatars[1] && avatars[1] != avatars[2] && avatars[0] != avatars[2]);
		assertTrue(((String[]) game.field("names"))[2].endsWith("A"));

		List<Integer> turns = new ArrayList<>();
		turns.add(0);
		// Records currentPlayer only when it changes after a ball, until four turns are seen.
		while (turns.size() < 4) {
			game.press(GameHarness.FIRE);
			game.waitFor("the next ball", () -> game.state2() != 67);
			game.playUntil(67);
			int current = game.intField("currentPlayer");
			if (current != turns.get(turns.size() - 1)) {
				turns.add(current);
			}
		}
		assertEquals("the player behind goes next", "[0, 1, 2, 0]", turns.toString());

		// The sequence that SequencesTest shows wins a game at once, used here to reach state 86
		// without bowling every frame.
		for (int key : new int[] {'7', GameHarness.FIRE, '3', GameHarness.FIRE}) {
			game.press(key);
		}
		game.waitForState(86);
		game.press(GameHarness.FIRE);
		// menuValues[2] turns 1 on the scorecards, and DOWN sets menuValues[4] to 1 to show the
		// last two players' cards.
		game.waitFor("the scorecards", () -> ((int[]) game.field("menuValues"))[2] == 1);
		game.press(GameHarness.DOWN);
		game.waitFor("the last two players' cards", () -> ((int[]) game.field("menuValues"))[4] == 1);
		game.press(GameHarness.FIRE);
		game.waitForState(14);
	}
}
