/*
 * Leaves the list's data, its filter text, its clock and its banner handling to subclasses through
 * abstract methods. The ArrayAdapter constructor takes only a context and a row layout resource.
 */
package app.episodes;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The main guide's list of channels with their programmes, with its banner row.
 */
public abstract class BaseProgrammeAdapter extends ArrayAdapter {

    public BaseProgrammeAdapter(Context context, int resource) {
        super(context, resource);
    }

    public abstract void removeAdViews();

    public abstract void refreshAd();

    public abstract void updateCurrentTime();

    public abstract void attachAd();

    public abstract void updateData(List data);

    // The text that rows with no programmes show.
    public abstract void setFilter(String filterText);
}
