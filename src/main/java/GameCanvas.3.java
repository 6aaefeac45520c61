import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public boolean enabled;
    public int selection;
    public byte mode;
    public int level;
    public int stage;
    public short[] primaryTable;
    public short[] secondaryTable;
    public int timer;
    public int tick = 0;
    public int currentIndex;
    public int[] values;
    public String[] labels;

    public static String locale;
    public static byte[][] localizedStrings;
    public static Image[] images = null;
    public byte[] animData2;
    public boolean animDone = false;
    public byte[] animData3;
    public int animOffset;
    public int animIndex;
    public boolean animDone2;
    public static AnimationData resourceLoader;
    public static SpriteAnimation resourceCache;
    public static short[][] glyphMap;
    public static short[][] glyphMetrics;
    public static boolean needsRedraw;
    public boolean gameOver2;
    public static boolean animating2 = false;
    public static int frameCounter = 0;
    public long lastFrameTime = System.currentTimeMillis();
    public static boolean flashPhase = true;
    public static boolean animating3 = true;
    private boolean soundLoaded = true;
    public static byte state2 = 0;
    public static boolean pausedState = false;
    public long frameStart2;
    public long frameDelayMs = 50L;
    private static boolean initialized = true;
    public static byte[] keyStates = new byte[15];
    public byte[] keyCounts = new byte[15];
    private static final int[] keyCodesRight = { 27, 28, 128, 29, 30, 31, 32 };
    private static String[] menuItems = new String[3];
    private static String[] menuOptions = null;
    private static AdScreen loadingScreen = null;
    public int hitsTotal;
    public byte languageIndex;
    public int hitsLeft = 2;
    public short[][] damageTable = {
        { 500, 800, 1200 }, { 750, 1250, 1500 }, { 1000, 1500, 2000 }, { 1250, 1750, 2500 }
    };
    public int[][][] animFrames = {
        { { 46, 42, 43 }, { 17, 18, 19 }, { 72, 73 }, { 2, 3, 4, 5 }, { 22, 23, 24 } },
        { { 0, 1 }, { 74, 75 }, { 11, 13 }, { 2, 3 }, { 47, 48 } },
    };
    public int[][] bonusSets = {
        { 10, 36 }, { 7, 200, 800 }, { 516, 17, 66 }, { 138, 292 }, { 784, 208, 274, 148 },
    };
    public int bonusPoints;
    public int bonusKind;
    public int cursor;
    public int target;
    public int total;
    public int remaining;

    private void setAnimation2(int offset, int first, int second, int third, int fourth, int fifth, int sixth) {
        this.animOffset = offset;
        this.animIndex = 0;
        this.animDone2 = false;
        // animData3 starts with a frame-count byte, followed by 4-byte little-endian entries.
        // Entry 0 starts the sequence.
        this.setAnimation(this.animData3[this.animOffset + this.animIndex * 4 + 1] & 255 | (this.animData3[this.animOffset + this.animIndex * 4 + 2] & 255) << 8 | (this.animData3[this.animOffset + this.animIndex * 4 + 3] & 255) << 16 | (this.animData3[this.animOffset + this.animIndex * 4 + 4] & 255) << 24, first, second, third, fourth, fifth, sixth);
    }

    private void advanceAnimation() {
        if (!this.animDone2) {
            this.playAnimationFrame();
            if (this.animDone) {
                ++this.animIndex;
                if (this.animIndex >= this.animData3[this.animOffset]) {
                    // past the last frame: the entry after it holds the loop target, negative to stop
                    this.animIndex = this.animData3[this.animOffset + this.animIndex * 4 + 1];
                    if (this.animIndex < 0) {
                        this.animDone2 = true;
                        return;
                    }
                }

                // Loads the entry for the new index, which after a loop is the target frame.
                this.loadAnimationHeader(this.animData3[this.animOffset + this.animIndex * 4 + 1] & 255 | (this.animData3[this.animOffset + this.animIndex * 4 + 2] & 255) << 8 | (this.animData3[this.animOffset + this.animIndex * 4 + 3] & 255) << 16 | (this.animData3[this.animOffset + this.animIndex * 4 + 4] & 255) << 24);
            }
        }

    }

    private int loadAnimation(String path, int entry) {
        try {
            MBowMIDlet.openResource(path);
            MBowMIDlet.seekEntry(entry);
            // The resource entry holds two little-endian 32-bit lengths, the sequence table's
            // first, but the frame data is read after the table.
            int animLength = MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8 | (MBowMIDlet.readByte() & 255) << 16 | (MBowMIDlet.readByte() & 255) << 24;
            int frameLength = MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8 | (MBowMIDlet.readByte() & 255) << 16 | (MBowMIDlet.readByte() & 255) << 24;
            if (this.animData2 != null) {
                this.animData2 = null;
            }

            this.animData2 = new byte[frameLength];
            if (this.animData3 != null) {
                this.animData3 = null;
            }

            this.animData3 = new byte[animLength];
            // On a short read or an exception, the fields keep the new, partly filled arrays and
            // -1 is returned.
            if (MBowMIDlet.readBytes(this.animData3, 0, animLength) != animLength) {
                return -1;
            } else if (MBowMIDlet.readBytes(this.animData2, 0, frameLength) != frameLength) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }

        System.gc();
        return 1;
    }

    private static int loadFont() {
        int font;
        int slot;
        if (glyphMap != null) {
            glyphMap = (short[][])null;
        }

        glyphMap = new short[3][];
        if (glyphMetrics != null) {
            glyphMetrics = (short[][])null;
        }

        glyphMetrics = new short[3][3];
        String path = "/FONT.pak";
        MBowMIDlet.openResource("/FONT.pak");
        MBowMIDlet.seekEntry(0);

        try {
            for(font = 0; font < 3; ++font) {
                // Per font the data holds a glyph count, the highest character code, three metric
                // shorts, then one code per glyph, all 16-bit little-endian.
                int glyphCount = (short)(MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8);
                if (glyphMap[font] != null) {
                    glyphMap[font] = null;
                }

                glyphMap[font] = new short[(MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8) + 1];

                for(slot = 0; slot < 3; ++slot) {
                    // Slot 0 is the gap after each glyph, slot 1 the line height, and slot 2 the
                    // width of a space or unknown character.
                    glyphMetrics[font][slot] = (short)(MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8);
                }

                for(slot = 0; slot < glyphMap[font].length; ++slot) {
                    // Codes without a glyph map to -1, which the text code draws as a space-width
                    // gap.
                    glyphMap[font][slot] = -1;
                }

                for(slot = 0; slot < glyphCount; ++slot) {
                    // A code above the declared highest one throws and makes the whole load return
                    // -1.
                    glyphMap[font][MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8] = (short)slot;
                }
            }
        } catch (Exception e) {
            return -1;
        }

        System.gc();
        return 1;
    }

    private static int openResource(String path, int entry) {
        if (resourceLoader != null) {
            resourceLoader = null;
        }

        resourceLoader = new AnimationData();
        if (!resourceLoader.load(path, entry)) {
            return -1;
        } else {
            // The sprite is created once and only its data is swapped. When a load fails, the
            // previous data stays attached.
            if (resourceCache == null) {
                if (resourceCache != null) {
                    resourceCache = null;
                }

                resourceCache = new SpriteAnimation();
            }

            resourceCache.data = resourceLoader;
            return 1;
        }
    }

    private static byte[] wrapText(byte[] text, int font, int maxWidth, int maxHeight) {
        short[] glyphs = glyphMap[font];
        short[] metrics = glyphMetrics[font];
        int spare = 0;
        int lineWidth = 0;
        int lineCount = 0;
        resourceCache.setFrame(font);
        int maxLines = maxHeight / metrics[1];
        // A wrapped line must stay under 256 bytes, because the flush below copies up to the first
        // zero byte and relies on the rest being cleared.
        byte[] lineBuffer = new byte[256];
        // Room for the text plus one inserted newline per estimated line. With 100 bytes, maxWidth
        // 120 and metrics[1] 13 that is 100 + 120 / 12 = 110. maxWidth must be at least metrics[1]
        // - 1 or this divides by zero.
        byte[] output = new byte[text.length + text.length / (maxWidth / (metrics[1] - 1))];
        int outLength = 0;
        int wordWidth = 0;
        int spaceWidth = 0;
        int wordStart = 0;
        int bufferLength = 0;

        for(int pos = 0; pos < text.length; ++pos) {
            int end = pos;
            if (pos < text.length && text[end] == 32) {
                spaceWidth = 0;

                for(; end < text.length && text[end] == 32; ++end) {
                    spaceWidth += metrics[2];
                }
            }

            if (end < text.length && text[end] != 32 && text[end] != 10) {
                wordWidth = 0;
                wordStart = end;

                for(; end < text.length && text[end] != 32 && text[end] != 10; ++end) {
                    // Bytes beyond the glyph map add no width here, while drawTextBytes advances
                    // them by the space width.
                    if ((text[end] & 255) < glyphs.length) {
                        resourceCache.seekPart(glyphs[text[end] & 255]);
                        wordWidth += resourceCache.regionWidth + metrics[0];
                    }
                }

                // a "!" or "?" after a space stays on the line of the word before it
                if (end + 1 < text.length && text[end] == 32 && (text[end + 1] == 33 || text[end + 1] == 63)) {
                    ++end;
                    resourceCache.seekPart(glyphs[text[end] & 255]);
                    wordWidth += metrics[2] + resourceCache.regionWidth + metrics[0];
                    ++end;
                }
            }

            if (wordWidth + spaceWidth + lineWidth <= maxWidth) {
                lineWidth += wordWidth + spaceWidth;
                wordWidth = 0;
                spaceWidth = 0;
                int copy = pos;

                while(copy < end) {
                    lineBuffer[bufferLength] = text[copy];
                    ++copy;
                    ++bufferLength;
                }

                if (end < text.length) {
                    // Minus one because the for loop increments pos before reading the next word.
                    pos = end - 1;
                }
            }

            if (wordWidth + spaceWidth + lineWidth > maxWidth || end == text.length || text[end] == 10) {
                if (bufferLength != 0) {
                    for(int copy = 0; lineBuffer[copy] != 0; ++copy) {
                        output[outLength++] = lineBuffer[copy];
                    }

                    for(int copy = 0; copy < 256; ++copy) {
                        lineBuffer[copy] = 0;
                    }

                    // On overflow the scan resumes at the word that did not fit, so that word
                    // starts the next line and the spaces before it are dropped. Otherwise the
                    // scan resumes past the newline or at the end.
                    pos = wordWidth + spaceWidth + lineWidth > maxWidth ? wordStart - 1 : end;
                    wordWidth = 0;
                    spaceWidth = 0;
                    bufferLength = 0;
                } else {
                    pos = end;
                }

                // Lines are joined by a newline, with none after the last.
                if (pos != text.length) {
                    output[outLength++] = 10;
                }

                lineWidth = 0;
                ++lineCount;
                // Text past maxHeight / metrics[1] lines is dropped. For example, maxHeight 60
                // with metrics[1] 13 keeps 4 lines.
                if (lineCount == maxLines) {
                    break;
                }
            }
        }

        byte[] result = new byte[outLength];
        System.arraycopy(output, 0, result, 0, outLength);
        return result;
    }

    private static int drawText(String text, int font, int style, int x, int y, int anchor) {
        byte[] bytes = new byte[text.length()];

        for(int pos = 0; pos < text.length(); ++pos) {
            // Only the low 8 bits of each char are kept, matching the byte-indexed glyph maps.
            bytes[pos] = (byte)text.charAt(pos);
        }

        return drawTextBytes(bytes, font, style, x, y, anchor);
    }

    private static int drawTextBytes(byte[] text, int font, int style, int x, int y, int anchor) {
        short[] glyphs = glyphMap[font];
        short[] metrics = glyphMetrics[font];
        int pos = 0;
        int lineWidth = 0;
        int maxWidth = 0;
        int startX = x;
        int lineHeight = metrics[1];
        // Lines are drawn metrics[1] plus 3 pixels apart, or plus 2 for font 1.
        if (font == 1) {
            lineHeight += 2;
        } else {
            lineHeight += 3;
        }

        resourceCache.imageBase = style;
        resourceCache.setFrame(font);
        pos = 0;
        int height = metrics[1];

        // Requires at least one byte, since an empty array throws here. Height is one glyph row
        // plus lineHeight per newline.
        do {
            if ((text[pos] & 255) == 10) {
                height += lineHeight;
            }

            ++pos;
        } while(pos < text.length);

        // anchor bits as in Graphics: 32 bottom, 2 vertical centre, 8 right, 1 horizontal centre
        if ((anchor & 32) != 0) {
            y -= height;
        } else if ((anchor & 2) != 0) {
            y -= height >> 1;
        }

        for(pos = 0; pos < text.length; y += lineHeight) {
            lineWidth = measureLine(text, pos, glyphs, metrics);
            if (maxWidth < lineWidth) {
                maxWidth = lineWidth;
            }

            x = startX;
            if ((anchor & 8) != 0) {
                // Right anchoring puts the last pixel of each line on x, and every line is aligned
                // on its own width.
                x = startX - (lineWidth - 1);
            } else if ((anchor & 1) != 0) {
                x = startX - (lineWidth >> 1);
            }

            do {
                int ch = text[pos++] & 255;
                if (ch < glyphs.length && glyphs[ch] >= 0) {
                    resourceCache.seekPart(glyphs[ch]);
                    resourceCache.draw(x, y);
                    x += resourceCache.regionWidth + metrics[0];
                } else {
                    // Unknown characters, the newline included, advance by the space width.
                    x += metrics[2];
                }

                if (ch == 10) {
                    break;
                }
            } while(pos < text.length);
        }

        return maxWidth;
    }

    private static int measureTextHeight(byte[] text, int font) {
        short[] metrics = glyphMetrics[font];
        // Counts metrics[1] per line, without the 2 or 3 extra pixels drawTextBytes puts between
        // lines. It also needs a non-empty array.
        int height = metrics[1];
        int pos = 0;

        do {
            if ((text[pos] & 255) == 10) {
                height += metrics[1];
            }

            ++pos;
        } while(pos < text.length);

        return height;
    }

    private static int measureTextWidth(byte[] text, int font, int style) {
        short[] glyphs = glyphMap[font];
        short[] metrics = glyphMetrics[font];
        resourceCache.imageBase = style;
        resourceCache.setFrame(font);
        // Only the first line is measured.
        int width = measureLine(text, 0, glyphs, metrics);
        return width;
    }

    private static int measureLine(byte[] text, int start, short[] glyphs, short[] metrics) {
        int width = 0;
        int pos = start;
        int ch;

        do {
            ch = text[pos] & 255;
            if (ch < glyphs.length && glyphs[ch] >= 0) {
                resourceCache.seekPart(glyphs[ch]);
                // Each glyph adds its trailing gap, the last one included. A newline ends the line
                // and adds nothing.
                width += resourceCache.regionWidth + metrics[0];
            } else if (ch != 10) {
                width += metrics[2];
            }

            ++pos;
        } while(ch != 10 && pos < text.length);

        return width;
    }

    private static int drawLines(byte[][] lines, int font, int style, int x, int y, int anchor, int spacing) {
        int startY = y;

        for(int line = 0; line < lines.length; ++line) {
            drawTextBytes(lines[line], font, style, x, y, anchor);
            y += measureTextHeight(lines[line], font) + spacing;
        }

        // Returns the total height used, including the spacing after the last block.
        return y - startY;
    }

    public GameCanvas() {
        AdScreen.configure("MNBO", true, false, true, true);
    }

    private static void vibrate2(int duration) {
        // Vibration errors are ignored.
        if (initialized) {
            try {
                Display.getDisplay(MBowMIDlet.instance).vibrate(duration);
            } catch (Exception e) {
            }

        }
    }

    public final void initScreen() {
        this.setCommandListener(null);
        this.setFullScreenMode(true);
    }

    public final void resumeGame() {
        if (pausedState) {
            pausedState = false;
            this.setFullScreenMode(true);
            MBowMIDlet.resumeSound();
        }

        needsRedraw = true;
        this.gameOver2 = true;
        // Clearing keys stops presses held across the pause from acting.
        this.clearKeys();
        this.repaint();
    }

    public final void pauseGame() {
        pausedState = true;
        this.clearKeys();
    }

    public final void run() {
        this.setFullScreenMode(true);
        MBowMIDlet.display.numAlphaLevels();
        this.resetLevelState();
        this.soundLoaded = false;

        // A negative state2 ends the loop, which then releases images and destroys the MIDlet.
        while(state2 >= 0) {
            this.frameStart2 = System.currentTimeMillis();
            if (!pausedState) {
                this.repaint();
                this.serviceRepaints();
            }

            try {
                // Paces each frame to at least frameDelayMs from its start; 50 ms gives at most 20
                // frames per second. The loop keeps running while paused, only without repaints.
                while(System.currentTimeMillis() - this.frameStart2 < this.frameDelayMs) {
                    Thread.sleep(2L);
                }
            } catch (Exception e) {
            }
        }

        this.releaseImages();
        MBowMIDlet.instance.destroyApp(true);
    }

    public static long now;
    public static Graphics graphics = null;

    public final void paint(Graphics g) {
        now = System.currentTimeMillis();
        // Nothing is drawn until run has cleared soundLoaded, nor while paused.
        if (!this.soundLoaded && !pausedState) {
            animating2 = false;
            // animating2 marks 50 ms ticks measured from lastFrameTime, however often paint runs.
            // After 360 ticks (18 s) the base moves to now, so 50 * (frameCounter + 1) stays
            // small.
            if (System.currentTimeMillis() - this.lastFrameTime >= (long)(50 * (frameCounter + 1))) {
                animating2 = true;
                ++frameCounter;
                if (frameCounter % 360 == 0) {
                    frameCounter = 0;
                    this.lastFrameTime = System.currentTimeMillis();
                }

                // animating3 flips once per tick. Menu and panel code blink or scroll only when
                // both flags are set.
                animating3 = !animating3;
            }

            // flashPhase flips on every painted frame instead.
            flashPhase = !flashPhase;
            graphics = g;
            this.runStage();
            // Clears the 5-pixel strip below the 204-pixel play area.
            g.setClip(0, 204, 176, 5);
            g.setColor(0, 0, 0);
            g.fillRect(0, 204, 176, 5);
            if (Runtime.getRuntime().freeMemory() < 150000L) {
                System.gc();
            }

            // Keys are sampled after the stage has run, so the stage sees the state from the end
            // of the previous frame.
            this.updateKeys();
            this.gameOver2 = false;
        }
    }

    private static void drawDot(Graphics g, int x, int y, boolean filled) {
        if (filled) {
            g.fillArc(x, y, 5, 5, 0, 360);
        } else {
            g.drawArc(x, y, 4, 4, 0, 360);
        }

    }

    public final void keyPressed(int keyCode) {
        byte button = keyToButton(keyCode);
        // A press only counts when the key is not already held, so repeats from keyRepeated do
        // nothing while it is down. A pending release is cleared first.
        if (this.keyCounts[button] <= 0) {
            if (this.keyCounts[button] < 0) {
                this.keyCounts[button] = 0;
            }

            if (this.keyCounts[button] < 126) {
                ++this.keyCounts[button];
            }

        }
    }

    public final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        byte button = keyToButton(keyCode);
        if (this.keyCounts[button] > 0) {
            // Negating keeps the held-frame count visible in the frame where the release is
            // published.
            this.keyCounts[button] *= -1;
        }

    }

    private static byte keyToButton(int keyCode) {
        switch(keyCode) {
        case -22:
            return 13;
        case -21:
            return 14;
        case -20:
            return 5;
        case -6:
            return 2;
        case -5:
            return 4;
        case -2:
            return 3;
        case -1:
            return 1;
        case 35:
            return 12;
        case 42:
            return 11;
        case 48:
            return 6;
        case 49:
            return 7;
        case 50:
            return 1;
        case 51:
            return 8;
        case 52:
            return 3;
        case 53:
            return 5;
        case 54:
            return 4;
        case 55:
            return 9;
        case 56:
            return 2;
        case 57:
            return 10;
        default:
            // Every unmapped key lands on button 0.
            return 0;
        }
    }

    // positive counts are held frames, negative marks a release to be cleared next frame
    private void updateKeys() {
        for(int button = 0; button < 15; ++button) {
            // keyStates is the snapshot the stage reads on the next paint. A released key shows
            // there as a negative count for exactly one frame.
            keyStates[button] = this.keyCounts[button];
            if (this.keyCounts[button] != 0) {
                if (this.keyCounts[button] < 0) {
                    this.keyCounts[button] = 0;
                } else if (this.keyCounts[button] < 126) {
                    ++this.keyCounts[button];
                    // Buttons 13 and 14 are flipped to a release after their first frame, so
                    // holding them still reports a single press.
                    if (button >= 13) {
                        this.keyCounts[button] = (byte)(this.keyCounts[button] * -1);
                    }
                }
            }
        }

    }

    private void clearKeys() {
        for(int button = 0; button < 15; ++button) {
            keyStates[button] = 0;
            this.keyCounts[button] = 0;
        }

    }

    private static String bytesToString(byte[] bytes) {
        return new String(bytes);
    }

    private static byte[] stringToBytes(String text) {
        return text.getBytes();
    }

    private static String formatIndex(int amount) {
        // For FR the dollar sign follows the amount.
        return locale.equals("FR") ? new StringBuffer().append(amount).append("$").toString() : new StringBuffer().append("$").append(amount).toString();
    }

    private static String getString(int index) {
        // index goes through keyCodesRight, so only 0 to 6 are valid.
        return bytesToString(localizedStrings[keyCodesRight[index]]);
    }

    private void drawMenu(int title, int[] items, int selected, boolean full) {
        int height = ((title >= 0 ? 2 : 1) + items.length) * 16;
        // Parses as (204 - height) >> 1. With a title and 3 items the box is 80 high and starts at
        // 62, centring it in the play area.
        int y = 204 - height >> 1;
        boolean highlight = animating2 && animating3;
        if (full) {
            graphics.setColor(0);
            graphics.fillRect(28, y, 121, height);
            graphics.setColor(16777215);
            graphics.drawRect(28, y, 121, height);
            highlight = true;
        }

        // The first 16 pixels are a blank margin row.
        y += 16;
        if (title >= 0) {
            if (full) {
                // Anchor 17 centres each line on x = 88, the middle of the 176-pixel screen, with
                // y as its top.
                drawTextBytes(localizedStrings[title], 0, 0, 88, y, 17);
            }

            y += 16;
        }

        if (highlight) {
            this.drawScoreBar(localizedStrings[items[selected]], y + selected * 16);
        }

        if (full) {
            for(int item = 0; item < items.length; ++item) {
                drawTextBytes(localizedStrings[items[item]], 0, 0, 88, y, 17);
                y += 16;
            }
        } else if (highlight) {
            drawTextBytes(localizedStrings[items[selected]], 0, 0, 88, y + 16 * selected, 17);
        }

    }

    private static void initMenus() {
        // Built once. releaseMenus clears loadingScreen, so the next call rebuilds it from the
        // current localized strings.
        if (loadingScreen == null) {
            menuItems[0] = bytesToString(localizedStrings[141]);
            menuItems[1] = bytesToString(localizedStrings[142]);
            menuItems[2] = bytesToString(localizedStrings[143]);
            menuOptions = new String[5];
            menuOptions[0] = bytesToString(localizedStrings[138]);
            menuOptions[1] = bytesToString(localizedStrings[139]);
            menuOptions[2] = bytesToString(localizedStrings[140]);
            menuOptions[3] = bytesToString(localizedStrings[136]);
            menuOptions[4] = bytesToString(localizedStrings[137]);
            loadingScreen = new AdScreen(176, 204, MBowMIDlet.instance, MBowMIDlet.gameScreen, 3, true, "MNBO", menuItems, menuOptions, bytesToString(localizedStrings[129]), bytesToString(localizedStrings[130]), "ARCADE", bytesToString(localizedStrings[133]), bytesToString(localizedStrings[135]), 1966646, 6750908, bytesToString(localizedStrings[134]));
        }
    }

    private static void releaseMenus() {
        loadingScreen = null;
        menuOptions = null;
    }

    private boolean drawPanel(byte[] text, int x, int y, boolean adjust, int anchor) {
        if (text == null) {
            // A null text draws nothing and returns true; any other text returns false.
            return true;
        } else {
            int width = measureTextWidth(text, 0, 2) + 2;
            int height = measureTextHeight(text, 0) + 2;
            graphics.setClip(0, y - height / 2 + 0, 176, height);
            // Redraws the background inside the panel strip to erase the previous text.
            graphics.drawImage(images[4], 88, 204, 33);
            int panelWidth = adjust ? this.fitPanelWidth(Math.min(width, 114), y) : Math.min(width, 114);
            graphics.setClip(30, y - height / 2 + 0, 116, height);
            if (width > 114) {
                // text wider than the panel scrolls back and forth
                if (animating2 && animating3) {
                    this.hitsTotal += this.hitsLeft;
                }

                // hitsTotal is the scroll x and hitsLeft its step of 2 pixels per blink tick. A
                // width of 150 bounces x between -5 and 32 inside the clip from 30 to 146.
                if (this.hitsTotal < 145 - width) {
                    this.hitsTotal = 145 - width;
                    this.hitsLeft = 2;
                } else if (this.hitsTotal > 32) {
                    this.hitsTotal = 32;
                    this.hitsLeft = -2;
                }

                drawTextBytes(text, 0, 2, this.hitsTotal, y, 20);
            } else {
                drawTextBytes(text, 0, 2, x, y, anchor);
            }

            // The badge sits 3 pixels right of the centred panel and 2 pixels above y.
            int badgeX = (176 + panelWidth) / 2 + 3;
            y -= 2;
            graphics.setClip(badgeX, y, 21, 7);
            AdScreen.drawNewBadge(graphics, badgeX, y);
            // Restores the full play-area clip for later drawing.
            graphics.setClip(0, 0, 176, 204);
            return false;
        }
    }
}
