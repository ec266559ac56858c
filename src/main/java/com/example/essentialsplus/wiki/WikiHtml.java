package com.example.essentialsplus.wiki;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/** Makes the wiki's parser output fit for Swing's HTML renderer. */
final class WikiHtml {

	/** The sanitised HTML and its image URLs, in order, without repeats. */
	static final class Result {

		final String html;

		final List<String> images;

		Result(String html, List<String> images) {
			this.html = html;
			this.images = images;
		}
	}

	private WikiHtml() {
	}

	/**
	 * Drops scripts, styles, edit-section links and hidden parts, puts each heading's id on the heading itself,
	 * and makes image sources absolute on the wiki. Given the fetched images, sizes each to fit imageBudget
	 * pixels wide and drops those that did not load, so the renderer never fetches anything itself.
	 */
	static Result sanitize(String html, int imageBudget, Map<String, BufferedImage> images)
	{
		// The wiki root is the base, so absUrl can resolve the parser's root-relative image
		// sources.
		Document doc = Jsoup.parseBodyFragment(html, WikiApi.WIKI + "/");
		doc.select("script, style, noscript, .mw-editsection, .hidden, [style~=(?i)display:\\s*none]").remove();
		for (Element heading : doc.select("h1, h2, h3, h4, h5, h6"))
		{
			// An id found inside a heading is copied onto the heading, but only when the heading
			// has none of its own.
			Element named = heading.selectFirst("[id]");
			if (named != null && !heading.hasAttr("id"))
			{
				heading.attr("id", named.id());
			}
		}
		// A linked set keeps the first-seen order and drops repeated URLs.
		Set<String> urls = new LinkedHashSet<>();
		for (Element img : doc.select("img"))
		{
			String src = img.absUrl("src");
			// srcset is removed so that only src names the image.
			img.removeAttr("srcset");
			img.attr("src", src);
			urls.add(src);
			BufferedImage image = images == null ? null : images.get(src);
			if (image != null)
			{
				int width = Math.min(image.getWidth(), imageBudget);
				img.attr("width", String.valueOf(width));
				// The aspect ratio is kept, with a height of at least 1. For example, a 600×300
				// image with a budget of 400 becomes 400×200.
				img.attr("height", String.valueOf(Math.max(1, image.getHeight() * width / image.getWidth())));
			}
			else if (images != null)
			{
				// When images is null, nothing is resized or dropped, and this pass only collects
				// URLs.
				img.remove();
			}
		}
		return new Result(doc.body().html(), new ArrayList<>(urls));
	}
}
