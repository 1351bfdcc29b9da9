/*
 * Computes positions and sizes for the child areas of a Program, splitting its interior (the
 * program size minus the border on each side) into one to four areas according to splitMode and
 * diySplitType. adjustSplitMode measures the interior against a minimum of 8 per row or column,
 * may clear the border flag, may drop trailing children or swap the split type for one that fits,
 * and then calls applyLayout with a forced reset. applyLayout picks one private layout method from
 * the mode and type, and leaves the areas alone when the child count does not match the mode. Each
 * layout method writes x, y, width and height straight into the Area objects, giving integer
 * remainders to the last column or row so the sizes along each axis add up to the interior.
 * Without a forced reset, two-area layouts rescale their existing divider, while three- and
 * four-area layouts keep their current geometry if it already reaches the right and bottom
 * borders.
 */
package animation.text;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;

/**
 * Has only static methods and no fields; every value it uses lives in the Program passed in, whose
 * width, height, border flag, splitMode, diySplitType and child Areas are read and overwritten in
 * place.
 */
public class SplitLayout {

    /* ---------- 分屏类型 ---------- */

    /**
     * 根据边框和可用尺寸重新调整分屏模式与分屏类型，并重新布局分屏。
     *
     * @param program 要调整的节目的引用。
     */
    public static void adjustSplitMode(Program program) {
        // Smallest size one row or column may get; the thresholds 16, 24 and 32 below are two,
        // three and four of these, the space needed to stack or line up that many areas.
        final int minLineSize = 8;
        // Interior size with the border taken off both sides; both values are computed once here
        // and are not recomputed after the border flag may be cleared below.
        int actualWidth = program.width - program.getBorderSize() * 2;
        int actualHeight = program.height - program.getBorderSize() * 2;
        int splitCount = program.childCount();
        // Turns the border off when the interior cannot hold two columns of 8 side by side or one
        // row of 8, e.g. width 30 with border 8 leaves an interior width of 14, under 16.
        if (actualWidth < 2 * minLineSize || actualHeight < minLineSize) {
            program.border.enable = false;
        }
        // Below 16 two rows never fit, so any program with two or more areas is forced to mode 1
        // type 0, two columns; a single-area program keeps its mode.
        if (actualHeight < 2 * minLineSize) {// 上下都没地方，无论如何都只能分栏
            if (splitCount >= 2) {
                program.splitMode = 1;
                program.diySplitType = 0;
                if (splitCount > 2) {
                    // Trims from the end, so the first two areas survive; e.g. four areas with an
                    // interior height of 12 lose the third and fourth before the two-column layout
                    // runs.
                    removeExtraAreas(program, splitCount - 2);
                }
            }
        } else if (actualHeight < 3 * minLineSize) {
            // Between 16 and 23 two rows of 8 fit but three do not; type 0 still needs 24 across
            // for three columns, while type 2 needs only two rows and two columns, which makes it
            // the fallback.
            if (splitCount == 3) {// 三屏且高度不足24。
                if (actualWidth < 3 * minLineSize && program.diySplitType == 0) {// 宽度不足24时不用类型0
                    program.diySplitType = 2;
                }
                // In this band three stacked rows (type 1) cannot fit, so they become type 2.
                if (program.diySplitType == 1) {// 三横屏时改用类型2。
                    program.diySplitType = 2;
                }
            } else if (splitCount == 4) {// 四屏且高度不足24。
                // Any type not listed here, including 2 itself, is left unchanged; for four areas
                // type 2 is the two-by-two grid, which needs only two rows.
                switch (program.diySplitType) {
                    case 1:
                    case 6:
                    case 7:
                    case 8:
                        // Four rows (type 1) need 32, and types 6, 7 and 8 stack two strips of at
                        // least 8 around a further block; at height 20 the strips take 16 and
                        // leave only 4.
                        program.diySplitType = 2;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        // Types 3, 4 and 5 use two narrow columns of at least 8 plus a block
                        // taking the rest; at width 24 the quarter is 6, raised to 8, leaving
                        // exactly 8 for the block.
                        if (actualWidth < 3 * minLineSize) {// 宽度至少要24。
                            program.diySplitType = 2;
                        }
                        break;
                    case 0:
                        // Four columns of 8 need 32; an interior width of 28 would give 7 each.
                        if (actualWidth < 4 * minLineSize) {// 四竖屏的时候，宽度至少要32
                            program.diySplitType = 2;
                        }
                        break;
                }
            }
        } else if (actualHeight < 4 * minLineSize) {
            // From 24 to 31 three rows of 8 fit (24 / 3 = 8), so three-area type 1 is kept and
            // only the column rule for type 0 remains.
            if (splitCount == 3) {// 三屏且高度不足32。
                if (actualWidth < 3 * minLineSize && program.diySplitType == 0) {// 宽度不足24时不用类型0
                    program.diySplitType = 2;
                }
            } else if (splitCount == 4) {// 四屏且高度不足32。
                // In this band types 6, 7 and 8 fit: at height 24 each strip is 8 (a quarter of 24
                // is 6, raised to 8) and the block between or above them keeps 8; type 2 stays the
                // fallback.
                switch (program.diySplitType) {
                    case 3:
                    case 4:
                    case 5:
                        if (actualWidth < 3 * minLineSize) {// 宽度至少要24。
                            program.diySplitType = 2;
                        }
                        break;
                    case 0:
                        if (actualWidth < 4 * minLineSize) {// 四竖屏的时候，宽度至少要32
                            program.diySplitType = 2;
                        }
                        break;
                    case 1:// 四横不可以。
                        // Heights 24 to 31 split four ways give 6 or 7 per row, under the minimum
                        // of 8.
                        program.diySplitType = 2;
                        break;
                }
            }
        } else {// 高度至少32了。
            // From 32 up every stacked layout fits, since four rows get at least 8 each, so only
            // the width checks for types 0, 3, 4 and 5 are left.
            if (splitCount == 3) {
                if (actualWidth < 3 * minLineSize && program.diySplitType == 0) {// 宽度不足24时不用类型0
                    program.diySplitType = 2;
                }
            } else if (splitCount == 4) {
                switch (program.diySplitType) {
                    case 3:
                    case 4:
                    case 5:
                        if (actualWidth < 3 * minLineSize) {// 宽度至少要24。
                            program.diySplitType = 2;
                        }
                        break;
                    case 0:
                        if (actualWidth < 4 * minLineSize) {// 四竖屏的时候，宽度至少要32
                            program.diySplitType = 2;
                        }
                        break;
                }
            }
        }
        // Passing true makes every layout method drop the current divider positions and rebuild
        // default proportions for the possibly changed mode and type.
        applyLayout(program, true);
    }

