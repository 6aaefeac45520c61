import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Makes the game's data files in src/main/resources. Run from the repository root:
 * java tools/MakeData.java
 * The layouts are those the readers in src/main/java expect.
 * Every multi-byte field is little-endian. Art is a flat placeholder; the font glyphs are drawn
 * from the DejaVu fonts so that every screen can be read.
 */
public class MakeData
{
	/**
	 * A relative path, so the tool must run from the repository root.
	 */
	static final String OUT = "src/main/resources/";
	/**
	 * Font.createFont throws if these files are missing.
	 */
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
	/**
	 * Alpha 0. Every palette here puts it at entry 0, so untouched pixels are transparent.
	 */
	static final int TRANSPARENT = 0x00ff00ff;


	/** A little-endian byte builder. */
	static class Buf extends ByteArrayOutputStream
	{
		Buf u8(int v)
		{
			// write keeps only the low 8 bits, so -1 is stored as 0xff.
			write(v);
			return this;
		}

		Buf u16(int v)
		{
			// Low byte first. u32(0x12345678) writes 78 56 34 12.
			return u8(v).u8(v >> 8);
		}

		Buf u32(int v)
		{
			return u16(v).u16(v >> 16);
		}

		Buf add(byte[] b)
		{
			write(b, 0, b.length);
			return this;
		}
	}


	public static void main(String[] args) throws Exception
	{
		new File(OUT).mkdirs();
		int[][][] fonts = makeFonts();
		makeInit(fonts);
		makeData1();
		makeData2();
		makeSounds();
		makeTexts();
		makeAdFiles();
	}


	// ---------------------------------------------------------------- containers and images

	/** Writes a pack: u16 count, u32 offsets counted from the end of the table, then the entries. */
	static void pack(String name, List<byte[]> entries) throws Exception
	{
		// Offsets count from the end of the table. Entries of 5 and 3 bytes give offsets 0 and 5,
		// with data starting at byte 2 + 4 * 2 = 10.
		Buf b = new Buf().u16(entries.size());
		int offset = 0;
		for (byte[] e : entries)
		{
			b.u32(offset);
			offset += e.length;
		}
		for (byte[] e : entries)
		{
			b.add(e);
		}
		Files.write(new File(OUT + name).toPath(), b.toByteArray());
	}


	/** An indexed image whose pixels are all palette entry 0; colours are ARGB. */
	static BufferedImage indexed(int w, int h, int... argb)
	{
		// Up to 2 colours take 1 bit and up to 4 take 2 bits, both packed binary; more take a
		// byte. More than 256 colours do not fit.
		int bits = argb.length > 4 ? 8 : argb.length > 2 ? 2 : 1;
		IndexColorModel cm = new IndexColorModel(bits, argb.length, argb, 0, true, -1, DataBuffer.TYPE_BYTE);
		return new BufferedImage(w, h, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, cm);
	}


	static BufferedImage flat(int w, int h, int rgb)
	{
		// One opaque colour, a 1-bit image.
		return indexed(w, h, 0xff000000 | rgb);
	}


	/** The same pixels with another palette of the same size and alpha. */
	static BufferedImage repaint(BufferedImage im, int... argb)
	{
		IndexColorModel cm = (IndexColorModel)im.getColorModel();
		// The pixel size is kept, so the new palette must fit it; image() also needs the same
		// palette length.
		cm = new IndexColorModel(cm.getPixelSize(), argb.length, argb, 0, true, -1, DataBuffer.TYPE_BYTE);
		return new BufferedImage(cm, im.getRaster(), false, null);
	}


