/*
 * Turns a reminder broadcast into a notification for one TV listing. onReceive reads the alarm
 * Bundle. When both an image directory and name are present, it fetches the picture with Glide
 * under goAsync before handing it to showAlarmNotification; otherwise it posts at once without a
 * picture. showAlarmNotification builds the notification and reads the stored reminder through
 * ReminderDao. It then sets the tap target to a back stack of the main, channel listings and guide
 * screens. Every broadcast ends by asking ReminderScheduler to clean old reminders.
 */
package com.norritia.ukservices;

import com.norritia.uktvlistings.R;

import app.config.ApiEndpoints;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.db.ReminderDao;

import app.model.DailyForecast;
import app.model.ExtendedForecast;

import app.reminders.ReminderScheduler;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norritia.uktvlistings.UKChannelListingsActivity;
import com.norritia.uktvlistings.UKGuideActivity;
import com.norritia.uktvlistings.UKMainActivity;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
	private int getNotificationIcon() {
		return R.drawable.notify_uktv_white;  // 白色通知小图标
	}

	/**
	 * 显示闹钟通知
	 * @param context 上下文
	 * @param bObject 包含闹钟信息的Bundle
	 * @param bmp 通知图片Bitmap，可为null
	 */
	private void showAlarmNotification(Context context, Bundle bObject,
                                     Bitmap bmp) {
		// 从Bundle获取通知相关数据
		String channelId = bObject.getString("ALARM_CHANNEL_ID", "");  // 频道ID
		long programId = bObject.getLong("ALARM_PROGRAM_AUTO_ID", 0);   // 节目自动ID
		String title = bObject.getString("ALARM_TITLE", "");           // 通知标题
		String description = bObject.getString("ALARM_DES", "");             // 通知描述
		String bigText = bObject.getString("ALARM_BIG_TEXT", "");      // 大文本内容
		
		// Long.hashCode folds the high and low 32 bits together with XOR, so programId 42 gives id
		// 42. The same id serves as the notification id and the PendingIntent request code, so a
		// second alarm for one program replaces the earlier notification and its intent extras
		// instead of adding another.
		int id = Long.valueOf(programId).hashCode();  // 通知ID
		
		String  sSeriesId = bObject.getString("GUIDE_SERIES_ID");      // 系列ID
		String  sprogramId = bObject.getString("GUIDE_PROGRAM_ID");    // 节目ID
		long guideRequestStartTime = bObject.getLong("GUIDE_REQUEST_START_TIME");  // 请求开始时间

		// 显示Toast提示通知内容
		Toast.makeText(context, title+" "+description
				,Toast.LENGTH_LONG).show();

		// hasImage records whether the caller supplied a picture. The bundled icon decoded below
		// only fills the large-icon slot and never gets the big-picture style.
		boolean hasImage = true;
		if(null == bmp)
		{
			hasImage = false;
			// 从资源加载通知图标
			bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_notification);
		}

		// 获取强调色用于通知
		int color = ContextCompat.getColor(context, R.color.accent_uktv);
		
		// 获取共享偏好设置
		SharedPreferences sharedPref = context.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);

		// 构建通知
		NotificationCompat.Builder builder;
		builder =
				new NotificationCompat.Builder(context, "CHANNEL_DEFAULT")
						.setContentTitle(title)         // 设置内容标题
						.setContentText(description)        // 设置内容文本
						.setSmallIcon(getNotificationIcon())  // 设置小图标
						.setLargeIcon(bmp)          // 设置大图标
						.setAutoCancel(true)         // 点击后自动取消
						.setColor(color);       // 设置颜色

		// 设置大图样式（有图片时）
		if(hasImage) {
			// bigLargeIcon(null) hides the large icon while the notification is expanded, so the
			// same bitmap is not shown both as a thumbnail and as the big picture.
			NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
					.bigPicture(bmp)        // 设置大图
					.setSummaryText(description)      // 设置摘要文本
					.bigLargeIcon(null);      // 大图标设为null
			builder.setStyle(style);
		}

		// 低于O版(Android Oreo)：通知渠道已内置【震动、声音】
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// 设置通知铃声
			String alarmRingtone =
					sharedPref.getString("pref_notifications_ringtone", "Default");

			// A stored value of "Default" is swapped for the system notification-sound setting
			// URI. An empty string means silent: defaultRingtoneUri stays null and setSound is
			// skipped.
			if ("Default".equals(alarmRingtone)) {
				alarmRingtone = "content://settings/system/notification_sound";
			}

			// 解析铃声Uri
			Uri defaultRingtoneUri = null;
			if ("".equals(alarmRingtone)) {
				// 使用静音
			} else {
				try {
					// If parsing throws, the platform's default notification sound is used
					// instead.
					defaultRingtoneUri = Uri.parse(alarmRingtone);
				} catch (Exception e) {
					e.printStackTrace();
					// 解析失败时使用默认铃声
					defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			
			if(defaultRingtoneUri != null) {
				builder.setSound(defaultRingtoneUri);
			}

			// 设置震动
			if (sharedPref.getBoolean("pref_notifications_vibrate", true)) {
				// The pattern alternates off and on durations in milliseconds, starting with a 100
				// ms wait before the first buzz.
				builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400});
			}
		}


		// 查询数据库获取完整的通知信息
		ReminderDao reminderDao = new ReminderDao(context);
		// The database is opened before the lookup and closed only after expired reminders are
		// purged, so every notification also prunes stale rows.
		reminderDao.open();
		ExtendedForecast efEntity = reminderDao.getReminderForListing(programId);
		// 清理过期提醒
		reminderDao.deleteExpiredReminders();
		reminderDao.closeDatabase();

		// 构建GuideActivity显示的节目列表（此处仅一条）
		ArrayList<DailyForecast> guideProgramsList = new ArrayList<DailyForecast>();
		// The guide screen takes a list of programs; here it holds just this one listing, which is
		// why the navigation position passed below is 0.
		DailyForecast dailyForecast = new DailyForecast(efEntity);
		guideProgramsList.add(dailyForecast);
		
		/* 构建PendingIntent来启动Activity */
		Intent resultIntent = new Intent(context, UKMainActivity.class);
		Intent channelIntent = new Intent(context, UKChannelListingsActivity.class);
		channelIntent.putExtra("channelId",channelId);
		Intent guideIntent = new Intent(context, UKGuideActivity.class);
		guideIntent.putExtra("GUIDE_NAVIGATION_PROGRAMS", guideProgramsList);
		guideIntent.putExtra("GUIDE_PAGER_TITLE_SOURCE", 0);
		guideIntent.putExtra("GUIDE_ACTIVITY_TITLE", efEntity.getIconName());
		guideIntent.putExtra("GUIDE_NAVIGATION_POSITION", 0);
		// A tap opens the guide for this listing with the channel listings and main screens
		// beneath it, so Back walks from guide to channel listings to main.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(UKMainActivity.class);
	    stackBuilder.addNextIntent(resultIntent);
      
	    stackBuilder.addNextIntent(channelIntent);
	    stackBuilder.addNextIntent(guideIntent);

		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
		// request code, and FLAG_IMMUTABLE stops the receiving side from altering it.
		final PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(id,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(resultPendingIntent);


	    final NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final Notification notification = builder.build();
		notificationManager.notify(id, notification);
	}

	@Override
	/**
	 * 接收闹钟广播的方法
	 */
	public void onReceive(Context context, Intent intent) {
		// 从Intent获取闹钟数据
		Bundle bObject = intent.getBundleExtra("ALARM_OBJECT");

		// 获取闹钟相关信息
		String imageDir = bObject.getString("ALARM_IMG_SHOW_DIR", "");   // 图片目录
		String imageName = bObject.getString("ALARM_IMG_SHOW_NAME", ""); // 图片名称
		Bitmap bitmap = null;
		
		// If either part is empty no URL can be built, so the notification goes out at once with a
		// null bitmap, and showAlarmNotification falls back to the bundled icon.
		if("".equals(imageDir)||"".equals(imageName))
		{
			// 图片信息不完整，直接显示通知
			showAlarmNotification(context, bObject, bitmap);
		}
		else
		{
			// 构建图片URL
			String imageURL =ApiEndpoints.IMAGE_BASE_URL
					  + imageDir + "/" + imageName;
			
			// 配置Glide选项
			RequestOptions overrideOptions = new RequestOptions()
					.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
			overrideOptions=overrideOptions.lock();
			// Keeps the broadcast alive until the image has arrived or failed and the
			// notification is posted.
			final PendingResult pendingResult = goAsync();
			Glide.with(context)
					.asBitmap()
					.apply(overrideOptions)  // 应用配置选项
					.load(imageURL)        // 设置图片URL
					.into(new CustomTarget() {  // 通过Target获取图片
						Handler handler = new Handler( Looper.getMainLooper());
						CustomTarget target = this;
						@Override
						public void onResourceReady(Object resource, Transition transition) {
							Bitmap bmp = (Bitmap) resource;
							// 显示包含图片的通知
							showAlarmNotification(context, bObject, bmp);
							// finish releases the goAsync hold only after the notification has
							// been posted.
							pendingResult.finish();
						}
           
						@Override
						public void onLoadCleared(Drawable placeholder){}  

	                    @Override
						public void onLoadFailed(Drawable errorDrawable)
						{
							// The target is cleared later through a main-looper Handler rather
							// than inside this callback. The notification is then posted without a
							// picture.
							super.onLoadFailed(errorDrawable);
							// 在主线程中移除target
							handler.post(new Runnable() {
							      @Override
							      public void run() {
							    	 Glide.with(context).clear(target);
                                }
                            });
							// 显示默认通知（无图片）
							showAlarmNotification(context, bObject, null);
							pendingResult.finish();
					    }    
				   });
		}

		// 清理过期闹钟
		ReminderScheduler cleanUpOldAlarms = new ReminderScheduler(context);
		// This runs as soon as the image request has started, before any image arrives, and also
		// on the path with no image.
		cleanUpOldAlarms.cleanOldReminders();
	}
}
