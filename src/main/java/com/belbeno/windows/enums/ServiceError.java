package com.belbeno.windows.enums;

import java.util.Arrays;

/**
 * How severe the SCM takes a service's failure to start.
 */
public enum ServiceError
{
    SERVICE_ERROR_IGNORE(0), SERVICE_ERROR_NORMAL(1), SERVICE_ERROR_SEVERE(2), SERVICE_ERROR_CRITICAL(3);

    private final int m_value;

    ServiceError(int value)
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
    public static ServiceError fromInt(int value)
    {
        return Arrays.stream(values()).filter(member -> member.m_value == value).findFirst().orElse(null);
    }
}
