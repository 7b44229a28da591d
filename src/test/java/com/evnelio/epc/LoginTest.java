package com.evnelio.epc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppPreferences;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ForumTestSupport {

    @Test
    public void loginKeepsTheUserAndSavesTheSession() throws Exception {
        login("alice", "alice123");
        assertEquals("alice", App.getAppComponent().getUsername());
        assertEquals("alice", AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getEpcData().getUsername());
    }
}
