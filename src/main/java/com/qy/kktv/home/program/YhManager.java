/*
 * Fetches a channel's EPG string, choosing a fetcher by link-id prefix. Asynchronous requests run
 * one at a time on a single background thread and are reported through ParseListener, with a blank
 * result treated as failure.
 */
package com.qy.kktv.home.program;

import android.content.Context;

import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YhManager {
    private static YhManager sInstance = new YhManager();
    public static YhManager getInstance(){
        return sInstance;
    }

    /**
     * One thread serialises all fetches, so a slow request delays every queued one.
     */
    private static ExecutorService sExecutor =  Executors.newSingleThreadExecutor();

    /**
     * Blocking fetch: a blank linkId gives "", and a blank date defaults to today as yyyyMMdd.
     */
    public static String getEpg(Context context ,String linkId, String date){
        if(StringUtils.isBlank(linkId)){
            return "";
        }

        if(StringUtils.isBlank(date)){
            date = DateUtils.getNowDate("yyyyMMdd");
        }

        String result = "";
        if(linkId.startsWith("mgzb-")){
            result = new MgYh().getEpg(context, linkId, linkId.replace("-" ,"://" ), date);
        }else {
            if(linkId.startsWith("hd-") || linkId.startsWith("gq-")){
                // Both tags are removed wherever they occur, e.g. "hd-cctv1" becomes "cctv1". The
                // id, which has no "://", also serves as the link, so ThirdYh uses it unchanged as
                // the vid.
                linkId = linkId.replace("hd-", "").replace("gq-" , "");
            }
            result = new ThirdYh().getEpg(context, linkId, linkId, date);
        }


        return result;
    }

    public void getEpg(Context context ,String channelId, String date, ParseListener parseListener){
        sExecutor.execute(new GetTask(context, channelId, date, parseListener));
    }

    /**
     * Runs on the executor thread, so listeners must move UI work themselves.
     */
    private void callback(String epg, ParseListener parseListener){
        if(parseListener == null){
            return ;
        }

        if(StringUtils.isBlank(epg)){
            parseListener.onFail();
        }else{
            parseListener.onSuccess(epg);
        }
    }
    private class GetTask implements Runnable{
        private final String mChannelId;
        private final String mDate;
        private Context mContext;
        private final ParseListener mParseListener;
        GetTask(Context context, String channelId, String date, ParseListener parseListener){
            mContext = context;
            mChannelId = channelId;
            mDate = date;
            mParseListener = parseListener;
        }

        @Override
        public void run() {
            // This resolves to the outer static three-argument getEpg.
            String result = getEpg(mContext, mChannelId, mDate);
            callback(result, mParseListener);
        }
    }

}
