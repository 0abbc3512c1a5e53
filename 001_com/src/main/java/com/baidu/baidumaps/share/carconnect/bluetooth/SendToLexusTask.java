/*
 * Screen that shows a POI passed in an intent bundle and sends it over Bluetooth to a paired
 * navigation unit. On each start it takes the bonded devices the filter keeps, puts the last
 * successful one first and tries them one at a time through BtController, up to two attempts each.
 * The controller's reports arrive at the main-thread handler, whose codes drive the state field
 * and on-screen text. After MSG_CONNECTED the send button queues the POI after a delay, and
 * MSG_SEND_OK or MSG_SEND_FAILED opens the result dialog. onStop cancels pending connects and
 * closes the controller.
 */
package com.baidu.baidumaps.share.carconnect.bluetooth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comjni.tools.GeoUtils;

import java.util.List;
import java.util.Set;

public class SendToLexusTask extends BaseTask implements View.OnClickListener {

	private static final boolean DEBUG = false;
	// 发送前的等待时间
	private static final int SEND_DELAY_MS = 1500;
	// 关闭socket距下次创建socket的时间
	private static final int CONNECT_DELAY_MS = 800;
	// 握手超时
	private static final int TIMEOUT_MS = 2500;

	/**
	 * Codes posted to this task's handler by BtController and by the task itself.
	 */
	public static final int MSG_NEXT_DEVICE = 200;
	public static final int MSG_CONNECTING = 201;
	public static final int MSG_CONNECT_OK = 202;
	public static final int MSG_CONNECT_TIMEOUT = 203;
	public static final int MSG_CONNECTED = 204;
	public static final int MSG_CONNECT_FAILED = 205;
	public static final int MSG_SCAN_FAILED = 206;
	public static final int MSG_SEND_OK = 207;
	public static final int MSG_SEND_FAILED = 208;
	public static final int MSG_NO_CAR = 209;
	/**
	 * Not handled as a message; BtReader passes it as the brand value in MSG_CONNECTED's arg1.
	 */
	public static final int MSG_CONFIRMED = 300;

	/**
	 * onClick opens Bluetooth settings in STATE_BT_OFF and STATE_FAILED.
	 */
	private static final int STATE_UNCONNECTED = 100;
	private static final int STATE_BT_OFF = 101;
	private static final int STATE_FAILED = 102;

	// 连接过程中的状态
	private static final int STATE_CONNECTING = 103;
	/**
	 * Required by connectNext() and retryCurrent() before they start an attempt; set before the
	 * first attempt and restored when an attempt fails in STATE_CONNECTING.
	 */
	private static final int STATE_CONNECTED = 104;
	/**
	 * Reached on MSG_CONNECTED, and the only state in which the send button sends.
	 */
	private static final int STATE_SENDING = 105;

	private static final int STATE_IDLE = 1;

	private Button sendButton = null;
	private Button leftButton = null;
	private TextView poiNameView = null;
	private TextView poiAddressView = null;
	private TextView stateOneView = null;
	private TextView stateTwoView = null;

	private EditText illustrationEdit = null;

	/**
	 * 进度框，在等待和刷新状态时显示
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * 发送时显示正在发送界面
	 */
	private ProgressDialog sendingDialog = null;

	/**
	 * Poi信息
	 */
	private PoiInfo poiInfo = null;

	/**
	 * Read and written only from handler callbacks, lifecycle methods and clicks.
	 */
	private int state = STATE_UNCONNECTED;
	private BluetoothAdapter bluetoothAdapter;
	private List<BluetoothDevice> devices;
	/**
	 * 连接的尝试次数
	 */
	private int retryCount;
	/**
	 * 下一次尝试哪个蓝牙设备
	 */
	private int deviceIndex;

	/**
	 * 连接任务
	 */
	private BtController controller;

	/**
	 * False until the first onStart finishes, so the first progress dialog shows Bluetooth status
	 * and later ones show refresh text.
	 */
	private boolean firstTime;

	/**
	 * Kept so cancelSend() can remove the delayed send when the sending dialog is cancelled.
	 */
	private Runnable sendRunnable;

	/**
	 * Holds only the latest posted connect, which onStop removes.
	 */
	private Runnable connectRunnable;

