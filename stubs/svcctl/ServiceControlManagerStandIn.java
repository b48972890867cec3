/*
 * Stand-in for the Service Control Manager of a Windows host, reached over \PIPE\svcctl, which
 * these machines lack. It answers the library's DCE/RPC PDUs in process, reading and writing them
 * with jcifs' own NDR calls as on the wire, and keeps a small table of services. It does not use
 * the library's own encoders, so a fault there cannot hide behind the same fault here.
 */
package svcctl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import jcifs.dcerpc.DcerpcBinding;
import jcifs.dcerpc.DcerpcHandle;
import jcifs.dcerpc.ndr.NdrBuffer;

public class ServiceControlManagerStandIn extends DcerpcHandle
{
    private static final int MS_NO_CHANGE = 0xFFFFFFFF;
    private static final int MS_STOPPED = 1;
    private static final int MS_START_PENDING = 2;
    private static final int MS_STOP_PENDING = 3;
    private static final int MS_RUNNING = 4;
    private static final int MS_DISABLED = 4;

    /**
     * One service's configuration and current state.
     */
    private static class Service
    {
        int m_type;
        int m_startType;
        int m_errorControl = 1;
        int m_tagId;
        int m_state;
        String[] m_strings;

        /**
         * Strings in wire order: path, load order group, dependencies, start name, display name.
         */
        Service(int type, int startType, int state, String... strings)
        {
            m_type = type;
            m_startType = startType;
            m_state = state;
            m_strings = strings;
        }
    }

    /**
     * Service names are case-insensitive on Windows.
     */
    private final Map<String, Service> m_services = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * What each open handle stands for; the manager's handles map to m_manager.
     */
    private final Map<Integer, Service> m_handles = new HashMap<>();
    private final Service m_manager = new Service(0, 0, 0);
    private int m_lastHandle;
    private final byte[] m_reply = new byte[8192];
    private int m_replyLength;

    public ServiceControlManagerStandIn(String host) throws IOException
    {
        DcerpcBinding.addInterface("svcctl", "367abb81-9844-35f1-ad32-98f038001003:2.0");
        binding = parseBinding("ncacn_np:" + host + "[\\PIPE\\svcctl]");
        m_services.put("Spooler", new Service(0x10, 2, MS_RUNNING, "C:\\Windows\\System32\\spoolsv.exe", "",
                "RPCSS", "LocalSystem", "Print Spooler"));
        m_services.put("W32Time", new Service(0x20, 3, MS_STOPPED, "C:\\Windows\\system32\\svchost.exe -k LocalService",
                "", "", "NT AUTHORITY\\LocalService", "Windows Time"));
        m_services.put("RemoteRegistry", new Service(0x20, MS_DISABLED, MS_STOPPED,
                "C:\\Windows\\system32\\svchost.exe -k localService -p", "", "RPCSS", "NT AUTHORITY\\LocalService",
                "Remote Registry"));
    }

    @Override
    protected void doSendFragment(byte[] buf, int off, int length, boolean isDirect) throws IOException
    {
        NdrBuffer in = new NdrBuffer(buf, off);
        in.advance(2);
        int ptype = in.dec_ndr_small();
        in.advance(9);
        int callId = in.dec_ndr_long();
        NdrBuffer out = new NdrBuffer(m_reply, 0);
        out.advance(16);
        if (ptype == 11)
        {
            // bind_ack: the one presentation context offered is accepted with NDR.
            out.enc_ndr_short(max_xmit);
            out.enc_ndr_short(max_recv);
            out.enc_ndr_long(0x53f0);
            // No secondary address, one result, and that result is acceptance.
            out.enc_ndr_long(0);
            out.enc_ndr_long(1);
            out.enc_ndr_long(0);
            DCERPC_UUID_SYNTAX_NDR.encode(out);
            out.enc_ndr_long(2);
        }
        else
        {
            in.advance(6);
            int opnum = in.dec_ndr_short();
            out.advance(8);
            out.enc_ndr_long(answer(opnum, in, out));
        }
        m_replyLength = out.getIndex();
        out.setIndex(0);
        out.enc_ndr_small(5);
        out.enc_ndr_small(0);
        out.enc_ndr_small(ptype == 11 ? 12 : 2);
        out.enc_ndr_small(DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG);
        out.enc_ndr_long(0x10);
        out.enc_ndr_short(m_replyLength);
        out.enc_ndr_short(0);
        out.enc_ndr_long(callId);
        if (ptype != 11)
        {
            // A response's allocation hint, context ID and cancel count: the stub follows at 24.
            out.enc_ndr_long(m_replyLength - 24);
            out.enc_ndr_long(0);
        }
    }

