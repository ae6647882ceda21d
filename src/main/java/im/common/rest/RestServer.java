/*
 * Starts an HTTP server on the given port at construction and maps each added path to a
 * RestHandler. Requests run on ThreadPool, and each one is wrapped in a RestConnection. Any
 * throwable from the handler is logged and, if nothing was sent yet, answered with 500 and the
 * exception's message. The exchange is closed afterwards in every case.
 */
package im.common.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import im.common.Disposable;
import im.common.ProgramError;
import im.common.ThreadPool;
import im.common.logs.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * An HTTP server on all interfaces that hands each request to the handler added for the longest matching path.
 */
public class RestServer implements Disposable
{
	private final HttpServer _server;

	public static RestServer onPort(int port)
	{
		return new RestServer(port);
	}

	private RestServer(int port)
	{
		try
		{
			// Port 0 lets the system choose a free port; url() reads the port actually bound back
			// from the server's address.
			_server = HttpServer.create(new InetSocketAddress(port), 0);
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}

		_server.setExecutor(new Executor()
		{
			@Override
			public void execute(Runnable request)
			{
				ThreadPool.run(request);
			}
		});
		// The server is live before any path is added, so handlers added later take effect on a
		// running server.
		_server.start();
	}

	public void add(String path, final RestHandler handler)
	{
		_server.createContext(path, new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange)
			{
				serve(exchange, handler);
			}
		});
	}

	private static void serve(HttpExchange exchange, RestHandler handler)
	{
		RestConnection connection = new RestConnection(exchange);
		try
		{
			handler.handle(connection);
		}
		catch(Throwable ex)
		{
			Log.error(ex, "Failed to answer %s", connection.url());
			if(!connection.wasAnswered())
				connection.send(500, "text/plain; charset=utf-8", String.valueOf(ex.getMessage()));
		}
		finally
		{
			exchange.close();
		}
	}

	public URL url(String path)
	{
		try
		{
			// Always names localhost, whatever interface the server is bound on.
			return URI.create("http://localhost:" + _server.getAddress().getPort() + path).toURL();
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}

	@Override
	public void close()
	{
		_server.stop(0);
	}
}
