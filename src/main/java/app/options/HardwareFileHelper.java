/*
 * Turns the hardware setting files known to the HardwareSetFileUtils singleton into lists for a
 * file chooser, either as plain files or as RecyclerView row models. Each file method first calls
 * ensureLoaded, then asks getFileList for user files (false) or local files (true). filterType
 * decides which of the two groups is read. With filterType 2, local files are narrowed to the
 * current type, and a plain full-colour type accepts any group name that starts with a full-colour
 * prefix. Row models record name, extra info, both paths, id, index within the group, group size,
 * and whether the file is the current one.
 */
package app.options;

import android.content.Context;

import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.HardwareScanMoreModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;

import app.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 硬件屏幕文件助手
 */
public class HardwareFileHelper {
    /**
     * Builds one LOCAL row for every local hardware file, with no type filter and no user files.
     * isFpga is passed as false, and every row starts unselected. No local files gives an empty
     * list.
     */
    public static List<RecyclerViewDataModel> getFiles(Context context) {
        List<RecyclerViewDataModel> modelList = new ArrayList<>();
        HardwareSetFileUtils fileUtils = HardwareSetFileUtils.getInstance();
        // Loading and listing both use non-FPGA mode, matching the false passed to getFileList
        // below.
        fileUtils.ensureLoaded(context, false);

        //扫描本地文件
        List<HardwareSetFile> localFiles = fileUtils.getFileList(context, true, false);
        int sizeLocal = localFiles.size();
        for (int i = 0; i < sizeLocal; i++) {
            HardwareSetFile setFile = localFiles.get(i);
            HardwareScanMoreModel headerModel = new HardwareScanMoreModel();

            // Index and size place the row inside the local group. For example, the third of five
            // files gets index 2 and size 5.
            headerModel.setGroupSize(sizeLocal);
            headerModel.setIndexOfGroup(i);
            headerModel.setFileName(setFile.getTag());
            headerModel.setExtraInfo(setFile.getExtra());

            headerModel.setFileFPGAPath(setFile.getFileFPGAPath());
            headerModel.setFileNoFPGAPath(setFile.getFileNoFPGAPath());

            headerModel.setFileId(setFile.getFileId());
            headerModel.setFileIndex(setFile.getFileIndex());
            headerModel.setSelectedState(false);

            headerModel.setType(HardwareScanMoreModel.Type.LOCAL);
            headerModel.setItemType(ItemType.HARDWARE_SCAN_LOCAL);

            modelList.add(headerModel);
        }
        return modelList;
    }

    /**
     * Returns files, not rows, in the order getScanFiles would list them. User files come first,
     * then local files. filterType 1 gives user files only. filterType 2 gives local files only,
     * and those must match curType. Any other value gives all user files, then all local files.
     * curType must be non-null unless filterType is 1.
     */
    public static List<HardwareSetFile> getFiles(Context context, String curType, int filterType, boolean isFpga) {
        List<HardwareSetFile> fileList = new ArrayList<>();

        HardwareSetFileUtils fileUtils = HardwareSetFileUtils.getInstance();
        fileUtils.ensureLoaded(context, isFpga);

        if (filterType != 2) {
            fileList.addAll(fileUtils.getFileList(context, false, isFpga));
        }

        if (filterType != 1) {
            List<HardwareSetFile> localFiles = fileUtils.getFileList(context, true, isFpga);
            // Full-colour types match by prefix, so they also accept the scan variants such as
            // "Full Color(4S)" from getGroupNames. Any other type must equal the Chinese or the
            // English group name exactly.
            boolean isFullColorGroup = curType.equals("三基色") || curType.equals("Full Color");
            for (int i = 0; i < localFiles.size(); i++) {
                HardwareSetFile setFile = localFiles.get(i);
                if (filterType == 2) {
                    if (isFullColorGroup) {
                        if (!setFile.getGroupName().startsWith("三基色") && !setFile.getGroupName().startsWith("Full Color")) {
                            continue;
                        }
                    } else if (!setFile.getGroupName().equals(curType) && !setFile.getEnGroupName().equals(curType)) {
                        continue;
                    }
                }

                fileList.add(setFile);
            }
        }
        return fileList;
    }


    /**
     * Builds the filter labels in Chinese or English. The list starts with All, then Custom only
     * when includeCustom is true, then single colour, plain full colour, the nine full-colour scan
     * variants from 1S to 32S, and finally QL and HJ, which read the same in both languages. That
     * gives 14 entries, or 15 with Custom.
     */
    public static List<String> getGroupNames(boolean includeCustom, boolean isChinese) {
        List<String> modeNames = new ArrayList<>();
        modeNames.add(isChinese ? "全部" : "All");
        if (includeCustom) {
            modeNames.add(isChinese ? "自定义" : "Custom");
        }
        modeNames.add(isChinese ? "单双色" : "Single Color");
        modeNames.add(isChinese ? "三基色" : "Full Color");
        modeNames.add(isChinese ? "三基色(1S)" : "Full Color(1S)");
        modeNames.add(isChinese ? "三基色(2S)" : "Full Color(2S)");
        modeNames.add(isChinese ? "三基色(3S)" : "Full Color(3S)");
        modeNames.add(isChinese ? "三基色(4S)" : "Full Color(4S)");
        modeNames.add(isChinese ? "三基色(5S)" : "Full Color(5S)");
        modeNames.add(isChinese ? "三基色(6S)" : "Full Color(6S)");
        modeNames.add(isChinese ? "三基色(8S)" : "Full Color(8S)");
        modeNames.add(isChinese ? "三基色(16S)" : "Full Color(16S)");
        modeNames.add(isChinese ? "三基色(32S)" : "Full Color(32S)");
        modeNames.add("QL");
        modeNames.add("HJ");
        return modeNames;
    }

