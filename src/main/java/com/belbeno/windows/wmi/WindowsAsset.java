package com.belbeno.windows.wmi;

/**
 * The Windows host whose services are controlled; its address names it in every log line.
 */
public class WindowsAsset
{
    private final String m_ipAddress;

    public WindowsAsset(String ipAddress)
    {
        m_ipAddress = ipAddress;
    }

    public String getIpAddress()
    {
        return m_ipAddress;
    }
}
