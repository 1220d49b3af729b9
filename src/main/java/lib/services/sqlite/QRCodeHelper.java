/*
 * Creates and versions the app database file holding the QR scan table, named by the column
 * constants QRCodeDAO uses. A row is unique by its id and title together.
 */
package lib.services.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradatra.secondscreen.Cons;

public class QRCodeHelper extends SQLiteOpenHelper {


	// Scans are stored in the app's database under this name. Notifications use a database file of
	// their own (NotificationHelper).
	public static String TABLE_NAME = Cons.NOTIF_TABLE_NAME;
	/**
	 * Autoincrement row key, read into DBqrcode.qr_id.
	 */
	public static String QR_DB_ID = "qr_id";
	/**
	 * Text id, unique only together with title, so id "3" may appear once with title "A" and again
	 * with title "B".
	 */
	public static String QR_ID = "id";
	public static String QR_TITLE = "title";
	public static String QR_DESCRIPTION = "description";
	public static String QR_PARENT = "parent";
	public static String QR_PRIORITY = "priority";
	public static String QR_THUMBNAIL = "thumbnail_1";
	public static String QR_INFO = "info";
	public static String QR_COMPONENT = "component";
	public static String QR_MENUS = "menus";
	public static String QR_URL = "url";

	public static final String DATABASE_NAME = Cons.APP_DB_NAME;

	/**
	 * Raising this drops and recreates the scan table through onUpgrade, losing all scans.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME 
			+ "(" + QR_DB_ID + " integer primary key autoincrement, " 
			+ QR_ID + " text not null, " 
			+ QR_TITLE + " text not null, " 
			+ QR_DESCRIPTION + " text not null, "
			+ QR_PARENT + " text not null, "
			+ QR_PRIORITY + " text not null, "
			+ QR_THUMBNAIL + " text not null, " 
			+ QR_INFO + " text not null, "
			+ QR_COMPONENT + " text not null, "
			+ QR_MENUS + " text not null, "
			+ QR_URL + " text, "
			+ "UNIQUE(" + QR_ID + ", " + QR_TITLE + " ) ON CONFLICT REPLACE" + ");";

	public QRCodeHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the app database file is first created.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * No migration: every stored scan is discarded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
