package MITI.util.os;

import MITI.util.VersionInfo;
import MITI.util.XmlUtil;
import MITI.util.XmlVersion;
import MITI.util.cmd.CommandLineOption;
import MITI.util.cmd.CommandLineParser;
import MITI.util.cmd.FlagOption;
import MITI.util.cmd.HelpOption;
import MITI.util.cmd.Option;
import MITI.util.file.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds and manages information about the host.
 * 
 * This class describes an XML file containing information about the host. This includes host and machine information,
 * such as ethernet address and host id, software and hardware information and database information if applicable.
 */
public class HostFile
{
	private HostInfo hostInfo;
	private String versionInfo;
	private SystemInfo systemInfo;
	private DbInfo dbInfo;

	/**
	 * Every line of the generated XML ends with CR LF regardless of the platform.
	 */
	private static final String EOL = "\r\n";
	
	// XML node names
	private static final String HOST = "License";
	/**
	 * The optional HostId and MacAdress elements are matched by these exact names on read,
	 * including the spelling of MAC_ADRESS.
	 */
	private static final String HOST_ID = "HostId";
	private static final String MAC_ADRESS = "MacAdress"; 
	private static final String VERSION_INFO = "Version";

	private static final String SYSTEM = "ApplicationServer";
	private static final String SYSTEM_HARDWARE = "SystemHardware";
	private static final String SYSTEM_SOFTWARE = "SystemSoftware";
	private static final String SYSTEM_ENCODING = "SystemEncoding";
	private static final String SYSTEM_JAVA = "SystemJava";

	private static final String DB = "DatabaseServer";
	private static final String DB_TYPE = "Type";
	private static final String DB_MIR_VERSION = "MIRDatabaseVersion";
	private static final String DB_SIZE = "DatabaseInformation";
	/**
	 * Same tag name as VERSION_INFO; read() tells them apart only by the element the lookup starts
	 * from.
	 */
	private static final String DB_VERSION = "Version";
	private static final String DB_DRIVER = "JDBCDriver";
	private static final String DB_DRIVER_VERSION = "JDBCDriverVersion";
	private static final String DB_ISOLATION_LEVEL = "TransactionIsolationLevel";


	/**
	 * Constructs an instance from known information about the host.
	 * 
	 * @param hostInfo contains host and machine information.
	 * @param versionInfo contains the MIR version.
	 * @param systemInfo contains information about the software and hardware configuration. 
	 * @param dbInfo holds information about the database server.
	 */
	public HostFile(HostInfo hostInfo, String versionInfo, SystemInfo systemInfo, DbInfo dbInfo)
	{
		// hostInfo and systemInfo must be non-null before getText() is called; dbInfo may be null.
		this.hostInfo = hostInfo;
		this.versionInfo = versionInfo;
		this.systemInfo = systemInfo;
		this.dbInfo = dbInfo;
	}

