/*
 * Base for JUnit tests. It adds string assertions, checks that code throws a given exception type,
 * and hands out a per-test temporary directory. That directory is created on first use and deleted
 * after each test.
 */
package im.common.testing;

import im.common.ProgramError;

import javax.annotation.Nullable;

import org.junit.After;
import org.junit.Assert;

public abstract class TestBase extends Assert
{
	public interface Code
	{
		void run() throws Throwable;
	}

	@Nullable
	private TemporaryDirectory _tempDir;

	public static void assertContains(String expected, String actual)
	{
		if(!actual.contains(expected))
			fail("Expected '" + actual + "' to contain '" + expected + "'");
	}

	public static void assertStartsWith(String expected, String actual)
	{
		if(!actual.startsWith(expected))
			fail("Expected '" + actual + "' to start with '" + expected + "'");
	}

	public static void assertEndsWith(String expected, String actual)
	{
		if(!actual.endsWith(expected))
			fail("Expected '" + actual + "' to end with '" + expected + "'");
	}

	public static void assertEqualsAnyOf(String[] expected, String actual)
	{
		for(String candidate : expected)
		{
			if(candidate.equals(actual))
				return;
		}
		fail("'" + actual + "' is none of the expected values");
	}

	public static void expectException(String message, Class<? extends Throwable> type, Code code)
	{
		try
		{
			code.run();
		}
		catch(Throwable error)
		{
			if(type.isInstance(error))
				return;
			// A throwable of another type fails with a message naming it, including an
			// AssertionError raised by the code itself. If nothing is thrown at all, the test
			// fails with the message below.
			fail(message + ": expected " + type.getName() + " but got " + error);
		}
		fail(message + ": expected " + type.getName());
	}

	public static void expectProgramError(String message, Code code)
	{
		expectException(message, ProgramError.class, code);
	}

	public TemporaryDirectory tempDir()
	{
		TemporaryDirectory dir = _tempDir;
		// Created lazily, so a test that never asks for a directory leaves nothing on disk.
		if(dir == null)
			_tempDir = dir = TemporaryDirectory.create();
		return dir;
	}

	@After
	public void deleteTempDir()
	{
		TemporaryDirectory dir = _tempDir;
		if(dir != null)
			dir.close();
		// Cleared so a later tempDir call creates a new directory instead of returning the deleted
		// one.
		_tempDir = null;
	}
}
