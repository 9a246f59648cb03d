/*
 * Shows a small translucent debug panel at the bottom right of a game activity's window, only when
 * Log.isDebug holds for that activity. showDebugView tries to add the panel at once and also
 * registers a window attach listener that adds it again on attach and removes it on detach. The
 * shared isShow flag and debugView field keep one panel added at a time. The panel's hide button
 * hides it after a confirm dialog; its info button lists non-empty public platform data and copies
 * a tapped value to the clipboard.
 */
package com.ly.sdk.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ly.sdk.platform.LYPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏内Debug工具
 */
public class DebugTools {
    /**
     * Created lazily by getInstance, which checks again inside a lock on the class so concurrent
     * first calls build one instance.
     */
    private static DebugTools instance;

    private DebugTools(){}

    public static DebugTools getInstance(){
        if(instance==null){
            synchronized (DebugTools.class){
                if(instance==null){
                    instance =new DebugTools();
                }
            }
        }
        return instance;
    }

    /**
     * True while a panel is up, so later calls add no further panel. Cleared when the window of the
     * activity holding it goes, so a new activity gets its own.
     */
    boolean isShow=false;
    /**
     * The panel last added; the detach callback compares its context with the activity so an
     * activity removes only its own panel.
     */
    private View debugView;
    private TextView tv;
    public void showDebugView(final Activity gameActivity){
        // With debug off, no listener is registered and no window is touched.
        if(!Log.isDebug(gameActivity)){
            return;
        }
        final  WindowManager wm = (WindowManager) gameActivity.getSystemService(Context.WINDOW_SERVICE);
        final  WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Fixed at 40 dp, converted to pixels by dip2px; the width follows the buttons.
        params.height=dip2px(gameActivity,40);
        params.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.type =WindowManager.LayoutParams.TYPE_APPLICATION_PANEL ;

        // 非聚焦、非模态、保持亮屏、可在屏幕内及超出屏幕布局
        params.flags= 1000;
        params.alpha=0.7f;
        // The token is null until the decor view is attached; addEnterView then skips the add and
        // leaves it to onWindowAttached.
        params.token= gameActivity.getWindow().getDecorView().getWindowToken();
        gameActivity.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                // A newly attached window has a new token, so it is read again before adding.
                params.token= gameActivity.getWindow().getDecorView().getWindowToken();
                addEnterView(gameActivity,wm,params);
            }
            @Override
            public void onWindowDetached() {
                if (isShow && debugView.getContext() == gameActivity) {
                    wm.removeViewImmediate(debugView);
                    isShow = false;
                }
            }
        });
        // Covers the case where the window is already attached and onWindowAttached will not run
        // for it.
        addEnterView(gameActivity,wm,params);
    }


    /**
     * 将部分可视View放在此WindowManager中
     */
    private void addEnterView(Activity gameActivity, WindowManager wm, WindowManager.LayoutParams params){
        // A panel window needs its parent window's token, so without one nothing is added and
        // isShow stays false for a later retry.
        if(params.token==null){
            Log.i("LYSDK","params.token is null");
            return;
        }
        if(isShow){
            return;
        }
        isShow=true;
        // Each add builds a fresh view, so a panel is never shared between windows.
        debugView= createDebugView(gameActivity);
        wm.addView(debugView, params);
    }

    private View createDebugView(final Activity activity)  {
        LinearLayout layout=new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Eight values, an x and y radius for each of the four corners, all 20 px, round every
        // corner evenly.
        float[] outerR = new float[] {20, 20, 20, 20, 20, 20, 20, 20};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor("#77000000"));
        layout.setBackground(drawable);
        layout.setGravity(Gravity.CENTER);
        Button button=new Button(activity);
        button.setText("hide");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setMessage("是否隐藏debug面板")
                        .setNegativeButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only hides the view. It stays attached and isShow stays true, so
                                // showDebugView will not add it again while this activity lives.
                                debugView.setVisibility(View.GONE);
                            }
                        })
                        .setNeutralButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
        layout.addView(button);

        button=new Button(activity);
        button.setText("info");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDevInfo(activity);
            }
        });
        layout.addView(button);

        return layout;
    }

        private void showDevInfo(final Activity gameActivity){
            // Entries whose value is null or empty are dropped, and each kept one becomes a
            // key:value line.
            HashMap<String, String> data = LYPlatform.getInstance().getPublicData(gameActivity);
            final List<String> stringList=new ArrayList<String>();
            for(Map.Entry<String,String> entry:data.entrySet()){
                if(TextUtils.isEmpty(entry.getValue())){
                    continue;
                }
                stringList.add(entry.getKey()+":"+entry.getValue());
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(gameActivity,
                    android.R.layout.simple_list_item_1, stringList);
            AlertDialog alertDialog=new AlertDialog.Builder(gameActivity)
                    .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardManager clipboard = (ClipboardManager)
                                    gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // The tapped position indexes stringList directly, since the adapter
                            // shows that same list in order.
                            String s = stringList.get(which);
                            // Copies only the text after the first colon: for the line id:42 the
                            // clipboard gets 42.
                            ClipData clip = ClipData.newPlainText("label", s.substring(s.indexOf(':')+1));
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(gameActivity,"已经将内容复制到剪贴板",Toast.LENGTH_SHORT).show();
                        }
                    })
                    .create();
            alertDialog.show();
        }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public int dip2px(Context context, int dpValue) {
        // Example: with a density of 2.75, 40 dp gives 40 * 2.75 + 0.5 = 110.5, truncated to 110
        // px; adding 0.5 before the int cast rounds to the nearest pixel for positive values.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
