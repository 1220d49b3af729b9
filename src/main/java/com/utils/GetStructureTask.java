/*
 * Runs one multipart/form-data POST in the background and reads the reply into a Pair. The first
 * map passed to execute gives the form fields, and the URL is Cons.getProgram or the constructor's
 * first argument, with "[userid]" replaced by Cons.NEW_MEDIA_ID. The JSON reply supplies status,
 * message and the structure version, and the raw reply goes into data. A network or stream failure
 * returns null, while a reply that does not parse leaves the defaults in the Pair.
 */
package com.utils;

import android.os.AsyncTask;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class GetStructureTask extends AsyncTask<HashMap<String, String>, Void, Pair>
{
	String urlServer = Cons.getProgram;

	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;

	/**
	 * Only the first argument is used, and the "[userid]" replacement applies to either URL.
	 */
	public GetStructureTask(String... url)
	{
		if (url.length > 0)
		{
			this.urlServer = url[0];
		}
		urlServer = urlServer.replace("[userid]", Cons.NEW_MEDIA_ID);
	}

	@Override
	protected void onPreExecute()
	{
	}

	@Override
	protected Pair doInBackground(HashMap<String, String>... searchParams)
	{
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		// execute must get at least one map; this runs outside the try, so calling with none
		// throws ArrayIndexOutOfBoundsException.
		HashMap<String, String> map = searchParams[0];

		String resultMessage = UNK_MSG, resultStatus = NOK, resultData = OTHER, resultStructure = OTHER;

		Pair pair = new Pair();
		pair.message = resultMessage;
		pair.status = resultStatus;
		pair.data = resultData;
		pair.structureVersion = resultStructure;

		Customlog.d("GetStructure", urlServer);
		Customlog.d("GetStructure", String.valueOf(searchParams));

		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		try
		{
			URL url = new URL(urlServer);
			connection = (HttpURLConnection) url.openConnection();
			// Allow Inputs & Outputs
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			// Enable POST method
			connection.setRequestMethod("POST");
			Customlog.d("AsyncrTask", "POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			// getOutputStream connects, so the method and request properties must be set before
			// this line.
			outputStream = new DataOutputStream(connection.getOutputStream());

			Set<String> keys = map.keySet();

			// Each field is written as a boundary line, a Content-Disposition header, a blank
			// line, the value and a line end, followed by another boundary line; writeBytes sends
			// only the low eight bits of each char, and a null value throws, so the method returns
			// null.
			for (String key : keys)
			{
				Customlog.d("AsyncrTask", "POST- " + key);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(map.get(key));
				outputStream.writeBytes(lineEnd);

				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}

			outputStream.writeBytes(lineEnd);

			// closing boundary
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// Responses from the server (code and message)
			int serverResponseCode = connection.getResponseCode();
			String serverResponseMessage = connection.getResponseMessage();
			Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
			String responseMessage = HttpUtils.getContentFromInputStream(connection.getInputStream());

			try
			{
				// Each getString throws when its key is missing, so fields read before the failure
				// keep their parsed values, and resultData holds the reply only when all three
				// keys were read.
				JSONObject dataResult = new JSONObject(responseMessage);
				resultStatus = dataResult.getString("status").trim();
				resultMessage = dataResult.getString("message").trim();
				resultStructure = dataResult.getString(Cons.STRUCTURE_VERSION_TAG).trim();

				resultData = responseMessage;
			}
			catch (Exception e)
			{
				// keep the defaults when the response is not the expected JSON
			}

			outputStream.flush();
			outputStream.close();

			pair.message = resultMessage;
			pair.status = resultStatus;
			pair.data = resultData;
			pair.structureVersion = resultStructure;

			return pair;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Exception closeError)
				{
				}
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		// Reached only through the exception path.
		return null;
	}

	@Override
	protected void onPostExecute(Pair returnData)
	{
	}
}
