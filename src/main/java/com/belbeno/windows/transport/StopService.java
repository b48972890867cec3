/*
 * Stops a remote Windows service when its queried status does not count as stopped. It opens a
 * handle for the stop control, while the initial status comes from QueryServiceStatus.execute,
 * which opens its own handle. When a stop is sent, its result code is checked through SCMUtils.
 */
package com.belbeno.windows.transport;

import com.belbeno.log.ILogSink;
import com.belbeno.windows.enums.ServiceControl;
import com.belbeno.windows.exception.WindowsServiceControlException;
import com.belbeno.windows.handles.OpenService;
import com.belbeno.windows.messages.ControlServiceMessage;
import com.belbeno.windows.ndr.ServiceStatus;
import com.belbeno.windows.util.SCMUtils;
import com.belbeno.windows.wmi.AssetConnection;
import com.belbeno.windows.wmi.WindowsService;

import java.io.IOException;

import jcifs.dcerpc.DcerpcHandle;
import jcifs.dcerpc.rpc;
import jcifs.smb.SmbException;

public class StopService
{

    /**
     * Sends a stop control only when the service is not already stopped. The returned status comes
     * from the control reply, or from the status query when no stop is sent, and may still be
     * stop-pending, so callers needing SERVICE_STOPPED must poll.
     */
    public ServiceStatus execute(AssetConnection assetConnection, WindowsService windowsService, ILogSink logSink)
            throws WindowsServiceControlException
    {
        logSink.log(
                SCMUtils.MS_LOG_LEVEL,
                "[" + assetConnection.getWindowsAsset().getIpAddress() + "] Stopping Windows service "
                        + windowsService.getServiceName());

        // The pipe is fetched once and is used only for the stop control.
        DcerpcHandle connectionPipe = assetConnection.getAssetPipe();
        OpenService openService = new OpenService();
        rpc.policy_handle serviceHandle = openService.getHandle(assetConnection, windowsService, logSink);
        QueryServiceStatus queryServiceStatus = new QueryServiceStatus();
        ServiceStatus status = queryServiceStatus.execute(assetConnection, windowsService, logSink);
        // Built before the check. On the already-stopped path it is never sent and holds no server
        // reply, so the queried status is returned instead.
        ControlServiceMessage stopServiceRpc = new ControlServiceMessage(serviceHandle, ServiceControl.STOP);
        // The same isServiceStopped test also picks the return value at the end, and status is not
        // reassigned in between, so both decisions agree.
        if (!SCMUtils.isServiceStopped(status.getCurrentState()))
        {
            try
            {
                connectionPipe.sendrecv(stopServiceRpc);
            }
            catch (IOException exception)
            {
                SCMUtils.throwWindowsServiceException(logSink,
                        "[" + assetConnection.getWindowsAsset().getIpAddress()
                                + "] Problem when attempting to stop the Windows service.", getClass().getName(),
                        exception);
            }
            // Zero means the server accepted the stop; other values are wrapped as a Windows error
            // code.
            int resultValue = stopServiceRpc.getResultCode();
            if (resultValue != 0)
            {
                SCMUtils.throwWindowsServiceException(logSink,
                        "[" + assetConnection.getWindowsAsset().getIpAddress()
                                + "] Problem stopping the Windows service.", getClass().getName(), new SmbException(
                                resultValue, true));
            }
        }
        else
        {
            logSink.log(
                    SCMUtils.MS_LOG_LEVEL,
                    getClass().getName(),
                    "[" + assetConnection.getWindowsAsset().getIpAddress() + "] " + windowsService.getServiceName()
                            + " Windows service is not currently running.");
        }
        // Logged on both paths, whether the stop was accepted or nothing was sent, even though the
        // service may still be stopping.
        logSink.log(
                SCMUtils.MS_LOG_LEVEL,
                getClass().getName(),
                "[" + assetConnection.getWindowsAsset().getIpAddress() + "] Windows service "
                        + windowsService.getServiceName() + " stopped.");
        return SCMUtils.isServiceStopped(status.getCurrentState()) ? status : stopServiceRpc.getServiceStatus();
    }
}
