/*
 * Writes log output to a timestamped file in a given directory and moves to a fresh file once the
 * current one grows past a size limit. The static create methods fill in defaults, make sure the
 * directory exists, and build a function that opens a new, uniquely named file in append mode. The
 * logger starts on a discarding stream, and changeStreams then opens the first real file.
 * checkStreams compares the open file channel's size with the limit and calls changeStreams again
 * to roll over.
 */
package im.common.logs;

import im.common.Ensure;
import im.common.Habitat;
import im.common.ProgramError;
import im.common.Unique;
import im.common.functions.Functions;
import im.common.io.Filename;
import im.common.testing.TemporaryDirectory;
import im.common.testing.TestBase;
import im.common.time.Clock;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.channels.FileChannel;

import javax.annotation.Nullable;

import org.apache.commons.io.output.NullOutputStream;
import org.junit.Test;

/**
 * A FileLogger is a Logger that writes its output to a file under a 
 * specified directory.
 * 
 * The FileLogger adds ".date" to the requested file stem, where 
 * "date" is a sortable timestamp string, and a counter suffix if
 * that name is already taken.
 * 
 * The FileLogger rolls to a new file when the current one gets too big.
 * By default, this limit is set to 10MB.
 */
public class FileLogger extends PrintStreamLogger
{
  /**
   * Byte size past which a log file is rolled. It is public and mutable, but it is read only at
   * create time, so a change affects only loggers created afterwards through the overloads that
   * use it.
   */
  public static long defaultRollThreshold = 10_000_000;
  
  /**
   * Discarding stream handed to the base class before the first file is opened; one instance is
   * shared by every logger.
   */
  private static PrintStream dummy = new PrintStream(NullOutputStream.NULL_OUTPUT_STREAM);
  
  public static FileLogger create(final Filename directory)
  {
    return FileLogger.create(directory, Habitat.applicationName(), defaultRollThreshold);
  }
  
  public static FileLogger create(final Filename directory, long rollThreshold)
  {
    return FileLogger.create(directory, Habitat.applicationName(), rollThreshold);
  }

  public static FileLogger create(final Filename directory, final String logFileStem)
  {
    return FileLogger.create(directory, logFileStem, defaultRollThreshold);
  }

  /**
   * Each run of the opener below computes a new filename, so every roll lands in a new file rather
   * than reopening the old one.
   */
  public static FileLogger create(final Filename directory, final String logFileStem, long rollThreshold)
  {
    directory.ensureDirectory();

    final Functions.Func<FileOutputStream> streamOpener = new Functions.Func<FileOutputStream>()
    {
      @Override
      public FileOutputStream run()
      {
        try
        {
          // The true flag opens in append mode, so an existing file at that name is extended
          // rather than truncated.
          return new FileOutputStream(calculateFilename(directory, logFileStem).asFile(), true);
        }
        catch (FileNotFoundException theException)
        {
          throw ProgramError.insteadOf(theException);
        }
      }
    };
    
    final FileLogger result = new FileLogger(streamOpener, rollThreshold);
    // Must run before the logger is used; until then output goes to the discarding stream.
    result.changeStreams();
    return result;
  }

  private final Functions.Func<FileOutputStream> _streamOpener;
  /**
   * Channel of the current file, kept only to read its size for the roll check; null until
   * changeStreams first runs.
   */
  @Nullable private FileChannel _outputChannel;
  private final long _rollThreshold;
  
  private FileLogger(final Functions.Func<FileOutputStream> streamOpener, long rollThreshold)
  {
    super(dummy, dummy);
    _streamOpener = streamOpener;
    // Thresholds below 100,000 bytes are raised to that floor, so a requested 5,000 becomes
    // 100,000.
    _rollThreshold = Math.max(rollThreshold, 100000);
  }

  protected void changeStreams()
  {
    // Opens the next file. The channel and the PrintStream below both come from this one stream,
    // and the PrintStream autoflushes so written lines show up in the channel size.
    FileOutputStream out = Ensure.notNull(_streamOpener.run());
    _outputChannel = Ensure.notNull(out.getChannel());
    PrintStream stream = new PrintStream(out, true);
    this.setStreams(stream, stream);
  }

  @Override
  protected void checkStreams()
  {
    try
    {
      // The comparison is strictly greater, so a file rolls only after it exceeds the threshold;
      // at 10,000,000 the roll happens once the file reaches 10,000,001 bytes.
      if ( Ensure.notNull(_outputChannel).size() > _rollThreshold)
        changeStreams();
    }
    catch(Exception theException)
    {
      throw ProgramError.insteadOf(theException);
    }
  }

  /**
   * Tries stem.timestamp.log, then stem.timestamp_0001.log, _0002 and so on until it finds a name
   * that does not exist. The timestamp is read again on each try, so later tries may carry a
   * different time. After 10,000 taken names it appends a unique id instead and skips the
   * existence check.
   */
  private static Filename calculateFilename(final Filename directory, final String logFileStem)
  {
    // Assume that we can get a good filename in 10K tries
    for(int i=0; i < 10000; i++)
    {
      final Filename file = 
        directory
        .slash
        (
          logFileStem
          +
          "."
          +
          Clock.now().toStringSortableShort()
          +
          ( i > 0 ? String.format("_%04d.log", i) : ".log" )
        );
      
      if ( !file.exists() )
        return file;
    }
    
    return
      directory
      .slash
      (
        logFileStem
        +
        "."
        +
        Clock.now().toStringSortableShort()
        +
        Unique.id() 
        + 
        ".log"
      );
  }
  
  /**
   * Tests
   */
  public static class Tests extends TestBase
  {
    @Test
    public void testFileLogger()
    {
      try (final TemporaryDirectory dir = TemporaryDirectory.create())
      {
        final Filename name = dir.slash("theLog");
        // The temporary path is used as the log directory; create makes it, and the assertion
        // checks that it now exists.
        FileLogger logger = FileLogger.create(name);
        logger.info("green smelly things");
        assertTrue(name.exists());
      }
    }
  }

}
