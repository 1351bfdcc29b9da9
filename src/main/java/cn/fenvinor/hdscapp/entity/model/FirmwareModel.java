/*
 * Public-field holder for firmware update data: version, log, file path, progress, a firmware list
 * and a common flag.
 */
package cn.fenvinor.hdscapp.entity.model;

import java.util.List;

import firmware.Firmware;

public class FirmwareModel {
    public String version;
    public String updateLog;
    public String filePath;
    public int progress;
    public List<Firmware> list;
    public boolean common;
}
