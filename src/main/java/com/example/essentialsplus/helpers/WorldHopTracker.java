/*
 * Records world hops as millisecond timestamps, kept in a deque and saved one per line to a text
 * file under the RuneLite directory, so counts survive a client restart. On each HOPPING state it
 * prunes old entries, appends the hop, saves, and counts the hops of the last hour; that count
 * waits until the next logged-in or login-screen state and is then shown as a console chat message
 * if the feature is enabled. Every public method is synchronized on the shared deque. Hops
 * recorded before loadHistory runs are saved without the file's older entries, replacing them.
 */
package com.example.essentialsplus.helpers;

import com.example.essentialsplus.EssentialsPlusConfig;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.ChatMessageType;
import net.runelite.api.GameState;
import net.runelite.api.events.GameStateChanged;
import net.runelite.client.RuneLite;
import net.runelite.client.chat.ChatMessageBuilder;
import net.runelite.client.chat.ChatMessageManager;
import net.runelite.client.chat.QueuedMessage;
import net.runelite.client.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records world hops so the configured rolling one-hour count is available at login.
 */
@Singleton
public class WorldHopTracker
{
    private static final Logger log = LoggerFactory.getLogger(WorldHopTracker.class);
    private static final long HOUR_MILLIS = 60L * 60L * 1000L;
    /**
     * Entries are kept for two hours although only the last hour is counted.
     */
    private static final long RETENTION_MILLIS = 2L * HOUR_MILLIS;
    private static final Path HISTORY_FILE = RuneLite.RUNELITE_DIR.toPath()
        .resolve("plugin-data")
        .resolve("essentialsplus")
        .resolve("world-hops.txt");

    private final EssentialsPlusConfig config;
    private final ChatMessageManager chatMessageManager;
    private final Deque<Long> timestamps = new ArrayDeque<>();
    /**
     * Hop count waiting to be shown; 0 means nothing to show.
     */
    private int pendingHopCount;

    @Inject
    public WorldHopTracker(EssentialsPlusConfig config, ChatMessageManager chatMessageManager)
    {
        this.config = config;
        this.chatMessageManager = chatMessageManager;
    }

    public synchronized void loadHistory()
    {
        timestamps.clear();
        if (!Files.exists(HISTORY_FILE))
        {
            return;
        }

        try
        {
            for (String line : Files.readAllLines(HISTORY_FILE, StandardCharsets.UTF_8))
            {
                try
                {
                    timestamps.addLast(Long.parseLong(line.trim()));
                }
                catch (NumberFormatException ignored)
                {
                    // Skip malformed lines; the file is rewritten right after loading.
                }
            }
            // Drops expired and future-dated entries, then rewrites the file so skipped lines and
            // stale entries leave the disk too.
            prune(System.currentTimeMillis());
            persist();
        }
        catch (IOException ex)
        {
            log.warn("Unable to load world-hop history", ex);
        }
    }

    @Subscribe
    public synchronized void onGameStateChanged(GameStateChanged event)
    {
        GameState state = event.getGameState();
        if (state == GameState.HOPPING)
        {
            long now = System.currentTimeMillis();
            prune(now);
            timestamps.addLast(now);
            persist();
            // Includes the hop just added, so a first hop shows 1.
            pendingHopCount = countSince(now - HOUR_MILLIS);
            return;
        }

        // The count is cleared even when the message is disabled, so an old count never appears
        // after a later state change.
        if (pendingHopCount > 0
            && (state == GameState.LOGGED_IN
            || state == GameState.LOGIN_SCREEN
            || state == GameState.LOGIN_SCREEN_AUTHENTICATOR))
        {
            if (config.worldHopTracker())
            {
                ChatMessageBuilder message = new ChatMessageBuilder()
                    .append(new Color(0xFF9800), "Hop Tracker " + pendingHopCount + "/h");
                chatMessageManager.queue(QueuedMessage.builder()
                    .type(ChatMessageType.CONSOLE)
                    .runeLiteFormattedMessage(message.build())
                    .build());
            }
            pendingHopCount = 0;
        }
    }

    private void prune(long now)
    {
        long cutoff = now - RETENTION_MILLIS;
        // Example: at now = 10000000 the cutoff is 2800000. Entries later than now, such as those
        // left after the clock moved back, are also removed.
        timestamps.removeIf(timestamp -> timestamp < cutoff || timestamp > now);
    }

    private int countSince(long cutoff)
    {
        int count = 0;
        for (long timestamp : timestamps)
        {
            // The cutoff is inclusive, so a hop exactly one hour old still counts.
            if (timestamp >= cutoff)
            {
                count++;
            }
        }
        return count;
    }

    private void persist()
    {
        Path temporaryFile = null;
        try
        {
            Files.createDirectories(HISTORY_FILE.getParent());
            List<String> lines = new ArrayList<>(timestamps.size());
            for (long timestamp : timestamps)
            {
                lines.add(Long.toString(timestamp));
            }

            // The temporary file sits in the target directory so the move stays on one file
            // system; an atomic move means the history file is never seen half written.
            temporaryFile = Files.createTempFile(HISTORY_FILE.getParent(), "world-hops-", ".tmp");
            Files.write(temporaryFile, lines, StandardCharsets.UTF_8);
            try
            {
                Files.move(temporaryFile, HISTORY_FILE,
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
            }
            catch (AtomicMoveNotSupportedException ignored)
            {
                // Falls back to a plain replace where the file system cannot move atomically.
                Files.move(temporaryFile, HISTORY_FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catch (IOException ex)
        {
            log.warn("Unable to save world-hop history", ex);
            // Removes a leftover temporary file; a failed delete is ignored because the save
            // failure is already logged.
            if (temporaryFile != null)
            {
                try
                {
                    Files.deleteIfExists(temporaryFile);
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }
}
