package com.evtario.smp;

import com.evtario.AlertsModule.util.SettingsClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the consumer's tables in tests, through the database the settings name.
 */
class Tables {

	static final String[] ALL = { "smp_session_history", "smp_session_event", "smp_session_error", "smp_event_counter" };

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(SettingsClient.smpDbUrl, SettingsClient.smpDbUser, SettingsClient.smpDbPassword);
	}

	static void clear() throws SQLException {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			for (String table : ALL) {
				st.executeUpdate("DELETE FROM " + table);
			}
		}
	}

	/** Each row as its columns joined by '|'. */
	static List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder(rs.getString(1));
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					row.append('|').append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** The rows, once there are at least count of them (waits up to ten seconds). */
	static List<String> await(String sql, int count) throws Exception {
		List<String> rows = rows(sql);
		for (int n = 0; n < 100 && rows.size() < count; n++) {
			Thread.sleep(100);
			rows = rows(sql);
		}
		return rows;
	}

	static long key(String row) {
		return Long.parseLong(row.split("\\|")[0]);
	}
}
