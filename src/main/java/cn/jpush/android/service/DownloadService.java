/*
 * Runs downloads for push messages as an IntentService: onHandleIntent reads a serialized
 * DownloadTask from the intent and drops it when external storage is not in the expected state.
 * Otherwise it records the task in the static pendingQueue and hands it to a DownloadWorker with a
 * DownloadCallback. onCreate must run first, since it sets the notification manager, the message
 * handler, the shared Bundle and the custom layout ids that the notification methods read. The
 * other instance and static helpers turn progress and results into status-bar notifications or
 * installs, while dispatchPending drains pendingQueue, passing on tasks marked ready and putting
 * the rest back.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.ResourceIds;
import cn.jpush.android.api.PushHelper;
import cn.jpush.android.data.ApkDownloadTask;
import cn.jpush.android.data.DownloadRecorder;
import cn.jpush.android.data.DownloadTask;
import cn.jpush.android.data.InstallChecker;
import cn.jpush.android.util.DownloadUtils;
import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService {
	/**
	 * Created once in onCreate if still null and handed to every DownloadWorker, so it outlives
	 * any single service instance.
	 */
	private static Bundle sharedBundle;
	/**
	 * Overwritten by each onHandleIntent call; IntentService delivers intents one at a time on its
	 * worker thread.
	 */
	DownloadTask currentTask;
	/**
	 * Shared by all instances and the static helpers; a task stays here until dispatchPending
	 * polls it while its readyToDispatch flag is set.
	 */
	public static ConcurrentLinkedQueue<DownloadTask> pendingQueue;
	private NotificationHelper messageHandler;

	Handler uiHandler;

	static final String[] strings;
	// Decodes the XOR-obfuscated string table.
	static {
		// Fills the 22 slots in order: each encoded string has its characters XORed with a key
		// picked from five values by position modulo 5, and the state switch below stores the
		// result and advances to the next slot.
		String[] table = new String[22];
		int index = 0;
		String encoded = "";
		int state = -1;
		decode: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int checkNext;
			if (length <= 1) {
				checkNext = 0;
			} else {
				checkNext = 1;
			}
			while (true) {
				if (checkNext == 0) {
					int keyPos = pos;
					char[] buffer = chars;
					while (true) {
						char original = buffer[pos];
						int key;
						// The key cycles every five characters, so positions 0 and 5 use the same
						// key.
						switch (keyPos % 5) {
						case 0:
							key = 47;
							break;
						case 1:
							key = 29;
							break;
						case 2:
							key = 117;
							break;
						case 3:
							key = 83;
							break;
						default:
							key = 100;
							break;
						}
						buffer[pos] = (char) (key ^ original);
						pos = keyPos + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyPos = pos;
						pos = length;
					}
					checkNext = 1;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					// state starts at -1, so the default branch stores slot 0 and sets state 0;
					// each case k then stores slot k+1, until case 20 stores slot 21 and leaves
					// the outer loop.
					switch (state) {
					case 0:
						table[index] = value;
						index = 2;
						encoded = "";
						state = 1;
						continue decode;
					case 1:
						table[index] = value;
						index = 3;
						encoded = "";
						state = 2;
						continue decode;
					case 2:
						table[index] = value;
						index = 4;
						encoded = "";
						state = 3;
						continue decode;
					case 3:
						table[index] = value;
						index = 5;
						encoded = "";
						state = 4;
						continue decode;
					case 4:
						table[index] = value;
						index = 6;
						encoded = "";
						state = 5;
						continue decode;
					case 5:
						table[index] = value;
						index = 7;
						encoded = "";
						state = 6;
						continue decode;
					case 6:
						table[index] = value;
						index = 8;
						encoded = "";
						state = 7;
						continue decode;
					case 7:
						table[index] = value;
						index = 9;
						encoded = "";
						state = 8;
						continue decode;
					case 8:
						table[index] = value;
						index = 10;
						encoded = "";
						state = 9;
						continue decode;
					case 9:
						table[index] = value;
						index = 11;
						encoded = "";
						state = 10;
						continue decode;
					case 10:
						table[index] = value;
						index = 12;
						encoded = "";
						state = 11;
						continue decode;
					case 11:
						table[index] = value;
						index = 13;
						encoded = "";
						state = 12;
						continue decode;
					case 12:
						table[index] = value;
						index = 14;
						encoded = "";
						state = 13;
						continue decode;
					case 13:
						table[index] = value;
						index = 15;
						encoded = "";
						state = 14;
						continue decode;
					case 14:
						table[index] = value;
						index = 16;
						encoded = "";
						state = 15;
						continue decode;
					case 15:
						table[index] = value;
						index = 17;
						encoded = "";
						state = 16;
						continue decode;
					case 16:
						table[index] = value;
						index = 18;
						encoded = "";
						state = 17;
						continue decode;
					case 17:
						table[index] = value;
						index = 19;
						encoded = "";
						state = 18;
						continue decode;
					case 18:
						table[index] = value;
						index = 20;
						encoded = "";
						state = 19;
						continue decode;
					case 19:
						table[index] = value;
						index = 21;
						encoded = "";
						state = 20;
						continue decode;
					case 20:
						table[index] = value;
						break decode;
					default:
						table[index] = value;
						index = 1;
						encoded = "";
						state = 0;
						continue decode;
					}
				}
				checkNext = 0;
			}
		}
		strings = table;
		// Built after the table so the queue exists before any static method or instance uses it.
		pendingQueue = new ConcurrentLinkedQueue<DownloadTask>();
	}

	public DownloadService() {
		// Passes a table entry as the IntentService worker name; the id fields start at 0 so
		// onCreate knows the layout lookup is still to be done.
		super(strings[8]);
		this.textViewId = Integer.valueOf(0);
		this.progressBarId = Integer.valueOf(0);
		this.iconViewId = Integer.valueOf(0);
		this.progressTextId = Integer.valueOf(0);
		this.layoutId = Integer.valueOf(0);

		this.uiHandler = new ServiceHandler(this);
	}

	/**
	 * Empties the queue in one pass, dispatching each ready task through ServiceInterface and
	 * collecting the others, which are offered back only after the pass so the loop ends once the
	 * queue is empty. For example, with A ready, B waiting and C ready, A and C are dispatched and
	 * only B stays queued.
	 */
	public static void dispatchPending(Context context) {
		int i = pendingQueue.size();
		new StringBuilder(strings[21]).append(i).toString();
		Logger.debug();
		ArrayList waitingTasks = new ArrayList();

		while (true) {
			DownloadTask task = (DownloadTask) pendingQueue.poll();
			if (null == task)
				break;
			if (task.readyToDispatch) {
				new StringBuilder(strings[20])
						.append(task.messageId).toString();
				Logger.debug();
				ServiceInterface.dispatchTask(context, task);
			} else {
				Logger.verbose();
				waitingTasks.add(task);
			}
		}
		Iterator iterator = waitingTasks.iterator();
		while (iterator.hasNext()) {
			DownloadTask task = (DownloadTask) iterator.next();
			pendingQueue.offer(task);
		}
	}

	NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews remoteViews;
	private Integer textViewId;
	private Integer progressBarId;
	private Integer iconViewId;
	private Integer progressTextId;
	private Integer layoutId;

	/**
	 * Creates one Notification per service instance on the first call and reuses it afterwards
	 * under the given id. percent is step over maxStep scaled to 100: step 512 of maxStep 2048
	 * gives 25. With the custom layout the title and icon are set once, and the progress text and
	 * bar on every call.
	 */
	final void updateProgressNotification(DownloadTask task, int progressId,
			long step, long maxStep) {
		if (this.notification == null) {
			this.notification = new Notification();
			this.notification.icon = android.R.drawable.stat_sys_download;
			this.notification.when = System.currentTimeMillis();
			// Flag 2 is FLAG_ONGOING_EVENT, so the progress entry cannot be swiped away; defaults
			// 4 is DEFAULT_LIGHTS.
			this.notification.flags = 2;
			this.notification.defaults = 4;

			Intent intent = new Intent();
			// 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, so a pending intent with the same
			// request code has its extras replaced.
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), progressId, intent,
					134217728);

			this.notification.contentIntent = contentIntent;
		}
		String contentTitle = task.title;
		String contentText = strings[0];
		int percent = (int) (100.0F * ((float) step / (float) maxStep));
		// The percentage is appended only when a total is known; onHandleIntent's first call
		// passes 0 and 0, where the float 0/0 is NaN and casts to a percent of 0.
		if (maxStep > 0L)
			contentText = contentText + percent + "";
		// layoutId can be null when the onCreate lookup had no entry for its key, which falls
		// through to the standard latest-event text.
		if ((this.layoutId != null) && (this.layoutId.intValue() > 0)) {
			if (this.remoteViews == null) {
				this.remoteViews = new RemoteViews(getPackageName(),
						this.layoutId.intValue());
				this.remoteViews.setTextViewText(this.textViewId, contentTitle);
				this.remoteViews.setImageViewResource(this.iconViewId,
						ResourceIds.notificationIcon);
			}
			this.remoteViews.setTextViewText(this.progressTextId, percent
					+ "");
			this.remoteViews.setProgressBar(this.progressBarId, 100, percent,
					false);
			this.notification.contentView = this.remoteViews;
		} else {
			Intent contentIntent = new Intent();
			PendingIntent contextIntent = PendingIntent.getActivity(
					getApplicationContext(), progressId, contentIntent,
					134217728);

			this.notification.setLatestEventInfo(this, contentTitle,
					contentText, contextIntent);
		}
		this.notificationManager.notify(progressId, notification);
	}

	/**
	 * For an APK with notificationEnable false, the tap target is PushReceiver with the task as
	 * extra and a fixed action, and resultText is picked by success; otherwise DownloadUtils
	 * builds the intent. The id comes from getNotificationId with 0, where the progress
	 * notification uses 1.
	 */
	final void showTaskNotification(DownloadTask task,
			boolean notificationEnable) {
		boolean isSuccess = task.isSucceeded();
		boolean isDeveloperMode = false;
		Intent contentIntent = null;
		if ((task.isApk()) && (!notificationEnable)) {
			isDeveloperMode = true;
			contentIntent = new Intent();
			contentIntent.putExtra(strings[2], task);
			contentIntent.setClass(getApplicationContext(), PushReceiver.class);
			contentIntent.setAction(strings[19]);
			if (task.isSucceeded())
				task.resultText = strings[18];
			else
				task.resultText = strings[17];
		} else {
			contentIntent = DownloadUtils.buildContentIntent(getApplicationContext(), task,
					false);
			isDeveloperMode = false;
		}
		int progressId = PushHelper.getNotificationId(task, 0);
		Notification notification = PushHelper.buildNotification(getApplicationContext(),
				progressId, contentIntent, task, isSuccess, isDeveloperMode);
		if (null != notification) {
			this.notificationManager.notify(progressId, notification);
		} else {
			Logger.warn();
		}
	}

	// Shows the notification for a finished download; some results allow a retry on tap.
	static void showResultNotification(DownloadService service, int notificationId,
			DownloadTask task, int result) {
		// Flags 4 is FLAG_INSISTENT, used for results 2 and 3; result 1 switches to 2,
		// FLAG_ONGOING_EVENT. Result 0, silent tasks and any other result show nothing.
		int flags = 4;
		if (result != 0 && !task.isSilentDownload()) {
			String contentText;
			if (2 == result) {
				contentText = strings[5];
			} else if (3 == result) {
				contentText = strings[3];
			} else {
				if (1 != result) {
					return;
				}
				contentText = strings[4];
				flags = 2;
			}
			String contentTitle = task.title;
			Intent intent = new Intent();
			// Only retryable results get a tap target: the intent restarts this service with the
			// task, retryState reset to -1, so onHandleIntent runs it again; otherwise the intent
			// has no target.
			if (DownloadWorker.isRetryable(result)) {
				intent.setClass(service.getApplicationContext(), DownloadService.class);
				task.retryState = -1;
				intent.putExtra(strings[2], task);
			}
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.when = System.currentTimeMillis();
			notification.flags = flags;
			PendingIntent pendingIntent = PendingIntent.getService(service,
					notificationId, intent, 134217728);
			notification.setLatestEventInfo(service.getApplicationContext(),
					contentTitle, contentText, pendingIntent);
			service.notificationManager.notify(notificationId, notification);
		}
	}

	/**
	 * Silent tasks go to DownloadUtils.handleSilentTask. An APK with a file path is recorded with
	 * the package name read from the archive, falling back to the task's own packageName when the
	 * archive gives none, then notified or installed as its flags say. Attachments only get a
	 * notification; anything else is just logged.
	 */
	static void handleDownloadFinished(DownloadService service, DownloadTask task) {
		if (task.isSilentDownload()) {
			DownloadUtils.handleSilentTask(service.getApplicationContext(), task);
		} else {
			String filePath = task.getFilePath();
			if (task.isApk() && !TextUtils.isEmpty(filePath)) {
				ApkDownloadTask apkTask = (ApkDownloadTask) task;
				String label = apkTask.hasCustomName ? apkTask.customName : strings[6];
				PackageInfo info = null;
				try {
					// A parse exception is logged and leaves info null, which yields an empty
					// package name below.
					info = service.getPackageManager().getPackageArchiveInfo(filePath, 16384);
				} catch (Exception e) {
					Logger.logException();
				}
				String packageName;
				if (info != null) {
					packageName = info.packageName;
				} else {
					packageName = "";
				}
				DownloadRecorder.record(service, task,
						TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(apkTask.packageName)
								? apkTask.packageName : packageName, label);
				// When the target package and version are already present, passing true makes
				// showTaskNotification use the DownloadUtils intent instead of the PushReceiver
				// one.
				if (InstallChecker.isInstalled(apkTask.targetPackage, apkTask.targetVersion,
						service.getApplicationContext())) {
					service.showTaskNotification(task, true);
				} else {
					if (apkTask.notifyOnFinish) {
						service.showTaskNotification(task, false);
					}
					if (apkTask.autoInstall) {
						DownloadUtils.installApk(service.getApplicationContext(), filePath);
					}
					if (!apkTask.notifyOnFinish && !apkTask.autoInstall) {
						Logger.debug();
					}
				}
			} else if (task.isAttachment() && !TextUtils.isEmpty(filePath)) {
				service.showTaskNotification(task, false);
			} else {
				new StringBuilder(strings[7]).append(filePath).toString();
				Logger.debug();
			}
		}
	}

	/**
	 * Counts ready and waiting tasks alike; ConcurrentLinkedQueue.size walks the whole queue.
	 */
	public static boolean hasPendingDownloads() {
		return pendingQueue.size() > 0;
	}

	public void onCreate() {
		Logger.debug();
		super.onCreate();
		this.messageHandler = new NotificationHelper(this,
				getApplicationContext());
		this.notificationManager = (NotificationManager) getSystemService(strings[15]);
		if (sharedBundle == null) {
			sharedBundle = new Bundle();
		}
		try {
			// The lookup runs only while layoutId is still 0; a failure leaves the ids at 0 or
			// null, and updateProgressNotification then uses the standard notification text.
			if (this.layoutId.intValue() == 0) {
				HashMap<String, Integer> layoutIdMap = PushHelper.getResourceIds(
						strings[13],
						new String[] { strings[9] });
				if (layoutIdMap.size() > 0)
					this.layoutId = (Integer) layoutIdMap.get(strings[9]);
				HashMap<String, Integer> viewIdMap = PushHelper
						.getResourceIds(strings[10], new String[] {
								strings[14], strings[16],
								strings[11], strings[12] });
				if (viewIdMap.size() > 0) {
					this.textViewId = (Integer) viewIdMap.get(strings[14]);
					this.progressBarId = (Integer) viewIdMap.get(strings[16]);
					this.iconViewId = (Integer) viewIdMap.get(strings[11]);
					this.progressTextId = (Integer) viewIdMap.get(strings[12]);
				}
			}
		} catch (Exception e) {
			Logger.logException();
		}
	}

	public void onDestroy() {
		Logger.debug();

		super.onDestroy();
	}

	protected void onHandleIntent(Intent intent) {
		Logger.debug();
		this.currentTask = ((DownloadTask) intent
				.getSerializableExtra(strings[2]));
		if (this.currentTask == null) {
			Logger.error();
			return;
		}
		// Without the expected storage state the message handler gets what 0 and the task is
		// dropped before being queued.
		if (!Environment.getExternalStorageState().equals(strings[1])) {
			Logger.error();
			this.messageHandler.sendEmptyMessage(0);
			return;
		}
		// skipDownload tasks return before being reported or queued.
		if (this.currentTask.skipDownload) {
			Logger.debug();
			return;
		}
		if (this.currentTask.reportNeeded)
			ServiceInterface.reportAction(this.currentTask.messageId, 1012, this);
		// contains relies on DownloadTask.equals, so a redelivered task is not queued twice.
		if (!pendingQueue.contains(this.currentTask))
			pendingQueue.offer(this.currentTask);
		int progressId = PushHelper.getNotificationId(this.currentTask, 1);

		DownloadTask task = this.currentTask;
		// isDominate stays true for silent tasks; for others it is true only when the APK target
		// is already installed or the task is an attachment. Example: a visible APK not yet
		// installed gets a progress notification and false.
		boolean isDominate = true;
		if (!task.isSilentDownload()) {
			isDominate = false;
			boolean isFileExist = false;
			if (task.isApk()) {
				ApkDownloadTask apkTask = (ApkDownloadTask) task;
				isFileExist = InstallChecker.isInstalled(apkTask.targetPackage,
						apkTask.targetVersion, this);
				if (!isFileExist) {
					updateProgressNotification(task, progressId, 0L, 0L);
				}
			}
			isDominate = (isFileExist) || (task.isAttachment());
		}
		// Priority 1 is Thread.MIN_PRIORITY; it applies to the IntentService worker thread, which
		// later intents reuse.
		Thread.currentThread().setPriority(1);
		// The worker is not stored; it receives this service, the task, the shared Bundle, a
		// callback holding isDominate and the progress id, and 3000 as its last argument.
		new DownloadWorker(this,
				this.currentTask, sharedBundle, new DownloadCallback(this,
						isDominate, progressId), 3000);
	}
}
