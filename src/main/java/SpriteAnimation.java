/*
 * Plays and draws one animation from an AnimationData: a frame is a range of 5-byte step records,
 * each step selects a run of parts, and each part names a cell whose image region is drawn.
 * setFrame or seekPart positions the player and loadCell reads the step's part range and hold
 * time; drawParts draws every part of the step and then decides whether to move on. animate
 * combines these for one-shot use with a wrapped step offset. Drawing goes through the shared
 * AppContext graphics and images.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation
{

	public AnimationData data = null;
	public boolean canFlip = true;
	public int currentImage;
	public int imageBase;
	public int regionWidth;
	public int regionHeight;
	public int drawX;
	public int drawY;
	public int anchor;
	public int frameIndex;
	public int elapsed;
	public int dataPos;
	public int dataEnd;
	public int partStart;
	public int partEnd;
	public int partIndex;
	public int cellIndex;
	public int partPos;
	public int tick;
	public int holdTicks;
	public int flipBits;
	public int drawFlags;
	public boolean forceAdvance = false;

	/**
	 * data must be set first; frameStarts[n] to frameStarts[n+1] bound the frame's steps.
	 */
	public final void setFrame(int newFrame)
	{
		frameIndex = newFrame;
		dataPos  = 0xffff & data.frameStarts[frameIndex];
		elapsed  = 0;
		dataEnd = 0xffff & data.frameStarts[frameIndex + 1];
		loadCell();
	}


	public final int getLength()
	{
		return dataEnd - dataPos;
	}


	/**
	 * Moves to step byteOffset of the current frame and records the pixel size of its first part's
	 * region.
	 */
	public final void seekPart(int byteOffset)
	{
		dataPos = (0xffff & data.frameStarts[frameIndex]) + byteOffset;
		loadCell();
		partPos = partStart;
		partIndex = ((data.partData[partPos * 4] & 0xff | (data.partData[partPos * 4 + 1] & 0xff) << 8) & 0x1fff);
		regionWidth  = 0xff & data.cellData[partIndex * 6 + 3];
		regionHeight  = 0xff & data.cellData[partIndex * 6 + 4];
	}


	public final void draw(int offX, int offY)
	{
		drawParts(offX, offY, getGraphics());
	}


	private void drawParts(int offX, int offY, Graphics g)
	{
		for(partPos = partStart; partPos < partEnd; partPos++)
		{
			this.partIndex = (data.partData[partPos * 4] & 0xff) | ((data.partData[partPos * 4 + 1] & 0xff) << 8) & 0x1fff;
			this.flipBits = (data.cellInfo[dataPos * 5 + 1] & 0xff) >> 5;
			this.drawFlags  = (data.partData[partPos * 4 + 1] & 0xff) >> 5;
			this.drawX = data.cellInfo[dataPos * 5 + 3] + data.partData[partPos * 4 + 2];
			this.drawY = data.cellInfo[dataPos * 5 + 4] + data.partData[partPos * 4 + 3];
			// With canFlip off the horizontal flip bit is inverted, and drawing below anchors at
			// TOP|RIGHT (24) instead of TOP|LEFT (20).
			if(!canFlip)
			{
				if((flipBits & 1) == 0)
				{
					flipBits |= 1;
				}
				else
				{
					flipBits &= -2;
				}
			}
			// A mirrored axis negates the offset and toggles the matching transform bit, so a part
			// already flipped is flipped back.
			if((flipBits & 2) != 0)
			{
				drawY *= -1;
				if((drawFlags & 2) != 0)
				{
					drawFlags &= -3;
				}
				else
				{
					drawFlags |= 2;
				}
			}
			if((flipBits & 1) != 0)
			{
				drawX *= -1;
				if((drawFlags & 1) != 0)
				{
					drawFlags &= -2;
				}
				else
				{
					drawFlags |= 1;
				}
			}
			drawX += offX;
			drawY += offY;
			// Only cells with the high bit set are drawn; the low 7 bits select the image counted
			// from imageBase.
			if((0x80 & (data.cellData[partIndex * 6] & 0xff)) != 0)
			{
				this.anchor = data.cellData[partIndex * 6] & 0xff & 0x7f;
				currentImage = imageBase + this.anchor;
				if(canFlip)
				{
					anchor = 20;
				}
				else
				{
					anchor = 24;
				}
				g.drawRegion(AppContext.images[currentImage], data.cellData[partIndex * 6 + 1] & 0xff, data.cellData[partIndex * 6 + 2] & 0xff, data.cellData[partIndex * 6 + 3] & 0xff, data.cellData[partIndex * 6 + 4] & 0xff, AppContext.regionTransforms[drawFlags], drawX, drawY, anchor);
			}
		}

		// Moves on once tick passes half of holdTicks: a hold of 6 moves on at the 4th draw. A
		// hold of -1 moves on only when forced, and on the last step dataPos stays put.
		tick++;
		if((!forceAdvance) && (holdTicks == -1))
		{
			return;
		}
		if(forceAdvance || tick > holdTicks / 2)
		{
			dataPos++;
			elapsed++;
			if(dataPos < dataEnd)
			{
				loadCell();
			}
			else
			{
				dataPos--;
			}
		}
		forceAdvance = false;
	}


	/**
	 * Forces one step of progress during the draw and returns the offset reduced to fit the frame.
	 */
	public final int animate(int offX, int offY, AnimationData animData, int imgIdx, int frameNo, int byteOffset)
	{
		forceAdvance = true;
		data = animData;
		imageBase = imgIdx;
		setFrame(frameNo);
		byteOffset = advanceWithin(byteOffset);
		draw(offX, offY);
		return byteOffset;
	}


	private void loadCell()
	{
		this.cellIndex = (data.cellInfo[dataPos * 5] & 0xff | (data.cellInfo[dataPos * 5 + 1] & 0xff) << 8) & 0x1fff;
		// 8191 marks a jump: byte 2 holds the step offset within the frame to continue from.
		if(cellIndex == 8191)
		{
			dataPos = (0xffff & data.frameStarts[frameIndex]) + (data.cellInfo[dataPos * 5 + 2] & 0xff);
			this.cellIndex = data.cellInfo[dataPos * 5] & 0xff | (data.cellInfo[dataPos * 5 + 1] & 0xff) << 8 & 0x1fff;
		}
		tick = 0;
		this.partStart = 0xffff & data.partStarts[cellIndex];
		this.partEnd = 0xffff & data.partStarts[cellIndex + 1];
		this.holdTicks = data.cellInfo[dataPos * 5 + 2] & 0xff;
		// A zero hold means stay on this step until forced.
		if(holdTicks == 0)
		{
			holdTicks = -1;
		}
	}


	/**
	 * Subtracts the frame length until cycles is below it: length 5 and 12 cycles give 2.
	 */
	private int advanceWithin(int cycles)
	{
		for(int j = dataEnd - dataPos; cycles >= j; cycles -= j)
		{
		}
		dataPos = (0xffff & data.frameStarts[frameIndex]) + cycles;
		loadCell();
		return cycles;
	}


	private static Graphics getGraphics()
	{
		return AppContext.graphics;
	}
}
