import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AppContext extends Canvas implements Runnable {
    public boolean running;
    public int state;
    public byte languageIndex;
    public int[] highScores;
    public String[] highScoreNames;
    public byte[] frameData;
    public byte[] tileData;
    public String playerName;
    public int score;
    public int avatarIndex;
    public short[] animData;
    public short[] shortData;
    public short[] hitBoxes;
    public int cooldown = 0;
    public int tick;
    public boolean bonusEnabled;
    public int bonusPoints;
    /**
     * Ten x,y pairs in rows of one, two, three and four, 36 apart across and 35 apart down.
     */
    public int[] anchorPoints = {0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54,
            1805};
    public boolean[] hitFlags;
    public long deadline;
    public SpriteAnimation renderer;
    public AnimationData[] sprites;
    public int[] menuValues;
    public int menuIndex2;
    public int cursorPos;
    public int cursorY;
    public int cursorY2;
    public int zoom;
    public int aimX3;
    private static short achievementBits;
    private static byte achievementFlags;
    private static final int[] cashLevels = {8, 5};
    public int animFrame = 0;
    public int[] palette;
    public int menuIndex;
    private static final int[] gameModes = {0, 1};
    public boolean animating = false;
    public boolean shakeX;
    public boolean shakeY;
    public int animFrame2 = -1;
    public int animAmplitude = 0;
    public static String languageCode;
    public static String locale;
    public static byte[][] localizedStrings;
    public int textCount;
    public static String[] languageCodes = new String[]{"DE", "EN", "ES", "FR", "IT", "BR"};
    public static String[] textFiles = new String[]{"/TEXT_DE.pak", "/TEXT_EN.pak", "/TEXT_ES.pak", "/TEXT_FR.pak", "/TEXT_IT.pak",
            "/TEXT_BR.pak"};
    public static Image[] images = null;
    public byte[] animData2;
    public int[] animColors;
    public int animCols;
    public int actionCount;
    public int actionTimer;
    public boolean animDone = false;
    public int animPos = 0;
    public int animDataPos = 0;
    public int animColorIndex;
    public int animX = 0;
    public int animY = 0;
    public int animCellW = 1;
    public int accel = 1;
    public int animStepX = 2;
    public int animStepY = 2;
    public int animWidth;
    public int animHeight;
    public static boolean animating2 = false;
    public static boolean animating3 = true;
    public static Graphics graphics = null;
    private static boolean initialized = true;
    /**
     * A negative entry marks the key at that index as pressed.
     */
    public static byte[] keyStates = new byte[15];

    /**
     * Example: level 2 gives 24 for kind 0 and 15 for kind 1.
     */
    private static int cashForLevel(int level, int kind) {
        return (level + 1) * cashLevels[kind];
    }

    /**
     * Arguments pass through by position: item count, first string index, selection type, header,
     * selected row, full redraw and selection changed.
     */
    private void drawMenuItems(int index, int selectionType, int selectedIndex, int headerIndex, int scrollOffset, boolean redrawAll, boolean scrollChanged) {
        drawMenuItemsLayout(index, selectionType, selectedIndex, headerIndex, scrollOffset, redrawAll, scrollChanged, (int[]) null, (int[]) null);
    }

    /**
     * The screen is 176 by 204. Rows are centered at x 88 and start at y 140, 12 pixels apart. A
     * secondLayout entry of 127 draws that row through drawPanel.
     */
    private void drawMenuItemsLayout(int itemCount, int firstIndex, int selectionType, int headerIndex, int scrollOffset, boolean redrawAll, boolean scrollChanged, int[] secondLayout, int[] layoutMap) {
        int x = 88;
        int y = 140;

        // Without a full redraw or selection change, only panel rows are repainted, and only while
        // both blink flags are set.
        if (!redrawAll && !scrollChanged) {
            if (AppContext.animating2 && AppContext.animating3 && secondLayout != null && secondLayout[firstIndex + scrollOffset] != 127) {
                for (int elementIndex = 0; elementIndex < itemCount; ++elementIndex) {
                    if (secondLayout[firstIndex + elementIndex] == 127) {
                        this.drawPanel(localizedStrings[secondLayout[firstIndex + elementIndex]], x, y + elementIndex * 12, false, 17);
                    }
                }
            }
        } else {
            graphics.setClip(0, 0, 176, 204);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 204);
            graphics.drawImage(images[4], 88, 204, 33);
            this.animateSpinner();

            if (headerIndex > 0) {
                drawTextBytes(localizedStrings[headerIndex], 1, 0, 88, 128, 17);
            }

            for (int elementIndex = 0; elementIndex < itemCount; ++elementIndex) {
                if (secondLayout == null) {
                    drawTextBytes(localizedStrings[firstIndex + elementIndex], 0, 0, x, y + elementIndex * 12, 17);
                } else if (secondLayout[firstIndex + elementIndex] == 127) {
                    this.drawPanel(localizedStrings[secondLayout[firstIndex + elementIndex]], x, y + elementIndex * 12, false, 17);
                } else {
                    drawTextBytes(localizedStrings[secondLayout[firstIndex + elementIndex]], 0, 0, x, y + elementIndex * 12, 17);
                }
            }

            // Bit 0 is added with a header and bit 2 when selectionType is non-negative.
            int borderFlags = 2;
            if (headerIndex > 0) {
                borderFlags = 3;
            }

            if (selectionType >= 0) {
                borderFlags |= 4;
                if (redrawAll) {
                    if (layoutMap == null) {
                        // The track is set only on a full redraw; layoutMap, when given, maps the
                        // row to a track.
                        AppContext.this.setTrack(selectionType + scrollOffset, true);
                    } else {
                        AppContext.this.setTrack(layoutMap[selectionType + scrollOffset], true);
                    }
                }
            }

            AppContext.this.drawBorders(borderFlags);
        }

        // The pulse bar and the selected row's text are redrawn only while both blink flags are
        // set.
        if (AppContext.animating2 && AppContext.animating3) {
            if (secondLayout == null) {
                AppContext.this.drawScoreBar(localizedStrings[firstIndex + scrollOffset], 140 + scrollOffset * 12);
                drawTextBytes(localizedStrings[firstIndex + scrollOffset], 0, 0, x, y + scrollOffset * 12, 17);
            } else if (secondLayout[firstIndex + scrollOffset] == 127) {
                this.drawPanel(localizedStrings[secondLayout[firstIndex + scrollOffset]], x, y + scrollOffset * 12, true, 17);
            } else {
                AppContext.this.drawScoreBar(localizedStrings[secondLayout[firstIndex + scrollOffset]], 140 + scrollOffset * 12);
                drawTextBytes(localizedStrings[secondLayout[firstIndex + scrollOffset]], 0, 0, x, y + scrollOffset * 12, 17);
            }

            if (selectionType >= 0) {
                int leftRightBorderFlags;
                if (headerIndex > 0) {
                    leftRightBorderFlags = 7;
                } else {
                    leftRightBorderFlags = 6;
                }

                this.drawBorders(leftRightBorderFlags);
            }
        }

    }

    /**
     * Keys 1 and 2 move the selection with wraparound. Key 5 or 14 finishes with menuIndex on the
     * chosen row. Key 13 sets menuIndex to -1, but only when selectionType is positive. Returns
     * true when done; otherwise the menu is redrawn.
     */
    private boolean handleSelectionInput(int selectionCount, int firstIndex, int selectionType, int headerIndex, boolean scrollChanged) {
        boolean indexChanged = false;
        if (keyStates[1] < 0) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = selectionCount - 1;
            }

            if (selectionType > 0) {
                this.setTrack(selectionType + this.menuIndex, true);
            }

            indexChanged = true;
        } else if (keyStates[2] < 0) {
            ++this.menuIndex;
            if (this.menuIndex >= selectionCount) {
                this.menuIndex = 0;
            }

            if (selectionType > 0) {
                this.setTrack(selectionType + this.menuIndex, true);
            }

            indexChanged = true;
        } else if (keyStates[5] < 0 || keyStates[14] < 0) {
            return true;
        }

        if (keyStates[13] < 0 && selectionType > 0) {
            this.menuIndex = -1;
            return true;
        } else {
            // scrollChanged is passed as the full-redraw flag and indexChanged as the
            // selection-changed flag.
            this.drawMenuItems(selectionCount, firstIndex, selectionType, headerIndex, this.menuIndex, scrollChanged, indexChanged);
            return false;
        }
    }

    private void drawArrowButton(int selectionType, int righttype) {
        // The y position follows menu row selectionType at 140 plus 12 per row, shifted by 12 or
        // -2. Example: row 1 with righttype 0 gives y 164.
        this.renderer.animate(136, 204 - 64 + (righttype == 0 ? 12 : -2) + selectionType * 12, this.sprites[0], 5, righttype, 0);
    }

    /**
     * The upper arrow is hidden on the first entry and the lower one on the last.
     */
    private void drawScrollArrows(int selectionCount) {
        if (this.menuIndex > 0) {
            this.renderer.animate(88, 132, this.sprites[1], 10, 14, 0);
        }

        if (this.menuIndex < selectionCount - 1) {
            this.renderer.animate(88, 175, this.sprites[1], 10, 15, 0);
        }

    }

    /**
     * Two-entry variant over gameModes: the index flips between 0 and 1, and key 13 always sets -1
     * here.
     */
    private boolean handleVerticalInput(int selectionType, boolean redrawAll) {
        boolean animatePulse = false;
        if (AppContext.keyStates[1] < 0) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = 1;
            }

            animatePulse = true;
        } else if (AppContext.keyStates[2] < 0) {
            ++this.menuIndex;
            if (this.menuIndex > 1) {
                this.menuIndex = 0;
            }

            animatePulse = true;
        } else {
            if (AppContext.keyStates[5] < 0 || AppContext.keyStates[14] < 0) {
                return true;
            }

            if (AppContext.keyStates[13] < 0) {
                this.menuIndex = -1;
                return true;
            }
        }

        this.drawMenu(selectionType, AppContext.gameModes, this.menuIndex, animatePulse || redrawAll);
        return false;
    }

    private int drawScoreBar(byte[] scoreText, int y) {
        return this.drawPulseBar(measureTextWidth(scoreText, 0, 0), y);
    }

    /**
     * Draws a 4-pixel bar centered across 176 pixels and returns its padded width. Example: text
     * 50 wide gives width 56 at x 60.
     */
    private int drawPulseBar(int width, int y) {
        int panelPadding = 6;
        // The palette is walked forward and then backward over a 12-step cycle.
        if (this.animFrame < 6) {
            graphics.setColor(this.palette[this.animFrame]);
        } else {
            // Frames 6-11 map to entries 5 down to 0, so each end color shows twice. The palette
            // needs six entries.
            graphics.setColor(this.palette[11 - this.animFrame]);
        }

        width += panelPadding;
        y += 0;
        graphics.fillRect((176 - width) / 2, y, width, 4);
        // The cycle advances only while both blink flags are set.
        if (AppContext.animating2 && AppContext.animating3) {
            ++this.animFrame;
            this.animFrame %= 12;
        }

        return width;
    }

    /**
     * Multi-tap entry. A key different from the last one (menuValues[1]) appends anycharacter, or
     * replaces the last character once the name holds 8. Repeating the same key steps the last
     * character from anycharacter up to endcharacter, then to the key's digit, then back. Example
     * for key 2 with 'A' to 'C': A, B, C, 2, A. A repeat needs a non-empty name.
     */
    private String cycleLastChar(int letterIndex, String name, char anycharacter, char endcharacter) {
        int nameLength = name.length();
        char newCharacter = (char) (letterIndex + '0');
        String newName;
        if (this.menuValues[1] != letterIndex) {
            if (nameLength < 8) {
                newName = name + anycharacter;
            } else {
                newName = name.substring(0, nameLength - 1) + anycharacter;
            }

            this.menuValues[1] = letterIndex;
        } else if (anycharacter != endcharacter) {
            char finalCharacter = name.charAt(nameLength - 1);
            if (finalCharacter == endcharacter) {
                finalCharacter = newCharacter;
            } else if (finalCharacter == newCharacter) {
                finalCharacter = anycharacter;
            } else {
                ++finalCharacter;
            }

            newName = name.substring(0, nameLength - 1) + finalCharacter;
        } else {
            newName = name;
        }

        // Every press resets deadline to 30 and sets menuValues[0] to 1.
        this.deadline = 30L;
        this.menuValues[0] = 1;
        return newName;
    }

    private void startAnimation(boolean x, boolean y, int amp) {
        this.shakeX = x;
        this.shakeY = y;
        this.animAmplitude = amp;
        this.animFrame2 = 0;
        this.animating = true;
    }

    private void stopAnimation() {
        // translate is relative, so negating the current origin returns it to 0,0 however many
        // shake steps ran.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        this.animFrame2 = -1;
        this.animating = false;
    }

    /**
     * Screen shake lasts up to six frames, and each frame translates the origin again, so offsets
     * accumulate. The amplitude drops by one every third frame; odd frames negate X and even
     * frames negate Y. Example with amplitude 4 on both axes: (-4, 4), then (4, -4), then (-3, 3).
     */
    private void updateAnimation() {
        // The seventh call after startAnimation ends the shake. While no shake is active, every
        // call runs stopAnimation.
        if (this.animating && this.animFrame2 <= 5) {
            ++this.animFrame2;
            int deltaX = 0;
            int deltaY = 0;
            if (this.shakeX) {
                deltaX = this.animAmplitude - this.animFrame2 / 3;
            }

            if (this.shakeY) {
                deltaY = this.animAmplitude - this.animFrame2 / 3;
            }

            if ((this.animFrame2 & 1) == 1) {
                deltaX *= -1;
            } else {
                deltaY *= -1;
            }

            graphics.translate(deltaX, deltaY);
        } else {
            this.stopAnimation();
        }

    }

    private static void initLocale() {
        try {
            String localeTag = System.getProperty("microedition.locale");
            // For a five-character tag such as "de-DE" this keeps "de". A null property or a tag
            // under five characters throws and falls back to EN.
            localeTag = localeTag.substring(localeTag.length() - 5, localeTag.length() - 3);
            localeTag = localeTag.toUpperCase();
            AppContext.setLocale(localeTag);
        } catch (Exception e) {
            AppContext.setLocale("EN");
        }

    }

    private static void setLocale(String localeTag) {
        locale = localeTag;
        // An unmatched code keeps textFiles[0].
        languageCode = textFiles[0];

        for (int index = 0; index < 6; ++index) {
            if (localeTag.compareTo(languageCodes[index]) == 0) {
                languageCode = textFiles[index];
            }
        }

    }

    private void loadTextPack(int packIndex) {
        MBowMIDlet.openResource(languageCode);
        MBowMIDlet.seekEntry(packIndex);

        try {
            // A pack entry starts with a little-endian 16-bit count. Each string follows as a
            // 16-bit length and then its bytes.
            short entryCount = (short) (MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8);
            int index;
            if (AppContext.localizedStrings != null) {
                for (index = 0; index < this.textCount; ++index) {
                    AppContext.localizedStrings[index] = null;
                }

                // The old table is released before the new one is allocated.
                AppContext.localizedStrings = null;
            }

            this.textCount = entryCount;
            if (AppContext.localizedStrings != null) {
                AppContext.localizedStrings = null;
            }

            AppContext.localizedStrings = new byte[this.textCount][];

            for (index = 0; index < this.textCount; ++index) {
                short entryLength = (short) (MBowMIDlet.readByte() & 255 | (MBowMIDlet.readByte() & 255) << 8);
                if (AppContext.localizedStrings[index] != null) {
                    AppContext.localizedStrings[index] = null;
                }

                AppContext.localizedStrings[index] = new byte[entryLength];
                MBowMIDlet.readBytes(AppContext.localizedStrings[index], 0, entryLength);
            }
        } catch (Exception e) {
        }

        // A read failure above is swallowed: strings read so far stay, and later slots stay null.
        System.gc();
    }

    // Packs A-Z as 0-25, digits as 27-36 and everything else as 26 (space).
    private static byte[] encodeName(String name) {
        // Always returns exactly 8 bytes: longer names are cut and shorter ones padded with 26.
        // Example: "AB1" gives 0, 1, 28, then five 26s.
        byte[] data = new byte[8];
        int nameLength = name.length();

        for (int index = 0; index < 8; ++index) {
            if (index < nameLength) {
                char currentCharacter = name.charAt(index);
                byte encodedCharacter;
                if (currentCharacter >= 'A' && currentCharacter <= 'Z') {
                    encodedCharacter = (byte) (currentCharacter - 65);
                } else if (currentCharacter == ' ') {
                    encodedCharacter = 26;
                } else if (currentCharacter >= '0' && currentCharacter <= '9') {
                    encodedCharacter = (byte) (27 + currentCharacter - 48);
                } else {
                    encodedCharacter = 26;
                }

                data[index] = encodedCharacter;
            } else {
                data[index] = 26;
            }
        }

        return data;
    }

    /**
     * Bytes outside 0-37 become spaces, and trim drops padding, so leading or trailing spaces do
     * not survive a round trip. Example: 27 decodes to '0' and 36 to '9'.
     */
    private static String decodeName(byte[] data) {
        String name = new String();
        int dataLength = data.length;

        for (int index = 0; index < 8 && index < dataLength; ++index) {
            byte encodedCharacter = data[index];
            char decodedCharacter;
            if (encodedCharacter >= 0 && encodedCharacter <= 37) {
                if (encodedCharacter >= 0 && encodedCharacter < 26) {
                    decodedCharacter = (char) (65 + encodedCharacter);
                } else if (encodedCharacter == 26) {
                    decodedCharacter = ' ';
                } else {
                    decodedCharacter = (char) (48 + (encodedCharacter - 26 - 1));
                }
            } else {
                decodedCharacter = ' ';
            }

            name = name + decodedCharacter;
        }

        return name.trim();
    }

    /**
     * Saves or loads one 152-byte record in the "MidnightBowling" store, which is created on first
     * open. Layout: 0 language, 1 volume, 2 flag, 3-42 ten big-endian scores, 43-122 ten 8-byte
     * names, 123-132 frameData, 133-140 player name, 141 avatar, 142-145 score, 146-148 tile bits,
     * 149-150 achievement bits, 151 achievement flags. Returns false when nothing usable was read
     * or the store fails.
     */
    private boolean syncRecordStore(boolean save) {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("MidnightBowling", true);
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            byte[] nameBytes;
            int index;
            int dataLength;
            byte[] data;
            int letterIndex;
            if (save) {
                data = new byte[152];
                data[0] = this.languageIndex;
                data[1] = (byte) MBowMIDlet.volume;
                data[2] = (byte) (initialized ? 1 : 0);

                for (letterIndex = 0; letterIndex < 10; ++letterIndex) {
                    data[3 + letterIndex * 4] = (byte) (this.highScores[letterIndex] >>> 24);
                    data[3 + letterIndex * 4 + 1] = (byte) (this.highScores[letterIndex] >>> 16);
                    data[3 + letterIndex * 4 + 2] = (byte) (this.highScores[letterIndex] >>> 8);
                    data[3 + letterIndex * 4 + 3] = (byte) (this.highScores[letterIndex] & 255);
                    nameBytes = AppContext.encodeName(this.highScoreNames[letterIndex]);
                    dataLength = nameBytes.length;

                    for (index = 0; index < 8; ++index) {
                        if (index < dataLength) {
                            data[43 + letterIndex * 8 + index] = nameBytes[index];
                        } else {
                            data[43 + letterIndex * 8 + index] = 26;
                        }
                    }
                }

                for (letterIndex = 0; letterIndex < 10; ++letterIndex) {
                    data[123 + letterIndex] = this.frameData[letterIndex];
                }

                nameBytes = AppContext.encodeName(this.playerName);
                dataLength = nameBytes.length;

                for (index = 0; index < 8; ++index) {
                    if (index < dataLength) {
                        data[133 + index] = nameBytes[index];
                    } else {
                        data[133 + index] = -1;
                    }
                }

                data[141] = (byte) this.avatarIndex;
                letterIndex = 0;

                // Eleven 2-bit values packed into three bytes.
                for (index = 0; index < 11; ++index) {
                    // Example: tileData[0]=1 and tileData[1]=2 pack to 1 | 2<<2 = 9.
                    letterIndex |= (this.tileData[index] & 3) << index * 2;
                }

                data[146] = (byte) (letterIndex & 255);
                data[147] = (byte) (letterIndex >> 8 & 255);
                data[148] = (byte) (letterIndex >> 16 & 255);
                // Stored low byte first, the reverse of the score byte order.
                data[149] = (byte) (AppContext.achievementBits & 255);
                data[150] = (byte) (AppContext.achievementBits >> 8 & 255);
                data[151] = AppContext.achievementFlags;
                // Clamped before writing, so the stored score never exceeds 999999999.
                if (this.score > 999999999) {
                    this.score = 999999999;
                }

                data[142] = (byte) (this.score >>> 24);
                data[143] = (byte) (this.score >>> 16);
                data[144] = (byte) (this.score >>> 8);
                data[145] = (byte) (this.score & 255);
                // Only the first record is ever written; later saves overwrite it.
                if (enumeration.hasNextElement()) {
                    recordStore.setRecord(enumeration.nextRecordId(), data, 0, data.length);
                } else {
                    recordStore.addRecord(data, 0, data.length);
                }
            } else {
                try {
                    // On an empty store nextRecordId throws InvalidRecordIDException, which is
                    // reported as false.
                    data = recordStore.getRecord(enumeration.nextRecordId());
                    // Shorter records are rejected whole, so no field is half-loaded.
                    if (data.length < 152) {
                        return false;
                    }

                    this.languageIndex = data[0];
                    MBowMIDlet.volume = data[1] & 255;
                    initialized = data[2] == 1;

                    for (letterIndex = 0; letterIndex < 10; ++letterIndex) {
                        this.highScores[letterIndex] = (data[3 + letterIndex * 4] & 255) << 24;
                        this.highScores[letterIndex] |= (data[3 + letterIndex * 4 + 1] & 255) << 16;
                        this.highScores[letterIndex] |= (data[3 + letterIndex * 4 + 2] & 255) << 8;
                        this.highScores[letterIndex] |= data[3 + letterIndex * 4 + 3] & 255;
                        nameBytes = new byte[8];

                        for (index = 0; index < 8; ++index) {
                            nameBytes[index] = data[43 + letterIndex * 8 + index];
                        }

                        this.highScoreNames[letterIndex] = AppContext.decodeName(nameBytes);
                    }

                    for (letterIndex = 0; letterIndex < 10; ++letterIndex) {
                        this.frameData[letterIndex] = data[123 + letterIndex];
                    }

                    nameBytes = new byte[8];

                    // Copying stops at the first negative byte; slots after it stay 0.
                    for (index = 0; index < 8 && data[133 + index] >= 0; ++index) {
                        nameBytes[index] = data[133 + index];
                    }

                    this.playerName = AppContext.decodeName(nameBytes);
                    this.avatarIndex = data[141];
                    this.score = (data[142] & 255) << 24;
                    this.score |= (data[143] & 255) << 16;
                    this.score |= (data[144] & 255) << 8;
                    this.score |= data[145] & 255;
                    letterIndex = 0 | ((data[146] & 255) | (data[147] & 255) << 8 | (data[148] & 255) << 16);

                    for (index = 0; index < 11; ++index) {
                        this.tileData[index] = (byte) (letterIndex >> index * 2 & 3);
                    }

                    AppContext.achievementBits = (short) (data[149] & 255);
                    AppContext.achievementBits = (short) (AppContext.achievementBits | (data[150] & 255) << 8);
                    AppContext.achievementFlags = data[151];
                    MBowMIDlet.setVolume(MBowMIDlet.volume);
                    // Re-selects the text pack from the stored index, which must lie within 0-5.
                    AppContext.setLocale(languageCodes[this.languageIndex]);
                } catch (InvalidRecordIDException e) {
                    enumeration.reset();
                    return false;
                }
            }
        } catch (RecordStoreException e) {
            return false;
        }

        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
        }

        System.gc();
        return true;
    }

    /**
     * params sets the width of each filled cell and steps its height. delay and timeScale set the
     * horizontal and vertical spacing between cells. These must be set before the header load,
     * which derives the area size from the spacing.
     */
    private void setAnimation(int animationIndex, int x, int y, int params, int steps, int delay, int timeScale) {
        this.animX = x;
        this.animY = y;
        this.animCellW = params;
        this.accel = steps;
        this.animStepX = delay;
        this.animStepY = timeScale;
        this.loadAnimationHeader(animationIndex);
    }

    /**
     * Reads three little-endian 16-bit header values: frame count, column count and row count.
     * animStepX and animStepY must already be set; for example, 10 columns at step 2 give
     * animWidth 20.
     */
    private void loadAnimationHeader(int headerOffset) {
        this.animPos = 0;
        this.animDone = false;
        this.animDataPos = headerOffset;
        this.actionTimer = this.animData2[this.animDataPos++] & 255;
        this.actionTimer |= (this.animData2[this.animDataPos++] & 255) << 8;
        this.animCols = this.animData2[this.animDataPos++] & 255;
        this.animCols |= (this.animData2[this.animDataPos++] & 255) << 8;
        this.actionCount = this.animData2[this.animDataPos++] & 255;
        this.actionCount |= (this.animData2[this.animDataPos++] & 255) << 8;
        this.animWidth = this.animCols * this.animStepX;
        this.animHeight = this.actionCount * this.animStepY;
    }

    /**
     * Each call consumes one frame from animData2 at animDataPos, so frames must be played in
     * order. Type 1 fills every cell with one palette color. Type 2 paints runs row by row. Type 3
     * jumps ahead and paints single cells, leaving the others as they were. Any other type draws
     * nothing but still counts as a frame.
     */
    private void playAnimationFrame() {
        graphics.setClip(this.animX, this.animY, this.animWidth, this.animHeight);
        int rowIndex;
        int columnIndex;
        int totalCells;
        // Once past the last frame, animPos is stepped back, so the increment below leaves it at
        // the frame count.
        if (this.animPos >= this.actionTimer) {
            this.animDone = true;
            --this.animPos;
        }

        int animationType = this.animData2[this.animDataPos++] & 255;
        switch (animationType) {
            case 1:
                graphics.setColor(this.animColors[this.animData2[this.animDataPos++]]);

                for (rowIndex = 0; rowIndex < this.actionCount; ++rowIndex) {
                    for (columnIndex = 0; columnIndex < this.animCols; ++columnIndex) {
                        graphics.fillRect(this.animX + columnIndex * this.animStepX, this.animY + rowIndex * this.animStepY, this.animCellW, this.accel);
                    }
                }
                break;
            case 2:
                // Run-length data: the top two bits pick the color, the low six give the run length.
                totalCells = (this.animData2[this.animDataPos++] & 255) | (this.animData2[this.animDataPos++] & 255) << 8;
                columnIndex = 0;
                rowIndex = 0;

                while (totalCells-- > 0) {
                    this.animColorIndex = this.animData2[this.animDataPos++] & 255;
                    // Example: byte 133 gives color 2 with a run of 5 cells. A run of 0 paints
                    // nothing.
                    graphics.setColor(this.animColors[this.animColorIndex >> 6]);
                    int packedCount = this.animColorIndex & 63;

                    while (packedCount-- > 0) {
                        graphics.fillRect(this.animX + columnIndex * this.animStepX, this.animY + rowIndex * this.animStepY, this.animCellW, this.accel);
                        ++columnIndex;
                        if (columnIndex >= this.animCols) {
                            columnIndex = 0;
                            ++rowIndex;
                        }
                    }
                }
                break;
            case 3:
                totalCells = (this.animData2[this.animDataPos++] & 255) | (this.animData2[this.animDataPos++] & 255) << 8;
                rowIndex = 0;

                for (columnIndex = 0; totalCells-- > 0; graphics.fillRect(this.animX + columnIndex * this.animStepX, this.animY + rowIndex * this.animStepY, this.animCellW, this.accel)) {
                    this.animColorIndex = this.animData2[this.animDataPos++] & 255;
                    graphics.setColor(this.animColors[this.animColorIndex >> 6]);
                    // The low six bits are a skip from the previous cell, applied before the fill
                    // in the loop header. A skip past the row end wraps at most one row.
                    columnIndex += this.animColorIndex & 63;
                    if (columnIndex >= this.animCols) {
                        columnIndex -= this.animCols;
                        ++rowIndex;
                    }
                }
                break;
            default:
                break;
        }

        ++this.animPos;
        if (this.animPos >= this.actionTimer) {
            this.animDone = true;
        }

    }
}
