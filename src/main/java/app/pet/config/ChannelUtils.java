/*
 * Derives channel checks from the prefix of the fixed FLAVOR; with "apollo02", isApollo and
 * isEnabled are true and the other two are false.
 */
package app.pet.config;

/**
 * 渠道（包的 flavor）判断
 */
public class ChannelUtils {

    /**
     * 本包的 flavor，与请求头 X-Flavor 相同
     */
    public static final String FLAVOR = "apollo02";

    public static boolean isApollo() {
        return FLAVOR.startsWith("apollo");
    }

    public static boolean isAres() {
        return FLAVOR.startsWith("ares");
    }

    public static boolean isPoseidon() {
        return FLAVOR.startsWith("poseidon");
    }

    /**
     * 实名认证与防沉迷是否开启：国内各渠道都开启
     */
    public static boolean isEnabled() {
        return isApollo() || isAres() || isPoseidon();
    }
}
