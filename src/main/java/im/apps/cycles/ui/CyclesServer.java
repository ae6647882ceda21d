/*
 * Serves the Cycles web interface through a RestServer. The constructor opens the server on the
 * given port and registers handlers for the client files at "/", status updates, tailing of job
 * log files, job cancel, rebuild, stopping the controller, and incoming notifications that are
 * only logged. The controller, project list, job list and job starter passed in are shared with
 * those handlers. close shuts the RestServer down. Testing builds an instance on a free port from
 * testing instances of its dependencies.
 */
package im.apps.cycles.ui;

import im.apps.cycles.business.CyclesController;
import im.apps.cycles.business.JobStarter;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.ProjectList;
import im.common.Disposable;
import im.common.Ensure;
import im.common.Result;
import im.common.io.Sockets;
import im.common.io.Web;
import im.common.logs.Log;
import im.common.logs.Logger;
import im.common.rest.RestConnection;
import im.common.rest.RestHandler;
import im.common.rest.RestResult;
import im.common.rest.RestServer;
import im.common.testing.TestBase;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;

import org.junit.Test;

/**
 * A web server hosting the Cycles web interface.
 */
public class CyclesServer implements Disposable {

  /**
   * Holds an optional server name and UI port; both fields are nullable and package-private.
   */
  public static class Config {

    @Nullable String name;
    /**
     * The port to expose the UI on.
     */
    @Nullable Integer port;

  }

  public static class Testing {
    public static CyclesServer create() {
      CyclesController controller = Ensure.notNull(CyclesController.Testing.create());
      ProjectList projectList = Ensure.notNull(ProjectList.Testing.create());
      JobsList jobs = Ensure.notNull(JobsList.Testing.create());
      // The starter is built from the same controller, project list and job list that go to the
      // server, so cancel requests act on the jobs the UI shows.
      JobStarter starter = JobStarter.createWith(controller, projectList, jobs);

      return CyclesServer.start(Sockets.freePort(), "testing server", controller, projectList, jobs, starter);
    }
  }

  public static class Tests extends TestBase {

    @Test
    public void testConfig() {
      Config x = new Config();

      x.name = "hello";
      x.port = 10;
    }

    @Test
    public void testmainPage()
      throws MalformedURLException, IOException
    {
      // The try-with-resources closes the server after the page is read, freeing the port.
      try(CyclesServer server = Testing.create()) {
        String result = Web.readUrlSync(server.root());

        // Checks that "/" returns a full HTML document from start to end.
        assertStartsWith("<!DOCTYPE html>", result);
        assertEndsWith("</html>", result);
      }
    }

  }

  public static CyclesServer start(int port, String name, CyclesController controller, ProjectList projects, JobsList jobs, JobStarter starter) {
    return new CyclesServer(port, name, controller, projects, jobs, starter);
  }

  private final Logger _log = Log.loggerFor("rest");

  private final RestServer _server;

  public CyclesServer(int port, String name, final CyclesController controller, ProjectList projects, JobsList jobs, final JobStarter starter) {
    // The RestServer must exist before any handler can be registered on it.
    _server = RestServer.onPort(port);

    _log.info("listening on port " + port);

    ClientFileProvider ui = ClientFileProvider.create();

    _server.add("/", ui);

    // The update handler gets the controller's time source, a ServerInfo carrying the server name,
    // and the job and project lists.
    _server.add("/update", UpdateServer.create(controller.time(), ServerInfo.create(name), jobs, projects));

    // Job log files are served from the job log directory in the controller's configuration.
    _server.add("/log", FileTailer.expose(controller.configuration.jobLogsDir));

    _server.add("/cancel", CommandCancel.create(jobs, starter));

    _server.add("/rebuild", CommandRebuild.create(projects));

    // Stops the controller and replies with success; the RestServer stays open until close is
    // called.
    _server.add("/stopServer", new RestHandler() {
      @Override public RestResult handle(RestConnection connection) {
        controller.stop();

        return connection.sendResult(Result.success());
      }
    });

    _server.add("/notify", new RestHandler() {
      @Override public RestResult handle(RestConnection connection) {
        // The request is logged with its posted body and acknowledged with success.
        _log.info("Got " + connection.url() + " with " + connection.post());

        return connection.sendResult(Result.success());
      }
    });
  }

  @Override public void close() { _server.close(); }

  public URL root() { return _server.url("/"); }

  /**
   * Gives the URL of any path on this server, e.g. url("/update").
   */
  public URL url(String path) { return _server.url(path); }

}
