/*
 * Sets up Firebase messaging at startup and registers this device's push token with the backend.
 * Firebase is initialized first, the app subscribes to the "news" topic and enables auto-init,
 * then the instance ID is fetched asynchronously and its token is sent, along with the application
 * id, through RegisterCalls.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls;
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.core.TWXLogger;

public class TWXFirebaseKit {

    public static void performStartupTasks(Context context){
        registerAppId(context);
    }

    private static void registerAppId(Context context){
        try{
            // Initialization comes first because the messaging and instance-ID calls below depend
            // on it.
            FirebaseApp.initializeApp(context);
            FirebaseMessaging.getInstance().subscribeToTopic("news");
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            // This listener runs later, after the try block has finished, so exceptions thrown
            // inside it are not caught below.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                TWXLogger.info("FIREBASE INSTANCE ID: " + instanceIdResult.getId());
                RegisterCalls.register(context, TWXReaderSettings.applicationId(), instanceIdResult.getToken(), new TWXRetroCallback<RegisterModel>(){
                    @Override
                    public void onResponse(int statusCode, RegisterModel model){
                        TWXLogger.info("SUCCESSFULLY SEND THE NOTIFICATION TOKEN");
                    }

                    @Override
                    public void onFailure(Throwable t){
                        // A failed upload is only logged and is not retried here.
                        TWXLogger.info("FAILED TO SEND THE NOTIFICATION TOKEN");
                    }
                });
            });
        } catch (Exception e){
            TWXLogger.error(e);
        }
    }
}
