import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppContext extends Canvas implements Runnable {
    public boolean active;
    public int counter;
    public int state;
    public byte option;
    public int[] highScores;
    public String[] highScoreNames;
    public byte[] frameData;
    public byte[] tileData;
    public String message;
    public int score;
    public int credits;
    public short[] tableData;
    public int variant;
    public int tick;
    public int elapsed;
    /**
     * One bit per pair in pinLayout; 1023 sets all ten.
     */
    public int lockMask = 1023;
    public int activeMask;
    /**
     * Ten x, y pairs.
     */
    public int[] pinLayout = {0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805,
            54, 1805};
    public int[] positions;
    public int[] bulletCounts;
    public int[] velocities;
    public int[] cooldowns;
    public String[] names;
    public int[] avatarIds;
    public int currentPlayer;
    public int attempt;
    public byte difficulty2;
    public short[] backgroundTiles;
    /**
     * Rows by tick (0 to 3) and columns by tier (0 to 2), summed into boardWidth in case 83.
     */
    public short[][] damageTable = {{500, 800, 1200}, {750, 1250, 1500}, {1000, 1500, 2000}, {1250, 1750, 2500}};
    public int[][][] animFrames = {{{46, 42, 43}, {17, 18, 19}, {72, 73}, {2, 3, 4, 5}, {22, 23, 24}},
            {{0, 1}, {74, 75}, {11, 13}, {2, 3}, {47, 48}}};
    public int[][] paramTable = {{10, 36}, {7, 200, 800}, {516, 17, 66}, {138, 292}, {784, 208, 274, 148}};
    public boolean finished;
    public long deadline;
    public long deadlineTime;
    public SpriteRenderer renderer;
    public Sprite[] sprites;
    public int[] menuValues;
    public byte[][] resourceData;
    public int cursorX;
    public int cursorY;
    public int timer;
    public int step;
    public int aimX3;
    public int aimY3;
    public boolean autoPlay;
    public int targetX;
    public int zoom;
    public int[] bonusLeft = new int[4];
    public int[] bonusTimes = new int[4];
    /**
     * Per-player scores for up to four players, compared as unsigned 16-bit values.
     */
    public static char[] charBuffer = new char[4];
    public int bonusPoints;
    public int bonusKind;
    public int boardWidth;
    public int boardHeight;
    public int bonus;
    /**
     * Up to four localized string ids, shown one after another on the result screen.
     */
    public int[] eventQueue = new int[4];
    public int eventCount;
    /**
     * Indexed by avatarIds[1] - 1, with 0 mapped to the first entry.
     */
    private static final int[] cashPrizes = {8000, 25000, 35000, 45000, 80000};
    private static short achievementBits;
    public int choice;
    public int dialogState = -1;
    public int lastResult = -1;
    public boolean doubleUp = false;
    /**
     * Stakes by choice; choices from 3 up share the last entry.
     */
    public int[] prices = {4000, 2500, 3000, 1500};
    public int offsetX = 0;
    public int offsetY = -10;
    public int panelY = 204;
    public int lastRoll = 0;
    public int menuIndex;
    public static byte[][] localizedStrings;
    public static Image[] images = null;
    public boolean autoAdvance;
    public static boolean needsRedraw;
    public boolean gameOver2;
    public static boolean animating2 = false;
    public static int frameCounter = 0;
    public static boolean animating3 = true;
    public static byte state2 = 0;
    public static byte returnState = -1;
    public static long now;
    public static Graphics graphics = null;
    /**
     * A negative entry counts as a press here: index 14 leaves for state 87 and index 5 confirms.
     */
    public static byte[] keyStates = new byte[15];

    /** Advances the game loop through the states 81 to 86. */
    private void runStateMachine3() {
        // Cases 81, 83 and 85 run once as setup and fall through into the per-frame cases 82, 84
        // and 86. State bits used here: 0-2 mode, 3-4 highest player index, 8-11 sub-index, 12-15
        // record selector.
        switch (state2) {
            case 81:
                menuValues[3] = 0;
                activeMask = lockMask;
                configureLevel(1);
                offsetX = 0;
                offsetY = 44;
                // Halves and negates, e.g. 40 becomes -20.
                cursorX = -(cursorX / 2);
                cursorY = -60;
                renderer.data = sprites[2];
                renderer.setFrame(1);
                menuValues[0] = renderer.getLength();
                aimX3 = 1;
                aimY3 = 0;
                panelY = 204;
                zoom = 0;
                // Multiplying before dividing truncates once: 5 becomes 10 and then 3, where
                // dividing first would give 2. velocities[1] is cut to a third.
                velocities[0] *= 2;
                velocities[0] /= 3;
                velocities[1] /= 3;
                // Only when all ten bits are set does positions[0] get a random offset from
                // randomRange(-3, 4), shifted left by 6 (scaled by 64).
                if ((lockMask & 1023) == 1023) {
                    positions[0] += (MBowMIDlet.randomRange(-3, 4) << 6);
                }
                stopAnimation();
                needsRedraw = true;
                for (int b = 0; b < 10; b++) {
                    cooldowns[b] = 0;
                }
                deadline = now + 3500;
                state2 = 82;
                positions[2] = 0;
                // falls through
            case 82:
                // Jumps to state 87 and records the current state in returnState so play can
                // resume here.
                if (keyStates[14] < 0 || gameOver2) {
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                if (needsRedraw) {
                    drawTopBorder();
                    setAnimation2(variant == 0 ? 48 : 54, 10, images[15].getHeight() / 2 - 26, 2, 1, 2, 2);
                    drawOverlay();
                }
                if (autoPlay && currentPlayer == 1 && ((state & 7) == 1
                        || ((state & 7) == 2 && ((state & 24) >> 3) == 0))) {
                    boolean moving;
                    do {
                        animating2 = true;
                        needsRedraw = true;
                        moving = updateSprites(0, true);
                    } while ((bulletCounts[0] >> 8 & 0xff) != 8 || !moving);
                    state2 = 83;
                    // Clears bit i-1 for each of the ten entries whose second byte is nonzero.
                    // Later tests of lockMask == 0 mean all ten had a nonzero second byte.
                    for (int i = 10; i > 0; i--)
                        if (((bulletCounts[i] >> 8) & 0xff) != 0) {
                            lockMask &= ~(1 << (i - 1));
                        }
                } else if (animating2) {
                    needsRedraw = true;
                    // Cycles through 0, 1 and 2 as the first argument to updateSprites.
                    menuValues[3]++;
                    if (menuValues[3] > 2) {
                        menuValues[3] = 0;
                    }
                    boolean moving = updateSprites(menuValues[3], false);
                    // Ends the roll only when the second byte of bulletCounts[0] is 8, and then
                    // only if the 3.5 s deadline from case 81 has passed or updateSprites returned
                    // true.
                    if ((bulletCounts[0] >> 8 & 0xff) == 8 && (now > deadline || moving)) {
                        state2 = 83;
                        for (int i = 10; i > 0; i--) {
                            if (((bulletCounts[i] >> 8) & 0xff) != 0) {
                                lockMask &= ~(1 << (i - 1));
                            }
                        }
                    }
                }
                if (needsRedraw) {
                    graphics.setClip(0, images[15].getHeight(), 176, 204);
                    // When zoom is 1, the background clear is skipped for exactly one frame and
                    // zoom moves to 2.
                    if (zoom == 1) {
                        zoom = 2;
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204); // draw background
                    }
                    drawScaledStrip(cursorX, cursorY, 1);
                    sortEntries(0, 10);
                    aimY3 += 2;
                    // aimY3 steps by 2 and wraps at the frame length read in case 81.
                    if (aimY3 >= menuValues[0]) {
                        aimY3 = 0;
                    }
                    aimX3 = 1;
                    drawEntitiesHighlighted(true, -1, -1);
                    renderer.animate(8, 194, sprites[1], 10, 15, 0);
                }
                break;
            case 83:
                lastResult = -1;
                boardWidth = 0;
                menuValues[7] = 0;
                menuValues[8] = 0;
                if ((state & 7) == 4) {
                    if (lockMask != 0) {
                        MBowMIDlet.playSound(13, 1, 80, 0);
                        bonus = 0;
                        eventCount = 0;
                        bonusPoints = 0;
                        bonusKind = variant == 0 ? 48 : 54;
                        boardHeight = 218;
                    } else {
                        MBowMIDlet.playSound(12, 1, 80, 0);
                        bonus = 1;
                        bonusPoints = 10;
                        eventCount = 0;
                        // Slot for this sub-index is 2 + sub * 2, e.g. sub 1 gives 4.
                        int playerBase = (((state & 3840) >> 8) * 2) + 2;
                        // A tier z is paid only once. frameData[playerBase] holds 4 plus the best
                        // tier already reached (stored in case 85), so the loop starts just above
                        // it and stops at 2 - elapsed. Example: stored 4, elapsed 0, tick 0 pays
                        // damageTable[0][1] + damageTable[0][2] = 800 + 1200 = 2000 and queues
                        // string ids 225 and 224. A stored value below 4 starts at tier 0, and 6
                        // queues nothing.
                        for (int z = Math.max(0, (frameData[playerBase] - 4) + 1); z <= 2 - elapsed; z++) {
                            boardWidth += damageTable[tick][z];
                            eventQueue[eventCount++] = 226 - z;
                        }
                        credits += boardWidth;
                        bonusKind = 18;
                        boardHeight = 222;
                    }
                } else if (((state & 7) == 3) && ((state & 3840) >> 8) != 2) {
                    if (lockMask != 0) {
                        MBowMIDlet.playSound(13, 1, 80, 0);
                        bonus = 0;
                        eventCount = 0;
                        bonusPoints = 0;
                        bonusKind = variant == 0 ? 48 : 54;
                        boardHeight = 218;
                    } else {
                        MBowMIDlet.playSound(12, 1, 80, 0);
                        bonus = 1;
                        boardWidth = 0;
                        if (((state & 3840) >> 8) == 0 || ((state & 3840) >> 8) == 3) {
                            // backgroundTiles is read as records of six shorts. The record number
                            // comes from animFrames[sub 0 ? 0 : 1][attempt][bits 12-15 of state].
                            // Field 3 is the string id queued here, and field 5 selects the card
                            // pair variant when drawing. Only sub-indices 0 and 3 have records,
                            // and attempt must be 0 to 4.
                            int o = backgroundTiles[animFrames[(((state & 3840) >> 8) == 0 ? 0 : 1)][(int) attempt][(state & 61440) >> 12] * 6 + 3];
                            eventQueue[0] = o;
                            eventCount = 1;
                        } else {
                            eventCount = 0;
                        }
                        bonusKind = 18;
                        boardHeight = 222;
                    }
                } else {
                    scoreRoll(currentPlayer, difficulty2, activeMask, lockMask);
                    if (bonus == 0) {
                        MBowMIDlet.playSound(13, 1, 100, 0);
                    } else if (bonus == 2) {
                        MBowMIDlet.playSound(12, 1, 100, 0);
                    }
                    if (bonusKind < 0) {
                        bonusKind = variant == 0 ? 48 : 54;
                    }
                    lastRoll += eventCount;
                    if (currentPlayer == 0 && ((state & 7) == 1 || (state & 7) == 0
                            || ((state & 7) == 2 && ((state & 24) >> 3) == 0))) {
                        credits += boardWidth;
                        if (dialogState >= 0) {
                            dialogState++;
                            // For the side bet, choice 1 is settled on this roll and won only with
                            // bonusPoints 10. Choice 2 is lost by any roll without 10 and won by a
                            // 10 when dialogState reaches 3. Choice 3 and up is won only when
                            // lockMask is 0.
                            if (choice == 1) {
                                lastResult = bonusPoints == 10 ? 1 : 0;
                            } else if (choice == 2) {
                                if (bonusPoints == 10) {
                                    if (dialogState == 3) {
                                        lastResult = 1;
                                    }
                                } else {
                                    lastResult = 0;
                                }
                            } else if (choice >= 3) {
                                lastResult = lockMask == 0 ? 1 : 0;
                            }
                            if (lastResult == 1) {
                                // The prices index clamps at 3, so choice 5 settles for 1500. A
                                // lastResult of -1 leaves credits unchanged.
                                credits += prices[(choice < 3 ? choice : 3)];
                            } else if (lastResult == 0) {
                                credits -= prices[(choice < 3 ? choice : 3)];
                            }
                        }
                    }
                }
                // With sub-index 2 and bits still set in lockMask, an odd bonusLeft[0] sends play
                // straight back to state 64 with attempt set to half of it (7 gives 3), skipping
                // the result screen. An even value counts as a loss.
                if ((state & 7) == 3 && ((state & 3840) >> 8) == 2 && lockMask != 0) {
                    if ((bonusLeft[0] & 1) == 1) {
                        difficulty2 = (byte) bonusLeft[0];
                        attempt = (difficulty2 / 2);
                        state2 = 64;
                        break;
                    } else {
                        bonus = 0;
                    }
                }
                menuValues[5] = 0;
                menuValues[8] = 0;
                needsRedraw = true;
                setTrack(12, false);
                deadline = now + 1000;
                // The result screen lasts at least 2 s, one second per queued message, so 3
                // messages give 3000 ms. deadline paces the message rotation.
                deadlineTime = now + Math.max(2, eventCount) * 1000;
                state2 = 84;
                if ((achievementBits & 16384) == 0) {
                    // While bit 14 of achievementBits is clear, the first roll in modes 0 and 1
                    // that queues messages stretches the screen to 10 s. lastRoll equal to
                    // eventCount means nothing was queued before. The same test shows text 180
                    // below.
                    if (lastRoll == eventCount && lastRoll > 0 && (((state & 7) == 0) || (state & 7) == 1)) {
                        deadlineTime = now + 10000;
                    }
                }
                // falls through
            case 84:
                if (keyStates[14] < 0 || gameOver2) {
                    returnState = state2;
                    state2 = 87;
                    // This is the only place in this method that sets autoAdvance. After it, case
                    // 84 may advance on its own once all messages have shown and deadlineTime has
                    // passed.
                    autoAdvance = true;
                    return;
                }
                if (keyStates[5] < 0 || (menuValues[8] == 1 && (now > deadlineTime) && autoAdvance)) {
                    if ((state & 7) == 4) {
                        if (bonusPoints != 0) {
                            state2 = 85;
                            bonus = 1;
                        } else {
                            // Mode 4 allows three attempts. elapsed counts misses from 0 to 2, and
                            // the third miss ends with bonus 0.
                            elapsed++;
                            if (elapsed >= 3) {
                                state2 = 85;
                                bonus = 0;
                            } else {
                                state2 = 64;
                            }
                        }
                    } else if ((state & 7) == 3) {
                        // The first confirmation after a win below attempt 4 shows the card pair
                        // for 3 s instead of advancing. The next confirmation moves on.
                        if (menuValues[7] == 0 && bonus > 0 && attempt < 4) {
                            menuValues[7] = 1;
                            needsRedraw = true;
                            bonusKind = variant == 0 ? 48 : 54;
                            deadlineTime = now + 3000;
                        } else if (bonus == 0) {
                            state2 = 85;
                            break;
                        } else {
                            if (((state & 3840) >> 8) != 2) {
                                // bonusLeft[0] grows by 2 per round, so attempt = bonusLeft[0] / 2
                                // counts rounds and 5 ends the sequence.
                                bonusLeft[0] += 2;
                            }
                            difficulty2 = (byte) bonusLeft[0];
                            attempt = (difficulty2 / 2);
                            if (attempt == 5) {
                                if (((state & 3840) >> 8) == 2) {
                                    bonus = bonusTimes[0] >= 1 ? 1 : 0;
                                } else {
                                    bonus = 1;
                                }
                                state2 = 85;
                                break;
                            } else {
                                chooseSymbol((state & 3840) >> 8, attempt);
                                state2 = 64;
                            }
                        }
                    } else {
                        state2 = 64;
                    }
                }
                if (needsRedraw) {
                    if (((state & 7) == 4) && positions[1] < 105600) {
                        graphics.setClip(0, 0, 176, 204);        // set clip
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        drawScaledStrip(cursorX, cursorY, 1);
                        drawPlayfield(true);
                        drawBars(true);
                        drawStatusBar();
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(10031513);
                        graphics.fillRect(0, 95, 176, 15);
                        drawTextBytes(localizedStrings[218], 2, 3, 88, 102, 17);
                    } else {
                        setAnimation2(bonusKind, 10, (images[15].getHeight() / 2) - 26, 2, 1, 2, 2);
                        drawTopBorder();
                        graphics.setClip(0, images[15].getHeight(), 176, 204 - images[15].getHeight());
                        graphics.setColor(0);
                        graphics.fillRect(0, images[15].getHeight(), 176, 204 - images[15].getHeight());

                        drawScaledStrip(cursorX, cursorY, 1);
                        drawEntitiesHighlighted(true, -1, -1);
                        if (boardHeight >= 0 && menuValues[7] == 0) {
                            graphics.setColor(10031513);
                            graphics.fillRect(0, 95, 176, 15);
                            // These string ids, a full bonus of 10, and modes 3 and 4 show the
                            // message alone. Other ids get " +" and the bonus points appended.
                            if (boardHeight == 218 || boardHeight == 221 || boardHeight == 220 || boardHeight == 219
                                    || boardHeight == 223 || bonusPoints == 10 || (state & 7) == 3 || (state & 7) == 4) {
                                drawTextBytes(localizedStrings[boardHeight], 2, 3, 88, 102, 17);
                            } else {
                                drawText(bytesToString(localizedStrings[boardHeight]) + " +" + bonusPoints, 2, 3, 88, 102, 17);
                            }
                        } else if (bonusPoints > 0 && ((state & 7) != 3 || (difficulty2 & 1) != 1)) {
                            graphics.setColor(10031513);
                            graphics.fillRect(0, 95, 176, 15);
                            drawText("+" + bonusPoints, 2, 3, 88, 102, 17);
                        }
                        if (((state & 7) == 3) && menuValues[7] > 0 && (bonus >= 1)) {
                            graphics.setClip(0, 0, 176, 204);
                            if (((state & 3840) >> 8) == 0 || ((state & 3840) >> 8) == 3) {
                                int o = animFrames[(((state & 3840) >> 8) == 0 ? 0 : 1)][(int) attempt][(state & 61440) >> 12] * 6;
                                // q is 0 when field 5 of the record is 4, otherwise 1.
                                int q = backgroundTiles[o + 5] == 4 ? 0 : 1;
                                drawCardPair((state & 3840) >> 8, backgroundTiles[o + 3], q, false);
                            } else if (((state & 3840) >> 8) == 2) {
                                int r;
                                if (attempt == 3) {
                                    r = bonusTimes[0] == 0 ? 2 : 3;
                                } else {
                                    r = bonusTimes[0] > 0 ? 1 : 0;
                                }
                                drawCardPair((state & 3840) >> 8, -1, r, false);
                            } else {
                                int r = MBowMIDlet.randomRange(0, 2);
                                drawCardPair((state & 3840) >> 8, -1, r, false);
                            }
                        } else if ((achievementBits & 16384) == 0) {
                            if (lastRoll == eventCount && lastRoll > 0 && (((state & 7) == 0) || (state & 7) == 1)) {
                                showTextById(180, 1, 6, true);
                            }
                        }
                        renderer.animate(8, 194, sprites[1], 10, 15, 0);
                    }
                }
                if (animating2 && (((state & 7) != 4) || positions[1] >= 105600)) {
                    drawOverlay();
                }
                if (eventCount != 0) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 164, 176, 25);
                    // The message line blinks on bit 2 of frameCounter: four frames in one style,
                    // then four in the other.
                    boolean showCash = (frameCounter & 4) == 0;
                    boolean showBonus = showCash;
                    if (boardWidth > 0 && currentPlayer == 0 && ((state & 7) == 1 || (state & 7) == 4 || (state & 7) == 0
                            || ((state & 7) == 2 && ((state & 24) >> 3) == 0))) {
                        drawTextBytes(localizedStrings[eventQueue[menuValues[5]]], 0, showCash ? 1 : 0, 88, 176, 3);
                    } else {
                        drawTextBytes(localizedStrings[eventQueue[menuValues[5]]], 0, showBonus ? 1 : 0, 88, 176, 3);
                    }
                    // With several messages, each shows for 1 s. After the last one the index
                    // wraps and menuValues[8] = 1 allows auto advance. A single message sets it at
                    // once.
                    if (eventCount > 1) {
                        if (now > deadline) {
                            menuValues[5]++;
                            if (menuValues[5] >= eventCount) {
                                menuValues[5] = 0;
                                menuValues[8] = 1;
                            }
                            deadline = now + 1000;
                            drawTextBytes(localizedStrings[230], 0, showBonus ? 1 : 0, 88, 176, 3);
                        }
                    } else {
                        menuValues[8] = 1;
                    }
                    if (boardWidth > 0 && currentPlayer == 0 && ((state & 7) == 1 || (state & 7) == 4 || (state & 7) == 0
                            || ((state & 7) == 2 && ((state & 24) >> 3) == 0))) {
                        renderer.animate(4, 176, sprites[1], 10, 21, 0);
                        renderer.animate(156, 176, sprites[1], 10, 21, 0);
                        drawText(formatIndex(boardWidth), 0, showCash ? 1 : 0, 88, 186, 3);
                    }
                } else {
                    menuValues[8] = 1;
                }
                break;
            case 85:
                menuValues[3] = 10;
                menuValues[4] = 0;
                graphics.setClip(0, 0, 176, 204);        // set clip
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 204);
                configureLevel(0);
                cursorX = 0;
                cursorY = 0;
                panelY = 204 - 10;
                offsetX = 0;
                offsetY = -10;
                if ((state & 7) == 1) {
                    if (bonus == 1) {
                        int c;
                        // Slot for the opponent: avatarIds[1] of 0 or 1 uses 1, otherwise
                        // (avatarIds[1] - 1) * 2 + 1, e.g. 3 gives 5.
                        int i6 = (avatarIds[1] >= 2) ? (avatarIds[1] - 1) * 2 + 1 : 1;
                        // The cash prize is paid only the first time the slot reaches 4, and
                        // menuValues[8] = 0 then shows the prize line in case 86. cashPrizes has
                        // five entries, so avatarIds[1] must be at most 5.
                        if (frameData[i6] < 4) {
                            credits += cashPrizes[avatarIds[1] > 0 ? avatarIds[1] - 1 : 0];
                            c = 0;
                        } else {
                            c = 1;
                        }
                        menuValues[8] = c;
                        frameData[i6] = 4;
                        // The bounds checks keep i6 + 1 and i6 + 2 within ten entries. The next
                        // slot is raised to at least 2, and the one after is set to 1 when below
                        // 2.
                        if (i6 < 9) {
                            if (frameData[i6 + 1] < 2) {
                                frameData[i6 + 1] = 2;
                            }
                            if ((i6 < 8) && (frameData[i6 + 2] < 2)) {
                                frameData[i6 + 2] = 1;
                            }
                        }
                        MBowMIDlet.playSound(3, 1, 100, 0);
                    } else {
                        MBowMIDlet.playSound(2, 1, 100, 0);
                    }
                } else if ((state & 7) == 3) {
                    // achievementBits keeps two bits per sub-index (sub 0 mask 3, sub 1 mask 12,
                    // sub 3 mask 192). The reward images are built only while both bits are not
                    // yet set.
                    if (attempt == 5 && bonus == 1 && (achievementBits & (3 << (((state & 3840) >> 8) * 2))) != (3 << (((state & 3840) >> 8) * 2))) {
                        images[8] = null;
                        // A negative result returns without changing state2, so this case runs
                        // again next frame and retries the image load.
                        if (MBowMIDlet.createFrameImage(resourceData[0], 8, 4 - ((state & 3840) >> 8)) >= 0) {
                            images[9] = null;
                            if (MBowMIDlet.createFrameImage(resourceData[0], 9, 6 + ((state & 3840) >> 8)) >= 0) {
                                if (((state & 3840) >> 8) > 0) {
                                    tileData[4 - ((state & 3840) >> 8)] = 1;
                                    tileData[6 + ((state & 3840) >> 8)] = 1;
                                }
                                // Sets both bits for this sub-index and keeps the bits of the
                                // others.
                                achievementBits = (short) ((achievementBits & ~(3 << (((state & 3840) >> 8) * 2)))
                                        | (3 << (((state & 3840) >> 8) * 2)));
                                menuValues[8] = 0;
                                System.gc();
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        menuValues[8] = 1;
                    }
                    if (bonus == 1) {
                        MBowMIDlet.playSound(6, 1, 100, 0);
                    } else {
                        MBowMIDlet.playSound(5, 1, 100, 0);
                    }
                } else if ((state & 7) == 2 && ((state & 24) >> 3) == 0) {
                    MBowMIDlet.playSound(bonus == 1 ? 3 : 5, 1, 100, 0);
                    menuValues[6] = bonus == 1 ? 0 : 1;
                    // Equal scores with finished false give menuValues[7] = 2, otherwise 1.
                    if (charBuffer[0] == charBuffer[1] && !finished) {
                        menuValues[7] = 2;
                    } else {
                        menuValues[7] = 1;
                    }
                } else if ((state & 7) == 4) {
                    int i6 = (((state & 3840) >> 8) * 2) + 2;
                    if (bonus == 1) {
                        int c;
                        // The best tier is stored as 4 + (2 - elapsed), so a success on the first
                        // try stores 6 and one on the third try stores 4. The value only rises,
                        // and c = 0 marks a new best for the text chosen in case 86.
                        if ((4 + (3 - 1 - elapsed)) > (frameData[i6])) {
                            frameData[i6] = (byte) (4 + (3 - 1 - elapsed));
                            c = 0;
                        } else {
                            c = 1;
                        }
                        menuValues[8] = c;
                        MBowMIDlet.playSound(6, 1, 100, 0);
                    } else {
                        MBowMIDlet.playSound(5, 1, 100, 0);
                    }
                    syncRecordStore(true);
                } else if ((state & 7) == 2) {
                    MBowMIDlet.playSound(2, 1, 100, 0);
                    int a = (state & 24) >> 3;
                    menuValues[6] = 0;
                    for (int r = 1; r <= a; r++) {
                        // A strict comparison keeps the lowest index among players sharing the top
                        // score. menuValues[7] then counts how many share it.
                        if (charBuffer[r] > charBuffer[menuValues[6]]) {
                            menuValues[6] = r;
                        }
                    }
                    menuValues[7] = 0;
                    for (int r = 0; r <= a; r++) {
                        if (charBuffer[r] == charBuffer[menuValues[6]]) {
                            menuValues[7]++;
                        }
                    }
                }
                if (doubleUp) {
                    // The double-up bet is won only when charBuffer[0] is strictly above
                    // charBuffer[1] and finished is false. A tie loses prices[0].
                    if (charBuffer[0] <= charBuffer[1] && !finished) {
                        credits -= prices[0];
                        lastResult = 0;
                    } else {
                        credits += prices[0];
                        lastResult = 1;
                    }
                    choice = 0;
                }
                if ((state & 7) == 0 || (state & 7) == 1 || (state & 7) == 2) {
                    for (int p = 0; p <= ((state & 24) >> 3); p++) {
                        int o = 0;
                        while (o < 10) {
                            // highScores stays in descending order with ten entries. A new score
                            // goes ahead of the first entry it equals or beats, older ones shift
                            // down, and the tenth drops off. Each player from 0 to bits 3-4 of
                            // state is tried.
                            if (highScores[o] <= charBuffer[p]) {
                                break;
                            }
                            o++;
                        }
                        if (o < 10) {
                            int u = 9;
                            for (; u > o; u--) {
                                highScores[u] = highScores[u - 1];
                                highScoreNames[u] = highScoreNames[u - 1];
                            }
                            highScores[o] = charBuffer[p];
                            highScoreNames[o] = names[p] == null
                                    ? bytesToString(localizedStrings[158 + avatarIds[p]]) : names[p];
                        }
                    }
                }
                score += credits;
                countAchievements();
                syncRecordStore(true);
                menuValues[1] = 0;
                menuValues[5] = 0;
                menuValues[2] = 0;
                menuIndex = 0;
                setTrack(12, false);
                state2 = 86;
                needsRedraw = true;
                // falls through
            case 86:
                if (keyStates[14] < 0 || gameOver2) {
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                if (needsRedraw || (animating2 & animating3)) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    drawScaledStrip(cursorX, cursorY, 1);
                    drawPlayfield(true);
                }
                if (((state & 7) == 3)) {
                    if (attempt == 5 && bonus == 1) {
                        if (keyStates[5] < 0) {
                            images[9] = null;
                            System.gc();
                            returnState = 44;
                            state2 = 57;
                            break;
                        }
                        if (menuValues[8] == 1) {
                            showTextById(131, 1, 6, true);
                        } else {
                            drawWeightScreen((state & 3840) >> 8, menuValues[1]);
                        }
                    } else {
                        drawSpinner(menuIndex, menuValues[1]);
                        if (keyStates[5] < 0) {
                            if (menuIndex == 0) {
                                currentPlayer = 0;
                                chooseSymbol((state & 3840) >> 8, 0);
                                attempt = (byte) 0;
                                difficulty2 = (byte) 0;
                                bonusLeft[0] = 0;
                                state2 = 64;
                                break;
                            } else {
                                returnState = 44;
                                state2 = 57;
                                break;
                            }
                        } else if (keyStates[1] < 0) {
                            menuIndex = menuIndex == 0 ? 1 : 0;
                        } else if (keyStates[2] < 0) {
                            menuIndex = menuIndex == 0 ? 1 : 0;
                        }
                    }
                } else if ((state & 7) == 4) {
                    // A new best shows text 89 + (2 - elapsed), a tier already reached shows 88,
                    // and a failure shows 92.
                    int words = bonus == 1 ? (menuValues[8] == 0 ? (89 + (2 - elapsed)) : 88)
                            : (92);
                    showTextById(words, 1, 6, true);
                    if (keyStates[5] < 0) {
                        returnState = 50;
                        state2 = 57;
                        break;
                    }
                } else if ((state & 7) == 0) {
                    // The score sheet is fully redrawn only when the page changed since the last
                    // frame.
                    if (menuValues[5] != menuValues[1]) {
                        drawScoreSheet(menuValues[1], true);
                        menuValues[5] = menuValues[1];
                    } else {
                        drawScoreSheet(menuValues[1], false);
                    }
                    if (keyStates[5] < 0) {
                        // thresholdFor gives the next page, or -1 after the last.
                        menuValues[1] = thresholdFor(menuValues[1]);
                        if (menuValues[1] == -1) {
                            returnState = 13;
                            state2 = 57;
                        }
                        break;
                    }
                } else if ((state & 7) == 1) {
                    // Win text ids are 76 + avatarIds[1], loss text ids 82 + avatarIds[1].
                    showTextById((bonus == 1 ? 80 - 4 : 80 + 2) + avatarIds[1], 1, avatarIds[1], false);
                    if (bonus == 1 && menuValues[8] == 0) {
                        drawText(bytesToString(localizedStrings[253]) + " "
                                        + formatIndex(cashPrizes[avatarIds[1] > 0 ? avatarIds[1] - 1 : 0]),
                                1, 1, 7, 148, 36);
                    }
                    graphics.setColor(16654818);
                    graphics.fillRect(0, 149, 176, 10);
                    graphics.setColor(0xffffff);
                    graphics.drawLine(0, 149 + 10, 176, 149 + 10);
                    if (names[0] != null && names[0] != "UNASSIGNED") {
                        drawText(names[0], 1, 0, 31 + 24, 150, 24);
                    } else {
                        drawTextBytes(localizedStrings[158 + avatarIds[0]], 1, 0, 31 + 23, 150, 24);
                    }
                    drawText(" " + (short) charBuffer[0], 1, 1, 31 + 25, 150, 20);
                    drawTextBytes(localizedStrings[158 + avatarIds[1]], 1, 0, 139, 150, 24);
                    drawText(" " + (short) charBuffer[1], 1, 1, 141, 150, 20);
                    if (keyStates[5] < 0) {
                        returnState = 50;
                        state2 = 57;
                        break;
                    }
                } else if ((state & 7) == 2) {
                    if (menuValues[2] == 0) {
                        if (doubleUp) {
                            drawModePanel();
                        } else if (menuValues[7] == 1) {
                            if (((state & 24) >> 3) == 0 && menuValues[6] == 1) {
                                showMessage(bytesToString(localizedStrings[158 + avatarIds[menuValues[6]]]) + " "
                                        + bytesToString(localizedStrings[154]), 0, avatarIds[menuValues[6]], false);
                            } else {
                                showMessage(names[menuValues[6]] + " " + bytesToString(localizedStrings[154]),
                                        0, avatarIds[menuValues[6]], false);
                            }
                        } else {
                            // When every player ties (count equals max(1, bits 3-4) + 1), string
                            // 157 is shown. Otherwise it is 155 + count - 2, so two tied gives
                            // 155.
                            drawPanel(menuValues[7] == Math.max(1, (state & 24) >> 3) + 1
                                            ? localizedStrings[157] : localizedStrings[155 + menuValues[7] - 2],
                                    0, 6, false);
                        }
                        if (keyStates[5] < 0) {
                            menuValues[2]++;
                            break;
                        }
                    } else {
                        drawPlayerPanel(menuValues[4], 42, menuValues[3], true, false);
                        drawPlayerPanel(menuValues[4] + 1, 102, menuValues[3], false, true);
                        graphics.setColor(0);
                        graphics.fillRect(0, 101, 176, 2);
                        if (keyStates[5] < 0) {
                            state2 = 57;
                            returnState = 13;
                            break;
                        }
                        // Keys 3 and 4 are tested for a positive value, unlike the negative tests
                        // elsewhere. menuValues[3] stays within 0 to 5.
                        if (keyStates[3] > 0) {
                            if (menuValues[3] > 0) {
                                menuValues[3]--;
                            }
                        } else if (keyStates[4] > 0) {
                            if (menuValues[3] < 5) {
                                menuValues[3]++;
                            }
                        } else if (keyStates[1] < 0) {
                            if (menuValues[4] > 0) {
                                menuValues[4]--;
                            }
                        } else if (keyStates[2] < 0) {
                            if ((menuValues[4] + 1) < ((state & 24) >> 3)) {
                                menuValues[4]++;
                            }
                        }
                    }
                }
                graphics.setClip(0, 0, 176, 204);
                drawScrollingSprite(0, 196, 176, 8, 20);
                renderer.animate(8, 185, sprites[1], 10, 15, 0);
                // Reached only when no branch above broke out on the same key.
                if (keyStates[5] < 0) {
                    returnState = 13;
                    state2 = 57;
                }
                if (animating2 & animating3) {
                    menuValues[1]++;
                }
                break;
            default:
                break;
        }
        // Reached only through break. The early returns keep needsRedraw set, so the next frame
        // still redraws.
        needsRedraw = false;
    }
}
