package app.normetec.config;

import app.net.callable.Callback;

import com.cyvovia.normetec.common.http.api.bean.ConfigBean;

/**
 * Callback for config bean responses; adds nothing to the interface. A successful answer becomes
 * the game config that GameConfigReader reads.
 */
public class ConfigBeanCallback implements Callback<ConfigBean> {

    @Override
    public void onSuccess(ConfigBean data) {
        GameConfigReader.getInstance().config = data;
    }

    @Override
    public void onFailure(String message) {
    }
}
