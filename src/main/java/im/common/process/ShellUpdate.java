package im.common.process;

/**
 * One piece of a running command's output, as ShellOutput.updates() would give it.
 */
public interface ShellUpdate
{
}
