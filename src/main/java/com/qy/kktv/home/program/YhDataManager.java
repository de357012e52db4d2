/*
 * Singleton that loads and holds parsed programme guides per channel and day. loadProgram keeps
 * Program objects in mProgramMap keyed "channelId-date". It merges concurrent requests for one key
 * into a single LoadProgramTask, whose callbacks all run on the main thread before the task is
 * dropped. getOnlinePrograms stores only the content lists in PROGRAMS, keyed "date@channelId".
 * Both paths fetch through YhManager's single background thread. The remaining helpers pick the
 * entry airing at a given time.
 */
package com.qy.kktv.home.program;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.JsonUtils;
import com.qy.kktv.home.yh.ProYhHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YhDataManager {
    private static final String TAG = "ProgramManager";
    public static final String PROGRAM_DATE_FORMAT = "yyyyMMdd";

    /**
     * In-flight loads by programKey. The map is created on the first load, and each entry is
     * removed once its callbacks have run.
     */
    private Map<String, LoadProgramTask> mProgramLoadMap;

    private static YhDataManager sInstance = new YhDataManager();

    public static YhDataManager getInstance(){
        return sInstance;
    }

    /**
     * Finished loads by programKey. The map is written from YhManager's executor thread and read
     * from callers, hence the concurrent map.
     */
    private final Map<String, Program> mProgramMap = new ConcurrentHashMap<>();
    /**
     * Used to move every LoadProgramCallBack onto the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * For example, "cctv1" and date d give "cctv1-d". getAllProgramByChannelId compares only the
     * text before the first "-", so channel ids containing "-" are not found there.
     */
    public static String programKey(String channelId, String date){
        return channelId + "-" + date;
    }

    /**
     * Formats in the device's default time zone, with a new formatter per call because
     * SimpleDateFormat is not shared safely across threads.
     */
    public static String formatProgramDate(long milliSeconds){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PROGRAM_DATE_FORMAT);
        Date date = new Date(milliSeconds);
        return simpleDateFormat.format(date);
    }

    public static String formatProgramDate(String pattern, long milliSeconds){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(milliSeconds);
        return simpleDateFormat.format(date);
    }

    /**
     * Reads only the loaded cache and never starts a load.
     */
    public Program getProgram(String channelId, String date){
        if(mProgramMap == null){
            return null;
        }

       return mProgramMap.get(programKey(channelId, date));
    }

    public Program getProgram(String channelId){
        return getProgram(channelId, formatProgramDate(System.currentTimeMillis()));
    }

    /**
     * Empty arguments return silently, so the callback is never invoked. Otherwise the order is:
     * cached result, then joining an in-flight task, then a new task.
     */
    private void loadProgram(final Context context, final String channelId, final String date, final LoadProgramCallBack loadProgramCallBack){
        if(TextUtils.isEmpty(channelId) || TextUtils.isEmpty(date)){
            return ;
        }
        Program p = getProgram(channelId, date);
        if(p != null){
            // Even a cache hit is posted, so the callback always runs later on the main thread,
            // never synchronously.
            handleFinish(p, loadProgramCallBack);
            return ;
        }

        if(mProgramLoadMap == null){
            mProgramLoadMap = new HashMap<>();
        }

        String key = programKey(channelId, date);
        // A second request for the same key only adds its callback, so at most one fetch per key
        // is in flight.
        if(mProgramLoadMap.containsKey(key)){
            LoadProgramTask task = mProgramLoadMap.get(key);
            if(task != null){
                task.addCallBack(loadProgramCallBack);
                return ;
            }
        }

        LoadProgramTask loadProgramTask = new LoadProgramTask();
        // The task is registered before load starts, so requests arriving during the fetch join
        // it.
        mProgramLoadMap.put(key, loadProgramTask);
        loadProgramTask.load(context, channelId, date, false, loadProgramCallBack);
    }


    private void handleFinish(final Program program, final LoadProgramCallBack loadProgramCallBack){
        if(loadProgramCallBack != null){
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadProgramCallBack.onFinish(program);
                }
            });
        }
    }

    /**
     * Callbacks and task removal happen in the same main-thread post. A later request then either
     * hits mProgramMap or, after a failure (null is never cached), starts a fresh fetch.
     */
    private void handleFinish(final String key, final Program program, final List<LoadProgramCallBack> loadProgramCallBacks){
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(loadProgramCallBacks != null && loadProgramCallBacks.size() > 0){
                    for (LoadProgramCallBack callBack: loadProgramCallBacks
                         ) {
                        callBack.onFinish(program);
                    }
                }
                removeLoadTask(key);
            }
        });
    }

    public synchronized void removeLoadTask(String key){
        mProgramLoadMap.remove(key);
    }

    public void  loadProgramByChannelId(final Context context, final String channelId, final String date, final LoadProgramCallBack loadProgramCallBack){
        loadProgram(context, channelId, date, loadProgramCallBack);
    }

    public void loadProgramByChannelId(final Context context, final String channelId, final LoadProgramCallBack loadProgramCallBack){
        loadProgram(context, channelId, formatProgramDate(System.currentTimeMillis()), loadProgramCallBack);
    }

    /**
     * Scans every key linearly and returns null, not an empty list, when nothing matches. The list
     * follows the map's iteration order, not date order.
     */
    public List<Program> getAllProgramByChannelId(String channelId){
        if(TextUtils.isEmpty(channelId) || mProgramMap == null || mProgramMap.size() < 0){
            return null;
        }

        List<Program> programList = null;
        for (String key: mProgramMap.keySet()
            ) {
            if(TextUtils.isEmpty(key) && mProgramMap.get(key) != null){
                continue;
            }

           // For "cctv1-d", keys[0] is "cctv1". Keys without a "-" are ignored.
           String[] keys = key.split("-");
            if(keys != null && keys.length > 1){
                String id = keys[0];
                if(channelId.equals(id)){
                    if(programList == null){
                        programList = new ArrayList<>();
                    }
                    programList.add(mProgramMap.get(key));
                }
            }
        }
        return programList;
    }



    public interface LoadProgramCallBack{
        void onFinish(Program program);
    }


    /**
     * Gathers every callback waiting on one key and turns the fetched EPG string into a cached
     * Program.
     */
    class LoadProgramTask {
        private List<LoadProgramCallBack> mProgramCallBackList;
        private ParseListener mParseListener;
        public void load(final Context context, final String channelId, final String date, final boolean fromCache, LoadProgramCallBack loadProgramCallBack){
            // The initiating callback is added before the fetch, alongside any that join later
            // through addCallBack.
            addCallBack(loadProgramCallBack);
            mParseListener = new ParseListener() {
                @Override
                public void onSuccess(String epg) {
                    // p stays null if epg is empty or parsing throws. Callbacks then receive null,
                    // and nothing is cached.
                    Program p = null;
                    if(!TextUtils.isEmpty(epg)){
                        try{
                            p = JsonUtils.getInstance().parse(epg, Program.class);
                        }catch (Exception e){

                        }

                        if(p != null){
                            if(p.getContent() != null && p.getContent().size() > 0){
                                for (YhContent programEntity: p.getContent()
                                     ) {
                                    // Each entry is tagged with the requesting channelId so that
                                    // later users of a YhContent know its channel.
                                    programEntity.setChannelId(channelId);
                                }
                            }

                            // This runs on YhManager's executor thread, because ParseListener is
                            // invoked there.
                            mProgramMap.put(programKey(channelId, date), p);

                            ProYhHelper.getInstance(context).checkAndUpdateProgramAppointStatusByChannelId(channelId, p);

                        }
                    }

                    handleFinish(programKey(channelId, date), p, mProgramCallBackList);
                }

                @Override
                public void onFail() {
                    handleFinish(programKey(channelId, date), null, mProgramCallBackList);
                }
            };
            YhManager.getInstance().getEpg(context, channelId, date, mParseListener);

        }

        /**
         * A null callback is not stored, but the task still loads and caches its result.
         */
        public void addCallBack(LoadProgramCallBack loadProgramCallBack){
            if(mProgramCallBackList == null){
                mProgramCallBackList = new ArrayList<>();
            }
            if(loadProgramCallBack != null){
                mProgramCallBackList.add(loadProgramCallBack);
            }
        }
    }


    /**
     * Static and separate from mProgramMap: it holds only content lists, under a "date@channelId"
     * key.
     */
    private static final Map<String, List<YhContent>> PROGRAMS = new ConcurrentHashMap<>();

    private static final String CACHE_KEY = "%s@%s";// date@channelId

    public List<YhContent> getCachePrograms(String channelId) {
        return getCachePrograms(channelId, DateUtils.getTodayDateStr());
    }

    public List<YhContent> getCachePrograms(String channelId, String date) {
        if (channelId == null || date == null) {
            return null;
        }
        // For example, date d and "cctv1" look up "d@cctv1".
        return PROGRAMS.get(String.format(CACHE_KEY, date, channelId));
    }

    public void getOnlinePrograms(Context context, String channelId, ProgramListener programListener) {
        getOnlinePrograms(context, channelId, DateUtils.getTodayDateStr(), programListener);
    }

    public void getOnlinePrograms(Context context, final String channelId, final String date, final ProgramListener programListener) {
        // Null arguments report null immediately, on the caller's thread.
        if (channelId == null || date == null) {
            if (programListener != null) {
                programListener.result(null);
            }
           return;
        }

        YhManager.getInstance().getEpg(context, channelId, date, new ParseListener() {
            @Override
            public void onSuccess(String epg) {
                try {
                    Program program = JsonUtils.getInstance().parse(epg, Program.class);
                    // An empty guide counts as failure: the listener gets null and nothing is
                    // stored.
                    if(program == null || program.getContent() == null || program.getContent().isEmpty()){
                        onFail();
                        return;
                    }

                    List<YhContent> contents = program.getContent();
                    // The listener is called on the executor thread, not the main thread.
                    YhDataManager.PROGRAMS.put(String.format(CACHE_KEY, date, channelId), contents);
                    if(programListener != null){
                        programListener.result(contents);
                    }
                } catch (Throwable e) {
                    onFail();
                }
            }

            @Override
            public void onFail() {
                if (programListener != null) {
                    programListener.result(null);
                }
            }
        });
    }

    public interface ProgramListener {
        void result(List<YhContent> contents);
    }

    /**
     * Returns the airing entry and the entry after it, each formatted as "playTime title". This
     * assumes the list is in time order. If the airing entry is at index 3 of 10, entries 3 and 4
     * are returned; if it is last, only one string is returned. No match gives null.
     */
    public List<String> getProgramBillInfo(List<YhContent> contents) {
        if (contents == null || contents.isEmpty()) {
            return null;
        }

        try {
            long currentTime = System.currentTimeMillis();
            List<String> programShowInfo = new ArrayList<>();
            int size = contents.size();
            for (int i = 0; i < size; i++) {
                YhContent contentEntity = contents.get(i);
                if (currentTime >= contentEntity.getStartTime()
                        && currentTime < contentEntity.getEndTime()) {
                    programShowInfo.add(String.format("%s %s", contentEntity.getPlayTime(), contentEntity.getTitle()));
                    if (i + 1 < contents.size()) {
                        YhContent nextContentEntity = contents.get(i + 1);
                        programShowInfo.add(String.format("%s %s", nextContentEntity.getPlayTime(), nextContentEntity.getTitle()));
                    }
                    return programShowInfo;
                }
            }
        } catch (Throwable ignored) {}

        return null;
    }

    public YhContent getProgramNowInfo(List<YhContent> contents) {
        return getProgramInfoByTime(contents, System.currentTimeMillis());
    }

    /**
     * The start is inclusive and the end exclusive, so at the instant one show ends and the next
     * begins, the later show is returned. Errors such as a null entry give null.
     */
    public YhContent getProgramInfoByTime(List<YhContent> contents, long time) {
        if (contents == null || contents.isEmpty()) {
            return null;
        }

        try {
            for (YhContent contentEntity : contents) {
                if (time >= contentEntity.getStartTime()
                        && time < contentEntity.getEndTime()) {
                    return contentEntity;
                }
            }
        } catch (Throwable ignored) {}

        return null;
    }
}
