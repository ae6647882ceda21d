package im.common.rest;

/**
 * Handlers may throw. RestServer then logs the error and answers 500 if nothing was sent yet.
 */
public interface RestHandler
{
	/**
	 * Answers the request, through one of the connection's send methods.
	 */
	RestResult handle(RestConnection connection);
}
