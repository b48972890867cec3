package com.belbeno.windows.transport;

import com.belbeno.log.ILogSink;
import com.belbeno.windows.wmi.AssetConnection;
import com.belbeno.windows.wmi.WindowsAsset;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

import svcctl.ServiceControlManagerStandIn;

/**
 * A fresh stand-in SCM for each test, as the caller would connect to a host. The test is the log
 * sink, so it can tell which branch a job took.
 */
abstract class StandInTest implements ILogSink
{
    final List<String> m_lines = new ArrayList<>();
    AssetConnection m_connection;

    @Before
    public void connect() throws Exception
    {
        m_connection = new AssetConnection(new WindowsAsset("localhost"), new ServiceControlManagerStandIn(
                "localhost"));
    }

    @Override
    public void log(long level, String message)
    {
        m_lines.add(message);
    }

    @Override
    public void log(long level, String source, String message)
    {
        m_lines.add(message);
    }
}
