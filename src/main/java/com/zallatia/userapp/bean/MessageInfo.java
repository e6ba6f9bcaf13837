/*
 * Carries one pushed message's fields, fixed by the constructor, plus two UI flags. checked and
 * deleted start false and change only through their setters, so a list can mark items for removal
 * without touching the message data.
 */
package com.zallatia.userapp.bean;

/**
 * An alarm message in the message list, with its selection and deletion marks.
 */
public class MessageInfo {
	/**
	 * loginId and msgId are kept as given; nothing here checks them for null or duplicates.
	 */
	private String loginId;
	private String bid;
	private String content;
	private int type;
	private long time;
	private String msgId;
	private boolean read;
	private boolean checked;
	private boolean deleted;

	public MessageInfo(String loginId, String bid, String content, int type, long time, String msgId, boolean read) {
		this.loginId = loginId;
		this.bid = bid;
		this.content = content;
		this.type = type;
		this.time = time;
		this.msgId = msgId;
		this.read = read;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getBid() {
		return bid;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public String getMsgId() {
		return msgId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
