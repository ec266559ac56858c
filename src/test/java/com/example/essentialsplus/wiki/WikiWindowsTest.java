/*
 * Runs the plugin in a fresh injector for each test, against one local wiki server process shared
 * by the class, and drives its wiki windows as a player would. It posts ::wiki commands on the
 * EventBus, paints overlays onto a 765 x 503 image and passes mouse events through the
 * MouseManager. Pages load asynchronously, so the wiki helper polls until the newest window's
 * status leaves "Loading..." and then paints once before the test reads its layout or title.
 */
package com.example.essentialsplus.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.essentialsplus.EssentialsPlusPlugin;
import com.google.inject.Injector;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JPanel;

import net.runelite.api.Client;
import net.runelite.api.events.CommandExecuted;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.input.MouseManager;
import net.runelite.client.plugins.PluginManager;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The wiki windows as the plugin joins them, on pages from the wiki stand-in started on 127.0.0.1. */
public class WikiWindowsTest {

	private static Process server;

	private Injector injector;

	private WikiWindows wiki;

	@BeforeClass
	public static void startWiki() throws Exception
	{
		int port;
		// Port 0 lets the system pick a free port, and the socket is closed again so that the
		// server process can bind it.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		// Runs WikiServer.java as a single-file source program on this test's own Java, passing
		// the port as its argument.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/wiki/WikiServer.java", "" + port).start();
		// Blocks until the server writes its first line of output.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty("essentialsplus.wiki", "http://127.0.0.1:" + port);
	}

	@AfterClass
	public static void stopWiki()
	{
		server.destroy();
	}

	@Before
	public void startPlugin() throws Exception
	{
		injector = PluginManager.startPlugin(EssentialsPlusPlugin.class, binder -> binder.bind(Client.class).toInstance(new Client()));
		wiki = injector.getInstance(WikiWindows.class);
	}

	@After
	public void stopPlugin() throws Exception
	{
		PluginManager.stopPlugin(injector, injector.getInstance(EssentialsPlusPlugin.class));
	}

	private WikiWindow wiki(String... page) throws InterruptedException
	{
		injector.getInstance(EventBus.class).post(new CommandExecuted("wiki", page));
		// The newest window is read straight after post, so the command must add it before post
		// returns; otherwise get throws.
		WikiWindow window = wiki.windows.get(wiki.windows.size() - 1);
		await(() -> !"Loading...".equals(window.status));
		paint();
		return window;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 100 times, 100 ms apart (about 10 seconds), and the final assert fails the
		// test if the condition still does not hold.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void paint()
	{
		BufferedImage canvas = new BufferedImage(765, 503, BufferedImage.TYPE_INT_ARGB);
		for (Overlay overlay : injector.getInstance(OverlayManager.class).getOverlays())
		{
			overlay.render(canvas.createGraphics());
		}
	}

	private void mouse(int id, Point p)
	{
		injector.getInstance(MouseManager.class).processEvent(new MouseEvent(new JPanel(), id, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	private void click(Point p)
	{
		// Sends only a press and a release; no MOUSE_CLICKED event follows.
		mouse(MouseEvent.MOUSE_PRESSED, p);
		mouse(MouseEvent.MOUSE_RELEASED, p);
	}

	private static Point center(Rectangle r)
	{
		return new Point((int) r.getCenterX(), (int) r.getCenterY());
	}

	@Test
	public void wikiCommandOpensThePage() throws Exception
	{
		// Two words give the title "Abyssal whip", so the command joins its arguments with a
		// space.
		WikiWindow window = wiki("Abyssal", "whip");
		assertEquals("Abyssal whip", window.title);
		assertEquals("Combat stats", window.sections.get(0).title);
		assertEquals(4, window.sections.size());
	}

	@Test
	public void linkNavigatesAndBackReturns() throws Exception
	{
		WikiWindow window = wiki("Abyssal whip");
		Rectangle content = window.layout().content;
		Point link = null;
		// Scans the top 40 pixels of the content, every 2 pixels down and 4 across, until hovering
		// reports the demon link.
		for (int y = content.y; link == null && y < content.y + 40; y += 2)
		{
			for (int x = content.x; link == null && x < content.x + content.width; x += 4)
			{
				mouse(MouseEvent.MOUSE_MOVED, new Point(x, y));
				link = "https://oldschool.runescape.wiki/w/Abyssal_demon".equals(window.hoverLink) ? new Point(x, y) : null;
			}
		}
		click(link);
		await(() -> "Abyssal demon".equals(window.title) && window.status == null);
		paint();
		click(center(window.layout().back));
		await(() -> "Abyssal whip".equals(window.title) && window.status == null);
	}

	@Test
	public void movedWindowReopensWhereItWasLeft() throws Exception
	{
		WikiWindow window = wiki("Drop table");
		Point grab = center(window.layout().title);
		mouse(MouseEvent.MOUSE_PRESSED, grab);
		mouse(MouseEvent.MOUSE_DRAGGED, new Point(grab.x + 50, grab.y + 30));
		mouse(MouseEvent.MOUSE_RELEASED, new Point(grab.x + 50, grab.y + 30));
		Rectangle moved = window.bounds;
		click(center(window.layout().close));
		assertTrue(wiki.windows.isEmpty());
		// Closing keeps the position, so the next window opens with the dragged bounds.
		assertEquals(moved, wiki("Abyssal demon").bounds);
		// The drag moved the window by 50 and 30, so before the drag its corner was at 60, 40.
		assertEquals(new Rectangle(110, 70, 520, 420), moved);
	}

	@Test
	public void fetchesTheImagesThatLoad() throws Exception
	{
		String whip = WikiApi.WIKI + "/images/Abyssal_whip.png";
		Map<String, BufferedImage> images = injector.getInstance(WikiApi.class)
			.fetchImages(List.of(whip, WikiApi.WIKI + "/images/Missing.png"), 5000);
		assertEquals(Set.of(whip), images.keySet());
		assertEquals(48, images.get(whip).getWidth());
	}

	@Test
	public void missingPageShowsTheWikisErrorAndNoPageOpensNothing() throws Exception
	{
		// A bare ::wiki with no words opens no window.
		injector.getInstance(EventBus.class).post(new CommandExecuted("wiki", new String[0]));
		assertTrue(wiki.windows.isEmpty());
		assertEquals("Could not load page: The page you specified doesn't exist.", wiki("No such page").status);
	}
}
