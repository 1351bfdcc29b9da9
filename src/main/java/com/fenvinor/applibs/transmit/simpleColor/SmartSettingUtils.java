/*
 * Converts LED panel settings and a list of pixel positions into a binary file of header fields
 * plus one 4-byte entry per table cell. It also converts such a file into a form that keeps the
 * header and replaces the entries with one location record and one reverse flag per batch.
 * getNormalFormatFromFpgaFormat reads back the offsets that createHardwareFileData writes and
 * decodes the entries into a 128 by 128 grid of order numbers. It then picks one of three batch
 * searches, and each search reports its results through a shared TempData.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.graphics.Point;

import com.fenvinor.applibs.common.util.HDByteBuffer;

import java.util.List;

public class SmartSettingUtils {

    /**
     * Header fields are written in a fixed order. The reader takes scan lines from offset 9, RGB
     * lines from 10, unit width from 11-12 and the snapshot from 42, and it rewrites bytes 34-42,
     * so any field moved here must be moved there too.
     */
    public static byte[] createHardwareFileData(SmartSettingInfo info,
                                                List<Point> pointList,
                                                int fileId) {
        HDByteBuffer byteBuffer = HDByteBuffer.allocate(4 * 1024);
        byteBuffer.putInt8('H' & 0xff);
        byteBuffer.putInt8('H' & 0xff);
        byteBuffer.putInt16(0x00);
        byteBuffer.putInt8(info.getColorType());
        // Integer ratio of RGB lines to scan lines: 16 and 4 give 4, and a scan line count of zero
        // throws ArithmeticException.
        byteBuffer.putInt8(info.getRGBLightLine() / info.getScanLightLine());

        int temp = (info.getDataPolarity() & 0x01)
                | ((info.getOePolarity() << 1) & 0x02)
                | ((info.getUse138() << 2) & 0x04)
                | ((info.getDataMirror() << 3) & 0x08)
                | ((info.getClockDelay() << 4) & 0x10);

        byteBuffer.putInt8(temp);
        // Four 2-bit colour indices with D highest. Colour types 1 and 2 repeat B and A in both
        // halves, so A=1 and B=2 give 0x99.
        if (info.getColorType() != 2 && info.getColorType() != 1) {
            temp = (info.getDColorIndex() << 6) | (info.getCColorIndex() << 4)
                    | (info.getBColorIndex() << 2) | (info.getAColorIndex());
        } else {
            temp = (info.getBColorIndex() << 6) | (info.getAColorIndex() << 4)
                    | (info.getBColorIndex() << 2) | (info.getAColorIndex());
        }

        byteBuffer.putInt8(temp);
        byteBuffer.putInt8(temp >> 8);
        byteBuffer.putInt8(info.getScanLightLine());
        byteBuffer.putInt8(info.getRGBLightLine());
        byteBuffer.putInt16(info.getUnitWidth());
        byteBuffer.putInt16(info.getFrequency());
        byteBuffer.putInt8(info.getGrayLevel());
        byteBuffer.putInt16(0);
        byteBuffer.putInt32(fileId);

        byteBuffer.skip(12);

        // Four times the cell count, then the count itself: 16 lines by a width of 64 give 4096
        // and 1024. The reader rewrites both fields with its batch count in the same four-to-one
        // pattern.
        int data = info.getRGBLightLine() * info.getUnitWidth() * 4;
        byteBuffer.putInt32(data);
        byteBuffer.putInt32(data >> 2);
        byteBuffer.putInt8(info.getSnapShot());
        byteBuffer.putInt8(0);
        byteBuffer.putInt8(info.getParameters1());
        byteBuffer.putInt16(info.getParameters2());
        byteBuffer.putInt16(info.getParameters3());
        byteBuffer.putInt16(info.getParameters4());
        byteBuffer.putInt16(0);
        byteBuffer.putInt8(info.getClkMirror());
        byteBuffer.putInt8(info.getClkWidth());
        byteBuffer.putInt8(info.getLineBlanking());
        byteBuffer.putInt16(10000);
        byteBuffer.putInt8((byte) 0);
        byteBuffer.putInt8((byte) 0);
        byteBuffer.putInt8(info.getRefreshFrequency());

        // The position now equals the header length, which the reader uses as the start of the
        // entries and as the number of header bytes it keeps.
        byteBuffer.putInt16(2, byteBuffer.position());

        // Each cell is written as its number minus one, then its index, both low byte first. An
        // unset cell holds 0 and is therefore written as FF FF.
        int[] table = getTable(info, pointList);
        for (int i = 0; i < table.length; i++) {
            temp = table[i] - 1;
            byteBuffer.putInt8(temp);
            byteBuffer.putInt8(temp >> 8);
            byteBuffer.putInt8(i);
            byteBuffer.putInt8(i >> 8);
        }

        return byteBuffer.clip().array();
    }

    /**
     * Returns null when the input is shorter than the header length stored in bytes 2-3, which are
     * read high byte first.
     */
    public static byte[] getNormalFormatFromFpgaFormat(byte[] fpgaFormat) {
        int fileLen = ((fpgaFormat[2] << 8) & 0xff00) + (fpgaFormat[3] & 0xff);

        if (fpgaFormat.length < fileLen) {
            return null;
        }

        TempData tempData = new TempData();
        tempData.mBusWidth = ((fpgaFormat[11] << 8) & 0xff00)
                + (fpgaFormat[12] & 0xff);
        tempData.mRGBLine = fpgaFormat[10];
        tempData.mScanLine = fpgaFormat[9];
        int[][] tempAryValue = new int[128][128];
        int pixId = 0;

        for (int i = 0; i < tempData.mRGBLine; i++) {
            for (int j = 0; j < tempData.mBusWidth; j++) {
                // pixId is never reset, so once the entries run out every later row also stops at
                // once and leaves its cells at 0.
                if (pixId + fileLen >= fpgaFormat.length) {
                    break;
                }

                if (i < 128 && j < 128) {
                    // Only the high byte is sign-extended, so FF FF decodes to -1 and 02 00
                    // decodes to 2.
                    tempAryValue[i][j] = (fpgaFormat[pixId + fileLen]
                            & 0xff | (fpgaFormat[pixId + fileLen + 1] << 8));
                }

                pixId += 4;
            }
        }

        int divLine = 1;
        if (tempData.mScanLine != 0) {
            divLine = tempData.mRGBLine / tempData.mScanLine;
        }

        int a = tempAryValue[0][0];
        int b = tempAryValue[0][4];
        int gap = b - a;

        tempData.mSnapShot = fpgaFormat[42];

        // Ratio 4, bus 32 and gap 8 take the 4-column search with snapshot 1. Ratio 5 with bus 20
        // takes the 20-wide search with snapshot 2. A gap of 4 with ratio 4, or ratio 5 with bus
        // 32, takes the 8-column search and keeps the snapshot read from offset 42.
        if (4 != Math.abs(gap) && 5 != divLine && 20 != tempData.mBusWidth) {
            fpgaSwapData_4DOLT(tempAryValue, tempData);
            tempData.mSnapShot = 1;
        } else if ((5 == divLine && 20 == tempData.mBusWidth)) {
            fpgaSwapData_5Scan_20X10(tempAryValue, tempData);
            tempData.mSnapShot = 2;
        } else {
            fpgaSwapData(tempAryValue, tempData);
        }

        byte[] rlsByte = new byte[fileLen];
        System.arraycopy(fpgaFormat, 0, rlsByte, 0, rlsByte.length);
        // After the mask below, n is only the low byte of the batch count, so at most 255 records
        // follow. For example, bus 32 and scan 4 give 16 batches: bytes 34-37 are 0,0,0,64, bytes
        // 38-41 are 0,0,0,16, then 16 records and 16 flags follow.
        int n = tempData.mUserPointAry;
        rlsByte[34] = (byte) ((n >> 24) & 0xff);
        rlsByte[35] = (byte) ((n >> 16) & 0xff);
        rlsByte[36] = (byte) ((n >> 8) & 0xff);
        rlsByte[37] = (byte) (n & 0xff);

        n = n >> 2;

        rlsByte[38] = (byte) ((n >> 24) & 0xff);
        rlsByte[39] = (byte) ((n >> 16) & 0xff);
        rlsByte[40] = (byte) ((n >> 8) & 0xff);
        n = n & 0xff;
        rlsByte[41] = (byte) n;
        rlsByte[42] = (byte) tempData.mSnapShot;

        HDByteBuffer byteBuffer = HDByteBuffer.allocate(10 * 1024);
        byteBuffer.put(rlsByte);

        for (int i = 0; i < n && n < 512; i++) {
            byteBuffer.putInt32(tempData.mAryPoint[i]);
        }

        for (int i = 0; i < n && n < 512; i++) {
            byteBuffer.putInt8(tempData.mReverse[i]);
        }

        return byteBuffer.clip().array();
    }

    /**
     * For a 20-wide bus, columns fall into groups 0-3, 4-11 and 12-19, and each group is tagged
     * with its last column's order number divided by 8. Batches are then looked up one by one,
     * three per scan line.
     */
    private static void fpgaSwapData_5Scan_20X10(int[][] ary, TempData tempData) {
        int i, j;
        int batch, order = 0x00, number = 0x00;
        batch = (tempData.mBusWidth >> 3);
        if ((tempData.mBusWidth & 0x07) != 0) {
            batch += 1;
        }

        order = batch * tempData.mScanLine;
        number = (tempData.mBusWidth + 7) / 8 * 8;
        int[][] aryCheck = new int[128][128];

        for (i = 1; i <= tempData.mRGBLine; i++) {
            for (j = 1; j <= tempData.mBusWidth; j++) {
                // Column c goes to group (c + 4) >> 3, and later columns overwrite earlier ones,
                // so columns 3, 11 and 19 decide the tags.
                aryCheck[i - 1][(j + 4 - 1) >> 3] = (ary[i - 1][j - 1] + 1 - 1) >> 3;
            }
        }

        // A batch found in no row leaves i unchanged, so every later pass looks for it again and
        // no later batch is recorded.
        for (i = 0, j = 0; i < order && j < (number * tempData.mRGBLine / 8); j++) {
            for (int m = 0; m < tempData.mRGBLine; m++) {
                boolean isFind = false;
                // There is no break here, so a later group in the same row can match the next
                // batch within the same pass.
                for (int k = 0; k < batch; k++) {
                    if (i == aryCheck[m][k]) {
                        tempData.mAryPoint[i] = (m & 0xff) << 16 | (k & 0xff);
                        int sub = ary[m][k * 8 + 1] - ary[m][k * 8 + 2];
                        if ((1 == Math.abs(sub)) && sub > 0) {
                            tempData.mReverse[i] = 1;
                        } else {
                            tempData.mReverse[i] = 0;
                        }
                        isFind = true;
                        i++;
                    }
                }
                if (isFind == true) {
                    break;
                }
            }
        }

        order = order << 2;
        tempData.mUserPointAry = order;
    }

    /**
     * Same batch search, but on groups of four columns tagged by the last column's order number
     * divided by 4. The batch count is the bus width divided by 4, rounded down, times the scan
     * line count.
     */
    private static void fpgaSwapData_4DOLT(int[][] ary, TempData tempData) {
        int i, j, k;
        // 完成一屏数据批次总数
        int batch, order = 0x00, m;
        batch = (tempData.mBusWidth >> 2);
        order = batch * tempData.mScanLine;
        int number = (tempData.mBusWidth + 3) / 4 * 4;
        int[][] aryCheck = new int[128][128];
        // The tables are 128 columns wide; a wider bus is read in its first 128.
        int columns = Math.min(tempData.mBusWidth, 128);

        for (i = 1; i <= tempData.mRGBLine; i++) {
            for (j = 1; j <= columns; j++) {
                aryCheck[i - 1][(j - 1) >> 2] = (ary[i - 1][j - 1] + 1 - 1) >> 2;
            }
        }

        // 逐批取数据
        for (i = 0, j = 0; i < order && j < (number * tempData.mRGBLine / 4); j++) {
            for (m = 0; m < tempData.mRGBLine; m++) {
                boolean isFind = false;
                // 取出第i批数据
                for (k = 0; k < (columns >> 2); k++) {
                    // 循环检查当前批是否存在于第m行的k点
                    if (i == aryCheck[m][k]) {
                        // The row goes in bits 16-23 and the group in bits 0-7, so row 2, group 5
                        // gives 0x020005.
                        tempData.mAryPoint[i] = (m & 0xff) << 16 | (k & 0xff);
                        // The flag is 1 only when column 1 is exactly one above column 2, so 14,13
                        // gives 1 and 13,14 gives 0.
                        int sub = ary[m][k * 4 + 1] - ary[m][k * 4 + 2];
                        if ((1 == Math.abs(sub)) && sub > 0) {
                            tempData.mReverse[i] = 1;
                        } else {
                            tempData.mReverse[i] = 0;
                        }
                        isFind = true;
                        i++;
                        break;
                    }
                }
                // 已找到i批数据，无需继续遍历后面行
                if (isFind == true) {
                    break;
                }
            }
        }
        order = order << 2;
        tempData.mUserPointAry = order;
    }

    /**
     * Eight-column version whose reverse test uses a group's first two columns. Columns past the
     * last full group of 8 are tagged but never searched, for example columns 16-19 on a bus of
     * 20.
     */
    private static void fpgaSwapData(int[][] ary, TempData tempData) {
        int i, j, k;
        int batch, order = 0x00, m;
        batch = (tempData.mBusWidth >> 3);
        order = batch * tempData.mScanLine;
        int number = (tempData.mBusWidth + 7) / 8 * 8;
        int[][] aryCheck = new int[128][128];
        // The tables are 128 columns wide; a wider bus is read in its first 128.
        int columns = Math.min(tempData.mBusWidth, 128);

        for (i = 1; i <= tempData.mRGBLine; i++) {
            for (j = 1; j <= columns; j++) {
                aryCheck[i - 1][(j - 1) >> 3] = (ary[i - 1][j - 1]) >> 3;
            }
        }

        for (i = 0, j = 0; i < order && j < (number * tempData.mRGBLine / 8); j++) {
            for (m = 0; m < tempData.mRGBLine; m++) {
                boolean isFind = false;
                for (k = 0; k < (columns >> 3); k++) {
                    if (i == aryCheck[m][k]) {
                        tempData.mAryPoint[i] = (m & 0xff) << 16 | (k & 0xff);
                        int sub = ary[m][k * 8] - ary[m][k * 8 + 1];
                        if ((1 == Math.abs(sub)) && sub > 0) {
                            tempData.mReverse[i] = 1;
                        } else {
                            tempData.mReverse[i] = 0;
                        }
                        isFind = true;
                        i++;
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }
        }

        order = order << 2;
        tempData.mUserPointAry = order;
    }

    /**
     * Numbers the list entries from 1 and stores each at y * (unit width + snapshot count) + x.
     * Points with a -1 coordinate, or outside the table, still use up a number, and a later point
     * on the same cell replaces an earlier one. For example, unit width 2, no snapshots and the
     * points (0,0), (-1,-1), (1,0) give [1, 3].
     */
    private static int[] getTable(SmartSettingInfo info, List<Point> pointList) {
        int number = 1;
        int rgbUpperLine = info.getRGBLightLine();
        int unitWidth = info.getUnitWidth();
        int snapShotCount = info.getSnapShotCount();

        unitWidth = unitWidth + snapShotCount;

        int[] table = new int[rgbUpperLine * unitWidth];

        for (int i = 0; i < pointList.size(); i++) {
            Point p = pointList.get(i);
            if (p.x == -1 || p.y == -1) {
                number = number + 1;
            } else {
                int index = p.y * unitWidth + p.x;
                if (index > -1 && index < table.length) {
                    table[index] = number;
                }
                number = number + 1;
            }
        }

        return table;
    }

    /**
     * Carries the header's line counts and bus width into a search and brings its batch records,
     * flags and count times four back out. Both arrays hold 512 batches.
     */
    private static class TempData {
        private int[] mAryPoint;
        private byte[] mReverse;
        private int mUserPointAry;
        private int mSnapShot;
        private int mScanLine;
        private int mRGBLine;
        private int mBusWidth;

        public TempData() {
            mAryPoint = new int[512];
            mReverse = new byte[512];
        }

    }
}
