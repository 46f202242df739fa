/*
 * Negative button of the unfollow dialog: its handler does nothing, so pressing it only dismisses
 * the dialog and leaves the follow in place.
 */
package app.guide2;

import android.content.DialogInterface;

class UnfollowCancelListener implements DialogInterface.OnClickListener
{
	final UnfollowClickListener clickListener;

	UnfollowCancelListener(UnfollowClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
