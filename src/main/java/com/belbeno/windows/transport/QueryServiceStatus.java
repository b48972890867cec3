/*
 * Fetches the current status of a remote Windows service. execute opens a fresh handle through
 * OpenService and delegates to queryStatusOfService. Other classes call queryStatusOfService
 * directly with a handle they already hold, so repeated polls reuse it. The query goes over the
 * asset's pipe, I/O failures and nonzero return values go to SCMUtils, and the decoded
 * ServiceStatus is returned.
 */
package com.belbeno.windows.transport;

import com.belbeno.log.ILogSink;
import com.belbeno.windows.exception.WindowsServiceControlException;
import com.belbeno.windows.handles.OpenService;
import com.belbeno.windows.messages.QueryServiceStatusMessage;
import com.belbeno.windows.ndr.ServiceStatus;
import com.belbeno.windows.util.SCMUtils;
import com.belbeno.windows.wmi.AssetConnection;
import com.belbeno.windows.wmi.WindowsService;

import java.io.IOException;

import jcifs.dcerpc.rpc;
import jcifs.smb.SmbException;

public class QueryServiceStatus
{
    public ServiceStatus execute(AssetConnection assetConnection, WindowsService windowsService, ILogSink logSink)
            throws WindowsServiceControlException
    {
        OpenService openService = new OpenService();
        rpc.policy_handle serviceHandle = openService.getHandle(assetConnection, windowsService, logSink);
        return queryStatusOfService(assetConnection, serviceHandle, logSink);
    }

    public ServiceStatus queryStatusOfService(AssetConnection assetConnection, rpc.policy_handle serviceHandle,
            ILogSink logSink) throws WindowsServiceControlException
    {
        // A new message is built on every call, so a poll loop never reads a previous reply.
        QueryServiceStatusMessage queryServiceStatusRpc = new QueryServiceStatusMessage(serviceHandle);
        try
        {
            assetConnection.getAssetPipe().sendrecv(queryServiceStatusRpc);
        }
        catch (IOException exception)
        {
            SCMUtils.throwWindowsServiceException(logSink,
                    "[" + assetConnection.getWindowsAsset().getIpAddress()
                            + "] Problem in querying the Windows service.", getClass().getName(), exception);
        }
        // Zero is success; any other value becomes an SmbException carrying the Windows error
        // code.
        int resultValue = queryServiceStatusRpc.getReturnValue();
        if (resultValue != 0)
        {
            SCMUtils.throwWindowsServiceException(logSink,
                    "[" + assetConnection.getWindowsAsset().getIpAddress()
                            + "] Problem querying status of Windows service", getClass().getName(),
                    new SmbException(resultValue, true));
        }
        return queryServiceStatusRpc.getServiceStatus();
    }
}
