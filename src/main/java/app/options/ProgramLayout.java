/*
 * Positions the child areas of a program inside its border by writing each area's x, y, width and
 * height. applyLayout picks a private layout routine from the split mode (one to four areas) and
 * the DIY split type. Each routine gives a fixed role to each child index, so a layout stays
 * meaningful only while the children keep their index order. Most routines keep an existing
 * arrangement unless forceToEqual is set or the areas no longer reach the right and bottom border.
 * Otherwise they cut the inner rectangle into near-equal parts, and the last area in each row or
 * column takes the remainder of the integer division. switchArea exchanges areas: for two areas it
 * mirrors the pair and reverses their child order, and for three or four it trades an area's
 * rectangle and index with the next child.
 */
package app.options;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Program;

/**
 * 分区布局：按分区模式与 DIY 类型计算各区域的位置与尺寸，四周留出边框。
 */
public class ProgramLayout {

    /**
     * Area 0 gets the whole inner rectangle; with a border of 4 on a 128x64 program it becomes
     * x=4, y=4, 120 wide and 56 high.
     */
    private static void layoutSingle(Program program) {
        // The inset is the border size only when the border is enabled, so a disabled border
        // leaves areas flush with the program edges whatever size is stored.
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area a0 = (Area) program.getChildAt(0);
        a0.setX(inset);
        a0.setWidth(program.getWidth() - inset * 2);
        a0.setY(inset);
        a0.setHeight(program.getHeight() - inset * 2);
    }

    /**
     * Lays out two areas left and right, with area 0 on the left and area 1 filling the rest of
     * the inner width; both get the full inner height.
     */
    private static void layoutPairSideBySide(Program program, boolean forceToEqual) {
        // This holds the border size in pixels, or 0.
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area a0 = (Area) program.getChildAt(0);
        Area a1 = (Area) program.getChildAt(1);

        // The old proportion is kept only when area 0's right edge still touches area 1's left
        // edge. Any gap or overlap, or forceToEqual, resets the pair to halves, and only
        // horizontal adjacency is checked.
        if (forceToEqual || a0.getX() + a0.getWidth() != a1.getX()) {
            a0.setX(inset);
            // The half is taken of the full width before the inset is subtracted, so a width of
            // 101 with inset 3 gives area 0 a width of 47 and area 1 a width of 101 - 50 - 3 = 48.
            a0.setWidth(program.getWidth() / 2 - inset);
            a0.setY(inset);
            a0.setHeight(program.getHeight() - inset * 2);
        } else {
            // Keeps area 0's old share of the combined widths and rescales it to the current inner
            // width, rounding half up. For example, widths 30 and 90 give 0.25, so an inner width
            // of 200 gives area 0 a width of 50.
            float w0RatioNew = (float) a0.getWidth() / (a0.getWidth() + a1.getWidth());
            a0.setX(inset);
            a0.setWidth((int) ((program.getWidth() - inset * 2) * w0RatioNew + 0.5f));
            a0.setY(inset);
            a0.setHeight(program.getHeight() - inset * 2);
        }

        // Area 1 starts where area 0 ends and takes whatever inner width remains, so the pair
        // covers the inner width exactly whatever rounding happened above.
        a1.setX(a0.getX() + a0.getWidth());
        a1.setWidth(program.getWidth() - a1.getX() - inset);
        a1.setY(a0.getY());
        a1.setHeight(a0.getHeight());
    }

