/*
 * The about page and what it opens: version, customer-service info, update check (also run by
 * the home screen), feedback form, language choice and the policy page.
 */
package com.id221.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.id221.camera.activity.AboutAppActivity;
import com.id221.camera.activity.MainActivity;
import com.id221.camera.activity.WelcomeActivity;
import com.id221.camera.utils.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

public class AboutTest extends AppTest {

    /**
     * Each call builds a new about page through open, which creates, starts and resumes it, so no
     * page state carries over between tests.
     */
    private static Activity about() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), AboutAppActivity.class));
    }

    /** Opens the about page, taps one of its rows and opens what it started. */
    private static Activity fromAbout(int row) throws Exception {
        Activity about = about();
        about.findViewById(row).performClick();
        // next pops the intent that the tap recorded and opens it; if the row started nothing,
        // next throws an AssertionError naming AboutAppActivity.
        return next(about);
    }

    @Test
    public void aboutShowsVersionAndForcedUpdateOpensTheUpdateUri() throws Exception {
        // Both chip flags are false, so the camera answers as neither chip and serves only the
        // plain HTTP that these about-page flows send through the proxy.
        startCamera(false, false);
        Activity about = about();
        // This is read right after setup, before any looper run, so the label is filled in while
        // the page is created and not by a network reply.
        assertEquals("V2.2.3", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The camera logs a request when it arrives, so this proves only that the page asked for
        // the customer-service info, not that the reply was shown.
        waitFor(() -> camera.requests.contains("GET http://api.store.example/api/getCustomerServiceInfo"));

        // the stand-in's latest version is ours (53): the check ends without an offer
        about.findViewById(R.id.ll_check_version).performClick();
        // dialog() returns null once the latest dialog is no longer showing, so this waits out any
        // loading dialog the check opens; the next line then proves that no AlertDialog was ever
        // made.
        waitFor(() -> dialog() == null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One past the app's own version makes the next check find an update, and forceUpdate asks
        // for the mandatory form of the offer.
        camera.latestVersion = 54;
        camera.forceUpdate = true;
        about.findViewById(R.id.ll_check_version).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // A forced offer can be neither cancelled nor declined: it is not cancelable and its
        // negative button is hidden.
        assertFalse(shadowOf(offer).isCancelable());
        assertFalse(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !offer.isShowing());
        // getNextStartedActivity removes the intent it returns, so the ACTION_VIEW intent for
        // camera.updateUri is read exactly once here.
        Intent update = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(Uri.parse(camera.updateUri), update.getData());
    }

    @Test
    public void homeOffersAnOptionalUpdateWhenItOpens() throws Exception {
        startCamera(false, false);
        // The version is raised before home is created, because home runs its version check while
        // it opens, without any tap.
        camera.latestVersion = 54;
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The home check sends device=android and the app's version, 53, as query parameters.
        assertTrue(camera.requests.contains("GET https://api.camvendor.example/api.php/api/getIdCamSoftwareVersionInfo?device=android&version=53"));
        // Unlike the forced offer, this optional one is cancelable, and its negative button
        // declines it.
        assertTrue(shadowOf(offer).isCancelable());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !offer.isShowing());
        // Declining starts nothing, so no update intent was recorded.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void feedbackChecksRequiredFieldsInOrderThenPostEndsInNetworkError() throws Exception {
        startCamera(false, false);
        Activity feedback = fromAbout(R.id.ll_feedback);
        View submit = feedback.findViewById(R.id.tv_submit);
        // fields and toasts are parallel arrays in the order the form checks them. Each submit is
        // refused with the toast for the first empty field, and that field is then filled so the
        // next submit gets one check further; for example, at i = 2 the device type and region
        // hold D0 and D1, so the email toast comes up.
        int[] fields = {R.id.et_device_type, R.id.et_device_usage_region, R.id.et_email, R.id.et_content};
        int[] toasts = {R.string.input_device_type, R.string.input_device_usage_region, R.string.email_cannot_empty, R.string.feedback_content_cannot_empty};
        for (int i = 0; i < fields.length; i++) {
            submit.performClick();
            assertEquals(feedback.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            ((EditText) feedback.findViewById(fields[i])).setText("D" + i);
        }
        // the phone is optional
        submit.performClick();
        // Once all four required fields are filled, the loading dialog shows at once, before any
        // reply, so it is read here without waiting.
        assertEquals(feedback.getString(R.string.submiting_feedback_content_waiting), ((TextView) dialog().findViewById(R.id.tv_loading_msg)).getText().toString());
        // After the post fails, the network-error toast appears, the loading dialog is gone and
        // the feedback screen is not finishing.
        waitFor(() -> feedback.getString(R.string.network_error_please_check).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog());
        assertFalse(feedback.isFinishing());
        // A request starting with CONNECT shows that the post went out as a tunnelled HTTPS
        // request through the proxy.
        assertTrue(camera.requests.stream().anyMatch(r -> r.startsWith("CONNECT ")));
    }

    @Test
    public void languagePickedIsStoredAppliedAndRestartsHome() throws Exception {
        startCamera(false, false);
        Activity change = fromAbout(R.id.ll_language);
        View confirm = change.findViewById(R.id.tv_confirm);
        // confirm stays hidden until a pick; tapped anyway it only says nothing changed
        assertFalse(confirm.isShown());
        confirm.performClick();
        // The toast is matched as a literal string, so this check depends on that exact text.
        assertEquals("您未更改语言", ShadowToast.getTextOfLatestToast());
        // A confirm with no pick starts no activity.
        assertNull(shadowOf(change).getNextStartedActivity());

        ListView list = change.findViewById(R.id.lv_language);
        // performItemClick needs a row view, which getView(3, null, list) builds from the adapter;
        // position and id are both 3, the fourth entry, which is stored below as
        // language_korean_new.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertTrue(confirm.isShown());
        confirm.performClick();
        assertEquals("language_korean_new", SPUtil.getAppLanguage(change));
        // peek leaves the intent queued, so next(change) below can still pop and open it.
        Intent restart = shadowOf(change).peekNextStartedActivity();
        // NEW_TASK together with CLEAR_TASK drops the screens of the old task and starts home
        // afresh, so the whole UI is rebuilt in the new language.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // The reopened home showing this Korean text proves that the language was applied and not
        // only stored.
        assertTrue(texts(next(change).getWindow().getDecorView()).contains("기기가 연결되지 않음"));
    }

    @Test
    public void policyPageFallsBackToTheBundledPageOnALoadError() throws Exception {
        startCamera(false, false);
        WelcomeActivity.isShowedGlobalContent = true; // a static another test may have cleared
        // The web view has already loaded the global English policy URL when the screen opens from
        // the about row.
        WebView page = fromAbout(R.id.ll_software_protocol).findViewById(R.id.wv_policy);
        assertEquals("https://policy-global.example/privacyPolicy-en.html", shadowOf(page).getLastLoadedUrl());

        // WebResourceRequest is an interface, so a dynamic proxy supplies it. getUrl returns the
        // page's loaded URL, isForMainFrame returns true, other boolean methods return false and
        // every other method returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(shadowOf(page).getLastLoadedUrl())
                        : method.getReturnType() == boolean.class ? method.getName().equals("isForMainFrame") : null);
        // A host-lookup failure, the error a device without a name server reply would get.
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // The error is handed straight to the client the page installed, as WebView would report
        // it; the client answers by loading the bundled asset page.
        shadowOf(page).getWebViewClient().onReceivedError(page, request, error);
        assertEquals("file:///android_asset/privacyPolicy.html", shadowOf(page).getLastLoadedUrl());
    }
}
