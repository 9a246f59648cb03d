/*
 * Reads and writes small text files in the app's private storage, reads text assets and manifest
 * meta-data, and looks for a channel line stored inside the installed APK, along with a byte XOR
 * helper. writeFile and readFile work on the same private directory, and readFile checks exists
 * first so a missing file yields null. getChannel scans the APK zip on its first call and caches
 * the result in a static field. setConfig reads the config asset through readAssetsTxt and copies
 * matching key=value lines into Constant.
 */
package com.wm.pushsdk.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WMPushFileUtils {
    /**
     * Null only before the first getChannel call; afterwards it holds the found line or "", so the
     * zip is scanned once.
     */
    private static String channel = null;

    public static boolean writeFile(Context context, String fileName, String content) {
        boolean result = false;
        FileOutputStream fileOutputStream=null;
        try {
            // MODE_PRIVATE replaces any existing file of this name rather than appending to it.
            fileOutputStream = context.openFileOutput(fileName, context.MODE_PRIVATE);

            fileOutputStream.write(content.getBytes());
            result = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                    fileOutputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static byte[] encrypt(String seed, byte[] cleartext) throws UnsupportedEncodingException {
        byte[] rawKey = seed.getBytes("UTF-8");
        byte[] result = cleartext;
        // Each byte is XORed with the seed byte at i modulo the seed length, so a 3-byte seed
        // repeats every 3 bytes. The array passed in is changed in place and returned, and
        // applying the same seed again restores the input. The seed must encode to at least one
        // byte, or the modulo divides by zero.
        for (int i = 0; i < result.length; i++) {
            result[i] ^= rawKey[i % rawKey.length];
        }
        return result;
    }


    //判断文件是否存在
    public static boolean exists(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }
    public static String readFile(Context context, String fileName) {
        // Null marks a missing file, as distinct from "" for an existing empty file.
        if (!exists(context, fileName)) { //文件不存在
            return null;
        }
        String content = null;
        FileInputStream fileInputStream = null;
        try {

            fileInputStream = context.openFileInput(fileName); //读取文件
            if (fileInputStream != null) {
                byte[] data = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;
                // Collects every chunk before decoding, so UTF-8 characters split across 1024-byte
                // reads stay whole; an I/O error leaves content null.
                while ((len = fileInputStream.read(data)) != -1) {
                    baos.write(data, 0, len);
                }
                fileInputStream.close();
                baos.close();
                content = baos.toString("utf-8");


            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    public static boolean deleteFile(Context context, String fileName) {
        return context.deleteFile(fileName);
    }

    public static String getMainChannel(Context context,String key) {
        String appPackageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = null;
        String metaDataValue = "";
        try {
            info = packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(key);
                if (value != null) {
                    // toString turns non-string meta-data such as an integer into its text; the
                    // result stays "" when the key is absent or the app's own package cannot be
                    // found.
                    metaDataValue = value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return metaDataValue;
    }
    /**
     * 获取渠道号
     */
    public static String getChannel(Context context){
        if(channel!=null){
            return (channel);
        }

        String st = context.getApplicationInfo().sourceDir;
        ZipFile zipfile=null;
        try {
            zipfile = new ZipFile(st);
            Enumeration e = zipfile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String entryName = entry.getName();
             // A substring match, so any entry whose path contains this text counts; only the
             // first such entry is examined because of the break below.
             if(entryName.contains(  "META-INF/channel")){
                    Log.e("entryName::", "entryName" + entryName);
                    // Entries with size 0 or unknown size (-1) are skipped without being read.
                    if(entry.getSize() > 0){
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                            zipfile.getInputStream(entry)));
                        String line;
                        // Only the first line is used; returning here still runs the finally block
                        // that closes the zip.
                        if (null != (line = br.readLine())) {
                            channel = line;
                            Log.e("line", "line" + line);
                            return (channel);
                        }
                        br.close();
                    }
                    break;
                }
            }
    } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(zipfile!=null){
            try {
                zipfile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
        // Every path that found no line, including an I/O error, caches "" so later calls return
        // it without rescanning.
        if(channel==null||channel.length()<=0){
            channel="";
        }

        return (channel);
}
    public static String readAssetsTxt(Context context, String fileName){
        try {
            //Return an AssetManager instance for your application's package
            InputStream is = context.getAssets().open(fileName+".txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            // On failure a fixed error message is returned instead of null, so callers always get
            // text.
            return "读取错误，请检查文件名";

        }
    }
    public static void setConfig(Context context){
        // readAssetsTxt appends ".txt", so this reads the config.txt asset; if that is missing,
        // the error message holds none of the keys and no setting changes.
        String[] config=readAssetsTxt(context,"config").split("\n");
        for(String line:config){
            Log.e("WMPushFileUtils",line+"\n");
            if(line.contains("WM_XiaoMiPush_APPID")){
                // The value is everything after the first '=': "WM_Push_GAMEID=abc" sets "abc",
                // while a line with no '=' gives indexOf -1, so substring(0) keeps the whole line.
                // A later matching line overwrites an earlier one.
                Constant.APP_ID=line.substring(line.indexOf("=")+1).replace("\n","");
                Log.e("WMPushFileUtils",Constant.APP_ID+"获取到的appid");
            }
            if(line.contains("WM_XiaoMiPush_APPKEY")){
                Constant.APP_KEY=line.substring(line.indexOf("=")+1).replace("\n","");
                Log.e("WMPushFileUtils",Constant.APP_KEY+"获取到的appkey");
            }
            if(line.contains("WM_XiaoMiPush_DEPT")){
                Constant.DEPT=line.substring(line.indexOf("=")+1).replace("\n","");
                Log.e("WMPushFileUtils",Constant.DEPT+"获取到的dept");
            }
            if(line.contains("WM_Push_GAMEID")){
                Constant.GAME_ID=line.substring(line.indexOf("=")+1).replace("\n","");
                Log.e("WMPushFileUtils",Constant.GAME_ID+"获取到的gameid");
            }
        }
    }


}
