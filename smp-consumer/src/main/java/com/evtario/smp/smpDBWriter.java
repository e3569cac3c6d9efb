/*
 * Keeps one lazily created instance holding one JDBC connection. init() must run before any read
 * or write, and later calls to init() keep the first connection. Every write goes through
 * insert(), which binds the values in order to the statement's placeholders. Because insert() and
 * getSessionSequence() are synchronized, the workers use the shared connection one at a time.
 */
package com.evtario.smp;

import com.evtario.AlertsModule.util.SettingsClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Writes the SMP beans to the database, one row a bean, over one connection shared by the
 * consumer's workers.
 */
public class smpDBWriter {

	private static smpDBWriter instance = null;

	private Connection connection = null;

	public static synchronized smpDBWriter instance() {
		if (instance == null) {
			instance = new smpDBWriter();
		}
		return instance;
	}

	/**
	 * Connects with the database settings, once; the settings are SettingsClient's static fields.
	 */
	public synchronized void init(SettingsClient sc) throws SQLException {
		// Only the first call connects. The sc argument is not read; the values come from
		// SettingsClient's static fields.
		if (connection == null) {
			connection = DriverManager.getConnection(SettingsClient.smpDbUrl, SettingsClient.smpDbUser,
					SettingsClient.smpDbPassword);
		}
	}

	public synchronized long getSessionSequence() throws SQLException {
		// Each call draws the next value of smp_session_seq. Two calls never return the same
		// number, because the sequence advances on every NEXTVAL.
		try (Statement st = connection.createStatement();
				ResultSet rs = st.executeQuery("SELECT smp_session_seq.NEXTVAL FROM DUAL")) {
			// The query from DUAL returns exactly one row, so rs.next() is always true here.
			rs.next();
			return rs.getLong(1);
		}
	}

	public void writeSessionHistory(SessionHistoryBean b) throws SQLException {
		// The 19 values must stay in the same order as the 19 columns listed, because insert binds
		// them by position.
		insert("INSERT INTO smp_session_history (session_key, event_code, duration, dsmcc_session_id, asset_id,"
				+ " content_id, customer_id, qam_id, service_id, stream_service_id, stream_id, terminal_id, vasp_id,"
				+ " svc_gw_id, service_group, offering, session_instantiation_time, session_destruction_time,"
				+ " conditional_access_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				b.sessionKey, b.eventCode, b.duration, b.dsmccSessionId, b.assetId, b.contentId, b.customerId,
				b.qamId, b.ServiceId, b.streamServiceId, b.streamId, b.terminalId, b.vaspId, b.svcGwId,
				b.serviceGroup, b.offering, b.sessionInstantiationTime, b.sessionDestructionTime,
				b.conditionalAccess_ID);
	}

	public void writeSessionEvent(SessionEventBean b) throws SQLException {
		insert("INSERT INTO smp_session_event (session_key, event_code, start_time, end_time) VALUES (?, ?, ?, ?)",
				b.sessionKey, b.eventCode, b.startTime, b.endTime);
	}

	public void writeSessionError(SessionErrorBean b) throws SQLException {
		insert("INSERT INTO smp_session_error (session_key, event_code, remarks, error_date) VALUES (?, ?, ?, ?)",
				b.sessionKey, b.eventCode, b.rmks, b.date);
	}

	public void writeEventCounter(EventCounterBean b) throws SQLException {
		insert("INSERT INTO smp_event_counter (event, time_key, event_count) VALUES (?, ?, ?)",
				b.getEvent(), b.getTimeKey(), b.getCount());
	}

	private synchronized void insert(String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// Null values go in as SQL NULL typed VARCHAR, because setObject cannot infer a
				// type from null.
				if (values[i] == null) {
					ps.setNull(i + 1, Types.VARCHAR);
				} else {
					// JDBC parameters are numbered from 1, so array index i binds to parameter i +
					// 1.
					ps.setObject(i + 1, values[i]);
				}
			}
			// Whether the row is committed depends on the connection's auto-commit setting, since
			// nothing here commits.
			ps.executeUpdate();
		}
	}
}