    /**
     * 按节目的分屏模式与分屏类型布局各分屏；分屏数与模式不符时不作处理。
     *
     * @param program      节目的引用。
     * @param changeLayout 为<code>true</code>时不参考当前分割线的位置。
     */
    public static void applyLayout(Program program, boolean changeLayout) {
        // Modes 0 to 3 mean one to four areas; when the child count disagrees with the mode, or a
        // three- or four-area type has no branch, the method returns with every area untouched.
        int splitMode = program.splitMode;
        int diySplitType = program.diySplitType;
        if (splitMode == 0) {
            if (program.childCount() != 1) return;
            layoutSingle(program);
        } else if (splitMode == 1) {
            if (program.childCount() != 2) return;
            // For two areas any type other than 0 is laid out as rows.
            if (diySplitType == 0) {
                layoutTwoColumns(program, changeLayout);
            } else {
                layoutTwoRows(program, changeLayout);
            }
        } else if (splitMode == 2) {
            if (program.childCount() != 3) return;
            if (diySplitType == 0) {
                layoutThreeColumns(program, changeLayout);
            } else if (diySplitType == 1) {
                layoutThreeRows(program, changeLayout);
            } else if (diySplitType == 2) {
                layoutTwoTopOneBottom(program, changeLayout);
            } else if (diySplitType == 3) {
                layoutTopFullTwoBottom(program, changeLayout);
            } else if (diySplitType == 4) {
                layoutLeftStackRightTall(program, changeLayout);
            } else if (diySplitType == 5) {
                layoutLeftFullTwoRight(program, changeLayout);
            }
        } else if (splitMode == 3) {
            if (program.childCount() != 4) return;
            // Type numbers 0 to 8 for four areas; adjustSplitMode falls back to 2, the grid, when
            // the chosen one does not fit.
            if (diySplitType == 0) {
                layoutFourColumns(program, changeLayout);
            } else if (diySplitType == 1) {
                layoutFourRows(program, changeLayout);
            } else if (diySplitType == 2) {
                layoutGridWithBottomRight(program, changeLayout);
            } else if (diySplitType == 3) {
                layoutCenterTopRightColumn(program, changeLayout);
            } else if (diySplitType == 4) {
                layoutLeftRightColumns(program, changeLayout);
            } else if (diySplitType == 5) {
                layoutRightSplitColumns(program, changeLayout);
            } else if (diySplitType == 6) {
                layoutTopSplitBottomStrips(program, changeLayout);
            } else if (diySplitType == 7) {
                layoutTopWideBottomLeft(program, changeLayout);
            } else if (diySplitType == 8) {
                layoutTwoFullRowsTwoBottom(program, changeLayout);
            }
        }
    }

