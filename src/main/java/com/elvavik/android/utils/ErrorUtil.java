/*
 * Turns a numeric error code into one of the app's string resources. errorMakeText shows that
 * string in a Toast, and getErrorString returns it as text. Both methods use the same mapping in
 * two separate switches. Code 404 gets the same message as 1404, and any code not listed gets
 * error_error. When no Toast or Context is passed in, both fall back to the static
 * ElvaVikApp.mElvaVikApp instance.
 */
package com.elvavik.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;

public class ErrorUtil {

	/**
	 * Picks the resource for errorCode and hands it to showToast. Passing an existing Toast reuses
	 * it, so the new message replaces whatever text it was showing. Passing null makes showToast
	 * build a new Toast on every call.
	 */
	public static void errorMakeText(Toast toast, int errorCode) {
		switch (errorCode) {
		case 0:
			showToast(toast, R.string.error_0);
			break;
		case 1404:
			showToast(toast, R.string.error_1404);
			break;
		case 1400:
			showToast(toast, R.string.error_1400);
			break;
		case 1401:
			showToast(toast, R.string.error_1401);
			break;
		case 1402:
			showToast(toast, R.string.error_1402);
			break;
		case 1403:
			showToast(toast, R.string.error_1403);
			break;
		// 404 reuses the 1404 message. getErrorString has the same pairing, so both switches must
		// change together.
		case 404:
			showToast(toast, R.string.error_1404);
			break;
		case 1101:
			showToast(toast, R.string.error_1101);
			break;
		case 1102:
			showToast(toast, R.string.error_1102);
			break;
		case 1103:
			showToast(toast, R.string.error_1103);
			break;
		case 1104:
			showToast(toast, R.string.error_1104);
			break;
		case 1105:
			showToast(toast, R.string.error_1105);
			break;
		case 1500:
			showToast(toast, R.string.error_1500);
			break;
		case 1501:
			showToast(toast, R.string.error_1501);
			break;
		case 30301:
			showToast(toast, R.string.error_30301);
			break;
		case 30302:
			showToast(toast, R.string.error_30302);
			break;
		case 30303:
			showToast(toast, R.string.error_30303);
			break;
		case 30304:
			showToast(toast, R.string.error_30304);
			break;
		case 30305:
			showToast(toast, R.string.error_30305);
			break;
		case 30306:
			showToast(toast, R.string.error_30306);
			break;
		case 30307:
			showToast(toast, R.string.error_30307);
			break;
		case 30308:
			showToast(toast, R.string.error_30308);
			break;
		case 30309:
			showToast(toast, R.string.error_30309);
			break;
		case 30310:
			showToast(toast, R.string.error_30310);
			break;
		case 30311:
			showToast(toast, R.string.error_30311);
			break;
		case 30312:
			showToast(toast, R.string.error_30312);
			break;
		case 30313:
			showToast(toast, R.string.error_30313);
			break;

		// Any code not listed above, negative ones included, shows the generic error_error message
		// instead of being ignored.
		default:
			showToast(toast, R.string.error_error);
			break;
		}
	}

	/**
	 * Sets the resource text on the Toast and shows it. The Toast's duration is left as it is
	 * unless a new one has to be built here.
	 */
	protected static void showToast(Toast toast, int resId) {
		if (toast == null) {
			// The new Toast is created with empty text and LENGTH_LONG, and setText then fills it
			// in. Reassigning the parameter only changes the local copy, so the caller's variable
			// stays null.
			toast = Toast.makeText(ElvaVikApp.mElvaVikApp, "", Toast.LENGTH_LONG);
		}

		toast.setText(resId);
		toast.show();
	}

	/**
	 * Same as the resource-id overload, but takes text that is already resolved, such as a message
	 * built at run time.
	 */
	protected static void showToast(Toast toast, CharSequence text) {
		if (toast == null) {
			toast = Toast.makeText(ElvaVikApp.mElvaVikApp, "", Toast.LENGTH_LONG);
		}

		toast.setText(text);
		toast.show();
	}

	/**
	 * Returns the same message errorMakeText would show for errorCode, for callers that display it
	 * themselves. Keep this switch case-for-case in step with the one above, or the toast and the
	 * returned text will differ for the same code.
	 */
	public static String getErrorString(Context context, int errorCode) {

		// A null context falls back to the application instance, so callers without a Context can
		// still resolve the string.
		if (context == null) {
			context = ElvaVikApp.mElvaVikApp;
		}

		String errorString;
		switch (errorCode) {
		case 0:
			errorString = context.getString(R.string.error_0);
			break;
		case 1404:
			errorString = context.getString(R.string.error_1404);
			break;
		case 1400:
			errorString = context.getString(R.string.error_1400);
			break;
		case 1401:
			errorString = context.getString(R.string.error_1401);
			break;
		case 1402:
			errorString = context.getString(R.string.error_1402);
			break;
		case 1403:
			errorString = context.getString(R.string.error_1403);
			break;
		case 404:
			errorString = context.getString(R.string.error_1404);
			break;
		case 1101:
			errorString = context.getString(R.string.error_1101);
			break;
		case 1102:
			errorString = context.getString(R.string.error_1102);
			break;
		case 1103:
			errorString = context.getString(R.string.error_1103);
			break;
		case 1104:
			errorString = context.getString(R.string.error_1104);
			break;
		case 1105:
			errorString = context.getString(R.string.error_1105);
			break;
		case 1500:
			errorString = context.getString(R.string.error_1500);
			break;
		case 1501:
			errorString = context.getString(R.string.error_1501);
			break;
		case 30301:
			errorString = context.getString(R.string.error_30301);
			break;
		case 30302:
			errorString = context.getString(R.string.error_30302);
			break;
		case 30303:
			errorString = context.getString(R.string.error_30303);
			break;
		case 30304:
			errorString = context.getString(R.string.error_30304);
			break;
		case 30305:
			errorString = context.getString(R.string.error_30305);
			break;
		case 30306:
			errorString = context.getString(R.string.error_30306);
			break;
		case 30307:
			errorString = context.getString(R.string.error_30307);
			break;
		case 30308:
			errorString = context.getString(R.string.error_30308);
			break;
		case 30309:
			errorString = context.getString(R.string.error_30309);
			break;
		case 30310:
			errorString = context.getString(R.string.error_30310);
			break;
		case 30311:
			errorString = context.getString(R.string.error_30311);
			break;
		case 30312:
			errorString = context.getString(R.string.error_30312);
			break;
		case 30313:
			errorString = context.getString(R.string.error_30313);
			break;
		// Unlisted codes resolve to error_error, so the result is never null for a valid resource.
		default:
			errorString = context.getString(R.string.error_error);
			break;
		}
		return errorString;
	}
}
