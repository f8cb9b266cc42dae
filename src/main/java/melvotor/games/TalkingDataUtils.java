/*
 * Forwards account, virtual currency, item, mission and custom events to the TalkingData game
 * analytics SDK through static methods. init must run first: it starts the SDK once and sets
 * initComplete, which every event method checks before reporting. The account setters depend on
 * m_account instead, which only setAccount creates, so setAccount has to come before
 * setAccountType, setAccountName, setLevel, setGender, setAge and setGameServer, or they log and
 * return. Most reporting methods log their arguments before and after their guard. onEvent also
 * parses a packed string into the key-value map the SDK takes.
 */
package melvotor.games;

import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;

public class TalkingDataUtils {

	/** 主Activity，手动设置,传入是为了初始化 */
	public static AppActivity m_MainActivity = null; 

	/** 控制只初始化一次 */
	private static boolean initComplete = false;
	
	static final String TAG = "TalkingDataUtils";
	static final String TALKING_DATA_APP_ID = "YOUR_TALKINGDATA_APP_ID";
	/**
	 * Passed together with the app ID to TalkingDataGA.init as the channel label.
	 */
	static final String TALKING_DATA_CHANNEL_ID = "yike-01";
	
	/** 初始化主Activity */
	public static void init(AppActivity _activity) {
		//如果已经初始化过，不进行重复初始化
		if (!initComplete) {
			// A later init with another activity is ignored; m_MainActivity keeps the first one.
			m_MainActivity = _activity;
			TalkingDataGA.init(m_MainActivity, TALKING_DATA_APP_ID, TALKING_DATA_CHANNEL_ID);
			
			//设置已经初始化
			initComplete = true;
		}
	}
	
	public static TDGAAccount m_account = null;
	
	
	/**
	 * @param accountId 账户ID
	 */
	public static void setAccount(String accountId){
		Log.d(TAG, "setAccount: " + accountId);
		// Replaces m_account on every call and is the only place it is set; unlike the event
		// methods, it does not check initComplete.
		m_account = TDGAAccount.setAccount(accountId);
	}
	
	
	/** 参数使用 TDGAAccount.AccountType.valueOf()方法转换为账户类型
	 */
	public static void setAccountType(String accountType){
		//打印出所有的类型作为参考
		for (TDGAAccount.AccountType allType : TDGAAccount.AccountType.values()) {
			Log.d(TAG, "TDGAAccount.AccountType." + allType.name() + " : " + allType);
		}
		Log.d(TAG, "setAccountType: " + accountType);
		if (null == m_account) {
			Log.d(TAG, "没有account对象，无法进行统计！ setAccountType");
			return;
		}
		// valueOf needs an exact, case-sensitive constant name; other text throws
		// IllegalArgumentException and null throws NullPointerException.
		TDGAAccount.AccountType accType = TDGAAccount.AccountType.valueOf(accountType);
		m_account.setAccountType(accType);
	}
	
	/**
	 * @param accountName 账户名
	 */
	public static void setAccountName(String accountName){
		Log.d(TAG, "setAccount: " + accountName);
		if (null == m_account) {
			Log.d(TAG, "没有account对象，无法进行统计！ setAccountName");
			return;
		}
		Log.d(TAG, "setAccountName  :" + accountName);
		m_account.setAccountName(accountName);
	}

	/**
	 * @param level 游戏玩家的等级，int类型
	 */
	public static void setLevel(int level){
		Log.d(TAG, "before setLevel: " + level);
		if (null == m_account) {
			Log.d(TAG, "没有account对象，无法进行统计！ setLevel");
			return;
		}
		Log.d(TAG, "after setLevel  :" + level);
		m_account.setLevel(level);
	}
	
	public static void setGender(int genderInt){
		Log.d(TAG, "before setGender: " + genderInt);
		if (null == m_account) {
			Log.d(TAG, "没有account对象，无法进行统计！ setGender");
			return;
		}
		// Maps 1 to MALE and 2 to FEMALE; every other value, e.g. 0 or 3, reports UNKNOW.
		TDGAAccount.Gender gender = TDGAAccount.Gender.UNKNOW;
		
		switch (genderInt) {
		case 1:
			gender = TDGAAccount.Gender.MALE;
			break;
		case 2:
			gender = TDGAAccount.Gender.FEMALE;
			break;
		default:
			gender = TDGAAccount.Gender.UNKNOW;
			break;
		}
		Log.d(TAG, "after setGender  :" + gender);
		m_account.setGender(gender);
	}
	
