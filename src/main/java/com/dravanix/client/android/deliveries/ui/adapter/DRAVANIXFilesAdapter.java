/*
 * Shows a list of attachment states, drawing each row's name, size, progress bar, thumbnail and
 * action icon from its download state. A row has one of three looks: downloading shows the
 * progress bar and a close icon, downloaded shows a view icon and the real thumbnail, and anything
 * else shows a download icon and a lock image. setItems swaps the list by reference without
 * notifying, so the caller must refresh the view. The one listener set through
 * setOnItemActionClickListener is attached to every row's action icon.
 */
package com.dravanix.client.android.deliveries.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.data.AttachmentState;
import com.dravanix.client.android.deliveries.ui.utils.ViewHolder;
import com.dravanix.client.android.deliveries.utils.ImageManager;
import com.dravanix.client.android.deliveries.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class DRAVANIXFilesAdapter
        extends BaseAdapter
{
    private static final int ROW_LAYOUT_RESOURCE_ID = R.layout.list_item_ftapifile;

    private final Context mContext;
    private final LayoutInflater mInflater;

    private View.OnClickListener mActionClickListener = null;

    private List<AttachmentState> mItems = new ArrayList<AttachmentState>();

    public DRAVANIXFilesAdapter(Context context)
    {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<AttachmentState> items)
    {
        this.mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // <editor-fold desc="View Initialization">
        AttachmentState file = (AttachmentState) getItem(position);
        boolean isFirstCreation = false;
        View v = convertView;
        if (v == null)
        {
            v = mInflater.inflate(ROW_LAYOUT_RESOURCE_ID, parent, false);
            isFirstCreation = true;
        }
        // </editor-fold>

        TextView nameTextView = (TextView) ViewHolder.get(v, R.id.item_attachment_name);
        TextView sizeTextView = (TextView) ViewHolder.get(v, R.id.item_attachment_size);
        ImageView thumbnailImageView = (ImageView) ViewHolder.get(v, R.id.item_attachment_thumbnail);
        ImageView actionImageView = (ImageView) ViewHolder.get(v, R.id.item_attachment_action);
        ProgressBar progressBar = (ProgressBar) ViewHolder.get(v, R.id.item_attachment_progress);

        if (isFirstCreation)
        {
            // A newly inflated row starts at the item's progress even while the bar is hidden. A
            // recycled row keeps whatever progress the previous row left, unless the downloading
            // branch below overwrites it.
            progressBar.setProgress(file.getProgress());
        }

        // <editor-fold desc="Model Assignment">
        nameTextView.setText(file.getFile().getName());
        String size = NumberUtils.getHumanReadableByteCount(file.getFile().getTransferLength(), 2, false);
        sizeTextView.setText(size);

        // isDownloading is tested before isDownloaded, so an item reporting both gets the
        // downloading look.
        if (file.isDownloading())
        {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(file.getProgress());
            actionImageView.setImageResource(R.drawable.ic_close_grey);
        }
        else if (file.isDownloaded())
        {
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so the row height
            // does not change between states.
            progressBar.setVisibility(View.INVISIBLE);
            actionImageView.setImageResource(R.drawable.ic_view);
        }
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
            actionImageView.setImageResource(R.drawable.ic_download);
        }

        // Only a downloaded file has a Uri to draw a thumbnail from; any other state shows the
        // lock image.
        if (file.isDownloaded())
        {
            ImageManager.getInstance().displayThumbnailOfAttachment(file.getUri(), thumbnailImageView);
        }
        else
        {
            thumbnailImageView.setImageResource(R.drawable.ic_lock);
        }
        actionImageView.setOnClickListener(mActionClickListener);
        // </editor-fold>


        return v;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void setOnItemActionClickListener(View.OnClickListener listener)
    {
        this.mActionClickListener = listener;
    }
}
