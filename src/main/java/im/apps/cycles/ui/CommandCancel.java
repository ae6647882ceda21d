/*
 * REST handler that cancels a job. It takes the filename part of the request URL as the job id,
 * logs it, and passes it to the JobStarter. It then replies with a success result without checking
 * the outcome of the cancel.
 */
package im.apps.cycles.ui;

import im.apps.cycles.business.JobStarter;
import im.apps.cycles.data.JobsList;
import im.common.Result;
import im.common.logs.Log;
import im.common.logs.Logger;
import im.common.rest.RestConnection;
import im.common.rest.RestHandler;
import im.common.rest.RestResult;

public class CommandCancel implements RestHandler {

  public static RestHandler create(final JobsList jobs, JobStarter starter) { return new CommandCancel(jobs, starter); }

  private final JobsList _jobs;
  private final Logger _log = Log.loggerFor("rest");
  private final JobStarter _starter;

  private CommandCancel(JobsList jobs, JobStarter starter) {
    _jobs = jobs;
    _starter = starter;
  }

  @Override public RestResult handle(final RestConnection connection) {
    // The id is whatever follows the last slash of the handler's path, used as is.
    String jobIdToCancel = connection.url().filename();

    _log.info("Cancelling " + jobIdToCancel);

    _starter.cancel(jobIdToCancel);

    return connection.sendResult(Result.success());
  }

}
