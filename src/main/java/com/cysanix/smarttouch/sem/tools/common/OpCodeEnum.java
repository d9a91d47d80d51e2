package com.cysanix.smarttouch.sem.tools.common;

/**
 * The operation of an OTA job (jobTitle.opCode).
 */
public enum OpCodeEnum {
	ISSUE, ENABLE, BLOCKING, DELETE, LOCK, LOCK_TRANS, SET_PPSE, SET_CONFIGDF,
	ISSUE_COUPON, DELETE_COUPON, ISSUE_TICKET, DELETE_TICKET, ISSUE_MEMBERSHIP, DELETE_MEMBERSHIP
}
