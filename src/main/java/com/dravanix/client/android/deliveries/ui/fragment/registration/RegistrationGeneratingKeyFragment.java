/*
 * Runs the registration step after the password is entered. It asks UserService to set the user's
 * password, then logs in again with the same credentials, and finally switches to
 * RegistrationKeyGeneratedFragment. Both service calls are asynchronous, and their results come
 * back as events on the client publisher, filtered by two ClientEventScope objects. Those scopes,
 * the user, the password and the progress flags are saved so a recreated fragment picks up the
 * same requests. Listeners are attached only between onResume and onPause, and missed events are
 * replayed on resume. A progress bar moves toward 90000 during the work, is completed on success
 * and is reset when an error dialog offers retry or restart.
 */
package com.dravanix.client.android.deliveries.ui.fragment.registration;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.QuestionDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogButtonListener;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.ClientEventAppObsolete;
import com.dravanix.client.android.sdk.event.events.base.ClientEventLogin;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserSetPassword;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventLoginListener;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserSetPasswordListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.DRAVANIXService;
import com.dravanix.client.android.sdk.service.UserService;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.model.rest.DRAVANIXUser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This fragment generate the initial asymmetric key for
 * the encryption of messages.
 *
 */
public class RegistrationGeneratingKeyFragment extends BaseFragment implements RegistrationFragment {
	
	public static final String PREF_KEYGEN_ISDONE = "PREF_KEYGEN_ISDONE";

    /**
     * Tags the set-password request and its result event; onCreateView replaces it with the saved
     * scope after recreation, so a result for a request started before rotation still reaches this
     * fragment.
     */
    private ClientEventScope eventScopeSetPassword = new ClientEventScope();
    /**
     * Tags the login request and its ClientEventLogin result, and is restored from saved state the
     * same way as the set-password scope.
     */
    private ClientEventScope eventScopeLogin = new ClientEventScope();
	
	/**
	 * Argument keys written by getInstance and read back in onCreateView.
	 */
	private static final String EXTRA_USER = "EXTRA_USER";
	private static final String EXTRA_PASSWORD = "PASSWORD";

	/**
	 * Instance-state keys; when the view is recreated, each saved value overrides the argument or
	 * the field default.
	 */
	private static final String STATE_PASSWORD = "STATE_PASSWORD";
	private static final String STATE_USER = "STATE_USER";
    private static final String STATE_EVENT_SCOPE_SET_PASSWORD = "STATE_EVENT_SCOPE_SET_PASSWORD";
    private static final String STATE_KEY_GENERATION_STARTED = "STATE_KEY_GENERATION_STARTED";
    private static final String STATE_EVENT_SCOPE_LOGIN = "STATE_EVENT_SCOPE_LOGIN";
    private static final String STATE_IS_LOGIN = "STATE_IS_LOGIN";

	private String password;
	private DRAVANIXUser user;
	
	private View progressViewLayout;
	private ProgressBar progressView;
	
	private Animator animation;
	private final int errorCounter = 0;
	/**
	 * Stop flag for the pre-Honeycomb Handler loop: the posted Runnable checks it on every tick
	 * and stops rescheduling once it is true.
	 */
	private final AtomicBoolean finishProgressAnimation = new AtomicBoolean();
	/**
	 * Next value the Handler loop writes to the bar; unlike the flags, it is not kept in instance
	 * state.
	 */
	private int progressCounter = 0;
	/**
	 * Set once the set-password service has been started, and saved, so onStart does not launch
	 * the work a second time after recreation.
	 */
	private boolean isKeyGenerationStarted = false;
	
	/**
	 * Packs the serializable user and the password into the arguments; startKeyGeneration throws
	 * IllegalArgumentException if the password is null.
	 */
	public static RegistrationGeneratingKeyFragment getInstance(DRAVANIXUser user,String password) {
		RegistrationGeneratingKeyFragment fragment = new RegistrationGeneratingKeyFragment();
		Bundle arguments = new Bundle();
		arguments.putString(EXTRA_PASSWORD, password);
		arguments.putSerializable(EXTRA_USER, user);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Generates a new asymmetric key for the user
	 * using her password
	 */
	private void startKeyGeneration() {
		// Re-arms the fallback loop, because clearProgress sets this flag after an error and a
		// retry comes back through here.
		finishProgressAnimation.set(false);
		
		// update the progress bar with an animation;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//if build version is Honeycomb or above use this
			animation = ObjectAnimator.ofInt(progressView, "progress", 90000);
			animation.setDuration(20000);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.start();
		} else {
			//if build version is Gingerbread or lower use this
			final Handler handler = new Handler();
			final Runnable r = new Runnable() {
				
				@Override
				public void run() {
					// Example: 90000 / 1125 = 80 increments, one every 250 ms, so the bar reaches
					// 90000 after about 20 seconds, the same duration as the animator on newer
					// versions.
					if(!finishProgressAnimation.get()) {
						progressView.setProgress(progressCounter);
						progressCounter+=1125;
						if(progressCounter<=90000) {
							handler.postDelayed(this, 250);
						}
					}
				}
			};
			handler.postDelayed(r,250);
		}
		
		// Generate key and upload the public key
		if(password != null) {			
			Intent intent = UserService.getSetPasswordIntent(getActivity(), user, password, eventScopeSetPassword);
			getActivity().startService(intent);
			isKeyGenerationStarted = true;
		} else {
			throw new IllegalArgumentException("password needs to be passed");
		}
	}
	
