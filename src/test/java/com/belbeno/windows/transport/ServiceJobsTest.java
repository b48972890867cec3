/*
 * Runs each service job end to end through the transport classes against the server set up by
 * StandInTest. The jobs covered are status, config, change, start and stop. The test object itself
 * is passed as the log sink, and m_connection is inherited. The start and stop tests check both
 * what the job returns and what later status queries return, so their assertions depend on the
 * order of calls.
 */
package com.belbeno.windows.transport;

import static org.junit.Assert.assertEquals;

import com.belbeno.windows.enums.ServiceError;
import com.belbeno.windows.enums.ServiceStartType;
import com.belbeno.windows.enums.ServiceStatusType;
import com.belbeno.windows.enums.ServiceType;
import com.belbeno.windows.handles.OpenService;
import com.belbeno.windows.messages.ChangeServiceConfigMessage;
import com.belbeno.windows.messages.QueryServiceConfigMessage;
import com.belbeno.windows.ndr.ServiceConfig;
import com.belbeno.windows.wmi.WindowsService;

import org.junit.Test;

/**
 * One test a job, each through the library's own transport classes against the stand-in SCM.
 */
public class ServiceJobsTest extends StandInTest
{
    /**
     * Each call builds a new QueryServiceStatus job, which sends one status query; the stop test
     * needs two calls, one after the other, to see the state move on.
     */
    private ServiceStatusType state(String name) throws Exception
    {
        return new QueryServiceStatus().execute(m_connection, new WindowsService(name), this).getCurrentState();
    }

    @Test
    public void statusOfRunningService() throws Exception
    {
        assertEquals(ServiceStatusType.SERVICE_RUNNING, state("Spooler"));
    }

    @Test
    public void configOfService() throws Exception
    {
        // The handle is opened through OpenService and passed in with an offer of 800 bytes, just
        // as the example's config command does.
        ServiceConfig config = new QueryServiceConfig().queryConfigOfService(m_connection,
                new QueryServiceConfigMessage(new OpenService().getHandle(m_connection, new WindowsService("Spooler"),
                        this), 800), this);
        assertEquals(ServiceType.SERVICE_WIN32_OWN_PROCESS, config.getServiceType());
        assertEquals(ServiceStartType.SERVICE_AUTO_START, config.getStartType());
        assertEquals(ServiceError.SERVICE_ERROR_NORMAL, config.getErrorControl());
        assertEquals("C:\\Windows\\System32\\spoolsv.exe", config.getExecutablePath());
        assertEquals("LocalSystem", config.getStartName());
        assertEquals("Print Spooler", config.getDisplayName());
    }

    @Test
    public void changeReadsBackNewConfig() throws Exception
    {
        // Only the start type and display name are set. The checks on the four untouched fields
        // confirm that null fields go out as no change, and that execute returns the configuration
        // as it stands after the change.
        ServiceConfig config = new ChangeServiceConfig().execute(m_connection, new WindowsService("W32Time"),
                new ChangeServiceConfigMessage(null, ServiceStartType.SERVICE_AUTO_START, null, null, null, null,
                        "Time"), this);
        assertEquals(ServiceStartType.SERVICE_AUTO_START, config.getStartType());
        assertEquals("Time", config.getDisplayName());
        assertEquals(ServiceType.SERVICE_WIN32_SHARE_PROCESS, config.getServiceType());
        assertEquals(ServiceError.SERVICE_ERROR_NORMAL, config.getErrorControl());
        assertEquals("C:\\Windows\\system32\\svchost.exe -k LocalService", config.getExecutablePath());
        assertEquals("NT AUTHORITY\\LocalService", config.getStartName());
    }

    @Test
    public void startStoppedService() throws Exception
    {
        // The job reports START_PENDING, and the next query already shows RUNNING.
        assertEquals(ServiceStatusType.SERVICE_START_PENDING,
                new StartService().execute(m_connection, new WindowsService("W32Time"), this).getCurrentState());
        assertEquals(ServiceStatusType.SERVICE_RUNNING, state("W32Time"));
    }

    @Test
    public void stopRunningService() throws Exception
    {
        // The stop job returns STOP_PENDING. One further query still shows pending and the second
        // shows STOPPED, so the pending state here lasts exactly one query.
        assertEquals(ServiceStatusType.SERVICE_STOP_PENDING,
                new StopService().execute(m_connection, new WindowsService("Spooler"), this).getCurrentState());
        assertEquals(ServiceStatusType.SERVICE_STOP_PENDING, state("Spooler"));
        assertEquals(ServiceStatusType.SERVICE_STOPPED, state("Spooler"));
    }
}
