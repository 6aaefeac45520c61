import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas whose runState() advances the shot sequence one step per call. Setup states assign their
 * successor and then fall through, so each runs only once per shot.
 */
public final class AppContext extends Canvas
    implements Runnable
{
    // State machine states
    private static final byte STATE_SHOT_DONE = 72;
    private static final byte STATE_PLAY3 = 74;
    private static final byte STATE_PLAY4 = 75;
    private static final byte STATE_PLAY5 = 76;
    private static final byte STATE_PLAY6 = 77;
    private static final byte STATE_PLAY7 = 78;
    private static final byte STATE_PLAY8 = 79;
    private static final byte STATE_PLAY9 = 80;

    // Game state
    public boolean running;
    public int score;
    public int state;
    public byte languageIndex;
    public byte[] frameData;
    public byte[] tileData;
    public int delay;
    public boolean bonusEnabled;
    public int tick = 0;
    public int ticks;

    // Rendering state
    public int lockMask = 1023;
    public int loadStep;

    // x, y pairs of the target spots
    public int[] anchorPoints = {
        0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54, 1805
    };

    public int[] positions;
    public int[] velocities;
    public int currentPlayer;
    public byte difficulty2;
    public int[] bonusPoints2;
    public int level;

    // Rendering
    public SpriteAnimation renderer;
    public AnimationData[] sprites;
    public int[] menuValues;

    public int cursorX;
    public int cursorY;
    public int aimX2;
    public int aimY2;
    public int aimX3;
    public int aimY3;
    public boolean autoPlay;
    public int cursorPos;
    public int cursorY2;
    public int zoom;
    public static char[] charBuffer = new char[4];
    public int ballX;
    public int offsetX = 0;
    public int offsetY = -10;
    public int panelY = 204;
    public int aimX;
    public int lanes;
    public int originX;
    public int originY;
    public boolean animating = false;
    public static boolean needsRedraw;
    public boolean gameOver2;
    public static boolean animating2 = false;
    public static int frameCounter = 0;
    public static boolean dragEnabled = true;

    static public byte state2 = 0;
    static public byte returnState = -1;  // state to restore after resume

    public static Graphics graphics = null;
    public static byte[] keyStates = new byte[15];

    /**
     * The pause exits (state 87, with returnState saved) return before the final line, so
     * needsRedraw keeps its value across the pause.
     */
    private void runState()
    {
        switch (state2)
        {

            case STATE_PLAY3:

                autoPlay = false;
                
                // Angle range for this shot. At level 2 it is 46 to 91; from level 3 the upper
                // bound is capped at 89.
                menuValues[3] = 20 + level * 13;
                int var_maxAngle = Math.max(89, 95 - level * 2);
                menuValues[3] = MBowMIDlet.randomRange(menuValues[3], var_maxAngle);
                // With no positive-x bit set, the side offset stays at zero or above, and the
                // mirrored case keeps it at zero or below. The magnitude limit is 65 at levels 0-1
                // and 32 at levels 2-3.
                if ((lockMask & 0x324) == 0)
                {
                    menuValues[1] = MBowMIDlet.randomRange(0, 65 / (level / 2 + 1));
                }
                else if ((lockMask & 0xCA) == 0)
                {
                    menuValues[1] = MBowMIDlet.randomRange(-65 / (level / 2 + 1), 0);
                }
                else
                {
                    menuValues[1] = MBowMIDlet.randomRange(-65 / (level / 2 + 1), 65 / (level / 2 + 1));
                }

                positions[0] = -menuValues[1];
                positions[1] = 0;

                // The variable is reused here as a pair index into anchorPoints, so it must be
                // 0..9.
                var_maxAngle = nextPinGroup();
                int var_accuracyOffset = MBowMIDlet.randomRange(-(65 - level * 12), 65 - level * 12);
                var_accuracyOffset /= (difficulty2 & 1) + 1;
                // The chars are compared as numbers.
                boolean var_boundaryFlag = charBuffer[0] >= charBuffer[1] + 15;
                if (var_boundaryFlag)
                {
                    var_accuracyOffset /= 2;
                    if (menuValues[3] > 89)
                        menuValues[3] -= 5;
                    else if (menuValues[3] < 75)
                        menuValues[3] += 10;
                }
                if ((difficulty2 & 1) == 1)
                    menuValues[3] = Math.min(89, menuValues[3]);

                // The aim y of 1820 lies past the farthest anchor row at 1805.
                aimX2 = anchorPoints[var_maxAngle * 2] - positions[0] + var_accuracyOffset;
                aimY2 = 1820 - positions[1];

                if (level > 2 && (difficulty2 & 1) == 0)
                {
                    menuValues[2] = MBowMIDlet.randomRange(0, 4);
                    menuValues[2] *= aimX2 > 0 ? -1 : 1;
                    aimX2 += menuValues[2] * -1;
                }
                else
                {
                    menuValues[2] = 0;
                }

                // Both components are divided by the same value, so their ratio is kept. aimX2 is
                // scaled by lanes here and divided by lanes again in STATE_PLAY8. Both lanes and
                // var_powerScale must be non-zero.
                int var_distance = MBowMIDlet.sumOfSquares(aimX2, aimY2);

                int var_powerScale = MBowMIDlet.tableLookup(var_distance);
                aimX2 *= lanes;
                aimX2 = (aimX2 << 6) / var_powerScale;
                aimY2 = (aimY2 << 6) / var_powerScale;
                bonusEnabled = menuValues[3] <= 89 && menuValues[3] > 79;
                // Maps the angle 0..89 onto 0..64; for example, 80 gives 5120 / 89 = 57.
                cursorPos = (menuValues[3] << 6) / 89;
                // An angle above 89 replaces the computed aim with a fixed direction of ±128 by
                // 64.
                if (menuValues[3] > 89)
                {
                    aimX2 = positions[0] >= 0 ? 128 : -128;
                    aimY2 = 0x40;
                    state2 = STATE_SHOT_DONE;
                }
                setTrack(164, false);
                state2 = STATE_PLAY4;

            case STATE_PLAY4:

                renderer.data = sprites[2];
                renderer.imageBase = 8;
                renderer.setFrame(2);
                // menuValues[8] is the last frame index and menuValues[9] the step counter for the
                // interpolation in STATE_PLAY7. menuValues[10] is the starting cursorY.
                menuValues[8] = renderer.getLength() - 1;
                menuValues[9] = 0;
                panelY = 204 - 10;
                offsetX = 0;
                offsetY = -10;
                menuValues[10] = cursorY;
                menuValues[5] = 0;
                menuValues[6] = 0;
                aimX3 = -1;
                aimY3 = -1;
                needsRedraw = true;
                state2 = STATE_PLAY5;

            case STATE_PLAY5:

                // returnState records the state to resume after the pause.
                if (keyStates[14] < 0 || gameOver2)
                {
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                // On skip, the pre-snap cursorX becomes the position, and then the cursor jumps to
                // its target.
                if (keyStates[5] < 0 || autoPlay)
                {
                    autoPlay = true;
                    positions[0] = -cursorX;
                    positions[1] = 0;
                    cursorX = menuValues[1];
                    menuValues[7] = 1;
                    state2 = 77;
                    break;
                }
                // The speed in menuValues[5] grows by 1 per tick toward menuValues[1] and is
                // capped at ±15. Within 15 of the target, the next call runs STATE_PLAY6 (77).
                if (animating2 & dragEnabled)
                {
                    if (cursorX < menuValues[1] - 15)
                    {
                        menuValues[5]++;
                        if (menuValues[5] > 15)
                            menuValues[5] = 15;
                        menuValues[7] = 2;
                        needsRedraw = true;
                    }
                    else if (cursorX > menuValues[1] + 15)
                    {
                        menuValues[5]--;
                        if (menuValues[5] < -15)
                            menuValues[5] = -15;
                        menuValues[7] = 2;
                        needsRedraw = true;
                    }
                    else
                    {
                        state2 = 77;
                        break;
                    }
                }
                cursorX += menuValues[5];
                
                
                // ±65 matches the widest range menuValues[1] can take.
                if (cursorX > 65)
                {
                    cursorX = 65;
                    menuValues[5] = 0;
                }
                else if (cursorX < -65)
                {
                    cursorX = -65;
                    menuValues[5] = 0;
                }
                cursorY += menuValues[6];
                if (cursorY > ballX)
                {
                    cursorY = ballX;
                    menuValues[6] = 0;
                }
                else if (cursorY < -50)
                {
                    cursorY = -50;
                    menuValues[6] = 0;
                }
                positions[0] = -cursorX;
                positions[1] = 0;
                if (needsRedraw)
                {
                    // The sprite is drawn with a clip 6 rows shorter, so it stays out of the
                    // bottom strip. The full clip is then restored.
                    graphics.setClip(0, 0, 176, 204);
                    drawScaledStrip(cursorX, cursorY, menuValues[7]);
                    graphics.setClip(0, 0, 176, 204 - 6);
                    projectPoint(positions[0], positions[1], 0);
                    renderer.animate(originX + (MBowMIDlet.cosLookup(5 * frameCounter) * 2 + 32 >> 6), originY + 2 + (MBowMIDlet.sinLookup(5 * frameCounter) * 2 + 32 >> 6), sprites[2], 8, 3, 0);
                    graphics.setClip(0, 0, 176, 204);
                    drawPlayfield(true);
                    drawEntities(false);
                }
                if (drawStatusBar())
                    break;
                break;

            case STATE_PLAY6:

                // From here on, positions are in 1/64 units. Because + binds before >>, "+ 32 >>
                // 6" rounds to the nearest whole unit.
                positions[0] = positions[0] << 6;
                positions[1] = positions[1] << 6;
                positions[2] = 0;
                state2 = 78;

            case STATE_PLAY7:

                if (keyStates[14] < 0 || gameOver2)
                {
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                if (keyStates[5] < 0 || autoPlay)
                {
                    autoPlay = true;
                    state2 = 79;
                    break;
                }
                if (menuValues[9] < menuValues[8])
                {
                    if (animating2)
                    {
                        menuValues[9]++;
                        needsRedraw = true;
                        // The sound plays once, on the step that reaches the last frame.
                        if (menuValues[9] >= menuValues[8])
                            MBowMIDlet.playSound(9, 1, 80, 0);
                        // Linear interpolation from menuValues[10] to 0 over menuValues[8] steps;
                        // for example, a start of -50 over 10 steps gives -25 at step 5.
                        cursorY = menuValues[10] + (menuValues[9] * (0 - menuValues[10])) / menuValues[8];
                    }
                    if (needsRedraw)
                    {
                        drawScaledStrip(cursorX, cursorY, 1);
                        drawPlayfield(true);
                        if ((state & 7) == 4)
                            drawBars(false);
                        else
                            drawEntities(false);
                        projectPoint(positions[0] + 32 >> 6, positions[1] + 32 >> 6, 0);
                        renderer.animate(originX, originY, sprites[2], 8, 2, menuValues[9]);
                        drawStatusBar();
                    }
                    break;
                }
                if (menuValues[3] > 89)
                {
                    vibrate(500);
                    startAnimation(true, true, 5);
                }
                state2 = 79;
                break;

            case STATE_PLAY8:

                menuValues[13] = 0;
                menuValues[4] = 0;
                running = false;
                // The power factor runs from 900 at cursorPos 0 to 1500 at 64. With aimY2 = 64 and
                // cursorPos = 64, velocities[1] = 3 * 1500 = 4500 per tick, about 70 units, so the
                // ball needs roughly 24 ticks to reach 1650.
                velocities[0] = 3 * (((900 + (600 * cursorPos + 32 >> 6)) * aimX2 / lanes) + 32 >> 6);
                velocities[1] = 3 * (((900 + (600 * cursorPos + 32 >> 6)) * aimY2) + 32 >> 6);
                velocities[2] = 0;
                
                renderer.data = sprites[2];
                renderer.setFrame(0);
                // menuValues[5] and [6] are reused from here on as frame counts, no longer as drag
                // speeds.
                menuValues[5] = renderer.getLength();
                
                renderer.data = sprites[1];
                renderer.setFrame(0);
                menuValues[6] = renderer.getLength() - 1;
                
                // The floor of 16 keeps the divisor non-zero when cursorPos is 0.
                int var_turnSpeed = cursorPos < 16 ? 16 : cursorPos;
                
                // Weaker shots curve more: with menuValues[2] = 4, the curve is 2 at cursorPos 64
                // and 4 at cursorPos 16. Its sign opposes the outward offset applied to aimX2
                // earlier, so the curve pulls the ball back. It is zero when menuValues[2] is 0.
                cursorY2 = (10 + var_turnSpeed * 30 / 64) * menuValues[2] / var_turnSpeed;
                if ((state & 7) == 1)
                    cursorY2 = (15 - bonusPoints2[currentPlayer]) * cursorY2 / 10;
                state2 = 80;

            case STATE_PLAY9:

                if (keyStates[14] < 0 || gameOver2)
                {
                    returnState = state2;
                    state2 = 87;
                    return;
                }
                if (keyStates[5] < 0 || autoPlay)
                {
                    autoPlay = true;
                    // On skip, the same motion is run to the end in one call. The loop ends only
                    // if velocities[1] is positive.
                    while (positions[1] + 32 >> 6 <= 1650)
                    {
                        if (positions[1] > 1133)
                            velocities[0] += 3 * cursorY2;
                        positions[0] += velocities[0];
                        positions[1] += velocities[1];
                    }
                    // Once |x| exceeds aimX, menuValues[4] flags the ball as held at the side and
                    // its x velocity stops.
                    if (Math.abs(positions[0]) > aimX << 6)
                    {
                        menuValues[4] = 1;
                        running = true;
                        velocities[0] = 0;
                        velocities[2] = 5;
                        if (positions[0] < 0)
                            positions[0] = (2 * positions[0] + (-aimX - 13 << 6)) / 3;
                        else
                            positions[0] = (2 * positions[0] + (aimX + 13 << 6)) / 3;
                    }
                    state2 = 81;
                    break;
                }
                if (animating2)
                {
                    if (animating)
                        updateAnimation();
                    if (positions[1] > 1133)
                        velocities[0] += 3 * cursorY2;
                    positions[0] += velocities[0];
                    positions[1] += velocities[1];
                    if (positions[1] + 32 >> 6 > 1650)
                        state2 = 81;
                    needsRedraw = true;
                }
                // After the flag is set, each tick moves x a third of the way toward ±(aimX + 13)
                // in 1/64 units. With aimX 60, 4000 becomes 4224.
                if (menuValues[4] == 0)
                {
                    if (Math.abs(positions[0]) > aimX << 6)
                    {
                        menuValues[4] = 1;
                        running = true;
                        velocities[0] = 0;
                        velocities[2] = 5;
                        vibrate(200);
                        startAnimation(true, true, 3);
                        MBowMIDlet.playSound(11, 1, 80, 0);
                    }
                }
                else if (positions[0] < 0)
                    positions[0] = (2 * positions[0] + (-aimX - 13 << 6)) / 3;
                else
                    positions[0] = (2 * positions[0] + (aimX + 13 << 6)) / 3;
                if (needsRedraw)
                {
                    drawScaledStrip(cursorX, cursorY, 1);
                    drawPlayfield(true);
                    // The frame is chosen in proportion to the distance covered and clamped to the
                    // last frame.
                    int var_aimZone = menuValues[5] * (positions[1] + 32 >> 6) / 1650;
                    if (var_aimZone >= menuValues[5])
                        var_aimZone = menuValues[5] - 1;
                    // The value stays -1 while the ball is held at the side.
                    int var_bonusIndicator = -1;
                    if (menuValues[4] == 0)
                    {
                        var_bonusIndicator = menuValues[6] * (positions[1] + 32 >> 6) / 1650;
                        // This adds 0 frames at the centre, 3 at |x| 32 and 6 at |x| 65. Beyond 65
                        // it exceeds 6, and the result is clamped just below.
                        int var_bonusThreshold = 6 - (6 * (65 - Math.abs(positions[0] + 32 >> 6)) / 65);
                        if (var_bonusThreshold > 0)
                            var_bonusIndicator += var_bonusThreshold;
                        if (var_bonusIndicator >= menuValues[6])
                            var_bonusIndicator = menuValues[6] - 1;
                    }
                    aimX3 = 0;
                    aimY3 = var_aimZone;
                    drawEntitiesHighlighted(false, 0, var_bonusIndicator);
                }
                drawStatusBar();
                break;
        }
        needsRedraw = false;
    }
}
