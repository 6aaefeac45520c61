/*
 * Starts the MIDlet once, waits until start-up has read its packs, and pauses the game loop; each
 * test then calls the game's own loaders by reflection. Tests open a pack, check its entry count,
 * and load images, AnimationData sprites, dot-matrix animations, tables, sounds and texts,
 * asserting the sizes and references their callers depend on. The helpers share the static Image
 * array images: a load writes a slot that the next check reads back. One test also wraps the pack
 * stream so that bulk reads come back short.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data files of src/main/resources, read by the game's own readers inside the running MIDlet:
 * every entry the code reads exists, with the counts, lengths and images its callers need.
 */
public class DataPacksTest {
	private static GameHarness game;
	/**
	 * Both classes come from MicroEmulator's MIDlet class loader, so they are the game's own
	 * running classes.
	 */
	private static Class<?> midlet, anim;

	@BeforeClass
	public static void start() throws Exception {
		game = GameHarness.start();
		midlet = game.midletClass;
		anim = midlet.getClassLoader().loadClass("AnimationData");
		// Start-up has loaded every pack once it waits at the language list or the sound prompt;
		// the game loop is then paused so that it leaves the shared pack stream alone.
		game.waitFor("start-up loads", () -> game.state2() >= 7);
		game.setStatic("pausedState", true);
		Thread.sleep(300);
		// A fresh 16-slot array replaces the one start-up filled, so any image a test checks is
		// one that test loaded.
		game.setStatic("images", new Image[16]);
	}

