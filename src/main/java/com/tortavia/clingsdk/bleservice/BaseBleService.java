/*
 * Runs a Bluetooth LE link to one peripheral as an Android service. It scans, picks a device by
 * name prefix, keyword or stored bound suffix, and connects over GATT. It then maps four transmit
 * and four receive characteristics and turns on notifications for the receive ones. Outgoing
 * packets carry a two-byte header naming their transmit characteristic and pass through a queue,
 * while reads and notifications reach the onCharacteristicData hook. Link state, the GATT handle
 * and the characteristics sit in static fields shared by the callback, scan and reconnect threads.
 * Readiness is broadcast only after discovery and the queued descriptor writes finish, and each
 * disconnect closes the handle and may start reconnecting.
 */
package com.tortavia.clingsdk.bleservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.BaseService;
import com.tortavia.clingsdk.session.ClingLogger;
import com.tortavia.clingsdk.session.ConnectionHistory;
import com.tortavia.clingsdk.session.PreferenceUtil;
import com.tortavia.clingsdk.session.TimeUtils;
import com.tortavia.clingsdk.session.UserSession;
import com.tortavia.clingsdk.devicemodel.SEND_PACKET_STATE;
import com.tortavia.clingsdk.model.ClingBleConnectionModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * Subclasses fill in the hooks onCharacteristicData, onDeviceScanned, onGattReady, onGattClosed
 * and onCharacteristicsReady, which this class calls at fixed points of the scan and connection
 * flow and leaves empty itself.
 */
public abstract class BaseBleService extends BaseService {

    /**
     * Action names for sendBroadcast; broadcastAction sends the connected, disconnected and
     * characteristic-ready ones as intents with no extras.
     */
    public  final static String ACTION_CHARACTERISTIC_CHANGE = "com.tortavia.cling.bleservice.ClingBleService.ACTION_CHARACTERISTIC_CHANGE";
    public static final String ACTION_GATT_CHARACTERISTIC_READY = "com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_CHARACTERISTIC_READY";
    public static final String ACTION_GATT_CONNECTED = "com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_SERVICES_DISCOVERED";

    /**
     * One of the three values of mConnectionState; the shown code only compares these with == and
     * !=, never by order.
     */
    public final static int STATE_CONNECTED = 2;
    public static final String ACTION_RX0_DATA_AVAILABLE = "com.tortavia.cling.bleservice.ClingBleService.ACTION_RX0_DATA_AVAILABLE";
    public static final String ACTION_RX1_DATA_AVAILABLE = "com.tortavia.cling.bleservice.ClingBleService.ACTION_RX1_DATA_AVAILABLE";
    public static final String ACTION_RX2_DATA_AVAILABLE = "com.tortavia.cling.bleservice.ClingBleService.ACTION_RX2_DATA_AVAILABLE";
    public static final String ACTION_RX3_DATA_AVAILABLE = "com.tortavia.cling.bleservice.ClingBleService.ACTION_RX3_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.tortavia.cling.bleservice.ClingBleService.EXTRA_DATA";
    static final String TAG = BaseBleService.class.getSimpleName();
    // Timestamps (in seconds) below this value are treated as not set
    private static final long MIN_VALID_TIMESTAMP = 1388505600L;
    /**
     * Every transmit write sends exactly txPacketSize bytes taken after the two-byte header, so a
     * queued packet is that header plus 20 payload bytes, matching the 22-byte send buffer.
     */
    protected final int txPacketSize = 20;
    protected final int rxPacketSize = 20;
    protected final int writeChunkSize = 20;
    /**
     * UUID objects used by setCharacteristicNotification to choose which descriptor writes to
     * queue; onServicesDiscovered compares the string forms instead.
     */
    public final static UUID UUID_RX0 = UUID.fromString(BleUuids.RX0_UUID);
    public final static UUID UUID_RX1 = UUID.fromString(BleUuids.RX1_UUID);
    public final static UUID UUID_RX2 = UUID.fromString(BleUuids.RX2_UUID);
    public final static UUID UUID_RX3 = UUID.fromString(BleUuids.RX3_UUID);

    public final static UUID UUID_TX0 = UUID.fromString(BleUuids.TX0_UUID);
    public final static UUID UUID_TX1 = UUID.fromString(BleUuids.TX1_UUID);
    public final static UUID UUID_TX2 = UUID.fromString(BleUuids.TX2_UUID);
    public final static UUID UUID_TX3 = UUID.fromString(BleUuids.TX3_UUID);
    /**
     * The single packet in flight: bleSendNextPacket fills it, onCharacteristicWrite marks it
     * sent, packetSentConfirmed clears it once sent, and every connection state change drops it.
     */
    static SEND_PACKET_STATE sendPacketState = null;

    /**
     * Stamped before each write while firstRun is on, so onCharacteristicWrite can report the
     * round trip in milliseconds.
     */
    static long writeStartTime = 0;
    /**
     * Rises when connectRunnable opens a GATT handle and falls in closeGatt; logConnectionCount
     * logs values outside 0 to 6 as an error.
     */
    int connectedGattCount = 0;
    protected IBinder binder;
    protected static String deviceAddress;
    protected static BluetoothAdapter bluetoothAdapter;
    protected static BluetoothManager bluetoothManager;
    /**
     * The one live GATT handle; closeGatt clears it under gattLock, and connectBleDevice opens a
     * new handle only once it is null.
     */
    protected static BluetoothGatt bluetoothGatt;
    /**
     * Taken only by closeGatt and writeCharacteristic; other users of bluetoothGatt do not take
     * it.
     */
    private static final Object gattLock = new Object();
    protected static BluetoothGattService gattService;
    protected static BluetoothGattCharacteristic tx0Characteristic;
    protected static BluetoothGattCharacteristic tx1Characteristic;
    protected static BluetoothGattCharacteristic tx2Characteristic;
    protected static BluetoothGattCharacteristic tx3Characteristic;
    protected static BluetoothGattCharacteristic rx0Characteristic;
    protected static BluetoothGattCharacteristic rx1Characteristic;
    protected static BluetoothGattCharacteristic rx2Characteristic;
    protected static BluetoothGattCharacteristic rx3Characteristic;
    protected static BluetoothDevice bluetoothDevice = null;
    /**
     * Name of the device last resolved in connectBleDevice; the scan callback auto-connects to a
     * device with this name, and stopDeviceLeScan and stopAutoConnecting clear it.
     */
    protected static String lastDeviceName;
    /**
     * Milliseconds each descriptor write may take before descriptorTimeoutRunnable disconnects.
     */
    protected final int discoverTimeout = 5000;
    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    /**
     * Created in onCreate; it carries only the descriptor timeout.
     */
    protected static Handler timeoutHandler = null;
    public ArrayList<BluetoothDeviceInfo> mFoundDeviceInfo;     // The found ble device list
    /**
     * Shared by all threads without locking; written by the GATT callback, connectBleDevice, the
     * reconnect loop and resetConnectionState.
     */
    public static int mConnectionState = STATE_DISCONNECTED;
    public static boolean mScanning;

