// STAND-IN for the platform's HTTPS server: starts PlatformServer, makes this JVM trust its
// certificate and points the SDK's own URL settings at it, so no run calls an outside host.
package platform;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.fragment.LuckyDrawFragment;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.view.DownloadEnsureDialog;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.XYPayPluginDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class PlatformStarter {

    private PlatformStarter() {
    }

    /** Starts the stand-in with these apps, trusts its certificate and points the SDK at it. */
    public static PlatformServer start(PlatformServer.App... apps) throws Exception {
        PlatformServer server = new PlatformServer();
        for (PlatformServer.App app : apps) {
            server.addApp(app);
        }
        server.start();
        trustStandIn();
        pointSdkAt(server.rootUrl());
        return server;
    }

    /** HttpsURLConnection (the SDK's transport) trusts the build's localhost certificate. */
    public static void trustStandIn() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(PlatformServer.keyStore());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        // HttpUtils' own HostnameVerifier accepts the host of apiBaseUrl/lorretraBaseUrl (localhost
        // below); the JDK matches "localhost" against the certificate's SAN before asking it.
    }

    /**
     * Points every URL setting of the SDK at root ("https://localhost:PORT"): the code's own switch
     * (lorretraBaseUrl + HttpUtils.exchangeServerAddr) rebuilds the API endpoints; both bases are
     * then left on the stand-in, so a failover swap stays there too; every other URL field of
     * SdkState (market, stat, message, ...) keeps its path and gets the stand-in as host.
     */
    public static void pointSdkAt(String root) throws Exception {
        String base = root + "/" + SdkState.apiVersion;
        SdkState.lorretraBaseUrl = base;
        HttpUtils.exchangeServerAddr();
        SdkState.lorretraBaseUrl = base;
        for (Field f : SdkState.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class
                    || Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            String v = (String) f.get(null);
            int scheme = v == null ? -1 : v.indexOf("://");
            if (scheme < 0) {
                continue;
            }
            int path = v.indexOf('/', scheme + 3);
            f.set(null, root + (path < 0 ? "" : v.substring(path)));
        }
        // LoginDialog's QQ/WeChat code exchange page (tbd.php), same path on the stand-in
        LoginDialog.thirdPartyLoginUrl = root + LoginDialog.thirdPartyLoginUrl.replaceFirst("^https://[^/]+", "");
        // XYPayPluginDialog's plugin app download (a fixed IP in the code), same path on the stand-in
        XYPayPluginDialog.url = root + XYPayPluginDialog.url.replaceFirst("^https?://[^/]+", "");
        // DownloadEnsureDialog's market app files, same paths on the stand-in
        DownloadEnsureDialog.marketApkUrl = root + DownloadEnsureDialog.marketApkUrl.replaceFirst("^https?://[^/]+", "");
        DownloadEnsureDialog.marketIconUrl = root + DownloadEnsureDialog.marketIconUrl.replaceFirst("^https?://[^/]+", "");
        // LuckyDrawFragment's page (a placeholder site in the code): the stand-in's lucky draw page
        LuckyDrawFragment.luckyDrawUrl = root + WelfareEndpoints.LUCKY_DRAW_PATH;
    }
}