    /**
     * Edit program layout programmatically.
     *
     * @param program program whose areas are laid out.
     * @param forceToEqual a flag whether force to average segment area.
     */
    public static void applyLayout(Program program, boolean forceToEqual) {
        // splitMode 0 to 3 expects one to four areas, and diySplitType chooses the arrangement for
        // that count.
        int splitMode = program.getSplitMode();
        int diySplitType = program.getDiySplitType();

        // Split modes other than 0 to 3 match no branch and change nothing.
        if (splitMode == 0) {
            // A child count that does not match the mode leaves every area unchanged, so areas
            // must be added or removed before this is called.
            if (program.getChildCount() != 1) {
                return;
            }
            layoutSingle(program);
        } else if (splitMode == 1) {
            if (program.getChildCount() != 2) {
                return;
            }
            // For two areas, type 0 places them side by side and every other value stacks them
            // vertically.
            if (diySplitType == 0) {
                layoutPairSideBySide(program, forceToEqual);
            } else {
                layoutPairStacked(program, forceToEqual);
            }
        } else if (splitMode == 2) {
            if (program.getChildCount() != 3) {
                return;
            }
            // Types 0 to 5 map to the three-area arrangements; any other value leaves the areas as
            // they are.
            if (diySplitType == 0) {
                layoutThreeColumns(program, forceToEqual);
            } else if (diySplitType == 1) {
                layoutThreeRows(program, forceToEqual);
            } else if (diySplitType == 2) {
                layoutThreeQuadrantsBottomWide(program, forceToEqual);
            } else if (diySplitType == 3) {
                layoutThreeTopWide(program, forceToEqual);
            } else if (diySplitType == 4) {
                layoutThreeLeftWide(program, forceToEqual);
            } else if (diySplitType == 5) {
                layoutThreeLeftColumn(program, forceToEqual);
            }
        } else if (splitMode == 3) {
            if (program.getChildCount() != 4) {
                return;
            }
            // Types 0 to 8 map to the four-area arrangements; any other value does nothing.
            if (diySplitType == 0) {
                layoutFourColumns(program, forceToEqual);
            } else if (diySplitType == 1) {
                layoutFourRows(program, forceToEqual);
            } else if (diySplitType == 2) {
                layoutFourQuadrants(program, forceToEqual);
            } else if (diySplitType == 3) {
                layoutFourLeftTopWide(program, forceToEqual);
            } else if (diySplitType == 4) {
                layoutFourLeftRightBottom(program, forceToEqual);
            } else if (diySplitType == 5) {
                layoutFourCenterColumn(program, forceToEqual);
            } else if (diySplitType == 6) {
                layoutFourLeftWide(program, forceToEqual);
            } else if (diySplitType == 7) {
                layoutFourTopBottom(program, forceToEqual);
            } else if (diySplitType == 8) {
                layoutFourBottomSplit(program, forceToEqual);
            }

        }
    }

    /**
     * Switch area by current split type.
     *
     * @param program program containing the area.
     * @param area selected area.
     * @return index of the dest area, or -1.
     */
    public static int switchArea(Program program, Area area) {
        // Only two-area programs reverse the pair. Three- and four-area programs swap with the
        // next child, and a single-area program or any other mode returns -1.
        if (program.getSplitMode() == 1) {
            if (program.getChildCount() != 2) {
                return -1;
            }
            // The index is read before the reversal reorders the children, so it refers to the
            // area's old position.
            int areaIndex = program.indexOfChild(area);
            if (program.getDiySplitType() == 0) {
                layoutPairSideBySideReversed(program);
            } else {
                layoutPairStackedReversed(program);
            }
            // After the reversal the former second child is first, so old index 1 maps to 0 and
            // any other old index maps to 1.
            return areaIndex == 1 ? 0 : 1;
        } else if (program.getSplitMode() == 2
                || program.getSplitMode() == 3) {
            // The child count is not checked on this path; swapWithNext works on whatever children
            // are present.
            return swapWithNext(program, area);
        }

        return -1;
    }

    /**
     * Mirrors two side-by-side areas: area 1 moves to the left keeping its share of the combined
     * width, area 0 fills the rest on the right, and the two are re-added in swapped order.
     */
    private static void layoutPairSideBySideReversed(Program program) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area a0 = (Area) program.getChildAt(0);
        Area a1 = (Area) program.getChildAt(1);

        // Both areas are taken out and re-added below with area 1 first, which reverses their
        // child order as switchArea's returned index expects.
        program.removeNode(a0);
        program.removeNode(a1);

        // The share comes from the widths before the move. Widths 70 and 30 on a 100-wide program
        // without a border put area 1 at x=0 with width 30 and area 0 at x=30 with width 70.
        float w1Ratio = (float) a1.getWidth() / (a0.getWidth() + a1.getWidth());
        a1.setX(inset);
        a1.setWidth((int) ((program.getWidth() - inset * 2) * w1Ratio + 0.5f));
        // Area 1 is kept at least 8 wide, and the next check then shrinks it so area 0 also keeps
        // at least 8. When the inner width is under 16 the second check wins and area 1 ends up
        // narrower than 8.
        if (a1.getWidth() < 8) {
            a1.setWidth(8);
        }
        if (program.getWidth() - inset * 2 - a1.getWidth() < 8) {
            a1.setWidth(program.getWidth() - inset * 2 - 8);
        }
        a1.setY(inset);
        a1.setHeight(program.getHeight() - inset * 2);

        // Area 0 takes the remaining inner width, so rounding and clamping never leave a gap.
        a0.setX(a1.getX() + a1.getWidth());
        a0.setWidth(program.getWidth() - a0.getX() - inset);
        a0.setY(a1.getY());
        a0.setHeight(a1.getHeight());