    /**
     * Removes the current last child once per count, so areas go from the end; a count of 0 or
     * less removes nothing.
     */
    private static void removeExtraAreas(Program program, int extraSplit) {
        for (int i = 0; i < extraSplit; i++) {
            Area lastArea = program.getChild(program.childCount() - 1);
            program.removeChild(lastArea);
        }
    }

    /* ---------- 单分屏 ---------- */
    private static void layoutSingle(Program program) {
        // Fills the whole interior, leaving borderSize on every side; a single area has no
        // divider, so changeLayout plays no part.
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        firstArea.x = borderSize;
        firstArea.width = program.width - 2 * borderSize;
        firstArea.y = borderSize;
        firstArea.height = program.height - 2 * borderSize;
    }
    /* ---------- 二分屏 ---------- */

    /**
     * 布局竖向二分屏的位置与宽度。
     *
     * @param certain 是否确定分割线的位置，若为<code>true</code>，则不参考分割线的位置。
     */
    private static void layoutTwoColumns(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        // Rebuilds from scratch when forced or when the first area's right edge no longer meets
        // the second area's left edge; otherwise the existing divider is kept as a ratio.
        boolean reset = certain || firstArea.x + firstArea.width != secondArea.x;
        if (reset) {
            firstArea.x = borderSize;
            // Half of the full width minus one border, e.g. width 64 and border 2 give x 2 and
            // width 30, so the divider sits at 32, the middle of the program.
            firstArea.width = program.width / 2 - borderSize;
            firstArea.y = borderSize;
            firstArea.height = program.height - 2 * borderSize;
        } else {//已经有了固定的分割的位置，根据分割位置来调整大小位置。
            int width1 = firstArea.width;
            int width2 = secondArea.width;
            // Share of the first area in the old combined width; if both old widths were 0 the
            // ratio is NaN, and the int cast below turns that into 0.
            float ratio = width1 / (float) (width1 + width2);
            firstArea.x = borderSize;
            // Scales the ratio to the new interior and rounds to nearest by adding 0.5 before
            // truncating, e.g. old widths 20 and 40 with a new interior of 90 give about 30.
            firstArea.width = (int) ((program.width - 2 * borderSize) * ratio + 0.5f);
            firstArea.y = borderSize;
            firstArea.height = program.height - 2 * borderSize;
        }
        // The second area starts at the divider and takes whatever is left before the right
        // border, so rounding never opens a gap or overlap between the two.
        secondArea.x = firstArea.x + firstArea.width;
        secondArea.width = program.width - secondArea.x - borderSize;
        secondArea.y = firstArea.y;
        secondArea.height = firstArea.height;
    }

