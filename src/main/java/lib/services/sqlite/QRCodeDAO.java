/*
 * Stores and reads QR scan rows in the app database table QRCodeHelper creates, mirroring
 * NotificationDAO without a read flag. open must run first, as every query and write uses the
 * database field it sets. Rows are saved from a DBqrcode or a JSON string and read back as
 * DBqrcode objects in allColumns order.
 */
package lib.services.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bradatra.secondscreen.Customlog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lib.services.model.DBqrcode;

import org.json.JSONObject;

public class QRCodeDAO {
	/**
	 * Order must match the indices DBqrcode(Cursor) reads.
	 */
	private String[] allColumns = { QRCodeHelper.QR_DB_ID, QRCodeHelper.QR_ID, QRCodeHelper.QR_TITLE,
			QRCodeHelper.QR_DESCRIPTION, QRCodeHelper.QR_PARENT, QRCodeHelper.QR_PRIORITY, QRCodeHelper.QR_THUMBNAIL,
			QRCodeHelper.QR_INFO, QRCodeHelper.QR_COMPONENT, QRCodeHelper.QR_MENUS, QRCodeHelper.QR_URL };

	private SQLiteDatabase database;
	private QRCodeHelper dbHelper;

	public QRCodeDAO(Context context) {
		dbHelper = new QRCodeHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The insert's IGNORE overrides the table's REPLACE, so a repeated (id, title) pair or a null
	 * text column skips the row and returns -1. Otherwise the new row key is returned.
	 */
	public long saveQR(DBqrcode qrcode) {

		ContentValues values = new ContentValues();
		values.put(QRCodeHelper.QR_ID, qrcode.id);
		values.put(QRCodeHelper.QR_TITLE, qrcode.title);
		values.put(QRCodeHelper.QR_DESCRIPTION, qrcode.description);
		values.put(QRCodeHelper.QR_PARENT, qrcode.parent);
		values.put(QRCodeHelper.QR_PRIORITY, qrcode.priority);
		values.put(QRCodeHelper.QR_THUMBNAIL, qrcode.thumbnail_1);
		values.put(QRCodeHelper.QR_INFO, qrcode.info);
		values.put(QRCodeHelper.QR_COMPONENT, qrcode.component);
		values.put(QRCodeHelper.QR_MENUS, qrcode.menus);
		values.put(QRCodeHelper.QR_URL, qrcode.url);

		return database.insertWithOnConflict(QRCodeHelper.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public long saveQR(String qrcode) {

		long insertId = 0;
		String[] columns = { QRCodeHelper.QR_ID, QRCodeHelper.QR_TITLE, QRCodeHelper.QR_DESCRIPTION,
				QRCodeHelper.QR_PARENT, QRCodeHelper.QR_PRIORITY, QRCodeHelper.QR_THUMBNAIL, QRCodeHelper.QR_INFO,
				QRCodeHelper.QR_COMPONENT, QRCodeHelper.QR_MENUS, QRCodeHelper.QR_URL };

		ContentValues values = new ContentValues();
		Customlog.d("saveQR Database", qrcode);
		try {

			// Malformed JSON jumps to the outer catch, so nothing is inserted and 0 is returned.
			JSONObject json = new JSONObject(qrcode);

			for (int i = 0; i < columns.length; i++) {
				try {
					String value_ = json.getString(columns[i]);
					Customlog.d(columns[i], value_);
					values.put(columns[i], value_);
				} catch (Exception e) {
					// Missing keys are stored as empty strings to satisfy the not null columns.
					values.put(columns[i], "");
				}
			}

			printContentValues(values);
			insertId = database.insertWithOnConflict(QRCodeHelper.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		} catch (Exception e) {
			e.getMessage();
		}
		return insertId;
	}

	/**
	 * Sorted by the text id, so "9" precedes "10".
	 */
	public List<DBqrcode> getAllDBqrcodes() {
		List<DBqrcode> qrDB = new ArrayList<DBqrcode>();


		String orderBy = QRCodeHelper.QR_ID + " desc";
		Cursor cursor = database.query(QRCodeHelper.TABLE_NAME, allColumns, null, null, null, null, orderBy);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			DBqrcode DBqrcode = new DBqrcode(cursor);
			qrDB.add(DBqrcode);
		}
		cursor.close();
		return qrDB;
	}

	/**
	 * Logs the entry count, then each key and value under the DatabaseSync tag, with null values
	 * shown as null.
	 */
	public void printContentValues(ContentValues vals) {
		Set<Map.Entry<String, Object>> s = vals.valueSet();
		Iterator<Map.Entry<String, Object>> itr = s.iterator();
		Log.d("DatabaseSync", "ContentValue Length :: " + vals.size());
		while (itr.hasNext()) {
			Map.Entry me = itr.next();
			String key = me.getKey().toString();
			Object value = me.getValue();
			Log.d("DatabaseSync", "Key :: " + key + "    :::    values --- : " + (value == null ? null : value.toString()));
		}
	}

	/**
	 * Only the (id, title) pair is unique, so several rows may share an id and only the first is
	 * returned. With no match, building the DBqrcode throws. The number is compared as text, so 5
	 * matches "5".
	 */
	public DBqrcode getQRbyID(int id) {

		String whereClause = QRCodeHelper.QR_ID + "=" + String.valueOf(id);
		Cursor cursor = database.query(QRCodeHelper.TABLE_NAME, allColumns, whereClause, null, null, null, null);
		cursor.moveToFirst();
		DBqrcode dbQRcode = new DBqrcode(cursor);
		cursor.close();
		return dbQRcode;
	}

	public int size() {
		String countQuery = "SELECT  * FROM " + QRCodeHelper.TABLE_NAME;
		Cursor cursor = database.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Drops the scan table from the app database. Reopening does not recreate it, as onCreate runs
	 * only for a new file.
	 */
	public void dropDB() {
		database.execSQL("DROP TABLE IF EXISTS '" + QRCodeHelper.TABLE_NAME + "'");
	}

	/**
	 * Returns an empty string whatever the arguments.
	 */
	public String getAppUrl_(int currentVersion, String packageName) {
		return "";
	}

}
