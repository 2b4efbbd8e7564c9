package app.autopilot.userdata;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

import net.vallara.autopilot.AutopilotPublisherData;

import app.topic.resource.DebugHelper;

/**
 * Editor that collects values into a UserProperties2.Builder and passes the built result to the
 * callback on apply(). Typed property setters are checked against propertyMetas first; every other
 * setter goes straight to the builder.
 */
public class UserPropertyEditor2 implements UserPropertyEditor
{
	public final AutopilotDataProvider userProperties;
	public final UserProperties2.Builder             builder;
	@Nullable public final Map<String, PropertyField> propertyMetas;
	public final Context                              appContext;
	public final AutopilotDataProvider.OnReadyListener callback;


	public UserPropertyEditor2(@NonNull final Context appCtx,
							   @Nullable Map<String, PropertyField> propertyMetas,
							   @NonNull final AutopilotDataProvider userProperties,
							   final AutopilotDataProvider.OnReadyListener callback)
	{
		// Keeps the application context rather than the caller's, so holding the editor does not
		// keep an Activity alive.
		appContext = appCtx.getApplicationContext();
		this.propertyMetas = propertyMetas;
		this.userProperties = userProperties;
		// The builder starts from the given provider, so values already on userProperties carry
		// over unless they are overwritten.
		this.builder = new UserProperties2.Builder(userProperties);
		this.callback = callback;
	}

	@Override
	public UserPropertyEditor reset()
	{
		builder.reset();
		return this;
	}

	@Override
	public UserPropertyEditor setVersion(int version)
	{
		builder.setVersion(version);
		return this;
	}

	@Override
	public UserPropertyEditor setEventId(long eventId)
	{
		builder.setEventId(eventId);
		return this;
	}

	@Override
	public UserPropertyEditor setCustomUserProperty(final UserProperties property)
	{
		builder.setCustomUserProperty(property);
		return this;
	}

	@Override
	public UserPropertyEditor setEventName(String eventName)
	{
		builder.setEventName(eventName);
		return this;
	}

	/**
	 * When the map is present, the name must be declared with content type "number", compared
	 * ignoring case; otherwise DebugHelper.fail is reported and nothing is stored.
	 */
	@Override
	public UserPropertyEditor setNumberProperty(String property, double number)
	{
		if(isPropertyMapMissing())
		{
			return this;
		}

		final PropertyField field = propertyMetas.get(property);
		if(field != null && field.getContentType().equalsIgnoreCase("number"))
		{
			//如果属性限制了取值范围，而传入的值不在逐渐之内，则拒绝传入
			if(field.getOptions().keySet().size() > 0 && !field.getOptions().keySet().contains(String.valueOf(number)))
			{
				DebugHelper.fail(appContext, "NumberProperty '" + property + "': value '" + number + "' is not found");
			}
			else
			{
				// Built from the provider's current properties, not from values set earlier on
				// this editor, so a second typed set replaces a first one made on the same editor.
				UserProperties prop = userProperties.getUserProperties().withNumber(property, number);
				builder.setCustomUserProperty(prop);
			}
		}
		else
		{
			DebugHelper.fail(appContext, "NumberProperty '" + property + "' is not found");
		}
		return this;

	}

	@Override
	public UserPropertyEditor setStringProperty(String property, String text)
	{
		if(isPropertyMapMissing())
		{
			return this;
		}

		final PropertyField field = propertyMetas.get(property);
		if(field != null && field.getContentType().equalsIgnoreCase("string"))
		{
			//如果属性限制了取值范围，而传入的值不在逐渐之内，则拒绝传入
			if(field.getOptions().keySet().size() > 0 && !field.getOptions().keySet().contains(text))
			{
				DebugHelper.fail(appContext, "StringProperty '" + property + "': value '" + text + "' is not found");
			}
			else
			{
				UserProperties prop = userProperties.getUserProperties().withText(property, text);
				builder.setCustomUserProperty(prop);
			}
		}
		else
		{
			DebugHelper.fail(appContext, "StringProperty '" + property + "' is not found");
		}
		return this;
	}

