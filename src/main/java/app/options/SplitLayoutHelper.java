/*
 * Maps the number of child areas in a program to a split mode, and lists the partition layouts a
 * screen of a given size can offer for that mode. The two apply methods set splitMode and reset
 * diySplitType, one for the single-colour model and one for the full-colour model. The
 * partition-type methods subtract the border from both sides, and buildPartitionAreaTypes then
 * picks layout indexes from the inner height and width. getSplitIconId turns a mode and an index
 * into a drawable from one of three tables.
 */
package app.options;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.PartitionAreaTypeModel;
import cn.fenvinor.singlecolor.model.Program;

import java.util.ArrayList;
import java.util.List;

public class SplitLayoutHelper {
    /**
     * 2分屏布局ID
     */
    private static final int[] splitModeOneIds = new int[]{
            R.drawable.android_ic_8ps_2,
            R.drawable.android_ic_8ps_8,
    };

    /**
     * 3分屏布局ID
     */
    private static final int[] splitModeTwoIds = new int[]{
            R.drawable.android_ic_ps_10, /*8*8*/
            R.drawable.android_ic_ps_12, /*8+8+16*/
            R.drawable.android_ic_ps_14, /*16*16*/
            R.drawable.android_ic_ps_11, /*竖8+8*16*/
            R.drawable.android_ic_ps_9, /*横8+8*16*/
            R.drawable.android_ic_ps_13, /*竖16+8*8*/
    };

    /**
     * 4分屏布局ID
     */
    private static final int[] splitModeThreeIds = new int[]{
            R.drawable.ic_8ps_16, /* 8 + 8 + 8 + 8*/
            R.drawable.ic_8ps_19, /*8 + 8 + 16*/
            R.drawable.ic_8ps_22, /*8 + 16 + 8*/
            R.drawable.ic_8ps_17, /* 8 + 8 + 16*/
            R.drawable.ic_8ps_15, /* 8 + 8 + 32*/
            R.drawable.ic_8ps_21, /*8 + 8 + 8 + 16*/
            R.drawable.ic_8ps_20, /*8 + 8 + 16 + 8*/
            R.drawable.ic_8ps_14, /* 16 + 16*/
            R.drawable.ic_8ps_18, /*16 + 16 */
    };

    /**
     * 单双色分屏模式
     */
    public static void applySingleColorSplitMode(Program program) {
        // Child counts 1 to 4 map to split modes 0 to 3. Any other count, such as 0 or 5, leaves
        // splitMode and diySplitType unchanged. Only the multi-area modes reset diySplitType to 0.
        final int childCount = program.childCount();
        if (childCount == 1) {
            program.splitMode = 0;
        } else if (childCount == 2) {
            program.splitMode = 1;
            program.diySplitType = 0;
        } else if (childCount == 3) {
            program.splitMode = 2;
            program.diySplitType = 0;
        } else if (childCount == 4) {
            program.splitMode = 3;
            program.diySplitType = 0;
        }
    }

    /**
     * 三基色分屏模式
     */
    public static void applyFullColorSplitMode(com.galtedex.fullcolorprogram.model.Program program) {
        // Same mapping as the single-colour version, written through the full-colour model's
        // setters.
        final int childCount = program.getChildCount();
        if (childCount == 1) {
            program.setSplitMode(0);
        } else if (childCount == 2) {
            program.setSplitMode(1);
            program.setDiySplitType(0);
        } else if (childCount == 3) {
            program.setSplitMode(2);
            program.setDiySplitType(0);
        } else if (childCount == 4) {
            program.setSplitMode(3);
            program.setDiySplitType(0);
        }
    }

    /**
     * 获取相应分屏布局图标
     */
    public static int getSplitIconId(int splitMode, int resType) {
        // Modes 1 and 2 pick the two-area and three-area tables, and every other mode, 0 included,
        // uses the four-area table. resType must be in range for the chosen table (0–1, 0–5 or
        // 0–8), or the array access throws.
        if (splitMode == 1) {
            return splitModeOneIds[resType];
        } else if (splitMode == 2) {
            return splitModeTwoIds[resType];
        } else {
            return splitModeThreeIds[resType];
        }
    }

    public static List<PartitionAreaTypeModel> getSingleColorPartitionTypes(Program program, boolean addCustomBorder) {
        // The border is subtracted from both sides without any enabled check. For example, 64x32
        // with border 2 gives 60x28.
        int width = program.width - program.getBorderSize() * 2;
        int height = program.height - program.getBorderSize() * 2;
        int splitMode = program.splitMode;
        // With addCustomBorder the mode passed on is one higher, so a program in mode 2 gets the
        // four-area layouts.
        return buildPartitionAreaTypes(width, height, addCustomBorder ? splitMode + 1 : splitMode);
    }

