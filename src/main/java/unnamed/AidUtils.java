/*
 * Static helpers that ask the shared AidClient for an aid value, either blocking or through a
 * callback, always passing along the device id obtained from UtdidUtils.
 */
package unnamed;

import android.content.Context;

public class AidUtils {
    public static String getAid(String apiPath, String secret, Context context){
        return AidClient.getInstance(context).getAid(apiPath, secret, getUtdid(context));
    }

    public static void getAidAsync(String apiPath, String secret, Context context, AidCallback callback){
        AidClient.getInstance(context).getAidAsync(apiPath, secret, getUtdid(context), callback);
    }

    public static String getUtdid(Context context){
        return UtdidUtils.getUtdid(context);
    }
}
