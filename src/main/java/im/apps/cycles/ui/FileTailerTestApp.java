/*
 * Manual test app for FileTailer. It writes an HTML file into a temporary directory, serves that
 * directory through FileTailer under "/x" on port 4000, and prints the file's URL. A pool thread
 * then appends a numbered, timestamped paragraph every two seconds. When a byte arrives on stdin,
 * it sets the shared flag to stop the appender, and the try blocks close the server and the
 * temporary directory.
 */
package im.apps.cycles.ui;

import im.common.ProgramError;
import im.common.Result;
import im.common.ThreadPool;
import im.common.Threads;
import im.common.applications.Application;
import im.common.io.Filename;
import im.common.rest.RestServer;
import im.common.testing.TemporaryDirectory;
import im.common.testing.TestBase;
import im.common.time.Clock;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class FileTailerTestApp extends Application {
  
  public static class Tests extends TestBase {

    
    @Test
    public void testFileTailerTestApp() {
      // Only checks that the app's help can be produced; the server is not started.
      Application.testHelpFor(new FileTailerTestApp());
    }
    
  }

  public static void main(String[] args) { Application.start(new FileTailerTestApp(), args); }
  
  
  
  @Override public Result execute() {
    
    // Shared between the main thread and the appender thread, so its value crosses threads through
    // an AtomicBoolean.
    final AtomicBoolean finished = new AtomicBoolean(false);
    
    try(TemporaryDirectory dir = TemporaryDirectory.create()) {
      final Filename theFile = dir.path().slash("baba");

      try {
        theFile.write("<h1>hi there</h1><p>wow, this is the infinitely expanding file</p>\n");

        try(RestServer server = RestServer.onPort(4000)) {
          server.add("/x", FileTailer.expose(dir.path()));

          System.out.println(server.url("/x/baba"));
          
          ThreadPool.run(new Runnable() {
            @Override public void run() {
              int count = 0;
              while(finished.get() == false) {
                count++;
                // The count starts at 1 on the first pass and rises by one each pass, so readers
                // of the tail see which append they are on.
                theFile.append("<p style=\"display-inline\"><span style='color:black'>" + count + "</span>" + " the time is now " + Clock.now().toStringSortable() + "   </p>\n");
                Threads.sleep(2000L);
              }
            }
          });
          
          // Wait for input on stdin before shutting down.
          System.in.read();

          // The appender sees this at its next check, up to two seconds later.
          finished.set(true);
        }
      
      
      } catch (IOException e) {
        // IOException from writing the file or reading stdin is rethrown unchecked as a
        // ProgramError.
        throw ProgramError.insteadOf(e);
      }        
    }
    
    return Result.success();
  }
  
}
