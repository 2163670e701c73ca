/*
 * Checks a server for a newer version once per singleton lifetime, then either downloads the APK
 * itself or sends the user to the app store, and shows an update dialog. getVersionInfo starts the
 * request. When the server's VersionCode is newer, dealWithData picks a path by DownWay:
 * downApkByNet checks the NetWork rule and calls downApkFile, or the dialog is shown directly.
 * Shared fields carry state between these steps: isApkDowning blocks a second download, isHttpUrl
 * and downFilePath hold the install-check result, and isApkDownByBtn makes the dialog button start
 * the download. UpWay keeps the last server value for dismissDialog.
 */
package com.daltavex.allfree.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.canyinghao.canokhttp.CanOkHttp;
import com.canyinghao.canokhttp.callback.CanSimpleCallBack;
import com.canyinghao.canokhttp.queue.DownloadManager;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.api.Api;
import com.daltavex.allfree.ext.utils.Utils;
import com.daltavex.allfree.model.ResultBean;
import com.daltavex.allfree.model.UpdateVersionBean;
import com.daltavex.allfree.ui.mine.MyFeedbackActivity;
import com.daltavex.allfree.view.dialog.UpdateDialog;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 版本更新管理类
 */

public class UpdateVersionManager {

	/**
	 * Local path of the checked APK, set only when isApkCanInstall returns non-zero; the positive
	 * button builds the install intent from it.
	 */
	private String   downFilePath;
	/**
	 * Cleared in both onFailure and onFileSuccess, so a later downApkFile call can start again.
	 */
	private boolean  isApkDowning;
	/**
	 * Set when the network rule did not match, so no file exists yet and the positive button must
	 * enqueue the download.
	 */
	private boolean  isApkDownByBtn;
	/**
	 * True when isApkCanInstall returned 1; the positive button then opens the store page instead
	 * of the local file.
	 */
	private boolean  isHttpUrl;
	private UpdateDialog updateDialog;

	/**
	 * Once set, every later getVersionInfo call returns at once for the life of the singleton.
	 */
	private boolean  isUsed;
	/**
	 * UpWay，更新方式：0：提示框中显示“忽略本次”；1：显示“意见建议”和关闭按钮；2、3：显示“意见建议”；4及以上：点击“立即更新”后不关闭提示框。
	 * dismissDialog() 只关闭 UpWay 不大于 2 的提示框。

	 DownWay，0：通过APP下载文件；1：通过应用市场下载。

	 NetWork，0：不限；1：wifi；2：2/3/4G
	 */
	private int UpWay;

	/**
	 * Channel keys mapped to store package names, filled on first getInstance.
	 */
	private static Map<String, String> mChannels = new HashMap<>();

	private static UpdateVersionManager instance;
	private UpdateVersionManager() {

	}
	/**
	 * Lazy singleton; addChannles runs only when the instance is first created.
	 */
	public static UpdateVersionManager getInstance() {
		if(instance == null) {
			instance = new UpdateVersionManager();
			addChannles();
		}

		return instance;
	}

	/**
	 * Public and static, so it can be called again; put replaces equal keys, so repeating it
	 * leaves the map unchanged.
	 */
	public static void addChannles() {
		mChannels.put("qihoo", "com.qihoo.appstore");
		mChannels.put("tencent", "com.tencent.android.qqdownloader");
		mChannels.put("baidu", "com.baidu.appsearch");
		mChannels.put("wandoujia", "com.wandoujia.phoenix2");
		mChannels.put("xiaomi", "com.xiaomi.market");
		mChannels.put("huawei", "com.huawei.appmarket");
		mChannels.put("lenovo", "com.lenovo.leos.appstore");
		mChannels.put("oppo", "com.oppo.market");
		mChannels.put("meizu", "com.meizu.mstore");
		mChannels.put("pp", "com.pp.assistant");
		mChannels.put("anzhi", "com.hiapk.marketpho");
		mChannels.put("smartisan", "com.smartisanos.appstore");
		mChannels.put("coolapk", "com.coolapk.market");
	}

