/*
 * Holds a service's runtime status as an NDR structure of seven 32-bit values: three enum codes
 * followed by four plain ints. They are read and written in the same fixed order, with no pointers
 * or deferred data.
 */
package com.belbeno.windows.ndr;

import com.belbeno.windows.enums.ServiceStatusType;
import com.belbeno.windows.enums.ServiceType;
import com.belbeno.windows.enums.ServicesAcceptedControls;

import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrObject;

public class ServiceStatus extends NdrObject
{
    /**
     * The start is aligned to 4 bytes, after which the body is 7 × 4 = 28 bytes with no padding
     * between fields.
     */
    private static final int MS_ALIGNMENT = 4;

    private ServiceType m_serviceType;
    private ServiceStatusType m_currentState;
    private ServicesAcceptedControls m_controlsAccepted;
    private int m_win32ExitCode;
    private int m_serviceSpecificExitCode;
    private int m_checkPoint;
    private int m_waitHint;


    @Override
    public void encode (NdrBuffer buffer)
    {
        buffer.align(MS_ALIGNMENT);
        // Enum fields go on the wire as their numeric codes, so every enum field must be non-null
        // before encode, since getValue is called on each.
        buffer.enc_ndr_long(m_serviceType.getValue());
        buffer.enc_ndr_long(m_currentState.getValue());
        buffer.enc_ndr_long(m_controlsAccepted.getValue());
        buffer.enc_ndr_long(m_win32ExitCode);
        buffer.enc_ndr_long(m_serviceSpecificExitCode);
        buffer.enc_ndr_long(m_checkPoint);
        buffer.enc_ndr_long(m_waitHint);
    }

    @Override
    public void decode(NdrBuffer buffer)
    {
        buffer.align(MS_ALIGNMENT);
        // The order must match encode exactly. fromInt maps each code back to its enum, and the
        // last four values are kept as raw ints.
        m_serviceType = ServiceType.fromInt(buffer.dec_ndr_long());
        m_currentState = ServiceStatusType.fromInt(buffer.dec_ndr_long());
        m_controlsAccepted = ServicesAcceptedControls.fromInt(buffer.dec_ndr_long());
        m_win32ExitCode = buffer.dec_ndr_long();
        m_serviceSpecificExitCode = buffer.dec_ndr_long();
        m_checkPoint = buffer.dec_ndr_long();
        m_waitHint = buffer.dec_ndr_long();
    }

    public ServiceType getServiceType()
    {
        return m_serviceType;
    }

    public ServiceStatusType getCurrentState()
    {
        return m_currentState;
    }

    public ServicesAcceptedControls getControlsAccepted()
    {
        return m_controlsAccepted;
    }

    public int getWin32ExitCode()
    {
        return m_win32ExitCode;
    }

    public int getServiceSpecificExitCode()
    {
        return m_serviceSpecificExitCode;
    }

    public int getCheckPoint()
    {
        return m_checkPoint;
    }

    public int getWaitHint()
    {
        return m_waitHint;
    }
}
