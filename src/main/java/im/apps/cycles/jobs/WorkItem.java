/*
 * Base class that runs a work item as a chain of jobs on a JobManager, one job per Step. startOn
 * submits a Start job. Each StepJob reports its step to the JobUpdater, calls the subclass's
 * runStep unless the cancel token is set, closes the log step, and then either finishes the item
 * or resubmits a job for the next step in its place. The log, cancel token, updater and active
 * flag are shared by all step jobs of one item, and each finishing path calls the updater's finish
 * once before the chain stops.
 */
package im.apps.cycles.jobs;

import im.apps.cycles.data.Project;
import im.common.Ensure;
import im.common.Result;
import im.common.ThrowableEx;
import im.common.ValueResult;
import im.common.jobs.CancelToken;
import im.common.jobs.JobManager;
import im.common.process.ShellOutputListener;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class WorkItem
    {
    /**
     * End marks completion: StepJob finishes the item instead of submitting a job for it.
     */
    protected enum Step { Start, CatchUp, Build, Tests, Promote, Deploy, End }

    /**
     * Static, so ids such as #1 and #2 count across all work items rather than per item.
     */
    private static AtomicInteger _jobNumberCounter = new AtomicInteger();

    /**
     * An inner class, so it writes to this item's log; runScript passes one to waitForCompletion.
     */
    protected class ShellUpdateLogger implements ShellOutputListener
        {
        @Override public void onStdout(String s) { _log.stdout(s); }
        @Override public void onStderr(String s) { _log.stderr(s); }
        @Override public void onTerminate(int returnCode) { _log.process("Process terminated - exit code " + returnCode); }
        }


    public interface JobUpdater
        {
        void start();
        void startStep(String step);
        void finish(boolean success, String extraText);
        }


    protected class StepJob extends CyclesJob
        {
        /**
         * Each step job takes a fresh id, so one item's chain shows increasing ids.
         */
        private final String _id = "#" + _jobNumberCounter.incrementAndGet();
        private final JobManager<CyclesJob> _jobManager;
        private final Step _step;

        public
        StepJob(JobManager<CyclesJob> jobManager, Step step)
            {
            super(_project.id);
            _jobManager = jobManager;
            _step = step;
            }

        /**
         * Every step shares the item's token, so cancel() takes effect at the next step's check.
         */
        @Override public CancelToken cancelToken() { return _cancelToken; }

        @Override public String id() { return _id; }
        /**
         * Read from the item on each call, so subclasses set it through jobPriority.
         */
        @Override public int priority() { return jobPriority(); }

        @Override
        public void
        run()
            {
            ValueResult<Step> result;
            // Any exception from the updater or the step becomes a failed result, so the item
            // still ends and finish is still called.
            try
                {
                if (_step.equals(Step.Start))
                    {
                    _jobUpdater.start();
                    }
                else
                    {
                    String name = Ensure.notNull(_step.name());
                    _jobUpdater.startStep(name);
                    }

                // A cancelled item fails at the start of its next step without running it.
                if (cancelToken().isCancelled()) { result = Result.failure("Cancelled"); }
                else { result = runStep(_step); }
                }
            catch (Exception ex) { result = Result.failure("Exception " + ThrowableEx.longMessage(ex)); }

            // Closes the heading opened by the step's beginStep; if no step is open, the log
            // records the step as unknown.
            _log.endStep(result.toResult());
            if (result.failed())
                {
                // Cleared before finish, so active() already returns false when the updater is
                // told.
                _active = false;
                _jobUpdater.finish(false, extraMailText());
                return;
                }
            else
                {
                Step nextStep = result.value();
                // Otherwise resubmit swaps this job for a new job on the next step, keeping the
                // chain on the same manager.
                if (nextStep.equals(Step.End))
                    {
                    _active = false;
                    _log.process("Completed");
                    _jobUpdater.finish(true, extraMailText());
                    }
                else { _jobManager.resubmit(this, new StepJob(_jobManager, nextStep)); }
                }
            }

        @Override
        public String
        toString()
            {
            return "StepJob " + name() + " step " + _step + " [" + _id + "] priority " + priority();
            }
        }


    protected final WorkItemLog _log;
    protected final CancelToken _cancelToken = CancelToken.create();
    protected final JobUpdater _jobUpdater;
    protected final Project _project;
    /**
     * Volatile because a job may clear it while another thread polls active().
     */
    private volatile boolean _active = true;


    protected abstract String extraMailText();

    protected abstract ValueResult<Step> runStep(Step step);

    public abstract String name();

    protected WorkItem(WorkItemLog log, Project project, JobUpdater jobUpdater)
        {
        _log = log;
        _project = project;
        _jobUpdater = jobUpdater;
        }

    public boolean active() { return _active; }

    public void
    cancel()
        {
        _cancelToken.cancel();
        }

    /**
     * Base priority, which StepJob.priority returns for every step of the item.
     */
    protected int jobPriority() { return 1; }

    public void
    startOn(JobManager<CyclesJob> jobManager)
        {
        // Only Start is submitted here; StepJob.run chains the later steps.
        jobManager.submit(new StepJob(jobManager, Step.Start));
        }
    }
