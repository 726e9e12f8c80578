// Stand-in for the SQL Server JDBC driver: MySQL Connector/J's driver under this name, so the DAO
// can load it by name.
package com.microsoft.sqlserver.jdbc;

import java.sql.SQLException;

public class SQLServerDriver extends com.mysql.cj.jdbc.Driver {
	/**
	 * Accepts the MySQL URLs its parent takes, where the real driver takes jdbc:sqlserver: URLs.
	 */
	public SQLServerDriver() throws SQLException {
	}
}
