// Stand-in for the SQL Server driver's data source, which can't reach a server here: it hands the
// DAO's settings (user, password, server name, port, database name) on to MySQL Connector/J's data
// source, so getConnection() opens the MariaDB server at that host and port.
package com.microsoft.sqlserver.jdbc;

import com.mysql.cj.jdbc.MysqlDataSource;

/**
 * Unlike Microsoft's class, which talks to SQL Server, all behaviour here is MysqlDataSource's.
 */
public class SQLServerDataSource extends MysqlDataSource {
}
