package com.belbeno.windows.wmi;

public class WindowsService
{
    /**
     * The service's key name (for instance "Spooler"), not its display name.
     */
    private final String m_serviceName;

    public WindowsService(String serviceName)
    {
        m_serviceName = serviceName;
    }

    public String getServiceName()
    {
        return m_serviceName;
    }
}
