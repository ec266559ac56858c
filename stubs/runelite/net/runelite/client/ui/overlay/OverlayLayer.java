/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.ui.overlay;

public enum OverlayLayer
{
	/**
	 * RuneLite has several layers; only this one exists here.
	 */
	ALWAYS_ON_TOP
}
