/*
 * Provides the provider search page: a text field, a button that hands the search to the
 * activity's processZipCode, and a help panel. The keyboard is shown shortly after each resume and
 * hidden on pause. MainPagerFragment reads the typed text through getQuery. The root view is
 * inflated once and reused across view rebuilds.
 */
package app.guide2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKProviderActivity;

import java.util.List;

public class SearchFragment extends Fragment
{
  public EditText searchInput;
  private Button searchButton;
  View rootView = null;
  public LinearLayout helpLayout;
  /**
   * Becomes true after the first onViewCreated and stays true for the fragment's life.
   */
  private boolean hasLoaded = false;
  

  public void onPause()
  {
    super.onPause();
    InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Needs searchInput, which onCreateView has set by the time the fragment can pause.
    imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
  
  /**
   * Focus and keyboard are requested 300 ms later on the main thread.
   */
  public void onResume() {
    super.onResume();
    final InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        searchInput.requestFocus();
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
      }
    }, 300L);
  }
  
  public String getQuery() {
    // Returns "" until the view has been made, so callers need no null check.
    if (this.searchInput != null) {
      return this.searchInput.getText().toString();
    }
    return "";
  }
  
  public void onViewCreated(View view, Bundle savedState) {
    super.onViewCreated(view, savedState);
    if ((savedState == null) && (!this.hasLoaded) && ("".equals(this.searchInput.getText().toString()))) {

      // Reads the saved provider title; the result is not used.
      "".equals(requireActivity().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE).getString("UTILS_PROVIDER_TITLE", ""));
    }
    this.hasLoaded = true;
  }
  
  void updateResults(List list) {}
  
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedState)
  {
    // Built only on the first call; later rebuilds reuse the same view, listener and help
    // visibility.
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.section_content_search, container, false);
      this.searchInput = this.rootView.findViewById(R.id.input_search);
      this.searchButton = this.rootView.findViewById(R.id.button_search);

      // The button itself is passed to the activity, which handles the rest.
      this.searchButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View clickedView)
        {
        ((UKProviderActivity)requireActivity()).processZipCode(searchButton);
        }
      });
      this.helpLayout = this.rootView.findViewById(R.id.layout_help);
      SharedPreferences preferences = requireActivity().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
      // The panel keeps its layout visibility unless the stored count is above zero; a missing key
      // counts as 0.
      if (preferences.getInt("STARTUP_COUNT_APP_OPENS", 0) > 0) {
    	  this.helpLayout.setVisibility(View.VISIBLE);
      }
    }
    return this.rootView;
  }
}
