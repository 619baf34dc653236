/*
 * Sets up app-wide services once when the process starts: OneSignal push messaging, a handler that
 * routes taps on push notifications to a screen, a one-time copy of the device's OneSignal player
 * id into the signed-in user's Firebase profile, and the Amplify auth and S3 storage plugins. The
 * tap handler reads a "click_action" string from the notification's extra data and maps it to an
 * activity and extras. It writes that choice into the shared intent field before launching it.
 * Screens that need an account fall back to MainActivity when no Firebase user is signed in.
 */
package com.healthcare.octahealth;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationClass extends Application  {
    /**
     * Shared by the opened-notification handler: each branch overwrites it, and the launch code at
     * the end of that handler starts whatever it last held.
     */
    Intent intent=null;

    @Override
    public void onCreate() {
        super.onCreate();

        // OneSignal Initialization
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);


        // initWithContext comes first so the SDK has a context before the app id and handlers are
        // set.
        OneSignal.initWithContext(this);
        OneSignal.setAppId("ONESIGNAL_APP_ID");
        OneSignal.setNotificationWillShowInForegroundHandler(new OneSignal.OSNotificationWillShowInForegroundHandler() {
            @Override
            public void notificationWillShowInForeground(@NonNull OSNotificationReceivedEvent osNotificationReceivedEvent) {
                OSNotification notification = osNotificationReceivedEvent.getNotification();

                JSONObject data = notification.getAdditionalData();
                // Passing the notification to complete() lets it display while the app is in the
                // foreground; completing with null would suppress it.
                osNotificationReceivedEvent.complete(notification);
            }
        });


       // Read once at start-up. When it is null, the profile update below is skipped for this
       // launch.
       String id = OneSignal.getDeviceState().getUserId();

        // Routing runs in two stages. Notifications with no data, or with no "click_action" key,
        // open MainActivity at once and leave flow null. A present key sets flow for the chain of
        // matches below.
        OneSignal.setNotificationOpenedHandler(result -> {
            String flow=null;
            try {
                if(result.getNotification().getAdditionalData()!=null)
                {
                    if(result.getNotification().getAdditionalData().has("click_action")) {
                        // If getString throws JSONException, flow stays null, only the stack trace
                        // is printed and no screen is opened.
                        flow = result.getNotification().getAdditionalData().getString("click_action");
                        Log.i("no click", "false");

                    }
                    else
                    {
                        Log.i("no click", "true");
                        intent = new Intent(getApplicationContext(),MainActivity .class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from
                        // the Application context, not an activity. Combined with CLEAR_TASK, it
                        // discards the existing task so MainActivity starts fresh.
                        intent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity( intent  );
                    }
                }

                else
                {
                    Log.i("no click","null");
                    intent = new Intent(getApplicationContext(),MainActivity .class);
                    intent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity( intent  );
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Values are compared exactly and case-sensitively. Any string not matched below, such
            // as "octaplus" in lower case, falls to the final else and opens MainActivity.
            if(flow!=null)
            {
                String packageName;

            // The three plan flows open ViewProduct with noti="true" and an id: "01" for
            // OCTASTARTER, "02" for OCTAPLUS and "03" for OCTAPRO.
            if(flow.equals("OCTAPLUS"))
            {
                // The signed-in check runs in each branch at the moment of the tap, so signing out
                // after the notification arrives sends the user to MainActivity instead.
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    intent = new Intent(getApplicationContext(), ViewProduct.class);
                    intent .putExtra("id","02");
                    intent.putExtra("noti","true");
                }else{
                    intent = new Intent(getApplicationContext(),MainActivity .class);
                }

            }
            else if(flow.equals("OCTAPRO"))
            {
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    intent = new Intent(getApplicationContext(), ViewProduct.class);
                    intent.putExtra("noti","true");
                    intent .putExtra("id","03");
                }
                else{
                    intent = new Intent(getApplicationContext(),MainActivity .class);
                }
            }
            else if(flow.equals("OCTASTARTER"))
            {
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    intent = new Intent(getApplicationContext(), ViewProduct.class);
                    intent.putExtra("noti","true");
                    intent .putExtra("id","01");
                }
                else
                    intent = new Intent(getApplicationContext(),MainActivity .class);
            }
            else if(flow.equals("UPDATE"))
            {
                packageName=getApplicationContext().getPackageName();
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    intent =new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Returning here skips the shared flag-setting and launch at the end, which would
                // otherwise start the store intent a second time.
                return;
            }
            else if(flow.equals("NONE"))
            {
                intent = new Intent(getApplicationContext(),MainActivity .class);
            }
            else if(flow.equals("HEALTH TRACKER"))
            {
                // The Home flows differ only by the "tab" extra: health, offers, articles, store
                // or medical.
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    intent = new Intent(getApplicationContext(), Home.class);
                    intent.putExtra("noti","true");
                    intent.putExtra("tab","health");
                }
                else
                    intent = new Intent(getApplicationContext(),MainActivity .class);
            }
            else if(flow.equals("OFFERS"))
            {
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    intent = new Intent(getApplicationContext(), Home.class);
                    intent.putExtra("noti","true");
                    intent.putExtra("tab","offers");
                }
                else
                    intent = new Intent(getApplicationContext(),MainActivity .class);
            }
            else if(flow.equals("ARTICLES"))
            {
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    intent = new Intent(getApplicationContext(), Home.class);
                    intent.putExtra("noti","true");
                    intent.putExtra("tab","articles");
                }
                else
                    intent = new Intent(getApplicationContext(),MainActivity .class);
            }
            else if(flow.equals("OCTA STORE"))
            {
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    intent = new Intent(getApplicationContext(), Home.class);
                    intent.putExtra("noti","true");
                    intent.putExtra("tab","store");
                }
                else
                    intent = new Intent(getApplicationContext(),MainActivity .class);
            }
            else if(flow.equals("PERSONALIZE"))
            {
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    // PERSONALIZE and PROFILE EDIT both open EditProfile; PROFILE EDIT also sets
                    // ac="true".
                    intent = new Intent(getApplicationContext(), EditProfile.class);
                    intent.putExtra("noti","true");
                }
                else
                    intent = new Intent(getApplicationContext(),MainActivity .class);
            }
            else if(flow.equals("PROFILE EDIT"))
            {
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    intent = new Intent(getApplicationContext(), EditProfile.class);
                    intent.putExtra("noti","true");
                    intent.putExtra("ac","true");
                }
                else
                    intent = new Intent(getApplicationContext(),MainActivity .class);
            }

                else if(flow.equals("MEDICAL RECORDS"))
                {
                    if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                        intent = new Intent(getApplicationContext(), Home.class);
                        intent.putExtra("noti","true");
                        intent.putExtra("tab","medical");
                    }
                    else
                        intent = new Intent(getApplicationContext(),MainActivity .class);
                }

                else if(flow.equals("FAMILY RECORDS"))
                {
                    if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                        intent = new Intent(getApplicationContext(), FamilyRecords.class);
                        intent.putExtra("noti","true");
                        intent.putExtra("ac","true");
                    }
                    else
                        intent = new Intent(getApplicationContext(),MainActivity .class);
                }
            else
            {
                intent = new Intent(getApplicationContext(),MainActivity .class);
            }

                // setFlags replaces any flags already on the chosen intent. NEW_TASK with
                // CLEAR_TASK then makes the target the only activity in a fresh task, and
                // NO_HISTORY keeps it out of the back stack once the user leaves it.
                intent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity( intent  );
            }



        });




       // Store the OneSignal player id on the user's profile if it is not there yet
       if(id!=null) {
           if (FirebaseAuth.getInstance().getCurrentUser() != null) {
               // Makes a single read of Profiles/<uid>. The id is written only when the
               // onesignalplayerid child is absent, so an id already stored is never overwritten
               // by a later launch.
               FirebaseDatabase.getInstance().getReference().child("Profiles").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                   @Override
                   public void onDataChange(@NonNull DataSnapshot snapshot) {
                       if(!snapshot.child("onesignalplayerid").exists()) {
                           snapshot.getRef().child("onesignalplayerid").setValue(id);
                       }
                   }

                   @Override
                   public void onCancelled(@NonNull DatabaseError error) {

                   }
               });
           }
       }



        try {
            // Add the AWSCognitoAuthPlugin and AWSS3StoragePlugin plugins
            Amplify.addPlugin(new AWSCognitoAuthPlugin());
            Amplify.addPlugin(new AWSS3StoragePlugin());
            // Plugins must be added before configure(), which reads the Amplify configuration
            // bundled with the app. A failure from any of these three calls is logged, so the rest
            // of start-up still completes.
            Amplify.configure(getApplicationContext());

            Log.i("MyAmplifyApp", "Initialized Amplify");
        } catch (AmplifyException e) {
            Log.e("MyAmplifyApp", "Could not initialize Amplify", e);
        }


    }




}
