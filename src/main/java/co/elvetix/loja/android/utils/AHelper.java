/*
 * Converts fetched event objects into Event models, flags those the current user has saved through
 * the "eventosGuardados" relation, and delivers the list through QueryCallback.
 */
package co.elvetix.loja.android.utils;

import android.content.Context;

import co.elvetix.loja.android.POJOS.Event;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AHelper {
	
	
	public interface QueryCallback {
		void callback(ArrayList<Event> eventList);
	}
	
	public static void getEventsWithAddedInfo(final List<ParseObject> retrievedList, final Context context, final QueryCallback callback) {
		
		ParseUser currentUser = ParseUser.getCurrentUser();
		ParseRelation<ParseObject> added = currentUser.getRelation("eventosGuardados");
		
		// Without the relation or a connection, the events come back unflagged and unsorted, and
		// the callback runs before this method returns.
		if (added == null || !InternetChecker.isInternetAvailable(context)) {
			if (callback != null) {
				callback.callback(EPC.toEventList(retrievedList));
			}
			return;
		}
		
		ArrayList<String> ids = new ArrayList<>();
		for (ParseObject r : retrievedList) {
			ids.add(r.getObjectId());
		}
		
		
		// Fetches only saved events that are in the retrieved list and have a fecha. The query
		// order does not matter, because EPC walks retrievedList and matches by object id.
		added.getQuery().whereExists("fecha").orderByDescending("fecha").whereContainedIn("objectId", ids).findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> eventosNoVencidos, ParseException e) {
				ArrayList<Event> eventosWithAdded;
				// On a query error the list is null, so the events still come back, just
				// unflagged.
				if (eventosNoVencidos != null) {
					eventosWithAdded = EPC.toEventList(retrievedList, eventosNoVencidos);
				} else {
					eventosWithAdded = EPC.toEventList(retrievedList);
				}
				
				Collections.sort(eventosWithAdded);
				
				if (callback != null) {
					callback.callback(eventosWithAdded);
				}
				
			}
		});
		
	}
	
	
}