    /**
     * Prefixes of full-colour group names in both languages. Matching with startsWith lets a plain
     * full-colour type accept every scan variant, such as Full Color(8S).
     */
    private static final String SPLIT_FULL_COLOR = "三基色";
    private static final String SPLIT_FULL_COLOR_EN = "Full Color";

    /**
     * @param curFileId 当前硬件文件Id
     * @param curType   当前硬件文件类型
     * @param filterType 过滤类型
     * @param isFpga 是否 FPGA 文件
     */
    public static List<RecyclerViewDataModel> getScanFiles(Context context, String curFileId, String curType, int filterType, boolean isFpga) {
        // Rows come in two blocks: USER rows first, then LOCAL rows. filterType 1 builds only the
        // USER block, 2 only the LOCAL block, and any other value builds both. curType must be
        // non-null unless filterType is 1.
        List<RecyclerViewDataModel> modelList = new ArrayList<>();
        HardwareSetFileUtils fileUtils = HardwareSetFileUtils.getInstance();
        fileUtils.ensureLoaded(context, isFpga);
        //查找用户文件夹
        if (filterType != 2) {
            List<HardwareSetFile> filesTemp = fileUtils.getFileList(context, false, isFpga);
            //存在用户文件
            if (!EmptyUtils.isEmpty(filesTemp)) {
                for (int i = 0; i < filesTemp.size(); i++) {
                    HardwareSetFile setFile = filesTemp.get(i);
                    HardwareScanMoreModel headerModel = new HardwareScanMoreModel();

                    headerModel.setGroupSize(filesTemp.size());
                    headerModel.setIndexOfGroup(i);
                    headerModel.setFileName(setFile.getTag());
                    headerModel.setExtraInfo(setFile.getExtra());

                    headerModel.setFileFPGAPath(setFile.getFileFPGAPath());
                    headerModel.setFileNoFPGAPath(setFile.getFileNoFPGAPath());

                    headerModel.setFileId(setFile.getFileId());
                    headerModel.setFileIndex(setFile.getFileIndex());
                    // Selected only when the file's id equals curFileId. equals is called on
                    // curFileId, so a null curFileId throws as soon as any row is built.
                    headerModel.setSelectedState(curFileId.equals(setFile.getFileId()));

                    headerModel.setType(HardwareScanMoreModel.Type.USER);
                    headerModel.setItemType(ItemType.HARDWARE_SCAN_USER);

                    modelList.add(headerModel);
                }
            }
        }

        if (filterType != 1) {
            //扫描本地文件
            List<HardwareSetFile> localFiles = fileUtils.getFileList(context, true, isFpga);
            // Uses the same prefix rule as getFiles, so the two methods keep agreeing on
            // which local files a full-colour type accepts.
            boolean isFullColor = curType.equals(SPLIT_FULL_COLOR) || curType.equals(SPLIT_FULL_COLOR_EN);
            for (int i = 0; i < localFiles.size(); i++) {
                HardwareSetFile setFile = localFiles.get(i);

                // Only filterType 2 narrows the local files; for any other value, every local file
                // gets a row.
                if (filterType == 2) {
                    if (isFullColor) {//如果是三基色程序
                        if (!setFile.getGroupName().startsWith(SPLIT_FULL_COLOR) && !setFile.getGroupName().startsWith(SPLIT_FULL_COLOR_EN))
                            continue;
                    } else {//其他程序
                        if (!setFile.getGroupName().equals(curType) && !setFile.getEnGroupName().equals(curType)) {
                            continue;
                        }
                    }
                }

                HardwareScanMoreModel headerModel = new HardwareScanMoreModel();

                // Index and size refer to the whole local list, not the filtered one. With ten
                // local files where only index 7 matches, that one row has index 7 and size 10.
                headerModel.setGroupSize(localFiles.size());
                headerModel.setIndexOfGroup(i);
                headerModel.setFileName(setFile.getTag());
                headerModel.setExtraInfo(setFile.getExtra());

                headerModel.setFileFPGAPath(setFile.getFileFPGAPath());
                headerModel.setFileNoFPGAPath(setFile.getFileNoFPGAPath());

                headerModel.setFileId(setFile.getFileId());
                headerModel.setFileIndex(setFile.getFileIndex());
                headerModel.setSelectedState(curFileId.equals(setFile.getFileId()));

                headerModel.setType(HardwareScanMoreModel.Type.LOCAL);
                headerModel.setItemType(ItemType.HARDWARE_SCAN_LOCAL);

                modelList.add(headerModel);
            }
        }

        return modelList;
    }
}
