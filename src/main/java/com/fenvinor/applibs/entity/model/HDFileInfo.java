/*
 * Records a file's absolute path, FileHasher hash and length once, at construction, together with
 * a caller-supplied key; the public fields are not refreshed if the file later changes.
 */
package com.fenvinor.applibs.entity.model;

import android.util.Log;

import java.io.File;

import app.util.FileHasher;

public class HDFileInfo {
    public long length;
    public String path;
    public String md5;
    public String uri ="unknow";
    public boolean exists;
    public String key;
    public HDFileInfo(File file){
        this(file,"");
    }
    private static String getFileMD5(File file) {

        return FileHasher.computeHash(file);
    }

    private static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            Log.e("HDFileInfo","file is not exists");
            return -1;
        }

        return file.length();
    }
    public HDFileInfo(File file,String key){
        // For a null or missing file, only exists is set (to false): path, md5 and key stay null,
        // length stays 0, and uri keeps its initial value.
        if (file == null || !file.exists())
        {
            exists=false;
            return;
        }
        this.key=key;

        path = file.getAbsolutePath();
        md5= getFileMD5(file);
        length= getFileSize(file);
        exists=true;
    }


}
