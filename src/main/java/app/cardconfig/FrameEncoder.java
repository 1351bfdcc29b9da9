/*
 * Turns screen setup parameters and a list of pixel positions into a frame, and can repack such a
 * frame into a block-based form. encodeFrame writes a header, then one 4-byte entry per cell of
 * the point grid built by buildPointMap. compressData reads the header length from bytes 2..3 and
 * the geometry from bytes 9..12, then loads the entries into a grid. It picks one of three
 * fillBlocks builders to fill an ImageBuffer with packed block positions and flags, copies the
 * header, patches its size and mode fields, and appends the positions and flags.
 */
package app.cardconfig;

import android.graphics.Point;

import app.util.BufferWriter;

import java.util.ArrayList;
import java.util.List;

public class FrameEncoder {

    private static class ImageBuffer {
        private int[] indices;   // 数据块索引
        private byte[] flags;    // 标识位
        private int columns;     // 数据块列数量
        private int rows;        // 数据块行数量
        private int bands;       // 数据块带数
        private int mode;        // 模式
        private int dataLength;  // 图像数据长度字节数

        ImageBuffer() {
            flags = new byte[512];
            indices = new int[512];
        }
    }

    /**
     * Going by write sizes, scanType lands at offset 9, lineHeight at 10, unitWidth at 11..12 and
     * the two size ints at 34..41, which is where compressData reads and rewrites them. scanType
     * must not be 0, since lineHeight is divided by it.
     */
    public static byte[] encodeFrame(SmartSettingParams params, List<Point> points, int frameId) {
        BufferWriter writer = BufferWriter.allocate(4096);
        writer.putByte(0x48);
        writer.putByte(0x48);
        writer.putShort(0);
        writer.putByte(params.getChannelMode());
        writer.putByte(params.getLineHeight() / params.getScanType());

        // Each setting keeps only its lowest bit: data polarity in bit 0, OE polarity in bit 1, OE
        // level in bit 2, LED type in bit 3 and line count in bit 4. OE polarity 1, OE level 1 and
        // line count 1 give 2+4+16 = 22.
        int configByte = ((params.getOePolarityIndex() << 1) & 2) | (params.getDataPolarityIndex() & 1) |
                ((params.getOeLevel() << 2) & 4) | ((params.getLedType() << 3) & 8) | ((params.getLineCount() << 4) & 16);
        writer.putByte(configByte);

        // Channels take 2 bits each. Modes 1 and 2 repeat A and B in both halves, so A=1 and B=2
        // give 128+16+8+1 = 153; other modes pack D, C, B and A from high to low.
        int channelInfo = (params.getChannelMode() == 2 || params.getChannelMode() == 1)
                ? (params.getChannelB() << 6) | (params.getChannelA() << 4) | (params.getChannelB() << 2) | params.getChannelA()
                : (params.getChannelD() << 6) | (params.getChannelC() << 4) | (params.getChannelB() << 2) | params.getChannelA();

        writer.putByte(channelInfo);
        writer.putByte(channelInfo >> 8);

        writer.putByte(params.getScanType());
        writer.putByte(params.getLineHeight());
        writer.putShort(params.getUnitWidth());
        writer.putShort(params.getColorSwap());
        writer.putByte(params.getOePolarityMode());
        writer.putShort(0);
        writer.putInt(frameId);
        writer.putBytes(new byte[12]);

        // Four bytes per cell of the lineHeight by unitWidth grid, followed by the cell count.
        // lineHeight 16 and unitWidth 64 give 4096 and 1024.
        int totalBytes = params.getLineHeight() * params.getUnitWidth() * 4;
        writer.putInt(totalBytes);
        writer.putInt(totalBytes >> 2);

        writer.putByte(params.getExtraRows());
        writer.putByte(params.getColorGroupType());
        writer.putByte(params.getGammaIndex());
        writer.putShort(params.getGammaTable());
        writer.putShort(params.getBrightness());
        writer.putShort(params.getRefreshRate());
        writer.putShort(0);
        writer.putByte(params.getScanLines());
        writer.putByte(params.getBlankLines());
        writer.putByte(params.getPixelLimit());

        writer.putShort(10000);
        writer.putByte(0);
        writer.putByte(0);
        writer.putByte(params.getDataPolarityOption());

        if (params.getColorGroupType() != 0) {
            writer.putByte(0);
            writer.putByte(0);
            writer.putByte(0);
            writer.putByte(0);

            ArrayList<ScreenCounters> groups = params.getColorGroups();
            writer.putByte(groups.size());
            writer.putInt(0);
            writer.putByte(params.getOeLevel());

            // Stores where the group entries start at offset 0x42, which falls inside the zeroed
            // int written just before.
            writer.putShort(0x42, writer.position());
            for (ScreenCounters entry : groups) {
                writer.putShort(entry.getChannelId());
                writer.putShort(entry.getPriority());
                writer.putShort(entry.getScale());
            }
        }

        // Fills the placeholder short at offset 2 with the current position, the header length,
        // which compressData reads back to find the entries.
        writer.putShort(2, writer.position());

        // For each cell in row-major order, writes the 0-based point index (or -1 for an empty
        // cell) and then the cell number, each low byte first.
        int[] mapping = buildPointMap(params, points);
        for (int i = 0; i < mapping.length; i++) {
            int val = mapping[i] - 1;
            writer.putByte(val);
            writer.putByte(val >> 8);
            writer.putByte(i);
            writer.putByte(i >> 8);
        }

        return writer.flip().toByteArray();
    }

