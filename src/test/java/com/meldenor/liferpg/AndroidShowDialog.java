/*
 * Replaces Activity.showDialog in Robolectric with a per-id dialog cache. The first request for an
 * id calls the activity's onCreateDialog by reflection and then create() on the result. Every
 * request, first or not, then calls onPrepareDialog with that dialog before show(), so preparation
 * always sees a dialog whose content exists.
 */
package com.meldenor.liferpg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the host (robolectric.properties): Activity.showDialog as Android runs it. A new dialog
 * is created (its content installed) before onPrepareDialog, and onPrepareDialog runs on every
 * showing. Robolectric's own ShadowActivity does neither, and AddToDoActivity's repeat dialog
 * needs both.
 */
@Implements(Activity.class)
public class AndroidShowDialog extends ShadowActivity {
    /**
     * Dialogs keyed by id, kept for the life of this shadow, so a new activity starts with none.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onCreateDialog",
                    ClassParameter.from(int.class, id));
            dialog.create();
            dialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog));
        dialog.show();
        return true;
    }
}