	/**
	 * Returns a String representation of the information in an XML format.
	 * 
	 * @return the information as an XML formatted String
	 */
	public String getText()
	{
		// Elements are emitted in a fixed order: host id, MAC address, version, ApplicationServer,
		// then the optional DatabaseServer.
		StringBuffer buffer = new StringBuffer();
		
		// Start
		buffer.append(XmlVersion.XML_11.getDecl("UTF-8")).append(EOL);
		buffer.append("<").append(HOST).append(">").append(EOL);

		// HostId
		if (hostInfo.getHostId() != null) {
			// HostId and MacAdress are written only when present, so a file may contain either,
			// both or neither.
			buffer.append("    <").append(HOST_ID).append(">").append(XmlUtil.escapeXml(hostInfo.getHostId(), XmlVersion.XML_11)).append("</").append(HOST_ID).append(">").append(EOL);
		}
		if (hostInfo.getMacAddress() != null) {
			buffer.append("    <").append(MAC_ADRESS).append(">").append(XmlUtil.escapeXml(hostInfo.getMacAddress(), XmlVersion.XML_11)).append("</").append(MAC_ADRESS).append(">").append(EOL);
		}

		// Version
		buffer.append("    <").append(VERSION_INFO).append(">").append(XmlUtil.escapeXml(versionInfo, XmlVersion.XML_11)).append("</").append(VERSION_INFO).append(">").append(EOL);
		
		// System
		buffer.append("    <").append(SYSTEM).append(">").append(EOL);

		// The four system elements are always written, even if their values are null.
		buffer.append("        <").append(SYSTEM_HARDWARE).append(">").append(XmlUtil.escapeXml(systemInfo.getHardware(), XmlVersion.XML_11)).append("</").append(SYSTEM_HARDWARE).append(">").append(EOL);
		buffer.append("        <").append(SYSTEM_SOFTWARE).append(">").append(XmlUtil.escapeXml(systemInfo.getSoftware(), XmlVersion.XML_11)).append("</").append(SYSTEM_SOFTWARE).append(">").append(EOL);
		buffer.append("        <").append(SYSTEM_ENCODING).append(">").append(XmlUtil.escapeXml(systemInfo.getEncoding(), XmlVersion.XML_11)).append("</").append(SYSTEM_ENCODING).append(">").append(EOL);
		buffer.append("        <").append(SYSTEM_JAVA).append(">").append(XmlUtil.escapeXml(systemInfo.getJava(), XmlVersion.XML_11)).append("</").append(SYSTEM_JAVA).append(">").append(EOL);

		buffer.append("    </").append(SYSTEM).append(">").append(EOL);

		// A null dbInfo omits the whole DatabaseServer element, as main does when no database is
		// involved.
		if (dbInfo != null)
		{
			// DB
			buffer.append("    <").append(DB).append(">").append(EOL);

			buffer.append("        <").append(DB_TYPE).append(">").append(XmlUtil.escapeXml(dbInfo.getDbType(), XmlVersion.XML_11)).append("</").append(DB_TYPE).append(">").append(EOL);
			buffer.append("        <").append(DB_MIR_VERSION).append(">").append(XmlUtil.escapeXml(dbInfo.getMirDatabaseVersion(), XmlVersion.XML_11)).append("</").append(DB_MIR_VERSION).append(">").append(EOL);
			buffer.append("        <").append(DB_SIZE).append(">").append(XmlUtil.escapeXml(dbInfo.getDatabaseSizeInfo(), XmlVersion.XML_11)).append("</").append(DB_SIZE).append(">").append(EOL);
			buffer.append("        <").append(DB_VERSION).append(">").append(XmlUtil.escapeXml(dbInfo.getDbVersion(), XmlVersion.XML_11)).append("</").append(DB_VERSION).append(">").append(EOL);
			buffer.append("        <").append(DB_DRIVER).append(">").append(XmlUtil.escapeXml(dbInfo.getJdbcDriver(), XmlVersion.XML_11)).append("</").append(DB_DRIVER).append(">").append(EOL);
			buffer.append("        <").append(DB_DRIVER_VERSION).append(">").append(XmlUtil.escapeXml(dbInfo.getJdbcDriverVersion(), XmlVersion.XML_11)).append("</").append(DB_DRIVER_VERSION).append(">").append(EOL);
			// The isolation level is an int, so it is written without XML escaping.
			buffer.append("        <").append(DB_ISOLATION_LEVEL).append(">").append(String.valueOf(dbInfo.getTransactionIsolationLevel())).append("</").append(DB_ISOLATION_LEVEL).append(">").append(EOL);

			buffer.append("    </").append(DB).append(">").append(EOL);
		}
		
		// End
		buffer.append("</").append(HOST).append(">");
		
		return buffer.toString();
	}

	/**
	 * Writes this object to a file as a XML formatted output.
	 * 
	 * @param file the file to which information is written
	 * @see #getText()
	 */
	public void write(File file) throws FileNotFoundException
	{
		// The file is written with UTF-8 encoding to match the encoding named in the XML
		// declaration.
		if (!FileUtil.writeContent(file, getText(), FileUtil.UTF8))
			throw new FileNotFoundException("Cannot write " + file);
	}

