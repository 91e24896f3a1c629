package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Managed dialogs as Android runs them: showDialog creates the dialog once (its content installed
 * before onPrepareDialog, which Robolectric's own shadow skips) and prepares it on every showing.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		try {
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				final Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class);
				create.setAccessible(true);
				dialog = (Dialog) create.invoke(activity, id);
				if (dialog == null) return false;
				dialog.create();
				dialogs.put(id, dialog);
			}
			final Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
			prepare.setAccessible(true);
			prepare.invoke(activity, id, dialog);
			dialog.show();
			return true;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
