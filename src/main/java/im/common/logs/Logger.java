/*
 * Logs information and errors, each as a plain message, a format with arguments, or with a
 * throwable.
 */
package im.common.logs;

public interface Logger
{
  void info(String message);

  void info(String format, Object... args);

  void error(String message);

  void error(String format, Object... args);

  void error(Throwable error, String message);

  void error(Throwable error, String format, Object... args);
}
