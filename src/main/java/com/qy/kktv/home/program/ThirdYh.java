/*
 * Fetches one day's programme guide for a channel. It first checks the YhSave disk cache, then
 * queries a remote EPG API and reshapes that API's program entries into a JSON string of the form
 * {id, content[]}, which is cached and returned. A missing response, missing data, an empty list
 * or any thrown error yields "".
 */
package com.qy.kktv.home.program;

import android.content.Context;

import com.qy.kktv.home.utils.AgentHttpTool;
import com.qy.kktv.home.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdYh extends BaseYh {
    // the EPG host is the setting kktv.epg.host, read on each request
    private static final String API_URL = "/epg/epginfo?serviceId=cbox&c=%s&d=%s";

    @Override
    public String getEpg(Context context, String linkId, String link, String date) {
        try{
            // A cache hit is returned exactly as stored, without re-parsing.
            String result = YhSave.getData(context, linkId, date);
            if(!StringUtils.isBlank(result)){
                return result;
            }
            String vid = getVidFromLink(link);
            // The host comes from the system property with a fallback, and the vid and date fill
            // the two %s slots. For example, vid "cctv1" gives ...&c=cctv1&d= followed by the
            // date.
            String url = String.format(System.getProperty("kktv.epg.host", "http://api.cntv.cn") + API_URL, vid, date);
            result = request(url, AgentHttpTool.MozillaAgent, null);
            // This is a cheap text check before parsing. If the vid appears in the body but not as
            // a top-level key, optJSONObject returns null, and the next call throws into the catch
            // below, which yields "".
            if(StringUtils.isBlank(result) || !result.contains(vid)){
                return "";
            }

            JSONObject resultObj = new JSONObject(result);
            JSONObject vidObj = resultObj.optJSONObject(vid);
            JSONArray programArray = vidObj.optJSONArray("program");
            if(programArray == null || programArray.length() <= 0){
                return "";
            }

            JSONArray programResult = new JSONArray();
            for(int i = 0; i < programArray.length(); i++){
                JSONObject programObj = programArray.optJSONObject(i);
                // Entries missing a title ("t"), start ("st") or end ("et") are dropped, not
                // filled with defaults.
                if(programObj == null || !programObj.has("t") || !programObj.has("st") || !programObj.has("et")){
                    continue;
                }
                String title = programObj.optString("t");
                String playTime = programObj.optString("showTime");
                // "st" and "et" are seconds and are scaled to milliseconds, so st 1700000000
                // becomes 1700000000000. showTime may be absent, in which case optString gives "".
                long startTime = programObj.optLong("st") * 1000;
                long endTime = programObj.optLong("et") * 1000;
                JSONObject programObjResult = new JSONObject();
                programObjResult.put("title", title);
                programObjResult.put("playTime", playTime);
                programObjResult.put("startTime", startTime);
                programObjResult.put("endTime", endTime);
                programResult.put(programObjResult);
            }

            // If every entry was dropped, nothing is cached, so the next call retries the network.
            if(programResult.length() == 0){
                return "";
            }

            JSONObject resultRoot = new JSONObject();
            resultRoot.put("id", linkId);
            resultRoot.put("content", programResult);
            String resultRootStr = resultRoot.toString();
            // Only non-empty results reach the cache.
            YhSave.save(context, resultRootStr, linkId, date);

            return resultRootStr;
        }catch (Throwable e){
            return "";
        }
    }
}
