/*
 * Holds a service's configuration as an NDR structure that jcifs can marshal: encode writes the
 * fields and decode reads them back, and the getters expose them. Both methods use the same
 * two-pass layout. The first pass writes three enum codes, then five string referent ids with the
 * tag id between the second and third. The second pass writes the string bodies in the same field
 * order. Because of this, encode and decode must always change together.
 */
package com.belbeno.windows.ndr;

import com.belbeno.windows.enums.ServiceError;
import com.belbeno.windows.enums.ServiceStartType;
import com.belbeno.windows.enums.ServiceType;
import com.belbeno.windows.util.NDRUtils;

import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.ndr.NdrObject;

public class ServiceConfig extends NdrObject
{
    /**
     * Both passes start on a 4-byte boundary, matching the width of each enc_ndr_long.
     */
    private static final int MS_ALIGNMENT = 4;

    private ServiceType     m_serviceType;
    private ServiceStartType m_startType;
    private ServiceError     m_errorControl;
    private String           m_executablePath;
    private String           m_loadOrderGroup;
    private int              m_tagID;
    private String           m_dependencies;
    private String           m_startName;
    private String           m_displayName;

    @Override
    public void encode(NdrBuffer buffer)
        throws NdrException
    {
        buffer.align(MS_ALIGNMENT);
        buffer.enc_ndr_long(m_serviceType.getValue());
        buffer.enc_ndr_long(m_startType.getValue());
        buffer.enc_ndr_long(m_errorControl.getValue());

        // Only a referent id is written for each string here, and jcifs writes zero for a null
        // string. The string bodies follow after all the fixed fields, so moving any line shifts
        // every later offset.
        buffer.enc_ndr_referent(m_executablePath, 1);
        buffer.enc_ndr_referent(m_loadOrderGroup, 1);
        buffer.enc_ndr_long(m_tagID);
        buffer.enc_ndr_referent(m_dependencies, 1);
        buffer.enc_ndr_referent(m_startName, 1);
        buffer.enc_ndr_referent(m_displayName, 1);

        // The deferred string bodies must appear in the same order as the referent ids above, with
        // m_tagID skipped because it was already written inline.
        NDRUtils.encodeNdrString(buffer, m_executablePath, 1);
        NDRUtils.encodeNdrString(buffer, m_loadOrderGroup, 1);
        NDRUtils.encodeNdrString(buffer, m_dependencies, 1);
        NDRUtils.encodeNdrString(buffer, m_startName, 1);
        NDRUtils.encodeNdrString(buffer, m_displayName, 1);

    }

    @Override
    public void decode(NdrBuffer buffer)
        throws NdrException
    {
        buffer.align(MS_ALIGNMENT);
        m_serviceType = ServiceType.fromInt(buffer.dec_ndr_long());
        m_startType = ServiceStartType.fromInt(buffer.dec_ndr_long());
        m_errorControl = ServiceError.fromInt(buffer.dec_ndr_long());

        // These locals hold referent ids, not values. Each one is passed to
        // NDRUtils.decodeNdrString below so it can tell whether that string was sent.
        int executablePath = buffer.dec_ndr_long();
        int loadOrderGroup = buffer.dec_ndr_long();
        m_tagID = buffer.dec_ndr_long();
        int dependencies = buffer.dec_ndr_long();
        int startName = buffer.dec_ndr_long();
        int displayName = buffer.dec_ndr_long();

        m_executablePath = NDRUtils.decodeNdrString(buffer, executablePath);
        m_loadOrderGroup = NDRUtils.decodeNdrString(buffer, loadOrderGroup);
        m_dependencies = NDRUtils.decodeNdrString(buffer, dependencies);
        m_startName = NDRUtils.decodeNdrString(buffer, startName);
        m_displayName = NDRUtils.decodeNdrString(buffer, displayName);
    }

    public ServiceStartType getStartType()
    {
        return m_startType;
    }

    public ServiceType getServiceType()
    {
        return m_serviceType;
    }

    public ServiceError getErrorControl()
    {
        return m_errorControl;
    }

    public String getExecutablePath()
    {
        return m_executablePath;
    }

    public String getLoadOrderGroup()
    {
        return m_loadOrderGroup;
    }

    public int getTagID()
    {
        return m_tagID;
    }

    public String getDependencies()
    {
        return m_dependencies;
    }

    public String getStartName()
    {
        return m_startName;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }
}
