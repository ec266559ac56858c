/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.chat;

import net.runelite.api.ChatMessageType;

public class QueuedMessage
{
	final ChatMessageType type;
	private final String runeLiteFormattedMessage;

	private QueuedMessage(ChatMessageType type, String runeLiteFormattedMessage)
	{
		this.type = type;
		this.runeLiteFormattedMessage = runeLiteFormattedMessage;
	}

	public String getRuneLiteFormattedMessage()
	{
		return runeLiteFormattedMessage;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	/**
	 * Sets only the type and the formatted message, whereas RuneLite's builder also takes value,
	 * name and sender.
	 */
	public static class Builder
	{
		private ChatMessageType type;
		private String runeLiteFormattedMessage;

		public Builder type(ChatMessageType type)
		{
			this.type = type;
			return this;
		}

		public Builder runeLiteFormattedMessage(String runeLiteFormattedMessage)
		{
			this.runeLiteFormattedMessage = runeLiteFormattedMessage;
			return this;
		}

		public QueuedMessage build()
		{
			return new QueuedMessage(type, runeLiteFormattedMessage);
		}
	}
}
