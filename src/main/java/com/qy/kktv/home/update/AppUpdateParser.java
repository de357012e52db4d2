/*
 * Turns the update-check JSON response into an UpdateEntity, asking UpdateAgent.shouldShowUpdate
 * whether the offered version should be marked as an available update.
 */
package com.qy.kktv.home.update;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.d.UpdateEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateParser implements IParser {

    private Context mContext;

    public AppUpdateParser(Context context) {
        mContext = context;
    }

    @Override
    public UpdateEntity parse(String source) throws UpdateException {
        try {
            JSONObject json = new JSONObject(source);
            int code = json.getInt("errcode");
            if (code == 0) {
                // Only the first element of the actions array is read.
                JSONObject action = json.getJSONArray("actions").getJSONObject(0);
                JSONObject data = action.getJSONObject("data");
                UpdateEntity updateApp = new UpdateEntity();
                String msg = data.optString("msg");
                // A non-empty msg field alone marks the result as having no update, and the
                // version fields are then left unset.
                if (!TextUtils.isEmpty(msg)) {
                    updateApp.setHasUpdate(false);
                } else {
                    updateApp.setForceUpdate(data.optBoolean("forceUpdate"));
                    updateApp.setVersionCode(data.optInt("versionCode"));
                    updateApp.setVersion(data.optString("version"));
                    if (UpdateAgent.shouldShowUpdate(mContext, updateApp)) {
                        updateApp.setHasUpdate(true);
                    } else {
                        updateApp.setHasUpdate(false);
                    }
                }
                return updateApp;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
