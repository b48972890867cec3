package com.belbeno.windows.messages;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.rpc;

/**
 * OpenServiceW request (opnum 16). The service name is a reference pointer, so its string goes
 * out with no referent ID before it.
 */
public class OpenServiceMessage extends DcerpcMessage
{
    private final rpc.policy_handle m_managerHandle;
    private final String m_serviceName;
    private final int m_desiredAccess;
    private final rpc.policy_handle m_handle = new rpc.policy_handle();
    private int m_returnValue;

    public OpenServiceMessage(rpc.policy_handle managerHandle, String serviceName, int desiredAccess)
    {
        m_managerHandle = managerHandle;
        m_serviceName = serviceName;
        m_desiredAccess = desiredAccess;
        ptype = 0;
        flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
    }

    @Override
    public int getOpnum()
    {
        return 16;
    }

    @Override
    public void encode_in(NdrBuffer buffer)
        throws NdrException
    {
        m_managerHandle.encode(buffer);
        buffer.enc_ndr_string(m_serviceName);
        buffer.enc_ndr_long(m_desiredAccess);
    }

    @Override
    public void decode_out(NdrBuffer buffer)
        throws NdrException
    {
        m_handle.decode(buffer);
        m_returnValue = buffer.dec_ndr_long();
    }

    public rpc.policy_handle getHandle()
    {
        return m_handle;
    }

    public int getReturnValue()
    {
        return m_returnValue;
    }
}
