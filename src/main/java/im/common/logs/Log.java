/*
 * Static entry point that forwards error and info calls to one process-wide logger, and keeps a
 * map of per-category loggers. The default logger starts on the console and can be redirected to a
 * timestamped file directory. Under a debugger, both directory methods use the console instead.
 */
package im.common.logs;

import im.common.Habitat;
import im.common.ThrowableEx;
import im.common.collections.MapEx;
import im.common.io.Filename;
import im.common.testing.TemporaryDirectory;

import java.util.HashMap;
import java.util.Map;

/**
 * The default log to use.  Writes to the ConsoleLogger unless redirected.
 *
 */
public final class Log
{
  private static Logger _logger = ConsoleLogger.instance;
  /**
   * Per-category loggers keyed by name; registering a category again replaces its earlier logger.
   */
  private static final Map<String, Logger> _categoryLogger = new HashMap<>();
  
  public static void error(final String message) 
  { 
    _logger.error(message); 
  }
  
  public static void error(final String format, final Object... args) 
  {
    _logger.error(format, args); 
  }
  
  public static void error(final Throwable error, final String message) 
  { 
    _logger.error(error, message); 
  }
  
  public static void error(final Throwable error, final String format, final Object... args) 
  {
    _logger.error(error, format, args); 
  }
  
  public static void info(final String message) 
  { 
    _logger.info(message); 
  }
  
  public static void info(final String format, final Object... args) 
  {
    _logger.info(format, args); 
  }
  
  public static Logger loggerFor(final String category)
  {
    // Categories with no logger of their own get the default logger as it stands at call time, so
    // a later redirect does not change loggers already handed out.
    return MapEx.getDefault(_categoryLogger, category, _logger);
  }
  
  /**
   * Never, ever throw an error when attempting to log the stack trace.
   */
  public static void stackTrace(final Throwable theError)
  {
    try
    {
      // Any failure, whether in building the trace text or inside the logger, is swallowed.
      error(ThrowableEx.stackTrace(theError));
    }
    catch (Throwable ex)
    {
      // do nothing
    }
  }

  public static void toConsole()
  {
    _logger = ConsoleLogger.instance;
  }

  public static void toConsole(final String category)
  {
    _categoryLogger.put(category, ConsoleLogger.instance);
  }

  public static void toDirectory(final Filename directory)
  {
    if ( Habitat.isUnderDebugger() )
      toConsole();
    else
      _logger = FileLogger.create(directory);
  }

  public static void toDirectory(final String category, final Filename directory)
  {
    if ( Habitat.isUnderDebugger() )
      toConsole(category);
    else
      _categoryLogger.put(category, FileLogger.create(directory, category));
  }

  public static void toTempDirectory()
  {
    toDirectory(TemporaryDirectory.createButKeepAround().path());
  }

  private Log()
  {
    // static members only
  }
}
