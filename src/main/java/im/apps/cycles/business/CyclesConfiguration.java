/*
 * Turns the start-up options into fixed folders, a port and the names under which a server shows
 * itself. create refuses a missing or empty data folder, makes it absolute and uses it as the
 * root. Each folder option that is null or empty becomes a named subfolder of that root, while a
 * given one is used on its own and made absolute. The status folder always lies under the root.
 * The two-argument create builds a configuration straight from a root, with port 0 and "localhost"
 * as log host.
 */
package im.apps.cycles.business;

import im.common.Habitat;
import im.common.Result;
import im.common.StringEx;
import im.common.ValueResult;
import im.common.io.Filename;
import im.common.io.Sockets;

import javax.annotation.Nullable;

/**
 * Where Cycles keeps its files, and how it shows itself; a folder that is not given lies under the data folder.
 */
public class CyclesConfiguration
{
	public final Filename projectsDir;
	public final Filename projectStatusDir;
	public final Filename jobsDir;
	public final Filename jobLogsDir;
	public final Filename localDir;
	public final Filename archiveDir;
	public final int port;
	public final String name;
	public final String publicLogHost;

	private CyclesConfiguration(Filename root, @Nullable String jobsDir, @Nullable String jobLogsDir, @Nullable String localDir, @Nullable String projectsDir, @Nullable String archiveDir, int port, String name, String publicLogHost)
	{
		this.projectsDir = under(root, projectsDir, "projects");
		this.projectStatusDir = root.slash("status");
		this.jobsDir = under(root, jobsDir, "jobs");
		// Of all the folders, only the job logs folder goes through ensureDirectory here; the
		// others are stored as computed.
		this.jobLogsDir = under(root, jobLogsDir, "joblogs").ensureDirectory();
		this.localDir = under(root, localDir, "local");
		this.archiveDir = under(root, archiveDir, "archive");
		this.port = port;
		this.name = name;
		this.publicLogHost = publicLogHost;
	}

	/**
	 * Skips create's check: with no data folder it uses "data", so with both arguments null the
	 * result is data/logs, relative to the working directory.
	 */
	public static Filename calculateLogDirectory(@Nullable String dataDirectory, @Nullable String logDirectory)
	{
		return under(Filename.from(StringEx.denull(dataDirectory, "data")), logDirectory, "logs");
	}

	public static ValueResult<CyclesConfiguration> create(@Nullable String dataDirectory, @Nullable String logDirectory, @Nullable String jobsDirectory, @Nullable String jobLogsDirectory, @Nullable String localDirectory, @Nullable String projectDirectory, @Nullable String archiveDirectory, int port, @Nullable String serverName, @Nullable String publicLogHost)
	{
		if(StringEx.isNullOrEmpty(dataDirectory))
			return Result.failure("-data must name the folder for Cycles' files");

		Filename root = Filename.from(StringEx.denull(dataDirectory, "data")).toAbsolute();
		String host = Habitat.fullDomainName();
		// An empty server name falls back to the machine's domain name, just as a missing one
		// does.
		String name = StringEx.isNullOrEmpty(serverName) ? host : StringEx.denull(serverName, host);
		// Port 0 asks Sockets for a free port, and that one port is used both for listening and in
		// the default log host: host "build.example" with free port 50123 gives
		// "build.example:50123".
		int listeningPort = port == 0 ? Sockets.freePort() : port;
		String logHost = StringEx.isNullOrEmpty(publicLogHost) ? host + ":" + listeningPort : StringEx.denull(publicLogHost, host);
		return Result.success(new CyclesConfiguration(root, jobsDirectory, jobLogsDirectory, localDirectory, projectDirectory, archiveDirectory, listeningPort, name, logHost));
	}

	public static CyclesConfiguration create(Filename root, String name)
	{
		return new CyclesConfiguration(root, null, null, null, null, null, 0, name, "localhost");
	}

	/**
	 * Example: root /srv/cycles with directory null or "" and instead "jobs" gives
	 * /srv/cycles/jobs, while directory "x" gives x made absolute against the working directory.
	 */
	private static Filename under(Filename root, @Nullable String directory, String instead)
	{
		return StringEx.isNullOrEmpty(directory) ? root.slash(instead) : Filename.from(StringEx.denull(directory, instead)).toAbsolute();
	}
}
