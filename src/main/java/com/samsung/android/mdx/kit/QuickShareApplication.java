/*
 * Application start-up hook that sets the core log policy, builds an analytics configuration and
 * installs an analytics client, then hands a new UsageReporter to the app repositories. The
 * analytics client is swapped under the AnalyticsClient class lock and the reporter under the
 * repositories' own lock, so each step is atomic against other code that uses those locks.
 */
package com.samsung.android.mdx.kit;

import analytics.AnalyticsClient;

import analyticsconfig.AnalyticsConfiguration;

import contextutil.ContextChecks;

import core.AppRepositoriesImpl;
import core.CoreProvider;

import events.UsageReporter;

import app.util.AppLog;
import logging.LogPolicy;

import platform.AppInfo;

import repository.AppRepositories;

import tracking.TrackerHolder;

import android.app.Application;
import android.content.Context;
import android.os.Trace;

public class QuickShareApplication extends Application {
    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        AppLog.info("QuickShareApplication", "onCreate", "hashCode: " + Integer.toHexString(hashCode()));
        CoreProvider.logPolicy = new LogPolicy(0);
        AppRepositories repositories = CoreProvider.repositories(this);
        UsageReporter usageReporter = new UsageReporter();
        AnalyticsConfiguration configuration = new AnalyticsConfiguration();
        // enabled is set false and later true, so the configuration ends enabled, with mode -1 and
        // the app's version code as a string.
        configuration.enabled = false;
        configuration.mode = -1;
        configuration.version = Integer.toString(AppInfo.versionCode());
        configuration.enabled = true;
        Trace.beginSection("SamsungAnalytics setConfiguration");
        synchronized (AnalyticsClient.class) {
            AnalyticsClient analyticsClient = AnalyticsClient.instance;
            if (analyticsClient != null && analyticsClient.core != null) {
                Context applicationContext = getApplicationContext();
                AnalyticsConfiguration currentConfiguration = (AnalyticsConfiguration) AnalyticsClient.instance.core.configuration;
                // Drop the existing client so it is rebuilt with the new configuration.
                if (!ContextChecks.isRestricted(applicationContext) && currentConfiguration == null) {
                    Object tracker = AnalyticsClient.instance.core.tracker;
                    CoreProvider.analyticsState = -1;
                    TrackerHolder.instance = null;
                    AnalyticsClient.instance = null;
                }
            }
            // Read again after the possible reset: a client is built with this configuration only
            // when none exists or it has no core, so a client that is kept keeps its old
            // configuration.
            AnalyticsClient analyticsClient2 = AnalyticsClient.instance;
            if (analyticsClient2 == null || analyticsClient2.core == null) {
                AnalyticsClient.instance = new AnalyticsClient(this, configuration);
            }
        }
        Trace.endSection();
        // repositories must be an AppRepositoriesImpl; any other implementation throws
        // ClassCastException here.
        AppRepositoriesImpl repositoriesImpl = (AppRepositoriesImpl) repositories;
        synchronized (repositoriesImpl.lock) {
            repositoriesImpl.usageReporter = usageReporter;
        }
        AppLog.info("QuickShareApplication", "onCreate", "complete");
    }
}
