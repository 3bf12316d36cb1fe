package com.pridera.tw;

import android.app.Application;

import app.notification.PushManager;

/**
 * The application: starts push handling once per process and binds the member's card to it.
 */
public class PrideRaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PushManager.getInstance().init(this);
    }

    public void bindCard(String cardNumber) {
        PushManager.getInstance().setCardNumber(cardNumber);
    }
}
