package com.weltaria.jtpano.utils;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.AsyncTask;

import com.weltaria.android.pano.CallBackProess;
import com.weltaria.jtpano.entity.PanoNet;

/**
 * Uploads one pano's fish-eye shots with its fields in one multipart request
 * (fisheyeuploadbatch) off the main thread, and shows the progress on the pano's row the way the
 * list reads it: UploadedData and TotalData in bytes, Progress counting down from 100.
 */
public class HttpMultipartPost extends AsyncTask<Void, Long, String> {
	private String[] files;
	private Map<String, String> params;
	private PanoNet pano;

	public HttpMultipartPost(Context context, String[] files, Map<String, String> params, PanoNet pano) {
		this.files = files;
		this.params = params;
		this.pano = pano;
	}

	@Override
	protected String doInBackground(Void... args) {
		Map<String, String> map = new HashMap<String, String>(params);
		map.put("action", "fisheyeuploadbatch");
		try {
			return new HttpChannel().upload(map, files, new CallBackProess() {
				@Override
				public void execute(long sent, long total) {
					publishProgress(sent, total);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		pano.setUploadedData(values[0].intValue());
		pano.setTotalData(values[1].intValue());
		pano.setProgress(100 - (int) (values[0] * 100 / values[1]));
	}
}
