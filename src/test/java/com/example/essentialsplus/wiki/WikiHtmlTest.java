/*
 * Checks how a small wiki page is sanitized: scripts, styles, edit links and hidden blocks are
 * removed, heading ids are kept, each image is listed once as a full wiki URL, and loaded images
 * are fitted to a width budget.
 */
package com.example.essentialsplus.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class WikiHtmlTest {

	private static final String PAGE = "<div class=\"mw-parser-output\"><script>x()</script><style>p{}</style>"
		+ "<h2><span class=\"mw-headline\" id=\"Drops\">Drops</span><span class=\"mw-editsection\">[edit]</span></h2>"
		+ "<div style=\"display: none\">secret</div><img src=\"/images/a.png\"><img src=\"/images/b.png\">"
		+ "<img src=\"/images/a.png\"></div>";

	@Test
	public void dropsWhatSwingCannotShowAndListsImagesOnce()
	{
		WikiHtml.Result result = WikiHtml.sanitize(PAGE, 100, null);
		assertFalse(result.html.contains("x()") || result.html.contains("p{}") || result.html.contains("[edit]")
			|| result.html.contains("secret"));
		assertTrue(result.html.contains("<h2 id=\"Drops\">"));
		// a.png appears twice in PAGE but is listed once, in first-seen order.
		assertEquals(List.of("https://oldschool.runescape.wiki/images/a.png", "https://oldschool.runescape.wiki/images/b.png"),
			result.images);
	}

	@Test
	public void sizesLoadedImagesToTheBudgetAndDropsTheRest()
	{
		BufferedImage wide = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
		String html = WikiHtml.sanitize(PAGE, 100, Map.of("https://oldschool.runescape.wiki/images/a.png", wide)).html;
		// Scaling 400 x 200 to the 100-pixel budget keeps its 2:1 shape, giving 100 x 50.
		assertTrue(html.contains("width=\"100\" height=\"50\""));
		// b.png is not in the loaded map, so its img is removed.
		assertFalse(html.contains("b.png"));
	}
}
