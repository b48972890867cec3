package com.belbeno.windows.util;

import com.belbeno.log.ILogSink;
import com.belbeno.windows.enums.ServiceStatusType;
import com.belbeno.windows.exception.WindowsServiceControlException;

public final class SCMUtils
{
    public static final long MS_LOG_LEVEL = 524288L;

    private SCMUtils()
    {
    }

    /**
     * A stop-pending service counts as stopped: StartService waits it out rather than giving up,
     * and StopService sends no second stop.
     */
    public static boolean isServiceStopped(ServiceStatusType state)
    {
        return state == ServiceStatusType.SERVICE_STOPPED || state == ServiceStatusType.SERVICE_STOP_PENDING;
    }

    /**
     * Logs before throwing, so the failure is on record even when the caller swallows it.
     */
    public static void throwWindowsServiceException(ILogSink logSink, String message, String className,
            Exception cause) throws WindowsServiceControlException
    {
        logSink.log(MS_LOG_LEVEL, className, message + " " + cause.getMessage());
        throw new WindowsServiceControlException(message, cause);
    }
}
