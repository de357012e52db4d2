/*
 * Shared helpers for EPG fetchers. getVidFromLink reduces a link to the part after its scheme.
 * request runs an HTTP GET with an optional user agent and optional headers, and returns the
 * response body as a string.
 */
package com.qy.kktv.home.program;

import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.StringUtils;

import java.util.Map;

public abstract class BaseYh implements IYh{
    private static final int READ_TIMEOUT = 10 * 1000;
    private static final int CONNECT_TIMEOUT = 5 * 1000;

    // Returns the part after "://", or the link itself if it has no scheme
    String getVidFromLink(String link){
        if(!StringUtils.isBlank(link) && link.contains("://")){
            String[] links = link.split("://");
            return links[1];
        }
        return link;
    }

    String request(String url, String userAgent, Map<String, String> headers){
        HttpRequest request = HttpRequest.get(url);

        if(!StringUtils.isBlank(userAgent)){
            request = request.userAgent(userAgent);
        }

        if(headers != null){
            for (Map.Entry<String, String> entry: headers.entrySet()
                 ) {
                // Null entries and entries with a blank key or value are skipped rather than sent
                // as empty headers.
                if(entry != null
                        && !StringUtils.isBlank(entry.getKey())
                        && !StringUtils.isBlank(entry.getValue()) ){
                    request = request.header( entry.getKey(), entry.getValue());
                }
            }
        }

        // The connect timeout is 5 s and the read timeout is 10 s.
        return request.connectTimeout(CONNECT_TIMEOUT)
                .readTimeout(READ_TIMEOUT)
                .body();
    }
}