    public static List<PartitionAreaTypeModel> getFullColorPartitionTypes(com.galtedex.fullcolorprogram.model.Program program, boolean addCustomBorder) {
        // The border counts only when it is enabled. 64x32 with border 2 gives 60x28, or stays
        // 64x32 when the border is disabled.
        final int borderW = program.isBorderEnable() ? program.getBorderSize() : 0;
        int width = program.getWidth() - borderW * 2;
        int height = program.getHeight() - borderW * 2;
        int splitMode = program.getSplitMode();
        return buildPartitionAreaTypes(width, height, addCustomBorder ? splitMode + 1 : splitMode);
    }

    private static PartitionAreaTypeModel createPartitionAreaType(int splitMode, int partitionAreaType) {
        PartitionAreaTypeModel model = new PartitionAreaTypeModel();
        model.setSplitMode(splitMode);
        model.setPartitionAreaType(partitionAreaType);
        return model;
    }

    private static List<PartitionAreaTypeModel> buildPartitionAreaTypes(int width, int height, int splitMode) {
        // Modes other than 1, 2 and 3 add nothing, so the list comes back empty. Each entry's type
        // is an index into the icon table that getSplitIconId picks for the same mode.
        List<PartitionAreaTypeModel> typeModels = new ArrayList<>();
        // Under 16 rows only the first two-area layout exists, so modes 2 and 3 return an empty
        // list.
        if (height < 16) {//只有一种1行8个点配置
            if (splitMode == 1) {
                typeModels.add(createPartitionAreaType(1, 0));
            }
        } else if (splitMode == 1) {
            for (int i = 0; i < splitModeOneIds.length; i++) {
                typeModels.add(createPartitionAreaType(splitMode, i));
            }
        } else if (height < 24) {  //按照2行8配置
            // At this height, mode 2 never offers index 1, and index 0 needs a width of at least
            // 24.
            if (splitMode == 2) {
                if (width >= 24) {
                    typeModels.add(createPartitionAreaType(splitMode, 0));//竖三分屏
                }
                for (int i = 2; i < splitModeTwoIds.length; i++) {
                    typeModels.add(createPartitionAreaType(splitMode, i));
                }
            } else if (splitMode == 3) {
                if (width >= 24) {
                    if (width >= 32) {
                        typeModels.add(createPartitionAreaType(splitMode, 0));//竖四分屏
                    }
                    typeModels.add(createPartitionAreaType(splitMode, 2));
                    typeModels.add(createPartitionAreaType(splitMode, 3));
                    typeModels.add(createPartitionAreaType(splitMode, 4));
                    typeModels.add(createPartitionAreaType(splitMode, 5));
                } else {
                    typeModels.add(createPartitionAreaType(splitMode, 2));
                }
            }
        } else if (height < 32) {  //按照3行8配置
            if (splitMode == 2) {
                if (width >= 24) {
                    typeModels.add(createPartitionAreaType(splitMode, 0));//竖三分屏
                }
                for (int i = 1; i < splitModeTwoIds.length; i++) {
                    typeModels.add(createPartitionAreaType(splitMode, i));
                }
            } else if (splitMode == 3) {
                if (width >= 24) {
                    if (width >= 32) {
                        typeModels.add(createPartitionAreaType(splitMode, 0));//竖四分屏
                    }
                    for (int i = 2; i < splitModeThreeIds.length; i++) {
                        typeModels.add(createPartitionAreaType(splitMode, i));
                    }
                } else {
                    typeModels.add(createPartitionAreaType(splitMode, 2));
                    typeModels.add(createPartitionAreaType(splitMode, 6));
                    typeModels.add(createPartitionAreaType(splitMode, 7));
                    typeModels.add(createPartitionAreaType(splitMode, 8));
                }
            }
        } else {//按照4行8配置，四行拓扑
            if (splitMode == 2) {
                if (width >= 24) {
                    typeModels.add(createPartitionAreaType(splitMode, 0));//竖三分屏
                }
                for (int i = 1; i < splitModeTwoIds.length; i++) {
                    typeModels.add(createPartitionAreaType(splitMode, i));
                }
            } else if (splitMode == 3) {
                if (width >= 24) {
                    if (width >= 32) {
                        typeModels.add(createPartitionAreaType(splitMode, 0));//竖四分屏
                    }
                    for (int i = 1; i < splitModeThreeIds.length; i++) {
                        typeModels.add(createPartitionAreaType(splitMode, i));
                    }
                } else {
                    typeModels.add(createPartitionAreaType(splitMode, 1));
                    typeModels.add(createPartitionAreaType(splitMode, 2));
                    typeModels.add(createPartitionAreaType(splitMode, 6));
                    typeModels.add(createPartitionAreaType(splitMode, 7));
                    typeModels.add(createPartitionAreaType(splitMode, 8));
                }
            }
        }
        return typeModels;
    }
}
