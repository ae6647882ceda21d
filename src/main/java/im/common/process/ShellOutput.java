package im.common.process;

import im.common.rx.Observable;

import javax.annotation.Nullable;

/**
 * The output of a command that Shell started.
 */
public interface ShellOutput
{
  @Nullable
  Throwable exception();

  Observable<ShellUpdate> updates();

  /**
   * Blocks until the command ends, then gives its exit code and both outputs.
   */
  ShellResult waitForCompletion();

  /**
   * Passes each line to the listener as it comes; returns the exit code.
   */
  int waitForCompletion(ShellOutputListener listener);

  boolean wasException();
}
