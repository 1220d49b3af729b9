/*
 * Plain data holder for one item, with almost every field a string. The map constructor fills each
 * field from the map key of the same name, and getters and setters read and write the fields.
 * getContentAsBundle copies most fields back into an Android Bundle under those same keys. Some
 * accessors share a field: thumbnail_1 backs both getThumbnail1 and getHomeFeatured, and
 * thumbnail_2 backs both getThumbnail2 and getHomeSquare.
 */
package com.bradatra.secondscreen.model;

import android.os.Bundle;

import java.util.HashMap;

public class Content {

	String id;
	String title;
	String parent;
	String priority;
	String detail;
	String category;
	String description;
	String thumbnail_1;
	String thumbnail_2;
	String thumbnail_3;
	String name;
	String type;
	String url;
	String info;
	String component;
	String menus;
	String filepath;
	String filepath_1;
	String filepath_2;
	String filepath_3;
	String total_like;
	String total_comment;
	String like_by_me;
	String user_id;
	String user_name;
	String avatar;
	String date;
	String program;
	String text;
	String uid;
	/**
	 * Starts false, so an item built with the empty constructor is not an ad.
	 */
	Boolean is_ads = false;
	String data;
	String isDownloadable;

	public Content() {

	}

	/**
	 * A key missing from the map leaves its string field null; is_ads instead becomes false.
	 */
	public Content(HashMap<String, String> theContent) {
		id = theContent.get("id");
		title = theContent.get("title");
		description = theContent.get("description");
		parent = theContent.get("parent");
		priority = theContent.get("priority");
		parent = theContent.get("parent");
		priority = theContent.get("priority");
		thumbnail_1 = theContent.get("thumbnail_1");
		thumbnail_2 = theContent.get("thumbnail_2");
		thumbnail_3 = theContent.get("thumbnail_3");
		component = theContent.get("component");
		info = theContent.get("info");
		name = theContent.get("name");
		type = theContent.get("type");
		menus = theContent.get("menus");
		url = theContent.get("url");
		isDownloadable = theContent.get("isDownloadable");
		category = theContent.get("category");
		filepath = theContent.get("filepath");
		total_comment = theContent.get("total_comment");
		total_like = theContent.get("total_like");
		like_by_me = theContent.get("like_by_me");
		user_id = theContent.get("user_id");
		user_name = theContent.get("user_name");
		avatar = theContent.get("avatar");
		date = theContent.get("date");
		program = theContent.get("program");
		filepath_1 = theContent.get("filepath_1");
		filepath_2 = theContent.get("filepath_2");
		filepath_3 = theContent.get("filepath_3");
		text = theContent.get("text");
		uid = theContent.get("uid");
		// Boolean.valueOf gives true only for "true" in any letter case; null, "1" or "yes" all
		// give false.
		is_ads = Boolean.valueOf(theContent.get("is_ads"));
		detail = theContent.get("detail");
		data = theContent.get("data");

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String theTitle) {
		this.url = theTitle;
	}

	public String getId() {
		return id;
	}

	public void setId(String theId) {
		this.id = theId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String theTitle) {
		this.title = theTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String theDescription) {
		this.description = theDescription;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String theParent) {
		this.parent = theParent;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String thePriority) {
		this.priority = thePriority;
	}

	public String getThumbnail1() {
		return thumbnail_1;
	}

	public void setThumbnail1(String thePicUrl) {
		this.thumbnail_1 = thePicUrl;
	}
	
	/**
	 * Second name for thumbnail_1, so setHomeFeatured and setThumbnail1 overwrite each other.
	 */
	public String getHomeFeatured() {
		return thumbnail_1;
	}

	public void setHomeFeatured(String thePicUrl) {
		this.thumbnail_1 = thePicUrl;
	}
	
	/**
	 * Second name for thumbnail_2, so setHomeSquare and setThumbnail2 overwrite each other.
	 */
	public String getHomeSquare() {
		return thumbnail_2;
	}
	
	public void setHomeSquare(String thePicUrl) {
		this.thumbnail_2 = thePicUrl;
	}
	
	public String getThumbnail2() {
		return thumbnail_2;
	}

	public void setThumbnail2(String thePicUrl) {
		this.thumbnail_2 = thePicUrl;
	}

	public String getThumbnail3() {
		return thumbnail_3;
	}

	public void setThumbnail3(String theList) {
		this.thumbnail_3 = theList;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String theDate) {
		this.info = theDate;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String theDate) {
		this.component = theDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String theDate) {
		this.name = theDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String theDate) {
		this.type = theDate;
	}

	public String getProgram() {
		return program;
	}

	public void setprogram(String theDate) {
		this.program = theDate;
	}

	public String getMenus() {
		return menus;
	}

	public void setMenus(String theDate) {
		this.menus = theDate;
	}

