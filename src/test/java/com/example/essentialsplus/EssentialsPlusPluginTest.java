package com.example.essentialsplus;

import net.runelite.client.RuneLite;
import net.runelite.client.externalplugins.ExternalPluginManager;

/** Starts the stand-in client with Essentials Plus loaded. */
public class EssentialsPlusPluginTest
{
    public static void main(String[] args) throws Exception
    {
        // The plugin is loaded as built-in, so the client starts with it without an install.
        ExternalPluginManager.loadBuiltin(EssentialsPlusPlugin.class);
        RuneLite.main(args);
    }
}
