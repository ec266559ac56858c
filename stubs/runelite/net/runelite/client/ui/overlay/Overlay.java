/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.ui.overlay;

import java.awt.Dimension;
import java.awt.Graphics2D;

/** The stand-in paints every overlay over the whole canvas, in the order they were added. */
public abstract class Overlay
{
	/**
	 * Ignored here, unlike RuneLite, which keeps the position.
	 */
	public void setPosition(OverlayPosition position)
	{
	}

	public void setLayer(OverlayLayer layer)
	{
	}

	public abstract Dimension render(Graphics2D graphics);
}
