/*
 * Carries one review read from a server answer. Its fields are set only by the constructor and
 * read through getters, and toString lists every field.
 */
package com.pelvenor.papvacances.gson;

/**
 * A review: date (yyyy-MM-dd), stay date (may be null), author, text and the owner's answer.
 */
public class Comment {

	/**
	 * Kept as text; nothing here parses it into a date.
	 */
	private String date;
	private String date_sejour;
	private String pseudo;
	private String message;
	private String reponse;

	public Comment(String date, String date_sejour, String pseudo, String message, String reponse) {
		super();
		this.date = date;
		this.date_sejour = date_sejour;
		this.pseudo = pseudo;
		this.message = message;
		this.reponse = reponse;
	}

	public String getDate() {
		return date;
	}

	public String getDate_sejour() {
		return date_sejour;
	}

	public String getPseudo() {
		return pseudo;
	}

	public String getMessage() {
		return message;
	}

	public String getReponse() {
		return reponse;
	}

	@Override
	public String toString() {
		return "Comment [date=" + date + ", date_sejour=" + date_sejour + ", pseudo=" + pseudo
				+ ", message=" + message + ", reponse=" + reponse + "]";
	}
}
