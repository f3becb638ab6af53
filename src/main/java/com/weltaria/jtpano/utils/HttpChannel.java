package com.weltaria.jtpano.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.weltaria.android.pano.CallBackProess;

/**
 * Posts requests to the back end. Every request is a POST to one base address, the system property
 * jtpano.server (default http://localhost:8080/), and names its action in the form field "action".
 * Fields go url-encoded, or as one multipart body when files go along. Failures are thrown as
 * DataAccessException with its status code.
 */
public class HttpChannel {
	private static final String BOUNDARY = "----JTPanoFormBoundary7d93b1a5";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 60000;

	public static String getServer() {
		return System.getProperty("jtpano.server", "http://localhost:8080/");
	}

	public IResult post(String action, Map params) {
		return post(action, params, null);
	}

	public IResult post(String action, Map params, FormFile[] files) {
		Map all = new HashMap(params);
		all.put("action", action);
		try {
			return new Result(send(all, files, null));
		} catch (UnsupportedEncodingException e) {
			throw new DataAccessException(DataAccessException.EXCEPTION_UNSUPPORT_ENCODE, e);
		}
	}

	/**
	 * Uploads the file at filePath with the fields (a pano made on the device) and returns the
	 * reply text.
	 */
	public String post(Map params, String filePath) {
		try {
			return upload(params, new String[] { filePath }, null);
		} catch (UnsupportedEncodingException e) {
			throw new DataAccessException(DataAccessException.EXCEPTION_UNSUPPORT_ENCODE, e);
		}
	}

	/**
	 * Uploads the JPEG files at the given paths with the fields in one multipart request, each in
	 * a part named "file", in order.
	 */
	public String upload(Map params, String[] paths, CallBackProess callBack)
			throws UnsupportedEncodingException {
		FormFile[] files = new FormFile[paths.length];
		for (int i = 0; i < paths.length; i++) {
			files[i] = new FormFile(new File(paths[i]), "file", "image/jpeg");
		}
		return send(params, files, callBack);
	}

	/**
	 * Sends the fields, and the files if there are any, in one POST and returns the reply text.
	 * Null values are left out. The body length is fixed before it is written, so a callback hears
	 * the real count: execute(bytes sent, total) after each block, the last call being (total,
	 * total).
	 */
	public String send(Map params, FormFile[] files, CallBackProess callBack)
			throws UnsupportedEncodingException {
		List<Object> parts = new ArrayList<Object>();
		String contentType;
		StringBuilder sb = new StringBuilder();
		if (files == null || files.length == 0) {
			contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (e.getValue() != null) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey().toString(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
				}
			}
		} else {
			contentType = "multipart/form-data; boundary=" + BOUNDARY;
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (e.getValue() != null) {
					sb.append("--").append(BOUNDARY).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n");
					sb.append(e.getValue()).append("\r\n");
				}
			}
			for (int i = 0; i < files.length; i++) {
				sb.append("--").append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(files[i].getFormName())
						.append("\"; filename=\"").append(files[i].getFileName()).append("\"\r\n");
				sb.append("Content-Type: ").append(files[i].getContentType()).append("\r\n\r\n");
				parts.add(sb.toString().getBytes("UTF-8"));
				parts.add(files[i]);
				sb.setLength(0);
				sb.append("\r\n");
			}
			sb.append("--").append(BOUNDARY).append("--\r\n");
		}
		parts.add(sb.toString().getBytes("UTF-8"));
		long total = 0;
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.get(i);
			total += part instanceof FormFile ? ((FormFile) part).getLength() : ((byte[]) part).length;
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getServer()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(total);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[16 * 1024];
			long sent = 0;
			for (int i = 0; i < parts.size(); i++) {
				Object part = parts.get(i);
				InputStream in = part instanceof FormFile ? ((FormFile) part).getInputStream()
						: new ByteArrayInputStream((byte[]) part);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						sent += n;
						if (callBack != null) {
							callBack.execute(sent, total);
						}
					}
				} finally {
					in.close();
				}
			}
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new DataAccessException(DataAccessException.EXCEPTION_SERVER, "HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			int n;
			while ((n = in.read(buffer)) > 0) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			throw new DataAccessException(DataAccessException.EXCEPTION_TIMEOUT, e);
		} catch (IOException e) {
			throw new DataAccessException(DataAccessException.EXCEPTION_IO, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * A reply of the form {"RetState":1,"Message":"...","Data":{...},"JsonArray":[...]}.
	 */
	private static class Result implements IResult {
		private String text;
		private JSONObject json;

		Result(String text) {
			this.text = text;
			try {
				json = new JSONObject(text);
			} catch (JSONException e) {
				throw new DataAccessException(DataAccessException.EXCEPTION_JSON, e);
			}
		}

		public int getRetState() {
			return json.optInt("RetState");
		}

		public String getMessage() {
			return json.optString("Message");
		}

		public Object getData() {
			return json.opt("Data");
		}

		public String getJsonArray() {
			return json.optString("JsonArray");
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
