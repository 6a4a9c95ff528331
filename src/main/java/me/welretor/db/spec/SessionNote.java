/*
 * Holds a session note's session id, title and content, set once by the constructor and only read
 * afterwards.
 */
package me.welretor.db.spec;

/**
 * A note the user wrote for a session.
 */
public class SessionNote {

	private String sessionID;
	private String title;
	private String content;

	/**
	 * Stores the values as given, without checking for null.
	 */
	public SessionNote(String sessionID, String title, String content) {
		this.sessionID = sessionID;
		this.title = title;
		this.content = content;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
