package app.autopilot.userdata;

import android.support.annotation.NonNull;

import net.vallara.autopilot.AutopilotPublisherData;

/**
 * A fluent editor: setters return the editor for chaining, and nothing takes effect until apply.
 */
public interface UserPropertyEditor
{
    UserPropertyEditor reset();

    UserPropertyEditor setPublisherData(@NonNull AutopilotPublisherData publisherData);

    UserPropertyEditor setVersion(int version);

    UserPropertyEditor setEventName(String eventName);

    UserPropertyEditor setCustomUserProperty(UserProperties customUserProperty);

    UserPropertyEditor setNumberProperty(String name, double value);

    UserPropertyEditor setStringProperty(String name, String value);

    UserPropertyEditor setBooleanProperty(String name, boolean value);

    /**
     * Commits the accumulated changes. In UserPropertyManager, every editor session ends with this
     * call.
     */
    void apply();

    UserPropertyEditor setEventId(long eventId);

    UserPropertyEditor setIndex(int index);

    UserPropertyEditor setDuration(long duration);

    UserPropertyEditor setKey(String key);

    UserPropertyEditor setEnabled(boolean enabled);

    UserPropertyEditor setMinCount(int minCount);

    UserPropertyEditor setTag(String tag);

    UserPropertyEditor setOptional(boolean optional);

    UserPropertyEditor setMaxCount(int maxCount);

    UserPropertyEditor setDescription(String description);

    UserPropertyEditor setSource(String source);

    UserPropertyEditor setTarget(String target);

    UserPropertyEditor setCategory(String category);

    UserPropertyEditor setLabel(String label);

    UserPropertyEditor setAction(String action);

    UserPropertyEditor setValue(String value);

    UserPropertyEditor setContent(String content);

    UserPropertyEditor setDetail(String detail);

    UserPropertyEditor setPrefix(String prefix);

    UserPropertyEditor setSuffix(String suffix);

    UserPropertyEditor setFlag(boolean flag);
}
