package gartatia.config;

import java.util.Map;

/**
 * Where app.sdk.core.config.values.AppFacade reads its values: a map, or a typed value, at a key
 * path, with the default when the path holds none.
 */
public interface ResourceResolver {

    Map<String, ?> getValues(String... names);

    /**
     * The varargs are the key path; defaultValue comes back when the path holds no value.
     */
    boolean resolveBoolean(boolean defaultValue, String... items);

    int resolveInt(int defaultValue, String... items);

    String resolveString(String defaultValue, String... items);
}
