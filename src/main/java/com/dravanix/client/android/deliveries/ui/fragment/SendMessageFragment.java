/*
 * Drives the screen shown while a composed message is encrypted and sent: it reads recipients,
 * subject, body and attachments from its arguments, starts the mail service once, and then shows
 * progress events on a progress bar, a stage image and a status text. Sending starts in onStart,
 * guarded by a flag that is saved with the event scope, so a recreated fragment rejoins the same
 * send instead of starting another one. Progress arrives through a scoped event listener
 * registered in onResume and unregistered in onPause. Its callbacks feed setProgress, the
 * completion path, or the error handling, which shows a dialog and then navigates back. Cancel
 * asks for confirmation, stops the service and freezes stage updates until completion or an error
 * arrives, while the hosting activity receives finish and back navigation through
 * OnSendMessageListener.
 */
package com.dravanix.client.android.deliveries.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.ConfirmationDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.QuestionDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogButtonListener;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogFinishedListener;
import com.dravanix.client.android.deliveries.utils.NumberUtils;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailSend;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailSendProgress;
import com.dravanix.client.android.sdk.event.listeners.mail.ClientEventMailSentListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.model.Contact;
import com.dravanix.client.android.sdk.service.MailService;
import com.dravanix.client.android.sdk.utils.ErrorUtils;
import com.dravanix.client.android.sdk.utils.ExceptionUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.listeners.mail.MailSendEventListener;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.content.IContent;
import com.dravanix.model.rest.DRAVANIXFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Controller which holds the screen while encrypting and sending takes place
 */
public class SendMessageFragment extends BaseFragment implements Animator.AnimatorListener, View.OnClickListener
{
	public static final String TAG = AndroidClientContext.getTag(SendMessageFragment.class);
	
	/**
	 * Argument keys shared by getInstance, which writes them, and onCreate, which reads them back;
	 * both sides must use the same constant.
	 */
	private static final String EXTRA_SUBJECT = "EXTRA_SUBJECT";
	private static final String EXTRA_BODY = "EXTRA_BODY";
	private static final String EXTRA_RECIPIENTS = "EXTRA_RECIPIENTS";
	private static final String EXTRA_CC_RECIPIENTS = "EXTRA_CC_RECIPIENTS";
	private static final String EXTRA_BCC_RECIPIENTS = "EXTRA_BCC_RECIPIENTS";
	private static final String EXTRA_ATTACHMENTS = "EXTRA_ATTACHMENTS";
	private static final String EXTRA_FORWARDED_ATTACHMENTS = "EXTRA_FORWARDED_ATTACHMENTS";
	private static final String EXTRA_ISSTARTEDBYDEEPLINK = "EXTRA_ISSTARTEDBYDEEPLINK";
	
	/**
	 * Its string form, "1", is the child fragment tag that removeConfirmationDialog looks up.
	 */
	private static final int DIALOG_REQUEST_CONFIRM_CANCEL = 1;
	
	private static final int PROGRESS_IMAGE_STATE_NONE 			= 0;
	private static final int PROGRESS_IMAGE_STATE_ENCRYPTION     = 1;
	private static final int PROGRESS_IMAGE_STATE_SENDING        = 2;
	private static final int PROGRESS_IMAGE_STATE_SENT           = 3;
	
	/**
	 * Instance-state keys written in onSaveInstanceState and read in onCreate (scope, request
	 * flag) and in onViewCreated (progress, stage, completion).
	 */
	private static final String STATE_EVENT_SCOPE = "STATE_EVENT_SCOPE";
	private static final String STATE_SENDING_WAS_REQUESTED = "STATE_SENDING_WAS_REQUESTED";
	private static final String STATE_PROGRESS = "STATE_PROGRESS";   
	private static final String STATE_STAGE = "STATE_STAGE";
	private static final String STATE_SENDING_COMPLETED = "STATE_SENDING_COMPLETED";
	
	/**
	 * Stays null when the host activity does not implement the interface, and is cleared in
	 * onDestroyView, so every use checks for null first.
	 */
	private OnSendMessageListener mSendMessageListener = null;
	
