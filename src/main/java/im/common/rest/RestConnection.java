/*
 * Wraps one HTTP exchange: it exposes the parsed URL, reads the request body once as UTF-8 text,
 * and writes the response. Every send marks the connection as answered. After a handler throws,
 * RestServer checks that mark to decide whether a 500 can still be sent. I/O failures become
 * ProgramError.
 */
package im.common.rest;

import com.sun.net.httpserver.HttpExchange;

import im.common.ProgramError;
import im.common.Result;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

/**
 * One request, and the means to answer it.
 */
public class RestConnection
{
	/**
	 * Set before the send is tried, so a send that fails partway still counts as answered and no
	 * second response is attempted.
	 */
	private boolean _answered;
	private final HttpExchange _exchange;
	@Nullable
	private String _post;
	private final RestUrl _url;

	RestConnection(HttpExchange exchange)
	{
		_exchange = exchange;
		_url = new RestUrl(exchange.getRequestURI());
	}

	public RestUrl url()
	{
		return _url;
	}

	/**
	 * The body of the request.
	 */
	public String post()
	{
		try
		{
			// The body stream is consumed by reading, so the text is cached and later calls get
			// the same string.
			if(_post == null)
				_post = new String(_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			return _post;
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}

	/**
	 * 200 on success, 400 with the error message on failure.
	 */
	public RestResult sendResult(Result result)
	{
		return result.wasSuccessful()
			? send(200, "text/plain; charset=utf-8", "success")
			: send(400, "text/plain; charset=utf-8", result.errorMessage());
	}

	public RestResult send(int status, String contentType, String body)
	{
		return send(status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	public RestResult send(int status, String contentType, byte[] body)
	{
		_answered = true;
		try
		{
			_exchange.getResponseHeaders().set("Content-Type", contentType);
			// For HttpExchange, -1 means no body follows while 0 would mean chunked. So an empty
			// body uses -1 and never opens the response stream.
			_exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if(body.length > 0)
			{
				try(OutputStream out = _exchange.getResponseBody())
				{
					out.write(body);
				}
			}
			return RestResult.sent;
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}

	boolean wasAnswered()
	{
		return _answered;
	}
}
