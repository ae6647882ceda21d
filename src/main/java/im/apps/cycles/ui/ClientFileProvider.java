/*
 * Answers web requests with one of two html pages stored as resources beside this class: / gives
 * index.html and /viewer.html gives viewer.html. Any other path, or a page missing from the class
 * path, gets a 404 with the path in a plain-text body.
 */
package im.apps.cycles.ui;

import im.common.ProgramError;
import im.common.rest.RestConnection;
import im.common.rest.RestHandler;
import im.common.rest.RestResult;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

/**
 * Serves the web pages: / and /viewer.html.
 */
public class ClientFileProvider implements RestHandler {

  public static ClientFileProvider create() { return new ClientFileProvider(); }

  private ClientFileProvider() {
  }

  @Override public RestResult handle(RestConnection connection) {
    String path = connection.url().path();
    // Only these two paths map to names, so a request path never chooses the resource itself.
    String resource = path.equals("/") ? "index.html" : path.equals("/viewer.html") ? "viewer.html" : null;
    byte[] page = resource == null ? null : read(resource);

    if(page == null)
      return connection.send(404, "text/plain; charset=utf-8", "Not found: " + path);

    return connection.send(200, "text/html; charset=utf-8", page);
  }

  private static @Nullable byte[] read(String resource) {
    // The names are relative, so they are looked up in this class's own package; a missing
    // resource gives a null stream, which ends as a 404.
    try(InputStream in = ClientFileProvider.class.getResourceAsStream(resource)) {
      return in == null ? null : in.readAllBytes();
    } catch(IOException ex) {
      throw ProgramError.insteadOf(ex);
    }
  }

}
