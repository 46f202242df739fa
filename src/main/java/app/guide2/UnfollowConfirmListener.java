/*
 * Performs the unfollow after the user confirms, using the fragment, show and listing held by the
 * click listener. It cancels the show's reminders from the current time and deletes its follow
 * row, both keyed by series id and listing category, then clears isFollowing, prunes old reminders
 * and redraws the follow panel.
 */
package app.guide2;

import app.db.ReminderDao;

import app.reminders.DateTimeUtils;
import app.reminders.ReminderScheduler;

import android.content.DialogInterface;
import android.widget.Toast;

class UnfollowConfirmListener implements DialogInterface.OnClickListener
{
	final UnfollowClickListener clickListener;

	UnfollowConfirmListener(UnfollowClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ReminderDao rs = new ReminderDao(clickListener.fragment.requireContext());
		rs.open();
		rs.cancelRemindersForShow(clickListener.show.getSeriesId(), clickListener.listing.getCategory(), DateTimeUtils.nowSeconds());
		rs.deleteShowReminder(clickListener.show.getSeriesId(), clickListener.listing.getCategory());
		rs.closeDatabase();
		Toast.makeText(clickListener.fragment.requireActivity(), "Remove show successfully!", Toast.LENGTH_LONG).show();
		// isFollowing must be false before updateFollowButton runs, so that it takes the
		// not-following branch and hides the panel.
		clickListener.fragment.isFollowing = false;
		new ReminderScheduler(clickListener.fragment.getContext()).cleanOldReminders();
		clickListener.fragment.updateFollowButton(clickListener.show, clickListener.listing);
	}
}
