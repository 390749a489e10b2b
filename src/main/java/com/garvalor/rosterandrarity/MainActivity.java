/*
 * Declares the app's Android activity, taking all behavior from Capacitor's BridgeActivity
 * unchanged.
 */
package com.garvalor.rosterandrarity;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