	public static void setAge(int age){
		Log.d(TAG, "before setAge: " + age);
		if (null == m_account) {
			Log.d(TAG, "没有account对象，无法进行统计！ setAge");
			return;
		}
		Log.d(TAG, "after setAge  :" + age);
		m_account.setAge(age);
	}
	
	public static void setGameServer(String gameServerName){
		Log.d(TAG, "before setGameServer: " + gameServerName);
		if (null == m_account) {
			Log.d(TAG, "没有account对象，无法进行统计！ setGameServer");
			return;
		}
		Log.d(TAG, "after setGameServer  :" + gameServerName);
		m_account.setGameServer(gameServerName);
	}
	
	
	/**
	 * Both null and "" throw NullPointerException. Other text that does not parse makes
	 * Double.parseDouble throw NumberFormatException. "6.00" gives 6.0.
	 */
	public static double conventDoubleStr2Number(String doubleNumStr, String funcStr, String info){
        if (null == doubleNumStr) {
                throw new NullPointerException("conventDoubleStr2Numer  in function " + funcStr + " " + info + " string number is null");
        }
        
        if ("".equals(doubleNumStr)) {
                throw new NullPointerException("conventDoubleStr2Numer  in function " + funcStr + " " + info + " string number is empty");
        }
        
        return Double.parseDouble(doubleNumStr);
    }

	/** 订单成功并且充值请求 开始
	*	currencyAmountStr, //浮点数字的字符串，非number类型 
	*	currencyType, //货币类型
	*	virtualCurrencyAmount // 整数；
	*/
	public static void onChargeRequest(String orderId, String iapId, String currencyAmountStr,
										String currencyType, int virtualCurrencyAmount, String paymentType){
		
		Log.d(TAG, "before onChargeRequest: "
				+ " orderId : " + orderId + ", "
				+ "iapId" + iapId + ", "
				+ "currencyAmountStr" + currencyAmountStr + ", "
				+ "currencyType " + currencyType + ", "
				+ "virtualCurrencyAmount " + virtualCurrencyAmount + ", "
				+ "paymentType" + paymentType);

		// Event methods test initComplete rather than m_account, so they report even when no
		// account has been set.
		if (!initComplete) {
			Log.d(TAG, "木有初始化 initComplete ，无法进行统计！ onChargeRequest");
			return;
		}
		// An invalid amount throws out of this method uncaught, so no charge request is sent.
		double currencyAmount = conventDoubleStr2Number(currencyAmountStr, "onChargeRequest", "currencyAmountStr");
		
		Log.d(TAG, "after onChargeRequest: "
				+ " orderId : " + orderId + ", "
				+ "iapId" + iapId + ", "
				+ "currencyAmount" + currencyAmount + ", "
				+ "currencyType" + currencyType + ", "
				+ "virtualCurrencyAmount" + virtualCurrencyAmount + ", "
				+ "paymentType" + paymentType);
		
		TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
	}

	/** 充值成功
	*/
	public static void onChargeSuccess(String orderId){
		Log.d(TAG, "before onChargeSuccess: " + " orderId : " + orderId);
		
		if (!initComplete) {
			Log.d(TAG, "木有初始化 initComplete ，无法进行统计！ onChargeSuccess");
			return;
		}
		Log.d(TAG, "before onChargeSuccess: " + " orderId : " + orderId);
		// Only the order id goes to the SDK here; amounts were given earlier in onChargeRequest.
		TDGAVirtualCurrency.onChargeSuccess(orderId);
	}

	/** 虚拟币奖励充值请求 开始
	*/
	public static void onReward(int virtualCurrencyAmount, String reason){

		Log.d(TAG, "before onReward: " + " virtualCurrencyAmount : " + virtualCurrencyAmount +   ", reason ： " + reason );
		
		if (!initComplete) {
			Log.d(TAG, "木有初始化 initComplete ，无法进行统计！ onReward");
			return;
		}
		
		Log.d(TAG, "after onReward: " + " virtualCurrencyAmount : " + virtualCurrencyAmount +   ", reason ： " + reason );
		// The amount and reason go to the SDK without any range or null check here.
		TDGAVirtualCurrency.onReward(virtualCurrencyAmount, reason);
	}

	/** 道具购买
	*/
	public static void onPurchase(String item, int itemNumber, int priceInVirtualCurrency){
		Log.d(TAG, "before onPurchase: " + " item : " + item +   ", itemNumber ： " + itemNumber + ", priceInVirtualCurrency ： " + priceInVirtualCurrency);
		
		if (!initComplete) {
			Log.d(TAG, "木有初始化 initComplete ，无法进行统计！ onPurchase");
			return;
		}
		
		Log.d(TAG, "after onPurchase: " + " item : " + item +   ", itemNumber ： " + itemNumber + ", priceInVirtualCurrency ： " + priceInVirtualCurrency);
		// Item name, count and price are passed through unchecked; a negative count or price is
		// not rejected here.
		TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
	}

