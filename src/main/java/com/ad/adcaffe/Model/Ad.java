package com.ad.adcaffe.Model;

import java.util.ArrayList;

/**
 * One ad from a bid response (Gson reads and writes it by field name).
 */
public class Ad {

    /**
     * Field names must match the JSON keys exactly, so renaming a field breaks parsing.
     */
    public String adid;
    /**
     * 1 banner, 2 interstitial, 3 native, 4 splash, 5 rewarded video
     */
    public int adformat;
    /**
     * Missing numeric keys read as 0.
     */
    public double price;
    /**
     * 1, 2, 3; other values are not loaded
     */
    public int buyertype;
    public int buyerid;
    /**
     * 2 for download ads
     */
    public int ctatype;
    public boolean redirect;
    /**
     * 1 when adm is HTML creative
     */
    public int isadm;
    public String adm;
    /**
     * Lists absent from the response stay null, not empty.
     */
    public ArrayList<String> nurls;
    public ArrayList<String> imptracers;
    public ArrayList<String> clicktracers;
    public VideoTracers videotracers;
    public DeeplinkTracers deeplinktracers;
    /**
     * The JSON key "ad" holds the creative's text and links.
     */
    public Content ad;

    public double getPrice() {
        return price;
    }

    public String getAdm() {
        return adm;
    }

    public static class VideoTracers {
        public ArrayList<String> breaktracer;
        public ArrayList<String> endtracer;
        public ArrayList<String> rewardtracer;
    }

    public static class DeeplinkTracers {
        /**
         * Snake-case names match the JSON keys.
         */
        public ArrayList<String> open_url_app;
        public ArrayList<String> dpl_success;
        public ArrayList<String> dpl_failed;
        public ArrayList<String> open_fallback_url;
    }

    public static class Content {
        public String title;
        public String content;
        public String description;
        public String appname;
        public String ctaname;
        public String ctaurl;
        public String deeplink;
        public ArrayList<String> urls;
        public ArrayList<String> iconurls;
    }
}