	/**
	 * Bound to the looper of the thread that constructs the task; callbacks from the reader,
	 * writer and connect threads arrive here as messages.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONNECTED:
				setState(STATE_SENDING);
				stateOneView.setText("手机已与导航仪建立蓝牙连接");
				stateTwoView.setText("");
				sendButton.setText("发送");
				dismissProgress();

				// obj is the device MAC set in notifyCarBrand; storing it makes findPairedDevices
				// try this device first next time.
				String newMac = msg.obj.toString();
				BluetoothUtils.swapStoredMac(getPreferences(Context.MODE_PRIVATE), newMac);
				break;
			case MSG_CONNECTING:
				setState(STATE_CONNECTING);
				break;
			case MSG_CONNECT_OK:
				setState(STATE_CONNECTED);
				// Comes from the writer once the handshake is flushed; an earlier timeout is
				// removed so one is pending, and the reply must arrive within TIMEOUT_MS or a
				// retry follows.
				handler.removeMessages(MSG_CONNECT_TIMEOUT);
				Message timeoutMsg = obtainMessage(MSG_CONNECT_TIMEOUT);
				handler.sendMessageDelayed(timeoutMsg, TIMEOUT_MS);
				break;
			case MSG_CONNECT_FAILED:
			case MSG_CONNECT_TIMEOUT:
				// Failure after MSG_CONNECTING returns the state to STATE_CONNECTED so the retry
				// below can start; in STATE_SENDING or an idle state no new attempt is made.
				if (state == STATE_CONNECTING) {
					setState(STATE_CONNECTED);
				}
				// First failure retries the same device (retryCount 0 to 1); the second moves on,
				// and connectNext() resets retryCount to 0.
				if (retryCount < 1) {
					retryCurrent();
				} else {
					connectNext();
				}
				break;
			case MSG_NEXT_DEVICE:
				connectNext();
				break;
			case MSG_SEND_OK:
				illustrationEdit.setText("");
				showSuccessDialog();
				StatisticsManager.getInstance().putParam("cat", "成功");
				StatisticsManager.getInstance().sendStatAction("send_lkss");
				break;
			case MSG_SEND_FAILED:
				setState(STATE_FAILED);
				showFailureDialog();
				StatisticsManager.getInstance().putParam("cat", "失败");
				StatisticsManager.getInstance().sendStatAction("send_lkss");
				break;
			case MSG_NO_CAR:
				setState(STATE_BT_OFF);
				stateOneView.setText("手机尚未与导航仪建立蓝牙连接");
				stateTwoView.setText("");
				sendButton.setText("开启蓝牙并创建连接");
				// The progress dialog stays up while a retry is under way (retryCount 1).
				if (retryCount == 0)
					dismissProgress();
				break;
			case MSG_SCAN_FAILED:
				setState(STATE_FAILED);
				stateOneView.setText("手机尚未与导航仪建立蓝牙连接");
				stateTwoView.setText("");
				sendButton.setText("开启蓝牙并创建连接");
				dismissProgress();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sendto_lexus);
		// 统计数据
		StatisticsManager.getInstance().putParam("cat", "进入");
		StatisticsManager.getInstance().sendStatAction("send_lkss");

		Intent intent = getIntent();
		if (intent == null) {
			goBack();
			return;
		}

		Bundle bundle = intent.getBundleExtra("com.baidu.BaiduMap.POI_BUNDLE");
		if (bundle == null) {
			goBack();
			return;
		}
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			goBack();
			return;
		}
		readPoi(bundle);
		initViews();
	}

	private void readPoi(Bundle bundle) {
		poiInfo = new PoiInfo();
		poiInfo.setName(bundle.getString("poi_name"));
		poiInfo.setAddress(bundle.getString("poi_addr"));
		poiInfo.setPhone(bundle.getString("tel"));
		int x = bundle.getInt("poiX");
		int y = bundle.getInt("poiY");

		Bundle coordBundle = GeoUtils.transformPoint(new Point(x, y));
		// Each transformed coordinate is scaled by 921600 and truncated toward zero, e.g. 116.5
		// gives 107366400.
		Long dunianX = new Double(coordBundle.getDouble("x") * 921600).longValue();
		Long dunianY = new Double(coordBundle.getDouble("y") * 921600).longValue();
		String longitude = CoordFormatter.format(dunianX);
		String latitude = CoordFormatter.format(dunianY);

		poiInfo.setLongitude(longitude);
		poiInfo.setLatitude(latitude);
		poiInfo.setSenderName("百度地图");
	}

	private void initViews() {
		poiNameView = (TextView) findViewById(R.id.tv_poiname);
		poiAddressView = (TextView) findViewById(R.id.tv_poiaddress);

		poiNameView.setText(poiInfo.getName());
		poiAddressView.setText(poiInfo.getAddress());

		stateOneView = (TextView) findViewById(R.id.tv_state_one);
		stateTwoView = (TextView) findViewById(R.id.tv_state_two);

		illustrationEdit = (EditText) findViewById(R.id.et_illustration);

		sendButton = (Button) findViewById(R.id.btn_send);
		stateOneView.setText("将使用蓝牙为你发送");
		stateTwoView.setText("请确认手机已与导航仪建立连接");
		sendButton.setText("发送");

		leftButton = (Button) findViewById(R.id.title_btn_left);

		sendButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		View rightButton = findViewById(R.id.title_btn_right);
		rightButton.setVisibility(View.INVISIBLE);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.share_sendtocar);
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        // Removing the pending connect and timeout first keeps a stopped screen from starting a
        // new controller or retry.
        handler.removeCallbacks(connectRunnable);
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        disconnect();
    }
    
    @Override
	protected void onPause() {
    	super.onPause();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(MSG_CONNECT_TIMEOUT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		showProgress(!firstTime);

		if (!bluetoothAdapter.isEnabled()) {
			// Reset so the delayed MSG_NO_CAR dismisses the progress dialog.
			retryCount = 0;
			Message msg = handler.obtainMessage(MSG_NO_CAR);
			handler.sendMessageDelayed(msg, 500);
		} else {
			// Each start, including a return from Bluetooth settings, begins the search again at
			// the first device.
			findPairedDevices();
		}

		if (!firstTime)
			firstTime = true;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_btn_left:
			goBack();
			break;
		case R.id.btn_send:
			// Other states ignore the click, so pressing send while connecting does nothing.
			if (STATE_BT_OFF == state || STATE_FAILED == state) {
				openBluetoothSettings();
			} else if (STATE_SENDING == state) {
				send();
			}
			break;
		default:
			break;
		}

	}
	
	private void openBluetoothSettings(){
		startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}

	private void send() {
		if (bluetoothAdapter == null) {
			return;
		}
		if (!bluetoothAdapter.isEnabled()) {
			state = STATE_BT_OFF;
			sendButton.setText("开启蓝牙并创建连接");
		} else {
			// The description is read at the press, not when the delayed send runs.
			poiInfo.setDescription(illustrationEdit.getText().toString().trim());
			handler.postDelayed(sendRunnable = new Runnable() {
				@Override
				public void run() {
					// If the controller was closed during the delay, nothing is sent and only the
					// sending dialog is closed.
					if (controller != null) {
						controller.sendPoi(poiInfo);
					} else if (sendingDialog != null) {
						sendingDialog.dismiss();
					}
				}
			}, SEND_DELAY_MS);
			showSendingDialog();
		}
	}
	
	private void cancelSend() {
		if (sendRunnable != null) {
			handler.removeCallbacks(sendRunnable);
			if (sendingDialog!= null) {
				sendingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Used when the user backs out of the progress dialog: the UI returns to the Bluetooth-off
	 * state and the current controller is closed.
	 */
	private void resetState(){
		setState(STATE_BT_OFF);
		stateOneView.setText("手机尚未与导航仪建立蓝牙连接");
		stateTwoView.setText("");
		sendButton.setText("开启蓝牙并创建连接");
		handler.removeMessages(MSG_CONNECT_TIMEOUT);
		disconnect();
	}

