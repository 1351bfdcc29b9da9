/*
 * Packs an Android Bitmap into bit-plane bytes, either row by row or column by column, and can
 * report the box around its non-black pixels. Each colour component is cut down to bitmapIndex
 * bits, and each of those bits goes to its own plane, with the most significant bit in plane 0.
 * The algorithm argument picks the colour layers: 0 writes red only, 1 writes red then green, and
 * 2 writes red, green, then blue. Both methods use the same plane order, so only the byte
 * arrangement differs between them.
 */
package animation.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.Nullable;

public class BitmapPacker {
    /**
     * 横向取模
     */
    public static byte[] packHorizontal(Bitmap bitmap, int algorithm, int bitmapIndex, @Nullable Rect bounds) {
        // plane[0], [1], [2]
        int planeCount = algorithm + 1;

        // 列数占的字节
        int bw = bitmap.getWidth() / 8;

        // 横向，一行占用的空间，包含多个plane
        int lineBytes = planeCount * bw * bitmapIndex;

        // Each pixel row takes lineBytes = planeCount * bw * bitmapIndex bytes: for every colour
        // layer there are bitmapIndex planes of bw bytes each, and bw = width/8 drops any columns
        // past the last full byte. Example: width 16, algorithm 2 and bitmapIndex 2 give bw 2 and
        // 12 bytes per row, with red planes at offsets 0 and 2, green at 4 and 6, and blue at 8
        // and 10. Rows follow one another, height times.
        long imageSize = (long) lineBytes * bitmap.getHeight();
        byte[] bytes = new byte[(int) imageSize];

        // 1bit - 2, 4bit - 16, 8bit - 256
        // n: 每一级对应的颜色分量跨度
        int n = (256 / (1 << bitmapIndex));
        // n is the step per quantised level, so component / n keeps the top bitmapIndex bits. With
        // bitmapIndex 4, n is 16 and a red of 200 becomes 12 (binary 1100), so planes 0 to 3 get
        // the bits 1, 1, 0, 0. With bitmapIndex 1, n is 128 and any component of 128 or more sets
        // the single plane.
        int r = 0, g = 0, b = 0;
        int rgb;
        int idx;

        int idxOffset;
        int x;
        int y;

        // The box starts inverted, with left at width, top at height, and right and bottom at 0,
        // so the first non-black pixel sets all four sides. If no such pixel is found, the box
        // stays inverted with left past right.
        int left = bitmap.getWidth();
        int right = 0;
        int top = bitmap.getHeight();
        int bottom = 0;

        for(y = 0; y < bitmap.getHeight(); ++y) {
            for(x = 0; x < bitmap.getWidth(); ++x) {
                rgb = bitmap.getPixel(x, y);
                // 记录非黑色像素的边界
                if((rgb & 0x00FFFFFF) != 0){
                    // The test masks out alpha, so a transparent pixel that still has a colour
                    // counts, and an opaque black pixel does not.
                    if(x < left) left = x;
                    if(x > right) right = x;
                    if(y < top) top = y;
                    if(y > bottom) bottom = y;
                }
                r = (rgb >> 16) & 0xFF;
                g = (rgb >> 8) & 0xFF;
                b = (rgb) & 0xFF;

                r = r / n;
                g = g / n;
                b = b / n;

                // 黑白
                if(algorithm == 0) {
                    // x/8为像素所在的字节，7 - x%8为bit在字节中的位置（高位在前）
                    switch(bitmapIndex){
                        // The cases fall through. Entering at case bitmapIndex writes planes
                        // bitmapIndex-1 down to 1, where each plane p holds bit bitmapIndex-1-p of
                        // the level; plane 0, the top bit, is written after the switch. The shift
                        // 7 - x%8 puts the leftmost pixel of each byte in its high bit. Values
                        // outside 1 to 8 reach default, whose continue skips the rest of this
                        // pixel after its bounds were already recorded.
                        case 8:
                            idxOffset = bw*7;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= (r >> (bitmapIndex - 8) & 0x1) << (7 - x % 8);

                        case 7:
                            idxOffset = bw*6;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= ((r >> (bitmapIndex - 7)) & 0x1) << (7 - x % 8);

                        case 6:
                            idxOffset = bw*5;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= ((r >> (bitmapIndex - 6)) & 0x1) << (7 - x % 8);

                        case 5:
                            idxOffset = bw*4;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= ((r >> (bitmapIndex - 5)) & 0x1) << (7 - x % 8);

                        case 4:
                            idxOffset = bw*3;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= ((r >> (bitmapIndex - 4)) & 0x1) << (7 - x % 8);

                        case 3:
                            idxOffset = bw*2;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= ((r >> (bitmapIndex - 3)) & 0x1) << (7 - x % 8);
                        case 2:
                            idxOffset = bw;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= ((r >> (bitmapIndex - 2)) & 0x1) << (7 - x % 8);
                        case 1:
                            // With one bit per component, only plane 0 exists, so case 1 goes
                            // straight to that write.
                            break;
                        default:
                            continue;
                    }
                    idxOffset = 0;
                    // Bits are OR-ed into a freshly allocated, zeroed array, and each bit is
                    // written once per call, so nothing needs clearing first.
                    bytes[idx = lineBytes * y + idxOffset + x / 8] |= ((r >> (bitmapIndex - 1)) & 0x1) << (7 - x % 8);

                    // 彩色
                }else if(algorithm == 1 || algorithm == 2){
                    // 红色层，bit所在字节跳过g，b层
                    switch(bitmapIndex){
                        // The red layer of the colour modes uses the same offsets and bit order as
                        // the monochrome branch above.
                        case 8:
                            idxOffset = bw*7;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= (r >> (bitmapIndex-8) & 0x1) << (7 - x % 8);
                        case 7:
                            idxOffset = bw*6;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= (r >> (bitmapIndex-7) & 0x1) << (7 - x % 8);
                        case 6:
                            idxOffset = bw*5;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= (r >> (bitmapIndex-6) & 0x1) << (7 - x % 8);
                        case 5:
                            idxOffset = bw*4;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= (r >> (bitmapIndex-5) & 0x1) << (7 - x % 8);
                        case 4:
                            idxOffset = bw*3;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= (r >> (bitmapIndex-4) & 0x1) << (7 - x % 8);
                        case 3:
                            idxOffset = bw*2;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= (r >> (bitmapIndex-3) & 0x1) << (7 - x % 8);
                        case 2:
                            idxOffset = bw;
                            bytes[idx = lineBytes * y + idxOffset + x / 8] |= (r >> (bitmapIndex-2) & 0x1) << (7 - x % 8);
                        case 1:
                            break;
                        default:
                            continue;
                    }
                    idxOffset = 0;
                    bytes[idx = lineBytes * y + idxOffset + x / 8] |= (r >> (bitmapIndex-1) & 0x1) << (7 - x % 8);

                    // 绿色层，bit在绿色所在层
                    switch(bitmapIndex){
                        // Green planes start bw * bitmapIndex bytes into the row, right after the
                        // red planes. bitmapIndex 1 matches no case here and goes straight to the
                        // plane-0 write below.
                        case 8:
                            idxOffset = bw*7;
                            bytes[idx = lineBytes * y + bw*bitmapIndex + idxOffset + x / 8] |= (g >> (bitmapIndex-8) & 0x1) << (7 - x % 8);
                        case 7:
                            idxOffset = bw*6;
                            bytes[idx = lineBytes * y + bw*bitmapIndex + idxOffset + x / 8] |= (g >> (bitmapIndex-7) & 0x1) << (7 - x % 8);
                        case 6:
                            idxOffset = bw*5;
                            bytes[idx = lineBytes * y + bw*bitmapIndex + idxOffset + x / 8] |= (g >> (bitmapIndex-6) & 0x1) << (7 - x % 8);
                        case 5:
                            idxOffset = bw*4;
                            bytes[idx = lineBytes * y + bw*bitmapIndex + idxOffset + x / 8] |= (g >> (bitmapIndex-5) & 0x1) << (7 - x % 8);
                        case 4:
                            idxOffset = bw*3;
                            bytes[idx = lineBytes * y + bw*bitmapIndex + idxOffset + x / 8] |= (g >> (bitmapIndex-4) & 0x1) << (7 - x % 8);
                        case 3:
                            idxOffset = bw*2;
                            bytes[idx = lineBytes * y + bw*bitmapIndex + idxOffset + x / 8] |= (g >> (bitmapIndex-3) & 0x1) << (7 - x % 8);
                        case 2:
                            idxOffset = bw;
                            bytes[idx = lineBytes * y + bw*bitmapIndex + idxOffset + x / 8] |= (g >> (bitmapIndex-2) & 0x1) << (7 - x % 8);

                    }
                    idxOffset = 0;
                    bytes[idx = lineBytes * y + bw*bitmapIndex + idxOffset + x / 8] |= (g >> (bitmapIndex-1) & 0x1) << (7 - x % 8);
                }

                // 蓝色层，bit在蓝色所在层
                if (algorithm == 2) {
                    // Blue is reached only when algorithm is 2, after red and green. It starts 2 *
                    // bw * bitmapIndex bytes into the row and writes plane 0 before the switch
                    // rather than after it.
                    idxOffset = 0;
                    idx = lineBytes * y + idxOffset + bw * bitmapIndex * 2 + x / 8;
                    bytes[idx] |= ((b >> (bitmapIndex - 1) & 0x1) << (7 - x % 8));
                    switch(bitmapIndex){
                        // 位平面7
                        case 8:
                            idxOffset = bw*7;
                            bytes[idx = lineBytes * y + bw * bitmapIndex * 2 + idxOffset + x / 8] |= (b >> (bitmapIndex - 8) & 0x1) << (7 - x % 8);
                            // 位平面6
                        case 7:
                            idxOffset = bw*6;
                            bytes[idx = lineBytes * y + bw * bitmapIndex * 2 + idxOffset + x / 8] |= (b >> (bitmapIndex - 7) & 0x1) << (7 - x % 8);
                            // 位平面5
                        case 6:
                            idxOffset = bw*5;
                            bytes[idx = lineBytes * y + bw * bitmapIndex * 2 + idxOffset + x / 8] |= (b >> (bitmapIndex - 6) & 0x1) << (7 - x % 8);
                            // 位平面4
                        case 5:
                            idxOffset = bw*4;
                            bytes[idx = lineBytes * y + bw * bitmapIndex * 2 + idxOffset + x / 8] |= (b >> (bitmapIndex - 5) & 0x1) << (7 - x % 8);
                            // 位平面3
                        case 4:
                            idxOffset = bw*3;
                            bytes[idx = lineBytes * y + bw * bitmapIndex * 2 + idxOffset + x / 8] |= (b >> (bitmapIndex - 4) & 0x1) << (7 - x % 8);

                        case 3:
                            idxOffset = bw*2;
                            bytes[idx = lineBytes * y + bw * bitmapIndex * 2 + idxOffset + x / 8] |= (b >> (bitmapIndex - 3) & 0x1) << (7 - x % 8);
                        case 2:
                            idxOffset = bw;
                            bytes[idx = lineBytes * y + bw * bitmapIndex * 2 + idxOffset + x / 8] |= (b >> (bitmapIndex - 2) & 0x1) << (7 - x % 8);

                    }
                }
            }
        }
        // right and bottom hold the last non-black column and row themselves, so the box is
        // inclusive on all four sides. With no non-black pixel, the box is written still inverted.
        if(bounds != null) {
            bounds.left = left;
            bounds.right = right;
            bounds.top = top;
            bounds.bottom = bottom;
        }
        return bytes;
    }

