package com.belbeno.windows.enums;

import java.util.Arrays;

/**
 * A service's current state.
 */
public enum ServiceStatusType
{
    SERVICE_STOPPED(1), SERVICE_START_PENDING(2), SERVICE_STOP_PENDING(3), SERVICE_RUNNING(4),
    SERVICE_CONTINUE_PENDING(5), SERVICE_PAUSE_PENDING(6), SERVICE_PAUSED(7);

    private final int m_value;

    ServiceStatusType(int value)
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
    public static ServiceStatusType fromInt(int value)
    {
        return Arrays.stream(values()).filter(member -> member.m_value == value).findFirst().orElse(null);
    }
}
