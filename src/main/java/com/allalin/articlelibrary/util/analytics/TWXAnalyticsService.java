/*
 * Fans analytics events out to a list of registered providers. One lazily created instance holds
 * the context weakly, the provider list and the start date of the open session. Each event method
 * first checks that analytics is allowed, then queues a Needle background task that logs the event
 * and calls each provider in turn. A start records a date that a later stop takes and clears
 * before reporting start and end, and sign-in closes any open session before starting a new one. A
 * separate Timer, switched by setAnalyticsCollectionEnabled, calls each provider's dispatch every
 * 30 seconds.
 */
package com.allalin.articlelibrary.util.analytics;

import android.content.Context;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.util.analytics.providers.TWXAnalyticsProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import needle.Needle;

public final class TWXAnalyticsService {

    /**
     * Used as both the first delay and the period of the dispatch timer: 30 * 1000 = 30000 ms, so
     * the first dispatch comes 30 seconds after start.
     */
    private long MAX_ANALYTICS_TIME_MS = 30 * 1000;

    /**
     * Held weakly so the service does not keep the context alive, which means get() may return
     * null.
     */
    private final WeakReference<Context> context;
    private Timer mAnalyticsTimer;
    private TimerTask mAnalyticsTimerTask;

    private final ArrayList<TWXAnalyticsProvider> analyticsProviders = new ArrayList<>();
    /**
     * Set by the first getInstance call and never reset here, so every later caller shares one
     * service.
     */
    private static TWXAnalyticsService instance;

    /**
     * Null when no session is open.
     */
    private Date currentSessionStartDate;

