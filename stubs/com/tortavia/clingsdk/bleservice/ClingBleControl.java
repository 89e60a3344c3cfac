package com.tortavia.clingsdk.bleservice;

import com.tortavia.clingsdk.devicemodel.PERIPHERAL_ACCOUNT_BINDING_DATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_CONFIG_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.session.TimeUtils;
import com.tortavia.clingsdk.session.TokenCodec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the band's protocol engine (in the real SDK a native library speaking the band's
 * protocol over the GATT link), and so for the band itself. It answers the communicator service's
 * cws* calls by calling its jres* methods back on the band's own thread, as the band does: device
 * info, binding, the minute records it holds, today's summary, firmware upgrade, SOS and
 * find-phone. It keeps what it is sent (configuration, reminders, notifications, weather, language,
 * profile) in public fields for a test to read. The raw bytes of the link (cwsQueuePacket) are not
 * decoded, and the band hears and answers only while the service's GATT link is up.
 *
 * The service registers itself in onCreate. A test or runner puts minute records on the band with
 * addMinuteData, presses its buttons with pressSos and pressFindPhone, and waits for the band's
 * answers with waitIdle.
 */
public class ClingBleControl
{
	static final int BINDING_AUTHORIZED = 3;
	static final int BINDING_AUTHORIZING = 4;
	static final int BINDING_NOT_AUTHORIZED = 5;

	private static final ClingBleControl instance = new ClingBleControl();

	// what the band is; it advertises as "CLING " + the last four characters of clingId
	public String clingId = "CB20A7F3";
	public String softwareVersion = "1.35";
	public String modelNumber = "CB-2";
	public String touchVersion = "1.0";

	// its binding: the member it is bound to (-1 none) and since when (seconds, 0 none)
	public int bindingState = BINDING_NOT_AUTHORIZED;
	public long bondUserId = -1;
	public long bondEpoch = 0;
	private int registrationState = 0;
	private String bindingToken;

	// what it was sent; reminders and weather by slot, notifications as lines shown on its screen
	public PERIPHERAL_DEVICE_CONFIG_CONTEXT config;
	public final ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> reminders = new ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT>();
	public final ArrayList<PERIPHERAL_WEATHER_DATA> weather = new ArrayList<PERIPHERAL_WEATHER_DATA>();
	public final ArrayList<String> notifications = new ArrayList<String>();
	public int notificationCapability;
	public boolean smartNotification;
	public int languageType = -1;
	public int height;
	public int weight;
	public int stepLength;
	public int dstOffset;

	// the minute records it holds; the first `streamed` of them were already sent
	private final ArrayList<PERIPHERAL_STREAMING_DATA> minutes = new ArrayList<PERIPHERAL_STREAMING_DATA>();
	private int streamed = 0;
	private boolean streaming = false;

	// a firmware image taken and not yet installed
	public byte[] firmware;
	private int firmwareUpgradeState = 0;

