/*
 * Loads, orients and resizes bitmaps, and turns them into packed bit-plane byte arrays. loadBitmap
 * decodes a file subsampled toward 600 pixels, passes it to changeDirection to undo its EXIF
 * rotation, and then to scaleBitmap to stretch it to the requested size. setColorLevelAndGrayLevel
 * quantizes pixels in place. getBitmapDataV and getBitmapDataH split each quantized channel into
 * one 1-bit plane per level, pack eight pixels per byte by column or by row, and report the box of
 * non-black pixels. All methods are static and share no state beyond the log tag.
 */
package cn.fenvinor.singlecolor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import cn.fenvinor.cpplibs.image.HScale;

import java.io.IOException;

public class BitmapUtils {

	private final static String TAG = "BitmapUtils";

	// 加载图片并适当的缩放
	public static Bitmap loadBitmap(String pngPath, int bmpWidth, int bmpHeight) {
		// A null path or a non-positive target size returns null before any decoding is attempted.
		if (pngPath == null || bmpWidth <= 0 || bmpHeight <= 0) {
			return null;
		}

		Bitmap result = null;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
		// allocating pixels, so the sample size can be chosen before the real decode.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pngPath, opt);

		int largerDim = Math.max(opt.outWidth, opt.outHeight);

		final int sOptimumBitmapWidth = 600;
		if (largerDim > sOptimumBitmapWidth) {
			// Integer division picks the subsample factor: a 2000x1500 image gives 2000 / 600 = 3.
			// Images of 600 pixels or less keep the default factor and decode at full size.
			opt.inSampleSize = largerDim / sOptimumBitmapWidth;
		}

		opt.inJustDecodeBounds = false;
		// Throwable is caught so that an out-of-memory error while decoding ends as a null result
		// rather than a crash. A failed decode also leaves source null, which changeDirection
		// passes through.
		try {
			Bitmap source = BitmapFactory.decodeFile(pngPath, opt);
			result = changeDirection(pngPath, source);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (result == null) {
			Log.w(TAG, "loadBitmap::image not exist!");
			return null;
		}

		final int hebingWidth = bmpWidth;
		final int hebingHeight = bmpHeight;
		// The final size is exactly bmpWidth by bmpHeight, so the aspect ratio is not kept.
		result = scaleBitmap(result, hebingWidth, hebingHeight);

		return result;
	}

	private static Bitmap changeDirection(String path, Bitmap srcBmp) {
		int degree = 0;

		try {
			ExifInterface exif = new ExifInterface(path);
			// -1 is returned when the tag is absent. Like the mirrored orientations, it matches no
			// case and leaves degree at 0, so the bitmap comes back unchanged.
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			case ExifInterface.ORIENTATION_NORMAL:
				degree = 0;
				break;
			}

			if (degree != 0 && srcBmp != null) {

				// 旋转图片
				Matrix m = new Matrix();
				// Rotating about the centre and letting createBitmap size the output makes a 90 or
				// 270 degree turn swap width and height, so 400x300 becomes 300x400.
				m.setRotate(degree, (float) srcBmp.getWidth() / 2,
						(float) srcBmp.getHeight() / 2);
				srcBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(),
						srcBmp.getHeight(), m, true);
			}
		} catch (IOException e) {
			// If the EXIF data cannot be read, the unrotated bitmap is returned.
			e.printStackTrace();
		}

