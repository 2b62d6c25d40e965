package fr.drarinex.wiflix;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Does the host's part at start that Robolectric leaves out: every provider of the manifest is
 * created before Application.onCreate, the shared storage is mounted, and no state of an earlier test's process
 * stays in the lifecycle library.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // Set reflectively on the sandbox's environment, and before super.beforeTest starts the
        // application. Set afterwards, the providers would not exist in time for
        // Application.onCreate.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // libraries keep the first test's Application and folders in static caches; each test is a new process
        forget(sandbox, "androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory", "sInstance");
        forget(sandbox, "androidx.core.content.FileProvider", "sCache");
        // shared storage mounted, its public folders (Movies, Download) under it as on a device
        Class<?> storageShadow = Class.forName("org.robolectric.shadows.ShadowEnvironment", true, sandbox.getRobolectricClassLoader());
        // This is the storage root in the sandbox's class loader, which is the copy the app's code
        // calls.
        File storage = (File) Class.forName("android.os.Environment", true, sandbox.getRobolectricClassLoader())
                .getMethod("getExternalStorageDirectory").invoke(null);
        // Public folders resolve under this root, so DIRECTORY_MOVIES becomes <root>/Movies.
        storageShadow.getMethod("setExternalStoragePublicDirectory", Path.class).invoke(null, storage.toPath());
        // "mounted" is Environment.MEDIA_MOUNTED. Any other state makes shared storage unusable to
        // the app.
        storageShadow.getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
    }

    private static void forget(Sandbox sandbox, String className, String fieldName) throws ReflectiveOperationException {
        // The class is loaded and initialised in the sandbox's loader, so its static field is the
        // one the test's code sees.
        Field field = Class.forName(className, true, sandbox.getRobolectricClassLoader()).getDeclaredField(fieldName);
        field.setAccessible(true);
        // A Map is emptied in place, keeping the object other code holds. Any other value is set
        // to null.
        if (field.get(null) instanceof Map) {
            ((Map<?, ?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }
}
