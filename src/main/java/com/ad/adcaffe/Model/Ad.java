package com.ad.adcaffe.Model;

import java.util.ArrayList;

/**
 * 竞价返回的一条广告（Gson 按字段名读写）
 */
public class Ad {

    public String adid;
    /**
     * 1 横幅, 2 插屏, 3 原生, 4 开屏, 5 激励视频
     */
    public int adformat;
    public double price;
    /**
     * 1, 2, 3; 其他值不加载
     */
    public int buyertype;
    public int buyerid;
    /**
     * 2 为下载类
     */
    public int ctatype;
    public boolean redirect;
    /**
     * 1 表示 adm 为 HTML 素材
     */
    public int isadm;
    public String adm;
    public ArrayList<String> nurls;
    public ArrayList<String> imptracers;
    public ArrayList<String> clicktracers;
    public VideoTracers videotracers;
    public DeeplinkTracers deeplinktracers;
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
