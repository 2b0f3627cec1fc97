/*
 * Keeps one lazily created GameSdk and hands out the channel API held in the api field it inherits
 * from GameCore.
 */
package com.telmelor.lib;

import com.telmelor.lib.callback.ILogicApi;
import com.telmelor.lib.core.GameCore;

public class GameSdk extends GameCore {

    public static GameSdk instance;
    public static byte[] lock = new byte[0];

    private GameSdk() {}

    /**
     * Checks instance outside and inside the lock, so racing first calls create only one object.
     */
    public static GameSdk getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GameSdk();
                }
            }
        }
        return instance;
    }

    /***
     * 调用不同渠道的方法
     */
    @Override
    public ILogicApi getPlatform() {
        return api;
    }
}