    /**
     * 布局横向二分屏的位置与高度。
     *
     * @param certain 是否确定分割线的位置，若为<code>true</code>，则不参考分割线的位置。
     */
    private static void layoutTwoRows(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        // Same test as the column case on the vertical edge: the first area's bottom must meet the
        // second area's top for the divider to be kept.
        boolean reset = certain || firstArea.y + firstArea.height != secondArea.y;
        if (reset) {
            firstArea.y = borderSize;
            // E.g. height 40 and border 4 give y 4 and height 16, so the second row spans from 20
            // down to 36.
            firstArea.height = program.height / 2 - borderSize;
            firstArea.x = borderSize;
            firstArea.width = program.width - 2 * borderSize;
        } else {// 已经有了固定的分割的位置，根据分割位置来调整大小。
            int height1 = firstArea.height;
            int height2 = secondArea.height;
            float ratio = height1 / (float) (height1 + height2);
            firstArea.y = borderSize;
            // Rounds the old height share onto the new interior height; the second row gets the
            // remainder below.
            firstArea.height = (int) ((program.height - 2 * borderSize) * ratio + 0.5f);
            firstArea.x = borderSize;
            firstArea.width = program.width - 2 * borderSize;
        }
        secondArea.y = firstArea.y + firstArea.height;
        secondArea.height = program.height - secondArea.y - borderSize;
        secondArea.x = firstArea.x;
        secondArea.width = firstArea.width;
    }
    /* ---------- 三分屏 ---------- */

    /**
     * 布局竖向三分屏的位置与宽度。
     *
     * @param certain 若为<code>true</code>，则总是重新布局；否则只在分屏未铺满节目时重新布局。
     */
    private static void layoutThreeColumns(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        // No ratio is kept here: when not forced, the areas stay as they are if the first reaches
        // the bottom border and the third reaches the right border, and are otherwise reset to
        // equal thirds.
        boolean reset = certain || firstArea.y + firstArea.height + borderSize != program.height
                || thirdArea.x + thirdArea.width + borderSize != program.width;
        if (reset) {
            // Integer thirds of the interior; the third column absorbs the remainder, e.g. an
            // interior width of 97 gives 32, 32 and 33.
            int averageWidth = (program.width - 2 * borderSize) / 3;
            int areaHeight = program.height - 2 * borderSize;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = averageWidth;
            firstArea.height = areaHeight;
            secondArea.x = borderSize + averageWidth;
            secondArea.y = borderSize;
            secondArea.width = averageWidth;
            secondArea.height = areaHeight;
            thirdArea.x = secondArea.x + averageWidth;
            thirdArea.y = borderSize;
            thirdArea.width = program.width - 2 * borderSize - averageWidth * 2;
            thirdArea.height = areaHeight;
        }
    }

    /**
     * 布局横向三分屏的位置与高度。
     *
     * @param certain 若为<code>true</code>，则总是重新布局；否则只在分屏未铺满节目时重新布局。
     */
    private static void layoutThreeRows(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        boolean reset = certain || thirdArea.y + thirdArea.height + borderSize != program.height
                || firstArea.x + firstArea.width + borderSize != program.width;
        if (reset) {
            int areaWidth = program.width - 2 * borderSize;
            // E.g. an interior height of 50 gives rows of 16, 16 and 18, the last row taking the
            // remainder.
            int averageHeight = (program.height - 2 * borderSize) / 3;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = areaWidth;
            firstArea.height = averageHeight;
            secondArea.x = borderSize;
            secondArea.y = borderSize + averageHeight;
            secondArea.width = areaWidth;
            secondArea.height = averageHeight;
            thirdArea.x = borderSize;
            thirdArea.y = secondArea.y + averageHeight;
            thirdArea.width = areaWidth;
            thirdArea.height = program.height - 2 * borderSize - averageHeight * 2;
        }
    }
    /* ---------- 四分屏 ---------- */

    /**
     * 布局竖向四分屏的位置与宽度。
     *
     * @param certain 若为<code>true</code>，则总是重新布局；否则只在分屏未铺满节目时重新布局。
     */
    private static void layoutFourColumns(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        Area forthArea = program.getChild(3);
        // Keeps the current areas only when the first column reaches the bottom border and the
        // fourth reaches the right border.
        boolean reset = certain || firstArea.y + firstArea.height + borderSize != program.height
                || forthArea.x + forthArea.width + borderSize != program.width;
        if (reset) {
            // E.g. an interior of 30 gives 7, 7, 7 and 9; adjustSplitMode asks for 32 before
            // keeping this type, which yields at least 8 each.
            int averageWidth = (program.width - 2 * borderSize) / 4;
            int areaHeight = program.height - 2 * borderSize;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = averageWidth;
            firstArea.height = areaHeight;
            secondArea.x = borderSize + averageWidth;
            secondArea.y = borderSize;
            secondArea.width = averageWidth;
            secondArea.height = areaHeight;
            thirdArea.x = secondArea.x + averageWidth;
            thirdArea.y = borderSize;
            thirdArea.width = averageWidth;
            thirdArea.height = areaHeight;
            forthArea.x = thirdArea.x + averageWidth;
            forthArea.y = borderSize;
            forthArea.width = program.width - 2 * borderSize - averageWidth * 3;
            forthArea.height = areaHeight;
        }
    }