    /**
     * Each grid cell holds the 1-based list position of the point mapped there, or 0 if none. The
     * grid is lineHeight rows by unitWidth plus padding columns.
     */
    private static int[] buildPointMap(SmartSettingParams params, List<Point> points) {
        int lh = params.getLineHeight();
        int effectiveWidth = params.getUnitWidth() + params.getPadding();
        int totalSize = lh * effectiveWidth;
        int[] mapping = new int[totalSize];
        int index = 0;

        for (int i = 0; i < points.size(); i++) {
            Point pt = points.get(i);
            int xPos = pt.x;
            int yPos = pt.y;
            // The position is counted before the skip, so points with a -1 coordinate still use up
            // a position.
            index++;
            if (xPos == -1 || yPos == -1) continue;

            // With width 10, the fifth point at (3,2) goes to cell 23 and stores 5. Cells outside
            // the grid are dropped, and a later point on the same cell overwrites an earlier one.
            int idx = yPos * effectiveWidth + xPos;
            if (idx > -1 && idx < totalSize) {
                mapping[idx] = index;
            }
        }

        return mapping;
    }

    private static void fillBlocks8(int[][] compData, ImageBuffer buffer) {
        int[][] blockMap = new int[128][128];
        // Each 8-column group keeps its last column's value shifted right by 3 as its block
        // number; columns past 128 are ignored.
        for (int r = 1; r <= buffer.rows; r++) {
            for (int c = 1; c <= buffer.columns && c <= 128; c++) {
                blockMap[r - 1][(c - 1) >> 3] = (compData[r - 1][c - 1] >> 3);
            }
        }

        int blockCount = 0;
        // Full groups times bands: 32 columns and 4 bands give 16 blocks and 64 bytes of data
        // length.
        int totalBlocks = (buffer.columns >> 3) * buffer.bands;
        // Each pass records at most one block: the first row and group matching the next block
        // number. A number with no match just uses up passes.
        for (int k = 0; k < ((buffer.columns + 7) / 8) * 8 * buffer.rows / 8 && blockCount < totalBlocks; k++) {
            loop:
            for (int row = 0; row < buffer.rows; row++) {
                for (int col = 0; col < (Math.min(buffer.columns, 128) >> 3); col++) {
                    if (blockCount == blockMap[row][col]) {
                        // The row goes in bits 16..23 and the group in bits 0..7. The flag is 1
                        // only when the group's first value exceeds its second by exactly 1.
                        buffer.indices[blockCount] = ((row & 0xFF) << 16 | (col & 0xFF));
                        int diff = compData[row][col * 8] - compData[row][col * 8 + 1];
                        buffer.flags[blockCount] = (1 == Math.abs(diff) && diff > 0) ? (byte) 1 : 0;
                        blockCount++;
                        break loop;
                    }
                }
            }
        }
        buffer.dataLength = totalBlocks * 4;
    }

    /**
     * Same search with 4-column groups; the flag compares each group's second and third values.
     */
    private static void fillBlocks4(int[][] compData, ImageBuffer buffer) {
        int[][] blockMap = new int[128][128];
        for (int r = 1; r <= buffer.rows; r++) {
            for (int c = 1; c <= buffer.columns && c <= 128; c++) {
                int temp = compData[r - 1][c - 1] + 1;
                blockMap[r - 1][(c - 1) >> 2] = (temp - 1) >> 2;
            }
        }

        int blockCount = 0;
        int totalBlocks = (buffer.columns >> 2) * buffer.bands;
        for (int k = 0; k < ((buffer.columns + 3) / 4) * 4 * buffer.rows / 4 && blockCount < totalBlocks; k++) {
            loop:
            for (int row = 0; row < buffer.rows; row++) {
                for (int col = 0; col < (Math.min(buffer.columns, 128) >> 2); col++) {
                    if (blockCount == blockMap[row][col]) {
                        buffer.indices[blockCount] = ((row & 0xFF) << 16 | (col & 0xFF));
                        int diff = compData[row][col * 4 + 1] - compData[row][col * 4 + 2];
                        buffer.flags[blockCount] = (1 == Math.abs(diff) && diff > 0) ? (byte) 1 : 0;
                        blockCount++;
                        break loop;
                    }
                }
            }
        }
        buffer.dataLength = totalBlocks * 4;
    }

