package com.example.essentialsplus.helpers.combat;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.client.game.NPCManager;

public final class Attacking
{
    private Attacking()
    {
    }

    /** Whether the local player is interacting with a living NPC that has a known health, i.e. one that can be attacked. */
    public static boolean isPlayerAttacking(Client client, NPCManager npcManager)
    {
        Player player = client.getLocalPlayer();
        Actor target = player == null ? null : player.getInteracting();
        // With no local player there is no target, so the result is false. An NPC that is still
        // targeted while it dies is also excluded.
        return target instanceof NPC
            && npcManager.getHealth(((NPC) target).getId()) != null
            && !((NPC) target).isDead();
    }
}
