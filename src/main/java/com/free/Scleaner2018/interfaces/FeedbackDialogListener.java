package com.free.Scleaner2018.interfaces;

/**
 * Receives the name, subject and message a feedback dialog collects.
 */
public interface FeedbackDialogListener {
	public void sendFeedback(String name, String subject, String message);
}