	public String getCategoryUGC() {
		return category;
	}

	public void setCategoryUGC(final String theUrl) {
		this.category = theUrl;
	}
	
	public String getFilepath() {
		return filepath;
	}
	
	public void setFilepath(final String theUrl) {
		this.filepath = theUrl;
	}
	
	public String getFilepath1() {
		return filepath_1;
	}
	
	public void setFilepath1(final String theUrl) {
		this.filepath_1 = theUrl;
	}
	
	public String getFilepath2() {
		return filepath_2;
	}
	
	public void setFilepath2(final String theUrl) {
		this.filepath_2 = theUrl;
	}
	
	public String getFilepath3() {
		return filepath_3;
	}
	
	public void setFilepath3(final String theUrl) {
		this.filepath_3 = theUrl;
	}

	public String getTotalComment() {
		return total_comment;
	}
	
	public void setTotalComment(final String theComment) {
		this.total_comment = theComment;
	}
	
	public String getTotalLike() {
		return total_like;
	}

	public void setTotalLike(final String theLike) {
		this.total_like = theLike;
	}
	
	public String getLikebyme() {
		return like_by_me;
	}

	public void setLikebyme(final String theLike) {
		this.like_by_me = theLike;
	}

	public String getUserIDUploaderUGC() {
		return user_id;
	}

	public void setUserIDUploaderUGC(final String theUID) {
		this.user_id = theUID;
	}
	
	public String getUserNameUploaderUGC() {
		return user_name;
	}

	public void setUserNameUploaderUGC(final String theUserName) {
		this.user_name = theUserName;
	}
	
	/**
	 * Avatar URL; the comment adapter treats null as having no avatar and shows its default
	 * picture.
	 */
	public String getAvatarUploaderUGC() {
		return avatar;
	}

	public void setAvatarUploaderUGC(final String theUrl) {
		this.avatar = theUrl;
	}

	/**
	 * Raw date string; the comment adapter formats it with DateUtil before showing it.
	 */
	public String getDateUploaderUGC() {
		return date;
	}

	public void setDateUploaderUGC(final String theUrl) {
		this.date = theUrl;
	}
	
	public String getText() {
		return text;
	}

	public void setText(final String theUrl) {
		this.text = theUrl;
	}
	
	public String getUidUGC() {
		return uid;
	}

	public void setUidUGC(final String theUrl) {
		this.uid = theUrl;
	}
	
	/**
	 * Returns null after setIsAds(null), and unboxing that result would throw.
	 */
	public Boolean getIsAds() {
		return is_ads;
	}

	public void setIsAds(final Boolean theValue) {
		this.is_ads = theValue;
	}
	
	public String getAdsDetail() {
		return detail;
	}

	/**
	 * Sets detail, which getAdsDetail reads back.
	 */
	public void AdsDetail(final String theValue) {
		this.detail = theValue;
	}
	
	public String getData() {
		return data;
	}

	public void setData(final String theValue) {
		this.data = theValue;
	}
	
	/**
	 * Keys match the ones read by the map constructor. text, uid, menus and filepath_1 to
	 * filepath_3 are not copied into the bundle.
	 */
	public Bundle getContentAsBundle() {

		Bundle mBundle = new Bundle();
		mBundle.putString("id", id);
		mBundle.putString("title", title);
		mBundle.putString("description", description);
		mBundle.putString("parent", parent);
		mBundle.putString("priority", priority);
		mBundle.putString("thumbnail_1", thumbnail_1);
		mBundle.putString("thumbnail_2", thumbnail_2);
		mBundle.putString("thumbnail_3", thumbnail_3);
		mBundle.putString("component", component);
		mBundle.putString("info", info);
		mBundle.putString("name", name);
		mBundle.putString("type", type);
		mBundle.putString("url", url);
		mBundle.putString("category", category);
		mBundle.putString("filepath", filepath);
		mBundle.putString("total_comment", total_comment);
		mBundle.putString("total_like", total_like);
		mBundle.putString("like_by_me", like_by_me);
		mBundle.putString("user_id", user_id);
		mBundle.putString("user_name", user_name);
		mBundle.putString("avatar", avatar);
		mBundle.putString("date", date);
		mBundle.putString("program", program);
		mBundle.putString("detail", detail);
		mBundle.putString("data", data);
		// This unboxes is_ads, so is_ads must be non-null here. It starts false, and only
		// setIsAds(null) leaves it null.
		mBundle.putBoolean("is_ads", is_ads);
		mBundle.putString("isDownloadable", isDownloadable);
		
		return mBundle;

	}

	public String getIsDownloadable() {
		return isDownloadable;
	}

	public void setIsDownloadable(String isDownloadable) {
		this.isDownloadable = isDownloadable;
	}
	
	

}
