/*
 * Turns Bluetooth broadcasts into start and stop commands for BluetoothService. An ACL connection,
 * or the adapter reaching STATE_ON, sends command 1, and the adapter starting to turn off sends
 * command 2; every other broadcast is ignored. Both helpers build and start the intent through
 * ComponentConstants.appContext rather than the Context they receive, so they rely on that shared
 * application context.
 */
package com.baidu.baidumaps.car.ford;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.components.platform.api.map.BluetoothService;
import com.baidu.components.platform.manager.ComponentConstants;

public class BluetoothReceiver extends BroadcastReceiver {
    public static final String EXTRA_COMMAND = "command";

    public static final int COMMAND_ENABLE = 1;
    public static final int COMMAND_DISABLE = 2;
    public static final int COMMAND_QUERY = 5;
    public static final int COMMAND_RESET = 6;

    private static final String LOG_TAG = "BluetoothReceiver";


    private final boolean connected;
    public BluetoothReceiver() {
        super();

        connected = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_CONNECTED)){
            sendStartCommand(context);
        } else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra yields -1, which matches no case and falls through to the ignored
            // default branch.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            switch(state) {
                case BluetoothAdapter.STATE_ON:
                    sendStartCommand(context);
                    break;

                // Reacting to TURNING_OFF rather than OFF lets the service be told to stop while
                // the adapter is still going down.
                case BluetoothAdapter.STATE_TURNING_OFF:
                    sendStopCommand(context);
                    break;

                default:
                    break;
            }
        }

    }

    private void sendStartCommand(Context context) {
        Intent intent = new Intent(
                ComponentConstants.appContext, BluetoothService.class);
        // The key and value here equal EXTRA_COMMAND and COMMAND_ENABLE.
        intent.putExtra("command", 1);
        ComponentConstants.appContext.startService(intent);
    }

    private void sendStopCommand(Context context) {
        Intent intent = new Intent(
                ComponentConstants.appContext, BluetoothService.class);
        // The value 2 equals COMMAND_DISABLE.
        intent.putExtra("command", 2);
        ComponentConstants.appContext.startService(intent);
    }
}
