/*
 * Carries one QueryServiceConfigW call. encode_in sends the service handle and the buffer size the
 * caller offers. decode_out fills the ServiceConfig made with the message, skips the bytes-needed
 * count and keeps the return code. The example and the tests both offer 800.
 */
package com.belbeno.windows.messages;

import com.belbeno.windows.ndr.ServiceConfig;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.rpc;

/**
 * QueryServiceConfigW request (opnum 17). The bytes-needed count in the reply is skipped: the
 * library offers a buffer large enough for any configuration it reads.
 */
public class QueryServiceConfigMessage extends DcerpcMessage
{
    private final rpc.policy_handle m_serviceHandle;
    private final int m_offeredSize;
    private final ServiceConfig m_serviceConfig = new ServiceConfig();
    private int m_exitCode;

    public QueryServiceConfigMessage(rpc.policy_handle serviceHandle, int offeredSize)
    {
        m_serviceHandle = serviceHandle;
        // The offered size goes out as given; nothing here compares it with the size of the
        // configuration.
        m_offeredSize = offeredSize;
        ptype = 0;
        flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
    }

    @Override
    public int getOpnum()
    {
        return 17;
    }

    @Override
    public void encode_in(NdrBuffer buffer)
        throws NdrException
    {
        m_serviceHandle.encode(buffer);
        buffer.enc_ndr_long(m_offeredSize);
    }

    @Override
    public void decode_out(NdrBuffer buffer)
        throws NdrException
    {
        // Configuration, bytes-needed and return code come back in that order, and reading them
        // out of order would shift every later value.
        m_serviceConfig.decode(buffer);
        buffer.dec_ndr_long();
        // The name says exit code, but this holds the call's return value, which OpenService's
        // checks treat as success only when it is zero.
        m_exitCode = buffer.dec_ndr_long();
    }

    public ServiceConfig getServiceConfig()
    {
        return m_serviceConfig;
    }

    public int getExitCode()
    {
        return m_exitCode;
    }
}
