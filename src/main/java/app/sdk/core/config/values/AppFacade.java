/*
 * Static entry point for configuration reads that forwards each typed lookup to a replaceable
 * ResourceResolver, by default one backed by RemoteConfigAccess. Each read copies the volatile
 * delegate into a local first, so one call uses a single resolver even if another thread swaps it,
 * and falls back to the given default, or an empty map, when the delegate is null. It also keeps a
 * synchronized list of ConfigMarker listeners without duplicates, and a static config map exposed
 * by getConfig.
 */
package app.sdk.core.config.values;

import gartatia.config.ConfigMarker;
import gartatia.config.ResourceResolver;

import app.remoteconfig.RemoteConfigAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置查询入口
 * 
 * 通过配置解析代理读取配置值
 */
public class AppFacade {
	
	/**
	 * 配置元数据
	 */
	public static Map<String, ?> config = new HashMap<String, Object>();
	/**
	 * 监听器列表
	 */
	public static final ArrayList<ConfigMarker> listeners = 
			new ArrayList<ConfigMarker>();
	/**
	 * 配置解析代理
	 */
	public static volatile ResourceResolver delegate;
	
	static {
		new HashMap<String, Object>();
		new HashMap<String, Object>();
		// config values come from the app's remote config
		delegate = new ResourceResolver() {
			@Override
			public Map<String, ?> getValues(String... names) {
				return RemoteConfigAccess.getMap(names);
			}

			@Override
			public boolean resolveBoolean(boolean defaultValue, String... items) {
				return RemoteConfigAccess.optBoolean(defaultValue, items);
			}

			@Override
			public int resolveInt(int defaultValue, String... items) {
				return RemoteConfigAccess.optInt(defaultValue, items);
			}

			@Override
			public String resolveString(String defaultValue, String... items) {
				return RemoteConfigAccess.optString(defaultValue, items);
			}
		};
	}

	public static Map<String, ?> getConfig() {
		// The live static map is returned, not a copy, so changes made through it are seen by
		// every caller.
		return config;
	}

	/**
	 * 查找
	 */
	public static Map<String, ?> getValues(String... names) {
		ResourceResolver delegate = AppFacade.delegate;
		if (delegate!=null) {
			return delegate.getValues(names);
		}
		return new HashMap<String, Object>();
	}

	/**
	 * 添加一个监听器
	 */
	public static void addListener(ConfigMarker marker) {
		synchronized (listeners) {
			// contains uses equals, so adding an equal marker twice keeps a single entry.
			if (!listeners.contains(marker)) {
				listeners.add(marker);
			}
		}
	}

	/**
	 * 删除一个监听器
	 */
	public static void removeListener(ConfigMarker marker) {
		synchronized (listeners) {
			// Removing a marker that is not in the list does nothing.
			listeners.remove(marker);
		}
	}
	
	/**
	 * 读布尔类型值
	 */
	public static boolean resolveBoolean(boolean defaultValue,String... items) {
		ResourceResolver delegate = AppFacade.delegate;
		return delegate!=null?delegate.resolveBoolean(defaultValue, items):
			defaultValue;
	}

	/**
	 * 读整数类型值
	 */
	public static int resolveInt(int defaultValue,String... items) {
		ResourceResolver delegate = AppFacade.delegate;
		return delegate!=null?delegate.resolveInt(defaultValue, items):
			defaultValue;
	}

	/**
	 * 读字符串类型值
	 */
	public static String resolveString(String defaultValue,String... items) {
		ResourceResolver delegate = AppFacade.delegate;
		// Only values coming from the resolver are trimmed; the default is returned as given. A
		// null from the resolver yields the default.
		String value = delegate!=null?delegate.resolveString(defaultValue, items):null;
		return value!=null?value.trim():
			defaultValue;
	}
}
