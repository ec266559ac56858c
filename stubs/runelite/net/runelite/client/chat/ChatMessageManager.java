/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.chat;

import javax.inject.Singleton;

/** Prints each chat message, without its colour tags, on standard output. */
@Singleton
public class ChatMessageManager
{
	public void queue(QueuedMessage message)
	{
		System.out.println("[" + message.type + "] " + message.getRuneLiteFormattedMessage().replaceAll("<[^>]*>", ""));
	}
}