	@Override
	public UserPropertyEditor setBooleanProperty(String property, boolean bool)
	{
		if(isPropertyMapMissing())
		{
			return this;
		}

		// Boolean properties have no option check; any true or false is stored once the type
		// matches.
		final PropertyField field = propertyMetas.get(property);
		if(field != null &&
				field.getContentType().equalsIgnoreCase("boolean"))
		{
			UserProperties prop = userProperties.getUserProperties().withFlag(property, bool);
			builder.setCustomUserProperty(prop);
		}
		else
		{
			DebugHelper.fail(appContext, "BooleanProperty '" + property + "' is not found");
		}
		return this;
	}

	@Override
	public UserPropertyEditor setPublisherData(@NonNull AutopilotPublisherData data)
	{
		builder.setPublisherData(data);
		return this;
	}

	@Override
	public UserPropertyEditor setFlag(boolean flag)
	{
		builder.setFlag(flag);
		return this;
	}

	/**
	 * With a null callback apply() does nothing, and build() is not even called.
	 */
	@Override
	public void apply()
	{
		if(callback != null)
		{
			callback.onReady(builder.build());
		}
	}

	@Override
	public UserPropertyEditor setIndex(int index)
	{
		builder.setIndex(index);
		return this;
	}

	@Override
	public UserPropertyEditor setDuration(long duration)
	{
		builder.setDuration(duration);
		return this;
	}

	@Override
	public UserPropertyEditor setKey(String key)
	{
		builder.setKey(key);
		return this;
	}

	@Override
	public UserPropertyEditor setEnabled(boolean enabled)
	{
		builder.setEnabled(enabled);
		return this;
	}

	/**
	 * Returns true and reports a bug when no property metadata was supplied. Each typed setter
	 * calls this first, so a missing map never reaches propertyMetas.get.
	 */
	public final boolean isPropertyMapMissing()
	{
		if(propertyMetas == null)
		{
			DebugHelper.failBug(appContext, "UserPropertyEditor is called setAudienceProperty before setCustomUserPropertyMetas!");
			return true;
		}
		return false;
	}

	@Override
	public UserPropertyEditor setMinCount(int minCount)
	{
		builder.setMinCount(minCount);
		return this;
	}

	@Override
	public UserPropertyEditor setTag(String tag)
	{
		builder.setTag(tag);
		return this;
	}

	@Override
	public UserPropertyEditor setOptional(boolean optional)
	{
		builder.setOptional(optional);
		return this;
	}

	@Override
	public UserPropertyEditor setMaxCount(int maxCount)
	{
		builder.setMaxCount(maxCount);
		return this;
	}

	@Override
	public UserPropertyEditor setDescription(String description)
	{
		builder.setDescription(description);
		return this;
	}

	@Override
	public UserPropertyEditor setSource(String source)
	{
		builder.setSource(source);
		return this;
	}

	@Override
	public UserPropertyEditor setTarget(String target)
	{
		builder.setTarget(target);
		return this;
	}

	@Override
	public UserPropertyEditor setCategory(String category)
	{
		builder.setCategory(category);
		return this;
	}

	@Override
	public UserPropertyEditor setLabel(String label)
	{
		builder.setLabel(label);
		return this;
	}

	@Override
	public UserPropertyEditor setAction(String action)
	{
		builder.setAction(action);
		return this;
	}

	@Override
	public UserPropertyEditor setValue(String value)
	{
		builder.setValue(value);
		return this;
	}

	@Override
	public UserPropertyEditor setContent(String content)
	{
		builder.setContent(content);
		return this;
	}

	@Override
	public UserPropertyEditor setDetail(String detail)
	{
		builder.setDetail(detail);
		return this;
	}

	@Override
	public UserPropertyEditor setPrefix(String prefix)
	{
		builder.setPrefix(prefix);
		return this;
	}

	@Override
	public UserPropertyEditor setSuffix(String suffix)
	{
		builder.setSuffix(suffix);
		return this;
	}
}
