/*
 * Checks that starting the Robolectric application runs the manifest's Application subclass, which
 * builds the repositories container with a usage reporter and sets up an enabled analytics client.
 */
package com.samsung.android.mdx.kit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import analytics.AnalyticsClient;

import analyticsconfig.AnalyticsConfiguration;

import android.app.Application;

import core.AppRepositoriesImpl;
import core.CoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The process starts through the Application class that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickShareApplicationTest {

    @Test
    public void startBuildsTheContainerAndAnEnabledAnalyticsClient() {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric instantiates the Application class the manifest names, so this holds only if
        // the manifest names this subclass.
        assertTrue(application instanceof QuickShareApplication);

        AppRepositoriesImpl repositories = (AppRepositoriesImpl) CoreProvider.repositories(application);
        assertNotNull(repositories.usageReporter);
        assertNotNull(AnalyticsClient.instance);
        assertTrue(((AnalyticsConfiguration) AnalyticsClient.instance.core.configuration).enabled);
    }
}
