package com.dravanix.exception;

/**
 * {@link Exception} that is thrown when a HTTP-Status != 200 has been received.
 * 
 * @see Exception
 *
 */

public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 7919062261257881783L;

	/**
	 * The localizer puts this code into its resource keys, so each status code gets its own title
	 * and description entries.
	 */
	private int httpStatusCode;
	private String httpStatusMessage;
	private String url;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param message
	 *          Message describing the problem.
	 * @param url
	 *          URL where the problem occurred.
	 * @param httpStatusCode
	 *          HTTP-Status code.
	 * @param httpStatusMessage
	 *          HTTP-Status message that was returned.
	 */
	public HttpStatusException(String message, String url, int httpStatusCode, String httpStatusMessage) {
		// Kept apart from the status message: the localizer falls back to this message for
		// descriptions and to the status message for titles.
		super(message);
		this.httpStatusCode = httpStatusCode;
		this.httpStatusMessage = httpStatusMessage;
		this.url = url;
	}

	/**
	 * @return the HTTP-Status code send by the communication partner.
	 */
	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	/**
	 * @return The HTTP-Status message send by the communication partner.
	 */
	public String getHttpStatusMessage() {
		return httpStatusMessage;
	}

	/**
	 * @return The URL where the problem occurred.
	 */
	public String getUrl() {
		return url;
	}

}
