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
            String rs = EpgCache.getData(context, channelId, date);
            if (!Base64Utils.isBlank(rs)) {
                return rs;
            }

            String channelCode = channelCode(chName);

            String ret = fetchContent(String.format("http://api.cntv.cn/epg/epginfo?serviceId=cbox&c=%s&d=%s",channelCode,date), UserAgentUtils.getFakeWindowsBrowserAgent(), null);
            if (!Base64Utils.isBlank(ret) && ret.contains(channelCode)){
                JSONArray programs = new JSONObject(ret).optJSONObject(channelCode).optJSONArray("program");
                if (programs!=null&&programs.length()>0){

                    JSONArray result=new JSONArray();

                    for (int i = 0; i < programs.length(); i++) {
                        JSONObject item = programs.optJSONObject(i);
                        if (item!=null&&item.has("t")&&item.has("st")&&item.has("et")){
                            String title = item.optString("t");
                            String showTime = item.optString("showTime");
                            long startTime = item.optLong("st")*1000L;
                            long endTime = item.optLong("et")*1000L;
                            JSONObject x = new JSONObject();
                            x.put("title",title);
                            x.put("playTime",showTime);
                            x.put("startTime",startTime);
                            x.put("endTime",endTime);
                            result.put(x);
                        }
                    }

                    if (result.length()==0){
                        return "";
                    }

                    JSONObject ret2 = new JSONObject();
                    ret2.put("id",channelId);
                    ret2.put("content",result);

                    rs = ret2.toString();
                    EpgCache.save(context,rs,channelId,date);
                    return rs;
                }
            }
        }catch (Throwable e){

        }

        return "";
    }
}
