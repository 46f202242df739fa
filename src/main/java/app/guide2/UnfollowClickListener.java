/*
 * Handles the unfollow button that updateFollowButton installs while a show is followed. It opens
 * a confirmation dialog whose buttons receive this listener, so the confirm handler can reach the
 * fragment, show and listing captured here.
 */
package app.guide2;

import app.model.ShowInfo;
import app.model.FeedEntry;

import android.app.AlertDialog;
import android.view.View;

import com.norritia.uktvlistings.R;

class UnfollowClickListener implements View.OnClickListener
{
	final GuideFragment fragment;
	/**
	 * Fixed when the panel was drawn; the confirm handler uses the show's series id and the
	 * listing's category as the follow key.
	 */
	final ShowInfo show;
	final FeedEntry listing;

	UnfollowClickListener(GuideFragment fragment, ShowInfo show, FeedEntry listing) {
		this.fragment = fragment;
		this.show = show;
		this.listing = listing;
	}

	@Override
	public void onClick(View view)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
		dialog.setPositiveButton(R.string.ok, new UnfollowConfirmListener(this));
		dialog.setNegativeButton(R.string.cancel, new UnfollowCancelListener(this));
		dialog.setTitle("Unfollow Show");
		dialog.setMessage("Do you want to unfollow this show? This action will delete all show data including reminders,...");
		dialog.create().show();
	}
}
