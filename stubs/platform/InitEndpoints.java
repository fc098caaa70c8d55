// STAND-IN for the platform's HTTPS server: the endpoints XYSDK.initSDK calls
// (appauth.php, paychannel.php) and the stat endpoint (SdkState.statUrl).
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public final class InitEndpoints {

    private InitEndpoints() {
    }

    public static void register(final PlatformServer server) {
        // appauth.php: the app's settings for a correctly signed request of a known appid
        server.on("/appauth.php", req -> {
            PlatformServer.App app = req.requireSign();
            JsonObject r = PlatformServer.reply(0);
            r.addProperty("name", app.name);
            r.addProperty("ft", app.ft);
            r.addProperty("durationctrl", app.durationctrl);
            r.addProperty("path", app.path);
            return r;
        });

        // paychannel.php: the app's pay channels as [{name, device}]
        server.on("/paychannel.php", req -> {
            PlatformServer.App app = req.requireSign();
            JsonArray a = new JsonArray();
            synchronized (app.payChannels) {
                for (Map.Entry<String, Integer> e : app.payChannels.entrySet()) {
                    JsonObject c = new JsonObject();
                    c.addProperty("name", e.getKey());
                    c.addProperty("device", e.getValue());
                    a.add(c);
                }
            }
            return a;
        });

        // stat (StatisticsReporter): JSON event, kept in statEvents
        server.on("/service.php", "postacsdkmanagementop", req -> {
            if (!req.jsonBody || req.param("op") == null) {
                return PlatformServer.reply(-1, "bad event");
            }
            server.statEvents.add(JsonParser.parseString(req.body).getAsJsonObject());
            return PlatformServer.reply(0);
        });
    }
}
