/*
 * Declares the plugin's settings, all under the group key "essentialsplus": RuneLite turns the
 * interface into a proxy that returns a stored value for each keyName, or the default method body
 * when nothing is stored. The idle-notifier settings feed the idle alert. The world-hop switch
 * gates the hop message. The GROUP constant is also used to store and read values directly:
 * WikiWindows keeps window bounds under it, and the tests write settings by their key strings.
 */
package com.example.essentialsplus;

import net.runelite.client.config.Config;
import net.runelite.client.config.ConfigGroup;
import net.runelite.client.config.ConfigItem;

@ConfigGroup(EssentialsPlusConfig.GROUP)
public interface EssentialsPlusConfig extends Config
{
    /**
     * Shared with direct ConfigManager calls, so changing it moves where every setting and the
     * saved wiki window bounds are stored.
     */
    String GROUP = "essentialsplus";

    /**
     * A keyName is the stored key; renaming one loses saved values and breaks the tests that set
     * settings by these exact strings.
     */
    @ConfigItem(
        keyName = "idleNotifier",
        name = "Idle notifier",
        description = "Alert when you stop acting after being busy"
    )
    default boolean idleNotifier()
    {
        return true;
    }

    /**
     * In whole seconds; IdleNotifierTest sets this and the next setting to 0 so that one tick of
     * acting and one of idling is enough for an alert.
     */
    @ConfigItem(
        keyName = "idleNotifierIdleSeconds",
        name = "Idle seconds",
        description = "How long you must stay idle before the alert"
    )
    default int idleNotifierIdleSeconds()
    {
        return 5;
    }

    @ConfigItem(
        keyName = "idleNotifierMinActionSeconds",
        name = "Minimum action seconds",
        description = "How long you must have been acting for an idle alert"
    )
    default int idleNotifierMinActionSeconds()
    {
        return 3;
    }

    @ConfigItem(
        keyName = "idleNotifierRepeat",
        name = "Repeat alert",
        description = "Repeat the alert while you stay idle"
    )
    default boolean idleNotifierRepeat()
    {
        return false;
    }

    /**
     * IdleNotifierTest uses an interval of 1 and a duration of 2 and expects three plays of the
     * sound in total.
     */
    @ConfigItem(
        keyName = "idleNotifierRepeatIntervalSeconds",
        name = "Repeat interval seconds",
        description = "Seconds between repeated alerts"
    )
    default int idleNotifierRepeatIntervalSeconds()
    {
        return 10;
    }

    @ConfigItem(
        keyName = "idleNotifierRepeatDurationSeconds",
        name = "Repeat duration seconds",
        description = "How long alerts keep repeating"
    )
    default int idleNotifierRepeatDurationSeconds()
    {
        return 60;
    }

    @ConfigItem(
        keyName = "idleNotifierSound",
        name = "Alert sound",
        description = "Play a sound effect with the alert"
    )
    default boolean idleNotifierSound()
    {
        return true;
    }

    @ConfigItem(
        keyName = "idleNotifierSoundId",
        name = "Sound effect ID",
        description = "The game sound effect that the alert plays"
    )
    default int idleNotifierSoundId()
    {
        // The default that IdleNotifierTest expects to be played, together with the default volume
        // of 100.
        return 3813;
    }

    @ConfigItem(
        keyName = "idleNotifierSoundVolume",
        name = "Sound volume",
        description = "Volume of the alert sound effect"
    )
    default int idleNotifierSoundVolume()
    {
        return 100;
    }

    /**
     * Given in milliseconds, unlike the second-based settings above.
     */
    @ConfigItem(
        keyName = "idleNotifierFlashDurationMs",
        name = "Flash duration (ms)",
        description = "How long the screen border blinks"
    )
    default int idleNotifierFlashDurationMs()
    {
        return 2000;
    }

    @ConfigItem(
        keyName = "idleNotifierBlinkIntervalMs",
        name = "Blink interval (ms)",
        description = "How fast the screen border blinks"
    )
    default int idleNotifierBlinkIntervalMs()
    {
        return 250;
    }

    @ConfigItem(
        keyName = "worldHopTracker",
        name = "World-hop tracker",
        description = "Show your hops in the last hour after each hop"
    )
    default boolean worldHopTracker()
    {
        return true;
    }
}
