/*
 * Starts an external process from a command list and reports its outcome through ShellOutput.
 * execute wraps Windows .bat and .cmd files in cmd.exe /C, starts the process, and ties a cancel
 * token to destroying it. Setup failures come back as an error-carrying ShellOutput instead of an
 * exception. The caller then waits either for a collected result, holding the exit code and both
 * output streams as text, or for line-by-line forwarding to a listener. In both cases one reader
 * thread per output stream drains the process while the caller blocks until it exits.
 */
package im.common.process;

import im.common.Disposable;
import im.common.Ensure;
import im.common.Habitat;
import im.common.ProgramError;
import im.common.SimpleError;
import im.common.functions.Actions;
import im.common.io.Filename;
import im.common.jobs.CancelToken;
import im.common.rx.Observable;
import im.common.testing.TestBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import org.junit.Ignore;
import org.junit.Test;

/**
 * Execute shell commands.
 */
public class Shell
{
  /**
   * Reader thread that gathers lines into one string. Lines are joined with a newline and no
   * trailing newline, so a script printing falafel yields exactly falafel. Read exceptions are
   * appended to the text as well.
   */
  private static class CollectingStreamReader extends StreamReader
  {
    public static CollectingStreamReader create(final InputStream in)
    {
      final CollectingStreamReader result = new CollectingStreamReader(in);
      result.start();
      return result;
    }
    
    private final StringBuilder _buffer = new StringBuilder(10_000);
    private String _separator = "";

    private CollectingStreamReader(final InputStream in)
    {
      super(in);
    }

    public String output()
    {
      return Ensure.notNull(_buffer.toString());
    }

    @Override
    protected void processException(final Exception ex)
    {
      _buffer.append(ex);
    }

    @Override
    protected void processLine(final String line)
    {
      _buffer.append(_separator).append(line);
      _separator = "\n";
    }
  }
  
  /**
   * Reader thread that passes each line to the given action as soon as it is read; read errors are
   * dropped.
   */
  private static class OutputStreamReader extends StreamReader
  {
    private final Actions.Action1<String> _output;

    public static OutputStreamReader create
    (
      final InputStream in,
      final Actions.Action1<String> output
    )
    {
      final OutputStreamReader result = new OutputStreamReader(in, output);
      result.start();
      return result;
    }

    private OutputStreamReader
    (
      final InputStream in,
      final Actions.Action1<String> output
    )
    {
      super(in);
      _output = output;
    }

    @Override
    protected void processException(Exception ex)
    {
      // do nothing
    }

    @Override
    protected void processLine(String line)
    {
      _output.run(line);
    }
  }
  
  /**
   * ShellOutput for a process that never started, through cancellation or a setup failure; it
   * carries the cause.
   */
  private static class ShellOutputException implements ShellOutput
  {
    private final Throwable _exception;
    
    public ShellOutputException(final Throwable exception)
    {
      _exception = exception;
    }

    @Override
    @Nullable
    public Throwable exception()
    {
      return _exception;
    }

    @Override
    public String toString()
    {
      return Ensure.notNull(_exception.toString());
    }

    @Override
    public Observable<ShellUpdate> updates()
    {
      // Subscribers receive the stored cause as an error.
      return Observable.error(_exception);
    }
    
    @Override
    public ShellResult waitForCompletion()
    {
      // Returns the shared empty result, whose exit code is -1.
      return ShellResultEmpty.instance;
    }

    @Override
    public int waitForCompletion(final ShellOutputListener subject)
    {
      // Returns -1 without calling the listener.
      return -1;
    }
    
    @Override
    public boolean wasException()
    {
      return true;
    }
  }
  
  /**
   * ShellOutput for a started process. The closer is the cancel-token registration, and each wait
   * path closes it once the process ends or the wait fails.
   */
  static class ShellOutputImpl implements ShellOutput
  {
    private final Disposable _closer;
    private final Process _process;

    public ShellOutputImpl(final Disposable closer, final Process process)
    {
      _closer = closer;
      _process = process;
    }
    
    @Override
    @Nullable
    public Throwable exception()
    {
      return null;
    }

    @Override
    public Observable<ShellUpdate> updates()
    {
      throw ProgramError.notImplementedYet();
    }
    
