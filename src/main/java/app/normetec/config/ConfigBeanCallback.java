package app.normetec.config;

import app.net.callable.Callback;

import com.cyvovia.normetec.common.http.api.bean.ConfigBean;

/**
 * Callback for config bean responses; adds nothing to the interface.
 */
public class ConfigBeanCallback implements Callback<ConfigBean> {
}