    @Override
    protected void doReceiveFragment(byte[] buf, boolean isDirect)
    {
        System.arraycopy(m_reply, 0, buf, 0, m_replyLength);
    }

    @Override
    public void close()
    {
        state = 0;
    }

    /**
     * Reads the [in] parameters of one request, writes its [out] ones and returns its Win32 code.
     */
    private int answer(int opnum, NdrBuffer in, NdrBuffer out) throws IOException
    {
        Service target = m_handles.get(readHandleOrMachine(opnum, in));
        Service service = target == m_manager ? null : target;
        // ERROR_INVALID_HANDLE for a handle of the wrong kind or none.
        int code = service == null ? 6 : 0;
        switch (opnum)
        {
            case 15:
                readUniqueString(in);
                in.dec_ndr_long();
                writeHandle(out, m_manager);
                return 0;
            case 16:
                service = m_services.get(in.dec_ndr_string());
                in.dec_ndr_long();
                // ERROR_SERVICE_DOES_NOT_EXIST
                code = target != m_manager ? 6 : service == null ? 1060 : 0;
                writeHandle(out, code == 0 ? service : null);
                return code;
            case 6:
                writeStatus(out, service);
                // A real service finishes its pending state soon after; here it takes one query.
                if (service != null && service.m_state == MS_START_PENDING)
                {
                    service.m_state = MS_RUNNING;
                }
                else if (service != null && service.m_state == MS_STOP_PENDING)
                {
                    service.m_state = MS_STOPPED;
                }
                return code;
            case 1:
                // The control code: the library sends only SERVICE_CONTROL_STOP.
                in.dec_ndr_long();
                if (code == 0)
                {
                    // ERROR_SERVICE_NOT_ACTIVE
                    code = service.m_state == MS_STOPPED ? 1062 : 0;
                    service.m_state = code == 0 ? MS_STOP_PENDING : service.m_state;
                }
                writeStatus(out, service);
                return code;
            case 19:
                if (code == 0)
                {
                    // ERROR_SERVICE_ALREADY_RUNNING, ERROR_SERVICE_DISABLED
                    code = service.m_state != MS_STOPPED ? 1056 : service.m_startType == MS_DISABLED ? 1058 : 0;
                    service.m_state = code == 0 ? MS_START_PENDING : service.m_state;
                }
                return code;
            case 17:
                in.dec_ndr_long();
                writeConfig(out, service);
                return code;
            case 11:
                return change(service, code, in, out);
            default:
                throw new IOException("The stand-in serves no opnum " + opnum);
        }
    }

    /**
     * OpenSCManagerW starts with the machine name; every other request with a handle.
     */
    private int readHandleOrMachine(int opnum, NdrBuffer in) throws IOException
    {
        if (opnum == 15)
        {
            readUniqueString(in);
            return 0;
        }
        in.dec_ndr_long();
        int handle = in.dec_ndr_long();
        in.advance(12);
        return handle;
    }

