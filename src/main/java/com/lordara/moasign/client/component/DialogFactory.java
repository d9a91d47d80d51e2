/*
 * Builds pre-configured AlertDialog.Builder instances and leaves create and show to the caller, so
 * the caller can still adjust the builder. There are three families: createFinishButton adds a
 * positive button that closes the given Activity, createNoButton has no buttons at all, and
 * createOneButton adds a button that only closes the dialog. The overloads differ in whether the
 * title and message come as resource ids or strings. Every dialog is made non-cancelable except
 * the createNoButton overload that takes the flag.
 */
package com.lordara.moasign.client.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 각종 알림, 공용 Dialog를 정의해 놓은 클래스
 * 
 */
public class DialogFactory {

	/**
	 * 확인버튼을 눌러 Activity를 종료함.
	 */
	public static AlertDialog.Builder createFinishButton(final Activity activity,
			int titleResId, int messageResId, int buttonResId) {
		// setCancelable(false) blocks the back key and outside touches, so the user can leave only
		// through the button, which calls finish on the captured Activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleResId).setMessage(messageResId)
				.setPositiveButton(buttonResId,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						}).setCancelable(false);
		return builder;
	}

	/**
	 * 확인버튼을 눌러 Activity를 종료함.
	 */
	public static AlertDialog.Builder createFinishButton(final Activity activity,
			int titleResId, String message, int buttonResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleResId).setMessage(message)
				.setPositiveButton(buttonResId,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						}).setCancelable(false);
		return builder;
	}

	/**
	 * 확인버튼을 눌러 Activity를 종료함.
	 */
	public static AlertDialog.Builder createFinishButton(final Activity activity,
			String title, String message, int buttonResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton(buttonResId,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						}).setCancelable(false);
		return builder;
	}

	public static AlertDialog.Builder createNoButton(Context context, int titleResId,
			int messageResId) {
		// With no buttons and no cancel, the user cannot dismiss this dialog; the caller must keep
		// the AlertDialog it creates and dismiss it when its work ends.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId).setMessage(messageResId)
				.setCancelable(false);
		return builder;
	}

	public static AlertDialog.Builder createNoButton(Context context, int titleResId,
			int messageResId, boolean setCancelable) {
		// Same as the three-argument form, but the caller chooses whether the back key and outside
		// touches may dismiss the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId).setMessage(messageResId)
				.setCancelable(setCancelable);
		return builder;
	}

	public static AlertDialog.Builder createNoButton(Context context, int titleResId,
			String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId).setMessage(message).setCancelable(false);
		return builder;
	}

	public static AlertDialog.Builder createNoButton(Context context, String title,
			String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message).setCancelable(false);
		return builder;
	}

	public static AlertDialog.Builder createOneButton(Context context, int titleResId,
			int messageResId, int buttonResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId).setMessage(messageResId)
				.setPositiveButton(buttonResId,
						new DialogInterface.OnClickListener() {
							// The empty listener still closes the dialog, because AlertDialog
							// dismisses itself after any of its buttons is clicked; nothing else
							// happens.
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setCancelable(false);
		return builder;
	}

	public static AlertDialog.Builder createOneButton(Context context, int titleResId,
			String message, int buttonResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId).setMessage(message)
				.setPositiveButton(buttonResId,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setCancelable(false);
		return builder;
	}
}
