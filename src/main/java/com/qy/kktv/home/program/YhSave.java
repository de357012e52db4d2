/*
 * Disk cache for EPG strings, with one file per link id and date in an "epg" folder under the app
 * cache directory. save writes the current time, the marker "@time", then the EPG. getData returns
 * the text after the marker, or "" when the file is missing, unreadable or malformed. The stored
 * time is not checked on read, so entries are not expired here.
 */
package com.qy.kktv.home.program;

import android.content.Context;

import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.IOUtils;
import com.qy.kktv.home.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class YhSave {
    /**
     * For example, "cctv1" and date d give "yh-cctv1-d.json".
     */
    private static final String EPG_FILE_NAME = "yh-%s-%s.json";
    private static final String EPG_FILE_CONTENT = "%s@time%s";
    public static void save(Context context, String epg, String linkId, String date){
        File file = new File(getEpgCacheDir(context), String.format(EPG_FILE_NAME, linkId, date));
        setFile(file, String.format(EPG_FILE_CONTENT, DateUtils.getNowTime(context), epg));
    }


    public static String getData(Context context, String linkId, String date){
        File file = new File(getEpgCacheDir(context), String.format(EPG_FILE_NAME, linkId, date));
        if(!file.isFile()){
            return "";
        }

        String fileData = getFile(file);
        if(StringUtils.isBlank(fileData) || !fileData.contains("@time")){
            return "";
        }

        // Exactly two parts are required, so an EPG that itself contains "@time" is rejected. An
        // empty EPG leaves one part, because split drops trailing empty strings.
        String[] parts = fileData.split("@time");
        if(parts.length != 2){
            return "";
        }

        return parts[1];
    }

    /**
     * A plain file occupying the "epg" name is deleted and replaced by a directory. The result of
     * mkdirs is not checked.
     */
    private static File getEpgCacheDir(final Context context){
        File file = new File(context.getCacheDir(), "epg");
        if(!file.isDirectory()){
            if(file.exists()){
                file.delete();
            }
            file.mkdirs();
        }

        return file;
    }

    private static String getFile(File file){
        InputStream ins = null;
        String content = null;
        try{
            ins = new FileInputStream(file);
            // The whole file is read in one call sized by available() and decoded with the default
            // charset, matching getBytes in setFile. Any error returns null, which getData treats
            // as blank.
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            content = new String(buffer);
        }catch (Throwable e){
            content = null;
        }
        IOUtils.closeSafely(ins);
        return content;
    }

    private static void setFile(File file, String content){
        // Blank content returns before the delete, so an existing file is left as it was.
        if(file == null || StringUtils.isBlank(content)){
            return ;
        }
        // The old file is removed first. Write errors are swallowed, and the stream is closed in
        // both cases.
        if(file.exists()){
            file.delete();
        }
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
        }catch (Throwable e){

        }

        IOUtils.closeSafely(fos);
    }
}
