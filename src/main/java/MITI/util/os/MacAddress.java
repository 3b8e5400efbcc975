package MITI.util.os;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Reads the hardware address of a network interface.
 */
public class MacAddress
{
	/**
	 * Returns the hardware address of the named interface as hexadecimal bytes joined by '-',
	 * e.g. "02-42-AC-11-00-02".
	 * 
	 * @param interfaceName the interface name, e.g. "eth0"
	 * @return the address, or null if the interface does not exist or has none
	 */
	public static String getMacAddress(String interfaceName)
	{
		try
		{
			NetworkInterface ni = NetworkInterface.getByName(interfaceName);
			byte[] address = (ni != null) ? ni.getHardwareAddress() : null;
			// An interface may report no hardware address, and an empty one counts as none.
			if (address == null || address.length == 0)
				return null;
			StringBuilder sb = new StringBuilder();
			for (byte b : address)
			{
				if (sb.length() > 0)
					sb.append('-');
				// %02X keeps leading zeros and reads the byte as unsigned, e.g. -1 gives FF.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		}
		catch (SocketException e)
		{
			return null;
		}
	}
}
