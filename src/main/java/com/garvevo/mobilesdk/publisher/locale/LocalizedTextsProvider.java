package com.garvevo.mobilesdk.publisher.locale;

import android.content.Context;

import java.util.Locale;

/**
 * The SDK's own user-facing texts, in English and French. Other languages get English.
 */
public class LocalizedTextsProvider {

	public enum TextResources {
		TXT_STORE_SCREENSHOT_ALERT("Save a screenshot to your pictures?",
				"Enregistrer une capture d'écran dans vos images ?"),
		TXT_TAKE_PHOTO_ALERT("Open the camera to take a photo?", "Ouvrir l'appareil photo pour prendre une photo ?"),
		TXT_STORE_PICTURE_ALERT("Save this picture to your pictures?", "Enregistrer cette image dans vos images ?"),
		TXT_CONFIRM("Allow", "Autoriser"),
		TXT_DONT_ALLOW("Don't allow", "Ne pas autoriser");

		private final String english;
		private final String french;

		TextResources(String english, String french) {
			this.english = english;
			this.french = french;
		}
	}

	/**
	 * @return the text in the language of the context's current locale
	 */
	public String getText(Context context, TextResources text) {
		Locale locale = context.getResources().getConfiguration().locale;
		return Locale.FRENCH.getLanguage().equals(locale.getLanguage()) ? text.french : text.english;
	}
}
