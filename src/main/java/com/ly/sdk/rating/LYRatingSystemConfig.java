/*
 * Keeps the anti-addiction settings in static fields, fetches them from the server, and decides
 * from play durations whether to warn or end a session. initSDK runs an AsyncTask whose background
 * step sends a signed GET to /sdk/init; its onPostExecute then copies the returned antiAddictParam
 * values into the statics. handleTimeLimitEvent checks those statics against the current user's
 * real-name age type. Unverified users go through the tourist limit and pre-warning tip, minors
 * through the daily-duration and login-time limits, and adults are not limited. A triggered limit
 * or tip ends in callWarnDialog, which shows one WarnDialog at a time and, when it closes, resumes
 * timing, starts real-name registration, or logs out and kills the process.
 */
package com.ly.sdk.rating;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ly.sdk.LYSDK;
import com.ly.sdk.log.Log;
import com.ly.sdk.plugin.LYUser;
import com.ly.sdk.rating.realname.RealNameActivity;
import com.ly.sdk.rating.realname.WarnDialog;
import com.ly.sdk.rating.timer.DurationStatistics;
import com.ly.sdk.utils.EncryptUtils;
import com.ly.sdk.utils.LYHttpUtils;
import com.ly.sdk.verify.LRealNameInfo;
import com.ly.sdk.verify.LYProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LYRatingSystemConfig {

    /**
     * Created lazily by getInstance; the instance has no fields of its own, and every setting
     * lives in static fields.
     */
    private static LYRatingSystemConfig instance;

    //分级控制方式、开启、关闭配置 begin
    public static final int REALNAME_CLOSE = 0;//实名窗口：0 关闭 1 强制实名
    public static final int REALNAME_FORCE = 1;
    /**
     * Only REALNAME_FORCE makes isForceRealName true; any other value from the server, including
     * the 2 named in the logs, counts as not forced.
     */
    public static int realNamePageFlag = REALNAME_CLOSE;

    //游戏时间限制，包括未实名，游客锁，未成年限制游戏、时间段
    public static int playSecondsLimitFlag = 0;

    //充值限制独立使用，
    public static int chargeLimitFlag = 0;

    //分级控制方式、开启、关闭配置 end

    //时间配置相关 begin
    public static final int ANTIADDICTTYPE_NORMAL = 0;//分级锁标记，按天15天总时长重置

    /**
     * parseConfig does not set this. A value of 1 makes both the tourist limit and the tip compare
     * the day's duration; any other value compares the total duration.
     */
    public static int touristLimitResetFlag = 0;// 游客限制时间重置。0 15天重置，1 每天重置
    /**
     * These defaults hold until a successful parseConfig. After that, optInt turns a missing key
     * into 0; for example, touristPlaySeconds 0 makes any duration reach the tourist limit.
     */
    public static int touristPlaySeconds = 60 * 60;// 未实名（游客）玩家 总时长限制。
    // 注意：由上面“游客锁重置”控制，如为circle按周期，如果是day按天
    public static int juvenilesPlaySeconds = 60 * 60;// 未成年每日最大游戏时长，单位：秒
    /**
     * Compared directly with currentTime in handleJuvenilesPlay, so both must use the same unit;
     * with the default -1, every non-negative currentTime is greater.
     */
    public static long juvenilesLimitLoginTime = -1;// 未成年防沉迷登陆限制点，格式：时间戳
    public static int reportOnlineSeconds = 60 * 2;// 上报间隔时间，单位：秒
    //时间配置相关 end

    //弹窗相关 begin
    public static String realNamePageUrl = "";
    public static String antiAddtictTipsPageUrl = "";
    /**
     * Zero or less turns off the tourist pre-warning. When positive, it is compared with elapsed
     * play time, not with the time left before the limit.
     */
    public static int preShowRealNameTipSeconds = 0;//提前通知的退出时间
    //弹窗相关 end


    public static boolean notify = false;
    
    
    
    /**
     * Set once the first tip is triggered, so the pre-warning fires at most once per process;
     * nothing in this class resets it.
     */
    private static boolean hasShowTip = false;
    /**
     * Non-null while a warning is up; callWarnDialog ignores new requests until the dialog
     * callback sets it back to null.
     */
    private static WarnDialog dialog;

    private LYRatingSystemConfig() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized LYRatingSystemConfig getInstance() {
        if (instance == null) {
            instance = new LYRatingSystemConfig();
        }
        return instance;
    }

    public void initSDK() {
        // An AsyncTask can run only once, so each call builds a new task; this lets
        // handleJuvenilesPlay fetch the config again.
        new SDKinitTask().execute();
    }

    //分级锁相关的动作
    @SuppressLint("NewApi")
    class SDKinitTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Object... obj) {
            // The network request runs off the main thread, and its result string goes to
            // onPostExecute unchanged.
            return sdkInit();
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread once the request finishes; limit checks made
            // before then use the default values.
            parseConfig(result);
        }

    }

    //是否强制实名，关闭/游戏内实名/实名窗口
    public boolean isForceRealName() {
        if (realNamePageFlag == REALNAME_FORCE) {
            return true;
        } else {
            return false;
        }

    }

    //初始化配置接口
    private String sdkInit() {
        Log.i("LYSDK", "sdkInit");
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", LYSDK.getInstance().getCurrChannel() + "");
        StringBuilder sb = new StringBuilder();
        // The signed text is "channelId=", then the channel, then the app key, with no separator;
        // channel 12 and key abc give "channelId=12abc", and the lowercased MD5 of that becomes
        // sign.
        sb.append("channelId=").append(LYSDK.getInstance().getCurrChannel() + "").append(LYSDK.getInstance().getAppKey());
        Log.i("LYSDK", "sdkInit = " + sb.toString());
        String sign = EncryptUtils.md5(sb.toString()).toLowerCase();
        params.put("sign", sign);
        // Only channelId and sign are put into the request parameters.
        return LYHttpUtils.httpGet(LYProxy.getLYServerUrl() + "/sdk/init", params);
    }

    private void parseConfig(String content) {
        Log.i("LYSDK", "parseConfig = " + content);
        // With no response, every current setting stays as it is.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            // The config applies only when state is 1; any other state, or a missing one (optInt
            // gives 0), keeps the current values.
            if (json.optInt("state") == 1) {
                JSONObject data = json.optJSONObject("data");

                JSONObject antiAddictParam = data.optJSONObject("antiAddictParam");
                // Each key is read with optInt, optLong or optString, so a missing key writes 0 or
                // an empty string over the default instead of keeping it.
                realNamePageFlag = antiAddictParam.optInt("realNamePageFlag");
                playSecondsLimitFlag = antiAddictParam.optInt("playSecondsLimitFlag");
                chargeLimitFlag = antiAddictParam.optInt("chargeLimitFlag");
                touristPlaySeconds = antiAddictParam.optInt("touristPlaySeconds");
                juvenilesPlaySeconds = antiAddictParam.optInt("juvenilesPlaySeconds");
                juvenilesLimitLoginTime = antiAddictParam.optLong("juvenilesLimitLoginTime");
                reportOnlineSeconds = antiAddictParam.optInt("reportOnlineSeconds");
                realNamePageUrl = antiAddictParam.optString("realNamePageUrl");
                antiAddtictTipsPageUrl = antiAddictParam.optString("antiAddtictTipsPageUrl");
                preShowRealNameTipSeconds = antiAddictParam.optInt("preShowRealNameTipSeconds");

                LYProxy.evn = data.optString("evn");
                // getString throws when gray-domain is absent; the catch then keeps the
                // antiAddictParam values and evn already assigned above, while grayDomain stays
                // unchanged.
                LYProxy.grayDomain = data.getString("gray-domain");
                Log.i("LYSDK", "evn"+LYProxy.evn +"  "+LYProxy.grayDomain);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("LYSDK", "parseConfig=======realNamePageUrl==========" + realNamePageUrl);

    }


    /**
     * The durations are compared directly with the limits, which are in seconds, so callers must
     * pass seconds. With no user token or with playSecondsLimitFlag 0, the method returns after
     * logging.
     */
    public static void handleTimeLimitEvent(long curDayDuration, long totalDuration, long currentTime) {
        Log.i("LYSDK", "sdk实名页面开关0: 关，1: 强制，2: 非强制==========" + realNamePageFlag);
        Log.i("LYSDK", "时长限制开关，0: 关，1: 开。 开启==========" + playSecondsLimitFlag);
        Log.i("LYSDK", "游客限制时间重置，超过限制可重新登录。0：15天重置，1：每天重置==========" + touristLimitResetFlag);
        Log.i("LYSDK", "未实名(游客)玩家累计最大游戏时长，单位：秒 = " + touristPlaySeconds);
        Log.i("LYSDK", "未成年人每天最大游戏时长，单位：秒=" + juvenilesPlaySeconds);
        Log.i("LYSDK", "未成年人禁止登陆时间点，格式：时间戳=" + juvenilesLimitLoginTime);
        Log.i("LYSDK", "上报间隔时间，单位：秒=" + reportOnlineSeconds);
        Log.i("LYSDK", "提前通知退出时间 =" + preShowRealNameTipSeconds);

         
        Log.i("LYSDK","curDayDuration="+curDayDuration + "  totalDuration = "+totalDuration+ " currentTime = "+ currentTime);
        if (LYSDK.getInstance().getUToken() == null) {
            return;
        }
        //开关
        if (playSecondsLimitFlag == 0) {
            return;
        }
        
        LRealNameInfo realNameInfo = LYSDK.getInstance().getUToken().getRealNameInfo();
        if (realNameInfo != null) {
            realNameInfo.debugRealNameType();
            if (realNameInfo.getRealNameAgeType() == LRealNameInfo.AGE_TYPE_UN_REALNAME) {//未实名用户
                handleTouristLimitTwoWay(curDayDuration, totalDuration, currentTime);
            } else if (realNameInfo.getRealNameAgeType() != LRealNameInfo.AGE_TYPE_ADULT) {//未成年
                handleJuvenilesPlay(curDayDuration, totalDuration, currentTime);
            }
        }else{
            // Missing real-name info is treated like an unverified user.
            handleTouristLimitTwoWay(curDayDuration, totalDuration, currentTime);
        }
        
    }

    private static void handleJuvenilesPlay(long curDayDuration, long totalDuration, long currentTime) {
        //未成年逻辑
        if (curDayDuration >= juvenilesPlaySeconds) {
            Log.d("LYSDK", "未成年限制 JuvenilesLimmit = " + juvenilesPlaySeconds
                    + "  logout by curDayDuration = " + curDayDuration);
            callLogout(curDayDuration, totalDuration, currentTime, 2);
        } else if (currentTime > juvenilesLimitLoginTime) {
            Log.d("LYSDK", "未成年限制 curDayEndGameTime = " + juvenilesLimitLoginTime
                    + "  logout by currentTime = " + currentTime);
            callLogout(curDayDuration, totalDuration, currentTime, 3);
            // After a type-3 logout a fresh config fetch also starts, so a new
            // juvenilesLimitLoginTime can arrive.
            LYRatingSystemConfig.getInstance().initSDK();
        }
    }

    private static void handleTouristLimitTwoWay(long curDayDuration, long totalDuration, long currentTime) {
        Log.i("LYSDK", "TouristLimit check logout");
            
        // Logout takes precedence over the tip. With touristPlaySeconds 3600,
        // preShowRealNameTipSeconds 3300 and the total-duration mode, a total of 3400 shows the
        // tip and 3600 logs out with type 1.
        if (handleTouristLimit(curDayDuration, totalDuration, currentTime)) {
            callLogout(curDayDuration, totalDuration, currentTime, 1);
        } else if (handleTouristTip(curDayDuration, totalDuration, currentTime)) { //提示逻辑
            callTipDialog();
        }
    }

    //未实名限制
    private static boolean handleTouristLimit(long curDayDuration, long totalDuration, long currentTime) {
        // 1：每天重置，按当天时长；否则按总时长
        if (touristLimitResetFlag == 1) {
            // The comparison is inclusive, so reaching the limit exactly counts as over it.
            if (curDayDuration >= touristPlaySeconds) {
                Log.d("LYSDK", "游客限制TouristLimit= " + touristPlaySeconds
                        + "  logout by curDayDuration = " + curDayDuration);
                return true;
            }
        } else {
            if (totalDuration >= touristPlaySeconds) {
                Log.d("LYSDK", "游客限制totalDurationLinmit = " + touristPlaySeconds
                        + "  logout by totalDurationLinmit = " + curDayDuration);
                return true;
            }
        }
        return false;
    }

    //通知限制
    private static boolean handleTouristTip(long curDayDuration, long totalDuration, long currentTime) {
        if (hasShowTip) {
            return false;
        } else if (preShowRealNameTipSeconds <= 0) {
            return false;
        }
        
        //增加游客预提示
        if (touristLimitResetFlag == 1) {
            if (curDayDuration >= preShowRealNameTipSeconds) {
                Log.d("LYSDK", "游客提示TouristLimit= " + touristPlaySeconds
                        + "  tip by curDayDuration = " + curDayDuration);
                return true;
            }
        } else {
            if (totalDuration >= preShowRealNameTipSeconds) {
                Log.d("LYSDK", "游客提示totalDurationLinmit = " + touristPlaySeconds
                        + "  tip by totalDurationLinmit = " + curDayDuration);
                return true;
            }
        }
        return false;
    }

    private static void callTipDialog() {

        // Timing stops while the tip is shown; the dialog callback restarts it if the tip is
        // closed without registering.
        DurationStatistics.getInstance().stopStatisticsTask();
        callWarnDialog(4);
        // Set here, not in the callback, so the tip is never offered again however the dialog
        // ends.
        hasShowTip = true;
    }

    private static void callLogout(long curDayDuration, long totalDuration, long currentTime, int type) {
        //中断
        DurationStatistics.getInstance().stopStatisticsTask();
        LYRatingSystem.getInstance().reportLogoutTimeToU8(curDayDuration, totalDuration);
        callWarnDialog(type);
    }

    public static void callWarnDialog(int type) {
        final int paramType = type;
        LYSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only one dialog at a time; a request that arrives while one is showing is
                // dropped along with its type.
                if (dialog == null) {
                    dialog = new WarnDialog(LYSDK.getInstance().getContext(), paramType, new WarnDialog.WarnCallBackInterface() {

                        @Override
                        public void call(WarnDialog.ActivateStatus status, String errInfo) {
                            // SUCCESS starts real-name verification: RealNameActivity when
                            // supportGameLimmitType() is 1, otherwise LYUser.realNameRegister when
                            // it reports support. Timing stays stopped either way.
                            if (WarnDialog.ActivateStatus.SUCCESS == status) {
                                if (LYUser.getInstance().supportGameLimmitType() == 1) {
                                    RealNameActivity.startRealNameActivity(LYSDK.getInstance().getContext(), true);
                                } else if (LYUser.getInstance().isSupport("realNameRegister")) {
                                    LYUser.getInstance().realNameRegister();
                                }
                                
                                DurationStatistics.getInstance().stopStatisticsTask();//实名后结束计时
                                dialog = null;
                                return;
                            } else {
                                // Closing the type-4 tip resumes timing; closing any logout
                                // warning calls onLogout and then kills the app process, so play
                                // cannot go on past a limit.
                                if (paramType == 4) {
                                    Log.i("LYSDK","close tip  go on game");
                                    DurationStatistics.getInstance().startStatisticsTask();//取消注册游戏继续
                                } else {
                                    LYSDK.getInstance().onLogout();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                                dialog = null;
                            }
                        }
                    });
                    dialog.show();
                } else {
                    Log.d("LYSDK", "dialog is show");
                }
            }
        });
    }

}
