/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.config;

public interface Config
{
}
