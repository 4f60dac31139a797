/*
 * Hands the widget's list a new WidgetViewsFactory for each request, built from the application
 * context and the intent that bound the service.
 */
package com.meldenor.liferpg;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget's list its rows, built by WidgetViewsFactory.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewsFactory(getApplicationContext(), intent);
    }
}
