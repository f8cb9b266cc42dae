/*
 * Robolectric tests that TalkingDataUtils forwards calls to the analytics only once it is
 * initialized, reading what the analytics received from the log entries under the tag
 * TalkingDataGA. Before each test the init flag, main activity and account are cleared, so each
 * test starts uninitialized; launching AppActivity is what brings the "init ..." entry, after
 * which each call is expected to leave one entry in call order.
 */
package melvotor.games;

import static com.zaldelio.sdk.SdkTestSupport.logs;
import static com.zaldelio.sdk.SdkTestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataUtilsTest {

	@Before
	public void notInitialized() throws Exception {
		// initComplete is private, so it is reset by reflection; without this a launch in an
		// earlier test would leave the analytics initialized.
		setStatic(TalkingDataUtils.class, "initComplete", false);
		TalkingDataUtils.m_MainActivity = null;
		TalkingDataUtils.m_account = null;
	}


	@Test
	public void nothingIsSentBeforeInitOrBeforeAnAccount() {
		TalkingDataUtils.onChargeRequest("o1", "iap", "6.00", "CNY", 60, "ali");
		TalkingDataUtils.onChargeSuccess("o1");
		TalkingDataUtils.onReward(5, "r");
		TalkingDataUtils.onPurchase("sword", 1, 10);
		TalkingDataUtils.onUse("sword", 1);
		TalkingDataUtils.onBegin("m1");
		TalkingDataUtils.onCompleted("m1");
		TalkingDataUtils.onFailed("m1", "dead");
		TalkingDataUtils.onEvent("e1", "lv#0#5");
		TalkingDataUtils.setAccountType("REGISTERED");
		TalkingDataUtils.setAccountName("n");
		TalkingDataUtils.setLevel(2);
		TalkingDataUtils.setGender(1);
		TalkingDataUtils.setAge(20);
		TalkingDataUtils.setGameServer("s1");
		assertTrue(logs("TalkingDataGA").isEmpty());
	}

	@Test
	public void afterGameStartEachCallReachesTheAnalytics() {
		Robolectric.setupActivity(AppActivity.class);
		// The account set here is expected in each setter entry that follows, as "u1".
		TalkingDataUtils.setAccount("u1");
		TalkingDataUtils.setAccountType("REGISTERED");
		TalkingDataUtils.setAccountName("player");
		TalkingDataUtils.setLevel(7);
		TalkingDataUtils.setGender(2);
		TalkingDataUtils.setAge(30);
		TalkingDataUtils.setGameServer("s1");
		TalkingDataUtils.onChargeRequest("o1", "iap", "6.00", "CNY", 60, "ali");
		TalkingDataUtils.onChargeSuccess("o1");
		TalkingDataUtils.onReward(5, "daily");
		TalkingDataUtils.onPurchase("sword", 1, 10);
		TalkingDataUtils.onUse("sword", 1);
		TalkingDataUtils.onBegin("m1");
		TalkingDataUtils.onCompleted("m1");
		TalkingDataUtils.onFailed("m2", "dead");
		// The expected entries show the conversions: gender 2 is logged as FEMALE, the price
		// "6.00" as 6.0, the virtual amount 60 as 60.0 and the reward 5 as 5.0.
		assertEquals(List.of("init YOUR_TALKINGDATA_APP_ID yike-01", "setAccount u1", "setAccountType u1 REGISTERED",
				"setAccountName u1 player", "setLevel u1 7", "setGender u1 FEMALE", "setAge u1 30",
				"setGameServer u1 s1", "onChargeRequest o1 iap 6.0 CNY 60.0 ali", "onChargeSuccess o1",
				"onReward 5.0 daily", "onPurchase sword 1 10", "onUse sword 1", "onBegin m1", "onCompleted m1",
				"onFailed m2 dead"), logs("TalkingDataGA"));
		// An account type name that is not known is expected to throw rather than be skipped.
		assertThrows(IllegalArgumentException.class, () -> TalkingDataUtils.setAccountType("NOT_A_TYPE"));
	}

	@Test
	public void onEventParsesTypedEntriesAndSkipsBadOnes() {
		Robolectric.setupActivity(AppActivity.class);
		// Entries are separated by '|' and split on '#': "lv#0#5" is expected as lv=5 of type
		// Integer, "role#mage" as a String, and "bad", with no '#', is dropped.
		TalkingDataUtils.onEvent("e1", "lv#0#5|role#mage|bad");
		List<String> events = logs("TalkingDataGA");
		String event = events.get(events.size() - 1);
		assertTrue(event, event.startsWith("onEvent e1 {"));
		assertTrue(event, event.contains("lv=5:Integer;"));
		assertTrue(event, event.contains("role=mage:String;"));
		// Together with the two contains checks, the equal length rules out any extra entry
		// without depending on which of the two comes first.
		assertEquals(event.length(), "onEvent e1 {lv=5:Integer;role=mage:String;}".length());
		// A type 0 entry whose value is not a whole number, "1.5", is expected to throw
		// NumberFormatException.
		assertThrows(NumberFormatException.class, () -> TalkingDataUtils.onEvent("e2", "lv#0#1.5"));
	}
}