    private int change(Service service, int code, NdrBuffer in, NdrBuffer out) throws IOException
    {
        int[] codes = {in.dec_ndr_long(), in.dec_ndr_long(), in.dec_ndr_long()};
        String[] strings = {readUniqueString(in), readUniqueString(in), null, null, null};
        boolean tagWanted = in.dec_ndr_long() != 0;
        if (tagWanted)
        {
            in.dec_ndr_long();
        }
        strings[2] = readUniqueBytes(in);
        strings[3] = readUniqueString(in);
        readUniqueBytes(in);
        strings[4] = readUniqueString(in);
        if (code == 0 && codes[1] != MS_NO_CHANGE && (codes[1] < 0 || codes[1] > MS_DISABLED))
        {
            // ERROR_INVALID_PARAMETER
            code = 87;
        }
        if (code == 0)
        {
            service.m_type = codes[0] == MS_NO_CHANGE ? service.m_type : codes[0];
            service.m_startType = codes[1] == MS_NO_CHANGE ? service.m_startType : codes[1];
            service.m_errorControl = codes[2] == MS_NO_CHANGE ? service.m_errorControl : codes[2];
            for (int field = 0; field < strings.length; field++)
            {
                service.m_strings[field] = strings[field] == null ? service.m_strings[field] : strings[field];
            }
        }
        out.enc_ndr_referent(tagWanted ? m_reply : null, 1);
        if (tagWanted)
        {
            out.enc_ndr_long(code == 0 ? service.m_tagId : 0);
        }
        return code;
    }

    private static String readUniqueString(NdrBuffer in) throws IOException
    {
        return in.dec_ndr_long() == 0 ? null : in.dec_ndr_string();
    }

    /**
     * A unique pointer to a conformant byte array, then its size: dependencies and password come
     * this way, as UTF-16 text.
     */
    private static String readUniqueBytes(NdrBuffer in)
    {
        String value = null;
        if (in.dec_ndr_long() != 0)
        {
            byte[] bytes = new byte[in.dec_ndr_long()];
            in.readOctetArray(bytes, 0, bytes.length);
            value = new String(bytes, StandardCharsets.UTF_16LE).replaceAll("\0+$", "");
        }
        in.dec_ndr_long();
        return value;
    }

    /**
     * A fresh handle for the target, or the all-zero handle for none.
     */
    private void writeHandle(NdrBuffer out, Service target)
    {
        int handle = 0;
        if (target != null)
        {
            handle = ++m_lastHandle;
            m_handles.put(handle, target);
        }
        out.enc_ndr_long(0);
        out.enc_ndr_long(handle);
        writeZeros(out, 3);
    }

    private void writeStatus(NdrBuffer out, Service service)
    {
        if (service == null)
        {
            writeZeros(out, 7);
            return;
        }
        out.enc_ndr_long(service.m_type);
        out.enc_ndr_long(service.m_state);
        out.enc_ndr_long(service.m_state == MS_RUNNING ? 1 : 0);
        writeZeros(out, 4);
    }

    /**
     * QUERY_SERVICE_CONFIGW: the fixed part with its string pointers, the strings after it, then the
     * bytes that the configuration needs.
     */
    private void writeConfig(NdrBuffer out, Service service)
    {
        if (service == null)
        {
            writeZeros(out, 10);
            return;
        }
        out.enc_ndr_long(service.m_type);
        out.enc_ndr_long(service.m_startType);
        out.enc_ndr_long(service.m_errorControl);
        int needed = 36;
        for (int field = 0; field < 5; field++)
        {
            out.enc_ndr_referent(service.m_strings[field], 1);
            if (field == 1)
            {
                out.enc_ndr_long(service.m_tagId);
            }
            needed += 2 * (service.m_strings[field].length() + 1);
        }
        for (String value : service.m_strings)
        {
            out.enc_ndr_string(value);
        }
        out.enc_ndr_long(needed);
    }

    private static void writeZeros(NdrBuffer out, int count)
    {
        for (int field = 0; field < count; field++)
        {
            out.enc_ndr_long(0);
        }
    }
}