	private void setState(int newState) {
		state = newState;
	}

	/**
	 * Returns whether there was a controller to close.
	 */
	private boolean disconnect() {
		boolean abort = false;
		if (controller != null) {
			controller.close();
			controller = null;
			abort = true;
		}
		return abort;
	}

	/**
	 * 查找已配对设备，上次成功连接的设备排在最前，然后依次尝试连接
	 */
	private void findPairedDevices() {
		// An empty or null candidate list posts MSG_SCAN_FAILED after one second and starts no
		// attempt.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		devices = BluetoothUtils.filterPhoneDevices(pairedDevices);
		if (devices == null || devices.size() == 0) {
			BtLog.verbose("not AUDIO_VIDEO_HANDSFREE bluetooth device");
			Message msg = handler.obtainMessage(MSG_SCAN_FAILED);
			handler.sendMessageDelayed(msg, 1000);
			return;
		}
		// Gives the stored MAC that is compared with each candidate below.
		String bondedMac = BluetoothUtils.swapStoredMac(
				getPreferences(Context.MODE_PRIVATE), null);

		BluetoothDevice target = null;
		for (int i = 0; i < devices.size(); i++) {
			BluetoothDevice db = devices.get(i);
			if (db.getAddress().equals(bondedMac)) {
				target = db;
				break;
			}
		}
		// Moves the match to index 0 so connectNext() tries it first, e.g. [A, B, C] with B stored
		// becomes [B, A, C].
		if (target != null) {
			devices.remove(target);
			devices.add(0, target);
		}

		setState(STATE_CONNECTED);
		deviceIndex = 0;
		connectNext();
	}

