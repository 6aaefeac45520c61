import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppContext extends Canvas implements Runnable {
    public boolean running;
    public int loadStep;
    public int state;
    public byte languageIndex;
    public byte[] primaryBytes;
    public byte[] secondaryBytes;
    public int counter;
    public short[] rightEventAlt;
    public short[] rightEvent;
    public short[] leftEvent;
    public short[] upDownEvent;
    public short[] hitBoxes;
    public short[] angles;
    public int scriptPos = 0;
    public int bestScore;
    public short[] activeFrames;
    public int delay = 0;
    public int globalTick;
    public int ballCount;
    public int[] avatarIds;
    public int frameCounter;
    public int position;
    public short[] frameSet0;
    public short[] frameSet1;
    public short[] frameSet2;
    public short[] frameSet3;
    public long menuTimer3;
    public Renderer renderer;
    public AnimationData[] sprites;
    public int[] menuValues;
    public int cursorX;
    public int cursorY;
    public int depth;
    public int offsetX = 0;
    public int offsetY = -10;
    public int panelY = 204;
    public int flags = 0;
    public short[] descData;
    public int aimDelay = 2;
    public short[] typeData;
    public short[] titleData;
    public static byte[][] messages;
    public static String[] languageCodes = {"DE", "EN", "ES", "FR", "IT", "BR"};
    public static Image[] images = null;
    public static boolean needsRedraw;
    public boolean gameOver2;
    public static byte state2 = 0;
    public static byte returnState = -1;
    public static long currentTime;
    public static Graphics graphics = null;
    public static byte[] keyStates = new byte[15];

    /**
     * Advances the screen state machine by one step per call. An early return leaves needsRedraw
     * set, because the clear at the end is skipped.
     */
    private void stepState() {
        switch (state2) {
            case 56: {
                // Remembers the variant currently loaded, so resources are only released if the
                // choice below differs.
                int oldImageIndex2 = bestScore;
                loadStep = 1;
                setTrack(-1, false);
                // The low three bits of state select the mode. Mode 0, or mode 2 with a non-zero
                // value in bits 3-4, gets a random variant.
                if ((state & 7) == 0 || ((state & 7) == 2 && ((state & 24) >> 3) > 0)) {
                    bestScore = MBowMIDlet.randomRange(0, 2);
                } else {
                    switch (state & 7) {
                        case 1:
                        case 2:
                                bestScore = (avatarIds[1] == 2 || avatarIds[1] == 5) ? 0 : 1;
                            break;
                        case 3:
                                // Mode 3 picks variant 1 when bits 8-11 hold 0, 1 or 3, and
                                // variant 0 otherwise.
                                bestScore = ((state & 3840) >> 8) == 0 || ((state & 3840) >> 8) == 3 || ((state & 3840) >> 8) == 1 ? 1 : 0;
                            break;
                        case 4:
                                bestScore = ((state & 3840) >> 8) == 0 || ((state & 3840) >> 8) == 4 ? 0 : 1;
                            break;
                        // Any other mode keeps the previous variant.
                        default:
                            break;
                    }
                }
                // Slots 6, 7 and 12 are the ones steps 4 to 6 fill, so they are only released when
                // the variant changes.
                if (bestScore != oldImageIndex2) {
                    images[12] = null;
                    images[7] = null;
                    images[6] = null;
                }
                state2 = 58;
                break;
            }
            case 57: {
                menuValues[1] = returnState;
                // The unload path counts up from -8. Steps -8 to -4 release resources, -3 reloads
                // INIT image 4, -1 loads text pack 0, and reaching 0 ends the load.
                loadStep = -8;
                state2 = 58;
                setTrack(-1, false);
                MBowMIDlet.stopSound();
                break;
            }
            // Runs one load step per call. A failed load returns before loadStep++, so the same
            // step is retried next call.
            case 58: {
                switch (loadStep) {
                    // Step 8 only draws a final frame, with the backdrop at 0. Step 9 then falls
                    // to default.
                    case -2:
                    case 8:
                        break;
                    case -1:
                        setLocale(languageCodes[languageIndex]);
                        loadTextPack(0);
                        break;
                    case 1:
                        setLocale(languageCodes[languageIndex]);
                        loadTextPack(1);
                        break;
                    // Picks the intro script for the mode. Modes 0 and above 4 depend on the
                    // variant instead.
                    case 2:
                        if (bestScore == 0) {
                                flags = 7867907;
                                titleData = descData;
                            } else {
                                flags = 1128764;
                                titleData = typeData;
                            }
                        if ((state & 7) == 4) {
                                angles = hitBoxes;
                        } else {
                                if ((state & 7) == 2 || (state & 7) == 1) {
                                    angles = upDownEvent;
                                } else {
                                    if ((state & 7) == 3) {
                                        angles = leftEvent;
                                    } else {
                                        if (bestScore == 0) {
                                                angles = rightEvent;
                                            } else {
                                                angles = rightEventAlt;
                                            }
                                    }
                                }
                            }
                        break;
                    case 3:
                        images[4] = null;
                        break;
                    case 4:
                        // Each variant uses three consecutive entries in DATA2: 1+3b, 2+3b and the
                        // sprite at 3+3b.
                        if (MBowMIDlet.loadImage("/DATA2.pak", 6, 0, 0 + bestScore) < 0) {
                            return;
                        }
                        break;
                    case 5:
                        if (MBowMIDlet.loadImage("/DATA2.pak", 7, 1 + bestScore * 3, 0) < 0) {
                            return;
                        }
                        break;
                    case 6:
                        if (MBowMIDlet.loadImage("/DATA2.pak", 12, 2 + bestScore * 3, 0) < 0) {
                            return;
                        }
                        break;
                    case 7:
                        if (sprites[4] != null) {
                                sprites[4] = null;
                            }
                        sprites[4] = new AnimationData();
                        if (!sprites[4].load("/DATA2.pak", 3 + bestScore * 3)) {
                            return;
                        }
                        break;
                    case -8:
                        images[8] = null;
                        break;
                    case -7:
                        sprites[4] = null;
                        break;
                    case -6:
                        images[12] = null;
                        break;
                    case -5:
                        images[7] = null;
                        break;
                    case -4:
                        images[6] = null;
                        break;
                    case -3:
                        if (MBowMIDlet.loadImage("/INIT.pak", 4, 1, 0) < 0) {
                            return;
                        }
                        break;
                    default:
                        state2 = 59;
                        return;
                }
                if (loadStep > 0) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    graphics.setColor(16654818);
                    graphics.fillRect(48, 86, 128, 5);
                    // Each variant owns two consecutive messages, 236+2b and 237+2b.
                    drawTextBytes(messages[236 + bestScore * 2], 0, 0, 72, 81, 20);
                    drawTextBytes(messages[237 + bestScore * 2], 0, 0, 102, 93, 20);
                    renderer.animate(41, 85, sprites[0], 5, 9, 0);
                    // Fades with progress: loadStep 1 gives 224, and step 8 gives 0.
                    drawBackdrop((8 - loadStep) * 256 / 8, true, false);
                } else {
                    if (loadStep < 0) {
                            // Negative steps fade over nine parts: -8 gives 227, and -1 gives 28.
                            drawBackdrop(-loadStep * 256 / 9, true, true);
                        }
                }
                loadStep++;
                break;
            }
            case 59: {
                // A positive loadStep means the game load finished. A zero loadStep means
                // unloading finished, so control returns to the state saved by case 57.
                state2 = (loadStep > 0) ? (byte) 60 : (byte) menuValues[1];
                // Runs after resources have been nulled, so their memory can be reclaimed before
                // the next screen.
                System.gc();
                break;
            }
            // Resets the intro and falls through into 61, so the first script command runs in the
            // same call.
            case 60:
                scriptPos = 0;
                menuValues[1] = 0;
                menuValues[9] = -1;
                configureLevel(0);
                panelY = 194;
                offsetX = 0;
                offsetY = -10;
                cursorX = 0;
                cursorY = 0;
                aimDelay = 10;
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 204);
                frameCounter = 0;
                MBowMIDlet.playSound(4, 1, 100, 0);
                setTrack(20, false);
                state2 = 61;
            case 61: {
                if (keyStates[14] < 0 || gameOver2) {
                    // Saves 61 so the pause state can come back to the intro.
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                // Skips the remaining script and goes straight to game setup.
                if (keyStates[5] < 0) {
                    state2 = 62;
                    break;
                }
                // A command still running is kept in menuValues[1]; otherwise the next one is read from the script
                switch (menuValues[1] == 0 ? (int) angles[scriptPos++] : menuValues[1]) {
                    case 1:
                        // Command 1 takes four operands and finishes at once.
                        offsetX = angles[scriptPos++];
                        offsetY = angles[scriptPos++];
                        cursorX = angles[scriptPos++];
                        cursorY = angles[scriptPos++];
                        menuValues[1] = 0;
                        break;
                    case 2:
                        if (menuValues[1] == 0) {
                            menuValues[1] = 2;
                            // Command 2 waits for the given time. Its operand is read only on the
                            // first pass, and later passes compare against menuTimer3.
                            menuTimer3 = currentTime + angles[scriptPos++];
                        } else {
                            if (currentTime > menuTimer3) {
                                menuValues[1] = 0;
                            }
                        }
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    // Commands 3, 4, 5 and 8 read no operands and are skipped.
                    case 5:
                        break;
                    case 6:
                        if (menuValues[1] == 0) {
                            menuValues[1] = 6;
                            // Command 6 reads six control values and a step count. The step count
                            // must be non-zero, because it divides the progress.
                            menuValues[2] = angles[scriptPos++];
                            menuValues[3] = angles[scriptPos++];
                            menuValues[4] = angles[scriptPos++];
                            menuValues[5] = angles[scriptPos++];
                            menuValues[6] = angles[scriptPos++];
                            menuValues[7] = angles[scriptPos++];
                            menuValues[8] = angles[scriptPos++];
                            menuValues[12] = 0;
                        } else {
                            menuValues[12]++;
                            // Progress runs from 0 to 64. For example, with 16 steps, step 4 gives
                            // 16.
                            MBowMIDlet.bezierPoint(menuValues[2], menuValues[3], menuValues[4], menuValues[5], menuValues[6], menuValues[7], menuValues[12] * 64 / menuValues[8]);
                            if (menuValues[12] >= menuValues[8]) {
                                menuValues[1] = 0;
                            }
                            cursorX = MBowMIDlet.interpX;
                            cursorY = MBowMIDlet.interpY;
                        }
                        break;
                    case 7:
                        menuValues[1] = 0;
                        // Command 7 shows text id menuValues[9]. The value -1 set in case 60 hides
                        // it.
                        menuValues[9] = angles[scriptPos++];
                        menuValues[10] = angles[scriptPos++];
                        menuValues[11] = angles[scriptPos++];
                        break;
                    case 8:
                        break;
                    default:
                        // An opcode of 0 or an unknown opcode ends the script.
                        menuValues[1] = 0;
                        state2 = 62;
                        break;
                }
                graphics.setClip(0, 0, 176, 204);
                drawScaledStrip(cursorX, cursorY, 1);
                drawPlayfield(true);
                graphics.setColor(0);
                graphics.fillRect(0, 194, 176, 10);
                if (menuValues[9] >= 0) {
                        showTextById(menuValues[9], 0, 6, true);
                    }
                renderer.animate(8, 185, sprites[1], 10, 15, 0);
                break;
            }
            case 62: {
                resetGame();
                if ((state & 7) == 4) {
                    state2 = 63;
                } else {
                    if ((state & 7) == 3) {
                        state2 = 64;
                        chooseSymbol((state & 3840) >> 8,  0);
                    } else {
                        state2 = 64;
                    }
                }
                break;
            }
            case 63: {
                // Bits 8-11 select one of four frame sets. Other values leave activeFrames as it
                // was.
                globalTick = (state & 3840) >> 8;
                switch (globalTick) {
                    case 0:
                            activeFrames = frameSet0;
                        break;
                    case 1:
                            activeFrames = frameSet1;
                        break;
                    case 2:
                            activeFrames = frameSet2;
                        break;
                    case 3:
                            activeFrames = frameSet3;
                        break;
                    default:
                        break;
                }
                // Starts at one of four equal blocks of the frame set.
                delay = MBowMIDlet.randomRange(0, 4) * (activeFrames.length / 4);
                // The first entry of the block is a pair count. The value just after those pairs
                // bounds ballCount.
                ballCount = MBowMIDlet.randomRange(0, activeFrames[delay + activeFrames[delay + 0] * 2 + 1]);
                state2 = 64;
                break;
            }
            default:
                break;
        }
        needsRedraw = false;
    }
}
