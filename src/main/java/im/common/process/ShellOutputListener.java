/*
 * Receives a command's output line by line, then its exit code.
 */
package im.common.process;

public interface ShellOutputListener
{
  void onStdout(String line);

  void onStderr(String line);

  void onTerminate(int exitCode);
}
