/*
 * Displays one mail passed in through the fragment arguments (sender, recipients, subject, body,
 * sent date and attachments), with buttons that hand dashboard, reply, reply-all and forward
 * requests to the host activity through OnViewMessageListener. Each attachment is wrapped in an
 * AttachmentState that tracks downloading, downloaded, cancelling and progress. Taps move a state
 * through that cycle, DownloadService does the transfer, and its events update the state and
 * refresh the adapter. Deleting asks for confirmation, then starts MailService. Both kinds of
 * result arrive through publisher listeners tied to two ClientEventScope objects, which are saved
 * with instance state, registered in onResume, unregistered in onPause and have missed events
 * republished on resume.
 */
package com.dravanix.client.android.deliveries.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.data.AttachmentState;
import com.dravanix.client.android.deliveries.listener.OnSettingsButtonClickListener;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.adapter.DRAVANIXFilesAdapter;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.ConfirmationDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogButtonListener;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogFinishedListener;
import com.dravanix.client.android.deliveries.ui.view.ScheduleView;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.file.ClientEventFileDownloadFinished;
import com.dravanix.client.android.sdk.event.events.file.ClientEventFileDownloadProgress;
import com.dravanix.client.android.sdk.event.events.file.ClientEventFileNotAccessible;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailDelete;
import com.dravanix.client.android.sdk.event.listeners.file.ClientEventFileDownloadListener;
import com.dravanix.client.android.sdk.event.listeners.mail.ClientEventMailDeleteListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.DownloadService;
import com.dravanix.client.android.sdk.service.MailService;
import com.dravanix.client.android.sdk.utils.StringUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.model.info.IMailInfo;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Email view.
 */
