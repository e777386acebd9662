package cn.uc.gamesdk.sa.plugin.init.commands;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

public class LifeCycleCommander implements ICall {

    @Override
    public Bundle call(String arg0, Bundle arg1, Activity arg2,
                       UCCallbackListener<?> arg3) {
        return null;
    }

}
