/*
 * Keeps every build job in a map ordered by id. When opened on a folder, it also writes each
 * change to a file named after the job id there; the Testing lists have no folder and live only in
 * memory. Entries never change: add, start, startStep and finish each make a new Entry that
 * replaces the old one under the same id. Each new Entry is stamped with the next tick of the
 * shared GlobalTime, so jobsSince can hand a page only what changed after a tick it has seen. open
 * reads the saved files back, and the methods that touch the map lock the list.
 */
package im.apps.cycles.data;

import com.google.gson.Gson;

import im.apps.cycles.business.CyclesController;
import im.apps.cycles.business.GlobalTime;
import im.apps.cycles.business.JobStarter;
import im.common.Ensure;
import im.common.ProgramError;
import im.common.io.Filename;
import im.common.logs.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.annotation.Nullable;

/**
 * The build jobs, newest last, each kept in a file of its own in the jobs directory.
 */
public class JobsList
{
	public static class Testing
	{
		public static JobsList create()
		{
			return new JobsList(GlobalTime.create(), null);
		}

		public static JobsList create(CyclesController controller)
		{
			return new JobsList(controller.time(), null);
		}
	}

	/**
	 * A job as it stands; each change gives a new Entry.
	 */
	public static class Entry
	{
		/**
		 * Ids start at 1 and grow by one past the highest id loaded or added.
		 */
		public final int id;
		public final String name;
		public final String projectId;
		public final String branch;
		public final long added;
		@Nullable
		public final Long started;
		@Nullable
		public final String step;
		@Nullable
		public final Long finished;
		public final boolean successful;
		/**
		 * The GlobalTime tick of this entry's latest change, compared in jobsSince.
		 */
		public final long changed;

		private Entry(int id, String name, String projectId, String branch, long added, @Nullable Long started, @Nullable String step, @Nullable Long finished, boolean successful, long changed)
		{
			this.id = id;
			this.name = name;
			this.projectId = projectId;
			this.branch = branch;
			this.added = added;
			this.started = started;
			this.step = step;
			this.finished = finished;
			this.successful = successful;
			this.changed = changed;
		}

		@Override
		public String toString()
		{
			return "job " + id + " " + name + " (" + branch + ")";
		}
	}

	private static final Gson _gson = new Gson();

	@Nullable
	private final Filename _directory;
	private final TreeMap<Integer, Entry> _entries = new TreeMap<>();
	private final GlobalTime _time;

	private JobsList(GlobalTime time, @Nullable Filename directory)
	{
		_time = time;
		_directory = directory;
	}

	public static JobsList open(GlobalTime time, Filename jobsDir)
	{
		JobsList list = new JobsList(time, jobsDir.ensureDirectory());
		// listFiles gives null when the folder can't be listed; the loop then treats it as empty.
		File[] files = jobsDir.asFile().listFiles();
		for(File file : files == null ? new File[0] : files)
		{
			if(file.getName().endsWith(".json"))
			{
				Entry saved = Ensure.notNull(_gson.fromJson(Filename.from(file.getPath()).read(), Entry.class));
				// The saved changed value came from an earlier run's clock, so each loaded job is
				// stamped anew from this one, in the order listFiles returns the files.
				list._entries.put(saved.id, list.stamped(saved, saved.started, saved.step, saved.finished, saved.successful));
			}
		}
		return list;
	}

	public synchronized Entry add(String name, String projectId, String branch)
	{
		// Example: with jobs 1 to 7 the next id is 8, and an empty list starts at 1; because the
		// highest key is used, a gap below it is never filled.
		int id = _entries.isEmpty() ? 1 : _entries.lastKey() + 1;
		return save(new Entry(id, name, projectId, branch, System.currentTimeMillis(), null, null, null, false, _time.next()));
	}

	public synchronized Entry start(Entry entry)
	{
		// Starting sets the start time and the step "Start", and clears any finish time and
		// success.
		return save(stamped(entry, System.currentTimeMillis(), "Start", null, false));
	}

	public synchronized Entry startStep(Entry entry, String step)
	{
		// Keeps the start time and clears the finish, so a finished entry passed here reads as
		// running again.
		return save(stamped(entry, entry.started, step, null, false));
	}

	public synchronized Entry finish(Entry entry, boolean success)
	{
		// Keeps the start time and the last step, so a page can show which step a job ended on.
		return save(stamped(entry, entry.started, entry.step, System.currentTimeMillis(), success));
	}

	public synchronized Entry withId(int id)
	{
		Entry entry = _entries.get(id);
		if(entry == null)
			throw ProgramError.withMessage("There is no job %d", id);
		return entry;
	}

	public synchronized Entry latest()
	{
		return Ensure.notNull(latestOrNull());
	}

	@Nullable
	public synchronized Entry latestOrNull()
	{
		// The entry with the highest id, which is the newest one.
		return _entries.isEmpty() ? null : _entries.lastEntry().getValue();
	}

	/**
	 * The jobs that changed after the given time of the GlobalTime.
	 */
	public synchronized List<Entry> jobsSince(long time)
	{
		List<Entry> jobs = new ArrayList<>();
		for(Entry entry : _entries.values())
		{
			// Strictly greater, so a page that passes the tick it last saw gets only later
			// changes; passing 0 gives every job, since each stamp comes from next and so is at
			// least 1.
			if(entry.changed > time)
				jobs.add(entry);
		}
		return jobs;
	}

	/**
	 * Ends the jobs that a stopped server left unfinished, and builds their branches again.
	 */
	public void restartAnythingThatWasInProgress(JobStarter starter)
	{
		List<Entry> unfinished = new ArrayList<>();
		// Jobs are marked failed under the lock, but rebuild runs only after the lock is released,
		// so the starter never runs while this list is held.
		synchronized(this)
		{
			for(Entry entry : _entries.values())
			{
				// finish saves each one as failed before its branch is built again.
				if(entry.finished == null)
					unfinished.add(finish(entry, false));
			}
		}
		for(Entry entry : unfinished)
		{
			Log.info("Restarting " + entry + ", which was in progress when the server stopped");
			starter.rebuild(entry.projectId, entry.branch);
		}
	}

	private Entry stamped(Entry entry, @Nullable Long started, @Nullable String step, @Nullable Long finished, boolean successful)
	{
		return new Entry(entry.id, entry.name, entry.projectId, entry.branch, entry.added, started, step, finished, successful, _time.next());
	}

	private Entry save(Entry entry)
	{
		_entries.put(entry.id, entry);
		// The field is read into a local so the null check and its use see the same value.
		Filename directory = _directory;
		if(directory != null)
			directory.slash(entry.id + ".json").write(_gson.toJson(entry));
		return entry;
	}
}