	/**
	 * Assigns host, version, system and database information based on the
	 * provided XML formatted data.
	 * <p>
	 * If the string could not be parsed no data will be set. Elements that are
	 * missing or occur more than once are read as null.
	 * <p>
	 * The elements read from the XML:
	 * <ul>
	 * <li> <code> HostId </code>  - the host id
	 * <li> <code> MacAdress </code>  - the mac address
	 * <li> <code> Version </code>  - the version information
	 * <li> <code> ApplicationServer </code>  - the system information element
	 * <li> <code> SystemHardware </code>  - the system hardware, within the ApplicationServer element
	 * <li> <code> SystemSoftware </code>  - the system software, within the ApplicationServer element
	 * <li> <code> SystemEncoding </code>  - the system encoding, within the ApplicationServer element
	 * <li> <code> SystemJava </code>  - the system java version, within the ApplicationServer element
	 * <li> <code> DatabaseServer </code>  - the database information element
	 * <li> <code> Type </code>  - the database type, within the DatabaseServer element
	 * <li> <code> MIRDatabaseVersion </code>  - the MIR database version, within the DatabaseServer element
	 * <li> <code> DatabaseInformation </code>  - the database size information, within the DatabaseServer element
	 * <li> <code> Version </code>  - the database version, within the DatabaseServer element
	 * <li> <code> JDBCDriver </code>  - the JDBC driver, within the DatabaseServer element
	 * <li> <code> JDBCDriverVersion </code>  - the JDBC driver version, within the DatabaseServer element
	 * </ul>
	 * 
	 * @param xml the string information from which the structure is initialized.
	 */
	public void read(String xml)
	{
		// A string that cannot be parsed leaves every field unchanged.
		Element root = XmlUtil.parseString(xml);
		if (root != null)
		{
			// Once parsing succeeds, all three info objects are replaced even when their elements
			// are absent, so earlier values are never merged with new ones.
			hostInfo = new HostInfo();
			hostInfo.setHostId(getNodeContent(root, HOST_ID));
			hostInfo.setMacAddress(getNodeContent(root, MAC_ADRESS));
			versionInfo = getNodeContent(root, VERSION_INFO);
			
			systemInfo = new SystemInfo();
			// A missing or duplicated ApplicationServer leaves systemInfo empty rather than null.
			Element systemNode = getNodeByName(root, SYSTEM);
			if (systemNode != null)
			{
				systemInfo.setHardware(getNodeContent(systemNode, SYSTEM_HARDWARE));
				systemInfo.setSoftware(getNodeContent(systemNode, SYSTEM_SOFTWARE));
				systemInfo.setEncoding(getNodeContent(systemNode, SYSTEM_ENCODING));
    			systemInfo.setJava(getNodeContent(systemNode, SYSTEM_JAVA));
			}

			dbInfo = new DbInfo();
			// A missing or duplicated DatabaseServer leaves dbInfo as an empty DbInfo, not null;
			// its isolation level is not read back here.
			Element dbNode = getNodeByName(root, DB);
			if (dbNode != null)
			{
				dbInfo.setDbType(getNodeContent(dbNode, DB_TYPE));
				dbInfo.setMirDatabaseVersion(getNodeContent(dbNode, DB_MIR_VERSION));
				dbInfo.setDatabaseSizeInfo(getNodeContent(dbNode, DB_SIZE));
				dbInfo.setDbVersion(getNodeContent(dbNode, DB_VERSION));
    			dbInfo.setJdbcDriver(getNodeContent(dbNode, DB_DRIVER));
    			dbInfo.setJdbcDriverVersion(getNodeContent(dbNode, DB_DRIVER_VERSION));
			}
		}
	}

