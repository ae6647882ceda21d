package im.common.rest;

/**
 * The proof that a request has been answered.
 */
public final class RestResult
{
	/**
	 * Only this package can reach it, so a handler gets one only by calling a send method.
	 */
	static final RestResult sent = new RestResult();

	private RestResult()
	{
	}
}
