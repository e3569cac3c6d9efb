-- The SMP tables, one for each kind of message, and the sequence that keys the sessions.
-- Applied each time the database is opened, so every statement may run again.
CREATE TABLE IF NOT EXISTS smp_session_history (
  session_key NUMBER(19),
  event_code NUMBER(10),
  duration NUMBER(10),
  dsmcc_session_id VARCHAR2(255),
  asset_id VARCHAR2(255),
  content_id VARCHAR2(255),
  customer_id VARCHAR2(255),
  qam_id VARCHAR2(255),
  service_id VARCHAR2(255),
  stream_service_id VARCHAR2(255),
  stream_id VARCHAR2(255),
  terminal_id VARCHAR2(255),
  vasp_id VARCHAR2(255),
  svc_gw_id VARCHAR2(255),
  service_group VARCHAR2(255),
  offering VARCHAR2(255),
  session_instantiation_time VARCHAR2(64),
  session_destruction_time VARCHAR2(64),
  conditional_access_id VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS smp_session_event (
  session_key NUMBER(19),
  event_code NUMBER(10),
  start_time VARCHAR2(64),
  end_time VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS smp_session_error (
  session_key NUMBER(19),
  event_code NUMBER(10),
  remarks VARCHAR2(255),
  error_date VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS smp_event_counter (
  event VARCHAR2(64),
  time_key VARCHAR2(64),
  event_count NUMBER(19)
);
CREATE SEQUENCE IF NOT EXISTS smp_session_seq;
