/*
 * The exit code and the full standard output and error of a command.
 */
package im.common.process;

public interface ShellResult
{
  int exitCode();

  String standardOutput();

  String standardError();
}
