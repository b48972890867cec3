/*
 * Opens a handle to one named service with two DCE/RPC calls over the asset's shared pipe.
 * OpenSCManagerW comes first and gets a manager handle, and OpenServiceW then opens the service
 * through that handle. After each call, send turns an IOException into a
 * WindowsServiceControlException, and checkReturnValue turns a non-zero return code into one with
 * an SmbException cause. Only the service handle leaves getHandle.
 */
package com.belbeno.windows.handles;

import com.belbeno.log.ILogSink;
import com.belbeno.windows.exception.WindowsServiceControlException;
import com.belbeno.windows.messages.OpenSCManagerMessage;
import com.belbeno.windows.messages.OpenServiceMessage;
import com.belbeno.windows.util.SCMUtils;
import com.belbeno.windows.wmi.AssetConnection;
import com.belbeno.windows.wmi.WindowsService;

import java.io.IOException;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.rpc;
import jcifs.smb.SmbException;

public class OpenService
{
    /**
     * The manager handle is only used to open the service, so connecting is all it needs.
     */
    private static final int MS_SC_MANAGER_CONNECT = 0x1;
    /**
     * The jobs query, start, stop and change the service on the one handle returned.
     */
    private static final int MS_SERVICE_ALL_ACCESS = 0xF01FF;

    /**
     * Opens the service control manager of the asset, then the named service through it, and
     * returns the service's handle.
     */
    public rpc.policy_handle getHandle(AssetConnection assetConnection, WindowsService windowsService,
            ILogSink logSink) throws WindowsServiceControlException
    {
        // The address goes out as the machine name in OpenSCManagerW, and both helpers read it
        // again to tag their error messages.
        String ipAddress = assetConnection.getWindowsAsset().getIpAddress();
        OpenSCManagerMessage openManagerRpc = new OpenSCManagerMessage(ipAddress, MS_SC_MANAGER_CONNECT);
        send(assetConnection, openManagerRpc, logSink);
        // The check has to come before the handle is used, because decode_out decodes a handle
        // field even from a failed reply.
        checkReturnValue(openManagerRpc.getReturnValue(), assetConnection, logSink);
        OpenServiceMessage openServiceRpc = new OpenServiceMessage(openManagerRpc.getHandle(),
                windowsService.getServiceName(), MS_SERVICE_ALL_ACCESS);
        send(assetConnection, openServiceRpc, logSink);
        checkReturnValue(openServiceRpc.getReturnValue(), assetConnection, logSink);
        return openServiceRpc.getHandle();
    }

    private void send(AssetConnection assetConnection, DcerpcMessage message, ILogSink logSink)
            throws WindowsServiceControlException
    {
        try
        {
            // sendrecv encodes the message's in-arguments, sends them, and decodes the reply into
            // the same message object, so the return value can be read right after it.
            assetConnection.getAssetPipe().sendrecv(message);
        }
        catch (IOException exception)
        {
            SCMUtils.throwWindowsServiceException(logSink, "[" + assetConnection.getWindowsAsset().getIpAddress()
                    + "] Problem opening the Windows service.", getClass().getName(), exception);
        }
    }

    private void checkReturnValue(int resultValue, AssetConnection assetConnection, ILogSink logSink)
            throws WindowsServiceControlException
    {
        // Zero means success. The second SmbException argument marks any other value as a Windows
        // error code rather than an NT status.
        if (resultValue != 0)
        {
            SCMUtils.throwWindowsServiceException(logSink, "[" + assetConnection.getWindowsAsset().getIpAddress()
                    + "] Unable to open the Windows service.", getClass().getName(), new SmbException(resultValue,
                    true));
        }
    }
}
