package com.belbeno.windows.messages;

import com.belbeno.windows.enums.ServiceError;
import com.belbeno.windows.enums.ServiceStartType;
import com.belbeno.windows.enums.ServiceType;
import com.belbeno.windows.util.NDRUtils;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.rpc;

/**
 * ChangeServiceConfigW request (opnum 11). Every field left null is left unchanged on the server:
 * an enum goes out as SERVICE_NO_CHANGE, a string as a null pointer. Dependencies and password are
 * never changed.
 */
public class ChangeServiceConfigMessage extends DcerpcMessage
{
    private static final int MS_SERVICE_NO_CHANGE = 0xFFFFFFFF;

    private final ServiceType m_serviceType;
    private final ServiceStartType m_startType;
    private final ServiceError m_errorControl;
    private final String m_executablePath;
    private final String m_loadOrderGroup;
    private final String m_startName;
    private final String m_displayName;
    private rpc.policy_handle m_serviceHandle;
    private int m_resultCode;

    public ChangeServiceConfigMessage(ServiceType serviceType, ServiceStartType startType, ServiceError errorControl,
            String executablePath, String loadOrderGroup, String startName, String displayName)
    {
        m_serviceType = serviceType;
        m_startType = startType;
        m_errorControl = errorControl;
        m_executablePath = executablePath;
        m_loadOrderGroup = loadOrderGroup;
        m_startName = startName;
        m_displayName = displayName;
        ptype = 0;
        flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
    }

    public void setServiceHandle(rpc.policy_handle serviceHandle)
    {
        m_serviceHandle = serviceHandle;
    }

    @Override
    public int getOpnum()
    {
        return 11;
    }

    @Override
    public void encode_in(NdrBuffer buffer)
        throws NdrException
    {
        m_serviceHandle.encode(buffer);
        buffer.enc_ndr_long(m_serviceType == null ? MS_SERVICE_NO_CHANGE : m_serviceType.getValue());
        buffer.enc_ndr_long(m_startType == null ? MS_SERVICE_NO_CHANGE : m_startType.getValue());
        buffer.enc_ndr_long(m_errorControl == null ? MS_SERVICE_NO_CHANGE : m_errorControl.getValue());
        // Top-level pointers: each body follows its own referent ID at once.
        buffer.enc_ndr_referent(m_executablePath, 1);
        NDRUtils.encodeNdrString(buffer, m_executablePath, 1);
        buffer.enc_ndr_referent(m_loadOrderGroup, 1);
        NDRUtils.encodeNdrString(buffer, m_loadOrderGroup, 1);
        // Tag ID, then dependencies with their size.
        buffer.enc_ndr_referent(null, 1);
        buffer.enc_ndr_referent(null, 1);
        buffer.enc_ndr_long(0);
        buffer.enc_ndr_referent(m_startName, 1);
        NDRUtils.encodeNdrString(buffer, m_startName, 1);
        // Password with its size.
        buffer.enc_ndr_referent(null, 1);
        buffer.enc_ndr_long(0);
        buffer.enc_ndr_referent(m_displayName, 1);
        NDRUtils.encodeNdrString(buffer, m_displayName, 1);
    }

    @Override
    public void decode_out(NdrBuffer buffer)
    {
        // The tag ID pointer, followed by its value when it is not null.
        if (buffer.dec_ndr_long() != 0)
        {
            buffer.dec_ndr_long();
        }
        m_resultCode = buffer.dec_ndr_long();
    }

    public int getResultCode()
    {
        return m_resultCode;
    }
}
