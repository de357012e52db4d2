/*
 * Stores two JSON configuration strings in a private SharedPreferences file. From them, plus the
 * launcher's enabled flag, it decides whether the py feature and its login are shown. Saving
 * writes raw strings through writeString(), and reading parses them with Gson into PyModelConfig
 * or PyUiModel through readString(). isDisplayPy() and isOpenLogin() both check
 * LauncherConfig.KEY_ENABLED first, defaulting to true, so a disabled launcher hides everything
 * whatever is stored. Background drawables come from DrawableCache rather than from preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.PyModelConfig;
import com.qy.kktv.home.d.PyUiModel;
import com.qy.kktv.home.utils.DrawableCache;
import com.qy.kktv.home.utils.LauncherConfig;

public class PyConfigManager {
    private static PyConfigManager instance=new PyConfigManager();

    public static String bgKey="KEY_PY_BG";

    private String prefsName="share_edit_config";
    private String pyConfigKey="KEY_PY_CONFIG";
    private String pyUiConfigKey="KEY_PY_UI_CONFIG";

    private PyConfigManager() {}
    public static PyConfigManager getInstance(){
        return instance;
    }

    public boolean isDisplayPy(PyModelConfig config){
        // Any exception inside, including one from a null config, makes the answer false and also
        // clears the refresh flag on FreshManager.
        try{
            LauncherConfig channelPrefs = new LauncherConfig(KkApplication.get());
            boolean enabled = channelPrefs.getBoolean(LauncherConfig.KEY_ENABLED, true);
            if (!enabled) {
               return false;
            }
            if (config==null){
                // Gson returns null for an empty string, so with nothing saved, config stays null
                // here and the next call throws, ending in false.
                config=readPyConfig(KkApplication.get(), pyConfigKey);
            }
            // 配置为空时这里会抛出异常
            config.getRegion();
            config.getBlockRegion();
            LocalDataPref.getInstance().getString("desc", "");
            return true;
        }catch (Exception e){
            FreshManager.getInstance().setNeedFresh(false);
            return false;
        }
    }

    public boolean isOpenLogin(){
        LauncherConfig channelPrefs = new LauncherConfig(KkApplication.get());
        boolean enabled = channelPrefs.getBoolean(LauncherConfig.KEY_ENABLED, true);
        if (!enabled) {
            return false;
        }
        PyUiModel pyUiModel = readUIConfig(KkApplication.get());
        // A missing or empty saved UI config parses to null and yields false, as does a model
        // whose login flag is off.
        return pyUiModel != null && pyUiModel.isShowLogin();
    }

    public void loadBgViewCache(View view, String bgKey){
        try{
            Drawable drawable= DrawableCache.getCacheDrawable(bgKey);
            // An ImageView has its background resource cleared to 0 before the cached drawable is
            // set, while other views just get the drawable. Any exception is swallowed.
            if(view instanceof ImageView){
                view.setBackgroundResource(0);
                view.setBackground(drawable);
            }else{
                view.setBackground(drawable);
            }
        }catch (Exception e){

        }
    }

    public PyModelConfig readPyConfig(Context context, String key){
        try{
            String value=readString(context,pyConfigKey,"");
            Gson gson=new Gson();
            PyModelConfig config=gson.fromJson(value,PyModelConfig.class);
            return config;
        }catch (Exception e){
            // Unparseable JSON gives an empty PyModelConfig instead of null, so isDisplayPy() goes
            // on to the region calls with that object.
            return new PyModelConfig();
        }
    }

    public String readString(Context context, String key, String defaultValue) {
        SharedPreferences sp=context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getString(key,defaultValue);
    }

    public PyUiModel readUIConfig(Context context) {
        try{
            String value=readString(context,pyUiConfigKey,"");
            Gson gson=new Gson();
            PyUiModel config=gson.fromJson(value,PyUiModel.class);
            return config;
        }catch (Exception e){
            return new PyUiModel();
        }
    }

    public void savePyConfig(Context context, String value){
        writeString(context, pyConfigKey, value);
    }

    public void saveUiConfig(Context context, String value){
        writeString(context, pyUiConfigKey, value);
    }

    public void writeString(Context context, String key, String value) {
        try{
            SharedPreferences sp=context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // commit() writes synchronously before returning, so a following read sees the new
            // value. Errors are swallowed.
            sp.edit().putString(key, value).commit();
        }catch (Exception e){

        }
    }

}
