/*
 * Robolectric runner that, before each test, tells the sandbox's test environment to install the
 * manifest's content providers, and after each test clears Firebase's app instances. This keeps
 * Firebase state from one test out of the next.
 */
package com.telvonor.screenshot;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Starts the app as a device does: the manifest's content providers, FirebaseInitProvider among
 * them, are created before the test, on a fresh Firebase.
 */
public class DeviceRunner extends RobolectricTestRunner {

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // Looked up by name on the environment's runtime class, and set before super.beforeTest so
        // it is already in place when the application is set up there.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // FirebaseApp is loaded through the test method's own class loader, so the cleared
            // instances are the ones the test used; a failed lookup becomes an
            // IllegalStateException.
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("com.google.firebase.FirebaseApp")
                    .getMethod("clearInstancesForTest").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
