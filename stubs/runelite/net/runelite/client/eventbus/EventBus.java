/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.inject.Singleton;

/** Hands each posted event to the public @Subscribe methods that take its type. */
@Singleton
public class EventBus
{
	private final Map<Object, List<Method>> subscribers = new ConcurrentHashMap<>();

	public void register(Object object)
	{
		List<Method> methods = new ArrayList<>();
		for (Method method : object.getClass().getMethods())
		{
			if (method.isAnnotationPresent(Subscribe.class))
			{
				methods.add(method);
			}
		}
		subscribers.put(object, methods);
	}

	public void unregister(Object object)
	{
		subscribers.remove(object);
	}

	public void post(Object event)
	{
		subscribers.forEach((object, methods) ->
		{
			for (Method method : methods)
			{
				if (method.getParameterTypes()[0].isInstance(event))
				{
					try
					{
						method.invoke(object, event);
					}
					catch (IllegalAccessException | InvocationTargetException e)
					{
						// A subscriber's exception is rethrown to the poster, whereas RuneLite's
						// bus logs it and carries on.
						throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
					}
				}
			}
		});
	}
}