	/** Calls a method of an object, or a static method of a class (of the canvas, for AppContext). */
	private static Object call(Object on, String name, Object... args) throws Exception {
		// A Class argument means a static call. For the canvas class, though, the running
		// AppContext becomes the receiver, so instance methods such as loadAnimation work too.
		Class<?> c = on instanceof Class ? (Class<?>) on : on.getClass();
		Object target = on instanceof Class ? (c == game.canvasClass ? game.canvas() : null) : on;
		// Methods are matched by name and argument count only; the first match that
		// getDeclaredMethods returns is invoked.
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Object get(Class<?> c, Object target, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static void entries(String pack, int count) throws Exception {
		call(midlet, "openResource", pack);
		// The field's boxed value is compared with the boxed count, so the check passes only for
		// an int field that holds that count.
		assertEquals(pack, count, get(midlet, null, "entryCount"));
	}

	/** Loads a loadImage entry into a slot and returns it. */
	private static Image image(String pack, int slot, int entry, int mode) throws Exception {
		Image[] images = (Image[]) game.staticField("images");
		images[slot] = null;
		// Clearing the slot first makes sure the Image returned was loaded by this call, which
		// must return 1.
		assertEquals(pack + " " + entry, 1, call(midlet, "loadImage", pack, slot, entry, mode));
		return images[slot];
	}

	/**
	 * Loads AnimationData, checks the minimum record count of each frame, and that every region a
	 * record shows lies in the image its frame is drawn from (one image for all, or one per frame).
	 */
	private static Object sprites(String pack, int entry, Image[] images, int... records) throws Exception {
		Object a = anim.newInstance();
		assertEquals(pack + " " + entry, true, call(a, "load", pack, entry));
		short[] frames = (short[]) get(anim, a, "frameStarts"), parts = (short[]) get(anim, a, "partStarts");
		byte[] info = (byte[]) get(anim, a, "cellInfo"), part = (byte[]) get(anim, a, "partData");
		byte[] regions = (byte[]) get(anim, a, "cellData");
		// frameStarts has one entry more than there are frames, so exactly one minimum record
		// count must be given per frame.
		assertEquals(pack + " " + entry + " frames", records.length, frames.length - 1);
		for (int f = 0; f < records.length; f++) {
			assertTrue(pack + " " + entry + " frame " + f, frames[f + 1] - frames[f] >= records[f]);
			// With one image, every frame draws from it; otherwise frame f uses images[f], as
			// INIT.pak entry 2 does with its third frame.
			Image img = images[images.length == 1 ? 0 : f];
			for (int r = frames[f]; r < frames[f + 1]; r++) {
				// Each record takes 5 bytes of cellInfo; the low 13 bits of its first two bytes,
				// read little-endian, pick a cell. For example, 0x05 0x20 gives 0x2005 & 0x1fff =
				// 5.
				int cell = u16(info, r * 5) & 0x1fff;
				// A cell's parts run from partStarts[cell] to partStarts[cell + 1], and there must
				// be at least one.
				assertTrue(parts[cell + 1] > parts[cell]);
				for (int p = parts[cell]; p < parts[cell + 1]; p++) {
					// Each part takes 4 bytes of partData and names a region in its low 13 bits;
					// regions are 6 bytes each, so region 3 starts at byte 18.
					int i = 6 * (u16(part, p * 4) & 0x1fff);
					// Region bytes 1 and 3 are a horizontal offset and size, and bytes 2 and 4 a
					// vertical pair, all read unsigned. Their sums must fit the image: offset 100
					// with width 80 fails against a 176-wide image.
					assertTrue(pack + " " + entry + " frame " + f, (regions[i + 1] & 255) + (regions[i + 3] & 255) <= img.getWidth()
						&& (regions[i + 2] & 255) + (regions[i + 4] & 255) <= img.getHeight());
				}
			}
		}
		return a;
	}

	private static int u16(byte[] b, int at) {
		// Unsigned little-endian 16-bit read from 0 to 65535; the bytes 0x34 then 0x12 give
		// 0x1234.
		return b[at] & 255 | (b[at + 1] & 255) << 8;
	}

	/** Loads a dot-matrix entry and checks the sequences at the offsets given. */
	private static void led(String pack, int entry, int cols, int rows, int... offsets) throws Exception {
		assertEquals(1, call(game.canvasClass, "loadAnimation", pack, entry));
		byte[] seq = (byte[]) get(game.canvasClass, game.canvas(), "animData3");
		byte[] clips = (byte[]) get(game.canvasClass, game.canvas(), "animData2");
		for (int s : offsets) {
			// Each offset must hold a 1 followed by a little-endian offset into animData2. There,
			// the clip starts with a non-zero value, then its columns and rows.
			assertEquals(1, seq[s]);
			int clip = u16(seq, s + 1);
			assertTrue(u16(clips, clip) > 0 && u16(clips, clip + 2) == cols && u16(clips, clip + 4) == rows);
		}
	}

	/**
	 * DATA1.pak entries read as short arrays through the MIDlet's loadShorts.
	 */
	private static short[] shorts(int entry) throws Exception {
		return (short[]) call(midlet, "loadShorts", "/DATA1.pak", entry);
	}

	@Test
	public void initAndFontPacksHoldTheSplashBackgroundAndFonts() throws Exception {
		entries("/INIT.pak", 4);
		led("/INIT.pak", 0, 128, 32, 0);
		assertTrue(((byte[]) get(game.canvasClass, game.canvas(), "animData3"))[5] < 0);
		// Entry 1, loaded into slot 4, must be 176 by 204.
		Image back = image("/INIT.pak", 4, 1, 0);
		assertEquals(176, back.getWidth());
		assertEquals(204, back.getHeight());
		Image glyphs = image("/INIT.pak", 0, 3, 0);
		// Entry 3 loaded with modes 1 and 2 into slots 1 and 2 must keep the height of the mode-0
		// load in slot 0.
		for (int style = 1; style < 3; style++) {
			assertEquals(glyphs.getHeight(), image("/INIT.pak", style, 3, style).getHeight());
		}
		// Frames 0 and 1 must fit the glyph image and frame 2 the image from DATA1 entry 21 in
		// slot 3; each needs at least 63 records.
		sprites("/INIT.pak", 2, new Image[] {glyphs, glyphs, image("/DATA1.pak", 3, 21, 0)}, 63, 63, 63);

		entries("/FONT.pak", 1);
		assertEquals(1, call(game.canvasClass, "loadFont"));
		short[][] map = (short[][]) game.staticField("glyphMap");
		short[][] metrics = (short[][]) game.staticField("glyphMetrics");
		for (int f = 0; f < 3; f++) {
			assertEquals(96, map[f].length);
			for (int c = 33; c <= 95; c++) {
				// Codes 33 to 95 must map to 0 to 62 in order in all three maps, so 'A' (65) maps
				// to 32.
				assertEquals(c - 33, map[f][c]);
			}
		}
		assertArrayEquals(new short[] {9, 7, 8}, new short[] {metrics[0][1], metrics[1][1], metrics[2][1]});
	}

	@Test
	public void data1HoldsTablesImagesSpritesAndScoreboard() throws Exception {
		entries("/DATA1.pak", 30);
		assertEquals(true, call(midlet, "loadTables", "/DATA1.pak", 0, 1, 2, 3));
		int[] cos = (int[]) get(midlet, null, "cosTable"), sin = (int[]) get(midlet, null, "sinTable");
		// 64 stands for 1 in these tables: cos at 0, 64, 128, 192 and 256 gives 1, 0, -1, 0, 1, so
		// 256 indexes make a full turn.
		assertArrayEquals(new int[] {64, 0, -64, 0, 64}, new int[] {cos[0], cos[64], cos[128], cos[192], cos[256]});
		assertArrayEquals(new int[] {0, 64, 0, -64}, new int[] {sin[0], sin[64], sin[128], sin[192]});
		for (int root : new int[] {0, 3, 17, 100, 1700, 9000}) {
			int got = (Integer) call(midlet, "intSqrt", root * root);
			// The allowed error is root/32 + 1. For 9000 that is 282, so 8718 to 9282 pass; roots
			// 0, 3 and 17 must be within 1.
			assertTrue(root + " -> " + got, Math.abs(got - root) <= root / 32 + 1);
		}

		// Mode-4 formation sets: 4 equal blocks of bars (at most 9) and at least one target.
		for (int entry : new int[] {4, 13, 14, 15}) {
			short[] t = shorts(entry);
			assertTrue(t.length > 0 && t.length % 4 == 0);
			// A block begins with a bar count n of at most 9, followed by n pairs; the short after
			// them is the target count and must be at least 1. 2n + 2 × targets + 2 must fit the
			// block: with 10-short blocks and n = 2, t[b + 5] may be 1 or 2.
			for (int b = 0; b < t.length; b += t.length / 4) {
				assertTrue(t[b] <= 9 && t[b + 2 * t[b] + 1] >= 1 && 2 * t[b] + 2 * t[b + 2 * t[b] + 1] + 2 <= t.length / 4);
			}
		}
		// 5-11 are decor lists or intro scripts: 7-short records, and a script that ends with 0.
		for (int entry = 5; entry <= 11; entry++) {
			short[] t = shorts(entry);
			assertTrue(t.length % 7 == 0 || t.length < 7);
			// operands[op] is the operand count of opcode op. The walk skips each opcode with its
			// operands until it meets 0 or an opcode outside 1 to 8, and that stop must fall
			// inside the entry. Opcode 1 at 0 moves to 5, opcode 6 there moves to 13, and a 0
			// there ends the walk.
			int[] operands = {0, 4, 1, 0, 0, 0, 7, 3, 0};
			int pos = 0;
			while (t[pos] > 0 && t[pos] < 9) {
				pos += 1 + operands[t[pos]];
			}
			assertTrue(pos < t.length);
		}
		// The trick table: 6-short records, the first 76 with a non-zero pin mask.
		short[] tricks = shorts(12);
		// There must be at least 76 six-short records; for each of the first 76, shorts 1 and 2
		// together must be non-zero.
		assertTrue(tricks.length % 6 == 0 && tricks.length >= 76 * 6);
		for (int r = 0; r < 76; r++) {
			assertTrue((tricks[r * 6 + 1] | tricks[r * 6 + 2]) != 0);
		}

		Image menu = image("/DATA1.pak", 5, 16, 0), portraits = image("/DATA1.pak", 14, 17, 0);
		Image ui = image("/DATA1.pak", 10, 18, 0), pins = image("/DATA1.pak", 11, 20, 0);
		Image panel = image("/DATA1.pak", 13, 19, 0), corner = image("/DATA1.pak", 15, 23, 0);
		assertTrue(panel.getWidth() >= 42 && panel.getHeight() >= 34 && corner.getWidth() <= 7 && corner.getHeight() >= 58);
		// The sheet's first byte must be 11, and createFrameImage is called once per row with slot
		// 8. The image slot 8 holds after the loop is the one entry 27's regions must fit.
		byte[] sheet = (byte[]) call(midlet, "loadSpriteSheet", "/DATA1.pak", 22);
		assertEquals(11, sheet[0]);
		for (int row = 0; row < 11; row++) {
			assertEquals(1, call(midlet, "createFrameImage", sheet, 8, row));
		}
		Image ball = ((Image[]) game.staticField("images"))[8];
		sprites("/DATA1.pak", 24, new Image[] {pins}, 8, 8, 8, 1, 1, 1, 1, 1);
		sprites("/DATA1.pak", 25, new Image[] {menu}, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1);
		sprites("/DATA1.pak", 26, new Image[] {portraits}, 1, 1, 1, 1, 1, 1, 1);
		sprites("/DATA1.pak", 27, new Image[] {ball}, 1, 1, 2, 1, 1, 1);
		// The AnimationData of entry 28 is kept so that frame 9's height can be measured below.
		Object bars = sprites("/DATA1.pak", 28, new Image[] {ui}, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 11, 1, 1, 1, 1, 1);
		// The power meter (frame 9) must be at least 90 high to reach the bonus and over values.
		Class<?> sprite = midlet.getClassLoader().loadClass("SpriteAnimation");
		Object meter = sprite.newInstance();
		sprite.getField("data").set(meter, bars);
		call(meter, "setFrame", 9);
		// setFrame then seekPart(0) puts the first part of frame 9 in place, and its region height
		// is read from regionHeight.
		call(meter, "seekPart", 0);
		assertTrue(sprite.getField("regionHeight").getInt(meter) >= 90);
		// Eleven sequences, 6 bytes apart, must each name a 78 by 26 clip.
		led("/DATA1.pak", 29, 78, 26, 0, 6, 12, 18, 24, 30, 36, 42, 48, 54, 60);
	}

	@Test
	public void data2HoldsBothLaneVariants() throws Exception {
		entries("/DATA2.pak", 7);
		for (int b = 0; b < 2; b++) {
			// The two variants sit 3 entries apart: entry 0 in mode b, entries 1 + 3b and 2 + 3b,
			// and sprite entry 3 + 3b, whose single frame must fit image 2 + 3b.
			assertTrue(image("/DATA2.pak", 6, 0, b).getHeight() > 23);
			assertNotNull(image("/DATA2.pak", 7, 1 + 3 * b, 0));
			sprites("/DATA2.pak", 3 + 3 * b, new Image[] {image("/DATA2.pak", 12, 2 + 3 * b, 0)}, 1);
		}
	}

	@Test
	public void soundPackHoldsMidiAndWaveFiles() throws Exception {
		entries("/SFX.pak", 15);
		// Java Sound parses the bytes that loadSound keeps in soundData: ids 0 to 8 as one-track
		// MIDI and ids 9 to 13 as sampled audio with at least one frame.
		for (int id = 0; id < 14; id++) {
			call(midlet, "loadSound", id, "/SFX.pak");
			byte[] data = ((byte[][]) get(midlet, null, "soundData"))[id];
			if (id < 9) {
				assertEquals(1, MidiSystem.getSequence(new ByteArrayInputStream(data)).getTracks().length);
			} else {
				assertTrue(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)).getFrameLength() > 0);
			}
		}
	}

