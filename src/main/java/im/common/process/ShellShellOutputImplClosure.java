package im.common.process;

import im.common.functions.Actions;

/**
 * Passes a line of standard output on to the listener.
 */
class ShellShellOutputImplClosure implements Actions.Action1<String>
{
  private final ShellOutputListener _listener;

  ShellShellOutputImplClosure(final Shell.ShellOutputImpl output, final ShellOutputListener listener)
  {
    _listener = listener;
  }

  @Override
  public void run(final String line)
  {
    _listener.onStdout(line);
  }
}
