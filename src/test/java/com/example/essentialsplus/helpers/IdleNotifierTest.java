/*
 * Runs the real plugin through PluginManager with a spied Client bound in, so the notifier reads
 * real config and events. Tests drive the notifier by posting GameTick events while changing the
 * player's animation. They then render every registered overlay onto a blank canvas and read one
 * corner pixel to see whether the border flash was drawn. Sound calls are checked on the spy.
 */
package com.example.essentialsplus.helpers;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.example.essentialsplus.EssentialsPlusConfig;
import com.example.essentialsplus.EssentialsPlusPlugin;
import com.google.inject.Injector;

import java.awt.image.BufferedImage;

import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.Player;
import net.runelite.api.Preferences;
import net.runelite.api.events.GameTick;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.plugins.PluginManager;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The idle notifier as the plugin joins it, with idle and minimum action times of zero unless a test sets them. */
public class IdleNotifierTest
{
    /**
     * The expected corner colour when the flash is drawn over the black test canvas.
     */
    private static final int FLASH_OVER_BLACK = 0x875000;
    private final Player player = new Player();
    private Client client;
    private Injector injector;

    @Before
    public void startPlugin() throws Exception
    {
        // A spy keeps the client's real behaviour while allowing calls to be verified and
        // getPreferences to be stubbed.
        client = spy(new Client());
        client.setLocalPlayer(player);
        client.setGameState(GameState.LOGGED_IN);
        // Binding the spy means the plugin's injected Client is the object the tests inspect.
        injector = PluginManager.startPlugin(EssentialsPlusPlugin.class, binder -> binder.bind(Client.class).toInstance(client));
        set("idleNotifierIdleSeconds", 0);
        set("idleNotifierMinActionSeconds", 0);
    }

    @After
    public void stopPlugin() throws Exception
    {
        // Stopping after each test unregisters the listeners, so the next test starts from a fresh
        // plugin.
        PluginManager.stopPlugin(injector, injector.getInstance(EssentialsPlusPlugin.class));
    }

    private void set(String key, Object value)
    {
        // Writes by key name under the plugin's group, which is where the injected config reads
        // from.
        injector.getInstance(ConfigManager.class).setConfiguration(EssentialsPlusConfig.GROUP, key, value);
    }

    /** Animates for a tick, then stands still for one; the colour of the canvas corner afterwards. */
    private int actThenIdle()
    {
        // One tick with an animation counts as acting, and the following tick with -1 as idle.
        player.setAnimation(808);
        injector.getInstance(EventBus.class).post(new GameTick());
        player.setAnimation(-1);
        injector.getInstance(EventBus.class).post(new GameTick());
        // A new TYPE_INT_RGB image is all black, so a result of 0 means nothing was drawn at the
        // corner.
        BufferedImage canvas = new BufferedImage(765, 503, BufferedImage.TYPE_INT_RGB);
        for (Overlay overlay : injector.getInstance(OverlayManager.class).getOverlays())
        {
            overlay.render(canvas.createGraphics());
        }
        // Masking drops the alpha byte so that only RGB is compared.
        return canvas.getRGB(3, 3) & 0xFFFFFF;
    }

    @Test
    public void idleAfterActingBlinksTheBorderAndPlaysTheSound()
    {
        assertEquals(FLASH_OVER_BLACK, actThenIdle());
        verify(client).playSoundEffect(3813, 100);
    }

    @Test
    public void noAlertForAShortActionNorWhenOffAndNoSoundWhenTheGameIsMuted()
    {
        set("idleNotifierMinActionSeconds", 1);
        // The action lasted one tick, less than the one-second minimum, so no flash is drawn.
        assertEquals(0, actThenIdle());
        set("idleNotifierMinActionSeconds", 0);
        set("idleNotifier", false);
        assertEquals(0, actThenIdle());
        set("idleNotifier", true);
        // A mock Preferences answers 0 for every getter, which this test treats as a muted game:
        // the border still flashes, but no sound plays.
        doReturn(mock(Preferences.class)).when(client).getPreferences();
        assertEquals(FLASH_OVER_BLACK, actThenIdle());
        verify(client, never()).playSoundEffect(anyInt(), anyInt());
    }

    @Test
    public void repeatedAlertsStopAfterTheDuration() throws InterruptedException
    {
        set("idleNotifierRepeat", true);
        set("idleNotifierRepeatIntervalSeconds", 1);
        set("idleNotifierRepeatDurationSeconds", 2);
        actThenIdle();
        // 35 ticks about 100 ms apart last roughly 3.5 s, longer than the 1 s interval plus the 2
        // s repeat duration.
        for (int i = 0; i < 35; i++)
        {
            Thread.sleep(100);
            injector.getInstance(EventBus.class).post(new GameTick());
        }
        // Three plays in total; times(3) fails if the repeats ran past the duration or stopped
        // early.
        verify(client, times(3)).playSoundEffect(3813, 100);
    }
}
