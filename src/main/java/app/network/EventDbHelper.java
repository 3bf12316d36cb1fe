/*
 * Stores event messages in a local SQLite table on top of BaseDbHelper. open() creates the tables,
 * and getEventMessages reads rows back as MessageItem objects. saveEventMessages replaces the
 * whole table while keeping the read flag of each id already stored. markEventAsRead sets one flag
 * on a background thread; it reopens the shared db handle when that handle is null and closes it
 * afterwards.
 */
package app.network;

import app.event.MessageItem;
import network.BaseDbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class EventDbHelper extends BaseDbHelper {

	// 欄位名稱
	public static final String[] NOTIFICATION_COLUMNS = { "id", "time", "time_raw", "title", "message", "is_read" };
    public static final String[] EVENT_COLUMNS = { "id", "time",  "message", "is_read" };

	public EventDbHelper(Context context) {
		super(context, "CheckmeDB");
	}

	@Override
	public void open() {
		// The CREATE statements run only after super.open(), and IF NOT EXISTS lets open() be
		// called repeatedly without failing.
		super.open();
		
		db.execSQL("CREATE TABLE IF NOT EXISTS Notification (id TEXT PRIMARY KEY,time TEXT,time_raw TEXT,title TEXT,message TEXT,is_read Int)");
        db.execSQL("CREATE TABLE IF NOT EXISTS EventMessage (id TEXT,time TEXT,message TEXT,is_read Int)");

	}

	/**
	 * Rows come back sorted by the time text in descending order, so they are newest first only
	 * when the stored strings sort chronologically. An empty table yields null rather than an
	 * empty list.
	 */
	public ArrayList<MessageItem> getEventMessages() {
		String sql = String.format("SELECT * FROM %s ORDER BY %s DESC",
				"EventMessage", "time");

		ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int idIndex = cursor.getColumnIndex("id");
		int timeIndex = cursor.getColumnIndex("time");
		int messageIndex = cursor.getColumnIndex("message");
		int isReadIndex = cursor.getColumnIndex("is_read");

		while (!cursor.isAfterLast()) {
			try {
				MessageItem messageItem = new MessageItem();
				messageItem.messageId = cursor.getString(idIndex);
                // The time column is carried in title, which is the same mapping saveEventMessages
                // writes back.
                messageItem.title = cursor.getString(timeIndex);
				messageItem.description = cursor.getString(messageIndex);
				messageItem.read = cursor.getInt(isReadIndex) == 1 ? true
						: false;
				messageItems.add(messageItem);
			} catch (Exception e) {
				// A row that fails to convert is skipped, and the loop moves on to the next row.
				e.printStackTrace();
			}
			cursor.moveToNext();
		}
		cursor.close();

		return messageItems.isEmpty() ? null : messageItems;
	}

	public void saveEventMessages(ArrayList<MessageItem> messageItems) {
		// Read before delete so that read flags survive the replace. Items with a new id
		// keep their own flag.
		ArrayList<MessageItem> oldMsgs = getEventMessages();
		delete("EventMessage");
		for (MessageItem messageItem : messageItems) {
			// 保留舊訊息的已讀狀態
			if (oldMsgs != null) {
				for (MessageItem oldMsg : oldMsgs) {
					// Example: if stored id 7 is marked read and incoming id 7 is unread, the row
					// is rewritten as read.
					if (messageItem.messageId.equals(oldMsg.messageId)) {
						messageItem.read = oldMsg.read;
						break;
					}
				}
			}
			ContentValues values = new ContentValues();
            values.put("id", messageItem.messageId);
            values.put("time", messageItem.title);
            values.put("message", messageItem.description);
			values.put("is_read", messageItem.read ? 1 : 0);
			add(values);
		}
		flush();
	}

    /**
     * Returns at once and the update lands later. Because id is not a primary key in EventMessage,
     * every row with this id is marked.
     */
    public void markEventAsRead(final String messageId) {
        // 是背景 thread 所以需重新打開 db
		new Thread() {
			@Override
			public void run() {
				if (db == null) {
					open();
				}
				ContentValues values = new ContentValues();
				values.put("is_read", 1);
				String where = String.format("%s=?", "id");
				db.update("EventMessage", values, where, new String[] { String.valueOf(messageId) });
				close();
			}
		}.start();
	}

}