		return srcBmp;
	}

	/**
	 * Stretches the whole of srcBmp onto a new ARGB_8888 bitmap of exactly bmpWidth by bmpHeight.
	 * srcBmp must not be null. Returns null if the target cannot be created, including for a zero
	 * or negative size.
	 */
	public static Bitmap scaleBitmap(Bitmap srcBmp, int bmpWidth, int bmpHeight) {

		Bitmap tempMap = srcBmp;

		Rect fromRect = new Rect(0, 0, tempMap.getWidth(), tempMap.getHeight());
		Rect toRect = new Rect(0, 0, bmpWidth, bmpHeight);

		final int hebingWidth = toRect.width();
		final int hebingHeight = toRect.height();
		Bitmap resultBitmap = null;

		try {
			resultBitmap = Bitmap.createBitmap(hebingWidth, hebingHeight,
					Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		Canvas canvas = new Canvas(resultBitmap);
		// FILTER_BITMAP_FLAG enables bilinear filtering, so the stretch is smoothed rather than
		// nearest-neighbour.
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		canvas.drawBitmap(tempMap, fromRect, toRect, paint);

		return resultBitmap;
	}

	/**
	 * 对图片进行放大
	 * 
	 * @param src
	 *            原图
	 * @param latticeW
	 *            放大倍数
	 * @param type
	 *            插值类型
	 * @return 放大后的图片，失败时为 null
	 */
	public static Bitmap latticeBitmap(Bitmap src, int latticeW, int type) {
		if (src == null) {
			return null;
		}
		// A factor below 1 is raised to 1.
		if (latticeW < 1) {
			latticeW = 1;
		}

		Rect outRect = new Rect();
		outRect.left = 0;
		outRect.top = 0;
		outRect.right = src.getWidth() * latticeW;
		outRect.bottom = src.getHeight() * latticeW;
		Bitmap dstBitmap = null;
		try {
			// Any Exception from the scaler is printed and yields null; Errors are not caught
			// here.
			dstBitmap = HScale.scaleBitmapBy(src, latticeW, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dstBitmap;
	}

	/**
	 * Estimates pixel memory as width times height times bytes per pixel for the config. For
	 * example, a 100x50 RGB_565 bitmap gives 100 * 50 * 2 = 10000, and a null bitmap gives 0.
	 */
	public static int sizeOf(Bitmap bmp) {
		if (bmp == null) {
			return 0;
		}

		int pixelBytes = 4;
		Bitmap.Config bmpConfig = bmp.getConfig();
		switch (bmpConfig) {
		case ALPHA_8:
			pixelBytes = 1;
			break;
		case RGB_565:
			pixelBytes = 2;
			break;
		case ARGB_4444:
			pixelBytes = 2;
			break;
		case ARGB_8888:
		// Any config not listed is counted at 4 bytes per pixel.
		default:
			pixelBytes = 4;
			break;
		}

		return bmp.getWidth() * bmp.getHeight() * pixelBytes;
	}

	/**
	 * Rewrites every pixel of bmp in place, so bmp must be mutable. Each channel is quantized by
	 * colorWithGray and alpha is forced to 255. style chooses the channels kept: 0 or less keeps
	 * only red, 1 keeps red and green, and 2 or more keeps all three.
	 */
	public static void setColorLevelAndGrayLevel(Bitmap bmp, int style,
			int colorLevel) {

		for (int x = 0; x < bmp.getWidth(); ++x) {
			for (int y = 0; y < bmp.getHeight(); ++y) {
				int nColor = bmp.getPixel(x, y);

				// 得到各个颜色的实际数值
				int red = Color.red(nColor);
				int green = Color.green(nColor);
				int blue = Color.blue(nColor);
				red = colorWithGray(red, colorLevel);
				green = colorWithGray(green, colorLevel);
				blue = colorWithGray(blue, colorLevel);

				// 修改指定颜色
				if (style <= 0) {
					green = 0;
				}
				if (style <= 1) {
					blue = 0;
				}
				int nNewColor = Color.argb(255, red, green, blue);
				bmp.setPixel(x, y, nNewColor);
			}
		}
	}

	/**
	 * Rounds a channel value down to a multiple of 256 >> colorLevel. A colorLevel below 1 is
	 * treated as 1, and a colorLevel of 8 leaves values unchanged. For example, colorLevel 2 gives
	 * level 64, so 200 becomes 3 * 64 = 192. Beyond 8, level would be zero.
	 */
	private static int colorWithGray(int org, int colorLevel) {
		int minLevel = 1;
		colorLevel = colorLevel < minLevel ? minLevel : colorLevel;
		int value = 1 << colorLevel;
		int level = 256 / value;
		// org / level is integer division, so Math.round receives a whole number and the result is
		// always rounded down.
		int new_color = Math.round(org / level) * level;
		return new_color > 255 ? 255 : new_color;
	}

	/**
	 * Builds a column-major bit-plane image. Channels run up to nColorStyle (0 = R; 1 = R and G; 2
	 * = R, G and B), and each channel has nColorLevel planes. Every plane stores divsionByteCount
	 * bytes per column, eight vertical pixels per byte, with the topmost pixel in the high bit.
	 */
	public static byte[] getBitmapDataV(Bitmap bitmap, int nColorStyle,
			int nColorLevel, Rect rcBox) {
		// division 其实就是 高度除以8 , 向上取整 表示 有多少个 8 bit
		final int divsionByteCount = (bitmap.getHeight() + 7) / 8;
		// byteCountPerColor 表示一个bitmap数组 字节数 根据宽度
		final int byteCountPerColor = bitmap.getWidth() * divsionByteCount;

		// byteCountPerLevel 表示一个level的字节数
		final int byteCountPerLevel = byteCountPerColor * nColorLevel;
		// Example: a 10x20 bitmap with style 0 and level 1 gives 3 bytes per column, 30 bytes per
		// plane and 30 bytes in total.
		final int totalByteCount = (nColorStyle + 1) * byteCountPerLevel;
		byte[] bResultInput = new byte[totalByteCount];

		// / 计算有效数据的bounds
		int left = bitmap.getWidth();
		int top = bitmap.getHeight();
		int right = 0;
		int bottom = 0;

		// podLength shrinks each 0-255 channel to nColorLevel bits: level 3 gives 32, so a red of
		// 200 becomes 6, binary 110. nColorLevel above 8 would make podLength zero.
		final int podLength = 256 / (1 << nColorLevel);
		for (int level = 0; level < nColorLevel; ++level) {
			for (int x = 0; x < bitmap.getWidth(); ++x) {
				for (int y = 0; y < bitmap.getHeight(); ++y) {
					int color = bitmap.getPixel(x, y);

					// Only pixels with a nonzero RGB value widen the bounds, whatever their alpha.
					// The same pixels are scanned on every level pass, so the bounds stop changing
					// after the first pass.
					if ((0xffffff & color) != 0) { // 通过单个像素来求得bounds
						if (x < left) {
							left = x;
						}
						if (x > right) {
							right = x;
						}
						if (y < top) {
							top = y;
						}
						if (y > bottom) {
							bottom = y;
						}
					}

					// / 计算每个单色真实颜色
					int r = (color >> 16) & 0xff;
					int g = (color >> 8) & 0xff;
					int b = (color >> 0) & 0xff;

					r /= podLength;
					g /= podLength;
					b /= podLength;

					// Level 0 tests the most significant of the nColorLevel bits, so the planes
					// run from high bit to low bit. For the value 6 at level 3, levels 0, 1 and 2
					// read 1, 1 and 0.
					int bingo = 1 << (nColorLevel - level - 1);

					// In a 20-pixel-high bitmap, pixel (2, 11) lands in byte 2 * 3 + 1 = 7 of its
					// plane with mask 1 << (7 - 3) = 0x10.
					final byte one = (byte) (1 << (7 - y % 8));

					// The cases have no break. Style 2 falls through to write the B, G and R
					// planes, style 1 writes G and R, and a style outside 0..2 writes nothing.
					switch (nColorStyle) {
					case 2: {
						// / B
						bResultInput[(x * divsionByteCount + level
								* byteCountPerColor + (y / 8) + 2
								* byteCountPerLevel)] |= ((b & bingo) > 0 ? one : 0);
					}
					case 1: {
						// / G
						bResultInput[(x * divsionByteCount + level
								* byteCountPerColor + (y / 8) + byteCountPerLevel)] |= ((g & bingo) > 0 ? one
								: 0);
					}
					case 0: {
						// / R
						bResultInput[(x * divsionByteCount + level
								* byteCountPerColor + (y / 8))] |= ((r & bingo) > 0 ? one
								: 0);
					}
					}
				}
			}
		}

		// / 恢复成竖向的yyyxxx
		byte[] bInput = new byte[totalByteCount];
		// planeCount equals (nColorStyle + 1) * nColorLevel. Plane i holds channel i / nColorLevel
		// at level i % nColorLevel.
		final int planeCount = totalByteCount / byteCountPerColor;
		int index = 0;

		// Interleaves the planes per column: for each x, the column bytes of every plane are
		// copied in plane order. Each column therefore holds all R levels, then G, then B, before
		// the next column starts.
		for (int x = 0; x < bitmap.getWidth(); ++x) {
			for (int i = 0; i < planeCount; ++i) {
				System.arraycopy(bResultInput, i * byteCountPerColor
						+ divsionByteCount * x, bInput, index, divsionByteCount);
				index += divsionByteCount;
			}

		}

		// 转成bounding
		if (rcBox != null) {
			rcBox.left = left;
			rcBox.right = right;
			rcBox.top = top;
			rcBox.bottom = bottom;
		}

		return bInput;
	}

	/**
	 * Builds a row-major bit-plane image. Each row holds R, then G, then B (as far as nColorStyle
	 * reaches), with nColorLevel planes of podsByteCount bytes per channel. Each byte holds eight
	 * horizontal pixels, with the leftmost pixel in the high bit. Bounds are found the same way as
	 * in getBitmapDataV.
	 */
	public static byte[] getBitmapDataH(Bitmap bitmap, int nColorStyle,
			int nColorLevel, Rect rcBox) {
		int nPixelSplit = 8;
		final int podsByteCount = (bitmap.getWidth() + nPixelSplit - 1) / nPixelSplit;
		final int itemPodCount = nColorLevel;
		final int itemByteCount = podsByteCount * itemPodCount;
		// 每一行的字节数：各颜色依次为 R、G、B，每种颜色占 itemByteCount 字节
		final int rowByteCount = (nColorStyle + 1) * itemByteCount;
		// Example: width 10, level 3 and style 2 give podsByteCount 2, itemByteCount 6 and
		// rowByteCount 18, so the output holds 18 bytes per row.
		final int totalByteCount = rowByteCount * bitmap.getHeight();
		byte[] bResult = new byte[totalByteCount];

		final int podLength = 256 / (1 << nColorLevel);

		int left = bitmap.getWidth();
		int top = bitmap.getHeight();
		int right = 0;
		int bottom = 0;

		for (int y = 0; y < bitmap.getHeight(); ++y) {
			for (int x = 0; x < bitmap.getWidth(); ++x) {
				int color = bitmap.getPixel(x, y);

				if ((0xffffff & color) != 0) {
					if (x < left) {
						left = x;
					}
					if (x > right) {
						right = x;
					}
					if (y < top) {
						top = y;
					}
					if (y > bottom) {
						bottom = y;
					}
				}

				int r = (color >> 16) & 0xff;
				int g = (color >> 8) & 0xff;
				int b = (color >> 0) & 0xff;

				r /= podLength;
				g /= podLength;
				b /= podLength;

				// / 输出成bin文件
				switch (nColorStyle) {
				case 2: {
					// / B, 注意顺序 先高位
					switch (nColorLevel) {
					case 8:
						// Plane k of a channel receives bit nColorLevel - 1 - k of the value, so
						// plane 0 holds the most significant bit. For width 10, level 3 and x = 9,
						// blue plane 0 goes to byte y * 18 + 0 * 2 + 12 + 1 with mask 1 << 6.
						bResult[y * rowByteCount + 7
								* podsByteCount + (2 * itemByteCount + x
								/ nPixelSplit)] |= (b >> (nColorLevel - 8) & 1) << (7 - x
								% nPixelSplit);
					case 7:
						bResult[y * rowByteCount + 6
								* podsByteCount + (2 * itemByteCount + x
								/ nPixelSplit)] |= (b >> (nColorLevel - 7) & 1) << (7 - x
								% nPixelSplit);
					case 6:
						bResult[y * rowByteCount + 5
								* podsByteCount + (2 * itemByteCount + x
								/ nPixelSplit)] |= (b >> (nColorLevel - 6) & 1) << (7 - x
								% nPixelSplit);
					case 5:
						bResult[y * rowByteCount + 4
								* podsByteCount + (2 * itemByteCount + x
								/ nPixelSplit)] |= (b >> (nColorLevel - 5) & 1) << (7 - x
								% nPixelSplit);
					case 4:
						bResult[y * rowByteCount + 3
								* podsByteCount + (2 * itemByteCount + x
								/ nPixelSplit)] |= (b >> (nColorLevel - 4) & 1) << (7 - x
								% nPixelSplit);
					case 3:
						bResult[y * rowByteCount + 2
								* podsByteCount + (2 * itemByteCount + x
								/ nPixelSplit)] |= (b >> (nColorLevel - 3) & 1) << (7 - x
								% nPixelSplit);
					case 2:
						bResult[y * rowByteCount + 1
								* podsByteCount + (2 * itemByteCount + x
								/ nPixelSplit)] |= (b >> (nColorLevel - 2) & 1) << (7 - x
								% nPixelSplit);
					case 1:
						bResult[y * rowByteCount + 0
								* podsByteCount + (2 * itemByteCount + x
								/ nPixelSplit)] |= (b >> (nColorLevel - 1) & 1) << (7 - x
								% nPixelSplit);
					}
				}
				case 1: {
					// / G, 注意顺序 先高位
					switch (nColorLevel) {
					case 8:
						bResult[y * rowByteCount + 7
								* podsByteCount + (1 * itemByteCount + x
								/ nPixelSplit)] |= (g >> (nColorLevel - 8) & 1) << (7 - x
								% nPixelSplit);
					case 7:
						bResult[y * rowByteCount + 6
								* podsByteCount + (1 * itemByteCount + x
								/ nPixelSplit)] |= (g >> (nColorLevel - 7) & 1) << (7 - x
								% nPixelSplit);
					case 6:
						bResult[y * rowByteCount + 5
								* podsByteCount + (1 * itemByteCount + x
								/ nPixelSplit)] |= (g >> (nColorLevel - 6) & 1) << (7 - x
								% nPixelSplit);
					case 5:
						bResult[y * rowByteCount + 4
								* podsByteCount + (1 * itemByteCount + x
								/ nPixelSplit)] |= (g >> (nColorLevel - 5) & 1) << (7 - x
								% nPixelSplit);
					case 4:
						bResult[y * rowByteCount + 3
								* podsByteCount + (1 * itemByteCount + x
								/ nPixelSplit)] |= (g >> (nColorLevel - 4) & 1) << (7 - x
								% nPixelSplit);
					case 3:
						bResult[y * rowByteCount + 2
								* podsByteCount + (1 * itemByteCount + x
								/ nPixelSplit)] |= (g >> (nColorLevel - 3) & 1) << (7 - x
								% nPixelSplit);
					case 2:
						bResult[y * rowByteCount + 1
								* podsByteCount + (1 * itemByteCount + x
								/ nPixelSplit)] |= (g >> (nColorLevel - 2) & 1) << (7 - x
								% nPixelSplit);
					case 1:
						bResult[y * rowByteCount + 0
								* podsByteCount + (1 * itemByteCount + x
								/ nPixelSplit)] |= (g >> (nColorLevel - 1) & 1) << (7 - x
								% nPixelSplit);
					}
				}
				case 0: {
					// / R
					switch (nColorLevel) {
					case 8:
						bResult[y * rowByteCount + 7
								* podsByteCount + (0 + x
								/ nPixelSplit)] |= (r >> (nColorLevel - 8) & 1) << (7 - x
								% nPixelSplit);
					case 7:
						bResult[y * rowByteCount + 6
								* podsByteCount + (0 + x
								/ nPixelSplit)] |= (r >> (nColorLevel - 7) & 1) << (7 - x
								% nPixelSplit);
					case 6:
						bResult[y * rowByteCount + 5
								* podsByteCount + (0 + x
								/ nPixelSplit)] |= (r >> (nColorLevel - 6) & 1) << (7 - x
								% nPixelSplit);
					case 5:
						bResult[y * rowByteCount + 4
								* podsByteCount + (0 + x
								/ nPixelSplit)] |= (r >> (nColorLevel - 5) & 1) << (7 - x
								% nPixelSplit);
					case 4:
						bResult[y * rowByteCount + 3
								* podsByteCount + (0 + x
								/ nPixelSplit)] |= (r >> (nColorLevel - 4) & 1) << (7 - x
								% nPixelSplit);
					case 3:
						bResult[y * rowByteCount + 2
								* podsByteCount + (0 + x
								/ nPixelSplit)] |= (r >> (nColorLevel - 3) & 1) << (7 - x
								% nPixelSplit);
					case 2:
						bResult[y * rowByteCount + 1
								* podsByteCount + (0 + x
								/ nPixelSplit)] |= (r >> (nColorLevel - 2) & 1) << (7 - x
								% nPixelSplit);
					case 1:
						bResult[y * rowByteCount + 0
								* podsByteCount + (0 + x
								/ nPixelSplit)] |= (r >> (nColorLevel - 1) & 1) << (7 - x
								% nPixelSplit);
					}
				}
				}

			}
		}

		// When no pixel is non-black, the box is left inverted, as in getBitmapDataV.
		if (rcBox != null) {
			rcBox.left = left;
			rcBox.right = right;
			rcBox.top = top;
			rcBox.bottom = bottom;
		}

		return bResult;
	}
}
