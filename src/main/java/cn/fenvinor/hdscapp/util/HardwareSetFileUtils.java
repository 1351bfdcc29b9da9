/*
 * Loads and caches two lists of hardware-setting descriptors: a bundled list built from the
 * tagFile.json asset, and a user list read with Gson from tag.json in the user smart-setting
 * directory. Both lists are static fields filled lazily when a method finds them empty, so they
 * are shared by every caller and live as long as the class. Lookup methods search the bundled list
 * first, then the user list, and on a miss build a default descriptor. addUserHardwareSetFile and
 * deleteUserHardwareSetFile change the user cache, and saveUserHardwareSetFiles rewrites tag.json
 * from it. The class also turns raw .hds bytes into a 15-slot int settings array, reads and writes
 * setting files, and maps gray and color modes between ints, enum values and localized names.
 */
package cn.fenvinor.hdscapp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简约屏 - 获取硬件设置/tag.json标签类
 */
public class HardwareSetFileUtils {
    private static final String TAG = "HardwareSetFileUtils";
    //单例常量
    private static volatile HardwareSetFileUtils _instance;
    //本地硬件设置文件集合
    private static List<HardwareSetFile> sLOCAL_HARDWARE_HardwareSetFiles;
    //用户硬件设置文件集合
    private static List<HardwareSetFile> sUSER_HARDWARE_HardwareSetFiles;

    //构造私有化
    private HardwareSetFileUtils() {
    }

