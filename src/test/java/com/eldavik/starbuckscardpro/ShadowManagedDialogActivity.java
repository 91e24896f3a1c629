package com.eldavik.starbuckscardpro;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Managed dialogs as Android runs them: Robolectric's own shadow skips the dialog's onCreate before
 * onPrepareDialog and keeps the dialogs from the Activity, so this one hands showDialog back to the
 * Activity itself (which also dismisses them at destroy and restores them after a rotation).
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ManagedDialogs.class, activity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