	static byte[] png(BufferedImage im) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}


	/** Splits a PNG into its signature with IHDR, its PLTE chunk, and the chunks after PLTE. */
	static byte[][] split(byte[] png)
	{
		// 33 = 8 signature bytes + IHDR (4 length + 4 type + 13 data + 4 CRC).
		int plte = 33;
		// 12 = PLTE's length, type and CRC fields. Only the low two length bytes are read, enough
		// for 256 entries * 3 = 768.
		int end = plte + 12 + ((png[plte + 2] & 0xff) << 8 | png[plte + 3] & 0xff);
		if (!new String(png, plte + 4, 4).equals("PLTE"))
		{
			throw new IllegalStateException("no PLTE chunk after IHDR");
		}
		return new byte[][] {Arrays.copyOfRange(png, 0, plte), Arrays.copyOfRange(png, plte, end), Arrays.copyOfRange(png, end, png.length)};
	}


	/**
	 * An entry for loadImage or loadSpriteSheet: u16 header, footer and body lengths, u16 body
	 * count, the header, the footer and one body per image. The images differ only in the PLTE
	 * chunk, which is the body, so body k decodes as header + PLTE k + footer.
	 */
	static byte[] image(BufferedImage... variants) throws Exception
	{
		byte[][] first = split(png(variants[0]));
		// The lengths come in the order header, footer, body, but the data follows as header,
		// footer, bodies.
		Buf b = new Buf().u16(first[0].length).u16(first[2].length).u16(first[1].length).u16(variants.length);
		b.add(first[0]).add(first[2]);
		for (BufferedImage im : variants)
		{
			byte[][] p = split(png(im));
			// Any chunk after PLTE, such as tRNS, is in the footer. Variants must therefore have
			// the same alpha per entry as well as the same size.
			if (!Arrays.equals(p[0], first[0]) || !Arrays.equals(p[2], first[2]) || p[1].length != first[1].length)
			{
				throw new IllegalStateException("palette variants differ outside PLTE");
			}
			b.add(p[1]);
		}
		return b.toByteArray();
	}


	// ---------------------------------------------------------------- sprite data

	/** A record {x, y, w, h, dx, dy}: region (x, y, w, h) of the slot image drawn at (dx, dy). */
	static int[] box(int w, int h, int dx, int dy)
	{
		// x and y are always 0: every record shows the top-left w x h of its slot image.
		return new int[] {0, 0, w, h, dx, dy};
	}


	/** A world object standing on its ground point. */
	static int[] foot(int w, int h)
	{
		// Centred on x and standing on y. foot(8, 20) gives dx -4, dy -20.
		return box(w, h, -w / 2, -h);
	}


	static int[][] frame(int records, int[] r)
	{
		int[][] f = new int[records][];
		// Every record shares the one array r; nothing here changes it after this.
		Arrays.fill(f, r);
		return f;
	}


	/**
	 * AnimationData: regions, parts, cells, records and frames, one of each per record. Each record
	 * uses its own cell with one part showing one region, hold 0 and record offset 0.
	 */
	static byte[] anim(int[][]... frames)
	{
		// n is the record total over all frames. Four tables are prefixed with n; the counts table
		// takes the frame count.
		int n = 0;
		for (int[][] f : frames)
		{
			n += f.length;
		}
		Buf regions = new Buf().u16(n);
		Buf parts = new Buf().u16(n);
		Buf cells = new Buf().u16(n);
		Buf records = new Buf().u16(n);
		Buf counts = new Buf().u16(frames.length);
		int i = 0;
		for (int[][] f : frames)
		{
			// One byte per frame, so a frame holds at most 255 records.
			counts.u8(f.length);
			for (int[] r : f)
			{
				// x, y, w and h take one byte each, so regions must lie within 255.
				regions.u8(0x80).u8(r[0]).u8(r[1]).u8(r[2]).u8(r[3]).u8(0);
				// dx and dy are one signed byte each, -128..127; the menu's -56 fits.
				parts.u16(i).u8(r[4]).u8(r[5]);
				cells.u8(1);
				records.u16(i).u8(0).u8(0).u8(0);
				i++;
			}
		}
		return regions.add(parts.toByteArray()).add(cells.toByteArray()).add(records.toByteArray()).add(counts.toByteArray()).toByteArray();
	}


	/** A flat atlas just large enough for every region of the frames. */
	static BufferedImage atlas(int rgb, int[][]... frames)
	{
		int w = 1, h = 1;
		for (int[][] f : frames)
		{
			for (int[] r : f)
			{
				// The atlas covers the furthest region edge and is never smaller than 1 x 1.
				w = Math.max(w, r[0] + r[2]);
				h = Math.max(h, r[1] + r[3]);
			}
		}
		return flat(w, h, rgb);
	}


	/** A dot-matrix animation: u32 sequence length, u32 clip length, the sequences, the clips. */
	static byte[] led(Buf sequences, Buf clips)
	{
		return new Buf().u32(sequences.size()).u32(clips.size()).add(sequences.toByteArray()).add(clips.toByteArray()).toByteArray();
	}


	static byte[] shorts(int... v)
	{
		// A leading 0 byte, then the count. Negative shorts are stored as 16-bit two's complement:
		// -90 is a6 ff.
		Buf b = new Buf().u8(0).u32(v.length);
		for (int s : v)
		{
			b.u16(s);
		}
		return b.toByteArray();
	}


	// ---------------------------------------------------------------- fonts

	/** Font file, size, first row above the baseline, height, then the FONT.pak gap, line height and space width. */
	static final Object[][] FONTS = {
		{"DejaVuSans-Bold", 9, -7, 9, 1, 9, 3},
		{"DejaVuSansCondensed-Bold", 8, -6, 7, 1, 7, 3},
		{"DejaVuSans-Bold", 10, -7, 8, 1, 8, 4},
	};
	/**
	 * Only codes 33..95 get glyphs: no space and no lower case. Spaces use the space width, and
	 * text() rejects other codes.
	 */
	static final int FIRST = 33, LAST = 95;


	static Font font(String name, int size) throws Exception
	{
		// The size is in points.
		return Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + name + ".ttf")).deriveFont((float)size);
	}


	/**
	 * The glyph of c as rows of ink, rows top..top+h-1 around the baseline, cropped to its ink
	 * columns. Ink past the rows is moved up or down to fit; a glyph too tall loses its top.
	 */
	static boolean[][] glyph(Font f, String c, int top, int h)
	{
		BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(f);
		// The baseline is row 32, so with top -7 and h 9 the nominal rows are 25..33.
		g.drawString(c, 8, 32);
		// Every character given must draw ink. With none, r stays -1 and the width below is
		// negative, which throws.
		int l = 48, r = -1, t = 48, b = -1;
		for (int y = 0; y < 48; y++)
		{
			for (int x = 0; x < 48; x++)
			{
				if ((im.getRGB(x, y) & 0xff) > 127)
				{
					l = Math.min(l, x);
					r = Math.max(r, x);
					t = Math.min(t, y);
					b = Math.max(b, y);
				}
			}
		}
		// Starts at the nominal top, or higher if ink rises above it. If the bottom ink then falls
		// outside, it moves down and the top rows are lost.
		int y0 = Math.min(32 + top, t);
		if (b > y0 + h - 1)
		{
			y0 = b - h + 1;
		}
		boolean[][] ink = new boolean[h][r - l + 1];
		for (int y = 0; y < h; y++)
		{
			for (int x = l; x <= r; x++)
			{
				ink[y][x - l] = (im.getRGB(x, y0 + y) & 0xff) > 127;
			}
		}
		return ink;
	}


	/**
	 * Draws the glyphs of codes 33..95 of each font into atlases 256 pixels wide: fonts 0 and 1
	 * into the INIT.pak 3 atlas, font 2 into the DATA1.pak 21 atlas. Returns, per font, one
	 * record {x, y, w, h, 0, 0} per glyph; the atlases are kept in ATLAS.
	 */
	static int[][][] makeFonts() throws Exception
	{
		int[][][] records = new int[3][LAST - FIRST + 1][];
		List<boolean[][]> all = new ArrayList<>();
		List<int[]> places = new ArrayList<>();
		int[] height = new int[2];
		for (int f = 0; f < 3; f++)
		{
			Object[] d = FONTS[f];
			Font font = font((String)d[0], (Integer)d[1]);
			// Fonts 0 and 1 share sheet 0, font 1 below font 0; font 2 fills sheet 1. x starts at
			// 256 to force a new row, and y starts h above the sheet's end, so the first row
			// begins at height[sheet].
			int sheet = f / 2, h = (Integer)d[3], x = 256, y = height[sheet] - h;
			for (int c = FIRST; c <= LAST; c++)
			{
				boolean[][] ink = glyph(font, String.valueOf((char)c), (Integer)d[2], h);
				int w = ink[0].length;
				if (x + w > 256)
				{
					x = 0;
					y += h;
				}
				records[f][c - FIRST] = new int[] {x, y, w, h, 0, 0};
				all.add(ink);
				places.add(new int[] {sheet, x, y});
				x += w;
			}
			// The sheet's height ends at the bottom of this font's last row.
			height[sheet] = y + h;
		}
		for (int sheet = 0; sheet < 2; sheet++)
		{
			// Entry 0 is transparent and entry 1 white; glyph ink is painted with 1.
			ATLAS[sheet] = indexed(256, height[sheet], TRANSPARENT, 0xffffffff);
		}
		for (int i = 0; i < all.size(); i++)
		{
			int[] p = places.get(i);
			paint(ATLAS[p[0]], all.get(i), p[1], p[2], 1);
		}
		return records;
	}
	/**
	 * Filled by makeFonts and read by makeInit and makeData1, so main must call makeFonts first.
	 */
	static final BufferedImage[] ATLAS = new BufferedImage[2];


	static void paint(BufferedImage im, boolean[][] ink, int x, int y, int index)
	{
		for (int r = 0; r < ink.length; r++)
		{
			for (int c = 0; c < ink[r].length; c++)
			{
				if (ink[r][c])
				{
					// Only ink pixels are written. Others keep their index, so a later paint draws
					// over an earlier one.
					im.getRaster().setSample(x + c, y + r, 0, index);
				}
			}
		}
	}


	/** FONT.pak entry 0: per font u16 glyph count, highest code, gap, line height, space, then the codes. */
	static byte[] fontMaps()
	{
		Buf b = new Buf();
		for (Object[] d : FONTS)
		{
			b.u16(LAST - FIRST + 1).u16(LAST).u16((Integer)d[4]).u16((Integer)d[5]).u16((Integer)d[6]);
			// The codes are in the same order as makeFonts' records, so glyph i is code FIRST + i.
			for (int c = FIRST; c <= LAST; c++)
			{
				b.u16(c);
			}
		}
		return b.toByteArray();
	}


	// ---------------------------------------------------------------- packs

	static void makeInit(int[][][] fonts) throws Exception
	{
		// Splash: one sequence of one clip that ends (loop byte -1); a filled 128x32 area held for
		// 20 frames.
		Buf seq = new Buf().u8(1).u32(0).u8(-1);
		Buf clip = new Buf().u16(20).u16(128).u16(32).u8(1).u8(3);
		for (int i = 1; i < 20; i++)
		{
			clip.u8(0);
		}
		BufferedImage glyphs = ATLAS[0];
		// INIT.pak: 0 splash, 1 the 176 x 204 background, 2 the glyph records of all three fonts
		// as three frames, 3 the sheet 0 atlas.
		pack("INIT.pak", Arrays.asList(
			led(seq, clip),
			image(flat(176, 204, 0x182848)),
			anim(fonts),
			// Text styles 0, 1 and 2: white, yellow and cyan ink.
			image(glyphs, repaint(glyphs, TRANSPARENT, 0xffffe040), repaint(glyphs, TRANSPARENT, 0xff60e0ff))));
		pack("FONT.pak", Arrays.asList(fontMaps()));
	}


	static void makeData1() throws Exception
	{
		List<byte[]> e = new ArrayList<>();
		// 0, 1: cos and sin at 256 steps per turn, 64 = 1.0 after the loader's >> 2; 2: unused.
		Buf cos = new Buf(), sin = new Buf(), tan = new Buf(), root = new Buf();
		// 257 entries: index 256 repeats the angle of index 0. At i = 64, sin is 4 * 64 = 256,
		// which is 64 after >> 2.
		for (int i = 0; i <= 256; i++)
		{
			cos.u32(4 * (int)Math.round(64 * Math.cos(2 * Math.PI * i / 256)));
			sin.u32(4 * (int)Math.round(64 * Math.sin(2 * Math.PI * i / 256)));
			tan.u32(0);
		}
		// 3: 16 * sqrt(k), which makes MBowMIDlet.intSqrt(x) the square root of x.
		for (int k = 0; k < 256; k++)
		{
			// k = 100 gives 160.
			root.u32((int)Math.round(16 * Math.sqrt(k)));
		}
		e.add(cos.toByteArray());
		e.add(sin.toByteArray());
		e.add(tan.toByteArray());
		e.add(root.toByteArray());

		// 4-15. A script of fewer than 7 shorts is also an empty decor list, and a decor list
		// starting with 0 is also a script that ends at once, so 5-11 work in either role.
		byte[] script = shorts(2, 1000, 0);
		// This list starts with 0, so read as a script it ends at once.
		byte[] decor = shorts(0, 11, -90, 1900, 0, 0, 0, 0, 11, 90, 1900, 0, 0, 0);
		// Mode 4: 4 equal blocks of [bars, x y..., targets, x y...]; the middle gate is open.
		int[] block = {2, -30, 700, 30, 1200, 3, -36, 1770, 0, 1770, 36, 1770};
		// Four copies of the 12-short block, 48 shorts. Each block has 2 bars at (-30, 700) and
		// (30, 1200) and 3 targets across y 1770.
		int[] formations = new int[4 * block.length];
		for (int i = 0; i < 4; i++)
		{
			System.arraycopy(block, 0, formations, i * block.length, block.length);
		}
		byte[] formation = shorts(formations);
		// Entries go in this order: 4 formation, 5-6 decor, 7-11 script, 12 tricks, 13-15
		// formation.
		e.add(formation);
		e.add(decor);
		e.add(decor);
		for (int i = 7; i <= 11; i++)
		{
			e.add(script);
		}
		e.add(shorts(tricks()));
		e.add(formation);
		e.add(formation);
		e.add(formation);

		// Sprite sets, drawn with the slot images below.
		int[][][] menu = {
			{box(12, 12, 0, -16)}, {box(30, 30, 0, 0)}, {box(8, 8, 0, 0)},
			{box(39, 15, 0, 0)}, {box(39, 15, 0, 0)}, {box(39, 15, 0, 0)}, {box(39, 15, 0, 0)},
			{box(26, 15, 0, 0)}, {box(29, 15, 0, 0)}, frame(4, box(16, 16, -8, -8)), {box(8, 7, 0, 0)},
			{box(30, 30, 0, 0)}, {box(24, 24, -12, -12)}, {box(76, 56, 0, -56)}};
		int[][][] portraits = new int[7][][];
		Arrays.fill(portraits, new int[][] {box(30, 30, 0, 0)});
		int[][][] pins = {frame(8, foot(8, 20)), frame(8, foot(12, 16)), frame(8, foot(20, 8)),
			{box(24, 24, 26, -44)}, {box(24, 24, 26, -44)}, {box(24, 24, 26, -44)}, {box(24, 24, 26, -44)}, {box(24, 24, 26, -44)}};
		int[][] rolling = new int[8][], glow = new int[8][];
		for (int r = 0; r < 8; r++)
		{
			// The size shrinks from 16 to 6 over 8 records: r = 3 gives 16 - 30 / 7 = 12.
			rolling[r] = foot(16 - 10 * r / 7, 16 - 10 * r / 7);
			glow[r] = foot(20 - 2 * r, 6);
		}
		int[][][] ball = {rolling, frame(8, foot(12, 12)), frame(4, foot(16, 16)), {foot(16, 16)}, frame(4, foot(16, 16)),
			{box(24, 24, -12, -12)}};
		int[] meter = box(12, 95, 0, 0);
		int[][][] ui = {glow, {foot(6, 14)}, {foot(6, 14)},
			{box(16, 16, -8, -8)}, {box(16, 16, -8, -8)}, {box(16, 16, -8, -8)},
			{foot(8, 6)}, {foot(4, 8)}, {foot(6, 4)}, {meter}, {meter}, frame(4, meter),
			{box(8, 8, 0, 0)}, {box(8, 8, 0, 0)}, {box(7, 4, -3, 0)}, {box(7, 4, -3, 0)}, {box(4, 7, 0, 0)}, {box(4, 7, 0, 0)},
			frame(11, box(5, 7, 0, 0)), {box(12, 12, -6, -6)}, {box(12, 12, -6, -6)}, {box(16, 12, 0, -6)},
			frame(4, box(16, 8, 0, 0)), {box(20, 8, 0, 0)}};

		// Entries 16-21: menu, portraits, ui, a flat 44 x 40 panel, pins and the sheet 1 font
		// atlas.
		e.add(image(atlas(0x4878a8, menu)));
		e.add(image(atlas(0xc08040, portraits)));
		e.add(image(atlas(0x40b060, ui)));
		e.add(image(flat(44, 40, 0x303870)));
		e.add(image(atlas(0xf0f0e0, pins)));
		// Entry 0 stays transparent, so only the ink colour changes.
		e.add(image(repaint(ATLAS[1], TRANSPARENT, 0xffffff80)));
		// 22: the ball sheet, one palette per weight 0..10.
		BufferedImage[] balls = new BufferedImage[11];
		for (int w = 0; w < 11; w++)
		{
			// Every atlas call gives the same size and one colour. The variants therefore differ
			// only in PLTE, with the hue stepping by w / 11.
			balls[w] = repaint(atlas(0, ball), 0xff000000 | Color.HSBtoRGB(w / 11f, 0.7f, 0.9f));
		}
		e.add(image(balls));
		e.add(image(flat(7, 58, 0x806040)));
		// Entries 24-28 are the animations for the sheets above, in the order pins, menu,
		// portraits, ball, ui.
		e.add(anim(pins));
		e.add(anim(menu));
		e.add(anim(portraits));
		e.add(anim(ball));
		e.add(anim(ui));

		// 29: scoreboard sequences at offsets 0, 6 .. 60, each one clip, repeating. 48 and 54 are
		// idle and show a steady clip; the others blink.
		Buf seq = new Buf(), clips = new Buf();
		clips.u16(1).u16(78).u16(26).u8(1).u8(1);
		// The first clip is 2 + 2 + 2 + 1 + 1 = 8 bytes, so blink is 8.
		int blink = clips.size();
		clips.u16(2).u16(78).u16(26).u8(1).u8(2).u8(1).u8(3);
		for (int off = 0; off <= 60; off += 6)
		{
			// Each sequence is 6 bytes (u8, u32, u8), which is why the offsets step by 6. Loop
			// byte 0 repeats, unlike the splash's -1.
			seq.u8(1).u32(off == 48 || off == 54 ? 0 : blink).u8(0);
		}
		e.add(led(seq, clips));
		pack("DATA1.pak", e);
	}


	/**
	 * The trick table: 76 records [roll, pins before, pins after, name, cash, kind], each a spare
	 * made from a leave: the 45 two-pin leaves, the 10 one-pin leaves, then the first 21 three-pin
	 * leaves. Bit n-1 is pin n.
	 */
	static int[] tricks()
	{
		List<Integer> t = new ArrayList<>();
		for (int pins = 2; pins >= 1; pins--)
		{
			for (int m = 1; m < 1024; m++)
			{
				// Masks run upward, so records are in numeric mask order: 45 two-pin masks (10
				// choose 2), then 10 one-pin masks.
				if (Integer.bitCount(m) == pins)
				{
					// Roll -1, clearing mask m to 0. Text 181, 182 or 183 of pack 1, 300 cash,
					// kind 4.
					t.addAll(Arrays.asList(-1, m, 0, pins == 2 ? 181 : 182, 300, 4));
				}
			}
		}
		// 76 - 55 = 21 three-pin masks, the lowest being 7, 11, 13 and 14.
		for (int m = 1; t.size() < 76 * 6; m++)
		{
			if (Integer.bitCount(m) == 3)
			{
				t.addAll(Arrays.asList(-1, m, 0, 183, 300, 4));
			}
		}
		return t.stream().mapToInt(Integer::intValue).toArray();
	}


	static void makeData2() throws Exception
	{
		BufferedImage lane = flat(184, 150, 0xb08850);
		int[][] decor = frame(2, foot(8, 8));
		List<byte[]> e = new ArrayList<>();
		// Entry 0 is the lane in two palettes. Each of the two decor variants then adds backdrop,
		// atlas and animation: entries 1-3 and 4-6.
		e.add(image(lane, repaint(lane, 0xff9098b0)));
		for (int v = 0; v < 2; v++)
		{
			e.add(image(flat(208, 48, v == 0 ? 0x283060 : 0x402850)));
			e.add(image(atlas(0x60a0c0, decor)));
			e.add(anim(decor));
		}
		pack("DATA2.pak", e);
	}


	// ---------------------------------------------------------------- sounds

	/** SFX.pak: MIDI files for ids 0-8, WAV files for 9-13, and an empty entry 14 so that entry 13 has a size. */
	static void makeSounds() throws Exception
	{
		List<byte[]> e = new ArrayList<>();
		for (int id = 0; id < 9; id++)
		{
			// Notes 60, 62 .. 76.
			int note = 60 + 2 * id;
			// Program change, then note on at velocity 100, then note off after 0x60 = 96 ticks,
			// one quarter note at this division. The track ends with ff 2f 00: 15 bytes.
			byte[] track = new Buf().u8(0).u8(0xc0).u8(0).u8(0).u8(0x90).u8(note).u8(100).u8(0x60).u8(0x80).u8(note).u8(64)
				.u8(0).u8(0xff).u8(0x2f).u8(0).toByteArray();
			// MIDI is big-endian: format 0, one track, 96 ticks per quarter.
			Buf midi = new Buf().add("MThd".getBytes()).add(new byte[] {0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60}).add("MTrk".getBytes());
			// The length fits one byte only because the track is 15 bytes long.
			e.add(midi.add(new byte[] {0, 0, 0, (byte)track.length}).add(track).toByteArray());
		}
		for (int id = 9; id < 14; id++)
		{
			int samples = 80;
			// 36 + data bytes. This is PCM with 1 channel at 8000 Hz, 1 byte per sample and 8
			// bits.
			Buf wav = new Buf().add("RIFF".getBytes()).u32(36 + samples).add("WAVEfmt ".getBytes()).u32(16).u16(1).u16(1)
				.u32(8000).u32(8000).u16(1).u16(8).add("data".getBytes()).u32(samples);
			for (int i = 0; i < samples; i++)
			{
				// 8-bit samples are unsigned, so 0x70 and 0x90 swing around 0x80. Id 9 flips every
				// 5 samples, an 800 Hz square.
				wav.u8((i / (id - 4)) % 2 == 0 ? 0x70 : 0x90);
			}
			e.add(wav.toByteArray());
		}
		// An entry's size comes from the next offset, so the last real entry needs one after it.
		e.add(new byte[0]);
		pack("SFX.pak", e);
	}


	// ---------------------------------------------------------------- texts

	static String[] strings(int n)
	{
		String[] t = new String[n];
		// "-" fills unused places because text() rejects empty strings.
		Arrays.fill(t, "-");
		return t;
	}


	static void set(String[] t, int first, String... s)
	{
		System.arraycopy(s, 0, t, first, s.length);
	}


	/** A text pack entry: u16 count, then per string u16 length and its bytes (codes 32..95). */
	static byte[] text(String[] t)
	{
		Buf b = new Buf().u16(t.length);
		for (String s : t)
		{
			// Only codes 32..95 are drawable, and every string must have at least one character.
			if (s.isEmpty() || !s.chars().allMatch(c -> c >= 32 && c <= 95))
			{
				throw new IllegalStateException("not drawable: '" + s + "'");
			}
			b.u16(s.length()).add(s.getBytes());
		}
		return b.toByteArray();
	}


	static void fill(String[] t, int first, int last, String s)
	{
		Arrays.fill(t, first, last + 1, s);
	}


	static void makeTexts() throws Exception
	{
		// Pack 0: menus.
		String[] m = strings(144);
		set(m, 0, "YES", "NO", "SELECT", "BACK");
		set(m, 6, "ON", "OFF");
		set(m, 10, "LOADING");
		set(m, 14, "EXIT GAME?");
		set(m, 17, "SOUND?", "UP/DOWN: CHOOSE, 5: OK", "RESET PROGRESS?",
			"QUICK GAME", "PLAY", "OPTIONS", "HELP", "CREDITS", "EXIT");
		set(m, 27, "BOWL ONE QUICK GAME", "CAREER, PARTY AND CHALLENGES", "SOUND, LANGUAGE AND MORE",
			"HOW TO BOWL", "WHO MADE THIS GAME", "LEAVE THE GAME", "SOUND", "IS ON",
			"LANGUAGE", "VOLUME", "VIBRATION", "RESET",
			"LEFT/RIGHT: CHANGE THE LANGUAGE", "LEFT/RIGHT: CHANGE THE VOLUME", "LEFT/RIGHT: VIBRATION ON OR OFF",
			"5: CLEAR ALL PROGRESS", "DE", "EN", "ES", "FR", "IT", "BR", "OFF", "LOW", "MED", "MAX");
		// Texts 53..58: one language title for each of the six languages.
		fill(m, 53, 58, "CHOOSE LANGUAGE");
		set(m, 59, "GERMAN", "ENGLISH", "SPANISH", "FRENCH", "ITALIAN", "BRAZILIAN",
			"CHOOSE BOWLER", "PLAYER 1", "PLAYER 2", "PLAYER 3", "PLAYER 4", "CHOOSE OPPONENT", "ENTER NAME", "CPU",
			"PLAYER", "P1", "P2", "P3", "P4", "BOWLER 1", "BOWLER 2");
		set(m, 81, "CPU LEVEL", "EASY", "NORMAL", "HARD", "VS CPU", "2 PLAYERS", "3 PLAYERS", "4 PLAYERS",
			"BOWL AGAINST THE PHONE", "TWO PLAYERS TAKE TURNS", "THREE PLAYERS TAKE TURNS", "FOUR PLAYERS TAKE TURNS",
			"CAREER", "PARTY", "CHALLENGES", "HIGH SCORES", "NEW CAREER",
			"CLIMB THE BOWLING TOWER", "BOWL WITH YOUR FRIENDS", "FIVE SPECIAL GAMES", "THE BEST SCORES SO FAR",
			"FINISH A GAME TO UNLOCK", "EARN $20000 TO UNLOCK",
			"CHALLENGE 1", "CHALLENGE 2", "CHALLENGE 3", "CHALLENGE 4", "CHALLENGE 5", "JACKPOT", "CASH: ",
			"CLEAR THE PINS LEFT STANDING", "KNOCK DOWN THE PINS SHOWN", "TEN PINS WITH TWO BALLS",
			"CLEAR THE PINS LEFT STANDING", "KNOCK DOWN THE PINS SHOWN", "LOCKED", "UNLOCKED:",
			"LEFT/RIGHT: MOVE. 5: GET READY TO THROW.", "PRESS 5 TO STOP THE POWER BAR.",
			"PRESS 5 AGAIN WHEN THE ARROW POINTS AT THE PINS.", "LEFT/RIGHT AS THE BALL ROLLS GIVES SPIN.",
			"CONTROLS", "POWER", "AIM", "SPIN", "LEFT/RIGHT: TURN THE PAGE", "MORE GAMES", "OTHER GAMES TO PLAY",
			"PRESS 5^TO GET IT", "VISIT");
		// The more-games screen; 141-143 are the URL-<key> property suffixes.
		set(m, 133, "MORE GAMES", "OPERATOR", "ON OUR SITE", "MORE GAMES", "OPERATOR^PORTAL",
			"GAME ONE", "GAME TWO", "GAME THREE", "GAME1", "GAME2", "GAME3");

		// Pack 1: the game and the career tower.
		String[] g = strings(260);
		set(g, 0, "YES", "NO", "SELECT", "BACK");
		set(g, 6, "ON", "OFF");
		set(g, 10, "LOADING");
		set(g, 12, "PRESS 5 TO CONTINUE");
		set(g, 14, "EXIT GAME?", "QUIT TO MENU?");
		set(g, 20, "PRESS 5 TO SKIP", "CONTINUE", "SOUND", "VIBRATION", "HELP", "SCORES", "MAIN MENU", "EXIT",
			"OFF", "LOW", "MED", "MAX", "CASH: ", "SCORE", "SPARES", "STRIKES", "OPEN");
		set(g, 38, "AIM", "RATING", "TOTAL", "WINNINGS",
			"KEEP TRYING", "NOT BAD", "GOOD", "VERY GOOD", "GREAT", "SUPERB", "PERFECT!");
		// Career talk before a match, per player bowler one group of pages per opponent; even
		// pages are the opponent's, odd pages the player's.
		String[] rival = {"SO YOU WANT TO BOWL AGAINST ME?", "NOBODY BEATS ME ON THIS FLOOR.", "LET'S SEE YOUR BEST ROLL."};
		String[] player = {"READY WHEN YOU ARE.", "WE'LL SEE ABOUT THAT!"};
		// The pages sum to 14 and 12, so the talk fills 50..75 and the results start at 76.
		int[][] groups = {{3, 2, 2, 2, 5}, {2, 2, 2, 3, 3}};
		for (int a = 0, i = 50; a < 2; a++)
		{
			for (int size : groups[a])
			{
				for (int page = 0; page < size; page++)
				{
					// Even pages cycle through the three rival lines, odd pages through the two
					// player lines.
					g[i++] = page % 2 == 0 ? rival[page / 2 % 3] : player[page / 2 % 2];
				}
			}
		}
		fill(g, 76, 81, "YOU BEAT ME! WELL BOWLED.");
		fill(g, 82, 87, "I WIN! COME BACK WHEN YOU ARE READY.");
		// Mode 4 ends: 89 + 2 - misses is a new record.
		set(g, 88, "NO NEW RECORD", "NEW RECORD: THIRD TRY!", "NEW RECORD: SECOND TRY!", "NEW RECORD: FIRST TRY!",
			"MISSED! BETTER LUCK NEXT TIME.");
		// Career tower tickers by floor and floor state.
		fill(g, 93, 97, "PRESS 5 TO BOWL ON THIS FLOOR");
		// No misses give 89 + 2 = 91, FIRST TRY.
		fill(g, 98, 102, "PRESS 5 TO OPEN THIS FLOOR");
		set(g, 103, "YOU BEAT THIS FLOOR");
		set(g, 107, "PRESS 5 FOR THE BONUS GAME", "PRESS 5 FOR THE BONUS GAME", "BONUS GAME COMPLETE",
			"WELCOME TO THE BOWLING TOWER", "PRESS 5 TO BOWL ON THIS FLOOR", "THE TOP OF THE TOWER",
			"PRESS 5 TO BUY THE BALL HERE", "PRESS 5 TO BUY THE BALL HERE",
			"THE BALL HERE IS NOT IN THE SHOP YET", "THE BALL HERE IS NOT IN THE SHOP YET",
			"UNLOCKED:", "PLAY AGAIN?", "YOU BOUGHT THE 13 LBS BALL.", "YOU BOUGHT THE 8 LBS BALL.", "WELCOME BACK!",
			"NOT ENOUGH CASH.", "THIS BALL IS NOT FOR SALE.",
			"CHALLENGE 1", "CHALLENGE 2", "CHALLENGE 3", "CHALLENGE 4", "CHALLENGE 5",
			"NEW BALLS IN THE SHOP", "A NEW CHALLENGE IS OPEN", "ALREADY DONE");
		// Challenge intro pages start at 132, 138, 141, 146 and 151, the cards at 136, 139, 142,
		// 149 and 152.
		set(g, 132, "FIVE ROUNDS, ONE LEAVE EACH ROUND.", "CLEAR EVERY PIN THAT IS LEFT.", "MISS ONCE AND IT IS OVER.",
			"TARGET:", "CLEAR IT!", "WELL DONE!", "KNOCK DOWN THE PINS THAT STAND.", "CLEAR IT!", "WELL DONE!",
			"ALL TEN PINS WITH TWO BALLS.", "STRIKE!", "SPARE!", "MISSED!", "DONE!",
			"FIVE ROUNDS, ONE LEAVE EACH ROUND.", "CLEAR EVERY PIN THAT IS LEFT.", "MISS ONCE AND IT IS OVER.",
			"CLEAR IT!", "WELL DONE!", "KNOCK DOWN THE PINS THAT STAND.", "CLEAR IT!", "WELL DONE!",
			"WINS!", "2 TIED", "3 TIED", "ALL TIED",
			"BOWLER 1", "BOWLER 2", "BOWLER 3", "BOWLER 4", "BOWLER 5", "BOWLER 6",
			"THE CPU IS BOWLING", "UP/DOWN: CHOOSE A BALL", "5: USE THIS BALL", "5: BUY THIS BALL",
			"THIS BALL IS NOT FOR SALE", "LEFT/RIGHT: MOVE, 5: THROW", "3: SCORES, 1: BALL SHOP", "3: SCORES", "GOOD LUCK!",
			"LEFT/RIGHT: SEE THE FRAMES", "5: STOP THE POWER BAR", "5: THROW THE BALL", "LEFT/RIGHT: ADD SPIN");
		// 181-183 name the trick-table records.
		set(g, 178, "FRAMES LEFT", "LAST FRAME!", "BONUSES EARN CASH!", "TWO PIN SPARE", "ONE PIN SPARE", "THREE PIN SPARE");
		set(g, 207, "ONE PIN LEFT");
		set(g, 209, "STREAK OVER", "NINE AFTER A SPARE", "STRIKE IN FRAME 8", "STRIKE IN FRAME 9", "3 IN A ROW",
			"6 IN A ROW", "8 IN A ROW", "POWER BONUS", "SPLIT", "MISS", "STRIKE!", "SPARE!", "SPLIT!", "WELL DONE!",
			"TURKEY!", "TIER 3 BONUS", "TIER 2 BONUS", "TIER 1 BONUS");
		set(g, 231, "FRAME", "TRY", "ROUND");
		set(g, 236, "LANE A", "GET READY", "LANE B", "GET READY", "HIT THE TARGET PIN AND MISS THE BARS.");
		set(g, 242, "MAX POWER!", "SIDE BET", "YOUR RIVAL WINS THIS FRAME?", "A STRIKE WITH THE NEXT BALL?",
			"TWO STRIKES IN A ROW?", "YOU PICK UP THIS SPARE:", "YES", "NO");
		set(g, 251, "BET WON!", "NEW BET", "WON:", "STAKE:", "DOUBLE IT?", "PLACE A BET?", "BET AGAIN?", "TRY A BET?",
			"DOUBLE UP?");

		// Pack 2: credits. Line 2 becomes the version; headings get a gap above.
		String[] c = strings(109);
		set(c, 0, "MBOW", "BOWLING");
		String[] heads = {"GAME DESIGN", "PROGRAMMING", "GRAPHICS", "ANIMATION", "MUSIC", "SOUND", "LEVELS", "TEXTS",
			"TRANSLATION", "GERMAN", "SPANISH", "FRENCH", "ITALIAN", "PORTUGUESE", "TESTING", "PRODUCTION",
			"SUPPORT", "THANKS TO", "AND TO YOU", "THANK YOU"};
		// Each heading is followed by one name line, so the highest, 88, ends at 89, before BACK
		// at 108.
		int[] at = {3, 6, 10, 12, 14, 16, 22, 24, 28, 35, 37, 40, 58, 66, 69, 71, 73, 75, 77, 88};
		for (int i = 0; i < at.length; i++)
		{
			c[at[i]] = heads[i];
			c[at[i] + 1] = "MBOW TEAM";
		}
		c[108] = "BACK";

		for (String code : new String[] {"DE", "EN", "ES", "FR", "IT", "BR"})
		{
			// All six language files hold the same English texts.
			pack("TEXT_" + code + ".pak", Arrays.asList(text(m), text(g), text(c)));
		}
	}


	// ---------------------------------------------------------------- more-games screen

	/** The AdScreen files: sprites, a 16x16-cell font with black in its palette, badge and splashes. */
	static void makeAdFiles() throws Exception
	{
		Files.write(new File(OUT + "ig_spr").toPath(), png(flat(177, 27, 0xe0a020)));
		Files.write(new File(OUT + "ig_new").toPath(), png(flat(21, 7, 0xe02020)));
		int[] splash = {0x2050a0, 0x20a050, 0xa05020};
		for (int i = 0; i < 3; i++)
		{
			Files.write(new File(OUT + "ig_" + i).toPath(), png(flat(128, 96, splash[i])));
		}
		Files.write(new File(OUT + "ig_3").toPath(), png(flat(176, 40, 0x6040a0)));

		// Glyph g is char g + 32 below 59, then the accented letters AdScreen.charToGlyph maps
		// to 59..84. White ink with a black shadow, at most the glyph's width minus one wide.
		String chars = "\u00c1\u00d3\u00cd\u00c9\u00da\u00c4\u00d6\u00dc\u00c0\u00d2\u00cc\u00c8\u00d9\u00a1\u00bf\u00df"
			+ "\u00c7\u00d1\u00c2\u00ca\u00ce\u00d4\u00db\u00cb\u00cf\u00c3";
		// AdScreen's character widths on a 176-pixel screen, as glyph, width pairs; 7 otherwise.
		int[] narrow = {0, 3, 1, 3, 2, 7, 7, 3, 12, 4, 14, 3, 26, 3, 41, 3, 61, 4, 69, 4, 72, 3, 79, 5, 83, 5};
		int[] widths = new int[85];
		Arrays.fill(widths, 7);
		for (int i = 0; i < narrow.length; i += 2)
		{
			widths[narrow[i]] = narrow[i + 1];
		}
		// Sixteen 16-pixel cells per row; glyphs 0..84 need 6 rows, 96 pixels. Entry 1 is white
		// ink and entry 2 the black shadow.
		BufferedImage sheet = indexed(256, 96, TRANSPARENT, 0xffffffff, 0xff000000);
		Font font = font("DejaVuSansCondensed-Bold", 9);
		// Glyph 0 is the space, which has no ink, so it stays empty.
		for (int gl = 1; gl < 85; gl++)
		{
			// The 26 characters of chars are glyphs 59..84. Rows 22..32 give 11 rows, leaving room
			// in the cell for the shadow.
			boolean[][] ink = glyph(font, gl < 59 ? String.valueOf((char)(gl + 32)) : chars.substring(gl - 59, gl - 58), -10, 11);
			// One column narrower than the screen's width, so the shadow one pixel right still
			// fits.
			ink = squeeze(ink, widths[gl] - 1);
			// The shadow is painted first, so the white ink covers it wherever they overlap.
			paint(sheet, ink, 16 * (gl % 16) + 1, 16 * (gl / 16) + 1, 2);
			paint(sheet, ink, 16 * (gl % 16), 16 * (gl / 16), 1);
		}
		Files.write(new File(OUT + "ig_fonts").toPath(), png(sheet));
	}


	/** Narrows ink to at most w columns by sampling. */
	static boolean[][] squeeze(boolean[][] ink, int w)
	{
		int from = ink[0].length;
		if (from <= w)
		{
			return ink;
		}
		boolean[][] out = new boolean[ink.length][w];
		for (int y = 0; y < ink.length; y++)
		{
			for (int x = 0; x < w; x++)
			{
				// Each output column ORs its left source column with its centre one. From 8 to 6
				// columns, x 2 takes columns 2 and 3.
				out[y][x] = ink[y][x * from / w] || ink[y][((2 * x + 1) * from / w) / 2];
			}
		}
		return out;
	}
}
