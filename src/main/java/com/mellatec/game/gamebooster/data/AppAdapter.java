/*
 * Binds a list of AppData to RecyclerView cells inflated from app_item, putting each app's icon
 * and name into the cell's views. Each ViewHolder listens for taps on its own cell and passes
 * them, with the cell's adapter position, to the single ClickListener set on the adapter.
 */
package com.mellatec.game.gamebooster.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatec.game.gamebooster.R;

import java.util.List;

/**
 * Shows each app of the given list, not a copy of it, as its icon and name.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    public interface ClickListener {
        void itemClick(View view, int position);
    }

    private final LayoutInflater inflater;
    /**
     * Held by reference, so the grid shows the owner's later changes to this list only once the
     * owner calls a notify method.
     */
    private final List<AppData> appDataList;
    /**
     * May stay null; taps are then dropped in onClick.
     */
    private ClickListener clickListener;

    public AppAdapter(Context context, List<AppData> appDataList) {
        this.inflater = LayoutInflater.from(context);
        this.appDataList = appDataList;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds each cell to the grid itself; attaching
        // here would give the view a parent twice.
        return new ViewHolder(inflater.inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position runs from 0 to getItemCount() - 1, so it always indexes the list.
        AppData appData = appDataList.get(position);
        holder.appIcon.setImageDrawable(appData.icon);
        holder.appName.setText(appData.appName);
    }

    @Override
    public int getItemCount() {
        return appDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView appIcon;
        final TextView appName;

        ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) when the data changed
                // and layout has not caught up, so a listener must check it before indexing.
                clickListener.itemClick(v, getAdapterPosition());
            }
        }
    }
}
