/*
 * Base for the two open requests. Subclasses supply getOpnum and encode_in. This class sets the
 * request header fields and decodes the shared reply into a handle and a return code.
 */
package com.belbeno.windows.messages;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.rpc;

/**
 * The reply shared by OpenSCManagerW and OpenServiceW: the opened handle, then the return code.
 */
abstract class OpenHandleMessage extends DcerpcMessage
{
    /**
     * The handle is created once and filled in place by decode, so getHandle returns the same
     * object before and after the reply.
     */
    private final rpc.policy_handle m_handle = new rpc.policy_handle();
    private int m_returnValue;

    OpenHandleMessage()
    {
        // A ptype of 0 is a DCE/RPC request PDU, and setting both fragment flags sends the call as
        // a single fragment.
        ptype = 0;
        flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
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
