/*
 * Feeds a list view one combined list: forwarded server files first, then local content items.
 * Each row shows a name, a readable size, a thumbnail and an action icon. getCount and getItem
 * treat the two lists as one index range, and getView reads every row through getItem. setItems
 * replaces both lists but never calls notifyDataSetChanged, so the caller has to refresh the list
 * after changing them.
 */
package com.dravanix.client.android.deliveries.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.utils.ViewHolder;
import com.dravanix.client.android.deliveries.utils.ImageManager;
import com.dravanix.client.android.deliveries.utils.NumberUtils;
import com.dravanix.content.AndroidContent;
import com.dravanix.content.IContent;
import com.dravanix.model.rest.DRAVANIXFile;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsAdapter
        extends BaseAdapter
{
    private static final int ROW_LAYOUT_RESOURCE_ID = R.layout.list_item_attachment;

    private LayoutInflater mInflater;
    private View.OnClickListener mActionClickListener = null;

    /**
     * Both lists start empty, so the adapter reports zero rows until setItems is called.
     */
    private List<DRAVANIXFile> mForwardedFiles = new ArrayList<DRAVANIXFile>();
    private List<IContent> mLocalFiles = new ArrayList<IContent>();

    public AttachmentsAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's lists by reference rather than copying them; a null list would make
     * getCount throw.
     */
    public void setItems(List<IContent> localFiles, List<DRAVANIXFile> forwardedFiles)
    {
        this.mLocalFiles = localFiles;
        this.mForwardedFiles = forwardedFiles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // <editor-fold desc="View Initialization">
        View v = convertView;
        if (v == null)
        {
            v = mInflater.inflate(ROW_LAYOUT_RESOURCE_ID, parent, false);
        }
        // </editor-fold>

        TextView nameTextView = (TextView) ViewHolder.get(v, R.id.item_attachment_name);
        TextView sizeTextView = (TextView) ViewHolder.get(v, R.id.item_attachment_size);
        ImageView thumbnailImageView = (ImageView) ViewHolder.get(v, R.id.item_attachment_thumbnail);
        ImageView actionImagedView = (ImageView) ViewHolder.get(v, R.id.item_attachment_delete);

        // <editor-fold desc="Model Assignment">
        String name;
        String size;
        Uri uri;
        Object content = getItem(position);
        // Forwarded files take their size from the transfer length and have no local source, so
        // Uri.EMPTY goes to the image manager for them.
        if (content instanceof DRAVANIXFile)
        {
            DRAVANIXFile file = (DRAVANIXFile) content;
            name = file.getName();
            size = NumberUtils.getHumanReadableByteCount(file.getTransferLength(), 2, false);
            uri = Uri.EMPTY;
        }
        else
        {
            // Anything that is not an DRAVANIXFile is cast to IContent; only AndroidContent supplies
            // a Uri for the thumbnail.
            IContent file = (IContent) content;
            name = file.getName();
            size = NumberUtils.getHumanReadableByteCount(file.length(), 2, false);
            if (file instanceof AndroidContent)
            {
                AndroidContent androidFile = (AndroidContent) file;
                uri = androidFile.getUri();
            }
            else
            {
                uri = Uri.EMPTY;
            }
        }
        // </editor-fold>

        // <editor-fold desc="Model Draw">
        nameTextView.setText(name);
        sizeTextView.setText(size);
        ImageManager.getInstance().displayThumbnailOfAttachment(uri, thumbnailImageView);
        // Every row gets the same listener; rows already on screen keep the old one until they are
        // drawn again.
        actionImagedView.setOnClickListener(mActionClickListener);
        // </editor-fold>

        return v;
    }

    @Override
    public int getCount()
    {
        // The forwarded list comes first in the combined index range, so its size is also the
        // offset of the local list.
        return mForwardedFiles.size() + mLocalFiles.size();
    }

    @Override
    public Object getItem(int position)
    {
        // With 2 forwarded and 3 local files, positions 0 and 1 return forwarded files, and
        // positions 2 to 4 map to local indices 0 to 2.
        if (position < mForwardedFiles.size())
        {
            return mForwardedFiles.get(position);
        }
        else
        {
            int contentListPosition = position - mForwardedFiles.size();
            return mLocalFiles.get(contentListPosition);
        }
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
