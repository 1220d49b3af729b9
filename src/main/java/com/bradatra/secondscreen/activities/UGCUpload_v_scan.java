package com.bradatra.secondscreen.activities;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.mnctv.R;

import java.util.HashMap;

/**
 * Confirms and posts a video that was uploaded from the website, after its UGC QR code was
 * scanned (QRScanner, Emu_StremingActivity): one multipart POST to Cons.partialUGC naming the
 * uploaded file, with no file part, published at once. On "ok" the popup closes the screen and
 * the gallery reloads. The dialogs, menu and handlers are UGCUpload_text's.
 */
public class UGCUpload_v_scan extends UGCUpload_text {
	String ugcFileName;

	@Override
	protected int layoutId() {
		return R.layout.ugc_upload_scan;
	}

	@Override
	protected void readExtras() {
		// Emu_StremingActivity sends ugid and titlePage empty, so none of the extras is required.
		compId = getExtra("ugid");
		titlePage = getExtra("titlePage");
		ugcFileName = getExtra("ugc_filename");
		TextView title_view = (TextView) findViewById(R.id.ugcHeadTitle);
		EditText textPath = (EditText) findViewById(R.id.etextFilePath);
		if (titlePage.length() > 0) {
			title_view.setText(titlePage.toUpperCase());
		}
		textPath.setText(ugcFileName);
		etextDesc.setText(getExtra("ugc_text"));
	}

	private String getExtra(String key) {
		String value = getIntent().getStringExtra(key);
		return value == null ? "" : value.trim();
	}

	@Override
	protected boolean checkFields() {
		if (ugcFileName.length() < 1) {
			Customlog.makeText(UGCUpload_v_scan.this, R.string.popup_ugc_null, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/** The text's fields as a video, naming the uploaded file and published. */
	@Override
	protected HashMap<String, String> uploadFields() {
		HashMap<String, String> params = super.uploadFields();
		params.put("catId", UserUtils.getUGCTypeId("video"));
		params.put("filename", ugcFileName);
		params.put("published", "1");
		return params;
	}

	@Override
	protected String uploadUrl() {
		return Cons.partialUGC;
	}
}
