package com.belbeno.windows.enums;

import java.util.Arrays;

/**
 * When the SCM starts a service.
 */
public enum ServiceStartType
{
    SERVICE_BOOT_START(0), SERVICE_SYSTEM_START(1), SERVICE_AUTO_START(2), SERVICE_DEMAND_START(3), SERVICE_DISABLED(4);

    private final int m_value;

    ServiceStartType(int value)
    {
        m_value = value;
    }

    public int getValue()
    {
        return m_value;
    }

    /**
     * Null for an unknown code, which the caller can see rather than an error.
     */
    public static ServiceStartType fromInt(int value)
    {
        return Arrays.stream(values()).filter(member -> member.m_value == value).findFirst().orElse(null);
    }
}
