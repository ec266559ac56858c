/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.api;

public enum ChatMessageType
{
	CONSOLE
}
