/*
 * Tests ten-pin scoring, the tenth-frame extra balls, event queuing, the ball and pin physics,
 * name encoding, turn order and bar collisions by calling the canvas's own methods through
 * reflection. One GameHarness is started for the whole class and shared by every test, so each
 * test first resets the fields it depends on with newGame or ballOnly. A roll is simulated by
 * writing the new pin mask and calling scoreRoll. Results are then read back from the canvas's
 * arrays. In bonusLeft, each player's entry is the slot cursor, frame * 2 + ball.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a game rests on: ten-pin scoring (scoreRoll, calculateScore) and the pin physics. */
public class GameRulesTest {
	/**
	 * Shared by all tests. It is set once in start() before any test runs.
	 */
	private static GameHarness game;

	@BeforeClass
	public static void start() throws Exception {
		game = GameHarness.start();
		// The tests call canvas methods that work on loaded data, so start() blocks until state2
		// reports 7 or more.
		game.waitFor("the data is loaded", () -> game.state2() >= 7);
	}

	/**
	 * Calls resetGame, then clears state and firePressed explicitly, so a flag set by an earlier
	 * test (see theNextRollTenFlag...) does not carry into later rolls.
	 */
	private void newGame() throws Exception {
		invoke("resetGame");
		game.set("state", 0);
		game.set("firePressed", false);
	}

