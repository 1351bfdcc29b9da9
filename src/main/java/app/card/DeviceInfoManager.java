/*
 * Keeps at most one DeviceExtInfo per device id. saveDevice replaces an entry with the same id,
 * which moves it to the end of the list. Changes stay in memory until saveDevices serializes the
 * whole list with Gson and writes it to the file. loadDevices replaces the list with the file
 * contents. All list access locks on the list itself.
 */
package app.card;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvinor.applibs.common.model.DeviceExtInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;

import cn.fenvinor.hdscapp.HDApplication;

/**
 * Extra device info kept in memory and persisted as JSON in a file. The constructor loads it and
 * needs HDApplication ready.
 */
public class DeviceInfoManager {

    private static DeviceInfoManager instance;
    private final List<DeviceExtInfo> devices;
    /**
     * File path from the application context, used both to read and to write the list.
     */
    private final String storageKey;

    private DeviceInfoManager() {
        storageKey = FileUtils.getDeviceExtInfoPath(HDApplication.getAppContext());
        devices = new ArrayList<>();
        loadDevices();
    }

    public static DeviceInfoManager getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoManager.class) {
                if (instance == null) {
                    instance = new DeviceInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null info or null id is ignored. Only memory changes here; call saveDevices to persist.
     */
    public void saveDevice(DeviceExtInfo deviceInfo) {
        if (deviceInfo == null || deviceInfo.getDeviceId() == null) {
            return;
        }
        // 更新
        DeviceExtInfo device = findDevice(deviceInfo.getDeviceId());
        synchronized (devices) {
            if (device != null) {
                devices.remove(device);
            }
            devices.add(deviceInfo);
        }
    }

    public DeviceExtInfo findDevice(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        synchronized (devices) {
            for (int i = 0; i < devices.size(); i++) {
                DeviceExtInfo info = devices.get(i);
                if (deviceId.equals(info.getDeviceId())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The TypeToken keeps the List element type that erasure would lose, so Gson builds
     * DeviceExtInfo objects. A missing file, unparsable JSON or a JSON null leaves the current
     * list unchanged. Calling it again discards unsaved changes.
     */
    public void loadDevices() {
        String json = FileUtils.readFile(storageKey);
        if (json != null) {
            try {
                Type type = new TypeToken<List<DeviceExtInfo>>() {}.getType();
                List<DeviceExtInfo> cfgs = new Gson().fromJson(json, type);
                if (cfgs != null) {
                    synchronized (devices) {
                        devices.clear();
                        devices.addAll(cfgs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes under the lock but writes outside it, so file I/O does not block readers.
     * Failures are printed, not thrown.
     */
    public void saveDevices() {
        try {
            String json;
            synchronized (devices) {
                json = new Gson().toJson(devices);
            }
            if (json != null) {
                FileUtils.writeFile(json, storageKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