    /**
     * 布局横向四分屏的位置与高度。
     *
     * @param certain 若为<code>true</code>，则总是重新布局；否则只在分屏未铺满节目时重新布局。
     */
    private static void layoutFourRows(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        Area forthArea = program.getChild(3);
        boolean reset = certain || forthArea.y + forthArea.height + borderSize != program.height
                || firstArea.x + firstArea.width + borderSize != program.width;
        if (reset) {
            int areaWidth = program.width - 2 * borderSize;
            // E.g. an interior height of 35 gives rows of 8, 8, 8 and 11.
            int averageHeight = (program.height - 2 * borderSize) / 4;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = areaWidth;
            firstArea.height = averageHeight;
            secondArea.x = borderSize;
            secondArea.y = borderSize + averageHeight;
            secondArea.width = areaWidth;
            secondArea.height = averageHeight;
            thirdArea.x = borderSize;
            thirdArea.y = secondArea.y + averageHeight;
            thirdArea.width = areaWidth;
            thirdArea.height = averageHeight;
            forthArea.x = borderSize;
            forthArea.y = thirdArea.y + averageHeight;
            forthArea.width = areaWidth;
            forthArea.height = program.height - 2 * borderSize - averageHeight * 3;
        }
    }

    /**
     * 布局<big>田字格</big>的位置与大小。
     */
    private static void layoutGridWithBottomRight(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        Area forthArea = program.getChild(3);
        // Areas go row by row: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right; the keep
        // test uses area 3's bottom and area 2's right edge.
        boolean reset = certain || thirdArea.y + thirdArea.height + borderSize != program.height
                || secondArea.x + secondArea.width + borderSize != program.width;
        if (reset) {
            // Halves round down, so the right column and bottom row get the odd unit, e.g. an
            // interior of 25 by 17 gives columns 12 and 13 and rows 8 and 9.
            int averageWidth = (program.width - 2 * borderSize) / 2;
            int averageHeight = (program.height - 2 * borderSize) / 2;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = averageWidth;
            firstArea.height = averageHeight;
            secondArea.x = borderSize + averageWidth;
            secondArea.y = borderSize;
            secondArea.width = program.width - 2 * borderSize - averageWidth;
            secondArea.height = averageHeight;
            thirdArea.x = borderSize;
            thirdArea.y = borderSize + averageHeight;
            thirdArea.width = averageWidth;
            thirdArea.height = program.height - 2 * borderSize - averageHeight;
            forthArea.x = secondArea.x;
            forthArea.y = thirdArea.y;
            forthArea.width = secondArea.width;
            forthArea.height = thirdArea.height;
        }
    }

    /**
     * 布局<big>左侧上下两格、右侧两列</big>的位置与大小。
     */
    private static void layoutCenterTopRightColumn(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        Area forthArea = program.getChild(3);
        // A left block split into area 1 above and area 4 below, followed by two full-height
        // columns, 2 and 3, on the right; the keep test uses area 4's bottom and area 3's right
        // edge.
        boolean reset = certain || forthArea.y + forthArea.height + borderSize != program.height
                || thirdArea.x + thirdArea.width + borderSize != program.width;
        if (reset) {
            int averageWidth = (program.width - 2 * borderSize) / 4;
            // The quarter width is raised to at least 8; for an interior of 24 the quarter is 6,
            // becomes 8, and the left block keeps 8.
            averageWidth = (averageWidth < 8) ? 8 : averageWidth;
            int averageHeight = (program.height - 2 * borderSize) / 2;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            // The left block takes the interior width minus both narrow columns, which is why
            // adjustSplitMode asks for 24 before keeping this type.
            firstArea.width = program.width - averageWidth * 2 - 2 * borderSize;
            firstArea.height = averageHeight;
            // Because area 1 starts at borderSize, this puts area 2 directly after the left block.
            secondArea.x = firstArea.width + borderSize;
            secondArea.y = borderSize;
            secondArea.width = averageWidth;
            secondArea.height = program.height - 2 * borderSize;
            thirdArea.x = secondArea.x + averageWidth;
            thirdArea.y = borderSize;
            thirdArea.width = averageWidth;
            thirdArea.height = secondArea.height;
            forthArea.x = borderSize;
            // Area 4 sits directly under area 1 with the same width, and takes the lower half of
            // the height including any odd unit.
            forthArea.y = firstArea.y + firstArea.height;
            forthArea.width = firstArea.width;
            forthArea.height = program.height - 2 * borderSize - averageHeight;
        }
    }

