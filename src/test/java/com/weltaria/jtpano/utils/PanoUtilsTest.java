/*
 * Checks that PanoUtils returns pano lists and tour lists by their keys, that NetworkWeakAsyncTask
 * passes an exception from a task with no listener to handException, and that MyMath gives a
 * square root. Pano lists and tour lists are saved apart. Key 2 holds one of each, and a key saved
 * for only one kind reads back as null for the other.
 */
package com.weltaria.jtpano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TourView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanoUtilsTest {

	@Test
	public void offlinePagesComeBackByTheirKey() {
		Context context = RuntimeEnvironment.getApplication();
		PanoUtils.saveObject(context, "1", panos("Harbour"));
		PanoUtils.saveObject(context, "2", panos("Lake"));
		TourView tour = new TourView();
		tour.setTourName("Old town");
		List<TourView> tours = new ArrayList<TourView>();
		tours.add(tour);
		PanoUtils.saveObjectTour(context, "2", tours);

		assertEquals("Harbour", PanoUtils.getObjectInfo(context, "1").get(0).getPanoName());
		assertEquals("Lake", PanoUtils.getObjectInfo(context, "2").get(0).getPanoName());
		assertEquals("Old town", PanoUtils.getObjectInfoTour(context, "2").get(0).getTourName());
		// A key that was never saved gives null, not an empty list.
		assertNull(PanoUtils.getObjectInfo(context, "3"));
		assertNull(PanoUtils.getObjectInfoTour(context, "1"));
	}

	@Test
	public void aFailedTaskWithoutListenerRunsItsHook() throws Exception {
		final List<Exception> handed = new ArrayList<Exception>();
		// No listener is set, so the exception thrown in doTask goes to handException;
		// execute().get() is waited on before the list is read.
		new NetworkWeakAsyncTask<Object, Void, Object, Context>(RuntimeEnvironment.getApplication()) {
			protected Object doTask(Context target, Object... params) {
				throw new IllegalStateException("offline");
			}

			protected void handException(Context target, Exception e) {
				handed.add(e);
			}
		}.execute().get();
		assertEquals("offline", handed.get(0).getMessage());
	}

	@Test
	public void mySqrtIsTheSquareRoot() {
		// The 0.01 tolerance accepts an approximate result.
		assertEquals(2f, new MyMath().my_sqrt(4f), 0.01f);
	}

	private static List<PanoNet> panos(String name) {
		List<PanoNet> list = new ArrayList<PanoNet>();
		list.add(new PanoNet("Photo_1", "/JTPano/Thumbs/Photo_1.jpg", "/JTPano/Images/Photo_1.jpg", name));
		return list;
	}
}
