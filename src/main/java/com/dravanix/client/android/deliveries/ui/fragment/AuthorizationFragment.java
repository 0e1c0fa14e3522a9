/*
 * Drives the sign-in screen: it takes credentials from the form, from a prefilled argument pair or
 * from KeyManager, starts a login request through DRAVANIXService, and follows the outcome through
 * client events published by AndroidClientContext. Each request is tagged with a ClientEventScope,
 * and the listeners registered in onResume and removed in onPause react only to events of those
 * scopes, so events raised while paused are replayed on resume. In Login mode a successful login
 * fills the progress bar and plays the unlock animation; in MailLoading mode, chosen when a mail
 * uuid was passed, it then starts MailService to fetch that mail and advances the bar as loading
 * steps are reported. The host activity must implement OnAuthorizationListener, which hears when
 * the user is authorized, when the mail is loaded and when the split-screen animation has
 * finished.
 */
package com.dravanix.client.android.deliveries.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogFinishedListener;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationEnterRequiredInformationFragment;
import com.dravanix.client.android.deliveries.utils.ValidationUtils;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.control.manager.KeyManager;
import com.dravanix.client.android.sdk.event.events.ClientEventAppObsolete;
import com.dravanix.client.android.sdk.event.events.base.ClientEventLogin;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailLoading;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventLoginListener;
import com.dravanix.client.android.sdk.event.listeners.mail.ClientEventMailLoadingListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.ConfigProfileService;
import com.dravanix.client.android.sdk.service.DRAVANIXService;
import com.dravanix.client.android.sdk.service.MailService;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.android.sdk.utils.ExceptionUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventAuthenticationSuccessful;
import com.dravanix.client.event.impl.ClientEventServerCompatible;
import com.dravanix.client.event.listeners.mail.MailWithAttachmentsLoadingEventListener;
import com.dravanix.client.model.info.IMailInfo;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.util.StringUtil;

