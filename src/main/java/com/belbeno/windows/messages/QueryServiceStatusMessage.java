/*
 * Carries one QueryServiceStatus call. Only the service handle goes out, and decode_out fills the
 * ServiceStatus made with the message before reading the return value. Because that one status
 * object is reused, a message decoded twice holds the second reply.
 */
package com.belbeno.windows.messages;

import com.belbeno.windows.ndr.ServiceStatus;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.rpc;

/**
 * QueryServiceStatus request (opnum 6): the handle goes out, the fixed-size status comes back.
 */
public class QueryServiceStatusMessage extends DcerpcMessage
{
    private final rpc.policy_handle m_serviceHandle;
    /**
     * Unlike in ControlServiceMessage, this status is built at construction, so getServiceStatus
     * never returns null, even before a reply.
     */
    private final ServiceStatus m_serviceStatus = new ServiceStatus();
    private int m_returnValue;

    public QueryServiceStatusMessage(rpc.policy_handle serviceHandle)
    {
        m_serviceHandle = serviceHandle;
        ptype = 0;
        flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
    }

    @Override
    public int getOpnum()
    {
        return 6;
    }

    @Override
    public void encode_in(NdrBuffer buffer)
        throws NdrException
    {
        m_serviceHandle.encode(buffer);
    }

    @Override
    public void decode_out(NdrBuffer buffer)
    {
        m_serviceStatus.decode(buffer);
        // The return value follows the status fields on the wire.
        m_returnValue = buffer.dec_ndr_long();
    }

    public ServiceStatus getServiceStatus()
    {
        return m_serviceStatus;
    }

    public int getReturnValue()
    {
        return m_returnValue;
    }
}
