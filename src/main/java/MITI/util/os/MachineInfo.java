package MITI.util.os;

import MITI.util.file.FileUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Collections;

/**
 * Queries information about the local machine.
 */
public class MachineInfo
{
	public static String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return null;
		}
	}

	/**
	 * Returns the hardware address of the first network interface that is up, is not a loopback
	 * and has one.
	 * 
	 * @return the address in the form of {@link MacAddress#getMacAddress(String)}, or null
	 */
	public static String getMacAddress()
	{
		try
		{
			// Interfaces come in the order the system lists them, so the first match can differ
			// between machines.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (ni.isUp() && !ni.isLoopback())
				{
					// This is looked up again by name. An interface gone since listing gives null
					// and the search goes on.
					String address = MacAddress.getMacAddress(ni.getName());
					if (address != null)
						return address;
				}
			}
		}
		catch (SocketException e)
		{
			// No interface can be read
		}
		return null;
	}

	/**
	 * Returns the host id that the operating system reports through its hostid command.
	 * 
	 * @return the host id, or null if there is no such command or it reports nothing
	 */
	public static String getHostId()
	{
		try
		{
			Process process = new ProcessBuilder("hostid").start();
			// The output is read to the end before waitFor, so a full pipe cannot stall the
			// process.
			String output = FileUtil.readContent(process.getInputStream(), Charset.defaultCharset());
			String hostId = (output != null) ? output.trim() : "";
			// A non-zero exit or blank output gives null.
			return (process.waitFor() == 0 && !hostId.isEmpty()) ? hostId : null;
		}
		catch (IOException | InterruptedException e)
		{
			// start throws IOException when no hostid command can be found.
			return null;
		}
	}

	public static String getHardware()
	{
		// e.g. "amd64, 8 processor(s)".
		return System.getProperty("os.arch") + ", " + Runtime.getRuntime().availableProcessors() + " processor(s)";
	}

	public static String getSoftware()
	{
		return System.getProperty("os.name") + " " + System.getProperty("os.version");
	}

	public static String getEncoding()
	{
		return Charset.defaultCharset().name();
	}

	public static String getJavaInfo()
	{
		return System.getProperty("java.vendor") + " " + System.getProperty("java.version");
	}
}
