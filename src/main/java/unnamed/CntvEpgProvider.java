/*
 * Produces a channel's programme guide as a JSON string, reading the EPG cache first and otherwise
 * querying the CNTV epginfo API with a Windows browser user agent. Each programme that has a
 * title, start and end is copied into an entry with times converted from seconds to milliseconds,
 * and the wrapped list is cached under the channel id and date. Every failure path returns an
 * empty string.
 */
package unnamed;

import android.content.Context;

import com.qy.kktv.home.utils.Base64Utils;
import com.qy.kktv.home.utils.UserAgentUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CntvEpgProvider extends BaseEpgProvider {

    @Override
    public String getEpg(Context context,String channelId,String chName, String date) {
        try {
            String epg = EpgCache.getData(context, channelId, date);
            if (!Base64Utils.isBlank(epg)) {
                return epg;
            }

            String channelCode = channelCode(chName);

            // The cctv code from channelCode(chName), not channelId, is sent as the c parameter
            // and used as the JSON key.
            String reply = fetchContent(String.format("http://api.cntv.cn/epg/epginfo?serviceId=cbox&c=%s&d=%s",channelCode,date), UserAgentUtils.getFakeWindowsBrowserAgent(), null);
            // The contains check skips replies that cannot hold the channel's object; a missing
            // key would otherwise make optJSONObject return null and throw.
            if (!Base64Utils.isBlank(reply) && reply.contains(channelCode)){
                JSONArray programs = new JSONObject(reply).optJSONObject(channelCode).optJSONArray("program");
                if (programs!=null&&programs.length()>0){

                    JSONArray result=new JSONArray();

                    for (int i = 0; i < programs.length(); i++) {
                        JSONObject item = programs.optJSONObject(i);
                        // showTime is optional: optString yields an empty string when it is
                        // absent.
                        if (item!=null&&item.has("t")&&item.has("st")&&item.has("et")){
                            String title = item.optString("t");
                            String showTime = item.optString("showTime");
                            // The API gives epoch seconds, so an st of 1700000000 becomes
                            // 1700000000000 ms.
                            long startTime = item.optLong("st")*1000L;
                            long endTime = item.optLong("et")*1000L;
                            JSONObject entry = new JSONObject();
                            entry.put("title",title);
                            entry.put("playTime",showTime);
                            entry.put("startTime",startTime);
                            entry.put("endTime",endTime);
                            result.put(entry);
                        }
                    }

                    // An empty list is returned as "" without caching, so the next call queries
                    // the API again.
                    if (result.length()==0){
                        return "";
                    }

                    JSONObject epgJson = new JSONObject();
                    epgJson.put("id",channelId);
                    epgJson.put("content",result);

                    epg = epgJson.toString();
                    EpgCache.save(context,epg,channelId,date);
                    return epg;
                }
            }
        }catch (Throwable e){

        }

        return "";
    }
}
