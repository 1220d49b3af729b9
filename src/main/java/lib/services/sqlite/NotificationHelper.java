/*
 * Creates and versions the notifications database file. Its single table keeps one row per text id
 * with an autoincrement row key, and NotificationDAO reads and writes it through the column name
 * constants here.
 */
package lib.services.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradatra.secondscreen.Cons;

public class NotificationHelper extends SQLiteOpenHelper {


	public static String TABLE_NAME = Cons.NOTIF_TABLE_NAME;
	/**
	 * Autoincrement row key, read into DBNotification.notif_id.
	 */
	public static String NOTIF_DB_ID = "NOTIF_id";
	/**
	 * Text id, unique in the table; the DAO's inserts skip repeats of it.
	 */
	public static String NOTIF_ID = "id";
	public static String NOTIF_TITLE = "title";
	public static String NOTIF_DESCRIPTION = "description";
	public static String NOTIF_PARENT = "parent";
	public static String NOTIF_PRIORITY = "priority";
	public static String NOTIF_THUMBNAIL = "thumbnail_1";
	public static String NOTIF_INFO = "info";
	public static String NOTIF_COMPONENT = "component";
	public static String NOTIF_MENUS = "menus";
	public static String NOTIF_URL = "url";
	public static String NOTIF_IS_READ = "is_read";

	// The app's database holds the QR table, which QRCodeHelper also names "notification", so the
	// notifications have a database file of their own.
	public static final String DATABASE_NAME =  Cons.NOTIF_DB_NAME;

	/**
	 * Raising this runs onUpgrade, which drops the table and every stored notification.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME 
			+ "(" + NOTIF_DB_ID + " integer primary key autoincrement, " 
			+ NOTIF_ID + " text not null, " 
			+ NOTIF_TITLE + " text not null, " 
			+ NOTIF_DESCRIPTION + " text not null, "
			+ NOTIF_PARENT + " text not null, "
			+ NOTIF_PRIORITY + " text not null, "
			+ NOTIF_THUMBNAIL + " text not null, " 
			+ NOTIF_INFO + " text not null, "
			+ NOTIF_COMPONENT + " text not null, "
			+ NOTIF_MENUS + " text not null, "
			+ NOTIF_IS_READ + " integer, "
			+ NOTIF_URL + " text , "

			+ "UNIQUE(" + NOTIF_ID + " ) ON CONFLICT REPLACE" + ");";

	public NotificationHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, when the database file is first created.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table instead of migrating it, so all rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
