package com.belbeno.windows.util;

import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;

public final class NDRUtils
{
    private NDRUtils()
    {
    }

    /**
     * Writes the body of a string pointer whose referent was written earlier with
     * enc_ndr_referent(value, pointerType). A null pointer has no body.
     */
    public static void encodeNdrString(NdrBuffer buffer, String value, int pointerType)
    {
        if (value != null)
        {
            buffer.enc_ndr_string(value);
        }
    }

    /**
     * A zero referent ID is a null pointer, which has no body on the wire.
     */
    public static String decodeNdrString(NdrBuffer buffer, int referentId)
        throws NdrException
    {
        return referentId == 0 ? null : buffer.dec_ndr_string();
    }
}
