package im.common.process;

import im.common.functions.Actions;

/**
 * Passes a line of standard error on to the listener.
 */
class StandardErrorForwarder implements Actions.Action1<String>
{
  private final ShellOutputListener _listener;

  StandardErrorForwarder(final ShellOutputListener listener)
  {
    _listener = listener;
  }

  /**
   * Turns a standard error line callback into the listener's onStderr.
   */
  @Override
  public void run(final String line)
  {
    _listener.onStderr(line);
  }
}
