/*
 * Keeps the open wiki windows in back-to-front order and acts as their host. open() reuses the
 * front window, or creates the first window at bounds saved in config. Windows call back to open a
 * page in a new window, to leave the list, or to save their bounds. render() paints each window
 * from its layout in list order, so later windows cover earlier ones. Every mouse event goes to
 * the window being dragged or else to the front-most window under the pointer, and a press brings
 * that window to the front.
 */
package com.example.essentialsplus.wiki;

import com.example.essentialsplus.EssentialsPlusConfig;
import com.example.essentialsplus.wiki.WikiWindow.Part;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BiConsumer;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.Client;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.input.MouseListener;
import net.runelite.client.input.MouseWheelListener;
import net.runelite.client.ui.FontManager;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;

/** The owner of the wiki windows: paints every open window on the canvas and routes the mouse to them. */
@Singleton
public class WikiWindows extends Overlay implements WikiWindow.Host, MouseListener, MouseWheelListener {

	/**
	 * Stored as "x,y,width,height" under the plugin's group; saveBounds writes it and open()
	 * parses it.
	 */
	private static final String BOUNDS_KEY = "wikiBounds";

	private static final Color BORDER = new Color(0x5C5143);

	private static final Color FRAME = new Color(0x2B2620);

	private static final Color BUTTON = new Color(0x4A4034);

	private static final Color HOVER = new Color(0x7A6A52);

	private static final Color PRESSED = new Color(0xFF981F);

	private static final Color TEXT = new Color(0xFFFFFF);

	private final WikiApi api;

	private final ScheduledExecutorService executor;

	private final Client client;

	private final ConfigManager configManager;

	/** The open windows, back to front. */
	final List<WikiWindow> windows = new CopyOnWriteArrayList<>();

	@Inject
	WikiWindows(WikiApi api, ScheduledExecutorService executor, Client client, ConfigManager configManager) {
		this.api = api;
		this.executor = executor;
		this.client = client;
		this.configManager = configManager;
		// A dynamic overlay gets the whole canvas, so each window draws at its own absolute
		// bounds.
		setPosition(OverlayPosition.DYNAMIC);
		setLayer(OverlayLayer.ALWAYS_ON_TOP);
	}

