/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.ui.overlay;

public enum OverlayPosition
{
	/**
	 * RuneLite has several positions; only this one exists here.
	 */
	DYNAMIC
}
