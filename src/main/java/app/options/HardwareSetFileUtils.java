/*
 * Keeps two process-wide caches of hardware configuration entries. One holds built-in entries,
 * taken from a downloaded tag list or else from the bundled tagFile.json. The other holds
 * user-added entries, saved as tag.json in the user config directory. Lookups fill a cache when it
 * is empty, search built-in entries before user entries, and build a fixed default entry when
 * nothing matches. Each entry's values come from reading its configuration file bytes and decoding
 * fixed offsets in parseFileInfoFields into a 15-value array. User additions stay in memory until
 * saveUserFiles rewrites tag.json.
 */
package app.options;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import app.util.EmptyUtils;
import app.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 硬件配置工具类
 */

public class HardwareSetFileUtils {

    /*内置*/
    private static List<HardwareSetFile> builtInFiles;

    /*用户添加 */
    private static List<HardwareSetFile> userFiles;

    /**
     * Both caches are static, so every caller shares them whatever instance it holds; volatile
     * lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile HardwareSetFileUtils instance = null;

    public static HardwareSetFileUtils getInstance() {

        if (instance == null) {
            synchronized (HardwareSetFileUtils.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new HardwareSetFileUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化内置
     */
    public void ensureLoaded(Context context, boolean isFpga) {
        // Both caches are filled lazily when EmptyUtils.isEmpty reports them empty, so a user
        // list with nothing in it is read again from tag.json on each call.
        if (EmptyUtils.isEmpty(builtInFiles)) {
            builtInFiles = loadBuiltInFiles(context, isFpga);
        }

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isFpga);
        }
    }

    /**
     * 重新加载内置
     */
    public void reloadBuiltInFiles(Context context, boolean isFpga) {
        // Replaces the built-in cache even when it is already filled, so a newly downloaded tag
        // list is picked up; the user cache is left as it is.
        builtInFiles = loadBuiltInFiles(context, isFpga);
    }

    /**
     * 获取用户添加的数量
     * @param context
     * @param isFpga
     * @return
     */
    public int getUserFileCount(Context context , boolean isFpga) {

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isFpga);
        }

        // Counts only user-added entries; built-in entries are not included.
        return userFiles.size();
    }

    /**
     * 获取tag.json文件路径
     * @param context
     * @return
     */
    public String getTagJsonPath(Context context) {
        // tag.json sits directly in the user config directory, next to the user's hardware files
        // written by writeFileToStorage.
        String path = FileUtils.getUserConfigDir(context)
                + File.separator
                + "tag.json";
        return path;
    }

    public void saveUserFiles(Context context , boolean isFpga) {
        String path = getTagJsonPath(context);

        // The old tag.json is removed before the cache check below, so when the user cache is
        // empty loadUserFiles finds no file, returns an empty list, and "[]" is written.
        if (FileUtils.fileExists(path)) {
            FileUtils.deleteFile(path);
        }

        Gson gson = new Gson();

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isFpga);
        }

        // The whole user list is written as one JSON array, the same shape loadUserFiles reads
        // back through its TypeToken.
        String userTagString = gson.toJson(userFiles);
        FileUtils.writeFile(userTagString, path);
    }

    /**
     * 添加到用户数据集
     * @param file
     * @param context
     * @param isFpga
     */
    public void addUserFile(HardwareSetFile file, Context context, boolean isFpga) {
        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isFpga);
        }
        // Only the in-memory list changes; tag.json keeps its old content until saveUserFiles
        // runs. No duplicate check is made here, so callers use hasTag and generateUniqueId
        // beforehand.
        userFiles.add(file);
    }

    /**
     * 将字节写入文件中
     * @param context
     * @param fileName
     * @param sBuff
     */
    public void writeFileToStorage(Context context, String fileName, byte[] sBuff) {
        //创建路径
        String path = FileUtils.getUserConfigDir(context)
                + File.separator
                + fileName;

        // The file is created or overwritten in the user config dir; an IOException is printed and
        // not rethrown, so the caller gets no sign of failure.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(sBuff);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断标签是否重复
     * @param tag
     * @param context
     * @param isFpga
     * @return
     */
    public boolean hasTag(String tag, Context context , boolean isFpga) {
        // Null and empty tags are reported as not present.
        if (TextUtils.isEmpty(tag)) {
            return false;
        }

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isFpga);
        }

        // Only user-added entries are compared, so a tag that equals a built-in entry's tag still
        // counts as free.
        for (int i = 0; i < userFiles.size(); i++) {
            if (tag.equals(userFiles.get(i).getTag())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 生成唯一id
     * @param context
     * @param isFpga
     * @return
     */
    public int generateUniqueId(Context context, boolean isFpga) {

        int extra;
        do {
            // The cast keeps the low 32 bits of the millisecond clock, so the id can be negative.
            // The loop retries while its decimal string equals any cached fileId; built-in ids are
            // list positions such as "0", "1", "2".
            extra = (int) System.currentTimeMillis();
        } while (containsFileId(context, String.valueOf(extra), isFpga));
        return extra;
    }

    /**
     *  删除fpga以及文件
     * @param context
     * @param isFpga
     * @param file
     */
    public void deleteUserFile(Context context, boolean isFpga, HardwareSetFile file) {
        // Default entries and LOCAL entries are left alone. For a user entry, List.remove uses
        // equals to find it, and tag.json is rewritten while the class lock is held.
        if (!file.isDefaultValue() && file.getFromType() == HardwareSetFile.Type.USER) {
            synchronized (HardwareSetFileUtils.class) {
                userFiles.remove(file);
                saveUserFiles(context, isFpga);
            }

            // Both the FPGA and the non-FPGA variant files are removed from the user config dir,
            // after the shortened list has been saved.
            String path = FileUtils.getUserConfigDir(context)
                    + File.separator;

            FileUtils.deleteFile(path + file.getFileFPGAPath());
            FileUtils.deleteFile(path + file.getFileNoFPGAPath());
        }
    }

    /**
     * 检查ID
     * @param context
     * @param findExtra
     * @param isFpga
     * @return
     */
    public boolean containsFileId(Context context, String findExtra , boolean isFpga) {
        // findExtra is compared with equals on itself, so it must not be null; built-in ids are
        // checked before user ids.
        if (EmptyUtils.isEmpty(builtInFiles)) {
            builtInFiles = loadBuiltInFiles(context, isFpga);
        }

        for (HardwareSetFile file : builtInFiles) {
            if (findExtra.equals(file.getFileId())) {
                return true;
            }
        }

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isFpga);
        }

        for (HardwareSetFile file : userFiles) {
            if (findExtra.equals(file.getFileId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取模式下标
     * @param mode
     * @return
     */
    public int getModeIndex(String mode, Context context) {
        // Unmatched strings give 0, the same index getModeName uses as its default. For example,
        // an unknown string maps to 0 and back to the first mode name.
        if (mode.equals(context.getString(2131690278))) {
            return 0;
        } else if (mode.equals(context.getString(2131689705))) {
            return 1;
        } else if (mode.equals(context.getString(2131690357))) {
            return 2;
        }

        return 0;
    }

    /**
     * 获取模式名称
     * @param index
     * @return
     */
    public String getModeName(int index, Context context) {
        // Indexes match getModeIndex and the order of getModeNames; any index outside 0 to 2 gives
        // the index-0 name.
        switch (index) {
            case 0:
                return context.getString(2131690278);
            case 1:
                return context.getString(2131689705);
            case 2:
                return context.getString(2131690357);
            default:
                return context.getString(2131690278);
        }
    }

    /**
     * 获取所有模式
     * @return
     */
    public List<String> getModeNames(Context context) {
        // List order is the index order used by getModeIndex and getModeName, so position p in
        // this list is mode index p.
        List<String> data = new ArrayList<>();
        data.add(context.getString(2131690278));
        data.add(context.getString(2131689705));
        data.add(context.getString(2131690357));

        return data;
    }

    /**
     * Scan mode indexes start at 1, so position p in getScanModeNames is index p + 1. For example,
     * the third name maps to 3. Unmatched strings give 1.
     */
    public int getScanModeIndex(String mode, Context context) {
        if (mode.equals(context.getString(2131690207))) {
            return 1;
        } else if (mode.equals(context.getString(2131690208))) {
            return 2;
        } else if (mode.equals(context.getString(2131690209))) {
            return 3;
        } else if (mode.equals(context.getString(2131690210))) {
            return 4;
        } else if (mode.equals(context.getString(2131690211))) {
            return 5;
        } else if (mode.equals(context.getString(2131690212))) {
            return 6;
        } else if (mode.equals(context.getString(2131690213))) {
            return 7;
        } else if (mode.equals(context.getString(2131690214))) {
            return 8;
        }

        return 1;
    }

    public String getScanModeName(int index, Context context) {
        // Index 0 and anything above 8 fall to the default, the index-1 name.
        switch (index) {
            case 1:
                return context.getString(2131690207);
            case 2:
                return context.getString(2131690208);
            case 3:
                return context.getString(2131690209);
            case 4:
                return context.getString(2131690210);
            case 5:
                return context.getString(2131690211);
            case 6:
                return context.getString(2131690212);
            case 7:
                return context.getString(2131690213);
            case 8:
                return context.getString(2131690214);
            default:
                return context.getString(2131690207);
        }
    }

    public List<String> getScanModeNames(Context context) {
        List<String> data = new ArrayList<>();
        data.add(context.getString(2131690207));
        data.add(context.getString(2131690208));
        data.add(context.getString(2131690209));
        data.add(context.getString(2131690210));
        data.add(context.getString(2131690211));
        data.add(context.getString(2131690212));
        data.add(context.getString(2131690213));
        data.add(context.getString(2131690214));

        return data;
    }

    /**
     * 获取所有芯片
     * @return
     */
    public List<String> getChipTypes(Context context) {
        // The first entry comes from a string resource; the other four are fixed chip names.
        List<String> data = new ArrayList<>();
        data.add(context.getString(2131689842));
        data.add("ICN2038S");
        data.add("SM16017S");
        data.add("SM16207S");
        data.add("MBI5124");

        return data;
    }

    /**
     * 通过Extra查找
     *
     * @param findExtra
     * @return
     */
    public HardwareSetFile findByExtra(Context context, String findExtra , boolean isFpga) {
        // Returns null only for an empty key; otherwise the first built-in match, then the first
        // user match, then a newly built default entry.
        if (TextUtils.isEmpty(findExtra)) {
            return null;
        }

        if (EmptyUtils.isEmpty(builtInFiles)) {
            builtInFiles = loadBuiltInFiles(context, isFpga);
        }

        for (HardwareSetFile file : builtInFiles) {
            if (findExtra.equals(file.getExtra())) {
                return file;
            }
        }

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isFpga);
        }

        for (HardwareSetFile file : userFiles) {
            if (findExtra.equals(file.getExtra())) {
                return file;
            }
        }

        return createDefaultFile(context, isFpga);
    }

    /**
     * 通过Path查找
     *
     * @param context
     * @param path
     * @return
     */
    public HardwareSetFile findByPath(Context context, String path, boolean isFpga) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        if (EmptyUtils.isEmpty(builtInFiles)) {
            builtInFiles = loadBuiltInFiles(context, isFpga);
        }

        for (HardwareSetFile file : builtInFiles) {
            // A path matches when it equals either the FPGA or the non-FPGA file name of an entry.
            if (path.equals(file.getFileFPGAPath()) || path.equals(file.getFileNoFPGAPath())) {
                return file;
            }
        }

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isFpga);
        }

        for (HardwareSetFile file : userFiles) {
            if (path.equals(file.getFileFPGAPath()) || path.equals(file.getFileNoFPGAPath())) {
                return file;
            }
        }

        return createDefaultFile(context, isFpga);
    }

    /**
     * 通过id查找
     * @param context
     * @param id
     * @return
     */
    public HardwareSetFile findById(Context context, String id , boolean isFpga) {
        // Same search order as findByExtra, matched on fileId. Built-in ids are list positions, so
        // "0" finds the first built-in entry.
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        if (EmptyUtils.isEmpty(builtInFiles)) {
            builtInFiles = loadBuiltInFiles(context, isFpga);
        }

        for (HardwareSetFile file : builtInFiles) {
            if (id.equals(file.getFileId())) {
                return file;
            }
        }

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isFpga);
        }

        for (HardwareSetFile file : userFiles) {
            if (id.equals(file.getFileId())) {
                return file;
            }
        }

        // Each miss builds a new default entry, so two misses return separate objects with the
        // same contents.
        return createDefaultFile(context, isFpga);
    }

    /**
     * 获取内置或者用户添加数据集
     * @param builtIn
     * @return
     */
    public List<HardwareSetFile> getFileList(Context context, boolean builtIn, boolean isFpga) {

        if (builtIn) {
            if (EmptyUtils.isEmpty(builtInFiles)) {
                builtInFiles = loadBuiltInFiles(context, isFpga);
            }
            // The cached list itself is returned, so changes a caller makes to it also change what
            // the lookups and saveUserFiles see.
            return builtInFiles;
        }

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isFpga);
        }
        return userFiles;
    }

    /**
     * 加载用户的json文件
     * @return
     */
    private List<HardwareSetFile> loadUserFiles(Context context, boolean isFpga) {

        String path = getTagJsonPath(context);
        // With no tag.json yet, a new mutable list is returned so addUserFile can append to it.
        if (!FileUtils.fileExists(path)) {
            /* 新建返回 */
            return new ArrayList<>();
        }
        String json = FileUtils.readFile(path);

        Gson gson = new Gson();
        Type type = new TypeToken<List<HardwareSetFile>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * 加载内置json文件
     * @return
     */
    private List<HardwareSetFile> loadBuiltInFiles(Context context, boolean isFpga) {

        /* 优先使用下载的文件 */
        List<HardwareSetFile> downloads = this.loadDownloadedFiles(context, isFpga);
        // The downloaded list is used only when it is non-null and non-empty. A null, from a
        // missing tag list, a missing hardware file or a parse error, sends loading to the bundled
        // asset.
        if (downloads != null && downloads.size() > 0) {
            return downloads;
        }

        // /assets/tagFile.json
        String json = this.readAssetText(context, "tagFile.json");
        // readAssetText gives an empty string when the asset cannot be read, which here becomes an
        // empty built-in list.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        /* 解析 */
        return this.parseTagFile(context, json, isFpga);
    }

    /**
     * 加载下载的硬件配置文件
     * @param context
     * @return
     */
    private List<HardwareSetFile> loadDownloadedFiles(Context context, boolean isFpga) {
        // Entries built here are LOCAL, like bundled ones. readHardwareFileBytes later resolves
        // LOCAL files by trying the download dir before the bundled resource.
        String json = FileUtils.readFile(FileUtils.getDownloadTagFilePath(context));
        if (TextUtils.isEmpty(json)) {
            Log.d("HardwareSetFileUtils", "getDownloadHardwareSetFiles: no download file.");
            return null;
        }

        String filePath = FileUtils.getDownloadDir(context);

        List<HardwareSetFile> files = new ArrayList<>();
        try {
            JSONArray arrays = new JSONArray(json);
            int size = arrays.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = (JSONObject) arrays.get(i);
                /*文件*/
                String tag = object.getString("tag");
                String filename1 = object.getString("file");
                String filename2 = object.getString("file2");
                String img = object.getString("img");
                String extra = object.getString("extra");
                String text = null;

                if (object.has("group")) {
                    text = object.getString("group");
                }
                // The fileId is the position in the array, so ids are "0", "1", and so on, counted
                // per tag list.
                String fileId = String.valueOf(i);

                byte[] sBuff = FileUtils.readBytes(filePath + "/" + filename1);
                // One missing hardware file rejects the whole downloaded list, so built-in entries
                // then come from the bundled asset instead.
                if (sBuff == null) {
                    Log.w("HardwareSetFileUtils", "getDownloadHardwareSetFiles: file not found: " + filename1);
                    return null;
                }
                //解析字节
                int[] extraObj = this.parseFileInfo(sBuff, isFpga);
                // The mode string is element 13 of the decoded array, the 32-bit value read from
                // offsets 0x12 to 0x15.
                String mode = String.valueOf(extraObj[13]);

                HardwareSetFile f = new HardwareSetFile(
                        tag,
                        filename1,
                        filename2,
                        img,
                        extra,
                        mode,
                        fileId,
                        extraObj,
                        HardwareSetFile.Type.LOCAL);
                // A group value "a,b" gives group name "a" and English group name "b"; a value
                // without a comma, or no group key, leaves both blank.
                if (text != null && text.contains(",")) {
                    String[] sArray = text.split(",");
                    f.setGroupName(sArray[0]);
                    f.setEnGroupName(sArray[1]);
                } else {
                    f.setGroupName("");
                    f.setEnGroupName("");
                }
                files.add(f);
            }
        } catch (Exception e) {
            // Any JSON or decoding error, including a hardware file shorter than the fixed offsets
            // need, discards the whole list.
            e.printStackTrace();
            return null;
        }
        return files;
    }

    /**
     * 获取内置文件
     * @param context
     * @return
     */
    private String readAssetText(Context context, String fileName) {
        String Result = "";

        try (InputStream is = context.getAssets().open(fileName)) {

            // available() sets the buffer size for the single read; on any exception the empty
            // Result is returned.
            int length = is.available();

            byte[] buffer = new byte[length];
            is.read(buffer);

            // The asset bytes are decoded as UTF-8.
            Result = new String(buffer, "utf8");

        } catch (Exception e) {
            Log.d("HardwareSetFileUtils", "getFromAssets: 打开Assets中的文件错误");
        }
        return Result;
    }

    private byte[] readResourceBytes(Context context, String fileName) throws IOException {
        // fileName is an absolute classpath path such as "/assets/fpga/" plus a name, resolved
        // through the Context's class.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        int b;
        try (InputStream fin = context.getClass().getResourceAsStream(fileName)) {
            while ((b = fin.read()) != -1) {
                bao.write(b);
            }
        }

        byte[] sBuff = bao.toByteArray();
        bao.close();

        return sBuff;
    }

    /**
     * 返回byte副本
     * @param src
     * @return
     */
    private byte[] copyBytes(byte[] src) {
        // Null and zero-length input both give null, which parseFileInfoFields treats as no data.
        if (src != null && src.length > 0) {
            int length = src.length;
            byte[] new_fileData = new byte[length];
            for (int i = 0; i < length; i++) {
                new_fileData[i] = src[i];
            }
            return new_fileData;
        }
        return null;
    }

    /**
     * 默认
     * @param context
     * @return
     */
    private HardwareSetFile createDefaultFile(Context context, boolean isFpga) {

        // If the bundled default resource cannot be read, the empty array stays. parseFileInfo
        // then returns null, and the entry is built with a null value array.
        byte[] sBuff = new byte[0];

        try {
            sBuff = this.readResourceBytes(context, "/assets/fpga/FPGA-06-05_fpga.hds");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int[] extraObj = this.parseFileInfo(sBuff, isFpga);
        HardwareSetFile defFile = new HardwareSetFile(
                "[C6]P10 1R/(1R1G) 1/4S HUB12 32*16(P10)",
                "FPGA-06-05_fpga.hds",
                "FPGA-06-05_nofpga.hds",
                "", "P10", "2", "5",
                extraObj,
                HardwareSetFile.Type.LOCAL);
        // The default flag is what makes deleteUserFile skip this entry.
        defFile.setDefaultValue(true);
        return defFile;
    }

    /**
     * 读取硬件配置文件为byte
     * @param extraObj
     * @return
     */
    public byte[] readHardwareFileBytes(Context context, HardwareSetFile extraObj, boolean isFpga)
            throws IOException {
        String path = null;

        // isFpga chooses between the FPGA and the non-FPGA variant of the same entry.
        if (isFpga) {
            path = extraObj.getFileFPGAPath();
        } else {
            path = extraObj.getFileNoFPGAPath();
        }

        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        String filePath;
        // LOCAL entries try the download dir first and fall back to the bundled /assets/fpga/
        // resource. USER entries are read only from the user config dir, where a missing file
        // throws FileNotFoundException to the caller.
        if (extraObj.getFromType() == HardwareSetFile.Type.LOCAL) {
            /* 从本地 读取位置 */

            filePath = FileUtils.getDownloadDir(context) + "/" + path;
            InputStream fin;
            if (FileUtils.fileExists(filePath)) {
                fin = new FileInputStream(filePath);
            } else {
                filePath = "/assets/fpga/" + path;
                fin = context.getClass().getResourceAsStream(filePath);
            }

            int b;
            while ((b = fin.read()) != -1) {
                bao.write(b);
            }
            fin.close();

        } else {
            String dirPath = FileUtils.getUserConfigDir(context) + File.separator;
            filePath = dirPath + path;
            FileInputStream fin = new FileInputStream(filePath);

            int b;
            while ((b = fin.read()) != -1) {
                bao.write(b);
            }
            fin.close();
        }
        // filePath holds whichever location was finally read, so the log shows whether the
        // download, the asset or the user copy was used.
        Log.d("HardwareSetFileUtils", "readHardwareFileToByte: " + filePath);

        byte[] sBuff = bao.toByteArray();
        bao.close();
        return sBuff;
    }

    /**
     * 读取文件成为String
     * @param path
     * @return
     */
    public String readFileAsString(String path) {
        File file = new File("//" + path);

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // A read error is printed, and whatever was read so far, possibly nothing, is returned as
        // a string decoded with the platform default charset.
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            int length = -1;
            byte[] bytes = new byte[1024];
            while ((length = fileInputStream.read(bytes)) != -1) {
                bao.write(bytes, 0, length);
            }
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(bao.toByteArray());
    }

    /**
     * 解析数据,通过内置json文件读取
     * @param builtInJson
     * @param isFpga
     * @return
     */
    private List<HardwareSetFile> parseTagFile(Context context, String builtInJson, boolean isFpga) {
        List<HardwareSetFile> files = new ArrayList<>();
        try {
            // Bundled entries read their FPGA file from the classpath under /assets/fpga/; the
            // non-FPGA name is stored only for later reads.
            JSONArray arrays = new JSONArray(builtInJson);
            int size = arrays.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = (JSONObject) arrays.get(i);
                String tag = object.getString("tag");
                String filename1 = object.getString("file");
                String filename2 = object.getString("file2");
                String img = object.getString("img");
                String extra = object.getString("extra");
                String text = null;

                if (object.has("group")) {
                    text = object.getString("group");
                }

                String fileId = String.valueOf(i);
                //assets路径
                String fileName = "/assets/fpga/" + filename1;
                //assets读取byte
                byte[] fileBytes = this.readResourceBytes(context, fileName);
                // Only the FPGA variant ("file") is parsed, whatever isFpga. isFpga changes
                // only element 10 of the result.
                int[] extraObj = this.parseFileInfo(fileBytes, isFpga);
                String mode = String.valueOf(extraObj[13]);
                HardwareSetFile f = new HardwareSetFile(
                        tag,
                        filename1,
                        filename2,
                        img,
                        extra,
                        mode,
                        fileId,
                        extraObj,
                        HardwareSetFile.Type.LOCAL);

                if (text != null && text.contains(",")) {
                    String[] sArray = text.split(",");
                    f.setGroupName(sArray[0]);
                    f.setEnGroupName(sArray[1]);
                } else {
                    f.setGroupName("");
                    f.setEnGroupName("");
                }

                files.add(f);
            }

        } catch (Exception e) {
            // Any failure, including one unreadable resource, gives an empty list rather than a
            // partial one.
            e.printStackTrace();
            return new ArrayList<>();
        }
        return files;
    }

    /**
     * 解析FPGA文件字节
     * @param sBuff
     * @return 15个配置值,数据为空时返回null
     */
    public int[] parseFileInfo(byte[] sBuff, boolean isFpga) {

        // Delegates unchanged; the result is null for null or empty input, otherwise 15 values.
        return this.parseFileInfoFields(sBuff, isFpga);
    }

    /**
     * 从文件字节的固定偏移读取配置值
     * @param sBuff
     * @param isFpga
     * @return
     */
    public int[] parseFileInfoFields(byte[] sBuff, boolean isFpga) {

        // Works on a copy, so the caller's array is never changed. Non-empty input must hold at
        // least 61 bytes, through offset 0x3C, or indexing throws ArrayIndexOutOfBoundsException.
        byte[] fileData = copyBytes(sBuff);
        if (fileData == null || fileData.length <= 0) {
            return null;
        }

        int[] exObj = new int[15];
        //0x06
        byte[] selPull = CardSyncModel.getSixBinaryToIntResult(fileData[0x06]);

        //0x35
        byte DN = fileData[0x35];
        //0x2B
        byte SCANMODE = fileData[0x2B];
        //0x37
        byte NUMLATCH = fileData[0x37];
        //0x0F
        byte OEPOL_DCLKACT = fileData[0x0F];
        //0x3C
        byte IT8951 = fileData[0x3C];

        //0x0D - 0x0E
        int FPGAValue = CardSyncModel.getShortResult(fileData[0x0D], fileData[0x0E]);
        // For the non-FPGA case element 10 becomes 1 whatever offsets 0x0D and 0x0E hold; every
        // other element is read the same for both cases.
        if (!isFpga) {
            FPGAValue = 0x0001;
        }
        //0x0B - 0x0C
        int ScanFreqValue = CardSyncModel.getShortResult(fileData[0x0B], fileData[0x0C]);

        //0x0A
        byte SMValue = fileData[0x0A];
        //0x12 - 0x15, 高位在前
        int Hz1 = ((fileData[0x12] & 0xff) << 24);
        int Hz2 = ((fileData[0x13] & 0xff) << 16);
        int Hz3 = ((fileData[0x14] & 0xff) << 8);
        int Hz4 = ((fileData[0x15] & 0xff));
        // Worked example: bytes 00 01 86 A0 at 0x12 to 0x15 give 0x000186A0 = 100000. The & 0xff
        // keeps a byte such as 0x86 from sign-extending into the higher bits.
        int ScanFreq = (Hz1 | Hz2 | Hz3 | Hz4);

        // Array order does not follow offset order: selPull indexes 0, 1, 2, 3 and 4 land in
        // elements 0, 1, 4, 14 and 2. Element 7 is the constant 1.
        exObj[0] = selPull[0];
        exObj[1] = selPull[1];
        exObj[2] = selPull[4];
        // Single-byte fields are stored sign-extended, unlike the masked frequency bytes, so a
        // byte 0xFF becomes -1 here.
        exObj[3] = DN;
        exObj[4] = selPull[2];
        exObj[5] = SCANMODE;
        exObj[6] = NUMLATCH;
        exObj[7] = 1;
        exObj[8] = OEPOL_DCLKACT;
        exObj[9] = IT8951;
        exObj[10] = FPGAValue;
        exObj[11] = ScanFreqValue;
        exObj[12] = SMValue;
        exObj[13] = ScanFreq;
        exObj[14] = selPull[3];

        return exObj;
    }
}
