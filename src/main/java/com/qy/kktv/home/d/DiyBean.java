/*
 * Reply holder for a share-code request: an error code and a list of named entries, each with an
 * id and URLs.
 */
package com.qy.kktv.home.d;

import java.util.List;

/**
 * Reply to api/getShareCode: {"errCode":0,"data":[{"name":…,"id":…,"url":"u1,u2"}]}.
 */
public class DiyBean {
    private int errCode;
    private List<DataBean> data;

    public int getErrCode() {
        return errCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One named entry. Split url on commas to get its separate addresses.
     */
    public static class DataBean {
        private String name;
        private String id;
        private String url;// comma-separated URLs

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