    /**
     * Set once all eight characteristics are found in one discovery; together with
     * descriptorWriteCount it gates the ready broadcast.
     */
    protected static boolean allCharacteristicsFound = false;
    /**
     * Cleared on disconnect and set by onServicesDiscovered; the watchdog posted 10 s after
     * connecting disconnects while it is still false.
     */
    protected static boolean servicesDiscovered = false;
    /**
     * Seconds at the last connect; recordConnectionStatus writes history only while it is above
     * MIN_VALID_TIMESTAMP, and a disconnect resets it to 0.
     */
    public static long mLastConnectedTimestamp = 0;
    /**
     * Created in onCreate; it carries stopScanRunnable, which ends or restarts each scan.
     */
    private static Handler scanHandler = null;
    /**
     * Counts successful descriptor writes since the last discovery; four of them, one per receive
     * characteristic, mean notifications are set up.
     */
    protected static int descriptorWriteCount = 0;
    /**
     * Receives the write latency while the session is in its first run.
     */
    static BleServiceCallback bleServiceCallback = null;
    /**
     * Told whenever a connection history record is saved, both on connect and on loss.
     */
    private static BleConnectionCallback bleConnectionCallback = null;
    /**
     * Keeps a second reconnect thread from starting while one is looping; onStartCommand resets
     * it.
     */
    static boolean reconnecting = false;
    ArrayList<byte[]> receivedPackets = new ArrayList<byte[]>();
    /**
     * Packets waiting to be sent, oldest first; each holds the two-byte header followed by the
     * payload.
     */
    ArrayList<byte[]> packetQueue = new ArrayList<byte[]>();
    /**
     * Descriptor writes waiting their turn; the head is the one in flight and is removed only when
     * its write callback succeeds, since the GATT client handles one operation at a time.
     */
    Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList<BluetoothGattDescriptor>();
    /**
     * Loops until connected, until the session stops syncing, or until there is nothing to connect
     * to. It waits 500 ms per pass and 5 s after each attempt, so one attempt gets about 5.5 s
     * before it is abandoned.
     */
    Runnable reconnectRunnable = new Runnable() {
        @Override public void run() {
            ClingLogger.debugInfo(TAG, "threadReconnecting() entered");
            if (!reconnecting) {
                reconnecting = true;
                ClingLogger.debugInfo(TAG, "threadReconnecting() start trying...");
                sleep(2000);
                int retry = 0;
                while (mConnectionState != BaseBleService.STATE_CONNECTED) {
                    if (!UserSession.getInstance().syncing) {
                        ClingLogger.debugInfo(TAG, "logged out, reconnect thread quiting");
                        break;
                    }
                    sleep(500);
                    if (mConnectionState == BaseBleService.STATE_CONNECTED) {
                        break;
                    }
                    ClingLogger.debugInfo(TAG, "Reconnecting ... " + retry);
                    // Not connecting yet, so start an attempt. For example, with a stale handle
                    // still open, connectBleDevice only closes it and returns, so the state stays
                    // disconnected and the next pass, about 5.5 s later, opens a fresh connection.
                    if (mConnectionState != STATE_CONNECTING) {
                        if (deviceAddress != null) {
                            ClingLogger.debugInfo(TAG, "fire new connecting ... " + retry);
                            connectBleDevice(deviceAddress);
                        }
                        else if (bluetoothGatt != null) {
                            // With no address but an open handle, the existing handle is asked to
                            // reconnect and the state is set to connecting by hand.
                            ClingLogger.debugInfo(TAG, "using old connecting ... " + retry);
                            bluetoothGatt.connect();
                            mConnectionState = STATE_CONNECTING;
                        } else {
                            // Last resort: look up the stored address for the last device name; a
                            // failed lookup makes connectBleDevice return false and the loop tries
                            // again.
                            if (lastDeviceName != null) {
                                ClingLogger.debugInfo(TAG, "fire new connecting for last connected device: " + lastDeviceName);
                                deviceAddress = PreferenceUtil.getInstance().findBleDeviceAddress(lastDeviceName);
                                connectBleDevice(deviceAddress);
                            } else {
                                ClingLogger.debugInfo(TAG, "no device need to be connect. Quit reconnecting thread ");
                                break;
                            }
                        }
                        sleep(5000);
                    } else {

                        // Still connecting after the previous 5 s wait: the attempt is dropped so
                        // that the next pass starts over.
                        ClingLogger.debugInfo(TAG, "disconnecting ... ");
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            mConnectionState = STATE_DISCONNECTED;
                        } else {
                            // With no handle to disconnect, the saved address is reloaded so that
                            // the next pass has one to connect to.
                            mConnectionState = STATE_DISCONNECTED;
                            loadSavedDeviceAddress();
                        }

                    }
                    retry++;
                }

                // Reached on every exit, including the syncing and no-device breaks, so a later
                // disconnect can start a new thread.
                reconnecting = false;
            }
        }
    };
    /**
     * History record for the current connection; onConnected fills it and recordConnectionStatus
     * closes it out, both saving through ConnectionHistory.
     */
    ClingBleConnectionModel connectionModel = null;
    /**
     * Built on first connect from the activity context's looper when one is set, otherwise the
     * service's; it runs connectGatt and the discovery timers.
     */
    Handler mainHandler;
    /**
     * Handles the devices found by the LE scan.
     */
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Falls back to the advertised name when the device reports none. Names shorter than 5
        // characters are dropped unless the product type is above 5. Type 5 accepts names
        // containing keyword 1 to 4, type 6 accepts any device, and every type accepts a name
        // starting with the configured prefix.
        @Override public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String devname = device.getName();
            if (devname == null) {
                AdvertisementData advData = AdvertisementParser.parse(scanRecord);
                if (advData != null) {
                    devname = advData.getDeviceName();
                }
            }
            if (AppConfig.getProductType() > 5 || devname != null && devname.length() >= 5) {
                String prefix = AppConfig.getDeviceNamePrefix();
                boolean keywordMatched = false;
                if (AppConfig.getProductType() == 5) {
                    for (int i = 1; i < 5; i++) {
                        if (devname.contains(AppConfig.getProductNameKeyword(i))) {
                            keywordMatched = true;
                            break;
                        }
                    }
                }
                // Matches join the found list; a bound device, or one carrying the last connected
                // name, stops the scan and connects at once.
                if (AppConfig.getProductType() == 6 || keywordMatched
                        || prefix != null && prefix.length() > 0 && devname.startsWith(prefix)) {
                    addFoundDevice(device, rssi, scanRecord);
                    onDeviceScanned();
                    if (isDeviceBound(device, scanRecord)) {
                        stopDeviceLeScan();
                        connectBleDevice(device.getAddress());
                    } else if (lastDeviceName != null && lastDeviceName.equals(devname)) {
                        // stopDeviceLeScan clears lastDeviceName, but connectBleDevice sets it
                        // again from the device it resolves.
                        stopDeviceLeScan();
                        connectBleDevice(device.getAddress());
                    }
                }
                // Logs the whole found list for each advertisement that passes the length test,
                // matched or not.
                logFoundDevices();
            }
        }
    };
    BluetoothGatt discoveryGatt = null;
    /**
     * Posted by writeDescriptorWithTimeout and removed on a successful write; if a descriptor
     * write gets no reply in time it disconnects, and the disconnect path clears the queue.
     */
    Runnable descriptorTimeoutRunnable = new Runnable() {
        @Override public void run() {
            ClingLogger.debugInfo(TAG, "Descriptor write timeout!");
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
        }
    };
    private Context activityContext;
    private Runnable discoverServicesRunnable = new Runnable() {
        public void run() {
            if (discoveryGatt != null) {
                boolean ret = discoveryGatt.discoverServices();
                ClingLogger.info(TAG, "Attempting to start service discovery:" + ret);
            }
        }
    };
    private Runnable discoverTimeoutRunnable = new Runnable() {
        public void run() {
            if (servicesDiscovered == false && discoveryGatt != null) {
                ClingLogger.debugInfo(TAG, "gatt discover services timeout, disconnect device now...");
                discoveryGatt.disconnect();
            }
        }
    };
    int connectCount = 0;
    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        private final int packetSize = 20;
        private int writeRetryCount = 0;

        // Notifications take the same path as successful reads, so onCharacteristicData sees both.
        @Override public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        }

        // Failed reads are dropped without any log.
        @Override public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicData(gatt, characteristic, status);
            }
        }

        // A failed write records the status, requests a disconnect and jumps to the catch, which
        // logs it and skips the sent flag; the packet stays unconfirmed until the state change
        // clears it.
        @Override public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    ClingLogger.error(TAG, "onCharacteristicWrite() Error " + status);
                    recordConnectionStatus(status, false);

                    disconnectBleDevice();
                    throw new AssertionError("Error on char write");

                }

                // Only during firstRun: reports the time since writeCharacteristic stamped
                // writeStartTime, e.g. a stamp at 1000 ms and this callback at 1045 ms gives 45.0.
                if (UserSession.getInstance().firstRun && bleServiceCallback != null) {
                    long endTime = TimeUtils.currentMillis();
                    double timeDiff = endTime - writeStartTime;
                    bleServiceCallback.onWriteLatency(timeDiff);

                }

                writeRetryCount = 0;

                // Marks the in-flight packet done so that packetSentConfirmed lets the caller move
                // on.
                if (sendPacketState != null) {
                    sendPacketState.sent = true;
                }
            }
            catch (AssertionError e) {
                ClingLogger.error(TAG, "onCharacteristicWrite() error:%d", status);

            }
        }

        // Every state change drops the in-flight packet. A disconnect runs the full cleanup. A
        // non-success status on any other state only requests a disconnect, whose own callback
        // then cleans up. A clean connect schedules discovery.
        @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            ClingLogger.debugInfo(TAG, String.format("onConnectionStateChange() Entered., status = %d, newstate= %d", status, newState));
            sendPacketState = null;
            // Adopts the callback's handle when the field was cleared meanwhile, so later calls
            // have one to use.
            if (bluetoothGatt == null) {
                bluetoothGatt = gatt;
            }
            UserSession userSession = UserSession.getInstance();
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                PreferenceUtil.getInstance().incrementDisconnectCount();
                // Pairs with the increment on connect; a value above 1 on connect means two
                // connects happened without a disconnect between them.
                connectCount--;
                ClingLogger.debugInfo(TAG, "(dis)connect times = " + connectCount);
                // Passing true resets mLastConnectedTimestamp after saving, so later status
                // records are skipped until the next connect.
                recordConnectionStatus(status, true);
                mConnectionState = STATE_DISCONNECTED;
                servicesDiscovered = false;

                onDisconnected();
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                // The handle is not closed here; the disconnected callback that follows does that.
                ClingLogger.debugInfo(TAG, "status not success, gatt disconnecting");
                recordConnectionStatus(status, false);

                gatt.disconnect();
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectCount++;
                ClingLogger.debugInfo(TAG, "connect times = " + connectCount);
                if (connectCount > 1) {
                    ClingLogger.error(TAG, "connect times larger than 1, = " + connectCount);
                }

                mConnectionState = STATE_CONNECTED;

                broadcastAction(ACTION_GATT_CONNECTED);
                // Discovery starts 600 ms after the connect, and a 10 s watchdog disconnects if
                // discovery has not finished by then; both run on mainHandler.
                mainHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (gatt != null) {
                            boolean ret = gatt.discoverServices();
                            ClingLogger.info(TAG, "Attempting to start service discovery:" + ret);
                        }
                    }
                }, 600);

                mainHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (servicesDiscovered == false && gatt != null) {
                            ClingLogger.debugInfo(TAG, "gatt discover services timeout, disconnect device now...");
                            gatt.disconnect();
                        }
                    }
                }, 10000);

                // The device name goes into sessionToken; onDisconnected clears it again.
                userSession.sessionToken = gatt.getDevice().getName();
                userSession.connected = true;
                onConnected();

                // onConnected stamps and saves history first, then the onGattReady hook runs,
                // before the delayed discovery starts.
                onGattReady();
            }
        }

        @Override public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            ClingLogger.debugInfo(TAG, String.format("onDescriptorRead() descriptor[%s] status = %d", descriptor.getUuid().toString(), status));
            super.onDescriptorRead(gatt, descriptor, status);

        }

        // Drives the descriptor queue: success cancels the timeout, pops the finished head and
        // starts the next write, while failure clears the queue and disconnects.
        @Override public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            ClingLogger.debugInfo(TAG, String.format("onDescriptorWrite() descriptor[%s] status = %d", descriptor.getUuid().toString(), status));
            super.onDescriptorWrite(gatt, descriptor, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                timeoutHandler.removeCallbacks(descriptorTimeoutRunnable);

                descriptorQueue.remove();
                if (descriptorQueue.size() > 0) {
                    writeDescriptorWithTimeout(descriptorQueue.element());
                }

                // Reaches 4 after the four receive descriptors. For example, with all eight
                // characteristics found, the fourth success resets the count, broadcasts ready and
                // calls onCharacteristicsReady. If allCharacteristicsFound is not set, nothing is
                // broadcast.
                descriptorWriteCount++;
                if (allCharacteristicsFound == true && descriptorWriteCount >= 4) {
                    descriptorWriteCount = 0;
                    broadcastAction(ACTION_GATT_CHARACTERISTIC_READY);
                    onCharacteristicsReady();
                }
            } else {
                descriptorQueue.clear();
                disconnectBleDevice();
            }
        }

        // A successful RSSI read updates the found-list entry for bluetoothDevice, when that
        // device is listed.
        @Override public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            ClingLogger.debugInfo(TAG, String.format("onReadRemoteRssi() status = %d", status));
            super.onReadRemoteRssi(gatt, rssi, status);

            if (status == BluetoothGatt.GATT_SUCCESS && isDeviceFound(bluetoothDevice)) {
                BluetoothDeviceInfo info = findFoundDeviceInfo(bluetoothDevice);
                info.setmRssi(rssi);
            }
        }

        @Override public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            ClingLogger.debugInfo(TAG, String.format("onReliableWriteCompleted() status = %d", status));
            super.onReliableWriteCompleted(gatt, status);
        }

        // On success, records the address, marks the link connected and walks the service with the
        // matching UUID. Each known characteristic is stored and sets one bit: transmit 0 to 3 set
        // 0x01 to 0x08, and receive 0 to 3 set 0x10 to 0x80.
        @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (gatt != null) {
                    deviceAddress = gatt.getDevice().getAddress();
                    UserSession.getInstance().currentUrl = deviceAddress.toUpperCase();
                }
                servicesDiscovered = true;
                mConnectionState = STATE_CONNECTED;

                // Reset so the ready check counts only this discovery's descriptor writes.
                descriptorWriteCount = 0;

                List<BluetoothGattService> gattServices = gatt.getServices();
                for (BluetoothGattService gattService : gattServices) {
                    ClingLogger.debugInfo(TAG, String.format("service UUID: %s", gattService.getUuid().toString()));
                    if (gattService.getUuid().toString().compareToIgnoreCase(BleUuids.CLING_SERVICE_UUID) == 0) {
                        ClingLogger.debugInfo(TAG, String.format("MATCHING service UUID."));
                        BaseBleService.gattService = gattService;

                        int foundmask = 0;
                        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                            // Characteristics matching none of the eight UUIDs keep true here and
                            // are passed to setCharacteristicNotification as well.
                            boolean shouldEnableNotification = true;

                            String charUuid = gattCharacteristic.getUuid().toString();
                            ClingLogger.debugInfo(TAG, "got characteristic: " + charUuid);

                            if (gattCharacteristic.getUuid().toString().compareToIgnoreCase(BleUuids.TX0_UUID) == 0) {
                                ClingLogger.debugInfo(TAG, String.format("Found Tx0 characteristic."));
                                shouldEnableNotification = false;
                                tx0Characteristic = gattCharacteristic;
                                foundmask = foundmask | 0x01;

                                // Transmit characteristics use acknowledged writes, so each write
                                // ends in an onCharacteristicWrite callback.
                                gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            } else if (gattCharacteristic.getUuid().toString().compareToIgnoreCase(BleUuids.TX1_UUID) == 0) {
                                ClingLogger.debugInfo(TAG, String.format("Found Tx1 characteristic."));
                                shouldEnableNotification = false;
                                tx1Characteristic = gattCharacteristic;
                                foundmask = foundmask | 0x02;

                                gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            } else if (gattCharacteristic.getUuid().toString().compareToIgnoreCase(BleUuids.TX2_UUID) == 0) {
                                ClingLogger.debugInfo(TAG, String.format("Found Tx2 characteristic."));

                                shouldEnableNotification = false;
                                tx2Characteristic = gattCharacteristic;
                                foundmask = foundmask | 0x04;

                                gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            } else if (gattCharacteristic.getUuid().toString().compareToIgnoreCase(BleUuids.TX3_UUID) == 0) {
                                ClingLogger.debugInfo(TAG, String.format("Found Tx3 characteristic."));
                                shouldEnableNotification = false;
                                tx3Characteristic = gattCharacteristic;
                                foundmask = foundmask | 0x08;

                                gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            } else if (gattCharacteristic.getUuid().toString().compareToIgnoreCase(BleUuids.RX0_UUID) == 0) {
                                ClingLogger.debugInfo(TAG, String.format("Found Rx0 characteristic."));
                                shouldEnableNotification = true;
                                rx0Characteristic = gattCharacteristic;
                                foundmask = foundmask | 0x10;
                            } else if (gattCharacteristic.getUuid().toString().compareToIgnoreCase(BleUuids.RX1_UUID) == 0) {
                                ClingLogger.debugInfo(TAG, String.format("Found Rx1 characteristic."));
                                shouldEnableNotification = true;
                                rx1Characteristic = gattCharacteristic;
                                foundmask = foundmask | 0x20;
                            } else if (gattCharacteristic.getUuid().toString().compareToIgnoreCase(BleUuids.RX2_UUID) == 0) {
                                ClingLogger.debugInfo(TAG, String.format("Found Rx2 characteristic."));
                                shouldEnableNotification = true;
                                rx2Characteristic = gattCharacteristic;
                                foundmask = foundmask | 0x40;
                            } else if (gattCharacteristic.getUuid().toString().compareToIgnoreCase(BleUuids.RX3_UUID) == 0) {
                                ClingLogger.debugInfo(TAG, String.format("Found Rx3 characteristic."));
                                shouldEnableNotification = true;
                                rx3Characteristic = gattCharacteristic;
                                foundmask = foundmask | 0x80;
                            }
                            int charaProp = gattCharacteristic.getProperties();
                            ClingLogger.debugInfo(TAG, String.format("char[%s] prop:0x%x", gattCharacteristic.getUuid().toString(), charaProp));

                            // For receive characteristics this also queues the descriptor write
                            // that onDescriptorWrite counts toward readiness.
                            setCharacteristicNotification(gattCharacteristic, shouldEnableNotification);
                            // 0x10 is the notify property bit; a mismatch with the chosen flag is
                            // only logged.
                            if (shouldEnableNotification != ((charaProp & 0x10) == 0x10)) {
                                ClingLogger.verbose(TAG, String.format("Notification flag NOT matching, char: %s, charaProp=0x%x", gattCharacteristic.getUuid().toString(), charaProp));
                            } else {
                                ClingLogger.debugInfo(TAG, "Notification flag matching");
                            }

                        }
                        // All eight bits set, e.g. 0x0F from the transmit characteristics plus
                        // 0xF0 from the receive ones, means every characteristic was found.
                        if ((foundmask & 0xff) == 0xff) {
                            ClingLogger.debugInfo(TAG, "Characteristic all discovered!");
                            allCharacteristicsFound = true;

                        }
                    }
                }
            } else {
                // A failed discovery records the status and disconnects; the disconnect path then
                // closes the handle and may reconnect.
                ClingLogger.warning(TAG, "onServicesDiscovered() restart adapter now. +++++++Received status++++++" + status);
                recordConnectionStatus(status, false);
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                }
            }
        }
    };
    /**
     * Needs bluetoothDevice set by connectBleDevice first; opens the handle with autoConnect off,
     * so the stack makes a direct attempt whose results arrive in gattCallback.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override public void run() {
            ClingLogger.debugInfo(TAG, "connect device handler");
            bluetoothGatt = bluetoothDevice.connectGatt(BaseBleService.this, false, gattCallback);
            connectedGattCount++;
            logConnectionCount();
        }
    };

    public BaseBleService() {

    }

    /**
     * Formats the first two bytes as four uppercase hex digits and compares them, ignoring case,
     * with the four short transmit UUIDs; e.g. bytes 0x0A and 0xFF give "0AFF". Returns 0 to 3, or
     * -1 for a packet shorter than 2 bytes or an unknown header.
     */
    private int getCharacteristicIndex(byte[] packet) {
        int i = -1;
        if (packet.length < 2) {
            ClingLogger.error(TAG, String.format("invalid Packet, length=%d", packet.length));
        } else {
            String uuid = String.format("%02X%02X", packet[0], packet[1]);
            if (uuid.compareToIgnoreCase(BleUuids.TX0_SHORT_UUID) == 0) {
                i = 0;
            } else if (uuid.compareToIgnoreCase(BleUuids.TX1_SHORT_UUID) == 0) {
                i = 1;
            } else if (uuid.compareToIgnoreCase(BleUuids.TX2_SHORT_UUID) == 0) {
                i = 2;
            } else if (uuid.compareToIgnoreCase(BleUuids.TX3_SHORT_UUID) == 0) {
                i = 3;
            } else {
                i = -1;
                ClingLogger.error(TAG, String.format("invalid UUID: %02X%02X", packet[0], packet[1]));
            }
        }
        return i;
    }

    /**
     * Closes out the history record when a connection was stamped. Failure codes are prepended, so
     * a record holding "7" that gets status 5 becomes "5,7", while success adds no code. The lost
     * time is stamped and the record is saved each time.
     */
    private void recordConnectionStatus(int status, boolean suppressTimestamp) {
        UserSession userSession = UserSession.getInstance();
        if (connectionModel != null && BaseBleService.mLastConnectedTimestamp > BaseBleService.MIN_VALID_TIMESTAMP) {
            if (suppressTimestamp) {
                BaseBleService.mLastConnectedTimestamp = 0;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                String newStatusCode = String.valueOf(status);
                if (connectionModel.mstrStatusCode == null) {
                    connectionModel.mstrStatusCode = newStatusCode;
                } else {
                    connectionModel.mstrStatusCode = newStatusCode + "," + connectionModel.mstrStatusCode;
                }
            }
            connectionModel.mlLostTimestamp = TimeUtils.currentSeconds();
            ConnectionHistory.save(connectionModel);

            if (bleConnectionCallback != null) {
                bleConnectionCallback.onConnectionChanged();
            }
        }
    }

    /**
     * Updates the RSSI of every matching entry, or appends an entry with name, device, RSSI and
     * raw scan record when none matches, so devices added only through here appear once.
     */
    private synchronized void addFoundDevice(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
        synchronized (mFoundDeviceInfo) {
            if (mFoundDeviceInfo != null) {

                boolean updated = false;
                for (BluetoothDeviceInfo devInfo : mFoundDeviceInfo) {
                    if (devInfo.isDeviceMatched(device)) {
                        devInfo.setmRssi(rssi);
                        updated = true;
                    }
                }

                if (updated == false) {
                    BluetoothDeviceInfo devInfo = new BluetoothDeviceInfo();
                    devInfo.setMstrDevName(device.getName());
                    devInfo.setmBleDevice(device);
                    devInfo.setmRssi(rssi);
                    devInfo.setArrScancode(scanRecord);
                    mFoundDeviceInfo.add(devInfo);
                }
            }
        }
    }

    /**
     * Arms the descriptor timeout before writing; a null descriptor returns false without arming
     * it. The returned flag says only whether the stack accepted the request; the result comes in
     * onDescriptorWrite.
     */
    private boolean writeDescriptorWithTimeout(BluetoothGattDescriptor descriptor) {
        boolean ret = false;
        if (descriptor != null) {
            timeoutHandler.postDelayed(descriptorTimeoutRunnable, discoverTimeout);
            ret = bluetoothGatt.writeDescriptor(descriptor);
        }
        return ret;
    }

    private void broadcastAction(String actionString) {
        final Intent intent = new Intent(actionString);
        sendBroadcast(intent);
    }

    /**
     * Returns the first found-list entry whose stored name equals devname exactly, or null.
     */
    private BluetoothDevice findDeviceByName(String devname) {
        BluetoothDevice result = null;
        if (mFoundDeviceInfo != null && devname != null) {
            for (BluetoothDeviceInfo info : mFoundDeviceInfo) {
                if (info.getMstrDevName() != null && info.getMstrDevName().equals(devname)) {
                    result = info.getmBleDevice();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection to drop the cached service table
     * and returns its result. Reflection failures return false, and a missing handle returns true.
     */
    private boolean refreshGattCache() {
        boolean ret = true;
        ClingLogger.debugInfo(TAG, "refreshDeviceService() entered.");
        if (bluetoothGatt != null) {
            try {
                Method refreshMethod = bluetoothGatt.getClass().getMethod("refresh");
                if (refreshMethod != null) {
                    Object res = refreshMethod.invoke(bluetoothGatt);
                    ClingLogger.debugInfo(TAG, "refreshDeviceService() " + res);
                    return (Boolean) res;
                }
            } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException
                    | InvocationTargetException e) {
                e.printStackTrace();
                return false;
            }
        }
        return ret;
    }

    /**
     * Order matters here. refreshGattCache needs bluetoothGatt, which closeGatt sets to null, and
     * the reconnect thread starts only after the old gatt is closed.
     */
    private void onDisconnected() {
        // Pending descriptor writes and their timeout belong to the lost link, so both are dropped
        // first.
        descriptorQueue.clear();
        timeoutHandler.removeCallbacks(descriptorTimeoutRunnable);
        final UserSession userSession = UserSession.getInstance();
        // The session fields that describe the link are cleared so the rest of the app sees it as
        // gone.
        userSession.sessionToken = null;
        userSession.connected = false;
        UserSession.getInstance().deviceInfoContext = null;
        mConnectionState = STATE_DISCONNECTED;

        ClingLogger.info(TAG, "onClingBleDisconnected: Disconnected from GATT server.");
        broadcastAction(ACTION_GATT_DISCONNECTED);

        refreshGattCache();

        closeGatt();

        ClingLogger.info(TAG, "onClingBleDisconnected: closeGatt().");
        onGattClosed();

        ClingLogger.info(TAG, "onClingBleDisconnected: startReconnectingThread().");
        startReconnectingThread();

    }

    /**
     * Stamps the connect time and reuses or creates the history record. It resets the record's
     * lost time and status codes and takes the device name from the session's statusText. It then
     * saves the record and tells the connection callback.
     */
    private void onConnected() {

        UserSession userSession = UserSession.getInstance();
        BaseBleService.mLastConnectedTimestamp = TimeUtils.currentSeconds();
        if (connectionModel == null) {
            connectionModel = new ClingBleConnectionModel();
        }
        connectionModel.mstrDeviceName = userSession.statusText;
        connectionModel.mlConnectTimestamp = BaseBleService.mLastConnectedTimestamp;
        connectionModel.mlLostTimestamp = 0;
        connectionModel.mstrStatusCode = null;

        ConnectionHistory.save(connectionModel);
        if (bleConnectionCallback != null) {
            bleConnectionCallback.onConnectionChanged();
        }
    }

    private void logConnectionCount() {
        if (connectedGattCount < 0 || connectedGattCount > 6) {
            ClingLogger.error(TAG, "BTGATT connected num: " + connectedGattCount);
        } else {
            ClingLogger.debugInfo(TAG, "BTGATT connected num: " + connectedGattCount);
        }
    }

    final synchronized void logFoundDevices() {
        synchronized (mFoundDeviceInfo) {
            if (mFoundDeviceInfo != null) {
                for (BluetoothDeviceInfo info : mFoundDeviceInfo) {
                    ClingLogger.debugInfo(TAG, info.toString());
                }
            }
        }
    }

    /**
     * Returns the last matching entry, since the loop does not stop at the first one; null when
     * none matches.
     */
    protected BluetoothDeviceInfo findFoundDeviceInfo(BluetoothDevice device) {
        BluetoothDeviceInfo result = null;
        synchronized (mFoundDeviceInfo) {
            if (mFoundDeviceInfo != null) {

                for (BluetoothDeviceInfo devInfo : mFoundDeviceInfo) {
                    if (devInfo.isDeviceMatched(device)) {
                        result = devInfo;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resolves a name to an address only from devices already in the found list; null for a null
     * name or when nothing matches.
     */
    protected String getAddressByName(String devname) {
        if (devname == null) {
            return null;
        }

        BluetoothDevice device = findDeviceByName(devname);
        if (device != null) {
            return device.getAddress();
        }

        return null;
    }

    /**
     * Only while syncing: stops any running scan and starts a fresh 60 s one; stopScanRunnable
     * calls this so that bound devices are searched for in rounds.
     */
    protected void restartScan() {

        if (UserSession.getInstance().syncing) {
            ClingLogger.debugInfo(TAG, "restartBluetoothScan() entered");
            stopDeviceLeScan();
            scanLeDevice(60000);
            ClingLogger.debugInfo(TAG, "restartBluetoothScan() exited");
        }
    }

    /**
     * Hook for incoming data from reads and notifications; it runs on the GATT callback thread and
     * only for success status.
     */
    protected void onCharacteristicData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Needs a stored bound suffix of at least four characters, and only the last four are used,
     * e.g. a stored "AB12CD34" gives "CD34". A device is bound when its name, or its advertised
     * name when it has none, contains both the configured prefix and those four characters. The
     * four characters also become the session's clingId.
     */
    protected boolean isDeviceBound(BluetoothDevice device, byte[] scanRecord) {
        boolean ret = false;
        String bindSuffix = PreferenceUtil.getInstance().getClingIdSuffix();
        if (bindSuffix != null) {
            bindSuffix = bindSuffix.substring(bindSuffix.length() - 4);
            UserSession.getInstance().getDeviceInfoContext().clingId = new String(bindSuffix);
            String devname = device.getName();
            if (devname == null || devname.length() <= 0) {
                AdvertisementData advData = AdvertisementParser.parse(scanRecord);
                if (advData != null) {
                    devname = advData.getDeviceName();
                }
            }
            if (devname != null && devname.length() > 0) {
                String prefix = AppConfig.getDeviceNamePrefix();
                if (prefix != null && prefix.length() > 0) {
                    if (!devname.contains(prefix)) {
                        ClingLogger.info(TAG, String.format("isDeviceBound() not cling., devname=" + devname));
                    } else {
                        ClingLogger.info(TAG, String.format("scaned cling., devname=%s, binded: %s", devname, bindSuffix));

                        if (devname.contains(bindSuffix)) {
                            ClingLogger.debugInfo(TAG, "found binded device: " + devname + ", binded: " + bindSuffix);
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Lists the connected device with RSSI 0, using statusText when the device has no name; it
     * does not check for an existing entry first.
     */
    public void addConnectedDeviceInFoundList() {
        if (bluetoothGatt != null) {
            if (mFoundDeviceInfo == null) {
                mFoundDeviceInfo = new ArrayList<BluetoothDeviceInfo>();
            }

            if (isBleConnected() && bluetoothGatt != null) {
                BluetoothDeviceInfo devInfo = new BluetoothDeviceInfo();
                String devname = bluetoothDevice.getName();
                if (devname == null || devname.length() <= 0) {
                    devname = UserSession.getInstance().statusText;

                }
                devInfo.setMstrDevName(devname);
                devInfo.setmBleDevice(bluetoothDevice);
                devInfo.setmRssi(0);
                mFoundDeviceInfo.add(devInfo);
            }
        }
    }

    /**
     * A bound id wins, and its suffix is the key under which connectBleDevice also saves the
     * address. Otherwise the last device name is the key. With neither, deviceAddress is left as
     * it was.
     */
    protected void loadSavedDeviceAddress() {
        if (PreferenceUtil.getInstance().hasClingId()) {
            //need to connect to the binded Cling device only
            deviceAddress = PreferenceUtil.getInstance().findBleDeviceAddress(
                    PreferenceUtil.getInstance().getClingIdSuffix());
        } else {
            if (lastDeviceName != null && lastDeviceName.length() > 0) {
                deviceAddress = PreferenceUtil.getInstance().findBleDeviceAddress(lastDeviceName);
            }
        }
        ClingLogger.debugInfo(TAG, "getSavedDeviceAddress(): new mBluetoothDeviceAddress=" + deviceAddress);
    }

    protected synchronized boolean isDeviceFound(BluetoothDevice device) {
        return findFoundDeviceInfo(device) != null;
    }

    /**
     * Takes the oldest queued packet into the reused 22-byte buffer of sendPacketState, marks it
     * unsent and hands it to bleSendPacketData. Packets longer than 22 bytes do not fit the
     * buffer. When the header names no transmit characteristic, the next packet is tried at once,
     * so one call can pass over several such packets.
     */
    public void bleSendNextPacket() {
        if (packetQueue == null) {
            return;
        }
        if (packetQueue.size() <= 0) {
            return;
        }

        if (sendPacketState == null) {
            sendPacketState = new SEND_PACKET_STATE();
        }
        if (sendPacketState.data == null) {
            sendPacketState.data = new byte[22];
        }

        System.arraycopy(packetQueue.get(0), 0, sendPacketState.data, 0, packetQueue.get(0).length);
        sendPacketState.sendTime = TimeUtils.currentMillis();
        sendPacketState.sent = false;
        packetQueue.remove(0);

        boolean ret = bleSendPacketData(sendPacketState.data);
        if (!ret) {
            if (packetQueue.size() > 0) {
                ClingLogger.debugInfo(TAG, String.format("** Send next packet: %d", packetQueue.size()));
                bleSendNextPacket();
            }
        }
    }

    /**
     * Sends the 20 bytes after the two-byte header on the characteristic the header names and
     * returns true, meaning a write was attempted, not that the characteristic was set up. An
     * unknown header returns false and sends nothing. A null packet counts as sent and moves on to
     * the next queued one.
     */
    public boolean bleSendPacketData(byte[] data) {
        boolean ret = false;
        if (data == null) {
            sendPacketState.sent = true;
            bleSendNextPacket();
        } else {
            byte[] chunk = new byte[txPacketSize];
            System.arraycopy(data, 2, chunk, 0, txPacketSize);
            int charIndex = getCharacteristicIndex(data);
            ClingLogger.debugInfo(TAG, "send packet on char: " + charIndex);

            switch ((charIndex)) {
                case 0:
                    writeTx0(chunk);
                    ret = true;
                    break;
                case 1:
                    writeTx1(chunk);
                    ret = true;
                    break;
                case 2:
                    writeTx2(chunk);
                    ret = true;
                    break;
                case 3:
                    writeTx3(chunk);
                    ret = true;
                    break;
            }
        }
        return ret;
    }

    /**
     * Starts the reconnect loop only while syncing, with a bound id or last device name to aim
     * for, and with the adapter enabled; the saved address is reloaded first so the loop can use
     * it.
     */
    protected void startReconnectingThread() {
        ClingLogger.debugInfo(TAG, "startReconnectingThread() entered.");
        if (UserSession.getInstance().syncing) {
            if (PreferenceUtil.getInstance().hasClingId() || (lastDeviceName != null && lastDeviceName.length() > 0)) {
                loadSavedDeviceAddress();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() == true) {
                    new Thread(reconnectRunnable).start();
                }
            }
        }
    }

    public void clearFoundList() {
        if (mFoundDeviceInfo != null) {
            mFoundDeviceInfo.clear();
        }
    }

    /**
     * Returns true when a connection was started or one is already under way. With an old handle
     * still open it only closes it and returns false, and the caller must call again, as the
     * reconnect loop does on its next pass. Otherwise it resolves the device, marks the state
     * connecting and posts connectRunnable.
     */
    public boolean connectBleDevice(final String address) {

        boolean ret = false;
        ClingLogger.info(TAG, String.format("Ble try to connect %s", address));
        UserSession userSession = UserSession.getInstance();
        // Stamps the session's update time on an attempt while that time is still below
        // MIN_VALID_TIMESTAMP.
        if (userSession.lastUpdateTime < BaseBleService.MIN_VALID_TIMESTAMP) {
            userSession.lastUpdateTime = TimeUtils.currentSeconds();
        }
        if (bluetoothAdapter == null || address == null) {
            ClingLogger.warning(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (mConnectionState == STATE_CONNECTING || mConnectionState == STATE_CONNECTED) {
            ClingLogger.warning(TAG, "BluetoothAdapter is connecting or connected.");
            return true;
        }

        // Descriptor writes queued for an earlier link must not run on the new one.
        descriptorQueue.clear();

        if (bluetoothGatt != null) {
            ClingLogger.debugInfo(TAG, "mBluetoothGatt is existing, close it first for connection.");
            closeGatt();
        } else {
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            if (bluetoothDevice == null) {
                ClingLogger.warning(TAG, "Device not found.  Unable to connect.");
                return false;
            }
            lastDeviceName = bluetoothDevice.getName();

            mConnectionState = STATE_CONNECTING;
            // The activity context, when setContext supplied one, provides the looper; the handler
            // is built once and reused afterwards.
            Context loopContext = this;
            if (activityContext != null) {
                ClingLogger.debugInfo(TAG, "connect device using activity context");
                loopContext = activityContext;
            }

            if (mainHandler == null)
                mainHandler = new Handler(loopContext.getMainLooper());
            // connectGatt runs on the main thread in connectRunnable. connectedGattCount is raised
            // there and lowered in closeGatt.
            mainHandler.post(connectRunnable);

            ClingLogger.debugInfo(TAG, "Trying to create a new connection, devname " + lastDeviceName + " , addr " + address);

            // The address is stored under the device name, and under the bound suffix when one
            // exists, which is where loadSavedDeviceAddress looks for it.
            deviceAddress = address;
            PreferenceUtil.getInstance().saveBleDeviceAddress(lastDeviceName, deviceAddress);

            String binded = PreferenceUtil.getInstance().getClingIdSuffix();
            if (binded != null) {
                PreferenceUtil.getInstance().saveBleDeviceAddress(binded, deviceAddress);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Closes the handle, counts it down and clears the field under gattLock; a close that throws
     * is logged and the field is cleared anyway.
     */
    protected void closeGatt() {
        if (bluetoothGatt != null) {
            synchronized (gattLock) {
                try {
                    bluetoothGatt.close();
                    connectedGattCount--;
                    logConnectionCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bluetoothGatt = null;
            }
        }
    }

    /**
     * Only requests the disconnect; cleanup, history and reconnecting happen later in
     * onConnectionStateChange. Does nothing without an adapter or handle.
     */
    public void disconnectBleDevice() {
        ClingLogger.debugInfo(TAG, "disconnect() entered.");
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            ClingLogger.warning(TAG, "BluetoothAdapter not initialized"
                    + ", adapter " + bluetoothAdapter
                    + ", gatt " + bluetoothGatt);
            return;
        }
        bluetoothGatt.disconnect();

    }

    /**
     * Runs only with a non-empty name prefix. Every bonded device that has a name gets its address
     * saved under that name, and those whose name starts with the prefix join the found list with
     * RSSI 0 and no scan record.
     */
    protected void addBondedDevices() {
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices != null) {
                String prefix = AppConfig.getDeviceNamePrefix();
                if (prefix != null && prefix.length() > 0) {
                    ClingLogger.debugInfo(TAG, "found bonded device");
                    for (BluetoothDevice dev : bondedDevices) {
                        ClingLogger.debugInfo(TAG, "bonded device: " + dev.getName());
                        if (dev != null) {
                            String devname = dev.getName();
                            if (devname != null && devname.length() > 0) {
                                PreferenceUtil.getInstance()
                                        .saveBleDeviceAddress(devname, dev.getAddress());
                            }
                            if (devname != null && devname.startsWith(prefix)) {
                                addFoundDevice(dev, 0, null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hook run after each accepted advertisement has been added to the found list.
     */
    protected void onDeviceScanned() {

    }

    /**
     * Hook run at the end of a clean connect, before the delayed service discovery starts.
     */
    void onGattReady() {
    }

    /**
     * Null without a handle; otherwise the services found by the last discovery.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) {
            return null;
        }

        return bluetoothGatt.getServices();
    }

    /**
     * Hook run after a disconnect has closed the handle and before reconnecting starts.
     */
    void onGattClosed() {
    }

    /**
     * Hook run once the fourth receive descriptor write succeeds with all characteristics found.
     */
    void onCharacteristicsReady() {
    }

    /**
     * Creates the manager once, reads the adapter and records whether it is on. A disabled adapter
     * is asked to enable and initialized is set false, which makes scanLeDevice return early while
     * it stays false. Bonded devices then fill the found list. Returns false only when no manager
     * or adapter is available.
     */
    public boolean initialize() {
        boolean ret = false;
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                ClingLogger.error(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {

            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            UserSession.getInstance().initialized = false;
            bluetoothAdapter.enable();
        } else {
            UserSession.getInstance().initialized = true;
        }

        ret = true;
        addBondedDevices();
        ClingLogger.debugInfo(TAG, "ble service initialized");
        return ret;
    }

    public boolean isBleConnected() {
        return mConnectionState == STATE_CONNECTED;
    }

    /**
     * Clears activityContext, so a mainHandler created after this uses the service's own looper
     * unless setContext supplies another context.
     */
    @Override public IBinder onBind(Intent intent) {

        ClingLogger.debugInfo(TAG, "onBind() entered.");
        activityContext = null;
        return binder;
    }

    /**
     * The found list and the scan and timeout handlers are created here; Handler() binds to the
     * looper of the thread running onCreate, so their runnables run on that thread.
     */
    @Override public void onCreate() {
        super.onCreate();
        ClingLogger.enableTag(TAG);
        mFoundDeviceInfo = new ArrayList<BluetoothDeviceInfo>();

        scanHandler = new Handler();
        timeoutHandler = new Handler();
    }

    /**
     * Resets the reconnect guard so a restarted service can start a new reconnect thread.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        reconnecting = false;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override public boolean onUnbind(Intent intent) {
        activityContext = null;
        return super.onUnbind(intent);
    }

    /**
     * True when no packet is in flight, or when the one in flight has been written, in which case
     * the state is cleared; false while the write is still pending.
     */
    public boolean packetSentConfirmed() {
        boolean ret = true;
        if (sendPacketState != null) {
            if (sendPacketState.sent == true) {
                sendPacketState = null;
            }
            else ret = false;
        }

        return ret;
    }

    /**
     * Requests a read whose value arrives in onCharacteristicRead and then onCharacteristicData; a
     * refused request is only logged.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            ClingLogger.warning(TAG, "readCharacteristic: BluetoothAdapter not initialized");
            return;
        }
        boolean bResult = bluetoothGatt.readCharacteristic(characteristic);
        if (bResult == false) {
            ClingLogger.warning(TAG, String.format("readCharacteristic()[%s] failed, prop=0x%x.", characteristic.getUuid().toString(), characteristic.getProperties()));
        }
    }

    /**
     * The result arrives in onReadRemoteRssi, which updates the found list.
     */
    public void readRemoteRssi() {
        if (bluetoothGatt != null) {
            bluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * The receive reads skip a characteristic that discovery did not find; Rx0 and Rx1 do so
     * without a log, Rx2 and Rx3 log it.
     */
    public void readRx0() {
        if (rx0Characteristic != null) {
            readCharacteristic(rx0Characteristic);
        }
    }

    public void readRx1() {
        if (rx1Characteristic != null) {
            readCharacteristic(rx1Characteristic);
        }
    }

    public void readRx2() {
        if (rx2Characteristic == null) {
            ClingLogger.debugInfo(TAG, "Rx2 characteristic not initialized");
            return;
        }
        readCharacteristic(rx2Characteristic);
    }

    public void readRx3() {
        if (rx3Characteristic == null) {
            ClingLogger.debugInfo(TAG, "Rx3 characteristic not initialized");
            return;
        }
        readCharacteristic(rx3Characteristic);
    }

    /**
     * Only a pending connect is abandoned; a connected or disconnected state is left as it is.
     */
    public void resetConnectionState() {
        if (mConnectionState == STATE_CONNECTING) {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
            mConnectionState = STATE_DISCONNECTED;
        }
    }

    /**
     * Scans for the given time, or 60 s when it is zero or less, and not at all while connected.
     */
    public void scanLeDevice(final long durationMillis) {
        scanLeDevice(durationMillis, false);
    }

    /**
     * Returns early when the adapter is not marked on, a scan is running, or a device is connected
     * and keepConnection is false. Otherwise it lists bonded devices, arms stopScanRunnable for
     * the duration and starts the scan on a new thread; e.g. 0 becomes 60000 ms and is logged as
     * 60 seconds.
     */
    public void scanLeDevice(final long durationMillis, boolean keepConnection) {
        if (!UserSession.getInstance().initialized) {
            ClingLogger.debugInfo(TAG, "ble not power on");
            return;
        }

        if (mScanning) {
            ClingLogger.debugInfo(TAG, "still scanning");
            return;
        }

        if (keepConnection == false && mConnectionState == STATE_CONNECTED) {
            ClingLogger.debugInfo(TAG, "device is connected");
            return;
        }
        addBondedDevices();
        long duration = durationMillis;

        if (duration <= 0) {
            duration = 60000;
        }

        ClingLogger.debugInfo(TAG, "Start scan for " + duration / 1000 + " seconds");

        // Set before the scan starts, so a second call in the meantime returns early.
        mScanning = true;

        scanHandler.postDelayed(stopScanRunnable, duration);

        new Thread(startScanRunnable).start();

    }

    /**
     * With a bound id and a syncing session the scan restarts for another 60 s instead of
     * stopping, so scanning goes on in rounds until a connect or the end of syncing.
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override public void run() {
            if (PreferenceUtil.getInstance().hasClingId() && UserSession.getInstance().syncing) {
                restartScan();
            } else {
                stopDeviceLeScan();
            }
        }
    };

    /**
     * Starts the scan with leScanCallback as the handler for each advertisement found.
     */
    private Runnable startScanRunnable = new Runnable() {

        @Override public void run() {
            if (bluetoothAdapter != null)
                bluetoothAdapter.startLeScan(leScanCallback);
        }
    };

    /**
     * Rejects packets shorter than the two-byte header. Otherwise it queues the caller's array
     * itself, not a copy, and tries at once to send the oldest queued packet. The length is only
     * checked, not used to trim, and the return is true once the packet is queued.
     */
    public boolean sendPackets(byte pckt[], int length) {
        boolean ret = true;
        if (length < 2) {
            ret = false;
            return ret;
        }

        byte[] sendingData = pckt;
        packetQueue.add(sendingData);

        bleSendNextPacket();

        return ret;
    }

    public void setBleConnectionCallback(BleConnectionCallback cb) {
        bleConnectionCallback = cb;
    }

    public void setBleServiceCallback(BleServiceCallback cb) {
        bleServiceCallback = cb;
    }

    /**
     * Turns local notification delivery on or off. Transmit characteristics then return. For
     * others the client configuration descriptor is set to the enable value, whatever enabled is;
     * only receive characteristics queue its write, and any other characteristic is logged as
     * failed.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            ClingLogger.warning(TAG, "setCharacteristicNotification: BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        UUID charUuid = characteristic.getUuid();
        ClingLogger.debugInfo(TAG, String.format("setCharacteristicNotification() char: %s", characteristic.getUuid().toString()));

        if (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.TX0_UUID) == 0
                || characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.TX1_UUID) == 0
                || characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.TX2_UUID) == 0
                || characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.TX3_UUID) == 0) {
            return;
        }
        boolean result = false;
        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(UUID.fromString(BleUuids.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            ClingLogger.debugInfo(TAG, "descriptor permissions: " + descriptor.getPermissions());
            if (descriptor.getValue() != null) {
                ClingLogger.dumpHex(TAG, descriptor.getValue());
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            if (UUID_RX0.equals(charUuid)) {
                result = writeGattDescriptor(descriptor);
            } else if (UUID_RX1.equals(charUuid)) {
                result = writeGattDescriptor(descriptor);
            } else if (UUID_RX2.equals(charUuid)) {
                result = writeGattDescriptor(descriptor);
            } else if (UUID_RX3.equals(charUuid)) {
                result = writeGattDescriptor(descriptor);
            } else if (UUID_TX0.equals(charUuid)) {
                result = false;
            } else if (UUID_TX1.equals(charUuid)) {
                result = false;
            } else if (UUID_TX2.equals(charUuid)) {
                result = false;
            } else if (UUID_TX3.equals(charUuid)) {
                result = false;
            } else {

            }
            if (result == false) {
                ClingLogger.debugInfo(TAG,
                        String.format("Write char[%s] desc[%s] failed.",
                                characteristic.getUuid().toString(),
                                descriptor.getUuid().toString()));
            }
        } else {
            ClingLogger.warning(TAG, "descriptor not found:" + BleUuids.CLIENT_CHARACTERISTIC_CONFIG);
        }
    }

    /**
     * Supplies the context whose looper the next created mainHandler uses; onBind and onUnbind
     * clear it.
     */
    public void setContext(Context context) {
        activityContext = context;
    }

    /**
     * Clears the name and address targets, so the reconnect loop can then only reuse an open
     * handle or quit.
     */
    public void stopAutoConnecting() {
        lastDeviceName = null;
        deviceAddress = null;
    }

    /**
     * Clears lastDeviceName even when no scan is running, so the scan callback stops
     * auto-connecting by name; stopping also cancels classic discovery on the adapter.
     */
    public void stopDeviceLeScan() {
        lastDeviceName = null;
        if (mScanning) {
            mScanning = false;
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Sends the value already set on the characteristic with an acknowledged write; the outcome
     * arrives in onCharacteristicWrite, and the stack's boolean answer is not checked.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            ClingLogger.warning(TAG, "writeCharacteristic: BluetoothAdapter not initialized");
            return;
        }
        if (characteristic == null) {
            ClingLogger.warning(TAG, "characteristic is null");
            return;
        }
        // closeGatt holds the same lock while closing and clearing bluetoothGatt, so the null
        // check is repeated here.
        synchronized (gattLock) {
            if (bluetoothGatt == null)
                return;
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            // Stamps the start for the write-latency report that onCharacteristicWrite makes.
            if (UserSession.getInstance().firstRun) {
                writeStartTime = TimeUtils.currentMillis();
            }
            bluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Queues the write and starts it only when the queue was empty, while later ones start from
     * onDescriptorWrite. Returns true when queued behind others, otherwise the stack's answer for
     * the first.
     */
    public boolean writeGattDescriptor(BluetoothGattDescriptor d) {
        boolean ret = true;

        ClingLogger.debugInfo(TAG, "add write descriptor queue: " + d.getCharacteristic().toString());
        descriptorQueue.add(d);
        if (descriptorQueue.size() == 1) {
            ret = writeDescriptorWithTimeout(d);
        }

        return ret;
    }

    /**
     * Each writeTx sets the given bytes as the characteristic value and writes it; a
     * characteristic that discovery did not find is logged and skipped.
     */
    public void writeTx0(byte[] data) {
        if (tx0Characteristic == null) {
            ClingLogger.debugInfo(TAG, "Tx0 characteristic not initialized");
            return;
        }
        tx0Characteristic.setValue(data);
        writeCharacteristic(tx0Characteristic);
    }

    public void writeTx1(byte[] data) {
        if (tx1Characteristic == null) {
            ClingLogger.debugInfo(TAG, "Tx1 characteristic not initialized");
            return;
        }

        tx1Characteristic.setValue(data);
        writeCharacteristic(tx1Characteristic);
    }

    public void writeTx2(byte[] data) {
        if (tx2Characteristic == null) {
            ClingLogger.debugInfo(TAG, "Tx2 characteristic not initialized");
            return;
        }

        tx2Characteristic.setValue(data);
        writeCharacteristic(tx2Characteristic);
    }

    public void writeTx3(byte[] data) {
        if (tx3Characteristic == null) {
            ClingLogger.debugInfo(TAG, "Tx3 characteristic not initialized");
            return;
        }

        tx3Characteristic.setValue(data);
        writeCharacteristic(tx3Characteristic);
    }

}
