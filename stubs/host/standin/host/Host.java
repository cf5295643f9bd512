// Host glue under Robolectric (start and tests only): what the device and the web do for the app here.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class Host {

    /** Marks the Instagram app as installed. */
    public static void installInstagram() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.instagram.android";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Plays the sign-in WebView: the backend's host name resolves to the stand-in server (over plain
     * http), the page loads, the user sends the form with the user name, and the redirect's URL is
     * reported to the activity's WebViewClient.
     */
    public static void playLogin(WebView view, String userName) throws IOException {
        String page = shadowOf(view).getLastLoadedUrl().replaceFirst("^https:", "http:");
        shadowOf(view).getWebViewClient().onPageFinished(view, page);
        HttpURLConnection c = open(page + "?username=" + userName);
        c.setInstanceFollowRedirects(false);
        String next = c.getHeaderField("Location");
        c.disconnect();
        shadowOf(view).getWebViewClient().onPageFinished(view, next == null ? page : next);
    }

    private static HttpURLConnection open(String url) throws IOException {
        URL backend = new URL(System.getProperty("com.dorvilix.repost.common.api.biz.RepostService"));
        Proxy standIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(backend.getHost(), backend.getPort()));
        return (HttpURLConnection) new URL(url).openConnection(standIn);
    }
}