	private void startLogin() {
		// Logs in with the user's email and the same password; the outcome arrives as a
		// ClientEventLogin in eventScopeLogin and is handled by mLoginListener.
		Intent intent = DRAVANIXService.getLoginIntent(getActivity(), user.getEmail(), password, eventScopeLogin);
		getActivity().startService(intent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_registration_generating_key, container, false);
		
		Bundle arguments = getArguments();
		// get the password and the user to set the password on server
		password = arguments.getString(EXTRA_PASSWORD);
		user = (DRAVANIXUser) arguments.getSerializable(EXTRA_USER);
		
		progressViewLayout = v.findViewById(R.id.registration_generating_key_progress_layout);
		progressView = (ProgressBar) v.findViewById(R.id.registration_key_gen_progress);
		
		if(savedInstanceState != null) {
			password = savedInstanceState.getString(STATE_PASSWORD);
			user = (DRAVANIXUser) savedInstanceState.getSerializable(STATE_USER);
            eventScopeSetPassword = (ClientEventScope) savedInstanceState.getSerializable(STATE_EVENT_SCOPE_SET_PASSWORD);
            isKeyGenerationStarted = savedInstanceState.getBoolean(STATE_KEY_GENERATION_STARTED);
            eventScopeLogin = (ClientEventScope) savedInstanceState.getSerializable(STATE_EVENT_SCOPE_LOGIN);
            // Restoring isLogin keeps retry pointed at the login if recreation happened after the
            // password had already been set.
            isLogin = savedInstanceState.getBoolean(STATE_IS_LOGIN);
		}
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
        // Only the first start launches the work; later starts, including those after recreation
        // with the saved flag, rely on onResume to pick up the result.
        if (!isKeyGenerationStarted) {
            startKeyGeneration();
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();

        // The listeners were built with the scope objects that existed at construction, and
        // onCreateView may have swapped those fields for saved ones, so the current scopes are
        // applied before registering.
        mLoginListener.setScope(eventScopeLogin);
        mUserSetPassword.setScope(eventScopeSetPassword);

		publisher.registerListener(mLoginListener);
		publisher.registerListener(mUserSetPassword);

		// Replays events published for these scopes while the listeners were detached, for example
		// while paused or during recreation.
		publisher.publishMissedEvents(eventScopeSetPassword);
        publisher.publishMissedEvents(eventScopeLogin);

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_PASSWORD, password);
		outState.putSerializable(STATE_USER, user);
        outState.putSerializable(STATE_EVENT_SCOPE_SET_PASSWORD, eventScopeSetPassword);
        outState.putBoolean(STATE_KEY_GENERATION_STARTED, isKeyGenerationStarted);
        outState.putSerializable(STATE_EVENT_SCOPE_LOGIN, eventScopeLogin);
        outState.putBoolean(STATE_IS_LOGIN, isLogin);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
		// Detaches both listeners so no handler runs while the fragment is paused; onResume
		// replays whatever arrived in the meantime.
		publisher.unregisterListener(mLoginListener);
		publisher.unregisterListener(mUserSetPassword);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	protected void handleKeyGeneratedAndUploaded() {
        // Logs out of the server session before logging in again with the new password; setting
        // isLogin switches the retry path of the error dialogs from the set-password step to the
        // login.
        AndroidClientContext.getInstance().logoutFromServer();
        isLogin = true;
		startLogin();
	}
	
	/**
	 * Chooses what a retry repeats in the error dialogs: the login when true, the whole
	 * set-password step when false; saved with instance state.
	 */
	private boolean isLogin = false;
	
	private void handleLoginSuccessfull() {
		// The navigator is told of the login at once, while the fragment switch waits for the
		// final animation to finish.
		getNavigator().onLogin();
		
		if(animation != null) {
			// Ends the 20-second animator so it does not run against the completion animation
			// started below.
			animation.end();
		}
		// update the progress bar with an animation;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//if build version is Honeycomb or above use this
			animation = ObjectAnimator.ofInt(progressView, "progress", 100000);
			animation.setDuration(500);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override 
				public void onAnimationEnd(Animator animation) {
					onAnimationFinished();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animation.start();
		} else {
			// Stops the Handler loop first, then jumps straight to 100000 and navigates without
			// any animation.
			finishProgressAnimation.set(true);
			progressView.setProgress(100000);
			onAnimationFinished();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void clearProgress() {
		if(animation != null) {
			animation.end();
			animation = null;
		}
		finishProgressAnimation.set(true);
		progressView.setProgress(0);
	}
	
	private void onAnimationFinished() {
		INavigator navigator = getNavigator();
		// Clearing the back stack keeps the user from returning to this screen from the next one.
		navigator.clearBackStackAndSetFragment(new RegistrationKeyGeneratedFragment());
	}
	
	/** Login has failed for some reason. Ask the user if he wants to repeat it. */
	private void handleLoginError() {
		String title = getResources().getString(R.string.registration_generating_key_login_error_title);
		String message = getResources().getString(R.string.registration_generating_key_login_error);
		QuestionDialogFragment question = new QuestionDialogFragment(title, message, new OnDialogButtonListener() {
			@Override
			public void onConfirmed() {
                // Once isLogin is true the password is already set, so only the login is repeated;
                // otherwise the whole set-password step runs again.
                if (isLogin) {
                    startLogin();
                } else {
                    startKeyGeneration();
                }
			}

			@Override
			public void onCancel() {
				// Cancel abandons this registration and returns to the information entry screen.
				restartRegistration();
			}
		});
		question.setPositiveButtonTextRes(R.string.registration_email_verify_retry);
		question.setNegativeButtonTextRes(R.string.send_message_cancel);
		showDialog(question);
		clearProgress();
	}
	
	/** If key generation or upload failed for some reason ask the user if we should repeat */
	private void handleKeyGeneratedandUploadedError() {
		String title = getResources().getString(R.string.registration_generating_key_error_title);
		String message = getResources().getString(R.string.registration_generating_key_error_restart);
		// Offers the same retry and cancel choices as handleLoginError, with different text.
		QuestionDialogFragment question = new QuestionDialogFragment(title, message, new OnDialogButtonListener() {
			@Override
			public void onConfirmed() {
                if (isLogin) {
                    startLogin();
                } else {
                    startKeyGeneration();
                }
			}

			@Override
			public void onCancel() {
				restartRegistration();
			}
		});
		question.setPositiveButtonTextRes(R.string.registration_email_verify_retry);
		question.setNegativeButtonTextRes(R.string.send_message_cancel);
		showDialog(question);
		clearProgress();
	}
	
	/**
	 * Informs the user that there is no internet.
	 * The user can try again by pressing retry or cancel the registration.
	 *
	 *
	 */
	protected void handleNoInternet() {
		String title = getResources().getString(R.string.dialog_no_internet_title);
		String message = getResources().getString(R.string.registration_generating_key_error_no_internt);
		
		// Both listeners call this, so retry again follows isLogin and repeats whichever step lost
		// the connection.
		QuestionDialogFragment question = new QuestionDialogFragment(
				title,
				message,
				new OnDialogButtonListener() {
					
					@Override
					public void onConfirmed() {
                        if (isLogin) {
                            startLogin();
                        } else {
                            startKeyGeneration();
                        }
					}
					
					@Override
					public void onCancel() {
						restartRegistration();
					}
				});
		
		question.setPositiveButtonTextRes(R.string.registration_email_verify_retry);
		question.setNegativeButtonTextRes(R.string.send_message_cancel);
		showDialog(question);
		clearProgress();
	}
	
	private void restartRegistration() {
		INavigator navigator = getNavigator();
		// The back stack is cleared so the new registration starts fresh from the entry screen.
		BaseFragment fragment = RegistrationEnterRequiredInformationFragment.getInstance();
		navigator.clearBackStackAndSetFragment(fragment);
	}
	
	/**
	 * Field initializers run in declaration order, so eventScopeLogin, declared above, already
	 * exists when this listener is built; onResume still applies the current scope each time.
	 */
	private final ClientEventLoginListener mLoginListener = new ClientEventLoginListener(eventScopeLogin) {

		@Override
        public void onNoInternet(ClientEventNoInternet event) {
			handleNoInternet();
        }

		@Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
			// SSL failures only show the dialog; unlike the other errors, they leave the progress
			// bar as it is.
			showSSLHandshakeFailedDialog();
        }

        @Override
        public void onLogin(ClientEventLogin event) {
            if (event.isSuccessful()) {
                handleLoginSuccessfull();
            } else {
                handleLoginError();
            }
        }

        @Override
        public void onObsolete(ClientEventAppObsolete event) {
        }
    };
	
	/**
	 * Handles the outcome of startKeyGeneration: success goes on to the login, and failure shows
	 * the retry dialog.
	 */
	private final ClientEventUserSetPasswordListener mUserSetPassword = new ClientEventUserSetPasswordListener(
			eventScopeSetPassword) {
		
		@Override
		public void onNoInternet(ClientEventNoInternet event) {
			handleNoInternet();
		}
		
		@Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
			showSSLHandshakeFailedDialog();
        }
		
		@Override
		public void onUserSetPassword(ClientEventUserSetPassword event) {
			if(event.isSuccessful()) {
				handleKeyGeneratedAndUploaded();
			} else {
				handleKeyGeneratedandUploadedError();
			}
		}
	};
	
	@Override
	public boolean onBackClicked() {
		return true;
	}
}
