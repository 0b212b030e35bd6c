package com.tormetra.jcf.services.smtp;

/**
 * A file attached to a mail message; an inline attachment can be shown in an HTML body
 * through its Content-ID, the attachment name.
 */
public class SMTPAttachment {

	private String name;
	private byte[] content;
	private String contentType;
	private boolean inline;

	/**
	 * @param name file name of the attachment
	 * @param content the attachment's bytes
	 * @param contentType MIME type of the content
	 * @param inline true to show the attachment inside an HTML body
	 */
	public SMTPAttachment(String name, byte[] content, String contentType, boolean inline) {
		this.name = name;
		this.content = content;
		this.contentType = contentType;
		this.inline = inline;
	}

	public String getName() {
		return name;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public boolean isInline() {
		return inline;
	}
}
