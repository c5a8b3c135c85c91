package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorbetor.intecom.vtc.service.RegistrationService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StartSdkTest extends SdkTestBase {

    @Test
    public void startAsksTrackingIdThenTokenLeadsToInstallOpenAndContent() {
        startSdk();
        Intent registration = shadowOf(app).getNextStartedService();
        while (!registration.getComponent().getClassName().equals(RegistrationService.class.getName())) {
            registration = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(RegistrationService.class, registration).create().handleIntent();

        waitUntil(() -> activityTypes().contains(2L));
        assertEquals(1, api.received("/sdk/app/firstinstall").size());
        assertTrue(activityTypes().containsAll(java.util.Arrays.asList(1L, 7L, 2L)));
        assertEquals(1, api.received("/sdk/loginfogame/createloginforgame").size());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()
                instanceof com.google.android.gms.analytics.ExceptionReporter);
    }

    private List<Object> activityTypes() {
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> activity : api.received("/sdk/app/activity")) {
            types.add(activity.get("activityType"));
        }
        return types;
    }
}
