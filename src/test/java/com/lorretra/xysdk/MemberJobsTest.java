/*
 * Tests the member pages of SdkCenterActivity, which are reached through XYSDK.showUserView with a
 * deep-link list of fragment names. It covers level, experience and privileges, the privilege
 * pager, the level rules list and points exchange. setUp gives the test account level 3, 750
 * experience and 500 points before logging in. The static helpers find the visible fragment of a
 * class, look up views by resource name and collect the messages of shown dialogs. Tests change
 * the server's account object directly, then read both the screens and that object.
 */
package com.lorretra.xysdk;

import static com.lorretra.xysdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.fragment.MemberExchangeFragment;
import com.lorretra.xysdk.fragment.MemberFragment;
import com.lorretra.xysdk.fragment.MemberPrivilegeFragment;
import com.lorretra.xysdk.fragment.MemberRulesFragment;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.MemberEndpoints;
import platform.PlatformServer;

/** Issue 12 in SdkCenterActivity: member page, privileges pager, level rules, points exchange. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MemberJobsTest {

    private SdkTestSupport sdk;
    private PlatformServer.Account account;
    private FragmentActivity center;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        account = sdk.account;
        account.level = 3;
        account.experience = 750;
        MemberEndpoints.addPoints(sdk.server, account, 500, "每日签到");
        sdk.login();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** XYSDK.showUserView with a deep link, the system's part, and the member page's loads. */
    private MemberFragment openMember(String growth, String... more) {
        // The link always begins with the user page and the member page; extra names go deeper,
        // such as a privilege name after MemberPrivilegeFragment.
        List<String> link = new ArrayList<>(Arrays.asList("UserFragment", "MemberFragment"));
        link.addAll(Arrays.asList(more));
        // Clears activities started earlier, so started() below takes the center activity.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what login started
        }
        XYSDK.showUserView(sdk.activity, new ArrayList<>(link));
        center = SdkTestSupport.started(SdkCenterActivity.class);
        // Waits until the member page shows the expected growth value and five rows in the
        // privilege list: a header row plus one row per privilege.
        assertTrue(waitFor(() -> page(MemberFragment.class) != null
                && growth.equals(text(page(MemberFragment.class), "tv_growth_value"))
                && ((ListView) v(page(MemberFragment.class), "lv_privileges")).getCount() == 5));
        return page(MemberFragment.class);
    }

    private <T extends Fragment> T page(Class<T> cls) {
        return page(center, cls);
    }

    /** The page of this class the activity shows (added, not hidden), or null. */
    public static <T extends Fragment> T page(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // A fragment counts only when it is added, not hidden and has its view built, so a
            // page left on the back stack is not returned.
            if (cls.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }

    public static View v(View root, String id) {
        // Ids are resolved from their names at run time through ResourceUtils.
        return root.findViewById(ResourceUtils.getWidgetId(root.getContext(), id));
    }

    public static View v(Fragment f, String id) {
        return v(f.getView(), id);
    }

    public static String text(Fragment f, String id) {
        return ((TextView) v(f, id)).getText().toString();
    }

    private static TextView cell(ListView list, int position, String id) {
        // Builds a fresh row from the adapter instead of reading on-screen children, so any
        // position can be checked.
        return (TextView) v(list.getAdapter().getView(position, null, list), id);
    }

    /** Texts of the TipsDialogs shown so far. */
    public static List<String> tips() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(ResourceUtils.getWidgetId(d.getContext(), "tv_message"));
            // Dialogs without a tv_message view are skipped.
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void memberPageShowsLevelExperienceAndPrivileges() {
        MemberFragment member = openMember("750");

        assertEquals(SdkTestSupport.USER, text(member, "tv_user_name"));
        assertEquals(75, ((ProgressBar) v(member, "pb")).getProgress());
        // 750 + 250 = 1000, the experience the expected text puts at V4; the test expects the bar
        // at 75 for 750.
        assertEquals("还差250值可提升为 V4", text(member, "tv_remaining_experience"));
        assertEquals(View.VISIBLE, v(member, "iv_user_level").getVisibility());
        ListView privileges = (ListView) v(member, "lv_privileges");
        assertEquals("所需等级", cell(privileges, 0, "tv_level").getText().toString());
        assertEquals("V 1", cell(privileges, 1, "tv_level").getText().toString());
        // level 3: "生日礼包" (V3) is opened (green), "月度充值返利" (V5) is not (gray)
        assertEquals("生日礼包", cell(privileges, 2, "tv_privilege").getText().toString());
        assertEquals(0xFF0DC5A0, cell(privileges, 2, "tv_privilege").getCurrentTextColor());
        assertEquals(0xFF999999, cell(privileges, 3, "tv_privilege").getCurrentTextColor());
    }

    @Test
    public void highestLevelShowsFullBar() {
        // The last index of LEVEL_EXPERIENCE is the highest level, where the bar is expected full
        // and no remaining amount is shown.
        account.level = MemberEndpoints.LEVEL_EXPERIENCE.length - 1;
        account.experience = 120000;
        MemberFragment member = openMember("120000");

        assertEquals(100, ((ProgressBar) v(member, "pb")).getProgress());
        assertEquals("您已达到最高等级", text(member, "tv_remaining_experience"));
    }

    @Test
    public void privilegePagerFollowsArrowsAndSwipesAndRulesListLevels() {
        // LevelUpDialog's deep link to a privilege by name
        openMember("750", "MemberPrivilegeFragment", "生日礼包");
        assertTrue(waitFor(() -> page(MemberPrivilegeFragment.class) != null));
        MemberPrivilegeFragment detail = page(MemberPrivilegeFragment.class);
        ViewPager pager = (ViewPager) v(detail, "vp_privilege");
        // The privilege named in the link opens at pager item 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("生日礼包", text(detail, "tv_title"));

        arrow(pager, "btn_right_arrow").performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("月度充值返利", text(detail, "tv_title"));

        pager.setCurrentItem(3);                        // a swipe to the last page
        // The condition is always false, so this just waits 300 ms for the page change to settle.
        waitFor(() -> false, 300);
        assertEquals("专属折扣券", text(detail, "tv_title"));
        arrow(pager, "btn_left_arrow").performClick();
        assertEquals(2, pager.getCurrentItem());

        v(detail, "btn_back").performClick();
        // Back on the member page, clicking the container opens the level rules.
        v(page(MemberFragment.class), "container").performClick();
        assertTrue(waitFor(() -> page(MemberRulesFragment.class) != null));
        ListView levels = (ListView) v(page(MemberRulesFragment.class), "lv_growth_info");
        // One row per entry in LEVEL_EXPERIENCE.
        assertEquals(MemberEndpoints.LEVEL_EXPERIENCE.length, levels.getCount());
        assertEquals("600", cell(levels, 3, "tv_exp").getText().toString());
    }

    /** The arrow on the page of the privilege the pager shows. */
    private static View arrow(ViewPager pager, String id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager also keeps neighbouring pages as children, so the current one is found by
            // matching its content text to column 2 of the current privilege's entry.
            if (MemberEndpoints.PRIVILEGES[pager.getCurrentItem()][2].contentEquals(((TextView) v(page, "tv_content")).getText())) {
                return v(page, id);
            }
        }
        throw new AssertionError("no current page");
    }

    private MemberExchangeFragment openExchange(String points) {
        MemberFragment member = openMember("750");
        v(member, "btn_credits_exchange").performClick();
        assertTrue(waitFor(() -> page(MemberExchangeFragment.class) != null
                && points.equals(text(page(MemberExchangeFragment.class), "tv_own_value"))));
        return page(MemberExchangeFragment.class);
    }

    @Test
    public void exchangeTurnsPointsIntoCoins() {
        MemberExchangeFragment exchange = openExchange("500");
        assertEquals("100 积分 = 1 逍遥币，积分兑换所得逍遥币有效期12个月", text(exchange, "tv_info"));

        ((EditText) v(exchange, "et_input")).setText("300");
        // At 100 points per coin, 300 points preview as 3.00.
        assertEquals("3.00", text(exchange, "tv_xyb_value"));
        v(exchange, "btn_ensure").performClick();
        CommonEnsureDialog confirm = (CommonEnsureDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否消费300积分兑换3.00个逍遥币？", confirm.getContentView().getText().toString());
        confirm.getEnsureBtn().performClick();

        assertTrue(waitFor(() -> tips().contains("兑换成功")));
        // 500 − 300 leaves 200 points, and xymoney grows by 300, which is the 3.00 coins times
        // 100.
        assertEquals(200, account.points);
        assertEquals(300, account.xymoney);
        assertEquals("200", text(exchange, "tv_own_value"));
        assertFalse("the confirm dialog closes", confirm.isShowing());

        // Finishing the activity lets openExchange start a new center that loads the balance
        // again.
        center.finish();                                 // a later visit shows the new balance
        exchange = openExchange("200");
        assertEquals("100 积分 = 1 逍遥币，积分兑换所得逍遥币有效期12个月", text(exchange, "tv_info"));
    }

    @Test
    public void exchangePreviewFollowsTheServersRatioAndTakesAnyNumber() {
        String ruleUrl = SdkState.pointsConvertInfoUrl;
        // Pointing the rule URL at a missing page makes the rule load fail.
        SdkState.pointsConvertInfoUrl = sdk.server.rootUrl() + "/unreachable.php";  // the rule fails to load
        v(openMember("750"), "btn_credits_exchange").performClick();
        assertTrue(waitFor(() -> tips().contains("未知错误，请稍后再试")));
        ((EditText) v(page(MemberExchangeFragment.class), "et_input")).setText("99999999999");
        // Without a ratio the preview stays 0.00, even for a number beyond the int range.
        assertEquals("0.00", text(page(MemberExchangeFragment.class), "tv_xyb_value"));

        center.finish();
        // The field is static, so it is restored before the rule is loaded again.
        SdkState.pointsConvertInfoUrl = ruleUrl;
        // At 50 points per coin, 300 points preview as 6.00 and add 600 to xymoney.
        MemberEndpoints.setConvertRule(sdk.server, 50, "12");
        MemberExchangeFragment exchange = openExchange("500");
        ((EditText) v(exchange, "et_input")).setText("300");
        assertEquals("6.00", text(exchange, "tv_xyb_value"));
        v(exchange, "btn_ensure").performClick();
        ((CommonEnsureDialog) ShadowDialog.getLatestDialog()).getEnsureBtn().performClick();
        assertTrue(waitFor(() -> tips().contains("兑换成功")));
        assertEquals(600, account.xymoney);
    }

    @Test
    public void exchangeOfMorePointsThanTheServerHoldsIsRefused() {
        MemberExchangeFragment exchange = openExchange("500");
        // Removes 450 of the 500 points on the server after the page has shown 500, so the page
        // still allows an exchange of 200.
        MemberEndpoints.addPoints(sdk.server, account, -450, "兑换礼包");  // spent elsewhere meanwhile

        ((EditText) v(exchange, "et_input")).setText("200");
        v(exchange, "btn_ensure").performClick();
        ((CommonEnsureDialog) ShadowDialog.getLatestDialog()).getEnsureBtn().performClick();

        assertTrue(waitFor(() -> tips().contains("积分不足，兑换积分超出可用积分")));
        // Nothing changes: 50 points remain and no coins are added.
        assertEquals(50, account.points);
        assertEquals(0, account.xymoney);
    }
}
