package com.belbeno.windows.messages;

import com.belbeno.windows.util.NDRUtils;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.rpc;

/**
 * OpenSCManagerW request (opnum 15). The database name goes out null, which selects the active
 * services database.
 */
public class OpenSCManagerMessage extends DcerpcMessage
{
    private final String m_machineName;
    private final int m_desiredAccess;
    private final rpc.policy_handle m_handle = new rpc.policy_handle();
    private int m_returnValue;

    public OpenSCManagerMessage(String machineName, int desiredAccess)
    {
        m_machineName = machineName;
        m_desiredAccess = desiredAccess;
        ptype = 0;
        flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
    }

    @Override
    public int getOpnum()
    {
        return 15;
    }

    @Override
    public void encode_in(NdrBuffer buffer)
    {
        buffer.enc_ndr_referent(m_machineName, 1);
        NDRUtils.encodeNdrString(buffer, m_machineName, 1);
        buffer.enc_ndr_referent(null, 1);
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
