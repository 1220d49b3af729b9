package com.bradatra.secondscreen.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.mnctv.R;
import com.utils.FileUtils;
import com.utils.HttpUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a photo chosen from the gallery to the programme's UGC gallery, the way UGCUpload_v
 * uploads a video: multipart POSTs to Cons.partialUGC in 1 MiB parts, the later parts naming the
 * file the first reply gave, the last one published. On "ok" the popup closes the screen and the
 * gallery reloads. The dialogs, menu and handlers are UGCUpload_text's.
 */
public class UGCUpload extends UGCUpload_text {
	private static final int PICK_FROM_FILE = 3;
	String path2Upload = "";
	EditText textPath;
	/** Part size of 1 MiB, as in UGCUpload_v. */
	int maxBufferSize = 1048576;

	@Override
	protected int layoutId() {
		return R.layout.ugc_upload;
	}

	@Override
	protected void readExtras() {
		super.readExtras();
		textPath = (EditText) findViewById(R.id.etextFilePath);
	}

	/** Checks run after the description's: a picked path, then the image format. */
	@Override
	protected boolean checkFields() {
		if (path2Upload.length() < 1) {
			Customlog.makeText(UGCUpload.this, R.string.popup_ugc_null, Toast.LENGTH_SHORT);
		} else if (FileUtils.allowedFileImage(path2Upload) < 1) {
			Customlog.makeText(UGCUpload.this, R.string.popup_image_wrong_format, Toast.LENGTH_SHORT);
		} else {
			return true;
		}
		return false;
	}

	/** get File */
	public void browseFile(View view) {
		Intent intentroot = new Intent();
		intentroot.setType("image/*");
		intentroot.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intentroot, "Complete action using"), PICK_FROM_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent intent) {
		super.onActivityResult(requestCode, resultcode, intent);
		if (requestCode != PICK_FROM_FILE || intent == null) {
			return;
		}
		Cursor cursor = null;
		try {
			// Reads the file path from the content provider's DATA column, as UGCUpload_v does.
			cursor = getContentResolver().query(intent.getData(), null, null, null, null);
			cursor.moveToFirst();
			path2Upload = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			textPath.setText(Uri.parse(path2Upload).getLastPathSegment());
		} catch (Exception e) {
			Customlog.makeText(UGCUpload.this, R.string.toast_error_file_select, Toast.LENGTH_LONG);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The text's fields as an image with a file. */
	@Override
	protected HashMap<String, String> uploadFields() {
		HashMap<String, String> params = super.uploadFields();
		params.put("upload_file", "true");
		params.put("catId", UserUtils.getUGCTypeId("image"));
		return params;
	}

	@Override
	protected String uploadUrl() {
		return Cons.partialUGC;
	}

	/** Posts the photo with the fields as multipart/form-data to uploadUrl(), part by part. */
	@Override
	protected void post(HashMap<String, String> parameter, Pair process) throws Exception {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		File sourceFile = new File(path2Upload);
		long totalSize = sourceFile.length();
		long currentRead = 0;
		String fileNameResponse = "";
		byte[] buffer = new byte[maxBufferSize];
		FileInputStream fileInputStream = new FileInputStream(sourceFile);
		try {
		boolean lastParts = false;
		// One request per part. The first reply names the file on the server; every later
		// part sends that name back, and the last part adds published=1. A photo of one
		// part goes in one request, published, with no filename.
		while (!lastParts) {
			int bytesRead = 0;
			while (bytesRead < maxBufferSize) {
				int n = fileInputStream.read(buffer, bytesRead, maxBufferSize - bytesRead);
				if (n < 0) {
					break;
				}
				bytesRead += n;
			}
			lastParts = currentRead + bytesRead >= totalSize;
			HashMap<String, String> fields = new HashMap<String, String>(parameter);
			if (fileNameResponse.length() > 0) {
				fields.put("filename", fileNameResponse);
			}
			if (lastParts) {
				fields.put("published", "1");
			}

			URL url = new URL(uploadUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			for (String key : fields.keySet()) {
				Customlog.d("User SignIn", "POST- " + key + " Value : " + fields.get(key));
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
				dos.writeBytes(lineEnd);
				dos.writeBytes(lineEnd);
				dos.write(fields.get(key).getBytes("UTF-8"));
				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens + boundary + lineEnd);
			}
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"file_contents\";" + "filename=\"" + path2Upload + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.write(buffer, 0, bytesRead);
			currentRead += bytesRead;
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			int serverResponseCode = conn.getResponseCode();
			Customlog.d(String.valueOf(serverResponseCode), conn.getResponseMessage());
			String responseMessage = HttpUtils.getContentFromInputStream(conn.getInputStream());
			Customlog.d("responseMessage", responseMessage);
			dos.flush();
			dos.close();
			try {
				JSONObject dataResult = new JSONObject(responseMessage);
				process.status = dataResult.getString("status").trim();
				process.message = dataResult.getString("message").trim();
				fileNameResponse = dataResult.optString("filename", fileNameResponse).trim();
				process.version = dataResult.getString(Cons.STRUCTURE_VERSION_TAG).trim();
			} catch (JSONException e) {
			}
			// A part the server refused ends the upload with its answer.
			if (!process.status.equalsIgnoreCase(OK)) {
				break;
			}
		}
		} catch (Exception e) {
			process.message = UNK_MSG;
			process.status = NOK;
			throw e;
		} finally {
			fileInputStream.close();
		}
	}
}
