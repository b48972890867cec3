package com.belbeno.windows.enums;

import java.util.Arrays;

/**
 * The controls a service accepts; a stopped service accepts none.
 */
public enum ServicesAcceptedControls
{
    SERVICE_ACCEPT_NONE(0), SERVICE_ACCEPT_STOP(0x1), SERVICE_ACCEPT_PAUSE_CONTINUE(0x2), SERVICE_ACCEPT_SHUTDOWN(0x4);

    private final int m_value;

    ServicesAcceptedControls(int value)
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
    public static ServicesAcceptedControls fromInt(int value)
    {
        return Arrays.stream(values()).filter(member -> member.m_value == value).findFirst().orElse(null);
    }
}
