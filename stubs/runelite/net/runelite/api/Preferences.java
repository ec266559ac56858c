/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.api;

/** The game's sound-effect volume, which the stand-in keeps at its loudest. */
public class Preferences
{
	public int getSoundEffectVolume()
	{
		return 127;
	}
}
