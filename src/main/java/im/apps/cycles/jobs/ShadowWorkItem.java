/*
 * Runs the trunk pipeline for a separate branch that is kept in step with the project's trunk
 * branch. During catch-up it merges trunk into the branch and pushes the branch, and during
 * promote it checks out trunk, merges the branch into it and pushes trunk. Its clean prerequisite
 * resets and pulls trunk before the inherited clean resets and pulls the work branch. Deploy does
 * nothing and opens no log step, and step jobs for this item carry priority 2 instead of the base
 * 1.
 */
package im.apps.cycles.jobs;

import im.apps.cycles.data.Project;
import im.common.Result;
import im.common.Threads;
import im.common.ValueResult;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.jobs.JobManager;
import im.common.testing.TestBase;

import org.junit.Ignore;
import org.junit.Test;

public class ShadowWorkItem extends TrunkWorkItem
    {
    public ShadowWorkItem(WorkItemLog log, Git git, Project project, String branchName, JobUpdater jobUpdater)
        {
        super(log, git, project, branchName, jobUpdater);
        }

    /**
     * Trunk is merged into the work branch, then the branch is pushed, and the push result becomes
     * the step result.
     */
    @Override
    protected Result
    doCatchUp()
        {
        _log.beginStep("Catch Up");

        _log.stdout("git merge " + _project.trunk.branch + " -> " + _branchName);
        ValueResult<String> mergeResult = _git.merge(_project.trunk.branch, _branchName);
        // Returning here means a failed merge is never followed by a push.
        if (mergeResult.failed()) { return mergeResult; }
        _log.stdout("Merged to " + mergeResult.value());

        ValueResult<Git.BranchRef> result = _git.push(_branchName);
        // Only success is logged here; a failed push is returned and reaches the log when
        // StepJob.run calls endStep.
        if (result.wasSuccessful()) { _log.stdout("Push successful - ref " + result.value()); }

        return result;
        }

    @Override
    protected Result
    doCleanPrerequisites()
        {
        // Called from doClean before the work branch is pulled, so the local trunk is refreshed
        // before Catch Up merges it.
        ValueResult<Git.BranchRef> result = _git.resetAndPull(_project.trunk.branch);
        if (result.failed()) { return Result.failure("git pull failed: " + result.errorMessage()); }

        _log.stdout("git pull "	+ _project.trunk.branch + ": " + result);
        return Result.success();
        }

    @Override
    protected Result
    doDeploy()
        {
        // Opens no Deploy heading, so the closing endStep finds no open step and logs it as
        // unknown; the item still reaches End.
        return Result.success();
        }

    @Override
    protected Result
    doPromote()
        {
        _log.beginStep("Promote");

        _log.stdout("git merge " + _branchName + " -> " + _project.trunk.branch);
        Result checkoutResult = _git.resetAndCheckout(_project.trunk.branch);
        // A failed checkout ends the step before any merge is attempted.
        if (checkoutResult.failed()) { return checkoutResult; }

        ValueResult<String> mergeResult = _git.merge(_branchName, _project.trunk.branch);
        if (mergeResult.failed()) { return mergeResult; }
        _log.stdout("Merged to " + mergeResult.value());

        // The push result is the step result, so a rejected push fails the item and stops the
        // chain.
        return _git.push(_project.trunk.branch);
        }


    /*
        Return a higher priority than the trunk
     */
    @Override
    protected int
    jobPriority()
        {
        // StepJob.priority reads this, so every step job of a shadow item reports 2 against the
        // base 1.
        return 2;
        }


    public static class Tests extends TestBase
        {
        @Test
        public void
        emptyTest()
            {
            }

        @Test
        @Ignore
        public void
        testStuff()
            {
            // The no-op updater lets the item run without notifications, and the loop below polls
            // active() until a step fails or End is reached.
            WorkItem.JobUpdater updater =
                new WorkItem.JobUpdater()
                    {
                    @Override public void finish(boolean success, String extraMailText) { }
                    @Override public void start() { }
                    @Override public void startStep(String label) { }
                    };

            JobManager<CyclesJob> jobManager = JobManager.start(5);
            Git git = Git.open(Filename.fromExistingDirectory("D:\\dev\\cyclestest"));
            TrunkWorkItem alpha = new ShadowWorkItem(WorkItemLog.Testing.create(), git, Project.Testing.cyclestest(), "fred", updater);
            alpha.startOn(jobManager);

            while (alpha.active())
                {
                Threads.sleep(200);
                }

            jobManager.waitUntilAllDone();
            }
        }
    }
