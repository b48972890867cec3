package com.belbeno.windows.enums;

import java.util.Arrays;

/**
 * Service type codes, as the SCM sends them.
 */
public enum ServiceType
{
    SERVICE_KERNEL_DRIVER(0x1), SERVICE_FILE_SYSTEM_DRIVER(0x2), SERVICE_WIN32_OWN_PROCESS(0x10),
    SERVICE_WIN32_SHARE_PROCESS(0x20);

    private final int m_value;

    ServiceType(int value)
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
    public static ServiceType fromInt(int value)
    {
        return Arrays.stream(values()).filter(member -> member.m_value == value).findFirst().orElse(null);
    }
}
