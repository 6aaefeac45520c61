import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas whose startup flow runs as the state machine in updateStartup, advancing one state or
 * load step per call.
 */
public final class AppContext extends Canvas implements Runnable {

    public boolean running;
    public int loadStep;
    public int bonusKind;
    public byte languageIndex;
    public int[] highScores;
    public String[] highScoreNames;
    public byte[] frameData;
    public byte[] tileData;
    public String localeCode;
    public int aimX;
    public int aimY;
    public short[] frameTable;
    public short[] animData;
    public short[] hitBoxes;
    public short[] angles;
    public short[] soundIds;
    public short[] shortData;
    public int bestScore = 0;
    public int height;
    public int width;
    // x/y pairs, rows of 1 to 4
    public int[] formationOffsets = {0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54,
            1805};
    public int[] positions;
    public int[] bulletCounts;
    public int[] velocities;
    public int[] drawOrder;
    public boolean[] hitFlags;
    public int[] cooldowns;
    public String[] names;
    public int[] avatarIds;
    public int[] bonusPoints2;
    public short[] enemyData;
    public short[] backgroundTiles;
    public short[] frameSet1;
    public short[] frameSet2;
    public short[] ballSprites;
    public long deadline;
    public SpriteAnimation renderer;
    public AnimationData[] sprites;
    public int[] menuValues;
    public byte[][] resourceData; // slot 0 is loaded from DATA1.pak (index 22)
    public int[] palette1 = {0, 16580095, 16746029, 16757106};
    public int[] palette2 = {11358553, 5243021, 16770448, 16746833};
    public int zoom;
    public int cooldown;
    public int holdTimer;
    public int digitCounter2;
    public short[] defaultFrames;
    public short[] altFrames;
    public int digitCounter = 0;
    public int[] blinkColors;
    public int menuIndex;
    public static byte[][] localizedStrings;
    /**
     * Six codes. languageIndex wraps within 0..5, and localizedStrings 53+i and 59+i hold one
     * entry per code in this order.
     */
    public static String[] languageCodes = {"DE", "EN", "ES", "FR", "IT", "BR"};
    public static Image[] images = null;
    public int[] palette;
    public boolean animDone2;
    public static boolean needsRedraw;
    public boolean gameOver;
    public static boolean animating2 = false;
    public static boolean animating3 = true;
    static public byte state2 = 0; // startup state
    public static long now;
    static public Graphics graphics = null;
    /**
     * A negative entry counts as a press in the menus below. Index 1 steps back, 2 steps forward,
     * and 5 or 14 accepts the current choice.
     */
    public static byte[] keyStates = new byte[15];

