package com.belbeno.windows.enums;

/**
 * Control codes sent to a running service; the library only stops services.
 */
public enum ServiceControl
{
    STOP(1);

    private final int m_value;

    ServiceControl(int value)
    {
        m_value = value;
    }

    public int getValue()
    {
        return m_value;
    }
}
