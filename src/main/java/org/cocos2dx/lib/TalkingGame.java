/*
 * Forwards game events such as item purchases, free currency rewards, gate and task progress,
 * charges and player level to the TalkingData game analytics SDK, and each call does nothing while
 * the static isOpen flag is false. The integer-code overloads look a name up in the static arrays
 * and pass it to the matching String overload. init must run first: it stores the Activity in the
 * static context that the SDK calls use, loads the channel ID, starts the SDK, registers an
 * anonymous device account, restores the two one-time flags and sends the first-start event if
 * needed. PayRequest stores an order number in static state, and PaySuccess reports that same
 * number later.
 */
package org.cocos2dx.lib;

import android.api.rms.RecordStore;
import android.app.Activity;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TalkingGame {

    // 首次启动用户事件名
    private static final String TAG_FIRSTSTARTUESER = "首次启动用户";

    private static final String TAG_PAYUESER = "付费用户";

    //SDK统计需要的总统计
    private static final String TAG_RMBSHOP = "充值统计";

    // 上下文对象
    private static Activity context;
    // TG是否开启
    private static boolean isOpen = true;

    /**
     * PaySDK is sent as the payment channel in onChargeRequest; PayOrderNumber holds the order
     * built by the latest PayRequest until PaySuccess reports it.
     */
    private static String PaySDK = "三网 SDK";
    private static String PayOrderNumber = "";

    //游戏内各项金额
    public static int[] payDimondNum={240,588,188,28,28,28,90,50,10,88,20,20,20,10,30};
    //在游戏中找到人民币叫法
    public static String[] payRmbName={"钻石大礼包","钻石礼包","钻石小礼包","钻石兑换","vip1","vip2","vip3","vip4","vip5","一键满级","金币小礼包","金币兑换","金币大礼包","金币礼包","超值礼包1","超值礼包2"};
    //免费获得游戏币的来源名称
    public static String[] givinRmbName={"钻石大礼包vip","钻石礼包vip","钻石小礼包vip","钻石兑换vip","普通关卡三星","比赛关卡新纪录","购买角色雷雷赠送","购买角色玲玲赠送","每日登录"};

    //游戏内对应物品(消耗)
    public static String[] payDimondName={"玲玲","雷雷","大礼包","冰冻意志","消除陷阱","消除挡板","挑战关卡","死亡复活","心","死亡道具提示","人物升级","雷雷技能升级","冲刺技能","护盾技能","购买比赛模式门票"};

    // 首次启动用户
    private static boolean FirstStart = false;
    //付费用户
    private static boolean FirstPay = false;

    // 渠道号
    private String channelID;

    //TalkingGame渠道配置文件名称
    private final String CHANNEL_FILE;

    //TalkingData App ID
    private String appId;

    /**
     * A non-null channelID set here makes LoadChannelID return it without reading CHANNEL_FILE.
     */
    public TalkingGame(){
        appId = "YOUR_TALKINGDATA_APP_ID";
        channelID = "2200165945";
        CHANNEL_FILE = "mmiap.xml";
    }

    /**
     * 付费扣除游戏资源
     * @param index
     * @param count
     * @param price
     */
    public static void BuyGameRes(int index,int count,int price){
        // index must be 0 to 14, the bounds of payDimondName; anything else throws
        // ArrayIndexOutOfBoundsException.
        BuyGameRes(payDimondName[index],count,price);
    }

    /**
     * 付费扣除游戏资源
     * @param item
     * @param count
     * @param price
     */
    public static void BuyGameRes(String item, int count,int price){
        if(isOpen){
        	TDGAItem.onPurchase(item, count, price);
        }
    }

    /**
     * 是否首次启动用户
     */
    private static void FirstStartUeser()
    {
        // The flag is set and saved at once, so after a later Load restores true the event is
        // skipped.
        if(!FirstStart)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("合计数量", 1);
            setData(TAG_FIRSTSTARTUESER, map);
            FirstStart = true;
            Save();
        }
    }

    /**
     * 免费所得游戏币
     * @param code 类型代码
     * @param count
     */
    public static void FreePay(int code,int count){
        // code must be 0 to 8, the bounds of givinRmbName.
        FreePay(givinRmbName[code],count);
    }

    /**
     * 免费所得游戏币
     * @param type 类型
     * @param count
     */
    public static void FreePay(String type,int count){
        if(isOpen){
        	TDGAVirtualCurrency.onReward(count, type);
        }
    }

    /**
     * 关卡开始
     * @param gatename
     */
    public static void GateBegin(String gatename){
        // The "Gate-" prefix keeps gate missions apart from "Task-" missions; GateBegin("3")
        // reports mission "Gate-3".
        if(isOpen)
        	TDGAMission.onBegin("Gate-"+gatename);
    }

    /**
     * 关卡结束
     * @param gatename
     */
    public static void GateEnd(String gatename){
        if(isOpen){
        	TDGAMission.onCompleted("Gate-"+gatename);
        }
    }

    /**
     * 关卡失败
     * @param gatename
     * @param mode	0 死亡  1  退出
     */
    public static void GateFail(String gatename,int mode){
        if(isOpen){
        	String reason="未知";
        	// Any mode other than 0 or 1 keeps the reason "未知"; mode 2, for example, reports an
        	// unknown reason.
        	switch(mode){
        	case 0:
        		reason="角色死亡";
        		break;
        	case 1:
        		reason="用户退出";
        		break;
        	}
        	TDGAMission.onFailed("Gate-"+gatename, reason);
        }
    }

    private void Load()
    {
        if(isOpen){
        	byte[] data = null;
            try
            {
                // The store is named "TG" plus the package name and is created if missing; record
                // IDs start at 1, so record 1 holds the flags.
                RecordStore rs = RecordStore.openRecordStore("TG" + context.getApplication().getPackageName(), true);
                int num = rs.getNumRecords();
                if(num > 0)
                {
                    ByteArrayInputStream dais;
                    DataInputStream dis;
                    data = rs.getRecord(1);
                    dais = new ByteArrayInputStream(data);
                    dis = new DataInputStream(dais);

                    // Values must be read in the same order Save writes them: FirstStart, then
                    // FirstPay. If any step throws, the flags keep their current values.
                    FirstStart = dis.readBoolean();
                    FirstPay = dis.readBoolean();

                    dais.close();
                    dais = null;

                    dis.close();
                    dis = null;
                }
                rs.closeRecordStore();
                rs = null;
            }
            catch (Exception e){}
        }
    }

    /**
     * 支付请求
     * @param code 类型代码
     * @param price 支付所得人民币
     * @param dimonds	所得游戏币
     */
    public static void PayRequest(int code,int price,int dimonds){
        // code must be 0 to 15, the bounds of payRmbName.
        PayRequest(payRmbName[code],price,dimonds);
    }

    /**
     * 支付请求
     * @param RmbName 充值项名称
     * @param price 支付所得人民币
     * @param dimonds	所得游戏币
     */
    public static void PayRequest(String RmbName,int price,int dimonds){
        if(isOpen)
        {
			// 订单号：设备ID拼接当前时间
            PayOrderNumber = TalkingDataGA.getDeviceId(context)
                    + System.currentTimeMillis();

			// The order number is the device ID followed by the millisecond time, so device "abc"
			// at time 123456 gives "abc123456"; prices are reported in CNY with dimonds as the
			// virtual amount.
			TDGAVirtualCurrency.onChargeRequest(PayOrderNumber,
                    RmbName, price, "CNY", dimonds, PaySDK);
        }
    }

    /**
     * 支付成功
     * @param code 类型代码
     * @param price 支付所得人民币
     */
    public static void PaySuccess(int code,int price)
    {
        PaySuccess(payRmbName[code],price);
    }

    /**
     * 支付成功
     * @param RmbName 充值项名称
     * @param price 支付所得人民币
     */
    public static void PaySuccess(String RmbName,int price){
        if(isOpen){

        	//使用PayRequest中生成的订单号
            TDGAVirtualCurrency.onChargeSuccess(PayOrderNumber);
            // With RmbName "钻石礼包" and price 6 the info value is "钻石礼包(6CNY)". If PayRequest never
            // ran, the success above reports the initial empty order number.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("充值信息", RmbName+"("+price+"CNY)");
            map.put("合计金额（CNY）", price);
            setData(TAG_RMBSHOP, map);

            // Each success reports the charge, but the paying-user event goes out only once per
            // saved flag.
            PayUeser();
        }
    }

    /**
     * 是否付费用户
     */
    private static void PayUeser(){
        if(!FirstPay){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("合计数量", 1);
            setData(TAG_PAYUESER, map);
            FirstPay = true;
            Save();
        }
    }

    /**
     * Writes the two flags as two bytes, replacing record 1 when the store already has records,
     * otherwise adding it as the first record; errors are swallowed.
     */
    private static void Save(){
        if(isOpen)
        {
            byte[] data = null;

            try{
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // This write order defines the format Load reads back.
                dos.writeBoolean(FirstStart);
                dos.writeBoolean(FirstPay);
                data = baos.toByteArray();

                baos.close();
                baos = null;

                dos.close();
                dos = null;
            }catch (Exception e){}

            try{
                RecordStore rs = RecordStore.openRecordStore("TG" + context.getApplication().getPackageName(), true);
                int num = rs.getNumRecords();
                if(num > 0) rs.setRecord(1, data, 0, data.length);
                else rs.addRecord(data, 0, data.length);

                rs.closeRecordStore();
                rs = null;
            }catch (Exception e){}
        }
    }
	
    /**
     * 任务开始
     * @param code 代码
     */
    public static void TaskBegin(String code){
        if(isOpen){
           // The "Task-" prefix keeps task missions apart from gate missions with the same code.
           TDGAMission.onBegin("Task-"+code);
        }
    }

    /**
     * 任务结束
     * @param code 代码
     */
    public static void TaskEnd(String code){
        if(isOpen){
           TDGAMission.onCompleted("Task-"+code);
        }
    }
	 /**
     * 任务失败
     * @param id 任务ID及名称
     * @param mode	0 死亡  1  退出
     */
    public static void TaskFail(String id,int mode){
        if(isOpen){
        	String reason="未知";
        	// Mode 0 gives "用户死亡" here, while GateFail uses "角色死亡" for the same mode.
        	switch(mode){
        	case 0:
        		reason="用户死亡";
        		break;
        	case 1:
        		reason="用户退出";
        		break;
        	}
        	TDGAMission.onFailed("Task-"+id, reason);
        }
    }
    
    /**
     * 消费游戏资源
     * @param index
     * @param count
     */
    public static void UseGameRes(int index,int count){
    	// index must be 0 to 14, the bounds of payDimondName.
    	UseGameRes(payDimondName[index],count);
    }

    /**
     * 消费游戏资源
     * @param item
     * @param count
     */
    public static void UseGameRes(String item,int count){
        if(isOpen){
        	TDGAItem.onUse(item, count);
            int i=0;
            for(i=0;i<payDimondName.length;i++){
            	if(item.equals(payDimondName[i]))
            		break;
            }
        }
    }

    /**
     * 读取渠道的资源
     *
     * @param fileName
     * @return
     */
    private String getResFileContent(String fileName)
    {
        String data = null;

        // The resource is looked up through the Activity class's class loader, so it needs context
        // set by init; null is returned when the resource is missing or reading throws
        // IOException.
        InputStream entries = context.getClass().getClassLoader().getResourceAsStream(fileName);

        if (entries != null)
        {
            StringBuilder sb = new StringBuilder();
            BufferedReader textFileStream = new BufferedReader(new InputStreamReader(entries));
            try
            {
                // readLine drops line breaks, so the lines are joined with no separator.
                while (textFileStream.ready())
                    sb.append(textFileStream.readLine());

                textFileStream.close();
            }
            catch (IOException ex)
            {
                return data;
            }
            data = sb.toString();
        }
        return data;
    }

    //设置数据SDK
    private static void setData(String tag, Map<String, Object> mp)
    {
        // Shared sink for the custom events above; nothing is sent while isOpen is false.
        if(isOpen)
            TalkingDataGA.onEvent(tag, mp);
    }

    /**
     * 用户升级
     *
     * @param level
     */
    public static void setLevel(int level)
    {
        if(isOpen)
        {
        	// The account is keyed by the device ID, the same key used in init and onResume.
        	TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(context));
        	account.setLevel(level);
        }
    }

    /**
     * 读取渠道号
     * @return
     */
    public String LoadChannelID(){
        //获取渠道信息
        if(channelID != null) return channelID;

        // Missing file, malformed XML and read errors all fall back to "0000000001".
        String fileCont = getResFileContent(CHANNEL_FILE);
        //没有获取到渠道，取默认值
        if(fileCont == null){
            channelID = "0000000001";
            return channelID;
        }

        //分析渠道信息
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
            xmlPullParser.setInput(new ByteArrayInputStream(fileCont.getBytes()), "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        // Takes the text of each channel element, so <channel>123</channel> sets
                        // "123", and with several such elements the last one wins.
                        if("channel".equals(xmlPullParser.getName())) channelID = xmlPullParser.nextText();
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            channelID = "0000000001";
        } catch (IOException e) {
            channelID = "0000000001";
        }
        return channelID;
    }

    /**
     * Order matters: context must be set before any SDK call, the channel must be known before
     * TalkingDataGA.init, and Load must run before FirstStartUeser so a saved flag stops a repeat
     * first-start event.
     */
    public void init(Activity activity){
        if(isOpen)
        {
            context = activity;

            //获取渠道信息
            this.LoadChannelID();
            //初始化TalkingData
            TalkingDataGA.init(context, appId, channelID);

            TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(context));
            account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
            this.Load();
            FirstStartUeser();
        }
    }

    /**
     * While isOpen is true the body is empty, so nothing is released here.
     */
    public void onDestory(){
        if (isOpen){

        }
    }

    /**
     * Uses the static context, so init must have run before this.
     */
    public void onPause(){
        if(isOpen)
            TalkingDataGA.onPause(context);
    }

    /**
     * Besides resuming the session, this registers the anonymous device account again.
     */
    public void onResume(){
        if(isOpen){
            TalkingDataGA.onResume(context);
            TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(context));
            account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
        }
    }
}
