/*
 * Plain holder for one message: its id, title, description and read flag.
 */
package app.event;

public class MessageItem {
	public boolean read;
	public String title;
	public String description;
	public String messageId;
}
