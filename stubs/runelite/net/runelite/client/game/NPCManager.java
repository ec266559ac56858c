/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.game;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.inject.Singleton;

/** Knows the health of the NPCs that the stand-in's "attack <id> <hitpoints>" line names. */
@Singleton
public class NPCManager
{
	private final Map<Integer, Integer> health = new ConcurrentHashMap<>();

	public Integer getHealth(int npcId)
	{
		return health.get(npcId);
	}

	public void setHealth(int npcId, int hitpoints)
	{
		health.put(npcId, hitpoints);
	}
}
