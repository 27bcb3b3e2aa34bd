/*
 * UI helpers that read the screen width and convert dp to pixels from the display metrics, and
 * that open another installed app or offer the APK bundled in assets. The install path copies the
 * asset to the external cache and hands the file to the system installer through an ACTION_VIEW
 * intent.
 */
package com.vallanor.impay.laterpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.vallanor.impay.ui.lfb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MyUtils {

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int Dp2Px(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Starts className of packageName when that app is installed; else offers to install apkName
	 * from the assets.
	 */
	public static void openApk(final Context context, String packageName, String className, final String apkName) {
		try {
			// Throws NameNotFoundException when the package is absent, which leads to the install
			// dialog.
			context.getPackageManager().getPackageInfo(packageName, 0);
			Intent it = new Intent();
			it.setComponent(new ComponentName(packageName, className));
			// Needed because context may not be an Activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (PackageManager.NameNotFoundException e) {
			new AlertDialog.Builder(context).setTitle(R.string.hint_info).setMessage("尚未安装该应用，是否现在安装？")
					.setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							installFromAssets(context, apkName);
						}
					}).show();
		}
	}

	private static void installFromAssets(Context context, String apkName) {
		try {
			InputStream in = context.getAssets().open(apkName);
			// An installer needs a file URI and assets have none, so the APK is copied out first;
			// the file keeps apkName and is overwritten on each install.
			File apk = new File(context.getExternalCacheDir(), apkName);
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			// no such asset, or no installer to take it
			Toast.makeText(context, "无法安装" + apkName, Toast.LENGTH_SHORT).show();
		}
	}
}
