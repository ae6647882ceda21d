package im.apps.cycles.jobs;

import im.common.jobs.CancelToken;
import im.common.jobs.JobManager;

/**
 * A step of a build; the steps of one project never run at the same time, as they share its working copy.
 */
public abstract class CyclesJob implements JobManager.Job
    {
    public static class Compatibility implements JobManager.Compatibility<CyclesJob>
        {
        @Override
        public boolean
        canRunTogether(CyclesJob running, CyclesJob candidate)
            {
            // Jobs of different projects may run together, while two jobs with the same project id
            // never do.
            return !running._projectId.equals(candidate._projectId);
            }
        }


    private final String _projectId;


    protected CyclesJob(String projectId)
        {
        _projectId = projectId;
        }

    public abstract CancelToken cancelToken();
    }
