/* Stand-in for RuneLite, not its code: see the README. */
package net.runelite.api.events;

/** A "::command args" line typed in the chat box. */
public class CommandExecuted
{
	private final String command;
	private final String[] arguments;

	public CommandExecuted(String command, String[] arguments)
	{
		this.command = command;
		this.arguments = arguments;
	}

	public String getCommand()
	{
		return command;
	}

	public String[] getArguments()
	{
		return arguments;
	}
}
