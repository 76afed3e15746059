/*
 * Binds a list of image file paths to grid cells in a RecyclerView and keeps a set of selected
 * positions, which each cell shows as a colored foreground and a visible tick. Every cell loads
 * its picture through the shared Universal Image Loader instance. The selection methods change the
 * index set and then notify the adapter so the affected cells rebind. Clicks and long clicks on a
 * cell go to an optional ItemClickListener along with the cell's adapter position.
 */
package com.telvonor.screenshot.ShowImages.Utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvonor.screenshot.R;

import java.util.ArrayList;
import java.util.HashSet;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> fileNames;
    /**
     * Selected positions as indices into fileNames; onBindViewHolder reads membership in this set
     * to decide how each cell is drawn.
     */
    private HashSet<Integer> mSelectedIndices;
    private ItemClickListener mClickListener;
    private ImageLoader imageLoader;

    public DataAdapter(Context context, ArrayList<String> fileNames) {
        this.context = context;
        // The list is held by reference, so getItemCount and binding always read its current
        // contents.
        this.fileNames = fileNames;
        mSelectedIndices = new HashSet<>();
        imageLoader = ImageLoader.getInstance();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = inflater.inflate(R.layout.griditems, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        imageLoader.displayImage("file://"+fileNames.get(position),holder.itemImage);
        // Holders are recycled, so the unselected branch must clear the tint (null foreground) and
        // hide the tick. Otherwise a cell reused from a selected position would keep them.
        ColorDrawable colorDrawable = null;
        if(mSelectedIndices.contains(position)) {
            int color = context.getColor(R.color.grid_foreground_selected);
            colorDrawable = new ColorDrawable(color);
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.tick.setVisibility(View.GONE);
        }
        holder.itemSquare.setForeground(colorDrawable);

    }

    @Override
    public int getItemCount() {
        return fileNames.size();
    }

    public void toggleSelection(int index) {
        // HashSet has no remove(int), so the index is boxed and removed as a value, not as a
        // position.
        if(mSelectedIndices.contains(index)) mSelectedIndices.remove(index);
        else mSelectedIndices.add(index);
        notifyItemChanged(index);
    }

    public boolean hasSelection() {
        return mSelectedIndices.size()>0;
    }

    public void select(int index, boolean select) {
        if(select) mSelectedIndices.add(index);
        else mSelectedIndices.remove(index);
        notifyItemChanged(index);
    }

    /**
     * Both ends are inclusive, so start 2 and end 5 touch positions 2, 3, 4 and 5, and notify a
     * count of 5-2+1 = 4. start must not exceed end.
     */
    public void selectRange(int start, int end, boolean select) {
        for(int i = start; i<=end;i++) {
            if(select) mSelectedIndices.add(i);
            else mSelectedIndices.remove(i);
        }
        notifyItemRangeChanged(start, end-start+1);
    }

    public void deselectAll() {
        mSelectedIndices.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Adds every index from 0 to size-1; indices that are already selected stay as they are.
        for(int i=0; i<fileNames.size(); i++) mSelectedIndices.add(i);
        notifyDataSetChanged();
    }

    public int getCountSelected() {
        return mSelectedIndices.size();
    }

    /**
     * Returns the live set, not a copy, so a caller's changes alter the selection without any
     * notify call.
     */
    public HashSet<Integer> getSelection() {
        return mSelectedIndices;
    }

    /**
     * An inner class, so the click handlers can read the adapter's mClickListener at click time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        RectangleView itemSquare;
        TextView itemText;
        ImageView tick;


        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.homemainactivity);
            itemSquare = itemView.findViewById(R.id.itemSquare);
            tick = itemView.findViewById(R.id.tick);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is looked up on every click, so one set after the holders exist
                    // still receives events. getAdapterPosition can be RecyclerView.NO_POSITION
                    // while a layout is pending.
                    if(mClickListener != null)
                        mClickListener.onItemClick(itemView, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Without a listener the long press is not consumed, so returning false leaves
                    // the event to other handlers.
                    if(mClickListener != null)
                        return mClickListener.onItemLongClick(itemView, getAdapterPosition());
                    else return false;
                }
            });

        }

    }

    /**
     * Replaces any earlier listener; passing null turns off forwarding.
     */
    public void setClickListener(DataAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * The boolean from onItemLongClick reports whether the long press was consumed.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        boolean onItemLongClick(View view, int position);
    }
}
