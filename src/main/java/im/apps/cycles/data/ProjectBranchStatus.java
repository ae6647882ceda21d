package im.apps.cycles.data;

/**
 * The commit a branch was last built at, and how that went.
 */
public class ProjectBranchStatus
{
	public enum Status
	{
		/**
		 * Unknown is what the page shows for a branch with no status. These names are written to
		 * the status files and read back with valueOf, so renaming one breaks files already saved.
		 */
		Unknown, Succeeded, Failed
	}

	public final String commitRef;
	public final Status success;

	public ProjectBranchStatus(String commitRef, Status success)
	{
		this.commitRef = commitRef;
		this.success = success;
	}

	@Override
	public String toString()
	{
		return success + " at " + commitRef;
	}
}
