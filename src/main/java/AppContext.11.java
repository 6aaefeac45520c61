import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppContext extends Canvas implements Runnable {
	public static byte[][] localizedStrings;
	public static Image[] images = null;
	public static boolean animating2  = false;
	public static int frameCounter = 0;
	public static boolean animating3 = true;
	public static Graphics graphics = null;

	public boolean running; 

	public int state;

	public int score;

	public boolean bonusEnabled;

	public int lockMask = 1023;

	public String[] names;

	public int[] avatarIds;
	public int attempt;

	public short[] backgroundTiles;
	
	public int[][][] animFrames = {
		{
			{46, 42, 43},
			{17, 18, 19},
			{72, 73},
			{2, 3, 4, 5},
			{22, 23, 24}
		},
		{
			{0, 1},
			{74, 75},
			{11, 13},
			{2, 3},
			{47, 48}
		}
	};

	public int[][] bonusSets = {
		{10, 36},
		{7, 200, 800},
		{516, 17, 66},
		{138, 292},
		{784, 208, 274, 148}
	};
	public int[] altValues = {34, 266, 68, 108, 578};

	public int[] iconIndices = {136, 139, 142, 149, 152};
	public boolean finished;
	public SpriteAnimation renderer;
	public AnimationData[] sprites;

	public int cursorY;
	
	public int aimX2;
	
	public int[] bonusRight = new int[4];

	private static final int[] jackpots = {20000, 50000, 100000,  250000, 500000};
	private static short achievementBits;
	private static byte achievementFlags;
	public int choice;
	public int lastResult = -1;
	
	public int[] iconIds = {244, 245, 246, 247};
	public int[] bonusIndices = {55, 56, 59, 60, 61};
	
	public int[] prices = {4000, 2500, 3000, 1500};
	public int perspectiveStep;
	public int baseX, baseY;
	public int ballWidth, ballX, ballY;
	public int ballAngle;
	public int offsetX = 0;
	public int tilt = -10;
	public int panelY = 204;
	public int aimDelay = 0;
	public int aimX, aimY;
	public int maxDepth;
	public int depthScale;
	public int curveAmount;
	public int bounceCount;
	public int minSpeed, maxSpeed;
	public int lanes;
	public int minPos;
	public int maxPos;
	public int frameOffset;
	public int originX, originY;
	public int[] palette;
	public int menuIndex;
	
	

	private void drawPanel(byte[] bs, int offset, int pose, boolean alignRight) {
		graphics.setClip(0, 94, 176, 55);
		graphics.setColor(0);
		graphics.fillRect(0, 94, 176, 55);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 94, 178, 54);
		int textX;
		int baseGap;
		if (alignRight) {
			textX = 50;
			baseGap = 6;
		} else {
			textX = 65;
			baseGap = 3;
		}
		drawTextBytes(wrapText(bs, offset, 121, 47), offset, 0, textX, 121, baseGap);
		// The portrait sits opposite the text, on the left when alignRight is set.
		int portraitX = alignRight ? 12 : 136;
		graphics.setClip(portraitX, 82, 32, 31);
		renderer.animate(portraitX + 1, 83, sprites[5], 14, pose, 0);
		graphics.setColor(16777215);
		graphics.drawRect(portraitX, 82, 31, 30);
		graphics.setClip(0, 0, 176, 204);
	}

	/**
	 * Reel 0 draws from animFrames[0] and reel 3 from animFrames[1]. Any reel outside 0 to 4
	 * leaves lockMask unchanged, and it is still copied into bonusRight[0].
	 */
	private void chooseSymbol(int reel, int row) {
		// Bits 12 and up of state hold the chosen variant and the low 12 bits are kept. Clearing
		// first leaves the variant at 0 for reels 2 and 4, which choose none.
		state = state & 0xFFF | 0x0 << 12;
		switch (reel) {
		case 0:
		case 3:
			int variant = MBowMIDlet.randomRange(0, animFrames[reel == 0 ? 0 : 1][row].length);
			// Variants are kept to four bits.
			state = state & 0xFFF | (variant & 0xF) << 12;
			// Tiles use six shorts each, so tile 46 reads backgroundTiles[278]. Field 2 is used,
			// with field 1 as the fallback when field 2 is 0.
			lockMask = backgroundTiles[animFrames[reel == 0 ? 0 : 1][row][variant] * 6 + 2];
			if (lockMask == 0)
				lockMask = backgroundTiles[animFrames[reel == 0 ? 0 : 1][row][variant] * 6 + 1];
			break;
		case 1:
			int alt = MBowMIDlet.randomRange(0, bonusSets[row].length);
			state = state & 0xFFF | (alt & 0xF) << 12;
			lockMask = bonusSets[row][alt];
			break;
		case 2:
			lockMask = 1023;
			break;
		case 4:
			lockMask = altValues[row];
			break;
		}
		bonusRight[0] = lockMask;
	}

	private void drawCardPair(int reel, int row, int slot, boolean lower) {
		graphics.setClip(0, 94, 176, 55);
		graphics.setColor(0);
		graphics.fillRect(0, 94, 176, 55);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 94, 178, 54);
		if (lower) {
			// In the lower layout, only reels 0 and 3 get text and a portrait; the others leave
			// the cleared panel.
			if (reel != 0 && reel != 3)
				return;
			drawTextBytes(localizedStrings[135], 1, 0, 50, 120, 36);
			drawTextBytes(localizedStrings[row], 1, 1, 50, 121, 20);
		} else if (reel != 0 && reel != 3) {
			showTextById(iconIndices[reel] + slot, 1, 6, true);
		} else {
			drawTextBytes(localizedStrings[row], 1, 1, 50, 120, 36);
			drawTextBytes(localizedStrings[iconIndices[reel] + slot], 1, 0, 50, 121, 20);
		}
		graphics.setClip(12, 82, 32, 31);
		renderer.animate(13, 83, sprites[5], 14, 6, 0);
		graphics.setColor(16777215);
		graphics.drawRect(12, 82, 31, 30);
		graphics.setClip(0, 0, 176, 204);
	}

	private void drawSpinner(int variant, int tick) {
		graphics.setClip(0, 94, 176, 55);
		graphics.setColor(0);
		graphics.fillRect(0, 94, 176, 55);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 94, 178, 54);
		drawTextBytes(localizedStrings[118], 0, 0, 88, 105, 17);
		// Sets the shared animFrame from tick, so the highlight pulses with the caller's tick.
		animFrame = tick % 12;
		if (animFrame < 6)
			graphics.setColor(palette[animFrame]);
		else
			graphics.setColor(palette[11 - animFrame]);
		if (variant == 0)
			graphics.fillRect(72, 120, 32, 3);
		else
			graphics.fillRect(72, 130, 32, 3);
		drawTextBytes(localizedStrings[0], 1, 0, 88, 119, 17);
		drawTextBytes(localizedStrings[1], 1, 0, 88, 129, 17);
		graphics.setClip(12, 82, 32, 31);
		renderer.animate(13, 83, sprites[5], 14, 6, 0);
		graphics.setColor(16777215);
		graphics.drawRect(12, 82, 31, 30);
		graphics.setClip(0, 0, 176, 204);
	}

	private void drawWeightScreen(int id, int value) {
		int clipX = 30, clipY = 44;
		graphics.setClip(clipX, clipY, 137, 127);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, 136, 126);
		graphics.setColor(16777215);
		graphics.drawRect(clipX, clipY, 136, 126);
		int portraitX = 16;
		graphics.setClip(portraitX, clipY - 15, 32, 31);
		renderer.animate(portraitX + 1, clipY - 14, sprites[5], 14, 0 + avatarIds[0], 0);
		graphics.setColor(16777215);
		graphics.drawRect(portraitX, clipY - 15, 31, 30);
		graphics.setClip(0, 0, 176, 204);
		if (names[0] != null && names[0] != "UNASSIGNED")
			drawText(names[0], 0, 0, 50, clipY + 3, 6);
		else
			drawTextBytes(localizedStrings[158 + avatarIds[0]], 0, 0, 50, clipY + 3, 6);
		drawTextBytes(localizedStrings[117], 0, 1, 98, clipY + 26, 3);
		drawTextBytes(localizedStrings[124 + id], 1, 0, 98, clipY + 38, 3);
		if (id == 0) {
			drawTextBytes(wrapText(localizedStrings[130], 1, clipX + 96, 30), 1, 0, 98, clipY + 95, 17);
			renderer.animate(clipX + 100 - 32, clipY + 73, sprites[0], 5, 9, 0);
		} else {
			renderer.animate(clipX + 66 - 32, clipY + 68, sprites[2], 8, 5, 0);
			renderer.animate(clipX + 134 - 32, clipY + 68, sprites[2], 9, 5, 0);
			// The integer sum is formed before the string join, so id 1 gives "9 LBS" and "13
			// LBS".
			drawText(10 - id + " LBS", 1, 0, clipX + 66 - 32, clipY + 88, 3);
			drawText(12 + id + " LBS", 1, 0, clipX + 134 - 32, clipY + 88, 3);
			// Bit 2 of value selects the text style.
			drawTextBytes(localizedStrings[129], 1, (value & 4) == 0 ? 0 : 1, 98, clipY + 108, 3);
		}
	}

	private void drawResult(int messageId) {
		graphics.setClip(0, 96, 177, 51);
		graphics.setColor(0);
		graphics.fillRect(0, 96, 176, 50);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 96, 177, 50);
		graphics.setClip(6, 84, 32, 31);
		renderer.animate(6, 84, sprites[5], 14, 6, 0);
		graphics.setColor(16777215);
		graphics.drawRect(6, 84, 31, 30);
		graphics.setClip(0, 0, 176, 204);
		renderer.animate(12, 121, sprites[0], 5, 10, 0);
		drawTextBytes(wrapText(localizedStrings[117], 1, 89 + 112, 30), 1, 0, 45, 120, 36);
		
		// Ids from 255 up fall back to string 94.
		if (messageId < 255) {
			drawTextBytes(wrapText(localizedStrings[104 + messageId], 1, 89 + 112, 30), 1, 1, 45, 122, 20);
		} else {
			drawTextBytes(wrapText(localizedStrings[94], 1, 89 + 112, 30), 1, 1, 45, 122, 20);
		}
	}

	/**
	 * Each jackpot owns a two-bit field in achievementBits at bit 2*count. A field still at 0 is
	 * set to 1 once the score reaches that jackpot, and bit count of achievementFlags is raised.
	 * The return value counts flag bits 0 to 6. For example, a score of 120000 reaches the first
	 * three jackpots and sets three flags.
	 */
	private int countAchievements() {
		int count;
		// jackpots are ascending, so stop at the first one not yet reached
		for (count = 0; count < 5 && jackpots[count] <= score; count++) {
			// Only a field still at 0 is moved to 1, so a jackpot is flagged once and fields
			// holding other values keep them.
			if ((achievementBits & 3 << count * 2) == 0x0 << count * 2) {
				achievementBits =
				    (short) (achievementBits & ~(3 << count * 2) | 1 << count * 2);
				achievementFlags = (byte) (achievementFlags | 1 << count);
			}
		}
		// The award under bit 0x1000 and flag 0x40 is given once, only while state & 7 is 0 or 1
		// and after nine attempts or a finish.
		if ((achievementBits & 0x1000) == 0 &&
		    ((state & 7) == 0 || (state & 7) == 1))
			if (attempt >= 9 || finished) {
				achievementFlags = (byte) (achievementFlags | 0x40);
				achievementBits =
				    (short) (achievementBits | 0x1000);
			}
		int total = 0;
		for (int bit = 0; bit < 7; bit++)
			total += achievementFlags >> bit & 1;
		return total;
	}

	private void drawRankPanel() {
		graphics.setClip(0, 96, 176, 85);
		graphics.setColor(0);
		graphics.fillRect(0, 96, 176, 75);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 96, 178, 74);
		drawTextBytes(localizedStrings[243], 1, 0, 8, 102, 20);
		// choice is capped at 3 to fit the four iconIds. choice 3 and up also indexes
		// bonusIndices[choice - 3], so it must stay below 8.
		drawTextBytes(wrapText(localizedStrings[iconIds[Math.min(choice, 3)]], 1, 119, 55), 1, 0, 8, 114, 20);
		if (choice >= 3) {
			int i = choice - 3;
			drawText("\"" + bytesToString(localizedStrings[backgroundTiles[bonusIndices[i] * 6 + 3]]) + "\"", 1, 1, 67, 134, 17);
		}
		graphics.setColor(0);
		graphics.fillRect(0, 171, 176, 9);
		graphics.setColor(16777215);
		graphics.drawLine(0, 180, 176, 180);
		drawText(bytesToString(localizedStrings[32]) + formatIndex(score), 1, 1, 88, 172, 17);
		if (animFrame < 6) {
			graphics.setColor(palette[animFrame]);
		} else {
			graphics.setColor(palette[11 - animFrame]);
		}
		if (menuIndex == 0) {
			graphics.fillRect(60 + 72, 124, 40, 3);
		} else {
			graphics.fillRect(60 + 72, 134, 40, 3);
		}
		drawTextBytes(localizedStrings[248], 1, 0, 60 + 92, 122, 17);
		drawTextBytes(localizedStrings[249], 1, 0, 60 + 92, 132, 17);
		graphics.setClip(60 + 76, 84, 32, 31);
		renderer.animate(60 + 77, 85, sprites[5], 14, choice == 0 ? 0 + avatarIds[1] : 6, 0);
		graphics.setColor(16777215);
		graphics.drawRect(60 + 76, 84, 31, 30);
		graphics.setClip(0, 0, 176, 204);
	}

	private void drawModePanel() {
		graphics.setClip(0, 96, 176, 75);
		graphics.setColor(0);
		graphics.fillRect(0, 96, 176, 75);
		graphics.setColor(16777215);
		graphics.drawRect(-1, 96, 178, 74);
		if (lastResult == 1) {
			drawTextBytes(localizedStrings[251], 1, 0, 67, 102, 17);
			drawTextBytes(localizedStrings[choice == 0 ? 255 : 257], 1, 0, 67, 114, 17);
			drawTextBytes(localizedStrings[253], 1, 0, 67 + 22, 125, 24);
		} else {
			drawTextBytes(localizedStrings[252], 1, 0, 67, 102, 17);
			drawTextBytes(localizedStrings[choice == 0 ? 256 : 258], 1, 0, 67, 114, 17);
			drawTextBytes(localizedStrings[254], 1, 0, 67 + 22, 125, 24);
		}
		// Choices of 3 and up share the last price.
		drawText(" " + formatIndex(prices[(choice < 3 ? choice : 3)]), 1, 1, 67 + 24, 125, 20);
		renderer.animate(152, 120, sprites[1], 10, 21, 0);
		graphics.setClip(0, 0, 176, 204);
	}

	/**
	 * Draws images[6] in horizontal bands, each shifted by a shear in 1/64 pixel units, where + 32
	 * >> 6 rounds. The caller's clip is restored at the end.
	 */
	private void drawScaledStrip(int width, int height, int scale) {
		int gameWidth = 176;
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		ballWidth = images[6].getWidth();
		ballAngle = frameOffset;
		ballX = images[6].getHeight() - ballAngle;
		ballY = ballX - height;
		// ballY is a divisor for every band row, so it is kept at least 1.
		if (ballY <= 0)
			ballY = 1;
		baseX = gameWidth / 2;
		baseY = panelY - ballY;
		// For example, width - offsetX = 100 over ballX = 200 gives 32, half a pixel of shift per
		// source row.
		perspectiveStep = (width - offsetX << 6) / ballX;
		baseX -= tilt * perspectiveStep + 32 >> 6;
		int startY = 0;
		if (panelY < ballY)
			startY = ballY - panelY;
		int stripPerspectiveStep = scale * (ballY - startY) / 35;
		// A step of 0 would never advance the loop.
		if (stripPerspectiveStep <= 0)
			stripPerspectiveStep = 1;
		int i = 0;
		int endY = ballY;
		if (ballY >= clipY + clipHeight - baseY)
			endY = clipY + clipHeight - baseY;
		if (startY <= clipY - baseY)
			startY = clipY - baseY - 1;
		// Rounds down to a multiple of the step, so bands fall on the same grid whatever the clip.
		startY = stripPerspectiveStep * (startY / stripPerspectiveStep);
		graphics.setColor(aimDelay);
		for (;; startY += stripPerspectiveStep) {
			i = startY;
			if (i >= endY)
				break;
			int k = stripPerspectiveStep;
			int q = i * ballX / ballY;
			int m = baseX + (q * perspectiveStep + 32 >> 6);
			// Shortens the last band so it never reads past source row ballX.
			if (q + k > ballX)
				k = ballX - q;
			graphics.drawRegion(images[6], 0, ballAngle + q, ballWidth, k, 0, m, baseY + i, 17);
			if (m - ballWidth / 2 > 0) {
				graphics.fillRect(0, baseY + i, m - ballWidth / 2, k);
			} else if (m + ballWidth / 2 < 176) {
				graphics.fillRect(m + ballWidth / 2, baseY + i, 176 - m + ballWidth / 2, k);
			}
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	private void configureLevel(int id) {
		int levelId = id;
		// Id 0 selects the first settings and every other id the second.
		if (levelId == 0) {
			aimX = 65;
			aimY = 0;
			maxDepth = 1820;
			depthScale = 1820;
			curveAmount = 16;
			bounceCount = 75;
			minSpeed = 8;
			maxSpeed = 1;
			lanes = 14;
			minPos = 320;
			maxPos = 1500;
			frameOffset = 0;
		} else {
			aimX = 65;
			aimY = 1650;
			maxDepth = 1955;
			depthScale = 305;
			curveAmount = 34;
			bounceCount = 75;
			minSpeed = 6;
			maxSpeed = 1;
			lanes = 2;
			minPos = 95;
			maxPos = 209;
			frameOffset = 23;
		}

	}

	/**
	 * Sets originX/originY from values set by configureLevel and from baseX, baseY, ballX, ballY
	 * and perspectiveStep set by drawScaledStrip, so drawScaledStrip must run first. Needs
	 * maxDepth != aimY, maxPos != minPos and aimX != 0; both level settings keep these. For level
	 * 0 at depth 910: t = 32/64, pos = 320 + 590 = 910, scaled = 2184000 / 82810 = 26.
	 */
	private void projectPoint(int x, int depth, int height) {
		int t = depth - aimY << 6;
		int range = maxDepth - aimY;
		t = t / range;
		int pos = minPos + (t * (maxPos - minPos) + 32 >> 6);
		int scaled;
		// Keeps the division below from dividing by zero.
		if (pos == 0) {
			scaled = bounceCount;
		} else {
			int numerator = curveAmount * bounceCount * depthScale;
			int denominator = (curveAmount + bounceCount) * pos;
			scaled = numerator / denominator;
		}
		int span = bounceCount - curveAmount;
		int rel = scaled - curveAmount;
		originY = baseY + ballY * rel / span;
		int row = ballX * rel / span;
		int shiftX = (x * scaled << 6) / aimX;
		originX = baseX + (row * perspectiveStep + shiftX + 32 >> 6) + 0;
		int posOffset = pos - minPos;
		// Lift per unit of height runs linearly from minSpeed at minPos to maxSpeed at maxPos.
		int lift = (maxSpeed - minSpeed) * posOffset / (maxPos - minPos) + minSpeed;
		originY -= height * lift;
	}

	private int barHeight = -1;
	private int frameCount = -1;
	private int animTick = 0;
	/**
	 * barHeight and frameCount start at -1 and are read from sprites[1] on first use.
	 */
	private void drawProgressBar(int progress, boolean showScore, boolean active) {
		if (this.barHeight < 0) {
			renderer.data = sprites[1];
			renderer.setFrame(9);
			renderer.seekPart(0);
			this.barHeight = renderer.regionHeight;
		}
		if (showScore && bonusEnabled) {
			if (frameCount < 0) {
				renderer.data = sprites[1];
				renderer.setFrame(11);
				frameCount = renderer.getLength() - 1;
			}
			graphics.setClip(0, 0, 176, 204);
			// The score animation advances only on even frames and wraps before frameCount, so it
			// shows frames 0 to length - 2.
			if (active && animating2 & ((frameCounter & 1) == 0)) {
				animTick++;
				if (animTick >= frameCount)
					animTick = 0;
			}
			renderer.animate(7, 71, sprites[1], 10, 11, animTick);
		} else {
			if (active && animating3) {
				graphics.setClip(7, 71, 176, barHeight);
			} else {
				// Part 9 is cut short by progress pixels and part 10 fills the bottom progress
				// pixels beneath it.
				graphics.setClip(7, 71, 176, barHeight - progress);
			}
			renderer.animate(7, 71, sprites[1], 10, 9, 0);
			if (!active || !animating3) {
				graphics.setClip(7, 71 + barHeight - progress, 176, progress);
				renderer.animate(7, 71, sprites[1], 10, 10, 0);
			}
		}
		// The hint tag shows only while bit 0x4000 of achievementBits is clear and state & 7 is 0
		// or 1.
		if (!showScore && (achievementBits & 0x4000) == 0 &&
				((state & 7) == 0 || (state & 7) == 1)) {
			drawRightTag(30, 75, "5");
			graphics.setColor(13631552);
			graphics.drawLine(30 + 7, 62, 30, 62);
			graphics.drawLine(30, 62, 30 - 16, 62 + 17);
			renderer.animate(50, 56, sprites[1], 10, 20, 0);
		}
	}

	public static final int[][] arrowPolygon = { { 16, 0 }, { 0, 16 }, { 16, 32 }, { 16, 25 }, { 16 + 24, 25 }, { 16 + 24, 7 }, { 16, 7 } };

	public int animFrame = 0;
	private void drawRightTag(int x, int y, String text) {
		graphics.setClip(0, 0, 176, 204);
		// animFrame cycles 0 to 11 and is shared with the panels. The colour climbs palette 0 to 5
		// and falls back, so palette needs six entries.
		if (animating2 & animating3) {
			animFrame++;
			animFrame = animFrame % 12;
		}
		if (animFrame < 6) {
			graphics.setColor(palette[animFrame]);
		} else {
			graphics.setColor(palette[11 - animFrame]);
		}
		for (int i = 0; i < 16; i++) {
			// Sixteen vertical lines growing by two pixels each form the arrow head.
			graphics.drawLine(x + i, y + 16 - i, x + i, y + 16 + i);
		}
		graphics.fillRect(x + 16, y + 7, 24, 18);
		graphics.setColor(16777215);
		int i;
		for (i = 0; i < arrowPolygon.length - 1; i++) {
			graphics.drawLine(x + arrowPolygon[i][0], y + arrowPolygon[i][1], x + arrowPolygon[(i + 1)][0], y + arrowPolygon[(i + 1)][1]);
		}
		// Joins the last vertex back to the first to close the outline.
		graphics.drawLine(x + arrowPolygon[i][0], y + arrowPolygon[i][1], x + arrowPolygon[0][0], y + arrowPolygon[0][1]);
		drawText(text, 2, 3, x + 16 + 24, y - 1 + 16, 5);
	}

	/**
	 * Mirrors drawRightTag across x, so the arrow points the other way.
	 */
	private void drawLeftTag(int x, int y, String text) {
		graphics.setClip(0, 0, 176, 204);
		if (animating2 & animating3) {
			animFrame++;
			animFrame = animFrame % 12;
		}
		if (animFrame < 6) {
			graphics.setColor(palette[animFrame]);
		} else {
			graphics.setColor(palette[11 - animFrame]);
		}
		for (int i = 0; i < 16; i++) {
			graphics.drawLine(x - i, y + 16 - i, x - i, y + 16 + i);
		}
		graphics.fillRect(x - 16 - 24, y + 7, 25, 18);
		graphics.setColor(16777215);
		int i;
		for (i = 0; i < arrowPolygon.length - 1; i++) {
			graphics.drawLine(x - arrowPolygon[i][0], y + arrowPolygon[i][1], x - arrowPolygon[(i + 1)][0], y + arrowPolygon[(i + 1)][1]);
		}
		graphics.drawLine(x - arrowPolygon[i][0], y + arrowPolygon[i][1], x - arrowPolygon[0][0], y + arrowPolygon[0][1]);
		drawText(text, 2, 3, x - 16 - 24, y - 1 + 16, 5);
	}

}
