/*
 * Runs the MIDlet lifecycle and provides shared static services: reading entries from packed
 * resource files, fixed-point trig, square-root and Bezier helpers, random numbers, image building
 * and sound playback. Every loader first calls openResource to select a file and read its offset
 * table, then seekEntry to move the single shared stream to an entry, then reads through readByte
 * and readBytes, which keep streamPos in step with the stream. Opening a different file reopens
 * the stream and replaces the table, so the stream, position and tables are shared by all loaders.
 * Sound keeps 14 byte-array slots filled by loadSound and plays through one Player at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class MBowMIDlet extends MIDlet
{

	public static MBowMIDlet instance;
	public static AppContext gameScreen = null;
	public static Display display = null;
	/**
	 * Each trig table holds 257 fixed-point entries from loadTables; lookups mask the angle to
	 * 0..255, so 256 units make a full turn.
	 */
	public static int[] cosTable;
	public static int[] sinTable;
	public static int[] tanTable;
	public static int[] sqrtTable;
	public static Random random = null;
	/**
	 * Results of bezierPoint, to be read right after the call.
	 */
	public static int interpX;
	public static int interpY;
	public static InputStream resourceStream;
	public static String resourcePath;
	public static int entryCount;
	public static int[] offsets;
	/**
	 * Byte length of the count and offset table, 2 + 4 × entryCount; entry offsets are counted
	 * from its end.
	 */
	public static int headerSize;
	public static int[] sizes;
	/**
	 * Bytes consumed since the stream was opened; seekEntry compares it with the target to choose
	 * between skipping forward and reopening.
	 */
	public static int streamPos;
	public static byte[] skipBuffer;
	// sound data
	public static int volume;
	private static byte[][] soundData;
	private static boolean paused;
	private static int currentSound;
	/**
	 * Priority of the playing sound; lower numbers win, as playSound shows.
	 */
	private static int currentPriority;
	private static Player player;


	public MBowMIDlet()
	{
		instance = this;
	}


	/**
	 * The first start builds the screen, shows it and starts its thread; later starts only show it
	 * again and resume the game.
	 */
	public final void startApp()
	{
		AppContext.needsRedraw = true;
		if(display == null)
		{
			display = Display.getDisplay(this);
		}
		if(gameScreen == null)
		{
			gameScreen = new AppContext();
			gameScreen.initScreen();
			display.setCurrent(gameScreen);
			(new Thread(gameScreen)).start();
		}
		else
		{
			display.setCurrent(gameScreen);
			gameScreen.resumeGame();
		}
	}


	public final void pauseApp()
	{
		gameScreen.pauseGame();
		notifyPaused();
	}


	public final void destroyApp(boolean flag)
	{
		notifyDestroyed();
		gameScreen = null;
	}


	/**
	 * Entry layout: one ignored byte, a 4-byte little-endian count, then that many 16-bit
	 * little-endian values. Any read or allocation failure returns null.
	 */
	public static short[] loadShorts(String name, int index)
	{
		short values[] = null;
		try
		{
			openResource(name);
			seekEntry(index);
			readByte();
			int i = readByte() & 0xff | (readByte() & 0xff) << 8 | (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
			values = new short[i];
			for(int j = 0; j < i; j++)
			{
				values[j] = (short)((readByte() & 0xff) | ((readByte() & 0xff) << 8));
			}

		}
		catch(Exception exception)
		{
			values = null;
		}
		return values;
	}


	/**
	 * Each entry is a 4-byte little-endian int; v << 6 >> 8 keeps the sign from bit 25 and divides
	 * by 4, so 65536 becomes 16384. A negative entry index leaves that table null. random is
	 * created only after every requested table has loaded.
	 */
	public static boolean loadTables(String name, int cosEntry, int sinEntry, int tanEntry, int sqrtEntry)
	{
		cosTable = null;
		sinTable = null;
		tanTable = null;
		sqrtTable = null;
		try
		{
			openResource(name);
			if(cosEntry >= 0)
			{
				seekEntry(cosEntry);
				cosTable = new int[257];
				for(int i = 0; i < 257; i++)
				{
					int v = readByte() & 0xff | (readByte() & 0xff) << 8 | (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
					cosTable[i] = v << 6 >> 8;
				}

			}
			if(sinEntry >= 0)
			{
				seekEntry(sinEntry);
				sinTable = new int[257];
				for(int i = 0; i < 257; i++)
				{
					int v = readByte() & 0xff | (readByte() & 0xff) << 8 | (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
					sinTable[i] = v << 6 >> 8;
				}

			}
			if(tanEntry >= 0)
			{
				seekEntry(tanEntry);
				tanTable = new int[257];
				for(int i = 0; i < 257; i++)
				{
					int v = readByte() & 0xff | (readByte() & 0xff) << 8 | (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
					tanTable[i] = v << 6 >> 8;
				}

			}
			if(sqrtEntry >= 0)
			{
				seekEntry(sqrtEntry);
				sqrtTable = new int[257];
				// Square-root entries are stored as read, without the trig tables' scaling.
				for(int i = 0; i < 256; i++)
				{
					sqrtTable[i] = readByte() & 0xff | (readByte() & 0xff) << 8 | (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
				}
			}
			random = new Random(System.currentTimeMillis());
		}
		catch(Exception exception)
		{
			return false;
		}
		return true;
	}


	public static int sumOfSquares(int a, int b)
	{
		return a * a + b * b;
	}


	/**
	 * Returns min up to max - 1 by taking the random value's absolute value modulo the width; when
	 * max equals min it returns max.
	 */
	public static int randomRange(int min, int max)
	{
		if(max != min)
		{
			int r = random.nextInt();
			if(r < 0)
			{
				r *= -1;
			}
			return min + r % (max - min);
		}
		return max;
	}


	public static int nextRandom()
	{
		return random.nextInt();
	}


	/**
	 * The mask wraps any angle, so 256 and -256 both read entry 0.
	 */
	public static int sinLookup(int i)
	{
		return sinTable[i & 0xff];
	}


	public static int cosLookup(int i)
	{
		return cosTable[i & 0xff];
	}


	/**
	 * Rational approximation of arctangent in 256-per-turn units, where t is y/x scaled by 256. Up
	 * to t = 256 (45 degrees) it adds to lo: t = 256 gives 65536 / 1968 = 33. Above that it
	 * subtracts from hi: t = 512 gives 64 - 131072 / 6576 = 64 - 19 = 45.
	 */
	private static int easeBetween(int lo, int hi, int t)
	{
		if(t <= 256)
		{
			return lo + 256 * t / (1536 + (432 * t * t) / 65536);
		}
		return hi - 256 * t / (432 + (6 * t * t) / 256);
	}


	/**
	 * Returns the direction of (x, y) as 0..255, with 0 along +x, 64 along +y, 128 along -x and
	 * 192 along -y; each quadrant passes a positive ratio to easeBetween and mirrors the result.
	 * The origin gives 0. Example: (-10, 10) gives 128 - easeBetween(0, 64, 256) = 128 - 33 = 95.
	 */
	public static int angleOf(int x, int y)
	{
		if(x > 0)
		{
			if(y > 0)
			{
				return easeBetween(0, 64, 256 * y / x);
			}
			if(y == 0)
			{
				return 0;
			}
			return 256 - easeBetween(0, 64, -256 * y / x);
		}
		if(x == 0)
		{
			if(y > 0)
			{
				return 64;
			}
			if(y == 0)
			{
				return 0;
			}
			return 192;
		}
		if(y > 0)
		{
			return 128 - easeBetween(0, 64, -256 * y / x);
		}
		if(y == 0)
		{
			return 128;
		}
		return easeBetween(128, 192, 256 * y / x);
	}


	/**
	 * Shifts the input right by an even amount 2k so the index fits the 256-entry table, then
	 * shifts the entry by k - 4, since sqrt(n) = 2^k × sqrt(n >> 2k) and inputs below 256 use the
	 * entry >> 4. Example: 1000 uses sqrtTable[250] >> 3. Negative inputs return 0.
	 */
	public static int intSqrt(int idx)
	{
		if(idx >= 65536)
		{
			if(idx >= 0x1000000)
			{
				if(idx >= 0x10000000)
				{
					if(idx >= 0x40000000)
					{
						return sqrtTable[idx >> 24] << 8;
					}
					return sqrtTable[idx >> 22] << 7;
				}
				if(idx >= 0x4000000)
				{
					return sqrtTable[idx >> 20] << 6;
				}
				return sqrtTable[idx >> 18] << 5;
			}
			if(idx >= 0x100000)
			{
				if(idx >= 0x400000)
				{
					return sqrtTable[idx >> 16] << 4;
				}
				return sqrtTable[idx >> 14] << 3;
			}
			if(idx >= 0x40000)
			{
				return sqrtTable[idx >> 12] << 2;
			}
			return sqrtTable[idx >> 10] << 1;
		}
		if(idx >= 256)
		{
			if(idx >= 4096)
			{
				if(idx >= 16384)
				{
					return sqrtTable[idx >> 8];
				}
				return sqrtTable[idx >> 6] >> 1;
			}
			if(idx >= 1024)
			{
				return sqrtTable[idx >> 4] >> 2;
			}
			return sqrtTable[idx >> 2] >> 3;
		}
		if(idx >= 0)
		{
			return sqrtTable[idx] >> 4;
		}
		return 0;
	}


	/**
	 * Quadratic Bezier from a through control point b to c with t from 0 to 64; the weights
	 * (64-t)², 2t(64-t) and t² always sum to 4096, hence the division. t = 32 gives weights 1024,
	 * 2048, 1024, so interpX = (ax + 2bx + cx) / 4.
	 */
	public static void bezierPoint(int ax, int ay, int bx, int by, int cx, int cy, int t)
	{
		int tt = t * t;
		int it = 64 - t;
		int mt2 = 2 * it * t;
		int it2 = it * it;
		interpX = (ax * it2 + bx * mt2 + cx * tt) / 4096;
		interpY = (ay * it2 + by * mt2 + cy * tt) / 4096;
	}


	/**
	 * Entry layout: three 16-bit lengths (header, footer, body), two ignored bytes, the header,
	 * the footer, then body variants of bodyLen bytes each; mode selects a variant by skipping
	 * mode × bodyLen bytes. The image is decoded from header, body and footer in that order.
	 * Returns 1 if the slot was already filled or the image was made, -1 on a short read or any
	 * exception.
	 */
	public static int loadImage(String name, int imgIndex, int index, int mode)
	{
		try
		{
			if(AppContext.images[imgIndex] != null)
			{
				return 1;
			}
			openResource(name);
			seekEntry(index);
			int headerLen = readByte() & 0xff | (readByte() & 0xff) << 8;
			int footerLen = readByte() & 0xff | (readByte() & 0xff) << 8;
			int bodyLen = readByte() & 0xff | (readByte() & 0xff) << 8;
			readByte();
			readByte();
			byte[] png = new byte[headerLen + footerLen + bodyLen];
			if(readBytes(png, 0, headerLen) != headerLen)
			{
				return -1;
			}
			// The footer comes before the body variants in the stream, so it is read first,
			// straight into its place after the body.
			if(readBytes(png, headerLen + bodyLen, footerLen) != footerLen)
			{
				return -1;
			}
			if(mode != 0)
			{
				skipBytes(mode * bodyLen);
			}
			if(readBytes(png, headerLen, bodyLen) != bodyLen)
			{
				return -1;
			}
			AppContext.images[imgIndex] = Image.createImage(png, 0, headerLen + footerLen + bodyLen);
		}
		catch(Exception exception)
		{
			return -1;
		}
		System.gc();
		return 1;
	}


	/**
	 * Builds six header bytes (rows, headerLen and stride, each 16-bit little-endian), then rows ×
	 * stride frame bodies, then the shared header, a stride-sized slot and the trailer. The stream
	 * holds the four lengths, the header, the trailer and then the bodies. Returns null on a short
	 * read or any exception.
	 */
	public static byte[] loadSpriteSheet(String name, int index)
	{
		byte[] data = null;
		try
		{
			openResource(name);
			seekEntry(index);
			int headerLen = readByte() & 0xff | (readByte() & 0xff) << 8;
			int trailerLen = readByte() & 0xff | (readByte() & 0xff) << 8;
			int stride = readByte() & 0xff | (readByte() & 0xff) << 8;
			int rows = readByte() & 0xff | (readByte() & 0xff) << 8;
			data = new byte[6 + headerLen + stride + trailerLen + stride * rows];
			data[0] = (byte)(rows & 0xff);
			data[1] = (byte)((rows >> 8) & 0xff);
			data[2] = (byte)(headerLen & 0xff);
			data[3] = (byte)((headerLen >> 8) & 0xff);
			data[4] = (byte)(stride & 0xff);
			data[5] = (byte)((stride >> 8) & 0xff);
			if(readBytes(data, 6 + stride * rows, headerLen) != headerLen)
			{
				return null;
			}
			if(readBytes(data, 6 + stride * rows + headerLen + stride, trailerLen) != trailerLen)
			{
				return null;
			}
			if(readBytes(data, 6, rows * stride) != rows * stride)
			{
				return null;
			}
		}
		catch(Exception exception)
		{
			return null;
		}
		return data;
	}


	// Builds a single frame image from a sprite sheet
	public static int createFrameImage(byte[] data, int imgIndex, int frameIndex)
	{
		try
		{
			int rows = data[0] & 0xff | (data[1] & 0xff) << 8;
			int headerLen = data[2] & 0xff | (data[3] & 0xff) << 8;
			int stride = data[4] & 0xff | (data[5] & 0xff) << 8;
			int trailerOffset = 6 + rows * stride;
			System.arraycopy(data, 6 + stride * frameIndex, data, trailerOffset + headerLen, stride);
			AppContext.images[imgIndex] = Image.createImage(data, trailerOffset, data.length - trailerOffset);
		}
		catch(Exception exception)
		{
			return -1;
		}
		return 1;
	}


	// Opens a packed resource file and reads its entry offset table
	public static boolean openResource(String name)
	{
		// Compares String identity, so only the same String object skips reopening; an equal but
		// distinct String reads the table again.
		if(name == resourcePath)
		{
			return true;
		}
		resourcePath = name;
		try
		{
			if(resourceStream != null)
			{
				resourceStream.close();
			}
			resourceStream = resourcePath.getClass().getResourceAsStream(name);
			streamPos = 0;
			entryCount = readByte() & 0xff | (readByte() & 0xff) << 8;
			headerSize = 2 + entryCount * 4;
			if(offsets != null)
			{
				offsets = null;
			}
			offsets = new int[entryCount];
			if(sizes != null)
			{
				sizes = null;
			}
			sizes = new int[entryCount];
			for(int i = 0; i < entryCount; i++)
			{
				// Offsets are 4-byte little-endian; each entry's size is the gap to the next
				// offset.
				offsets[i] = readByte() & 0xff | (readByte() & 0xff) << 8 | (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
				if(i != 0)
				{
					sizes[i - 1] = offsets[i] - offsets[i - 1];
				}
			}

			// The stream is reopened after the table is read, so streamPos starts at 0 and
			// seekEntry counts from the start of the file.
			resourceStream.close();
			resourceStream = resourcePath.getClass().getResourceAsStream(name);
			streamPos = 0;
			System.gc();
		}
		catch(Exception exception)
		{
			return false;
		}
		return true;
	}


	/**
	 * An index out of range or a failed skip just returns, leaving the stream where it was or
	 * partly advanced. The stream only reads forward, so going backwards reopens it and skips from
	 * 0.
	 */
	public static void seekEntry(int index)
	{
		if(index < 0 || index >= entryCount)
		{
			return;
		}
		int next = offsets[index] + headerSize;
		if(streamPos == next)
		{
			return;
		}
		try
		{
			if(streamPos > next)
			{
				resourceStream.close();
				resourceStream = resourcePath.getClass().getResourceAsStream(resourcePath);
				streamPos = 0;
				skipBytes(next);
			}
			else
			{
				skipBytes(next - streamPos);
			}
		}
		catch(Exception exception)
		{
			return;
		}
	}


	/**
	 * Skips in chunks of up to 256 bytes because a read may return fewer bytes than asked; throws
	 * EOFException if the stream ends first.
	 */
	private static void skipBytes(int remaining) throws Exception
	{
		if(skipBuffer == null)
		{
			skipBuffer = new byte[256];
		}
		while(remaining > 0)
		{
			int read = resourceStream.read(skipBuffer, 0, Math.min(remaining, 256));
			if(read < 0)
			{
				throw new EOFException();
			}
			streamPos += read;
			remaining -= read;
		}
	}


	/**
	 * Returns -1 at end of stream, and streamPos still advances.
	 */
	public static int readByte() throws Exception
	{
		int b = resourceStream.read();
		streamPos++;
		return b;
	}


	public static int readBytes(byte[] buf, int start, int len) throws Exception
	{
		int read = resourceStream.read(buf, start, len);
		streamPos += read;
		return read;
	}


	/**
	 * Returns null for an index out of range; after a read failure the allocated buffer is
	 * returned as far as it was filled.
	 */
	private static byte[] readEntry(int index)
	{
		int bytesRead = 0;
		if(index < 0 || index >= entryCount)
		{
			return null;
		}
		byte[] data = null;
		seekEntry(index);
		try
		{
			data = new byte[sizes[index]];
			bytesRead = resourceStream.read(data);
		}
		catch(Exception e) {}
		streamPos += bytesRead;
		return data;
	}


	/**
	 * Sound ids 9 and above are treated as WAV, lower ones as MIDI.
	 */
	private static String mimeType(int soundId)
	{
		String result = "audio/midi";
		if(soundId >= 9)
		{
			result = "audio/x-wav";
		}
		return result;
	}


	public static boolean isSoundOn()
	{
		if(volume != 0)
		{
			return true;
		}
		return false;
	}


	public static void resetSound()
	{
		volume = 0;
		initSound();
	}


	public static void pauseSound()
	{

		pausePlayer();

	}


	public static void resumeSound()
	{

		resumePlayer();
	}


	public static void stopSound()
	{

		stopPlayer();

	}


	public static void exitApp()
	{
		if(soundData != null)
		{
			releaseSounds();
		}
	}


	/**
	 * Stops playback and clears all 14 slots; initSound has to run again before loadSound.
	 */
	public static void releaseSounds()
	{

		stopSound();

		for(int k = 0; k < 14; k++)
		{

			soundData[k] = null;
		}
		soundData = null;
		System.gc();
	}


	/**
	 * Resets priority to 100, clears the current sound and the paused flag, and allocates 14 empty
	 * slots that loadSound writes into.
	 */
	public static void initSound()
	{
		currentPriority = 100;
		currentSound = -1;
		paused = false;
		if(soundData != null)
		{
			soundData = null;
		}
		soundData = new byte[14][];
	}


	/**
	 * The sound id is also the entry index in the file, so slot n holds entry n. Ids of 14 or more
	 * are ignored.
	 */
	public static void loadSound(int soundId, String name)
	{
		if(soundId >= 14)
		{
			return;
		}
		openResource(name);
		soundData[soundId] = readEntry(soundId);
	}


	/**
	 * Scales the playing sound's level by newValue / (volume + 1) before storing the new volume:
	 * level 50 going from volume 100 to 50 becomes 50 × 50 / 101 = 24.
	 */
	public static void setVolume(int newValue)
	{
		if(player != null)
		{
			try
			{
				int res = ((VolumeControl)player.getControl("VolumeControl")).getLevel() * newValue / (volume + 1);
				((VolumeControl)player.getControl("VolumeControl")).setLevel(res);
			}
			catch(Exception e) {}
		}
		volume = newValue;
	}


	/**
	 * Stops any current player and starts a new one with the given loop count and gain; failures
	 * are silent.
	 */
	public static void playSound(int soundId, int loopCount, int gain, int priority)
	{
		if(soundId >= 14)
		{
			return;
		}
		if(volume == 0)
		{
			return;
		}
		// While a sound plays, the same id is ignored and a higher priority number is refused, so
		// lower numbers win and equal ones replace.
		if(player != null && player.getState() == Player.STARTED)
		{
			if(soundId == currentSound)
			{
				return;
			}
			if(priority > currentPriority)
			{
				return;
			}
		}
		try
		{
			stopPlayer();
			player = createPlayer(soundId, loopCount, gain);
			paused = false;
			currentSound = soundId;
			currentPriority = priority;
		}
		catch(Exception e) {}
	}


	public static void stopPlayer()
	{
		try
		{
			if(player != null)
			{
				player.stop();
				player.deallocate();
				player.close();
				player = null;
				System.gc();
			}
		}
		catch(Exception e) {}
	}


	/**
	 * A started player is stopped and marked paused so resumeSound can restart it; a player in any
	 * other state is released.
	 */
	private static void pausePlayer()
	{
		if(paused)
		{
			return;
		}
		if(player == null)
		{
			return;
		}
		try
		{
			if(player.getState() == Player.STARTED)
			{
				player.stop();
				paused = true;
			}
			else
			{
				stopPlayer();
			}
		}
		catch(Exception e) {}
	}


	private static void resumePlayer()
	{
		try
		{
			if(player != null)
			{
				player.start();
				paused = false;
			}
		}
		catch(Exception e) {}
	}


	/**
	 * Realizes, prefetches, sets loops and a level of gain × volume / 100 (gain 80 at volume 50
	 * gives 40), then starts. A failure returns whatever player was made so far, which may be
	 * null.
	 */
	private static Player createPlayer(int soundId, int loopCount, int gain)
	{
		Player result = null;
		try
		{
			if((result = Manager.createPlayer(new ByteArrayInputStream(soundData[soundId]), mimeType(soundId))) == null)
			{
				return null;
			}
			result.realize();
			result.prefetch();
			result.setLoopCount(loopCount);
			((VolumeControl)result.getControl("VolumeControl")).setLevel(gain * volume / 100);
			result.start();
		}
		catch(Exception e) {}
		return result;
	}
}
