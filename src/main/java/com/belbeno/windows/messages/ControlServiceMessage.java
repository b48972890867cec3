/*
 * Carries one ControlService call. encode_in writes the service handle and the control code.
 * decode_out reads the service status and then the return code, in the order the reply lays them
 * out. Once the message has been through a pipe's sendrecv, both getters hold the reply.
 */
package com.belbeno.windows.messages;

import com.belbeno.windows.enums.ServiceControl;
import com.belbeno.windows.ndr.ServiceStatus;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.rpc;

/**
 * ControlService request (opnum 1). The status stays null until a reply is decoded, so an unsent
 * message holds no server state.
 */
public class ControlServiceMessage extends DcerpcMessage
{
    private final rpc.policy_handle m_serviceHandle;
    private final ServiceControl m_control;
    private ServiceStatus m_serviceStatus;
    private int m_resultCode;

    public ControlServiceMessage(rpc.policy_handle serviceHandle, ServiceControl control)
    {
        m_serviceHandle = serviceHandle;
        m_control = control;
        ptype = 0;
        flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
    }

    @Override
    public int getOpnum()
    {
        return 1;
    }

    @Override
    public void encode_in(NdrBuffer buffer)
        throws NdrException
    {
        m_serviceHandle.encode(buffer);
        // STOP is the only ServiceControl constant, so 1 is the only code this can send.
        buffer.enc_ndr_long(m_control.getValue());
    }

    @Override
    public void decode_out(NdrBuffer buffer)
    {
        m_serviceStatus = new ServiceStatus();
        // The status fields come before the return code on the wire, so reading them in another
        // order would shift every value.
        m_serviceStatus.decode(buffer);
        m_resultCode = buffer.dec_ndr_long();
    }

    public ServiceStatus getServiceStatus()
    {
        return m_serviceStatus;
    }

    public int getResultCode()
    {
        return m_resultCode;
    }
}
