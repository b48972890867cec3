/*
 * Carries one StartServiceW call. The reply carries only a return value and no service status, so
 * the state has to be learned from a separate query.
 */
package com.belbeno.windows.messages;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.rpc;

/**
 * StartServiceW request (opnum 19). The service is started with no arguments: a count of 0 and a
 * null argument array.
 */
public class StartServiceMessage extends DcerpcMessage
{
    private final rpc.policy_handle m_serviceHandle;
    private int m_returnValue;

    public StartServiceMessage(rpc.policy_handle serviceHandle)
    {
        m_serviceHandle = serviceHandle;
        ptype = 0;
        flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
    }

    @Override
    public int getOpnum()
    {
        return 19;
    }

    @Override
    public void encode_in(NdrBuffer buffer)
        throws NdrException
    {
        m_serviceHandle.encode(buffer);
        // An argument count of 0, then a null pointer for the array, written as a zero referent ID
        // with no body.
        buffer.enc_ndr_long(0);
        buffer.enc_ndr_referent(null, 1);
    }

    @Override
    public void decode_out(NdrBuffer buffer)
    {
        m_returnValue = buffer.dec_ndr_long();
    }

    public int getReturnValue()
    {
        return m_returnValue;
    }
}
