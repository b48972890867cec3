/*
 * Sends a caller-built configuration query over the asset's pipe, checks its exit code and returns
 * the decoded ServiceConfig. The caller puts the service handle and offered buffer size inside the
 * message.
 */
package com.belbeno.windows.transport;

import com.belbeno.log.ILogSink;
import com.belbeno.windows.exception.WindowsServiceControlException;
import com.belbeno.windows.messages.QueryServiceConfigMessage;
import com.belbeno.windows.ndr.ServiceConfig;
import com.belbeno.windows.util.SCMUtils;
import com.belbeno.windows.wmi.AssetConnection;

import java.io.IOException;

import jcifs.smb.SmbException;

public class QueryServiceConfig
{

    public ServiceConfig queryConfigOfService(AssetConnection assetConnection,
            QueryServiceConfigMessage queryServiceConfigMessage, ILogSink logSink) throws WindowsServiceControlException
    {
        try
        {
            // sendrecv fills this same message object with the reply, which is why the exit code
            // and config are read from it afterwards.
            assetConnection.getAssetPipe().sendrecv(queryServiceConfigMessage);
        }
        catch (IOException exception)
        {
            SCMUtils.throwWindowsServiceException(logSink,
                    "[" + assetConnection.getWindowsAsset().getIpAddress()
                            + "] Problem querying the configuration of the Windows service.", getClass().getName(),
                    exception);
        }
        // Any nonzero exit code is passed to SCMUtils wrapped as a Windows error code in an
        // SmbException.
        int resultValue = queryServiceConfigMessage.getExitCode();
        if (resultValue != 0)
        {
            SCMUtils.throwWindowsServiceException(logSink,
                    "[" + assetConnection.getWindowsAsset().getIpAddress()
                            + "] Problem querying the configuration of the Windows service", getClass().getName(),
                    new SmbException(resultValue, true));
        }
        return queryServiceConfigMessage.getServiceConfig();
    }
}