    /**
     * Three-area type 2: areas 1 and 2 split the top half left and right, and area 3 spans the
     * full width below; adjustSplitMode falls back to it when another three-area type does not
     * fit.
     */
    private static void layoutTwoTopOneBottom(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        // Kept unchanged when area 3 reaches the bottom border and area 2 the right border.
        boolean reset = certain || thirdArea.y + thirdArea.height + borderSize != program.height
                || secondArea.x + secondArea.width + borderSize != program.width;
        if (reset) {
            int averageWidth = (program.width - 2 * borderSize) / 2;
            int averageHeight = (program.height - 2 * borderSize) / 2;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = averageWidth;
            firstArea.height = averageHeight;
            secondArea.x = borderSize + averageWidth;
            secondArea.y = borderSize;
            secondArea.width = program.width - 2 * borderSize - averageWidth;
            secondArea.height = averageHeight;
            thirdArea.x = borderSize;
            thirdArea.y = borderSize + averageHeight;
            thirdArea.width = program.width - 2 * borderSize;
            thirdArea.height = program.height - 2 * borderSize - averageHeight;
        }
    }

    /**
     * Three-area type 4: areas 1 and 3 stack in the left half, and area 2 takes the whole right
     * half at full height.
     */
    private static void layoutLeftStackRightTall(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        boolean reset = certain || thirdArea.y + thirdArea.height + borderSize != program.height
                || secondArea.x + secondArea.width + borderSize != program.width;
        if (reset) {
            int leftWidth = (program.width - 2 * borderSize) / 2;
            int rowHeight = (program.height - 2 * borderSize) / 2;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = leftWidth;
            firstArea.height = rowHeight;
            secondArea.x = borderSize + leftWidth;
            secondArea.y = borderSize;
            secondArea.width = program.width - 2 * borderSize - leftWidth;
            secondArea.height = program.height - 2 * borderSize;
            thirdArea.x = borderSize;
            thirdArea.y = firstArea.y + firstArea.height;
            thirdArea.width = leftWidth;
            thirdArea.height = program.height - 2 * borderSize - rowHeight;
        }
    }

    /**
     * Three-area type 3: area 1 spans the top half at full width, areas 2 and 3 share the bottom
     * half left and right; the keep test uses area 3's bottom and area 1's right edge.
     */
    private static void layoutTopFullTwoBottom(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        boolean reset = certain || thirdArea.y + thirdArea.height + borderSize != program.height
                || firstArea.x + firstArea.width + borderSize != program.width;
        if (reset) {
            int averageWidth = (program.width - 2 * borderSize) / 2;
            int averageHeight = (program.height - 2 * borderSize) / 2;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = program.width - 2 * borderSize;
            firstArea.height = averageHeight;
            secondArea.x = borderSize;
            secondArea.y = borderSize + averageHeight;
            secondArea.width = averageWidth;
            secondArea.height = program.height - 2 * borderSize - averageHeight;
            thirdArea.x = borderSize + averageWidth;
            thirdArea.y = secondArea.y;
            thirdArea.width = program.width - 2 * borderSize - averageWidth;
            thirdArea.height = secondArea.height;
        }
    }