    @Override
    public ShellResult waitForCompletion()
    {
      try
      {
        // Both readers start before waitFor so the process's output pipes are drained while it
        // runs; without this, a process writing more than the pipe buffer could block and never
        // exit.
        final CollectingStreamReader stdout = 
          CollectingStreamReader.create(Ensure.notNull(_process.getInputStream()));

        final CollectingStreamReader stderr = 
            CollectingStreamReader.create(Ensure.notNull(_process.getErrorStream()));

        final int exitCode = _process.waitFor();
        // The process has ended, so cancellation no longer needs to destroy it.
        _closer.close();
        
        // Each reader gets up to 5 seconds to reach end of stream; the text returned is whatever
        // was collected by then.
        stdout.join(5000);
        stderr.join(5000);

        stdout.close();
        stderr.close();
        
        return
          new ShellResultImpl
          (
            exitCode, 
            stdout.output(),
            stderr.output()
          );
      }
      catch(Exception ex)
      {
        // Any failure here, including an interrupt while waiting, yields the empty result with
        // exit code -1 and empty output.
        _closer.close();
        return ShellResultEmpty.instance;
      }
    }
    
    @Override
    public int waitForCompletion(final ShellOutputListener handler)
    {
      // Each stream gets its own reader thread, started immediately, with the handler wrapped in a
      // forwarder for that stream.
      final OutputStreamReader stdout = 
        OutputStreamReader.create
        (
          Ensure.notNull(_process.getInputStream()),
          new StandardOutputForwarder(handler)
        );

      final OutputStreamReader stderr = 
        OutputStreamReader.create
        (
          Ensure.notNull(_process.getErrorStream()),
          new StandardErrorForwarder(handler)
        );

      try
      {
        final int exitCode = _process.waitFor();
        stderr.join(5000);
        stdout.join(5000);

        stderr.close();
        stdout.close();
        // onTerminate is called only after both readers have been joined, up to 5 seconds each,
        // and closed.
        handler.onTerminate(exitCode);
        _closer.close();
        return exitCode;
      }
      catch(InterruptedException ex)
      {
        // On interrupt the streams and the cancel registration are released before the exception
        // is rethrown as ProgramError; onTerminate is not called.
        stderr.close();
        stdout.close();
        _closer.close();
        throw ProgramError.insteadOf(ex);
      }
    }

    @Override
    public boolean wasException()
    {
      return false;
    }
  }
  
  /**
   * Shared result for a process that produced no outcome: exit code -1 and empty output.
   */
  private static class ShellResultEmpty implements ShellResult
  {
    public final static ShellResult instance = new ShellResultEmpty();

    @Override
    public int exitCode()
    {
      return -1;
    }

    @Override
    public String standardError()
    {
      return "";
    }

    @Override
    public String standardOutput()
    {
      return "";
    }
  }

  private static class ShellResultImpl implements ShellResult
  {

    public int _exitCode;
    public String _standardError;
    public String _standardOutput;

    public ShellResultImpl
    (
      final int exitCode,
      final String standardOutput,
      final String standardError
    )
    {
      _exitCode = exitCode;
      _standardOutput = standardOutput;
      _standardError = standardError;
    }

    @Override
    public int exitCode()
    {
      return _exitCode;
    }

    @Override
    public String standardError()
    {
      return _standardError;
    }

    @Override
    public String standardOutput()
    {
      return _standardOutput;
    }
  }
  
  /**
   * Thread that reads a stream line by line until end of stream and hands each line to
   * processLine. Any read failure goes to processException, and the reader is closed at the end.
   */
  private abstract static class StreamReader extends Thread
  {
    private final InputStream in;

    public StreamReader(final InputStream in)
    {
      this.in = in;
    }

    /**
     * Closes the underlying stream from the caller's thread; failures are rethrown as
     * ProgramError.
     */
    public void close()
    {
      try
      {
        in.close();
      }
      catch(Exception ex)
      {
        throw ProgramError.insteadOf(ex);
      }
    }

    protected abstract void processException(Exception ex); 

    protected abstract void processLine(String line);

