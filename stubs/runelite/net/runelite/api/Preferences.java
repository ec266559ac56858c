/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.api;

public class Preferences
{
	private int soundEffectVolume = 127;

	public int getSoundEffectVolume()
	{
		return soundEffectVolume;
	}

	public void setSoundEffectVolume(int soundEffectVolume)
	{
		this.soundEffectVolume = soundEffectVolume;
	}
}
