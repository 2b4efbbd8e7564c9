/*
 * Keeps the app's single ConfigBeanMars and fills it from two sources. loadLocalConfig builds a
 * first copy from the Application/Config/Idiom map of RemoteConfigAccess. refreshConfig then asks
 * ApiManager for the server JSON and swaps in the parsed copy only if it passes its checks. An
 * accepted answer also becomes GameConfigReader's ConfigBean, its idiom section is kept as raw
 * JSON, and a notification_get_server_config notification is sent. The getters read
 * config.data.idiom directly, so loadLocalConfig or setConfig must have run first.
 */
package app.normetec.config;

import android.util.Log;

import lib.framework.commons.notification.NotificationCenter;
import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.util.AppPreferences;
import app.remoteconfig.RemoteConfigAccess;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cyvovia.normetec.common.http.api.bean.ConfigBean;
import com.cyvovia.normetec.common.http.api.bean.ConfigBeanMars;
import com.cyvovia.normetec.common.http.api.bean.IdiomBean;

import okhttp3.ResponseBody;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.List;
import java.util.Map;

public class ConfigManager {
    /**
     * Null until loadLocalConfig or setConfig runs; an accepted server answer replaces the whole
     * object.
     */
    public ConfigBeanMars config;

    public static class ConfigManagerHolder {
        public final static ConfigManager instance = new ConfigManager();

        public static ConfigManager get() {
            return instance;
        }
    }

    public static ConfigManager getInstance() {
        return ConfigManagerHolder.get();
    }

    public ConfigManager() {
    }

    /**
     * Builds the local copy only when no config exists yet, so a later call keeps an earlier
     * server answer; either way it ends by asking the server for a fresh one.
     */
    public void loadLocalConfig() {
        long startTime = System.currentTimeMillis();
        if (config == null) {
            // The map must not be null, and RedPacketCoins, HPMax, HPRecoverInterval and
            // HPRewardByAd must be present as whole numbers, otherwise the reads below throw and
            // nothing is attached to config.
            Map<String, ?> idiom = RemoteConfigAccess.getMap("Application", "Config", "Idiom");
            config = new ConfigBeanMars();
            ConfigBeanMars.DataBean dataBean = new ConfigBeanMars.DataBean();
            IdiomBean idiomBean = new IdiomBean();
            dataBean.idiom = idiomBean;
            dataBean.idiom.InviteShareMsg = (String) idiom.get("InviteShareMsg");

            List RedPacketCheckpoints = (List) idiom.get("RedPacketCheckpoints");
            dataBean.idiom.RedPacketCheckpoints = RedPacketCheckpoints;

            int RedPacketCoins = toInt(idiom.get("RedPacketCoins"));
            dataBean.idiom.RedPacketCoins = RedPacketCoins;

            int HPMax = toInt(idiom.get("HPMax"));
            dataBean.idiom.HPMax = HPMax;

            int HPRecoverInterval = toInt(idiom.get("HPRecoverInterval"));
            dataBean.idiom.HPRecoverInterval = HPRecoverInterval;

            int HPRewardByAd = toInt(idiom.get("HPRewardByAd"));
            dataBean.idiom.HPRewardByAd = HPRewardByAd;

            List TreeShakingRewardCD = (List) idiom.get("TreeShakingRewardCD");
            dataBean.idiom.TreeShakingRewardCD = TreeShakingRewardCD;

            List TreeShakingRewards = (List) idiom.get("TreeShakingRewards");
            dataBean.idiom.TreeShakingRewards = TreeShakingRewards;

            // PropUnlocks is the one map checked explicitly; when it is missing, this throws
            // instead of leaving the unlock lists unset.
            Map<String, List> PropUnlocks = (Map<String, List>) idiom.get("PropUnlocks");
            if (PropUnlocks == null) {
                throw new IllegalStateException("There is no PropUnlocks config data in local plist!!!");
            }
            IdiomBean.PropUnlocksBean propUnlocksBean = new IdiomBean.PropUnlocksBean();
            dataBean.idiom.PropUnlocks = propUnlocksBean;
            List Tree = PropUnlocks.get("tree");
            dataBean.idiom.PropUnlocks.tree = Tree;
            List house = PropUnlocks.get("house");
            dataBean.idiom.PropUnlocks.house = house;
            List pet = PropUnlocks.get("pet");
            dataBean.idiom.PropUnlocks.pet = pet;

            // HPMaxActual and PetReward are optional; when missing, the bean keeps the value it
            // had from construction.
            if (idiom.get("HPMaxActual") != null) {
                int HPMaxActual = toInt(idiom.get("HPMaxActual"));
                dataBean.idiom.HPMaxActual = HPMaxActual;
            }

            Map<String, Object> PetRewardTmp = (Map<String, Object>) idiom.get("PetReward");
            if (PetRewardTmp != null) {
                dataBean.idiom.PetReward = new IdiomBean.PetRewardBean();
                if (PetRewardTmp.get("RewardToggle") != null) {
                    boolean RewardToggle = toBoolean(PetRewardTmp.get("RewardToggle"));
                    dataBean.idiom.PetReward.RewardToggle = RewardToggle;
                }
            }
            // The data is attached only after every field is filled.
            config.data = dataBean;

        Log.e("ConfigManagerMars","initLocalConfigTime = "+(System.currentTimeMillis()-startTime));
        }

        refreshConfig();
    }

