/*
 * Applies a prepared configuration change to one remote Windows service and returns the
 * configuration the server reports afterwards. It opens a service handle, stores it in the change
 * message and sends the message over the asset's DCE/RPC pipe. An I/O failure or a nonzero result
 * is passed to SCMUtils as a WindowsServiceControlException. The same handle is then reused for a
 * QueryServiceConfig round trip.
 */
package com.belbeno.windows.transport;

import com.belbeno.log.ILogSink;
import com.belbeno.windows.exception.WindowsServiceControlException;
import com.belbeno.windows.handles.OpenService;
import com.belbeno.windows.messages.ChangeServiceConfigMessage;
import com.belbeno.windows.messages.QueryServiceConfigMessage;
import com.belbeno.windows.ndr.ServiceConfig;
import com.belbeno.windows.util.SCMUtils;
import com.belbeno.windows.wmi.AssetConnection;
import com.belbeno.windows.wmi.WindowsService;

import java.io.IOException;

import jcifs.dcerpc.DcerpcHandle;
import jcifs.dcerpc.rpc;
import jcifs.smb.SmbException;

public class ChangeServiceConfig
{
    /**
     * Buffer size, in bytes, offered with the follow-up configuration query.
     */
    private static final int MS_OFFERED_SIZE = 800;

    public ServiceConfig execute(AssetConnection assetConnection, WindowsService windowsService,
            ChangeServiceConfigMessage newServiceConfig, ILogSink logSink) throws WindowsServiceControlException
    {
        logSink.log(
                SCMUtils.MS_LOG_LEVEL,
                "["
                        + assetConnection.getWindowsAsset().getIpAddress()
                        + "] Changing the Windows service configuration for "
                        + windowsService.getServiceName());
        DcerpcHandle connectionPipe = assetConnection.getAssetPipe();
        OpenService openService = new OpenService();
        rpc.policy_handle serviceHandle = openService.getHandle(assetConnection, windowsService, logSink);
        // The message must carry the handle before sendrecv, because the handle names the service
        // the change applies to.
        newServiceConfig.setServiceHandle(serviceHandle);
        try
        {
            connectionPipe.sendrecv(newServiceConfig);
        }
        catch (IOException e)
        {
            SCMUtils.throwWindowsServiceException(logSink,
                    "[" + assetConnection.getWindowsAsset().getIpAddress()
                            + "] Unable to configure the Windows service.", getClass().getName(), e);
        }
        // Zero means success; any other value is wrapped in an SmbException as a Windows error
        // code.
        int resultValue = newServiceConfig.getResultCode();
        if (resultValue != 0)
        {
            SCMUtils.throwWindowsServiceException(logSink,
                    "[" + assetConnection.getWindowsAsset().getIpAddress()
                            + "] Problem configuring the Windows service.", getClass().getName(), new SmbException(
                            resultValue, true));
        }
        logSink.log(SCMUtils.MS_LOG_LEVEL,
                "[" + assetConnection.getWindowsAsset().getIpAddress() + "] Windows service "
                        + windowsService.getServiceName() + " configuration has been updated.");
        // Re-reading with the same handle lets the caller see what the server actually stored
        // rather than what was requested.
        QueryServiceConfigMessage queryServiceConfigMessage = new QueryServiceConfigMessage(serviceHandle,
                MS_OFFERED_SIZE);
        return new QueryServiceConfig().queryConfigOfService(assetConnection, queryServiceConfigMessage, logSink);
    }

}
