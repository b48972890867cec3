/*
 * Runs service commands from the command line through the library's transport jobs against a
 * ServiceControlManagerStandIn. main builds one AssetConnection and one printing log sink, and
 * then walks the arguments as command and service name pairs. The change command takes a third
 * argument, the start type. Each result goes to one of two print overloads, one for a
 * ServiceStatus and one for a ServiceConfig. Only WindowsServiceControlException is caught, so any
 * other exception ends the whole run.
 */
package com.belbeno.windows.example;

import com.belbeno.log.ILogSink;
import com.belbeno.windows.enums.ServiceStartType;
import com.belbeno.windows.exception.WindowsServiceControlException;
import com.belbeno.windows.handles.OpenService;
import com.belbeno.windows.messages.ChangeServiceConfigMessage;
import com.belbeno.windows.messages.QueryServiceConfigMessage;
import com.belbeno.windows.ndr.ServiceConfig;
import com.belbeno.windows.ndr.ServiceStatus;
import com.belbeno.windows.transport.ChangeServiceConfig;
import com.belbeno.windows.transport.QueryServiceConfig;
import com.belbeno.windows.transport.QueryServiceStatus;
import com.belbeno.windows.transport.StartService;
import com.belbeno.windows.transport.StopService;
import com.belbeno.windows.wmi.AssetConnection;
import com.belbeno.windows.wmi.WindowsAsset;
import com.belbeno.windows.wmi.WindowsService;

import svcctl.ServiceControlManagerStandIn;

/**
 * Plays the library's caller against the stand-in Service Control Manager in stubs/. The
 * arguments are commands taken left to right: status NAME, config NAME, start NAME, stop NAME,
 * change NAME START_TYPE. A failed command is printed and the run goes on.
 */
public class ServiceControlExample
{
    public static void main(String[] args) throws Exception
    {
        WindowsAsset asset = new WindowsAsset("localhost");
        // The pipe is a ServiceControlManagerStandIn built for the asset's address, "localhost"
        // here; the AssetConnection constructor takes a DcerpcHandle, so the class has to be one.
        AssetConnection connection = new AssetConnection(asset, new ServiceControlManagerStandIn(
                asset.getIpAddress()));
        // Both overloads print only the message and drop the level and source; a failure raised
        // through SCMUtils.throwWindowsServiceException therefore shows a "log:" line before the
        // "failed:" line.
        ILogSink logSink = new ILogSink()
        {
            public void log(long level, String message)
            {
                System.out.println("log: " + message);
            }

            public void log(long level, String source, String message)
            {
                System.out.println("log: " + message);
            }
        };
        // The step of 2 covers command and name, and change adds one more inside the switch; for
        // "change W32Time SERVICE_AUTO_START status Spooler", change reads args[1] and args[2],
        // leaving arg at 1, and the loop moves to 3 for status with name args[4].
        for (int arg = 0; arg < args.length; arg += 2)
        {
            // The name is read before the command is checked, so an unknown command still needs a
            // name after it, and a missing name throws an uncaught ArrayIndexOutOfBoundsException.
            WindowsService service = new WindowsService(args[arg + 1]);
            try
            {
                switch (args[arg])
                {
                    case "status":
                        print(new QueryServiceStatus().execute(connection, service, logSink));
                        break;
                    case "config":
                        // config opens the service handle itself and wraps it in a
                        // QueryServiceConfigMessage that offers 800 bytes, while the other
                        // commands hand over only the WindowsService.
                        print(new QueryServiceConfig().queryConfigOfService(connection, new QueryServiceConfigMessage(
                                new OpenService().getHandle(connection, service, logSink), 800), logSink));
                        break;
                    case "start":
                        print(new StartService().execute(connection, service, logSink));
                        break;
                    case "stop":
                        print(new StopService().execute(connection, service, logSink));
                        break;
                    case "change":
                        // Only the start type is non-null, so only it changes; valueOf needs an
                        // exact constant name such as SERVICE_DEMAND_START and throws an uncaught
                        // IllegalArgumentException for anything else.
                        print(new ChangeServiceConfig().execute(connection, service, new ChangeServiceConfigMessage(
                                null, ServiceStartType.valueOf(args[++arg + 1]), null, null, null, null, null),
                                logSink));
                        break;
                    default:
                        System.out.println("unknown command " + args[arg]);
                }
            }
            catch (WindowsServiceControlException exception)
            {
                // When OpenService refuses the open, the cause is an SmbException that carries the
                // server's return code.
                System.out.println("failed: " + exception.getMessage() + " cause: " + exception.getCause());
            }
        }
    }

    private static void print(ServiceStatus status)
    {
        System.out.println("status: " + status.getCurrentState() + " " + status.getServiceType() + " "
                + status.getControlsAccepted());
    }

    private static void print(ServiceConfig config)
    {
        // The path is quoted so that a value with spaces and arguments, such as the svchost line
        // in the tests, reads as one field.
        System.out.println("config: " + config.getServiceType() + " " + config.getStartType() + " "
                + config.getErrorControl() + " \"" + config.getExecutablePath() + "\" as "
                + config.getStartName() + ": " + config.getDisplayName());
    }
}