	/**
	 * Matches a declared canvas method by name and argument count only, not by parameter types,
	 * and invokes the first match it finds; boxed arguments are unboxed by reflection. Throws
	 * NoSuchMethodException when nothing matches.
	 */
	private Object invoke(String name, Object... args) throws Exception {
		for (Method m : game.canvasClass.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(game.canvas(), args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** One ball by player 0 that knocks down {@code pins} of the pins standing, as state 83 scores it. */
	private void roll(int pins) throws Exception {
		// slot is player 0's current cursor. before is the standing-pin mask, with one bit per
		// pin.
		int slot = ((int[]) game.field("bonusLeft"))[0];
		int before = ((int[]) game.field("bonusRight"))[0];
		int after = before;
		// Clears the lowest set bits until pins is used up. For example, before 1023 with pins 3
		// clears bits 0..2 and leaves 1016. Asking for more pins than are standing simply clears
		// every standing pin.
		for (int bit = 0; bit < 10 && pins > 0; bit++) {
			if ((after >> bit & 1) != 0) {
				after &= ~(1 << bit);
				pins--;
			}
		}
		game.set("lockMask", after);
		invoke("scoreRoll", 0, slot, before, after);
	}

	private int total() throws Exception {
		// Asks calculateScore for player 0 with 9 as its second argument, which these tests treat
		// as the full ten-frame total (a perfect game gives 300).
		return (Integer) invoke("calculateScore", 0, 9);
	}

	private int nextSlot() throws Exception {
		return ((int[]) game.field("bonusLeft"))[0];
	}

	@Test
	public void strikesTakeTheNextTwoBallsAndAPerfectGameIs300() throws Exception {
		newGame();
		// Twelve strikes, each frame worth 10 + 10 + 10 = 30, give 300. A strike moves the cursor
		// two slots, and the tenth-frame bonus balls take slots 20 and 22, so the cursor ends at
		// 24.
		for (int i = 0; i < 12; i++) {
			roll(10);
		}
		assertEquals(300, total());
		assertEquals(24, nextSlot());

		newGame();
		// Strike, 3, 4: frame one is 10 + 3 + 4 = 17 and frame two is 7, for a total of 24.
		roll(10);
		roll(3);
		roll(4);
		assertEquals(17 + 7, total());
	}

	@Test
	public void aSpareTakesTheNextBallAndOpenFramesAddTheirPins() throws Exception {
		newGame();
		// Twenty-one fives make ten spares worth 5 + 5 + 5 = 15 each, using the one extra
		// tenth-frame ball, for a total of 150.
		for (int i = 0; i < 21; i++) {
			roll(5);
		}
		assertEquals(150, total());

		newGame();
		// Ten open frames of 3 + 4 = 7 make 70. No extra ball is given, so the cursor stops at 24.
		for (int i = 0; i < 10; i++) {
			roll(3);
			roll(4);
		}
		assertEquals(70, total());
		assertEquals("an open tenth frame has no third ball", 24, nextSlot());
	}

	@Test
	public void theTenthFrameGivesBonusBallsOnlyAfterAStrikeOrSpare() throws Exception {
		newGame();
		// Eighteen zero balls fill slots 0..17, so the next roll is the tenth frame's first ball
		// at slot 18.
		for (int i = 0; i < 18; i++) {
			roll(0);
		}
		roll(10);
		assertEquals(20, nextSlot());
		// After a tenth-frame strike the mask is back to 1023 (all ten bits), so the bonus ball
		// faces a full rack.
		assertEquals(1023, ((int[]) game.field("bonusRight"))[0]);
		roll(3);
		assertEquals(22, nextSlot());
		roll(4);
		assertEquals(24, nextSlot());
		// 10 + 3 + 4 = 17. Each bonus ball advances the cursor two slots.
		assertEquals(17, total());

		newGame();
		for (int i = 0; i < 18; i++) {
			roll(0);
		}
		// A 6 and 4 spare in the tenth frame gives one extra ball at slot 22; 6 + 4 + 8 = 18.
		roll(6);
		roll(4);
		assertEquals(22, nextSlot());
		roll(8);
		assertEquals(18, total());
	}

	/**
	 * Only the first eventCount entries of eventQueue count as queued.
	 */
	private boolean queued(int event) throws Exception {
		int[] queue = (int[]) game.field("eventQueue");
		for (int i = 0; i < game.intField("eventCount"); i++) {
			if (queue[i] == event) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void nineAfterASpareEarnsItsBonusButNineAfterAStrikeDoesNot() throws Exception {
		// The test checks only whether event code 210 is in the queue after each sequence: spare
		// then nine, and strike then nine.
		newGame();
		roll(5);
		roll(5);
		roll(9);
		assertEquals(true, queued(210));

		newGame();
		roll(10);
		roll(9);
		assertEquals(false, queued(210));
	}

	@Test
	public void theNextRollTenFlagCountsAFullRackWhateverThePinsSaid() throws Exception {
		newGame();
		// With firePressed set, roll(2) is still recorded as 10 in the first roll entry of
		// fontData, and the cursor advances two slots as for a strike.
		game.set("firePressed", true);
		roll(2);
		assertEquals(10, ((byte[][]) game.staticField("fontData"))[0][0]);
		assertEquals("a first-ball ten is a strike", 2, nextSlot());
	}

	/** Ball at x (lane units) rolling up the lane at vy, every pin gone. */
	private void ballOnly(int x, int vy) throws Exception {
		// Each body uses three consecutive ints in positions and velocities: the ball at 0..2 and
		// pin 1 at 3..5. In bulletCounts, the ball is at 0 and pins at 1..10, with the state byte
		// in bits 8..15.
		int[] positions = (int[]) game.field("positions");
		int[] velocities = (int[]) game.field("velocities");
		int[] states = (int[]) game.field("bulletCounts");
		java.util.Arrays.fill(velocities, 0);
		for (int pin = 1; pin <= 10; pin++) {
			// State 8 is the value SequencesTest reads for a pin off the deck, so every pin is out
			// of play and the ball rolls alone.
			states[pin] = 0x800;
		}
		states[0] = 0x100;
		// Positions are fixed point with 6 fraction bits, so x << 6 means x lane units.
		positions[0] = x << 6;
		positions[1] = 1000 << 6;
		positions[2] = 0;
		velocities[1] = vy;
		game.set("aimX", 65);
		game.set("ballInGutter", false);
		game.set("state", 0);
	}

	@Test
	public void aBallBeyondTheLaneEdgeIsPulledIntoTheGutterOnce() throws Exception {
		// At x 70, one update sets the ball's state byte to 3 and flags ballInGutter. It moves x a
		// fifth of the way to (65 + 19) << 6: 4480 + (5376 - 4480) / 5 = 4659.
		ballOnly(70, 600);
		invoke("updateSprites", 0, true);
		int[] positions = (int[]) game.field("positions");
		assertEquals(3, ((int[]) game.field("bulletCounts"))[0] >> 8 & 0xff);
		assertEquals(true, game.field("ballInGutter"));
		assertEquals((70 << 6) + (((65 + 19) << 6) - (70 << 6)) / 5, positions[0]);

		// At x 0 the ball stays in state 1, and y grows by half of vy: 64000 + 300.
		ballOnly(0, 600);
		invoke("updateSprites", 0, true);
		assertEquals("a ball on the lane keeps rolling", 1, ((int[]) game.field("bulletCounts"))[0] >> 8 & 0xff);
		assertEquals(false, game.field("ballInGutter"));
		assertEquals((1000 << 6) + 600 / 2, ((int[]) game.field("positions"))[1]);
	}

	@Test
	public void aFastBallStrikesAStandingPinAndMissesOneOutOfReach() throws Exception {
		ballOnly(0, 1500);
		int[] positions = (int[]) game.field("positions");
		int[] velocities = (int[]) game.field("velocities");
		int[] states = (int[]) game.field("bulletCounts");
		// Pin 1 is standing (state 0) straight ahead, 600 fixed units (about 9.4 lane units) past
		// the ball's y. checkCollision reports a hit, sets the pin's state to 1, and gives it
		// positive y speed and a third velocity of 4.
		states[1] = 0;
		positions[3] = 0;
		positions[4] = (1000 << 6) + 600;
		positions[5] = 0;
		java.util.Arrays.fill((boolean[]) game.field("hitFlags"), false);
		assertEquals(true, invoke("checkCollision", 1));
		assertEquals("knocked over", 1, states[1] >> 8 & 0xff);
		assertEquals(true, velocities[4] > 0);
		assertEquals(4, velocities[5]);

		// This time the pin is 2000 units (about 31 lane units) ahead, and the same ball reports
		// no hit. hitFlags is cleared before each call, so each case starts with no recorded hits.
		ballOnly(0, 1500);
		states[1] = 0;
		positions[3] = 0;
		positions[4] = (1000 << 6) + 2000;
		java.util.Arrays.fill((boolean[]) game.field("hitFlags"), false);
		assertEquals(false, invoke("checkCollision", 1));
		assertEquals(0, states[1] >> 8 & 0xff);
	}

	@Test
	public void namesRoundTripThroughTheRecordsLetterCode() throws Exception {
		// Both methods are static, hence the null receiver. The expected bytes show A..Z as 0..25,
		// space as 26 and digits from 27, with the code padded to eight bytes with 26.
		Method encode = game.canvasClass.getDeclaredMethod("encodeName", String.class);
		Method decode = game.canvasClass.getDeclaredMethod("decodeName", byte[].class);
		encode.setAccessible(true);
		decode.setAccessible(true);
		byte[] code = (byte[]) encode.invoke(null, "AZ 09");
		assertEquals("[0, 25, 26, 27, 36, 26, 26, 26]", java.util.Arrays.toString(code));
		assertEquals("AZ 09", decode.invoke(null, (Object) code));
	}

	/** Whose turn it is after slots (frame * 2 + ball) {@code p0, p1, p2} in a 3-player game. */
	private int nextInPartyOfThree(int p0, int p1, int p2) throws Exception {
		game.set("state", 2 | 2 << 3);
		int[] slots = (int[]) game.field("bonusLeft");
		slots[0] = p0;
		slots[1] = p1;
		slots[2] = p2;
		invoke("updateCurrentPlayer");
		return game.intField("currentPlayer");
	}

	@Test
	public void thePlayerBehindOnFramesGoesNextAndPlayerZeroKeepsItsTenthFrameBonusBalls() throws Exception {
		// Ties go to the lowest index. At (1,0,0), player 0 is mid-frame and keeps the turn. At
		// (20,18,18), player 0 is on its tenth-frame bonus ball and keeps it. At (24,18,18),
		// player 0 is done, so player 1 goes.
		assertEquals(0, nextInPartyOfThree(0, 0, 0));
		assertEquals(0, nextInPartyOfThree(1, 0, 0));
		assertEquals(1, nextInPartyOfThree(2, 0, 0));
		assertEquals(2, nextInPartyOfThree(2, 2, 0));
		assertEquals(1, nextInPartyOfThree(4, 2, 2));
		assertEquals(0, nextInPartyOfThree(20, 18, 18));
		assertEquals(1, nextInPartyOfThree(24, 18, 18));
		assertEquals(2, nextInPartyOfThree(24, 24, 22));
	}

	/** Mode 4's course with one bar (odd, so it reaches left of x 0) and the ball passing it at ballX. */
	private boolean ballMeetsBarAt(int ballX) throws Exception {
		invoke("configureView", 0);
		ballOnly(0, 64);
		game.set("state", 4);
		game.set("courseSet", new short[] {1});
		game.set("delay", 0);
		game.set("lockMask", 0);
		game.set("aimY3", -1);
		int[] positions = (int[]) game.field("positions");
		positions[3] = 0;
		positions[4] = 50000;
		positions[5] = 40;
		positions[0] = ballX;
		positions[1] = 50010;
		return (Boolean) invoke("drawBars", false);
	}

	@Test
	public void aBarCatchesTheBallOnlyOnTheSideItReaches() throws Exception {
		// x -100 and x 896 are caught and x 2000 is not.
		assertEquals(true, ballMeetsBarAt(-100));
		assertEquals(true, ballMeetsBarAt(896));
		assertEquals(false, ballMeetsBarAt(2000));
	}
}
