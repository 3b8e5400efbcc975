/*
 * Tests HostFile both as a command-line program, run through JavaProgram.run with its exit code
 * and output.txt, and as an object whose getText and read turn host, system and database details
 * into XML and back. The program test compares the written XML with the values MachineInfo reports
 * for the running machine.
 */
package MITI.util.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.util.JavaProgram;
import MITI.util.XmlUtil;
import MITI.util.file.FileUtil;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

public class HostFileTest
{
	@TempDir
	File dir;

	private String content(Element root, String name)
	{
		// Text of the first element with that tag anywhere below root; a missing element ends in a
		// NullPointerException.
		return root.getElementsByTagName(name).item(0).getTextContent();
	}

	private String output()
	{
		return FileUtil.readContent(new File(dir, "output.txt"), FileUtil.UTF8);
	}

	@Test
	public void programWritesTheHostInformation() throws Exception
	{
		assertEquals(0, JavaProgram.run(dir, HostFile.class, "-f", "out.xml", "-h"));
		Element root = XmlUtil.parseString(FileUtil.readContent(new File(dir, "out.xml"), FileUtil.UTF8));
		assertEquals("License", root.getTagName());
		assertEquals(MachineInfo.getHostId(), content(root, "HostId"));
		// The MAC element is checked only when the machine reports an address; its tag is spelled
		// MacAdress.
		if (MachineInfo.getMacAddress() != null)
			assertEquals(MachineInfo.getMacAddress(), content(root, "MacAdress"));
		// No version is passed on the command line, so Version is present but empty.
		assertEquals("", content(root, "Version"));
		assertEquals(MachineInfo.getJavaInfo(), content(root, "SystemJava"));
		// A target inside a folder that does not exist makes the program exit with 1.
		assertEquals(1, JavaProgram.run(dir, HostFile.class, "-f", "missing/out.xml"));

		// The help option prints usage and exits with 0, while an unknown option prints an error
		// plus usage and exits with 1.
		assertEquals(0, JavaProgram.run(dir, HostFile.class, "-?"));
		assertTrue(output().startsWith("HostInfo usage:"), output());
		assertEquals(1, JavaProgram.run(dir, HostFile.class, "-x"));
		assertTrue(output().contains("Unknown argument: -x") && output().contains("HostInfo usage:"), output());
	}

	@Test
	public void readGivesBackWhatGetTextWrote()
	{
		HostInfo hostInfo = new HostInfo();
		hostInfo.setMacAddress("02-42-AC-11-00-02");
		SystemInfo systemInfo = new SystemInfo();
		// The ampersand and angle brackets check that getText escapes text and read restores it.
		systemInfo.setHardware("amd64 & <arm>");
		systemInfo.setJava("17");
		DbInfo dbInfo = new DbInfo();
		dbInfo.setDbType("PostgreSQL");
		dbInfo.setDbVersion("15");
		String text = new HostFile(hostInfo, "1.0.0", systemInfo, dbInfo).getText();

		HostFile read = new HostFile(null, null, null, null);
		read.read(text);
		assertEquals(text, read.getText());

		// Text that is not XML leaves the object as it was, so getText still gives the earlier
		// text.
		read.read("not xml");
		assertEquals(text, read.getText());
	}
}
