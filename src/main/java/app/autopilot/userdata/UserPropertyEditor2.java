/*
 * Collects edits to an Autopilot user property snapshot. Each setter forwards one value to a
 * UserProperties2.Builder created from the given provider and returns this, so calls can be
 * chained. The put methods first check a custom property against the propertyMetas map, by content
 * type and, for numbers and strings, by an allowed-option set. Only then do they merge the
 * property into the builder's custom property object. apply builds the result and hands it to the
 * OnReadyListener, so nothing is delivered before apply is called.
 */
package app.autopilot.userdata;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

import net.vallara.autopilot.AutopilotPublisherData;

import app.topic.resource.DebugHelper;

/**
 * Every setter writes into the one builder, so changes made through separate call chains on the
 * same instance accumulate until apply.
 */
public class UserPropertyEditor2 implements UserPropertyEditor
{
	/**
	 * The provider the builder starts from; the editor itself reads it only in the constructor.
	 */
	public final AutopilotDataProvider userProperties;
	public final UserProperties2.Builder             builder;
	/**
	 * Declared custom properties by name. When this is null, every put method reports through
	 * failBug and changes nothing.
	 */
	@Nullable public final Map<String, PropertyField> propertyMetas;
	public final Context                              appContext;
	/**
	 * May be null, in which case apply does nothing.
	 */
	public final AutopilotDataProvider.OnReadyListener callback;


	public UserPropertyEditor2(@NonNull final Context appCtx,
							   @Nullable Map<String, PropertyField> propertyMetas,
							   @NonNull final AutopilotDataProvider userProperties,
							   final AutopilotDataProvider.OnReadyListener callback)
	{
		// Keeps the application context rather than the caller's, so the editor does not hold on
		// to a shorter-lived context such as an Activity.
		appContext = appCtx.getApplicationContext();
		this.propertyMetas = propertyMetas;
		this.userProperties = userProperties;
		this.builder = new UserProperties2.Builder(userProperties);
		this.callback = callback;
	}

	@Override
	public UserPropertyEditor reset()
	{
		builder.consumeNewInitialUser();
		return this;
	}

	@Override
	public UserPropertyEditor setGdprState(int gdprState)
	{
		builder.setGdprConsentStatus(gdprState);
		return this;
	}

	@Override
	public UserPropertyEditor setActiveDayUpdateTime(long updateTime)
	{
		builder.setTotalAppActivationDayUpdateTime(updateTime);
		return this;
	}

	@Override
	public UserPropertyEditor setCustomUserProperty(final UserProperties property)
	{
		builder.setCustomUserProperty(property);
		return this;
	}

	@Override
	public UserPropertyEditor setAdvertisingId(String advertisingId)
	{
		builder.setAdvertisingId(advertisingId);
		return this;
	}

