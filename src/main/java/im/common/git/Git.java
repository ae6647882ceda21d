package im.common.git;

import im.common.ProgramError;
import im.common.Result;
import im.common.ValueResult;
import im.common.io.Filename;
import im.common.logs.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A git repository on disk, worked on through the git command line.
 * Expected failures (conflicts, a missing branch, an unreachable origin) are returned as failed results;
 * the helpers that return plain values (init, clone, createBranch, submitEverything) throw ProgramError.
 */
public class Git
{
	private final Filename _root;

	private Git(Filename root)
	{
		_root = root;
	}

	public static Git open(Filename dir)
	{
		// Checks only that the path exists, not that it holds a repository.
		if(!dir.exists())
			throw ProgramError.withMessage("There is no git repository at %s", dir.value());
		return new Git(dir);
	}

	/**
	 * Creates a repository whose first branch is master, that accepts pushes to its checked out branch.
	 */
	public static Git init(Filename dir)
	{
		Git git = new Git(dir.ensureDirectory());
		// The first branch is master whatever git's default is.
		git.runOrThrow("init", "--initial-branch=master");
		// updateInstead lets a push to the checked out branch also update its work tree, which git
		// refuses by default.
		git.runOrThrow("config", "receive.denyCurrentBranch", "updateInstead");
		return git;
	}

	public static Git clone(String url, Filename dir)
	{
		Git git = new Git(dir.ensureDirectory());
		// Clones into dir itself, so dir must be new or empty.
		git.runOrThrow("clone", url, ".");
		return git;
	}

	public Filename root()
	{
		return _root;
	}

	/**
	 * The branches on origin and their commits; empty (and logged) when origin can't be read.
	 */
	public Map<String, String> remoteReferences()
	{
		Map<String, String> result = new HashMap<>();
		// ls-remote prints one line per branch: the commit, white space, then the ref.
		ValueResult<String> output = run("ls-remote", "--heads", "origin");
		if(output.failed())
		{
			Log.error("Unable to read the remote references of %s: %s", _root.value(), output.errorMessage());
			return result;
		}
		for(String line : output.value().split("\n"))
		{
			String[] parts = line.trim().split("\\s+");
			// 'abc123 refs/heads/main' gives main mapped to abc123; tags and malformed lines are
			// skipped.
			if(parts.length == 2 && parts[1].startsWith("refs/heads/"))
				result.put(parts[1].substring("refs/heads/".length()), parts[0]);
		}
		return result;
	}

	/**
	 * Checks out the branch as it is on origin, creating it if needed and discarding any local changes.
	 */
	public ValueResult<BranchRef> resetAndPull(String branch)
	{
		// Each step runs only if the one before succeeded; the first failure's message is
		// returned.
		Result result = run("fetch", "origin");
		if(result.wasSuccessful())
			result = run("checkout", "--force", "-B", branch, "origin/" + branch);
		if(result.wasSuccessful())
			result = run("reset", "--hard", "origin/" + branch);
		return result.failed() ? Result.failure(result.errorMessage()) : head();
	}

	public ValueResult<BranchRef> resetAndCheckout(String branch)
	{
		// Discards staged and tracked changes first; untracked files stay.
		Result result = run("reset", "--hard");
		if(result.wasSuccessful())
			result = run("checkout", "--force", branch, "--");
		return result.failed() ? Result.failure(result.errorMessage()) : head();
	}

	/**
	 * Checks out a branch that exists locally or on origin.
	 */
	public ValueResult<BranchRef> checkoutBranch(String branch)
	{
		return checkoutBranch(branch, false);
	}

	/**
	 * Checks out the branch; with create, a branch that exists neither locally nor on origin is made at HEAD.
	 */
	public ValueResult<BranchRef> checkoutBranch(String branch, boolean create)
	{
		// A local branch or origin's counts as existing; origin is asked only when no local branch
		// matches.
		boolean exists = run("rev-parse", "--verify", "--quiet", "refs/heads/" + branch).wasSuccessful()
			|| run("rev-parse", "--verify", "--quiet", "refs/remotes/origin/" + branch).wasSuccessful();
		// Only when create is set and the branch exists nowhere is a new branch made at HEAD.
		Result result = create && !exists
			? run("checkout", "-b", branch)
			: run("checkout", branch, "--");
		return result.failed() ? Result.failure(result.errorMessage()) : head();
	}

	/**
	 * Checks out the branch and merges origin's version of it in.
	 */
	public ValueResult<BranchRef> pull(String branch)
	{
		Result result = checkoutBranch(branch, false);
		if(result.wasSuccessful())
			result = run("pull", "--no-rebase", "--no-edit", "origin", branch);
		return result.failed() ? Result.failure(result.errorMessage()) : head();
	}

	/**
	 * Checks out toBranch and merges fromBranch into it; returns the resulting commit.
	 * A failed merge (a conflict) is aborted, leaving toBranch as it was.
	 */
	public ValueResult<String> merge(String fromBranch, String toBranch)
	{
		Result checkout = checkoutBranch(toBranch, false);
		if(checkout.failed())
			return Result.failure(checkout.errorMessage());
		// --no-edit keeps git from waiting on an editor for the merge message.
		ValueResult<String> merge = run("merge", "--no-edit", fromBranch);
		if(merge.failed())
		{
			// MERGE_HEAD exists only while a merge is stopped midway; a merge that never started
			// has nothing to abort.
			if(run("rev-parse", "--verify", "--quiet", "MERGE_HEAD").wasSuccessful())
				run("merge", "--abort");
			return Result.failure(merge.errorMessage());
		}
		ValueResult<BranchRef> head = head();
		// HEAD after the merge: a fast-forwarded commit or the new merge commit.
		return head.failed() ? Result.failure(head.errorMessage()) : Result.success(head.value().ref);
	}

