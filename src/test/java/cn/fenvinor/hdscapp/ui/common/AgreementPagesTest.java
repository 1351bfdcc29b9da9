/*
 * Checks that the two links in the agreement dialog open pages showing HTML from the app's assets.
 * The dialog is shown in a plain AppCompatActivity. follow() fires a clickable span and starts the
 * activity that the span requested. Each page is then checked for the URL its WebView loaded and
 * for its heading in the asset file. Finally, each page's close control must finish it.
 */
package cn.fenvinor.hdscapp.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.ui.dialog.FirstEntryAuthorityDialog;

/** The terms and privacy links of the agreement dialog open pages that show the bundled HTML. */
@RunWith(RobolectricTestRunner.class)
public class AgreementPagesTest {

    @Rule
    public final Screens screens = new Screens();

    private Activity follow(AppCompatActivity host, TextView links, int link) {
        // Spans come back in text order; the test uses index 0 as the terms link and 1 as the
        // privacy link.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // Calling onClick directly fires the link without a touch event.
        spans[link].onClick(links);
        Intent page = shadowOf(host).getNextStartedActivity();
        // The page is started with the same intent, so any extras it carries arrive too.
        return screens.start(pageClass(page), page);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> pageClass(Intent page) {
        try {
            // Loads the class named in the intent's component; a missing class fails the test with
            // an AssertionError.
            return (Class<? extends Activity>) Class.forName(page.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String asset(Activity page, String url) throws Exception {
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void termsAndPrivacyShowTheirBundledPagesAndClose() throws Exception {
        // A bare host activity, so only the dialog's own links are exercised.
        AppCompatActivity host = screens.start(AppCompatActivity.class);
        FirstEntryAuthorityDialog dialog = FirstEntryAuthorityDialog.newPrivacyInstance(
                host.getString(R.string.good_warning), host.getString(R.string.welcome_to_lite),
                host.getString(R.string.terms_information_content),
                host.getString(R.string.disagree), host.getString(R.string.agree));
        dialog.show(host.getSupportFragmentManager(), "FirstEntryAuthorityDialog");
        // Runs the show transaction so requireView() finds the dialog's view.
        shadowOf(Looper.getMainLooper()).idle();
        TextView links = dialog.requireView().findViewById(R.id.id_privacy_agreement);

        Activity terms = follow(host, links, 0);
        assertTrue(terms instanceof LoginServiceAgreementActivity);
        // The WebView shadow only records the loaded URL, so the asset is read separately below to
        // check its content.
        String termsUrl = shadowOf((WebView) terms.findViewById(R.id.wv_agreement)).getLastLoadedUrl();
        assertEquals("file:///android_asset/led_service_terms.html", termsUrl);
        assertTrue(asset(terms, termsUrl).contains("<h1>Terms of Service</h1>"));
        terms.findViewById(R.id.iv_back).performClick();
        assertTrue(terms.isFinishing());

        Activity privacy = follow(host, links, 1);
        assertTrue(privacy instanceof PrivacyAgreementActivity);
        String privacyUrl = shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/led_privacy_policy.html", privacyUrl);
        assertTrue(asset(privacy, privacyUrl).contains("<h1>Privacy Policy</h1>"));
        privacy.findViewById(R.id.btn_close).performClick();
        assertTrue(privacy.isFinishing());
    }
}
