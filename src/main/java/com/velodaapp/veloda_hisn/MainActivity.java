/*
 * Registers one handler on CHANNEL for the whole activity. Each call is decoded to a JSONObject
 * and its reply is wrapped in a PendingResult. Method and args then go to a MethodCallHandler
 * built with this activity, which can therefore read and clear openTasbeeh. Exceptions thrown
 * while that handler runs become error replies.
 */
package com.velodaapp.veloda_hisn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.channel.MethodCallHandler;
import app.channel.PendingResult;

import engine.CodeExecutor;

import messaging.CallHandler;
import messaging.ChannelCall;
import messaging.JsonCodec;

import org.json.JSONObject;

/**
 * The app's start. The engine runs the Flutter UI, whose method calls arrive on CHANNEL as JSON
 * {"method": name, "args": {...}}.
 */
public class MainActivity extends Activity {
    public static final String CHANNEL = "tatmaen/native";
    public static final String OPEN_TASBEEH = "tatmaen.OPEN_TASBEEH";

    public final CodeExecutor executor = new CodeExecutor();
    /** Set when the app is opened to the tasbeeh screen; cleared once the UI has read it. */
    public boolean openTasbeeh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openTasbeeh = OPEN_TASBEEH.equals(getIntent().getAction());
        CallHandler handler = new MethodCallHandler(0, this);
        executor.setMessageHandler(CHANNEL, (message, reply) -> {
            JSONObject call = (JSONObject) JsonCodec.INSTANCE.decode(message);
            PendingResult result = new PendingResult(reply);
            try {
                // optString with a null default and optJSONObject leave method or args null when
                // they are absent, so the handler receives null for either.
                handler.onMethodCall(new ChannelCall(call.optString("method", null), call.optJSONObject("args")), result);
            } catch (Exception e) {
                // Only exceptions thrown before onMethodCall returns land here. Work finished on
                // another thread completes the result itself. For example, "ten" for minutes in
                // floatSet becomes ["error", message, null].
                result.error("error", e.getMessage(), null);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with any other action leaves a pending flag as it is rather than clearing it.
        if (OPEN_TASBEEH.equals(intent.getAction())) {
            openTasbeeh = true;
        }
    }
}
