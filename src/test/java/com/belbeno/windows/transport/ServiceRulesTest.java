/*
 * Tests the start and stop rules that rest on SCMUtils.isServiceStopped, and the error paths of
 * StartService. Stopping Spooler first leaves it stop-pending, which StartService waits out; with
 * getTotalAllowedIntervals overridden to 0, it gives up instead. m_lines holds the log lines the
 * test receives as sink, which lets a test show that no request was made.
 */
package com.belbeno.windows.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbeno.windows.enums.ServiceStatusType;
import com.belbeno.windows.exception.WindowsServiceControlException;
import com.belbeno.windows.wmi.WindowsService;

import jcifs.smb.SmbException;

import org.junit.Test;

/**
 * The rules and error paths that the start and stop jobs rest on.
 */
public class ServiceRulesTest extends StandInTest
{
    private final WindowsService m_spooler = new WindowsService("Spooler");

    @Test
    public void startAfterStopWaitsOutStopPending() throws Exception
    {
        new StopService().execute(m_connection, m_spooler, this);
        assertEquals(ServiceStatusType.SERVICE_START_PENDING,
                new StartService().execute(m_connection, m_spooler, this).getCurrentState());
    }

    @Test
    public void startGivesUpWhileStopPending() throws Exception
    {
        new StopService().execute(m_connection, m_spooler, this);
        // With zero intervals allowed, the stop-pending service is never seen as stopped. The
        // failure's cause is then a WindowsServiceControlException rather than an SmbException,
        // which tells it apart from a refusal by the server.
        StartService impatient = new StartService()
        {
            @Override
            protected int getTotalAllowedIntervals()
            {
                return 0;
            }
        };
        try
        {
            impatient.execute(m_connection, m_spooler, this);
            fail("started a stop-pending service");
        }
        catch (WindowsServiceControlException expected)
        {
            assertTrue(expected.getCause() instanceof WindowsServiceControlException);
        }
    }

    /**
     * The stand-in refuses a start of a running service and a stop of a stopped one, so either
     * request, if sent, would throw.
     */
    @Test
    public void noRequestForServiceAlreadyInState() throws Exception
    {
        // Spooler is already running, so the job only logs this exact line, prefixed with the
        // asset address; a start request would have been refused and thrown.
        new StartService().execute(m_connection, m_spooler, this);
        assertTrue(m_lines.contains("[localhost] Windows service Spooler has already been started."));
        // W32Time starts out stopped, so the stop job returns STOPPED and sends no stop request.
        assertEquals(ServiceStatusType.SERVICE_STOPPED,
                new StopService().execute(m_connection, new WindowsService("W32Time"), this).getCurrentState());
    }

    @Test
    public void serverRefusalsEndInSmbException() throws Exception
    {
        // The server refuses both names, and each time the cause is an SmbException that carries
        // its return code.
        for (String name : new String[] {"Nope", "RemoteRegistry"})
        {
            try
            {
                new StartService().execute(m_connection, new WindowsService(name), this);
                fail("started " + name);
            }
            catch (WindowsServiceControlException expected)
            {
                assertTrue(expected.getCause() instanceof SmbException);
            }
        }
    }
}