    @Override public void run()
    {
      BufferedReader br = null;
      
      try
      {
        br = new BufferedReader(new InputStreamReader(in));
        String line = null;

        while ( (line = br.readLine()) != null )
          processLine(line);
      }
      catch(Exception e)
      {
        processException(e);
      }
      finally
      {
        try
        {
          Ensure.notNull(br).close();
        }
        catch (IOException theException)
        {
          processException(theException);
        }
      }
    }
  }
  
  public static class Tests extends TestBase
  {
    @Test
    public void runBatchFile42()
    {
      if ( !Habitat.isWindows() )
        return;
      
      // exit /B 42 checks that the exit code passes back through the cmd.exe wrapper.
      final Filename file = tempDir().write("hello.bat", "exit /B 42\r\n");
      file.makeExecutable();
      final ShellOutput output = execute(CancelToken.create(), file.fullPath());
      assertEquals(42, output.waitForCompletion().exitCode());
    }

    @Test
    public void runBatchFileZero()
    {
      if ( !Habitat.isWindows() )
        return;
      
      final Filename file = tempDir().write("hello.cmd", "exit /B 0\r\n");
      final ShellOutput output = execute(CancelToken.create(), file.fullPath());
      assertEquals(0, output.waitForCompletion().exitCode());
    }

    @Ignore("for local fun")
    @Test
    public void testLocal()
    {
      final ShellOutput output = Shell.execute(CancelToken.create(), "D:\\Temp\\ConsoleApplication1.exe");
      final ShellResult result = output.waitForCompletion();
      
      System.out.println("Exit code is " + result.exitCode());
      System.out.println("Standard Output");
      System.out.println(result.standardOutput());
      System.out.println("Standard Error");
      System.out.println(result.standardError());
    }

    @Test
    public void testunixScript()
    {
      if ( Habitat.isWindows() )
        return;

      // The script is written without execute permission; execute marks it executable before
      // running it.
      final Filename file = tempDir().write("hello", "echo falafel");
      final ShellOutput output = execute(CancelToken.create(), file.fullPath());
      final String text = output.waitForCompletion().standardOutput();
      System.out.println("the result was '" + text + "'");
      assertEquals("falafel", text);
    }
  }
  
  /**
   * Setup errors, including an empty command list or a failed start, are caught and returned as
   * ShellOutputException.
   */
  public static ShellOutput execute(final CancelToken cancel, final List<String> commands)
  {
    try
    {
      List<String> actualCommands = commands;
      
      // On Windows, [x.bat, a] becomes [C:\windows\system32\cmd.exe, /C, x.bat, a] in a copy of
      // the caller's list. The extension check is case-sensitive, so HELLO.BAT is not wrapped.
      if ( Habitat.isWindows() && (commands.get(0).endsWith(".bat") || commands.get(0).endsWith(".cmd")) )
      {
        final List<String> newList = new ArrayList<>(commands);
        newList.add(0, "C:\\windows\\system32\\cmd.exe");
        newList.add(1, "/C");
        actualCommands = newList;
      }
      else
      {
        // Any other first command is treated as a file path and marked executable before the
        // start, which lets freshly written scripts run.
        final Filename first = Filename.from(Ensure.notNull(commands.get(0)));
        first.makeExecutable();
      }
      
      final ProcessBuilder pb = new ProcessBuilder(actualCommands);

      // Cancellation is checked once, before the start; with a token already cancelled, no process
      // is started and an error output is returned.
      if ( cancel.isCancelled() )
        return new ShellOutputException(SimpleError.withMessage("cancelled"));

      final Process process = Ensure.notNull(pb.start());
      
      // Cancelling after the start destroys the process; the returned disposable unregisters this
      // callback and is closed by the wait methods.
      final Disposable closer = 
        cancel
          .onCancel(
            new Actions.Action()
            {
              @Override public void run()
              {
                process.destroy();
              }
            });
      
      return new ShellOutputImpl(closer, process);
    }
    catch(Exception ex)
    {
      return new ShellOutputException(ex);
    }
  }
  
  public static ShellOutput execute(final CancelToken cancel, final String... commands)
  {
    return execute(cancel, Ensure.notNull(Arrays.asList(commands)));
  }
}
