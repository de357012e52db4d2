/*
 * Fetches the current programme name for a channel id off the main thread and shows it in a
 * TextView, through one shared instance. EpgTask first looks in the in-memory map, calls
 * MiuiParserMain only when nothing is cached or the caller asks for a refresh, and stores any
 * non-empty result. On the main thread the text is applied only if the view's tag still equals the
 * id.
 */
package com.qy.kktv.home.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qy.kktv.home.readergo.MiuiParserMain;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EpgUtils {
    private String channelId;
    private static EpgUtils instance = new EpgUtils();
    private ExecutorService mExecutor = Executors.newFixedThreadPool(8);
    private String TAG = "xutls:";
    private long EXPIRE_TIME = 60 * 10 * 1000;
    /**
     * WeakHashMap holds its keys weakly, so an entry may vanish once its id string is no longer
     * referenced elsewhere; a miss just triggers a new parse.
     */
    private WeakHashMap<String, ProgramBean> memory = new WeakHashMap<>();
    private WeakHashMap<String, String> cache = new WeakHashMap<>();

    public static EpgUtils getInstance() {
        return instance;
    }

    /**
     * A non-static inner class, so instances are created through an EpgUtils instance.
     */
    public class ProgramBean {
        public long expireTime;
        public String name;
    }

    public class EpgTask extends AsyncTask {
        private String id = "";
        private TextView txt = null;
        private boolean isExpire = false;

        public EpgTask(String id, TextView txt, boolean isExpire) {
            this.id = id;
            this.txt = txt;
            this.isExpire = isExpire;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String str = "";
            try {
                ProgramBean bean = memory.get(id);
                // isExpire forces a fresh parse even when an entry is cached; an empty parse
                // result leaves the old entry in place.
                if (bean == null || isExpire) {
                    str = MiuiParserMain.getInstance().parserEpgInfo(id, "", true);
                    if (!TextUtils.isEmpty(str)) {
                        bean = new ProgramBean();
                        bean.name = str;
                        // expireTime records when the name was fetched, not a future deadline.
                        bean.expireTime = System.currentTimeMillis();
                        memory.put(id, bean);
                    }
                } else {
                    str = bean.name;
                }
            } catch (Exception ignored) {
            }
            return str;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o == null || !(o instanceof String)) {
                return;
            }
            String str = (String) o;
            if (TextUtils.isEmpty(str)) {
                return;
            }
            // 仅当视图仍对应当前频道时显示
            if (id.equals(txt.getTag())) {
                txt.setText(str);
                txt.setVisibility(View.VISIBLE);
            }
        }
    }
}
