package com.ixtenix.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs each test in a sandbox of its own, so the app's static state (the vessel, the event bus,
 * the SDK) starts fresh for every test, as it does for every start of the app.
 */
public class AppRunner extends RobolectricTestRunner {

    private static final Map<String, String> PACKAGES = new HashMap<>();

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        String key = method.getDeclaringClass().getName() + "#" + method.getName();
        String own;
        synchronized (PACKAGES) {
            own = PACKAGES.computeIfAbsent(key, k -> "sandbox.of.test" + PACKAGES.size());
        }
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage(own)
                .build();
    }
}
