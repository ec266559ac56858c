/*
 * Watches the local player on every game tick and animation change, counting an animation, an
 * attack (as judged by Attacking), a tile change or any skill XP gain as activity. Once a stretch
 * of activity at least the configured minimum length is followed by the configured idle gap, it
 * starts a blinking flash on the screen edges and an optional sound, and can repeat both at an
 * interval until a repeat window ends. Tick handling writes flashStartedAt while render reads it
 * and clears it when the flash expires. Any new activity cancels the flash and pending repeats.
 * Disabling the feature or leaving the logged-in state resets everything.
 */
package com.example.essentialsplus.helpers;

import com.example.essentialsplus.EssentialsPlusConfig;
import com.example.essentialsplus.helpers.combat.Attacking;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.Player;
import net.runelite.api.Skill;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.GameTick;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.game.NPCManager;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;

/**
 * Tracks player inactivity and raises a short alert when the local player has
 * stayed idle long enough.
 */
@Singleton
public class IdleNotifier extends Overlay
{
    /**
     * Thickness in pixels of each of the four bars drawn along the canvas edges.
     */
    private static final int FLASH_BORDER_SIZE = 28;
    /**
     * Orange with alpha 135 of 255, so the game stays partly visible under the bars.
     */
    private static final Color FLASH_COLOR = new Color(255, 152, 0, 135);

    private final Client client;
    private final EssentialsPlusConfig config;
    private final NPCManager npcManager;
    /**
     * Previous XP per skill, indexed by Skill ordinal; the OVERALL slot is never written.
     */
    private final int[] lastSkillExperience = new int[Skill.values().length];

    /**
     * Start of the current activity streak; 0 means no streak is open.
     */
    private long actionStartedAt;
    /**
     * Time of the latest activity; 0 means none since the last idle check finished.
     */
    private long lastActionAt;
    /**
     * Written by the event handlers and read and cleared in render, hence volatile; 0 means no
     * flash is showing.
     */
    private volatile long flashStartedAt;
    /**
     * The repeat schedule; both this and repeatUntilAt are 0 when no repeats are pending.
     */
    private long nextRepeatAt;
    private long repeatUntilAt;
    /**
     * Null after reset, so the first tick only stores a location and never counts as movement.
     */
    private WorldPoint lastPlayerLocation;
    private boolean experienceInitialized;

