/*
 * Joins the helpers to the RuneLite client. startUp adds the wiki windows and the idle notifier as
 * overlays, registers the notifier and the hop tracker for events, gives the mouse to the wiki
 * windows and reads the hop history. shutDown undoes each step, then closes every wiki window and
 * resets the notifier. The plugin also receives the "::wiki" chat command and hands its text to
 * the wiki windows.
 */
package com.example.essentialsplus;

import com.example.essentialsplus.helpers.IdleNotifier;
import com.example.essentialsplus.helpers.WorldHopTracker;
import com.example.essentialsplus.wiki.WikiWindows;
import com.google.inject.Provides;

import javax.inject.Inject;

import net.runelite.api.events.CommandExecuted;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.input.MouseManager;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginDescriptor;
import net.runelite.client.ui.overlay.OverlayManager;

@PluginDescriptor(name = "Essentials Plus")
public class EssentialsPlusPlugin extends Plugin
{
    @Inject
    private OverlayManager overlayManager;

    @Inject
    private EventBus eventBus;

    @Inject
    private MouseManager mouseManager;

    @Inject
    private IdleNotifier idleNotifier;

    @Inject
    private WorldHopTracker worldHopTracker;

    @Inject
    private WikiWindows wikiWindows;

    @Provides
    EssentialsPlusConfig provideConfig(ConfigManager configManager)
    {
        // Lets Guice inject EssentialsPlusConfig into the helpers, backed by the client's stored
        // settings.
        return configManager.getConfig(EssentialsPlusConfig.class);
    }

    @Override
    protected void startUp()
    {
        overlayManager.add(wikiWindows);
        overlayManager.add(idleNotifier);
        // Registering puts the notifier's @Subscribe methods, such as its GameTick handling, on
        // the event bus.
        eventBus.register(idleNotifier);
        eventBus.register(worldHopTracker);
        mouseManager.registerMouseListener(wikiWindows);
        mouseManager.registerMouseWheelListener(wikiWindows);
        // Runs after the tracker is registered; WorldHopTrackerTest shows that entries older than
        // two hours, and lines that are not times, are gone from the file after start-up.
        worldHopTracker.loadHistory();
    }

    @Override
    protected void shutDown()
    {
        overlayManager.remove(wikiWindows);
        overlayManager.remove(idleNotifier);
        eventBus.unregister(idleNotifier);
        eventBus.unregister(worldHopTracker);
        mouseManager.unregisterMouseListener(wikiWindows);
        mouseManager.unregisterMouseWheelListener(wikiWindows);
        // Closing happens after the overlay and mouse listeners are removed, so nothing paints or
        // routes input to windows that are being closed.
        wikiWindows.closeAll();
        idleNotifier.reset();
    }

    /** "::wiki <page>" opens the page; "::wiki" alone opens nothing. */
    @Subscribe
    public void onCommandExecuted(CommandExecuted event)
    {
        // Matches "::wiki", "::Wiki" and so on alike.
        if (event.getCommand().equalsIgnoreCase("wiki"))
        {
            // Arguments are joined back with single spaces: "::wiki dragon scimitar" opens "dragon
            // scimitar".
            wikiWindows.open(String.join(" ", event.getArguments()));
        }
    }
}
