/*
 * Reads and writes the user's own channels as text lines of name, URL and an optional trailing
 * type number, separated by ASCII or full-width commas. getUserDefineDatas reads the saved file on
 * a background thread. refreshCustomChannels then merges channels that share a name, rewrites the
 * file, numbers the channels from 3000 and hands the list to CustomDataManager as the user channel
 * list. readChannels reads any given file into a SelfBeanData. Both readers parse each line with
 * parserChannel.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.SelfBeanData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomReadUtils {

    /**
     * Throws if the file cannot be opened. Blank and unparsable lines are skipped, and the
     * result's data stays null when no line parses. The finally block closes the readers even when
     * reading fails.
     */
    public static SelfBeanData readChannels(File selfFile) throws Exception {
        if(selfFile == null) {
            return null;
        }
        FileInputStream fis = new FileInputStream(selfFile.getAbsolutePath());
        InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        ArrayList<DataChannel> channelArrayList = null;
        int lineSize = 0;
        String line;
        Set<String> nameSet = new HashSet<>();
        try {
            while ((line = br.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                DataChannel channel = parserChannel(line);
                if (channel == null) continue;

                if (channelArrayList == null ) {
                    channelArrayList = new ArrayList<>();
                }
                channelArrayList.add(channel);
                lineSize++;
                nameSet.add(channel.getChannelName());
            }
        } finally {
            IOUtils.closeSafely(br);
            IOUtils.closeSafely(isr);
            IOUtils.closeSafely(fis);
        }
        SelfBeanData resultChannel = new SelfBeanData();
        resultChannel.setData(channelArrayList);
        return resultChannel;
    }


    private static DataChannel parserChannel(String line) {

        if (TextUtils.isEmpty(line)) {
            return null;
        }
        if (line.startsWith("#")) {
            return null;
        }
        // A byte-order mark, usually present on a file's first line, would otherwise become part
        // of the channel name.
        if (line.startsWith("\ufeff")) {
            line = line.replace("\ufeff", "");
        }
        String normalized = line.replaceAll("，", ",");
        String[] lineArray = normalized.split(",");

        if (lineArray == null || lineArray.length < 2) {
            return null;
        }

        String channelName = lineArray[0].trim();

        if (TextUtils.isEmpty(channelName)) {
            return null;
        }


        if (TextUtils.isEmpty(lineArray[1])) {
            return null;
        }

        DataChannel channel = new DataChannel();
        channel.setChannelName(channelName);
        channel.setCategoryID(99999);
        channel.setDefaultStreamUrl(lineArray[1].trim(), getUrlTypeFromArray(lineArray));
        Uri uri = Uri.parse(lineArray[1].trim());
        if(uri == null) {
            return channel;
        }

        return channel;
    }

    /**
     * The type is read from the last field only when there are at least three fields. For example,
     * "A,url" and "A,url,x" both give 0, and with four fields the fourth field is used.
     */
    private static int getUrlTypeFromArray(String[] array) {
        if(array == null || array.length <= 2 || TextUtils.isEmpty(array[array.length - 1])) {
            return 0;
        }
        try {
            return Integer.parseInt(array[array.length - 1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Skips empty input, merges same-name entries, saves them, renumbers them and publishes them
     * to CustomDataManager. It returns false on every path, so the result does not signal success.
     */
    public static boolean refreshCustomChannels(Context context, List<DataChannel> channelList) {
        if (!checkChannelListValid(channelList)) return false;
        List<DataChannel> resultChannelList = new ArrayList<>();
        // Copying leaves the caller's list itself unchanged, but the channel objects are shared,
        // and mergeStreams changes their ids and streams.
        resultChannelList.addAll(channelList);
        if (!checkChannelListValid(resultChannelList)) return false;
        resultChannelList = mergeStreams(resultChannelList, context);
        if (!checkChannelListValid(resultChannelList)) return false;
        saveChannelsToFile(resultChannelList, getLocalCustomChannelFile(context));
        updateChannelNum(resultChannelList);
        refreshCustomChannels(resultChannelList, context);
        return false;
    }

    /**
     * The first channel with a given name is kept and given the id "custom_" plus its name. Later
     * channels with that name add their non-null streams to it and are dropped. For example,
     * "A,u1" and "A,u2" end as one channel, custom_A, holding the streams of both. Lists of zero
     * or one element are returned untouched, so a lone channel gets no custom_ id.
     */
    public static List<DataChannel> mergeStreams(List<DataChannel> channelArrayList, Context context) {
        if (channelArrayList != null && channelArrayList.size() > 1) {
            ArrayList<DataChannel> resultChannels = new ArrayList<>();
            for (DataChannel channel :
                    channelArrayList) {
                if (channel == null || TextUtils.isEmpty(channel.getChannelName())) {
                    continue;
                }
                boolean isAdded = false;
                for (DataChannel preChannel : resultChannels) {
                    if (channel.getChannelName().equals(preChannel.getChannelName())) {
                        isAdded = true;
                        List<KkVideoStream> videoStreams = channel.getStreams();
                        if (videoStreams == null || videoStreams.size() <= 0) {
                            break;
                        }
                        for (KkVideoStream videoStream :
                                videoStreams) {
                            if (videoStream == null) continue;
                            preChannel.addVideoStream(videoStream);
                        }
                        break;
                    }
                }
                if (!isAdded) {
                    channel.setId("custom_" + channel.getChannelName());
                    resultChannels.add(channel);
                }
            }
            return resultChannels;
        } else {
            return channelArrayList;
        }
    }

    public static boolean checkChannelListValid(List<DataChannel> channels) {
        return channels != null && channels.size() > 0;
    }

    /**
     * Writes one "name,url,type" line per stream with a non-empty URL, which is the same format
     * parserChannel reads back. When nothing is left to write, the file is deleted instead. Any
     * exception from writing or deleting is swallowed.
     */
    public static void saveChannelsToFile(List<DataChannel> channels, File file) {
        StringBuilder stringBuilder = new StringBuilder();
        if (checkChannelListValid(channels)) {
            List<KkVideoStream> videoStreamList;
            for (DataChannel channel : channels) {
                if (channel == null) continue;
                if (TextUtils.isEmpty(channel.getChannelName())) {
                    continue;
                }
                if (channel.getStreams() == null || channel.getStreams().size() <= 0)
                    continue;
                videoStreamList = channel.getStreams();
                for (KkVideoStream videoStream : videoStreamList) {
                    if (TextUtils.isEmpty(videoStream.getUrl())) {
                        continue;
                    }
                    stringBuilder.append(channel.getChannelName());
                    stringBuilder.append(",");
                    stringBuilder.append(videoStream.getUrl());
                    stringBuilder.append(",");
                    stringBuilder.append(videoStream.getCustomStreamType());
                    stringBuilder.append("\n");
                }
            }
        }

        try {
            if (TextUtils.isEmpty(stringBuilder.toString())) {
                file.delete();
            } else {
                FileUtils.writeFile(stringBuilder.toString(), file);
            }
        } catch (Exception err) {
        }
    }

    /**
     * Every save, read and clean of the user's channels goes to this one file in the app's
     * "channel" directory.
     */
    public static File getLocalCustomChannelFile(Context context) {
        return new File(FileUtils.getDirPath(context, "channel"), "user_defined_channel.data");
    }

    public static void cleanFile(){
        File file = CustomReadUtils.getLocalCustomChannelFile(KkApplication.get());
        if (file.exists()){
            file.delete();
        }
    }

    /**
     * Numbers are assigned in list order starting at 3000, and nulls do not use up a number. Three
     * channels get 3000, 3001 and 3002.
     */
    public static void updateChannelNum(List<DataChannel> channelArrayList) {
        int channelNum = 3000;
        for (DataChannel channel : channelArrayList) {
            if (channel == null) continue;
            channel.setChannelNum(channelNum);
            channelNum++;
        }
    }

    /**
     * Only stores the list reference in CustomDataManager.
     */
    public static void refreshCustomChannels(List<DataChannel> channelArrayList, Context context) {
        CustomDataManager.getInstance().setUserChannelList(channelArrayList);
    }

    /**
     * Runs off the calling thread. If the file is missing or unreadable, readTxtChannels returns
     * null and refreshCustomChannels stops early, leaving the user list as it was.
     */
    public static void getUserDefineDatas(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DataChannel> localChannelList = readTxtChannels(getLocalCustomChannelFile(context));
                refreshCustomChannels(context, localChannelList);
            }
        }).start();
    }

    /**
     * Returns null when the file is missing, is not a regular file, or cannot be opened. Otherwise
     * it returns a list, possibly empty.
     */
    public static ArrayList<DataChannel> readTxtChannels(File channelFile) {
        if (channelFile == null || !channelFile.exists() || !channelFile.isFile()) {
            return null ;
        }
        InputStream inputStream = null;
        try {
            String encoding = "UTF-8";
            inputStream = new FileInputStream(channelFile);
            return readInputStreamChannels(new InputStreamReader(inputStream, encoding));
        } catch (Exception e) {
            return null;

        } finally {
            IOUtils.closeSafely(inputStream);
        }
    }

    /**
     * On a read error it returns the channels parsed so far instead of failing.
     */
    private static ArrayList<DataChannel> readInputStreamChannels(InputStreamReader inputStreamReader) {
        String lineTxt;
        BufferedReader bufferedReader = null;
        DataChannel channel;
        ArrayList<DataChannel> channelArrayList = new ArrayList<>();
        try {
            bufferedReader = new BufferedReader(inputStreamReader);
            while ((lineTxt = bufferedReader.readLine()) != null) {
                channel = parserChannel(lineTxt);
                if (channel == null) continue;
                channelArrayList.add(channel);
            }
        } catch (Exception e) {
            return channelArrayList;
        } finally {
            IOUtils.closeSafely(inputStreamReader);
            IOUtils.closeSafely(bufferedReader);
        }
        return channelArrayList;
    }

}
