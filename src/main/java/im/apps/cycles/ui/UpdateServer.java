package im.apps.cycles.ui;

import im.apps.cycles.business.GlobalTime;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectBranchStatus;
import im.apps.cycles.data.ProjectList;
import im.common.json.Json;
import im.common.rest.RestConnection;
import im.common.rest.RestHandler;
import im.common.rest.RestResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers /update?since=time with what the web page shows: the instance name, the current time, the jobs changed
 * since that time and every project with the status of its branches.
 */
public class UpdateServer implements RestHandler {

  public static RestHandler create(GlobalTime time, ServerInfo info, JobsList jobs, ProjectList projects) {
    return new UpdateServer(time, info, jobs, projects);
  }

  private final ServerInfo _info;
  private final JobsList _jobs;
  private final ProjectList _projects;
  private final GlobalTime _time;

  private UpdateServer(GlobalTime time, ServerInfo info, JobsList jobs, ProjectList projects) {
    _time = time;
    _info = info;
    _jobs = jobs;
    _projects = projects;
  }

  /**
   * A page sending since=12 while the clock stands at 15 gets time 15 and the jobs changed at 13,
   * 14 and 15, then asks with since=15 next time.
   */
  @Override public RestResult handle(RestConnection connection) {
    String since = connection.url().parameter("since");
    long now = _time.peek(); // before reading the jobs, so that a change made meanwhile comes again next time

    Map<String, Object> update = new LinkedHashMap<>();
    update.put("name", _info.name());
    update.put("time", now);
    // With no since, every job is sent; a since that is not a number throws NumberFormatException.
    update.put("jobs", _jobs.jobsSince(since == null ? 0 : Long.parseLong(since)));
    // Projects are always sent whole, whether or not they changed.
    update.put("projects", projects());

    return connection.send(200, "application/json; charset=utf-8", Json.encode(update));
  }

  private List<Map<String, Object>> projects() {
    List<Map<String, Object>> result = new ArrayList<>();
    for(Project project : _projects.getAllProjects()) {
      List<Map<String, Object>> branches = new ArrayList<>();
      // Trunk first, then the shadows in the order the project file lists them.
      branches.add(branch(project, project.trunk.branch));
      for(Project.Shadow shadow : project.shadows)
        branches.add(branch(project, shadow.branch));

      Map<String, Object> entry = new LinkedHashMap<>();
      entry.put("id", project.id);
      entry.put("number", project.number);
      entry.put("displayName", project.displayName);
      entry.put("branches", branches);
      result.add(entry);
    }
    return result;
  }

  private Map<String, Object> branch(Project project, String branch) {
    ProjectBranchStatus status = _projects.getBranchStatus(project, branch);

    Map<String, Object> entry = new LinkedHashMap<>();
    entry.put("branch", branch);
    entry.put("commitRef", status == null ? null : status.commitRef);
    // A branch with no status is sent as Unknown, with a null commitRef.
    entry.put("status", status == null ? ProjectBranchStatus.Status.Unknown.name() : status.success.name());
    entry.put("rebuild", CommandRebuild.formatCommand(project.id, branch));
    return entry;
  }

}
