/*
 * Starts a remote Windows service only when its status counts as stopped, and returns the status
 * seen afterwards. execute opens one handle, and the initial query, any wait, the start request
 * and the final query all reuse it. A stop-pending service is polled once a second until it leaves
 * that state or the interval limit is reached. It must then be SERVICE_STOPPED or an error is
 * raised. In any other state the service is left alone and its queried status is returned.
 */
package com.belbeno.windows.transport;

import com.belbeno.log.ILogSink;
import com.belbeno.windows.enums.ServiceStatusType;
import com.belbeno.windows.exception.WindowsServiceControlException;
import com.belbeno.windows.handles.OpenService;
import com.belbeno.windows.messages.StartServiceMessage;
import com.belbeno.windows.ndr.ServiceStatus;
import com.belbeno.windows.util.SCMUtils;
import com.belbeno.windows.wmi.AssetConnection;
import com.belbeno.windows.wmi.WindowsService;

import java.io.IOException;

import jcifs.dcerpc.rpc;
import jcifs.smb.SmbException;

public class StartService
{
    /**
     * Pause between stop-pending polls. With the default limit of 10 intervals, the wait lasts
     * about 10 × 1000 ms = 10 s plus query time.
     */
    private static final int MS_MILLIS_TO_SLEEP = 1000;
    private static final int MS_TOTAL_ALLOWED_INTERVALS = 10;

    public ServiceStatus execute(AssetConnection assetConnection, WindowsService windowsService, ILogSink logSink)
            throws WindowsServiceControlException
    {
        logSink.log(
                SCMUtils.MS_LOG_LEVEL,
                "[" + assetConnection.getWindowsAsset().getIpAddress() + "] Starting the Windows service "
                        + windowsService.getServiceName());
        String className = getClass().getName();
        OpenService openService = new OpenService();

        // Open a windows service handle and get the policy handle. This policy handle will then later be passed
        // as a parameter to the start service command.
        rpc.policy_handle serviceHandle = openService.getHandle(assetConnection, windowsService, logSink);
        return checkStatusOfServiceBeforeAttemptingStart(windowsService, assetConnection, serviceHandle, className,
                logSink);
    }

    protected ServiceStatus checkStatusOfServiceBeforeAttemptingStart(WindowsService windowsService,
            AssetConnection assetConnection, rpc.policy_handle serviceHandle, String className, ILogSink logSink)
            throws WindowsServiceControlException
    {

        // Query the status of the service.
        ServiceStatus status = new QueryServiceStatus().queryStatusOfService(assetConnection, serviceHandle, logSink);

        // Stop-pending is handled inside this branch, so the wait below runs only if
        // isServiceStopped accepts that state as stopped.
        if (SCMUtils.isServiceStopped(status.getCurrentState()))
        {
            if (status.getCurrentState() == ServiceStatusType.SERVICE_STOP_PENDING)
            {
                // The start request is built and sent only after this wait returns, which gives a
                // stopping service time to reach SERVICE_STOPPED.
                waitForStopPending(windowsService, logSink, className, assetConnection, serviceHandle, status);
            }
            // Attempt to start the service.
            StartServiceMessage startServiceRpc = new StartServiceMessage(serviceHandle);
            try
            {
                assetConnection.getAssetPipe().sendrecv(startServiceRpc);
            }
            catch (IOException exception)
            {
                SCMUtils.throwWindowsServiceException(
                        logSink,
                        "[" + assetConnection.getWindowsAsset().getIpAddress()
                                + "] Problem when attempting to start the Windows service", className, exception);
            }
            // A nonzero return value is reported here, before the success log line.
            checkResultValue(startServiceRpc, logSink, assetConnection);
            logSink.log(
                    SCMUtils.MS_LOG_LEVEL,
                    "[" + assetConnection.getWindowsAsset().getIpAddress() + "] Windows service "
                            + windowsService.getServiceName() + " started.");
            // Now let's query the status of the service after trying to start it.
            status = new QueryServiceStatus().queryStatusOfService(assetConnection, serviceHandle, logSink);
        }
        else
        {
            // No start is sent on this path; the status from the first query is returned
            // unchanged.
            logSink.log(
                    SCMUtils.MS_LOG_LEVEL,
                    getClass().getName(),
                    "[" + assetConnection.getWindowsAsset().getIpAddress() + "] Windows service "
                            + windowsService.getServiceName() + " has already been started.");
        }
        return status;
    }

    private void waitForStopPending(WindowsService windowsService, ILogSink logSink, String className,
            AssetConnection assetConnection, rpc.policy_handle serviceHandle, ServiceStatus status)
            throws WindowsServiceControlException
    {
        // The loop counts polls, not time: intervals rises only after a sleep and a completed
        // query.
        ServiceStatus updatedStatus = status;
        int intervals = 0;
        // Because the test is !=, a limit of zero skips the wait entirely. With the default of 10,
        // the loop ends after the tenth poll even if the service is still stop-pending.
        while ((updatedStatus.getCurrentState() == ServiceStatusType.SERVICE_STOP_PENDING)
                && (intervals != getTotalAllowedIntervals()))
        {
            try
            {
                Thread.sleep(MS_MILLIS_TO_SLEEP);
                updatedStatus = new QueryServiceStatus().queryStatusOfService(assetConnection, serviceHandle, logSink);
                intervals++;
            }
            catch (InterruptedException exception)
            {
                // An interruption during the sleep is reported as a service-control failure using
                // the exception's own message.
                SCMUtils.throwWindowsServiceException(logSink, exception.getMessage(), className, exception);
            }
        }
        // This runs whether the loop ended by a state change or by reaching the limit. Any state
        // other than SERVICE_STOPPED, including running again, is an error.
        checkIfServiceStoppedSuccessfully(windowsService.getServiceName(), updatedStatus, logSink, assetConnection);
    }

    protected void checkResultValue(StartServiceMessage startServiceRpc, ILogSink logSink,
            AssetConnection assetConnection) throws WindowsServiceControlException
    {
        // Zero means the start request was accepted; other values are wrapped as a Windows error
        // code.
        int resultValue = startServiceRpc.getReturnValue();
        if (resultValue != 0)
        {
            SCMUtils.throwWindowsServiceException(logSink, "[" + assetConnection.getWindowsAsset().getIpAddress()
                    + "] Error starting Windows service.", getClass().toString(), new SmbException(resultValue, true));
        }
    }

    protected void checkIfServiceStoppedSuccessfully(String serviceName, ServiceStatus status, ILogSink logSink,
            AssetConnection assetConnection) throws WindowsServiceControlException
    {
        if (status.getCurrentState() != ServiceStatusType.SERVICE_STOPPED)
        {
            SCMUtils.throwWindowsServiceException(logSink, "["
                    + assetConnection.getWindowsAsset().getIpAddress() + "] Problem while stopping the Windows service",
                    getClass().toString(), new WindowsServiceControlException("Windows service " + serviceName
                            + " still in stop pending after timeout."));
        }
    }

    /**
     * Protected so a subclass can change the poll limit and therefore how long the stop-pending
     * wait lasts.
     */
    protected int getTotalAllowedIntervals()
    {
        return MS_TOTAL_ALLOWED_INTERVALS;
    }
}
