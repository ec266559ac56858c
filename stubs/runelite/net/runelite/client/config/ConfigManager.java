/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.config;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.inject.Singleton;

/** Keeps config values in memory for this run; a config interface answers them, else its defaults. */
@Singleton
public class ConfigManager
{
	private final Map<String, String> values = new ConcurrentHashMap<>();

	public <T extends Config> T getConfig(Class<T> type)
	{
		String group = type.getAnnotation(ConfigGroup.class).value();
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
		{
			String value = getConfiguration(group, method.getAnnotation(ConfigItem.class).keyName());
			Class<?> result = method.getReturnType();
			if (value == null)
			{
				return MethodHandles.privateLookupIn(type, MethodHandles.lookup())
					.unreflectSpecial(method, type).bindTo(proxy).invokeWithArguments(args);
			}
			// Only boolean and int are converted, and other return types get the raw string,
			// unlike RuneLite, which parses enums and more.
			return result == boolean.class ? Boolean.valueOf(value) : result == int.class ? (Object) Integer.valueOf(value) : value;
		}));
	}

	public String getConfiguration(String group, String key)
	{
		return values.get(group + "." + key);
	}

	public void setConfiguration(String group, String key, Object value)
	{
		values.put(group + "." + key, String.valueOf(value));
	}
}
