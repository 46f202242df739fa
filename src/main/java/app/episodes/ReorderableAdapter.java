/*
 * Backs a RecyclerView of CityForecast rows that can be reordered by dragging a handle, dismissed
 * by swiping and toggled with two check boxes. Moves and dismissals arrive through
 * ItemMoveListener. A move swaps entries in the shared list and records that the order changed. A
 * dismissal clears the item's duration, offers an undo and pushes the list to the
 * ChannelSettingsViewModel. Each holder reads its item from its check box tags at click time,
 * writes the duration or cloud-cover flag as 1 or 0 and marks the item selected. The list passed
 * in is kept and changed in place.
 */
package app.episodes;

import com.norritia.uktvlistings.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.model.CityForecast;
import app.touch.DragStartListener;
import app.touch.ItemMoveListener;
import app.touch.ItemTouchViewHolder;
import app.tvguide.viewmodel.ChannelSettingsViewModel;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ReorderableAdapter
        extends RecyclerView.Adapter
        implements ItemMoveListener {

    private Context context;
    private List items;
    private int layoutRes;

    private ChannelSettingsViewModel listener;

    private final DragStartListener dragStarter;

    private com.bumptech.glide.request.RequestOptions requestOptions = null;
    private com.bumptech.glide.request.transition.DrawableCrossFadeFactory transitionOptions = null;
    private Drawable placeholder;

    /**
     * Set to true after any move between different positions and never cleared here; read through
     * hasChanged.
     */
    private boolean changed = false;

    public class ReorderableViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,
            ItemTouchViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final ImageView icon;
        private final CheckBox roCheckBox;
        private final CheckBox alertBox;
        private final ImageView logo;
        private RelativeLayout rowLayout;

        private Context context;

        public ReorderableViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;

            rowLayout = itemView.findViewById(R.id.channelLayout);

            logo = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            roCheckBox = itemView.findViewById(R.id.selectedCheckBox);

            // Attached once per holder; the item comes from the tag set in bind, so a recycled
            // holder updates the item it now shows.
            roCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ReorderableViewHolder viewHolder = ReorderableViewHolder.this;
                    Object cb = viewHolder.roCheckBox.getTag();
                    CityForecast tag = (CityForecast)cb;
                    boolean checked = ((CheckBox) view).isChecked();
                    tag.setDuration(checked ? 1 : 0);
                    // Marks the item as changed by the user, then pushes the whole list to the
                    // view model.
                    tag.setSelected(true);

                    listener.updateChannels(items);
                }
            });

            alertBox = itemView.findViewById(R.id.alertCheckBox);
            // The alert flag is stored in cloud cover; unlike the selection box, this does not
            // push the list to the view model.
            alertBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ReorderableViewHolder viewHolder = ReorderableViewHolder.this;
                    Object cb = viewHolder.alertBox.getTag();
                    CityForecast tag = (CityForecast)cb;
                    boolean checked = ((CheckBox) view).isChecked();
                    tag.setCloudCover(checked ? 1 : 0);
                    tag.setSelected(true);
                }
            });

            icon = itemView.findViewById(R.id.order_handle);
        }

        void bind(CityForecast item) {
            roCheckBox.setTag(item);
            alertBox.setTag(item);

            // Load the row icon
            String url;
            // A non-empty detail builds the URL from the symbol URL string, the condition, a slash
            // and the detail; otherwise the placeholder goes through Glide so a recycled logo is
            // replaced.
            if (item.getDetail() != null && !"".equals(item.getDetail())) {
                url = context.getString(R.string.weather_symbol_url) + item.getCondition() + "/" + item.getDetail();
                Glide.with(context)
                        .load(url)
                        .apply(requestOptions)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(transitionOptions))
                        .error(2131231053)
                        .into(logo);
            }
            else {
                Glide.with(context)
                        .load(placeholder)
                        .apply(requestOptions)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(transitionOptions))
                        .error(2131231053)
                        .into(logo);
            }

            // Above zero, whole speeds pad to three digits, e.g. 5.0 gives "005", and others use
            // String.valueOf, e.g. 5.5 gives "5.5"; zero or less leaves the subtitle empty.
            String minPriceLabel = item.getWindSpeed() > 0 ? (item.getWindSpeed() % 1.0 == 0.0 ? String.format(Locale.US, "%03.0f", item.getWindSpeed()) : String.valueOf(item.getWindSpeed())) : "";
            String price = !"".equals(minPriceLabel) ? minPriceLabel : "";
            titleView.setText(item.getIcon());

            subtitleView.setText(price);

            // Both boxes are reset on each bind since recycled holders keep the last row's check
            // state.
            roCheckBox.setChecked(item.getDuration() == 1);
            alertBox.setChecked(item.getCloudCover() == 1);

            // Touching the handle starts a drag.
            icon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() ==
                            MotionEvent.ACTION_DOWN) {
                        dragStarter.onStartDrag(ReorderableViewHolder.
                                this);
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View view) {
        }

        /**
         * Drag feedback: highlight while the row is held, and restore the normal colour when it is
         * released.
         */
        @Override
        public void onItemSelected() {
            rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedBG));
        }

        @Override
        public void onItemClear() {
            rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkLight));
        }

        @Override
        public View getRowView() {
            return rowLayout;
        }
    }

    public ReorderableAdapter(Context context, int layoutRes, List items, DragStartListener dragStarter, ChannelSettingsViewModel listener) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        this.dragStarter = dragStarter;
        this.listener = listener;
        placeholder = ContextCompat.getDrawable(context, R.drawable.placeholder);
        requestOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .dontAnimate();

        transitionOptions = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries in place and returns true to accept the move.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if(fromPosition != toPosition) {
            changed = true;
        }
        return true;
    }

    public List getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ReorderableViewHolder itemViewHolder = (ReorderableViewHolder) holder;
        bindItem(itemViewHolder, position);
    }

    public boolean hasChanged() {
        return changed;
    }

    public void bindItem(ReorderableViewHolder holder, int position) {
        holder.bind((CityForecast) (items.get(position)));
    }

    @Override
    public ReorderableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout given at construction; the holder gets the adapter's context for
        // Glide and colours.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ReorderableViewHolder(context, view);
    }

    /**
     * Sets duration to 1, redraws that row and pushes the list to the view model.
     */
    public void markSelected(int position) {
        CityForecast model = (CityForecast) items.get(position);
        model.setDuration(1);
        notifyItemChanged(position);
        listener.updateChannels(items);
    }

    /**
     * A swipe keeps the row: it sets duration to 0, marks the item selected, redraws it and asks
     * the drag listener to show an undo for this position with a message naming the item's icon
     * text.
     */
    @Override
    public void onItemDismiss(int position) {
        CityForecast model = (CityForecast) items.get(position);
        model.setDuration(0);
        model.setSelected(true);
        notifyItemChanged(position);
        dragStarter.showUndo(position, "DEACTIVATED " + model.getIcon());
        listener.updateChannels(items);
    }

    /**
     * Refills the same list object, so the list returned by getItems and the one pushed to the
     * view model stay the same object; no change notification is sent here.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }
}
