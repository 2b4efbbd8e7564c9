package core.cloud.server.config.store;

import app.remoteconfig.RemoteConfigAccess;

/**
 * The cloud config the server holds for this app.
 */
public class ServerConfig {

    /**
     * Fetches the cloud config again. It does not fetch the game-server config, whose arrival is
     * what calls this.
     */
    public static void refresh() {
        RemoteConfigAccess.fetchRemote(true);
    }
}
