package im.common.io;

import im.common.ProgramError;

import java.io.IOException;
import java.net.ServerSocket;

public class Sockets
{
	/**
	 * A port that nothing listens on at the moment.
	 */
	public static int freePort()
	{
		try(ServerSocket socket = new ServerSocket(0))
		{
			// The port is free only now: the socket closes on return, and anything may take it
			// before the caller binds it.
			return socket.getLocalPort();
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}

	private Sockets()
	{
	}
}
