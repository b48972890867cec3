package com.belbeno.windows.exception;

/**
 * The one checked exception of the library, so a caller handles every failed job in one place.
 */
public class WindowsServiceControlException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WindowsServiceControlException(String message)
    {
        super(message);
    }

    public WindowsServiceControlException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
