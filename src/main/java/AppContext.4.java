import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas holding the menu and game state. Much of that state is static and shared
 * across all instances.
 */
public final class AppContext extends Canvas
        implements Runnable {

    public boolean running;
    public int screenId;
    public int gameMode;
    public byte languageIndex;
    public String playerName;
    public int score;
    public int avatarIndex;
    public short[] shortTable;
    public boolean active;
    public int counter;
    public int[] anchorPoints = { 0, 1700, -18, 1735, 18, 1735, -36, 1770, 0,
            1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54, 1805};
    public String[] names;
    public int[] avatarIds;
    public int currentPlayer;
    public int menuIndex;
    public int[] stageIds;
    public int[][] bonusSets = {
            {
                    10, 36}, {
                    7, 200, 800}, {
                    516, 17, 66}, {
                    138, 292}, {
                    784, 208, 274, 148}
    };
    public long deadline;
    public SpriteAnimation renderer;
    public AnimationData[] sprites;
    public int[] menuValues;
    public int cursorX;
    public int cursorY;
    public int aimX3;
    public int aimY3;
    public int aimValue;
    public int menuResult;
    public static byte[][] texts;
    public static String[] languageCodes = {"DE", "EN", "ES", "FR", "IT", "BR"};
    public static Image[] images = null;
    public static boolean needsRedraw;
    public static boolean frameTick = false;
    public static byte state = 0;
    public static byte returnState = -1;
    public static Graphics graphics = null;
    public static byte[] keyStates = new byte[15];
    private static StartScreen startScreen = null;

    /**
     * Runs one frame of the menu state machine in the static state. A case that breaks out of the
     * switch moves to nextState, while "break update" keeps whatever state the case set itself.
     * Cases 25, 32, 35 and 38 do their setup and then fall through into the next case in the same
     * frame. needsRedraw is cleared at the end unless a case returns early.
     */
    private void updateMenus() {
        update: {
            byte nextState;
            switch (state) {
                case 25:
                    loadLanguage(languageCodes[languageIndex]);
                    loadTexts(2);
                    // Credit entry 2 is replaced with the version from the application descriptor.
                    texts[2] = toBytes(new StringBuffer().append("VER. ")
                            .append(((MIDlet) MBowMIDlet.instance).getAppProperty("MIDlet-Version")).toString());
                    graphics.setClip(0, 0, 176, 204);
                    this.menuValues[3] = 0;
                    state = 26;
                case 26:
                    // scrolling credits
                    if (frameTick) {
                        this.menuValues[3]++;
                    }
                    // A negative key state means the key is down. The credits draw only while key
                    // 13 is up, and pressing it leaves through state 27.
                    if (keyStates[13] >= 0) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        graphics.drawImage(images[4], 88, 204, 33);
                        drawBackdrop();
                        graphics.setColor(16654818);
                        graphics.drawLine(0, 195, 176, 195);
                        drawText(texts[108], 0, 0, 161, 204, 36);
                        graphics.setClip(0, 8, 176, 186);
                        this.menuValues[2] = 0;
                        // The offset rises by one pixel per tick, so the first line starts 12
                        // pixels below the clip bottom at 194. Offset 0 puts it at y 206 and
                        // offset 30 at y 176.
                        this.menuValues[1] = 194 - this.menuValues[3] * 1 + 12;
                        while (this.menuValues[2] < 107) {
                            // y only grows inside this loop, so once a line lands below 206 every
                            // later line would too. Returning here leaves state at 26 and skips
                            // the needsRedraw reset.
                            if (this.menuValues[1] > 206) {
                                return;
                            }
                            switch (0 + this.menuValues[2]) {
                                case 0:
                                case 1:
                                case 2:
                                    this.menuValues[4] = 1;
                                    this.menuValues[5] = 0;
                                    break;
                                // These entries get an extra 12-pixel gap above them. With 107
                                // lines and 20 gaps the list is 127 rows, or 1524 pixels, high.
                                case 3:
                                case 6:
                                case 10:
                                case 12:
                                case 14:
                                case 16:
                                case 22:
                                case 24:
                                case 28:
                                case 35:
                                case 37:
                                case 40:
                                case 58:
                                case 66:
                                case 69:
                                case 71:
                                case 73:
                                case 75:
                                case 77:
                                case 88:
                                    this.menuValues[1] += 12;
                                    this.menuValues[4] = 0;
                                    this.menuValues[5] = 0;
                                    break;
                                default:
                                    this.menuValues[4] = 0;
                                    this.menuValues[5] = 1;
                                    break;
                            }
                            // Lines above -4 are not drawn but still advance y.
                            if (this.menuValues[1] > -4) {
                                drawText(texts[0 + this.menuValues[2]], this.menuValues[5], this.menuValues[4], 88,
                                        this.menuValues[1], 3);
                            }
                            this.menuValues[1] += 12;
                            this.menuValues[2] = this.menuValues[2] + 1;
                        }
                        // After the loop y is just past the last line, at 1730 minus the offset.
                        // It drops below -4 once the offset exceeds 1734, and resetting the offset
                        // then restarts the credits from the bottom.
                        if (this.menuValues[1] < -4) {
                            this.menuValues[3] = 0;
                        }
                        break update;
                    }
                    nextState = 27;
                    break;
                case 27:
                    // The credits loaded text set 2, so set 0 is loaded again before going back to
                    // state 13.
                    loadLanguage(languageCodes[languageIndex]);
                    loadTexts(0);
                    nextState = 13;
                    break;
                case 28: {
                    int key = 0;
                    if (keyStates[1] < 0) {
                        key = 5;
                    } else if (keyStates[3] < 0) {
                        key = 3;
                    } else if (keyStates[5] < 0) {
                        key = 1;
                    } else if (keyStates[4] < 0) {
                        key = 4;
                    } else if (keyStates[2] < 0) {
                        key = 6;
                    } else if (keyStates[14] < 0) {
                        key = 1;
                    } else if (keyStates[13] < 0) {
                        key = 2;
                    }
                    // startScreen must be set before state 28 runs. Keys are checked in this order
                    // of priority, and keys 5 and 14 send the same code.
                    if (startScreen.update(graphics, key)) {
                        freeResources();
                        MBowMIDlet.loadImage("/INIT.pak", 0, 3, 0);
                        MBowMIDlet.loadImage("/INIT.pak", 1, 3, 1);
                        MBowMIDlet.loadImage("/INIT.pak", 2, 3, 2);
                        MBowMIDlet.loadImage("/DATA1.pak", 5, 16, 0);
                        MBowMIDlet.loadImage("/DATA1.pak", 14, 17, 0);
                        MBowMIDlet.loadImage("/DATA1.pak", 10, 18, 0);
                        MBowMIDlet.loadImage("/DATA1.pak", 13, 19, 0);
                        MBowMIDlet.loadImage("/DATA1.pak", 11, 20, 0);
                        MBowMIDlet.loadImage("/DATA1.pak", 3, 21, 0);
                        MBowMIDlet.finishLoading();
                        // Sound slots 0 to 12 all load from the same pack.
                        for (int i = 0; i < 13; i++) {
                            MBowMIDlet.loadSound(i, "/SFX.pak");
                        }
                        nextState = 13;
                        break;
                    }
                    break update;
                }
                case 29:
                    screenId = 15;
                    nextState = 32;
                    break;
                case 30:
                    screenId = 19;
                    nextState = 32;
                    break;
                case 31:
                    screenId = 14;
                    nextState = 32;
                    break;
                case 32:
                    // State is set to 33 directly so later frames skip this setup.
                    state = 33;
                    menuResult = 1;
                    needsRedraw = true;
                case 33:
                    if (needsRedraw) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        runScreen(screenId, true);
                        drawSoftKeys(3);
                    }
                    if (runScreen(screenId, false)) {
                        nextState = 34;
                        break;
                    }
                    break update;
                case 34: {
                    byte target;
                    // menuResult starts at 1 in state 32. A result of 0 or above other than 1 acts
                    // on the screen: 15 reloads the texts and enters 57 with 13 as the return
                    // state, and 19 resets progress and saves. Any other result goes back to
                    // returnState, or to 87 when returnState is 56 or higher.
                    if (menuResult >= 0 && menuResult != 1) {
                        if (screenId == 15) {
                            loadLanguage(languageCodes[languageIndex]);
                            loadTexts(0);
                            menuIndex = 0;
                            returnState = 13;
                            target = 57;
                        } else if (screenId == 19) {
                            resetProgress();
                            saveSettings(true);
                            target = 13;
                        } else {
                            target = -1;
                        }
                    } else {
                        if (returnState >= 56) {
                            nextState = 87;
                            break;
                        }
                        target = returnState;
                    }
                    state = target;
                    menuResult = 0;
                    break update;
                }
                case 35:
                    // mark which avatars are still free
                    for (int i = 0; i < 6; i++) {
                        this.menuValues[i] = 1;
                    }
                    for (int i = 0; i < this.currentPlayer; i++) {
                        this.menuValues[this.avatarIds[i]] = 0;
                    }
                    if (this.avatarIds[this.currentPlayer] == -1) {
                        this.avatarIds[this.currentPlayer] = 0;
                        // gameMode keeps the mode in bits 0-2 and a count in bits 3-4. In mode 2
                        // with count 0, the second player starts on the avatar after the first
                        // player's.
                        if ((gameMode & 7) == 2 && (gameMode & 0x18) >> 3 == 0 && this.currentPlayer == 1) {
                            this.avatarIds[1] = this.avatarIds[0] + 1;
                        } else {
                            // Starting from 0, this stops at the lowest free avatar.
                            for (int i = 1; i < 6 && this.menuValues[this.avatarIds[this.currentPlayer]] == 0; i++) {
                                this.avatarIds[this.currentPlayer] = i;
                            }
                        }
                    }
                    state = 36;
                    needsRedraw = true;
                case 36: {
                    if ((gameMode & 7) == 2 && (gameMode & 0x18) >> 3 > 0
                            || (gameMode & 7) == 2 && (gameMode & 0x18) >> 3 == 0 && this.currentPlayer == 1) {
                        // The six avatars form two rows of three, so up and down move by 3, and
                        // only onto a free avatar.
                        if (keyStates[1] < 0 && this.avatarIds[this.currentPlayer] >= 3
                                && this.menuValues[this.avatarIds[this.currentPlayer] - 3] == 1) {
                            this.avatarIds[this.currentPlayer] = this.avatarIds[this.currentPlayer] - 3;
                            needsRedraw = true;
                        } else if (keyStates[2] < 0 && this.avatarIds[this.currentPlayer] < 3
                                && this.menuValues[this.avatarIds[this.currentPlayer] + 3] == 1) {
                            this.avatarIds[this.currentPlayer] = this.avatarIds[this.currentPlayer] + 3;
                            needsRedraw = true;
                        } else if (keyStates[3] < 0) {
                            // Left and right wrap around all six and skip taken avatars. The loop
                            // ends at the latest on the avatar it started from, which is never
                            // marked taken.
                            do {
                                this.avatarIds[this.currentPlayer]--;
                                if (this.avatarIds[this.currentPlayer] < 0) {
                                    this.avatarIds[this.currentPlayer] = 5;
                                }
                            } while (this.menuValues[this.avatarIds[this.currentPlayer]] == 0);
                            needsRedraw = true;
                        } else if (keyStates[4] < 0) {
                            do {
                                this.avatarIds[this.currentPlayer]++;
                                this.avatarIds[this.currentPlayer] %= 6;
                            } while (this.menuValues[this.avatarIds[this.currentPlayer]] == 0);
                            needsRedraw = true;
                        }
                    } else if (keyStates[3] < 0) {
                        this.avatarIds[this.currentPlayer] = 0;
                        needsRedraw = true;
                    } else if (keyStates[4] < 0) {
                        this.avatarIds[this.currentPlayer] = 1;
                        needsRedraw = true;
                    }
                    if (needsRedraw) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        graphics.drawImage(images[4], 88, 204, 33);
                        drawSoftKeys(3);
                        drawHeader();
                        int titleIndex;
                        if ((gameMode & 7) == 2) {
                            if ((gameMode & 0x18) >> 3 != 0) {
                                titleIndex = 66 + this.currentPlayer;
                            } else if (this.currentPlayer != 0) {
                                titleIndex = 70;
                            } else {
                                titleIndex = 65;
                            }
                        } else {
                            titleIndex = 65;
                        }
                        drawText(texts[titleIndex], 1, 0, 88, 48, 17);
                        if ((gameMode & 7) == 0) {
                            drawString(new StringBuffer().append(toText(texts[110])).append(formatNumber(score)).toString(),
                                    0, 1, 88, 177, 33);
                        }
                        if ((gameMode & 7) == 2 && (gameMode & 0x18) >> 3 > 0
                                || (gameMode & 7) == 2 && (gameMode & 0x18) >> 3 == 0 && this.currentPlayer == 1) {
                            for (int i = 0; i < 6; i++) {
                                if (this.menuValues[i] != 0) {
                                    // Cell i sits at x = 35 + (i % 3) * 38 and y = 60 + (i / 3) *
                                    // 46, so avatar 4 is drawn at 73, 106. Its label goes 15
                                    // pixels right of and 32 pixels below the cell corner.
                                    renderer.animate(i % 3 * 38 + 88 - 45 - 8, 60 + i / 3 * 46, sprites[5], 14, 0 + i, 0);
                                    graphics.setColor(16777215);
                                    graphics.drawRect(i % 3 * 38 + 88 - 45 - 8, 60 + i / 3 * 46, 30, 30);
                                    if (i == this.avatarIds[this.currentPlayer]) {
                                        int labelIndex = (gameMode & 0x18) >> 3 > 0 ? 74 + this.currentPlayer : 72;
                                        drawText(texts[labelIndex], 1, 0, i % 3 * 38 + 15 + 88 - 45 - 8, 92 + i / 3 * 46, 17);
                                    }
                                }
                            }
                        } else {
                            // Other modes offer only avatars 0 and 1. Their labels at 65 and 111
                            // sit 15 pixels right of each 30-pixel box.
                            renderer.animate(50, 60, sprites[5], 14, 0, 0);
                            graphics.setColor(16777215);
                            graphics.drawRect(50, 60, 30, 30);
                            renderer.animate(96, 60, sprites[5], 14, 1, 0);
                            graphics.setColor(16777215);
                            graphics.drawRect(96, 60, 30, 30);
                            int labelIndex;
                            if ((gameMode & 7) == 0) {
                                labelIndex = 78 + this.avatarIds[0];
                            } else {
                                labelIndex = 74 + this.currentPlayer;
                            }
                            if (this.avatarIds[this.currentPlayer] == 0) {
                                drawText(texts[labelIndex], 1, 0, 65, 92, 17);
                            } else {
                                drawText(texts[labelIndex], 1, 0, 111, 92, 17);
                            }
                        }
                        needsRedraw = false;
                    }
                    // Confirming needs key 5 or 14. Backing out on key 13 resets this player's
                    // avatar to -1, so state 35 picks a default again.
                    if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                        if (keyStates[13] < 0) {
                            state = 37;
                            menuResult = -1;
                            this.avatarIds[this.currentPlayer] = -1;
                        }
                        break update;
                    }
                    menuResult = 0;
                    nextState = 37;
                    break;
                }
                case 37:
                    // A menuResult of -1 marks backing out of the avatar screen. In mode 2 this
                    // steps back to the previous player and clears that player's name.
                    if (menuResult == -1) {
                        menuResult = 0;
                        switch (gameMode & 7) {
                            case 1:
                                nextState = 47;
                                break;
                            case 2:
                                if (this.currentPlayer > 0) {
                                    this.currentPlayer--;
                                    this.names[this.currentPlayer] = null;
                                    this.names[this.currentPlayer] = null;
                                    nextState = 35;
                                    break;
                                }
                                nextState = 53;
                                break;
                            default:
                                nextState = 13;
                                break;
                        }
                        break;
                    }
                    switch (gameMode & 7) {
                        case 0:
                            state = 56;
                            this.stageIds[0] = 5;
                            break update;
                        case 1:
                            nextState = 38;
                            break;
                        case 2: {
                            state = 38;
                            if (this.currentPlayer == 0) {
                                this.stageIds[0] = MBowMIDlet.randomRange(0, 11);
                            } else {
                                // Later players get stages offset from the first player's by their
                                // index, upward while the first stage is below the limit and
                                // downward otherwise. With count 2 the limit is 7: stage 3 gives 4
                                // and 5, and stage 8 gives 7 and 6.
                                this.stageIds[this.currentPlayer] = this.stageIds[0] < 10 - (((gameMode & 0x18) >> 3) + 1)
                                        ? this.stageIds[0] + this.currentPlayer
                                        : this.stageIds[0] - this.currentPlayer;
                            }
                            // In mode 2 with count 0, the second player skips name entry.
                            if ((gameMode & 0x18) >> 3 == 0 && this.currentPlayer == 1) {
                                nextState = 41;
                                break;
                            }
                            break update;
                        }
                        default:
                            nextState = 13;
                            break;
                    }
                    break;
                case 38:
                    drawText(texts[71], 1, 0, 88, 128, 33);
                    configureInput(80, true);
                    if (this.names[this.currentPlayer] == null) {
                        // The default name is text 73 followed by the player number counted from
                        // 1.
                        this.names[this.currentPlayer] = new StringBuffer().append(toText(texts[73]))
                                .append(this.currentPlayer + 1).toString();
                        this.menuValues[1] = -1;
                        this.menuValues[0] = 0;
                    }
                    deadline = 30L;
                    state = 39;
                    needsRedraw = true;
                case 39: {
                    // name entry
                    if (needsRedraw) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        graphics.drawImage(images[4], 88, 204, 33);
                        drawSoftKeys(3);
                        drawHeader();
                        renderer.animate(73, 60, sprites[5], 14, 0 + this.avatarIds[this.currentPlayer], 0);
                        graphics.setColor(16777215);
                        graphics.drawRect(73, 60, 30, 30);
                    }
                    // While menuValues[0] is 1 the cursor stays under the last letter. After 30
                    // ticks the flag clears and the cursor moves past it. deadline serves as that
                    // tick counter here.
                    if (frameTick && this.menuValues[0] == 1 && deadline-- <= 0L) {
                        this.menuValues[1] = -1;
                        deadline = 30L;
                        this.menuValues[0] = 0;
                    }
                    if (keyStates[11] < 0) {
                        this.menuValues[0] = 0;
                        String shortened = "";
                        int length;
                        if ((length = this.names[this.currentPlayer].length()) > 0) {
                            shortened = this.names[this.currentPlayer].substring(0, length - 1);
                        }
                        this.names[this.currentPlayer] = null;
                        System.gc();
                        this.names[this.currentPlayer] = shortened;
                        // If the name was already empty the method returns here. That skips the
                        // remaining key handling and the needsRedraw reset.
                        if (--length < 0) {
                            return;
                        }
                        this.menuValues[1] = -1;
                    } else if (keyStates[12] < 0) {
                        int length = this.names[this.currentPlayer].length();
                        // Names hold at most 8 characters. A space is added only when no letter is
                        // pending.
                        if (this.menuValues[0] != 1 && length < 8) {
                            this.names[this.currentPlayer] = new StringBuffer().append(this.names[this.currentPlayer])
                                    .append(" ").toString();
                            this.menuValues[1] = -1;
                        }
                        this.menuValues[1] = -1;
                        this.menuValues[0] = 0;
                    }
                    // multi-tap keypad letters
                    if (keyStates[6] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(0, this.names[this.currentPlayer], '0', '0');
                    } else if (keyStates[7] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(1, this.names[this.currentPlayer], '1', '1');
                    } else if (keyStates[1] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(2, this.names[this.currentPlayer], 'A', 'C');
                    } else if (keyStates[8] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(3, this.names[this.currentPlayer], 'D', 'F');
                    } else if (keyStates[3] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(4, this.names[this.currentPlayer], 'G', 'I');
                    } else if (keyStates[5] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(5, this.names[this.currentPlayer], 'J', 'L');
                    } else if (keyStates[4] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(6, this.names[this.currentPlayer], 'M', 'O');
                    } else if (keyStates[9] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(7, this.names[this.currentPlayer], 'P', 'S');
                    } else if (keyStates[2] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(8, this.names[this.currentPlayer], 'T', 'V');
                    } else if (keyStates[10] < 0) {
                        this.names[this.currentPlayer] = this.typeKey(9, this.names[this.currentPlayer], 'W', 'Z');
                    }
                    if (keyStates[14] < 0) {
                        nextState = 40;
                        break;
                    }
                    if (keyStates[13] < 0) {
                        this.names[this.currentPlayer] = null;
                        this.names[this.currentPlayer] = null;
                        nextState = 35;
                        break;
                    }
                    if (frameTick) {
                        graphics.setColor(0);
                        graphics.fillRect(61, 130, 54, 14);
                        graphics.setColor(16777215);
                        graphics.drawRect(61, 130, 54, 14);
                        int length = this.names[this.currentPlayer].length();
                        for (int i = 0; i < length; i++) {
                            // Each character is drawn on its own at a 6-pixel pitch, so 8
                            // characters fit the 54-pixel box that starts at 61.
                            drawString(new StringBuffer().append(this.names[this.currentPlayer].charAt(i)).append("").toString(),
                                    1, 0, (i + 1) * 6 + 61, 142, 33);
                        }
                        // With 3 letters the cursor sits at x 85, after the last letter. While a
                        // letter is pending it sits at 79, under the third letter. At 8 letters
                        // there is no room for a ninth, so it stays under the last one.
                        if (this.menuValues[0] != 1 && length != 8) {
                            drawString("_", 1, 0, (length + 1) * 6 + 61, 144, 33);
                        } else {
                            drawString("_", 1, 0, length * 6 + 61, 144, 33);
                        }
                        drawSoftKeys(7);
                    }
                    break update;
                }
                case 40:
                    System.gc();
                    this.names[this.currentPlayer] = this.names[this.currentPlayer].trim();
                    if (this.names[this.currentPlayer] == null || this.names[this.currentPlayer] == " "
                            || this.names[this.currentPlayer].length() == 0) {
                        this.names[this.currentPlayer] = new StringBuffer().append(toText(texts[73]))
                                .append(this.currentPlayer + 1).toString();
                    }
                    // Mode 2 takes players 0 through the count, or players 0 and 1 when the count
                    // is 0. Each player goes back through avatar selection.
                    if ((gameMode & 7) == 2 && (this.currentPlayer < (gameMode & 0x18) >> 3
                            || this.currentPlayer == 0 && (gameMode & 0x18) >> 3 == 0)) {
                        this.currentPlayer++;
                        nextState = 35;
                        break;
                    }
                    // This compares the whole gameMode, so mode 1 with count bits set goes on to
                    // 56.
                    if (gameMode == 1) {
                        playerName = this.names[0];
                        avatarIndex = this.avatarIds[0];
                        saveSettings(true);
                        nextState = 50;
                        break;
                    }
                    nextState = 56;
                    break;
                default:
                    break update;
            }
            state = nextState;
        }
        needsRedraw = false;
    }
}
