/*
 * Decides where the app opens at launch. Users who are not logged in go to the intro screen.
 * Logged-in users get a default distance preference and are then routed by the launching Intent's
 * data. A link carrying an event id loads that HomeEvents object, checks whether it is in the
 * user's saved-events relation, and opens it. Every other case opens the main screen. Each route
 * finishes this activity, so it never stays on the back stack.
 */
package co.elvetix.loja.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.utils.EPC;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.util.List;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        if (ParseUser.getCurrentUser() != null) {
            // A stored value of 0, or no value, is treated as unset and replaced with 50.
            if (CustomizeActivity.readFromPreferences(this,"DISTANCE",0) == 0){
                CustomizeActivity.saveToPreferences(this,"DISTANCE",50);
            }
            Intent i = getIntent();
            Uri data = i.getData();
            if (data != null) {
                // The second path segment is the event object id. A link with fewer segments has
                // no id and opens the main screen.
                List<String> params = data.getPathSegments();

                // For a path such as /evento/abc123 the segments are ["evento", "abc123"], so the
                // id is "abc123".
                String dataObjectId = params.size() > 1 ? params.get(1) : null;

                // open the event referenced by the deep link
                if (dataObjectId != null) {
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("HomeEvents");
                    // Loading the event and then checking it against the saved list are two nested
                    // background calls, so the event screen only opens after both finish.
                    query.getInBackground(dataObjectId, new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            if (e == null) {
                                final Event event = EPC.toEvent(parseObject);
                                ParseUser parseUser = ParseUser.getCurrentUser();
                                ParseRelation<ParseObject> relation = parseUser.getRelation("eventosGuardados");
                                ParseQuery<ParseObject> query = relation.getQuery();

                                // Execute the query to find the object with ID equals to the Id of the selected event
                                query.whereEqualTo("objectId", parseObject.getObjectId());
                                query.getFirstInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {
                                        // getFirstInBackground gives a null object when nothing
                                        // matches, so the event is marked as saved only when it is
                                        // found in the relation; any error also leaves it
                                        // unmarked.
                                        event.setApuntado(object != null);
                                        launchEvent(event);
                                    }
                                });
                            } else {
                                // something went wrong
                                e.printStackTrace();
                                // If the event cannot be loaded, the app falls back to the main
                                // screen so the user is not left on the splash.
                                launchMain();
                            }
                        }
                    });
                } else {
                    launchMain();
                }
            }  else {
                launchMain();
            }
        } else {
            launchLogin();
        }
    }

    private void launchMain(){
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
    /**
     * EventActivity.createInstance starts the event screen for this event.
     */
    private void launchEvent(Event event){
        EventActivity.createInstance(this, event);
        finish();
    }
    private void launchLogin(){
        Intent i = new Intent(this,IntroActivity.class);
        startActivity(i);
        finish();
    }
}
