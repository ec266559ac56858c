/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.client;

import com.google.inject.Injector;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Skill;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.CommandExecuted;
import net.runelite.api.events.GameStateChanged;
import net.runelite.api.events.GameTick;
import net.runelite.client.config.ConfigGroup;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.externalplugins.ExternalPluginManager;
import net.runelite.client.game.NPCManager;
import net.runelite.client.input.MouseManager;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginManager;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayManager;

/**
 * Does the client's part for a plugin: loads it, paints its overlays on a 765 x 503 canvas with no game
 * behind them, hands the canvas's mouse events on, posts a GameTick every 600 ms, and reads typed lines
 * on standard input that stand for what the player does in the game. Everything runs on the Swing thread.
 */
public class RuneLite
{
	public static final File RUNELITE_DIR = new File(System.getProperty("user.home"), ".runelite");

	private static final Client client = new Client();
	private static Injector injector;
	private static Plugin plugin;
	private static String configGroup;

	public static void main(String[] args) throws Exception
	{
		// RuneLite loads every built-in and installed plugin, but this starts only the first class
		// passed to loadBuiltin.
		Class<? extends Plugin> pluginClass = ExternalPluginManager.BUILTIN.get(0);
		for (Method method : pluginClass.getDeclaredMethods())
		{
			ConfigGroup group = method.getReturnType().getAnnotation(ConfigGroup.class);
			configGroup = group != null ? group.value() : configGroup;
		}
		client.setLocalPlayer(new Player());
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				injector = PluginManager.startPlugin(pluginClass, binder -> binder.bind(Client.class).toInstance(client));
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			plugin = injector.getInstance(pluginClass);
			MouseManager mouseManager = injector.getInstance(MouseManager.class);
			JPanel canvas = new JPanel()
			{
				{
					enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
				}

				@Override
				protected void paintComponent(Graphics g)
				{
					super.paintComponent(g);
					for (Overlay overlay : injector.getInstance(OverlayManager.class).getOverlays())
					{
						// Each overlay paints straight onto the canvas, without the positions,
						// layers or priorities that RuneLite's overlay renderer applies.
						overlay.render((Graphics2D) g.create());
					}
				}

				@Override
				protected void processMouseEvent(MouseEvent e)
				{
					mouseManager.processEvent(e);
				}

				@Override
				protected void processMouseMotionEvent(MouseEvent e)
				{
					mouseManager.processEvent(e);
				}

				@Override
				protected void processMouseWheelEvent(MouseWheelEvent e)
				{
					mouseManager.processEvent(e);
				}
			};
			canvas.setPreferredSize(new Dimension(client.getCanvasWidth(), client.getCanvasHeight()));
			canvas.setBackground(new Color(0x3E3529));
			JFrame frame = new JFrame("RuneLite (stand-in)");
			frame.add(canvas);
			frame.setResizable(false);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
			// Ticks come from a fixed 600 ms Swing timer here, not from the game server as in
			// RuneLite.
			new Timer(600, e -> post(new GameTick())).start();
			new Timer(20, e -> canvas.repaint()).start();
		});
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; )
		{
			String typed = line.trim();
			SwingUtilities.invokeLater(() -> type(typed));
		}
	}

	private static void post(Object event)
	{
		injector.getInstance(EventBus.class).post(event);
	}

	private static void setGameState(GameState state)
	{
		client.setGameState(state);
		GameStateChanged event = new GameStateChanged();
		event.setGameState(state);
		post(event);
	}

	/** One typed line: what the player does in the game. */
	private static void type(String line)
	{
		// Typed lines have no RuneLite counterpart. Each one sets client state directly; login,
		// logout, hop and anim also post the matching event, while walk, xp and attack post
		// nothing.
		String[] words = line.split("\\s+");
		Player player = client.getLocalPlayer();
		switch (words[0])
		{
			case "login":
				setGameState(GameState.LOGGED_IN);
				break;
			case "logout":
				setGameState(GameState.LOGIN_SCREEN);
				break;
			case "hop":
				setGameState(GameState.HOPPING);
				setGameState(GameState.LOGGED_IN);
				break;
			case "anim":
				player.setAnimation(Integer.parseInt(words[1]));
				AnimationChanged event = new AnimationChanged();
				event.setActor(player);
				post(event);
				break;
			case "walk":
				player.setWorldLocation(new WorldPoint(Integer.parseInt(words[1]), Integer.parseInt(words[2]), 0));
				break;
			case "xp":
				Skill skill = Skill.valueOf(words[1].toUpperCase());
				client.setSkillExperience(skill, client.getSkillExperience(skill) + Integer.parseInt(words[2]));
				break;
			case "attack":
				NPC npc = words[1].equals("none") ? null : new NPC(Integer.parseInt(words[1]));
				if (npc != null && words.length > 2)
				{
					injector.getInstance(NPCManager.class).setHealth(npc.getId(), Integer.parseInt(words[2]));
				}
				player.setInteracting(npc);
				break;
			case "set":
				injector.getInstance(ConfigManager.class).setConfiguration(configGroup, words[1], words[2]);
				break;
			case "quit":
				try
				{
					PluginManager.stopPlugin(injector, plugin);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				System.exit(0);
				break;
			default:
				if (line.startsWith("::"))
				{
					post(new CommandExecuted(words[0].substring(2), Arrays.copyOfRange(words, 1, words.length)));
				}
				else
				{
					System.out.println("Unknown line: " + line);
				}
		}
	}
}
