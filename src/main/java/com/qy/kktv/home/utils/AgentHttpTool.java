/*
 * Static helpers for a media app: HTTP GET and redirect lookups over HttpURLConnection, regex and
 * substring extraction, date formatting and parsing in the Asia/Shanghai zone with a clock offset,
 * MD5 and Base64 text encoding, file writes, zip extraction, URL checks and reading package
 * metadata. The network methods take their default request headers from sMediaHeader and the
 * User-Agent constants. Each network method opens its own connection and disconnects it in
 * finally. Dates go through currentTimeMillis, which adds the shared STIME offset, then through
 * getDate or getDateSeconds, which map a small integer type code to a SimpleDateFormat pattern.
 * Most methods turn failures into an empty string, null, zero or false instead of throwing.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AgentHttpTool {

    public final static String MozillaAgent = "Mozilla/5.0 (compatible; MSIE 9.1; Windows NT 6.1; Trident/4.0)";
    public final static String AppleAgent = "AppleCoreMedia/1.0.0.8A405 (iPad; U; CPU OS 6_0_3 like Mac OS X; zh_cn)";
    public final static String USER_AGENT = "User-Agent";

    /**
     * Offset in milliseconds added to the system clock by currentTimeMillis, and so by
     * getDate(int). It starts at zero, so the device clock is used until other code sets it.
     */
    public static long STIME = 0;
    /**
     * Shared, mutable default headers used by getRedirectUrl(String). The static block puts the
     * second User-Agent into it, and any caller that changes the map changes every later redirect
     * lookup.
     */
    public static Map<String, String> sMediaHeader = new HashMap<>();
    private static boolean isDebugModu = true;

    static {
        sMediaHeader.put(USER_AGENT, AppleAgent);
    }

    public static long currentTimeMillis() {
        return STIME + System.currentTimeMillis();
    }

    public static String getRedirectUrl(String url) {
        return getRedirectUrl(url, sMediaHeader);
    }

    /**
     * Sends one GET with redirects turned off and returns the raw Location header, so only the
     * first hop is reported. A response without that header gives null, while any I/O failure
     * gives an empty string, so callers must check for both.
     */
    public static String getRedirectUrl(String url, Map<String, String> header) {
        HttpURLConnection conn = null;
        try {
            URL uURL = new URL(url);
            conn = (HttpURLConnection) uURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            // If redirects were followed, the connection would move to the next URL and the
            // Location header of the first response would no longer be read here.
            conn.setInstanceFollowRedirects(false);
            if (header != null) {
                Iterator<Entry<String, String>> iter = header.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.connect();
            return conn.getHeaderField("Location");
        } catch (IOException e) {
            return "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    public static String httpGet(String url, Map<String, String> header) {
        return httpGet("UTF-8", url, header);
    }

    /**
     * Uses a fresh header map with the first User-Agent rather than the shared media headers.
     */
    public static String httpGet(String url) {
        Map<String, String> header = new HashMap<String, String>();
        header.put(USER_AGENT, MozillaAgent);
        return httpGet(url, header);
    }

    /**
     * Returns the body only for status 200. Any other status, or any exception, leaves the result
     * as an empty string and prints the stack trace.
     */
    public static String httpGet(String charset, String url, Map<String, String> header) {
        String result = "";
        HttpURLConnection conn = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            URL uURL = new URL(url);
            conn = (HttpURLConnection) uURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (header != null) {
                Iterator<Entry<String, String>> iter = header.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setRequestProperty("Accept-Encoding", "gzip,deflate");//响应为gzip时使用GZIPInputStream解压
            conn.setRequestProperty("Connection", "close");
            // The charset argument is sent only as a request header; the body bytes are turned
            // into text by baos.toString() with the platform default charset.
            conn.setRequestProperty("Accept-Charset", charset);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                baos = new ByteArrayOutputStream();
                String encoding = conn.getHeaderField("Content-Encoding");
                // Decompression is chosen from the response header and ignores case, and because
                // the test uses contains, both "GZIP" and "x-gzip" select the gzip stream.
                boolean gzip = encoding != null && encoding.toLowerCase().contains("gzip");
                in = gzip ? new GZIPInputStream(conn.getInputStream()) : conn.getInputStream();
                // Reads in 4 KB chunks until end of stream, so the whole body is held in memory.
                byte[] buf = new byte[1024 * 4];
                int len;
                while ((len = in.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                result = baos.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and failure paths, and closeSafely accepts the nulls left
            // when the request failed before the streams were opened.
            AgentHttpTool.closeSafely(in);
            AgentHttpTool.closeSafely(baos);
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    public static String pattern(String src, String reg) {
        return pattern(src, reg, 1);
    }

    /**
     * Compiles reg on every call and returns the requested group of the first match only, or null
     * when nothing matches; an invalid pattern or group index throws. For example,
     * pattern("id=42", "id=(\\d+)") returns "42".
     */
    public static String pattern(String src, String reg, int group) {
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(src);
        if (m.find()) {
            return m.group(group);
        }
        return null;
    }

    /**
     * Blank input is rejected first because [0-9]* also matches an empty string. Otherwise every
     * character must be an ASCII digit, so "-1" and "1.5" return false.
     */
    public static boolean isNumeric(String str) {
        if (StringUtils.isBlank(str)) return false;
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Casts each int to a char in order, so asciiToString(72, 105) gives "Hi" and no arguments
     * give an empty string.
     */
    public static String asciiToString(int... n) {
        String toStr = "";
        for (int k : n) {
            toStr += (char) k;
        }
        return toStr;
    }

    /**
     * Accepts null and prints rather than throws any IOException, so it can sit in finally blocks.
     */
    public static void closeSafely(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats the offset clock from currentTimeMillis with the pattern picked by sType.
     */
    public static String getDate(int sType) {
        return getDate(sType, AgentHttpTool.currentTimeMillis());
    }

    /**
     * Builds a new SimpleDateFormat on every call, so concurrent callers share no formatter. The
     * zone is fixed to Asia/Shanghai whatever the device zone is.
     */
    public static String date(String format, long tm) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return dateFormat.format(new Date(tm));
    }

    /**
     * Parses in the Asia/Shanghai zone and returns epoch milliseconds. A parse failure or null
     * input yields 0, which callers cannot tell apart from the epoch itself.
     */
    public static long date2Long(String format, String data) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            return dateFormat.parse(data).getTime();
        } catch (Throwable e) {
        }
        return 0;
    }

    // 标准日期格式转时间戳
    public static long getDateSeconds(int sType, String data) {
        // Patterns are picked from the table that getDate(int, long) uses, except code 14 reads
        // yyyyMMdd HH:mm where getDate writes yyyy/MM/dd; an unknown code keeps this default. The
        // result is in milliseconds. Time-only patterns parse to 1 January 1970 in Shanghai, so
        // code 1 with "08:00" gives 0.
        String format = "yyyy/MM/dd HH:mm:ss";
        if (sType == 1) {
            format = "HH:mm";
        } else if (sType == 2) {
            format = "yyyyMMdd";
        } else if (sType == 3) {
            format = "yyyy-MM-dd";
        } else if (sType == 4) {
            format = "yyyy/MM/dd";
        } else if (sType == 5) {
            format = "HH:mm:ss";
        } else if (sType == 6) {
            format = "HHmmss";
        } else if (sType == 7) {
            format = "HH";
        } else if (sType == 8) {
            format = "yyyyMMddHHmmss";
        } else if (sType == 9) {
            format = "yyyy-MM-dd-HH";
        } else if (sType == 10) {
            format = "yyyy-MM-dd HH:mm:ss";
        } else if (sType == 11) {
            format = "yyyyMMddHHmm";
        } else if (sType == 12) {
            format = "HHmm";
        } else if (sType == 13) {
            format = "yyyyMMddHH";
        } else if (sType == 14) {
            format = "yyyyMMdd HH:mm";
        }

        return date2Long(format, data);
    }

    public static String getDate(int sType, long times) {
        // An unknown code keeps this default pattern. For example, code 2 with time 0 gives
        // "19700101", because midnight UTC is 08:00 in Shanghai.
        String format = "yyyy/MM/dd HH:mm:ss";
        if (sType == 1) {
            format = "HH:mm";
        } else if (sType == 2) {
            format = "yyyyMMdd";
        } else if (sType == 3) {
            format = "yyyy-MM-dd";
        } else if (sType == 4) {
            format = "yyyy/MM/dd";
        } else if (sType == 5) {
            format = "HH:mm:ss";
        } else if (sType == 6) {
            format = "HHmmss";
        } else if (sType == 7) {
            format = "HH";
        } else if (sType == 8) {
            format = "yyyyMMddHHmmss";
        } else if (sType == 9) {
            format = "yyyy-MM-dd-HH";
        } else if (sType == 10) {
            format = "yyyy-MM-dd HH:mm:ss";
        } else if (sType == 11) {
            format = "yyyyMMddHHmm";
        } else if (sType == 12) {
            format = "HHmm";
        } else if (sType == 13) {
            format = "yyyyMMddHH";
        } else if (sType == 14) {
            format = "yyyy/MM/dd";
        }
        return date(format, times);
    }

    /**
     * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, giving 32
     * characters; a null input throws.
     */
    public static String md5(String s) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Log.e("ContentValues", "", e);
            return "";
        } catch (UnsupportedEncodingException e) {
            Log.e("ContentValues", "", e);
            return "";
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so bytes below 0x10 get an explicit 0: 0x0A
            // becomes "0a", not "a".
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    public static String base64Decode(String str) {
        // The decoded bytes become a string in the platform default charset, and surrounding
        // whitespace is trimmed.
        return new String(Base64.decode(str, Base64.DEFAULT)).trim();
    }

    public static String base64Encode(String str) {
        // Encodes the default-charset bytes and strips the line breaks that Base64.DEFAULT
        // inserts, giving one unbroken line.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT).replaceAll("[\n\r]", "").trim();
    }

    public static boolean setFile(String filePath, String text) {
        return setFile(new File(filePath), text);
    }

    /**
     * Replaces the file with the text in the platform default charset, then sets owner read, write
     * and execute permission. Any failure returns false, including a missing parent directory.
     */
    public static boolean setFile(File filePath, String text) {
        if (filePath.exists()) filePath.delete();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(text.getBytes());
            if (filePath.isFile()) {
                filePath.setReadable(true);
                filePath.setWritable(true);
                filePath.setExecutable(true);
            }
        } catch (Throwable e) {
            return false;
        } finally {
            closeSafely(fos);
        }
        return true;
    }

    /**
     * Treats any failure to connect to this port on localhost as meaning the port is free. A
     * successful connection means something is listening, so the method returns false.
     */
    public static boolean isPortAvailable(int port) {
        try {
            new Socket("127.0.0.1", port);
        } catch (Throwable e) {
            return true;
        }
        return false;
    }

    /**
     * Returns the text between the first start marker and the next end marker after it, so
     * cut("a[b]c", "[", "]") gives "b". It returns an empty string when either marker is missing
     * or nothing but blank text follows the start marker.
     */
    public static String cut(String str, String start, String end) {
        if (StringUtils.isBlank(str) || !str.contains(start)) return "";
        String tmp = str.substring(str.indexOf(start) + start.length());
        if (StringUtils.isBlank(tmp) || !tmp.contains(end)) return "";
        return tmp.substring(0, tmp.indexOf(end));
    }

    //每个zip项都写入同一个目标文件，写完一项即视为成功
    public static boolean upZipFile(File zipFile, File tagFile) {
        // An archive with no entries returns false. After a successful run, tagFile holds only the
        // bytes of the last entry.
        boolean success = false;
        //定义输入输出流对象
        InputStream ins = null;
        OutputStream ous = null;
        ZipFile zf = null;
        try {
            //打开zip文件
            zf = new ZipFile(zipFile);
            //返回此zip文件中zip项的枚举。
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                //从entries中拿到一个zip项ZipEntry
                ZipEntry entry = (ZipEntry) entries.nextElement();
                //获得zip项的输入流对象
                ins = zf.getInputStream(entry);
                //当前目标文件存在
                if (tagFile.exists()) {
                    //那么就删除
                    tagFile.delete();
                }
                //创建目标文件
                tagFile.createNewFile();
                //获得对此文件的写入流对象
                ous = new FileOutputStream(tagFile);
                byte[] buffer = new byte[4096];
                int len = 0;
                //将输入流中的内容写入到另一个文件中
                while ((len = ins.read(buffer)) > 0) {
                    ous.write(buffer, 0, len);
                }
                success = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeSafely(ins);
            closeSafely(ous);
            closeSafely(zf);
        }
        return success;
    }

    public static boolean isValidUrl(String url) {
        if (StringUtils.isBlank(url)) return false;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();

            if(!StringUtils.isBlank(scheme)
                    && (scheme.contains("http") || scheme.contains("rtmp") || scheme.contains("rtsp") || scheme.contains("p2p"))
                    && !StringUtils.isBlank(authority))
            {
                return true;
            }

        } catch (Exception e) {
            return false;
        }

        return false;
    }


    //解压zip文件夹
    public static boolean upZipFiles(File zipFile, String folderPath) {
        File desDir = new File(folderPath);
        //如果文件夹不存在
        if (!desDir.exists()) {
            //那么就创建文件夹
            desDir.mkdirs();
        }
        try {
            ZipFile zf = new ZipFile(zipFile);
            //返回此zip文件中zip项的枚举。
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                //从entries中拿到一个zip项ZipEntry
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                //创建文件对象
                File desFile = new File(folderPath, URLEncoder.encode(entry.getName(), "UTF-8"));
                //当前目标文件不存在
                if (!desFile.exists()) {
                    //创建文件所属的文件夹
                    File fileParentDir = desFile.getParentFile();
                    //文件的父级文件夹不存在
                    if (!fileParentDir.exists()) {
                        //创建文件所属的文件夹
                        fileParentDir.mkdirs();
                    }
                }
                //获得zip项的输入流对象
                InputStream in = zf.getInputStream(entry);
                //获得对此文件的写入流对象
                OutputStream out = new FileOutputStream(desFile);
                byte buffer[] = new byte[1024];
                //定义每个文件的读取长度
                int realLength = in.read(buffer);
                while (realLength != -1) {
                    out.write(buffer, 0, realLength);
                    //将输入流中的内容写入到另一个文件中
                    realLength = in.read(buffer);
                }
                //将输出流和带入流关闭
                out.close();
                in.close();
            }
            //文件读取完毕
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns the string form of one manifest metadata value. Null arguments give an empty string,
     * while a missing key, a missing metadata bundle or a failed lookup leaves "default".
     */
    public static String getMetaData(Context context, String key) {
        if (context == null || key == null) return "";
        String apiKey = "default";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = null;
            if (ai != null) {
                bundle = ai.metaData;
            }
            if (bundle != null) {
                apiKey = "" + bundle.get(key).toString();
            }
        } catch (Exception ignore) {
        }
        return apiKey;
    }

    /**
     * Reads the app's own versionCode from the package manager, or returns 0 if the lookup fails.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception ignore) {
        }
        return versionCode;
    }
}
