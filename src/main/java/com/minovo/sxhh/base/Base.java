/*
 * Abstract activity that adds each created instance to a static observer list and remembers the
 * most recently created one. notifyObservers calls onChange, on the caller's thread, for every
 * live instance whose getObserverEventType includes the event; onDestroy removes the instance
 * again.
 */
package com.minovo.sxhh.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Base extends Activity {
    private static final List<Base> observers = new ArrayList<>();
    /**
     * The last instance to run onCreate; it is cleared only when that same instance is destroyed.
     */
    private static Base instance;

    protected Context context;

    public static Base getInstance() {
        return instance;
    }

    public static void notifyObservers(String eventType, Object data) {
        for (Base base : observers) {
            if (Arrays.asList(base.getObserverEventType()).contains(eventType)) {
                base.onChange(eventType, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        observers.add(this);
    }

    @Override
    protected void onDestroy() {
        observers.remove(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    protected abstract void onChange(String eventType, Object data);

    protected abstract String[] getObserverEventType();
}
