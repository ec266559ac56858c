/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.chat;

import java.awt.Color;

public class ChatMessageBuilder
{
	private final StringBuilder builder = new StringBuilder();

	public ChatMessageBuilder append(Color color, String message)
	{
		builder.append(String.format("<col=%06x>", color.getRGB() & 0xFFFFFF)).append(message).append("</col>");
		return this;
	}

	public String build()
	{
		return builder.toString();
	}
}