	/** 道具使用
	*/
	public static void onUse(String item, int itemNumber){
                Log.d(TAG, "before onUse: " + " item : " + item +   ", itemNumber ： " + itemNumber );
		
		if (!initComplete) {
			Log.d(TAG, "木有初始化 initComplete ，无法进行统计！ onUse");
			return;
		}
		
		Log.d(TAG, "after onUse: " + " item : " + item +   ", itemNumber ： " + itemNumber );
		TDGAItem.onUse(item, itemNumber);

	}

	/** 关卡任务开始
	*/
	public static void onBegin(String missionId){
		Log.d(TAG, "before onBegin: " + " missionId : " + missionId);
		
		if (!initComplete) {
			Log.d(TAG, "木有初始化 initComplete ，无法进行统计！ onBegin");
			return;
		}
		
		Log.d(TAG, "after onBegin: " + " missionId : " + missionId);
		// missionId is passed as given; onCompleted and onFailed take the same kind of id string.
		TDGAMission.onBegin(missionId);
		
	}

	/** 关卡任务完成
	*/
	public static void onCompleted(String missionId){

		Log.d(TAG, "before onCompleted: " + " missionId : " + missionId);
		
		if (!initComplete) {
			Log.d(TAG, "木有初始化 initComplete ，无法进行统计！ onCompleted");
			return;
		}
		
		Log.d(TAG, "after onCompleted: " + " missionId : " + missionId);
		TDGAMission.onCompleted(missionId);
	}

	/** 关卡任务失败
	*/
	public static void onFailed(String missionId, String cause){
		Log.d(TAG, "before onFailed: " + " missionId : " + missionId +   ", cause ： " + cause);
		
		if (!initComplete) {
			Log.d(TAG, "木有初始化 initComplete ，无法进行统计！ onFailed");
			return;
		}
		
		Log.d(TAG, "after onFailed: " + " missionId : " + missionId +   ", cause ： " + cause);
		// cause is free text and may be null; it is not checked here.
		TDGAMission.onFailed(missionId, cause);
	}

	/** 自定义事件统计
	*/
	public static void onEvent(String eventId, String content){
		Log.d(TAG, "before onEvent: " + " eventId : " + eventId +   ", content ： " + content);
		
		if (!initComplete) {
			Log.d(TAG, "木有初始化 initComplete ，无法进行统计！ onFailed");
			return;
		}
		
		// Values end up as String or Integer depending on each entry's form, and a repeated key
		// keeps only its last entry.
		Map<String, Object> map = new HashMap<String, Object>();
		
		//解析string参数
		//分隔符：|，每项再以#分割，例如 94#1#90
		
		String [] objectList =  content.split("\\|");
		
		// A null content throws NullPointerException before any report. Java's split drops
		// trailing empty pieces, so "k#" yields one piece and empty content yields one empty
		// piece; both reach the warning branch.
		for (int i = 0 ; i < objectList.length; i++) {
			
			String object = objectList[i];
			
			String [] params = object.split("#");
			int len = params.length;
			
			System.out.println(object + "    ------len:" + len);
			
			
			// Two pieces form a string pair, e.g. "name#abc" maps name to abc; an empty key is
			// dropped without a warning.
			if (len == 2) { //只有键值对
				if (!"".equals(params[0])){
					map.put(params[0], params[1]);  //first:key, second:value
				}
				 
			}else if (len == 3) //3个参数
			{
	
				// With three pieces the middle one picks the type: "lv#0#12" stores Integer 12,
				// while "94#1#90" stores key 94 with the string 90. A non-integer third piece
				// after 0 makes Integer.valueOf throw NumberFormatException, which aborts the
				// whole event.
				if ("0".equals(params[1])) { //0 表示number类型, 非0表示int类型,实际当作字符串处理
					int numberVal = Integer.valueOf(params[2]);
					map.put(params[0], numberVal);
				}else
				{
					map.put(params[0], params[2]);
				}
				
			}else
			{
				// Entries with one piece or more than three are logged and skipped; the remaining
				// entries are still sent.
				Log.w(TAG, "onEvent 参数" + (i + 1) + "解析出错，#分割后的长度不为2或3，无法正确解析！");
				continue;
			}
		}
		
		// The event is sent even if every entry was skipped, in which case the map is empty.
		TalkingDataGA.onEvent(eventId, map);
		Log.d(TAG, "after onEvent: " + " eventId : " + eventId +   ", content ： " + content);
	}



}
