/*
 * Builds the body of a bid or strategy request as a tree of objects with public fields that a JSON
 * writer can serialize directly. Scalar fields are set through setters. The nested objects are
 * created by the add methods: addImp appends a new impression entry to the list, and addApp,
 * addDevice, addRegs and addUser each build a fresh object that replaces whatever was set before.
 * Nested parts that are never added stay null.
 */
package com.ad.adcaffe.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Strategy / bid request (Gson writes it as the request body).
 */
public class AdRequest {

    public String id;
    public int at;
    public int test;
    public int tmax;
    public long ts;
    public String bid;
    /**
     * Starts as an empty list so addImp can append without a null check. Each call adds one entry
     * and nothing removes duplicates, so two calls with the same tagid produce two entries.
     */
    public List<Imp> imp = new ArrayList<>();
    public App app;
    public Device device;
    public Regs regs;
    public User user;

    public void setId(String id) {
        this.id = id;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public void setTmax(int tmax) {
        this.tmax = tmax;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    /**
     * Copies the arguments into a new Imp, mapping the camelCase timestamp, strategy and
     * request-type arguments onto the snake_case fields. The new entry is appended after any
     * earlier ones.
     */
    public void addImp(String tagid, int w, int h, int adformat, long waterfallTs, int strategyId, long strategyTs, int requestType) {
        Imp item = new Imp();
        item.tagid = tagid;
        item.w = w;
        item.h = h;
        item.adformat = adformat;
        item.waterfall_ts = waterfallTs;
        item.strategy_id = strategyId;
        item.strategy_ts = strategyTs;
        item.requesttype = requestType;
        imp.add(item);
    }

    public void addApp(String name, String ver, String bundle, String cat, String appid, String storeid, String gid,
                       String unitid, String pkg, String appbundle, String domain, int versioncode, int consent) {
        App item = new App();
        item.name = name;
        item.ver = ver;
        item.bundle = bundle;
        item.cat = cat;
        item.appid = appid;
        item.storeid = storeid;
        item.gid = gid;
        item.unitid = unitid;
        item.pkg = pkg;
        item.appbundle = appbundle;
        item.domain = domain;
        item.versioncode = versioncode;
        item.consent = consent;
        // Replaces any earlier App rather than merging into it, so a second call discards every
        // field of the first.
        app = item;
    }

    public void addDevice(String lang, int dnt, String ua, int w, int h, String ifa, int connectiontype,
                          String carrier, String ip, int devicetype, String uid) {
        Device item = new Device();
        item.lang = lang;
        item.dnt = dnt;
        item.ua = ua;
        item.w = w;
        item.h = h;
        item.ifa = ifa;
        item.connectiontype = connectiontype;
        item.carrier = carrier;
        item.ip = ip;
        item.devicetype = devicetype;
        item.uid = uid;
        device = item;
    }

    /**
     * Like addUser, this creates a new object on each call and overwrites the previous one.
     */
    public void addRegs(int coppa) {
        regs = new Regs();
        regs.coppa = coppa;
    }

    public void addUser(String id, String gender) {
        user = new User();
        user.id = id;
        user.gender = gender;
    }

    /**
     * One entry of the imp list. Its snake_case field names are kept as written, so Gson's default
     * serialization uses them as the JSON keys.
     */
    public static class Imp {
        public String tagid;
        public int w;
        public int h;
        public int adformat;
        public long waterfall_ts;
        public int strategy_id;
        public long strategy_ts;
        public int requesttype;
    }

    public static class App {
        public String name;
        public String ver;
        public String bundle;
        public String cat;
        public String appid;
        public String storeid;
        public String gid;
        public String unitid;
        public String pkg;
        public String appbundle;
        public String domain;
        public int versioncode;
        public int consent;
    }

    public static class Device {
        public String lang;
        public int dnt;
        public String ua;
        public int w;
        public int h;
        public String ifa;
        public int connectiontype;
        public String carrier;
        public String ip;
        public int devicetype;
        public String uid;
    }

    public static class Regs {
        public int coppa;
    }

    public static class User {
        public String id;
        public String gender;
    }
}
