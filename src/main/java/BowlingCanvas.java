import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BowlingCanvas extends Canvas implements Runnable {
    public boolean gutterSoundPlayed;
    public byte phase;
    public int counter;
    public int side;
    // x, y, z for each object: index 0 is the ball, 1..10 are the pins
    public int[] positions;
    // Packed per object: bits 8..15 state, bits 4..7 sub-step, bits 0..3 animation frame
    public int[] states;
    /**
     * Same x, y, z layout as positions. z velocity drops by 2 per updated step and is set to 0
     * when z reaches the floor.
     */
    public int[] velocities;
    public boolean[] hitFlags;
    /**
     * Per-pin step counters. States 2 and 3 use them for growing deceleration, state 5 as a stop
     * delay.
     */
    public int[] timers;
    /**
     * 0 allows the hit sound and flash on the next collision; this method only ever sets it to 1.
     */
    public int hitState;
    public int laneHalfWidth;
    public static Image[] images = null;
    public static Graphics bufferGraphics = null;
    public static byte[] flags = new byte[15];

    // Advances the ball and pins by one step; returns true once no pin is still moving.
    private boolean stepPhysics(int mode, boolean silent) {
        boolean settled = true;
        // Hit flags for the ball and every pin are cleared at the start of each step, so they
        // reflect only the current step.
        for (int pin = 0; pin <= 10; pin++) {
            hitFlags[pin] = false;
        }
        for (int pin = 10; pin > 0; pin--) {
            if ((this.states[pin] >> 8 & 0xff) != 8) {
                boolean collided = checkCollision(pin);
                // Each step moves a pin by half its velocity in two quarter moves, with a
                // collision test before each move and one at the end. A velocity of 400 gives two
                // moves of 100.
                this.positions[pin * 3] += velocities[pin * 3] / 4;
                this.positions[pin * 3 + 1] += velocities[pin * 3 + 1] / 4;
                collided |= checkCollision(pin);
                this.positions[pin * 3] += velocities[pin * 3] / 4;
                this.positions[pin * 3 + 1] += velocities[pin * 3 + 1] / 4;
                // The first collision while hitState is 0 plays a sound and fills the area below
                // the image 15 strip with white, 176 wide down to y 204. After that nothing
                // happens here until hitState is 0 again, and silent suppresses it.
                if (!silent && this.hitState == 0 && collided) {
                    this.hitState = 1;
                    MBowMIDlet.playSound(10, 1, 100, 0);
                    bufferGraphics.setClip(0, images[15].getHeight(), 176, 204 - images[15].getHeight());
                    bufferGraphics.setColor(16777215);
                    bufferGraphics.fillRect(0, images[15].getHeight(), 176, 204 - images[15].getHeight());
                }
                // Only mode 0 runs the per-state motion; other modes just move pins and test
                // collisions. State changes keep the low byte, so frame and sub-step carry over.
                // The sub-step only climbs 0, 1, 2 and stays there, so each two-step delay below
                // runs once per pin, not once per state.
                if (mode == 0 && (this.states[pin] >> 8 & 0xff) != 8 && (this.states[pin] >> 8 & 0xff) != 0) {
                    // Past y 125134 the pin stops in state 8, which every later step skips.
                    if (this.positions[pin * 3 + 1] > 125134) {
                        velocities[pin * 3] = 0;
                        velocities[pin * 3 + 1] = 0;
                        this.states[pin] = this.states[pin] & 0xff0f | 0x20;
                        this.states[pin] = this.states[pin] & 0xff | 0x800;
                    } else if (velocities[pin * 3] == 0 && velocities[pin * 3 + 1] == 0 && (this.states[pin] >> 8 & 0xff) != 6) {
                        this.states[pin] = this.states[pin] & 0xff | 0x700;
                        switch (this.states[pin] >> 4 & 0xf) {
                            case 0:
                                this.states[pin] = this.states[pin] & 0xff0f | 16;
                                break;
                            case 1:
                                this.states[pin] = this.states[pin] & 0xff0f | 32;
                                break;
                            default:
                                break;
                        }
                        this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                        velocities[pin * 3 + 2] -= 2;
                        if (this.positions[pin * 3 + 2] < 0) {
                            velocities[pin * 3 + 2] = 0;
                            this.positions[pin * 3 + 2] = 0;
                        }
                    } else if (Math.abs(this.positions[pin * 3]) >= 5760 || (this.states[pin] >> 8 & 0xff) == 9) {
                        this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                        velocities[pin * 3 + 2] -= 2;
                        if (this.positions[pin * 3 + 2] < 0) {
                            velocities[pin * 3 + 2] = 0;
                            this.positions[pin * 3 + 2] = 0;
                        }
                        this.positions[pin * 3] = 5440 * (this.positions[pin * 3] >= 0 ? 1 : -1);
                        velocities[pin * 3] = 0;
                        velocities[pin * 3 + 1] = 81 * velocities[pin * 3 + 1] / 100;
                        int frame = this.states[pin] & 0xf;
                        switch (frame) {
                            case 0:
                            case 4:
                                // Frame 0 on the negative side becomes -1, which the mask stores
                                // as 15. State 2 looks for 15 and replaces it with a facing.
                                frame = frame + (this.positions[pin * 3] >= 0 ? 1 : -1);
                                break;
                            case 1:
                            case 3:
                                frame = 2;
                                break;
                            case 5:
                            case 7:
                                frame = 6;
                                break;
                            default:
                                break;
                        }
                        this.states[pin] = this.states[pin] & 0xfff0 | frame & 0xf;
                        this.states[pin] = this.states[pin] & 0xff | 0x900;
                        switch (this.states[pin] >> 4 & 0xf) {
                            case 0:
                                this.states[pin] = this.states[pin] & 0xff0f | 16;
                                break;
                            case 1:
                                this.states[pin] = this.states[pin] & 0xff0f | 32;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (this.states[pin] >> 8 & 0xff) {
                            case 1: {
                                int frame;
                                switch (this.states[pin] >> 4 & 0xf) {
                                    case 0:
                                        // Face the direction of travel
                                        frame = (MBowMIDlet.angleOf(velocities[pin * 3], velocities[pin * 3 + 1]) + 16) / 32 & 0xff;
                                        if (frame > 7) {
                                            frame = 7;
                                        }
                                        this.states[pin] = this.states[pin] & 0xfff0 | frame & 0xf;
                                        this.states[pin] = this.states[pin] & 0xff0f | 16;
                                        break;
                                    case 1:
                                        this.states[pin] = this.states[pin] & 0xff0f | 0x20;
                                        frame = this.states[pin] & 0xf;
                                        if (velocities[pin * 3] < 0) {
                                            frame--;
                                        } else {
                                            frame++;
                                        }
                                        if (frame > 7) {
                                            frame = 0;
                                        }
                                        if (frame < 0) {
                                            frame = 7;
                                        }
                                        this.states[pin] = this.states[pin] & 0xfff0 | frame & 0xf;
                                        break;
                                    case 2:
                                        frame = this.states[pin] & 0xf;
                                        if (velocities[pin * 3] < 0) {
                                            frame--;
                                        } else {
                                            frame++;
                                        }
                                        if (frame > 7) {
                                            frame = 0;
                                        }
                                        if (frame < 0) {
                                            frame = 7;
                                        }
                                        this.states[pin] = this.states[pin] & 0xfff0 | frame & 0xf;
                                        break;
                                    default:
                                        break;
                                }
                                this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (this.positions[pin * 3 + 2] <= 0) {
                                    this.positions[pin * 3 + 2] = 0;
                                    velocities[pin * 3 + 2] = 0;
                                    this.states[pin] = this.states[pin] & 0xff | 0x300;
                                    timers[pin] = 0;
                                }
                                break;
                            }
                            case 2: {
                                timers[pin]++;
                                // Deceleration grows with the timer, so over the first three steps
                                // the speeds lose 1, 2 and 3, 6 in all. The x change keeps the
                                // sign x had before it, so a small x speed can pass through zero.
                                velocities[pin * 3] = velocities[pin * 3] - (velocities[pin * 3] >= 0 ? 1 : -1) * timers[pin];
                                velocities[pin * 3 + 1] = velocities[pin * 3 + 1] - timers[pin];
                                switch (this.states[pin] >> 4 & 0xf) {
                                    case 0:
                                        if ((this.states[pin] & 0xf) == 15) {
                                            // This offsets the angle by 128 before rounding to one
                                            // of eight frames. The break leaves the sub-step at 0
                                            // for this step.
                                            int frame = (MBowMIDlet.angleOf(velocities[pin * 3], velocities[pin * 3 + 1]) + 128 + 16) / 32 & 0xff;
                                            if (frame > 7) {
                                                frame = 7;
                                            }
                                            this.states[pin] = this.states[pin] & 0xfff0 | frame & 0xf;
                                            break;
                                        }
                                        this.states[pin] = this.states[pin] & 0xff0f | 16;
                                        break;
                                    case 1:
                                        this.states[pin] = this.states[pin] & 0xff0f | 32;
                                        break;
                                    default:
                                        break;
                                }
                                // A negative y speed lowers this sum, so a pin moving back also
                                // drops to state 5.
                                if (Math.abs(velocities[pin * 3]) + velocities[pin * 3 + 1] < 100) {
                                    this.states[pin] = this.states[pin] & 0xff | 0x500;
                                }
                                this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (this.positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    this.positions[pin * 3 + 2] = 0;
                                }
                                break;
                            }
                            case 3: {
                                switch (this.states[pin] >> 4 & 0xf) {
                                    case 0:
                                        this.states[pin] = this.states[pin] & 0xff0f | 0x10;
                                        break;
                                    case 1:
                                        this.states[pin] = this.states[pin] & 0xff0f | 0x20;
                                        break;
                                    case 2:
                                        timers[pin]++;
                                        // The two scalings leave about 73% per step: 1000 becomes
                                        // 810, then 729.
                                        velocities[pin * 3] = 81 * velocities[pin * 3] / 100;
                                        velocities[pin * 3] = velocities[pin * 3] * 90 / 100;
                                        velocities[pin * 3 + 1] = velocities[pin * 3 + 1] - timers[pin];
                                        break;
                                    default:
                                        break;
                                }
                                int frame = this.states[pin] & 0xf;
                                if (velocities[pin * 3] < 0) {
                                    frame--;
                                } else if (velocities[pin * 3] > 0) {
                                    frame++;
                                }
                                if (frame > 7) {
                                    frame = 0;
                                }
                                if (frame < 0) {
                                    frame = 7;
                                }
                                this.states[pin] = this.states[pin] & 0xfff0 | frame & 0xf;
                                // z is integrated only on the step the pin drops to state 5.
                                if (velocities[pin * 3 + 1] < 100) {
                                    this.states[pin] = this.states[pin] & 0xff | 0x500;
                                    timers[pin] = 0;
                                    this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                    velocities[pin * 3 + 2] -= 2;
                                    if (this.positions[pin * 3 + 2] < 0) {
                                        velocities[pin * 3 + 2] = 0;
                                        this.positions[pin * 3 + 2] = 0;
                                    }
                                }
                                break;
                            }
                            case 5: {
                                switch (this.states[pin] >> 4 & 0xf) {
                                    case 0:
                                        this.states[pin] = this.states[pin] & 0xff0f | 0x10;
                                        break;
                                    case 1:
                                        this.states[pin] = this.states[pin] & 0xff0f | 0x20;
                                        break;
                                    case 2:
                                        timers[pin]++;
                                        break;
                                    default:
                                        break;
                                }
                                velocities[pin * 3] = 81 * velocities[pin * 3] / 100;
                                velocities[pin * 3 + 1] = 20 * velocities[pin * 3 + 1] / 100;
                                int frame = this.states[pin] & 0xf;
                                if (velocities[pin * 3] < -15) {
                                    frame -= 2;
                                } else if (velocities[pin * 3] < 0) {
                                    frame--;
                                } else if (velocities[pin * 3] > 15) {
                                    frame += 2;
                                } else if (velocities[pin * 3] > 0) {
                                    frame++;
                                }
                                // This wraps by 7, not 8. A frame of 8 becomes 1 and -1 becomes 6,
                                // and with steps of 2 a frame of 7 goes to 9 and then to 2.
                                for (; frame > 7; frame -= 7) {}
                                for (; frame < 0; frame += 7) {}
                                this.states[pin] = this.states[pin] & 0xfff0 | frame & 0xf;
                                // The timer is not reset on entry from state 2, so a pin coming
                                // from there may stop on its next step. From state 3 it starts at
                                // 0 and counts only at sub-step 2, giving nine counted steps.
                                if (timers[pin] > 8) {
                                    this.states[pin] = this.states[pin] & 0xff | 0x700;
                                    velocities[pin * 3] = 0;
                                    velocities[pin * 3 + 1] = 0;
                                }
                                this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (this.positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    this.positions[pin * 3 + 2] = 0;
                                }
                                break;
                            }
                            case 6: {
                                velocities[pin * 3] = 20 * velocities[pin * 3] / 100;
                                velocities[pin * 3 + 1] = 20 * velocities[pin * 3 + 1] / 100;
                                switch (this.states[pin] >> 4 & 0xf) {
                                    case 0:
                                        this.states[pin] = this.states[pin] & 0xff0f | 16;
                                        break;
                                    case 1:
                                        this.states[pin] = this.states[pin] & 0xff0f | 32;
                                        break;
                                    case 2:
                                        timers[pin]++;
                                        if (velocities[pin * 3 + 1] < 20) {
                                            this.states[pin] = this.states[pin] & 0xff | 1792;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (this.positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    this.positions[pin * 3 + 2] = 0;
                                }
                                break;
                            }
                            case 7: {
                                switch (this.states[pin] >> 4 & 0xf) {
                                    case 0:
                                        this.states[pin] = this.states[pin] & 0xff0f | 16;
                                        break;
                                    case 1:
                                        this.states[pin] = this.states[pin] & 0xff0f | 32;
                                        break;
                                    default:
                                        break;
                                }
                                velocities[pin * 3] = 20 * velocities[pin * 3] / 100;
                                velocities[pin * 3 + 1] = 20 * velocities[pin * 3 + 1] / 100;
                                this.positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (this.positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    this.positions[pin * 3 + 2] = 0;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                // States 0, 7 and 8 count as at rest. Any other state keeps the step unsettled.
                if (settled && (this.states[pin] >> 8 & 0xff) != 8 && (this.states[pin] >> 8 & 0xff) != 7
                        && (this.states[pin] >> 8 & 0xff) != 0) {
                    settled = false;
                }
            }
        }
        // Ball
        this.positions[0] += velocities[0] / 2;
        this.positions[1] += velocities[1] / 2;
        if (this.positions[1] >= 126784) {
            // At the end of the lane, a ball inside laneHalfWidth + 13 on its own side is sent
            // sideways at 1024 in state 4. Side 0 checks the upper bound, side 1 the lower.
            // Coordinates are in 1/64 units, so width 40 gives a bound of 53 << 6 = 3392.
            if (side == 0 && this.positions[0] < (laneHalfWidth + 13) << 6
                    || side == 1 && this.positions[0] > (-laneHalfWidth - 13) << 6) {
                this.positions[2] = -10;
                this.positions[1] = 126784;
                velocities[0] = side == 0 ? 1024 : -1024;
                velocities[1] = 0;
                this.states[0] = this.states[0] & 0xff | 1024;
            } else if (this.positions[2] > -19) {
                this.positions[2] -= 4;
                this.states[0] = this.states[0] & 0xff | 0x300;
                velocities[0] = 0;
                velocities[1] = 0;
            } else {
                this.states[0] = this.states[0] & 0xff | 2048;
            }
        } else if (Math.abs(this.positions[0]) > laneHalfWidth << 6) {
            // Ball has left the lane: pull it into the gutter
            if (!gutterSoundPlayed) {
                MBowMIDlet.playSound(11, 1, 80, 0);
                gutterSoundPlayed = true;
            }
            int gutterX;
            if (this.positions[0] > 0) {
                gutterX = laneHalfWidth + 19;
            } else {
                gutterX = -laneHalfWidth - 19;
            }
            // The ball moves a fifth of the remaining distance per step. With laneHalfWidth 40 and
            // x at 2600 it aims at 59 << 6 = 3776, a move of 235. Integer division leaves it up to
            // 4 units short. Only x velocity is zeroed, so y keeps going.
            this.positions[0] += ((gutterX << 6) - this.positions[0]) / 5;
            velocities[0] = 0;
            this.states[0] = this.states[0] & 0xff | 768;
        }
        // A ball in state 3 with flags[5] negative ends in state 8, and the whole step then
        // reports settled, whatever the pins are doing.
        if ((this.states[0] >> 8 & 0xff) == 3 && flags[5] < 0) {
            this.states[0] = this.states[0] & 0xff | 0x800;
            settled = true;
        }
        return settled;
    }
}
