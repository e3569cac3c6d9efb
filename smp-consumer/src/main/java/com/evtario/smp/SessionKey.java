/*
 * Pairs a numeric key with the time it was created; SessionKeyMap's reaper compares createTime
 * with the current clock to expire entries.
 */
package com.evtario.smp;

import java.sql.Timestamp;

public class SessionKey {
	
	long uniqueKey;
	Timestamp createTime;

	public SessionKey(long uniqueKey, Timestamp t) {
		this.uniqueKey = uniqueKey;
		createTime = t;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public long getUniqueKey() {
		return uniqueKey;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public void setUniqueKey(long uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

}
