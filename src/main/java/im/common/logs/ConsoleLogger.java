package im.common.logs;

import im.common.Ensure;

/**
 * Logs to standard output and standard error.
 */
public class ConsoleLogger extends PrintStreamLogger
{
  public static final ConsoleLogger instance = new ConsoleLogger();

  private ConsoleLogger()
  {
    // The streams are taken once, so a later System.setOut has no effect here.
    super(Ensure.notNull(System.out), Ensure.notNull(System.err));
  }
}