    /**
     * 获取单例对象
     * @return 硬件设置工具类对象
     */
    public static HardwareSetFileUtils getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and volatile on _instance makes the second check see a fully constructed object.
        if (_instance == null) {
            synchronized (HardwareSetFileUtils.class) {
                if (_instance == null) {
                    _instance = new HardwareSetFileUtils();
                }
            }
        }
        return _instance;
    }

    /**
     * Preloads both caches, but only a list that is currently empty gets loaded. A later call with
     * a different isFpga does not rebuild a list that already has entries, so the bundled entries
     * keep the int arrays built for the first isFpga value.
     */
    public void init(Context context, boolean isFpga) {
        if (EmptyUtils.isEmpty(sLOCAL_HARDWARE_HardwareSetFiles)) {
            sLOCAL_HARDWARE_HardwareSetFiles = getLocalHardwareSetFiles(context, isFpga);
        }
        if (EmptyUtils.isEmpty(sUSER_HARDWARE_HardwareSetFiles)) {
            sUSER_HARDWARE_HardwareSetFiles = getUserHardwareSetFiles(context, isFpga);
        }
    }

    /**
     * 获取硬件设置配置文件【本地和用户使用】
     *
     * @param isLocal 本地文件标识【true:本地 false:用户】
     * @return 硬件设置文件集合
     */
    public List<HardwareSetFile> getHardwareSetFiles(Context context, boolean isLocal, boolean isFpga) {
        // Returns the cached static list itself, so a caller that modifies the returned list
        // changes the shared cache that the lookups search and that saveUserHardwareSetFiles
        // writes out.
        List<HardwareSetFile> hardwareSetFiles = null;
        if (isLocal) {
            if (EmptyUtils.isEmpty(sLOCAL_HARDWARE_HardwareSetFiles)) {
                sLOCAL_HARDWARE_HardwareSetFiles = getLocalHardwareSetFiles(context, isFpga);
            }
            hardwareSetFiles = sLOCAL_HARDWARE_HardwareSetFiles;
        } else {
            if (EmptyUtils.isEmpty(sUSER_HARDWARE_HardwareSetFiles)) {
                sUSER_HARDWARE_HardwareSetFiles = getUserHardwareSetFiles(context, isFpga);
            }
            hardwareSetFiles = sUSER_HARDWARE_HardwareSetFiles;
        }
        return hardwareSetFiles;
    }

    /**
     * 根据tag.json Item中的fileId获取对于的硬件配置文件对象
     *
     * @param fileId 文件id
     * @return 硬件设置文件对象
     */
    public HardwareSetFile getHardwareSetFileByFileId(Context context, String fileId, boolean isFpga) {
        // An empty or null fileId returns null. Only a non-empty id with no match gets the default
        // descriptor.
        if (TextUtils.isEmpty(fileId)) return null;

        //返回的对象结果 未找到时为默认配置的灯盘
        HardwareSetFile hardwareSetFile = null;

        // The bundled list is loaded here if it is empty. A failed load leaves it empty, so the
        // next call tries the asset again.
        if (EmptyUtils.isEmpty(sLOCAL_HARDWARE_HardwareSetFiles)) {
            sLOCAL_HARDWARE_HardwareSetFiles = getLocalHardwareSetFiles(context, isFpga);
        }
        // Bundled entries are searched first, so when both lists hold the same fileId the bundled
        // entry wins. Bundled ids are the positions "0", "1", … set in
        // getHardwareSetFileListFromTagFile.
        for (HardwareSetFile item : sLOCAL_HARDWARE_HardwareSetFiles) {
            if (fileId.equals(item.getFileId())) {
                hardwareSetFile = item;
                break;
            }
        }
        if (hardwareSetFile == null) {
            if (EmptyUtils.isEmpty(sUSER_HARDWARE_HardwareSetFiles)) {
                sUSER_HARDWARE_HardwareSetFiles = getUserHardwareSetFiles(context, isFpga);
            }
            for (HardwareSetFile item : sUSER_HARDWARE_HardwareSetFiles) {
                if (fileId.equals(item.getFileId())) {
                    hardwareSetFile = item;
                    break;
                }
            }
        }
        // A miss builds a new default object on every call, and this reads the asset again each
        // time. The default is flagged isDefaultValue, so deleteUserHardwareSetFile ignores it.
        if (hardwareSetFile == null) {
            hardwareSetFile = getDefaultHardwareSetFile(context, isFpga);
        }
        return hardwareSetFile;
    }

    /**
     * 根据文件名称获取硬件设置文件
     *
     * @param filePath 硬件设置 文件名称   【FPGA[]_fpga.hds    FPGA[]_nofpga.hds】
     * @return 硬件设置文件
     */
    public HardwareSetFile getHardwareSetFileByFilePath(Context context, String filePath, boolean isFpga) {
        // Same search order and fallback as the lookup by fileId, but the match is on file names
        // instead.
        if (TextUtils.isEmpty(filePath)) return null;

        //返回的对象结果 未找到时为默认配置的灯盘
        HardwareSetFile hardwareSetFile = null;

        if (EmptyUtils.isEmpty(sLOCAL_HARDWARE_HardwareSetFiles)) {
            sLOCAL_HARDWARE_HardwareSetFiles = getLocalHardwareSetFiles(context, isFpga);
        }
        for (HardwareSetFile item : sLOCAL_HARDWARE_HardwareSetFiles) {
            // The name may match either the FPGA or the non-FPGA file name of an entry, so both
            // variant names of a pair resolve to the same descriptor.
            if (filePath.equals(item.getFileFPGAPath()) || filePath.equals(item.getFileNoFPGAPath())) {
                hardwareSetFile = item;
                break;
            }
        }
        if (hardwareSetFile == null) {
            if (EmptyUtils.isEmpty(sUSER_HARDWARE_HardwareSetFiles)) {
                sUSER_HARDWARE_HardwareSetFiles = getUserHardwareSetFiles(context, isFpga);
            }
            for (HardwareSetFile item : sUSER_HARDWARE_HardwareSetFiles) {
                if (filePath.equals(item.getFileFPGAPath()) || filePath.equals(item.getFileNoFPGAPath())) {
                    hardwareSetFile = item;
                    break;
                }
            }
        }
        if (hardwareSetFile == null) {
            hardwareSetFile = getDefaultHardwareSetFile(context, isFpga);
        }
        return hardwareSetFile;
    }

    /**
     * 根据灯盘型号匹配硬件设置文件
     *
     * @param model 灯盘型号
     * @return 硬件设置文件
     */
    public HardwareSetFile getHardwareSetFileByExtra(Context context, String model, boolean isFpga) {
        // Empty or null model returns null. Otherwise the model is compared with each entry's
        // extra field.
        if (TextUtils.isEmpty(model)) return null;

        //返回的对象结果 未找到时为默认配置的灯盘
        HardwareSetFile hardwareSetFile = null;

        if (EmptyUtils.isEmpty(sLOCAL_HARDWARE_HardwareSetFiles)) {
            sLOCAL_HARDWARE_HardwareSetFiles = getLocalHardwareSetFiles(context, isFpga);
        }
        for (HardwareSetFile item : sLOCAL_HARDWARE_HardwareSetFiles) {
            // For example, model "P10" returns the first bundled entry whose extra is "P10". If
            // nothing matches, the default descriptor is returned, whose extra is also "P10".
            if (model.equals(item.getExtra())) {
                hardwareSetFile = item;
                break;
            }
        }
        if (hardwareSetFile == null) {
            if (EmptyUtils.isEmpty(sUSER_HARDWARE_HardwareSetFiles)) {
                sUSER_HARDWARE_HardwareSetFiles = getUserHardwareSetFiles(context, isFpga);
            }
            for (HardwareSetFile item : sUSER_HARDWARE_HardwareSetFiles) {
                if (model.equals(item.getExtra())) {
                    hardwareSetFile = item;
                    break;
                }
            }
        }
        if (hardwareSetFile == null) {
            hardwareSetFile = getDefaultHardwareSetFile(context, isFpga);
        }
        return hardwareSetFile;
    }

    /**
     * 判断即将加入的fileId是否已存在
     *
     * @param fileId   文件id
     * @param isFpga   是否是FPGA
     * @return 判断结果【true:已存在相同的文件id false:不存在相同的文件id】
     */
    public boolean fileIdExist(Context context, String fileId, boolean isFpga) {
        // Unlike the lookups, fileId is not checked for empty here; it is compared against the
        // fileId of every entry in both lists.
        boolean result = false;

        if (EmptyUtils.isEmpty(sLOCAL_HARDWARE_HardwareSetFiles)) {
            sLOCAL_HARDWARE_HardwareSetFiles = getLocalHardwareSetFiles(context, isFpga);
        }
        for (HardwareSetFile item : sLOCAL_HARDWARE_HardwareSetFiles) {
            if (fileId.equals(item.getFileId())) {
                result = true;
                break;
            }
        }
        if (!result) {
            if (EmptyUtils.isEmpty(sUSER_HARDWARE_HardwareSetFiles)) {
                sUSER_HARDWARE_HardwareSetFiles = getUserHardwareSetFiles(context, isFpga);
            }
            for (HardwareSetFile item : sUSER_HARDWARE_HardwareSetFiles) {
                if (fileId.equals(item.getFileId())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 新增硬件设置文件id
     *
     * @param isFpga   是否为FPGA灯盘
     * @return 生成的文件id
     */
    public int createFileId(Context context, boolean isFpga) {
        // Uses the current time in milliseconds cast to int, which keeps only the low 32 bits, so
        // the id can be negative. The loop retries while a cached entry already has that id,
        // spinning until the clock moves on. The id is only checked, not reserved: it counts as
        // taken once an entry carrying it is in the user cache.
        int fileId;
        do {
            //时间戳作为文件id
            fileId = (int) System.currentTimeMillis();
        } while (fileIdExist(context, String.valueOf(fileId), isFpga));
        return fileId;
    }

    /**
     * 保存用户硬件设置文件集合
     *
     * @param context  上下文
     * @param isFpga   是否是FPGA灯盘
     */
    public void saveUserHardwareSetFiles(Context context, boolean isFpga) {
        // The old tag.json is deleted before the cache is checked. If the cache is empty, the
        // reload finds no file, gets a new empty list, and "[]" is written. Otherwise the whole
        // in-memory user list is serialized and replaces the file.
        String hardwareSetFilePath = getUserSmartConfigurationFilePath(context);
        if (FileHelper.fileIsExist(hardwareSetFilePath)) {
            FileHelper.deleteFile(hardwareSetFilePath);
        }
        Gson gson = new Gson();
        if (EmptyUtils.isEmpty(sUSER_HARDWARE_HardwareSetFiles)) {
            sUSER_HARDWARE_HardwareSetFiles = getUserHardwareSetFiles(context, isFpga);
        }
        FileHelper.writeData(gson.toJson(sUSER_HARDWARE_HardwareSetFiles), hardwareSetFilePath);
    }

    /**
     * 删除用户硬件设置文件
     */
    public void deleteUserHardwareSetFile(Context context, boolean isFpga, HardwareSetFile dataHardwareSetFile) {
        // Only entries of type USER that are not the default are removed. List.remove drops the
        // first element that HardwareSetFile.equals matches. The removal and the rewrite of
        // tag.json run under the class lock, the same lock used to create the singleton.
        if (!dataHardwareSetFile.isDefaultValue() && dataHardwareSetFile.getFromType() == HardwareSetFile.Type.USER) {
            synchronized (HardwareSetFileUtils.class) {
                sUSER_HARDWARE_HardwareSetFiles.remove(dataHardwareSetFile);
                saveUserHardwareSetFiles(context, isFpga);
            }
            // After tag.json no longer lists the entry, both of its .hds files are deleted from
            // the user smart-setting directory.
            String rootPathStr = FileHelper.getSCUserSmartSettingFilePath(context) + File.separator;
            FileHelper.deleteFile(rootPathStr + dataHardwareSetFile.getFileFPGAPath());
            FileHelper.deleteFile(rootPathStr + dataHardwareSetFile.getFileNoFPGAPath());
        }
    }

    /**
     * 获取用户硬件配置文件tag.json的路径
     */
    public String getUserSmartConfigurationFilePath(Context context) {
        // tag.json sits directly in the user smart-setting directory, next to the user .hds files
        // that readHardwareFileToByte and writeHardwareByteToFile use.
        return FileHelper.getSCUserSmartSettingFilePath(context) + File.separator + "tag.json";
    }

    /**
     * 获取硬件配置文件集合的大小
     *
     * @param context  上下文
     * @param isFpga   是否是FPGA
     * @return 硬件配置文件集合的大小
     */
    public int getUserHardwareSetFilesSize(Context context, boolean isFpga) {
        // The count covers the user list only and triggers the lazy load like the other accessors.
        if (EmptyUtils.isEmpty(sUSER_HARDWARE_HardwareSetFiles)) {
            sUSER_HARDWARE_HardwareSetFiles = getUserHardwareSetFiles(context, isFpga);
        }
        return sUSER_HARDWARE_HardwareSetFiles.size();
    }

    /**
     * Appends to the in-memory user list only, with no duplicate check. tag.json changes only when
     * saveUserHardwareSetFiles is called.
     */
    public void addUserHardwareSetFile(HardwareSetFile tag, Context context, boolean isFpga){
        if (EmptyUtils.isEmpty(sUSER_HARDWARE_HardwareSetFiles)) {
            sUSER_HARDWARE_HardwareSetFiles = getUserHardwareSetFiles(context, isFpga);
        }
        sUSER_HARDWARE_HardwareSetFiles.add(tag);
    }

    /**
     * 根据硬件设置文件byte[]获取硬件设置byte[]
     */
    public int[] getFeatureBytes(byte[] param, boolean isFpga) {
        // Thin alias that passes the raw file bytes straight to getHardwareSetting.
        return getHardwareSetting(param, isFpga);
    }

    /**
     * 验证用户硬件设置文件中是否存在相同的tag
     *
     * @param tag      tag名称
     * @param context  上下文
     * @param isFpga   是否是FPGA
     * @return 验证结果【true:存在 false:不存在】
     */
    public boolean checkUserUserHardwareSetFileExist(String tag, Context context, boolean isFpga) {
        // Only the tag field of user entries is compared; bundled entries with the same tag do not
        // count.
        boolean result = false;
        if (TextUtils.isEmpty(tag)) {
            return result;
        }
        if (EmptyUtils.isEmpty(sUSER_HARDWARE_HardwareSetFiles)) {
            sUSER_HARDWARE_HardwareSetFiles = getUserHardwareSetFiles(context, isFpga);
        }
        for (int i = 0; i < sUSER_HARDWARE_HardwareSetFiles.size(); i++) {
            if (tag.equals(sUSER_HARDWARE_HardwareSetFiles.get(i).getTag())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 获取FPGA的硬件设置文件
     *
     * @return FPGA硬件设置文件byte[]
     * @throws Exception 异常
     */
    private byte[] readHardwareFileToByte(Context context, String filePath) throws Exception {
        // Loads a classpath resource, such as "/assets/fpga/<name>", through
        // Class.getResourceAsStream and copies it one byte at a time. When the resource is
        // missing, the stream is null and the read throws, which reaches the caller as an
        // Exception.
        InputStream input = context.getClass().getResourceAsStream(filePath);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int ch;
        while ((ch = input.read()) != -1) {
            bout.write(ch);
        }
        byte[] data = bout.toByteArray();
        bout.close();
        return data;
    }

    /**
     * 根据FPGA判断 读取检测灯及硬件文件
     *
     * @param fpgaFirst true:FPGA板子或者带FPGA配置文件
     * @throws Exception 异常
     */
    public byte[] readHardwareFileToByte(Context context, HardwareSetFile dataHardwareSetFile, boolean fpgaFirst) throws Exception {
        InputStream input;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        String str = "";
        // LOCAL and COMMON entries are read from the bundled fpga assets on the classpath. Any
        // other type is read from the user smart-setting directory.
        if (dataHardwareSetFile.getFromType() == HardwareSetFile.Type.LOCAL || dataHardwareSetFile.getFromType() == HardwareSetFile.Type.COMMON) {
            // fpgaFirst picks which of the entry's two file names is read; the FPGA name is used
            // when it is true.
            if (fpgaFirst) {
                str = "/assets/fpga/" + dataHardwareSetFile.getFileFPGAPath();
            } else {
                str = "/assets/fpga/" + dataHardwareSetFile.getFileNoFPGAPath();
            }
            input = context.getClass().getResourceAsStream(str);

            int ch;
            while ((ch = input.read()) != -1) {
                bout.write(ch);
            }
        } else {
            String rootPathStr = FileHelper.getSCUserSmartSettingFilePath(context) + File.separator;
            if (fpgaFirst) {
                str = rootPathStr + dataHardwareSetFile.getFileFPGAPath();
            } else {
                str = rootPathStr + dataHardwareSetFile.getFileNoFPGAPath();
            }
            FileInputStream fs = new FileInputStream(str);

            int ch;
            while ((ch = fs.read()) != -1) {
                bout.write(ch);
            }
        }
        Log.d(TAG, "readHardwareFileToByte: " + str);

        byte[] data = bout.toByteArray();
        bout.close();
        return data;
    }

    /**
     * 硬件设置写入本地
     * 将字节码保存为文件
     *
     * @param fileName 文件名
     * @param read     文件字节码
     * @throws Exception 异常
     */
    public void writeHardwareByteToFile(Context context, String fileName, byte[] read) throws Exception {
        // Writes into the user smart-setting directory under fileName, replacing an existing file
        // of that name. IOExceptions are printed here and do not propagate, despite the throws
        // clause.
        String filePath = FileHelper.getSCUserSmartSettingFilePath(context) + File.separator + fileName;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            fileOutputStream.write(read);
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取程序提供的tagFile.json文件中 用户定义的Tag灯盘
     *
     * @return 本地Tag灯盘集合
     */
    private List<HardwareSetFile> getLocalHardwareSetFiles(Context context, boolean isFpga) {
        // A missing or unreadable asset yields an empty list. Because it stays empty, the next
        // accessor tries to load it again.
        String tagFile = getFromAssets(context, "tagFile.json");
        if (TextUtils.isEmpty(tagFile)) {
            return new ArrayList<>();
        }
        return getHardwareSetFileListFromTagFile(context, tagFile, isFpga);
    }

    /**
     * 获取随SD卡写入的tag.json文件中 用户定义的Tag灯盘
     * 注:本接口获取的来源为以保存在本地的 tag.json文件路径中读取
     *
     * @return 用户Tag灯盘集合
     */
    private List<HardwareSetFile> getUserHardwareSetFiles(Context context, boolean isFpga) {
        // No tag.json gives a new empty list. isFpga is not used here, so user entries keep the
        // int arrays that were stored in tag.json.
        String hardwareSetFilePath = getUserSmartConfigurationFilePath(context);
        if (!FileHelper.fileIsExist(hardwareSetFilePath)) {
            return new ArrayList<>();
        }
        String tagJson = FileHelper.ReadFile(hardwareSetFilePath);
        Gson gson = new Gson();
        return gson.fromJson(tagJson, new TypeToken<List<HardwareSetFile>>() {
        }.getType());
    }

    /**
     * jstr转换从TagList
     */
    private List<HardwareSetFile> getHardwareSetFileListFromTagFile(
            Context context, String tagJson, boolean isFpga) {
        // Each element needs all five string keys. A missing key, a bad file or a short settings
        // array throws, and the catch below then returns an empty list for the whole file.
        List<HardwareSetFile> trueTaglist = new ArrayList<>();
        try {
            JSONArray jarry = new JSONArray(tagJson);

            for (int i = 0; i < jarry.length(); i++) {
                JSONObject item = (JSONObject) jarry.get(i);
                //通过文件名称以及分类id从文件夹中加载多种数据
                String tag = item.getString("tag");
                String file = item.getString("file");
                String file2 = item.getString("file2");
                String img = item.getString("img");
                String extra = item.getString("extra");
                // Bundled ids are the element positions, so the order of tagFile.json decides each
                // entry's id.
                String fileId = String.valueOf(i);

                // The file named by "file" is always read to build the settings array. isFpga only
                // changes the scan-mode slot computed from it.
                byte[] templateds = readHardwareFileToByte(context, "/assets/fpga/" + file);
                int[] hardBytes = getFeatureBytes(templateds, isFpga);
                // Slot 13 of the settings array holds the packed value of bytes 18..21, stored
                // here as its decimal string.
                String featureValue = String.valueOf(hardBytes[13]);
                HardwareSetFile hd = new HardwareSetFile(
                        tag, file, file2, img, extra, featureValue, fileId, hardBytes, HardwareSetFile.Type.LOCAL);
                // Entries whose extra is "Φ5", "P10" or "P16" become COMMON instead of LOCAL. Both
                // types are read from the assets by readHardwareFileToByte.
                if ("Φ5".equals(extra) || "P10".equals(extra) || "P16".equals(extra)) {
                    hd.setFromType(HardwareSetFile.Type.COMMON);
                }
                trueTaglist.add(hd);
            }
        } catch (Exception e) {
            Log.d(TAG, "getHardwareSetFileListFromTagFile: json解析错误");
            return new ArrayList<>();
        }
        return trueTaglist;
    }

    /**
     * 读取文件资源
     */
    private String getFromAssets(Context context, String fileName) {
        // The buffer is sized by available() and filled with one read call, then decoded as UTF-8.
        // Any failure, including a missing asset, returns "".
        try (InputStream inputReader = context.getAssets().open(fileName)) {
            byte[] buffer = new byte[inputReader.available()];
            inputReader.read(buffer);
            String Result = new String(buffer, "utf8");
            return Result;
        } catch (Exception e) {
            Log.d(TAG, "getFromAssets: 打开Assets中的文件错误");
            return "";
        }
    }

    /**
     * 获取默认硬件设置文件
     */
    private HardwareSetFile getDefaultHardwareSetFile(Context context, boolean isFpga) {
        // templateds starts as an empty array. If the asset read fails, getFeatureBytes then
        // returns null, and the default entry carries a null settings array.
        byte[] templateds = new byte[0];
        try {
            templateds = readHardwareFileToByte(context, "/assets/fpga/" + "FPGA-06-05_fpga.hds");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] hardBytes = getFeatureBytes(templateds, isFpga);
        // The default descriptor is built from fixed literals for name, both file names, extra
        // "P10", feature value "2" and fileId "5", and is flagged as default below.
        HardwareSetFile dta = new HardwareSetFile("[C6]P10 1R/(1R1G) 1/4S HUB12 32*16(P10)"
                , "FPGA-06-05_fpga.hds", "FPGA-06-05_nofpga.hds", "", "P10", "2", "5", hardBytes, HardwareSetFile.Type.LOCAL);
        dta.setDefaultValue(true);
        return dta;
    }

    /**
     * 根据硬件设置byte[] 获取只读取到的硬件结构
     *
     * @param hardByte 硬件设置byte[]
     * @param isFPGA   是否是FPGA灯盘
     * @return 硬件设置
     */
    public int[] getHardwareSetting(byte[] hardByte, boolean isFPGA) {
        // Reads fixed offsets up to index 60, so the input needs at least 61 bytes, or an
        // ArrayIndexOutOfBoundsException is thrown. Null or empty input returns null.
        byte[] hardBytes = getHardwareBytes(hardByte);
        if (hardBytes != null && hardBytes.length > 0) {
            byte address = hardBytes[53];
            byte width = hardBytes[43];
            byte decode = hardBytes[15];
            byte scanmodel = hardBytes[55];
            byte dataPolarity = hardBytes[60];
            // The array that CardSyncModel builds from byte 6 must have at least five elements.
            // Its elements 0, 1, 4, 2 and 3 go to slots 0, 1, 2, 4 and 14.
            byte[] numberPolarity = CardSyncModel.getSixBinaryToIntResult(hardBytes[6]);
            short scanModel;
            // Scan mode is fixed at 1 for non-FPGA. For FPGA it combines bytes 13 and 14 with the
            // same helper that builds cascade row from bytes 11 and 12.
            if (!isFPGA) {//将非fpga灯盘 扫描模式改为1
                scanModel = (short) 1;
            } else {
                scanModel = CardSyncModel.getShortResult(hardBytes[13], hardBytes[14]);
            }
            short cascadeRow = CardSyncModel.getShortResult(hardBytes[11], hardBytes[12]);
            // Cascade column is byte 10 as it is. The featureValue below masks each of bytes
            // 18..21 with 0xff so that negative bytes do not sign-extend: bytes 0x00, 0x01, 0x02,
            // 0x80 give 0x00010280 = 66176, where an unmasked 0x80 would make the result -128.
            byte cascadeColumn = hardBytes[10];
            //第18-21字节按高位在前组成的整型值
            int featureValue = (hardBytes[18] & 0xff) << 24 | (hardBytes[19] & 0xff) << 16
                    | (hardBytes[20] & 0xff) << 8 | hardBytes[21] & 0xff;
            byte zoom = 1;
            // Unmasked bytes such as address, width and decode are stored as signed ints, so a
            // byte 0xFF becomes -1. Slot 7 is always 1.
            int[] templateValue = new int[15];
            templateValue[0] = numberPolarity[0];
            templateValue[1] = numberPolarity[1];
            templateValue[2] = numberPolarity[4];
            templateValue[3] = address;
            templateValue[4] = numberPolarity[2];
            templateValue[5] = width;
            templateValue[6] = scanmodel;
            templateValue[7] = zoom;
            templateValue[8] = decode;
            templateValue[9] = dataPolarity;
            templateValue[10] = scanModel;
            templateValue[11] = cascadeRow;
            templateValue[12] = cascadeColumn;
            templateValue[13] = featureValue;
            templateValue[14] = numberPolarity[3];
            return templateValue;
        }
        return null;
    }

    /**
     * Copies the input element by element into a new array of the same length. A null or empty
     * input returns null, which getHardwareSetting treats as having no settings.
     */
    private byte[] getHardwareBytes(byte[] bytes) {
        byte[] data = null;
        if (bytes == null || bytes.length <= 0) {
            return data;
        } else {
            data = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                data[i] = bytes[i];
            }
        }
        return data;
    }

    /**
     * @param jsonStr json字符串
     * @param cardId  卡id
     * @return 卡对象
     * @Describe 从json字符串中查找cardId对应的CardConfig对象
     */
    public CardConfig jsonStringToCardConfigList(String jsonStr, String cardId) {
        // Returns the first element whose cardId matches. height, width and cardType must be
        // numeric strings, an unknown colorMode falls back to RGB, and grayMode must be an exact
        // enum constant name. Any parse error returns null, the same result as no match, and the
        // date is set to the current time.
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                if (jo.getString("cardId").equals(cardId)) {
                    return new CardConfig(jo.getString("cardId"), jo.getString("cardName")
                            , jo.getString("ip"), Integer.parseInt(jo.getString("height"))
                            , Integer.parseInt(jo.getString("width")), jo.getString("modelName")
                            , new Date(), Integer.parseInt(jo.getString("cardType"))
                            , getColorModeByTxt(jo.getString("colorMode"))
                            , Enum.valueOf(SimpleColorCard.GrayMode.class, jo.getString("grayMode"))
                            , jo.getString("isOnline"), jo.getInt("runState"));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 根据灰度string返回枚举
     *
     * @param grayModeTxt 灰度string
     * @return 灰度枚举
     */
    public SimpleColorCard.GrayMode getGrayModeByTxt(String grayModeTxt) {
        SimpleColorCard.GrayMode grayMode = null;
        // A switch on a String throws NullPointerException for null. Any other unknown text maps
        // to OneBit.
        switch (grayModeTxt) {
            case "OneBit":
                grayMode = SimpleColorCard.GrayMode.OneBit;
                break;
            case "TwoBit":
                grayMode = SimpleColorCard.GrayMode.TwoBit;
                break;
            case "ThreeBit":
                grayMode = SimpleColorCard.GrayMode.ThreeBit;
                break;
            case "FourBit":
                grayMode = SimpleColorCard.GrayMode.FourBit;
                break;
            case "FiveBit":
                grayMode = SimpleColorCard.GrayMode.FiveBit;
                break;
            case "SixBit":
                grayMode = SimpleColorCard.GrayMode.SixBit;
                break;
            case "SevenBit":
                grayMode = SimpleColorCard.GrayMode.SevenBit;
                break;
            case "EightBit":
                grayMode = SimpleColorCard.GrayMode.EightBit;
                break;
            default:
                grayMode = SimpleColorCard.GrayMode.OneBit;
        }
        return grayMode;
    }

    /**
     * 从获取到的灰度将转化成对应的中文名称方法
     *
     * @param grayMode 灰度int（1-8）
     * @return 对应灰度的中文名
     */
    public String getGrayName(int grayMode) {
        // Gray ints 1..8 map to resources gray_mode_0..gray_mode_7. Any other value gets the same
        // name as 1.
        switch (grayMode) {
            case 1:
                return HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_0);
            case 2:
                return HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_1);
            case 3:
                return HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_2);
            case 4:
                return HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_3);
            case 5:
                return HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_4);
            case 6:
                return HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_5);
            case 7:
                return HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_6);
            case 8:
                return HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_7);
            default:
                return HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_0);
        }
    }

    /**
     * 灰度集合（1-8）
     *
     * @return 灰度集合（1-8）
     */
    public List<String> getGrayNameList() {
        // Index i holds the name for gray int i+1, the same order getGrayName and getGrayInt use.
        List<String> grayMode = new ArrayList<>();
        grayMode.add(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_0));
        grayMode.add(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_1));
        grayMode.add(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_2));
        grayMode.add(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_3));
        grayMode.add(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_4));
        grayMode.add(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_5));
        grayMode.add(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_6));
        grayMode.add(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_7));
        return grayMode;
    }

    /**
     * 从中文灰度名称获取对应的灰度int（1-8）
     *
     * @param grayName 对应灰度的中文名
     * @return 灰度int（1-8）
     */
    public int getGrayInt(String grayName) {
        // Reverse of getGrayName, compared against the current locale's strings. An unmatched name
        // returns 1, and a null name throws.
        if (grayName.equals(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_0))) {
            return 1;
        } else if (grayName.equals(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_1))) {
            return 2;
        } else if (grayName.equals(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_2))) {
            return 3;
        } else if (grayName.equals(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_3))) {
            return 4;
        } else if (grayName.equals(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_4))) {
            return 5;
        } else if (grayName.equals(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_5))) {
            return 6;
        } else if (grayName.equals(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_6))) {
            return 7;
        } else if (grayName.equals(HDApplication.getApp().getString(R.string.sc_area_info_gray_mode_7))) {
            return 8;
        } else
            return 1;
    }

    /**
     * Exact, case-sensitive match. Any other text maps to RGB, and null throws
     * NullPointerException.
     */
    public SimpleColorCard.ColorMode getColorModeByTxt(String colorModeTxt) {
        SimpleColorCard.ColorMode cardTypeText = null;
        switch (colorModeTxt) {
            case "RGB":
                cardTypeText = SimpleColorCard.ColorMode.RGB;
                break;
            case "DOUBLE":
                cardTypeText = SimpleColorCard.ColorMode.DOUBLE;
                break;
            case "SINGLE":
                cardTypeText = SimpleColorCard.ColorMode.SINGLE;
                break;
            default:
                cardTypeText = SimpleColorCard.ColorMode.RGB;
        }
        return cardTypeText;
    }

    /**
     * 0, 1 and 2 give the single, dual and three color names. Any other value gets the single
     * color name.
     */
    public String getColorName(int colorMode) {
        switch (colorMode) {
            case 0:
                return HDApplication.getApp().getString(R.string.single_color);
            case 1:
                return HDApplication.getApp().getString(R.string.dual_color);
            case 2:
                return HDApplication.getApp().getString(R.string.three_color);
            default:
                return HDApplication.getApp().getString(R.string.single_color);
        }
    }

    /**
     * 从中文模式单色、双色、全彩获取对应的模式int（0-2）
     *
     * @param colorModeName 对应中文名
     * @return 对应色彩int（0-2）
     */
    public int getColorInt(String colorModeName) {
        // Reverse of getColorName. An unmatched name returns 0, and a null name throws.
        if (colorModeName.equals(HDApplication.getApp().getString(R.string.single_color))) {
            return 0;
        } else if (colorModeName.equals(HDApplication.getApp().getString(R.string.dual_color))) {
            return 1;
        } else if (colorModeName.equals(HDApplication.getApp().getString(R.string.three_color))) {
            return 2;
        } else
            return 0;
    }

    /**
     * The list index equals the color int that getColorName and getColorInt use.
     */
    public List<String> getColorNameList() {
        List<String> grayMode = new ArrayList<>();
        grayMode.add(HDApplication.getApp().getString(R.string.single_color));
        grayMode.add(HDApplication.getApp().getString(R.string.dual_color));
        grayMode.add(HDApplication.getApp().getString(R.string.three_color));
        return grayMode;
    }

    /**
     * Prefixes "//" to the given path and reads the file in 1024-byte chunks. On a missing file or
     * an I/O error it prints the error and returns whatever bytes were read so far, which is "" if
     * the open failed.
     */
    public String readSDFile(String filePath) {
        String res = "";
        File fl = new File("//" + filePath);
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        try {
            //打开文件
            FileInputStream fin = new FileInputStream(fl);
            //将文件内容载入缓冲区
            byte[] by = new byte[1024];
            int len = 0;
            while ((len = fin.read(by)) != -1) {
                array.write(by, 0, len);
            }
            //关闭输入流
            fin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = array.toByteArray();
        // new String(bytes) decodes with the platform default charset.
        res = new String(bytes);
        return res;
    }
}
