/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.api;

import java.util.EnumMap;
import java.util.Map;

/** The game client's state, set by the stand-in's typed lines. */
public class Client
{
	private final Map<Skill, Integer> experience = new EnumMap<>(Skill.class);
	private final Preferences preferences = new Preferences();
	private GameState gameState = GameState.LOGIN_SCREEN;
	private Player localPlayer;

	public GameState getGameState()
	{
		return gameState;
	}

	public void setGameState(GameState gameState)
	{
		this.gameState = gameState;
	}

	public Player getLocalPlayer()
	{
		return localPlayer;
	}

	public void setLocalPlayer(Player localPlayer)
	{
		this.localPlayer = localPlayer;
	}

	public int getSkillExperience(Skill skill)
	{
		return experience.getOrDefault(skill, 0);
	}

	public void setSkillExperience(Skill skill, int xp)
	{
		experience.put(skill, xp);
	}

	public Preferences getPreferences()
	{
		return preferences;
	}

	/**
	 * Only prints the id and volume, whereas RuneLite's client plays the sound.
	 */
	public void playSoundEffect(int id, int volume)
	{
		System.out.println("Sound effect " + id + " at volume " + volume);
	}

	public int getCanvasWidth()
	{
		return 765;
	}

	public int getCanvasHeight()
	{
		return 503;
	}
}