	public void getVersionInfo(final Activity context) {
		if (isUsed) {
			return;
		}

		// The flags are reset before each request so a new check starts clean; the query sends
		// version name, version code, app key and channel, with cache type 0 and the activity as
		// tag.
		isHttpUrl = false;
		isApkDownByBtn = false;
		isApkDowning = false;
		CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("GetIsUpgrade")).add("Versions", Utils.getVersion()).add("VersionCode", String.valueOf(Utils.getVersionCode()))
				.add("AppKey", "YOUR_APP_KEY")
				.add("UpChannels", Utils.getUmengChannel())
				.setCacheType(0).setTag(context).get().setCallBack(new CanSimpleCallBack() {

			@Override
			public void onResponse(Object json) {
				// Marked used even if parsing fails or no update applies, so the check is not
				// repeated.
				isUsed = true;

				ResultBean result = Utils.getResultBean(json);

				try {
					// Only the first parsed entry is used; a null or empty list ends here with no
					// dialog, and any exception is printed and swallowed.
					List<UpdateVersionBean>updateVersionBeanList = JSON.parseArray(result.getData(), UpdateVersionBean.class);
					if (updateVersionBeanList == null || updateVersionBeanList.size() < 1) {
						return;
					}

					final UpdateVersionBean updateVersionBean = updateVersionBeanList.get(0);
					if (updateVersionBean == null) {
						return;
					}

					// Stored before the version comparison, so dismissDialog follows the latest
					// answer even when no update applies.
					UpWay = updateVersionBean.UpWay;

					// 服务端版本较新时处理更新
					if (Utils.getVersionCode() < updateVersionBean.VersionCode) {
						// Example: local code 5 with server code 6 reaches here; equal codes 6 and
						// 6 do not.
						KLog.e( "UpWay" + UpWay);

						dealWithData(context, updateVersionBean);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int errorType, int errorCode, String msg) {
				// errorType 2 leaves isUsed false so a later call retries; any other failure type
				// stops further checks.
				if (errorType != 2) {
					isUsed = true;
				}
			}
		});

	}

	/**
	 * DownWay values other than 0 or 1 do nothing.
	 */
	private void dealWithData(Activity activity, UpdateVersionBean markBean) {
		if (0 == markBean.DownWay) {
			downApkByNet(activity, markBean);
		} else if (1 == markBean.DownWay) { // 通过应用市场更新

			showUpdateDialog(activity, markBean);
		}
	}

	// 通过NetWork进行判断，NetWork，0：不限；1：wifi；2：2/3/4G
	private void downApkByNet(Activity activity, UpdateVersionBean markBean) {
		// 不限制网络环境，直接下载
		if (0 == markBean.NetWork) {
			downApkFile(activity, markBean);
		} else { // 限制网络环境
			// 获取当前网络类型，不符合时由用户选择是否下载
			int currentNetInt = Utils.getNetType();
			// A net type of exactly 1 satisfies NetWork 1, and any type above 1 satisfies NetWork
			// 2. Example: NetWork 2 with type 3 downloads at once; NetWork 1 with type 2 falls to
			// the dialog.
			if (1 == markBean.NetWork && 1 == currentNetInt) { // 限制 wifi
				// 下载
				downApkFile(activity, markBean);
			} else if (2 == markBean.NetWork && currentNetInt > 1) { // 限制
				// 2/3/4G 网络
				downApkFile(activity, markBean);
			} else { // 出现dialog，由用户点击按钮下载
				// Nothing is downloaded here; the flag makes the positive button enqueue the
				// download when tapped.
				isApkDownByBtn = true;
				showUpdateDialog(activity, markBean);
			}
		}
	}

	/**
	 * The field is nulled only after a visible dialog closes, letting showUpdateDialog build a
	 * fresh one.
	 */
	private void dismissUpdateDialog() {
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
			updateDialog = null;
		}
	}

