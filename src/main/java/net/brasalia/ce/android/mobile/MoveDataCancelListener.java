/*
 * Negative-button handler for the move-data confirmation dialog; its empty body means cancelling
 * only closes the dialog and moves nothing.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class MoveDataCancelListener implements DialogInterface.OnClickListener {
	final UserSettingMoveDataClickListener parentListener;
	MoveDataCancelListener(UserSettingMoveDataClickListener listener) {
		parentListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
