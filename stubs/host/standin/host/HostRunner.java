// Host glue under Robolectric (start and tests only): each test gets a fresh stand-in server, and the
// endpoint settings of both services point at it before the app starts.
package standin.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import standin.server.StandInServer;

public class HostRunner extends RobolectricTestRunner {
    private StandInServer server;

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        server = StandInServer.start(0);
        System.setProperty("com.dorvilix.repost.common.api.biz.RepostService", server.url() + "/api/");
        System.setProperty("com.dorvilix.repost.common.api.biz.DirectInstagramService", server.url());
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        server.stop();
    }
}
