/*
 * Holds API settings read once from the remote config "Application" group when the interface first
 * initializes: the base URL, the ES official URL, and a flag set by loadEsDevFlag.
 */
package app.game.api;

import app.remoteconfig.RemoteConfigAccess;

public interface ApiConfig {

    String baseUrl = RemoteConfigAccess.getString("Application", "BaseUrl");

    String esOfficialUrl = loadEsOfficialUrl();

    static String loadEsOfficialUrl() {
        // 读取开发地址配置，结果不使用
        RemoteConfigAccess.getString("Application", "BaseUrlDev");
        return RemoteConfigAccess.getString("Application", "ESOfficialUrl");
    }

    boolean esDevFlag = loadEsDevFlag();

    static boolean loadEsDevFlag() {
        // 读取配置，结果不使用
        RemoteConfigAccess.getString("Application", "ESDevUrl");
        return true;
    }

}
