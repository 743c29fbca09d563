/*
 * Builds and shows a non-cancelable, untitled dialog from activity_alert_sms with a title, a
 * message and up to two buttons, each of which vibrates briefly and closes the dialog.
 * ShowAlertSms gives a plain notice with fixed Close and Ok labels. ShowAskAlertSms uses the
 * caller's labels and, on OK, passes rowAndLine to MultiApply.postDeleteRow when the context is a
 * MultiApply. Each call overwrites the dialog, rl and Vib fields, so they always describe the
 * latest dialog.
 */
package com.bralavo;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.v3.MultiApply;

public class AlertSms {

	/**
	 * The dialog most recently shown by this instance. Each dialog's buttons close that dialog
	 * itself, even after a newer one was shown.
	 */
	Dialog dialog;

	/**
	 * Reassigned on every show. Listeners read this field at click time, so a click on an older
	 * dialog uses the vibrator fetched by the newest call.
	 */
	Vibrator Vib;

	/**
	 * Root layout of the most recently built dialog.
	 */
	LinearLayout rl;

	/**
	 * btnOk and btnCancel decide which buttons stay visible. They are unboxed in the if tests, so
	 * passing null throws NullPointerException there.
	 */
	public void ShowAlertSms(Context context, String tvTitle, String tvMessage,

	String btnOkStr, String btnCancelStr, Boolean btnOk, Boolean btnCancel) {

		final Dialog dialog = this.dialog = new Dialog(context);

		// It has to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.activity_alert_sms);

		// The back key and outside touches no longer close the dialog, so a visible button is the
		// only way out. If both flags are false, the user cannot close the dialog at all.
		dialog.setCancelable(false);

		TextView TVMessage = (TextView) dialog
				.findViewById(R.id.tvMessageCtAlDialog1);

		TextView TvTitle = (TextView) dialog
				.findViewById(R.id.tvTitleCtAlDailog1);

		Button BtnCancel = (Button) dialog.findViewById(R.id.btnCancelAlD1);

		Button BtnOk = (Button) dialog.findViewById(R.id.btnOKAlD1);

		rl = (LinearLayout) dialog.findViewById(R.id.rlmain);

		TvTitle.setText(tvTitle);

		TVMessage.setText(tvMessage);

		// Shown before labels and listeners are set. The later changes act on the live views, so
		// they still take effect.
		dialog.show();

		BtnCancel.setText("Close");

		BtnOk.setText("Ok");

		Vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		if (btnOk) {

			BtnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// OK buzzes for 20 ms and Close for 15 ms, so the two buttons feel slightly
					// different.
					Vib.vibrate(20);

					dialog.dismiss();
					dialog.cancel();
					dialog.hide();

				}

			});

		} else {

			// GONE rather than INVISIBLE, so the hidden button also takes no room in the layout.
			BtnOk.setVisibility(View.GONE);

		}

		if (btnCancel) {

			BtnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Vib.vibrate(15);

					dialog.dismiss();
					dialog.cancel();
					dialog.hide();
				}

			});

		} else {

			BtnCancel.setVisibility(View.GONE);

		}

	}

	/**
	 * This is the confirmation variant. Button labels come from the arguments, and OK hands
	 * rowAndLine back to the calling screen.
	 */
	public void ShowAskAlertSms(final Context context, String tvTitle, String tvMessage,
			String btnOkStr, String btnCancelStr, Boolean btnOk,
			Boolean btnCancel, final String[] rowAndLine) {
		// The local final copy is what the listeners capture, so each dialog's buttons close that
		// dialog even after the field points to a newer one.
		final Dialog dialog = this.dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_alert_sms);
		dialog.setCancelable(false);

		TextView TVMessage = (TextView) dialog
				.findViewById(R.id.tvMessageCtAlDialog1);

		TextView TvTitle = (TextView) dialog
				.findViewById(R.id.tvTitleCtAlDailog1);

		Button BtnCancel = (Button) dialog.findViewById(R.id.btnCancelAlD1);

		Button BtnOk = (Button) dialog.findViewById(R.id.btnOKAlD1);

		rl = (LinearLayout) dialog.findViewById(R.id.rlmain);

		TvTitle.setText(tvTitle);

		TVMessage.setText(tvMessage);

		dialog.show();

		BtnCancel.setText(btnCancelStr);

		BtnOk.setText(btnOkStr);

		Vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		if (btnOk) {

			BtnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Vib.vibrate(20);
					dialog.dismiss();
					dialog.cancel();
					
					// Any context that is not a MultiApply only closes the dialog and does not act
					// on rowAndLine.
					if(context instanceof MultiApply){
						
						((MultiApply) context).postDeleteRow(rowAndLine);
						
					}
					

				}

			});

		} else {

			BtnOk.setVisibility(View.GONE);

		}

		if (btnCancel) {

			BtnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Cancel only closes the dialog, leaving rowAndLine untouched.
					Vib.vibrate(15);

					dialog.dismiss();
					dialog.cancel();
					
					
				}

			});

		} else {

			BtnCancel.setVisibility(View.GONE);

		}

	}

}
