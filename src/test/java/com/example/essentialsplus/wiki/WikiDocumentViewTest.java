/*
 * Lays out the sanitized Abyssal whip page 300 pixels wide and checks three things: its headings
 * come back in top-to-bottom order with anchor and level, anchors resolve to heading positions,
 * and pixels over link text map to link targets.
 */
package com.example.essentialsplus.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class WikiDocumentViewTest {

	@Test
	public void findsSectionsAnchorsAndLinks() throws Exception
	{
		String html = WikiHtml.sanitize(Files.readString(Path.of("stubs/wiki/Abyssal_whip.html")), 300, Map.of()).html;
		WikiDocumentView view = new WikiDocumentView();
		view.setDocument(WikiDocumentView.buildDocument(html, WikiApi.pageUrl("Abyssal whip"), Map.of()), 300);

		StringBuilder headings = new StringBuilder();
		int y = 0;
		for (WikiWindow.Section s : view.sections())
		{
			headings.append(s.title).append('/').append(s.anchor).append('/').append(s.level).append(' ');
			// Each heading must lie strictly below the one before it, and the first must lie below
			// y 0.
			assertTrue(s.y > y);
			y = s.y;
		}
		assertEquals("Combat stats/Combat_stats/2 Special attack/Special_attack/3 Trivia/Trivia/2 Drops/Drops/2 ",
			headings.toString());
		assertEquals(y, view.anchorY("Drops"));
		assertEquals(-1, view.anchorY("Nowhere"));

		// Every point over a link's text finds it, on both halves of each letter.
		Set<String> links = new HashSet<>();
		List<Integer> onDemon = new ArrayList<>();
		for (int x = 0; x < 300; x++)
		{
			for (int row = 20; row < 60; row += 17)
			{
				links.add(view.linkAt(x, row));
			}
			if ("https://oldschool.runescape.wiki/w/Abyssal_demon".equals(view.linkAt(x, 20)))
			{
				onDemon.add(x);
			}
		}
		assertTrue(links.containsAll(Set.of("#Drops", "https://www.runescape.com/")));
		// The x values that hit the demon link form one unbroken run. For example, a run from 40
		// to 99 gives 60 hits, and 99 - 40 + 1 = 60.
		assertEquals(onDemon.get(onDemon.size() - 1) - onDemon.get(0) + 1, onDemon.size());
		assertTrue(onDemon.size() > 50);
		assertNull(view.linkAt(299, view.height() - 1));
	}
}
