/*
 * Drives the app update flow from the static Variable fields that the version check fills in.
 * dialogUpdatePopUp picks the forced or the ordinary dialog, and confirming either one starts
 * UpdateService with the download URL. Variable.ISUPDATEFLAG acts as a gate: opening a dialog
 * clears it, cancel and failure paths set it back to true, and while it is false a "please wait"
 * toast appears instead. Separately, showDownloadDialog downloads the file on a worker thread,
 * which posts progress and completion to mHandler; on completion installApk opens the system
 * installer.
 */
package com.zallatia.userapp.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.dialog.CustomDialogUpdate;
import com.zallatia.userapp.dialog.CustomDialogUpdatePt;
import com.zallatia.userapp.utils.ClientUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * 版本检测更新
 * 
 * 
 */
public class UpdateCode extends BaseActivity
{
	HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	private MyApplication mContext;
	/* 更新进度条 */
	private ProgressBar mProgress;

	private Dialog dialog;

	private TextView textView_title;
	private TextView update;
	private TextView update_text;
	private double name;
	private int code;
	/**
	 * This is the context used by the POPOU_DIALOG case of the handler.
	 */
	public static Context context;
	private TextView positiveButton;
	private static Dialog dlg;

	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int POPOU_DIALOG = 3;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * the UI updates run there and not on the download thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 正在下载
			case DOWNLOAD:
				// 设置进度条位置
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk(mContext);
				break;
			case POPOU_DIALOG:

