/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.api;

public class NPC extends Actor
{
	private final int id;

	public NPC(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Always false here, unlike RuneLite, which reports whether the NPC died.
	 */
	public boolean isDead()
	{
		return false;
	}
}