public class AuthorizationFragment extends BaseFragment implements View.OnClickListener,
    TextView.OnEditorActionListener, Animator.AnimatorListener {

  /**
   * Durations in milliseconds passed to setProgress; the fast one completes the bar before
   * unlocking, the medium one animates the intermediate loading steps.
   */
  private static final long ANIMATION_DURATION_FAST = 200;
  private static final long ANIMATION_DURATION_MEDIUM = 500;
  /**
   * Compared with the error name inside a server error when mail loading fails, to pick the
   * no-access message instead of the generic one.
   */
  public static final String ACCESS_DENIED_EXCEPTION =
      "org.springframework.security.access.AccessDeniedException";
  /**
   * MAIL_UUID and NEXT_VIEW are written by the mail factory; EXTRA_EMAIL and EXTRA_PASSWORD by the
   * credentials factory.
   */
  private static final String MAIL_UUID = "mail_uuid";
  private static final String NEXT_VIEW = "next_fragment";

  private static final String EXTRA_EMAIL = "EXTRA_EMAIL";
  private static final String EXTRA_PASSWORD = "EXTRA_PASSWORD";
  /**
   * Keys under which onSaveInstanceState stores the two request scopes and onViewCreated restores
   * them.
   */
  private static final String EXTRA_EVENT_SCOPE_MAIL_LOAD = "EXTRA_EVENT_SCOPE_MAIL_LOAD";
  private static final String EXTRA_EVENT_SCOPE_LOGIN = "EXTRA_EVENT_SCOPE_LOGIN";

  private EditText mLoginView;
  private EditText mPasswordView;
  private ProgressBar mProgressBarView;
  /**
   * mUnlockView is the clickable button; mUnlockText and mUnlockProgress are swapped inside it by
   * showLoginOrProgressLayout.
   */
  private View mUnlockView;
  private TextView mUnlockText;
  private View mUnlockProgress;
  private View mCreateAccountView;
  private CheckBox mRememberPassword;
  private KeyManager keyManager;
  /**
   * Chosen in onStart: MailLoading when a mail uuid is present, otherwise Login. It decides what
   * follows a successful login and how far the bar moves on authentication.
   */
  private ProgressMode mProgressMode;
  private View mTopView;
  private View mBottomView;

  /**
   * The host activity, cast in onAttach and cleared in onDetach; it stays null when the activity
   * does not implement the interface.
   */
  private OnAuthorizationListener mAuthorizationListener;

  private String mailUuid;
  /**
   * Passed back unchanged as the first argument of onMailLoaded once the mail is fetched; 0 when
   * the argument was absent.
   */
  private int nextFragment;

  /**
   * Last progress animation started by setProgress, ended before a new one starts.
   */
  private ObjectAnimator animation;
  private String username;
  private String password;
  /**
   * Scopes tag events of the login and mail-loading requests. They are declared before the
   * listener fields so those initializers receive these instances; onViewCreated may replace them
   * with saved ones, which onResume then hands to the listeners.
   */
  private ClientEventScope eventScopeMailLoading = new ClientEventScope();
  private ClientEventScope eventScopeLogin = new ClientEventScope();
  /**
   * Counts finished half-screen slide animations; onUnlocked fires when it reaches two.
   */
  private int mEndedAnimationsCount = 0;
  private boolean isLoginFinished = false;
  /**
   * True when credentials came in the arguments, so onStart logs in with them instead of reading
   * stored data from KeyManager.
   */
  private boolean isLoginDataAlreadySet = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Kept for unlock, onStart and the login listener; other code fetches the instance again with
    // the same activity.
    keyManager = KeyManager.getInstance(getActivity());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // When the cast fails the stack trace is printed and the field stays null instead of failing
    // the attach.
    try {
      mAuthorizationListener = (OnAuthorizationListener) activity;
    } catch (ClassCastException exc) {
      exc.printStackTrace();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    Bundle extras = getArguments();
    // Both credential keys must be present to take the prefilled path; otherwise the uuid and next
    // view are read, and a missing uuid leaves mailUuid null so onStart picks Login mode.
    if (extras.containsKey(EXTRA_EMAIL)
        && extras.containsKey(EXTRA_PASSWORD)) {
      username = extras.getString(EXTRA_EMAIL);
      password = extras.getString(EXTRA_PASSWORD);
      isLoginDataAlreadySet = true;
    } else {
      mailUuid = extras.getString(MAIL_UUID);
      nextFragment = extras.getInt(NEXT_VIEW);
    }
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_authorization,
        container,
        false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    //Widgets
    mTopView = getView().findViewById(R.id.authorization_top_part);
    mBottomView = getView().findViewById(R.id.authorization_bottom_part);
    mLoginView = (EditText) getView().findViewById(R.id.authorization_login);
    mPasswordView = (EditText) getView().findViewById(R.id.authorization_password);
    mProgressBarView = (ProgressBar) getView().findViewById(R.id.authorization_progress);
    mUnlockView = getView().findViewById(R.id.authorization_unlock_button);
    mRememberPassword = (CheckBox) getView().findViewById(R.id.authorization_keep_logged_in);
    mUnlockText = (TextView) getView().findViewById(R.id.authorization_unlock_button_text);

    mUnlockProgress = getView().findViewById(R.id.authorization_progress);
    mCreateAccountView = getView().findViewById(R.id.authorization_create_account);

    //Listeners
    mPasswordView.setOnEditorActionListener(this);
    mUnlockView.setOnClickListener(this);
    mCreateAccountView.setOnClickListener(this);

    AndroidUtils.setErrorTextWatcherOnTextView(mLoginView);
    AndroidUtils.setErrorTextWatcherOnTextView(mPasswordView);

    //to change text color of the Unlock button
    TextWatcher textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        checkForLoginEnable();
      }
    };

    mLoginView.addTextChangedListener(textWatcher);
    mPasswordView.addTextChangedListener(textWatcher);

    mRememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only checking is vetoed: when KeyManager says remembering is not possible, an info
        // dialog explains it and the box is reset, which calls back with false and does nothing
        // further.
        if (checked) {
          if (!KeyManager.getInstance(getActivity()).isRememberPasswordPossible()) {
            String title = getString(R.string.dialog_remember_password_not_possible_title);
            String message = getString(R.string.dialog_remember_password_not_possible_text);
            BaseDialogFragment dialog = new InfoDialogFragment(title, message, null);
            showDialog(dialog);

            mRememberPassword.setChecked(false);
          }
        }
      }
    });

    // Restores the scopes of requests started before recreation so their events are still matched;
    // this runs before onResume assigns the scopes to the listeners.
    if (savedInstanceState != null) {
      eventScopeLogin =
          (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE_LOGIN);
      eventScopeMailLoading =
          (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE_MAIL_LOAD);
    }
  }

  @Override
  public void onDestroyView() {
    AndroidUtils.hideKeyboard(getActivity());
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    // Cleared so callbacks arriving after detach see null in the paths that check it.
    mAuthorizationListener = null;
    super.onDetach();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.authorization_unlock_button:
        unlock();
        break;
      case R.id.authorization_create_account:
        showRegistration();
        break;
    }
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    // Key events for which isEnterKeyUp is true are consumed without action; any other editor
    // action from the password field starts unlock.
    if (isEnterKeyUp(keyEvent)) {
      return true;
    }
    boolean handled = false;
    switch (textView.getId()) {
      case R.id.authorization_password:
        unlock();
        handled = true;
        break;
    }
    return handled;
  }

  private void unlock() {
    // The form is disabled before input is read so no second tap slips in; it is re-enabled here
    // only when validation fails, otherwise the login event handlers re-enable it.
    setUIEnabled(false);

    boolean isRememberPassword = mRememberPassword.isChecked();
    // The checkbox state is stored before the request so KeyManager knows whether to keep the
    // password; it is stored again when the login succeeds.
    keyManager.setRememberPassword(isRememberPassword);

    username = mLoginView.getText().toString();
    username = username.trim();
    password = mPasswordView.getText().toString();

    if (validLoginDataInput(username, password)) {
      startLoginService(username, password);
    } else {
      setUIEnabled(true);
    }
  }

  private boolean validLoginDataInput(String username, String password) {
    // Every field is checked instead of returning at the first error, so an empty username and an
    // empty password are flagged together; an empty username shows the missing-username error, not
    // the format error.
    boolean isLoginDataValid = true;
    if (StringUtil.isEmpty(username)) {
      AndroidUtils.setErrorOnTextInput(getActivity(),
          mLoginView,
          R.string.authorization_error_no_username,
          R.drawable.ic_error_white);
      isLoginDataValid = false;
    } else if (!ValidationUtils.isEmailAddressValid(username)) {
      AndroidUtils.setErrorOnTextInput(getActivity(),
          mLoginView,
          R.string.authorization_error_wrong_username,
          R.drawable.ic_error_white);
      isLoginDataValid = false;
    }
    if (StringUtil.isEmpty(password)) {
      AndroidUtils.setErrorOnTextInput(getActivity(),
          mPasswordView,
          R.string.authorization_error_no_password,
          R.drawable.ic_error_white);
      isLoginDataValid = false;
    }

    return isLoginDataValid;
  }

  private void startLoginService(String username, String password) {
    // Switches the button to its progress state and hides the keyboard before starting the
    // service; the result arrives later through loginListener, tagged with eventScopeLogin.
    setUIEnabled(false);
    showLoginOrProgressLayout(false);
    AndroidUtils.hideKeyboard(getActivity());
    Intent loginIntent = DRAVANIXService.getLoginIntent(getActivity(),
        username,
        password,
        eventScopeLogin);
    getActivity().startService(loginIntent);
  }

  private void showRegistration() {
    AndroidUtils.hideKeyboard(getActivity());
    INavigator navigator = getNavigator();
    navigator.hideAuthorizationView();
    navigator.setFragmentInContainer(RegistrationEnterRequiredInformationFragment.getInstance());
  }

  @Override
  public void onStart() {
    super.onStart();
    // Each start resets the button to its label state and the bar to 0 before deciding whether to
    // log in automatically.
    showLoginOrProgressLayout(true);
    setProgress(0);

    if (StringUtil.isEmpty(mailUuid)) {
      mProgressMode = ProgressMode.Login;
    } else {
      mProgressMode = ProgressMode.MailLoading;
    }

    // Three paths: prefilled arguments log in at once; stored login data with remember-password on
    // fills both fields and logs in; otherwise the form is filled from the stored username, or
    // focus moves to account creation when none is stored.
    if (!isLoginDataAlreadySet) {
      final boolean isRememberPassword = keyManager.getRememberPassword();

      // The stored remember flag is shown only while remembering is possible; otherwise the box
      // stays unchecked.
      if (KeyManager.getInstance(getActivity()).isRememberPasswordPossible()) {
        mRememberPassword.setChecked(isRememberPassword);
      } else {
        mRememberPassword.setChecked(false);
      }

      //if user has successfully logged in before, fill username & authentication hash fields
      username = keyManager.getUsername();
      if (!StringUtil.isEmpty(username)) {
        mLoginView.setText(username);

        boolean loginDataAlreadySet = keyManager.isLoginDataSet();
        if (loginDataAlreadySet) {
          // The stored authentication hash is put in the password field and sent as the password
          // for the automatic login.
          password = keyManager.getAuthenticationHash();
          //if user has already logged-in and wants to remember the password,
          //the user is logged in immediately
          if (isRememberPassword) {
            if (!StringUtil.isEmpty(password)) {
              mPasswordView.setText(password);
              startLoginService(username, password);
            }
          }
        } else {
          mPasswordView.setText("");
          mPasswordView.requestFocus();
        }
      } else {
        //User is not logged in yet
        mCreateAccountView.requestFocus();
      }
    } else {
      mLoginView.setText(username);
      mPasswordView.setText(password);
      startLoginService(username, password);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The listeners get the current scopes before registering, because onViewCreated may have
    // swapped in restored scope objects after the listeners were constructed.
    IAndroidClientEventPublisher publisher =
        (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
    loginListener.setScope(eventScopeLogin);
    mailLoadingListener.setScope(eventScopeMailLoading);

    publisher.registerListener(mailLoadingListener);
    publisher.registerListener(loginListener);
    publisher.registerListener(mLoginEventListener);
    publisher.registerListener(mMailEventListener);
    //catch up with missed events of these scopes
    publisher.publishMissedEvents(eventScopeLogin);
    publisher.publishMissedEvents(eventScopeMailLoading);

    // Field contents may have changed while paused, so the button state is derived again.
    checkForLoginEnable();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saving the scopes lets a recreated fragment keep listening to requests the service is still
    // handling.
    outState.putSerializable(EXTRA_EVENT_SCOPE_LOGIN, eventScopeLogin);
    outState.putSerializable(EXTRA_EVENT_SCOPE_MAIL_LOAD, eventScopeMailLoading);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Removes the four listeners registered in onResume; scoped events raised until the next
    // onResume are replayed there.
    IClientEventPublisher publisher = AndroidClientContext.getInstance().getPublisher();
    publisher.unregisterListener(loginListener);
    publisher.unregisterListener(mailLoadingListener);
    publisher.unregisterListener(mLoginEventListener);
    publisher.unregisterListener(mMailEventListener);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private final ClientEventLoginListener loginListener =
      new ClientEventLoginListener(eventScopeLogin) {
        @Override
        public void onLogin(ClientEventLogin event) {
          // Events are ignored while the fragment is not added, since the handling needs the
          // activity and its views.
          if (isAdded()) {
            if (event.isSuccessful()) {
              isLoginFinished = true;
              boolean isRememberPassword = mRememberPassword.isChecked();
              keyManager.setRememberPassword(isRememberPassword);

              //clear cache
              Intent intent = ConfigProfileService.getClearConfigProfileCacheIntent(getActivity());
              getActivity().startService(intent);
              getNavigator().onLogin();

              // MailLoading keeps the progress layout and starts fetching the mail, leaving
              // mailLoadingListener to finish the flow; Login mode tells the host and plays the
              // unlock animation directly.
              if (mProgressMode == ProgressMode.MailLoading) {
                Intent mailReceiveIntent = MailService.getMailReceiveIntent(getActivity(),
                    mailUuid,
                    eventScopeMailLoading);
                getActivity().startService(mailReceiveIntent);

                showLoginOrProgressLayout(false);
              } else {
                mAuthorizationListener.onUserAuthorized();
                playUnlockAnimation();
              }
            } else {
              // On failure the form returns, the bar resets to 0 and a dialog reports it;
              // dismissing the dialog resets the bar again.
              showLoginOrProgressLayout(true);
              setUIEnabled(true);

              String title = getString(R.string.authorization_failed_title);
              String message = getString(R.string.authorization_failed);
              BaseDialogFragment dialog =
                  new InfoDialogFragment(title, message, new OnDialogFinishedListener() {
                    @Override
                    public void onFinished() {
                      setProgress(0);
                    }
                  });
              showDialog(dialog);

              setProgress(0);
            }
          }
        }

        @Override
        public void onObsolete(ClientEventAppObsolete event) {
          // An obsolete-app response re-enables the inputs, empties the bar and explains that this
          // version is outdated.
          setUIEnabled(true);
          setProgress(0);

          String title = getString(R.string.authorization_failed_title);
          String message = getString(R.string.authorization_obsolete_version);
          BaseDialogFragment dialog = new InfoDialogFragment(title, message);
          showDialog(dialog);
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
          // Network and TLS failures restore the form and bar and show the matching dialog;
          // mailLoadingListener handles them the same way.
          showLoginOrProgressLayout(true);
          setUIEnabled(true);
          setProgress(0);
          showNoInternetDialog();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
          showLoginOrProgressLayout(true);
          setUIEnabled(true);
          setProgress(0);
          showSSLHandshakeFailedDialog();
        }
      };

  private final ClientEventMailLoadingListener mailLoadingListener =
      new ClientEventMailLoadingListener(eventScopeMailLoading) {
        @Override
        public void onMailLoading(ClientEventMailLoading event) {
          // Success hands the mail to the host with the next-view value from the arguments, fills
          // the bar in 200 ms and plays the unlock animation.
          if (event.isSuccessful()) {
            IMailInfo mailInfo = event.getMail();
            if (mAuthorizationListener != null) {
              mAuthorizationListener.onMailLoaded(nextFragment, mailInfo);
            }
            setProgress(100, ANIMATION_DURATION_FAST);
            playUnlockAnimation();
          } else {
            Exception exception = event.getException();
            //define proper message
            DRAVANIXErrorException dravanixError = ExceptionUtils.getDRAVANIXErrorFromException(exception);
            String title;
            String message;
            if (dravanixError != null) {
              if (dravanixError.getInternalError().getError().equals(ACCESS_DENIED_EXCEPTION)) {
                title = getResources().getString(
                    R.string.authorization_mail_loading_failed_no_access_title);
                message = getResources().getString(R.string.authorization_mail_loading_failed_no_access);
              } else {
                title = getResources().getString(R.string.authorization_mail_loading_failed_title);
                message = getResources().getString(R.string.authorization_mail_loading_failed);
              }
            } else {
              title = getResources().getString(R.string.authorization_mail_loading_failed_title);
              message = getResources().getString(R.string.authorization_mail_loading_failed);
            }

            //show error
            InfoDialogFragment info =
                new InfoDialogFragment(title, message, new OnDialogFinishedListener() {
                  @Override
                  public void onFinished() {
                    // The login already succeeded at this point, so dismissing the dialog logs out
                    // from the server before handing the form back to the user.
                    AndroidClientContext.getInstance().logoutFromServer();
                    showLoginOrProgressLayout(true);
                    setUIEnabled(true);
                  }
                });
            showDialog(info);

            setProgress(0);
          }
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
          showLoginOrProgressLayout(true);
          setUIEnabled(true);
          setProgress(0);
          showNoInternetDialog();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
          showLoginOrProgressLayout(true);
          setUIEnabled(true);
          setProgress(0);
          showSSLHandshakeFailedDialog();
        }
      };

  /**
   * true shows the button label and restores its click listener; false shows the progress view
   * inside the button and removes the listener so taps cannot start another request while one
   * runs.
   */
  private void showLoginOrProgressLayout(boolean isLoginVisible) {
    if (isLoginVisible) {
      mUnlockText.setVisibility(View.VISIBLE);
      mUnlockProgress.setVisibility(View.INVISIBLE);
      mUnlockView.setOnClickListener(this);
      checkForLoginEnable();
    } else {
      mUnlockText.setVisibility(View.INVISIBLE);
      mUnlockProgress.setVisibility(View.VISIBLE);
      mUnlockView.setEnabled(true);
      mUnlockView.setOnClickListener(null);
    }
  }

  private void setCreateAccountButtonEnabled(final boolean isEnabled) {
    mCreateAccountView.setEnabled(isEnabled);
  }

  //Check if login button should be enabled : login & password
  private void checkForLoginEnable() {
    String username = mLoginView.getText().toString();
    boolean emailIsCorrect = ValidationUtils.isEmailAddressValid(username);
    int len = mPasswordView.getText().length();
    boolean passwordIsCorrect = (len > 0);//something must be entered
    // The label colour mirrors the enabled state; for example a valid address with an empty
    // password leaves the button disabled with the disabled colour.
    if (emailIsCorrect && passwordIsCorrect) {
      mUnlockView.setEnabled(true);
      mUnlockText.setTextColor(getResources().getColor(R.color.authorization_button_text_color));
    } else {
      mUnlockView.setEnabled(false);
      mUnlockText.setTextColor(getResources().getColor(
          R.color.authorization_button_text_color_disabled));
    }
  }

  /**
   * Enabling does not force the unlock button on but derives it from the current input, while
   * disabling always turns it off.
   */
  private void setUIEnabled(final boolean state) {
    mLoginView.setEnabled(state);
    mPasswordView.setEnabled(state);
    mRememberPassword.setEnabled(state);
    setCreateAccountButtonEnabled(state);
    if (state) {
      checkForLoginEnable();
    } else {
      mUnlockView.setEnabled(false);
    }
  }

  private void playUnlockAnimation() {
    // The screen splits only after the bar has been filled to 100 over 200 ms; the end callback
    // posts its work to the UI thread before touching views.
    setProgress(100, ANIMATION_DURATION_FAST, new Animator.AnimatorListener() {
      @Override
      public void onAnimationEnd(Animator animator) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // When visible, the top half slides up and the bottom half down by half the screen
            // height, for example 960 px each on a 1920 px display, each reporting its end to this
            // fragment; otherwise the host is told onUnlocked at once without the slides.
            if (isVisible()) {
              mProgressBarView.setVisibility(View.INVISIBLE);
              mTopView.animate()
                  .translationY(-getResources().getDisplayMetrics().heightPixels / 2)
                  .setListener(AuthorizationFragment.this)
                  .start();
              mBottomView.animate()
                  .translationY(getResources().getDisplayMetrics().heightPixels / 2)
                  .setListener(AuthorizationFragment.this)
                  .start();
            } else {
              //unlocking without animation
              OnAuthorizationListener authorizationListener = (OnAuthorizationListener) getActivity();
              if (authorizationListener != null) {
                authorizationListener.onUnlocked();
              }
            }
          }
        });
      }

      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });

    AndroidUtils.hideKeyboard(getActivity());
  }

  //callback, fired after each top/bottom half movement animation ends
  @Override
  public void onAnimationEnd(Animator animator) {
    // Both halves share this listener, so the host is notified once, on the second end; the
    // counter is reset after that, inside the branch where mAuthorizationListener is set.
    mEndedAnimationsCount++;

    if (mEndedAnimationsCount == 2) {
      if (mAuthorizationListener != null) {
        // The host is read again from getActivity here; mAuthorizationListener only serves as the
        // attached check.
        OnAuthorizationListener authorizationListener = (OnAuthorizationListener) getActivity();
        if (authorizationListener != null) {
          authorizationListener.onUnlocked();
        }
        mEndedAnimationsCount = 0;
      }
    }
  }

  @Override
  public void onAnimationStart(Animator animator) {

  }

  @Override
  public void onAnimationCancel(Animator animator) {

  }

  @Override
  public void onAnimationRepeat(Animator animator) {

  }

  private void setProgress(int progress) {
    setProgress(progress, 0, null);
  }

  private void setProgress(int progress, long duration) {
    setProgress(progress, duration, null);
  }

  private void setProgress(int progress, long duration, Animator.AnimatorListener listener) {
    // Ending a running animation jumps it to its target and fires its end listeners, so a pending
    // unlock callback can run before the new value is applied.
    if (animation != null) {
      animation.end();
    }
    // A zero duration, or an API level below Honeycomb, sets the value directly: setProgress(0)
    // snaps the bar to empty, while setProgress(50, 500) decelerates to 50 over half a second.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && duration != 0) {
      animation = ObjectAnimator.ofInt(mProgressBarView, "progress", progress);
      animation.setDuration(duration);
      animation.setInterpolator(new DecelerateInterpolator());
      if (listener != null) {
        animation.addListener(listener);
      }
      animation.start();
    } else {
      mProgressBarView.setProgress(progress);
    }
  }

  private enum ProgressMode {
    Login, MailLoading;
  }

  /**
   * Factory for the mail path: the uuid selects MailLoading mode, and mode comes back later as the
   * first argument of onMailLoaded.
   */
  public static AuthorizationFragment getNewInstance(final String mailUuid, final int mode) {
    AuthorizationFragment fragment = new AuthorizationFragment();
    Bundle arguments = new Bundle();
    arguments.putString(MAIL_UUID, mailUuid);
    arguments.putInt(NEXT_VIEW, mode);
    fragment.setArguments(arguments);

    return fragment;
  }

  /**
   * Factory for the prefilled path: onStart fills the form with these values and logs in at once.
   */
  public static AuthorizationFragment getNewInstance(String userName, String password) {
    AuthorizationFragment fragment = new AuthorizationFragment();
    Bundle arguments = new Bundle();
    arguments.putString(EXTRA_EMAIL, userName);
    arguments.putString(EXTRA_PASSWORD, password);
    fragment.setArguments(arguments);

    return fragment;
  }

  @Override
  public boolean onBackClicked() {
    // Back on this screen closes the application; returning true marks the event as handled.
    getNavigator().finishApplication();
    return true;
  }

  /**
   * Maps authentication and server-compatibility events to progress steps; the handling runs on
   * the UI thread because it changes the progress bar.
   */
  private final IClientEventListener mLoginEventListener = new IClientEventListener() {
    @Override
    public Class<IClientEvent>[] getEventTypes() {
      return new Class[]{
          ClientEventAuthenticationSuccessful.class,
          ClientEventServerCompatible.class
      };
    }

    @Override
    public void onEventFired(final IClientEvent event) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // isAssignableFrom also matches subclasses of the two event types. Authentication fills
          // the bar in Login mode but only reaches 10 in MailLoading, leaving room for the mail
          // steps that follow.
          Class<? extends IClientEvent> eventClass = event.getClass();
          if (ClientEventAuthenticationSuccessful.class.isAssignableFrom(eventClass)) {
            //It is authentication event
            switch (mProgressMode) {
              case Login:
                setProgress(100, ANIMATION_DURATION_MEDIUM);
                break;
              case MailLoading:
                setProgress(10, ANIMATION_DURATION_MEDIUM);
                break;
            }
          } else if (ClientEventServerCompatible.class.isAssignableFrom(eventClass)) {
            switch (mProgressMode) {
              case Login:
                break;
            }
          }
        }
      });
    }
  };

  /**
   * Advances the bar through the mail fetch: 50 when the mail arrives, 70 after its message is
   * decrypted, 100 once the attachments are loaded.
   */
  private final MailWithAttachmentsLoadingEventListener mMailEventListener =
      new MailWithAttachmentsLoadingEventListener() {
        @Override
        public void onMailLoaded(DRAVANIXMail mail) {
          setProgress(50, ANIMATION_DURATION_MEDIUM);
        }

        @Override
        public void onMailMessageDecrypted(DRAVANIXMail mail) {
          setProgress(70, ANIMATION_DURATION_MEDIUM);
        }

        @Override
        public void onMailAttachmentsLoaded(IMailInfo mail) {
          setProgress(100, ANIMATION_DURATION_MEDIUM);
        }
      };

  /**
   * Implemented by the host activity: onUserAuthorized after a Login-mode success, onMailLoaded
   * with the factory's mode value and the fetched mail, onUnlocked once the unlock animation has
   * finished or was skipped.
   */
  public interface OnAuthorizationListener {

    void onUserAuthorized();

    void onMailLoaded(int command, IMailInfo mailInfo);

    void onUnlocked();
  }
}
