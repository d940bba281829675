/*
 * Creates the single AdManager when the process starts, before any screen, and keeps it in a
 * public field.
 */
package com.dalsarix.invitationmaker2.main;

import android.app.Application;

import ads.AdManager;

/**
 * The application object. The screens reach the one ad manager through adManager.
 */
public class InvitationApplication extends Application {

    public AdManager adManager;

    @Override
    public void onCreate() {
        super.onCreate();
        adManager = new AdManager(this);
    }
}
