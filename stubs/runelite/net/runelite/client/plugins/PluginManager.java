/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.plugins;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import net.runelite.client.eventbus.EventBus;

public class PluginManager
{
	/** Creates the plugin through Guice with the given bindings, registers it and starts it up. */
	public static <T extends Plugin> Injector startPlugin(Class<T> pluginClass, Module bindings) throws Exception
	{
		T plugin = pluginClass.getDeclaredConstructor().newInstance();
		Injector injector = Guice.createInjector(bindings, plugin, binder ->
		{
			binder.bind(ScheduledExecutorService.class).toInstance(Executors.newSingleThreadScheduledExecutor());
			binder.bind(pluginClass).toInstance(plugin);
		});
		injector.getInstance(EventBus.class).register(plugin);
		plugin.startUp();
		return injector;
	}

	public static void stopPlugin(Injector injector, Plugin plugin) throws Exception
	{
		injector.getInstance(EventBus.class).unregister(plugin);
		plugin.shutDown();
	}
}