    /**
     * Three-area type 5: area 1 fills the left half at full height, and areas 2 and 3 stack in the
     * right half, which gets the odd unit of width while area 3 gets the odd unit of height.
     */
    private static void layoutLeftFullTwoRight(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        boolean reset = certain || firstArea.y + firstArea.height + borderSize != program.height
                || secondArea.x + secondArea.width + borderSize != program.width;
        if (reset) {
            int averageWidth = (program.width - 2 * borderSize) / 2;
            int averageHeight = (program.height - 2 * borderSize) / 2;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = averageWidth;
            firstArea.height = program.height - 2 * borderSize;
            secondArea.x = borderSize + averageWidth;
            secondArea.y = borderSize;
            secondArea.width = program.width - 2 * borderSize - averageWidth;
            secondArea.height = averageHeight;
            thirdArea.x = secondArea.x;
            thirdArea.y = borderSize + averageHeight;
            thirdArea.width = secondArea.width;
            thirdArea.height = program.height - 2 * borderSize - averageHeight;
        }
    }
    /* ---------- 宫格 ---------- */

    private static void layoutRightSplitColumns(Program program, boolean certain) {
        // Four-area type 5: two narrow full-height columns, 1 and 2, on the left, and the rest of
        // the width split into area 3 above and area 4 below, the mirror of type 3.
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        Area forthArea = program.getChild(3);
        boolean reset = certain || forthArea.y + forthArea.height + borderSize != program.height
                || thirdArea.x + thirdArea.width + borderSize != program.width;
        if (reset) {
            int averageWidth = (program.width - 2 * borderSize) / 4;
            // Same floor of 8 per narrow column; an interior width of 40 gives columns of 10 each
            // and 20 for the right block.
            averageWidth = (averageWidth < 8) ? 8 : averageWidth;
            int averageHeight = (program.height - 2 * borderSize) / 2;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = averageWidth;
            firstArea.height = program.height - 2 * borderSize;
            secondArea.x = borderSize + averageWidth;
            secondArea.y = borderSize;
            secondArea.width = averageWidth;
            secondArea.height = firstArea.height;
            thirdArea.x = secondArea.x + averageWidth;
            thirdArea.y = borderSize;
            thirdArea.width = program.width - 2 * borderSize - averageWidth * 2;
            thirdArea.height = averageHeight;
            forthArea.x = thirdArea.x;
            forthArea.y = borderSize + averageHeight;
            forthArea.width = thirdArea.width;
            forthArea.height = program.height - 2 * borderSize - averageHeight;
        }
    }

    /**
     * Four-area type 4: areas 1 and 3 are narrow full-height columns at the left and right, with
     * area 2 above area 4 in the middle.
     */
    private static void layoutLeftRightColumns(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        Area forthArea = program.getChild(3);
        boolean reset = certain || forthArea.y + forthArea.height + borderSize != program.height
                || thirdArea.x + thirdArea.width + borderSize != program.width;
        if (reset) {
            int averageWidth = (program.width - 2 * borderSize) / 4;
            averageWidth = (averageWidth < 8) ? 8 : averageWidth;
            int averageHeight = (program.height - 2 * borderSize) / 2;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = averageWidth;
            firstArea.height = program.height - 2 * borderSize;
            secondArea.x = borderSize + averageWidth;
            secondArea.y = borderSize;
            // The middle takes what the two side columns leave, and area 3's x is derived from it
            // so the three columns touch.
            secondArea.width = program.width - 2 * borderSize - averageWidth * 2;
            secondArea.height = averageHeight;
            thirdArea.x = secondArea.x + secondArea.width;
            thirdArea.y = borderSize;
            thirdArea.width = averageWidth;
            thirdArea.height = firstArea.height;
            forthArea.x = secondArea.x;
            forthArea.y = secondArea.y + secondArea.height;
            forthArea.width = secondArea.width;
            forthArea.height = program.height - 2 * borderSize - averageHeight;
        }
    }

