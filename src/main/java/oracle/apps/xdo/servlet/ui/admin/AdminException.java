/*
 * A checked exception that carries a message key, a fallback text, a type and optional
 * substitution tokens, so admin pages can show the message in the request's language.
 * getMessage(request) resolves the key through NLSUtils and fills in the tokens when there are
 * any. The no-argument getMessage returns only the key.
 */
package oracle.apps.xdo.servlet.ui.admin;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.servlet.ui.NLSUtils;

public class AdminException extends Exception {

	/**
	 * Type codes kept in m_type; the constructor and setType accept any int, and only these two
	 * codes are defined here.
	 */
	public static final int TYPE_ERROR = 0;
	public static final int TYPE_CONFIRM = 1;

	private String m_messageName;
	private String m_defaultValue;
	private int m_type;
	private String[] m_tokens;

	public AdminException(String messageName, String defaultValue, int type,
			String[] tokens) {
		m_messageName = messageName;
		m_defaultValue = defaultValue;
		m_type = type;
		m_tokens = tokens;
	}

	public AdminException(String messageName, String defaultValue, int type) {
		this(messageName, defaultValue, type, null);
	}

	/** Set the message name to use for translation. */
	public void setMessageName(String message) {
		m_messageName = message;
	}

	/** Return the message name used for translation. */
	public String getMessageName() {
		return m_messageName;
	}

	/** Get the translated message. */
	public String getMessage(HttpServletRequest request) {
		String message = null;

		String noExtractKey = m_messageName;
		String noExtractText = m_defaultValue;

		// Null tokens pick the three-argument lookup; an empty array still takes the token branch.
		if (m_tokens == null) {
			message = NLSUtils.getString(request, noExtractKey, noExtractText);
		} else {
			message = NLSUtils.getString(request, noExtractKey, noExtractText,
					m_tokens);
		}

		return message;
	}

	/** Get the untranslated error name. */
	public String getMessage() {
		// Overrides Throwable.getMessage, so toString and stack traces show the key rather than
		// translated text.
		return m_messageName;
	}

	public int getType() {
		return m_type;
	}

	public void setType(int type) {
		m_type = type;
	}

	public String[] getTokens() {
		return m_tokens;
	}

	public void setTokens(String[] tokens) {
		m_tokens = tokens;
	}

}