    private static void fillBlocksWide(int[][] compData, ImageBuffer buffer) {
        int[][] blockMap = new int[128][128];
        for (int r = 1; r <= buffer.rows; r++) {
            for (int c = 1; c <= buffer.columns; c++) {
                int temp = compData[r - 1][c - 1] + 1;
                // Groups are shifted by 4. With 20 columns, columns 1..4 form group 0, 5..12 form
                // group 1 and 13..20 form group 2.
                blockMap[r - 1][((c + 4 - 1) >> 3)] = (temp - 1) >> 3;
            }
        }

        int blockCount = 0;
        // A partial last group counts as a block, so 20 columns give 3 blocks per band.
        int totalBlocks = (buffer.columns >> 3);
        if ((buffer.columns & 7) != 0) totalBlocks++;
        totalBlocks *= buffer.bands;

        for (int k = 0; k < ((buffer.columns + 7) / 8) * 8 * buffer.rows / 8 && blockCount < totalBlocks; k++) {
            boolean exit = false;
            loop:
            for (int row = 0; row < buffer.rows; row++) {
                // Unlike the other builders, the scan finishes the row after a match, so
                // consecutive blocks in one row are found in a single pass.
                for (int col = 0; col < totalBlocks / buffer.bands; col++) {
                    if (blockCount == blockMap[row][col]) {
                        buffer.indices[blockCount] = ((row & 0xFF) << 16 | (col & 0xFF));
                        int diff = compData[row][col * 8 + 1] - compData[row][col * 8 + 2];
                        buffer.flags[blockCount] = (1 == Math.abs(diff) && diff > 0) ? (byte) 1 : 0;
                        blockCount++;
                        exit = true;
                    }
                }
                if (exit) break loop;
            }
        }
        buffer.dataLength = totalBlocks * 4;
    }

    public static byte[] compressData(byte[] data) {
        // header length is stored big-endian in bytes 2..3
        int headerEnd = ((data[2] << 8) & 0xFF00) + (data[3] & 0xFF);
        if (data.length < headerEnd) return null;

        ImageBuffer buffer = new ImageBuffer();
        buffer.columns = ((data[11] << 8) & 0xFF00) + (data[12] & 0xFF);
        buffer.rows = data[10];
        buffer.bands = data[9];

        int offset = 0;
        int[][] input = new int[128][128];

        // Entries are 4 bytes each, row by row, and only the first two form a little-endian value.
        // Reading stops at the end of the data, and cells past 128 are skipped while the offset
        // still advances.
        for (int r = 0; r < buffer.rows; r++) {
            for (int c = 0; c < buffer.columns; c++) {
                if (headerEnd + offset >= data.length) break;
                if (r < 128 && c < 128) {
                    input[r][c] = (data[headerEnd + offset] & 0xFF) | ((data[headerEnd + offset + 1]) << 8);
                }
                offset += 4;
            }
        }

        int units = buffer.bands != 0 ? buffer.rows / buffer.bands : 1;
        int firstVal = input[0][0];
        int fifthVal = input[0][4];
        buffer.mode = data[42];

        // 5 rows per band together with 20 columns selects the shifted wide grouping, mode 2.
        // Otherwise, a step of 4 between the first and fifth values, 5 rows per band or 20 columns
        // selects 8-column groups and keeps the mode from byte 42. Anything else uses 4-column
        // groups, mode 1.
        if (4 == Math.abs(fifthVal - firstVal) || 5 == units || 20 == buffer.columns) {
            if (5 == units && 20 == buffer.columns) {
                fillBlocksWide(input, buffer);
                buffer.mode = 2;
            } else {
                fillBlocks8(input, buffer);
            }
        } else {
            fillBlocks4(input, buffer);
            buffer.mode = 1;
        }

        byte[] compressed = new byte[headerEnd];
        System.arraycopy(data, 0, compressed, 0, headerEnd);

        // The data length and the block count (length / 4) are stored big-endian at 34..37 and
        // 38..41.
        int totalSize = buffer.dataLength;
        compressed[34] = (byte)((totalSize >> 24) & 0xFF);
        compressed[35] = (byte)((totalSize >> 16) & 0xFF);
        compressed[36] = (byte)((totalSize >> 8) & 0xFF);
        compressed[37] = (byte)(totalSize & 0xFF);

        int frameSize = totalSize >> 2;
        compressed[38] = (byte)((frameSize >> 24) & 0xFF);
        compressed[39] = (byte)((frameSize >> 16) & 0xFF);
        compressed[40] = (byte)((frameSize >> 8) & 0xFF);
        compressed[41] = (byte)(frameSize & 0xFF);
        compressed[42] = (byte) buffer.mode;

        BufferWriter writer = BufferWriter.allocate(10240);
        writer.putBytes(compressed);

        // Only the low 8 bits of the block count set how many entries follow: that many 4-byte
        // positions, then that many flag bytes.
        int frameSizeLimitWriter = frameSize & 0xFF;
        for (int i = 0; i < frameSizeLimitWriter && frameSizeLimitWriter < 512; i++) {
            writer.putInt(buffer.indices[i]);
        }
        for (int i = 0; i < frameSizeLimitWriter && frameSizeLimitWriter < 512; i++) {
            writer.putByte(buffer.flags[i]);
        }

        return writer.flip().toByteArray();
    }
}
