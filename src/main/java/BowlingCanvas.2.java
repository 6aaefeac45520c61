import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BowlingCanvas extends Canvas implements Runnable
{
	public boolean running;
	public int state;
	public int[] highScores;
	public String[] highScoreNames;
	public byte[] frameData;
	public byte[] tileData;
	public String playerName;
	public int score;
	public int credits;
	public int avatarIndex;
	public boolean bonusEnabled;
	public int tick;
	public int elapsed;
	/**
	 * One bit per pin; 0x03FF means all ten are standing.
	 */
	public int lockMask = 0x03FF;
	public int[] positions;
	public int[] drawOrder;
	public String[] names;
	public int[] avatarIds;
	public int currentPlayer;
	public int attempt;
	public byte difficulty2;
	public int level;
	public short[] backgroundTiles;
	public int[][] bonusSets = new int[][] {{10,0x24},{7,0xC8,0x320},{0x204,0x11,0x42},{0x8A,0x124},{0x310,0xD0,0x112,0x94}};
	public boolean finished;
	public boolean firePressed;
	public int levelIndex;
	public SpriteRenderer renderer;
	public SpriteSheet[] sprites;
	public int cursorX;
	public int[] bonusLeft = new int[4];
	public int[] bonusRight = new int[4];
	public int[] bonusTimes = new int[4];
	public static byte[][] fontData = new byte[4][28]; // pins knocked down per roll, per player
	public static char[] charBuffer = new char[4]; // running total per player
	public int bonusPoints;
	public int bonusKind;
	public int boardWidth;
	public int boardHeight;
	public int bonus;
	public int [] eventQueue = new int [4];
	public int eventCount;
	public int []splitMasks = new int[] {9,0x40,0x3B6,0x83,0x48,0x334,0x11,0xCA,0x324,0x105,0xDA,0x220,0x21,0x1DE,0x200};
	private static final String[] defaultNames = new String[] {"ACE","PIN","LANE","ROLL","HOOK","SPIN","GUTR","BALL","TEN","STRK"};
	private static short packedStartSpeed;
	private static byte packedUnlockBits;
	public int choice;
	public int dialogState = -1;
	public int lastResult = -1;
	public boolean doubleUp = false;
	public int[] bonusIndices = {55, 56, 59, 60, 61};
	public int difficulty = 2;
	public int lastRoll = 0;
	public static byte[][] localizedStrings;
	public static Graphics graphics = null;

	/**
	 * Quicksorts drawOrder[lo..hi] in place by ascending positions[id*3+1]. The pivot is lifted
	 * out and the cursors fill the hole alternately. It is dropped back at lo, its final place. On
	 * already-sorted input the recursion goes as deep as the range is long.
	 */
	private void sortEntries(int lo, int hi)
    {
        int i = lo;
        int j = hi;

        int pivot = drawOrder[lo];
        final int pivotKey = positions[pivot * 3 + 1];

        while (lo < hi)
        {
            // Move cursor hi to the left while entries are not below the pivot.
            while (positions[drawOrder[hi] * 3 + 1] >= pivotKey)
            {
                if (lo >= hi)
                {
                    break;
                }
                hi--;
            }

            if (lo != hi)
            {
                drawOrder[lo] = drawOrder[hi];
                lo++;
            }

            // Move cursor lo to the right while entries are not above the pivot.
            while (positions[drawOrder[lo] * 3 + 1] <= pivotKey)
            {
                if (lo >= hi)
                {
                    break;
                }
                lo++;
            }

            if (lo != hi)
            {
                drawOrder[hi] = drawOrder[lo];
                hi--;
            }
        }

        drawOrder[lo] = pivot;

        // Partition complete; recurse on both sides.
        if (i < lo)
        {
            sortEntries(i, lo - 1);
        }
        if (j > lo)
        {
            sortEntries(lo + 1, j);
        }
    }

    private void resetGame()
    {
    	int k;
        for (k = 0; k < 4; k++)
        {
           bonusLeft[k] = 0;
           // 1023 sets bits 0-9, so all ten pins stand, and slot 0 is the first roll.
           bonusRight[k] = 1023;
           charBuffer[k] = '\0';
           for (int j=0;j<28;j++)
        	   fontData[k][j] = 0;
           bonusTimes[k] = 0;
        }
        dialogState = -1;
        lastResult = -1;
        doubleUp = false;
        credits = 0;
        currentPlayer = 0;
        difficulty2 = 0;
        attempt = 0;
        bonusEnabled = false;
        eventCount = 0;
        lastRoll = 0;
        bonusKind = -1;
        boardWidth = 0;
        difficulty = 2;
        elapsed = 0;
    }
    
    /**
     * Picks who rolls next: the player behind on frames (slot/2). While player 0 is on slot 20 or
     * 22, player 0 keeps the turn. State bits 0-2 hold the mode and bits 3-4 the count of further
     * players.
     */
    private void updateCurrentPlayer()
    {
        int chosen = 0;

        if (((state & 7) == 2 && ((state >> 3) & 3) == 0) || (state & 7) == 1)
        {
            chosen = bonusLeft[0] / 2 > bonusLeft[1] / 2 && bonusLeft[0] != 20 && bonusLeft[0] != 22 ? 1 : 0;
        } else if ((state & 7) == 2)
        {
            int playersToEvaluate = (state >> 3) & 3;
            int playerIndex = playersToEvaluate;
            // Walking down lets the lowest-numbered lagging player win.
            for (; playerIndex >= 1; playerIndex--)
            {
                if (bonusLeft[playerIndex] / 2 < bonusLeft[0] / 2 && bonusLeft[0] != 20 && bonusLeft[0] != 22)
                {
                    chosen = playerIndex;
                }
            }
        }

        currentPlayer = chosen;
        difficulty2 = (byte) bonusLeft[currentPlayer];
        // The frame index is capped at 9 because the tenth frame spans slots 18 to 23.
        attempt = difficulty2 / 2;
        if (attempt > 9)
        {
            attempt = 9;
        }
        lockMask = bonusRight[currentPlayer];
    }

    /**
     * Sums frames 0..otherSpace for player padSpace from the roll slots: frame f uses slots 2f and
     * 2f+1, and the tenth frame uses slots 18, 20 and 22. Frames above 9 are treated as 9.
     * Example: rolls 10, then 3 and 4, give 17 for frame 0 and 24 through frame 1.
     */
    private int calculateScore(int padSpace, int otherSpace)
    {
        int score = 0;
        if (otherSpace > 9)
        {
            return calculateScore(padSpace, otherSpace - 1);
        }
        if (otherSpace > 0)
        {
            score = calculateScore(padSpace, otherSpace - 1);
        }

        if (otherSpace == 9)
        {
            return score + fontData[padSpace][18] + fontData[padSpace][20] + fontData[padSpace][22];
        }

        score += fontData[padSpace][otherSpace * 2];
        score += fontData[padSpace][otherSpace * 2 + 1];
        // A strike takes the next two rolls. When the next frame is also a strike or is the tenth,
        // the second bonus roll comes from the first slot two frames on.
        if (fontData[padSpace][otherSpace * 2] == 10)
        {
            score += fontData[padSpace][(otherSpace + 1) * 2];
            if (fontData[padSpace][(otherSpace + 1) * 2] == 10 || otherSpace + 1 >= 9)
            {
                score += fontData[padSpace][(otherSpace + 2) * 2];
            } else
            {
                score += fontData[padSpace][(otherSpace + 1) * 2 + 1];
            }
        } else
        {
            // A spare adds only the next frame's first roll.
            if (fontData[padSpace][otherSpace * 2] + fontData[padSpace][otherSpace * 2 + 1] == 10)
            {
                score += fontData[padSpace][(otherSpace + 1) * 2];
            }
        }
        return score;
    }

    /**
     * Only the first bonusIndices row whose standing-pin column equals lockMask is considered; on
     * success choice becomes k+3.
     */
    private boolean selectHighlight()
    {
        for (int k = 0; k < bonusIndices.length; k++)
        {
            if (backgroundTiles[bonusIndices[k] * 6 + 1] == lockMask)
            {
                int roll = MBowMIDlet.randomRange(0, 100);
                if (roll > -1)
                {
                    choice = k + 3;
                    dialogState = 0;
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private int drawFrameCell(int dstY, int dstX, int x, int padSpace)
    {
        byte throw1;
        byte throw2;
        byte throw3 = -1;

        int frameWidth;
        if (padSpace < 9)
        {
            frameWidth = 20;
            throw1 = fontData[x][padSpace * 2];
            // -1 leaves the box empty: there is no second roll after a strike, and no tenth-frame
            // bonus roll until bonusLeft passes slot 20 or 22.
            throw2 = throw1 == 10 ? (byte) -1 : fontData[x][padSpace * 2 + 1];
        } else
        {
            frameWidth = 30;
            throw1 = fontData[x][18];
            throw2 = bonusLeft[x] > 20 ? fontData[x][20] : -1;
            throw3 = bonusLeft[x] > 22 ? fontData[x][22] : -1;
        }

        graphics.setColor(0xF485FB);
        graphics.drawRect(dstY, dstX + 8, frameWidth, 20);

        if (padSpace < 9)
        {
            graphics.drawRect(dstY + 10, dstX + 8, 10, 11);
        } else
        {
            graphics.drawRect(dstY + 10, dstX + 8, 10, 11);
            graphics.drawRect(dstY + 20, dstX + 8, 10, 11);
        }

        drawText("" + (padSpace + 1), 1, 0, dstY + 10 - 2, dstX - 0, 20);

        // Only frames the player has reached get marks. For example, bonusLeft 3 (second roll of
        // frame 1 pending) draws frames 0 and 1.
        if (padSpace < (bonusLeft[x] + 1) / 2)
        {
            int runningTotal = calculateScore(x, padSpace);

            if (throw1 == 10)
            {
                renderer.animate(dstY, dstX + 8 + 1, sprites[1], 10, 13, 0);
            } else if (throw1 == 0)
            {
                renderer.animate(dstY + 3, dstX + 8 + 4, sprites[1], 10, 18, 10);
            } else
            {
                renderer.animate(dstY + 3, dstX + 8 + 4, sprites[1], 10, 18, throw1);
            }

            if (throw1 != 10 && throw1 + throw2 == 10)
            {
                renderer.animate(dstY + 10, dstX + 8 + 1, sprites[1], 10, 12, 0);
            } else if (padSpace == 9 && throw2 == 10)
            {
                renderer.animate(dstY + 10, dstX + 8 + 1, sprites[1], 10, 13, 0);
            } else if (throw2 == 0)
            {
                // A second-roll zero is not drawn while that roll is pending, because its slot
                // still holds the reset 0.
                if (padSpace != bonusLeft[x] / 2 || (bonusLeft[x] & 1) != 1)
                {
                    renderer.animate(dstY + 10 + 3, dstX + 8 + 4, sprites[1], 10, 18, 10);
                }
            } else if (throw2 > 0)
            {
                renderer.animate(dstY + 10 + 3, dstX + 8 + 4, sprites[1], 10, 18, throw2);
            }

            if (padSpace == 9)
            {
                if (throw3 == 10)
                {
                    if (throw1 + throw2 == 10 || throw2 == 10)
                    {
                        renderer.animate(dstY + 20, dstX + 8 + 1, sprites[1], 10, 13, 0);
                    } else
                    {
                        renderer.animate(dstY + 20, dstX + 8 + 1, sprites[1], 10, 12, 0);
                    }
                } else if (throw3 == 0)
                {
                    renderer.animate(dstY + 20 + 3, dstX + 8 + 4, sprites[1], 10, 18, 10);
                } else if (throw3 > 0)
                {
                    if (throw1 == 10 && throw2 + throw3 == 10)
                    {
                        renderer.animate(dstY + 20, dstX + 8 + 1, sprites[1], 10, 12, 0);
                    } else
                    {
                        renderer.animate(dstY + 20 + 3, dstX + 8 + 4, sprites[1], 10, 18, throw3);
                    }
                }
            }

            if (runningTotal >= 0)
            {
                drawNumber(runningTotal, dstY + 2, dstX + 8 + 10 + 4, 18);
            }

            if (padSpace < 9)
            {
                return 20;
            }
            return 30;
        }

        return 20;
    }

    private int drawPlayerPanel(int frameHeight, int y, int frameWidth, boolean showUp, boolean showDown)
    {
        graphics.setClip(0, y, 176, 61);
        graphics.setColor(0x000000);
        graphics.fillRect(0, y, 176, 60);

        graphics.setColor(0x991199);
        graphics.fillRect(0, y + 8 + 12, 176, 21);
        graphics.setColor(0xffffff);
        graphics.drawRect(-1, y, 177, 60);

        graphics.setClip(12, 6 + y, 29, 29);
        renderer.animate(12, 6 + y, sprites[5], 14, avatarIds[frameHeight] + 0, 0);
        graphics.setColor(0xffffff);
        graphics.drawRect(12, 6 + y, 28, 28);

        graphics.setClip(0, y, 176, 61);
        if (names[frameHeight] != null && names[frameHeight] != "UNASSIGNED")
        {
            drawText(names[frameHeight], 1, 0, 26, 36 + y, 17);
        } else
        {
            drawTextBytes(localizedStrings[158 + avatarIds[frameHeight]], 1, 0, 26, 36 + y, 17);
        }

        if (frameHeight == 0 && ((state >> 3) & 3) == 0)
        {
            drawText(bytesToString(localizedStrings[32]) + formatIndex(score), 1, 1, 12, 44 + y, 20);
        }

        // The first visible frame is clamped to 0..5, so the five cells stay within frames 0..9.
        // The clamped value is returned for the caller to keep.
        if (frameWidth < 0)
        {
            frameWidth = 0;
        }
        if (frameWidth > 5)
        {
            frameWidth = 5;
        }

        int left = 55;
        for (int k = frameWidth; k < frameWidth + 5; k++)
        {
            left += drawFrameCell(left, y + 12, frameHeight, k);
        }

        if (frameWidth > 0)
        {
            renderer.animate(52, y + 12 + 8 + 10, sprites[1], 10, 16, 0);
        }
        if (frameWidth < 5)
        {
            renderer.animate(left + 3, y + 12 + 8 + 10, sprites[1], 10, 17, 0);
        }

        if (showUp && frameHeight > 0)
        {
            renderer.animate(88, y + 8, sprites[1], 10, 14, 0);
        }

        if (showDown && (frameHeight < ((state >> 3) & 3) || ((state & 7) == 2 && ((state >> 3) & 3) == 0 && frameHeight < 1)))
        {
            renderer.animate(88, y + 60 - 8, sprites[1], 10, 15, 0);
        }

        return frameWidth;
    }

    // Records a roll for the given player and queues the resulting bonus events.
    private void scoreRoll(int padSpace, int otherSpace, int reception, int catchPhysics)
    {
        // reception holds the pins standing before this roll and catchPhysics those left after,
        // one bit per pin in bits 0-9. catchCount counts the pins that were up; missedCount counts
        // the bits that changed, which is what gets stored as the roll.
        eventCount = 0;
        int missedCount = 0;
        int catchCount = 0;
        for (int k = 0; k < 10; k++)
        {
            int currentBit = reception >> k & 1;
            if (currentBit != 0)
            {
                catchCount++;
            }
            if (currentBit != (catchPhysics >> k & 1))
            {
                missedCount++;
            }
        }

        // Forces a full knockdown with nothing left standing, whatever the masks said.
        if (firePressed)
        {
            catchCount = 0;
            missedCount = 10;
            catchPhysics = 0;
            lockMask = 0;
        }

        // Integer percentages of the pins that were up. With 10 standing, 3 or fewer knocked gives
        // bonus 0 and lowers difficulty, 7 or more gives bonus 2, and anything between gives 1.
        if (missedCount <= 30 * catchCount / 100)
        {
            bonus = 0;
            if (difficulty > 0)
            {
                difficulty--;
            }
        } else
        {
            bonus = missedCount >= 70 * catchCount / 100 ? 2 : 1;
        }

        bonusPoints = missedCount;
        bonusKind = -1;
        boardHeight = -1;
        boardWidth = 0;

        // targetIndex is the frame and offset is the roll within it. In the tenth frame, slots 20
        // and 22 count as first rolls only when the rack was reset before them (a strike in slot
        // 18, or a spare or strike by slot 20); otherwise they are treated as second rolls.
        int targetIndex = otherSpace / 2;
        int offset = otherSpace & 1;
        if (targetIndex == 10 && fontData[padSpace][18] != 10)
        {
            offset = 1;
        }
        if (targetIndex == 11 && fontData[padSpace][18] + fontData[padSpace][20] != 10 && fontData[padSpace][20] != 10)
        {
            offset = 1;
        }

        // The roll must be stored before the running total is recomputed, and after offset has
        // been derived from the earlier tenth-frame slots.
        fontData[padSpace][otherSpace] = (byte) missedCount;
        charBuffer[padSpace] = (char) calculateScore(padSpace, targetIndex);
        int bonusToQueue;
        int bonusBits;

        // Picks the next roll slot (kept in bonusLeft) and the pins standing for it (kept in
        // bonusRight, where 1023 is a full rack). A first-roll strike skips the frame's second
        // slot. Slot 24 lies past the last tenth-frame roll.
        if ((otherSpace & 1) == 0 && lockMask == 0 && targetIndex < 12)
        {
            bonusBits = otherSpace + 2;
            bonusToQueue = 1023;
        } else if (targetIndex == 9)
        {
            bonusBits = otherSpace + 2;
            bonusToQueue = fontData[padSpace][18] == 10 ? 1023 : catchPhysics;
        } else if (targetIndex == 10)
        {
            bonusBits = otherSpace + 2;
            bonusToQueue = catchPhysics == 0 ? 1023 : catchPhysics;
            if (fontData[padSpace][18] != 10 && fontData[padSpace][18] + fontData[padSpace][20] != 10)
            {
                bonusBits = 24;
            }
        } else if (targetIndex == 11)
        {
            bonusBits = 24;
            bonusToQueue = catchPhysics == 0 ? 1023 : catchPhysics;
        } else
        {
            // Usual case: a second roll follows with the remaining pins, or the next frame starts
            // with all ten.
            bonusBits = otherSpace + 1;
            bonusToQueue = (bonusBits & 1) == 0 ? 1023 : catchPhysics;
        }

        bonusLeft[padSpace] = bonusBits;
        bonusRight[padSpace] = bonusToQueue;

        // A roll that knocks nothing skips the remaining bonus checks. It still ends a strike run,
        // scoring the streak-end bonus if the run reached three. Runs are kept in mode 3 when bits
        // 8-11 equal 2.
        if (missedCount == 0)
        {
            boardHeight = 218;
            bonusKind = -1;
            if ((state & 7) != 3 || ((state & 3840) >> 8) != 2)
            {
                if (bonusTimes[padSpace] >= 3)
                {
                    // The queue holds four ids. Later events are dropped, but their points and
                    // bonus kind still apply.
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 209;
                    }
                    bonusKind = 18;
                    boardWidth += 350;
                }
                bonusTimes[padSpace] = 0;
            }
            return;
        }

        // Exactly one of the standing pins was left.
        if (missedCount == catchCount - 1)
        {
            if (eventCount < 4)
            {
                eventQueue[eventCount++] = 207;
            }
            bonusKind = (bonusBits & 1) == 0 ? 1 : 3;
            boardWidth += 650;
        }

        // backgroundTiles rows are six shorts: required offset, required mask before the roll,
        // required mask after, event id, points and bonus kind. -1 in the first two columns
        // matches anything. Every matching row adds its points, and the last match sets bonusKind.
        for (int index = 0; index < backgroundTiles.length; index += 6)
        {
            if ((backgroundTiles[index] == -1 || offset == backgroundTiles[index]) && (backgroundTiles[index + 1] == -1 || backgroundTiles[index + 1] == reception) && catchPhysics == backgroundTiles[index + 2])
            {
                if (eventCount < 4)
                {
                    eventQueue[eventCount++] = backgroundTiles[index + 3];
                }
                bonusKind = backgroundTiles[index + 5];
                boardWidth += backgroundTiles[index + 4];
            }
        }

        if (bonusEnabled)
        {
            if (eventCount < 4)
            {
                eventQueue[eventCount++] = 216;
            }
            boardWidth += 200;
        }

        if (offset == 0)
        {
            if (missedCount >= 7 && difficulty < 10)
            {
                difficulty++;
            }
            if (missedCount != 10)
            {
                if (bonusTimes[padSpace] >= 3)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 209;
                    }
                    bonusKind = 1;
                    boardWidth += 350;
                }
                if ((state & 7) != 3 || ((state & 3840) >> 8) != 2)
                {
                    bonusTimes[padSpace] = 0;
                }
                // Nine pins on a first roll right after a spare. targetIndex > 0 keeps the lookup
                // off a negative slot.
                if (missedCount == 9 && targetIndex > 0 && fontData[padSpace][(targetIndex - 1) * 2] + fontData[padSpace][(targetIndex - 1) * 2 + 1] == 10)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 210;
                    }
                    bonusKind = 1;
                    boardWidth += 750;
                }
                // splitMasks is read as triples. None of the first mask's pins may remain, while
                // at least one pin from each of the other two must. Only the first matching triple
                // counts.
                for (int k = 0; k < splitMasks.length / 3; k++)
                {
                    if ((catchPhysics & splitMasks[k * 3]) == 0 && (catchPhysics & splitMasks[k * 3 + 1]) != 0 && (catchPhysics & splitMasks[k * 3 + 2]) != 0)
                    {
                        if (eventCount < 4)
                        {
                            eventQueue[eventCount++] = 217;
                        }
                        bonusKind = 0;
                        boardWidth += 500;
                        break;
                    }
                }
            } else
            {
                // bonusTimes counts consecutive strikes for this player; 3, 6 and 8 in a row each
                // add their own event.
                bonusTimes[padSpace]++;
                if (targetIndex == 7)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 211;
                    }
                    bonusKind = 2;
                    boardWidth += 500;
                }
                if (targetIndex == 8)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 212;
                    }
                    bonusKind = 2;
                    boardWidth += 500;
                }
                if (bonusTimes[padSpace] == 3 && (state & 7) != 3)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 213;
                    }
                    bonusKind = 2;
                    boardWidth += 750;
                }
                if (bonusTimes[padSpace] == 6)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 214;
                    }
                    bonusKind = 2;
                    boardWidth += 800;
                }
                if (bonusTimes[padSpace] == 8)
                {
                    if (eventCount < 4)
                    {
                        eventQueue[eventCount++] = 215;
                    } 
                    bonusKind = 2;
                    boardWidth += 850;
                }
            }
        }

        // Kinds 0, 2 and 4 choose between two values at random.
        switch (bonusKind)
        {
            case 0:
                bonusKind = (MBowMIDlet.nextRandom() & 1) == 0 ? 24 : 30;
                boardHeight = 221;
                break;
            case 1:
                bonusKind = 18;
                if (boardHeight != 218)
                {
                    boardHeight = -1;
                }
                break;
            case 2:
                if (bonusTimes[currentPlayer] == 3 && ((state & 7) != 3 || ((state & 3840) >> 8) != 2))
                {
                    boardHeight = 223;
                    bonusKind = 60;
                    break;
                }
                bonusKind = (MBowMIDlet.nextRandom() & 1) == 0 ? 36 : 42;
                boardHeight = 219;
                break;
            case 3:
                boardHeight = -1;
                bonusKind = 0;
                break;
            case 4:
                bonusKind = (MBowMIDlet.nextRandom() & 1) == 0 ? 6 : 12;
                boardHeight = 220;
                if (difficulty < 10)
                {
                    difficulty++;
                }
                break;
            default:
                bonusKind = -1;
                break;
        }
        System.gc();
    }

    /**
     * Returns the bit of a standing pin in lockMask, chosen by priority: bits 0-2 first; then 5 or
     * 3 when standing with 8 and 9 or with 6 and 7; then bits 3-5; then 7 or 8 for those pairs;
     * then bits 6-9. Returns -1 when nothing stands.
     */
    private int nextPinGroup()
    {
        for (int k = 0; k < 3; k++)
        {
            if ((lockMask >> k & 1) != 0)
            {
                return k;
            }
        }
        if ((lockMask >> 8 & 1) != 0 && (lockMask >> 9 & 1) != 0 && (lockMask >> 5 & 1) != 0)
        {
            return 5;
        }
        if ((lockMask >> 6 & 1) != 0 && (lockMask >> 7 & 1) != 0 && (lockMask >> 3 & 1) != 0)
        {
            return 3;
        }
        for (int k = 3; k < 6; k++)
        {
            if ((lockMask >> k & 1) != 0)
            {
                return k;
            }
        }
        if ((lockMask >> 6 & 1) != 0 && (lockMask >> 7 & 1) != 0)
        {
            return 7;
        }
        if ((lockMask >> 8 & 1) != 0 && (lockMask >> 9 & 1) != 0)
        {
            return 8;
        }
        for (int k = 6; k < 10; k++)
        {
            if ((lockMask >> k & 1) != 0)
            {
                return k;
            }
        }
        return -1;
    }

    private void resetPlayers()
    {
        playerName = "UNASSIGNED";
        avatarIndex = -1;
        score = 0;
        finished = false;

        for (int k = 0; k < 10; k++)
        {
            frameData[k] = 0;
            tileData[k] = 0;
        }

        frameData[1] = 1;
        tileData[5] = 2;
        tileData[4] = 2;
        tileData[6] = 2;
        // tileData needs at least 11 entries and frameData at least 10.
        tileData[10] = 0;

        for (int k = 0; k < 10; k++)
        {
            // Default table scores run from 200 down to 110.
            highScores[k] = 200 - 10 * k;
            highScoreNames[k] = defaultNames[k];
        }

        packedStartSpeed = 0;
        packedUnlockBits = 0;
    }

    private void showMessage(String message, int duration, int colorIndex, boolean taunt)
    {
        // Each char is cut to its low 8 bits.
        byte[] text = new byte[message.length()];

        for (int k = 0; k < message.length(); k++)
        {
            text[k] = (byte) message.charAt(k);
        }

        drawPanel(text, duration, colorIndex, taunt);
        System.gc();
    }

    private void showTextById(int textId, int duration, int colorIndex, boolean taunt)
    {
        drawPanel(localizedStrings[textId], duration, colorIndex, taunt);
    }
}
