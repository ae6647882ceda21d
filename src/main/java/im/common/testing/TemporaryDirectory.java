/*
 * Owns a working directory for tests. create makes a fresh one under the system temporary folder
 * and deletes it with its contents on close. createButKeepAround and use leave the directory on
 * disk. Files are reached or written through Filename, relative to the directory's path.
 */
package im.common.testing;

import im.common.Disposable;
import im.common.ProgramError;
import im.common.io.Filename;

import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

/**
 * A directory that is deleted when closed, unless it is kept around.
 */
public class TemporaryDirectory implements Disposable
{
	private final Filename _path;
	private final boolean _keep;

	private TemporaryDirectory(Filename path, boolean keep)
	{
		_path = path;
		_keep = keep;
	}

	public static TemporaryDirectory create()
	{
		return new TemporaryDirectory(newDirectory(), false);
	}

	public static TemporaryDirectory createButKeepAround()
	{
		return new TemporaryDirectory(newDirectory(), true);
	}

	/**
	 * Uses a given directory, which is kept.
	 */
	public static TemporaryDirectory use(String directory)
	{
		return new TemporaryDirectory(Filename.from(directory).toAbsolute().ensureDirectory(), true);
	}

	private static Filename newDirectory()
	{
		try
		{
			// Files.createTempDirectory adds a unique suffix to the im prefix, so directories
			// never collide.
			return Filename.from(Files.createTempDirectory("im").toString());
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}

	public Filename path()
	{
		return _path;
	}

	public Filename slash(String name)
	{
		return _path.slash(name);
	}

	public Filename write(String name, String text)
	{
		Filename file = _path.slash(name);
		file.write(text);
		return file;
	}

	@Override
	public String toString()
	{
		return _path.toString();
	}

	@Override
	public void close()
	{
		if(!_keep)
			FileUtils.deleteQuietly(_path.asFile());
	}
}
