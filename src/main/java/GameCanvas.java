import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas: renders gameplay and menus.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public boolean gameOver;
    public int attempt;
    public int state;
    public byte[] levelData;
    public int score;
    public short[] animData;
    public int frameCounter = 0;
    public short[] frameTable2;
    public int delay = 0;
    public int tick;
    public int lockMask = 1023;
    // x, y pairs of the ten pins in the rack
    public int[] pinLayout = {0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54,
            1805};
    public int[] positions;
    public int[] bulletCounts;
    public int[] velocities;
    public int[] drawOrder;
    public int currentPage;
    public int currentRow;
    public int[][] bonusSets = {{10, 36}, {7, 200, 800}, {516, 17, 66}, {138, 292}, {784, 208, 274, 148}};
    public int currentTrack;
    public boolean trackLoops;
    public SpriteRenderer renderer;
    public SpriteSheet[] sprites;
    public int[] menuValues;
    public int aimX3;
    public int aimY3;
    public int zoom;
    public int timer;
    public int clipHeight;
    public int originX;
    public int originY;
    private int savedTrack = -1;
    private boolean savedTrackLoops;
    public int animFrame = 0;
    public int[] highlightColors;
    public int menuIndex;
    public static byte[][] localizedStrings;
    public static Image[] images = null;
    public int animY = 0;
    public static boolean needsRedraw;
    public boolean gameOver2;
    public static boolean animating2 = false;
    public static boolean flashPhase = true;
    public static byte state2 = 0;
    public static byte returnState = -1;
    public static Graphics graphics = null;
    private static boolean vibrationEnabled = true;
    public static byte[] keyStates = new byte[15];

    // =======================================================================================================

    /** Runs one frame of the options menu and of the screens opened from it. */
    private void updateOptionsMenu() {
        switch (state2) {
            // Falls through into case 88, so the menu is handled and drawn in the same frame it is
            // entered.
            case 87:
                // Enter the menu: start the slide-in and stop the sound
                menuValues[18] = 102;
                menuIndex = 0;
                // Restores the track and loop flag that case 89 hands back to playMusic on
                // leaving.
                if (currentTrack == -1 || savedTrack != -1) {
                    currentTrack = savedTrack;
                    trackLoops = savedTrackLoops;
                }
                MBowMIDlet.stopSound();
                playMusic(-1, false);
                pauseGame();
                state2 = 88;
                needsRedraw = true;
            case 88: {
                if (gameOver2) {
                    menuIndex = 0;
                }
                if (keyStates[1] < 0) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 6;
                    }
                    // Item 4 is only offered in modes 0 to 2
                    if (menuIndex == 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                        menuIndex--;
                    }
                    needsRedraw = true;
                } else if (keyStates[2] < 0) {
                    menuIndex++;
                    if (menuIndex >= 7) {
                        menuIndex = 0;
                    }
                    if (menuIndex == 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                        menuIndex++;
                    }
                    needsRedraw = true;
                } else if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                    // keyStates[13] leaves through case 89 with item 0, the same path as choosing
                    // the first item.
                    if (keyStates[13] < 0) {
                        menuIndex = 0;
                        state2 = 89;
                        break;
                    }
                    if (menuIndex == 1) {
                        if (keyStates[3] < 0) {
                            // Volume moves in steps of 33 and stays in {0, 33, 66, 99}, so its
                            // label index 28 + volume / 33 is 28 to 31. Going down from 0 wraps to
                            // 99.
                            MBowMIDlet.volume -= 33;
                            if (MBowMIDlet.volume < 0) {
                                MBowMIDlet.volume = 99;
                            }
                            MBowMIDlet.setVolume(MBowMIDlet.volume);
                            if (MBowMIDlet.volume == 0) {
                                MBowMIDlet.stopSound();
                            }
                            needsRedraw = true;
                        } else if (keyStates[4] < 0) {
                            // 99 + 33 = 132 wraps to 0, and the sound is stopped.
                            MBowMIDlet.volume += 33;
                            if (MBowMIDlet.volume > 99) {
                                MBowMIDlet.volume = 0;
                                MBowMIDlet.stopSound();
                            }
                            MBowMIDlet.setVolume(MBowMIDlet.volume);
                            needsRedraw = true;
                        }
                    } else if (menuIndex == 2 && (keyStates[3] < 0 || keyStates[4] < 0)) {
                        vibrationEnabled = !vibrationEnabled;
                        vibrate2(200);
                        needsRedraw = true;
                    }
                } else {
                    // Only items 1 and 2 change a setting in place. Every other item is acted on
                    // in case 89.
                    switch (menuIndex) {
                        case 1:
                            MBowMIDlet.volume += 33;
                            if (MBowMIDlet.volume > 99) {
                                MBowMIDlet.volume = 0;
                                MBowMIDlet.stopSound();
                            }
                            MBowMIDlet.setVolume(MBowMIDlet.volume);
                            needsRedraw = true;
                            break;
                        case 2:
                            vibrationEnabled = !vibrationEnabled;
                            vibrate2(200);
                            needsRedraw = true;
                            break;
                        case 4:
                            state2 = 89;
                            break;
                        default:
                            state2 = 89;
                            break;
                    }
                }
                // Slide the menu panel into place
                if (menuValues[18] > 0) {
                    menuValues[18] -= 10;
                    needsRedraw = true;
                } else if (menuValues[18] < 0) {
                    menuValues[18] = 0;
                    needsRedraw = true;
                }
                graphics.setClip(0, menuValues[18], 176, (102 - menuValues[18]) * 2);
                graphics.setColor(0);
                graphics.fillRect(0, menuValues[18], 176, (102 - menuValues[18]) * 2);
                drawBackground();
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(0);
                graphics.fillRect(0, 194, 176, 10);
                drawText(new StringBuffer().append(bytesToString(localizedStrings[32])).append(formatIndex(score)).toString(), 1, 1, 88, 194, 33);
                drawHeader(3);
                graphics.setClip(20, 47, 137, 111);
                graphics.setColor(0);
                graphics.fillRect(20, 47, 136, 110);
                graphics.setColor(16777215);
                graphics.drawRect(20, 47, 136, 110);
                // Highlight bar behind the selected item, its colour pulsing over 12 frames
                graphics.setColor(highlightColors[animFrame < 6 ? animFrame : 11 - animFrame]);
                int row;
                // With item 4 hidden, items 5 and 6 move up one row, to rows 4 and 5.
                if (menuIndex > 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                    row = menuIndex - 1;
                } else {
                    row = menuIndex;
                }
                graphics.fillRect(21, 61 + row * 12, 135, 4);
                drawText(localizedStrings[21], 0, 0, 88, 61, 17);
                drawText(new StringBuffer().append(bytesToString(localizedStrings[22])).append(" ").append(bytesToString(localizedStrings[28 + MBowMIDlet.volume / 33]))
                        .toString(), 0, 0, 88, 73, 17);
                drawText(new StringBuffer().append(bytesToString(localizedStrings[23])).append(" ").append(bytesToString(localizedStrings[vibrationEnabled ? 6 : 7])).toString(), 0, 0,
                        88, 85, 17);
                // With item 4 hidden, row n shows the text of item n + 1, and row 6 stays empty.
                for (int item = 3; item < 7; item++) {
                    if (item >= 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                        if (item + 1 < 7) {
                            drawText(localizedStrings[21 + item + 1], 0, 0, 88, 61 + item * 12, 17);
                        }
                    } else {
                        drawText(localizedStrings[21 + item], 0, 0, 88, 61 + item * 12, 17);
                    }
                }
                if (animating2) {
                    animFrame++;
                    animFrame %= 12;
                    graphics.setColor(highlightColors[animFrame < 6 ? animFrame : 11 - animFrame]);
                    if (menuIndex > 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                        row = menuIndex - 1;
                    } else {
                        row = menuIndex;
                    }
                    graphics.fillRect(21, 61 + row * 12, 135, 4);
                    // Redraw the selected item over the new bar
                    if (menuIndex > 2) {
                        if (menuIndex > 4 && (state & 7) != 0 && (state & 7) != 1 && (state & 7) != 2) {
                            drawText(localizedStrings[21 + menuIndex], 0, 0, 88, 61 + (menuIndex - 1) * 12, 17);
                            // These breaks leave the whole case 88, not only the if.
                            break;
                        }
                        drawText(localizedStrings[21 + menuIndex], 0, 0, 88, 61 + menuIndex * 12, 17);
                        break;
                    }
                    if (menuIndex == 1) {
                        drawText(new StringBuffer().append(bytesToString(localizedStrings[22])).append(" ").append(bytesToString(localizedStrings[28 + MBowMIDlet.volume / 33]))
                                .toString(), 0, 0, 88, 73, 17);
                        break;
                    }
                    if (menuIndex == 2) {
                        drawText(new StringBuffer().append(bytesToString(localizedStrings[23])).append(" ").append(bytesToString(localizedStrings[vibrationEnabled ? 6 : 7])).toString(),
                                0, 0, 88, 85, 17);
                        break;
                    }
                    drawText(localizedStrings[21], 0, 0, 88, 61, 17);
                }
                break;
            }
            case 89: {
                // Leave the menu for the chosen item
                switch (menuIndex) {
                    case 0:
                        // Returns to the screen saved in returnState and restarts the track it was
                        // playing. Setting currentTrack to -1 marks that track as resumed.
                        state2 = returnState;
                        playMusic(currentTrack, trackLoops);
                        currentTrack = -1;
                        if (state2 < 86) {
                            menuIndex = 1;
                            break;
                        }
                        menuIndex = 0;
                        break;
                    case 3:
                        state2 = 92;
                        break;
                    case 4:
                        state2 = 90;
                        break;
                    case 5:
                        state2 = 29;
                        break;
                    case 6:
                        state2 = 31;
                        break;
                    default:
                        break;
                }
                // Runs for every item, including those that open a sub-screen.
                resumeGame(true);
                needsRedraw = true;
                return;
            }
            case 90:
                // The list starts two rows above the current one, but not above row 0. Keys 3 and
                // 4 keep it within rows 0 to 5.
                menuValues[15] = Math.max(currentRow - 2, 0);
                menuValues[16] = currentPage;
                playMusic(12, false);
                needsRedraw = true;
                state2 = 91;
            case 91: {
                if (keyStates[5] < 0) {
                    playMusic(-1, false);
                    // Going back to 87 runs the menu entry again: the slide-in restarts and the
                    // selection resets to item 0.
                    state2 = 87;
                    break;
                }
                if (keyStates[3] > 0) {
                    if (menuValues[15] > 0) {
                        menuValues[15]--;
                    }
                    needsRedraw = true;
                } else if (keyStates[4] > 0) {
                    if (menuValues[15] < 5) {
                        menuValues[15]++;
                    }
                    needsRedraw = true;
                } else if (keyStates[1] < 0 && menuValues[16] > 0) {
                    menuValues[16]--;
                    needsRedraw = true;
                } else if (keyStates[2] < 0 && (menuValues[16] < (state & 0x18) >> 3
                        || (state & 7) == 2 && (state & 0x18) >> 3 == 0 && menuValues[16] < 1)) {
                    menuValues[16]++;
                    needsRedraw = true;
                }
                if (needsRedraw) {
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    drawBackground();
                    drawLevelList(menuValues[16], 72, menuValues[15], true, true);
                    graphics.setClip(0, 194, 176, 10);
                    graphics.setColor(0);
                    graphics.fillRect(0, 194, 176, 10);
                    drawSoftKeys(0, 196, 176, 8, 20);
                }
                break;
            }
            // Falls through into case 93 so the first paint happens in the same frame.
            case 92:
                state2 = 93;
                playMusic(12, false);
                needsRedraw = true;
            case 93:
                // Stays on this screen until key 5 or key 13 reads negative. It only repaints when
                // needsRedraw is set.
                if (keyStates[5] >= 0 && keyStates[13] >= 0) {
                    if (needsRedraw) {
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 204);
                        drawBackground();
                        drawSoftKeys(0, 197, 176, 8, 20);
                        graphics.setClip(0, 0, 176, 204);
                        drawHeader(1);
                        graphics.setClip(20, 47, 137, 111);
                        graphics.setColor(0);
                        graphics.fillRect(20, 47, 136, 110);
                        graphics.setColor(16777215);
                        graphics.drawRect(20, 47, 136, 110);
                        byte[][] lines = new byte[5][];
                        lines[0] = wrapText(localizedStrings[169], 1, 130, 110);
                        lines[1] = wrapText(localizedStrings[170], 1, 130, 110);
                        lines[2] = wrapText(localizedStrings[174], 1, 130, 110);
                        lines[3] = wrapText(localizedStrings[175], 1, 130, 110);
                        lines[4] = wrapText(localizedStrings[176], 1, 130, 110);
                        drawTextLines(lines, 1, 0, 88, 61, 17, 2);
                    }
                    break;
                }
                state2 = 87;
                playMusic(-1, false);
                break;
            default:
                break;
        }
        // Every path clears the flag here except case 89, which returns early and leaves it set so
        // that the screen it switches to paints itself on its first frame.
        needsRedraw = false;
    }

    // =======================================================================================================

    private void drawEntities(boolean skipDetail) {
        drawEntitiesHighlighted(skipDetail, -1, -1);
    }

    /**
     * Draws the ball and the pins in depth order. When {@code skipDetail} is {@code true},
     * the ball is clipped and airborne pins get a shadow. Pass {@code highlightType >= 0}
     * to draw the highlight frame behind the ball.
     *
     * @param skipDetail    selects the detailed drawing pass
     * @param highlightIdx  frame of the highlight sprite
     * @param highlightType sub-frame of the highlight sprite (-1 = none)
     */
    private void drawEntitiesHighlighted(boolean skipDetail, int highlightIdx, int highlightType) {
        if (skipDetail) {
            // Walks drawOrder from index 10 down to 0 over 11 entities: the ball in slot 0 and ten
            // pins. drawOrder[0] is drawn last, on top.
            for (int i = 10; i >= 0; i--) {
                // Entities flagged 8 are not drawn
                if ((bulletCounts[drawOrder[i]] >> 8 & 0xff) != 8) {
                    int j = drawOrder[i];
                    if (drawOrder[i] == 0) {
                        // A ball above the ground is drawn inside a clip of clipHeight. The clip
                        // is then reset to the area below images[15] at animY.
                        if (positions[2] != 0) {
                            graphics.setClip(0, 0, 176, clipHeight);
                        }
                        // Positions are kept in 1/64 units, and the addition binds tighter than
                        // the shift, so this rounds to the nearest unit: 95 gives 127 >> 6 = 1 and
                        // 96 gives 128 >> 6 = 2.
                        projectPoint(positions[0] + 32 >> 6, positions[1] + 32 >> 6, positions[2]);
                        if (highlightType >= 0) {
                            renderer.drawFrame(originX, originY, sprites[1], 10, highlightIdx, highlightType);
                        }
                        renderer.drawFrame(originX, originY, sprites[2], 8, aimX3, aimY3);
                        graphics.setClip(0, animY + images[15].getHeight(), 176, 204);
                    } else {
                        // Shadow on the ground under an airborne pin
                        if (positions[drawOrder[i] * 3 + 2] > 0 && Math.abs(positions[drawOrder[i] * 3]) < 1636) {
                            projectPoint(positions[j * 3] + 32 >> 6, positions[j * 3 + 1] + 32 >> 6, 0);
                            graphics.setColor(14912539);
                            graphics.fillArc(originX - 7, originY - 4, 14, 8, 0, 360);
                        }
                        projectPoint(positions[j * 3] + 32 >> 6, positions[j * 3 + 1] + 32 >> 6, positions[j * 3 + 2]);
                        // The low nibble is the frame and the next nibble the animation. Animation
                        // 0 or frame 15 falls back to frame 0.
                        int frame = bulletCounts[j] & 0xf;
                        int anim = bulletCounts[j] >> 4 & 0xf;
                        if (anim == 0) {
                            frame = 0;
                        }
                        if (frame == 15) {
                            frame = 0;
                        }
                        renderer.drawFrame(originX, originY, sprites[3], 11, anim, frame);
                    }
                }
            }
        } else {
            for (int i = 10; i >= 0; i--) {
                if ((bulletCounts[drawOrder[i]] >> 8 & 0xff) != 8) {
                    int j = drawOrder[i];
                    projectPoint(positions[j * 3] + 32 >> 6, positions[j * 3 + 1] + 32 >> 6, positions[j * 3 + 2]);
                    if (drawOrder[i] == 0) {
                        // A negative aimY3 hides the ball in this pass.
                        if (aimY3 >= 0) {
                            if (highlightType >= 0) {
                                renderer.drawFrame(originX, originY, sprites[1], 10, highlightIdx, highlightType);
                            }
                            renderer.drawFrame(originX, originY, sprites[2], 8, aimX3, aimY3);
                        }
                    } else {
                        // Pins 5, 8 and 9 get sprite frame 2 only when pins 1, 2 and 3
                        // respectively are flagged 8.
                        if ((drawOrder[i] != 5 || (bulletCounts[1] >> 8 & 0xff) == 8) && (drawOrder[i] != 8 || (bulletCounts[2] >> 8 & 0xff) == 8)
                                && (drawOrder[i] != 9 || (bulletCounts[3] >> 8 & 0xff) == 8)) {
                            renderer.drawFrame(originX, originY, sprites[1], 10, 2, 0);
                        }
                        renderer.drawFrame(originX, originY, sprites[1], 10, 1, 0);
                    }
                }
            }
        }
    }

    /**
     * Draws the bars from back to front and tests them against the ball's path.
     *
     * @param skipDetail when {@code true}, the ball is drawn between the bars in depth order
     * @return whether the ball's path crosses a bar
     */
    private boolean drawBars(boolean skipDetail) {
        boolean isHit = false;

        // Slot 10's x and y are at positions[30] and positions[31], three ints per entity.
        if (this.lockMask != 0) {
            projectPoint(positions[30] + 32 >> 6, positions[31] + 32 >> 6, 0);
            renderer.drawFrame(originX, originY, sprites[1], 10, 1, 0);
        }

        for (int i = frameTable2[delay + 0]; i >= 0; i--) {
            // Odd bars extend left of their base point with a blue marker, and even bars extend
            // right with a green one.
            boolean direction = (i & 1) == 1;

            // Draw the ball once the bars behind it are drawn
            if (skipDetail && (i == 0 || positions[i * 3 + 1] < positions[1])) {
                skipDetail = false;
                projectPoint(positions[0] + 32 >> 6, positions[1] + 32 >> 6, 0);
                if (aimY3 >= 0) {
                    renderer.drawFrame(originX, originY, sprites[2], 8, aimX3, aimY3);
                }
            }

            projectPoint(positions[i * 3] + 32 >> 6, positions[i * 3 + 1] + 32 >> 6, 0);

            // Bar size from its height
            int j1 = positions[i * 3 + 2];
            // Worked example for a height of 40: width 3, grey level 248, and a marker 10 tall
            // spanning from 30 to 20 above the base.
            int width = 1 + j1 / 15;
            int l1 = j1 / 4;
            int i2 = l1 * 3;
            int k2 = 128 + j1 * 3;

            // --- Hit detection ---
            // Step back along the ball's last move and test each point against the bar
            if (i != 0 && Math.abs(positions[i * 3 + 1] - positions[1]) < 3 * velocities[1]) {
                int stepX = positions[0] - velocities[0];
                int stepY = positions[1] - velocities[1];
                // Samples the ball's last move at up to 8 points: the previous position, the
                // current one, then the points at 1/2, 1/3 up to 1/7 of the move. With a velocity
                // of 64 the offsets from the previous position are 0, 64, 32, 21, 16, 12, 10 and
                // 9.
                for (int step = 0; !isHit && step < 8; step++) {
                    // The y tolerance is 3/8 of the y step. A velocity of 64 gives 24 units.
                    if (Math.abs(positions[i * 3 + 1] - stepY) < 3 * velocities[1] / 8) {
                        if (direction) {
                            // Odd bars catch the ball at or left of 896 units (14 after rounding)
                            // right of the bar, and even bars catch it at or right of 896 units
                            // left of the bar.
                            if (stepX <= positions[i * 3] + 896) {
                                isHit = true;
                                break;
                            }
                        } else if (stepX >= positions[i * 3] - 896) {
                            isHit = true;
                            break;
                        }
                    }
                    stepX = positions[0] - velocities[0] + velocities[0] / (step + 1);
                    stepY = positions[1] - velocities[1] + velocities[1] / (step + 1);
                }
            }

            // Red once hit while flashing, grey otherwise
            graphics.setColor((isHit && flashPhase) ?
                    k2 << 16 :
                    (k2 << 16 | k2 << 8 | k2));
            if (direction) {
                graphics.fillRect(originX - width, originY - j1, width, j1);
                graphics.setColor(0xFF);
                graphics.fillRect(originX - width, originY - i2, width, l1);
            } else {
                graphics.fillRect(originX, originY - j1, width, j1);
                graphics.setColor(0xFF00);
                graphics.fillRect(originX, originY - i2, width, l1);
            }
        }

        return isHit;
    }

    /**
     * Zeros the position, velocity and flag slots of entity {@code slotIdx}.
     */
    private void clearEntity(int slotIdx) {
        // Each entity owns three consecutive ints in positions and velocities (x, y, height) and
        // one state word in bulletCounts.
        positions[slotIdx * 3] = 0;
        positions[slotIdx * 3 + 1] = 0;
        positions[slotIdx * 3 + 2] = 0;
        velocities[slotIdx * 3] = 0;
        velocities[slotIdx * 3 + 1] = 0;
        velocities[slotIdx * 3 + 2] = 0;

        bulletCounts[slotIdx] = 0;
    }

}