	/**
	 * A new dialog is built only when none is showing, attached to the live top activity if there
	 * is one, else to the caller.
	 */
	private void showUpdateDialog(final Activity context, final UpdateVersionBean updateVersionBean) {
		if (context == null || context.isFinishing()) {
			return;
		}

		String message = updateVersionBean.UpNotes;
		if (TextUtils.isEmpty(message)) {
			message = context.getString(R.string.msg_update_desc);
		}
		CharSequence text = message;

		if (updateDialog == null || !updateDialog.isShowing()) {
			Activity topActivity = App.INSTANCE.getAppCallBack().getTopActivity();
			Activity dialogActivity = context;
			if (topActivity != null && !topActivity.isFinishing())
				dialogActivity = topActivity;

			updateDialog = new UpdateDialog(dialogActivity);
			updateDialog.setVersion(updateVersionBean.versions, Utils.getVersion());
			try {
				// UpNotes may hold HTML; if fromHtml throws, the plain string is shown.
				text = Html.fromHtml(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateDialog.setMessage(text);
			updateDialog.setPositiveButton(R.string.update_immediately, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// UpWay 4 or higher keeps the dialog open after the tap.
					if (updateVersionBean.UpWay < 4) {
						dismissUpdateDialog();
					}
					// DownWay, 0：通过网络地址下载； 1：通过应用市场下载
					if (1 == updateVersionBean.DownWay) {
						openInstallUpdate(context);
					} else { // 通过URL进行下载

						// The store is opened instead of the local file when the install check
						// returned 1.
						if (isHttpUrl) {
							openInstallUpdate(context);
						} else {
							// 如果已经下载，按钮提示打开安装更新;如果没有下载，则提示下载新版本
							if (isApkDownByBtn) {
								// 由用户选择是否需要进行下载
								String path = Utils.getDownLoadDir();
								// Enqueued with no callback, so this path neither sets
								// downFilePath nor shows the dialog again.
								DownloadManager.Request request = new DownloadManager.Request(updateVersionBean.ApkPathNew, path);
								App.INSTANCE.getDownloadManager().enqueue(request, null);
							} else {
								try {
									// Opens the downloaded APK with the package installer using a
									// URI from Utils.getFileUri and read/write grants; any failure
									// falls back to the store page.
									Intent i = new Intent();
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
									i.setAction(Intent.ACTION_VIEW);
									i.setDataAndType(Utils.getFileUri(new File(downFilePath)), "application/vnd.android.package-archive");
									App.INSTANCE.getApplicationContext().startActivity(i);
								} catch (Throwable e) {
									e.printStackTrace();
									openInstallUpdate(context);
								}
							}
						}
					}
				}
			});

			// 判断显示何按钮
			if (updateVersionBean.UpWay >= 1) {
				// UpWay 1 to 3 make the negative button a feedback link, and only UpWay 1 also
				// shows the close image; UpWay 0 gets the ignore button.
				updateDialog.setNegativeButtonText(R.string.update_feedback_advice);

				// 判断是否显示取消按钮
				if (updateVersionBean.UpWay == 1) {
					updateDialog.setImageCancelVisibility(true);

					updateDialog.setImageCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissUpdateDialog();
						}
					});
				}
			} else { // 忽略本次
				updateDialog.setNegativeButtonText(R.string.update_ignore);
			}

			updateDialog.setNegativeButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (updateVersionBean.UpWay >= 1) {
						// Passes DownWay to the feedback screen as intent_goto; the dialog stays
						// open.
						context.startActivity(new Intent(context, MyFeedbackActivity.class).putExtra("intent_goto", updateVersionBean.DownWay));
					} else { // 忽略本次
						dismissUpdateDialog();
					}
				}
			});
		}
		// A dialog that is already visible is neither rebuilt nor shown again.
		if (updateDialog != null && !updateDialog.isShowing()) {
			updateDialog.showManager();
		}
	}

	public static void openInstallUpdate(Context context) {
		try {
			// Opens this app's own package details through the market scheme; a missing handler is
			// caught and only printed.
			final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void downApkFile(final Activity activity, final UpdateVersionBean updateVersionBean) {

		if (isApkDowning) {
			return;
		}

		final String url = updateVersionBean.ApkPathNew;
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// The key is the download URL and the value the saved local path, so the same URL reuses
		// the file. State 0 shows nothing; any other state shows the dialog with no new download.
		String apkPath = PreferenceUtil.getString(url, "", activity.getApplicationContext());
		if (new File(apkPath).exists()) {
			int state = Utils.isApkCanInstall(activity, apkPath);

			if (state != 0) {
				isHttpUrl = state == 1;
				downFilePath = apkPath;

				showUpdateDialog(activity, updateVersionBean);
			}
			return;
		}

		// Example: a URL ending in app-v2.apk gives app-v2.apk; one ending in download?id=7 with
		// VersionCode 12 gives 12.apk.
		String[] split = url.split("/");
		final String defaultFileName = updateVersionBean.VersionCode + ".apk";
		final String fileName;
		if (split.length > 0) {
			String apkFile = split[split.length - 1];
			if (TextUtils.isEmpty(apkFile) || !apkFile.endsWith(".apk")) {
				fileName = defaultFileName;
			} else {
				fileName = apkFile;
			}
		} else {
			fileName = defaultFileName;
		}

		isApkDowning = true;
		CanOkHttp.getInstance().setTag(activity).startDownload(url, new CanSimpleCallBack() {
			@Override
			public void onFailure(int errorType, int errorCode, String msg) {
				isApkDowning = false;
			}

			@Override
			public void onFileSuccess(int code, String name, String filePath) {
				isApkDowning = false;
				File file = new File(filePath);

				// The state is taken before chmod 644, which makes a file under /data/data
				// readable by other users; if chmod cannot start, state 2 becomes 1, so the button
				// opens the store.
				int state = Utils.isApkCanInstall(activity, filePath);

				if (filePath.startsWith("/data/data")) {
					try {
						String s[] = { "chmod", "644", filePath };
						ProcessBuilder p = new ProcessBuilder(s);
						p.start();
					} catch (IOException e) {
						e.printStackTrace();

						if (state == 2) {
							state = 1;
						}
					}
				}

				// Only an existing file with non-zero state is saved under the URL and shown;
				// otherwise the download ends silently.
				if (file.exists() && state != 0) {
					isHttpUrl = state == 1;
					downFilePath = filePath;

					PreferenceUtil.putString(url, filePath, activity.getApplicationContext());

					showUpdateDialog(activity, updateVersionBean);
				}
			}

			@Override
			public void onProgress(long currentLength, long length, boolean finish) {

			}
		}, fileName);
	}

	/**
	 * UpWay starts at 0, so before any response this closes any open dialog.
	 */
	public void dismissDialog() {
		if (UpWay <= 2) {
			dismissUpdateDialog();
		}
	}
}
