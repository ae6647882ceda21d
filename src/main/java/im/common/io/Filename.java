/*
 * Wraps a java.io.File with path helpers and UTF-8 text reading and writing through Commons IO. IO
 * failures are rethrown as ProgramError, so callers handle no checked exceptions. An instance
 * never changes; slash and toAbsolute return new ones.
 */
package im.common.io;

import im.common.Ensure;
import im.common.ProgramError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * A path to a file or directory.
 */
public class Filename
{
	private final File _file;

	private Filename(File file)
	{
		_file = file;
	}

	public static Filename from(String path)
	{
		return new Filename(new File(path));
	}

	public static Filename fromExistingDirectory(String path)
	{
		Filename result = from(path);
		if(!result.asFile().isDirectory())
			throw ProgramError.withMessage("%s is not a directory", path);
		return result;
	}

	public Filename toAbsolute()
	{
		// Normalizing removes . and .. segments, so a/./b/../c becomes a/c under the working
		// directory.
		return new Filename(_file.getAbsoluteFile().toPath().normalize().toFile());
	}

	public String value()
	{
		// The path as given, which stays relative if it was built from a relative path.
		return Ensure.notNull(_file.getPath());
	}

	public String fullPath()
	{
		return Ensure.notNull(_file.getAbsolutePath());
	}

	public Filename slash(String child)
	{
		return new Filename(new File(_file, child));
	}

	public boolean exists()
	{
		return _file.exists();
	}

	public Filename ensureDirectory()
	{
		// Succeeds when the directory already exists. It throws when the path is an existing file,
		// because mkdirs then returns false.
		if(!_file.isDirectory() && !_file.mkdirs())
			throw ProgramError.withMessage("Unable to create the directory %s", value());
		return this;
	}

	public File asFile()
	{
		return _file;
	}

	public void write(String text)
	{
		writeText(text, false);
	}

	public void append(String text)
	{
		writeText(text, true);
	}

	private void writeText(String text, boolean append)
	{
		try
		{
			// With append false the file is replaced; Commons IO creates missing parent
			// directories.
			FileUtils.writeStringToFile(_file, text, StandardCharsets.UTF_8, append);
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}

	public String read()
	{
		try
		{
			return Ensure.notNull(FileUtils.readFileToString(_file, StandardCharsets.UTF_8));
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}

	/**
	 * A stream that appends to the file and flushes each line, so that the file can be read while it grows.
	 */
	public PrintStream output()
	{
		try
		{
			// Uses the absolute form because a bare name such as log.txt has no parent in its
			// relative File.
			File parent = _file.getAbsoluteFile().getParentFile();
			if(parent != null)
				parent.mkdirs();
			// The true argument turns on autoflush, so println and written newlines reach the file
			// at once.
			return new PrintStream(new FileOutputStream(_file, true), true, "UTF-8");
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}

	public void makeExecutable()
	{
		_file.setExecutable(true);
	}

	@Override
	public String toString()
	{
		return value();
	}
}