	/** Opens the page in the front window (its back button then returns), else in a new one at the saved bounds. */
	public void open(String page)
	{
		// Saved bounds are used only for the first window; later pages open in the front window
		// instead.
		if (windows.isEmpty())
		{
			String saved = configManager.getConfiguration(EssentialsPlusConfig.GROUP, BOUNDS_KEY);
			// "10,20,400,300" becomes a Rectangle at (10,20) that is 400 by 300; with nothing
			// saved, the bounds passed on are null.
			String[] v = saved == null ? null : saved.split(",");
			add(v == null ? null : new Rectangle(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]),
				Integer.parseInt(v[3])), page, null);
		}
		else
		{
			// The last element is the front window, because the list is kept back to front.
			windows.get(windows.size() - 1).open(page, null);
		}
	}

	public void closeAll()
	{
		// The copy-on-write list iterates over a snapshot, so windows that leave the list through
		// closed() do not disturb the loop.
		windows.forEach(WikiWindow::close);
	}

	private void add(Rectangle bounds, String page, String anchor)
	{
		// Canvas size is passed as method references, so the window reads the current size each
		// time rather than a value fixed now.
		WikiWindow window = new WikiWindow(api, executor, client::getCanvasWidth, client::getCanvasHeight, bounds, this);
		window.open(page, anchor);
		// Only a window that is open after open() returns joins the list.
		if (window.isOpen())
		{
			windows.add(window);
		}
	}

	@Override
	public void openInNewWindow(String page, String anchor, WikiWindow from)
	{
		// Copies the bounds so the source window's own rectangle is left as it is; a window at
		// (100,50) opens its child at (124,74).
		Rectangle bounds = new Rectangle(from.bounds);
		bounds.translate(24, 24);
		add(bounds, page, anchor);
	}

	@Override
	public void closed(WikiWindow me)
	{
		windows.remove(me);
	}

	@Override
	public void saveBounds(Rectangle b)
	{
		configManager.setConfiguration(EssentialsPlusConfig.GROUP, BOUNDS_KEY, b.x + "," + b.y + "," + b.width + "," + b.height);
	}

	@Override
	public void pageOpened(String title)
	{
	}

	// --- painting ------------------------------------------------------------------------

	@Override
	public Dimension render(Graphics2D graphics)
	{
		// Set once per frame; every label measures and draws with this font.
		graphics.setFont(FontManager.getRunescapeSmallFont());
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Painted in list order, so the front window is drawn last and covers the others.
		for (WikiWindow w : windows)
		{
			paint(graphics, w);
			w.lastDrawn = System.currentTimeMillis();
			w.ensureOnScreen();
		}
		// Returns no size, since the windows position themselves.
		return null;
	}

	private static void paint(Graphics2D g, WikiWindow w)
	{
		WikiWindow.Layout l = w.layout();
		Rectangle b = l.bounds;
		g.setColor(BORDER);
		// fillRoundRect takes arc diameters, hence twice the corner radius. The whole window is
		// first filled with the border colour.
		g.fillRoundRect(b.x, b.y, b.width, b.height, 2 * w.corner, 2 * w.corner);
		g.setColor(FRAME);
		// The frame fill is inset by the border and starts below the title bar, so the title bar
		// keeps the border colour.
		g.fillRect(b.x + w.border, b.y + w.border + l.title.height, b.width - 2 * w.border, b.height - 2 * w.border - l.title.height);

		// The title starts just right of the back button when one is shown, otherwise where that
		// button would be.
		int titleX = w.canGoBack ? l.back.x + l.back.width + 6 : l.back.x;
		// The title is clipped to end 6 px before the browser button, so a long title is cut off
		// rather than overlapping it.
		label(g, w.title, new Rectangle(titleX, l.title.y, l.external.x - 6 - titleX, l.title.height), false);
		if (w.canGoBack)
		{
			button(g, w, l.back, Part.BACK, "Back");
		}
		button(g, w, l.external, Part.EXTERNAL, "Open in browser");
		button(g, w, l.close, Part.CLOSE, "X");

		int current = WikiWindow.currentSection(w.sections, w.scrollY, false);
		List<WikiWindow.Chip> chips = w.toc.chips;
		for (int i = 0; i < chips.size(); i++)
		{
			WikiWindow.Chip chip = chips.get(i);
			Rectangle r = new Rectangle(chip.rect);
			r.translate(l.toc.x, l.toc.y);
			// Label chips have no background and are left-aligned; every other chip is a centred
			// button.
			if (chip.section != WikiWindow.CHIP_LABEL)
			{
				// Hover takes precedence over the current-section highlight.
				g.setColor(i == w.hoverChip ? HOVER : chip.section >= 0 && chip.section == current ? PRESSED.darker() : BUTTON);
				g.fillRoundRect(r.x, r.y, r.width, r.height, 8, 8);
			}
			label(g, chip.label, r, chip.section != WikiWindow.CHIP_LABEL);
		}

		// The rendered page shows only when there is no status; otherwise the status text takes a
		// 24 px line at the top of the content area.
		if (w.status == null && w.frame != null)
		{
			// A child Graphics clips the frame to the content rectangle and puts its origin at the
			// content's top-left corner.
			Graphics2D content = (Graphics2D) g.create(l.content.x, l.content.y, l.content.width, l.content.height);
			content.drawImage(w.frame, 0, 0, null);
			content.dispose();
		}
		else if (w.status != null)
		{
			label(g, w.status, new Rectangle(l.content.x, l.content.y, l.content.width, 24), false);
		}

		// The vertical bar is always drawn; the horizontal one only when the layout provides one.
		scrollbar(g, w, l.vbar, true, l.content.height, w.contentHeight, w.scrollY);
		if (l.hbar != null)
		{
			scrollbar(g, w, l.hbar, false, l.content.width, w.contentWidth, w.scrollX);
		}

		g.setColor(w.hover == Part.GRIP || w.pressed == Part.GRIP ? PRESSED : TEXT);
		// Draws one diagonal line per 4 px step below GRIP, each running from the grip's bottom
		// edge to its right edge.
		for (int i = 4; i < WikiWindow.GRIP; i += 4)
		{
			g.drawLine(l.grip.x + i, l.grip.y + WikiWindow.GRIP - 2, l.grip.x + WikiWindow.GRIP - 2, l.grip.y + i);
		}

		String link = w.hoverLink;
		if (link != null)
		{
			// The link tooltip sits 12 px right of and 16 px below the pointer, 8 px wider than
			// its text.
			Rectangle r = new Rectangle(w.mouse.x + 12, w.mouse.y + 16, g.getFontMetrics().stringWidth(link) + 8, 16);
			g.setColor(FRAME);
			g.fill(r);
			label(g, link, r, true);
		}
	}

	private static void scrollbar(Graphics2D g, WikiWindow w, Rectangle bar, boolean vertical, int viewport, int content, int scroll)
	{
		int s = WikiWindow.SCROLL_W;
		int start = vertical ? bar.y : bar.x;
		int length = vertical ? bar.height : bar.width;
		// The thumb moves only within the track between the two arrow buttons, each SCROLL_W long.
		WikiWindow.Thumb thumb = WikiWindow.thumb(start + s, length - 2 * s, viewport, content, scroll);
		g.setColor(BORDER);
		g.fill(bar);
		button(g, w, along(bar, vertical, start, s), vertical ? Part.UP : Part.LEFT, vertical ? "\u25B2" : "\u25C0");
		button(g, w, along(bar, vertical, start + length - s, s), vertical ? Part.DOWN : Part.RIGHT, vertical ? "\u25BC" : "\u25B6");
		button(g, w, along(bar, vertical, thumb.pos, thumb.size), vertical ? Part.THUMB : Part.HTHUMB, "");
	}

	private static Rectangle along(Rectangle bar, boolean vertical, int pos, int size)
	{
		return vertical ? new Rectangle(bar.x, pos, bar.width, size) : new Rectangle(pos, bar.y, size, bar.height);
	}

	private static void button(Graphics2D g, WikiWindow w, Rectangle r, Part part, String text)
	{
		// A pressed part is coloured as pressed even while hovered.
		g.setColor(w.pressed == part ? PRESSED : w.hover == part ? HOVER : BUTTON);
		g.fillRoundRect(r.x, r.y, r.width, r.height, 6, 6);
		label(g, text, r, true);
	}

	private static void label(Graphics2D g, String text, Rectangle r, boolean center)
	{
		Graphics2D c = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
		FontMetrics fm = c.getFontMetrics();
		c.setColor(TEXT);
		// Centred text, or text indented 2 px. The baseline (height + ascent - descent) / 2
		// centres the glyphs vertically: a height of 16 with ascent 11 and descent 3 gives a
		// baseline of 12.
		c.drawString(text, center ? (r.width - fm.stringWidth(text)) / 2 : 2, (r.height + fm.getAscent() - fm.getDescent()) / 2);
		c.dispose();
	}

	// --- input: to the front-most window under the pointer, or the one being dragged ------

	private <E extends MouseEvent> E route(E e, BiConsumer<WikiWindow, E> action)
	{
		// A window that is dragging takes the event outright. Otherwise the last window in
		// back-to-front order with a part under the pointer wins, which is the front-most one.
		WikiWindow target = null;
		for (WikiWindow w : windows)
		{
			if (w.isDragging())
			{
				target = w;
				break;
			}
			target = w.partAt(e.getPoint()) != Part.NONE ? w : target;
		}
		for (WikiWindow w : windows)
		{
			if (w != target)
			{
				// Every other window loses its hover state, so it does not keep a highlight after
				// the pointer has moved off it or onto a window in front.
				w.clearHover();
			}
		}
		if (target != null)
		{
			action.accept(target, e);
		}
		// Returns the same event object to the mouse manager; this method consumes nothing.
		return e;
	}

	@Override
	public MouseEvent mousePressed(MouseEvent e)
	{
		return route(e, (w, event) ->
		{
			// Removing and re-adding moves the pressed window to the end of the list, which is the
			// front.
			windows.remove(w);
			windows.add(w);
			w.mousePressed(event);
		});
	}

	@Override
	public MouseEvent mouseReleased(MouseEvent e)
	{
		return route(e, WikiWindow::mouseReleased);
	}

	@Override
	public MouseEvent mouseClicked(MouseEvent e)
	{
		return route(e, WikiWindow::mouseClicked);
	}

	@Override
	public MouseEvent mouseDragged(MouseEvent e)
	{
		return route(e, WikiWindow::mouseDragged);
	}

	@Override
	public MouseEvent mouseMoved(MouseEvent e)
	{
		return route(e, WikiWindow::mouseMoved);
	}

	@Override
	public MouseWheelEvent mouseWheelMoved(MouseWheelEvent e)
	{
		return route(e, WikiWindow::mouseWheelMoved);
	}
}
