import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
  implements Runnable {
  public boolean running;
  public int state;
  public byte languageIndex;
  public byte[] tileData;
  public String playerName;
  public int score;
  public int credits;
  public short[] valueTable;
  public int tick;
  public int elapsed;
  /**
   * 1023 sets all ten low bits, one per pin.
   */
  public int lockMask = 1023;
  /**
   * These are ten x, depth pairs, one per pin, read in the same bit order as lockMask.
   */
  public int[] anchorPoints = { 0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54,
      1805 };
  public String[] names;
  public int[] avatarIds;
  public int currentPlayer;
  public int attempt;
  public int[][] bonusSets = { { 10, 36 }, { 7, 200, 800 }, { 516, 17, 66 }, { 138, 292 }, { 784, 208, 274, 148 } };
  public SpriteRenderer renderer;
  public SpriteSheet[] sprites;
  public int aimY2;
  public int aimX3;
  public int aimY3;
  public static byte[][] fontData = new byte[4][28];
  public static char[] charBuffer = new char[4];
  public int baseX;
  public int baseY;
  public int originX;
  public int originY;
  public int difficulty = 2;
  public short[] activeFrames;
  public long frameStart;
  public int lastRoll = 0;

  public int animTick2 = 0;

  private int currentTrack = -1;

  private int pageIndex = 0;
  private int pageSize = 1;
  private boolean holdAtEnd;
  private boolean bounceEnabled = false;
  private long lastUpdate;
  private int frameDelay;
  private boolean savedFlag;
  private byte[] currentAnim;

  public int animFrame = 0;

  public int[] palette;
  public int menuIndex;
  public static byte[][] localizedStrings;

  public static Image[] images = null;

  public int[] animColors;

  public static boolean animating2 = false;
  public static int frameCounter = 0;

  public static boolean animating3 = true;

  public static byte state2 = 0;
  public static byte returnState = -1;

  public static long now;
  public static Graphics graphics = null;

  private void drawFlashingLabel(int x, int y, String label)
  {
    graphics.setClip(0, 0, 176, 204);
    if ((animating2) & (animating3)) {
      this.animFrame++;
      this.animFrame %= 12;
    }
    // runs up through the first six palette colours, then back down
    graphics.setColor(this.palette[this.animFrame < 6 ? this.animFrame : 11 - this.animFrame]);
    graphics.fillRect(x, y + 7, 40, 18);
    graphics.setColor(16777215);
    graphics.drawRect(x, y + 7, 40, 18);
    drawText(label, 2, 3, x + 8 + 12, y - 1 + 16, 5);
  }

  private void drawPlayfield(boolean advance)
  {
    // The image is anchored bottom-centre at baseY, so any strip above its top edge is filled
    // black.
    int i = this.baseY - images[7].getHeight();
    if (i > 0) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, i);
    }
    graphics.drawImage(images[7], this.baseX, this.baseY, 33);

    // Projecting two points 100 units apart at each end gives the screen step. The four lines then
    // fall at x = -100, 0, 100 and 200.
    projectPoint(-200, 0, 45);
    int j = this.originX;
    projectPoint(-100, 0, 45);
    int k = this.originX;
    int m = this.originY;
    int n = k - j;
    projectPoint(-200, 1800, 45);
    int i1 = this.originX;
    projectPoint(-100, 1800, 45);
    int i2 = this.originX;
    int i3 = this.originY;
    int i4 = i2 - i1;

    graphics.setColor(0);
    int i5 = 4;
    while (i5-- > 0) {
      graphics.drawLine(k, m, i2, i3);
      k += n;
      i2 += i4;
    }

    // each entry holds 7 values: visible range, position, sprite frame and animation step
    i5 = this.activeFrames.length / 7;
    for (int i6 = 0; i6 < i5; i6++) {
      // An entry shows only while difficulty lies in the half-open range given by its first two
      // values.
      if ((this.difficulty >= this.activeFrames[(7 * i6 + 0)]) && (this.difficulty < this.activeFrames[(7 * i6 + 1)])) {
        if ((advance) && (animating2) && (frameCounter % 4 == 0)) {
          this.activeFrames[(7 * i6 + 6)]++;
        }
        projectPoint(this.activeFrames[(7 * i6 + 2)], this.activeFrames[(7 * i6 + 3)], this.activeFrames[(7 * i6 + 4)]);

        // animate returns the next animation step, which is stored back into the entry.
        this.activeFrames[(7 * i6 + 6)] = ((short) this.renderer.animate(this.originX, this.originY, this.sprites[4], 12, this.activeFrames[(7 * i6 + 5)], this.activeFrames[(7 * i6 + 6)]));
      }
    }
  }

  private static void drawBackdrop(int i, boolean showLabel, boolean clear)
  {
    // This scales 0..256 to the 176 px screen width, so 128 gives an 88 px bar centred at x 88.
    int i2 = i * 176 / 256;
    if (clear) {
      graphics.setColor(4325492);
      graphics.fillRect(0, 0, 176, 204);
    }
    graphics.setColor(16654818);
    graphics.fillRect(88 - i2 / 2, 196, i2, 1);
    if (showLabel)
      drawTextBytes(localizedStrings[10], 0, 0, 88, 194, 3);
  }

  private boolean drawStatusBar()
  {
    graphics.setClip(0, 0, 176, 204);
    this.renderer.animate(10, 10, this.sprites[5], 14, 0 + this.avatarIds[this.currentPlayer], 0);
    if ((this.names[this.currentPlayer] != null) && (this.names[this.currentPlayer] != "UNASSIGNED"))
      drawText(this.names[this.currentPlayer], 0, 0, 42, 15, 20);
    else {
      // Unnamed players use the default name for their avatar, starting at message 158.
      drawTextBytes(localizedStrings[(158 + this.avatarIds[this.currentPlayer])], 0, 0, 42, 15, 20);
    }

    // In modes 3 and 4 the counter is capped at its total of 5 or 3.
    if ((this.state & 0x7) == 3)
      drawText(new StringBuffer().append(Math.min(5, this.attempt + 1)).append("/5").toString(), 0, 1, 42, 27, 20);
    else if ((this.state & 0x7) == 4)
      drawText(new StringBuffer().append(Math.min(3, this.elapsed + 1)).append("/3").toString(), 0, 1, 42, 27, 20);
    else if ((this.languageIndex == 0) || (this.languageIndex == 4))
      drawText(new StringBuffer().append((int) charBuffer[this.currentPlayer]).append("").toString(), 0, 1, 42, 27, 20);
    else if ((this.languageIndex == 1) || (this.languageIndex == 2) || (this.languageIndex == 3) || (this.languageIndex == 5))
      drawText(new StringBuffer().append((int) charBuffer[this.currentPlayer]).append(" PTS").toString(), 0, 1, 42, 27, 20);
    if (((this.state & 0x7) != 4) && (
      (state2 < 87) || ((returnState >= 65) && (returnState <= 85))))
    {
      graphics.drawImage(images[13], 176, 0, 24);
      if ((state2 <= 65) && ((this.state & 0x7) != 3)) {
        if (this.attempt == 0) {
          // With attempt 0 the first two cells are shown. From attempt 9 on, a single cell is
          // drawn shifted 5 px. Otherwise the previous and current cells are shown.
          drawFrameCell(156 - images[13].getWidth() / 2, 4, this.currentPlayer, this.attempt);
          drawFrameCell(156 - images[13].getWidth() / 2 + 20, 4, this.currentPlayer, this.attempt + 1);
        } else if (this.attempt >= 9)
          drawFrameCell(156 - images[13].getWidth() / 2 + 5, 4, this.currentPlayer, this.attempt);
        else {
          drawFrameCell(156 - images[13].getWidth() / 2, 4, this.currentPlayer, this.attempt - 1);
          drawFrameCell(156 - images[13].getWidth() / 2 + 20, 4, this.currentPlayer, this.attempt);
        }
        // Once 500 ms have passed, frameStart moves 2 s ahead, so this fires at most about every
        // 2.5 s.
        if (now > this.frameStart + 500L) this.frameStart = (now + 2000L);
      } else {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(14700759);
        // one dot per pin, filled while the pin is still standing
        for (int k1 = 0; k1 < 10; k1++) {
          // Pins sit 18 units apart across and 35 deep. Each step becomes 5 px across and 6 px up,
          // so the pin at (36, 1770) lands 10 px right and 12 px up.
          int i2 = 176 - images[13].getWidth() / 2 - 2 + this.anchorPoints[(k1 * 2)] / 18 * 5;
          int i3 = images[13].getHeight() - 12 + (this.anchorPoints[(k1 * 2 + 1)] - 1700) / 35 * -6;
          drawDot(graphics, i2, i3, (this.lockMask >> k1 & 0x1) != 0);
        }

        if (((this.state & 0x7) != 4) && ((this.state & 0x7) != 3)) {
          this.renderer.animate(134, 5, this.sprites[1], 10, 23, 0);
          // Two-digit numbers are built from a leading 1 and the units digit, so attempt 9 shows
          // 10.
          if (this.attempt + 1 >= 10) {
            this.renderer.animate(155, 5, this.sprites[1], 10, 18, 1);
            this.renderer.animate(159, 5, this.sprites[1], 10, 18, (this.attempt + 1) % 10);
          }
          else
          {
            this.renderer.animate(159, 5, this.sprites[1], 10, 18, (this.attempt + 1) % 10);
          }
        }
      }
    }
    if (state2 < 87) {
      this.renderer.animate(8, 185, this.sprites[1], 10, 15, 0);
      graphics.setClip(0, 194, 176, 10);
      graphics.setColor(0);
      graphics.fillRect(0, 194, 176, 10);
      return drawScrollingSprite(0, 196, 176, 8, 20);
    }
    return false;
  }

  private void drawNumber(int value, int x, int y, int frame)
  {
    // Negative values draw nothing.
    if (value < 0)
      return;
    int rest = value;
    int i = 100;
    do {
      int k;
      // leading zeros are skipped, the last digit is always drawn
      if (((k = rest / i) != 0) || (value >= i) || (i == 1)) {
        this.renderer.animate(x, y, this.sprites[1], 10, frame, k);
        this.renderer.seekPart(0);
        x += this.renderer.regionWidth + 1;
        rest -= k * i;
      }
    }
    while ((i /= 10) >= 1);
  }

  private void drawTopBorder()
  {
    int i = images[15].getWidth();
    graphics.setClip(0, 0, 176, 204);
    graphics.setColor(0);
    graphics.fillRect(i, 0, 176 - 2 * i, images[15].getHeight());
    graphics.drawImage(images[15], 0, 0, 20);
    graphics.drawImage(images[15], 176, 0, 24);

    // Three rectangles are drawn, each inset 1 px per side, using animColors 1 to 3, followed by a
    // black centre. animColors needs at least four entries.
    int j = 0; int k = 176 - 2 * i; int m = images[15].getHeight();
    int n = 1;
    while (n < 4) {
      graphics.setColor(this.animColors[n]);
      graphics.fillRect(i, j, k, m);

      n++;
      i++;
      j++;
      k -= 2;
      m -= 2;
    }

    graphics.setColor(0);
    graphics.fillRect(i, j, k, m);
  }

  private void drawScoreSheet(int step, boolean entering)
  {
    int n = 0; int i2 = 0; int i3 = 0;

    String[] labels = new String[5];
    int[] points = new int[5];
    int[] counts = new int[5];

    // For steps up to 10 the panel slides up 20 px per step, from 204 at step 0 to 4 at step 10.
    // After step 10 it stays at offset 0.
    int i4 = step > 10 ? 0 : 204 - step * 20;
    graphics.setClip(10, 10 + i4, 107, 184);
    graphics.setColor((step == 38) && (entering) ? 16777215 : 0);
    graphics.fillRect(10, 10 + i4, 106, 183);
    graphics.setColor((step == 38) && (entering) ? 0 : 16777215);
    graphics.drawRect(10, 10 + i4, 106, 183);
    graphics.setClip(0, 194, 176, 11);
    graphics.setColor(0);
    graphics.fillRect(0, 194, 176, 10);
    graphics.setClip(0, 0, 176, 204);
    // Step 38 while entering paints only an inverted white panel for a single flash frame.
    if ((step == 38) && (entering)) {
      return;
    }
    graphics.setClip(4, 4, 31, 31);
    graphics.setColor(0);
    graphics.fillRect(4, 4, 30, 30);

    this.renderer.animate(4, 4, this.sprites[5], 14, 0 + this.avatarIds[this.currentPlayer], 0);
    graphics.setColor(16777215);
    graphics.drawRect(4, 4, 30, 30);

    graphics.setClip(0, 0, 176, 204);
    if (step < 10) return;
    if ((this.names[this.currentPlayer] != null) && (this.names[this.currentPlayer] != "UNASSIGNED"))
      drawText(this.names[this.currentPlayer], 0, 0, 42, 25, 6);
    else {
      drawTextBytes(localizedStrings[(158 + this.avatarIds[this.currentPlayer])], 0, 0, 42, 25, 6);
    }

    if (step < 15) return;
    points[0] = charBuffer[0];
    labels[0] = new String(new StringBuffer().append("").append(points[0]).toString());
    counts[2] = (counts[1] = 0);
    int i5 = 0; int i6 = 0;
    int i7;
    // frames 1-9: count strikes (index 2) and spares (index 1)
    for (i7 = 0; i7 < 9; i7++) {
      if (fontData[0][(i7 * 2)] == 10)
        counts[2] += 1;
      else if (fontData[0][(i7 * 2)] + fontData[0][(i7 * 2 + 1)] == 10)
        counts[1] += 1;
      i5 += fontData[0][(i7 * 2)];
      i6 += fontData[0][(i7 * 2 + 1)];
    }

    // tenth frame with its bonus balls
    int i8 = i5 + fontData[0][18];
    if (fontData[0][18] == 10) {
      counts[2] += 1; i8 += fontData[0][20];
      if (fontData[0][20] != 10) {
        i6 += fontData[0][22];
        if (fontData[0][20] + fontData[0][22] == 10)
          counts[1] += 1;
      } else {
        i8 += fontData[0][22]; counts[2] += 1;
        if (fontData[0][22] == 10)
          counts[2] += 1;
      }
    } else {
      i6 += fontData[0][20];
      if (fontData[0][18] + fontData[0][20] == 10) {
        counts[1] += 1;
        if (fontData[0][22] == 10)
          counts[2] += 1;
      }
    }
    // The rating is capped at 100 and weighs first balls twice as much as second balls. For
    // example, 60 first-ball pins and 24 second-ball pins give 50 + 10 = 60.
    int i9 = Math.min(100, i6 * 5 / 12 + i8 * 10 / 12);

    points[1] = (counts[1] * 100);
    labels[1] = "*100";
    points[2] = (counts[2] * 250);
    labels[2] = "*250";
    // The remaining frames are those that were neither a strike nor a spare, and each is worth 50.
    counts[3] = (this.lastRoll - counts[2] - counts[1]);
    points[3] = (counts[3] * 50);
    labels[3] = "*50";
    points[4] = (i9 * 5);
    labels[4] = "*5";

    int i10 = 0;
    for (i7 = 0; i7 < 5; i7++) i10 += points[i7];
    i7 = 33; int i11 = 0;
    while (i7 < 37) {
      drawTextBytes(localizedStrings[i7], 1, 0, 15, 42 + i11 * 12, 20);
      if ((i11 == 1) || (i11 == 2) || (i11 == 3)) {
        drawText(new StringBuffer().append("").append(counts[i11]).toString(), 1, 1, 65, 42 + i11 * 12, 24);
        drawText(labels[i11], 1, 0, 67, 42 + i11 * 12, 20);
      } else {
        drawText(labels[i11], 1, 0, 67, 42 + i11 * 12, 20);
      }
      drawText(new StringBuffer().append("").append(points[i11]).toString(), 1, 1, 111, 42 + i11 * 12, 24);
      i7++; i11++;
    }
    if (step < 19) return;

    drawTextBytes(localizedStrings[38], 1, 0, 15, 102, 20);
    graphics.setColor(16777215);
    graphics.drawLine(55, 109, 84, 109);

    if (i9 > 0) {
      i7 = 0;
      // One bar is drawn per 10 rating points, at most ten bars. One more bar appears per step
      // after 19, shading from red through yellow to green.
      while (i7 <= Math.min(9, i9 / 10)) {
        if (step - 19 < i7)
          return;
        if (i7 < 5) graphics.setColor(255, i7 * 50, 0); else
          graphics.setColor(255 - (i7 - 5) * 50, 255, 0);
        graphics.fillRect(55 + i7 * 3, 109 - i7 - 2, 3, i7 + 2);

        i7++;
      }
    }
    drawText(new StringBuffer().append("").append(i9).append("%").toString(), 0, 1, 111, 102, 24);

    if (step < 30) step = 30; if (step < 30) return;
    drawTextBytes(localizedStrings[39], 1, 0, 15, 114, 20);
    drawText(new StringBuffer().append("").append(i9).toString(), 1, 1, 65, 114, 24);
    drawText(labels[4], 1, 0, 67, 114, 20);
    drawText(new StringBuffer().append("").append(points[4]).toString(), 1, 1, 111, 114, 24);

    if (step < 34) return;
    // The total is added to score and saved only on the frame where step is 34 with entering set.
    // This keeps repeated redraws from counting it again.
    if ((step == 34) && (entering))
    {
      this.score += i10;
      syncRecordStore(true);
    }

    drawTextBytes(localizedStrings[40], 1, 0, 39, 137, 20);
    drawText(formatIndex(i10), 1, 1, 111, 137, 24);
    drawTextBytes(localizedStrings[41], 1, 0, 39, 146, 20);
    drawText(formatIndex(this.credits), 1, 1, 111, 146, 24);

    drawText(formatIndex(this.score), 0, 1, 75, 162, 17);
    this.renderer.animate(15, 147, this.sprites[1], 10, 22, step & 0xF);

    if (step < 38) return;
    if ((step == 39) && (entering)) {
      MBowMIDlet.playSound(2, 1, 100, 0);
    }
    // The rating maps to messages 42 to 48. For example, 99/17 gives 5, and only a full 100
    // reaches 6.
    if (i9 == 100) i7 = 6; else
      i7 = i9 / 17;
    drawTextBytes(localizedStrings[(42 + i7)], 0, 0, 63, 181, 17);
  }

  /**
   * Returns the step at which drawScoreSheet reveals its next stage, or -1 once every stage is
   * shown.
   */
  private static int thresholdFor(int step) {
    if (step < 10)
      return 10;
    if (step < 19)
      return 19;
    if (step < 30)
      return 30;
    if (step < 34)
      return 34;
    if (step < 38)
      return 38;
    return -1;
  }

  private void animateSpinner()
  {
    if ((animating2) && (animating3)) this.animTick2 += 1;
    graphics.setClip(117, 30, 60, 60);
    graphics.drawImage(images[4], 88, 204, 33);
    graphics.setClip(0, 0, 176, 204);
    this.animTick2 = this.renderer.animate(147, 60, this.sprites[0], 5, 9, this.animTick2);
  }

  private void drawPrompt()
  {
    // i is the heading message and j the body message, and -1 means that line is left out.
    int i = -1; int j = -1;


    switch (state2) {
    case 20:
      j = 96;

      break;
    case 23:
      i = 122 + this.menuIndex;
      j = 23;
      break;
    default:
      switch (this.state & 0x7) {
      case 0:
        j = 20;
        break;
      case 1:
        i = 93;
        j = 97;
        break;
      case 2:
        i = 94;
        // Bits 3 and 4 of state choose one of messages 85 to 88.
        j = 85 + ((this.state & 0x18) >> 3);
        break;
      case 3:
        j = 95;
        break;
      }
      break;
    }

    graphics.setClip(5, 15, 167, 165);
    graphics.setColor(0);
    graphics.fillRect(5, 15, 166, 164);
    graphics.setColor(16777215);
    graphics.drawRect(5, 15, 166, 164);

    if (i >= 0) {
      if (state2 == 23) {
        graphics.setColor(14700759);
        graphics.fillRect(6, 43, 164, 16);
        drawTextBytes(localizedStrings[i], 0, 1, 88, 49, 17);
        this.renderer.animate(17, 51, this.sprites[1], 10, 16, 0);
        this.renderer.animate(159, 51, this.sprites[1], 10, 17, 0);
        if (j >= 0)
          drawTextBytes(localizedStrings[j], 0, 0, 88, 35, 17);
      }
      else {
        drawTextBytes(localizedStrings[i], 1, 0, 88, 17, 17);
        if (j >= 0)
          drawTextBytes(localizedStrings[j], 0, 0, 88, 35, 17);
      }
    }
    else if (j >= 0) {
      drawTextBytes(localizedStrings[j], 0, 0, 88, 35, 17);
    }
  }

  private void setTrack(int track, boolean loop)
  {
    // Track 39 restarts even when it is already current.
    if ((this.currentTrack != track) || (track == 39)) {
      this.currentTrack = track;
      setAnimation(this.currentTrack < 0 ? (byte[])null : localizedStrings[this.currentTrack], loop);
    }
  }

  private void setAnimation(byte[] text, boolean loop) {
    this.currentAnim = null;
    this.currentAnim = text;
    this.pageIndex = -1;
    this.holdAtEnd = loop;
  }

  private void setAnimationByName(String text, boolean loop) {
    setAnimation(stringToBytes(text), loop);
  }

  /**
   * Returns true when there is no text or when the current pass is complete. pageIndex below zero
   * means the text is not yet measured, and afterwards it holds the measured width.
   */
  private boolean drawScrollingSprite(int x, int y, int width, int height, int anchor)
  {
    boolean bool = false;
    if (this.currentAnim == null)
      return true;
    if (this.pageIndex < 0) {
      // first call for this text: measure it and pick the scroll mode
      this.pageIndex = drawTextBytes(this.currentAnim, 1, 0, 176, 204, anchor);
      int i = 0;
      if (this.holdAtEnd) {
        // In ticker mode the text enters at the right edge and moves 2 px left per frame. It wraps
        // back once its whole width has passed the left edge, and that wrap is what reports true.
        this.frameDelay = width;
        this.pageSize = -2;
      } else {
        // A static text is centred, so a 120 px text in 176 px starts at offset 28. Text wider
        // than the box gets 10 px of padding and bounces between offset 10 and width minus padded
        // width. For 200 px in 176 that is 10 down to -34.
        this.frameDelay = ((width - this.pageIndex) / 2);
        if (this.pageIndex < width) {
          this.bounceEnabled = false;
        } else {
          this.bounceEnabled = true;
          this.pageIndex += 10;
          i = 1;
        }
        this.pageSize = (i != 0 ? 1 : 0);
        // In the non-ticker modes the pass counts as complete 3 seconds after the text was first
        // measured.
        this.lastUpdate = (now + 3000L);
      }

      if (this.savedFlag) return false;
    }
    // The scroll only moves while both animation flags are set, so a paused screen keeps the text
    // still.
    if ((animating2) & (animating3)) this.frameDelay += this.pageSize;
    if (this.holdAtEnd) {
      if (this.frameDelay < -this.pageIndex) {
        this.frameDelay = width;
        bool = true;
      }
    } else {
      if (this.bounceEnabled)
      {
        if (this.frameDelay >= 10)
          this.pageSize = -1;
        else if (this.frameDelay <= width - this.pageIndex)
          this.pageSize = 1;
      }
      if (now > this.lastUpdate) bool = true;
    }

    // The caller's clip is saved and put back, so drawing the ticker never narrows later drawing.
    int i = graphics.getClipX();
    int j = graphics.getClipY();
    int k = graphics.getClipWidth();
    int m = graphics.getClipHeight();
    graphics.setClip(x, y - 2, width, height + 2);
    drawTextBytes(this.currentAnim, 1, 0, x + this.frameDelay, y, anchor);
    graphics.setClip(i, j, k, m);
    return bool;
  }

  /**
   * Bit 1 draws the right label, bit 2 the left label and bit 4 the ticker. Any nonzero value adds
   * the separator line.
   */
  private void drawBorders(int flags) {
    if (flags != 0) {
      graphics.setColor(16654818);
      graphics.drawLine(0, 195, 176, 195);
    }
    if ((flags & 0x1) == 1) {
      drawTextBytes(localizedStrings[3], 0, 0, 172, 204, 40);
    }
    if ((flags & 0x2) == 2) {
      drawTextBytes(localizedStrings[2], 0, 0, 4, 204, 36);
    }
    if ((flags & 0x4) == 4) {
      graphics.setClip(30, 184, 116, 10);
      graphics.drawImage(images[4], 88, 204, 33);
      drawScrollingSprite(30, 186, 116, 8, 20);

      graphics.setClip(0, 0, 176, 204);
    }
  }
}
