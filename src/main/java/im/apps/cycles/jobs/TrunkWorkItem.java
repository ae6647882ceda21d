/*
 * Drives one branch of a project through the fixed sequence Start, CatchUp, Build, Tests, Promote,
 * Deploy, with the base class running each step as its own job. runStep maps the current step to
 * its action and attaches the step that should run next to the action's result. Clean resets and
 * pulls the branch and keeps the top git log entry, which extraMailText later turns into HTML
 * paragraphs. Build and test scripts are resolved against the git root and run through Shell, with
 * their output streamed into the work-item log. Subclasses change behaviour by overriding
 * doCleanPrerequisites, doCatchUp, doPromote, doDeploy and jobPriority.
 */
package im.apps.cycles.jobs;

import im.apps.cycles.data.Project;
import im.common.Ensure;
import im.common.Result;
import im.common.StringEx;
import im.common.Threads;
import im.common.ValueResult;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.jobs.JobManager;
import im.common.process.Shell;
import im.common.process.ShellOutput;
import im.common.testing.TestBase;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Ignore;
import org.junit.Test;

public class TrunkWorkItem extends WorkItem
    {
    protected final String _branchName;
    protected final Git _git;
    /**
     * Set only by a fully successful clean and null until then, in which case the mail text is
     * empty.
     */
    @Nullable
    private String _gitLog= null;


    public TrunkWorkItem(WorkItemLog log, Git git, Project project, String branchName, JobUpdater jobUpdater)
        {
        super(log, project, jobUpdater);
        _git = git;
        _branchName = branchName;
        }

    protected Result
    doBuild()
        {
        _log.beginStep("Build");
        // The script name is resolved against the repository root in runScript.
        return runScript(_project.trunk.buildScript);
        }

    protected Result
    doCatchUp()
        {
        _log.beginStep("Catch Up");
        _log.stdout("Nothing to do in the trunk");
        return Result.success();
        }

    protected Result
    doClean()
        {
        _log.beginStep("Clean");
        _log.stdout("Project " + _project + " branch " + _branchName);

        // This hook runs before the branch is pulled, and a failure ends the clean with that
        // result unchanged.
        Result prereqResult = doCleanPrerequisites();
        if (prereqResult.failed()) { return prereqResult; }

        ValueResult<Git.BranchRef> result = _git.resetAndPull(_branchName);
        // The failure is rebuilt with a git pull prefix around the original error message.
        if (result.failed()) { return Result.failure("git pull failed: " + result.errorMessage()); }

        _log.stdout("git pull " + _branchName + ": " + result);

        ValueResult<String> log = _git.gitLogTop();
        // Being unable to read the log fails the whole clean, even after a successful pull.
        if (log.failed()) { _log.stdout("Unable to get top git log entry"); return log; }
        _gitLog = log.value();

        _log.stdout("git log: " + log.value());

        return Result.success();
        }

    protected Result
    doCleanPrerequisites()
        {
        // Trunk has nothing to prepare; ShadowWorkItem overrides this to refresh trunk first.
        return Result.success();
        }

    protected Result
    doDeploy()
        {
        _log.beginStep("Deploy");
        return Result.success();
        }

    protected Result
    doPromote()
        {
        _log.beginStep("Promote");
        _log.stdout("Nothing to do in the trunk");
        return Result.success();
        }

    private Result
    doTests()
        {
        _log.beginStep("Tests");

        String testScript = _project.trunk.testScript;
        // A missing or empty test script counts as a pass, so the item still moves on to Promote.
        if (StringEx.isNullOrEmpty(testScript))
            {
            _log.process("No test script configured (OK)");
            return Result.success();
            }

        return runScript(Ensure.notNull(testScript));
        }

    @Override
    protected String
    extraMailText()
        {
        String log = _gitLog;
        if (log == null) { return ""; }
        // Escapes the text first so markup characters in commit messages show as text, then turns
        // each newline into a paragraph break, e.g. "a\nb" becomes <p>a</p><p>b</p>.
        return "<p>" + StringEscapeUtils.escapeHtml4(log).replace("\n", "</p><p>") + "</p>";
        }


    @Override
    public String
    name()
        {
        return _project.displayName + " (" + _branchName + ")";
        }


    private Result
    runScript(String localScriptName)
        {
        Filename script = _git.root().slash(localScriptName);
        _log.process("Running script " + script);

        // The item's cancel token is passed to the shell, and waitForCompletion blocks while the
        // listener forwards stdout, stderr and termination to the log.
        ShellOutput so = Shell.execute(_cancelToken, script.value());
        int exitCode = so.waitForCompletion(new ShellUpdateLogger());

        // Checks run in this order, so a cancelled script fails even if it exited with code 0.
        if (so.wasException()) { return Result.failure("Script " + script.value() + " failed with exception " + so.toString()); }
        if (_cancelToken.isCancelled()) { return Result.failure("Script was cancelled - finished with exit code " + exitCode); }
        return exitCode == 0 ? Result.success() : Result.failure("Script failed ");
        }

    @Override
    protected ValueResult<Step>
    runStep(Step step)
        {
        // These defaults are used for any step without a case, such as End, which yields a failure
        // with next step End.
        Result result = Result.failure("Unknown state");
        Step nextState = Step.End;

        switch (step)
            {
            case Start:
                // Start performs the clean, so the job that follows it runs CatchUp.
                nextState = Step.CatchUp;
                result = doClean();
                break;

            case CatchUp:
                nextState = Step.Build;
                result = doCatchUp();
                break;

            case Build:
                nextState = Step.Tests;
                result = doBuild();
                break;

            case Tests:
                nextState = Step.Promote;
                result = doTests();
                break;

            case Promote:
                nextState = Step.Deploy;
                result = doPromote();
                break;

            case Deploy:
                nextState = Step.End;
                result = doDeploy();
                break;

            default:
                nextState = Step.End;
                break;
            }
        // The next step is attached even to a failure, but StepJob.run ignores it once the result
        // has failed.
        return result.withValue(nextState);
        }


    public static class Tests extends TestBase
        {
        @Test
        public void
        simpleTest()
            {
            }


        @Test
        @Ignore
        public void
        testStuff()
            {
            WorkItem.JobUpdater updater =
                new WorkItem.JobUpdater()
                    {
                    @Override public void finish(boolean success, String extraMailText) { }
                    @Override public void start() { }
                    @Override public void startStep(String label) { }
                    };

            JobManager<CyclesJob> jobManager = JobManager.start(5);
            Git git = Git.open(Filename.fromExistingDirectory("D:\\dev\\cyclestest"));
            // Runs a full trunk cycle on branch master and polls until the item is no longer
            // active.
            TrunkWorkItem alpha = new TrunkWorkItem(WorkItemLog.Testing.create(), git, Project.Testing.cyclestest(), "master", updater);
            alpha.startOn(jobManager);

            while (alpha.active())
                {
                Threads.sleep(200);
                }

            jobManager.waitUntilAllDone();
            }

        }
    }
