package com.dravanix.client.android.deliveries;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.ui.activity.MainActivity;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a device for the app under Robolectric: Robolectric creates the app from the
 * manifest (App.onCreate), this starts MainActivity through an activity controller, runs the
 * services the app starts, lets the main looper run, and serves the device's contacts.
 */
public class AppLauncher {

    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<MainActivity> controller;

    public AppLauncher(String serverUrl) {
        if (serverUrl != null) {
            AndroidClientContext.getInstance().getSharedPreferences().edit()
                    .putString(AppPreferences.KEY_SERVER_URL, serverUrl).commit();
        }
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity, from the launcher icon (null) or with a deep link. */
    public MainActivity start(String deepLink) {
        Intent intent = new Intent(app(), MainActivity.class);
        if (deepLink != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink));
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        run();
        return activity();
    }

    /**
     * Opens a link while the app runs, as a browser would hand it to the running activity: the
     * activity is paused, gets the intent, and is resumed.
     */
    public void open(String deepLink) {
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))).resume();
        run();
    }

    /** Leaves the app and starts it again from the launcher icon (the process stays). */
    public MainActivity restart() {
        stop();
        return start(null);
    }

    public void stop() {
        controller.pause().stop().destroy();
        run();
    }

    public MainActivity activity() {
        return controller.get();
    }

    /** Runs started services and the main looper until nothing more happens at once. */
    public void run() {
        for (int i = 0; i < 20; i++) {
            pump();
        }
    }

    /** Runs the app until the condition holds, with the services doing their work in between. */
    public void runUntil(BooleanSupplier condition, long timeoutMillis) {
        until(condition, timeoutMillis);
        run();
    }

    /** As runUntil, but stops as soon as the condition holds: what the app has just started waits. */
    public void until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out; the screen shows:\n" + screen() + dialog());
            }
            pump();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the app until the services it started have done their work and the main looper has nothing to run. */
    public void settle() {
        runUntil(this::isIdle, 60000);
    }

    private boolean isIdle() {
        if (shadowOf(app()).peekNextStartedService() != null || !shadowOf(Looper.getMainLooper()).isIdle()) {
            return false;
        }
        for (ServiceController<? extends Service> service : services.values()) {
            if (service.get() instanceof IntentService && !shadowOf(looperOf(service.get())).isIdle()) {
                return false;
            }
        }
        return true;
    }

    /** The thread's looper of an IntentService. */
    private static Looper looperOf(Service service) {
        return ReflectionHelpers.getField(service, "mServiceLooper");
    }

    /** Runs the app until the screen shows the text. */
    public void waitFor(String text) {
        runUntil(() -> screen().contains(text), 60000);
    }

    private void pump() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            startService(intent);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
            }
            service.withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public <T extends View> T view(int id) {
        T view = activity().findViewById(id);
        if (view == null) {
            throw new AssertionError("No view " + app().getResources().getResourceEntryName(id) + " on screen:\n" + screen());
        }
        return view;
    }

    public void type(int id, String text) {
        EditText field = view(id);
        field.setText(text);
        run();
    }

    public void click(int id) {
        view(id).performClick();
        run();
    }

    /** Presses the keyboard's action key (next, done, ...) that the field asks for, as a user ends typing. */
    public void pressKeyboardAction(int id) {
        EditText field = view(id);
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        run();
    }

    /** The visible texts and buttons of the screen, one a line; buttons in brackets. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        describe(activity().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append(view instanceof Button ? "[" + text + "]" : text).append('\n');
            }
        } else if (view.isClickable() && view.getContentDescription() != null) {
            out.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** The title and message of the dialog on screen, one a line, or "" if none shows. */
    public String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        ShadowAlertDialog shadow = shadowOf(dialog);
        return shadow.getTitle() + "\n" + shadow.getMessage();
    }

    /** Runs the app until a dialog with the text shows. */
    public void waitForDialog(String text) {
        runUntil(() -> dialog().contains(text), 60000);
    }

    /** Presses a button of the dialog on screen, e.g. DialogInterface.BUTTON_POSITIVE. */
    public void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("No dialog on screen:\n" + screen());
        }
        dialog.getButton(button).performClick();
        run();
    }

    /** Hands the content to the app's open ACTION_GET_CONTENT request, as the system's picker does. */
    public void pick(Uri content) {
        ShadowActivity.IntentForResult request = shadowOf(activity()).getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("The app asked for no content");
        }
        Intent asked = request.intent;
        if (Intent.ACTION_CHOOSER.equals(asked.getAction())) {
            asked = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        if (!Intent.ACTION_GET_CONTENT.equals(asked.getAction())) {
            throw new AssertionError("The app asked for " + asked);
        }
        // The picker covers the app, which is paused and stopped; back, it gets the result before onResume.
        controller.pause().stop().saveInstanceState(new Bundle());
        run();
        controller.restart();
        shadowOf(activity()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(content));
        controller.resume();
        run();
    }

    /** Hands the e-mail row (see addContact) to the app's open ACTION_PICK request, as the contact picker does. */
    public void pickContact(long emailRowId) {
        ShadowActivity.IntentForResult request = shadowOf(activity()).getNextStartedActivityForResult();
        if (request == null || !Intent.ACTION_PICK.equals(request.intent.getAction())) {
            throw new AssertionError("The app asked for no contact: " + (request == null ? null : request.intent));
        }
        Uri picked = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, emailRowId);
        // As in pick: the picker covers the app, which gets the result back before onResume.
        controller.pause().stop().saveInstanceState(new Bundle());
        run();
        controller.restart();
        shadowOf(activity()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        controller.resume();
        run();
    }

    /** Turns the device: the activity is recreated from its saved state, as on a configuration change. */
    public MainActivity rotate() {
        controller.recreate();
        run();
        return activity();
    }

    /**
     * Starts the app again from the launcher icon as in a new process after the system killed the
     * old one: the session and the server address taken from the stage list are dropped (a new
     * process reads the stage list again), the preferences stay, and App.onCreate runs again.
     * The old process's services end first: their threads finish the work in hand and are gone.
     */
    public MainActivity restartProcess() {
        stop();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
            if (service.get() instanceof IntentService) {
                try {
                    looperOf(service.get()).getThread().join(60000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        services.clear();
        AndroidClientContext.getInstance().logoutFromServer();
        AndroidClientContext.getInstance().setBaseURL(null);
        ((App) app()).onCreate();
        return start(null);
    }

    /**
     * Puts a file on the device, as a picker hands it out: its document provider answers name and
     * size, the content resolver serves its bytes; returns its content Uri.
     */
    public static Uri addFile(String name, byte[] bytes) {
        Documents.files.put(name, bytes);
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(Documents.AUTHORITY).appendPath(name).build();
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Adds a person to the device's address book; returns the e-mail row's id. */
    public static long addContact(String name, String email) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
        return Contacts.db.insert("emails", null, values);
    }

    /** A provider of the device's that the app only reads: writes change nothing. */
    abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The device's documents: name and size for a query. */
    public static class Documents extends ReadOnlyProvider {
        static final String AUTHORITY = "com.android.externalstorage.documents";
        static final Map<String, byte[]> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            byte[] bytes = files.get(uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            if (bytes != null) {
                cursor.addRow(new Object[]{uri.getLastPathSegment(), bytes.length});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "application/octet-stream";
        }
    }

    /** The device's contacts: e-mail rows, queried with the caller's own selection and order. */
    public static class Contacts extends ReadOnlyProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPathSegments().size() > 2) {
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
            }
            return db.query("emails", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
