/*
 * Starts the real plugin with a pre-written hop history file and a mocked chat manager. It checks
 * that start-up prunes the file, and that one hop produces exactly one chat message with the
 * hourly count. hop() posts HOPPING and then LOGGED_IN twice, and captures the single message
 * queued.
 */
package com.example.essentialsplus.helpers;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.example.essentialsplus.EssentialsPlusPlugin;
import com.google.inject.Injector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.events.GameStateChanged;
import net.runelite.client.RuneLite;
import net.runelite.client.chat.ChatMessageManager;
import net.runelite.client.chat.QueuedMessage;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.plugins.PluginManager;

import org.junit.After;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/** The world-hop tracker as the plugin joins it: its history file is read at start-up. */
public class WorldHopTrackerTest
{
    /**
     * The same file that the running client uses; each test overwrites it before the plugin
     * starts.
     */
    private static final Path HISTORY = RuneLite.RUNELITE_DIR.toPath().resolve("plugin-data/essentialsplus/world-hops.txt");
    /**
     * A mock lets the test capture each queued chat message instead of showing it.
     */
    private final ChatMessageManager chat = mock(ChatMessageManager.class);
    private Injector injector;

    private void startPlugin(String... history) throws Exception
    {
        Files.createDirectories(HISTORY.getParent());
        // One line per entry; calling with no arguments leaves the file empty.
        Files.write(HISTORY, List.of(history));
        // Starting the plugin runs loadHistory, so the file must be written before this call.
        injector = PluginManager.startPlugin(EssentialsPlusPlugin.class, binder ->
        {
            binder.bind(Client.class).toInstance(new Client());
            binder.bind(ChatMessageManager.class).toInstance(chat);
        });
    }

    @After
    public void stopPlugin() throws Exception
    {
        PluginManager.stopPlugin(injector, injector.getInstance(EssentialsPlusPlugin.class));
    }

    /** Hops, then logs in twice; the one chat message that shows. */
    private String hop()
    {
        // The second LOGGED_IN checks that the message is shown once per hop, not once per login.
        for (GameState state : new GameState[]{GameState.HOPPING, GameState.LOGGED_IN, GameState.LOGGED_IN})
        {
            GameStateChanged event = new GameStateChanged();
            event.setGameState(state);
            injector.getInstance(EventBus.class).post(event);
        }
        ArgumentCaptor<QueuedMessage> message = ArgumentCaptor.forClass(QueuedMessage.class);
        // verify fails if queue was called zero times or more than once.
        verify(chat).queue(message.capture());
        return message.getValue().getRuneLiteFormattedMessage();
    }

    @Test
    public void hopShowsTheHourlyCountOnceAndIsSaved() throws Exception
    {
        startPlugin();
        // An empty history plus this hop gives 1/h, and the file then holds exactly that one
        // entry.
        assertEquals("<col=ff9800>Hop Tracker 1/h</col>", hop());
        assertEquals(1, Files.readAllLines(HISTORY).size());
    }

    @Test
    public void historyIsReadBackWithoutEntriesOlderThanTwoHours() throws Exception
    {
        long now = System.currentTimeMillis();
        String recent = String.valueOf(now - 30 * 60_000L);
        // The entries are epoch milliseconds: one three hours old, one 30 minutes old, and one
        // line that is not a time. Only the recent one should remain after start-up.
        startPlugin(String.valueOf(now - 3 * 3600_000L), recent, "not a time");
        assertEquals(List.of(recent), Files.readAllLines(HISTORY));
        // The 30-minute-old entry plus the new hop makes 2/h.
        assertEquals("<col=ff9800>Hop Tracker 2/h</col>", hop());
    }
}
