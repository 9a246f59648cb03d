package com.ly.sdk.rating.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ly.sdk.LYSDK;
import com.ly.sdk.rating.LYRatingSystem;
import com.ly.sdk.rating.LYRatingSystemConfig;
import com.ly.sdk.verify.UToken;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Counts play seconds per user (today's and the total) on the main looper, one tick a second.
 */
public class DurationStatistics {

    private static final String SP_NAME = "ly_play_duration";

    private static DurationStatistics instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Posted first, so a stopStatisticsTask from the checks below removes it.
            handler.postDelayed(this, 1000);
            UToken token = LYSDK.getInstance().getUToken();
            if (token == null) {
                return;
            }
            String uid = token.getUserID() + "";
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            SharedPreferences sp = LYSDK.getInstance().getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            long curDay = today.equals(sp.getString(uid + "_date", "")) ? sp.getLong(uid + "_curDay", 0) + 1 : 1;
            long total = sp.getLong(uid + "_total", 0) + 1;
            sp.edit().putString(uid + "_date", today).putLong(uid + "_curDay", curDay).putLong(uid + "_total", total).apply();
            if (LYRatingSystemConfig.reportOnlineSeconds > 0 && total % LYRatingSystemConfig.reportOnlineSeconds == 0) {
                LYRatingSystem.getInstance().reportLogoutTimeToU8(curDay, total);
            }
            // currentTime is in seconds (unix time), the unit juvenilesLimitLoginTime is compared in.
            LYRatingSystemConfig.handleTimeLimitEvent(curDay, total, System.currentTimeMillis() / 1000);
        }
    };

    private DurationStatistics() {
    }

    public static synchronized DurationStatistics getInstance() {
        if (instance == null) {
            instance = new DurationStatistics();
        }
        return instance;
    }

    /**
     * Starting again while running only reschedules the one tick, so seconds are never counted twice.
     */
    public void startStatisticsTask() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void stopStatisticsTask() {
        handler.removeCallbacks(tick);
    }
}