	public ValueResult<BranchRef> push(String branch)
	{
		// The full refspec pushes exactly this local branch to the same name on origin, whichever
		// branch is checked out.
		ValueResult<String> result = run("push", "origin", "refs/heads/" + branch + ":refs/heads/" + branch);
		// The local branch's commit, which origin now holds too.
		return result.failed() ? Result.failure(result.errorMessage()) : refOf("refs/heads/" + branch);
	}

	/**
	 * The top log entry as text: hash, author, date and message.
	 */
	public ValueResult<String> gitLogTop()
	{
		ValueResult<String> result = run("log", "-1", "--no-color", "--pretty=medium");
		return result.failed() ? result : Result.success(result.value().trim());
	}

	@Nullable
	public String getConfigNullable(String key)
	{
		Output output = execute("config", "--get", key);
		// git config --get exits with 1 when the key is unset; any other nonzero code is an error.
		if(output.exitCode == 1)
			return null;
		if(output.exitCode != 0)
			throw ProgramError.withMessage("git config --get %s failed in %s: %s", key, _root.value(), output.stderr.trim());
		return output.stdout.trim();
	}

	/**
	 * Creates the branch at HEAD, without checking it out.
	 */
	public BranchRef createBranch(String name)
	{
		runOrThrow("branch", name);
		// Read by its full ref, so no tag of the same name is picked.
		return new BranchRef(runOrThrow("rev-parse", "refs/heads/" + name).trim());
	}

	/**
	 * Commits every change, including new and deleted files; returns the new commit.
	 */
	public String submitEverything(String message)
	{
		runOrThrow("add", "-A");
		// git commit fails when there is nothing to commit, so this throws then.
		runOrThrow("commit", "-m", message);
		return runOrThrow("rev-parse", "HEAD").trim();
	}

	/**
	 * Commits every change and pushes the branch (null: the current branch) to origin.
	 */
	public ValueResult<BranchRef> submitEverythingAndPush(String message, @Nullable String branch)
	{
		// A failed commit throws; only a failed push is returned as a result.
		submitEverything(message);
		// Gives the current branch name, or HEAD when detached.
		String target = branch != null ? branch : runOrThrow("rev-parse", "--abbrev-ref", "HEAD").trim();
		return push(target);
	}

	private ValueResult<BranchRef> head()
	{
		return refOf("HEAD");
	}

	private ValueResult<BranchRef> refOf(String ref)
	{
		ValueResult<String> result = run("rev-parse", ref);
		return result.failed() ? Result.failure(result.errorMessage()) : Result.success(new BranchRef(result.value().trim()));
	}

	private String runOrThrow(String... args)
	{
		ValueResult<String> result = run(args);
		if(result.failed())
			throw ProgramError.withMessage(result.errorMessage());
		return result.value();
	}

	/**
	 * Runs git in the repository; returns its stdout, or a failure carrying its output.
	 */
	private ValueResult<String> run(String... args)
	{
		Output output = execute(args);
		// Only exit code 0 counts as success; stdout is returned untrimmed.
		if(output.exitCode == 0)
			return Result.success(output.stdout);
		// stderr, then stdout, each trimmed; blank parts leave no stray newline at the ends.
		String details = (output.stderr.trim() + "\n" + output.stdout.trim()).trim();
		return Result.failure(String.format("git %s failed in %s (exit code %d): %s",
			String.join(" ", args), _root.value(), output.exitCode, details));
	}

	private Output execute(String... args)
	{
		List<String> command = new ArrayList<>();
		command.add("git");
		command.addAll(Arrays.asList(args));
		// Every command is logged with its arguments, commit messages included.
		Log.info("git %s (in %s)", String.join(" ", args), _root.value());
		try
		{
			final Process process = new ProcessBuilder(command).directory(_root.asFile()).start();
			// git gets no input, so a command that reads stdin sees its end instead of waiting.
			process.getOutputStream().close();
			final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
			// stderr drains on its own thread while this one drains stdout; reading them in turn
			// could block once the unread pipe fills.
			Thread stderrReader = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					copy(process.getErrorStream(), stderr);
				}
			}, "git stderr");
			stderrReader.start();
			ByteArrayOutputStream stdout = new ByteArrayOutputStream();
			copy(process.getInputStream(), stdout);
			// Both streams are read to their end before waitFor, so the output is complete.
			stderrReader.join();
			int exitCode = process.waitFor();
			return new Output(exitCode, stdout.toString(StandardCharsets.UTF_8), stderr.toString(StandardCharsets.UTF_8));
		}
		catch(IOException | InterruptedException ex)
		{
			// IO errors and interrupts are thrown as ProgramError, not returned as failed results.
			throw ProgramError.insteadOf(ex);
		}
	}

	private static void copy(InputStream stream, ByteArrayOutputStream output)
	{
		// The stream is closed after the copy, whether or not it failed.
		try(InputStream input = stream)
		{
			input.transferTo(output);
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}

	private static class Output
	{
		final int exitCode;
		final String stdout;
		final String stderr;

		Output(int exitCode, String stdout, String stderr)
		{
			this.exitCode = exitCode;
			this.stdout = stdout;
			this.stderr = stderr;
		}
	}

	/**
	 * A commit hash as printed by rev-parse, trimmed.
	 */
	public static class BranchRef
	{
		public final String ref;

		public BranchRef(String ref)
		{
			this.ref = ref;
		}

		@Override
		public String toString()
		{
			return ref;
		}
	}
}
