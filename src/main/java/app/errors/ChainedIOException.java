/*
 * An IOException that sets its message first and then attaches any cause through initCause, so
 * getCause returns that cause.
 */
package app.errors;

import java.io.IOException;

public class ChainedIOException extends IOException
{
	private static final long serialVersionUID = 1L;

	public ChainedIOException(String message)
	{
		super(message);
	}

	public ChainedIOException(String message, Throwable cause)
	{
		super(message);
		initCause(cause);
	}

	public ChainedIOException(Throwable cause)
	{
		// The message is copied from the cause, so a null cause throws NullPointerException.
		super(cause.getMessage());
		initCause(cause);
	}
}
