/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.api.events;

public class GameTick
{
}
