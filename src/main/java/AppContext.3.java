import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppContext extends Canvas implements Runnable {

    public boolean running;

    public int state;

    public byte languageIndex;

    public int[] highScores;
    public String[] highScoreNames;

    public byte[] frameData;

    public int score;
    public int maxScore;

    public short[] animData;
    public short[] shortData;

    public int cooldown = 0;
    public int delay = 0;
    public int tick;
    /**
     * Ten x,y pairs in rows of 1, 2, 3 and 4, each row 35 lower than the one before and spaced 36
     * apart, e.g. the last row at x -54, -18, 18 and 54 with y 1805.
     */
    public int[] anchorPoints = {0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54,
            1805};
    public String[] names;
    public int[] avatarIds;
    public int currentPlayer;
    public int attempt;
    public byte difficulty2;
    public int[] bonusPoints2;
    public int[][] bonusSets = {{10, 36}, {7, 200, 800}, {516, 17, 66}, {138, 292}, {784, 208, 274, 148}};
    public long deadline;
    public SpriteAnimation renderer;
    public AnimationData[] sprites;
    public int[] menuValues;
    public byte[][] resourceData;
    public int aimX3;
    public int aimY3;
    public int[] bonusLeft = new int[4];
    public int bonus;
    private static byte achievementFlags;
    public int animFrame = 0;
    public int[] palette;
    public int menuIndex;
    public static byte[][] localizedStrings;
    public static String[] languageCodes;
    public static Image[] images;
    public static boolean needsRedraw;
    public boolean gameOver2;

    public static boolean animating2;
    public static boolean animating3;
    public static byte state2;
    public static byte returnState;
    public static long now;
    public static Graphics graphics;

    private static boolean initialized;
    public static byte[] keyStates;
    private static final int[] keyCodesLeft;
    private static final int[] keyCodesRight;

    private void runStateMachine() {
        switch (state2) {
            case 13: // '\r'
                menuValues[6] = 0;
                menuValues[7] = -24;
                menuValues[8] = 0;
                menuValues[3] = 0;
                menuValues[4] = 0;
                menuValues[5] = 0;
                menuValues[2] = countAchievements();
                int k2 = 1;
                int l2 = -1;
                if (menuValues[2] > 0) {
                    // first achievement bit that is still set
                    menuValues[1] = 0;
                    // This loop ends only if one of the low bits of achievementFlags is set, and
                    // it is entered only when menuValues[2] is positive; menuValues[1] becomes the
                    // lowest set bit.
                    while ((achievementFlags & 1 << menuValues[1]) == 0)
                        menuValues[1]++;
                    k2 = 8;
                    l2 = 1;
                    syncRecordStore(true);
                }
                MBowMIDlet.playSound(k2, l2, 100, 0);
                syncRecordStore(false);
                menuIndex = 0;
                needsRedraw = true;
                deadline = now + 3000L;
                state2 = 14;
                // fall through

            case 14: // '\016'
                if (needsRedraw) {
                    drawMenuItemsLayout(3, menuValues[4], menuValues[4], -1, menuIndex - menuValues[4], needsRedraw, false, keyCodesLeft, keyCodesRight);
                    drawScrollArrows(7);
                }
                if (gameOver2)
                    MBowMIDlet.playSound(1, -1, 100, 0);
                if (menuValues[2] > 0 && menuValues[3] < menuValues[2]) {
                    int j3;
                    // When bit 0x40 is set, the last pending entry shows result 255 instead of a
                    // bit number.
                    if ((achievementFlags & 0x40) != 0 && menuValues[3] == menuValues[2] - 1)
                        j3 = 255;
                    else
                        j3 = menuValues[1] + menuValues[3];
                    drawResult(j3);
                    // Each pending entry stays up for 3 seconds or until select is pressed, then
                    // its flag is cleared and saved at once, so an entry that was already shown is
                    // not shown again after a restart.
                    if (keyStates[5] < 0 || now > deadline) {
                        // -65 is ~0x40, so this clears only bit 6, the flag behind the extra entry
                        // numbered 255.
                        if ((achievementFlags & 0x40) != 0 && menuValues[3] == menuValues[2] - 1)
                            achievementFlags &= -65;
                        else
                            achievementFlags &= ~(1 << menuValues[1] + menuValues[3]);
                        syncRecordStore(true);
                        menuValues[3]++;
                        deadline = now + 3000L;
                        drawMenuItemsLayout(3, menuValues[4], menuValues[4], -1, menuIndex - menuValues[4], true, false, keyCodesLeft, keyCodesRight);
                        drawScrollArrows(7);
                        if (menuValues[3] >= menuValues[2])
                            MBowMIDlet.playSound(1, -1, 100, 0);
                    }
                } else {
                    menuValues[5] = 0;
                    // hidden key sequence 9, select, 8, select adds bonus score
                    if (keyStates[9] < 0) {
                        // menuValues[6] is the step reached in the key sequence: key 9 starts it
                        // only from step 0, and pressed at any other step it resets to 0.
                        if (menuValues[6] == 0) {
                            menuValues[6]++;
                        } else {
                            menuValues[6] = 0;
                        }
                    } else if (keyStates[5] < 0) {
                        // With no sequence in progress, select confirms the highlighted entry
                        // instead.
                        if (menuValues[6] == 0) {
                            state2 = 15;
                            break;
                        }
                        if (menuValues[6] == 1) {
                            menuValues[6]++;
                        } else if (menuValues[6] == 3) {
                            // 0x186a0 is 100000 points; menuValues[6] is then set to 42, which
                            // matches no step, so more keys cannot repeat the bonus until the note
                            // is cleared below.
                            score += 0x186a0;
                            drawText((new StringBuffer()).append("+ ").append(formatIndex(0x186a0)).toString(), 0, 1, 88, 102, 3);
                            menuValues[6] = 0x2a;
                            deadline = now + 2000L;
                            syncRecordStore(true);
                        } else {
                            menuValues[6] = 0;
                        }
                    } else if (keyStates[8] < 0) {
                        if (menuValues[6] == 2) {
                            menuValues[6]++;
                        } else {
                            menuValues[6] = 0;
                        }
                    } else if (keyStates[1] < 0) {
                        // The menu shows a window of 3 rows starting at menuValues[4];
                        // menuValues[5] = 1 means the highlight moved. Moving up from the first
                        // row clamps to 0 and cancels the move.
                        menuIndex--;
                        menuValues[5] = 1;
                        if (menuIndex < menuValues[4]) {
                            menuValues[4]--;
                            if (menuValues[4] < 0) {
                                menuIndex = 0;
                                menuValues[4] = 0;
                                menuValues[5] = 0;
                            } else {
                                needsRedraw = true;
                            }
                        }
                        if (menuValues[5] == 1)
                            setAnimationByName(getString(menuIndex), true);
                    } else if (keyStates[2] < 0) {
                        menuIndex++;
                        menuValues[5] = 1;
                        // There are 7 entries (0..6); e.g. with the window at 1, index 4 reaches 1
                        // + 3 and the window moves to 2. Past the last entry the index stays at 6.
                        if (menuIndex >= menuValues[4] + 3)
                            if (menuIndex >= 7) {
                                menuIndex = 6;
                                menuValues[5] = 0;
                            } else {
                                menuValues[4]++;
                                needsRedraw = true;
                            }
                        if (menuValues[5] == 1)
                            setAnimationByName(getString(menuIndex), true);
                    } else if (keyStates[5] < 0 || keyStates[14] < 0) {
                        state2 = 15;
                        break;
                    }
                    // Step 42 marks the bonus note; after 2 seconds the screen is redrawn to
                    // remove it and the sequence starts over.
                    if (menuValues[6] == 42 && now >= deadline) {
                        needsRedraw = true;
                        menuValues[6] = 0;
                    }
                    drawMenuItemsLayout(3, menuValues[4], menuValues[4], -1, menuIndex - menuValues[4], needsRedraw, menuValues[5] == 1, keyCodesLeft, keyCodesRight);
                    if (needsRedraw || menuValues[5] == 1)
                        drawScrollArrows(7);
                }
                animateSpinner();
                if (MBowMIDlet.isSoundOn()) {
                    if (animating2)
                        menuValues[8]++;
                    // menuValues[7] runs from -24 (hidden) to 0 (shown), one pixel per frame, so
                    // the 24-pixel panel slides in; after 80 counted frames it slides back out.
                    if (menuValues[8] < 80) {
                        if (menuValues[7] < 0)
                            menuValues[7]++;
                    } else if (menuValues[7] > -24)
                        menuValues[7]--;
                    // The clip limits the clear and background redraw to the panel's area, so
                    // moving it leaves no trail on the rest of the screen.
                    graphics.setClip(0, 0 + menuValues[7] + 1, 70, 24);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    // Anchor 33 is HCENTER|BOTTOM, so the background sits centred on the bottom
                    // edge of the 176x204 area.
                    graphics.drawImage(images[4], 88, 204, 33);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0 + menuValues[7], 70, 24);
                    graphics.setColor(0xffffff);
                    graphics.drawRect(0, 0 + menuValues[7], 69, 23);
                    drawTextBytes(localizedStrings[33], 1, 1, 35, 7 + menuValues[7], 3);
                    drawTextBytes(localizedStrings[34], 1, 0, 35, 17 + menuValues[7], 3);
                }
                break;

            case 15: // '\017'
                MBowMIDlet.stopPlayer();
                // Every new run starts with all four player slots empty; only slot 0 gets the
                // starting value 5.
                for (int i2 = 0; i2 < 4; i2++) {
                    names[i2] = null;
                    avatarIds[i2] = -1;
                    bonusPoints2[i2] = -1;
                }

                bonusPoints2[0] = 5;
                currentPlayer = 0;
                attempt = 0;
                difficulty2 = 0;
                for (int j2 = 0; j2 < 4; j2++)
                    bonusLeft[j2] = 0;

                MBowMIDlet.playSound(0, 1, 100, 0);
                switch (menuIndex) {
                default:
                    break;

                case 2: // '\002'
                    // These images and the sounds are released and collected before initMenus, so
                    // their memory is free before the next screen loads.
                    images[0] = null;
                    images[1] = null;
                    images[2] = null;
                    images[5] = null;
                    images[14] = null;
                    images[10] = null;
                    images[13] = null;
                    images[11] = null;
                    images[3] = null;
                    MBowMIDlet.releaseSounds();
                    System.gc();
                    initMenus();
                    state2 = 28;
                    break;

                case 3: // '\003'
                    state2 = 16;
                    break;

                case 4: // '\004'
                    state2 = 22;
                    break;

                case 0: // '\0'
                    state2 = 35;
                    state = 0;
                    break;

                case 1: // '\001'
                    state2 = 47;
                    break;

                case 5: // '\005'
                    state2 = 25;
                    break;

                case 6: // '\006'
                    returnState = 13;
                    state2 = 31;
                    break;
                }
                // Every target screen starts with its first entry highlighted.
                menuIndex = 0;
                break;

            case 16: // '\020'
                menuIndex = 0;
                setAnimationByIndex(39, true);
                menuValues[0] = 1;
                state2 = 17;
                break;

            case 17: // '\021'
                if (needsRedraw)
                    menuValues[0] = 1;
                if (keyStates[1] < 0) {
                    menuIndex--;
                    if (menuIndex < 0)
                        menuIndex = 3;
                    setAnimationByIndex(39 + menuIndex, true);
                    menuValues[0] = 1;
                } else
                if (keyStates[2] < 0) {
                    menuIndex++;
                    if (menuIndex >= 4)
                        menuIndex = 0;
                    setAnimationByIndex(39 + menuIndex, true);
                    menuValues[0] = 1;
                } else
                if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                    // Back leaves through state 18 with menuIndex -1, which tells state 18 to save
                    // the settings once.
                    if (keyStates[13] < 0) {
                        state2 = 18;
                        menuIndex = -1;
                        break;
                    }
                    if (keyStates[3] < 0) {
                        menuValues[0] = 1;
                        switch (menuIndex) {
                        default:
                            break;

                        case 0: // '\0'
                            languageIndex--;
                            // languageIndex wraps over 0..5, one step for each of the six
                            // languageCodes.
                            if (languageIndex < 0)
                                languageIndex = 5;
                            setLocale(languageCodes[languageIndex]);
                            loadTextPack(0);
                            setAnimationByIndex(39 + menuIndex, true);
                            break;

                        case 1: // '\001'
                            // Volume takes the steps 0, 33, 66 and 99; going down from 0 wraps to
                            // 99 and going up from 99 wraps to 0.
                            MBowMIDlet.volume -= 33;
                            if (MBowMIDlet.volume < 0)
                                MBowMIDlet.volume = 99;
                            MBowMIDlet.setVolume(MBowMIDlet.volume);
                            break;

                        case 2: // '\002'
                            // This setting is shown as string 6 when true and 7 when false, and
                            // vibrate2(200) is called on every toggle.
                            initialized = !initialized;
                            vibrate2(200);
                            break;
                        }
                    } else
                    if (keyStates[4] < 0) {
                        menuValues[0] = 1;
                        switch (menuIndex) {
                        default:
                            break;

                        case 0: // '\0'
                            languageIndex++;
                            if (languageIndex >= 6)
                                languageIndex = 0;
                            setLocale(languageCodes[languageIndex]);
                            loadTextPack(0);
                            setAnimationByIndex(39 + menuIndex, true);
                            break;

                        case 1: // '\001'
                            MBowMIDlet.volume += 33;
                            if (MBowMIDlet.volume > 99)
                                MBowMIDlet.volume = 0;
                            MBowMIDlet.setVolume(MBowMIDlet.volume);
                            break;

                        case 2: // '\002'
                            initialized = !initialized;
                            vibrate2(200);
                            break;
                        }
                    }
                } else {
                    // Select or fire acts like the right key on entries 0-2. On entry 3 it opens
                    // state 30, and returnState 16 brings the options screen back afterwards.
                    menuValues[0] = 1;
                    switch (menuIndex) {
                    default:
                        break;

                    case 0: // '\0'
                        languageIndex++;
                        if (languageIndex >= 6)
                            languageIndex = 0;
                        setLocale(languageCodes[languageIndex]);
                        loadTextPack(0);
                        setAnimationByIndex(39 + menuIndex, true);
                        break;

                    case 1: // '\001'
                        MBowMIDlet.volume += 33;
                        if (MBowMIDlet.volume > 99)
                            MBowMIDlet.volume = 0;
                        MBowMIDlet.setVolume(MBowMIDlet.volume);
                        break;

                    case 2: // '\002'
                        initialized = !initialized;
                        vibrate2(200);
                        break;

                    case 3: // '\003'
                        returnState = 16;
                        state2 = 30;
                        break;
                    }
                }
                if (animating2 && animating3) {
                    animFrame++;
                    // animFrame counts 0..11 and the palette index goes up and back down, 0..5
                    // then 5..0, so palette needs at least 6 entries; e.g. frame 8 uses
                    // palette[3].
                    animFrame %= 12;
                    if (animFrame < 6)
                        graphics.setColor(palette[animFrame]);
                    else
                        graphics.setColor(palette[11 - animFrame]);
                    // The bar under the highlighted row is as wide as its text; rows 0-2 also get
                    // room for the value after the text.
                    int i = computeSpacing(-1 + localizedStrings[35 + menuIndex].length, 0);
                    if (menuIndex == 1 || menuIndex == 2 || menuIndex == 0)
                        graphics.fillRect(93 - i, 140 + menuIndex * 12, i + computeSpacing(4, 0), 3);
                    else
                        graphics.fillRect((176 - i) / 2, 140 + menuIndex * 12, i, 3);
                    // menuValues[0] is 1 for a full redraw, 2 to redraw only the highlighted row
                    // over the new bar, and 0 for nothing.
                    if (menuValues[0] == 0)
                        menuValues[0] = 2;
                    drawBorders(7);
                }
                if (menuValues[0] != 0) {
                    if (menuValues[0] == 1) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        graphics.drawImage(images[4], 88, 204, 33);
                        drawTextBytes(localizedStrings[22], 1, 0, 88, 125, 17);
                        if (animFrame < 6)
                            graphics.setColor(palette[animFrame]);
                        else
                            graphics.setColor(palette[11 - animFrame]);
                        int j = computeSpacing(-1 + localizedStrings[35 + menuIndex].length, 0);
                        if (menuIndex == 1 || menuIndex == 2 || menuIndex == 0)
                            graphics.fillRect(93 - j, 140 + menuIndex * 12, j + computeSpacing(4, 0), 3);
                        else
                            graphics.fillRect((176 - j) / 2, 140 + menuIndex * 12, j, 3);
                    }
                    for (int k = 0; k < 4; k++)
                        if (menuValues[0] != 2 || menuIndex == k) {
                            // Rows 0-2 are right-aligned at x 91 (anchor 24 is RIGHT|TOP), leaving
                            // room for the "< value >" part on the right; the last row is centred.
                            if (k != 1 && k != 2 && k != 0)
                                drawTextBytes(localizedStrings[35 + k], 0, 0, 88, 138 + k * 12, 17);
                            else
                                drawTextBytes(localizedStrings[35 + k], 0, 0, 91, 138 + k * 12, 24);
                        }

                    // Volume 0..99 maps to strings 49..52, e.g. 66 / 33 = 2 gives 51.
                    int l = 49 + MBowMIDlet.volume / 33;
                    if (menuValues[0] == 1 || menuIndex == 1) {
                        drawText("<", 0, 0, 95, 150, 20);
                        drawTextBytes(localizedStrings[l], 1, 0, 111, 150, 17);
                        drawText(">", 0, 0, 123, 150, 20);
                    }
                    if (menuValues[0] == 1 || menuIndex == 2) {
                        drawText("<", 0, 0, 95, 162, 20);
                        drawTextBytes(localizedStrings[6 + (!initialized ? 1 : 0)], 1, 0, 111, 162, 17);
                        drawText(">", 0, 0, 123, 162, 20);
                    }
                    if (menuValues[0] == 1 || menuIndex == 0) {
                        drawText("<", 0, 0, 95, 138, 20);
                        drawTextBytes(localizedStrings[43 + languageIndex], 1, 0, 111, 138, 17);
                        drawText(">", 0, 0, 123, 138, 20);
                    }
                    if (menuValues[0] == 1)
                        drawBorders(7);
                    menuValues[0] = 0;
                }
                animateSpinner();
                break;

            case 18: // '\022'
                // A negative menuIndex marks arrival from the options screen, the only case that
                // saves before going back to state 13.
                if (menuIndex < 0) {
                    syncRecordStore(true);
                    menuIndex = 0;
                }
                state2 = 13;
                break;

            case 19: // '\023'
                needsRedraw = true;
                state2 = 20;
                // fall through

            case 20: // '\024'
                if (needsRedraw) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    graphics.drawImage(images[4], 88, 204, 33);
                    drawBorders(1);
                    drawPrompt();
                    drawText((new StringBuffer()).append(bytesToString(localizedStrings[110])).append(formatIndex(score)).toString(), 1, 1, 88, 45, 17);
                    graphics.setColor(0xffffff);
                    for (int i1 = 0; i1 < 10; i1++) {
                        graphics.drawRect(15, 60 + i1 * 11, 146, 11);
                        graphics.drawRect(35, 60 + i1 * 11, 90, 11);
                        drawText((new StringBuffer()).append("").append(i1 + 1).toString(), 1, i1 != 0 ? 0 : 1, 21, 60 + i1 * 11 + 2, 20);
                        // Slots holding a score of 0 or less are shown as dashes; row 1 is drawn
                        // in style 1 to stand out.
                        if (highScores[i1] > 0) {
                            drawText(highScoreNames[i1], 1, i1 != 0 ? 0 : 1, 45, 60 + i1 * 11 + 2, 20);
                            drawText((new StringBuffer()).append("").append(highScores[i1]).toString(), 1, 1, 135, 60 + i1 * 11 + 2, 20);
                            continue;
                        }
                        drawText("---", 1, i1 != 0 ? 0 : 1, 45, 60 + i1 * 11 + 2, 20);
                        drawText("--", 1, 1, 135, 60 + i1 * 11 + 2, 20);
                    }

                }
                if (keyStates[13] < 0)
                    state2 = 21;
                break;

            case 21: // '\025'
                state2 = 47;
                break;

            case 22: // '\026'
                images[8] = null;
                // If the frame image cannot be created, the method returns without changing state,
                // so the step is tried again next frame; the return also skips clearing
                // needsRedraw below.
                int i3 = MBowMIDlet.createFrameImage(resourceData[0], 8, 5);
                if (i3 < 0)
                    return;
                menuIndex = 0;
                setAnimationByIndex(126, true);
                needsRedraw = true;
                state2 = 23;
                // fall through

            case 23: // '\027'
                if (keyStates[13] < 0) {
                    state2 = 24;
                    break;
                }
                // Keys 5 and 4 move to the next of the 4 help pages and key 3 to the previous one,
                // both wrapping around.
                if (keyStates[5] >= 0 && keyStates[4] >= 0) {
                    if (keyStates[3] < 0) {
                        menuIndex--;
                        if (menuIndex < 0)
                            menuIndex = 3;
                        needsRedraw = true;
                    }
                } else {
                    menuIndex++;
                    menuIndex %= 4;
                    needsRedraw = true;
                }
                if (needsRedraw) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    graphics.drawImage(images[4], 88, 204, 33);
                    drawPrompt();
                    switch (menuIndex) {
                    default:
                        break;

                    case 0: // '\0'
                        drawText(wrapText(localizedStrings[118], 0, 136, 45), 0, 0, 88, 145, 3);
                        renderer.draw(88, 102, sprites[2], 8, 3, 0);
                        break;

                    case 1: // '\001'
                        drawText(wrapText(localizedStrings[119], 0, 80, 60), 0, 0, 110, 122, 3);
                        renderer.draw(20, 74, sprites[1], 10, 10, 0);
                        break;

                    case 2: // '\002'
                        drawText(wrapText(localizedStrings[120], 0, 136, 50), 0, 0, 88, 130, 3);
                        for (int j4 = 0; j4 < 3; j4++)
                            renderer.draw(88, 85 - j4 * 9, sprites[1], 10, 8 - j4, 0);

                        break;

                    case 3: // '\003'
                        drawText(wrapText(localizedStrings[121], 0, 80, 60), 0, 0, 60, 102, 3);
                        renderer.draw(146, 102, sprites[1], 10, 3, 0);
                        break;
                    }
                }
                if (animating2)
                    drawBorders(5);
                break;

            case 24: // '\030'
                // The help frame image is released when the help screen is left.
                images[8] = null;
                System.gc();
                state2 = 13;
                break;

            default:
                break;
        }
        // Any case that breaks ends here, so a redraw request lasts only one frame; the early
        // return above skips this.
        needsRedraw = false;
    }

    static  {
        languageCodes = (new String[] {
            "DE", "EN", "ES", "FR", "IT", "BR"
        });
        images = null;
        animating2 = false;
        animating3 = true;
        state2 = 0;
        returnState = -1;
        graphics = null;
        initialized = true;
        // One entry per key the states read, indices 0..14; a negative entry is treated as a
        // press.
        keyStates = new byte[15];
        keyCodesLeft = (new int[] {
            20, 21, 127, 22, 23, 24, 25
        });
        keyCodesRight = (new int[] {
            27, 28, 128, 29, 30, 31, 32
        });
    }
}
