/*
 * Adapts the shared job base class to this app by naming the screens the base class opens for
 * three cases: an app-update prompt, a return to the splash screen, and a lost session. Subclasses
 * supply an Executor holding the work and an OnFailureError for Retrofit failures.
 */
package com.melnedor.client.job;

import android.content.Context;
import android.content.Intent;

import com.melnedor.client.LoginClientActivity;
import com.melnedor.client.SplashActivity;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.liblib.adapters.paginator.EndlessAsyncListAdapter;
import com.melnedor.liblib.jobs.CustomMainJob;

public class CustomJob extends CustomMainJob {
	protected CustomJob(Executor executor, OnFailureError failureError) {
		super(executor, failureError);
	}

	public CustomJob(Executor executor, EndlessAsyncListAdapter.EndlessResponseHandler handler, OnFailureError failureError) {
		super(executor, failureError);
		// Stores the paginated list handler in the field inherited from the base class. The
		// constructor without a handler does not set it.
		this.handler = handler;
	}

	@Override
	protected void startUpdateVersionApp() {
		Context context = ClientApplication.getInstance().getApplicationContext();
		// This and startLoginError open the same activity and differ only in the section extra:
		// SECTION_UPDATE_APP here, SECTION_LOST_SESSION there.
		Intent intent = new Intent(context, LoginClientActivity.class);
		intent.putExtra(AsyncHandler.EXTRA_SECTION, AsyncHandler.SECTION_UPDATE_APP);
		// NEW_TASK is required to start an activity from the application context rather than from
		// an activity. CLEAR_TASK, which only takes effect together with NEW_TASK, empties the
		// existing task so the user can't go back to the old screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void startSplashActivity() {
		Context context = ClientApplication.getInstance().getApplicationContext();
		Intent intent = new Intent(context, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void startLoginError() {
		Context context = ClientApplication.getInstance().getApplicationContext();
		Intent intent = new Intent(context, LoginClientActivity.class);
		intent.putExtra(AsyncHandler.EXTRA_SECTION, AsyncHandler.SECTION_LOST_SESSION);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