    /**
     * Startup state machine driven by state2, one step per call. A step that fails returns before
     * changing state2 or loadStep, so the same step runs again on the next call. Every return also
     * skips the needsRedraw reset at the end.
     */
    private void updateStartup() {
        switch (state2) {

            // Drops every table allocated during startup, then exits the application.
            case -1: {
                // -------- release everything and quit --------
                if (names != null) {
                    for (int i = 0; i < 4; i++) {
                        if (names[i] != null)
                            names[i] = null;
                    }
                }
                names = null;
                avatarIds = null;
                bonusPoints2 = null;
                highScores = null;
                highScoreNames = null;
                blinkColors = null;
                frameData = null;
                tileData = null;
                menuValues = null;
                MBowMIDlet.exitApp();
                break;
            }

            case 0: {
                // -------- early initialization --------
                if (menuValues != null)
                    menuValues = null;
                menuValues = new int[20];

                // default language index
                languageIndex = 1;

                // reset animation renderer
                if (renderer != null)
                    renderer = null;
                renderer = new SpriteAnimation();

                // allocate sprite array (id 0..5)
                if (sprites != null)
                    sprites = null;
                sprites = new AnimationData[6];
                for (int i = 0; i < 6; i++)
                    sprites[i] = null;

                // reset and allocate high-score table
                if (highScores != null)
                    highScores = null;
                highScores = new int[10];

                if (highScoreNames != null)
                    highScoreNames = null;
                highScoreNames = new String[10];

                if (frameData != null)
                    frameData = null;
                frameData = new byte[10];

                if (tileData != null)
                    tileData = null;
                tileData = new byte[11];

                if (positions != null)
                    positions = null;
                positions = new int[33];
                if (bulletCounts != null)
                    bulletCounts = null;
                bulletCounts = new int[11];
                if (velocities != null)
                    velocities = null;
                velocities = new int[33];
                if (drawOrder != null)
                    drawOrder = null;
                drawOrder = new int[11];
                if (hitFlags != null)
                    hitFlags = null;
                hitFlags = new boolean[11];
                if (cooldowns != null)
                    cooldowns = null;
                cooldowns = new int[11];

                // slot for the sprite sheet loaded from DATA1.pak
                if (resourceData != null)
                    resourceData = null;
                // A single slot, filled by load step 13.
                resourceData = new byte[1][];

                MBowMIDlet.resetSound();

                state2 = 1;
                break;
            }

            // Without a saved language the selection screen runs first. Otherwise the text pack is
            // loaded and the flow goes straight to the sound prompt.
            case 6: {
                // -------- check for saved settings --------
                boolean savedLang = syncRecordStore(false);
                if (!savedLang) {
                    // ask user to choose language
                    state2 = 7;
                    resetPlayers();
                } else {
                    loadTextPack(0);
                    state2 = 10;
                }
                break;
            }

            case 9: {
                // -------- store the chosen language --------
                syncRecordStore(true);
                state2 = 10;
                break;
            }

            case 1: {
                // -------- show splash animation from INIT.pak --------
                palette = palette1;
                if (loadAnimation("/INIT.pak", 0) < 0) return;
                // The screen is 176x204. Text and bars are centred on x 88.
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(0);
                graphics.fillRect(0,0,176,204);
                setAnimation2(0, 24, 38, 1,1,1,1);
                state2 = 2;
                break;
            }

            case 2: {
                // redraw needed or hidden: restart the splash
                if (needsRedraw || gameOver)
                    { state2 = 1; return; }

                if (animDone2) {
                    // animation finished; move on once the pause has elapsed
                    if (now > deadline) state2 = 3;
                } else {
                    // advance the splash animation
                    if (animating2 && animating3) {
                        advanceAnimation();
                        if (animDone2)
                            deadline = now + 1000; // one second pause after last frame
                    }
                }
                break;
            }

            case 3: {
                if (MBowMIDlet.loadImage("/INIT.pak", 4, 1, 0) < 0) return;
                // This return leaves state2 at 3, so the image load is repeated on the next call.
                if (needsRedraw) {
                    needsRedraw = false;
                    return;
                }
                // swap palette for menu
                palette = palette2;
                state2 = 4;
                break;
            }

            case 4: {
                // allocate player tables and blink colours
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(0);
                graphics.fillRect(0,0,176,204);

                if (names != null)
                    names = null;
                names = new String[4];
                if (avatarIds != null)
                    avatarIds = null;
                avatarIds = new int[4];
                if (bonusPoints2 != null)
                    bonusPoints2 = null;
                bonusPoints2 = new int[4];
                if (blinkColors != null)
                    blinkColors = null;
                blinkColors = new int[6];

                // blink colours of the selection bar
                blinkColors[0] = 4325492;
                blinkColors[1] = 8662944;
                blinkColors[2] = 12208833;
                blinkColors[3] = 14700759;
                blinkColors[4] = 16204770;
                blinkColors[5] = 16654818;

                // Returning here leaves state2 at 4, so the tables are reallocated on the next
                // call.
                if (needsRedraw) {
                    needsRedraw = false;
                    return;
                }

                // The result is ignored here. State 6 calls this again after loading and branches
                // on it.
                syncRecordStore(false);

                loadStep = 0;
                needsRedraw = true;
                state2 = 5;
                break;
            }

            case 5: {
                // -------- load assets, one step per call --------
                switch (loadStep) {
                    case 0: {
                        if (openResource("/INIT.pak", 2) < 0) return;
                        break;
                    }
                    case 1: {
                        if (MBowMIDlet.loadImage("/INIT.pak", 0, 3, 0) < 0) return;
                        break;
                    }
                    case 2: {
                        if (MBowMIDlet.loadImage("/INIT.pak", 1, 3, 1) < 0) return;
                        if (MBowMIDlet.loadImage("/INIT.pak", 2, 3, 2) < 0) return;
                        break;
                    }
                    case 3: {
                        if (loadFont() < 0) return;
                        break;
                    }
                    case 4: {
                        initLocale();
                        setLocale(languageCodes[languageIndex]);
                        loadTextPack(0);
                        break;
                    }
                    case 5: {
                        // DATA1.pak entries 0..3
                        if (!MBowMIDlet.loadTables("/DATA1.pak", 0, 1, 2, 3)) return;
                        break;
                    }
                    case 6: {
                        // short tables (DATA1.pak entries 4..15)
                        enemyData   = MBowMIDlet.loadShorts("/DATA1.pak", 4);
                        defaultFrames = MBowMIDlet.loadShorts("/DATA1.pak", 5);
                        altFrames = MBowMIDlet.loadShorts("/DATA1.pak", 6);
                        frameTable = MBowMIDlet.loadShorts("/DATA1.pak", 7);
                        animData    = MBowMIDlet.loadShorts("/DATA1.pak", 8);
                        hitBoxes    = MBowMIDlet.loadShorts("/DATA1.pak", 9);
                        angles      = MBowMIDlet.loadShorts("/DATA1.pak", 10);
                        soundIds    = MBowMIDlet.loadShorts("/DATA1.pak", 11);
                        backgroundTiles   = MBowMIDlet.loadShorts("/DATA1.pak", 12);
                        frameSet1   = MBowMIDlet.loadShorts("/DATA1.pak", 13);
                        frameSet2   = MBowMIDlet.loadShorts("/DATA1.pak", 14);
                        ballSprites = MBowMIDlet.loadShorts("/DATA1.pak", 15);
                        break;
                    }
                    case 7: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 5, 16, 0) < 0) return;
                        break;
                    }
                    case 8: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 14, 17, 0) < 0) return;
                        break;
                    }
                    case 9: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 10, 18, 0) < 0) return;
                        break;
                    }
                    case 10: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 13, 19, 0) < 0) return;
                        break;
                    }
                    case 11: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 11, 20, 0) < 0) return;
                        break;
                    }
                    case 12: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 3, 21, 0) < 0) return;
                        break;
                    }
                    case 13: {
                        // sprite sheet (entry 22)
                        resourceData[0] = MBowMIDlet.loadSpriteSheet("/DATA1.pak", 22);
                        if (resourceData[0] == null) return;
                        break;
                    }
                    case 14: {
                        if (MBowMIDlet.loadImage("/DATA1.pak", 15, 23, 0) < 0) return;
                        break;
                    }
                    case 15: {
                        // animations 24..28
                        if (sprites[3] != null)
                            sprites[3] = null;
                        // A fresh object on every attempt, so a failed load never leaves a
                        // half-filled entry behind.
                        sprites[3] = new AnimationData();
                        if (!sprites[3].load("/DATA1.pak", 24)) return;
                        break;
                    }
                    case 16: {
                        if (sprites[0] != null)
                            sprites[0] = null;
                        sprites[0] = new AnimationData();
                        if (!sprites[0].load("/DATA1.pak", 25)) return;
                        break;
                    }
                    case 17: {
                        if (sprites[5] != null)
                            sprites[5] = null;
                        sprites[5] = new AnimationData();
                        if (!sprites[5].load("/DATA1.pak", 26)) return;
                        break;
                    }
                    case 18: {
                        if (sprites[2] != null)
                            sprites[2] = null;
                        sprites[2] = new AnimationData();
                        if (!sprites[2].load("/DATA1.pak", 27)) return;
                        break;
                    }
                    case 19: {
                        if (sprites[1] != null)
                            sprites[1] = null;
                        sprites[1] = new AnimationData();
                        if (!sprites[1].load("/DATA1.pak", 28)) return;
                        break;
                    }
                    case 20: {
                        if (loadAnimation("/DATA1.pak", 29) < 0) return;
                        break;
                    }
                    default: {
                        // sound effects, then loading is done
                        int idx = loadStep - 21;
                        // idx 0..13 picks one sound per call. idx 14 (loadStep 35) ends loading
                        // and moves on to the saved-settings check.
                        if (idx < 14) {
                            MBowMIDlet.loadSound(idx, "/SFX.pak");
                        } else {
                            state2 = 6;
                        }
                        break;
                    }
                }

                // When gameOver is set the step is not counted or drawn, so the same step runs
                // again on the next call.
                if (gameOver) return;

                // advance progress bar
                graphics.setClip(0, 0, 176, 204);
                if (images[4] != null)
                    graphics.drawImage(images[4], 88, 204, 0x21);

                // Progress runs 0..256 over the 35 steps. After step 17 it is 17*256/35 = 124, and
                // after step 35 it is 256. The flag is true only once step 4 has set the locale
                // and loaded the text pack.
                drawBackdrop(loadStep * 256 / 35, loadStep >= 5, false);

                loadStep++;
                break;
            }

            case 7: {
                // language selection screen
                languageIndex = 1;
                setLocale(languageCodes[languageIndex]);
                loadTextPack(0);
                needsRedraw = true;
                state2 = 8;
                // fall‑through
            }

            case 8: {
                // -------- check keys for language selection --------
                if (keyStates[1] < 0) {
                    languageIndex--;
                    // Wraps to the last of the six language codes.
                    if (languageIndex < 0) languageIndex = 5;
                    setLocale(languageCodes[languageIndex]);
                    loadTextPack(0);
                    needsRedraw = true;
                } else if (keyStates[2] < 0) {
                    languageIndex++;
                    // Wraps back to the first language code.
                    if (languageIndex > 5) languageIndex = 0;
                    setLocale(languageCodes[languageIndex]);
                    loadTextPack(0);
                    needsRedraw = true;
                } else if (keyStates[5] < 0 || keyStates[14] < 0) {
                    // Returning skips the needsRedraw reset. State 9 stores the choice on the next
                    // call.
                    state2 = 9;
                    return;
                }

                if (animating2 && animating3) {
                    // digitCounter cycles 0..11 and the colour index ping-pongs. Counters 0..5 use
                    // blinkColors[0..5], and 6..11 use 11-counter, so counter 8 uses
                    // blinkColors[3].
                    digitCounter++; digitCounter %= 12;
                    if (digitCounter < 6)
                        graphics.setColor(blinkColors[digitCounter]);
                    else
                        graphics.setColor(blinkColors[11 - digitCounter]);
                    // Language rows are 9 pixels apart. For index 2 the text sits at y 147 and the
                    // 3-pixel bar at y 149, centred on the 176-pixel width.
                    int lenSel = computeSpacing(localizedStrings[59 + languageIndex].length, 1);
                    graphics.fillRect((176 - lenSel) / 2, 131 + languageIndex * 9, lenSel, 3);
                    drawTextBytes(localizedStrings[59 + languageIndex], 1, 0, 88, 129 + languageIndex * 9, 0x11);
                    drawBorders(6);
                }

                // Runs after the blink drawing and clears the whole screen, so a full redraw
                // repaints the bar and every language name.
                if (needsRedraw) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0,0,176,204);
                    graphics.drawImage(images[4], 88, 204, 0x21);
                    drawTextBytes(localizedStrings[53 + languageIndex], 1, 0, 88, 118, 0x11);
                    if (digitCounter < 6)
                        graphics.setColor(blinkColors[digitCounter]);
                    else
                        graphics.setColor(blinkColors[11 - digitCounter]);
                    graphics.fillRect((176 - computeSpacing(localizedStrings[59 + languageIndex].length, 1)) / 2,
                            131 + languageIndex * 9,
                            computeSpacing(localizedStrings[59 + languageIndex].length, 1),
                            3);

                    for (int i = 0; i < 6; i++) {
                        drawTextBytes(localizedStrings[59 + i], 1, 0, 88, 129 + i * 9, 0x11);
                    }
                    drawBorders(6);
                }
                break;
            }

            case 10: {
                // -------- ask for sound on/off --------
                setTrack(18, true);
                // menuIndex 0 means sound on and 1 means sound off. Left and right both toggle
                // between the two.
                menuIndex = 1; // default: sound off
                state2 = 11;
                needsRedraw = true;
                // fall‑through
            }

            case 11: {
                // -------- check keys and animate sound setting --------
                if (keyStates[5] < 0 || keyStates[14] < 0) {
                    // The break leaves the switch, so state 12 runs on the next call rather than
                    // this one.
                    state2 = 12;
                    break;
                } else {
                    if (keyStates[1] < 0 || keyStates[2] < 0) {
                        menuIndex  = (menuIndex  == 0) ? 1 : 0;
                        needsRedraw = true;
                    }
                    if (animating2 && animating3) {
                        digitCounter++; digitCounter %= 12;
                        if (digitCounter < 6)
                            graphics.setColor(blinkColors[digitCounter]);
                        else
                            graphics.setColor(blinkColors[11 - digitCounter]);
                        int lenOpt = computeSpacing(localizedStrings[(menuIndex == 0) ? 0 : 1].length, 0);
                        graphics.fillRect((176 - lenOpt) / 2,
                                (menuIndex == 0) ? 154 : 166,
                                lenOpt,
                                4);
                        if (menuIndex == 0)
                            drawTextBytes(localizedStrings[0], 0, 0, 88, 154, 0x11);
                        else
                            drawTextBytes(localizedStrings[1], 0, 0, 88, 166, 0x11);
                        drawBorders(6);
                    }

                    if (needsRedraw) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0,0,176,204);
                        graphics.drawImage(images[4], 88, 204, 0x21);
                        drawTextBytes(localizedStrings[17], 0, 0, 88, 134, 0x11);
                        // draw blinking selection bar
                        if (digitCounter < 6)
                            graphics.setColor(blinkColors[digitCounter]);
                        else
                            graphics.setColor(blinkColors[11 - digitCounter]);
                        int lenOpt2 = computeSpacing(localizedStrings[(menuIndex == 0) ? 0 : 1].length, 0);
                        graphics.fillRect((176 - lenOpt2) / 2,
                                (menuIndex == 0) ? 154 : 166,
                                lenOpt2,
                                4);
                        drawTextBytes(localizedStrings[0], 0, 0, 88, 154, 0x11);
                        drawTextBytes(localizedStrings[1], 0, 0, 88, 166, 0x11);
                        drawBorders(6);
                    }

                    animateSpinner();
                    break;
                }
            }

            case 12: {
                // apply and save the sound choice
                if (menuIndex == 0) {
                    // Turning sound on sets 33 only when the volume is 0, so a nonzero volume is
                    // kept.
                    if (MBowMIDlet.volume == 0) MBowMIDlet.setVolume(33);
                } else {
                    MBowMIDlet.setVolume(0);
                }
                // The volume is set before the store is written, so the stored settings include
                // the sound choice. menuIndex starts from 0 for the next screen.
                menuIndex = 0;
                syncRecordStore(true);
                state2 = 13;
                break;
            }

            // States 13 and above are not handled here and only clear needsRedraw.
            default:
                break;
        }

        // Reached only through break. Every step that returned early keeps its pending redraw for
        // the next call.
        needsRedraw = false;
    }
}
