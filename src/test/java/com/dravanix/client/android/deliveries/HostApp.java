package com.dravanix.client.android.deliveries;

import com.dravanix.client.android.deliveries.utils.ImageManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * The app's Application for test classes with more than one test: Robolectric creates the
 * Application anew for every test, within one JVM, while a device runs App.onCreate once per
 * process. The image loader set up by an earlier App.onCreate (ImageManager.init refuses a second
 * call) is dropped first, as a new process starts without it. Use with
 * {@code @Config(application = HostApp.class)}.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        try {
            Field manager = ImageManager.class.getDeclaredField("sManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
