/*
 * Hook that turns a request URL and its headers into the URL actually fetched.
 */
package com.qy.kktv.home.pl;

import java.util.Map;

public interface SignRequest {
    /**
     * Returns the URL to request, possibly derived from the headers.
     */
    String sign(String url, Map<String,String> headMap);
}
