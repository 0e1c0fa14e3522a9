/*
 * Filtering autocomplete adapter for contacts that shows each contact's name, email and thumbnail,
 * and styles the row by whether the email belongs to a registered user. The first time a
 * NOT_CHECKED contact is drawn, getView marks it IN_CHECK and starts the user service for that one
 * email under a shared event scope. The listener registered in the constructor receives the
 * resulting user-check event, updates every contact with a matching email through itemMap, and
 * refreshes the list. keepObject decides which contacts pass the filter.
 * stopListeningToUserCheckEvents undoes the constructor's registration.
 */
package com.dravanix.client.android.deliveries.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.utils.ViewHolder;
import com.dravanix.client.android.deliveries.utils.ImageManager;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserCheck;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserCheckListener;
import com.dravanix.client.android.sdk.model.Contact;
import com.dravanix.client.android.sdk.service.UserService;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.util.StringUtil;
import com.tokenautocomplete.FilteredArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsAdapter
    extends FilteredArrayAdapter<Contact>
{
    private static final int ROW_LAYOUT_RESOURCE_ID = R.layout.list_item_contact;
    /**
     * Static, so every instance sends its check requests and registers its listener with this same
     * scope object.
     */
    private final static ClientEventScope EVENT_SCOPE_CHECK_USER = new ClientEventScope();


    private final LayoutInflater mInflater;
    private final ClientEventUserCheckListener userCheckListener = new ClientEventUserCheckListener(EVENT_SCOPE_CHECK_USER)
    {
        @Override
        public void onUserCheck(ClientEventUserCheck event)
        {
            // Not-registered emails are applied first and registered emails second, so an email
            // found in both lists ends up REGISTERED.
            List<String> notExistingUsers = event.getNotExistingUsers();
            List<String> existingUsers = event.getExistingUsers();

            // Set the state to NOT_REGISTERED for all contacts that are not registered users.
            for (String email : notExistingUsers)
            {
                // Emails that no contact in this adapter has give null here and are skipped.
                List<Contact> contacts = itemMap.get(email);
                if (contacts != null)
                {
                    for (Contact contact : contacts)
                    {
                        contact.setState(Contact.RegisterState.NOT_REGISTERED);
                    }
                }
            }

            // Set the state to REGISTERED for all contacts that are registered users.
            for (String email : existingUsers)
            {
                List<Contact> contacts = itemMap.get(email);
                if (contacts != null)
                {
                    for (Contact contact : contacts)
                    {
                        contact.setState(Contact.RegisterState.REGISTERED);
                    }
                }
            }

            // Redraws the rows so the new states replace the pending look set in getView.
            notifyDataSetChanged();
        }

        // Nothing is reset on a network or SSL failure, so affected contacts stay IN_CHECK and
        // keep showing the progress view.
        @Override
        public void onNoInternet(ClientEventNoInternet event)
        {

        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event)
        {

        }
    };

    /**
     * Groups contacts by email so that one event result updates every contact that shares the
     * address. It is filled only from the constructor's list.
     */
    private final Map<String, List<Contact>> itemMap = new HashMap<String, List<Contact>>();


    public ContactsAdapter(Context context, List<Contact> items)
    {
        super(context, ROW_LAYOUT_RESOURCE_ID, items);

        // Initialize the item map with email as key.
        for (Contact contact : items)
        {
            String email = contact.getEmail();
            List<Contact> contactsForEmail = itemMap.get(email);
            if (contactsForEmail == null)
            {
                contactsForEmail = new ArrayList<Contact>(1);
                itemMap.put(email, contactsForEmail);
            }
            contactsForEmail.add(contact);
        }

        mInflater = LayoutInflater.from(context);

        // Start listening for user check events.
        AndroidClientContext.getInstance().getPublisher().registerListener(userCheckListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Position is relative to the adapter's current, possibly filtered, item list.
        Contact item = getItem(position);

        // <editor-fold desc="View Initialization">
        View v = convertView;
        if (v == null)
        {
            v = mInflater.inflate(ROW_LAYOUT_RESOURCE_ID, parent, false);
        }
        // </editor-fold>

        ImageView thumbnailImageView = (ImageView) ViewHolder.get(v, R.id.item_contact_thumbnail);
        TextView nameTextView = (TextView) ViewHolder.get(v, R.id.item_contact_name);
        TextView emailTextView = (TextView) ViewHolder.get(v, R.id.item_contact_email);
        ImageView inviteImageView = (ImageView) ViewHolder.get(v, R.id.item_contact_invite);
        View progressBar = ViewHolder.get(v, R.id.item_contact_progress);

        // Show an image, either generic person or downloaded contact thumbnail.
        String thumbnailUri = item.getThumbnailUri();
        if (StringUtil.isEmpty(thumbnailUri))
        {
            thumbnailImageView.setImageResource(R.drawable.ic_person);
        }
        else
        {
            ImageManager.getInstance().displayThumbnailOfContact(item.getThumbnailUri(), thumbnailImageView);
        }

        // Hide the name field if the name is equal to the email address.
        if (item.getName().contentEquals(item.getEmail()))
        {
            // The text is cleared as well as hidden, so a recycled row does not keep the previous
            // contact's name.
            nameTextView.setVisibility(View.GONE);
            nameTextView.setText("");
        }
        else
        {
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(item.getName());
        }
        emailTextView.setText(item.getEmail());

        // NOT_CHECKED and IN_CHECK rows show this look; the checked states below override it.
        int pendingColor = getContext().getResources().getColor(R.color.list_item_contact_light_gray);
        nameTextView.setTextColor(pendingColor);
        emailTextView.setTextColor(pendingColor);
        inviteImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        switch (item.getState())
        {
            case NOT_CHECKED:
                // Contact is not checked against registered users yet, perform check.
                ArrayList<String> list = new ArrayList<String>();
                list.add(item.getEmail());
                item.setState(Contact.RegisterState.IN_CHECK);
                Intent intent = UserService.getCheckIfUsersExitIntent(
                        getContext(), list, EVENT_SCOPE_CHECK_USER);
                getContext().startService(intent);
                break;
            case REGISTERED:
                // Contact is a registered user.
                int color = getContext().getResources().getColor(android.R.color.black);
                nameTextView.setTextColor(color);
                emailTextView.setTextColor(color);
                inviteImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case NOT_REGISTERED:
                // Contact is NOT a registered user.
                color = getContext().getResources().getColor(R.color.list_item_contact_light_gray);
                nameTextView.setTextColor(color);
                emailTextView.setTextColor(color);
                inviteImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case IN_CHECK:
                // Contact is being checked now, refresh should be called soon.
            default:
                break;
        }

        return v;
    }

    @Override
    protected boolean keepObject(Contact obj, String mask)
    {
        // Matching is a case-insensitive prefix match. For example, the mask "Sm" matches the name
        // "John Smith" because the word "smith" starts with "sm", while "mit" matches neither word
        // and falls back to the email prefix.
        mask = mask.toLowerCase();

        // Get all the parts of the name
        String[] words = obj.getName().toLowerCase().split(" ");
        boolean valid = false;

        // Start by checking the beginning of each word
        for (String word : words)
        {
            if (word.startsWith(mask))
            {
                valid = true;
                break;
            }
        }

        // If no words matched, try to filter based on the email
        if (!valid)
        {
            String email = obj.getEmail().toLowerCase();
            valid = email.startsWith(mask);
        }

        return valid;
    }

    public void stopListeningToUserCheckEvents()
    {
        // After this call, check events no longer update this adapter's contacts or refresh its
        // list.
        AndroidClientContext.getInstance().getPublisher().unregisterListener(userCheckListener);
    }
}
