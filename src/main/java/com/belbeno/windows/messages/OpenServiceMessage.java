package com.belbeno.windows.messages;

import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.rpc;

/**
 * OpenServiceW request (opnum 16). The service name is a reference pointer, so its string goes
 * out with no referent ID before it.
 */
public class OpenServiceMessage extends OpenHandleMessage
{
    private final rpc.policy_handle m_managerHandle;
    private final String m_serviceName;
    private final int m_desiredAccess;

    public OpenServiceMessage(rpc.policy_handle managerHandle, String serviceName, int desiredAccess)
    {
        m_managerHandle = managerHandle;
        m_serviceName = serviceName;
        m_desiredAccess = desiredAccess;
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
}
