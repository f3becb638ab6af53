/*
 * Exercises AccountService against the AppTest back end: login and registration, tours built from
 * uploaded panos, paging of the public gallery, and like toggling. account() supplies the TestGson
 * whose id and key are passed to each call. upload() returns the value that later calls use as a
 * pano id. panos() asserts success before it parses the JSON array, so a refused request fails at
 * that point.
 */
package com.weltaria.jtpano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.jtpano.AppTest;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.entity.TourView;

public class AccountServiceTest extends AppTest {
	private AccountService service = new AccountService();
	private Gson gson = new Gson();

	private List<PanoNet> panos(IResult result) {
		// RetState 1 is success in these calls and 0 is refusal, as the login test shows.
		assertEquals(1, result.getRetState());
		return gson.fromJson(result.getJsonArray(), new TypeToken<List<PanoNet>>() {}.getType());
	}

	@Test
	public void registeredAccountLogsInAndWrongPasswordIsRefused() {
		TestGson user = account("ann@example.com", "Ann");
		assertTrue(user.getAccountID() > 0);
		assertTrue(user.getUserKey().length() > 0);
		assertEquals("Ann", user.getNickName());
		// A new account's camera lens list is the empty string.
		assertEquals("", user.getCameraLensList());

		// A wrong password returns RetState 0 with this exact message, and registering the same
		// email again also returns 0.
		IResult wrong = service.AllLogin(0, "ann@example.com", "guess", "", "", "");
		assertEquals(0, wrong.getRetState());
		assertEquals("Wrong account or password", wrong.getMessage());
		assertEquals(0, service.register("ann@example.com", "Ann", "other").getRetState());
	}

	@Test
	public void createdTourIsListedWithItsPanosInOrder() throws Exception {
		TestGson user = account("tom@example.com", "Ann");
		int id = user.getAccountID();
		String key = user.getUserKey();
		String first = upload(user, "hall", "0");
		String second = upload(user, "garden", "0");

		// The raw Map carries every value as a string, the account id included.
		Map tour = new HashMap();
		tour.put("TourName", "House");
		tour.put("TourDetail", "");
		tour.put("TourType", "0");
		tour.put("AccountID", id + "");
		tour.put("LocalTourID", "uuid-1");
		tour.put("IsPublic", "0");
		IResult created = service.SyncTour(tour, id, key);
		assertEquals(1, created.getRetState());
		// The new tour's TourID is read from the result's data, parsed as JSON.
		String tourId = new JSONObject(created.getData().toString()).getString("TourID");
		// Pano ids are joined with commas; the order given here, second then first, is the order
		// kept in PanoList and returned by GetTourInfo.
		assertEquals(1, service.UpdateTourPano(id, key, tourId, second + "," + first).getRetState());

		IResult mine = service.getMyTourlist(id, key);
		assertEquals(1, mine.getRetState());
		List<TourView> tours = gson.fromJson(mine.getJsonArray(), new TypeToken<List<TourView>>() {}.getType());
		assertEquals(1, tours.size());
		TourView listed = tours.get(0);
		assertEquals("uuid-1", listed.getLocalTourID());
		assertEquals(second + "," + first, listed.getPanoList());
		assertEquals(2, listed.getPanoCount());
		assertTrue(listed.getHtml5Link().contains("sharetour"));

		List<PanoNet> played = panos(service.GetTourInfo(id, key, listed.getTourSN()));
		assertEquals("garden", played.get(0).getPanoName());
		assertEquals("hall", played.get(1).getPanoName());
		// The tour's face is the thumbnail of the first pano in its list.
		assertEquals(played.get(0).getThumbnail(), listed.getTourFacePano());
	}

	@Test
	public void galleryListIsPagedNewestFirst() throws Exception {
		TestGson user = account("eve@example.com", "Ann");
		// There are four uploads and one is private; with page size 2, page 1 holds three then two
		// and page 2 holds one, so the private pano is left out and the newest comes first.
		upload(user, "one", "1");
		upload(user, "hidden", "0");
		upload(user, "two", "1");
		upload(user, "three", "1");

		List<PanoNet> page1 = panos(service.getPanolist(user.getAccountID(), 1, 2));
		List<PanoNet> page2 = panos(service.getPanolist(user.getAccountID(), 2, 2));
		assertEquals(2, page1.size());
		assertEquals("three", page1.get(0).getPanoName());
		assertEquals("two", page1.get(1).getPanoName());
		assertEquals(1, page2.size());
		assertEquals("one", page2.get(0).getPanoName());
	}

	@Test
	public void likeSentTwiceTogglesBack() throws Exception {
		TestGson author = account("amy@example.com", "Ann");
		TestGson fan = account("bob@example.com", "Ann");
		String pano = upload(author, "view", "1");

		// The first like counts for the liking account only, so the author's listing still reads
		// as not liked.
		assertEquals(1, service.likePano(pano, "", fan.getAccountID(), fan.getUserKey()).getRetState());
		PanoNet liked = panos(service.getPanolist(fan.getAccountID(), 1, 10)).get(0);
		assertEquals(1, liked.getLikeCount());
		assertEquals(1, liked.getIsCurrentUserLiked());
		assertEquals(0, panos(service.getPanolist(author.getAccountID(), 1, 10)).get(0).getIsCurrentUserLiked());

		// Sending the same like again removes it, bringing both the count and the flag back to 0.
		service.likePano(pano, "", fan.getAccountID(), fan.getUserKey());
		PanoNet unliked = panos(service.getPanolist(fan.getAccountID(), 1, 10)).get(0);
		assertEquals(0, unliked.getLikeCount());
		assertEquals(0, unliked.getIsCurrentUserLiked());
	}
}
