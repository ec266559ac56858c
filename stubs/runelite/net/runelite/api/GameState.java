/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.api;

public enum GameState
{
	LOGIN_SCREEN, LOGIN_SCREEN_AUTHENTICATOR, HOPPING, LOGGED_IN
}