	private String mSubject;
	private String mBody;
	private ArrayList<IContent> mAttachments;
	private ArrayList<DRAVANIXFile> mForwardedAttachments;
	private List<Contact> mRecipients;
	private List<Contact> mCCRecipients;
	private List<Contact> mBCCRecipients;
	/**
	 * Ties this fragment's listener to the events of its own send; the same scope object is handed
	 * to the mail service and saved across recreation.
	 */
	private ClientEventScope eventScopeMailSend = null;
	/**
	 * Set by sendMessage and persisted, so onStart starts the service only once per send, even
	 * after the fragment is recreated.
	 */
	private boolean mSendingWasRequested = false;
	
	private ProgressBar mProgressView;
	private View mProgressImageBackgroundView;
	private ImageSwitcher mProgressImageView;
	private TextView mProgressTextView;
	private TextView mFinishView;
	private TextView mCancelView;
	private View mDescriptionView;
	private boolean mIsAnimationInProgress = false;
	private int mCurrentProgressImageState = PROGRESS_IMAGE_STATE_NONE;
	private int mPendingProgressImageState = PROGRESS_IMAGE_STATE_NONE;
	private boolean isActivityStartedByDeepLink = false;
	
	/**
	 * Server error name that selects the quota dialog; the two metadata keys name the byte counts
	 * that the dialog message shows.
	 */
	private static final String QUOTA_EXCEEDED_EXCEPTION = "com.dravanix.exception.transfer.TransferQuotaExceededException";
	private static final String QUOTA_EXCEEDED_METADATA_ALLOWED_BYTES_KEY = "allowedQuotaBytes";
	private static final String QUOTA_EXCEEDED_METADATA_REQUIRED_BYTES_KEY = "requiredTransferBytes";
	
	//progress
	private int progress = 0;
	/**
	 * Latest percentage (0 to 100) and stage applied by setProgress; progress only grows except
	 * through completion, and both are saved for recreation.
	 */
	private boolean mSendingCompleted = false;
	private MailSendEventListener.ProgressStage stage = null;
	
	/**
	 * Implemented by the host activity; onFinishSending is the normal exit from the finish button,
	 * and the inherited navigation methods cover the deep-link and back paths.
	 */
	public interface OnSendMessageListener extends INavigator
	{
		void onFinishSending();
	}
	
	public static SendMessageFragment getInstance(
			ArrayList<Contact> recipients, 
			ArrayList<Contact> ccRecipients, 
			ArrayList<Contact> bccRecipients, 
			String subject,
			String body,
			ArrayList<IContent> attachments,
			ArrayList<DRAVANIXFile> forwardedAttachments,
			boolean isActivityStartedByDeeplink)
	{
		// All values travel in the arguments bundle, so they survive recreation. sendMessage
		// iterates the three recipient lists, so each must be non-null, though they may be empty.
		SendMessageFragment fragment = new SendMessageFragment();

		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_SUBJECT, subject);
		bundle.putString(EXTRA_BODY, body);
		bundle.putSerializable(EXTRA_RECIPIENTS, recipients);
		bundle.putSerializable(EXTRA_CC_RECIPIENTS, ccRecipients);
		bundle.putSerializable(EXTRA_BCC_RECIPIENTS, bccRecipients);
		bundle.putSerializable(EXTRA_ATTACHMENTS, attachments);
		bundle.putSerializable(EXTRA_FORWARDED_ATTACHMENTS, forwardedAttachments);
		bundle.putBoolean(EXTRA_ISSTARTEDBYDEEPLINK, isActivityStartedByDeeplink);
		fragment.setArguments(bundle);

