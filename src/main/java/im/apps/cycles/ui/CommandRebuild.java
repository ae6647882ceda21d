/*
 * REST handler for rebuild requests whose URL filename has the form projectId:branch, the same
 * form formatCommand builds. A valid request marks that project branch dirty in the ProjectList
 * and gets a success reply. Any other shape gets a failure result.
 */
package im.apps.cycles.ui;

import im.apps.cycles.data.ProjectList;
import im.common.Ensure;
import im.common.Result;
import im.common.StringEx;
import im.common.logs.Log;
import im.common.logs.Logger;
import im.common.rest.RestConnection;
import im.common.rest.RestHandler;
import im.common.rest.RestResult;
import im.common.rest.RestUrl;

public class CommandRebuild implements RestHandler {

  public static RestHandler create(final ProjectList projects) { return new CommandRebuild(projects); }

  /**
   * Builds the string that handle splits back apart, e.g. ("web", "main") gives "web:main".
   */
  public static String formatCommand(String projectId, String branch) { return projectId + ":" + branch; }

  private final Logger _log = Log.loggerFor("rest");
  private final ProjectList _projects;

  private CommandRebuild(ProjectList projects) {
    _projects = projects;
  }

  @Override public RestResult handle(final RestConnection connection) {
    RestUrl url = connection.url();

    _log.info("Got " + url);

    // "web:main" splits into two parts and is accepted; "web" gives one part and "a:b:c" gives
    // three, and both are rejected below.
    String[] parts = StringEx.split(url.filename(), ':');

    if(parts.length != 2)
      return connection.sendResult(Result.failure("Rebuild command must be in the form projectId:branch"));

    // Ensure.notNull turns the array elements into non-null values for markDirty.
    _projects.markDirty(Ensure.notNull(parts[0]), Ensure.notNull(parts[1]));

    return connection.sendResult(Result.success());
  }

}
