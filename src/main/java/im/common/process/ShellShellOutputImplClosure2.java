package im.common.process;

import im.common.functions.Actions;

/**
 * Passes a line of standard error on to the listener.
 */
class ShellShellOutputImplClosure2 implements Actions.Action1<String>
{
  private final ShellOutputListener _listener;

  ShellShellOutputImplClosure2(final Shell.ShellOutputImpl output, final ShellOutputListener listener)
  {
    _listener = listener;
  }

  @Override
  public void run(final String line)
  {
    _listener.onStderr(line);
  }
}