	@Override
	public UserPropertyEditor putDouble(String property, double number)
	{
		// Without the metadata map no check is possible, so the call is dropped;
		// isPropertyMapMissing has already reported it.
		if(isPropertyMapMissing())
		{
			return this;
		}

		final PropertyField field = propertyMetas.get(property);
		// The name must be declared with content type "number", compared case-insensitively. An
		// undeclared name, or one declared with another type, falls to the else branch.
		if(field != null && field.getContentType().equalsIgnoreCase("number"))
		{
			//如果属性限制了取值范围，而传入的值不在逐渐之内，则拒绝传入
			if(field.getOptions().keySet().size() > 0 && !field.getOptions().keySet().contains(String.valueOf(number)))
			{
				// The allowed values are the keys of getOptions(), matched against
				// String.valueOf(number). For example, putInt(name, 3) arrives here as 3.0 and is
				// looked up as "3.0".
				DebugHelper.fail(appContext, "NumberProperty '" + property + "': value '" + number + "' is not found");
			}
			else
			{
				// Built from the builder's properties, so values set earlier on this editor are kept.
				UserProperties prop = builder.properties.getUserProperties().withNumber(property, number);
				// Stores the object returned by withNumber as the builder's custom property.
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
	public UserPropertyEditor putString(String property, String text)
	{
		if(isPropertyMapMissing())
		{
			return this;
		}

		final PropertyField field = propertyMetas.get(property);
		// Same checks as putDouble, but with content type "string", and the text itself is matched
		// against the option keys.
		if(field != null && field.getContentType().equalsIgnoreCase("string"))
		{
			//如果属性限制了取值范围，而传入的值不在逐渐之内，则拒绝传入
			if(field.getOptions().keySet().size() > 0 && !field.getOptions().keySet().contains(text))
			{
				DebugHelper.fail(appContext, "StringProperty '" + property + "': value '" + text + "' is not found");
			}
			else
			{
				UserProperties prop = builder.properties.getUserProperties().withText(property, text);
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
	public UserPropertyEditor putInt(String property, int number)
	{
		// The int is widened to double, so it gets putDouble's type check and option matching; 7
		// is stored and checked as 7.0.
		return putDouble(property, number);
	}

	@Override
	public UserPropertyEditor putBoolean(String property, boolean bool)
	{
		if(isPropertyMapMissing())
		{
			return this;
		}

		final PropertyField field = propertyMetas.get(property);
		// Booleans are checked only for content type "boolean"; any option set is ignored.
		if(field != null &&
				field.getContentType().equalsIgnoreCase("boolean"))
		{
			UserProperties prop = builder.properties.getUserProperties().withFlag(property, bool);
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
	public UserPropertyEditor setUpgradeWithoutAutopilot(boolean isUpgrade)
	{
		builder.setUpgradeWithoutAutopilot(isUpgrade);
		return this;
	}

	@Override
	public void apply()
	{
		if(callback != null)
		{
			// The snapshot is built only here and passed straight to the listener; without a
			// listener no build happens.
			callback.onReady(builder.build());
		}
	}

	@Override
	public UserPropertyEditor setAutopilotId(int autopilotId)
	{
		builder.setAutopilotId(autopilotId);
		return this;
	}

	@Override
	public UserPropertyEditor setTimezone(long timezone)
	{
		builder.setTimezone(timezone);
		return this;
	}

	@Override
	public UserPropertyEditor setSdkVersion(String sdkVersion)
	{
		builder.setSdkVersion(sdkVersion);
		return this;
	}

	@Override
	public UserPropertyEditor setSupportActiveDay(boolean isSupport)
	{
		builder.setSupportAppActivationDay(isSupport);
		return this;
	}

	/**
	 * Shared guard for the put methods. It returns true, after a failBug report, when the metadata
	 * map is null.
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
	public UserPropertyEditor setApSegment(int apSegment)
	{
		builder.setAppSegment(apSegment);
		return this;
	}

	@Override
	public UserPropertyEditor setBundleId(String bundleId)
	{
		builder.setBundleId(bundleId);
		return this;
	}

	@Override
	public UserPropertyEditor setGdprOnceDeclined(boolean onceDeclined)
	{
		builder.setGdprConsentOnceDeclined(onceDeclined);
		return this;
	}

	@Override
	public UserPropertyEditor setActiveDayCount(int activeDayCount)
	{
		builder.setTotalAppActivationDay(activeDayCount);
		return this;
	}

	@Override
	public UserPropertyEditor setOsVersion(String osVersion)
	{
		builder.setOsVersion(osVersion);
		return this;
	}

	@Override
	public UserPropertyEditor setAppVersionName(String appVersion)
	{
		builder.setAppVersion(appVersion);
		return this;
	}

	@Override
	public UserPropertyEditor setLanguage(String language)
	{
		builder.setLanguage(language);
		return this;
	}

	@Override
	public UserPropertyEditor setCustomerUserId(String customerUserId)
	{
		builder.setCustomerUserId(customerUserId);
		return this;
	}

	@Override
	public UserPropertyEditor setDeviceId(String deviceId)
	{
		builder.setDeviceId(deviceId);
		return this;
	}

	@Override
	public UserPropertyEditor setPlatform(String platform)
	{
		builder.setPlatform(platform);
		return this;
	}

	@Override
	public UserPropertyEditor setDeviceModel(String deviceModel)
	{
		builder.setDeviceModel(deviceModel);
		return this;
	}

	@Override
	public UserPropertyEditor setDeviceBrand(String deviceBrand)
	{
		builder.setDeviceBrand(deviceBrand);
		return this;
	}

	@Override
	public UserPropertyEditor setChannel(String channel)
	{
		builder.setChannel(channel);
		return this;
	}

	@Override
	public UserPropertyEditor setDeviceType(String deviceType)
	{
		builder.setDeviceType(deviceType);
		return this;
	}

	@Override
	public UserPropertyEditor setJsonId(String jsonId)
	{
		builder.setJsonId(jsonId);
		return this;
	}

	@Override
	public UserPropertyEditor setCountry(String country)
	{
		// The country value is stored through the builder's region setter.
		builder.setRegion(country);
		return this;
	}
}
