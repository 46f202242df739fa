/*
 * Snackbar retry action: re-runs the search fragment's view-model refresh for its current key and
 * returns 0.
 */
package app.guide2;

import java.util.concurrent.Callable;

class RefreshCallable implements Callable {
	
	final SearchFragment2 searchFragment;

	RefreshCallable(SearchFragment2 searchFragment) {
		this.searchFragment = searchFragment;	
	}

	@Override
	public Integer call() {
		searchFragment.viewModel.refresh(searchFragment.searchKey);
		return 0;
	}
}
