/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.input;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.inject.Singleton;

@Singleton
public class MouseManager
{
	private final List<MouseListener> mouseListeners = new CopyOnWriteArrayList<>();
	private final List<MouseWheelListener> wheelListeners = new CopyOnWriteArrayList<>();

	public void registerMouseListener(MouseListener listener)
	{
		mouseListeners.add(listener);
	}

	public void unregisterMouseListener(MouseListener listener)
	{
		mouseListeners.remove(listener);
	}

	public void registerMouseWheelListener(MouseWheelListener listener)
	{
		wheelListeners.add(listener);
	}

	public void unregisterMouseWheelListener(MouseWheelListener listener)
	{
		wheelListeners.remove(listener);
	}

	/** Hands a canvas mouse event to the listeners until one consumes it. */
	public void processEvent(MouseEvent event)
	{
		for (MouseWheelListener listener : wheelListeners)
		{
			if (event instanceof MouseWheelEvent && !event.isConsumed())
			{
				event = listener.mouseWheelMoved((MouseWheelEvent) event);
			}
		}
		for (MouseListener listener : mouseListeners)
		{
			if (event.isConsumed())
			{
				return;
			}
			// Entered and exited events reach no listener here, though RuneLite's MouseListener
			// also has mouseEntered and mouseExited.
			switch (event.getID())
			{
				case MouseEvent.MOUSE_CLICKED:
					event = listener.mouseClicked(event);
					break;
				case MouseEvent.MOUSE_PRESSED:
					event = listener.mousePressed(event);
					break;
				case MouseEvent.MOUSE_RELEASED:
					event = listener.mouseReleased(event);
					break;
				case MouseEvent.MOUSE_DRAGGED:
					event = listener.mouseDragged(event);
					break;
				case MouseEvent.MOUSE_MOVED:
					event = listener.mouseMoved(event);
					break;
			}
		}
	}
}
