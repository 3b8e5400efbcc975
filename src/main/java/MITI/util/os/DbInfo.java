package MITI.util.os;

/**
 * Data structure holding database information.
 * 
 * This class is used by the {@link HostFile} to describe information about the database server configuration.
 * The information includes database version numbers, JDBC driver version and the transaction isolation level.
 */
public class DbInfo
{
	private String dbType   = null;
	private String dbVersion  = null;
	private String jdbcDriver = null;
	private String jdbcDriverVersion = null;
	/**
	 * Stays 0 until set, and is written to the XML as a plain number rather than escaped text.
	 */
	private int transactionIsolationLevel = 0;
	private String mirDatabaseVersion = null;
	private String databaseSizeInfo = null;
	
	public String getDbType()
	{
		return dbType;
	}
	
	public void setDbType(String dbType)
	{
		this.dbType = dbType;
	}
	
	public String getDbVersion()
	{
		return dbVersion;
	}
	
	public void setDbVersion(String dbVersion)
	{
		this.dbVersion = dbVersion;
	}
	
	public String getJdbcDriver()
	{
		return jdbcDriver;
	}
	
	public void setJdbcDriver(String jdbcDriver)
	{
		this.jdbcDriver = jdbcDriver;
	}

	public String getJdbcDriverVersion()
	{
		return jdbcDriverVersion;
	}
	
	public void setJdbcDriverVersion(String jdbcDriverVersion)
	{
		this.jdbcDriverVersion = jdbcDriverVersion;
	}
	
	public int getTransactionIsolationLevel()
	{
		return transactionIsolationLevel;
	}
	
	/**
	 * No range check is made; any int is accepted and written as-is.
	 */
	public void setTransactionIsolationLevel(int transactionIsolationLevel)
	{
		this.transactionIsolationLevel = transactionIsolationLevel;
	}
	
	public void setMirDatabaseVersion(String mirDatabaseVersion) {
		this.mirDatabaseVersion = mirDatabaseVersion;
	}
	
	public String getMirDatabaseVersion() {
		return mirDatabaseVersion;
	}
	
	public void setDatabaseSizeInfo(String databaseSizeInfo) {
		this.databaseSizeInfo = databaseSizeInfo;
	}
	
	public String getDatabaseSizeInfo() {
		return databaseSizeInfo;
	}
}
