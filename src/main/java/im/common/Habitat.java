/*
 * Answers questions about the running process and machine from system properties, the runtime and
 * the network. exit ends the process, unless trapExit was called first. After that it throws
 * FakeExit carrying the code, so a test can catch it; the flag is volatile and, once set, stays
 * set.
 */
package im.common;

import im.common.logs.Log;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;

/**
 * Facts about the machine and process the program runs in.
 */
public class Habitat
{
	/**
	 * Thrown by exit once trapExit has been called, so that tests survive a program's exit.
	 */
	public static class FakeExit extends RuntimeException
	{
		public final int exitCode;

		FakeExit(int exitCode)
		{
			super("exit " + exitCode);
			this.exitCode = exitCode;
		}

		@Override
		public String toString()
		{
			return Integer.toString(exitCode);
		}
	}

	private static volatile boolean _exitTrapped = false;

	public static boolean isWindows()
	{
		return operatingSystem().toLowerCase().startsWith("windows");
	}

	public static void exit(int exitCode)
	{
		if(_exitTrapped)
			throw new FakeExit(exitCode);
		System.exit(exitCode);
	}

	public static void trapExit()
	{
		_exitTrapped = true;
	}

	public static String applicationName()
	{
		String command = StringEx.denull(System.getProperty("sun.java.command"), "java").trim();
		String program = command.isEmpty() ? "java" : StringEx.parseCommandLine(command)[0];
		program = program.substring(program.lastIndexOf('/') + 1);
		// Example: "/opt/app/cycles.jar -data x" gives "cycles.jar" after the last '/', then
		// "cycles", while a main class "im.apps.cycles.Main" keeps the part after the last dot,
		// "Main".
		return program.endsWith(".jar") ? program.substring(0, program.length() - 4) : program.substring(program.lastIndexOf('.') + 1);
	}

	public static String userName()
	{
		return StringEx.denull(System.getProperty("user.name"), "unknown");
	}

	public static long processId()
	{
		return ProcessHandle.current().pid();
	}

	public static String operatingSystem()
	{
		return StringEx.denull(System.getProperty("os.name"), "unknown");
	}

	public static void logEnvironment()
	{
		Log.info("java " + System.getProperty("java.version") + ", working directory " + System.getProperty("user.dir"));
	}

	public static boolean isUnderDebugger()
	{
		// A debugger is recognised by a jdwp agent among the JVM's start arguments.
		return ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains("jdwp");
	}

	public static String fullDomainName()
	{
		try
		{
			return Ensure.notNull(InetAddress.getLocalHost().getCanonicalHostName());
		}
		catch(Exception ex)
		{
			// Any failure to look up the local host name gives "localhost".
			return "localhost";
		}
	}

	private Habitat()
	{
	}
}
