package com.weltaria.jtpano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.PanoBackend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.entity.TourView;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PanoBackend backend;
	private AccountService service;
	private Gson gson = new Gson();

	@Before
	public void setUp() {
		backend = PanoBackend.start(0);
		service = new AccountService();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private TestGson register(String email) {
		assertEquals(1, service.register(email, "Ann", "secret").getRetState());
		IResult login = service.AllLogin(0, email, "secret", "", "", "");
		assertEquals(1, login.getRetState());
		return gson.fromJson(login.getData().toString(), TestGson.class);
	}

	/** Uploads a pano made on the device, as MyActivity's UploadPanoTask does; returns its PanoID. */
	private String upload(TestGson user, String name, String isPublic) throws Exception {
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		File file = new File(folder.getRoot(), name + ".jpg");
		ImageIO.write(image, "jpg", file);
		Map params = new HashMap();
		params.put("guid", name);
		params.put("LocalPanoID", name);
		params.put("panoname", name);
		params.put("IsPublic", isPublic);
		params.put("UserKey", user.getUserKey());
		String reply = service.uploadPano(params, user.getAccountID(), file.getPath());
		assertEquals("1", new JSONObject(reply).getString("RetState"));
		return new JSONObject(reply).getJSONObject("o").getString("ID");
	}

	private List<PanoNet> panos(IResult result) {
		assertEquals(1, result.getRetState());
		return gson.fromJson(result.getJsonArray(), new TypeToken<List<PanoNet>>() {}.getType());
	}

	@Test
	public void registeredAccountLogsInAndWrongPasswordIsRefused() {
		TestGson user = register("ann@example.com");
		assertTrue(user.getAccountID() > 0);
		assertTrue(user.getUserKey().length() > 0);
		assertEquals("Ann", user.getNickName());
		assertEquals("", user.getCameraLensList());

		IResult wrong = service.AllLogin(0, "ann@example.com", "guess", "", "", "");
		assertEquals(0, wrong.getRetState());
		assertEquals("Wrong account or password", wrong.getMessage());
		assertEquals(0, service.register("ann@example.com", "Ann", "other").getRetState());
	}

	@Test
	public void createdTourIsListedWithItsPanosInOrder() throws Exception {
		TestGson user = register("tom@example.com");
		int id = user.getAccountID();
		String key = user.getUserKey();
		String first = upload(user, "hall", "0");
		String second = upload(user, "garden", "0");

		Map tour = new HashMap();
		tour.put("TourName", "House");
		tour.put("TourDetail", "");
		tour.put("TourType", "0");
		tour.put("AccountID", id + "");
		tour.put("LocalTourID", "uuid-1");
		tour.put("IsPublic", "0");
		IResult created = service.SyncTour(tour, id, key);
		assertEquals(1, created.getRetState());
		String tourId = new JSONObject(created.getData().toString()).getString("TourID");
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
		assertEquals(played.get(0).getThumbnail(), listed.getTourFacePano());
	}

	@Test
	public void galleryListIsPagedNewestFirst() throws Exception {
		TestGson user = register("eve@example.com");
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
		TestGson author = register("amy@example.com");
		TestGson fan = register("bob@example.com");
		String pano = upload(author, "view", "1");

		assertEquals(1, service.likePano(pano, "", fan.getAccountID(), fan.getUserKey()).getRetState());
		PanoNet liked = panos(service.getPanolist(fan.getAccountID(), 1, 10)).get(0);
		assertEquals(1, liked.getLikeCount());
		assertEquals(1, liked.getIsCurrentUserLiked());
		assertEquals(0, panos(service.getPanolist(author.getAccountID(), 1, 10)).get(0).getIsCurrentUserLiked());

		service.likePano(pano, "", fan.getAccountID(), fan.getUserKey());
		PanoNet unliked = panos(service.getPanolist(fan.getAccountID(), 1, 10)).get(0);
		assertEquals(0, unliked.getLikeCount());
		assertEquals(0, unliked.getIsCurrentUserLiked());
	}
}