	private ClingCommunicatorService service;
	private final Random random = new Random();
	private final ExecutorService band = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "band");
		t.setDaemon(true);
		return t;
	});

	public static ClingBleControl getInstance()
	{
		return instance;
	}

	/**
	 * The communicator service the band answers; it registers itself when created.
	 */
	public void register(ClingCommunicatorService service)
	{
		this.service = service;
	}

	private boolean online()
	{
		return service != null && service.isBleConnected();
	}

	// Runs an answer on the band's thread, when the link is still up by then.
	private void answer(Runnable reply)
	{
		band.execute(() -> {
			if (online()) {
				reply.run();
			}
		});
	}

	// ---- test and runner side

	/**
	 * Puts minute records on the band as if it had recorded them. While streaming it sends them
	 * at once.
	 */
	public void addMinuteData(PERIPHERAL_STREAMING_DATA... records)
	{
		synchronized (this) {
			Collections.addAll(minutes, records);
		}
		answer(this::stream);
	}

	public void pressSos()
	{
		answer(() -> service.jresReceivedSosMsg());
	}

	public void pressFindPhone()
	{
		answer(() -> service.jresReceiveFindPhoneMsg());
	}

	/**
	 * Returns once the band has sent every answer asked of it so far.
	 */
	public void waitIdle() throws Exception
	{
		band.submit(() -> { }).get();
	}

	// ---- engine and link

	public void cwsEnableLog(int level)
	{
		// the stand-in keeps no log
	}

	public void cwsInit()
	{
		// nothing to start: the band's thread is always there
	}

	public synchronized void cwsSetDstOffset(int offset)
	{
		dstOffset = offset;
	}

	/**
	 * The engine's session with the band starts: it reports its device info and binding state.
	 */
	public void cwsPeripheralConnect()
	{
		answer(() -> {
			service.jresDeviceInfoAvailable();
			service.jresBindingStateChanged();
		});
	}

	public void cwsPeripheralDisconnect()
	{
		endSession();
	}

	public void cwsDeinit()
	{
		endSession();
	}

	// streaming stops, and a binding left half way starts over next time
	private synchronized void endSession()
	{
		streaming = false;
		if (bindingState == BINDING_AUTHORIZING) {
			bindingState = BINDING_NOT_AUTHORIZED;
			registrationState = 0;
		}
	}

	public void cwsQueuePacket(byte[] packet, int length)
	{
		// the stand-in answers the calls themselves, so the link's bytes are not decoded
	}

	// ---- device info and today's summary

	public synchronized void cwsGetDeviceInfo(PERIPHERAL_DEVICE_INFO_CONTEXT info)
	{
		info.clingId = clingId;
		info.softwareVersion = softwareVersion;
		info.modelNumber = modelNumber;
		info.touchVersion = touchVersion;
		info.bondEpoch = bondEpoch;
	}

	public void cwsLoadDeviceInfo()
	{
		answer(() -> service.jresDeviceInfoAvailable());
	}

	/**
	 * Today's figures over the records from today's start: a minute's calories count as active
	 * when it has steps; sleep state 2 is light, 3 sound and 4 REM sleep; heart rate, skin
	 * temperature (tenths), activity type and UV are the latest non-zero readings.
	 */
	public synchronized void cwsGetDailyActivityInfo(PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT info)
	{
		long todayStart = TimeUtils.todayStartSeconds();
		for (PERIPHERAL_STREAMING_DATA m : minutes) {
			if (m.epoch < todayStart) {
				continue;
			}
			int steps = m.walkSteps + m.runSteps;
			info.steps += steps;
			info.distance += m.distance;
			if (steps > 0) {
				info.caloriesActive += m.calories;
			} else {
				info.caloriesIdle += m.calories;
			}
			if (m.sleepState == 2) {
				info.sleepLightSeconds += 60;
			} else if (m.sleepState == 3) {
				info.sleepSoundSeconds += 60;
			} else if (m.sleepState == 4) {
				info.sleepRemSeconds += 60;
			}
			if (m.heartRate > 0) {
				info.heartRate = m.heartRate;
			}
			if (m.skinTemperature > 0) {
				info.skinTempeature = (int) Math.round(m.skinTemperature * 10);
			}
			if (m.acttype > 0) {
				info.acttype = m.acttype;
			}
			if (m.uv > 0) {
				info.uv = m.uv;
			}
		}
	}

	// ---- binding

	public synchronized int cwsGetBindingState()
	{
		return bindingState;
	}

	public synchronized int cwsGgetRegisterationState()
	{
		return registrationState;
	}

	public synchronized long cwsGetBondAccountUserID()
	{
		return bondUserId;
	}

	/**
	 * The band makes up a token and hands it over with its id and version, to be bound on the
	 * server.
	 */
	public void cwsStartBinding(PERIPHERAL_STREAMING_DATA unused)
	{
		answer(() -> {
			PERIPHERAL_ACCOUNT_BINDING_DATA data = new PERIPHERAL_ACCOUNT_BINDING_DATA();
			synchronized (this) {
				bindingState = BINDING_AUTHORIZING;
				registrationState = 2;
				bindingToken = String.format(Locale.US, "%016X", random.nextLong());
				data.deviceID = clingId;
				data.token = bindingToken;
				data.version = softwareVersion;
			}
			service.jresSendBindingInfo(data);
		});
	}

	/**
	 * The authorisation is the band's token coded with the member id (TokenCodec), from the server
	 * or, without one, from the SDK. The band takes the member id out of it and is bound to that
	 * member; an authorisation that does not fit its token leaves it unbound.
	 */
	public void cwsFinishBinding(String authorisation)
	{
		answer(() -> {
			boolean bound;
			synchronized (this) {
				long memberId = memberIdOf(bindingToken, authorisation);
				bound = memberId > 0;
				if (bound) {
					bindingState = BINDING_AUTHORIZED;
					bondUserId = memberId;
					bondEpoch = TimeUtils.currentSeconds();
					registrationState = 15;
				} else {
					bindingState = BINDING_NOT_AUTHORIZED;
					registrationState = 0;
				}
			}
			if (bound) {
				service.jresBindingCompleted();
				service.jresDeviceInfoAvailable();
			}
		});
	}

	// The token is ASCII, so its first four characters XOR the first four coded bytes give the key.
	private static long memberIdOf(String token, String authorisation)
	{
		if (token == null || authorisation == null || authorisation.length() != token.length() * 2
				|| !authorisation.matches("[0-9A-Fa-f]+")) {
			return -1;
		}
		int key = 0;
		for (int i = 0; i < 4; i++) {
			int coded = Integer.parseInt(authorisation.substring(2 * i, 2 * i + 2), 16);
			key |= ((coded ^ token.charAt(i)) & 0xff) << (8 * i);
		}
		return TokenCodec.encode(token, key).equalsIgnoreCase(authorisation) ? key : -1;
	}

	/**
	 * 0 and, a moment later, jresDeregisterDone(true); 1 while the link is down.
	 */
	public int cwsUnbindPeripheral()
	{
		if (!online()) {
			return 1;
		}
		synchronized (this) {
			bindingState = BINDING_NOT_AUTHORIZED;
			bondUserId = -1;
			bondEpoch = 0;
			registrationState = 0;
		}
		answer(() -> service.jresDeregisterDone(true));
		return 0;
	}

	// ---- streaming

	public void cwsEnableStreamingMode(boolean enable)
	{
		synchronized (this) {
			streaming = enable;
		}
		answer(this::stream);
	}

	public void cwsReloadData()
	{
		answer(this::stream);
	}

	/**
	 * Sends the records not sent yet: the commit of what came before (the app takes it as the
	 * start of a sync), progress 0 of n, each minute followed by its progress (i of n, the last
	 * one committing the run), then today's summary.
	 */
	private void stream()
	{
		ArrayList<PERIPHERAL_STREAMING_DATA> batch;
		synchronized (this) {
			if (!streaming || streamed == minutes.size()) {
				return;
			}
			batch = new ArrayList<PERIPHERAL_STREAMING_DATA>(minutes.subList(streamed, minutes.size()));
			streamed = minutes.size();
		}
		int n = batch.size();
		service.jresCommitActivities();
		service.jresStreamingProgressUpdated(0, n);
		for (int i = 0; i < n; i++) {
			service.jresActivityUpdated(batch.get(i), false);
			service.jresStreamingProgressUpdated(i + 1, n);
		}
		service.jresDailyActivityInfoAvailable();
	}

	/**
	 * The band's sleep rule over per-minute activity counts: a run of at least 30 minutes with
	 * counts from 1 to 15 is sleep, deep (3) where the count is at most 3 and light (2) elsewhere.
	 * Other minutes are awake (0); a count of 0 means no reading, as in a gap.
	 */
	public void cwsSleepAlg(int[] activity, int[] sleepState, int count)
	{
		int i = 0;
		while (i < count) {
			int end = i;
			while (end < count && activity[end] >= 1 && activity[end] <= 15) {
				end++;
			}
			if (end == i) {
				sleepState[i] = 0;
				end = i + 1;
			} else {
				for (int k = i; k < end; k++) {
					sleepState[k] = end - i < 30 ? 0 : activity[k] <= 3 ? 3 : 2;
				}
			}
			i = end;
		}
	}

	/**
	 * Erases the records the band holds.
	 */
	public synchronized void cwsFormatDisk()
	{
		if (online()) {
			minutes.clear();
			streamed = 0;
		}
	}

	// ---- settings: the band keeps them as they come, so the "directly" and "send" calls add
	// nothing

	public synchronized void cwsConfigureDevice(PERIPHERAL_DEVICE_CONFIG_CONTEXT config)
	{
		if (online()) {
			this.config = config;
		}
	}

	public void cwsSetupDevice()
	{
	}

	public synchronized void cwsSetLanguageType(int type)
	{
		if (online()) {
			languageType = type;
		}
	}

	public void cwsSetLanguageTypeDirectly()
	{
	}

	public synchronized void cwsUpdateUserProfile(int height, int weight, int stepLength)
	{
		if (online()) {
			this.height = height;
			this.weight = weight;
			this.stepLength = stepLength;
		}
	}

	public void cwsSetUserProfileDirectly()
	{
	}

	public synchronized void cwsSetUserReminder(PERIPHERAL_USER_REMINDER_CONTEXT reminder, int index, boolean enable)
	{
		if (online()) {
			while (reminders.size() <= index) {
				reminders.add(null);
			}
			reminders.set(index, enable ? reminder : null);
		}
	}

	// newer bands take the same reminders
	public void cwsSetNewUserReminder(PERIPHERAL_USER_REMINDER_CONTEXT reminder, int index, boolean enable)
	{
		cwsSetUserReminder(reminder, index, enable);
	}

	public synchronized void cwsClearUserReminders()
	{
		if (online()) {
			reminders.clear();
		}
	}

	public void cwsClearNewUserReminders()
	{
		cwsClearUserReminders();
	}

	public void cwsSendUserReminder()
	{
	}

	public void cwsSendNewUserReminder()
	{
	}

	public synchronized void cwsSetANCSCapability(boolean enable, int capability)
	{
		if (online()) {
			notificationCapability = enable ? capability : 0;
		}
	}

	public synchronized void cwsSetSmartNotificationMode(boolean on)
	{
		if (online()) {
			smartNotification = on;
		}
	}

	/**
	 * An alert put on (op 0) or taken off (op 1) the screen; type 1 is an incoming call, 2 a missed
	 * call, 4 a message.
	 */
	public void cwsTrySmartNotification(boolean enable, int op, int type, int count)
	{
		cwsTrySmartNotificationWithContent(enable, op, type, count, null, null);
	}

	public synchronized void cwsTrySmartNotificationWithContent(boolean enable, int op, int type, int count,
			String name, String text)
	{
		if (online() && enable) {
			notifications.add((op == 0 ? "show" : "remove") + " type=" + type + " count=" + count
					+ (name != null ? " " + name + ": " + text : ""));
		}
	}

	public synchronized void cwsUpdatePhoneCallerInfo(String name, String number)
	{
		if (online()) {
			notifications.add("caller " + name + " " + number);
		}
	}

	public synchronized void cwsUpdateSmsInfo(String sender, String content)
	{
		if (online()) {
			notifications.add("sms " + sender + ": " + content);
		}
	}

	public synchronized void cwsUpdateWeatherForecast(PERIPHERAL_WEATHER_DATA data, int index)
	{
		if (online()) {
			while (weather.size() <= index) {
				weather.add(null);
			}
			weather.set(index, data);
		}
	}

	public void cwsSendWeather()
	{
	}

	// ---- firmware upgrade

	/**
	 * Takes the image (0) or refuses while the link is down (1). The transfer reports its progress
	 * in tenths on a thread of its own, since the SDK keeps the thread of the last report. The band
	 * installs the image when told state 6 once reconnected.
	 */
	public int cwsUpdatePeripheralFirmware(byte[] data, int length)
	{
		if (!online()) {
			return 1;
		}
		synchronized (this) {
			firmware = Arrays.copyOf(data, length);
		}
		takeImage();
		return 0;
	}

	private void takeImage()
	{
		synchronized (this) {
			firmwareUpgradeState = 1;
		}
		new Thread(() -> {
			for (int i = 1; i <= 10 && online(); i++) {
				service.jresFirmwareUpdateProgress(i / 10.0);
			}
		}, "band-firmware").start();
	}

	public synchronized int cwsSetFirmwareParams(byte[] params, int length)
	{
		return firmware != null && online() ? 0 : 1;
	}

	public synchronized int cwsGetFirmwareUpgradeState()
	{
		return firmwareUpgradeState;
	}

	/**
	 * State 6 installs the taken image and the band reports the upgrade done, then its device
	 * info with the version the image names at its end (an image is "...-<version>" and its check
	 * value). State 1 takes the image again from the start.
	 */
	public void cwsSetFirmwareUpgradeState(int state)
	{
		synchronized (this) {
			firmwareUpgradeState = state;
		}
		if (state == 6) {
			answer(() -> {
				synchronized (this) {
					if (firmware != null) {
						String image = new String(firmware, StandardCharsets.US_ASCII);
						softwareVersion = image.substring(image.lastIndexOf('-') + 1);
					}
					firmware = null;
					firmwareUpgradeState = 0;
				}
				service.jresFirmwareUpdateCompleted();
				service.jresDeviceInfoAvailable();
			});
		} else if (state == 1) {
			takeImage();
		}
	}

	// ---- raw commands: no job sends them, and the stand-in does not act on them

	public void cwsSendCommand(int cmd, byte[] data, int length)
	{
	}

	public void cwsSendEmptyCmd(int cmd, boolean notice)
	{
	}

	public void cwsSendFinanceCommand(byte[] data, int length)
	{
	}

	public void cwsSendSimulation(int type)
	{
	}
}
