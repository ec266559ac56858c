/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.ui;

import java.awt.Font;

/** The game's own fonts are not shipped here: a plain system font stands in. */
public class FontManager
{
	private static final Font SMALL = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

	public static Font getRunescapeSmallFont()
	{
		return SMALL;
	}
}