    /**
     * Four-area type 6: areas 1 and 2 split an upper block left and right, and areas 3 and 4 are
     * full-width strips of equal height at the bottom.
     */
    private static void layoutTopSplitBottomStrips(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        Area forthArea = program.getChild(3);
        boolean reset = certain || forthArea.y + forthArea.height + borderSize != program.height
                || secondArea.x + secondArea.width + borderSize != program.width;
        if (reset) {
            int averageWidth = (program.width - 2 * borderSize) / 2;
            int averageHeight = (program.height - 2 * borderSize) / 4;
            // Each strip is a quarter of the interior height but at least 8.
            averageHeight = (averageHeight < 8) ? 8 : averageHeight;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = averageWidth;
            // The upper block takes the rest, e.g. an interior height of 40 gives strips of 10 and
            // a block of 20, and 24 gives 8 for each; adjustSplitMode moves this type to 2 below
            // 24.
            firstArea.height = program.height - 2 * borderSize - averageHeight * 2;
            secondArea.x = borderSize + averageWidth;
            secondArea.y = borderSize;
            secondArea.width = program.width - 2 * borderSize - averageWidth;
            secondArea.height = firstArea.height;
            thirdArea.x = borderSize;
            thirdArea.y = firstArea.y + firstArea.height;
            thirdArea.width = program.width - 2 * borderSize;
            thirdArea.height = averageHeight;
            forthArea.x = borderSize;
            forthArea.y = thirdArea.y + averageHeight;
            forthArea.width = thirdArea.width;
            forthArea.height = averageHeight;
        }
    }

    /**
     * Four-area type 8: areas 1 and 2 are full-width strips at the top, and areas 3 and 4 share
     * the remaining height left and right; the keep test uses area 3's bottom and area 4's right
     * edge.
     */
    private static void layoutTwoFullRowsTwoBottom(Program program, boolean certain) {
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        Area forthArea = program.getChild(3);
        boolean reset = certain || thirdArea.y + thirdArea.height + borderSize != program.height
                || forthArea.x + forthArea.width + borderSize != program.width;
        if (reset) {
            int averageWidth = (program.width - 2 * borderSize) / 2;
            int averageHeight = (program.height - 2 * borderSize) / 4;
            averageHeight = (averageHeight < 8) ? 8 : averageHeight;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = program.width - 2 * borderSize;
            firstArea.height = averageHeight;
            secondArea.x = borderSize;
            secondArea.y = borderSize + averageHeight;
            secondArea.width = firstArea.width;
            secondArea.height = averageHeight;
            thirdArea.x = borderSize;
            thirdArea.y = secondArea.y + averageHeight;
            thirdArea.width = averageWidth;
            // Height left below both strips, e.g. an interior height of 50 gives strips of 12 and
            // 26 for the bottom pair.
            thirdArea.height = program.height - 2 * borderSize - averageHeight * 2;
            forthArea.x = borderSize + averageWidth;
            forthArea.y = thirdArea.y;
            forthArea.width = program.width - 2 * borderSize - averageWidth;
            forthArea.height = thirdArea.height;
        }
    }

    /* ---------- 移花接木 ---------- */

    private static void layoutTopWideBottomLeft(Program program, boolean certain) {
        // Four-area type 7: area 1 is a full-width strip at the top, areas 2 and 3 split the
        // middle left and right, and area 4 is a full-width strip at the bottom.
        int borderSize = program.getBorderSize();
        Area firstArea = program.getChild(0);
        Area secondArea = program.getChild(1);
        Area thirdArea = program.getChild(2);
        Area forthArea = program.getChild(3);
        boolean reset = certain || forthArea.y + forthArea.height + borderSize != program.height
                || thirdArea.x + thirdArea.width + borderSize != program.width;
        if (reset) {
            int averageWidth = (program.width - 2 * borderSize) / 2;
            int averageHeight = (program.height - 2 * borderSize) / 4;
            averageHeight = averageHeight < 8 ? 8 : averageHeight;
            firstArea.x = borderSize;
            firstArea.y = borderSize;
            firstArea.width = program.width - 2 * borderSize;
            firstArea.height = averageHeight;
            secondArea.x = borderSize;
            secondArea.y = borderSize + averageHeight;
            secondArea.width = averageWidth;
            // The middle takes what the two strips leave; an interior height of 30 gives strips of
            // 8 (7 raised) and a middle of 14.
            secondArea.height = program.height - 2 * borderSize - averageHeight * 2;
            thirdArea.x = borderSize + averageWidth;
            thirdArea.y = secondArea.y;
            thirdArea.width = program.width - 2 * borderSize - averageWidth;
            thirdArea.height = secondArea.height;
            // Area 4 starts where the middle ends, so even with the floor of 8 on the strips it
            // ends exactly at the bottom border.
            forthArea.x = borderSize;
            forthArea.y = secondArea.y + secondArea.height;
            forthArea.width = firstArea.width;
            forthArea.height = averageHeight;
        }
    }
}
