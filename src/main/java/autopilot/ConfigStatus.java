package autopilot;

/**
 * Lets callers tell remote values from defaults and check variation assignment.
 */
public interface ConfigStatus {

    /**
     * @return Config 当前的值是否来自于远端更新
     */
    boolean isRemoteConfig();

    /**
     * @return 用户是否获得了某一个分支配置
     */
    boolean hasGotVariation();
}