    private TWXAnalyticsService(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * The list accepts duplicates, so a provider added twice receives every event twice.
     */
    public void addAnalyticsProvider(TWXAnalyticsProvider analyticsProvider) {
        this.analyticsProviders.add(analyticsProvider);
        analyticsProvider.setContext(this.context.get());
    }


    public int getCountAnalyticsProvider() {
        return analyticsProviders.size();
    }

    // static method to create instance of Singleton class
    public static TWXAnalyticsService getInstance(Context context) {

        // Only the first call builds the service, from the application context, and later calls
        // never replace that stored context.
        if (instance == null) {
            instance = new TWXAnalyticsService(context.getApplicationContext());
        }

        // update the providers' context
        for (TWXAnalyticsProvider analyticsProvider : instance.analyticsProviders) {
            // Providers are handed the caller's own context on every getInstance call, replacing
            // the one given in addAnalyticsProvider.
            analyticsProvider.setContext(context);
        }

        return instance;
    }

    public void signinWithEntitlementToken(String entitlementToken, TWXProject project) {
        if (this.isNotAllowedToSendAnalytics()) {
            return;
        }

        Needle.onBackgroundThread()
                .withTaskType("analytics")
                .execute(() -> {
                    TWXLogger.info("[TwixlAnalytics] User Signin: project: " + project.getId());
                    for (TWXAnalyticsProvider analyticsProvider : instance.analyticsProviders) {
                        analyticsProvider.signinWithEntitlementToken(entitlementToken, project);
                    }
                    // Stopping before starting closes an earlier session with its own start date;
                    // in the reverse order, the stop would take and clear the new session's date.
                    this.stopSessionForProject();
                    this.startSessionForProject(project);
                });
    }

    public void signoutFromProject(TWXProject project) {
        if (this.isNotAllowedToSendAnalytics()) {
            return;
        }

        Needle.onBackgroundThread()
                .withTaskType("analytics")
                .execute(() -> {
                    TWXLogger.info("[TwixlAnalytics] User Signout: " + project);
                    for (TWXAnalyticsProvider analyticsProvider : this.analyticsProviders) {
                        analyticsProvider.signoutFromProject(project);
                    }
                });
    }

    public void trackCollectionIdView(TWXCollection collection, TWXProject project, String viewMode) {
        if (this.isNotAllowedToSendAnalytics()) {
            return;
        }

        if (collection == null) {
            return;
        }

        Needle.onBackgroundThread()
                .withTaskType("analytics")
                .execute(() -> {
                    TWXLogger.info("[TwixlAnalytics] Track Collection Id: " + collection.getId() + " project: " + project.getId() + " movie: " + viewMode);
                    for (TWXAnalyticsProvider analyticsProvider : this.analyticsProviders) {
                        analyticsProvider.trackCollectionIdView(collection, project, viewMode);
                    }
                });
    }

    public void trackContentItemIdView(TWXProject project, TWXCollection collection, TWXContentItem contentItem, int page) {
        if (this.isNotAllowedToSendAnalytics()) {
            return;
        }

        // Both are required, and nothing is sent if either is null; page is passed on unchanged.
        if (collection == null || contentItem == null) {
            return;
        }

        Needle.onBackgroundThread()
                .withTaskType("analytics")
                .execute(() -> {
                    TWXLogger.info("[TwixlAnalytics] Track Content Item Id: "
                            + " project: " + project.getId() + " collection id" + collection.getId()
                            + " content item:" + contentItem.getId() + " page: " + page
                    );

                    for (TWXAnalyticsProvider analyticsProvider : this.analyticsProviders) {
                        analyticsProvider.trackContentItemIdView(project, collection, contentItem, page);
                    }
                });
    }

    private boolean isNotAllowedToSendAnalytics() {

        // Reviewer mode blocks all analytics, whatever the user preference says.
        if (TWXReaderSettings.isReviewerMode()) {
            return true;
        }

        // The preference is read on every call, so a change applies from the next event on.
        return !TWXPreferences.sendAnalyticsData(context.get());
    }

    public void startSessionForProject(TWXProject project) {
        if (this.isNotAllowedToSendAnalytics()) {
            return;
        }

        TWXLogger.info("[TwixlAnalytics] Start Session For project");
        // The start date is set on the calling thread before the task is queued, so a stop queued
        // later can see it; the task passes on its own date, whatever a stop does to the field.
        final Date sessionStartDate = new Date();
        this.currentSessionStartDate = sessionStartDate;
        Needle.onBackgroundThread()
                .withTaskType("analytics")
                .execute(() -> {
                    for (TWXAnalyticsProvider analyticsProvider : this.analyticsProviders) {
                        analyticsProvider.startSessionForProject(sessionStartDate, project);
                    }
                });
    }

    public void stopSessionForProject() {
        if (this.isNotAllowedToSendAnalytics()) {
            return;
        }

        TWXLogger.info("[TwixlAnalytics] Stop Session For project");
        // The session is taken and cleared on the calling thread, so a second stop does nothing
        // and a start right after this one is not reported here.
        final Date sessionStartDate = this.currentSessionStartDate;
        this.currentSessionStartDate = null;
        Needle.onBackgroundThread()
                .withTaskType("analytics")
                .execute(() -> {
                    // The end time is taken when the task runs, so any delay in the queue adds to
                    // the reported session length.
                    final Date endSessionDate = new Date();
                    // Nothing is reported when there is no open session or when the start and end
                    // fall in the same millisecond.
                    if (sessionStartDate != null && sessionStartDate.getTime() != endSessionDate.getTime()) {
                        for (TWXAnalyticsProvider analyticsProvider : this.analyticsProviders) {
                            analyticsProvider.stopSessionForProject(sessionStartDate, endSessionDate);
                        }
                    } else {
                        TWXLogger.info("[TwixlAnalytics] No session start date");
                    }
                });
    }

    /**
     * True starts the dispatch timer, false stops it.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        if (enabled) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    private void startTimer() {
        TWXLogger.info("[TwixlAnalytics] Start Timer");
        // Timer runs its task on its own thread, not in the Needle tasks used for events.
        mAnalyticsTimer = new Timer();
        mAnalyticsTimerTask = new TimerTask() {
            public void run() {
                // dispatch analytics to providers
                for (TWXAnalyticsProvider analyticsProvider : analyticsProviders) {
                    analyticsProvider.dispatch();
                }
            }
        };
        // This is a fixed-delay schedule, so each run is timed 30000 ms after the previous run
        // actually started.
        mAnalyticsTimer.schedule(mAnalyticsTimerTask, MAX_ANALYTICS_TIME_MS, MAX_ANALYTICS_TIME_MS);
    }

    private void stopTimer() {
        TWXLogger.info("[TwixlAnalytics] Stop Timer");
        // The null checks let a stop come before any start.
        if (mAnalyticsTimerTask != null) {
            // A cancelled Timer cannot be scheduled again, which is why startTimer creates a new
            // Timer and task each time.
            mAnalyticsTimerTask.cancel();
        }
        if (mAnalyticsTimer != null) {
            mAnalyticsTimer.cancel();
        }
    }
}
