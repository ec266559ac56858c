/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client.util;

/** Prints the link that the client would open in the browser. */
public class LinkBrowser
{
	public static void browse(String url)
	{
		System.out.println("Open in browser: " + url);
	}
}
