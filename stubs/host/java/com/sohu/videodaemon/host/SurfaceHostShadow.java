package com.sohu.videodaemon.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in (not app code): plays Android's part for a SurfaceView's surface under
 * Robolectric. The surface is created when the view turns VISIBLE while attached to a shown
 * window (and once when its window first shows), and destroyed when it turns INVISIBLE or GONE,
 * at once, inside the call. Used by the host runner and the tests (robolectric.properties).
 */
@Implements(SurfaceView.class)
public class SurfaceHostShadow extends ShadowSurfaceView {
	@RealObject
	SurfaceView realView;
	private boolean created;

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (realView.getVisibility() == View.VISIBLE) {
			setCreated(true);
		}
	}

	@Implementation
	protected void setVisibility(int visibility) {
		reflector(SurfaceViewReflector.class, realView).setVisibility(visibility);
		if (visibility != View.VISIBLE) {
			setCreated(false);
		} else if (realView.isAttachedToWindow()) {
			setCreated(true);
		}
	}

	private void setCreated(boolean create) {
		if (created == create) {
			return;
		}
		created = create;
		ShadowSurfaceView.FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			if (create) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void setVisibility(int visibility);
	}
}
