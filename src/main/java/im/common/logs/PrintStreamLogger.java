/*
 * Writes each log line as a timestamp, a level tag and the message. Information lines go to one
 * stream and errors to another. Every public method funnels into one synchronized write, which
 * first calls checkStreams so a subclass can swap streams, then picks the stream. The formatted
 * variants build the message with String.format, and the throwable variants append a newline and
 * the stack trace.
 */
package im.common.logs;

import im.common.ThrowableEx;
import im.common.time.Clock;

import java.io.PrintStream;

/**
 * A Logger that writes information to one stream and errors to another.
 */
public class PrintStreamLogger implements Logger
{
  private PrintStream _out;
  private PrintStream _err;

  public PrintStreamLogger(final PrintStream out, final PrintStream err)
  {
    _out = out;
    _err = err;
  }

  public synchronized void setStreams(final PrintStream out, final PrintStream err)
  {
    _out = out;
    _err = err;
  }

  /**
   * Called before each write; a subclass may change the streams here.
   */
  protected void checkStreams()
  {
    // nothing to check by default
  }

  /**
   * Synchronized on the same lock as setStreams, so a line never goes to a stream pair that is
   * being replaced halfway.
   */
  private synchronized void write(final boolean error, final String message)
  {
    checkStreams();
    (error ? _err : _out).println(Clock.now().toStringSortable() + (error ? " ERROR " : " INFO  ") + message);
  }

  @Override
  public void info(final String message)
  {
    write(false, message);
  }

  @Override
  public void info(final String format, final Object... args)
  {
    write(false, String.format(format, args));
  }

  @Override
  public void error(final String message)
  {
    write(true, message);
  }

  @Override
  public void error(final String format, final Object... args)
  {
    write(true, String.format(format, args));
  }

  @Override
  public void error(final Throwable error, final String message)
  {
    write(true, message + "\n" + ThrowableEx.stackTrace(error));
  }

  @Override
  public void error(final Throwable error, final String format, final Object... args)
  {
    error(error, String.format(format, args));
  }
}
