package com.quatadex.android.auth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthStorageTest {

    @Test
    public void keepsCredentialsAndIgnoresEmptyUserOrPassword() {
        AuthStorage storage = AuthStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.setAuth("tester", "secret");
        storage.setAuth("", "other");
        storage.setAuth("tester2", "");
        assertEquals("tester2", storage.getUsername());
        assertEquals("secret", storage.getPassword());
        storage.clean();
        assertEquals("", storage.getUsername());
    }
}
