/*
 * Checks the static configuration that the application's startup leaves behind, and that a saved
 * SDK URL replaces the configured one.
 */
package com.telmelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmelor.lib.bean.PayConfig;
import com.telmelor.lib.config.ConfigFlags;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.platform.GamePlatform;
import com.telmelor.lib.utils.GameData;
import com.telmelor.lib.utils.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: GameApplication.onCreate loads the game's configuration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationLoadsConfigAndChannel() {
        // Robolectric creates the application and runs its onCreate before each test method, so
        // the values checked below are the ones startup set.
        RuntimeEnvironment.getApplication();
        assertEquals("1001", GameData.GAME_ID);
        assertEquals("http://127.0.0.1:18931", GameData.SDK_URL);
        assertEquals(0, GameData.HK_CL);
        assertTrue(ConfigFlags.logDebug);
        assertTrue(GameCore.api instanceof GamePlatform);
        assertEquals("com.telmelor.game.gem60", PayConfig.PayProductId.get("gem_60"));
    }

    @Test
    public void savedSdkUrlWinsOverHkConfigs() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:18931", AppPrefs.getSdkUrl(app));
        // Saving 18932 over the configured 18931 must change what getSdkUrl returns.
        AppPrefs.saveSdkUrl(app, "http://127.0.0.1:18932");
        assertEquals("http://127.0.0.1:18932", AppPrefs.getSdkUrl(app));
    }
}
