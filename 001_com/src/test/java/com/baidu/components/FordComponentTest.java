package com.baidu.components;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.car.ford.FordCommander;
import com.baidu.components.platform.api.map.BluetoothService;
import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.SyncProxyALM;
import com.ford.syncV4.proxy.rpc.AddCommand;
import com.ford.syncV4.proxy.rpc.Show;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FordComponentTest {

    @Before
    public void newProcess() {
        ComponentTests.newProcess();
    }

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /** Bluetooth is on and the car unit "SYNC" is paired; the app starts and its service runs. */
    private SyncProxyALM startWithCarUnit() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice unit = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(unit).setName("SYNC");
        java.util.Set<BluetoothDevice> bonded = new java.util.HashSet<BluetoothDevice>();
        bonded.add(unit);
        shadowOf(adapter).setBondedDevices(bonded);
        AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.waitForComponents();
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!BluetoothService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(BluetoothService.class, service).create().startCommand(0, 1);
        ComponentTests.waitFor(() -> SyncProxyALM.current() != null);
        return SyncProxyALM.current();
    }

    @Test
    public void pairedCarUnitStartsTheSimpleComponentWhoseSyncMenuReachesTheMap() {
        SyncProxyALM proxy = startWithCarUnit();
        assertNotNull(proxy);

        proxy.getListener().onOnHMIStatus(true, true);
        assertTrue(FordCommander.getInstance().isConnected());
        List<Integer> commands = new ArrayList<Integer>();
        String menuTitle = null;
        for (RPCRequest request : proxy.sent()) {
            if (request instanceof AddCommand) {
                commands.add(((AddCommand) request).cmdID);
            } else if (request instanceof Show) {
                menuTitle = ((Show) request).mainField1;
            }
        }
        assertEquals(java.util.Arrays.asList(10002, 10003, 10004, 10005, 10006), commands);
        assertEquals("百度地图", menuTitle);

        proxy.getListener().onOnCommand(10002);
        assertEquals("抱歉家未设置，请打开地图设置", last(proxy.spoken()));
    }

    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
