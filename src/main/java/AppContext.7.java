import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppContext extends Canvas implements Runnable {

    public boolean running;
    public int loadStep;
    public int state;
    public byte languageIndex;
    public byte[] tileData;
    public int score;
    public boolean bonusEnabled;
    public short[] frameTable2;
    public int delay = 0;
    public int tick;
    public int elapsed;
    public int ballCount;
    /**
     * Bit n-1 stands for pin n, and 1023 sets all ten bits. Whenever pins are racked, a pin whose
     * bit is clear gets 0x800 ORed into its bulletCounts entry, keeping the low byte.
     */
    public int lockMask = 1023;
    /**
     * Ten (x, y) pairs, one per pin in rack order: one pin at y 1700, then rows of two, three and
     * four at 1735, 1770 and 1805, spaced 36 apart in x. Pin n uses entries 2(n-1) and 2(n-1)+1.
     */
    public int[] anchorPoints = new int[]{0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54, 1805};
    public int[] positions;
    public int[] bulletCounts;
    public int[] velocities;
    public int[] drawOrder;
    public String[] names;
    public int[] avatarIds;
    public int currentPlayer;
    public int attempt;
    public byte difficulty2;
    public int[] bonusPoints2;
    public short[] backgroundTiles;
    public int[][][] animFrames = new int[][][]{{{46, 42, 43}, {17, 18, 19}, {72, 73}, {2, 3, 4, 5}, {22, 23, 24}}, {{0, 1}, {74, 75}, {11, 13}, {2, 3}, {47, 48}}};
    public int[][] bonusSets = new int[][]{{10, 36}, {7, 200, 800}, {516, 17, 66}, {138, 292}, {784, 208, 274, 148}};
    public int[] frameIds = new int[]{132, 138, 141, 146, 151};
    public boolean finished;
    public boolean downPressed;
    public boolean firePressed;
    public int levelIndex;
    public long deadline;
    public SpriteAnimator renderer;
    public SpriteSheet[] sprites;
    public int[] menuValues;
    public byte[][] resourceData;
    public int cursorX;
    public int cursorY;
    public int aimX2;
    public int aimY2;
    public int aimX3;
    public int aimY3;
    public int cursorPos;
    public int cursorY2;
    public int zoom;
    public int[] bonusTimes = new int[4];
    public static char[] charBuffer = new char[4];
    public int bonusPoints;
    public int boardHeight;
    public int bonus;
    /**
     * Price per weight index 0..10, shown as index + 6 LBS (6 to 16). Index 5 is free and the
     * price rises toward both ends.
     */
    private static final int[] costs = new int[]{50000, 25000, 10000, 5000, 1000, 0, 1000, 5000, 10000, 25000, 50000};
    /**
     * Intro page counts per group, indexed by avatarIds[0] and then avatarIds[1] - 1.
     */
    private static final int[][] groupSizes = new int[][]{{3, 2, 2, 2, 5}, {2, 2, 2, 3, 3}};
    private static short achievementBits;
    public int choice;
    public int dialogState = -1;
    public int lastResult = -1;
    public boolean doubleUp = false;
    /**
     * [0] is the doubleUp threshold, [1] and [2] gate the random offer, and [3] gates the mode
     * panel.
     */
    public int[] prices = new int[]{4000, 2500, 3000, 1500};
    public int ballY;
    public int offsetX = 0;
    public int offsetY = -10;
    public int panelY = 204;
    public int aimX;
    public int aimY;
    public int maxDepth;
    public int minSpeed;
    public int maxSpeed;
    public int lanes;
    public int minPos;
    public int maxPos;
    public int originX;
    public int originY;
    private int frameCount = -1;
    private int animTick = 0;
    private int currentTrack = -1;
    public int animFrame = 0;
    public int menuIndex;
    public boolean animating = false;
    public static byte[][] localizedStrings;
    public static Image[] images = null;
    public static boolean needsRedraw;
    public boolean gameOver2;
    public static boolean animating2 = false;
    public static int frameCounter = 0;
    public static boolean repeatEnabled = true;
    public static byte state2 = 0;
    public static byte returnState = -1;
    public static long now;
    public static Graphics graphics = null;
    /**
     * Handlers branch on the sign of an entry: negative entries trigger one-shot actions and
     * positive ones drive continuous moves.
     */
    public static byte[] keyStates = new byte[15];

    // Per-frame handler of one throw: intro screen, stance and ball setup, power meter, aiming and the rolling ball.
    private void runStateMachine2() {
        // Setup states 64, 66, 68, 70 and 72 set state2 to the next state and then fall through on
        // purpose, so the first frame of 65, 67, 69, 71 or 73 runs in the same call. A break after
        // any of them would delay that first frame by one call.
        switch (state2) {
            case 64:
                // menuValues is scratch space whose slots change meaning per state. Here [1] is
                // the intro page, [2] the last page, [4] the page that shows the header banner,
                // and [3] whether image slot 8 already holds the image for the player's weight
                // index.
                this.menuValues[1] = 0;
                this.menuValues[2] = 0;
                this.menuValues[4] = 0;
                this.menuValues[3] = 0;
                // With a nonzero difficulty2 in modes 0, 3 and 4, slot 8 counts as loaded, so the
                // idle-frame load in state 65 is skipped.
                if (difficulty2 > 0 && ((state & 0x7) == 0 || (state & 0x7) == 4 || (state & 0x7) == 3)) {
                    this.menuValues[3] = 1;
                }
                stopAnimation();
                configureLevel(0);
                this.cursorX = 0;
                this.cursorY = 0;
                this.panelY = 194;
                this.offsetX = 0;
                this.offsetY = -10;
                updateCurrentPlayer();
                setTrack(12, false);
                // The low three bits of state pick the mode. Bits 3-4, 8-11 and 12-15 hold further
                // fields tested below.
                if ((state & 0x7) == 4) {
                    // Mode 4 flags entities 0 to 10 with 0x800 and clears lockMask bits 0 to 10,
                    // then sets bit 9 again.
                    for (int i = 0; i < 11; ++i) {
                        this.lockMask &= ~(1 << i);
                        this.bulletCounts[i] = (this.bulletCounts[i] & 0xff) | 0x800;
                    }
                    this.lockMask |= 0x200;
                    // frameTable2 at offset delay starts with a pin count n followed by n (x, y)
                    // pairs in whole units. They are shifted left 6 into the 1/64 fixed point used
                    // by positions.
                    for (int pin = 0; pin < this.frameTable2[this.delay + 0]; ++pin) {
                        final int slot = pin + 1;
                        this.drawOrder[slot] = slot;
                        this.clearEntity(slot);
                        this.positions[slot * 3] = this.frameTable2[this.delay + 1 + pin * 2] << 6;
                        this.positions[slot * 3 + 1] = this.frameTable2[this.delay + 1 + pin * 2 + 1] << 6;
                        // depth is the pin's y between aimY and maxDepth as a 0..64 fraction,
                        // rescaled to the minPos..maxPos span with rounding. For example, with
                        // aimY 1700, maxDepth 1840 and y 1770, depth is (70 << 6) / 140 = 32.
                        // maxDepth must differ from aimY, and maxPos from minPos.
                        final int depth = (this.frameTable2[this.delay + 1 + pin * 2 + 1] - this.aimY << 6) / (this.maxDepth - this.aimY);
                        final int scaled = depth * (this.maxPos - this.minPos) + 32 >> 6;
                        // The third coordinate runs from minSpeed to maxSpeed by that fraction,
                        // times 5.
                        this.positions[slot * 3 + 2] = 5 * (this.minSpeed + (this.maxSpeed - this.minSpeed) * scaled / (this.maxPos - this.minPos));
                    }
                    // Skips the count word, the n pin pairs, one more word and ballCount pairs, so
                    // ballCount picks which (x, y) pair places entity 10.
                    int index = this.frameTable2[this.delay + 0] * 2 + 1 + this.ballCount * 2 + 1;
                    this.drawOrder[10] = 10;
                    this.clearEntity(10);
                    this.positions[30] = this.frameTable2[this.delay + index] << 6;
                    index++;
                    this.positions[31] = this.frameTable2[this.delay + index] << 6;
                    this.drawOrder[0] = 0;
                    this.clearEntity(0);
                    if (this.difficulty2 == 0) {
                        this.menuValues[4] = 1;
                        this.menuValues[2] = 1;
                    }
                } else if ((state & 0x7) == 3) {
                    for (int pin = 1; pin < 11; ++pin) {
                        this.drawOrder[pin] = pin;
                        this.clearEntity(pin);
                        this.positions[pin * 3] = this.anchorPoints[(pin - 1) * 2] << 6;
                        this.positions[pin * 3 + 1] = this.anchorPoints[(pin - 1) * 2 + 1] << 6;
                        if ((this.lockMask >> pin - 1 & 0x1) == 0x0) {
                            this.bulletCounts[pin] = (this.bulletCounts[pin] & 0xff) | 0x800;
                        }
                    }
                    this.drawOrder[0] = 0;
                    this.clearEntity(0);
                    if ((this.difficulty2 & 0x1) != 0x0) {
                        // Sub-mode 2 (bits 8-11) goes straight to the stance; other sub-modes set
                        // bonus 0 and jump to 85.
                        if (((state & 0xf00) >> 8) == 2) {
                            state2 = 66;
                            break;
                        }
                        this.bonus = 0;
                        state2 = 85;
                    } else {
                        state2 = 65;
                        if (this.difficulty2 != 0) {
                            // With difficulty2 0, sub-modes 0 and 3 get pages 0 to 4: text on 0 to
                            // 2, the banner on 3 and the card pair on 4.
                            if (((state & 0xf00) >> 8) == 0 || ((state & 0xf00) >> 8) == 3) {
                                this.menuValues[2] = 1;
                            }
                        } else if (((state & 0xf00) >> 8) == 0 || ((state & 0xf00) >> 8) == 3) {
                            this.menuValues[2] = 4;
                            this.menuValues[4] = this.menuValues[2] - 1;
                        } else {
                            this.menuValues[2] = 1;
                            this.menuValues[4] = this.menuValues[2];
                        }
                    }
                } else {
                    for (int pin = 1; pin < 11; ++pin) {
                        this.drawOrder[pin] = pin;
                        this.clearEntity(pin);
                        this.positions[pin * 3] = this.anchorPoints[(pin - 1) * 2] << 6;
                        this.positions[pin * 3 + 1] = this.anchorPoints[(pin - 1) * 2 + 1] << 6;
                        if ((this.lockMask >> pin - 1 & 0x1) == 0x0) {
                            this.bulletCounts[pin] = (this.bulletCounts[pin] & 0xff) | 0x800;
                        }
                    }
                    this.drawOrder[0] = 0;
                    this.clearEntity(0);
                    // difficulty2 above 22 ends at once. bonus is 1 when finished is set or
                    // charBuffer[0] exceeds charBuffer[1].
                    if (this.difficulty2 > 22) {
                        this.bonus = ((this.finished || AppContext.charBuffer[0] > AppContext.charBuffer[1]) ? 1 : 0);
                        state2 = 85;
                        break;
                    }
                    // For non-negative difficulty2 this means below 18: odd values go straight to
                    // the stance and even ones show the intro. 18 shows the intro, and 19 to 22 go
                    // straight to the stance.
                    if (this.difficulty2 / 2 < 9) {
                        if ((this.difficulty2 & 0x1) != 0x0) {
                            // Player 1 in mode 1, or in mode 2 with bits 3-4 zero, goes to state
                            // 74 instead of 66. The same test picks the next state when the intro
                            // ends.
                            if (this.currentPlayer == 1 && ((state & 0x7) == 1 || ((state & 0x7) == 2 && (state & 0x18) >> 3 == 0))) {
                                state2 = 74;
                            } else {
                                state2 = 66;
                            }
                            break;
                        }
                        state2 = 65;
                    } else if (this.difficulty2 == 18) {
                        state2 = 65;
                    } else {
                        if (this.currentPlayer == 1 && ((state & 0x7) == 1 || ((state & 0x7) == 2 && (((state & 0x18) >> 3) == 0)))) {
                            state2 = 74;
                        } else {
                            state2 = 66;
                        }
                        break;
                    }
                    // Player 0 in mode 2 with bits 3-4 zero, difficulty2 0 and a score of at least
                    // prices[0] gets the doubleUp panel over pages 0 to 2.
                    if (this.difficulty2 == 0 && this.currentPlayer == 0 && (state & 0x7) == 2 && (state & 0x18) >> 3 == 0 && this.score >= this.prices[0]) {
                        if (MBowMIDlet.random(0, 100) > -1) {
                            this.menuIndex = 1;
                            this.choice = 0;
                            this.doubleUp = true;
                            this.menuValues[2] = 2;
                            this.menuValues[4] = this.menuValues[2];
                            this.setTrack(259, false);
                        } else {
                            this.doubleUp = false;
                        }
                    } else if (this.dialogState == -1 && this.currentPlayer == 0 && this.difficulty2 != 0 && ((state & 0x7) == 0 || ((state & 0x7) == 2 && (state & 0x18) >> 3 == 0) || (state & 0x7) == 1)) {
                        if (MBowMIDlet.random(0, 100) > 85) {
                            this.choice = -1;
                            if (this.difficulty2 <= 18 && this.bonusTimes[0] <= 0 && this.score >= this.prices[2] && (!this.doubleUp || this.score >= this.prices[2] + this.prices[0])) {
                                this.choice = ((MBowMIDlet.random(0, 100) < 75) ? 1 : 2);
                            } else if (this.score >= this.prices[1] && (!this.doubleUp || this.score >= this.prices[2] + this.prices[0])) {
                                this.choice = 1;
                            }
                            if (this.choice >= 0) {
                                this.menuIndex = 1;
                                this.dialogState = 0;
                                this.menuValues[2] = 1;
                            }
                        }
                    } else if (this.dialogState > 0 && this.lastResult >= 0) {
                        this.menuValues[2] = 1;
                        this.menuValues[4] = this.menuValues[2];
                    }
                    // In mode 1 at difficulty2 0, player 0's page count comes from groupSizes,
                    // with avatarIds[1] 0 treated as 1.
                    if (this.currentPlayer == 0 && this.difficulty2 == 0 && (state & 0x7) == 1) {
                        this.menuValues[2] = AppContext.groupSizes[this.avatarIds[0]][Math.max(0, this.avatarIds[1] - 1)];
                        this.menuValues[4] = this.menuValues[2];
                    }
                }
                // Bit 0x4000 is set and stored once attempt is above 0 in mode 0 or 1. While it is
                // clear, the stance and aiming screens show key hints.
                if ((AppContext.achievementBits & 0x4000) == 0x0 && ((state & 0x7) == 0 || (state & 0x7) == 1) && this.attempt > 0) {
                    AppContext.achievementBits |= 0x4000;
                    this.syncRecordStore(true);
                }
                this.aimX3 = -1;
                this.aimY3 = -1;
                // Intro pages advance on their own after 5000 ms.
                this.deadline = AppContext.now + 5000L;
                needsRedraw = true;
                state2 = 65;
            case 65:
                // Key 14 or gameOver2 stores the current state in returnState and hands over to
                // state 87. Every per-frame state starts with this check.
                if (keyStates[14] < 0 || this.gameOver2) {
                    AppContext.returnState = AppContext.state2;
                    AppContext.state2 = 87;
                    return;
                }
                // Dialog page: keys 1 and 2 toggle menuIndex and key 5 confirms. Confirming with
                // menuIndex 1 declines, clearing dialogState, choice and, at difficulty2 0,
                // doubleUp. deadline 0 lets the next frame move on at once.
                if ((this.menuValues[1] == 1 && this.dialogState == 0) || (this.menuValues[1] == 0 && this.difficulty2 == 0 && this.currentPlayer == 0 && this.doubleUp)) {
                    this.setTrack((this.lastResult >= 0) ? 12 : 259, false);
                    if (keyStates[1] < 0 || keyStates[2] < 0) {
                        this.menuIndex = ((this.menuIndex == 0) ? 1 : 0);
                        needsRedraw = true;
                    } else if (keyStates[5] < 0) {
                        ++this.menuValues[1];
                        this.deadline = 0L;
                        if (this.menuIndex == 1) {
                            this.dialogState = -1;
                            this.choice = -1;
                            if (this.difficulty2 == 0 && this.doubleUp) {
                                this.doubleUp = false;
                            }
                        } else {
                            this.setTrack(12, false);
                        }
                        needsRedraw = true;
                    }
                    // Non-short-circuit &: both flags must be true. animFrame cycles 0..11.
                    if (AppContext.animating2 & AppContext.repeatEnabled) {
                        ++this.animFrame;
                        this.animFrame %= 12;
                        needsRedraw = true;
                    }
                } else if (AppContext.now > this.deadline || keyStates[5] < 0 || keyStates[3] < 0 || keyStates[4] < 0) {
                    // Pages run from 0 to menuValues[2] inclusive. After the last one the throw
                    // begins.
                    if (this.menuValues[1] < this.menuValues[2]) {
                        ++this.menuValues[1];
                        this.deadline = AppContext.now + 5000L;
                        needsRedraw = true;
                    } else {
                        state2 = ((this.currentPlayer == 1 && ((state & 0x7) == 1 || ((state & 0x7) == 2 && (state & 0x18) >> 3 == 0))) ? (byte) 74 : (byte) 66);
                        // Slot 8 is dropped and gc runs before loading, so the old image can be
                        // collected first. A negative loadImage result returns with state2 already
                        // changed and needsRedraw still set.
                        if (this.menuValues[3] == 0) {
                            AppContext.images[8] = null;
                            System.gc();
                            if (MBowMIDlet.loadImage(this.resourceData[0], 8, this.bonusPoints2[this.currentPlayer]) < 0) {
                                return;
                            }
                        }
                        if (this.lastResult >= 0) {
                            this.dialogState = -127;
                        }
                        break;
                    }
                }
                if (needsRedraw) {
                    AppContext.graphics.setClip(0, 0, 176, 204);
                    AppContext.graphics.setColor(0);
                    AppContext.graphics.fillRect(0, 0, 176, 204);
                    this.drawScaledStrip(this.cursorX, this.cursorY, 1);
                    this.drawPlayfield(this.menuValues[1] == 0);
                    if ((state & 0x7) == 4) {
                        this.drawBars(false);
                    } else {
                        this.drawEntities(false);
                    }
                    if (this.menuValues[1] == this.menuValues[4]) {
                        AppContext.graphics.setClip(0, 0, 176, 204);
                        AppContext.graphics.setColor(10031513);
                        AppContext.graphics.fillRect(0, 92, 176, 15);
                        this.renderer.draw(30, 84, this.sprites[5], 14, 0 + this.avatarIds[this.currentPlayer], 0);
                        this.setTrack(-1, false);
                        if ((state & 0x7) == 4) {
                            this.drawText(new StringBuffer().append(this.bytesToString(AppContext.localizedStrings[232])).append(" ").append(this.elapsed + 1).toString(), 0, 0, 70, 98, 20);
                        } else if ((state & 0x7) == 3 && ((state & 0x7) != 3 || ((state & 0xf00) >> 8) != 2)) {
                            this.drawText(new StringBuffer().append(this.bytesToString(AppContext.localizedStrings[233])).append(" ").append(this.attempt + 1).toString(), 0, 0, 70, 98, 20);
                        } else if ((state & 0x7) == 2) {
                            if (this.names[this.currentPlayer] != null && this.names[this.currentPlayer] != "UNASSIGNED") {
                                this.drawText(this.names[this.currentPlayer], 0, 0, 70, 98, 20);
                            } else {
                                this.drawTextBytes(AppContext.localizedStrings[158 + this.avatarIds[this.currentPlayer]], 0, 0, 70, 98, 20);
                            }
                            this.setAnimationByName(new StringBuffer().append(this.bytesToString(AppContext.localizedStrings[231])).append(" ").append(this.attempt + 1).toString(), false);
                        } else {
                            this.drawText(new StringBuffer().append(this.bytesToString(AppContext.localizedStrings[231])).append(" ").append(this.attempt + 1).toString(), 0, 0, 70, 98, 20);
                            if ((state & 0x7) != 3 || ((state & 0xf00) >> 8) != 2) {
                                // Shows the frames left as 10 - attempt. At attempt 9, track 179
                                // plays instead.
                                if (9 - this.attempt > 0) {
                                    this.setAnimationByName(new StringBuffer().append(10 - this.attempt).append(" ").append(this.bytesToString(AppContext.localizedStrings[178])).toString(), false);
                                } else {
                                    this.setTrack(179, false);
                                }
                            }
                        }
                    } else if ((state & 0x7) == 3) {
                        if (((state & 0xf00) >> 8) == 0 || ((state & 0xf00) >> 8) == 3) {
                            if (this.menuValues[1] < this.menuValues[2] - 1) {
                                this.showTextById(this.frameIds[(state & 0xf00) >> 8] + this.menuValues[1], 1, 6, true);
                            } else {
                                // backgroundTiles holds records of 6 shorts, and field 3 is read
                                // from the record picked by animFrames[0 for sub-mode 0, else
                                // 1][attempt][bits 12-15]. attempt must stay below 5, and bits
                                // 12-15 below that row's length.
                                this.drawCardPair((state & 0xf00) >> 8, this.backgroundTiles[this.animFrames[((((state & 0xf00) >> 8) == 0) ? 0 : 1)][this.attempt][(state & 0xf000) >> 12] * 6 + 3], 0, true);
                            }
                        } else {
                            this.showTextById(this.frameIds[(state & 0xf00) >> 8] + 0, 1, 6, true);
                        }
                    } else if ((state & 0x7) == 1 && this.difficulty2 == 0 && this.currentPlayer == 0) {
                        int groupStart = 0;
                        // groupStart sums the earlier group sizes. With avatarIds {0, 3} it is 3 +
                        // 2 = 5, so page 1 shows text 56. Odd pages use avatarIds[0] and even
                        // pages avatarIds[1].
                        for (int group = 0; group < this.avatarIds[1] - 1; ++group) {
                            groupStart += groupSizes[this.avatarIds[0]][group];
                        }
                        final int textIndex = groupStart + this.menuValues[1];
                        this.showTextById(((this.avatarIds[0] == 0) ? 50 : 64) + textIndex, 1, this.avatarIds[((this.menuValues[1] & 0x1) == 0x1) ? 0 : 1], (this.menuValues[1] & 0x1) == 0x1);
                    } else if ((state & 0x7) == 4) {
                        this.showTextById(240, 1, 6, true);
                    } else if (this.dialogState == 0 || (this.difficulty2 == 0 && this.currentPlayer == 0 && this.doubleUp)) {
                        this.drawModePanel();
                    } else if (this.lastResult >= 0 && this.dialogState > 0) {
                        this.drawRankPanel();
                    }
                    this.drawStatusBar();
                } else if (this.menuValues[3] == 0) {
                    AppContext.images[8] = null;
                    System.gc();
                    if (MBowMIDlet.loadImage(this.resourceData[0], 8, this.bonusPoints2[this.currentPlayer]) < 0) {
                        return;
                    }
                    this.menuValues[3] = 1;
                }
                break;
            case 66:
                // From here [3] is the sub-screen: 0 moving the ball, 1 selector, 2 weight choice,
                // 3 animation, 4 rank panel, 5 mode panel. [5] is the weight being browsed and [6]
                // the weight whose image is in slot 8. [7] is the last frame of animation 4, [8]
                // the current frame, and [9] the key-sequence count.
                this.menuValues[9] = 0;
                this.finished = false;
                this.downPressed = false;
                this.firePressed = false;
                this.renderer.sheet = this.sprites[2];
                this.renderer.imageSlot = 8;
                this.renderer.setAnimation(4);
                this.menuValues[7] = this.renderer.getFrameCount() - 1;
                this.menuValues[8] = 0;
                if ((state & 0x7) != 4) {
                    // Mode 4 draws bars instead of pins, so nothing is sorted there.
                    this.sortEntries(0, 10);
                }
                this.panelY = 194;
                this.offsetX = 0;
                this.offsetY = -10;
                this.menuValues[0] = 0;
                this.menuValues[3] = 0;
                this.setTrack(169, false);
                if (this.dialogState > 0) {
                    if (this.lastResult >= 0) {
                        this.menuValues[3] = 4;
                        this.setTrack(12, false);
                    }
                } else if (this.dialogState == -1 && (this.difficulty2 & 0x1) == 0x1 && this.score >= this.prices[3] && (!this.doubleUp || this.score >= this.prices[3] + this.prices[0]) && ((state & 0x7) == 0 || ((state & 0x7) == 2 && (state & 0x18) >> 3 == 0) || (state & 0x7) == 1) && this.selectHighlight()) {
                    this.menuValues[3] = 5;
                    this.menuIndex = 1;
                    this.setTrack(12, false);
                }
                this.menuValues[5] = this.bonusPoints2[this.currentPlayer];
                this.menuValues[6] = this.menuValues[5];
                this.aimX3 = -1;
                this.aimY3 = -1;
                needsRedraw = true;
                state2 = 67;
            case 67:
                // On sub-screen 5, gameOver2 does not interrupt, so the panel can be answered
                // first.
                if (keyStates[14] < 0 || (this.gameOver2 && this.menuValues[3] != 5)) {
                    AppContext.returnState = AppContext.state2;
                    AppContext.state2 = 87;
                    return;
                }
                this.menuValues[2] = 1;
                switch (this.menuValues[3]) {
                    case 0:
                        needsRedraw = true;
                        // downPressed is the pin edit mode, entered through the key sequence
                        // below.
                        if (this.downPressed) {
                            // pin setup: each key toggles one pin in lockMask
                            if (keyStates[6] < 0) {
                                if ((this.lockMask >> 0 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFFE;
                                } else {
                                    this.lockMask |= 0x1;
                                }
                            } else if (keyStates[7] < 0) {
                                if ((this.lockMask >> 1 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFFD;
                                } else {
                                    this.lockMask |= 0x2;
                                }
                            } else if (keyStates[1] < 0) {
                                if ((this.lockMask >> 2 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFFB;
                                } else {
                                    this.lockMask |= 0x4;
                                }
                            } else if (keyStates[8] < 0) {
                                if ((this.lockMask >> 3 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFF7;
                                } else {
                                    this.lockMask |= 0x8;
                                }
                            } else if (keyStates[3] < 0) {
                                if ((this.lockMask >> 4 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFEF;
                                } else {
                                    this.lockMask |= 0x10;
                                }
                            } else if (keyStates[5] < 0) {
                                if ((this.lockMask >> 5 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFDF;
                                } else {
                                    this.lockMask |= 0x20;
                                }
                            } else if (keyStates[4] < 0) {
                                if ((this.lockMask >> 6 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFFBF;
                                } else {
                                    this.lockMask |= 0x40;
                                }
                            } else if (keyStates[9] < 0) {
                                if ((this.lockMask >> 7 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFF7F;
                                } else {
                                    this.lockMask |= 0x80;
                                }
                            } else if (keyStates[2] < 0) {
                                if ((this.lockMask >> 8 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFEFF;
                                } else {
                                    this.lockMask |= 0x100;
                                }
                            } else if (keyStates[10] < 0) {
                                if ((this.lockMask >> 9 & 0x1) != 0x0) {
                                    this.lockMask &= 0xFFFFFDFF;
                                } else {
                                    this.lockMask |= 0x200;
                                }
                            } else if (keyStates[12] < 0) {
                                // Key 12 clears every bit, or sets all ten when none is set.
                                if (this.lockMask != 0) {
                                    this.lockMask = 0;
                                } else {
                                    this.lockMask = 1023;
                                }
                            } else if (keyStates[11] < 0) {
                                // Key 11 leaves edit mode and re-racks all ten pins at rest.
                                // bulletCounts is zeroed first, so the flag is the only content of
                                // a flagged pin.
                                this.downPressed = false;
                                this.menuValues[9] = 0;
                                for (int pin = 1; pin < 11; ++pin) {
                                    this.drawOrder[pin] = pin;
                                    this.positions[pin * 3] = this.anchorPoints[(pin - 1) * 2] << 6;
                                    this.positions[pin * 3 + 1] = this.anchorPoints[(pin - 1) * 2 + 1] << 6;
                                    this.positions[pin * 3 + 2] = 0;
                                    this.velocities[pin * 3] = 0;
                                    this.velocities[pin * 3 + 1] = 0;
                                    this.velocities[pin * 3 + 2] = 0;
                                    this.bulletCounts[pin] = 0;
                                    if ((this.lockMask >> pin - 1 & 0x1) == 0x0) {
                                        this.bulletCounts[pin] = (this.bulletCounts[pin] & 0xff) | 0x800;
                                    }
                                }
                            }
                            break;
                        }
                        // menuValues[9] counts a key sequence: key 9 (0 to 1), key 5 (1 to 2), key
                        // 8 (2 to 3). At 3, key 5 clears lockMask, sets finished, bonus 1 and
                        // bonusPoints 10 (attempt 5 in mode 3) and jumps to 85; key 7 sets
                        // firePressed, and key 6 opens edit mode. Any other key resets the count.
                        // Key 5 at any other count starts the power meter.
                        if (keyStates[5] < 0) {
                            if (this.menuValues[9] == 1) {
                                ++this.menuValues[9];
                            } else if (this.menuValues[9] == 3) {
                                this.finished = true;
                                this.bonus = 1;
                                this.bonusPoints = 10;
                                this.lockMask = 0;
                                if ((state & 0x7) == 3) {
                                    this.attempt = 5;
                                }
                                state2 = 85;
                                return;
                            } else {
                                this.menuValues[9] = 0;
                                state2 = 68;
                                return;
                            }
                        } else if (keyStates[8] < 0) {
                            // Outside the sequence, key 8 opens the selector (except in modes 3
                            // and 4), starting at row attempt - 2 and column currentPlayer.
                            if (this.menuValues[9] == 2) {
                                ++this.menuValues[9];
                            } else {
                                this.menuValues[9] = 0;
                                if ((state & 0x7) != 4 && (state & 0x7) != 3) {
                                    this.menuValues[4] = this.attempt - 2;
                                    this.menuValues[10] = this.currentPlayer;
                                    this.menuValues[3] = 1;
                                    this.setTrack(173, false);
                                }
                            }
                        } else if (keyStates[9] < 0) {
                            this.menuValues[9] = ((this.menuValues[9] == 0) ? (this.menuValues[9] + 1) : 0);
                        } else if (keyStates[7] < 0) {
                            if (this.menuValues[9] == 3) {
                                this.firePressed = true;
                                this.menuValues[9] = 0;
                            } else {
                                this.menuValues[9] = 0;
                                // Weight choice is not offered in mode 2, or in mode 1 with
                                // avatarIds[1] 3 or 4.
                                if ((state & 0x7) != 2 && ((state & 0x7) != 1 || (this.avatarIds[1] != 3 && this.avatarIds[1] != 4))) {
                                    this.menuValues[3] = 2;
                                    this.setTrack(165, false);
                                    this.menuValues[5] = this.bonusPoints2[this.currentPlayer];
                                    this.menuValues[6] = this.menuValues[5];
                                }
                            }
                        } else if (keyStates[3] > 0) {
                            // Holding key 3 or 4 accelerates by 2 per frame up to 15, and
                            // releasing stops at once. cursorX stays within ±65, and reaching a
                            // limit stops the motion.
                            this.menuValues[0] += 2;
                            if (this.menuValues[0] > 15) {
                                this.menuValues[0] = 15;
                            }
                            this.menuValues[2] = 2;
                            this.menuValues[9] = 0;
                        } else if (keyStates[4] > 0) {
                            this.menuValues[0] -= 2;
                            if (this.menuValues[0] < -15) {
                                this.menuValues[0] = -15;
                            }
                            this.menuValues[2] = 2;
                            this.menuValues[9] = 0;
                        } else if (keyStates[6] < 0) {
                            if (this.menuValues[9] == 3) {
                                this.downPressed = true;
                            } else {
                                this.menuValues[9] = 0;
                            }
                        } else if (this.menuValues[0] != 0) {
                            this.menuValues[0] = 0;
                        }
                        this.cursorX += this.menuValues[0];
                        if (this.cursorX > 65) {
                            this.cursorX = 65;
                            this.menuValues[0] = 0;
                            this.menuValues[2] = 1;
                        } else if (this.cursorX < -65) {
                            this.cursorX = -65;
                            this.menuValues[0] = 0;
                            this.menuValues[2] = 1;
                        }
                        this.positions[0] = -this.cursorX;
                        this.positions[1] = 0;
                        break;
                    case 1:
                        if (keyStates[3] > 0) {
                            // The row stays in 0..5. The column goes from 0 up to the count in
                            // bits 3-4, or up to 1 in mode 2 when that count is 0.
                            if (this.menuValues[4] > 0) {
                                --this.menuValues[4];
                            }
                            needsRedraw = true;
                        } else if (keyStates[4] > 0) {
                            if (this.menuValues[4] < 5) {
                                ++this.menuValues[4];
                            }
                            needsRedraw = true;
                        } else if (keyStates[1] < 0 && this.menuValues[10] > 0) {
                            --this.menuValues[10];
                            needsRedraw = true;
                        } else if (keyStates[2] < 0) {
                            if (this.menuValues[10] < (state & 0x18) >> 3 || ((state & 0x7) == 2 && (state & 0x18) >> 3 == 0 && this.menuValues[10] < 1)) {
                                ++this.menuValues[10];
                                needsRedraw = true;
                            }
                        } else if (keyStates[8] < 0 || keyStates[5] < 0) {
                            this.menuValues[3] = 0;
                            this.setTrack(169, false);
                            this.clearKeys();
                            needsRedraw = true;
                        }
                        break;
                    case 2:
                        // Browsing sets deadline to now, so the image load below waits until now
                        // has moved past it.
                        if (keyStates[1] < 0) {
                            --this.menuValues[5];
                            if (this.menuValues[5] < 0) {
                                this.menuValues[5] = 0;
                            } else {
                                needsRedraw = true;
                                this.deadline = AppContext.now + 0L;
                            }
                        } else if (keyStates[2] < 0) {
                            ++this.menuValues[5];
                            if (this.menuValues[5] > AppContext.costs.length - 1) {
                                this.menuValues[5] = AppContext.costs.length - 1;
                            } else {
                                needsRedraw = true;
                                this.deadline = AppContext.now + 0L;
                            }
                        } else if (keyStates[7] < 0) {
                            this.menuValues[3] = 3;
                            this.menuValues[8] = 0;
                            needsRedraw = true;
                            if (this.bonusPoints2[this.currentPlayer] != this.menuValues[5]) {
                                AppContext.images[8] = null;
                                if (MBowMIDlet.loadImage(this.resourceData[0], 8, this.bonusPoints2[this.currentPlayer]) < 0) {
                                    return;
                                }
                            }
                        } else if (keyStates[5] < 0) {
                            // tileData per weight: 0 cannot be chosen, 1 is for sale, 2 is owned.
                            // Buying needs a score strictly above the price; it is paid, marked 2
                            // and stored at once.
                            if (this.tileData[this.menuValues[5]] == 0) {
                                break;
                            }
                            if (this.tileData[this.menuValues[5]] == 1) {
                                if (AppContext.costs[this.menuValues[5]] >= this.score) {
                                    break;
                                }
                                this.score -= AppContext.costs[this.menuValues[5]];
                                this.tileData[this.menuValues[5]] = 2;
                                this.syncRecordStore(true);
                                MBowMIDlet.playSound(7, 1, 100, 0);
                            }
                            System.gc();
                            if (this.bonusPoints2[this.currentPlayer] != this.menuValues[5]) {
                                this.bonusPoints2[this.currentPlayer] = this.menuValues[5];
                            }
                            this.menuValues[3] = 3;
                            this.menuValues[8] = 0;
                        }
                        // [6] trails [5], and while they differ the panel shows WAIT instead of
                        // the weight.
                        if (this.menuValues[6] != this.menuValues[5] && AppContext.now > this.deadline) {
                            AppContext.images[8] = null;
                            if (MBowMIDlet.loadImage(this.resourceData[0], 8, this.menuValues[5]) < 0) {
                                return;
                            }
                            System.gc();
                            this.clearKeys();
                            this.menuValues[6] = this.menuValues[5];
                            needsRedraw = true;
                            switch (this.tileData[this.menuValues[5]]) {
                                case 0:
                                    this.setTrack(168, false);
                                    break;
                                case 1:
                                    this.setTrack(167, false);
                                    break;
                                case 2:
                                    this.setTrack(165, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        // Plays frames up to [7], one per animating2 frame, then returns to
                        // sub-screen 0.
                        if (this.menuValues[8] < this.menuValues[7]) {
                            if (AppContext.animating2) {
                                ++this.menuValues[8];
                                needsRedraw = true;
                            }
                            break;
                        }
                        if (AppContext.animating2) {
                            this.menuValues[3] = 0;
                            needsRedraw = true;
                            this.setTrack(169, false);
                        }
                        break;
                    case 4:
                        if (keyStates[5] < 0) {
                            this.menuValues[3] = 0;
                            this.setTrack(169, false);
                            needsRedraw = true;
                            this.dialogState = -127;
                        }
                        break;
                    case 5:
                        if (keyStates[5] < 0) {
                            this.dialogState = ((this.menuIndex == 1) ? -1 : 0);
                            this.menuValues[3] = 0;
                            this.setTrack(169, false);
                            needsRedraw = true;
                        } else if (keyStates[1] < 0 || keyStates[2] < 0) {
                            this.menuIndex = ((this.menuIndex == 0) ? 1 : 0);
                            needsRedraw = true;
                        }
                        if (AppContext.animating2 & AppContext.repeatEnabled) {
                            ++this.animFrame;
                            this.animFrame %= 12;
                            needsRedraw = true;
                        }
                        break;
                    default:
                        break;
                }
                if (needsRedraw) {
                    AppContext.graphics.setClip(0, 0, 176, 204);
                    this.drawScaledStrip(this.cursorX, this.cursorY, this.menuValues[2]);
                    AppContext.graphics.setClip(0, 0, 176, 204);
                    this.drawPlayfield(this.menuValues[3] == 0);
                    if ((state & 0x7) == 4) {
                        this.drawBars(false);
                    } else {
                        this.drawEntities(false);
                    }
                    switch (this.menuValues[3]) {
                        case 0:
                            AppContext.graphics.setClip(0, 0, 176, 198);
                            this.projectPoint(this.positions[0], this.positions[1], 0);
                            this.renderer.draw(this.originX + (2 * MBowMIDlet.cos(5 * AppContext.frameCounter) + 32 >> 6), this.originY + 2 + (2 * MBowMIDlet.sin(5 * AppContext.frameCounter) + 32 >> 6), this.sprites[2], 8, 3, 0);
                            if ((AppContext.achievementBits & 0x4000) == 0x0 && ((state & 0x7) == 0 || (state & 0x7) == 1)) {
                                this.drawKeyHintLeft(5, 120, "4");
                                this.drawKeyHintRight(171, 120, "6");
                            }
                            break;
                        case 1:
                            this.menuValues[4] = this.drawSelector(this.menuValues[10], 72, this.menuValues[4], true, true);
                            break;
                        case 2:
                            AppContext.graphics.setClip(0, 0, 176, 198);
                            this.drawText(new StringBuffer().append(this.bytesToString(AppContext.localizedStrings[32])).append(this.formatIndex(this.score)).toString(), 1, 1, 88, 194, 33);
                            if (this.menuValues[6] != this.menuValues[5]) {
                                this.drawText("WAIT", 1, 0, 68, 154, 17);
                            } else {
                                this.renderer.draw(68, 154, this.sprites[2], 8, 5, 0);
                                switch (this.tileData[this.menuValues[5]]) {
                                    case 0:
                                        this.renderer.draw(68, 154, this.sprites[1], 10, 20, 0);
                                        break;
                                    case 1:
                                        this.drawText(this.formatIndex(AppContext.costs[this.menuValues[5]]), 1, 1, 68, 156, 17);
                                        break;
                                    case 2:
                                        this.renderer.draw(68, 154, this.sprites[1], 10, 19, 0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (this.menuValues[5] > 0) {
                                this.renderer.draw(114, 147, this.sprites[1], 10, 14, 0);
                            }
                            if (this.menuValues[5] < AppContext.costs.length - 1) {
                                this.renderer.draw(114, 164, this.sprites[1], 10, 15, 0);
                            }
                            this.drawText(new StringBuffer().append(this.menuValues[5] + 6).append(" LBS").toString(), 0, 0, 128, 154, 24);
                            break;
                        case 3:
                            AppContext.graphics.setClip(0, 0, 176, 198);
                            this.projectPoint(this.positions[0], this.positions[1], 0);
                            this.renderer.draw(this.originX, this.originY, this.sprites[2], 8, 4, this.menuValues[8]);
                            break;
                        case 4:
                            this.drawRankPanel();
                            break;
                        case 5:
                            this.drawModePanel();
                            break;
                        default:
                            break;
                    }
                }
                // A true result moves to the next hint track. On sub-screen 0, track 169
                // alternates with a mode-specific track. On sub-screen 2, tracks 165, 166 and 168
                // cycle, with 168 used only for weights that cannot be chosen. Any other track
                // clears needsRedraw and returns.
                if (this.drawStatusBar()) {
                    if (this.menuValues[3] == 0) {
                        if (this.currentTrack != 169) {
                            this.setTrack(169, false);
                        } else if ((state & 0x7) == 2 || ((state & 0x7) == 1 && (this.avatarIds[1] == 3 || this.avatarIds[1] == 4))) {
                            this.setTrack(171, false);
                        } else if ((state & 0x7) == 3 || (state & 0x7) == 4) {
                            this.setTrack(172, false);
                        } else {
                            this.setTrack(170, false);
                        }
                    } else if (this.menuValues[3] == 2) {
                        switch (this.currentTrack) {
                            case 165:
                                this.setTrack(166, false);
                                break;
                            case 166:
                                if (this.tileData[this.menuValues[5]] == 0) {
                                    this.setTrack(168, false);
                                    break;
                                }
                                this.setTrack(165, false);
                                break;
                            case 168:
                                this.setTrack(166, false);
                                break;
                            default:
                                needsRedraw = false;
                                return;
                        }
                    }
                }
                break;
            case 68:
                // Power meter: [0] is the value, [2] its step of ±5, and [1] its top, the height
                // of animation 9's first frame. [3] lowers the stance sprite by 4 per frame, up to
                // 16.
                this.menuValues[3] = 0;
                this.menuValues[0] = 0;
                this.menuValues[2] = 5;
                this.renderer.sheet = this.sprites[1];
                this.renderer.setAnimation(9);
                this.renderer.setFrame(0);
                this.menuValues[1] = this.renderer.frameHeight;
                this.setTrack(174, false);
                needsRedraw = true;
                state2 = 69;
            case 69:
                if (keyStates[14] < 0 || this.gameOver2) {
                    AppContext.returnState = AppContext.state2;
                    AppContext.state2 = 87;
                    return;
                }
                // A positive entry for key 5 locks the power. cursorPos = meter * 64 / 89, so 89
                // gives 64 and 45 gives 32. Meter values 80 to 89 set bonusEnabled.
                if (keyStates[5] > 0) {
                    this.bonusEnabled = (this.menuValues[0] <= 89 && this.menuValues[0] > 79);
                    this.cursorPos = (this.menuValues[0] << 6) / 89;
                    // Above 89 the aiming step is skipped: a fixed diagonal toward the side the
                    // ball stands on, with vibration and screen shake.
                    if (this.menuValues[0] > 89) {
                        this.aimX2 = ((this.positions[0] >= 0) ? 128 : -128);
                        this.aimY2 = 64;
                        state2 = 72;
                        this.setTrack(-1, false);
                        vibrate2(500);
                        this.shakeScreen(true, true, 5);
                        break;
                    }
                    state2 = 70;
                    break;
                } else if (keyStates[13] < 0) {
                    state2 = 66;
                    break;
                } else {
                    if (AppContext.animating2) {
                        this.menuValues[0] += this.menuValues[2];
                        if (this.menuValues[0] >= this.menuValues[1]) {
                            this.menuValues[0] = this.menuValues[1];
                            this.menuValues[2] = -5;
                        } else if (this.menuValues[0] <= 0) {
                            this.menuValues[0] = 0;
                            this.menuValues[2] = 5;
                        }
                    }
                    if (this.menuValues[3] < 16) {
                        this.menuValues[3] += 4;
                        needsRedraw = true;
                    }
                    if (needsRedraw) {
                        this.drawScaledStrip(this.cursorX, this.cursorY, 1);
                        this.drawPlayfield(true);
                        if ((state & 0x7) == 4) {
                            this.drawBars(false);
                        } else {
                            this.drawEntities(false);
                        }
                        this.projectPoint(this.positions[0], this.positions[1], 0);
                        this.renderer.draw(this.originX, this.originY + this.menuValues[3], this.sprites[2], 8, 3, 0);
                        this.drawTextBytes(AppContext.localizedStrings[3], 0, 0, 161, 185, 20);
                        this.drawStatusBar();
                    }
                    this.drawMeter(this.menuValues[0], false, false);
                    if (state2 < 87) {
                        AppContext.graphics.setClip(0, 194, 176, 10);
                        AppContext.graphics.setColor(0);
                        AppContext.graphics.fillRect(0, 194, 176, 10);
                        this.drawScrollingSprite(0, 196, 176, 8, 20);
                    }
                    break;
                }
            case 70: {
                // The aim swings at 3 + cursorPos * 3 / 64 per frame: 3 at low power, 6 at full
                // power (64). [2] starts at that speed or at 64 minus it, chosen at random.
                this.menuValues[3] = 3 + this.cursorPos * 3 / 64;
                this.menuValues[2] = ((MBowMIDlet.random(0, 100) > 50) ? (64 - this.menuValues[3]) : this.menuValues[3]);
                this.menuValues[5] = 1;
                this.menuValues[7] = 0;
                this.renderer.sheet = this.sprites[2];
                this.renderer.setAnimation(3);
                this.renderer.setFrame(0);
                this.menuValues[8] = this.renderer.frameHeight;
                this.menuValues[9] = 0;
                this.renderer.sheet = this.sprites[1];
                // [10..12] hold the heights + 1 of animations 6, 7 and 8, [9] their sum and [17]
                // the widest part. [15] and [16] track the arrow's x span, starting from 88.
                for (int part = 0; part < 3; ++part) {
                    this.renderer.setAnimation(6 + part);
                    this.renderer.setFrame(0);
                    this.menuValues[10 + part] = this.renderer.frameHeight + 1 + 0;
                    this.menuValues[9] += this.menuValues[10 + part];
                    this.menuValues[17] = Math.max(this.menuValues[17], this.renderer.frameWidth);
                }
                this.menuValues[16] = 88;
                this.menuValues[15] = 88;
                this.deadline = AppContext.now + 500L;
                this.menuValues[14] = 0;
                this.setTrack(175, false);
                this.menuValues[13] = 0;
                needsRedraw = true;
                state2 = 71;
                // The target x is 165 * (64 - 2a) / 64 for swing value a: 165 at a = 0, 0 at 32,
                // -165 at 64. The target y is 1700, the y of the first anchor point. The vector is
                // normalized to length 64, and x also carries a factor of lanes, which the
                // projection and launch code divide back out. positions[1] is 0 here, so the
                // length is at least 1700 and never zero.
                this.aimX2 = (-165 * this.menuValues[2] + (64 - this.menuValues[2]) * 165 + 32 >> 6) - this.positions[0];
                this.aimY2 = 1700 - this.positions[1];
                final int length = MBowMIDlet.intSqrt(MBowMIDlet.lengthSquared(this.aimX2, this.aimY2));
                this.aimX2 = this.aimX2 * this.lanes;
                this.aimX2 = (this.aimX2 << 6) / length;
                this.aimY2 = (this.aimY2 << 6) / length;
            }
            case 71: {
                if (keyStates[14] < 0 || this.gameOver2) {
                    AppContext.returnState = AppContext.state2;
                    AppContext.state2 = 87;
                    return;
                }
                // A fresh press of key 5 must be seen before a positive entry throws, so the key
                // still held from the power meter cannot throw at once.
                if (this.menuValues[13] == 0 && keyStates[5] < 0) {
                    this.menuValues[13] = 1;
                }
                if (keyStates[5] > 0 && this.menuValues[13] == 1) {
                    state2 = 72;
                    return;
                }
                if (AppContext.animating2) {
                    this.menuValues[5] = 1;
                    // The swing can overshoot 0..64 by up to one step before it reverses, e.g. 62
                    // + 4 = 66.
                    this.menuValues[2] += this.menuValues[3];
                    if (this.menuValues[2] > 64 || this.menuValues[2] <= 0) {
                        this.menuValues[3] *= -1;
                    }
                }
                if (AppContext.animating2 || needsRedraw) {
                    this.aimX2 = (-165 * this.menuValues[2] + (64 - this.menuValues[2]) * 165 + 32 >> 6) - this.positions[0];
                    this.aimY2 = 1700 - this.positions[1];
                    final int length = MBowMIDlet.intSqrt(MBowMIDlet.lengthSquared(this.aimX2, this.aimY2));
                    this.aimX2 = this.aimX2 * this.lanes;
                    this.aimX2 = (this.aimX2 << 6) / length;
                    this.aimY2 = (this.aimY2 << 6) / length;
                    if (AppContext.repeatEnabled) {
                        ++this.menuValues[7];
                    }
                }
                this.projectPoint(this.positions[0], this.positions[1], 0);
                final int originX = this.originX;
                final int originY = this.originY;
                // Projects a point 1820 units along the aim to get the screen direction. stepX and
                // stepY are screen steps in 1/64 pixel with ballY as the divisor, so ballY must
                // not be 0. The arrow starts [8] steps past the ball, [8] being the stance frame
                // height.
                this.projectPoint(this.positions[0] + (1820 * this.aimX2 / this.lanes + 32 >> 6), this.positions[1] + ((1820 * this.aimY2 + 32) >> 6), 0);
                final int stepX = (this.originX - originX << 6) / this.ballY;
                final int stepY = (this.originY - originY << 6) / this.ballY;
                final int startX = (originX << 6) + this.menuValues[8] * stepX;
                final int startY = (originY << 6) + this.menuValues[8] * stepY - 0;
                if (AppContext.needsRedraw) {
                    AppContext.graphics.setClip(0, 0, 176, 204);
                } else {
                    // Partial redraw: the clip covers the x span the arrow has reached so far,
                    // widened by half the widest part, over the arrow's full height.
                    AppContext.graphics.setClip(this.menuValues[15] - this.menuValues[17] / 2, (startY + this.menuValues[9] * stepY + 32 >> 6) + 16 - 0, this.menuValues[16] + this.menuValues[17] / 2 - (this.menuValues[15] - this.menuValues[17] / 2), this.menuValues[9] + 2);
                }
                this.drawScaledStrip(this.cursorX, this.cursorY, this.menuValues[5]);
                if (AppContext.needsRedraw) {
                    this.drawPlayfield(false);
                    if ((state & 0x7) == 4) {
                        this.drawBars(false);
                    } else {
                        this.drawEntities(false);
                    }
                } else if ((state & 0x7) == 4) {
                    this.drawBars(false);
                }
                AppContext.graphics.setClip(0, 0, 176, 204);
                // aiming arrow drawn in three parts along the throw direction
                int offset = 0;
                // Parts are drawn from animation 8 down to 6, each offset by the heights of the
                // parts before it.
                for (int segment = 0; segment < 3; ++segment) {
                    this.menuValues[7] = this.renderer.draw(startX + offset * stepX + 32 >> 6, (startY + offset * stepY + 32 >> 6) + 16 - 0, this.sprites[1], 10, 8 - segment, this.menuValues[7]);
                    offset += this.menuValues[12 - segment];
                    if (this.menuValues[15] > startX + offset * stepX + 32 >> 6) {
                        this.menuValues[15] = startX + offset * stepX + 32 >> 6;
                    }
                    if (this.menuValues[16] < startX + offset * stepX + 32 >> 6) {
                        this.menuValues[16] = startX + offset * stepX + 32 >> 6;
                    }
                }
                if (AppContext.needsRedraw) {
                    this.renderer.draw(originX, originY + 16, this.sprites[2], 8, 3, 0);
                    if ((AppContext.achievementBits & 0x4000) == 0x0 && ((state & 0x7) == 0 || (state & 0x7) == 1)) {
                        this.drawLabelBox(64, 160, "5");
                    }
                    this.drawStatusBar();
                }
                // Once, 500 ms after aiming starts, animTick is set to frameCount - 1 and a full
                // redraw is forced.
                if (this.menuValues[14] == 0 && AppContext.now > this.deadline) {
                    this.menuValues[14] = 1;
                    this.animTick = this.frameCount - 1;
                    needsRedraw = true;
                }
                this.drawMeter(this.menuValues[0], true, AppContext.now < this.deadline);
                break;
            }
            case 72:
                this.renderer.sheet = this.sprites[2];
                this.renderer.imageSlot = 8;
                this.renderer.setAnimation(2);
                // [0] is the last release frame and [1] the current one. [4] is the curve, [5] and
                // [6] the indicator's x offset and frame, [9] becomes 1 in the gutter, and [11] is
                // the flash timer.
                this.menuValues[0] = this.renderer.getFrameCount() - 1;
                this.menuValues[1] = 0;
                this.renderer.sheet = this.sprites[2];
                this.renderer.setAnimation(0);
                this.menuValues[2] = this.renderer.getFrameCount();
                this.renderer.sheet = this.sprites[1];
                this.renderer.setAnimation(0);
                this.menuValues[3] = this.renderer.getFrameCount() - 1;
                this.menuValues[6] = 0;
                this.menuValues[5] = 0;
                this.menuValues[7] = 0;
                this.menuValues[4] = 0;
                // From here on the ball's position is in 1/64 units like the pins; until now
                // positions[0] held the plain negated cursor offset and positions[1] was 0.
                this.positions[0] = this.positions[0] << 6;
                this.positions[1] = this.positions[1] << 6;
                this.positions[2] = 0;
                // Speed is 3 * (900 + 600 * cursorPos / 64), spread along the aim vector. A
                // straight throw at full power (aimY2 64) gives ((1500 * 64 + 32) >> 6) * 3 = 4500
                // per frame, about 70 units; at power 0 the same aim gives 2700.
                this.velocities[0] = 3 * (((900 + (600 * this.cursorPos + 32 >> 6)) * this.aimX2 / this.lanes + 32) >> 6);
                this.velocities[1] = 3 * ((900 + (600 * this.cursorPos + 32 >> 6)) * this.aimY2 + 32 >> 6);
                this.velocities[2] = 0;
                this.menuValues[9] = 0;
                this.running = false;
                // A full-power throw plays no track.
                this.setTrack((this.cursorPos < 64) ? 176 : -1, false);
                this.menuValues[10] = 0;
                this.menuValues[11] = 0;
                state2 = 73;
            case 73: {
                if (keyStates[14] < 0 || this.gameOver2) {
                    AppContext.returnState = AppContext.state2;
                    AppContext.state2 = 87;
                    return;
                }
                if (this.menuValues[10] == 0 && keyStates[5] < 0) {
                    this.menuValues[10] = 1;
                }
                // Until the release animation ends the ball stays put; the sound plays on its last
                // frame.
                if (this.menuValues[1] < this.menuValues[0]) {
                    if (AppContext.animating2) {
                        ++this.menuValues[1];
                        needsRedraw = true;
                        if (this.menuValues[1] >= this.menuValues[0]) {
                            MBowMIDlet.playSound(9, 1, 80, 0);
                        }
                    }
                    if (needsRedraw) {
                        this.drawScaledStrip(this.cursorX, this.cursorY, 1);
                        this.drawPlayfield(true);
                        if ((state & 0x7) == 4) {
                            this.drawBars(false);
                        } else {
                            this.drawEntities(false);
                        }
                        this.projectPoint(this.positions[0] + 32 >> 6, this.positions[1] + 32 >> 6, 0);
                        this.renderer.draw(this.originX, this.originY + 16, this.sprites[2], 8, 2, this.menuValues[1]);
                        this.drawStatusBar();
                    }
                    break;
                }
                if (AppContext.animating2) {
                    if (this.animating) {
                        this.updateAnimation();
                    }
                    // spin applied once the ball is past the first part of the lane
                    if (this.positions[1] > 1133 && this.menuValues[4] != 0) {
                        // Power below 16 counts as 16, and spin = (20 + power * 20 / 64) * curve /
                        // power, so less power curves more. At power 64 and curve 12 this is 40 *
                        // 12 / 64 = 7; at power 16 it is 25 * 12 / 16 = 18. Outside mode 2 it is
                        // scaled by (15 - weight index) / 10: index 0 gives 1.5 times, 5 leaves it
                        // unchanged and 10 halves it.
                        final int power = (this.cursorPos < 16) ? 16 : this.cursorPos;
                        int spin = (20 + power * 20 / 64) * this.menuValues[4] / power;
                        if ((state & 0x7) != 2) {
                            spin = (15 - this.bonusPoints2[this.currentPlayer]) * spin / 10;
                        }
                        this.velocities[0] += 3 * spin;
                    }
                    this.positions[0] += this.velocities[0];
                    this.positions[1] += this.velocities[1];
                    // Once y passes 1624 units (rounded from fixed point), the throw moves to
                    // state 81.
                    if (this.positions[1] + 32 >> 6 > 1624) {
                        state2 = 81;
                    }
                    needsRedraw = true;
                }
                if (this.menuValues[9] == 0) {
                    // The indicator advances every second frame, and twice as fast while curving.
                    if (AppContext.animating2 && AppContext.frameCounter % 2 == 0) {
                        if (this.menuValues[4] == 0) {
                            this.menuValues[6] += 1;
                        } else {
                            this.menuValues[6] += 2;
                        }
                    }
                    // Only throws with power up to 64 can be curved. Each key adds curve only in
                    // its own direction, so a curve cannot be reversed once started. Held keys add
                    // 1 per frame, while entries of -1 and -2 add 2.
                    if (this.cursorPos <= 64) {
                        if (keyStates[3] > 0 && this.menuValues[4] <= 0) {
                            --this.menuValues[4];
                        } else if (keyStates[4] > 0 && this.menuValues[4] >= 0) {
                            ++this.menuValues[4];
                        }
                        if (keyStates[3] < 0 && keyStates[3] > -3 && this.menuValues[4] <= 0) {
                            this.menuValues[4] -= 2;
                        } else if (keyStates[4] < 0 && keyStates[4] > -3 && this.menuValues[4] >= 0) {
                            this.menuValues[4] += 2;
                        }
                    }
                    // The curve is held within -12..12.
                    if (this.menuValues[4] > 12) {
                        this.menuValues[4] = 12;
                    }
                    if (this.menuValues[4] < -12) {
                        this.menuValues[4] = -12;
                    }
                    // ball left the lane: it drops into the gutter
                    if (Math.abs(this.positions[0]) > this.aimX << 6) {
                        this.menuValues[9] = 1;
                        this.running = true;
                        this.velocities[0] = 0;
                        this.velocities[2] = 5;
                        vibrate2(200);
                        if (this.cursorPos < 64) {
                            this.shakeScreen(true, true, 3);
                        }
                        MBowMIDlet.playSound(11, 1, 80, 0);
                        this.setTrack(20, false);
                    }
                } else {
                    // In the gutter the indicator slides off by 3 per frame and the curve eases
                    // toward ±1. x moves a third of the way each frame toward 13 units outside
                    // aimX: from 0 to target T it goes T/3, then 5T/9.
                    this.menuValues[5] += 3;
                    if (this.menuValues[4] > 1) {
                        --this.menuValues[4];
                    } else if (this.menuValues[4] < -1) {
                        ++this.menuValues[4];
                    }
                    if (this.positions[0] < 0) {
                        this.positions[0] = (2 * this.positions[0] + (-this.aimX - 13 << 6)) / 3;
                    } else {
                        this.positions[0] = (2 * this.positions[0] + (this.aimX + 13 << 6)) / 3;
                    }
                    this.velocities[0] = 0;
                    if (keyStates[5] < 0) {
                        // Key 5 skips the gutter roll. 105600 is 1650 << 6, the lane length used
                        // below.
                        state2 = 81;
                        this.positions[1] = 105600;
                    }
                }
                if (needsRedraw) {
                    this.drawScaledStrip(this.cursorX, this.cursorY, 1);
                    this.drawPlayfield(true);
                    // The ball frame is the ball's share of 1650 units times the frame count,
                    // capped at the last frame.
                    int ballFrame = this.menuValues[2] * (this.positions[1] + 32 >> 6) / 1650;
                    if (ballFrame >= this.menuValues[2]) {
                        ballFrame = this.menuValues[2] - 1;
                    }
                    int highlight = -1;
                    if (this.menuValues[9] == 0) {
                        // The curve frame grows with distance and with closeness to the edge.
                        // edgeBoost is 0 at x 0 and 6 at x ±65.
                        highlight = this.menuValues[3] * (this.positions[1] + 32 >> 6) / 1650;
                        int edgeBoost;
                        if ((edgeBoost = 6 - 6 * (65 - Math.abs(this.positions[0] + 32 >> 6)) / 65) > 0) {
                            highlight += edgeBoost;
                        }
                        if (highlight >= this.menuValues[3]) {
                            highlight = this.menuValues[3] - 1;
                        }
                    }
                    if ((state & 0x7) == 4) {
                        this.aimX3 = 0;
                        this.aimY3 = ballFrame;
                        if (this.drawBars(true)) {
                            // In mode 4, drawBars(true) returning true ends the roll at state 83.
                            state2 = 83;
                        }
                    } else {
                        this.aimX3 = 0;
                        this.aimY3 = ballFrame;
                        this.drawEntitiesHighlighted(false, 0, highlight);
                    }
                    AppContext.graphics.setClip(0, 0, 176, 204);
                    this.menuValues[6] = this.renderer.draw(152 + this.menuValues[5], 120, this.sprites[1], 10, (this.menuValues[4] < 0) ? 4 : ((this.menuValues[4] == 0) ? 3 : 5), this.menuValues[6]);
                    this.drawStatusBar();
                }
                // A full-power throw starts a flash. [11] grows by 4 per frame. Above 20 a white
                // band of half-height min(12, [11] - 20) is drawn at y 102. It is hollowed by 3 px
                // except while [11] - 20 is 12 to 16. Above 36 string 242 is shown.
                if (AppContext.animating2 && this.cursorPos >= 64) {
                    this.menuValues[11] += 4;
                }
                if (this.menuValues[11] > 20) {
                    int min = Math.min(12, this.menuValues[11] - 20);
                    AppContext.graphics.setClip(0, 0, 176, 204);
                    AppContext.graphics.setColor(16777215);
                    AppContext.graphics.fillRect(0, 102 - min, 176, 2 * min);
                    if (this.menuValues[11] - 20 < 12 || this.menuValues[11] - 20 > 16) {
                        AppContext.graphics.setColor(0);
                        min -= 3;
                        AppContext.graphics.fillRect(0, 102 - min, 176, 2 * min);
                    }
                    if (this.menuValues[11] - 20 > 16) {
                        this.drawTextBytes(AppContext.localizedStrings[242], 0, 0, 88, 105, 3);
                    }
                }
                break;
            }
            default:
                break;
        }
        // Every path that breaks out of the switch clears needsRedraw; early returns leave it as
        // it was.
        needsRedraw = false;
    }
}