	private void connectNext() {
		retryCount = 0;
		// deviceIndex advances even when no attempt starts, so retryCurrent() takes deviceIndex -
		// 1 as the current device.
		int index = deviceIndex++;
		if (state == STATE_CONNECTED && index < devices.size()) {
			BluetoothDevice bd = devices.get(index);
			connectTo(bd);
		}
		// Index equals the size on one call only, e.g. with 2 devices the third call (index 2)
		// posts MSG_SCAN_FAILED and later calls post nothing.
		if (index == devices.size()) {
			handler.sendEmptyMessage(MSG_SCAN_FAILED);
		}
	}

	private void retryCurrent() {
		int index = deviceIndex - 1;
		if (state == STATE_CONNECTED && index < devices.size()) {
			retryCount++;
			connectTo(devices.get(index));
		}
	}

	private void connectTo(final BluetoothDevice device) {
		// The old controller closes now, but its replacement is created on the main thread after
		// CONNECT_DELAY_MS and connects on its own thread.
		if (controller != null) {
			controller.close();
		}
		handler.postDelayed(connectRunnable = new Runnable() {
			@Override
			public void run() {
				controller = new BtController(device, handler);
				Thread t = new Thread(controller, "BtDataControllerThread");
				t.start();
			}
		}, CONNECT_DELAY_MS);
	}

	/**
	 * 显示progress
	 * @param blueTooth true 显示蓝牙状态 false 显示刷新状态
	 */
	private void showProgress(boolean blueTooth){
		// Any previous dialog is closed so one progress dialog is open at a time.
		dismissProgress();
		progressDialog = new ProgressDialog(this);
		if (blueTooth) {
			progressDialog.setMessage("正在获取蓝牙连接状态...");
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.sendtocar_icon_bluetooth));
		} else {
			progressDialog.setMessage("正在刷新状态...");
			progressDialog.setIndeterminateDrawable(null);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes the dialog and abandons the attempt through resetState().
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)){
					dialog.dismiss();
					resetState();
					return true;
				}
				return false;
			}
		});
		progressDialog.show();
	}
	
	private void dismissProgress(){
		if (progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.dismiss();
		}
	}
	
	private void showSendingDialog(){
	// Cancelable, so back triggers cancelSend() and removes the pending send.
	sendingDialog = ProgressDialog.show(this, null, "正在发送中...", true, true);
	sendingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelSend();
		}
	});
	}
	
	/**
	 * 显示发送成功框
	 */
	private void showSuccessDialog(){
		if (sendingDialog!=null) {
			sendingDialog.dismiss();
		}
		// Not cancelable; confirming closes the screen.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.sendtocar_send_success)
				.setTitle("成功发送到您的汽车")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which)
					{
						dialog.dismiss();
						goBack();
					}
				}).setCancelable(false).show();
	}
	
	/**
	 * 显示发送失败框
	 */
	private void showFailureDialog(){
		if (sendingDialog!=null) {
			sendingDialog.dismiss();
		}
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.sendtocar_send_failture)
				.setTitle("发送失败")
				.setMessage("请检查手机与导航仪的连接")
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which)
					{
						dialog.dismiss();
						// Only the text changes; state stays STATE_FAILED, so the next press opens
						// Bluetooth settings.
						stateOneView.setText("手机尚未与导航仪建立蓝牙连接");
						stateTwoView.setText("");
						sendButton.setText("开启蓝牙并创建连接");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				illustrationEdit.setText("");
			}
		}).setCancelable(false).show();
	}
	
	
	
	
}