	/*
	 * Retrieves the single descendant element with the given name. Returns null if there
	 * is none or more than one.
	 */
	private Element getNodeByName(Element root, String name)
	{
		// getElementsByTagName searches all descendants, not just direct children, so a name that
		// occurs at any depth counts toward the match.
		NodeList list = root.getElementsByTagName(name);
		
		// Exactly one match is required; zero or duplicate matches both yield null.
		return (list.getLength() == 1) ? (Element)list.item(0) : null;
	}
	
	/*
	 * Retrieves the text content of the single child element with the given name.
	 * Returns null if there is none or more than one.
	 */
	private String getNodeContent(Element root, String name)
	{
		// Only children count, so the database's Version is not taken for the root's own.
		List<Node> list = new ArrayList<>();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
			if (name.equals(node.getNodeName()))
				list.add(node);
		
		// Returns the concatenated text of the element and all of its descendants.
		return (list.size() == 1) ? list.get(0).getTextContent() : null;
	}

	// ========================================================
	/*
	 * Options for the command line application
	 */
	private static HelpOption helpOption = new HelpOption();
	/**
	 * Without this option the output goes to HostInfo.xml in the working directory.
	 */
	private static Option fileOption = new Option(new String[] {"-f", "--file"}, "The output file that will contain the host information");
	private static Option interfaceOption = new Option(new String[] {"-i", "--interface"}, "Specify which interface to use");
	private static FlagOption hostIdOption = new FlagOption(new String[] {"-h", "--host"}, "Also include the hostId/diskId");

	private static CommandLineOption[] options = 
	{
		helpOption,
		fileOption,
		interfaceOption,
		hostIdOption
	};
	
	/*
	 * Prints out information on how to use this application
	 */
	private static void printUsage()
	{
		System.out.println("HostInfo usage:");
		CommandLineParser.printUsage(options, System.out);
	}
	

	/** The main function for querying host and machine information in a command line application.
	 * 
	 * @param args the parameters passed to the application
	 * 
	 */
	public static void main(String [] args)
	{
		try
		{
			// Parsing fills in the static option objects that are checked below.
			CommandLineParser.process(args, 0, options);
		}
		catch (IllegalArgumentException e)
		{
			// With error print usage and exit
			System.err.println(e.getMessage());

			printUsage();

			// Exit code 1 signals bad arguments; help exits with 0 below.
			System.exit(1);
		}

		// Print usage and EXIT
		if (helpOption.isSet())
		{
			printUsage();
			System.exit(0);
		}
		
		// Get the file to write
		File hostFile = fileOption.isSet() ? fileOption.getFileValue() : new File("HostInfo.xml");

		// Only host name, MAC address and possibly host id are filled; the others stay unset.
		HostInfo hostInfo = new HostInfo();
		
		// Do always collect host name
		hostInfo.setHostName(MachineInfo.getHostName());
		
		// Get the mac address of the user provided interface or the default one
		if (interfaceOption.isSet())
			hostInfo.setMacAddress(MacAddress.getMacAddress(interfaceOption.getStringValue()));
		else
			hostInfo.setMacAddress(MachineInfo.getMacAddress());

		// Get the host Id if that was requested or if no mac address is detected
		if (hostIdOption.isSet() || hostInfo.getMacAddress() == null)
			hostInfo.setHostId(MachineInfo.getHostId());

		// The current MIR version
		VersionInfo versionInfo = VersionInfo.loadMitiJar(HostFile.class);
		
		// Machine and system information
		SystemInfo systemInfo = new SystemInfo(); 
		systemInfo.setHardware(MachineInfo.getHardware());
		systemInfo.setSoftware(MachineInfo.getSoftware());
		systemInfo.setEncoding(MachineInfo.getEncoding());
		systemInfo.setJava(MachineInfo.getJavaInfo());
		
		// Write the result
		HostFile fileInfo = new HostFile(hostInfo, versionInfo.getVersionString(), systemInfo, null);
		try
		{
			fileInfo.write(hostFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A write failure exits with code 1 after printing the stack trace.
			System.exit(1);
		}
	}
}
