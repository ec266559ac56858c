/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.externalplugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.runelite.client.plugins.Plugin;

public class ExternalPluginManager
{
	/** The plugins that RuneLite.main loads. */
	public static final List<Class<? extends Plugin>> BUILTIN = new ArrayList<>();

	@SafeVarargs
	public static void loadBuiltin(Class<? extends Plugin>... plugins)
	{
		BUILTIN.addAll(Arrays.asList(plugins));
	}
}
