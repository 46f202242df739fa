package app.tvguide.viewmodel;

import app.model.CityForecast;

import java.util.Comparator;

class ChannelComparator implements Comparator {
    final ChannelsViewModel viewModel;

    ChannelComparator(ChannelsViewModel channelsViewModel) {
        this.viewModel = channelsViewModel;
    }

    // Method to compare two Channel objects based on their duration
    public int compareByRank(CityForecast o1, CityForecast o2) {
        // Higher getDuration sorts first; ties return 0, so Collections.sort keeps their incoming
        // order.
        int p1 = o1.getDuration();
        int p2 = o2.getDuration();
        if (p1 == p2) {
            return 0;  // o1 and o2 are equal
        }
        // Reverse the order for descending sorting
        return p1 > p2 ? -1 : 1;  // Descending order
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: any element that is not a CityForecast throws ClassCastException.
        return compareByRank((CityForecast) o1, (CityForecast) o2);
    }
}
