/*
 * Reads parts of a request URI: the decoded path, its last segment, and query parameters by name.
 */
package im.common.rest;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

public class RestUrl
{
	private final URI _uri;

	RestUrl(URI uri)
	{
		_uri = uri;
	}

	/**
	 * The decoded path, e.g. "/viewer.html".
	 */
	public String path()
	{
		return decode(_uri.getRawPath());
	}

	/**
	 * The last part of the path, e.g. "17" for /cancel/17.
	 */
	public String filename()
	{
		String path = _uri.getRawPath();
		return decode(path.substring(path.lastIndexOf('/') + 1));
	}

	@Nullable
	public String parameter(String name)
	{
		String query = _uri.getRawQuery();
		if(query == null)
			return null;
		for(String pair : query.split("&"))
		{
			int equals = pair.indexOf('=');
			String key = equals < 0 ? pair : pair.substring(0, equals);
			// Keys and values are form-decoded, so a plus in the query means a space. A key with
			// no '=' yields an empty string, and the first matching pair wins.
			if(URLDecoder.decode(key, StandardCharsets.UTF_8).equals(name))
				return equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
		}
		return null;
	}

	private static String decode(String part)
	{
		// URLDecoder would turn a literal plus in the raw path into a space. Escaping it to %2B
		// first keeps it a plus, so /a+b decodes to /a+b.
		return URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	@Override
	public String toString()
	{
		return _uri.toString();
	}
}
