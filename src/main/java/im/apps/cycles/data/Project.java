/*
 * Describes a project to build as plain values set once in the constructors: a trunk with its
 * remote, build script and optional test script, a list of shadow branches, a local folder and a
 * notify value. fromProperties is how a project file becomes a Project; ProjectList calls it on
 * each .properties file it finds. Testing gives a fixed sample project with no shadows.
 */
package im.apps.cycles.data;

import im.common.Ensure;
import im.common.StringEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.annotation.Nullable;

/**
 * A git project that Cycles builds: its trunk, the shadow branches that merge into trunk once they build, and who to tell.
 */
public class Project
{
	public static class Branch
	{
		/**
		 * The git branch name.
		 */
		public final String branch;

		public Branch(String branch)
		{
			this.branch = branch;
		}
	}

	public static class Trunk extends Branch
	{
		public static class RemoteRepository
		{
			public final String name;
			public final String url;

			public RemoteRepository(String name, String url)
			{
				this.name = name;
				this.url = url;
			}
		}

		/**
		 * When read from a file, the remote is always named "origin".
		 */
		public final RemoteRepository remote;
		public final String buildScript;
		@Nullable
		public final String testScript;

		public Trunk(RemoteRepository remote, String branch, String buildScript, @Nullable String testScript)
		{
			super(branch);
			this.remote = remote;
			this.buildScript = buildScript;
			this.testScript = testScript;
		}
	}

	public static class Shadow extends Branch
	{
		/**
		 * fromProperties sets both name and branch to the same trimmed text.
		 */
		public final String name;

		public Shadow(String name, String branch)
		{
			super(branch);
			this.name = name;
		}
	}

	public static class Testing
	{
		public static Project cyclestest()
		{
			return new Project("cyclestest", 1, "cyclestest", new Trunk(new Trunk.RemoteRepository("origin", "D:\\dev\\cyclestest-origin"), "master", "build.bat", null), new ArrayList<Shadow>(), "D:\\dev\\cyclestest", "testing@builds.example");
		}
	}

	public final String id;
	public final int number;
	public final String displayName;
	public final Trunk trunk;
	public final List<Shadow> shadows;
	/**
	 * A relative value is resolved under the configured local folder when the working copy is
	 * opened, and an absolute one is used as it is.
	 */
	public final String localDirectory;
	public final String notify;

	public Project(String id, int number, String displayName, Trunk trunk, List<Shadow> shadows, String localDirectory, String notify)
	{
		this.id = id;
		this.number = number;
		this.displayName = displayName;
		this.trunk = trunk;
		this.shadows = shadows;
		this.localDirectory = localDirectory;
		this.notify = notify;
	}

	/**
	 * Reads a project file: id, number, name, remote, branch, build, test, shadows (comma separated), local and notify.
	 */
	static Project fromProperties(Properties file)
	{
		// id, remote, build and notify are required, and a missing one throws through
		// Ensure.notNull; branch defaults to master, number to 0, name and local to the id, and
		// test may be absent.
		String id = Ensure.notNull(file.getProperty("id"));
		List<Shadow> shadows = new ArrayList<>();
		// Example: "a, b,,c" gives shadows a, b and c; blank pieces are skipped, so a missing key
		// gives no shadows.
		for(String shadow : StringEx.split(file.getProperty("shadows", ""), ','))
		{
			if(!shadow.trim().isEmpty())
				shadows.add(new Shadow(shadow.trim(), shadow.trim()));
		}
		String remote = Ensure.notNull(file.getProperty("remote"));
		Trunk trunk = new Trunk(new Trunk.RemoteRepository("origin", remote), file.getProperty("branch", "master"), Ensure.notNull(file.getProperty("build")), file.getProperty("test"));
		// A number value that is not an integer makes parseInt throw.
		return new Project(id, Integer.parseInt(file.getProperty("number", "0")), file.getProperty("name", id), trunk, shadows, file.getProperty("local", id), Ensure.notNull(file.getProperty("notify")));
	}

	@Override
	public String toString()
	{
		return displayName + " [" + id + "]";
	}
}
