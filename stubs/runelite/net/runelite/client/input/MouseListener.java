/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.input;

import java.awt.event.MouseEvent;

/** Each method hands back the event; a consumed event goes no further. */
public interface MouseListener
{
	/**
	 * RuneLite's listener also has mouseEntered and mouseExited, which this one lacks.
	 */
	MouseEvent mouseClicked(MouseEvent event);

	MouseEvent mousePressed(MouseEvent event);

	MouseEvent mouseReleased(MouseEvent event);

	MouseEvent mouseDragged(MouseEvent event);

	MouseEvent mouseMoved(MouseEvent event);
}
