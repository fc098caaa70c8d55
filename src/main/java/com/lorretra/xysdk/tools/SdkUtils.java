/*
 * Helpers shared across the SDK: request signing and parameter joining, response checks that
 * report failures to a Handler, channel and device lookups, the account backup XML file, and APK
 * installation. Every signing path funnels into getSign, which sorts the map, drops the sign key
 * and null values, joins the rest with getAddr and hashes the result with get32MD5Str.
 */
package com.lorretra.xysdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Xml;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.AccountInfo;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK通用工具：请求签名、参数拼接、应答检查、渠道与设备信息、账号备份文件、安装apk
 */
public class SdkUtils {

    /**
     * 签名：参数按key排序（不含sign）拼成 k1=v1&k2=v2... 后接appsecret，取32位小写MD5
     */
    public static String getSign(TreeMap<String, String> params, String appSecret) {
        // The map is copied so the caller's map keeps its "sign" entry and any null values after
        // signing.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        // 空值不会被发送（Gson不输出null），也不参与签名
        sorted.values().removeAll(Collections.singleton((String) null));
        // The secret is appended with no separator: {b=2, a=1, sign=x} with secret "S" hashes
        // "a=1&b=2S".
        return get32MD5Str(getAddr(sorted) + appSecret);
    }

    /**
     * JSON请求体的签名，规则同getSign
     */
    public static String getSign2(TreeMap<String, String> params, String appSecret) {
        return getSign(params, appSecret);
    }

    /**
     * 表单参数的签名，规则同getSign（与参数在列表里的顺序无关）
     */
    public static String getContentSignature(List<NameValuePair> params, String appSecret) {
        TreeMap<String, String> map = new TreeMap<>();
        // Duplicate names collapse to the last pair's value, and the TreeMap re-sorts the keys, so
        // list order has no effect.
        for (NameValuePair pair : params) {
            map.put(pair.getName(), pair.getValue());
        }
        return getSign(map, appSecret);
    }

    /**
     * 按map的顺序拼成 k1=v1&k2=v2，作POST请求体或GET查询串
     */
    public static String getAddr(TreeMap<String, String> params) {
        // No URL encoding is applied; an empty map yields an empty string, and "&" goes before
        // every entry except the first.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 检查服务器应答。应答为空（网络不通或请求失败）时发送what=5；不是JSON对象，或checkRc时rc不为0，
     * 发送what=2。两种情况都返回false，应答可用时返回true。
     */
    public static boolean parseHttpResponse(Handler handler, String body, boolean checkRc) {
        // The handler must be non-null; null and empty bodies both count as no response.
        if (TextUtils.isEmpty(body)) {
            handler.sendEmptyMessage(5);
            return false;
        }
        try {
            // A body that is a JSON array or plain text throws here and is reported as what=2.
            JSONObject json = new JSONObject(body);
            // A missing or non-numeric rc reads as -1, so with checkRc it fails the same way as a
            // nonzero code.
            if (checkRc && json.optInt("rc", -1) != 0) {
                handler.sendEmptyMessage(2);
                return false;
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(2);
            return false;
        }
        return true;
    }

    /**
     * 游戏的渠道号：接入游戏在AndroidManifest的application里以meta-data XY_CHANNEL配置，没有时为空
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Numeric manifest values come back as numbers, so String.valueOf is used rather than
            // a String cast.
            if (metaData != null && metaData.get("XY_CHANNEL") != null) {
                return String.valueOf(metaData.get("XY_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 宿主（模拟器）的渠道号，由系统属性给出；普通手机上为空
     */
    public static String getLorretraChannel() {
        return DeviceInfo.getprop("ro.host.channel", "");
    }

    /**
     * 系统（ROM）版本号
     */
    public static String getRoVersion() {
        return DeviceInfo.getprop("ro.build.display.id", "");
    }

    /**
     * 设备类型：appauth应答给出一个文件路径，文件存在时其内容就是类型（如模拟器的"1"、"12"、"123"），
     * 否则为普通手机"0"
     */
    public static String getDeviceType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "0";
        }
        File file = new File(path);
        // Nonexistent paths and directories both map to "0".
        if (!file.isFile()) {
            return "0";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // Only the first line is used, trimmed of surrounding whitespace; an empty file or a
            // read error gives "0".
            String line = reader.readLine();
            return TextUtils.isEmpty(line) ? "0" : line.trim();
        } catch (Exception e) {
            return "0";
        } finally {
            try {
                // Closing in finally releases the reader on both the normal return and the error
                // return.
                if (reader != null) reader.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isApkDebugable(Context context) {
        try {
            // Tests the debuggable bit in the application flags.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 用SDK已保存的Context检查网络；还没有Context时不拦截请求
     */
    public static boolean isNetworkAvaliable() {
        // Prefers the current activity and falls back to the application context.
        Context context = SdkState.activity != null ? SdkState.activity : SdkState.appContext;
        if (context == null) {
            return true;
        }
        // Once a context exists, either a missing connectivity service or no connected network
        // reports the device as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 11位大陆手机号
     */
    public static boolean isPhoneNumber(String phone) {
        // Requires exactly 11 digits, a leading 1 and a second digit from 3 to 9: "13812345678"
        // passes, "12812345678" fails, and null is false.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 32位小写MD5
     */
    public static String get32MD5Str(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes("UTF-8"));
            // Signum 1 keeps the value positive, but toString drops leading zero digits, so a
            // digest starting 0x0a yields 31 hex digits; the loop pads it back to 32.
            String hex = new BigInteger(1, digest).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            // The Java platform must provide MD5 and UTF-8, so any failure is rethrown unchecked
            // instead of being returned as a value.
            throw new RuntimeException(e);
        }
    }

    /**
     * 读取全局账号备份文件，文件不存在或无法解析时返回空列表
     */
    public static List<AccountInfo> readBackUpXml(String path) {
        List<AccountInfo> accounts = null;
        File file = new File(path);
        if (file.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                // Any exception from AccountXmlParser is logged and leaves accounts null.
                accounts = new AccountXmlParser().parse(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Never returns null, so callers can iterate the result directly.
        return accounts == null ? new ArrayList<AccountInfo>() : accounts;
    }

    /**
     * 把账号写进备份文件：&lt;users&gt;&lt;user&gt;&lt;name/&gt;&lt;password/&gt;&lt;/user&gt;...&lt;/users&gt;
     */
    public static void backUpXml(File file, List<AccountInfo> accounts) throws Exception {
        // Opening the stream truncates any existing file, so the list passed in must be the
        // complete set of accounts to keep.
        OutputStream out = new FileOutputStream(file);
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "users");
            for (AccountInfo account : accounts) {
                serializer.startTag(null, "user");
                serializer.startTag(null, "name");
                serializer.text(account.getName());
                serializer.endTag(null, "name");
                serializer.startTag(null, "password");
                serializer.text(account.getPassword());
                serializer.endTag(null, "password");
                serializer.endTag(null, "user");
            }
            serializer.endTag(null, "users");
            // endDocument closes any open tags and flushes the serializer before the stream is
            // closed in finally.
            serializer.endDocument();
        } finally {
            out.close();
        }
    }

    /**
     * 调起系统安装界面安装apk
     */
    public static void install(Activity activity, String apkPath) {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, file URIs in intents are rejected, so a content URI is issued.
            // The manifest must declare a FileProvider with authority "<package>.fileprovider"
            // that covers the APK's path.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            // Grants the installer temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
