package io.github.fenveto.maxdetecter.SQL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

/**
 * The MySQL connection behind the banlist and levels tables. A statement is given as its start
 * ("SELECT * FROM ") and the rest, which begins with the table name; the table prefix goes between.
 * With no connection every statement throws SQLException.
 */
public class Connect {

	private static Connection connection;
	private static String prefix;
	private Plugin plugin;
	private String host;
	private String user;
	private String pass;
	private String db;
	private int port;

	public Connect(Plugin plugin, String host, String user, String pass, String db, String prefix, int port) {
		this.plugin = plugin;
		this.host = host;
		this.user = user;
		this.pass = pass;
		this.db = db;
		this.port = port;
		Connect.prefix = prefix;
	}

	// Opens the connection and creates the tables that are absent. Time and Untill hold
	// 'yyyy-MM-dd HH:mm:ss' text, temp 'true' or 'false'; Untill stays NULL for a permanent ban.
	public void open() {
		try {
			connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + db, user, pass);
			upcon("CREATE TABLE IF NOT EXISTS ", "banlist (UUID VARCHAR(36), Reason TEXT, Banner VARCHAR(64), "
					+ "Time VARCHAR(19), temp VARCHAR(5), Untill VARCHAR(19))");
			upcon("CREATE TABLE IF NOT EXISTS ", "levels (UUID VARCHAR(36), lvl INT)");
		} catch (SQLException e) {
			plugin.getLogger().severe("Could not connect to MySQL: " + e.getMessage());
		}
	}

	// Closing the ResultSet also closes its statement.
	public static ResultSet con(String head, String rest) throws SQLException {
		PreparedStatement statement = statement(head, rest);
		statement.closeOnCompletion();
		return statement.executeQuery();
	}

	// The values fill the statement's ? marks in order.
	public static int upcon(String head, String rest, Object... values) throws SQLException {
		try (PreparedStatement statement = statement(head, rest)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			return statement.executeUpdate();
		}
	}

	private static PreparedStatement statement(String head, String rest) throws SQLException {
		if (connection == null) {
			throw new SQLException("No connection to MySQL");
		}
		return connection.prepareStatement(head + prefix + rest);
	}

	public void close() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			plugin.getLogger().warning("Could not close the MySQL connection: " + e.getMessage());
		}
		connection = null;
	}
}
