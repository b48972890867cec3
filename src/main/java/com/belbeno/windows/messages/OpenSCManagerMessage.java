/*
 * Builds the OpenSCManagerW request, while OpenHandleMessage decodes the reply into the manager
 * handle and return code.
 */
package com.belbeno.windows.messages;

import com.belbeno.windows.util.NDRUtils;

import jcifs.dcerpc.ndr.NdrBuffer;

/**
 * OpenSCManagerW request (opnum 15). The database name goes out null, which selects the active
 * services database.
 */
public class OpenSCManagerMessage extends OpenHandleMessage
{
    private final String m_machineName;
    private final int m_desiredAccess;

    public OpenSCManagerMessage(String machineName, int desiredAccess)
    {
        m_machineName = machineName;
        m_desiredAccess = desiredAccess;
    }

    @Override
    public int getOpnum()
    {
        return 15;
    }

    @Override
    public void encode_in(NdrBuffer buffer)
    {
        // The machine name is a unique pointer, type 1: its referent ID comes first, and NDRUtils
        // writes the string body only when the name is non-null.
        buffer.enc_ndr_referent(m_machineName, 1);
        NDRUtils.encodeNdrString(buffer, m_machineName, 1);
        // A null referent writes a zero ID and no body.
        buffer.enc_ndr_referent(null, 1);
        buffer.enc_ndr_long(m_desiredAccess);
    }
}
