package com.example.essentialsplus.wiki;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.IntSupplier;

import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;

import net.runelite.client.ui.FontManager;
import net.runelite.client.util.LinkBrowser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A draggable, resizable wiki page window painted onto the game canvas. {@link #partAt} and the
 * mouse* methods route input to the window's parts.
 */
public class WikiWindow {

	private static final Logger log = LoggerFactory.getLogger(WikiWindow.class);

	// Window chrome.
	static final int TITLE_H = 30;

	static final int SCROLL_W = 16;

	static final int PAD = 6;

	static final int MIN_W = 300;

	static final int MIN_H = 220;

	static final int GRIP = 14;

	// Table-of-contents chips: small rounded labels.
	static final int CHIP_H = 16;

	static final int CHIP_GAP = 4;

	private static final int WHEEL_STEP = 48;

	private static final int ARROW_STEP = 24;

	private static final int HISTORY = 50;

	// TOC chip ids: -1 = the "Contents" show/hide label; -2 = "+N more" expand; -3 = "less" collapse.
	static final int CHIP_LABEL = -1;

	static final int CHIP_MORE = -2;

	static final int CHIP_LESS = -3;

	/** Callbacks to the owner of this window, which spawns and dismisses windows. */
	interface Host {

		void openInNewWindow(String page, String anchor, WikiWindow from);

		void closed(WikiWindow me);

		/** Bounds persistence — called when this window is moved or resized. */
		void saveBounds(Rectangle bounds);

		/** A page finished loading. */
		void pageOpened(String title);
	}

	/** What part of the window the mouse is over / pressed on. */
	enum Part {NONE, TITLE, CLOSE, EXTERNAL, BACK, TOC, UP, DOWN, TRACK, THUMB, LEFT, RIGHT,
		HTRACK, HTHUMB, GRIP, CONTENT, FRAME}

	/** The window's slot rectangles, in absolute canvas coordinates. */
	static final class Layout {

		final Rectangle bounds;
		final Rectangle title;
		final Rectangle close;
		final Rectangle external;
		final Rectangle back;
		/** The TOC chip area (height may be 0 when there are no sections). */
		final Rectangle toc;
		final Rectangle content;
		final Rectangle vbar;
		final Rectangle hbar;
		final Rectangle grip;

		Layout(Rectangle b, int border, int corner, int externalWidth, boolean hbar, int tocHeight) {
			this.bounds = b;
			// The edge controls hug the rounded corners, so keep them clear of the arc on every edge.
			int inset = Math.max(border + 4, corner + 2);
			this.title = new Rectangle(b.x + border, b.y + border, b.width - 2 * border, TITLE_H);
			this.close = new Rectangle(b.x + b.width - inset - 26, b.y + border + 3, 26, TITLE_H - 7);
			this.external = new Rectangle(close.x - 6 - externalWidth, b.y + border + 6, externalWidth, TITLE_H - 12);
			this.back = new Rectangle(b.x + inset, b.y + border + 6, 40, TITLE_H - 12);

			int innerLeft = b.x + border + PAD;
			int innerRight = b.x + b.width - border - PAD;
			int y = title.y + title.height + 2;
			this.toc = new Rectangle(innerLeft, y + 2, innerRight - innerLeft, tocHeight);
			// Without a TOC, content starts right under the title.
			y = tocHeight > 0 ? toc.y + toc.height + 4 : y;

			int bottom = b.y + b.height - border - PAD;
			int hbarH = hbar ? SCROLL_W : 0;
			this.vbar = new Rectangle(innerRight - SCROLL_W, y, SCROLL_W, (bottom - y) - hbarH);
			// Content leaves a 4px gap before the vertical bar.
			this.content = new Rectangle(innerLeft, y, (vbar.x - 4) - innerLeft, (bottom - y) - hbarH);
			this.hbar = hbar ? new Rectangle(innerLeft, bottom - SCROLL_W, content.width, SCROLL_W) : null;
			this.grip = new Rectangle(b.x + b.width - GRIP, b.y + b.height - GRIP, GRIP, GRIP);
		}
	}

	/** Result of a scrollbar thumb calculation. */
	static final class Thumb {

		final int pos;
		final int size;

		Thumb(int pos, int size) {
			this.pos = pos;
			this.size = size;
		}
	}

	/** A heading in the rendered document: where to scroll to when it's clicked in the TOC. */
	static final class Section {

		final String title;
		final String anchor;
		final int level;
		final int y;

		Section(String title, String anchor, int level, int y) {
			this.title = title;
			this.anchor = anchor;
			this.level = level;
			this.y = y;
		}
	}

	/** One laid-out chip in the table of contents: its canvas rectangle (relative to the TOC top)
	 * and the section it refers to (a negative section is one of the CHIP_* controls). */
	static final class Chip {

		final Rectangle rect;
		/**
		 * Index into sections. The CHIP_* values are controls.
		 */
		final int section;
		final String label;

		Chip(Rectangle rect, int section, String label) {
			this.rect = rect;
			this.section = section;
			this.label = label;
		}
	}

	/** The laid-out table of contents: its chips and the total height they need. */
	static final class Toc {

		static final Toc EMPTY = new Toc(Collections.emptyList(), 0);

		final List<Chip> chips;
		final int height;

		Toc(List<Chip> chips, int height) {
			this.chips = chips;
			this.height = height;
		}
	}

	private static final class Entry {

		final String title;
		final int scrollY;

		Entry(String title, int scrollY) {
			this.title = title;
			this.scrollY = scrollY;
		}
	}

	private final WikiApi api;

	private final ExecutorService executor;

	private final IntSupplier canvasWidth;

	private final IntSupplier canvasHeight;

	private final Host host;

	private final Deque<Entry> history = new ArrayDeque<>();

	private WikiDocumentView view;

	/**
	 * Load generation, compared against each async result.
	 */
	private int loadSeq;

	private boolean tocExpanded;

	volatile boolean open;

	volatile Rectangle bounds;

	volatile int border = 6;

	volatile int corner = 6;

	volatile int externalWidth = 96;

	volatile String title = "";

	/** Non-null when there is no page to show (loading or an error message). */
	volatile String status;

	/** The rendered content viewport. */
	volatile BufferedImage frame;

	volatile int scrollX;

	volatile int scrollY;

	volatile int contentWidth;

	volatile int contentHeight;

	/** The current page's headings, in document order; empty when there is no page. */
	volatile List<Section> sections = Collections.emptyList();

	/** The laid-out TOC for the current layout; rebuilt on page load and resize. */
	volatile Toc toc = Toc.EMPTY;

	/** Whether the user has hidden the TOC row (a small "Contents" toggle stays visible). */
	volatile boolean tocHidden;

	/** The chip under the mouse, or -1. */
	volatile int hoverChip = -1;

	/** The part under the mouse. */
	volatile Part hover = Part.NONE;

	/**
	 * The part the left button went down on, matched on release.
	 */
	volatile Part pressed = Part.NONE;

	/** The link under the mouse, or null. */
	volatile String hoverLink;

	/** The last known mouse position. */
	volatile Point mouse = new Point();

	/** Whether the back button has anywhere to go. */
	volatile boolean canGoBack;

	/** System time of the last paint; input ignores the window if it hasn't been drawn recently. */
	volatile long lastDrawn;

	private String currentTitle;

	// Drag state.
	private Part drag = Part.NONE;

	private int dragDx;

	private int dragDy;

	private int dragStartScroll;

	private int dragStartMouse;

	WikiWindow(WikiApi api, ExecutorService executor, IntSupplier canvasWidth, IntSupplier canvasHeight,
		Rectangle initialBounds, Host host) {
		this.api = api;
		this.executor = executor;
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		this.host = host;
		// Default position and size when none were saved.
		this.bounds = initialBounds != null ? initialBounds : new Rectangle(60, 40, 520, 420);
	}

	boolean isOpen() {
		return open;
	}

	void open(String page, String anchor) {
		navigate(page, anchor, true, 0);
	}

	void close() {
		open = false;
		// Bumping the sequence makes any page load still in flight discard its result instead of
		// reopening content on a closed window.
		loadSeq++;
		frame = null;
		view = null;
		drag = Part.NONE;
		hover = Part.NONE;
		host.closed(this);
	}

	/** Layout against the current configured chrome (uses the {@code hbar} flag for geometry). */
	Layout layout() {
		return layout(bounds);
	}

	/** Layout for an alternative bounds rectangle, against the current configured chrome. */
	Layout layout(Rectangle b) {
		// The horizontal bar appears only when content is wider than the viewport. Width is
		// measured without the bar, which only changes height, so there is no circular dependency.
		return new Layout(b, border, corner, externalWidth, contentWidth > 0 && viewportWidth(b) < contentWidth, toc.height);
	}

	/** The content viewport width implied by a bounds rectangle and the current chrome. */
	private int viewportWidth(Rectangle b) {
		// Measured without a horizontal bar or TOC, which only affect the height.
		return new Layout(b, border, corner, externalWidth, false, 0).content.width;
	}

	private void navigate(String pageTitle, String anchor, boolean push, int restoreScroll) {
		if (pageTitle == null || pageTitle.trim().isEmpty())
		{
			return;
		}
		if (!open)
		{
			open = true;
			clampBounds();
		}
		// Only a move to a different page, compared case-insensitively, is pushed. The oldest
		// entries fall off the far end past HISTORY.
		if (push && currentTitle != null && !currentTitle.equalsIgnoreCase(pageTitle))
		{
			history.push(new Entry(currentTitle, scrollY));
			while (history.size() > HISTORY)
			{
				history.removeLast();
			}
		}
		canGoBack = !history.isEmpty();
		// Each load takes a new sequence number. The EDT callbacks drop their result unless it
		// still matches loadSeq, so only the latest navigation can show a page or an error.
		final int seq = ++loadSeq;
		currentTitle = pageTitle;
		title = pageTitle;
		status = "Loading...";
		frame = null;
		hoverLink = null;
		sections = Collections.emptyList();
		toc = Toc.EMPTY;
		// Captured here from the current bounds and used on the executor thread to size images.
		final int width = viewportWidth();
		executor.execute(() ->
		{
			try
			{
				WikiApi.Page page = api.fetchPage(pageTitle);
				String raw = page.html;
				if (page.title.startsWith("File:"))
				{
					// For file pages, show the file itself above the parsed content.
					String imgUrl = "https://oldschool.runescape.wiki/images/" + WikiApi.encodeTitle(page.title.substring("File:".length()));
					raw = "<p style=\"text-align:center\"><img src=\"" + imgUrl + "\"></p>" + raw;
				}
				// Images are fitted to the viewport less 24px, and never below 120. For example, a
				// width of 500 gives 476.
				int imageBudget = Math.max(120, width - 24);
				// Pass 1 collects the image URLs; pass 2 renders with the fetched images.
				WikiHtml.Result first = WikiHtml.sanitize(raw, imageBudget, null);
				List<String> urls = new ArrayList<>(first.images);
				Map<String, BufferedImage> images = api.fetchImages(
					urls.size() > 250 ? urls.subList(0, 250) : urls, 12_000L);
				WikiHtml.Result html = WikiHtml.sanitize(raw, imageBudget, images);
				HTMLDocument doc = WikiDocumentView.buildDocument(html.html, WikiApi.pageUrl(page.title), images);
				SwingUtilities.invokeLater(() ->
				{
					if (seq != loadSeq)
					{
						return;
					}
					WikiDocumentView v = new WikiDocumentView();
					v.setDocument(doc, viewportWidth());
					view = v;
					// The fetched page's title replaces the requested one, so history and
					// same-page checks use it.
					currentTitle = page.title;
					title = page.title;
					status = null;
					contentWidth = v.contentWidth();
					contentHeight = v.height();
					// Each page starts with a collapsed TOC.
					tocExpanded = false;
					sections = v.sections();
					updateToc();
					scrollX = 0;
					int target = restoreScroll;
					if (anchor != null)
					{
						// An anchor overrides the restored scroll. A missing anchor (a negative y)
						// lands at the top.
						target = Math.max(0, v.anchorY(anchor) - 4);
					}
					scrollY = clampScrollY(target);
					repaint();
					host.pageOpened(page.title);
				});
			}
			catch (Exception e)
			{
				log.debug("wiki page {} failed", pageTitle, e);
				// Some exceptions carry no message, so the class name is shown instead.
				String msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
				SwingUtilities.invokeLater(() ->
				{
					if (seq == loadSeq)
					{
						status = "Could not load page: " + msg;
					}
				});
			}
		});
	}

	private void back()
	{
		Entry e = history.poll();
		canGoBack = !history.isEmpty();
		if (e != null)
		{
			currentTitle = null; // so push=false navigate does not re-stack the current page
			navigate(e.title, null, false, e.scrollY);
		}
	}

	// --- link handling -------------------------------------------------------------------

	public static final class Target {

		public final String title;
		public final String anchor;

		Target(String title, String anchor) {
			this.title = title;
			this.anchor = anchor;
		}
	}

	/** Extract the page title (and anchor) from an oldschool.runescape.wiki /w/ URL; null if it
	 * is not an internal page link. */
	public static Target parseWikiUrl(String href) {
		String prefix = "https://oldschool.runescape.wiki/w/";
		if (href == null || !href.startsWith(prefix) || href.contains("?")) // "?" → edit/action URLs
		{
			return null;
		}
		String rest = href.substring(prefix.length());
		String anchor = null;
		int hash = rest.indexOf('#');
		if (hash >= 0)
		{
			anchor = decode(rest.substring(hash + 1));
			rest = rest.substring(0, hash);
		}
		// Underscores become spaces after decoding. For example, "Some_page%27s" gives "Some
		// page's".
		return new Target(decode(rest).replace('_', ' '), anchor);
	}

	private void openLink(String href, boolean newWindow) {
		if (href.startsWith("#"))
		{
			String anchor = decode(href.substring(1));
			if (newWindow && currentTitle != null)
			{
				host.openInNewWindow(currentTitle, anchor, this);
			}
			else
			{
				scrollToAnchor(anchor);
			}
			return;
		}

		Target target = parseWikiUrl(href);
		if (target != null)
		{
			if (newWindow)
			{
				host.openInNewWindow(target.title, target.anchor, this);
			}
			else if (target.title.equalsIgnoreCase(currentTitle) && target.anchor != null)
			{
				scrollToAnchor(target.anchor);
			}
			else
			{
				navigate(target.title, target.anchor, true, 0);
			}
			return;
		}
		try
		{
			// URI.create throws IllegalArgumentException on a malformed href. Schemes other than
			// http and https are ignored.
			String scheme = URI.create(href).getScheme();
			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
			{
				LinkBrowser.browse(href); // external links open in the real browser
			}
		}
		catch (IllegalArgumentException ignored)
		{
		}
	}

	private void scrollToAnchor(String anchor)
	{
		if (view == null)
		{
			return;
		}
		int y = view.anchorY(anchor);
		if (y >= 0)
		{
			scrollY = clampScrollY(y - 4);
			repaint();
		}
	}

	private static String decode(String s)
	{
		try
		{
			// URLDecoder turns '+' into a space, so a literal plus is escaped first to survive.
			// For example, "C%2B%2B+x" decodes to "C++x", not "C++ x".
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return s;
		}
	}

	String externalUrl()
	{
		// Falls back to the displayed title, and to the wiki root when neither is set.
		String t = currentTitle != null ? currentTitle : title;
		return t == null || t.isEmpty() ? "https://oldschool.runescape.wiki" : WikiApi.pageUrl(t);
	}

	// --- table of contents ---------------------------------------------------------------

	/** The section index the reader is currently at — the last heading scrolled to (or slightly
	 * past) the top of the page — or -1 if still above the first. {@code allLevels} counts
	 * sub-sections too; otherwise only top-level sections are tracked. */
	static int currentSection(List<Section> sections, int scrollY, boolean allLevels)
	{
		int current = -1;
		for (int i = 0; i < sections.size(); i++)
		{
			Section s = sections.get(i);
			// A heading counts as reached once it is within 8px below the top. For example, a
			// heading at y=108 is current at scrollY=100.
			if (s.y > scrollY + 8)
			{
				break;
			}
			// Level 2 headings are the top-level sections.
			if (allLevels || s.level == 2)
			{
				current = i;
			}
		}
		return current;
	}

	/** Recompute the TOC chip layout for the current sections and bounds. */
	private void updateToc()
	{
		List<Section> secs = sections;
		if (secs.isEmpty())
		{
			toc = Toc.EMPTY;
			return;
		}

		Layout base = new Layout(bounds, border, corner, externalWidth, false, 0);
		// The TOC spans the full inner width, including the scrollbar column.
		int width = (base.vbar.x + base.vbar.width) - base.content.x;
		FontMetrics fm = metrics();
		int rowStep = CHIP_H + CHIP_GAP;
		List<Chip> chips = new ArrayList<>();

		// The always-visible show/hide label.
		String labelText = tocHidden ? "Contents [show]" : "Contents [hide]";
		chips.add(new Chip(new Rectangle(0, 0, fm.stringWidth(labelText) + 4, CHIP_H), CHIP_LABEL, labelText));
		if (tocHidden)
		{
			// When the TOC is hidden only the label remains, in a single row of height CHIP_H + 2.
			toc = new Toc(chips, CHIP_H + 2);
			return;
		}

		// Visible labels: top-level headings always; sub-headings only when expanded.
		List<Integer> visible = new ArrayList<>();
		int subsections = 0;
		for (int i = 0; i < secs.size(); i++)
		{
			if (secs.get(i).level == 2 || tocExpanded)
			{
				visible.add(i);
			}
			else
			{
				subsections++;
			}
		}

		// Collapsed, the TOC shows 2 rows. Expanded, it may use half the window height. For
		// example, a height of 420 gives 210 / 20 = 10 rows.
		int maxRows = tocExpanded ? Math.max(2, (bounds.height / 2) / rowStep) : 2;
		int x = chips.get(0).rect.width + 8;
		int row = 0;
		int placed = 0;
		for (int idx : visible)
		{
			int w = fm.stringWidth(secs.get(idx).title) + 10;
			// The x > 0 test keeps a chip wider than the row on its own row instead of wrapping
			// forever. Its width is then capped to the row.
			if (x > 0 && x + w > width)
			{
				row++;
				x = 0;
			}
			if (row >= maxRows)
			{
				break;
			}
			chips.add(new Chip(new Rectangle(x, row * rowStep, Math.min(w, width), CHIP_H), idx, secs.get(idx).title));
			x += w + CHIP_GAP;
			placed++;
		}

		// Hidden counts both chips that did not fit and the sub-sections left out while collapsed.
		int hidden = visible.size() - placed + subsections;
		if (hidden > 0 || tocExpanded)
		{
			int kind = hidden > 0 ? CHIP_MORE : CHIP_LESS;
			// Places the "+N more" or "less" control after the last chip, or on a new row if one
			// is allowed. "less" may always add a row. Otherwise the last section chip is dropped
			// and counted as hidden. This ends because each pass removes a chip, and it stops at
			// the "Contents" label.
			while (true)
			{
				String text = kind == CHIP_MORE ? "+" + hidden + " more" : "less";
				int w = fm.stringWidth(text) + 10;
				Chip last = chips.get(chips.size() - 1);
				// Chip y is always row * rowStep, so dividing by rowStep recovers the row.
				int lastRow = last.rect.y / rowStep;
				int end = last.rect.x + last.rect.width + CHIP_GAP;
				if (end + w <= width)
				{
					chips.add(new Chip(new Rectangle(end, lastRow * rowStep, w, CHIP_H), kind, text));
					break;
				}
				if (lastRow + 1 < maxRows || kind == CHIP_LESS)
				{
					chips.add(new Chip(new Rectangle(0, (lastRow + 1) * rowStep, w, CHIP_H), kind, text));
					break;
				}
				// No free row: drop the last chip so the control still fits.
				if (last.section < 0)
				{
					break; // only from the show/hide label itself — nothing sensible to displace
				}
				chips.remove(chips.size() - 1);
				hidden++;
				kind = CHIP_MORE;
			}
		}

		int rows = 0;
		for (Chip c : chips)
		{
			rows = Math.max(rows, c.rect.y / rowStep + 1);
		}
		// Height spans every used row without the trailing gap, plus 2. For example, 2 rows give 2
		// * 20 - 4 + 2 = 38.
		toc = new Toc(chips, rows * rowStep - CHIP_GAP + 2);
	}

	private static FontMetrics metrics()
	{
		// Off-screen graphics just for measuring chip labels.
		if (chipMetrics == null)
		{
			// A 1x1 image is enough to get font metrics. They are created once and reused.
			BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			chipMetrics = img.createGraphics().getFontMetrics(FontManager.getRunescapeSmallFont());
		}
		return chipMetrics;
	}

	private static FontMetrics chipMetrics;

	/** Chip index under a canvas point, or -1. */
	private int chipAt(Point p)
	{
		Layout l = layout();
		List<Chip> chips = toc.chips;
		for (int i = 0; i < chips.size(); i++)
		{
			Rectangle r = chips.get(i).rect;
			if (p.x >= l.toc.x + r.x && p.x < l.toc.x + r.x + r.width
				&& p.y >= l.toc.y + r.y && p.y < l.toc.y + r.y + r.height)
			{
				return i;
			}
		}
		return -1;
	}

	private void clickChip(int index)
	{
		List<Chip> chips = toc.chips;
		if (index < 0 || index >= chips.size())
		{
			return;
		}
		Chip chip = chips.get(index);
		int oldHeight = toc.height;
		switch (chip.section)
		{
			case CHIP_LABEL:
				tocHidden = !tocHidden;
				break;
			case CHIP_MORE:
				tocExpanded = true;
				break;
			case CHIP_LESS:
				tocExpanded = false;
				break;
			default:
				List<Section> secs = sections;
				if (chip.section < secs.size())
				{
					scrollY = clampScrollY(secs.get(chip.section).y - 4);
				}
				break;
		}
		// Control chips change the TOC's shape, so it is rebuilt and the old hover index is
		// cleared. A new TOC height changes the content height, so scrollY is re-clamped.
		if (chip.section < 0)
		{
			updateToc();
			hoverChip = -1;
			if (toc.height != oldHeight)
			{
				scrollY = clampScrollY(scrollY);
			}
		}
		repaint();
	}

	// --- geometry helpers ----------------------------------------------------------------

	private int viewportWidth()
	{
		// Clamped to a sane minimum so a tiny or inverted content box never wraps to nothing.
		return Math.max(50, viewportWidth(bounds));
	}

	private int clampScrollY(int y)
	{
		Layout l = layout();
		// When content is shorter than the viewport the upper bound is negative, and max(0, …)
		// pins the scroll at 0.
		return Math.max(0, Math.min(y, contentHeight - l.content.height));
	}

	private int clampScrollX(int x)
	{
		Layout l = layout();
		return Math.max(0, Math.min(x, contentWidth - l.content.width));
	}

	private void scrollBy(int dx, int dy)
	{
		int nx = clampScrollX(scrollX + dx);
		int ny = clampScrollY(scrollY + dy);
		if (nx != scrollX || ny != scrollY)
		{
			scrollX = nx;
			scrollY = ny;
			repaint();
		}
	}

	private void repaint()
	{
		WikiDocumentView v = view;
		if (v == null)
		{
			return;
		}
		Layout l = layout();
		frame = v.paint(l.content.width, l.content.height, scrollX, scrollY);
	}

	/** Re-wrap the document to the current viewport. */
	private void relayout()
	{
		// Runs before the view check so the TOC follows the new width even while a page is
		// loading. It runs again below once headings have moved.
		updateToc();
		WikiDocumentView v = view;
		if (v == null)
		{
			return;
		}
		int oldHeight = Math.max(1, contentHeight);
		// Keeps the same relative position after re-wrapping. For example, scrollY 500 of 2000 is
		// 0.25, which becomes 750 of a new height of 3000. The max(1) avoids dividing by zero
		// before any content exists.
		double ratio = (double) scrollY / oldHeight;
		v.layout(viewportWidth());
		contentWidth = v.contentWidth();
		contentHeight = v.height();
		// Headings move when the text re-wraps; rebuild the TOC from them.
		sections = v.sections();
		updateToc();
		scrollX = clampScrollX(scrollX);
		scrollY = clampScrollY((int) (ratio * contentHeight));
		repaint();
	}

	/** Scrollbar thumb position and size within a track. A thumb is never shorter than 18px
	 * and always fits the track. */
	static Thumb thumb(int trackStart, int trackLength, int viewport, int content, int scroll)
	{
		// With nothing to scroll, or no track, the thumb fills the whole track.
		if (content <= viewport || trackLength <= 0)
		{
			return new Thumb(trackStart, trackLength);
		}
		// Long arithmetic prevents int overflow on tall pages. For example, track 200, viewport
		// 300 and content 1200 give a size of 50, and scroll 450 of the 900 range puts the thumb
		// 75px into the track.
		int size = Math.max(18, (int) ((long) trackLength * viewport / content));
		size = Math.min(size, trackLength);
		int range = content - viewport;
		int pos = trackStart + (int) ((long) (trackLength - size) * scroll / range);
		return new Thumb(pos, size);
	}

	// --- window geometry -----------------------------------------------------------------

	/** Keep the bounds inside the canvas and at least the minimum size. */
	private void clampBounds()
	{
		Rectangle b = new Rectangle(bounds);
		int cw = canvasWidth.getAsInt();
		int ch = canvasHeight.getAsInt();
		// The canvas has no size yet, so there is nothing to clamp against.
		if (cw <= 0 || ch <= 0)
		{
			return;
		}
		// Size is clamped before position so the position uses the final size. On a canvas smaller
		// than the minimum, the minimum size wins and x/y pin to 0.
		b.width = Math.max(MIN_W, Math.min(b.width, cw));
		b.height = Math.max(MIN_H, Math.min(b.height, ch));
		b.x = Math.max(0, Math.min(b.x, cw - b.width));
		b.y = Math.max(0, Math.min(b.y, ch - b.height));
		// The instance is replaced only on a real change.
		if (!b.equals(bounds))
		{
			bounds = b;
		}
	}

	/** Pull the window back onto the canvas; relayout if clampBounds changed the size. */
	void ensureOnScreen()
	{
		Rectangle b = bounds;
		int cw = canvasWidth.getAsInt();
		int ch = canvasHeight.getAsInt();
		if (cw <= 0 || ch <= 0)
		{
			return;
		}
		// The check happens here, but clamping and relayout are deferred to the EDT. Relayout runs
		// only when the size changed.
		if (b.x + b.width > cw || b.y + b.height > ch || b.x < 0 || b.y < 0)
		{
			SwingUtilities.invokeLater(() ->
			{
				Rectangle before = bounds;
				clampBounds();
				if (before.width != bounds.width || before.height != bounds.height)
				{
					relayout();
				}
			});
		}
	}

	// --- input ---------------------------------------------------------------------------

	Part partAt(Point p) {
		Rectangle b = bounds;
		// A window not painted within 500 ms is treated as absent, so it cannot capture input it
		// isn't showing.
		if (!open || !b.contains(p) || System.currentTimeMillis() - lastDrawn > 500)
		{
			return Part.NONE;
		}
		Layout l = layout(b);
		// Order matters. The grip overlaps the frame corner, and close, external and back sit
		// inside the title strip, so they are tested before it. Back is only hit when there is
		// history.
		if (l.grip.contains(p))
		{
			return Part.GRIP;
		}
		if (l.close.contains(p))
		{
			return Part.CLOSE;
		}
		if (l.external.contains(p))
		{
			return Part.EXTERNAL;
		}
		if (canGoBack && l.back.contains(p))
		{
			return Part.BACK;
		}
		if (l.title.contains(p))
		{
			return Part.TITLE;
		}
		if (l.toc.height > 0 && l.toc.contains(p))
		{
			return Part.TOC;
		}
		if (l.vbar.contains(p))
		{
			// The arrow buttons take SCROLL_W at each end of the bar, and the track is what lies
			// between.
			if (p.y < l.vbar.y + SCROLL_W)
			{
				return Part.UP;
			}
			if (p.y >= l.vbar.y + l.vbar.height - SCROLL_W)
			{
				return Part.DOWN;
			}
			Thumb t = thumb(l.vbar.y + SCROLL_W, l.vbar.height - 2 * SCROLL_W, l.content.height, contentHeight, scrollY);
			return p.y >= t.pos && p.y < t.pos + t.size ? Part.THUMB : Part.TRACK;
		}
		if (l.hbar != null && l.hbar.contains(p))
		{
			if (p.x < l.hbar.x + SCROLL_W)
			{
				return Part.LEFT;
			}
			if (p.x >= l.hbar.x + l.hbar.width - SCROLL_W)
			{
				return Part.RIGHT;
			}
			Thumb t = thumb(l.hbar.x + SCROLL_W, l.hbar.width - 2 * SCROLL_W, l.content.width, contentWidth, scrollX);
			return p.x >= t.pos && p.x < t.pos + t.size ? Part.HTHUMB : Part.HTRACK;
		}
		return l.content.contains(p) ? Part.CONTENT : Part.FRAME;
	}

	/** The link under a point, or null. */
	private String linkAt(Point p)
	{
		WikiDocumentView v = view;
		if (v == null || status != null)
		{
			return null;
		}
		Layout l = layout();
		return v.linkAt((p.x - l.content.x) + scrollX, (p.y - l.content.y) + scrollY);
	}

	void mousePressed(MouseEvent e)
	{
		Point p = e.getPoint();
		Part part = partAt(p);
		if (part == Part.NONE)
		{
			return;
		}
		// Consumed so the game does not also receive the click.
		e.consume();

		// Middle click: open a content link or TOC section in a new window. Quiet if there is none.
		if (SwingUtilities.isMiddleMouseButton(e))
		{
			if (part == Part.CONTENT)
			{
				String href = linkAt(p);
				if (href != null)
				{
					openLink(href, true);
				}
			}
			else if (part == Part.TOC)
			{
				int chip = chipAt(p);
				List<Chip> chips = toc.chips;
				List<Section> secs = sections;
				// Only section chips open a new window. Control chips are negative and are
				// skipped.
				if (chip >= 0 && chips.get(chip).section >= 0 && chips.get(chip).section < secs.size()
					&& currentTitle != null)
				{
					host.openInNewWindow(currentTitle, secs.get(chips.get(chip).section).anchor, this);
				}
			}
			return;
		}

		if (!SwingUtilities.isLeftMouseButton(e))
		{
			return;
		}

		pressed = part;
		Rectangle b = bounds;
		Layout l = layout(b);
		switch (part)
		{
			case TITLE:
			// Dragging the frame border moves the window just like the title.
			case FRAME:
				drag = Part.TITLE;
				dragDx = p.x - b.x;
				dragDy = p.y - b.y;
				break;
			case GRIP:
				drag = Part.GRIP;
				// The grab offset from the corner is kept so the corner doesn't jump to the
				// pointer.
				dragDx = b.x + b.width - p.x; // distance from bounds corner to grab point
				dragDy = b.y + b.height - p.y;
				break;
			case THUMB:
				drag = Part.THUMB;
				dragStartMouse = p.y;
				dragStartScroll = scrollY;
				break;
			case HTHUMB:
				drag = Part.HTHUMB;
				dragStartMouse = p.x;
				dragStartScroll = scrollX;
				break;
			case TRACK:
			{
				Thumb t = thumb(l.vbar.y + SCROLL_W, l.vbar.height - 2 * SCROLL_W, l.content.height, contentHeight, scrollY);
				// The track pages by the viewport less 20px so some context stays in view.
				scrollBy(0, p.y < t.pos ? -l.content.height + 20 : l.content.height - 20);
				break;
			}
			case HTRACK:
			{
				Thumb t = thumb(l.hbar.x + SCROLL_W, l.hbar.width - 2 * SCROLL_W, l.content.width, contentWidth, scrollX);
				scrollBy(p.x < t.pos ? -l.content.width + 20 : l.content.width - 20, 0);
				break;
			}
			case UP:
				scrollBy(0, -ARROW_STEP);
				break;
			case DOWN:
				scrollBy(0, ARROW_STEP);
				break;
			case LEFT:
				scrollBy(-ARROW_STEP, 0);
				break;
			case RIGHT:
				scrollBy(ARROW_STEP, 0);
				break;
			case TOC:
				clickChip(chipAt(p));
				break;
			case CONTENT:
				// Left-click on a link navigates the same window; the back button returns.
				String href = linkAt(p);
				if (href != null)
				{
					openLink(href, false);
				}
				break;
			default:
				break;
		}
	}

	void mouseReleased(MouseEvent e) {
		Part wasPressed = pressed;
		pressed = Part.NONE;
		if (drag != Part.NONE)
		{
			Part d = drag;
			drag = Part.NONE;
			if (d == Part.GRIP)
			{
				// Re-wrapping is costly, so it runs once when the resize ends.
				relayout();
			}
			// A resize or a move both change where the window should reopen; persist it.
			if (d == Part.GRIP || d == Part.TITLE)
			{
				host.saveBounds(bounds);
			}
			e.consume();
			return;
		}
		// Fire the action on press+release over the same part, so dragging off a button cancels it.
		Part part = partAt(e.getPoint());
		if (part == Part.NONE)
		{
			return;
		}
		// The action fires only if the left button is released over the part where it was pressed.
		if (part == wasPressed && SwingUtilities.isLeftMouseButton(e))
		{
			switch (part)
			{
				case CLOSE:
					close();
					break;
				case EXTERNAL:
					LinkBrowser.browse(externalUrl());
					break;
				case BACK:
					back();
					break;
				default:
					break;
			}
		}
		e.consume();
	}

	void mouseClicked(MouseEvent e) {
		if (partAt(e.getPoint()) != Part.NONE)
		{
			e.consume();
		}
	}

	boolean isDragging()
	{
		return drag != Part.NONE;
	}

	/** Forget hover state. */
	void clearHover()
	{
		hover = Part.NONE;
		hoverLink = null;
		hoverChip = -1;
	}

	void mouseDragged(MouseEvent e) {
		Point p = e.getPoint();
		mouse = p; // drags update the mouse position too
		if (drag == Part.NONE)
		{
			if (partAt(p) != Part.NONE)
			{
				e.consume();
			}
			return;
		}
		// Work on a copy of the live bounds.
		Rectangle b = new Rectangle(bounds);
		Layout l = layout(b); // the scrollbar geometry shown for the current drag move
		int cw = canvasWidth.getAsInt();
		int ch = canvasHeight.getAsInt();
		switch (drag)
		{
			case TITLE:
				b.x = Math.max(0, Math.min(p.x - dragDx, cw - b.width));
				b.y = Math.max(0, Math.min(p.y - dragDy, ch - b.height));
				bounds = b;
				break;
			case GRIP:
				// Minimum size is enforced; relayout runs once on release.
				b.width = Math.max(MIN_W, Math.min(p.x + dragDx - b.x, cw - b.x));
				b.height = Math.max(MIN_H, Math.min(p.y + dragDy - b.y, ch - b.y));
				bounds = b;
				updateToc(); // the TOC row wraps to the new width immediately
				break;
			case THUMB:
			{
				int track = l.vbar.height - 2 * SCROLL_W;
				Thumb t = thumb(l.vbar.y + SCROLL_W, track, l.content.height, contentHeight, scrollY);
				// Maps mouse travel to scroll travel through (content overflow) / (track - thumb).
				// For example, with a 200px track, a 50px thumb and 900px of overflow, 1px of drag
				// scrolls 6px. The max(1) guards a thumb that fills the track.
				int range = Math.max(1, track - t.size);
				int ny = clampScrollY(dragStartScroll + (int) ((long) (p.y - dragStartMouse) * (contentHeight - l.content.height) / range));
				if (ny != scrollY)
				{
					scrollY = ny;
					repaint();
				}
				break;
			}
			case HTHUMB:
			{
				int track = l.hbar == null ? 1 : l.hbar.width - 2 * SCROLL_W;
				// Only the thumb size matters here, so the track start is 0. With no horizontal
				// bar a track of 1 keeps the division defined.
				Thumb t = thumb(0, track, l.content.width, contentWidth, scrollX);
				int range = Math.max(1, track - t.size);
				int nx = clampScrollX(dragStartScroll + (int) ((long) (p.x - dragStartMouse) * (contentWidth - l.content.width) / range));
				if (nx != scrollX)
				{
					scrollX = nx;
					repaint();
				}
				break;
			}
			default:
				break;
		}
		e.consume();
	}

	void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		mouse = p;
		Part part = partAt(p);
		hover = part;
		hoverLink = part == Part.CONTENT ? linkAt(p) : null;
		hoverChip = part == Part.TOC ? chipAt(p) : -1;
		if (part != Part.NONE)
		{
			e.consume();
		}
	}

	void mouseWheelMoved(MouseWheelEvent e) {
		if (partAt(e.getPoint()) == Part.NONE)
		{
			return;
		}
		// Precise rotation gives smooth scrolling. A fraction that rounds to 0 falls back to the
		// integer rotation.
		int amount = (int) Math.round(e.getPreciseWheelRotation() * WHEEL_STEP);
		if (amount == 0)
		{
			amount = e.getWheelRotation() * WHEEL_STEP;
		}
		// Shift-wheel scrolls horizontally, desktop-convention.
		if (e.isShiftDown())
		{
			scrollBy(amount, 0);
		}
		else
		{
			scrollBy(0, amount);
		}
		// Scrolling slides the link under the pointer; refresh it without waiting for a mouse move.
		hoverLink = linkAt(e.getPoint());
		e.consume();
	}

}
