/*
 * Builds and schedules a reminder that an event starts in an hour. getNotification creates the
 * notification: tapping it opens the event screen with its parent back stack, and its action opens
 * the map. scheduleNotification hands the notification to an AlarmManager alarm that broadcasts to
 * NotificationPublisher, and cancelNotification rebuilds the same PendingIntent to remove a
 * pending alarm.
 */
package co.elvetix.loja.android.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.EventActivity;
import co.elvetix.loja.android.activities.EventMapActivity;
import co.elvetix.loja.android.services.NotificationPublisher;

public class NotifCreator {

	/**
	 * One hour in milliseconds; the reminder fires, and is dated, this long before the event.
	 */
	private static final long HOUR = 3600000L;
	private Context context;

	public NotifCreator(Context context) {
		this.context = context;
	}

	/**
	 * id is both the request code and an extra, so scheduling again with the same id replaces the
	 * earlier alarm, with FLAG_UPDATE_CURRENT refreshing its extras.
	 */
	public void scheduleNotification(Notification notification, long eventTime, int id) {

		Intent notificationIntent = new Intent(context, NotificationPublisher.class);

		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The wall-clock delay is added to the boot-relative clock: an event 3 h away fires 2 h
		// from now. A negative delay is in the past, so the alarm fires right away.
		long futureInMillis = SystemClock.elapsedRealtime() + calcTime(eventTime);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);

	}

	/**
	 * Alarms are matched by intent and request code, not extras, so id must be the one the alarm
	 * was scheduled with.
	 */
	public void cancelNotification(Notification notification, int id) {
		Intent notificationIntent = new Intent(context, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public Notification getNotification(Event event) {

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent resultIntent = EventActivity.getLaunchIntent(context, event);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(EventActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request codes come from the event's internal id, so each event gets its own content and
		// map intents.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(event.getInternalId(), PendingIntent.FLAG_UPDATE_CURRENT);

		//Pending Intent para llegar al mapa
		//Poner los datos del evento para abrirlo
		Intent mapIntent = new Intent(context, EventMapActivity.class);
		mapIntent.putExtra("TITULO", event.getTitulo());
		if (event.getLugar().getNombre() != null) {
			mapIntent.putExtra("LUGAR", event.getLugar().getNombre());
		}
		mapIntent.putExtra("LATITUD", event.getLugar().getLatitud());
		mapIntent.putExtra("LONGITUD", event.getLugar().getLongitud());

		PendingIntent pIntMap = PendingIntent.getActivity(context, event.getInternalId(), mapIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setTicker("AgendaYa")
				.setSmallIcon(R.drawable.ic_bp_white)
				.setContentTitle(event.getTitulo())
				.setContentText("El evento empieza en una hora.")
				.setWhen(event.getFecha() - HOUR)
				.setAutoCancel(true)
				.setSound(soundUri)
				.setVibrate(new long[]{0, 750})
				.setLights(0xFFFF6D00, 500, 2000)
				.setColor(0xFFFF6D00)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.addAction(R.drawable.ic_room_white_24dp, "Cómo llegar", pIntMap);
		builder.setContentIntent(pendingIntent);

		return builder.build();

	}

	/**
	 * Milliseconds from now until one hour before eventTime; an eventTime 5,400,000 ms ahead gives
	 * 1,800,000. The result is negative once less than an hour remains.
	 */
	public long calcTime(long eventTime) {
		long current = System.currentTimeMillis();
		return (eventTime - current) - HOUR;

	}

}
