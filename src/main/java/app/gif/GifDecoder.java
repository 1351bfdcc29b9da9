package app.gif;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.util.SparseArray;

import java.io.InputStream;

/**
 * Class GifDecoder - Decodes a GIF file into one or more frames. <br>
 * <pre>
 * 
 * GIF文件组成
 * {
 * 	文件头,				6 Bytes
 * 	逻辑屏幕描述符，		7 Bytes,[可能有全局颜色表]
 * 	全局颜色表			可选项
 * 	数据块				不定, [可能有图形控制标识]
 * 	文件终结器			1 Byte  
 * }
 * </pre>
 */
public class GifDecoder {

	/** Listener notified of each decoded frame */
	public interface FrameListener {
		public void onFrame(GifFrame frame);
	}

	/** Class representing one GIF frame */
	public static class GifFrame {
		public Bitmap bitmap;
		public int delay;

		public GifFrame(Bitmap bitmap, int delay) {
			this.bitmap = bitmap;
			this.delay = delay;
		}
	}

	/** File read status: No errors. */
	public static final int STATUS_OK = 0;

	/**
	 * File read status: Error decoding file (may be partially decoded)
	 */
	public static final int STATUS_FORMAT_ERROR = 1;

	/** File read status: Unable to open source. */
	public static final int STATUS_OPEN_ERROR = 2;

	/** LZW 字典的最大容量 */
	private static final int MAX_STACK_SIZE = 4096;

	protected InputStream input;

	/** 逻辑屏幕宽度 */
	protected int width;

	/** 逻辑屏幕高度 */
	protected int height;

	/** 全局颜色表标志 1BIT */
	protected boolean hasGlobalColorTable;

	/** 全局颜色表大小 */
	protected int globalColorTableSize;

	/** 可选的全局颜色表 Gct , 并不一定存在此字段 */
	protected int[] globalColorTable;

	/** 可选的局部颜色表 Lct */
	protected int[] localColorTable;

	/** 当前帧使用的颜色表, gct 或 lct */
	protected int[] activeColorTable;

	protected Bitmap currentBitmap;
	protected Bitmap previousBitmap;
	protected int status;
	protected int backgroundColorIndex;
	protected int backgroundColor;
	protected int previousBackgroundColor;
	protected boolean hasLocalColorTable;
	protected boolean interlace;
	protected int frameCount;
	protected int localColorTableSize;
	protected int frameX;
	protected int frameY;
	protected int frameWidth;
	protected int frameHeight;
	protected int lastFrameX;
	protected int lastFrameY;
	protected int lastFrameWidth;
	protected int lastFrameHeight;
	protected byte[] pixels;

	protected byte[] block = new byte[256];
	protected int blockSize = 0;
	protected int disposalMethod = 0;
	protected int lastDisposalMethod = 0;
	protected boolean hasTransparency = false;
	protected int delay = 0;
	protected int transparentIndex;

	protected short[] prefix;
	protected byte[] suffix;
	protected byte[] pixelStack;

	private SparseArray<Bitmap> savedFrames;

	public GifDecoder() {
	}

