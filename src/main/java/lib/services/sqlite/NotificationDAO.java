/*
 * Stores and reads notification rows in the table NotificationHelper creates. Callers build the
 * DAO and call open before anything else, since every query and write goes through the database
 * field, which stays null until then. Rows are saved from a DBNotification or a JSON string,
 * marked read by id, and read back as DBNotification objects built in allColumns order.
 */
package lib.services.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bradatra.secondscreen.Customlog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lib.services.model.DBNotification;

import org.json.JSONObject;

public class NotificationDAO {
	/**
	 * The order here is the index order DBNotification(Cursor) reads, so both must change
	 * together.
	 */
	private String[] allColumns = { NotificationHelper.NOTIF_DB_ID, NotificationHelper.NOTIF_ID, NotificationHelper.NOTIF_TITLE,
			NotificationHelper.NOTIF_DESCRIPTION, NotificationHelper.NOTIF_PARENT, NotificationHelper.NOTIF_PRIORITY, NotificationHelper.NOTIF_THUMBNAIL,
			NotificationHelper.NOTIF_INFO, NotificationHelper.NOTIF_COMPONENT, NotificationHelper.NOTIF_MENUS, NotificationHelper.NOTIF_IS_READ,NotificationHelper.NOTIF_URL };

	private SQLiteDatabase database;
	private NotificationHelper dbHelper;

	public NotificationDAO(Context context) {
		dbHelper = new NotificationHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Copies every field but the row key, which SQLite assigns. CONFLICT_IGNORE overrides the
	 * table's ON CONFLICT REPLACE, so a row with an existing id or a null text column is skipped
	 * and -1 is returned.
	 */
	public long saveNotification(DBNotification Notification) {

		ContentValues values = new ContentValues();
		values.put(NotificationHelper.NOTIF_ID, Notification.id);
		values.put(NotificationHelper.NOTIF_TITLE, Notification.title);
		values.put(NotificationHelper.NOTIF_DESCRIPTION, Notification.description);
		values.put(NotificationHelper.NOTIF_PARENT, Notification.parent);
		values.put(NotificationHelper.NOTIF_PRIORITY, Notification.priority);
		values.put(NotificationHelper.NOTIF_THUMBNAIL, Notification.thumbnail_1);
		values.put(NotificationHelper.NOTIF_INFO, Notification.info);
		values.put(NotificationHelper.NOTIF_COMPONENT, Notification.component);
		values.put(NotificationHelper.NOTIF_MENUS, Notification.menus);
		values.put(NotificationHelper.NOTIF_IS_READ, Notification.is_read);
		values.put(NotificationHelper.NOTIF_URL, Notification.url);

		return database.insertWithOnConflict(NotificationHelper.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public long saveNotification(String Notification) {

		long insertId = 0;
		boolean isPut = false;
		String[] columns = { NotificationHelper.NOTIF_ID, NotificationHelper.NOTIF_TITLE,
				NotificationHelper.NOTIF_DESCRIPTION, NotificationHelper.NOTIF_PARENT, NotificationHelper.NOTIF_PRIORITY, NotificationHelper.NOTIF_THUMBNAIL,
				NotificationHelper.NOTIF_INFO, NotificationHelper.NOTIF_COMPONENT, NotificationHelper.NOTIF_MENUS, NotificationHelper.NOTIF_URL };
		ContentValues values = new ContentValues();
		try {

			// Malformed JSON lands in the outer catch, so nothing is inserted and 0 is returned.
			JSONObject json = new JSONObject(Notification);

			for (int i = 0; i < columns.length; i++) {
				try {
					isPut = true;
					String value_ = json.getString(columns[i]);
					Customlog.d(columns[i], value_);
					values.put(columns[i], value_);

				} catch (Exception e) {
					// A missing key becomes an empty string so the not null columns accept the
					// row. For example, {"id":"7"} saves id "7" with all other text columns empty.
					values.put(columns[i], "");
				}
			}

			// The loop always sets isPut, so rows saved here start unread.
			if (isPut)
				values.put(NotificationHelper.NOTIF_IS_READ, 0);

			insertId = database.insertWithOnConflict(NotificationHelper.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		} catch (Exception e) {
			e.getMessage();
		}
		return insertId;
	}

	/**
	 * Only Notification.id is read. Each row with that text id gets is_read 1, and the count of
	 * changed rows is returned, 0 if none match.
	 */
	public int update(DBNotification Notification) {

		ContentValues values = new ContentValues();
		values.put(NotificationHelper.NOTIF_IS_READ, 1);

		String whereClause = NotificationHelper.NOTIF_ID + " = ?";
		int numRow = database.update(NotificationHelper.TABLE_NAME, values, whereClause,
				new String[] { String.valueOf(Notification.id) });

		return numRow;

	}

	/**
	 * id is a text column, so the descending order is by text: "9" comes before "10". An empty
	 * table yields an empty list.
	 */
	public List<DBNotification> getAllDBNotifications() {
		List<DBNotification> notifDB = new ArrayList<DBNotification>();

		String orderBy = NotificationHelper.NOTIF_ID + " desc";
		Cursor cursor = database.query(NotificationHelper.TABLE_NAME, allColumns, null, null, null, null, orderBy);
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			DBNotification DBNotification = new DBNotification(cursor);
			notifDB.add(DBNotification);
		}
		cursor.close();
		return notifDB;
	}

	public void printContentValues(ContentValues vals) {
		Set<Map.Entry<String, Object>> s = vals.valueSet();
		Iterator<Map.Entry<String, Object>> itr = s.iterator();
		while (itr.hasNext()) {
			Map.Entry me = (Map.Entry) itr.next();
			String key = me.getKey().toString();
			Object value = me.getValue();
		}
	}

	/**
	 * The number takes the text affinity of the id column, so 5 matches "5" but not "05". With no
	 * match, building the DBNotification throws.
	 */
	public DBNotification getNotificationbyID(int id) {

		String whereClause = NotificationHelper.NOTIF_ID + "=" + String.valueOf(id);
		Cursor cursor = database.query(NotificationHelper.TABLE_NAME, allColumns, whereClause, null, null, null, null);
		cursor.moveToFirst();
		DBNotification dbNotif = new DBNotification(cursor);
		cursor.close();
		return dbNotif;
	}

	public int size() {
		String countQuery = "SELECT  * FROM " + NotificationHelper.TABLE_NAME;
		Cursor cursor = database.rawQuery(countQuery, null);

		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * onCreate runs only for a new database file, so reopening does not recreate this table.
	 */
	public void dropDB() {
		database.execSQL("DROP TABLE IF EXISTS '" + NotificationHelper.TABLE_NAME + "'");
	}

}
