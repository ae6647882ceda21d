package im.apps.cycles.data;

/**
 * A branch of a project that needs building, at a commit or at "latest".
 */
public class ProjectDirtyNotification
{
	public final Project project;
	public final String branchName;
	/**
	 * A commit, or the word latest when a branch is rebuilt on request.
	 */
	public final String gitRef;
	public final boolean isTrunk;

	public ProjectDirtyNotification(Project project, String branchName, String gitRef, boolean isTrunk)
	{
		this.project = project;
		this.branchName = branchName;
		this.gitRef = gitRef;
		this.isTrunk = isTrunk;
	}
}
