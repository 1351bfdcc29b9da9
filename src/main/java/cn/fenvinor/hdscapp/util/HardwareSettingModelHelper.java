/*
 * Builds the flat row list for the hardware scan settings screen, with section headers followed by
 * their items in a fixed order. File lists come from HardwareSetFileUtils once it is loaded for
 * the given FPGA flag. The common list supplies the COMMON rows first and later the LOCAL rows
 * under the "more" header. The user list fills an optional section between them. Each item copies
 * the file's tag, extra info, both paths, id and index, records its position within its own group
 * and is marked selected when its id equals the given filename.
 */
package cn.fenvinor.hdscapp.util;

import android.content.Context;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.HardwareScanMoreModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;

import app.options.HardwareSetFileUtils;
import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;

import java.util.ArrayList;
import java.util.List;

public class HardwareSettingModelHelper {

    /**
     * Rows come out as: common header, COMMON items, optional user header with user items, then
     * the more header with LOCAL items.
     */
    public static List<RecyclerViewDataModel> getHardwareScanPageListDatas(final Context context, String filename, boolean isFpga) {
        List<RecyclerViewDataModel> datas = new ArrayList<RecyclerViewDataModel>();

        // Init runs first with the same isFpga, before either file list is read.
        HardwareSetFileUtils.getInstance().ensureLoaded(context, isFpga);

        // The common header is added even when the list holds no COMMON entries, so it can stand
        // alone.
        SectionModel sectionHeaderCommonFile = new SectionModel();
        sectionHeaderCommonFile.setSectionName(HDApplication.getApp().getString(R.string.common_scan));
        sectionHeaderCommonFile.setItemType(ItemType.SECTION);
        datas.add(sectionHeaderCommonFile);


        //获取普通文件和常见文件

        List<HardwareSetFile> commonFileList = HardwareSetFileUtils.getInstance().getFileList(context, true, isFpga);
        // Example: for types [COMMON, LOCAL, COMMON, LOCAL, LOCAL], commonCount is 2 with indexes
        // 0 and 1, and localCount is 3 with indexes 0, 1 and 2.
        int commonCount = countOfType(commonFileList, HardwareSetFile.Type.COMMON);
        int commonIndex = 0;
        for(int j = 0; j < commonFileList.size(); ++j){
            HardwareSetFile commonFile = commonFileList.get(j);
            if (commonFile.getFromType() == HardwareSetFile.Type.COMMON){//普通文件

                HardwareScanMoreModel commonItemModel = new HardwareScanMoreModel();
                // Group size and index refer only to the COMMON items of the list.
                commonItemModel.setGroupSize(commonCount);
                commonItemModel.setIndexOfGroup(commonIndex++);

                commonItemModel.setFileName(commonFile.getTag());
                commonItemModel.setExtraInfo(commonFile.getExtra());
                commonItemModel.setFileFPGAPath(commonFile.getFileFPGAPath());
                commonItemModel.setFileNoFPGAPath(commonFile.getFileNoFPGAPath());
                commonItemModel.setFileId(commonFile.getFileId());
                // Selection next calls equals on filename, so a null filename throws; items are
                // selected only by id, so several can be selected if ids repeat.
                commonItemModel.setFileIndex(commonFile.getFileIndex());

                //获取是否选中

                commonItemModel.setSelectedState(filename.equals(commonFile.getFileId()));

                commonItemModel.setType(HardwareScanMoreModel.Type.COMMON);
                commonItemModel.setItemType(ItemType.HARDWARE_SCAN_COMMON);

                datas.add(commonItemModel);
            }
        }

        //获取用户文件

        List<HardwareSetFile> userFileList = HardwareSetFileUtils.getInstance().getFileList(context,false, isFpga);
        // The user header appears only when at least one user file exists, unlike the other two
        // headers.
        if (EmptyUtils.isEmpty(userFileList) == false) {
            SectionModel sectionHeaderUserFile = new SectionModel();
            sectionHeaderUserFile.setSectionName(HDApplication.getApp().getString(R.string.i_create_it));
            sectionHeaderUserFile.setItemType(ItemType.SECTION);
            datas.add(sectionHeaderUserFile);

            for(int j = 0; j < userFileList.size(); ++j){
                HardwareSetFile userFile = userFileList.get(j);

                HardwareScanMoreModel usrItemModel = new HardwareScanMoreModel();
                // No type filter applies here, so the full list size is the group size and the
                // loop index is the position.
                usrItemModel.setGroupSize(userFileList.size());
                usrItemModel.setIndexOfGroup(j);

                usrItemModel.setFileName(userFile.getTag());
                usrItemModel.setExtraInfo(userFile.getExtra());
                usrItemModel.setFileFPGAPath(userFile.getFileFPGAPath());
                usrItemModel.setFileNoFPGAPath(userFile.getFileNoFPGAPath());
                usrItemModel.setFileId(userFile.getFileId());
                usrItemModel.setFileIndex(userFile.getFileIndex());

                //获取是否选中
                usrItemModel.setSelectedState(filename.equals(userFile.getFileId()));

                usrItemModel.setType(HardwareScanMoreModel.Type.USER);
                usrItemModel.setItemType(ItemType.HARDWARE_SCAN_USER);

                datas.add(usrItemModel);
            }
        }

        //获取本地文件
        SectionModel sectionHeaderLocalFile = new SectionModel();
        // This section reads the LOCAL entries of the common list fetched earlier; the user list
        // plays no part.
        sectionHeaderLocalFile.setSectionName(HDApplication.getApp().getString(R.string.more));
        sectionHeaderLocalFile.setItemType(ItemType.SECTION);
        datas.add(sectionHeaderLocalFile);

        // Entries that are neither COMMON nor LOCAL are skipped by both loops and appear nowhere.
        int localCount = countOfType(commonFileList, HardwareSetFile.Type.LOCAL);
        int localIndex = 0;
        for(int j = 0; j < commonFileList.size(); ++j){
            HardwareSetFile localFile = commonFileList.get(j);
            if (localFile.getFromType() == HardwareSetFile.Type.LOCAL){//本地文件

                HardwareScanMoreModel localItemModel = new HardwareScanMoreModel();
                // As above, group size and index refer only to the LOCAL items of the list.
                localItemModel.setGroupSize(localCount);
                localItemModel.setIndexOfGroup(localIndex++);

                localItemModel.setFileName(localFile.getTag());
                localItemModel.setExtraInfo(localFile.getExtra());
                localItemModel.setFileFPGAPath(localFile.getFileFPGAPath());
                localItemModel.setFileNoFPGAPath(localFile.getFileNoFPGAPath());
                localItemModel.setFileId(localFile.getFileId());
                localItemModel.setFileIndex(localFile.getFileIndex());

                //获取是否选中
                localItemModel.setSelectedState(filename.equals(localFile.getFileId()));

                localItemModel.setType(HardwareScanMoreModel.Type.LOCAL);
                localItemModel.setItemType(ItemType.HARDWARE_SCAN_LOCAL);

                datas.add(localItemModel);
            }
        }

        return datas;
    }

    /**
     * Counts entries whose source type matches, so group sizes agree with the indexes assigned in
     * the filtered loops.
     */
    private static int countOfType(List<HardwareSetFile> files, HardwareSetFile.Type type) {
        int count = 0;
        for (HardwareSetFile file : files) {
            if (file.getFromType() == type) {
                count++;
            }
        }
        return count;
    }
}
