/*
 * Builds the QR-code URL from this device's id, fetches it synchronously and returns only the data
 * object of the reply as a string.
 */
package unnamed;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.utils.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the login server for a login QR code of this device.
 */
public class LoginRepository {

    private static LoginRepository instance = new LoginRepository();

    public static LoginRepository getInstance() {
        return instance;
    }

    /**
     * Blocking, so it runs on a worker thread. The server answers {"code":..,"data":{"ticket","url",..}};
     * this returns the "data" object as JSON (a WeixinModel), or "" when the reply has none.
     */
    public String getRequestLoginCode(Context context) throws JSONException {
        String url = ApiManager.getInstance().getWXQrURL(DeviceUtil.getdiid(context));
        // body() blocks until the whole reply is read. A network failure comes out as the HTTP
        // library's unchecked exception, not as JSONException.
        String body = HttpRequest.get(url).body();
        // A reply that is not a JSON object throws JSONException to the caller. If the data field
        // is missing or is not an object, optJSONObject gives null, and the method returns "".
        JSONObject data = new JSONObject(body).optJSONObject("data");
        return data == null ? "" : data.toString();
    }
}
