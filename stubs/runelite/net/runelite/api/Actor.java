/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public class Actor
{
	private int animation = -1;
	private Actor interacting;
	private WorldPoint worldLocation;

	public int getAnimation()
	{
		return animation;
	}

	public void setAnimation(int animation)
	{
		this.animation = animation;
	}

	public Actor getInteracting()
	{
		return interacting;
	}

	public void setInteracting(Actor interacting)
	{
		this.interacting = interacting;
	}

	public WorldPoint getWorldLocation()
	{
		return worldLocation;
	}

	public void setWorldLocation(WorldPoint worldLocation)
	{
		this.worldLocation = worldLocation;
	}
}