	@Test
	public void aSeekReachesItsEntryWhenTheStreamReadsLessThanAsked() throws Exception {
		entries("/SFX.pak", 15);
		Field stream = midlet.getDeclaredField("resourceStream");
		stream.setAccessible(true);
		// Each bulk read through the wrapper returns at most 100 bytes, yet entry 13 must still be
		// found to start with "RIFF".
		stream.set(null, new FilterInputStream((InputStream) stream.get(null)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 100));
			}
		});
		try {
			call(midlet, "seekEntry", 13);
			byte[] head = new byte[4];
			for (int i = 0; i < 4; i++) {
				head[i] = (byte) (int) (Integer) call(midlet, "readByte");
			}
			assertEquals("RIFF", new String(head, "US-ASCII"));
		} finally {
			// resourcePath is reset to null even when the read or the assertion fails.
			Field path = midlet.getDeclaredField("resourcePath");
			path.setAccessible(true);
			path.set(null, null);
		}
	}

	@Test
	public void aSpritePartDrawsFromTheImageItsRegionNames() throws Exception {
		Object a = anim.newInstance();
		// The animation is built by hand: one frame, one record, one part and one 1 by 1 region at
		// 0,0 whose first byte 0x81 has the high bit set. The assertion expects that region to
		// draw from image 6 + 1 rather than image 6.
		anim.getField("cellData").set(a, new byte[] {(byte) 0x81, 0, 0, 1, 1, 0});
		anim.getField("partData").set(a, new byte[4]);
		anim.getField("partStarts").set(a, new short[] {0, 1});
		anim.getField("cellInfo").set(a, new byte[5]);
		anim.getField("frameStarts").set(a, new short[] {0, 1});
		Image[] images = (Image[]) game.staticField("images");
		// Slot 6 keeps its default pixel and slot 7 is painted green, so the single screen pixel
		// shows which image was drawn.
		images[6] = Image.createImage(1, 1);
		images[7] = Image.createImage(1, 1);
		javax.microedition.lcdui.Graphics green = images[7].getGraphics();
		green.setColor(0x00ff00);
		green.fillRect(0, 0, 1, 1);
		Image screen = Image.createImage(1, 1);
		Object graphics = game.staticField("graphics");
		// Drawing goes through the static graphics, so a 1x1 off-screen image takes its place; the
		// finally block puts the canvas's own back.
		game.setStatic("graphics", screen.getGraphics());
		try {
			Object sprite = midlet.getClassLoader().loadClass("SpriteAnimation").newInstance();
			call(sprite, "animate", 0, 0, a, 6, 0, 0);
		} finally {
			game.setStatic("graphics", graphics);
		}
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals("drawn from image 6 + 1", 0x00ff00, pixel[0] & 0xffffff);
	}

	@Test
	public void textPacksHoldEveryStringInEveryLanguage() throws Exception {
		short[] glyphs = ((short[][]) game.staticField("glyphMap"))[0];
		// Minimum string counts for text entries 0, 1 and 2, checked in each of the six languages.
		int[] counts = {144, 260, 109};
		for (String code : new String[] {"DE", "EN", "ES", "FR", "IT", "BR"}) {
			entries("/TEXT_" + code + ".pak", 3);
			call(game.canvasClass, "setLocale", code);
			for (int k = 0; k < 3; k++) {
				call(game.canvasClass, "loadTextPack", k);
				byte[][] t = (byte[][]) game.staticField("localizedStrings");
				assertTrue(code + " " + k, t.length >= counts[k]);
				for (byte[] s : t) {
					assertTrue(s.length > 0);
					for (byte c : s) {
						// Each byte must be a space or an index from 1 to 95 that font 0's
						// glyphMap maps to a glyph number of 0 or more.
						assertTrue(c == ' ' || c > 0 && c < glyphs.length && glyphs[c] >= 0);
					}
				}
				if (k == 0) {
					// String 137 of entry 0 must contain '^' after its first character, and for
					// strings 141 to 143 the descriptor must define "URL-" followed by that
					// string.
					assertTrue(new String(t[137]).indexOf('^') > 0);
					for (int i = 141; i < 144; i++) {
						assertNotNull(game.midlet.getAppProperty("URL-" + new String(t[i])));
					}
				}
			}
		}
	}

	@Test
	public void moreGamesFilesAreImages() throws Exception {
		Image spr = Image.createImage("/ig_spr");
		assertTrue(spr.getWidth() >= 177 && spr.getHeight() >= 27);
		assertNotNull(Image.createImage("/ig_new"));
		for (int i = 0; i < 4; i++) {
			assertTrue(Image.createImage("/ig_" + i).getWidth() <= 176);
		}
		InputStream in = midlet.getResourceAsStream("/ig_fonts");
		byte[] font = new byte[in.available()];
		// available() is taken as the full length of ig_fonts, and the read must return that many
		// bytes.
		assertEquals(font.length, in.read(font));
		assertEquals(256, Image.createImage(font, 0, font.length).getWidth());
		// AdScreen draws its second font by turning black palette entries red.
		java.awt.image.IndexColorModel cm = (java.awt.image.IndexColorModel) ImageIO.read(new ByteArrayInputStream(font)).getColorModel();
		boolean black = false;
		for (int i = 0; i < cm.getMapSize(); i++) {
			black |= (cm.getRGB(i) & 0xffffff) == 0;
		}
		assertTrue(black);
	}
}