				dialogUpdatePopUp(context);
				break;
			default:
				break;
			}
		}
	};

	public UpdateCode(MyApplication mContext)
	{
		this.mContext = mContext;
	}

	/**
	 * In forced mode the cancel button is hidden, and its listener would end the whole process;
	 * otherwise cancel only dismisses the dialog and sets cancelUpdate, which stops the download
	 * loop.
	 */
	public void showDownloadDialog(Context mcontext, boolean flag)
	{
		dialog = new Dialog(mcontext, R.style.Translucent_NoTitle);
		dialog.setCancelable(false);
		View v = LayoutInflater.from(mcontext).inflate(
				R.layout.softupdate_progress,
				null);
		textView_title = (TextView) v
				.findViewById(R.id.progressCount_title);
		positiveButton = (TextView) v.findViewById(R.id.positiveButton);
		textView_title.setText(R.string.update_version);
		positiveButton.setText(ClientUtils.getResouceStr(mContext,
				R.string.cancel));
		mProgress = (ProgressBar) v
				.findViewById(R.id.update_progress);

		dialog.setContentView(v);
		if ("1".equals(Variable.ISFORCEDTOUPLOAD))
		{
			positiveButton.setVisibility(View.INVISIBLE);
			positiveButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					cancelUpdate = true;
					android.os.Process.killProcess(android.os.Process
							.myPid());
					System.exit(0);

				}
			});
		}
		else
		{
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					cancelUpdate = true;
				}
			});
		}

		dialog.show();
		// 下载文件

		if (ClientUtils.isEmpty(Variable.NEWVERSIONURL))
		{
			ClientUtils.showToast(mContext, "当前下载地址不正确！");
		}
		else
		{
			downloadApk();
		}

	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk()
	{
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	/**
	 * 下载文件的线程
	 * 
	 * 
	 */
	private class downloadApkThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
				{
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// If external storage is not mounted, nothing is downloaded, but the dialog is
					// still dismissed after the try block.
					mSavePath = sdpath + "download";
					URL url = new URL(Variable.NEWVERSIONURL);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists())
					{
						// mkdir creates only the last directory level, which is enough here
						// because the parent is the storage root.
						file.mkdir();
					}
					// A fixed file name is used, so each download overwrites the previous one, and
					// installApk looks for this same name.
					File apkFile = new File(mSavePath, "crbtStar.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do
					{
						// Progress is a whole percentage: with length 5000, the first 1024 bytes
						// give 1024/5000*100 = 20.48, truncated to 20.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A read result of 0 or less ends the download and posts DOWNLOAD_FINISH;
						// leaving the loop through cancelUpdate posts no finish message, so
						// nothing is installed.
						if (numread <= 0)
						{
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					}
					while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// 取消下载对话框显示
			dialog.dismiss();
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk(Context context)
	{
		// The path must match the one the download thread wrote; if the file is missing, this
		// returns without any message.
		File apkfile = new File(mSavePath, "crbtStar.apk");
		if (!apkfile.exists())
		{
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the context passed in here can be the application context,
		// which cannot start an activity without it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * Shows a single confirm button. With no network or an empty URL, it sets ISUPDATEFLAG back to
	 * true so the dialog can be shown again; otherwise UpdateService gets the app name and URL,
	 * and the flag stays false while that runs.
	 */
	private void dialogForceUpdate(Context context)
	{
		try
		{
			CustomDialogUpdate.Builder builder = new CustomDialogUpdate.Builder(
					context);
			builder.setMessage(Variable.VERSIONINFO);
			builder.setTitle(R.string.the_new_version_is_detected);
			builder.setPositiveButton(R.string.determine,
					new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog,
								final int which)
						{
							dialog.dismiss();
							if (!ClientUtils.isNetworkAvailable(mContext))
							{
								Variable.ISUPDATEFLAG = true;
								ClientUtils.showToast(mContext, "网络异常，请重试！");
							}
							else
							{
								if (!ClientUtils.isEmpty(Variable.NEWVERSIONURL))
								{
									Intent intent = new Intent(mContext,
											UpdateService.class);
									intent.putExtra(
											"Key_App_Name",
											"007EbicycleGuarder");
									intent.putExtra("Key_Down_Url",
											Variable.NEWVERSIONURL);
									mContext.startService(intent);

								}
								else
								{
									Variable.ISUPDATEFLAG = true;
								}
							}
						}
					});
			builder.create().show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The button labelled cancel is registered as the positive button and only re-opens the gate;
	 * the one labelled determine is the negative button and starts the download service.
	 */
	private void dialogOrdinaryUpdate(Context context)
	{
		try
		{
			CustomDialogUpdatePt.Builder builder = new CustomDialogUpdatePt.Builder(
					context);
			builder.setMessage("",
					Variable.VERSIONINFO);
			builder.setTitle(R.string.the_new_version_is_detected);
			builder.setPositiveButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog,
								final int which)
						{
							dialog.dismiss();
							Variable.ISUPDATEFLAG = true;

						}
					});
			builder.setNegativeButton(R.string.determine,
					new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog,
								final int which)
						{
							dialog.dismiss();
							if (!ClientUtils.isNetworkAvailable(mContext))
							{
								Variable.ISUPDATEFLAG = true;
								ClientUtils.showToast(mContext, "网络异常，请重试！");
							}
							else
							{
								if (ClientUtils.isEmpty(Variable.NEWVERSIONURL))
								{
									Variable.ISUPDATEFLAG = true;
									ClientUtils.showToast(mContext,
											"当前下载地址不正确！");
								}
								else
								{
									Intent intent = new Intent(mContext,
											UpdateService.class);
									intent.putExtra(
											"Key_App_Name",
											"007EbicycleGuarder");
									intent.putExtra("Key_Down_Url",
											Variable.NEWVERSIONURL);
									mContext.startService(intent);

								}
							}
						}
					});
			builder.create().show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 版本更新
	public void dialogUpdatePopUp(Context context)
	{
		try
		{
			// Clearing the flag before the dialog opens means a second tap, before any cancel or
			// failure resets it, gets the "please wait" toast instead.
			if (Variable.ISUPDATEFLAG)
			{
				Variable.ISUPDATEFLAG = false;
				if ("1".equals(Variable.ISFORCEDTOUPLOAD))
				{// 1强制更新
					dialogForceUpdate(context);
				}
				else
				{
					dialogOrdinaryUpdate(context);
				}
			}
			else
			{
				ClientUtils.showToast(mContext, "正在下载请稍候！");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 版本更新
	public void dialogUpdatePopUpQZ(Context context)
	{
		try
		{
			if (Variable.ISUPDATEFLAG)
			{
				if ("1".equals(Variable.ISFORCEDTOUPLOAD))
				{// 1强制更新
					Variable.ISUPDATEFLAG = false;
					dialogForceUpdate(context);
				}
			}
			else
			{
				ClientUtils.showToast(mContext, "正在下载请稍候！");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * These BaseActivity hooks are empty, because this class builds its dialogs on demand.
	 */
	@Override
	protected void initViews()
	{

	}

	@Override
	protected void setListener()
	{

	}

	@Override
	protected void initData()
	{

	}
}
