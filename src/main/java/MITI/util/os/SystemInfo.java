package MITI.util.os;

/**
 * Data structure holding the hardware, software, encoding and Java of a machine.
 * 
 * This class is used by the {@link HostFile} to describe the application server.
 */
public class SystemInfo
{
	/**
	 * All fields stay null until set. MachineInfo has a getter for each of these values.
	 */
	private String hardware = null;
	private String software = null;
	private String encoding = null;
	private String java = null;

	public String getHardware()
	{
		return hardware;
	}

	public void setHardware(String hardware)
	{
		this.hardware = hardware;
	}

	public String getSoftware()
	{
		return software;
	}

	public void setSoftware(String software)
	{
		this.software = software;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public String getJava()
	{
		return java;
	}

	public void setJava(String java)
	{
		this.java = java;
	}
}
