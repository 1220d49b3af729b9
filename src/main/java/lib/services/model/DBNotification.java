/*
 * Holds one notification record, filled either from a database cursor row or from a string map,
 * for NotificationDAO to write or return. Neither constructor sets app.
 */
package lib.services.model;

import android.database.Cursor;

import java.util.HashMap;

public class DBNotification {

	public String app;
	public int notif_id;
	public String id;
	public String title;
	public String description;
	public String parent;
	public String priority;
	public String thumbnail_1;
	public String info;
	public String component;
	public String menus;
	public int is_read;
	public String url;

	/**
	 * Reads by position, so the indices must follow NotificationDAO.allColumns. Index 0 is the
	 * autoincrement row key (notif_id), index 1 the text id, index 10 is_read and index 11 url.
	 * Reordering that array without changing these indices mixes up the fields.
	 */
	public DBNotification(Cursor cursor) {
		this.notif_id = cursor.getInt(0);
		this.id = cursor.getString(1);
		this.title = cursor.getString(2);
		this.description = cursor.getString(3);
		this.parent = cursor.getString(4);
		this.priority = cursor.getString(5);
		this.thumbnail_1 = cursor.getString(6);
		this.info = cursor.getString(7);
		this.component = cursor.getString(8);
		this.menus = cursor.getString(9);
		this.is_read = cursor.getInt(10);
		this.url = cursor.getString(11);
	}

	/**
	 * notif_id and is_read must be present and numeric, or Integer.parseInt throws. Any other
	 * missing key leaves its field null.
	 */
	public DBNotification(HashMap<String, String> hashmap) {
		this.notif_id = Integer.parseInt(hashmap.get("notif_id"));
		this.id = hashmap.get("id");
		this.title = hashmap.get("title");
		this.description = hashmap.get("description");
		this.parent = hashmap.get("parent");
		this.priority = hashmap.get("priority");
		this.thumbnail_1 = hashmap.get("thumbnail_1");
		this.info = hashmap.get("info");
		this.component = hashmap.get("component");
		this.menus = hashmap.get("menus");
		this.is_read = Integer.parseInt(hashmap.get("is_read"));
		this.url = hashmap.get("url");
	}


}