		return fragment;
	}
	
	/**
	 * The cast fails quietly on an activity that does not implement OnSendMessageListener; the
	 * screen still works, but the finish and back callbacks are skipped.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try {
			mSendMessageListener = (OnSendMessageListener) activity;
		} catch(ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle != null) {
			// Restores the arguments written by getInstance; the unchecked casts rely on
			// getInstance having stored ArrayLists of the matching types.
			mRecipients = (ArrayList<Contact>) bundle.getSerializable(EXTRA_RECIPIENTS);
			mCCRecipients = (ArrayList<Contact>) bundle.getSerializable(EXTRA_CC_RECIPIENTS);
			mBCCRecipients = (ArrayList<Contact>) bundle.getSerializable(EXTRA_BCC_RECIPIENTS);
			mSubject = bundle.getString(EXTRA_SUBJECT);
			mBody = bundle.getString(EXTRA_BODY);
			mAttachments = (ArrayList<IContent>) bundle.getSerializable(EXTRA_ATTACHMENTS);
			mForwardedAttachments = (ArrayList<DRAVANIXFile>) bundle.getSerializable(EXTRA_FORWARDED_ATTACHMENTS);
			isActivityStartedByDeepLink = bundle.getBoolean(EXTRA_ISSTARTEDBYDEEPLINK);
		}
		
		// A saved scope and request flag mean a send is already running for this screen, so the
		// old scope is reused and onStart will not send again.
		if(savedInstanceState != null) {
			eventScopeMailSend = (ClientEventScope)savedInstanceState.getSerializable(STATE_EVENT_SCOPE);
			mSendingWasRequested = savedInstanceState.getBoolean(STATE_SENDING_WAS_REQUESTED);
		}
		
		// On the first creation no scope was saved, so a fresh one is made here before onStart
		// passes it to the mail service.
		if(eventScopeMailSend == null) {
			eventScopeMailSend = new ClientEventScope();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_send_message, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		mCancelView = (TextView) getView().findViewById(R.id.send_message_cancel);
		mProgressView = (ProgressBar) getView().findViewById(R.id.send_message_progress);
		mProgressImageBackgroundView = getView().findViewById(R.id.send_message_progress_image_background);
		mProgressImageView = (ImageSwitcher) getView().findViewById(R.id.send_message_progress_image);
		mProgressTextView = (TextView) getView().findViewById(R.id.send_message_progress_text);
		mFinishView = (TextView) getView().findViewById(R.id.send_message_finish);
		// Deep-link launches relabel the finish button; onClick then calls finishApplication
		// instead of onFinishSending.
		if (isActivityStartedByDeepLink) {
			mFinishView.setText(R.string.send_message_backtoparent);
		}
		
		//Set the ViewFactory of the ImageSwitcher that will create ImageView object when asked
        mProgressImageView.setFactory(new ViewSwitcher.ViewFactory() {
            // The ImageSwitcher calls this factory for each child it needs; every image fills the
            // frame and is scaled with CENTER_INSIDE.
            public View makeView() {
        		ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });
		
		mFinishView.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
		//Load from savedInstanceState if available
		if(savedInstanceState != null) {
			// A completed send goes straight to the finished layout. Otherwise the saved progress
			// and stage ordinal are replayed, with ordinal 0 when no stage was saved.
			boolean sendingIsCompleted = savedInstanceState.getBoolean(STATE_SENDING_COMPLETED);
			if(sendingIsCompleted) {
				setProgressToSendingCompleted();
			} else {
				int savedProgress = savedInstanceState.getInt(STATE_PROGRESS);
				// Because this new instance starts with progress 0, a saved value of, say, 40
				// passes the "greater than" check in setProgress and redraws the stage views; a
				// saved 0 changes nothing.
				int stageInt = savedInstanceState.getInt(STATE_STAGE, 0);
				MailSendEventListener.ProgressStage stage = MailSendEventListener.ProgressStage.values()[stageInt];
				setProgress(savedProgress, stage);
			}
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Runs before onResume registers the listener, so early events from the service rely on
		// the missed-event delivery in onResume.
		if(mSendingWasRequested == false) {
			sendMessage();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
		
		// The listener is built during field initialisation, before onCreate has set
		// eventScopeMailSend, so its scope has to be set here on every resume.
		mMailSentListener.setScope(eventScopeMailSend);
		publisher.registerListener(mMailSentListener);
		// Called right after registering, so whatever this call delivers for the scope reaches the
		// listener that was just added.
		publisher.publishMissedEvents(eventScopeMailSend);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putSerializable(STATE_EVENT_SCOPE, eventScopeMailSend);
		outState.putBoolean(STATE_SENDING_WAS_REQUESTED, mSendingWasRequested);
		outState.putInt(STATE_PROGRESS, progress);
		// The stage key is written only after a stage is known; onViewCreated then falls back to
		// ordinal 0.
		if(stage != null) {
			outState.putInt(STATE_STAGE, stage.ordinal());
		}
		outState.putBoolean(STATE_SENDING_COMPLETED, mSendingCompleted);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
		// Pairs with the registration in onResume; while paused, no callback touches the views.
		publisher.unregisterListener(mMailSentListener);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroyView()
	{
		// Cleared before the views go away, so dialog callbacks that run later find null and skip
		// navigation.
		mSendMessageListener = null;
		super.onDestroyView();		
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()) {
		// Cancelling needs confirmation: only onConfirmed calls cancel(), and onCancel leaves the
		// send running.
		case R.id.send_message_cancel:
			String title = getString(R.string.send_message_send_cancel_title);
			String message = getString(R.string.send_message_send_cancel);
			
			OnDialogButtonListener listener = new OnDialogButtonListener() {
				
				@Override
				public void onConfirmed()
				{
					cancel();
				}
				
				@Override
				public void onCancel()
				{
					
				}
			};
			
			QuestionDialogFragment fragment = new QuestionDialogFragment(title, message, listener);
			showDialog(fragment);
			break;
		// The finish button is visible only after completion; it either closes the app for
		// deep-link launches or hands control back to the host.
		case R.id.send_message_finish:
			if(mSendMessageListener != null) {
				if (isActivityStartedByDeepLink) {
					mSendMessageListener.finishApplication();
				} else
					mSendMessageListener.onFinishSending();
			}
			break;
		}
	}
	
	private boolean cancelled;
	
	/**
	 * Stops the service and sets cancelled, which makes setProgress drop every later update that
	 * carries a stage, so the cancelled text stays until completion or an error arrives.
	 */
	private void cancel()
	{
		MailService.stopSending();
		cancelled = true;
		setCancelViewEnabled(false);
		
		mProgressTextView.setText(getString(R.string.send_message_progress_state_cancelled));
	}

	/**
	 * Starts the mail service which encrypts and sends the message
	 */
	private void sendMessage()
	{
		// Only e-mail addresses are passed to the service; a list with three contacts becomes
		// three address strings, and an empty list gives an empty one.
		ArrayList<String> toRecipients = new ArrayList<String>();
		for (Contact contact : mRecipients)
			toRecipients.add(contact.getEmail());
		
		ArrayList<String> ccRecipients = new ArrayList<String>();
		for (Contact contact : mCCRecipients)
			ccRecipients.add(contact.getEmail());
		
		ArrayList<String> bccRecipients = new ArrayList<String>();
		for (Contact contact : mBCCRecipients)
			bccRecipients.add(contact.getEmail());
		
		// The external cache directory is passed as the service's working location, and the scope
		// lets the events it publishes reach mMailSentListener.
		final Intent sendIntent = MailService.getMailSendIntent(
				getActivity(), 
				mSubject, 
				mBody, 
				toRecipients, 
				ccRecipients, 
				bccRecipients, 
				mAttachments, 
				mForwardedAttachments, 
				getActivity().getExternalCacheDir(), 
				eventScopeMailSend);
		
		getActivity().startService(sendIntent);
		
		// Shows the first stage at once: from progress 0, the value 1 passes the growth check, so
		// the encrypt-text image and text appear before any event arrives.
		setProgress(1, MailSendEventListener.ProgressStage.ENCRYPTING);
		
		mSendingWasRequested = true;
	}
	
	/**
	 * Looks up a child ConfirmationDialogFragment by the tag "1" and dismisses it if it is
	 * present; it runs before a result dialog is shown and on success.
	 */
	private void removeConfirmationDialog()
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		String dialogTag = String.valueOf(DIALOG_REQUEST_CONFIRM_CANCEL);
		ConfirmationDialogFragment confirmationFragment = (ConfirmationDialogFragment)fragmentManager.findFragmentByTag(dialogTag);
		if(confirmationFragment != null) {
			confirmationFragment.dismiss();
		}
	}
	
	/**
	 * Marks completion for instance state and passes a null stage, which setProgress treats as
	 * completion whatever the current progress is.
	 */
	private void setProgressToSendingCompleted()
	{
		mSendingCompleted = true;
		setProgress(100, null);
	}
	
	private void setProgress( int progress, MailSendEventListener.ProgressStage stage ) {
		
		// Once cancelled, later progress updates are dropped, except completion. The cancelled
		// text stays visible until then.
		if( cancelled && stage != null ) return;

		// Updates are applied only when the value grows, or on completion. For example, after 30
		// an event of (20, SENDING) is dropped entirely, stage change included.
		if( progress > this.progress || ( stage == null ) ) {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) { //ObjectAnimator requires sdk >= 11
	            // The bar receives the percentage times 1000, so 42 animates to 42000 over half a
	            // second.
	            ObjectAnimator animation = ObjectAnimator.ofInt(mProgressView, "progress", progress*1000);
	            animation.setDuration (500); //in milliseconds
	            animation.setInterpolator (new DecelerateInterpolator());
	            animation.start ();
	        }
	        else 
	        {   //Pre sdk 11 implementation, No animation
	            mProgressView.setProgress(progress*1000);
	        }
			
			this.progress = progress;
			
			// For a repeated stage, such as (30, ENCRYPTING) after (1, ENCRYPTING), only the bar
			// moves. Exactly 100 switches to the finished layout: cancel hidden, finish shown,
			// shield image, sent text.
			if( ( stage == null ) || ( this.stage == stage ) || ( progress >= 100 ) ) {
				 //the stage views are only updated when the stage changes
				if( progress == 100 ) {
					mCancelView.setVisibility(View.INVISIBLE);
					mFinishView.setVisibility (View.VISIBLE);
					mProgressImageView.setImageResource(R.drawable.img_shield); 
					mProgressImageBackgroundView.setVisibility(View.VISIBLE);
					mProgressTextView.setText(R.string.send_message_progress_state_sent);
				}
				return;
			}
			
			// Reached only for a new stage below 100; this sets the image and text for that stage
			// and shows cancel again in place of finish.
			this.stage = stage;
			
			int stateText;
			int stageImage;
			
			// ATTACHMENTS and SENDING have their own image and text; any other stage, ENCRYPTING
			// included, falls to the encrypt-text pair.
			if( stage == MailSendEventListener.ProgressStage.ATTACHMENTS ) {
				stateText = R.string.send_message_progress_state_encrypt_attachments;
				stageImage = R.drawable.img_paperclip;
			}
			else if( stage == MailSendEventListener.ProgressStage.SENDING ) {
				stateText = R.string.send_message_progress_state_safe_shipping;
				stageImage = R.drawable.img_plane;
			} else {
				stateText = R.string.send_message_progress_state_encrypt_text;
				stageImage = R.drawable.img_text;
			}
			
			mCancelView.setVisibility(View.VISIBLE);
			mFinishView.setVisibility (View.INVISIBLE);
			
			mProgressImageView.setImageResource(stageImage);
			mProgressImageBackgroundView.setVisibility(View.INVISIBLE);
			mProgressTextView.setText(stateText);
		}
	}
	
	/**
	 * Fades and slides in the progress image for the given state
	 */
	private void startProgressImageAnimation(int state)
	{
		//Don't start again if already in progress
		if(mIsAnimationInProgress == false || mPendingProgressImageState != state) {
			//Cancel if already started but another animation should play
			if(mIsAnimationInProgress) {
				mProgressImageView.animate().cancel();
			} else {
				//Don't start if new animation is already set
				if(mCurrentProgressImageState == state) {
					return;
				}
			}
		}
		else {
			//Animation in progress but we don't want to change it 
			return;
		}
		
		//Start animation
		int progressHeight = getResources().getDimensionPixelSize(R.dimen.spacing_16);
		mPendingProgressImageState = state;
		mIsAnimationInProgress = true;
		mProgressImageView.setAlpha(0.5f);
		mProgressImageView.setTranslationY(progressHeight);
		mProgressImageView.animate().alpha(1.0f).translationY(0).setListener(this).start();
	}
	
	@Override
	public void onAnimationStart(Animator animation)
	{
	}
	
	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}
	
	@Override
	public void onAnimationEnd(Animator animation)
	{
		mCurrentProgressImageState = mPendingProgressImageState;
		mIsAnimationInProgress = false;
	}
	
	@Override
	public void onAnimationCancel(Animator animation)
	{
	}
	
	/**
	 * Greys the text when disabled because setEnabled alone does not change the colour; cancel()
	 * uses this so the send cannot be cancelled twice.
	 */
	private void setCancelViewEnabled(boolean enabled)
	{
		mCancelView.setEnabled(enabled);
		if(enabled) {
			mCancelView.setTextColor(getResources().getColor(R.color.settings_actionbar_button_text_color));
		} else {
			mCancelView.setTextColor(getResources().getColor(R.color.list_item_contact_light_gray));
		}
	}
	
	/**
	 * Handles a failed send event: it skips the dialog after a user cancel, or else logs the error
	 * and shows a quota or generic failure dialog that goes back when dismissed.
	 */
	private void onHandleErrorSending(ClientEventMailSend event)
	{
		Exception exception = event.getException();
		// A failure after a user cancel is the expected result of stopSending, so the screen goes
		// back without an error dialog; without a host listener it falls through to the dialog.
		if (cancelled && (mSendMessageListener != null)) {
			mSendMessageListener.pressBack();
			return;
		}
		
		ErrorUtils.logThrowable(exception);
		Log.e(TAG, "Error sending message", exception);
		
		// Yields null when the exception carries no DRAVANIX error; the check below then picks the
		// generic failure text.
		DRAVANIXErrorException dravanixError = ExceptionUtils.getDRAVANIXErrorFromException(exception);
		
		String title;
		String message;
		
		// The server error name is compared against QUOTA_EXCEEDED_EXCEPTION. Any other error, or
		// no DRAVANIX error at all, gets the generic failure dialog.
		if(dravanixError != null &&	dravanixError.getInternalError().getError().equals(QUOTA_EXCEEDED_EXCEPTION)) {
			
			Map<String, String> metadata = dravanixError.getMetadata();
			
			// Both metadata values are decimal byte counts, parsed to long and then formatted for
			// the message, with the allowed amount first and the required amount second.
			final long allowedQuotaBytes = Long.valueOf(metadata.get(QUOTA_EXCEEDED_METADATA_ALLOWED_BYTES_KEY));
			final String allowedQuotaBytesFormatted = NumberUtils.getHumanReadableByteCount(allowedQuotaBytes);
			final long requiredTransferBytes = Long.valueOf(metadata.get(QUOTA_EXCEEDED_METADATA_REQUIRED_BYTES_KEY));
			final String requiredTransferBytesFormatted = NumberUtils.getHumanReadableByteCount(requiredTransferBytes);
			
			title = getString(R.string.send_message_quota_exceeded_dialog_title);
			message = getString(R.string.send_message_quota_exceeded_dialog, allowedQuotaBytesFormatted, requiredTransferBytesFormatted);
			
		} else {
			title = getString(R.string.send_failed_title);
			message = getString(R.string.send_failed);
		}
		
		// Dismisses the confirmation dialog before the result dialog appears, so the two are not
		// shown together.
		removeConfirmationDialog();
		// Going back happens only when the info dialog finishes, so the message is read before the
		// screen closes.
		BaseDialogFragment dialog = new InfoDialogFragment(title, message, new OnDialogFinishedListener() {
			
			@Override
			public void onFinished()
			{
				if(mSendMessageListener != null) {
					mSendMessageListener.pressBack();
				}
			}
		});
		showDialog(dialog);
	}
	
	/**
	 * Returns true whatever the sending state is.
	 */
	@Override
	public boolean onBackClicked()
	{
		return true;
	}
	
	/**
	 * The scope passed here is still null because field initialisers run before onCreate; onResume
	 * sets the real scope before registering.
	 */
	private final ClientEventMailSentListener mMailSentListener = new ClientEventMailSentListener(eventScopeMailSend) {

		@Override
		public void onNoInternet(ClientEventNoInternet event) {
		}
		
		@Override
		protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event)
		{
			// Certificate failures show the base fragment's SSL dialog and leave the progress
			// display unchanged.
			SendMessageFragment.this.showSSLHandshakeFailedDialog();
		}
		
		// Success and failure arrive as the same event type; isSuccessful decides between
		// completion and onHandleErrorSending.
		@Override
		public void onMailSent(ClientEventMailSend event) {
			if (event.isSuccessful())
			{
				removeConfirmationDialog();
				setProgressToSendingCompleted();
			}
			else
			{
				onHandleErrorSending(event);
			}
		}
		
		// Each event carries a percentage and stage; setProgress decides whether the bar, the
		// stage views or neither change.
		@Override
		public void onMailSendProgress(ClientEventMailSendProgress event) {
			int progress = event.getProgress();
			setProgress(progress, event.getStage());
		}
	};
}
