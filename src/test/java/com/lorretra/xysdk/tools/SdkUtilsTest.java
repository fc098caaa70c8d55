/*
 * Tests SdkUtils helpers under Robolectric: request signing, parsing of replies into Handler
 * messages, and the phone number check. The three sign methods must produce one digest for the
 * same parameters, whether they come as a sorted map or as a name-value list in any order. Reply
 * codes are read from messages posted to the main looper.
 */
package com.lorretra.xysdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SdkUtilsTest {

    @Test
    public void signIsMd5OfSortedParamsWithoutSignPlusSecret() {
        // A TreeMap keeps its keys sorted, so getAddr joins key=value pairs with & in key order,
        // whatever order they were put in.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("c", "x3");
        map.put("a", "1");
        map.put("b", "2");
        assertEquals("a=1&b=2&c=x3", SdkUtils.getAddr(map));
        // md5("a=1&b=2&c=x3" + "s3cret")
        String expected = "e19c0d91e2e54334dfcc89eff244730b";
        assertEquals(expected, SdkUtils.getSign(map, "s3cret"));
        // With a sign key and a null value added, getSign2 still gives the first digest because it
        // leaves both out, while getSign on the same map with another secret gives a different
        // one.
        map.put("sign", "old");
        // a null value is left out of the JSON body (Gson), so it is left out of the sign too
        map.put("viplevel", null);
        assertEquals(expected, SdkUtils.getSign2(map, "s3cret"));
        assertNotEquals(expected, SdkUtils.getSign(map, "other"));

        // form lists: the order of the list does not matter
        List<NameValuePair> form = new ArrayList<NameValuePair>(Arrays.asList(
                new NameValuePairImpl("c", "x3"), new NameValuePairImpl("b", "2"), new NameValuePairImpl("a", "1")));
        // getContentSignature orders the list itself, so c, b, a gives the same digest as the map.
        assertEquals(expected, SdkUtils.getContentSignature(form, "s3cret"));
    }

    @Test
    public void parseHttpResponseSendsFiveOnEmptyAndTwoOnBadReply() {
        final List<Integer> codes = new ArrayList<>();
        // Records each message's what value; messages are delivered only at the idle call below,
        // in the order they were posted.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        };
        // Empty and null replies post code 5, and non-JSON text or a JSON reply with rc -1 posts
        // code 2; all four return false. rc 0 returns true and posts nothing, which is why only
        // four codes arrive.
        assertFalse(SdkUtils.parseHttpResponse(handler, "", true));
        assertFalse(SdkUtils.parseHttpResponse(handler, null, true));
        assertFalse(SdkUtils.parseHttpResponse(handler, "<html>502</html>", true));
        assertFalse(SdkUtils.parseHttpResponse(handler, "{\"rc\":-1,\"msg\":\"sign error\"}", true));
        assertTrue(SdkUtils.parseHttpResponse(handler, "{\"rc\":0,\"name\":\"g\"}", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(5, 5, 2, 2), codes);
    }

    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        // Only exactly eleven digits starting with 1 pass; ten digits, a leading 2, a letter or
        // null all return false without throwing.
        assertTrue(SdkUtils.isPhoneNumber("13812345678"));
        assertFalse(SdkUtils.isPhoneNumber("1381234567"));
        assertFalse(SdkUtils.isPhoneNumber("23812345678"));
        assertFalse(SdkUtils.isPhoneNumber("1381234567a"));
        assertFalse(SdkUtils.isPhoneNumber(null));
    }
}
