package com.example.essentialsplus.wiki;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/** Lays a wiki page out off-screen with Swing's HTML renderer and paints viewports of it. */
final class WikiDocumentView {

	/**
	 * The pane is never shown. It only serves for layout, hit testing and painting into images.
	 */
	private final JEditorPane pane = new JEditorPane();

	private HTMLDocument doc;

	private int contentWidth;

	private int height;

	/** An HTML document on the base URL whose images come only from the fetched ones. */
	static HTMLDocument buildDocument(String html, String baseUrl, Map<String, BufferedImage> images)
		throws IOException, BadLocationException
	{
		HTMLEditorKit kit = new HTMLEditorKit();
		HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
		// The base is what linkAt resolves relative links against.
		doc.setBase(new URL(baseUrl));
		// Swing's HTML image view looks in "imageCache" before loading a URL. The keys must
		// therefore equal the img sources, which sanitize makes absolute.
		Hashtable<URL, Image> cache = new Hashtable<>();
		for (Map.Entry<String, BufferedImage> image : images.entrySet())
		{
			cache.put(new URL(image.getKey()), image.getValue());
		}
		doc.putProperty("imageCache", cache);
		kit.read(new StringReader(html), doc, 0);
		return doc;
	}

	void setDocument(HTMLDocument doc, int width)
	{
		this.doc = doc;
		pane.setEditorKit(new HTMLEditorKit());
		pane.setBorder(null);
		pane.setDocument(doc);
		layout(width);
	}

	/** Wraps the text to the width; content wider than that (a wide table) keeps its own width. */
	void layout(int width)
	{
		// Laying out at the given width first lets the root view report its minimum span, the
		// width below which the content cannot wrap.
		pane.setSize(width, Short.MAX_VALUE);
		contentWidth = Math.max(width, (int) Math.ceil(pane.getUI().getRootView(pane).getMinimumSpan(View.X_AXIS)));
		// The second pass at the widened width makes the preferred height match it. For example, a
		// width of 400 holding a 520-pixel table lays out at 520.
		pane.setSize(contentWidth, Short.MAX_VALUE);
		height = pane.getPreferredSize().height;
		pane.setSize(contentWidth, height);
	}

	int contentWidth()
	{
		return contentWidth;
	}

	int height()
	{
		return height;
	}

	private int y(Element element)
	{
		try
		{
			// This is the element start's y in document coordinates. A bad offset gives 0, which
			// places the element at the top.
			return (int) pane.modelToView2D(element.getStartOffset()).getY();
		}
		catch (BadLocationException e)
		{
			return 0;
		}
	}

	/** Every heading below the page title, in document order. */
	List<WikiWindow.Section> sections()
	{
		List<WikiWindow.Section> sections = new ArrayList<>();
		ElementIterator it = new ElementIterator(doc);
		for (Element e = it.next(); e != null; e = it.next())
		{
			String tag = e.getAttributes().getAttribute(StyleConstants.NameAttribute).toString();
			// h1 is skipped. The level is the tag's digit, e.g. h3 gives 3.
			if (tag.matches("h[2-6]"))
			{
				String text;
				try
				{
					text = doc.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()).trim();
				}
				catch (BadLocationException ex)
				{
					continue;
				}
				// The anchor is null for a heading without an id; sanitize copies an inner id onto
				// the heading where one exists.
				String anchor = (String) e.getAttributes().getAttribute(HTML.Attribute.ID);
				sections.add(new WikiWindow.Section(text, anchor, tag.charAt(1) - '0', y(e)));
			}
		}
		return sections;
	}

	/** The y of the element with that id, or -1. */
	int anchorY(String anchor)
	{
		ElementIterator it = new ElementIterator(doc);
		for (Element e = it.next(); e != null; e = it.next())
		{
			if (anchor.equals(e.getAttributes().getAttribute(HTML.Attribute.ID)))
			{
				return y(e);
			}
		}
		return -1;
	}

	BufferedImage paint(int w, int h, int scrollX, int scrollY)
	{
		// BufferedImage rejects a size of zero, so a collapsed viewport still gets a 1×1 image.
		BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Translating and then clipping paints only the visible part of the full-size pane. For
		// example, scrollY 300 with h 200 draws document rows 300 to 499.
		g.translate(-scrollX, -scrollY);
		g.clipRect(scrollX, scrollY, w, h);
		pane.paint(g);
		g.dispose();
		return image;
	}

	/** The link under a document point: absolute against the base, "#anchor" within the page, or null. */
	String linkAt(int x, int y)
	{
		try
		{
			int pos = pane.viewToModel2D(new Point2D.Double(x, y));
			// The nearest character boundary may be the one after the character under the point.
			pos = pos > 0 && x < pane.modelToView2D(pos).getX() ? pos - 1 : pos;
			Rectangle2D start = pane.modelToView2D(pos);
			// The position is clamped so the last character still has a following position to
			// measure against.
			Rectangle2D end = pane.modelToView2D(Math.min(pos + 1, doc.getLength()));
			// A point outside the character's box has no link. The right edge is only checked when
			// the next character is on the same line.
			if (y < start.getY() || y >= start.getMaxY() || x < start.getX() || end.getY() == start.getY() && x > end.getX())
			{
				return null;
			}
			AttributeSet a = (AttributeSet) doc.getCharacterElement(pos).getAttributes().getAttribute(HTML.Tag.A);
			String href = a == null ? null : (String) a.getAttribute(HTML.Attribute.HREF);
			// In-page anchors are returned as written. Other links resolve against the base, e.g.
			// "/w/Coal" becomes the full wiki URL.
			return href == null || href.startsWith("#") ? href : new URL(doc.getBase(), href).toString();
		}
		catch (BadLocationException | MalformedURLException e)
		{
			return null;
		}
	}
}
