/*
 * Static helpers for J2ME Generic Connection Framework calls that never throw: every exception
 * becomes a log line and a sentinel result, -1 from closing and null from opening a stream, so
 * callers must check what comes back.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class ConnectionHandler 
{
	public static int closeConnection(Connection conn)
	{
		int ret = 0;
		try
		{
			if (conn != null)
				conn.close();
				
		}catch(IOException e)
		{
			Log.log("[ConnectionHandler] [close]" + e);
			ret = -1;
		}catch(Exception e)
		{
			Log.log("[ConnectionHandler] [close]" + e);
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Returns null on any failure, including a null inputConn, whose NullPointerException is
	 * caught by the Exception branch.
	 */
	public static  InputStream openInputStream(InputConnection inputConn)
	{
		InputStream inputStream = null;
		try
		{
			inputStream = inputConn.openInputStream();					
		}catch(IOException e)
		{
			Log.log("[ConnectionHandler] [getInputStream]" + e);
		}catch(Exception e)
		{
			Log.log("[ConnectionHandler] [getInputStream]" + e);
		}
		return inputStream;
	}
	
	/**
	 * Same contract as openInputStream: null when the stream cannot be opened.
	 */
	public static  OutputStream openOutputStream(OutputConnection outputConn)
	{
		OutputStream outputStream = null;
		try
		{
			outputStream = outputConn.openOutputStream();					
		}catch(IOException e)
		{
			Log.log("[ConnectionHandler] [getOutputStream]" + e);
		}catch(Exception e)
		{
			Log.log("[ConnectionHandler] [getOutputStream]" + e);
		}
		return outputStream;
	}
	
}