        program.addChild(a1);
        program.addChild(a0);
    }

    /**
     * Exchanges the given area's rectangle with that of the next child, then exchanges their child
     * positions. Each child index therefore keeps the same rectangle and only the area occupying
     * it changes, which keeps the index-based roles of the three- and four-area layouts intact.
     */
    private static int swapWithNext(Program program, Area area) {
        // A null area, or one not found among the children, returns -1 without touching anything.
        if (area == null) {
            return -1;
        }
        int fromIndex = program.indexOfChild(area);
        if (fromIndex == -1) {
            return -1;
        }

        // The area's own geometry is saved first because the setters below overwrite it before the
        // other area receives it.
        int areaX = area.getX();
        int areaY = area.getY();
        int areaW = area.getWidth();
        int areaH = area.getHeight();

        // The last child wraps to index 0; with three areas, the area at index 2 is paired with
        // index 0 and 0 is returned.
        int toIndex = fromIndex + 1;
        if (toIndex == program.getChildCount()) {
            toIndex = 0;
        }
        Area another = (Area) program.getChildAt(toIndex);
        area.setX(another.getX());
        area.setY(another.getY());
        area.setWidth(another.getWidth());
        area.setHeight(another.getHeight());
        another.setX(areaX);
        another.setY(areaY);
        another.setWidth(areaW);
        another.setHeight(areaH);
        program.swapChild(fromIndex, toIndex);
        // toIndex is returned as the destination index of the given area.
        return toIndex;
    }

    /**
     * Vertical counterpart of the side-by-side reversal: area 1 moves to the top keeping its share
     * of the combined height, area 0 fills the rest below, and the two are re-added in swapped
     * order.
     */
    private static void layoutPairStackedReversed(Program program) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area a0 = (Area) program.getChildAt(0);
        Area a1 = (Area) program.getChildAt(1);

        program.removeNode(a0);
        program.removeNode(a1);

        // Rounding and the two 8-pixel minimums work as in the side-by-side case, applied to
        // heights. Heights 20 and 44 on a 64-high program without a border put area 1 at y=0 with
        // height 20 and area 0 at y=20 with height 44.
        float h1Ratio = (float) a1.getHeight() / (a0.getHeight() + a1.getHeight());
        a1.setX(inset);
        a1.setWidth(program.getWidth() - inset * 2);
        a1.setY(inset);
        a1.setHeight((int) ((program.getHeight() - inset * 2) * h1Ratio + 0.5f));
        if (a1.getHeight() < 8) {
            a1.setHeight(8);
        }
        if (program.getHeight() - inset * 2 - a1.getHeight() < 8) {
            a1.setHeight(program.getHeight() - inset * 2 - 8);
        }

        a0.setX(inset);
        a0.setWidth(program.getWidth() - inset * 2);
        a0.setY(a1.getY() + a1.getHeight());
        // Area 0 takes the remaining inner height, absorbing any rounding or clamping.
        a0.setHeight(program.getHeight() - a0.getY() - inset);

        program.addChild(a1);
        program.addChild(a0);
    }

    /**
     * Stacks two areas, with area 0 on top and area 1 below taking the rest of the inner height;
     * both span the full inner width.
     */
    private static void layoutPairStacked(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area a0 = (Area) program.getChildAt(0);
        Area a1 = (Area) program.getChildAt(1);

        // Only vertical adjacency decides whether the old proportion is kept. With forceToEqual,
        // or any gap or overlap between the two, area 0 gets half the full height minus the inset.
        if (forceToEqual || a0.getY() + a0.getHeight() != a1.getY()) {
            a0.setY(inset);
            a0.setHeight(program.getHeight() / 2 - inset);
            a0.setX(inset);
            a0.setWidth(program.getWidth() - inset * 2);
        } else {
            // 保持原有上下比例
            float h0Ratio = (float) a0.getHeight() / (a0.getHeight() + a1.getHeight());
            a0.setY(inset);
            // Rounds half up: heights 16 and 48 give 0.25, so an inner height of 60 gives area 0 a
            // height of 15 and area 1 the remaining 45.
            a0.setHeight((int) ((program.getHeight() - inset * 2) * h0Ratio + 0.5f));
            a0.setX(inset);
            a0.setWidth(program.getWidth() - inset * 2);
        }

        // Area 1 is placed from area 0's bottom edge, so it must be set after area 0's final
        // height.
        a1.setY(a0.getY() + a0.getHeight());
        a1.setHeight(program.getHeight() - a1.getY() - inset);
        a1.setX(a0.getX());
        a1.setWidth(a0.getWidth());
    }

    /**
     * Splits the inner rectangle into three full-height columns, left to right in child order.
     */
    private static void layoutThreeColumns(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area a0 = (Area) program.getChildAt(0);
        Area a1 = (Area) program.getChildAt(1);
        Area a2 = (Area) program.getChildAt(2);
        // An existing arrangement is kept unless forceToEqual is set, area 0 no longer reaches the
        // bottom border, or area 2 no longer reaches the right border. Only these two edges are
        // checked, not where the other areas sit.
        if (!forceToEqual
                && a0.getY() + a0.getHeight() + inset == program.getHeight()
                && a2.getX() + a2.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        // Integer division drops the remainder and the last column picks it up, so an inner width
        // of 100 gives columns of 33, 33 and 34.
        int w = totalInnerW / 3;
        int hMax = program.getHeight() - inset * 2;

        a0.setX(inset);
        a0.setY(inset);
        a0.setWidth(w);
        a0.setHeight(hMax);

        a1.setX(a0.getX() + a0.getWidth());
        a1.setY(inset);
        a1.setWidth(w);
        a1.setHeight(hMax);

        a2.setX(a1.getX() + a1.getWidth());
        a2.setY(inset);
        // The inner width minus both earlier columns, so the three widths always add up exactly to
        // the inner width.
        a2.setWidth(program.getWidth() - inset * 2 - w * 2);
        a2.setHeight(hMax);
    }

    /**
     * Splits the inner rectangle into three full-width rows, top to bottom in child order; the
     * keep check uses area 2's bottom edge and area 0's right edge.
     */
    private static void layoutThreeRows(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area a0 = (Area) program.getChildAt(0);
        Area a1 = (Area) program.getChildAt(1);
        Area a2 = (Area) program.getChildAt(2);
        if (!forceToEqual
                && a2.getY() + a2.getHeight() + inset == program.getHeight()
                && a0.getX() + a0.getWidth() + inset == program.getWidth()) {
            return;
        }

        int wMax = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        // The last row takes the remainder, so an inner height of 64 gives rows of 21, 21 and 22.
        int h = totalInnerH / 3;

        a0.setX(inset);
        a0.setY(inset);
        a0.setWidth(wMax);
        a0.setHeight(h);

        a1.setX(inset);
        a1.setY(a0.getY() + a0.getHeight());
        a1.setWidth(wMax);
        a1.setHeight(h);

        a2.setX(inset);
        a2.setY(a1.getY() + a1.getHeight());
        a2.setWidth(wMax);
        a2.setHeight(program.getHeight() - inset * 2 - h * 2);
    }

    /**
     * Four full-height columns, left to right. An inner width of 103 gives 25, 25, 25 and 28, with
     * the last column taking the remainder of the division by 4.
     */
    private static void layoutFourColumns(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area a0 = (Area) program.getChildAt(0);
        Area a1 = (Area) program.getChildAt(1);
        Area a2 = (Area) program.getChildAt(2);
        Area a3 = (Area) program.getChildAt(3);
        if (!forceToEqual
                && a0.getY() + a0.getHeight() + inset == program.getHeight()
                && a3.getX() + a3.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int w = totalInnerW / 4;
        int hMax = program.getHeight() - inset * 2;

        a0.setX(inset);
        a0.setY(inset);
        a0.setWidth(w);
        a0.setHeight(hMax);

        a1.setX(a0.getX() + a0.getWidth());
        a1.setY(inset);
        a1.setWidth(w);
        a1.setHeight(hMax);

        a2.setX(a1.getX() + a1.getWidth());
        a2.setY(inset);
        a2.setWidth(w);
        a2.setHeight(hMax);

        a3.setX(a2.getX() + a2.getWidth());
        a3.setY(inset);
        a3.setWidth(program.getWidth() - inset * 2 - w * 3);
        a3.setHeight(hMax);
    }

    /**
     * Four full-width rows, top to bottom, with the bottom row taking the remainder of the
     * division by 4; an inner height of 30 gives 7, 7, 7 and 9.
     */
    private static void layoutFourRows(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area a0 = (Area) program.getChildAt(0);
        Area a1 = (Area) program.getChildAt(1);
        Area a2 = (Area) program.getChildAt(2);
        Area a3 = (Area) program.getChildAt(3);
        if (!forceToEqual
                && a3.getY() + a3.getHeight() + inset == program.getHeight()
                && a0.getX() + a0.getWidth() + inset == program.getWidth()) {
            return;
        }

        int wMax = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        int h = totalInnerH / 4;

        a0.setX(inset);
        a0.setY(inset);
        a0.setWidth(wMax);
        a0.setHeight(h);

        a1.setX(inset);
        a1.setY(a0.getY() + a0.getHeight());
        a1.setWidth(wMax);
        a1.setHeight(h);

        a2.setX(inset);
        a2.setY(a1.getY() + a1.getHeight());
        a2.setWidth(wMax);
        a2.setHeight(h);

        a3.setX(inset);
        a3.setY(a2.getY() + a2.getHeight());
        a3.setWidth(wMax);
        a3.setHeight(program.getHeight() - inset * 2 - h * 3);
    }

    /**
     * A 2x2 grid with child 0 top-left, child 1 top-right, child 2 bottom-left and child 3
     * bottom-right. The right column and bottom row absorb the odd pixel of each halving.
     */
    private static void layoutFourQuadrants(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area c00 = (Area) program.getChildAt(0);
        Area c10 = (Area) program.getChildAt(1);
        Area c01 = (Area) program.getChildAt(2);
        Area c11 = (Area) program.getChildAt(3);
        // The keep check looks at the bottom edge of child 2 and the right edge of child 1.
        if (!forceToEqual
                && c01.getY() + c01.getHeight() + inset == program.getHeight()
                && c10.getX() + c10.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        int w0 = totalInnerW / 2;
        int h0 = totalInnerH / 2;

        c00.setX(inset);
        c00.setY(inset);
        c00.setWidth(w0);
        c00.setHeight(h0);

        c10.setX(c00.getX() + c00.getWidth());
        c10.setY(inset);
        c10.setWidth(program.getWidth() - inset * 2 - w0);
        c10.setHeight(h0);

        c01.setX(inset);
        c01.setY(c10.getY() + c10.getHeight());
        c01.setWidth(w0);
        c01.setHeight(program.getHeight() - inset * 2 - h0);

        // Child 3 copies its x and width from child 1 and its y and height from child 2, so the
        // grid lines stay aligned.
        c11.setX(c10.getX());
        c11.setY(c01.getY());
        c11.setWidth(c10.getWidth());
        c11.setHeight(c01.getHeight());
    }

    // 左上 + 右上 + 底部通栏（底部跨两列）
    private static void layoutThreeQuadrantsBottomWide(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area topLeft = (Area) program.getChildAt(0);
        Area topRight = (Area) program.getChildAt(1);
        Area bottomWide = (Area) program.getChildAt(2);
        // The keep check uses the bottom edge of the full-width child 2 and the right edge of
        // child 1.
        if (!forceToEqual
                && bottomWide.getY() + bottomWide.getHeight() + inset == program.getHeight()
                && topRight.getX() + topRight.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        // With an inner size of 101x51 the top cells are 50 and 51 wide and 25 high, and the
        // bottom bar is 101 wide and 26 high.
        int w0 = totalInnerW / 2;
        int h0 = totalInnerH / 2;

        topLeft.setX(inset);
        topLeft.setY(inset);
        topLeft.setWidth(w0);
        topLeft.setHeight(h0);

        topRight.setX(topLeft.getX() + topLeft.getWidth());
        topRight.setY(inset);
        topRight.setWidth(program.getWidth() - inset * 2 - w0);
        topRight.setHeight(h0);

        bottomWide.setX(inset);
        bottomWide.setY(topRight.getY() + topRight.getHeight());
        bottomWide.setWidth(program.getWidth() - inset * 2);
        bottomWide.setHeight(program.getHeight() - inset * 2 - h0);
    }

    // 上大（跨两列）+ 下面左右
    private static void layoutThreeTopWide(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area topWide = (Area) program.getChildAt(0);
        Area bottomLeft = (Area) program.getChildAt(1);
        Area bottomRight = (Area) program.getChildAt(2);
        // The keep check uses the bottom edge of child 2 and the right edge of the full-width
        // child 0.
        if (!forceToEqual
                && bottomRight.getY() + bottomRight.getHeight() + inset == program.getHeight()
                && topWide.getX() + topWide.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        // The top bar takes half the inner height rounded down, and the two bottom cells split the
        // width, with the right one taking the odd pixel.
        int w0 = totalInnerW / 2;
        int h0 = totalInnerH / 2;

        topWide.setX(inset);
        topWide.setY(inset);
        topWide.setWidth(program.getWidth() - inset * 2);
        topWide.setHeight(h0);

        bottomLeft.setX(inset);
        bottomLeft.setY(topWide.getY() + topWide.getHeight());
        bottomLeft.setWidth(w0);
        bottomLeft.setHeight(program.getHeight() - inset * 2 - h0);

        bottomRight.setX(bottomLeft.getX() + bottomLeft.getWidth());
        bottomRight.setY(bottomLeft.getY());
        bottomRight.setWidth(program.getWidth() - inset * 2 - w0);
        bottomRight.setHeight(bottomLeft.getHeight());
    }

    // 左上 + 左下 + 右侧通高
    private static void layoutThreeLeftWide(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        // Child 1 is the full-height right column, while children 0 and 2 stack in the left half
        // with the lower one taking the odd pixel of height.
        Area leftTop = (Area) program.getChildAt(0);
        Area rightTall = (Area) program.getChildAt(1);
        Area leftBottom = (Area) program.getChildAt(2);
        if (!forceToEqual
                && leftBottom.getY() + leftBottom.getHeight() + inset == program.getHeight()
                && rightTall.getX() + rightTall.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        int w0 = totalInnerW / 2;
        int h0 = totalInnerH / 2;

        leftTop.setX(inset);
        leftTop.setY(inset);
        leftTop.setWidth(w0);
        leftTop.setHeight(h0);

        rightTall.setX(leftTop.getX() + leftTop.getWidth());
        rightTall.setY(inset);
        rightTall.setWidth(program.getWidth() - inset * 2 - w0);
        // The right column spans the full inner height, so the keep check can test its right edge
        // and child 2's bottom edge.
        rightTall.setHeight(program.getHeight() - inset * 2);

        leftBottom.setX(inset);
        leftBottom.setY(leftTop.getY() + leftTop.getHeight());
        leftBottom.setWidth(w0);
        leftBottom.setHeight(program.getHeight() - inset * 2 - h0);
    }

    // 左侧通高 + 右上 + 右下
    private static void layoutThreeLeftColumn(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        // Child 0 is the full-height left column, and children 1 and 2 stack in the right half
        // with the lower one taking the odd pixel of height.
        Area leftTall = (Area) program.getChildAt(0);
        Area rightTop = (Area) program.getChildAt(1);
        Area rightBottom = (Area) program.getChildAt(2);
        if (!forceToEqual
                && leftTall.getY() + leftTall.getHeight() + inset == program.getHeight()
                && rightTop.getX() + rightTop.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        int w0 = totalInnerW / 2;
        int h0 = totalInnerH / 2;

        leftTall.setX(inset);
        leftTall.setY(inset);
        leftTall.setWidth(w0);
        leftTall.setHeight(program.getHeight() - inset * 2);

        rightTop.setX(leftTall.getX() + leftTall.getWidth());
        rightTop.setY(inset);
        rightTop.setWidth(program.getWidth() - inset * 2 - w0);
        rightTop.setHeight(h0);

        rightBottom.setX(rightTop.getX());
        rightBottom.setY(rightTop.getY() + rightTop.getHeight());
        rightBottom.setWidth(rightTop.getWidth());
        rightBottom.setHeight(program.getHeight() - inset * 2 - h0);
    }

    // 上方两行通栏 + 底部左右两格
    private static void layoutFourBottomSplit(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area top0 = (Area) program.getChildAt(0);
        Area top1 = (Area) program.getChildAt(1);
        Area bottom0 = (Area) program.getChildAt(2);
        Area bottom1 = (Area) program.getChildAt(3);
        // The keep check uses the bottom edge of child 2 and the right edge of child 3.
        if (!forceToEqual
                && bottom0.getY() + bottom0.getHeight() + inset == program.getHeight()
                && bottom1.getX() + bottom1.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        int w0 = totalInnerW / 2;
        // Each full-width bar gets a quarter of the inner height, raised to at least 8. An inner
        // height of 100 gives bars of 25 and bottom cells 50 high, while an inner height of 20
        // gives bars of 8 and bottom cells of 4.
        int h0 = totalInnerH / 4;
        if (h0 < 8) {
            h0 = 8;
        }

        top0.setX(inset);
        top0.setY(inset);
        top0.setWidth(program.getWidth() - inset * 2);
        top0.setHeight(h0);

        top1.setX(inset);
        top1.setY(top0.getY() + top0.getHeight());
        top1.setWidth(top0.getWidth());
        top1.setHeight(h0);

        bottom0.setX(inset);
        bottom0.setY(top1.getY() + top1.getHeight());
        bottom0.setWidth(w0);
        // The bottom cells take whatever height the two bars leave, so any raised minimum comes
        // out of them.
        bottom0.setHeight(program.getHeight() - inset * 2 - h0 * 2);

        bottom1.setX(bottom0.getX() + bottom0.getWidth());
        bottom1.setY(bottom0.getY());
        bottom1.setWidth(program.getWidth() - inset * 2 - w0);
        bottom1.setHeight(bottom0.getHeight());
    }

    // 上方左右两格 + 下方两行通栏
    private static void layoutFourLeftWide(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        // Children 0 and 1 are the upper left and right cells sharing the height left over by the
        // bars, and children 2 and 3 are full-width bars of height h0 below them.
        Area leftTop = (Area) program.getChildAt(0);
        Area rightTall = (Area) program.getChildAt(1);
        Area leftBottom = (Area) program.getChildAt(2);
        Area leftBottom2 = (Area) program.getChildAt(3);
        if (!forceToEqual
                && leftBottom2.getY() + leftBottom2.getHeight() + inset == program.getHeight()
                && rightTall.getX() + rightTall.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        int w0 = totalInnerW / 2;
        int h0 = totalInnerH / 4;
        if (h0 < 8) {
            h0 = 8;
        }

        leftTop.setX(inset);
        leftTop.setY(inset);
        leftTop.setWidth(w0);
        // The upper cells get the inner height minus both bars, so an inner height of 40 gives
        // bars of 10 and upper cells 20 high.
        leftTop.setHeight(program.getHeight() - inset * 2 - h0 * 2);

        rightTall.setX(leftTop.getX() + leftTop.getWidth());
        rightTall.setY(inset);
        rightTall.setWidth(program.getWidth() - inset * 2 - w0);
        rightTall.setHeight(leftTop.getHeight());

        leftBottom.setX(inset);
        leftBottom.setY(leftTop.getY() + leftTop.getHeight());
        leftBottom.setWidth(program.getWidth() - inset * 2);
        leftBottom.setHeight(h0);

        leftBottom2.setX(inset);
        leftBottom2.setY(leftBottom.getY() + leftBottom.getHeight());
        leftBottom2.setWidth(leftBottom.getWidth());
        leftBottom2.setHeight(h0);
    }

    // 顶部通栏 + 中间左右两格 + 底部通栏
    private static void layoutFourTopBottom(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        Area top = (Area) program.getChildAt(0);
        Area midLeft = (Area) program.getChildAt(1);
        Area midRight = (Area) program.getChildAt(2);
        Area bottom = (Area) program.getChildAt(3);
        if (!forceToEqual
                && bottom.getY() + bottom.getHeight() + inset == program.getHeight()
                && midRight.getX() + midRight.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        int w0 = totalInnerW / 2;
        // The top and bottom bars each get a quarter of the inner height, at least 8, and the
        // middle pair takes the rest; an inner height of 64 gives 16, 32 and 16.
        int h0 = totalInnerH / 4;
        if (h0 < 8) {
            h0 = 8;
        }

        top.setX(inset);
        top.setY(inset);
        top.setWidth(program.getWidth() - inset * 2);
        top.setHeight(h0);

        midLeft.setX(inset);
        midLeft.setY(top.getY() + top.getHeight());
        midLeft.setWidth(w0);
        midLeft.setHeight(program.getHeight() - inset * 2 - h0 * 2);

        midRight.setX(midLeft.getX() + midLeft.getWidth());
        midRight.setY(midLeft.getY());
        midRight.setWidth(program.getWidth() - inset * 2 - w0);
        midRight.setHeight(midLeft.getHeight());

        bottom.setX(inset);
        // The bottom bar is placed from the middle row's bottom edge, so it ends exactly at the
        // inner bottom.
        bottom.setY(midLeft.getY() + midLeft.getHeight());
        bottom.setWidth(top.getWidth());
        bottom.setHeight(h0);
    }

    // 左侧上下两格 + 右侧两窄列
    private static void layoutFourLeftTopWide(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        // Children 1 and 2 are narrow full-height columns on the right, and children 0 and 3 stack
        // in the wider left part.
        Area leftTop = (Area) program.getChildAt(0);
        Area midTall = (Area) program.getChildAt(1);
        Area rightTall = (Area) program.getChildAt(2);
        Area leftBottom = (Area) program.getChildAt(3);
        // The keep check uses the bottom edge of child 3 and the right edge of child 2.
        if (!forceToEqual
                && leftBottom.getY() + leftBottom.getHeight() + inset == program.getHeight()
                && rightTall.getX() + rightTall.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        // Each narrow column gets a quarter of the inner width, at least 8, and the left pair gets
        // the rest; an inner width of 100 gives a left width of 50 and columns of 25.
        int w0 = totalInnerW / 4;
        if (w0 < 8) {
            w0 = 8;
        }
        int h0 = totalInnerH / 2;

        leftTop.setX(inset);
        leftTop.setY(inset);
        leftTop.setWidth(program.getWidth() - w0 * 2 - inset * 2);
        leftTop.setHeight(h0);

        midTall.setX(leftTop.getX() + leftTop.getWidth());
        midTall.setY(inset);
        midTall.setWidth(w0);
        midTall.setHeight(program.getHeight() - inset * 2);

        rightTall.setX(midTall.getX() + midTall.getWidth());
        rightTall.setY(inset);
        rightTall.setWidth(w0);
        rightTall.setHeight(midTall.getHeight());

        leftBottom.setX(inset);
        leftBottom.setY(leftTop.getY() + leftTop.getHeight());
        leftBottom.setWidth(leftTop.getWidth());
        leftBottom.setHeight(program.getHeight() - inset * 2 - h0);
    }

    // 左右两窄列 + 中间上下两格
    private static void layoutFourLeftRightBottom(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        // Children 0 and 2 are narrow full-height columns at the left and right edges, and
        // children 1 and 3 stack in the middle between them.
        Area leftTop = (Area) program.getChildAt(0);
        Area midTop = (Area) program.getChildAt(1);
        Area rightTop = (Area) program.getChildAt(2);
        Area leftBottom = (Area) program.getChildAt(3);
        if (!forceToEqual
                && leftBottom.getY() + leftBottom.getHeight() + inset == program.getHeight()
                && rightTop.getX() + rightTop.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        int w0 = totalInnerW / 4;
        if (w0 < 8) {
            w0 = 8;
        }
        int h0 = totalInnerH / 2;

        leftTop.setX(inset);
        leftTop.setY(inset);
        leftTop.setWidth(w0);
        leftTop.setHeight(program.getHeight() - inset * 2);

        midTop.setX(leftTop.getX() + leftTop.getWidth());
        midTop.setY(inset);
        // The middle width is the inner width minus both narrow columns, so an inner width of 30
        // raises the quarter from 7 to 8 and leaves 14 for the middle.
        midTop.setWidth(program.getWidth() - inset * 2 - w0 * 2);
        midTop.setHeight(h0);

        rightTop.setX(midTop.getX() + midTop.getWidth());
        rightTop.setY(inset);
        rightTop.setWidth(w0);
        rightTop.setHeight(leftTop.getHeight());

        leftBottom.setX(midTop.getX());
        leftBottom.setY(midTop.getY() + midTop.getHeight());
        leftBottom.setWidth(midTop.getWidth());
        leftBottom.setHeight(program.getHeight() - inset * 2 - h0);
    }

    // 左侧两窄列 + 右侧上下两格
    private static void layoutFourCenterColumn(Program program, boolean forceToEqual) {
        int inset = program.isBorderEnable() ? program.getBorderSize() : 0;
        // Children 0 and 1 are two narrow full-height columns on the left, and children 2 and 3
        // stack in the remaining width on the right, with the lower one taking the odd pixel of
        // height.
        Area leftTop = (Area) program.getChildAt(0);
        Area midTop = (Area) program.getChildAt(1);
        Area rightTop = (Area) program.getChildAt(2);
        Area midBottom = (Area) program.getChildAt(3);
        if (!forceToEqual
                && midBottom.getY() + midBottom.getHeight() + inset == program.getHeight()
                && rightTop.getX() + rightTop.getWidth() + inset == program.getWidth()) {
            return;
        }

        int totalInnerW = program.getWidth() - inset * 2;
        int totalInnerH = program.getHeight() - inset * 2;
        int w0 = totalInnerW / 4;
        if (w0 < 8) {
            w0 = 8;
        }
        int h0 = totalInnerH / 2;

        leftTop.setX(inset);
        leftTop.setY(inset);
        leftTop.setWidth(w0);
        leftTop.setHeight(program.getHeight() - inset * 2);

        midTop.setX(leftTop.getX() + leftTop.getWidth());
        midTop.setY(inset);
        midTop.setWidth(w0);
        midTop.setHeight(leftTop.getHeight());

        rightTop.setX(midTop.getX() + midTop.getWidth());
        rightTop.setY(inset);
        // An inner width of 101 gives narrow columns of 25 each and a right pair 51 wide.
        rightTop.setWidth(program.getWidth() - inset * 2 - w0 * 2);
        rightTop.setHeight(h0);

        midBottom.setX(rightTop.getX());
        midBottom.setY(rightTop.getY() + rightTop.getHeight());
        midBottom.setWidth(rightTop.getWidth());
        midBottom.setHeight(program.getHeight() - inset * 2 - h0);
    }
}
