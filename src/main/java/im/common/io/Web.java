/*
 * Fetches a URL's body synchronously through HttpURLConnection and decodes it as UTF-8.
 */
package im.common.io;

import im.common.ProgramError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Web
{
	/**
	 * The body at the url, exactly as sent; throws a ProgramError on an HTTP error status.
	 */
	public static String readUrlSync(URL url)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			int status = connection.getResponseCode();
			// For a status of 400 or more the body comes from the error stream. That stream can be
			// null, so the thrown message may carry an empty body.
			InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String body = "";
			if(stream != null)
			{
				try(InputStream in = stream)
				{
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			if(status >= 400)
				throw ProgramError.withMessage("%s answered %d: %s", url, status, body);
			return body;
		}
		catch(IOException ex)
		{
			// Connection and read failures also surface as ProgramError; the HTTP-status error
			// above is not an IOException and passes through.
			throw ProgramError.insteadOf(ex);
		}
	}

	private Web()
	{
	}
}
