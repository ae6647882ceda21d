package im.common.process;

import im.common.functions.Actions;

/**
 * Passes a line of standard output on to the listener.
 */
class StandardOutputForwarder implements Actions.Action1<String>
{
  private final ShellOutputListener _listener;

  StandardOutputForwarder(final ShellOutputListener listener)
  {
    _listener = listener;
  }

  /**
   * Turns a standard output line callback into the listener's onStdout.
   */
  @Override
  public void run(final String line)
  {
    _listener.onStdout(line);
  }
}
