/*
 * Tests the karaoke campaigns, opened from Iktv's gallery, where each item's module_type picks the
 * campaign screen. tapCampaign, first and open are static helpers that KaraokeAccountTest also
 * uses: tapCampaign taps an item and returns the intent it starts, open checks that intent's
 * target and starts it, and first finds a view by class where no id is used. Flows move from
 * screen to screen by pulling each started intent; for screens opened for a result, the child's
 * result is passed back by hand. The stub server's recorded requests then show what each screen
 * sent.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.FindSoundHomeAct;
import com.torrono.imusic.kalaok.activity.FindSoundStartAct;
import com.torrono.imusic.kalaok.activity.FindSoundTeacherAct;
import com.torrono.imusic.kalaok.activity.FindSoundZoonAct;
import com.torrono.imusic.kalaok.activity.PopularizePostcardSongsAct;
import com.torrono.imusic.kalaok.activity.SuperstarUploadActivity;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.PopularizeChildrenAct;
import com.torrono.imusic.kalaok.activity.PopularizeChooseMusicAct;
import com.torrono.imusic.kalaok.activity.PopularizeUserJoinAct;
import com.torrono.imusic.kalaok.activity.UserEditAddressActivity;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
import com.torrono.imusic.kalaok.activity.PopularizeChooseStarsAct;
import com.torrono.imusic.kalaok.activity.PopularizeForChildrenMVAct;
import com.torrono.imusic.kalaok.activity.PopularizeHomeAct;
import com.torrono.imusic.kalaok.activity.PopularizePostcardAct;
import com.torrono.imusic.kalaok.activity.PopularizeVoterAct;
import com.torrono.imusic.kalaok.activity.PopularizeZoonAct;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.util.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** The campaigns, from the activity gallery of Iktv through BannerClickHelp to each campaign screen. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeCampaignTest {

	private StubServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		Karaoke.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		Sing.done();
		// The WeChat stub keeps its account and sent messages in static fields, so both are
		// cleared for the next test.
		com.tencent.mm.sdk.openapi.WXAPIFactory.account = null;
		com.tencent.mm.sdk.openapi.WXAPIFactory.sent.clear();
		// the next run reads the phone's cache (bound phones) from its own card
		java.lang.reflect.Field cache = com.torrono.imusic.kalaok.util.JsonLocalCache.class.getDeclaredField("mInstance");
		// setAccessible lets the static field be written whatever its declared access. Setting
		// null makes the next use build a new instance.
		cache.setAccessible(true);
		cache.set(null, null);
	}

	/** Taps the gallery's campaign of this module type; returns the intent it starts (null if none). */
	static Intent tapCampaign(Iktv iktv, int moduleType) throws Exception {
		AdapterView<?> gallery = (AdapterView<?>) iktv.findViewById(R.id.iktv_today_gallery);
		// Takes the first item of the given type; the item's position also serves as its id.
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			if (((PopularizeInfo) gallery.getAdapter().getItem(i)).module_type == moduleType) {
				gallery.performItemClick(null, i, i);
				// Null when the tap starts nothing within 3 s, as when a dialog appears first.
				return AppRun.awaitNext(iktv, 3000);
			}
		}
		// A gallery without the type fails here rather than returning null, so null always means
		// the tap started nothing.
		throw new AssertionError("no campaign of module_type " + moduleType);
	}

	/** The first view of this class under root, depth first. */
	static <T extends View> T first(View root, Class<T> c) {
		// Searches depth first in pre-order: root itself, then each child's whole subtree in turn.
		// With two ListViews, the one under the earlier child wins. Returns null when nothing
		// matches, including when root is a plain view of another class.
		if (c.isInstance(root)) {
			return c.cast(root);
		}
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			T found = first(((android.view.ViewGroup) root).getChildAt(i), c);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Asserts that the intent exists and targets screen, starts it, runs the services it started,
	 * then runs 1.5 s so its data can load.
	 */
	static Activity open(Intent intent, Class<?> screen) throws Exception {
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity a = AppRun.start(intent);
		AppRun.startServices();
		AppRun.run(1500);
		return a;
	}

	/** The public contest (module_type 1): the user verifies once, then the gallery opens its works list. */
	static PopularizeHomeAct openContest(Iktv iktv) throws Exception {
		// On the first tap the contest asks for verification in a dialog, so no intent is started.
		Intent none = tapCampaign(iktv, 1);
		assertEquals(null, none);
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edt_key) != null, 10000));
		android.app.Dialog verify = ShadowDialog.getLatestDialog();
		((EditText) verify.findViewById(R.id.edt_key)).setText("Ann");
		((EditText) verify.findViewById(R.id.edt_value)).setText("13800000009");
		verify.findViewById(R.id.tv_sure).performClick();
		// The confirmed verification starts an activity. peek only looks at it;
		// getNextStartedActivity removes it, so the second tap's awaitNext sees only the contest's
		// own intent.
		AppRun.until(() -> shadowOf(iktv).peekNextStartedActivity() != null, 10000);
		shadowOf(iktv).getNextStartedActivity();
		// Once verified, the same tap opens the works list directly.
		PopularizeHomeAct home = (PopularizeHomeAct) open(tapCampaign(iktv, 1), PopularizeHomeAct.class);
		AppRun.until(() -> AppRun.texts(home.getWindow().getDecorView()).contains("Road Home"), 5000);
		return home;
	}

	/** The contest lists its works; the user joins (123) and, the zone's songs being restricted, goes on to choose one. */
	@Test
	public void contestJoinThenChooseMusic() throws Exception {
		Iktv iktv = IktvRun.open();
		PopularizeHomeAct home = openContest(iktv);
		String shown = AppRun.texts(home.getWindow().getDecorView());
		// Both works start with 0票.
		assertTrue(shown, shown.contains("Summer contest") && shown.contains("Moon River") && shown.contains("Road Home") && shown.contains("0票"));
		// Before the user has joined, the right title button is the join button.
		TextView button = home.findViewById(R.id.popularize_title_btn_right);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent joinIntent = AppRun.awaitNext(home, 3000);
		PopularizeUserJoinAct join = (PopularizeUserJoinAct) open(joinIntent, PopularizeUserJoinAct.class);
		((EditText) join.findViewById(R.id.popularize_user_name)).setText("Ann Lee");
		((EditText) join.findViewById(R.id.popularize_user_phone)).setText("13800000009");
		// Stands for what the address picker returns: the province and city extras.
		Intent address = new Intent().putExtra("key_address_province", "Liaoning").putExtra("key_address_city", "Dalian");
		join.findViewById(R.id.popularize_user_address).performClick();
		Intent pick = AppRun.awaitNext(join, 3000);
		assertEquals(UserEditAddressActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is answered directly with this OK result rather than being started.
		shadowOf(join).receiveResult(pick, Activity.RESULT_OK, address);
		((CheckBox) join.findViewById(R.id.popularize_bottom_checkbox)).setChecked(true);
		join.findViewById(R.id.popularize_bottom_submit).performClick();
		assertTrue(AppRun.until(join::isFinishing, 5000));
		assertEquals("亲，报名成功，赶紧去打败您的小伙伴们吧~~", ShadowToast.getTextOfLatestToast());
		// The sign-up request must carry the contest's zone code Z1.
		assertTrue(server.last("activity_module/sing_up_activity").body.contains("Z1"));

		// Gives home the join screen's OK result; after that the button's text changes to the sing
		// label.
		shadowOf(home).receiveResult(joinIntent, Activity.RESULT_OK, new Intent());
		AppRun.until(() -> button.getText().length() > 0, 5000);
		assertEquals(home.getString(R.string.ack_n_act_sing), button.getText().toString());
		button.performClick();
		PopularizeChooseMusicAct music = (PopularizeChooseMusicAct) open(AppRun.awaitNext(home, 3000), PopularizeChooseMusicAct.class);
		AppRun.until(() -> AppRun.texts(music.getWindow().getDecorView()).contains("Moon River"), 5000);
		assertTrue(AppRun.texts(music.getWindow().getDecorView()).contains("Blue Sky"));
	}

	/** A vote from the work's page counts once: the list shows it, and a second vote gets the used-up message. */
	@Test
	public void voteCountsOnceAndASecondIsRefused() throws Exception {
		Iktv iktv = IktvRun.open();
		PopularizeHomeAct home = openContest(iktv);
		ListView list = first(home.getWindow().getDecorView(), ListView.class);
		list.performItemClick(null, 2, 0);
		WorksPlayActivity play = (WorksPlayActivity) open(AppRun.awaitNext(home, 3000), WorksPlayActivity.class);
		assertTrue(AppRun.until(() -> play.findViewById(R.id.n_music_play_vote).getVisibility() == View.VISIBLE, 5000));
		play.findViewById(R.id.n_music_play_vote).performClick();
		// The vote opens a popup window, and the same content view is tapped twice below.
		View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		window.findViewById(R.id.n_mp_vote).performClick();
		assertTrue(AppRun.until(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		window.findViewById(R.id.n_mp_vote).performClick();
		// A second vote on the same day gets the used-up toast instead of a second count.
		assertTrue(AppRun.until(() -> "亲，今天的票已用完，明天再来喔~~".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// No verification dialog appears this time, since openContest already verified in this
		// test. The reopened list shows one vote for the work.
		PopularizeHomeAct again = (PopularizeHomeAct) open(tapCampaign(iktv, 1), PopularizeHomeAct.class);
		assertTrue(AppRun.until(() -> AppRun.texts(again.getWindow().getDecorView()).contains("Road Home | Bob | 1票"), 5000));
	}

	/** The find-the-voice start page leads to its zone and works, and to the tutors' page, where a vote counts. */
	@Test
	public void findTheVoiceZoneWorksAndTutors() throws Exception {
		Iktv iktv = IktvRun.open();
		FindSoundStartAct start = (FindSoundStartAct) open(tapCampaign(iktv, 4), FindSoundStartAct.class);
		assertNotNull(server.last("activity_module/query_activity_make_if_start"));
		// the winners' page is asked for the campaign's zone
		start.findViewById(R.id.find_sound_start_winner).performClick();
		// The winners' page URL must carry the campaign's zone as its zone_code query parameter.
		assertTrue(AppRun.awaitNext(start, 3000).getStringExtra("details_url").contains("&zone_code=Z41&"));
		start.findViewById(R.id.find_sound_start_zoon).performClick();
		FindSoundZoonAct zones = (FindSoundZoonAct) open(AppRun.awaitNext(start, 3000), FindSoundZoonAct.class);
		assertTrue(AppRun.texts(zones.getWindow().getDecorView()).contains("Voice zone"));
		first(zones.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
		FindSoundHomeAct home = (FindSoundHomeAct) open(AppRun.awaitNext(zones, 3000), FindSoundHomeAct.class);
		assertTrue(AppRun.until(() -> AppRun.texts(home.getWindow().getDecorView()).contains("Road Home"), 5000));
		// the zone's search box: a word in one work's name lists just that work
		android.view.ViewGroup tabs = home.findViewById(R.id.find_sound_title_layout);
		// The search tab is the last child of the title layout.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		((EditText) home.findViewById(R.id.ack_edt_search)).setText("Blue");
		home.findViewById(R.id.ack_btn_search).performClick();
		ListView works = first(home.getWindow().getDecorView(), ListView.class);
		assertTrue(AppRun.until(() -> works.isShown() && AppRun.texts(works).contains("Blue Sky | Bob | 0票"), 5000));
		// The other work is left out, so the list holds only the match.
		assertTrue(AppRun.texts(works), !AppRun.texts(works).contains("Road Home"));

		// The start screen is still open beneath the zone screens and is tapped again for the
		// tutors' page.
		start.findViewById(R.id.find_sound_start_teacher).performClick();
		FindSoundTeacherAct tutors = (FindSoundTeacherAct) open(AppRun.awaitNext(start, 3000), FindSoundTeacherAct.class);
		assertTrue(AppRun.until(() -> AppRun.texts(tutors.getWindow().getDecorView()).contains("Road Home | Bob | 0票"), 5000));
		assertTrue(AppRun.texts(tutors.getWindow().getDecorView()).contains("Tutors | 搜索 | Works | Remarks"));
		tutors.findViewById(R.id.popularize_item_poll_btn).performClick();
		assertTrue(AppRun.until(() -> "投票成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The work's line now shows one vote, and the vote reached teacher_remark_vote.
		assertTrue(AppRun.texts(tutors.getWindow().getDecorView()).contains("Road Home | Bob | 1 |"));
		assertNotNull(server.last("activity_module/teacher_remark_vote"));
	}

	/** A zone's works by the screen's own intent: each work once (the resume's query replaces the first), then a search over all groups. */
	@Test
	public void zoneWorksListedOnceAndSearched() throws Exception {
		Iktv iktv = IktvRun.open();
		AdapterView<?> gallery = (AdapterView<?>) iktv.findViewById(R.id.iktv_today_gallery);
		PopularizeInfo contest = null;
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			if (((PopularizeInfo) gallery.getAdapter().getItem(i)).module_type == 1) {
				// There is no break, so with several contest items the last one is used.
				contest = (PopularizeInfo) gallery.getAdapter().getItem(i);
			}
		}
		// Starting the zone screen with its own intent skips the gallery's verification; the
		// screen only needs the PopularizeInfo extra.
		Activity zone = open(new Intent(iktv, PopularizeChildrenAct.class).putExtra("PopularizeInfo", contest), PopularizeChildrenAct.class);
		ListView list = first(zone.getWindow().getDecorView(), ListView.class);
		assertTrue(AppRun.until(() -> list.isShown() && AppRun.texts(list).contains("Road Home"), 5000));
		// After the list first shows, one more second lets any later query land, so a doubled list
		// would show a count above 2.
		AppRun.run(1000);
		assertEquals(2, list.getCount());
		// AppRun.texts joins the texts with " | " and ends with a separator, so the two works read
		// in list order.
		assertEquals("Moon River | Alice | 0票 | Road Home | Bob | 0票 |", AppRun.texts(list));

		// the search tab, then a singer of the other group, then a word no work has
		android.view.ViewGroup tabs = zone.findViewById(R.id.find_sound_title_layout);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		((EditText) zone.findViewById(R.id.ack_edt_search)).setText("陈晨");
		zone.findViewById(R.id.ack_btn_search).performClick();
		assertTrue(AppRun.until(() -> list.isShown(), 5000));
		// This singer belongs to another group, so the search covers every group, not just the
		// zone's first.
		assertEquals("小河 | 陈晨 | 0票 |", AppRun.texts(list));
		((EditText) zone.findViewById(R.id.ack_edt_search)).setText("nothing");
		zone.findViewById(R.id.ack_btn_search).performClick();
		assertTrue(AppRun.until(() -> "搜索结果为空...".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// An empty result hides the list. The last works query shows that the search group code
		// was sent.
		assertTrue(!list.isShown() && server.last("activity_module/query_activity_zone_works").body.contains("\"group_code\":\"search\""));
	}

	/** The user picks a star and fills in a name and city (4), records a message for that star, uploads it (21) and shares it to WeChat (44). */
	@Test
	public void messageToAStarRecordedUploadedAndShared() throws Exception {
		Sing.phone();
		Iktv iktv = IktvRun.open();
		PopularizeChooseStarsAct stars = (PopularizeChooseStarsAct) open(tapCampaign(iktv, 9), PopularizeChooseStarsAct.class);
		android.widget.RadioGroup group = stars.findViewById(R.id.choose_star_group);
		// Waits for the server's two stars before checking the second one.
		assertTrue(AppRun.until(() -> group.getChildCount() == 2, 5000));
		((android.widget.RadioButton) group.getChildAt(1)).setChecked(true);
		((EditText) stars.findViewById(R.id.choose_star_user_name)).setText("Ann");
		((EditText) stars.findViewById(R.id.choose_star_user_address)).setText("Dalian");
		stars.findViewById(17).performClick();
		SuperstarUploadActivity record = (SuperstarUploadActivity) open(AppRun.awaitNext(stars, 5000), SuperstarUploadActivity.class);
		// Opening the recorder also sent the entered city to user/modify.
		assertTrue(server.last("user/modify").body.contains("Dalian"));
		assertEquals("Mr Zhao", ((FindSoundTeacherInfo) record.getIntent().getSerializableExtra("super_star")).teacher_name);
		// The timer reads 00:00 before recording.
		assertTrue(AppRun.texts(record.getWindow().getDecorView()).contains("00:00"));

		// the message: recorded for five seconds, WeChat chosen, uploaded (21) and shared (44)
		record.findViewById(R.id.ib_record).performClick();
		// 5.3 s of recording: the extra 300 ms lets the timer reach 00:05 without passing it.
		AppRun.run(5300);
		assertTrue(AppRun.texts(record.getWindow().getDecorView()), AppRun.texts(record.getWindow().getDecorView()).contains("00:05"));
		record.findViewById(R.id.ib_play).performClick();
		AppRun.run(500);
		// The WeChat account is set before the WeChat share is chosen, so the stub's send has an
		// account to use.
		com.tencent.mm.sdk.openapi.WXAPIFactory.account = "ann";
		record.findViewById(R.id.iv_share_edit_wx).performClick();
		record.findViewById(R.id.ib_upload).performClick();
		AppRun.startServices();
		// The screen finishes after the upload and the share; 20 s allows for the upload through
		// the started services.
		assertTrue(AppRun.until(record::isFinishing, 20000));
		// showedToast checks every toast shown, not only the latest, so both messages can be
		// checked.
		assertTrue(ShadowToast.showedToast("耶!微信分享成功") && ShadowToast.showedToast("亲，上传成功啦~~"));
		StubServer.Request upload = server.last("works/upload");
		assertTrue(upload.fields.get("data"), upload.fields.get("data").contains("Mr Zhao,我想对你说") && upload.fields.get("data").contains("\"group_code\":\"T2\""));
		byte[] mp3 = upload.files.values().iterator().next();
		// The uploaded file must be over 10000 bytes and start with eleven set bits, the sync word
		// that begins an MPEG audio frame.
		assertTrue(mp3.length > 10000 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
		// The share is then recorded on the server for the uploaded work.
		assertTrue(server.last("works/set_works_share").body.contains("\"works_id\":\"7001\""));
		// The first message sent to WeChat is titled with the chosen star's name.
		assertEquals("Mr Zhao", ((com.tencent.mm.sdk.openapi.SendMessageToWX.Req) com.tencent.mm.sdk.openapi.WXAPIFactory.sent.get(0)).message.title);
	}

	/** The postcard shows the server's wish and button, a song is chosen from 229, and the card is shared by SMS (230). */
	@Test
	public void postcardChooseSongAndShare() throws Exception {
		Iktv iktv = IktvRun.open();
		PopularizePostcardAct card = (PopularizePostcardAct) open(tapCampaign(iktv, 11), PopularizePostcardAct.class);
		String shown = AppRun.texts(card.getWindow().getDecorView());
		// 小河 is the card's song before any choice is made.
		assertTrue(shown, shown.contains("Happy holidays!") && shown.contains("Send a wish") && shown.contains("小河"));
		card.findViewById(R.id.postcard_choose).performClick();
		Intent choose = AppRun.awaitNext(card, 3000);
		PopularizePostcardSongsAct songs = (PopularizePostcardSongsAct) open(choose, PopularizePostcardSongsAct.class);
		assertTrue(AppRun.until(() -> AppRun.texts(songs.getWindow().getDecorView()).contains("Road Home"), 5000));
		ListView list = first(songs.getWindow().getDecorView(), ListView.class);
		// Passes the item's view along with position 1. The songs screen then finishes with the
		// pick as its result.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(songs.isFinishing());
		String song = shadowOf(songs).getResultIntent().getStringExtra("songName");
		// The chosen song must differ from the card's first one, so the card's update can be seen.
		assertNotEquals("小河", song);
		// The songs screen's result goes to the card by hand, as the system would deliver it on
		// finish.
		shadowOf(card).receiveResult(choose, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());
		assertTrue(AppRun.texts(card.getWindow().getDecorView()).contains(song));
		card.findViewById(R.id.postcard_post).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_pop_message).performClick();
		// The SMS intent's body starts with the card's wish.
		assertTrue(AppRun.awaitNext(card, 3000).getStringExtra("sms_body").startsWith("Happy holidays!"));
		assertTrue(AppRun.until(() -> server.last("activity_module/insert_activity_share") != null, 5000));
	}

	/** Logged out, a campaign asks the user to log in first, and the login screen returns to the activities menu. */
	@Test
	public void loggedOutCampaignAsksForLogin() throws Exception {
		Iktv iktv = IktvRun.open();
		Home.getInstance(app).getHomeModel().logout(app);
		// Logged out, the tap shows a prompt instead of starting a screen, so no intent comes
		// back.
		assertNull(tapCampaign(iktv, 12));
		android.app.Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(prompt.getWindow().getDecorView()).contains("请先登录"));
		prompt.findViewById(R.id.tv_sure).performClick();
		Intent login = AppRun.awaitNext(iktv, 3000);
		assertEquals(LoginTypeActivity.class.getName(), login.getComponent().getClassName());
		// login_class_go names MainActivity as the screen the login returns to.
		assertEquals(MainActivity.class.getName(), login.getStringExtra("login_class_go"));
	}

	/** BannerClickHelp routes by module_type; a public contest (1) verifies first and an unknown type (2) opens nothing. */
	@Test
	public void eachModuleTypeOpensItsCampaignScreen() throws Exception {
		Iktv iktv = IktvRun.open();
		// Types and expected screens are paired by index. A null screen means nothing is started:
		// type 1 shows its verification dialog, and type 2 opens nothing.
		int[] types = {1, 2, 4, 8, 9, 10, 11, 12};
		Class<?>[] screens = {null, null, FindSoundStartAct.class, PopularizeZoonAct.class, PopularizeChooseStarsAct.class,
				PopularizeForChildrenMVAct.class, PopularizePostcardAct.class, PopularizeVoterAct.class};
		for (int i = 0; i < types.length; i++) {
			Intent next = tapCampaign(iktv, types[i]);
			// tapCampaign fails outright if the gallery lacks one of these types, so the stub's
			// gallery must carry all eight.
			assertEquals("module_type " + types[i], screens[i] == null ? null : screens[i].getName(), next == null ? null : next.getComponent().getClassName());
		}
	}
}