    /**
     * Packs column by column: each byte holds 8 vertically adjacent pixels of one column, with the
     * top pixel in bit 7. The output lists each column in turn, and for that column gives its
     * bytes from every plane of every layer.
     */
    public static byte[] packVertical(Bitmap bitmap, int algorithm, int bitmapIndex, @Nullable Rect bounds) {
        // 竖向的逐列处理数据，先将所有列的数据压缩到bytes中，然后将bytes中的数据按列整理到newBytes。
        int height = bitmap.getHeight();
        // Here bw is the size of one whole colour layer with all its planes: height/8 bytes per
        // column, times width, times bitmapIndex. Example: height 16, width 3 and bitmapIndex 2
        // give 12, and with algorithm 2 the size is 36.
        int bw = height / 8 * bitmap.getWidth() * bitmapIndex;  //位平面0,1,2,3,4,5,6,7
        int size = bw * (algorithm + 1);

        byte[] bytes = new byte[size];

        int width = bitmap.getWidth();
        int left = width;
        int right = 0;
        int top = height;
        int bottom = 0;

        // 1bit - 2, 4bit - 16, 8bit - 256
        // n: 每一级对应的颜色分量跨度
        int n = (256 / (1 << bitmapIndex));
        int r = 0, g = 0, b = 0;

        // The outer loop makes one full pass over the image per bit plane. Every pixel is
        // therefore read and quantised bitmapIndex times, and the bounds are recomputed on each
        // pass with the same result.
        for (int i = 0; i < bitmapIndex; i++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    int rgb = bitmap.getPixel(x, y);
                    // 记录非黑色像素的边界
                    if ((rgb & 0x00FFFFFF) != 0) {
                        if (x < left) left = x;
                        if (x > right) right = x;
                        if (y < top) top = y;
                        if (y > bottom) bottom = y;
                    }
                    r = (rgb >> 16) & 0xFF;
                    g = (rgb >> 8) & 0xFF;
                    b = (rgb) & 0xFF;
                    r = r / n;
                    g = g / n;
                    b = b / n;
                    // Subtraction binds tighter than shift, so ok is 1 << (bitmapIndex - i - 1).
                    // Plane i thus takes the same bit as in packHorizontal, with the top bit in
                    // plane 0. tk sets bit 7 - y%8, so the top pixel of each 8-row group lands in
                    // the high bit.
                    int ok = 1 << bitmapIndex - i - 1;
                    byte tk = (byte) (1 << 7 - y % 8);
                    // bwPlane is the size of one plane. The first pass writes plane i at i *
                    // bwPlane, column x at x * height/8 within it, and row group y/8 within that
                    // column. Green adds bw to the index and blue adds 2 * bw. Any algorithm other
                    // than 0, 1 or 2 writes nothing.
                    int bwPlane = bw / bitmapIndex;
                    if (algorithm == 0) {  // 单色
                        bytes[i * bwPlane + x * (height / 8) + y / 8] |= (r & ok) > 0 ? tk : 0;
                    } else if (algorithm == 1) {  //彩色
                        bytes[i * bwPlane + x * (height / 8) + y / 8] |= (r & ok) > 0 ? tk : 0;
                        bytes[i * bwPlane + x * (height / 8) + y / 8 + bw] |= (g & ok) > 0 ? tk : 0;
                    } else if (algorithm == 2) {
                        bytes[i * bwPlane + x * (height / 8) + y / 8] |= (r & ok) > 0 ? tk : 0;
                        bytes[i * bwPlane + x * (height / 8) + y / 8 + bw] |= (g & ok) > 0 ? tk : 0;
                        bytes[i * bwPlane + x * (height / 8) + y / 8 + bw * 2] |= (b & ok) > 0 ? tk : 0;
                    }
                }
            }
        }
        // The second pass regroups the bytes by column. For each column w, it copies that column's
        // height/8 bytes from every plane c in order: red planes first, then green, then blue.
        // Example: height 16, width 3, bitmapIndex 1 and algorithm 1 give planeBytes 6 and
        // lineCount 2, so column 1 outputs red bytes 2 to 3, then green bytes 8 to 9.
        byte[] newBytes = new byte[size];
        // 一个位平面占用的字节数
        int planeBytes = height / 8 * bitmap.getWidth();
        // 所有颜色层的位平面总数
        int lineCount = size / planeBytes;
        int index = 0;
        for (int w = 0; w < bitmap.getWidth(); ++w) {
            for (int c = 0; c < lineCount; ++c) {
                int n2 = w * (height / 8) + c * planeBytes;
                System.arraycopy(bytes, n2, newBytes, index, height / 8);
                index += height / 8;
            }
        }

        // This is the same inclusive, possibly inverted box as in packHorizontal.
        if(bounds != null) {
            bounds.left = left;
            bounds.right = right;
            bounds.top = top;
            bounds.bottom = bottom;
        }
        return newBytes;
    }
}