    @Inject
    public IdleNotifier(Client client, EssentialsPlusConfig config, NPCManager npcManager)
    {
        this.client = client;
        this.config = config;
        this.npcManager = npcManager;
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.ALWAYS_ON_TOP);
    }

    @Subscribe
    public void onAnimationChanged(AnimationChanged event)
    {
        Player player = client.getLocalPlayer();
        // Only the local player's own animations count, and -1 (no animation) is not activity.
        if (!isEnabled() || player == null || event.getActor() != player || player.getAnimation() == -1)
        {
            return;
        }
        recordAction(System.currentTimeMillis());
    }

    @Subscribe
    public void onGameTick(GameTick event)
    {
        if (!isEnabled() || client.getGameState() != GameState.LOGGED_IN)
        {
            reset();
            return;
        }

        Player player = client.getLocalPlayer();
        if (player == null)
        {
            reset();
            return;
        }

        long now = System.currentTimeMillis();
        WorldPoint location = player.getWorldLocation();
        boolean moved = location != null && lastPlayerLocation != null && !location.equals(lastPlayerLocation);
        lastPlayerLocation = location;
        // Evaluated every tick, even when another signal already shows activity, so the XP
        // snapshot stays current and an old gain is not reported later.
        boolean gainedSkillXp = hasSkillExperienceChanged();

        boolean acting = player.getAnimation() != -1
            || Attacking.isPlayerAttacking(client, npcManager)
            || moved
            || gainedSkillXp;

        if (acting)
        {
            recordAction(now);
        }
        else
        {
            // A schedule created by finishIfIdle this tick starts at now plus the interval, so
            // repeatIfIdle does not fire it on the same tick.
            finishIfIdle(now);
            repeatIfIdle(now);
        }
    }

    private boolean isEnabled()
    {
        return config.idleNotifier();
    }

    private boolean hasSkillExperienceChanged()
    {
        Skill[] skills = Skill.values();
        // The first call after a reset only stores a baseline and reports no gain, so XP held at
        // login is not counted as activity.
        if (!experienceInitialized)
        {
            for (Skill skill : skills)
            {
                if (skill != Skill.OVERALL)
                {
                    lastSkillExperience[skill.ordinal()] = client.getSkillExperience(skill);
                }
            }
            experienceInitialized = true;
            return false;
        }

        boolean gainedXp = false;
        for (Skill skill : skills)
        {
            if (skill == Skill.OVERALL)
            {
                continue;
            }

            int experience = client.getSkillExperience(skill);
            // Only an increase counts; a lower value is stored without counting as activity.
            if (experience > lastSkillExperience[skill.ordinal()])
            {
                gainedXp = true;
            }
            lastSkillExperience[skill.ordinal()] = experience;
        }
        return gainedXp;
    }

    private void recordAction(long now)
    {
        cancelRepeats();
        flashStartedAt = 0;
        // Keeps the earliest time of the streak so its full length can be measured.
        if (actionStartedAt == 0)
        {
            actionStartedAt = now;
        }
        lastActionAt = now;
    }

    private void finishIfIdle(long now)
    {
        // Example: with 5 idle seconds and the last action at 10000 ms, a tick at 14000 ms returns
        // (4000 < 5000) and one at 15000 ms continues.
        if (lastActionAt == 0 || now - lastActionAt < config.idleNotifierIdleSeconds() * 1000L)
        {
            return;
        }

        // Measured from first to last action, so the idle gap is excluded. Example: actions from 0
        // to 30000 ms with a 20 s minimum give 30000 ≥ 20000 and an alert; a 10 s streak ends
        // silently.
        long actionDuration = lastActionAt - actionStartedAt;
        if (actionDuration >= config.idleNotifierMinActionSeconds() * 1000L)
        {
            notifyIdle(now);
            if (config.idleNotifierRepeat())
            {
                long interval = config.idleNotifierRepeatIntervalSeconds() * 1000L;
                repeatUntilAt = now + config.idleNotifierRepeatDurationSeconds() * 1000L;
                nextRepeatAt = now + interval;
            }
        }

        // The streak is cleared whether or not an alert fired; lastActionAt at 0 stops this check
        // firing again until new activity.
        actionStartedAt = 0;
        lastActionAt = 0;
    }

    private void repeatIfIdle(long now)
    {
        if (!config.idleNotifierRepeat())
        {
            cancelRepeats();
            return;
        }
        if (nextRepeatAt == 0 || nextRepeatAt > repeatUntilAt)
        {
            cancelRepeats();
            return;
        }

        if (now >= nextRepeatAt)
        {
            notifyIdle(now);
            // Example: interval 10 s and duration 30 s after an alert at T fire repeats at T+10,
            // T+20 and T+30; the next time T+40 passes T+30, so repeats end.
            nextRepeatAt += config.idleNotifierRepeatIntervalSeconds() * 1000L;
            if (nextRepeatAt > repeatUntilAt)
            {
                cancelRepeats();
            }
        }
    }

    private void notifyIdle(long now)
    {
        flashStartedAt = now;
        if (config.idleNotifierSound())
        {
            playConfiguredSound();
        }
    }

    private void cancelRepeats()
    {
        nextRepeatAt = 0;
        repeatUntilAt = 0;
    }

    public void reset()
    {
        actionStartedAt = 0;
        lastActionAt = 0;
        lastPlayerLocation = null;
        flashStartedAt = 0;
        cancelRepeats();
        experienceInitialized = false;
    }

    public void playConfiguredSound()
    {
        // A client sound effect volume of 0 silences the alert.
        if (client.getPreferences() == null || client.getPreferences().getSoundEffectVolume() == 0)
        {
            return;
        }

        client.playSoundEffect(config.idleNotifierSoundId(), config.idleNotifierSoundVolume());
    }

    @Override
    public Dimension render(Graphics2D graphics)
    {
        if (!isEnabled() || flashStartedAt == 0)
        {
            return null;
        }

        long elapsed = System.currentTimeMillis() - flashStartedAt;
        // A flash ends here, once its duration passes, or through new activity or a reset.
        if (elapsed >= config.idleNotifierFlashDurationMs())
        {
            flashStartedAt = 0;
            return null;
        }

        // Example: with a 250 ms blink interval, elapsed 600 ms gives step 2 (drawn) and 300 ms
        // gives step 1 (hidden).
        long step = elapsed / config.idleNotifierBlinkIntervalMs();
        if (step % 2 != 0)
        {
            return null;
        }

        int width = client.getCanvasWidth();
        int height = client.getCanvasHeight();

        graphics.setColor(FLASH_COLOR);
        graphics.fillRect(0, 0, width, FLASH_BORDER_SIZE);
        graphics.fillRect(0, height - FLASH_BORDER_SIZE, width, FLASH_BORDER_SIZE);
        // The side bars fill only the space between the top and bottom bars, so the translucent
        // corners are not painted twice and do not look darker.
        graphics.fillRect(0, FLASH_BORDER_SIZE, FLASH_BORDER_SIZE, height - FLASH_BORDER_SIZE * 2);
        graphics.fillRect(width - FLASH_BORDER_SIZE, FLASH_BORDER_SIZE, FLASH_BORDER_SIZE, height - FLASH_BORDER_SIZE * 2);

        return null;
    }
}
