/*
 * Holds one stored QR scan, built from a QRCodeDAO cursor row or from a string map. Unlike
 * DBNotification it has no read flag, and neither constructor sets app.
 */
package lib.services.model;

import android.database.Cursor;

import java.util.HashMap;

public class DBqrcode {

	public String app;
	public int qr_id;
	public String id;
	public String title;
	public String description;
	public String parent;
	public String priority;
	public String thumbnail_1;
	public String info;
	public String component;
	public String menus;
	public String url;

	/**
	 * Indices follow QRCodeDAO.allColumns: 0 is the autoincrement row key (qr_id), 1 the text id
	 * and 10 the url, so the two must change together.
	 */
	public DBqrcode(Cursor cursor) {
		this.qr_id = cursor.getInt(0);
		this.id = cursor.getString(1);
		this.title = cursor.getString(2);
		this.description = cursor.getString(3);
		this.parent = cursor.getString(4);
		this.priority = cursor.getString(5);
		this.thumbnail_1 = cursor.getString(6);
		this.info = cursor.getString(7);
		this.component = cursor.getString(8);
		this.menus = cursor.getString(9);
		this.url = cursor.getString(10);
	}
	
	/**
	 * qr_id must be present and numeric, or Integer.parseInt throws. Other absent keys become null.
	 */
	public DBqrcode(HashMap<String, String> hashmap) {
		this.qr_id = Integer.parseInt(hashmap.get("qr_id"));
		this.id = hashmap.get("id");
		this.title = hashmap.get("title");
		this.description = hashmap.get("description");
		this.parent = hashmap.get("parent");
		this.priority = hashmap.get("priority");
		this.thumbnail_1 = hashmap.get("thumbnail_1");
		this.info = hashmap.get("info");
		this.component = hashmap.get("component");
		this.menus = hashmap.get("menus");
		this.url = hashmap.get("url");
	}

}
