/*
 * Data holder with no setters: three ad slots of the same shape, each with an on flag, a picture,
 * a display time kept as text and a video URL. Slots that are never filled stay null.
 */
package com.qy.kktv.home.d;

/**
 * Ad config: splash (kaiping), in-play and exit ads.
 */
public class AdData {
    private AdItem kaiping;
    private AdItem play;
    private AdItem exit;

    public AdItem getKaiping() {
        return kaiping;
    }

    public AdItem getPlay() {
        return play;
    }

    public AdItem getExit() {
        return exit;
    }

    public static class AdItem {
        private boolean open;
        private String pic;
        private String showTime;
        private String videoUrl;

        public boolean isOpen() {
            return open;
        }

        public String getPic() {
            return pic;
        }

        public String getShowTime() {
            return showTime;
        }

        public String getVideoUrl() {
            return videoUrl;
        }
    }
}
