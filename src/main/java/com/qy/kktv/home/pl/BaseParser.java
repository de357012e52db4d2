/*
 * Base for parsers that take a JSON response, pull out its "data" object as a string and hand that
 * to the subclass's parseResult.
 */
package com.qy.kktv.home.pl;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {

    public T parser(String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        // Malformed JSON throws JSONException to the caller, while an empty response returns null
        // before parsing.
        JSONObject jsonObject = new JSONObject(response);
        JSONObject dataObj = null;
        String dataStr = "";
        // If "data" is missing or is not an object, dataStr stays "" and parseResult still runs
        // with it.
        try {
            dataObj = jsonObject.getJSONObject("data");
            dataStr = dataObj.toString();
        } catch (Exception e) {
        }

        return parseResult(dataStr);
    }

    protected abstract T parseResult(String data);
}