public class ViewMessageFragment extends BaseFragment implements ScheduleView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = AndroidClientContext.getTag(ViewMessageFragment.class);
	/**
	 * Formats the sent date as day.month.year followed by 24-hour hours:minutes, with German
	 * locale rules.
	 */
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
	private static final String EXTRA_MAIL_INFO = "EXTRA_MAIL_INFO";
	private static final String EXTRA_MAIL_DELETE_BOOLEAN = "EXTRA_MAIL_DELETE";

	/**
	 * Bundle keys under which the two event scopes are saved, so that results of requests started
	 * before a recreation can still be matched afterwards.
	 */
	private static final String STATE_EVENT_SCOPE_MAIL_DELETE = "STATE_EVENT_SCOPE_MAIL_DELETE";
	private static final String STATE_EVENT_SCOPE_FILE_DOWNLOAD = "STATE_EVENT_SCOPE_FILE_DOWNLOAD";

	private IMailInfo mMailInfo;
	/**
	 * When true, the reply buttons are hidden and the delete button is shown. onCreate also forces
	 * it on for mails sent by the current user.
	 */
	private boolean isDeleteConfirmation;

	private ScheduleView mAttachmentsView;
	private TextView mAttachmentsViewTitle;
	private TextView mSubjectView;
	private TextView mDateView;
	private TextView mBodyView;
	private TextView mFromView;
	private TextView mToView;
	private View mToLayout;
	private TextView mCCView;
	private View mCCLayout;
	private TextView mBCCView;
	private View mBCCLayout;
	private View mReplySmallView;
	private View mReplyView;
	private View mReplyAllView;
	private View mForwardView;
	private View mDeleteView;
	private View mDashboardView;
	private View mReplyForwardLayout;
	private DRAVANIXFilesAdapter mDRAVANIXFilesAdapter;

	/**
	 * One state per attachment of mMailInfo, built in onCreate. The adapter shows this list, and
	 * the download handlers look entries up by file uuid.
	 */
	private List<AttachmentState> attachments;

	/**
	 * Scope passed with every delete request and set on mMailDeleteListener, so that only delete
	 * results for this fragment's requests reach it.
	 */
	private ClientEventScope eventScopeDelteMail = new ClientEventScope();
	/**
	 * Scope passed with every download request and set on mFileDownloadListener. It is replaced by
	 * the saved instance when the view is recreated.
	 */
	private ClientEventScope eventScopeFileDownload = new ClientEventScope();

	/**
	 * Host activity callbacks. This stays null if the activity does not implement the interface,
	 * and it is cleared in onDetach. Each click path checks it before use.
	 */
	private OnViewMessageListener mViewMessageListener = null;

	/**
	 * Creates the fragment showing the given mail.
	 *
	 * @param mailInfo the mail to show
	 * @param isDeleteConfirmation if set, the delete button is shown instead of the reply buttons
	 * @return {@link ViewMessageFragment}
	 */
	public static ViewMessageFragment getInstance(IMailInfo mailInfo, boolean isDeleteConfirmation) {
		// The mail goes in as a Serializable argument, so it is restored with the fragment after
		// recreation.
		final ViewMessageFragment fragment = new ViewMessageFragment();
		final Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_MAIL_INFO, mailInfo);
		bundle.putBoolean(EXTRA_MAIL_DELETE_BOOLEAN, isDeleteConfirmation);
		fragment.setArguments(bundle);
		return fragment;
	}

	//__________________________________________________________________________________________________
	//  Lifecycle
	//__________________________________________________________________________________________________

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mMailInfo = (IMailInfo) args.getSerializable(EXTRA_MAIL_INFO);
			isDeleteConfirmation = args.getBoolean(EXTRA_MAIL_DELETE_BOOLEAN, false);

			DRAVANIXUser user = AndroidClientContext.getInstance().getUser();
			if (user != null) {
				// A mail whose sender equals the logged-in user's email is treated like a delete
				// confirmation. The user then gets forward and delete instead of reply.
				if (mMailInfo.getFrom().equals(user.getEmail())) {
					isDeleteConfirmation = true;
				}
			}
		}

		// The list is rebuilt from the mail on every onCreate. Download progress held in earlier
		// AttachmentState objects is not carried over.
		attachments = new ArrayList<AttachmentState>();
		for (DRAVANIXFile file : mMailInfo.getAttachments().getFiles()) {
			AttachmentState state = new AttachmentState(file, getActivity());
			attachments.add(state);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mViewMessageListener = (OnViewMessageListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_view_message, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAttachmentsView = (ScheduleView) getView().findViewById(R.id.view_message_attachments);
		mAttachmentsViewTitle = (TextView) getView().findViewById(R.id.view_message_attachments_title);
		mSubjectView = (TextView) getView().findViewById(R.id.view_message_subject);
		mDateView = (TextView) getView().findViewById(R.id.view_message_date);
		mBodyView = (TextView) getView().findViewById(R.id.view_message_text);
		mFromView = (TextView) getView().findViewById(R.id.view_message_from);
		mToView = (TextView) getView().findViewById(R.id.view_message_to);
		mToLayout = getView().findViewById(R.id.view_message_to_layout);
		mCCView = (TextView) getView().findViewById(R.id.view_message_cc);
		mCCLayout = getView().findViewById(R.id.view_message_cc_layout);
		mBCCView = (TextView) getView().findViewById(R.id.view_message_bcc);
		mBCCLayout = getView().findViewById(R.id.view_message_bcc_layout);
		mReplySmallView = getView().findViewById(R.id.view_message_reply_small);
		mReplyView = getView().findViewById(R.id.view_message_reply);
		mReplyAllView = getView().findViewById(R.id.view_message_replyall);
		mForwardView = getView().findViewById(R.id.view_message_forward);
		mReplyForwardLayout = getView().findViewById(R.id.view_message_replyForward);
		mDeleteView = getView().findViewById(R.id.view_message_delete_button);
		mDashboardView = getView().findViewById(R.id.view_message_dashboard);

		boolean hasToRecipients;
		// Each recipient list drives both its row's visibility and its text. An empty list hides
		// the whole row through its layout.
		List<String> toRecipients = mMailInfo.getToRecipients();
		hasToRecipients = !toRecipients.isEmpty();
		final String toRecipientsString = StringUtils.formatListAsString(toRecipients);

		boolean hasCCRecipients;
		List<String> ccRecipients = mMailInfo.getCcRecipients();
		hasCCRecipients = !ccRecipients.isEmpty();
		final String ccRecipientsString = StringUtils.formatListAsString(ccRecipients);

		boolean hasBCCRecipients;
		List<String> bccRecipients = mMailInfo.getBccRecipients();
		hasBCCRecipients = !bccRecipients.isEmpty();
		final String bccRecipientsString = StringUtils.formatListAsString(bccRecipients);


		mFromView.setText(mMailInfo.getFrom());

		mToLayout.setVisibility(hasToRecipients ? View.VISIBLE : View.GONE);
		mToView.setText(toRecipientsString);
		mCCLayout.setVisibility(hasCCRecipients ? View.VISIBLE : View.GONE);
		mCCView.setText(ccRecipientsString);
		mBCCLayout.setVisibility(hasBCCRecipients ? View.VISIBLE : View.GONE);
		mBCCView.setText(bccRecipientsString);
		mSubjectView.setText(mMailInfo.getSubject());

		mBodyView.setText(mMailInfo.getBody());

		// getSentDate is taken as milliseconds since the epoch, as the Date(long) constructor
		// expects.
		String date = DATE_FORMATTER.format(new Date(mMailInfo.getSentDate()));
		mDateView.setText(date);

		// Add listeners to buttons

		mDashboardView.setOnClickListener(this);
		mReplySmallView.setOnClickListener(this);
		mReplyView.setOnClickListener(this);
		mReplyAllView.setOnClickListener(this);
		mForwardView.setOnClickListener(this);
		mAttachmentsView.setOnItemClickListener(this);
		mDeleteView.setOnClickListener(this);

		// The saved scopes replace the freshly created ones. This happens before onResume, which
		// sets them on the listeners, so replies to requests made by the previous instance still
		// match.
		if (savedInstanceState != null) {
			eventScopeDelteMail = (ClientEventScope) savedInstanceState.getSerializable(STATE_EVENT_SCOPE_MAIL_DELETE);
			eventScopeFileDownload = (ClientEventScope) savedInstanceState.getSerializable(STATE_EVENT_SCOPE_FILE_DOWNLOAD);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With no attachments, no adapter is created, and both the list and its title are hidden.
		if (attachments.size() > 0) {
			mDRAVANIXFilesAdapter = new DRAVANIXFilesAdapter(getActivity());
			mDRAVANIXFilesAdapter.setItems(attachments);
			mDRAVANIXFilesAdapter.setOnItemActionClickListener(this);
			mAttachmentsView.setAdapter(mDRAVANIXFilesAdapter);
		} else {
			mAttachmentsView.setVisibility(View.GONE);
			mAttachmentsViewTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Chooses which action buttons show. Reply-all appears only when To, CC and BCC hold more
		// than one address together. For example, one To plus one CC gives 2 and shows it, while a
		// single To gives 1 and hides it.
		if (isDeleteConfirmation) {
			mReplyView.setVisibility(View.GONE);
			mReplySmallView.setVisibility(View.GONE);
			mReplyAllView.setVisibility(View.GONE);
			mForwardView.setVisibility(View.VISIBLE);
			mDeleteView.setVisibility(View.VISIBLE);
		} else {
			int recipientSize = mMailInfo.getToRecipients().size() + mMailInfo.getCcRecipients().size() + mMailInfo.getBccRecipients().size();
			if (recipientSize > 1) {
				mReplyAllView.setVisibility(View.VISIBLE);
			} else {
				mReplyAllView.setVisibility(View.GONE);
			}
			mReplyView.setVisibility(View.VISIBLE);
			mReplySmallView.setVisibility(View.VISIBLE);
			mForwardView.setVisibility(View.VISIBLE);
			mDeleteView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listeners get the current scopes, possibly restored ones, before they are
		// registered. Registering comes before publishMissedEvents, so the replayed events have
		// receivers.
		IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();

		mFileDownloadListener.setScope(eventScopeFileDownload);
		mMailDeleteListener.setScope(eventScopeDelteMail);
		// Register listeners
		publisher.registerListener(mFileDownloadListener);
		publisher.registerListener(mMailDeleteListener);

		publisher.publishMissedEvents(eventScopeDelteMail);
		publisher.publishMissedEvents(eventScopeFileDownload);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The scopes are serialized so that a recreated fragment can keep listening for the same
		// pending requests.
		outState.putSerializable(STATE_EVENT_SCOPE_MAIL_DELETE, eventScopeDelteMail);
		outState.putSerializable(STATE_EVENT_SCOPE_FILE_DOWNLOAD, eventScopeFileDownload);
	}

	@Override
	public void onPause() {
		super.onPause();
		IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();

		// Unregister listeners
		publisher.unregisterListener(mFileDownloadListener);
		publisher.unregisterListener(mMailDeleteListener);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		mViewMessageListener = null;

		super.onDetach();
	}

	@Override
	public void onClick(final View v) {
		// A null listener makes the navigation buttons do nothing. Delete and attachment actions
		// are handled inside the fragment.
		switch (v.getId()) {
			case R.id.view_message_dashboard:
				if (mViewMessageListener != null) {
					mViewMessageListener.onDashboard();
				}
				break;
			case R.id.view_message_reply_small:
			case R.id.view_message_reply:
				if (mViewMessageListener != null) {
					mViewMessageListener.onMessageReply(mMailInfo);
				}
				break;

			case R.id.view_message_replyall:
				if (mViewMessageListener != null) {
					mViewMessageListener.onMessageReplyAll(mMailInfo);
				}
				break;

			case R.id.view_message_delete_button:
				deleteMail();
				break;

			case R.id.view_message_forward:
				if (mViewMessageListener != null) {
					mViewMessageListener.onMessageForward(mMailInfo);
				}
				break;

			// Attachment click
			case R.id.item_attachment_action:
				// The action button sits inside a list row. getPositionForView maps that child
				// view back to its adapter position, so the same handler as a row tap can run.
				int position = mAttachmentsView.getPositionForView(v);
				AttachmentState file = (AttachmentState) mDRAVANIXFilesAdapter.getItem(position);
				handleOnItemClick(file);
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(ScheduleView view, int position, long id) {
		// A row tap and the row's action button lead to the same state handling.
		AttachmentState file = (AttachmentState) mDRAVANIXFilesAdapter.getItem(position);
		handleOnItemClick(file);
	}

	private void handleOnItemClick(AttachmentState file) {
		// A tap while downloading cancels the download and marks the state as cancelling. Further
		// taps are then ignored until a finished event clears that flag. A tap on a downloaded
		// file opens it. Otherwise a tap starts a download.
		if (file.isDownloading()) {
			stopDownloadingAttachment(file);
			file.setDownloading(false);
			file.setDownloaded(false);
			file.setCancelling(true);
			file.setProgress(0);

			mAttachmentsView.invalidate();
			mDRAVANIXFilesAdapter.notifyDataSetChanged();
		} else if (file.isDownloaded()) {
			showAttachment(file);
		} else if (!file.isCancelling()) {
			downloadAttachment(file);
		}
	}

	private void stopDownloadingAttachment(AttachmentState file) {
		DownloadService.stopDownload(file.getFile());
	}


	private void deleteMail() {
		String title = getString(R.string.view_message_delete_confirm_title);
		String message = getString(R.string.view_message_delete_confirm_text);
		ConfirmationDialogFragment dialog = new ConfirmationDialogFragment(title, message, new OnDialogButtonListener() {
			@Override
			public void onConfirmed() {
				// The delete request carries eventScopeDelteMail, so its result reaches
				// mMailDeleteListener through onMailDelete.
				Intent intent = MailService.getMailDeleteIntent(getActivity(), mMailInfo.getUuid(), eventScopeDelteMail);
				getActivity().startService(intent);
			}

			@Override
			public void onCancel() {

			}
		});
		showDialog(dialog);
	}

	/**
	 * Show attachment by calling appropriate app for display.
	 *
	 * @param file The file object.
	 */
	private void showAttachment(AttachmentState file) {
		DownloadService.cancelDownloadNotification(file.getFile().getUuid());
		final Uri uri = file.getUri();
		// The MIME type comes from the text after the last dot of the lower-cased name. For
		// example, "Report.PDF" gives "pdf". A name without a dot uses the whole name as the
		// extension.
		String[] extensionSplit = file.getFile().getName().toLowerCase().split("\\.");
		final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionSplit[extensionSplit.length - 1]);

		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		try {
			// If no installed app handles the resulting MIME type, an info dialog is shown
			// instead.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Could not find an application to open that mime type
			// Show the user a info
			String title = getString(R.string.view_message_attachment_not_application_found_title);
			String message = getString(R.string.view_message_attachment_not_application_found);

			InfoDialogFragment errorDialog = new InfoDialogFragment(title, message);
			showDialog(errorDialog);
		}
	}

	/**
	 * Download attachment from server.
	 *
	 * @param file The file object.
	 */
	private void downloadAttachment(AttachmentState file) {
		// The state is switched to downloading before the service starts, so the row shows
		// progress at once. The download scope routes the service's events to
		// mFileDownloadListener.
		handleOnFileDownloadStart(file);
		DownloadService.downloadFile(getActivity(), file.getFile(), eventScopeFileDownload);
	}

	private void handleOnFileDownloadStart(AttachmentState state) {
		state.setDownloaded(false);
		state.setDownloading(true);
		state.setProgress(0);
		mDRAVANIXFilesAdapter.notifyDataSetChanged();
	}

	private void handleOnFileDownloadCancelled(ClientEventFileDownloadFinished event) {
		AttachmentState state = getAttachmentState(event.getFile());
		// Clearing every flag, cancelling included, lets the next tap start a new download.
		state.setDownloaded(false);
		state.setDownloading(false);
		state.setCancelling(false);
		state.setProgress(0);
		mDRAVANIXFilesAdapter.notifyDataSetChanged();
	}

	private void handleOnFileNotAccessible(ClientEventFileNotAccessible event) {
		String title = getResources().getString(R.string.view_message_attachment_not_accessible_title);
		String message = getResources().getString(R.string.view_message_attachment_not_accessible);

		InfoDialogFragment dialog = new InfoDialogFragment(title, message);
		showDialog(dialog);

		AttachmentState state = getAttachmentState(event.getFile());
		// The state is reset in the same way as on a cancel, after the dialog is queued, so the
		// user can retry.
		state.setDownloaded(false);
		state.setDownloading(false);
		state.setCancelling(false);
		state.setProgress(0);
		mDRAVANIXFilesAdapter.notifyDataSetChanged();
	}

	private void handleOnFileDownloadFinishedSuccessful(ClientEventFileDownloadFinished event) {
		AttachmentState state = getAttachmentState(event.getFile());
		state.setDownloading(false);
		state.setDownloaded(true);
		state.setCancelling(false);
		// A finished download is shown as fully complete whatever the last progress event
		// reported.
		state.setProgress(100);
		mDRAVANIXFilesAdapter.notifyDataSetChanged();
	}

	private void handleOnFileDownloadProgress(ClientEventFileDownloadProgress event) {
		AttachmentState state = getAttachmentState(event.getFile());
		// Progress is applied only if it is higher than the current value and the download is
		// still active. For example, at 40 an event of 30 is ignored. After a cancel, which sets 0
		// and stops downloading, a later event of 60 is also ignored.
		if (state.getProgress() < event.getProgress() && state.isDownloading()) {
			state.setProgress(event.getProgress());
			state.setDownloading(true);
			state.setDownloaded(false);
			mDRAVANIXFilesAdapter.notifyDataSetChanged();
		}
	}

	private void handleOnMailDeletedSuccessful() {
		final String title = getResources().getString(R.string.view_message_delete_successful_dialog_title);
		final String message = getResources().getString(R.string.view_message_delete_successful_dialog);
		// After the user closes the dialog, the back stack is cleared and the dashboard is set, so
		// back can no longer return to the deleted mail.
		final InfoDialogFragment dialog = new InfoDialogFragment(title, message, new OnDialogFinishedListener() {
			@Override
			public void onFinished() {
				INavigator navigator = getNavigator();
				navigator.clearBackStackAndSetFragment(DashboardFragment.getInstance());
			}
		});
		showDialog(dialog);
	}

	private void handleOnMailDeleteError() {
		final String title = getResources().getString(R.string.view_message_delete_error_dialog_title);
		String message = getResources().getString(R.string.view_message_delete_error_dialog);
		InfoDialogFragment dialog = new InfoDialogFragment(title, message);
		showDialog(dialog);
	}

	/**
	 * Linear search by file uuid. Returns null when no attachment of this mail matches.
	 */
	private AttachmentState getAttachmentState(DRAVANIXFile file) {
		for (AttachmentState state :
				attachments) {
			if (file.getUuid().equals(state.getFile().getUuid())) {
				return state;
			}
		}
		return null;
	}

	/**
	 * Field initializers run in declaration order, so the scope fields above are already assigned
	 * here. onResume may later replace the scope with setScope.
	 */
	private final ClientEventFileDownloadListener mFileDownloadListener = new ClientEventFileDownloadListener(eventScopeFileDownload) {

		@Override
		public void onNoInternet(ClientEventNoInternet event) {
		}

		@Override
		protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
			showSSLHandshakeFailedDialog();
		}

		@Override
		public void onFileNotAccessible(ClientEventFileNotAccessible event) {
			handleOnFileNotAccessible(event);
		}

		@Override
		public void onFileDownloaded(ClientEventFileDownloadFinished event) {
			// Cancelled and failed downloads are treated alike: both reset the attachment so it
			// can be downloaded again.
			if (event.isCanceled() || !event.isSuccessful()) {
				// File download has been cancelled
				handleOnFileDownloadCancelled(event);
			} else {
				// File has been downloaded successfully
				handleOnFileDownloadFinishedSuccessful(event);
			}

		}

		@Override
		public void onFileDownloadProgress(ClientEventFileDownloadProgress event) {
			handleOnFileDownloadProgress(event);
		}
	};

	/**
	 * Receives results of delete requests carrying eventScopeDelteMail. Unlike the download
	 * listener, it shows a dialog when there is no internet.
	 */
	private final ClientEventMailDeleteListener mMailDeleteListener = new ClientEventMailDeleteListener(eventScopeDelteMail) {
		@Override
		public void onNoInternet(ClientEventNoInternet event) {
			showNoInternetDialog();
		}

		@Override
		protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
			showSSLHandshakeFailedDialog();
		}

		@Override
		public void onMailDelete(ClientEventMailDelete event) {
			// Success leads through a dialog to the dashboard. Failure shows an error dialog and
			// keeps the mail on screen.
			if (event.isSuccessful()) {
				handleOnMailDeletedSuccessful();
			} else {
				handleOnMailDeleteError();
			}
		}
	};

	@Override
	public boolean onBackClicked() {
		// Hands back navigation to the navigator and always reports true to the caller.
		this.getNavigator().pressBack();
		return true;
	}

	/**
	 * Must be implemented by the host activity to receive the navigation requests. onAttach casts
	 * the activity to it.
	 */
	public interface OnViewMessageListener extends OnSettingsButtonClickListener {
		void onDashboard();

		void onMessageReply(IMailInfo mailInfo);

		void onMessageReplyAll(IMailInfo mailInfo);

		void onMessageForward(IMailInfo mailInfo);
	}
}
