package MITI.util.os;

/**
 * Data structure holding the host name, MAC address and host id of a machine.
 * 
 * This class is used by the {@link HostFile} to identify the host.
 */
public class HostInfo
{
	/**
	 * Each field stays null until its setter is called.
	 */
	private String hostName = null;
	private String macAddress = null;
	private String hostId = null;

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	public String getHostId()
	{
		return hostId;
	}

	public void setHostId(String hostId)
	{
		this.hostId = hostId;
	}
}
