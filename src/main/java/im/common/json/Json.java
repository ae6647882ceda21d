package im.common.json;

import com.google.gson.Gson;

import im.common.Ensure;

import javax.annotation.Nullable;

public class Json
{
	private static final Gson _gson = new Gson();

	/**
	 * The object's fields, private ones included, as Json.
	 */
	public static String encode(@Nullable Object value)
	{
		// Gson writes null as the text "null", so there is always a result.
		return Ensure.notNull(_gson.toJson(value));
	}

	private Json()
	{
	}
}
