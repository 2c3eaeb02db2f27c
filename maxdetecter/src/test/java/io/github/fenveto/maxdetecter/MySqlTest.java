/*
 * Runs the plugin with Database set to mysql and checks, over a separate JDBC connection, that
 * bans and hack levels land in the banlist and levels tables and survive a restart. Each test
 * starts with both tables dropped, so Connect.open creates them anew.
 */
package io.github.fenveto.maxdetecter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;

/** Runs against the MariaDB server, database and user that the README's test command sets up. */
public class MySqlTest extends ServerTest {

	private static final String URL = "jdbc:mysql://127.0.0.1:3306/maxdetecter_test";

	/**
	 * Non-SELECT statements run as updates and give null; a SELECT gives the first two columns of
	 * each row, separated by a space, one row per line.
	 */
	private static String query(String sql) throws SQLException {
		try (Connection con = DriverManager.getConnection(URL, "maxdetecter", "maxdetecter");
				Statement st = con.createStatement()) {
			if (!sql.startsWith("SELECT")) {
				st.executeUpdate(sql);
				return null;
			}
			StringBuilder rows = new StringBuilder();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append('\n');
			}
			return rows.toString();
		}
	}

	@Before
	public void useMysql() throws Exception {
		query("DROP TABLE IF EXISTS banlist, levels");
		set("config.yml", "Database", "mysql");
		set("config.yml", "Mysql.Host", "127.0.0.1");
		set("config.yml", "Mysql.Username", "maxdetecter");
		set("config.yml", "Mysql.Password", "maxdetecter");
		set("config.yml", "Mysql.DBName", "maxdetecter_test");
	}

	@Test
	public void bansAndLevelsLiveInTheDatabase() throws Exception {
		String out = start("join Admin", "join Steve", "join Alex", "join Bob", "move Admin 0 64 0", "move Admin 5 64 0",
				"chat Admin hi", "shoot Admin 1", "shoot Admin 1", "chat Admin /ban Steve", "ban Bob",
				"chat Admin /tempban Alex 10", "tempban Admin 10");
		String alex = server.getOfflinePlayer("Alex").getUniqueId().toString();
		String counts = "SELECT temp, COUNT(*) FROM banlist GROUP BY temp ORDER BY temp";
		// Steve and Bob are banned for good and Alex and Admin for a time, so temp 'false' and
		// 'true' have two rows each.
		assertEquals("false 2\ntrue 2\n", query(counts));
		out += restart("mxlist", "unban Alex", "mxlist", "join Alex");
		assertTrue(out, out.contains("Steve Permanent!"));
		// Alex's tempban shows only in the first mxlist, and the unban deletes his row.
		assertEquals(out, 1, count(out, "Alex 0:9:5"));
		assertFalse(out, out.contains("Alex was kicked: You are banned!"));
		assertEquals("false 2\ntrue 1\n", query(counts));

		out += run("gamemode Alex creative", "join Alex", "gamemode Alex creative", "join Alex", "gamemode Alex creative");
		assertTrue(out, out.contains("Alex was kicked: [MaxDetecter] Changed Gamemode to cretive!\n Timeleft: Hour(s): 0, Minute(s): 29"));
		// Three creative changes leave a single levels row at 3, because the INSERT runs only
		// while the row is missing and the UPDATE then sets the level.
		assertEquals("3 " + alex + "\n", query("SELECT lvl, UUID FROM levels"));
		out += run("unban Alex", "join Alex", "mxreset Alex");
		assertEquals("0 " + alex + "\n", query("SELECT lvl, UUID FROM levels"));
		out += run("gamemode Alex creative");
		// mxreset sets the row to 0, the next offence raises it to 1, and no stack-trace frame may
		// appear in the output.
		assertEquals("1 " + alex + "\n", query("SELECT lvl, UUID FROM levels"));
		assertFalse(out, out.contains("\tat "));
	}
}
