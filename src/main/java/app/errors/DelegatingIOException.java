/*
 * A ChainedIOException subtype whose constructors pass their arguments unchanged to the parent,
 * which sets the message and attaches any cause.
 */
package app.errors;

public class DelegatingIOException extends ChainedIOException
{
	private static final long serialVersionUID = 1L;

	public DelegatingIOException(String message)
	{
		super(message);
	}

	public DelegatingIOException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public DelegatingIOException(Throwable cause)
	{
		super(cause);
	}
}