    /**
     * Goes through the string form, so true in any letter case gives true, and anything else, null
     * included, gives false.
     */
    public final boolean toBoolean(Object o) {
        String s = String.valueOf(o);
        return Boolean.valueOf(s);
    }

    /**
     * Goes through the string form: an Integer 5 gives "5" and then 5, but null gives "null" and
     * 5.0 gives "5.0", and both throw NumberFormatException.
     */
    public final int toInt(Object o) {
        String s = String.valueOf(o);
        return Integer.valueOf(s);
    }

    public void saveConfigVersion(int version) {
        AppPreferences.createDefault().putInt2("game_config_version", version);
    }

    /**
     * Returns -2 until saveConfigVersion first runs, so the first check in ConfigUpdateReceiver
     * sees a change for any other version.
     */
    public int getConfigVersion() {
        return AppPreferences.createDefault().getInt("game_config_version", -2);
    }

    public final void setConfig(ConfigBeanMars config) {
        this.config = config;
    }

    public String getInviteShareMsg() {
        return config.data.idiom.InviteShareMsg;
    }

    public int getPhoneCrumbCount() {
        return config.data.idiom.phone_lottery.phone_crumb_count;
    }


    /**
     * Null until the first accepted server answer; after that it holds the idiom object from that
     * answer's data section.
     */
    public JsonObject rawJson;

    public JsonObject getRawJson() {
        return rawJson;
    }

    /**
     * Returns null when Misc or its Push entry is missing, so callers must check the result.
     */
    public IdiomBean.PushBean getPushBean() {
        IdiomBean.MiscBean misc = config.data.idiom.Misc;
        if (misc == null) {
            return null;
        }
        IdiomBean.PushBean push = misc.Push;
        if (push == null) {
            return null;
        }
        return push;
    }

    public boolean isPetRewardEnabled() {
        IdiomBean.PetRewardBean petReward = config.data.idiom.PetReward;
        if (petReward == null) {
            return false;
        } else {
            return petReward.RewardToggle;
        }
    }

    /**
     * A parse failure, a nonzero code or a missing required list each drops the answer and leaves
     * the current config. Tracking codes: 21 for a failed request, 22 for a parse failure and 23
     * for a failed check. A nonzero code returns without tracking.
     */
    public void refreshConfig() {
        ApiManager.getInstance().fetchJsonConfig(new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {

                ConfigBeanMars configBeanMars = null;

                    try {
                        String s = jsonObject.toString();
                        // Serialises the JSON and runs it through Retrofit's Gson converter; any
                        // exception here leaves configBeanMars null, which the check below
                        // rejects.
                        ResponseBody responseBody = ResponseBody.create(null, s);
                        configBeanMars = (ConfigBeanMars) GsonConverterFactory.create().responseBodyConverter(ConfigBeanMars.class, null, null).convert(responseBody);
                    } catch (Exception e) {
                        Analytics.trackNetworkError(22, "");
                    }

                if (configBeanMars == null || configBeanMars.code != 0) {
                    return;
                }
                // An answer missing any of these sections is rejected whole, even if everything
                // else parsed.
                if (configBeanMars.data == null
                        || configBeanMars.data.idiom == null
                        || configBeanMars.data.idiom.PropUnlocks == null
                        || configBeanMars.data.idiom.PropUnlocks.tree == null
                        || configBeanMars.data.idiom.PropUnlocks.pet == null
                        || configBeanMars.data.idiom.PropUnlocks.house == null
                        || configBeanMars.data.idiom.RedPacketCheckpoints == null
                        || configBeanMars.data.idiom.TreeShakingRewardCD == null
                        || configBeanMars.data.idiom.TreeShakingRewards == null) {
                    Analytics.trackNetworkError(23, "");
                    Log.e("ConfigManagerMars", "refreshConfig() internal error");
                    return;
                }
                // Stored before the raw JSON and the notification, so code reacting to the
                // notification already reads the new config.
                setConfig(configBeanMars);
                // The same answer carries the pig game's rules that GameConfigReader reads.
                new ConfigBeanCallback().onSuccess(new Gson().fromJson(jsonObject, ConfigBean.class));
                // The data and idiom objects exist here because the check above required them in
                // the parsed bean.
                rawJson = jsonObject.get("data").getAsJsonObject().getAsJsonObject("idiom").getAsJsonObject();
                NotificationCenter.sendNotification("notification_get_server_config");
            }

            @Override
            public void onFailure(String s) {
                Analytics.trackNetworkError(21, "");
            }
        });
    }
}
