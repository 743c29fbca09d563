/*
 * Connection state belongs to each client, but the signed-in account is static and shared by every
 * client until clearAccount. addApi and addScope ignore their arguments, and disconnect only
 * clears the flag, with no callback.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Play Services' Google sign-in client (not served as a usable package). It signs in
 * only the account that a test or the start command has set with signIn; with none set, connecting
 * fails with a resolution (the account picker), which the app starts.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** The device's Google account; null when none is set. */
	private static Person account;

	public static void signIn(Person person) {
		account = person;
	}

	private final Context context;
	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	private boolean connected;
	private boolean connecting;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public static class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	/** Connects on the main thread's next turn, as the real client answers later. */
	public void connect() {
		// A second call while connecting or connected does nothing.
		if (connected || connecting) return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				if (account != null) {
					connected = true;
					callbacks.onConnected(null);
				} else {
					Intent picker = new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
					failedListener.onConnectionFailed(new ConnectionResult(
							PendingIntent.getActivity(context, 0, picker, PendingIntent.FLAG_IMMUTABLE)));
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The signed-in account, for Plus. */
	Person account() {
		return connected ? account : null;
	}

	public static Person currentAccount(GoogleApiClient client) {
		return client.account();
	}

	/** Forgets the device's account, as clearing the default account does. */
	public static void clearAccount() {
		account = null;
	}
}