	public int read(InputStream is, FrameListener listener) {
		init();
		if (is != null) {
			input = is;
			readHeader();
			if (!hasError()) {
				readContents(listener);
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			status = STATUS_OPEN_ERROR;
		}
		return status;
	}

	protected void decodeImageData() {
		final int nullCode = -1;
		int npix = frameWidth * frameHeight;
		int available, clear, code_mask, code_size, end_of_information, in_code, old_code, bits, code, count, i, datum, data_size, first, top, bi, pi;

		if ((pixels == null) || (pixels.length < npix)) {
			pixels = new byte[npix]; // allocate new pixel array
		}
		if (prefix == null) {
			prefix = new short[MAX_STACK_SIZE];
		}
		if (suffix == null) {
			suffix = new byte[MAX_STACK_SIZE];
		}
		if (pixelStack == null) {
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}

		// Initialize GIF data stream decoder.
		data_size = readByte();
		if (data_size < 0 || data_size > 11) {
			// code size must leave room in the LZW dictionary
			status = STATUS_FORMAT_ERROR;
			return;
		}
		clear = 1 << data_size;
		end_of_information = clear + 1;
		available = clear + 2;
		old_code = nullCode;
		code_size = data_size + 1;
		code_mask = (1 << code_size) - 1;
		for (code = 0; code < clear; code++) {
			prefix[code] = 0; // XXX ArrayIndexOutOfBoundsException
			suffix[code] = (byte) code;
		}

		// Decode GIF pixel stream.
		datum = 0;
		bits = 0;
		count = 0;
		bi = 0;
		pi = 0;
		top = 0;
		first = 0;
		for (i = 0; i < npix;) {
			if (top == 0) {
				if (bits < code_size) {
					// Load bytes until there are enough bits for a code.
					if (count == 0) {
						// Read a new data block.
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}

					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				// Get the next code.
				code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;

				// Interpret the code
				if ((code > available) || (code == end_of_information)) {
					break;
				}
				if (code == clear) {
					// Reset decoder.
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = nullCode;
					continue;
				}
				if (old_code == nullCode) {
					pixelStack[top++] = suffix[code];
					old_code = code;
					first = code;
					continue;
				}
				in_code = code;
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;

				// Add a new string to the string table,
				if (available >= MAX_STACK_SIZE) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) old_code;
				suffix[available] = (byte) first;
				available++;
				if (((available & code_mask) == 0)
						&& (available < MAX_STACK_SIZE)) {
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}

			// Pop a pixel off the pixel stack.
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}

		for (i = pi; i < npix; i++) {
			pixels[i] = 0; // clear missing pixels
		}
	}

	protected boolean hasError() {
		return status != STATUS_OK;
	}

	/**
	 * Initializes or re-initializes reader
	 */
	protected void init() {
		status = STATUS_OK;
		frameCount = 0;
		savedFrames = new SparseArray<Bitmap>();
		globalColorTable = null;
		localColorTable = null;
		currentBitmap = null;
		previousBitmap = null;
		lastDisposalMethod = 0;
		disposalMethod = 0;
		hasTransparency = false;
		delay = 0;
		backgroundColor = 0;
	}

	/**
	 * Reads a single byte from the input stream.
	 */
	protected int readByte() {
		int curByte = 0;
		try {
			curByte = input.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/**
	 * Reads next variable length block from input.
	 * 
	 * @return number of bytes stored in "buffer"
	 */
	protected int readBlock() {
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = input.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
                e.printStackTrace();
			}

			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/**
	 * Reads color table as 256 RGB integer values
	 * 
	 * @param ncolors
	 *            int number of colors to read
	 * @return int array containing 256 colors (packed ARGB with full alpha)
	 */
	protected int[] readColorTable(int ncolors) {
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			int count;
			while (n < nbytes && (count = input.read(c, n, nbytes - n)) > 0) {
				n += count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
		} else {
			int flag = 0xFF000000;
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = c[j++] & 0xff;
				int g = c[j++] & 0xff;
				int b = c[j++] & 0xff;
				tab[i++] = flag | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	/**
	 * Main file parser. Reads GIF content blocks.
	 */
	protected void readContents(FrameListener listener) {
		// read GIF file content blocks
		boolean done = false;
		while (!(done || hasError())) {
			int code = readByte();
			switch (code) {
			case 0x3B: // gif trailer
				done = true;
				break;
			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphics control extension
					readGraphicControl();
					break;
				case 0xff: // application extension
					readBlock();
					StringBuilder app = new StringBuilder();
					for (int i = 0; i < 11; i++) {
						app.append((char) block[i]); // attempt to read
														// extension
														// identifier
					}
					if (app.toString().equals("NETSCAPE2.0")) {
						skipNetscapeBlocks();
					} else {
						skipBlocks(); // don't care
					}
					break;
				default: // uninteresting extension
					skipBlocks();
					break;
				}
				break;
			case 0x2C: // image separator
			{
				GifFrame frame = readFrame();
				if(listener != null && frame != null) {
					listener.onFrame(frame);
				}
			}
			case 0x00: // 解决某些图片出现几个0x00的情况
				break;
			default:
				status = STATUS_FORMAT_ERROR;
				break;
			}
		}
	}

	/**
	 * Reads Graphics Control Extension values
	 */
	protected void readGraphicControl() {
		readByte(); // block size
		int packed = readByte(); // 打包字段
		disposalMethod = (packed & 0x1c) >> 2; // disposal method
		if (disposalMethod == 0) {
			disposalMethod = 1; // elect to keep old image if discretionary
		}
		hasTransparency = (packed & 1) != 0;
		delay = readShort() * 10; // 延迟单位 10ms
		transparentIndex = readByte(); // transparent color index
		readByte(); // block terminator
	}

	/**
	 * Reads GIF file header information.
	 */
	protected void readHeader() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) readByte());
		}

		if (!id.toString().toUpperCase().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		readLogicalScreen();
		if (width <= 0 || height <= 0
				|| (long) width * height > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if (hasGlobalColorTable && !hasError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if (globalColorTable != null && backgroundColorIndex >= 0
					&& backgroundColorIndex < globalColorTable.length) {
				backgroundColor = globalColorTable[backgroundColorIndex];
			}
		}
	}

	/**
     * 读取单个帧
     */
	protected GifFrame readFrame() {
		frameX = readShort();
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		if (frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return null;
		}

		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0;
		interlace = (packed & 0x40) != 0;
		localColorTableSize = 2 << (packed & 7);

		if (hasLocalColorTable) {
			// 有局部颜色表,则读取局部颜色表
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			// 没有局部颜色表则使用全局颜色表
			activeColorTable = globalColorTable;
			if (backgroundColorIndex == transparentIndex) {
				backgroundColor = 0;
			}
		}

		if (activeColorTable == null) {
			status = STATUS_FORMAT_ERROR;
		}
		if (hasError()) {
			return null;
		}

		int savedColor = 0;
		if (hasTransparency) {
			if (transparentIndex < 0
					|| transparentIndex >= activeColorTable.length) {
				status = STATUS_FORMAT_ERROR;
				return null;
			}
			savedColor = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0;
		}

		decodeImageData(); // decode pixel data
		skipBlocks();

		if (hasError()) {
			return null;
		}
		frameCount++;

		// create new image to receive frame data
		currentBitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
		// fill in pixels from previous image
		composeFrame();

		GifFrame frame = new GifFrame(currentBitmap, delay);
		savedFrames.put(frameCount - 1, currentBitmap);
		if (frameCount > 3) {
			savedFrames.delete(frameCount - 1 - 3);
		}

		if (hasTransparency) {
			activeColorTable[transparentIndex] = savedColor;
		}
		resetFrameState();
		return frame;
	}

	/**
	 * 读逻辑屏幕描述符
	 */
	protected void readLogicalScreen() {
		width = readShort(); // logical screen size
		height = readShort();
		int packed = readByte(); // global color flags
		hasGlobalColorTable = (packed & 0x80) != 0; // 1st bit
		globalColorTableSize = 2 << (packed & 7);
		backgroundColorIndex = readByte(); // background color index
		readByte(); // pixel aspect ratio
	}

	/**
	 * Reads the Netscape extension blocks; the iteration count is not kept
	 */
	protected void skipNetscapeBlocks() {
		do {
			readBlock();
			if (block[0] == 1) {
				// loop count sub-block
				byte a = block[1];
				byte b = block[2];
			}
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Reads next 16-bit value, LSB first
	 */
	protected int readShort() {
		return readByte() | (readByte() << 8);
	}

	/**
	 * Resets frame state for reading next image.
	 */
	protected void resetFrameState() {

		lastDisposalMethod = disposalMethod;
		lastFrameX = frameX;
		lastFrameY = frameY;
		lastFrameWidth = frameWidth;
		lastFrameHeight = frameHeight;
		previousBitmap = currentBitmap;
		previousBackgroundColor = backgroundColor;

		disposalMethod = STATUS_OK;
		hasTransparency = false;
		delay = STATUS_OK;
		localColorTable = null;
	}

	/**
	 * 将当前的像素数据转为Bitmap
	 */
	protected void composeFrame() {

		// 上一帧的Bitmap像素
		int[] lastPixels = new int[width * height];
		// 使用前一帧的Bitmap像素值
		if (lastDisposalMethod > 0) {
			// 处理方式3, DISPOSAL_PREVIOUS
			if (lastDisposalMethod == 3) {
				int n = frameCount - 2;
				if (n > 0) {
					previousBitmap = savedFrames.get(n - 1);
				} else {
					previousBitmap = null;
				}
			}
			if (previousBitmap != null) {
				// 获取上一帧的Bitmap像素
				previousBitmap.getPixels(lastPixels, 0, width, STATUS_OK,
						STATUS_OK, width, height);
				// 处理DISPOSAL_BACKGROUND的情况
				// 该帧显示完毕之后还原到背景颜色
				if (lastDisposalMethod == 2) {
					// fill last image rect area with background color
					int c = STATUS_OK;
					if (!hasTransparency) {
						c = previousBackgroundColor;
					}
					for (int i = 0; i < lastFrameHeight; i++) {
						int row = lastFrameY + i;
						if (row >= height) {
							break;
						}
						int n1 = row * width + lastFrameX;
						int n2 = n1 + lastFrameWidth;
						if (n2 > (row + 1) * width) {
							n2 = (row + 1) * width; // past dest edge
						}
						for (int k = n1; k < n2; k++) {
							lastPixels[k] = c;
						}
					}
				}
			}
		}

		// copy each source line to the appropriate place in the destination
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			if (interlace) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					default:
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += frameY;
			if (line < height) {
				int k = line * width;
				int dx = k + frameX; // start of line in dest
				int dlim = dx + frameWidth; // end of dest line
				if ((k + width) < dlim) {
					dlim = k + width; // past dest edge
				}
				int sx = i * frameWidth; // start of line in source
				while (dx < dlim) {
					// map color and insert in destination
					int index = ((int) pixels[sx++]) & 0xff;
					int c = activeColorTable[index];
					if (c != 0) {
						lastPixels[dx] = c;
					}
					dx++;
				}
			}
		}
		currentBitmap = Bitmap.createBitmap(lastPixels, width, height,
				Config.RGB_565);
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	protected void skipBlocks() {
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}
}
