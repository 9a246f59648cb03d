/*
 * A demo screen that drives a game SDK through its login, logout, payment, role-data reporting,
 * real-name and exit calls, and logs each step and callback result into one shared buffer that is
 * redisplayed in a text view. onCreate sets the layout, wires every view and button, registers the
 * SDK listener and only then forwards onCreate to the SDK. Button handlers build parameter objects
 * and hand them to the platform singleton. Results come back later through the listener registered
 * in initSDK. Most lifecycle, activity-result, new-intent and permission events are passed on to
 * the SDK, and four check boxes act as one choice that picks the data type submitExtraData
 * reports.
 */
package test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cmge.atm.mi.R;
import com.ly.sdk.LYSDK;
import com.ly.sdk.LYSDKExt;
import com.ly.sdk.LYSDKParam;
import com.ly.sdk.PayParams;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.platform.LYInitListener;
import com.ly.sdk.platform.LYPlatform;
import com.ly.sdk.verify.LRealNameInfo;
import com.ly.sdk.verify.UToken;

import java.util.Map;

public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * All views are looked up once in initUI and are assumed non-null by every handler and
	 * callback afterwards.
	 */
	Button btnLogin, btnLogout,btnPay,btnExit,btnSubmit,btnSwitch,btnRealname,btnProtocol,btnTaptap,btncheckrealname,btnInitparam;
	/**
	 * Written by nearly every method and SDK callback, so initUI must run before initSDK registers
	 * the listener that uses it.
	 */
	TextView textView = null;
	EditText tvEditView = null;
	/**
	 * The log only grows for the life of the activity; each message is appended and then the whole
	 * buffer is pushed to textView again.
	 */
	StringBuffer sb = new StringBuffer();
	/**
	 * Starts as the select-server box id, so submitExtraData reports data type 1 until another box
	 * is checked.
	 */
	int checkId = R.id.cb_create_select;
	/**
	 * Holds the msg string delivered with a successful init callback.
	 */
	private String channel_id;

	CheckBox box1 ,box2,box3,box4;
	/**
	 * Filled in a fixed order in initUI: select server, enter game, create role, level up;
	 * onCheckedChanged walks all four slots, so each must be set before any box can change.
	 */
	CheckBox[] checkBoxes = new CheckBox[4];


	/**
	 * Starts a worker thread whose only job is to post the dialog to the UI thread; each dialog
	 * button dismisses the dialog and passes an exit code to the SDK.
	 */
	private void showExitDialog(final Activity activity) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//在子线程中的工作
                activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The builder needs the UI thread, which is why the dialog is created
						// inside runOnUiThread rather than on the worker thread.
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								// 37：退出失败（继续游戏）
								LYSDK.getInstance().onExit(37);
							}
						}).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								//如果需要退出游戏，请调用一下函数
								// 36：退出成功
								LYSDK.getInstance().onExit(36);
							}
						}).setMessage("这是Demo测试的退出UI，游戏需要自行实现。确定要退出游戏吗?").create().show();

					}
				});
            }
        });
        thread.start();
	}


	/*
	 * 初始化外部控件
	 * */
	private void initUI() {
		// findViewById only works after setContentView has set demo_main, and the price field
		// starts at "1", which pay reads as 1 fen.
		textView = (TextView) this.findViewById(R.id.textView1);
		tvEditView = (EditText) this.findViewById(R.id.tv_price);
		tvEditView.setText("1");

		// Each box registers this activity as its listener and takes its fixed slot in checkBoxes.
		box1 = (CheckBox)this.findViewById(R.id.cb_create_select);
		box1.setOnCheckedChangeListener(this);
		checkBoxes[0] = box1;

		box2 =(CheckBox)this.findViewById(R.id.cb_create_entrygame);
		box2.setOnCheckedChangeListener(this);
		checkBoxes[1] = box2;

		box3 = (CheckBox) this.findViewById(R.id.cb_create_role);
		box3.setOnCheckedChangeListener(this);
		checkBoxes[2] = box3;

		box4= (CheckBox) this.findViewById(R.id.cb_create_upleve) ;
		box4.setOnCheckedChangeListener(this);
		checkBoxes[3] = box4;

		btnInitparam = (Button)this.findViewById(R.id.button_initparam);
		btnInitparam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two named parameters are requested, but the callback reads only GAME_STATUS: "1"
				// shows "server opened", any other value shows "server not start", and a null map
				// shows nothing.
				String[] params = new String[] {"GAME_STATUS", "IS_TAPTAP_CHANNEL"};
				LYPlatform.getInstance().getInitParams(MainActivity.this,params, new LYSDKParam.IParamsContent() {
					@Override
					public void getParamsContent(Map<String, String> result) {
						if (result != null)
						{
							if (result.get("GAME_STATUS").equals("1"))
							{
								Toast.makeText(MainActivity.this, "server opened",Toast.LENGTH_LONG).show();
							}
							else {
								Toast.makeText(MainActivity.this, "server not start",Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			}
		});
		LYSDK.getInstance().getCurrChannel();




		//初始化登录按钮并设置点击事件
		btnLogin = (Button)this.findViewById(R.id.button_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Login goes through login(), which posts the actual SDK call to the UI thread.
				login();
			}
		});
		
		//初始化支付按钮并设置点击事件
		btnPay = (Button)this.findViewById(R.id.button_pay);
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		
		btnExit = (Button)this.findViewById(R.id.button_exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		btnSubmit = (Button)this.findViewById(R.id.button_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitExtraData();
			}
		});
		
		//注销账号
		btnLogout = (Button)this.findViewById(R.id.button_logout);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		//切换账号（按钮隐藏，无操作）
		btnSwitch = (Button)this.findViewById(R.id.button_switch);
		btnSwitch.setVisibility(View.GONE);
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		btnRealname = (Button)this.findViewById(R.id.button_realname);
		btnRealname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LYPlatform.getInstance().realNameRegister();
			}
		});
		btncheckrealname= (Button)this.findViewById(R.id.button_checkrealname);
		btncheckrealname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//主动查询实名结果
				LYPlatform.getInstance().queryAntiAddiction();
			}
		});

		btnTaptap = (Button)this.findViewById(R.id.button_taptap);
		btnTaptap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Two calls run in a row here: the market jump first, then the platform's update
				// call.
				LYSDKExt.toMarket(MainActivity.this);
				LYPlatform.getInstance().totaptapUpdate(MainActivity.this);
			}
		});

		btnProtocol = (Button)this.findViewById(R.id.button_protocol);
		// The protocol button gets a listener only if the SDK flag is true when the UI is built;
		// otherwise it keeps its layout visibility and does nothing when tapped. The click
		// re-checks the flag, so it shows nothing if the flag has since turned false.
		if (LYSDK.getInstance().getIsProtocol()) {
			btnProtocol.setVisibility(View.VISIBLE);
			btnProtocol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (LYSDK.getInstance().getIsProtocol())
						LYPlatform.getInstance().showProtocol(MainActivity.this);
				}
			});
		}
	}

	/*
	 * 登出账号
	 * */
	private void logout() {
		// Only the request is logged here; the success line is appended later by the listener's
		// onLogout.
		sb.append("logout exe\n");
		textView.setText(sb.toString());
		LYPlatform.getInstance().logout();
	}

	
	/*
	 * 初始化sdk,  设置各种回调的监听接口
	 * */
	private void initSDK() {
		// Every callback below writes to sb and textView, which initUI has already set up by the
		// time onCreate reaches this call.
		LYPlatform.getInstance().init(this, new LYInitListener() {

			@Override
			public void onSwitchAccount(UToken snda) {
				// A null token or a user id of 0 both count as a failed switch.
				if(snda != null && 0 != snda.getUserID()) {
					sb.append("切换账号成功\n");
					textView.setText(sb.toString());
				}else {
					sb.append("切换账号失败\n");
					textView.setText(sb.toString());
				}
			}

			@Override
			public void onPayResult(int code, String msg) {
				// Codes other than the four listed are ignored without any log line or toast.
				switch(code) {
				case 10: // 支付成功
					Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_LONG).show();
					sb.append("支付成功\n");
					textView.setText(sb.toString());
					break;
				case 11: // 支付失败
					Toast.makeText(MainActivity.this, "支付失败" +msg, Toast.LENGTH_LONG).show();
					sb.append("支付失败\n");
					textView.setText(sb.toString());
					break;
				case 33: // 支付取消
					Toast.makeText(MainActivity.this, "支付取消", Toast.LENGTH_LONG).show();
					sb.append("支付取消\n");
					textView.setText(sb.toString());
					break;
				case 34: // 未知错误
					Toast.makeText(MainActivity.this, "未知错误", Toast.LENGTH_LONG).show();
					sb.append("支付未知\n");
					textView.setText(sb.toString());
					break;
				}
			}

			@Override
			public void onLogout() {
				sb.append("注销账号成功\n");
				textView.setText(sb.toString());
			}

			@Override
			public void onLoginResult(int code, UToken snda) {
				// Only codes 4 and 5 are handled; the token is not read on either path.
				switch(code) {
				case 4: // 登录成功
					Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_LONG).show();
					sb.append("登录成功\n");
					textView.setText(sb.toString());
					//这里是登录成功后的账号UserID和Token，可以传递给CP的服务器作进一步验证
					break;
				case 5: // 登录失败
					Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_LONG).show();
					sb.append("登录失败\n");
					textView.setText(sb.toString());
					break;
				}
			}

			@Override
			public void onInitResult(int code, String msg) {
				Log.d("LYSDK", "init result." + "code:"+code + ";msg:"+msg);
				switch (code) {
				case 1: // 初始化成功
					Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_LONG).show();
					sb.append("初始化成功\n");
					textView.setText(sb.toString());
					// Kept only on the success path; a failed init leaves channel_id unchanged.
					channel_id = msg;
					break;
				case 2: // 初始化失败
					Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_LONG).show();
					sb.append("初始化失败\n");
					textView.setText(sb.toString());
					break;
				}
			}

			@Override
			public void onExit(int code) {
				switch(code) {
				case 36: // 退出成功
					Toast.makeText(MainActivity.this, "退出成功", Toast.LENGTH_LONG).show();
					sb.append("退出成功\n");
					textView.setText(sb.toString());
					// finish is requested first, then System.exit(0) ends the process at once, so
					// the break below is never reached on this path.
					MainActivity.this.finish();
					System.exit(0);
					break;
				case 37: // 退出失败
					sb.append("退出失败\n");
					textView.setText(sb.toString());
					break;
				}
			}

			@Override
			public void onRealNameResult(LRealNameInfo ylRealNameInfo) {
				// A null result is logged as not verified and returns before the age-type line.
				if (ylRealNameInfo == null) {
					sb.append("年龄类型：未实名" + "\n");
					textView.setText(sb.toString());
					return;
				}
				Log.d("LYSDK","onRealNameResult:"+ylRealNameInfo.isRealname()+";age:"+ylRealNameInfo.getAge());
				sb.append("是否实名认证："+ylRealNameInfo.isRealname() + "\n");
				// The switch has only a default branch, so every age type is appended, and
				// textView is refreshed only there.
				switch (ylRealNameInfo.getRealNameAgeType()) {
					default:
						sb.append("年龄类型：" + ylRealNameInfo.getRealNameAgeType() + "\n");
						textView.setText(sb.toString());
				}
			}
		});
	}

	/**
	 * Reads the boolean meta-data key "quitdialog" from the app's own manifest entry. No meta-data
	 * bundle, a missing key (getBoolean gives false) or a failed lookup all return false.
	 */
	private boolean getMetaDataFromApp() {
		boolean hasQuitDialog = false;
		ApplicationInfo appInfo;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		    if (appInfo.metaData == null) {
		    	hasQuitDialog = false;
		    } else {
		    	hasQuitDialog = appInfo.metaData.getBoolean("quitdialog");
		    }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return hasQuitDialog;
	}
	/**
	 * 退出游戏
	 */
	public void exit() {
		// When the flag is false the game shows its own dialog: "好吧" only closes it, "一会再玩" calls
		// exitSDK, and being cancelable lets Back close it too. When true, exitSDK is called at
		// once with no dialog.
		if (getMetaDataFromApp() == false) {
			sb.append("渠道无退出框 \n");
			textView.setText(sb.toString());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出确认");
			builder.setMessage("主公，现在还早，要不要再玩一会？");
			builder.setCancelable(true);
			builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			});
			builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					LYPlatform.getInstance().exitSDK();
				}
			});
			builder.show();
		} else {
			sb.append("渠道有退出框，无须弹游戏退出框\n");
			textView.setText(sb.toString());
			LYPlatform.getInstance().exitSDK();
		}
	}
	
	/*
	 * 登录游戏
	 * */
	private void login() {

		// Wrapped in a Runnable and posted with runOnUiThread; from a click handler the caller is
		// already on the UI thread, so it runs immediately.
		class getLogin implements Runnable{

			@Override
			public void run() {
				sb.append("login exe\n");
				textView.setText(sb.toString());
				LYPlatform.getInstance().login(MainActivity.this);
			}
		}
		MainActivity.this.runOnUiThread(new getLogin());
	}
	
	
	/*
	 * 角色信息
	 * 参数说明：
	 * dataType:{1选择服务器；2创建角色；3进入游戏；4角色升级}
	 * moneyNum:角色游戏中货币
	 * roleId:主角ID
	 * roleName:主角名字
	 * roleLevel:主角等级
	 * roleLevelUptime:角色等级提升时间
	 * serverId:区服ID
	 * serverName:区服名字
	 * */
	private void submitExtraData() {
		UserExtraData data = new UserExtraData();

		// checkId is matched against the box ids, and any id that is not one of these three, such
		// as the level-up box, falls through to type 4; checking "enter game" gives type 3.
		if (checkId == R.id.cb_create_entrygame) {
			sb.append("submitExtraData type=TYPE_ENTER_GAME" + "\n");
			data.setDataType(3);
		} else if (checkId == R.id.cb_create_role) {
			sb.append("submitExtraData type=TYPE_CREATE_ROLE" + "\n");
			data.setDataType(2);
			// Seconds, not milliseconds: 12345 ms becomes 12 through integer division.
			data.setRoleCreateTime(System.currentTimeMillis() / 1000);
		} else if (checkId == R.id.cb_create_select) {
			sb.append("submitExtraData type=TYPE_SELECT_SERVER" + "\n");
			data.setDataType(1);
		} else {
			sb.append("submitExtraData type=TYPE_LEVEL_UP" + "\n");
			data.setDataType(4);
		}
		textView.setText(sb.toString());
		
		// Apart from the data type and timestamps, every role and server field is a fixed demo
		// value.
		data.setMoneyNum(100);
		data.setRoleID("role_001");
		data.setRoleName("will");
		data.setRoleLevel("10");
		data.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
		data.setServerID(10);
		data.setServerName("server_10");
		LYPlatform.getInstance().submitExtraData(data);
	}

	/**
	 * 支付，价格取自输入框，单位(分)
	 */
	private void pay() {
		// The text must be a plain integer in fen; empty or non-numeric input is refused on screen.
		// The default "1" is 1 fen, and "600" would be 6 yuan.
		int price;
		// Input outside the int range, such as "2147483648", also throws NumberFormatException and
		// is refused the same way as text.
		try {
			price = Integer.parseInt(tvEditView.getText().toString());
		} catch (NumberFormatException e) {
			sb.append("onPay() 请输入整数价格(分)" + "\n");
			textView.setText(sb.toString());
			return;
		}
		sb.append("onPay() price:" + price + "分" + "\n");
		textView.setText(sb.toString());

		// Only the price comes from the screen; every other order field is fixed.
		PayParams lyPayParam = new PayParams();

		lyPayParam.setBuyNum(1);//购买道具的数量
		lyPayParam.setCoinNum(100);//购买道具所用到的游戏内货币数量
		lyPayParam.setExtension("abcd");//扩展参数
		lyPayParam.setPrice(price);//单位为分
		lyPayParam.setProductId("com.shiyue.xlwy.sy01.10");//道具ID
		lyPayParam.setProductName("元宝");//道具名称
		lyPayParam.setProductDesc("购买100元宝");//道具描述
		lyPayParam.setRoleId("role_001");//充值角色ID
		lyPayParam.setRoleLevel(10); //角色等级
		lyPayParam.setRoleName("will"); ///充值角色名称
		lyPayParam.setServerId("10"); // 充值角色区服ID
		lyPayParam.setServerName("server_10"); // 充值角色区服名称
		lyPayParam.setVip("vip1"); //角色vip等级
		lyPayParam.setPayNotifyUrl("http://www.game.com/pay/callback"); //支付结果回调地址
		LYPlatform.getInstance().pay(MainActivity.this, lyPayParam);
	}

	/*
	 * 资源初始化，设置activity，action
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: layout, then views, then the SDK listener, then the SDK's own
		// onCreate, so callbacks never find textView unset.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_main);
		//资源初始化
		initUI();
		//初始化sdk
		initSDK();
		//第一步，在onCreate中调用。
		//初始化，以及处理一些初始化的逻辑。
		LYSDK.getInstance().onCreate();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK sees the result before the framework's handling runs.
		LYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/*
	 * 生命周期转发给sdk
	 * */
    @Override
    public void onStart() {
    	// Each lifecycle override below hands the event to the SDK before calling super.
    	LYSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onPause() {
    	LYSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
    	LYSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    	LYSDK.getInstance().onNewIntent(newIntent);
        super.onNewIntent(newIntent);
    }

    @Override
    public void onStop() {
    	LYSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
    	LYSDK.getInstance().onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void onRestart() {
        LYSDK.getInstance().onRestart();
        super.onRestart();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// This event is not forwarded to the SDK; only the framework handles it.
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission result is handed to the SDK here.
        LYSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
    
    /**
     * 监听按键事件：Back键弹出退出流程，所有按键均被消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is logged, but only Back starts the exit flow.
        Log.d("LYSDK", "OnKeyDown:"+keyCode);
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	exit();
        }
        return true;
    }

	/**
	 * Acts like a radio group keyed on the box label, not the view id: the box whose text matches
	 * stays checked and its id goes to checkId, every other box is cleared. Clearing a box calls
	 * back here with isChecked false, which is ignored, so there is no loop. If two boxes shared a label,
	 * both would stay checked and checkId would take the later one.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (isChecked) {
			for (int i = 0; i <checkBoxes.length ; i++) {
				// Boxes are compared by their label text; setChecked(true) on a box that is
				// already checked does not fire this listener again.
				if(checkBoxes[i].getText().toString().equals(compoundButton.getText().toString())){
					checkBoxes[i].setChecked(true);
					checkId = checkBoxes[i].getId();
				}else {
					checkBoxes[i].setChecked(false);
				}
			}
		}
	}
}
