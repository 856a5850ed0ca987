/*
 * Drives the side paths off the login screen through AppHost. Each test launches the app, moves
 * between screens with host.click, fills fields with type, and reads alerts with messageThenOk, or
 * with alertMessage followed by tap when a specific button matters. The terms and privacy tests
 * check each screen's title and that the PDF viewer names the downloaded file. The registration
 * tests run from the terms screen's agree button to a company list and a password alert. Server
 * state carries across steps within a test: after one registration, a second with the same number
 * is refused, and after a reset the old password fails.
 */
package hk.com.evvabex.ecwork.account;

import static hk.com.evvabex.ecwork.account.AccountSteps.alertMessage;
import static hk.com.evvabex.ecwork.account.AccountSteps.logIn;
import static hk.com.evvabex.ecwork.account.AccountSteps.messageThenOk;
import static hk.com.evvabex.ecwork.account.AccountSteps.tap;
import static hk.com.evvabex.ecwork.account.AccountSteps.text;
import static hk.com.evvabex.ecwork.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

/** From the login screen: terms, privacy policy, registration, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Shared by the registration and forgot-password tests, because both flows end in this same
     * alert before returning to the login screen.
     */
    private static final String PASSWORD_SENT = "A password has been sent to you, please use this password to log in.";

    @Test
    public void termsAndPrivacyPolicyShowTheSubscribersPdfs() throws Exception {
        AppHost host = new AppHost();
        Activity login = host.launch();
        // The activity host.click returns is treated as the screen now on top, so it can be
        // checked directly as the terms screen.
        Activity terms = host.click(login.findViewById(R.id.user_agreement_button));
        assertEquals("UserAgreementActivity", terms.getClass().getSimpleName());
        assertEquals("Terms and Conditions", text(terms, R.id.user_agreement_title));
        // Opened from the terms button, the screen is read-only: the agree button is hidden and
        // close leads back. The register path shows the reverse.
        assertEquals(View.GONE, terms.findViewById(R.id.user_agreement_agree).getVisibility());
        // Only the content view's texts are searched, so the title and buttons cannot satisfy the
        // PDF pattern.
        assertPdf(AppHost.visibleTexts(terms.findViewById(R.id.user_agreement_content)), "terms.pdf");
        login = host.click(terms.findViewById(R.id.user_agreement_close));
        assertEquals("LoginActivity2", login.getClass().getSimpleName());

        // In Traditional Chinese the policy is the Chinese one.
        ((RadioRealButtonGroup) login.findViewById(R.id.radioRealButtonGroup_language)).getChildAt(1).performClick();
        // The language was switched to index 1 just before, so the policy title and the PDF name
        // are expected in the Chinese form.
        Activity policy = host.click(login.findViewById(R.id.privacy_policy_button));
        assertEquals("PrivacyPolicyActivity", policy.getClass().getSimpleName());
        assertEquals("私隱政策", text(policy, R.id.privacy_policy_title));
        // The expected file name follows the picked language, and assertPdf accepts a suffix after
        // it for the downloaded copy.
        assertPdf(AppHost.visibleTexts(policy.findViewById(R.id.pdfView)), "privacy-chi.pdf");
        login = host.click(policy.findViewById(R.id.privacy_policy_close));
        assertEquals("LoginActivity2", login.getClass().getSimpleName());
    }

    /** The viewer's text: "PDF: <downloaded copy of name>, page 1 of n" (beside the page handle's). */
    private static void assertPdf(List<String> texts, String name) {
        // Dots are escaped so the name matches literally, \S* allows any suffix without spaces,
        // and the page count must be a positive number with no leading zero. For example, "PDF:
        // terms.pdf.1, page 1 of 3" matches, while "PDF: terms.pdf, page 1 of 0" and "PDF:
        // termsXpdf, page 1 of 3" do not.
        String pattern = "PDF: " + name.replace(".", "\\.") + "\\S*, page 1 of [1-9]\\d*";
        // The whole text list is the failure message, so a mismatch shows what the viewer actually
        // displayed.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches(pattern)));
    }

    @Test
    public void registerSendsAPasswordForTheStaffRecord() throws Exception {
        AppHost host = new AppHost();
        Activity login = host.launch();
        // From the register button the same terms screen opens in agree mode: close is hidden, and
        // only agree leads on to the form.
        Activity terms = host.click(login.findViewById(R.id.register_button));
        assertEquals(View.GONE, terms.findViewById(R.id.user_agreement_close).getVisibility());
        Activity register = host.click(terms.findViewById(R.id.user_agreement_agree));
        assertEquals("RegisterActivity", register.getClass().getSimpleName());
        type(register, R.id.register_phone_edit_text, "95678901");
        type(register, R.id.register_email_edit_text, "meiling.ho@harbour-trading.example.com");
        // Confirm does not register at once; it first lists the companies that hold a staff record
        // for this number and email.
        Activity choose = host.click(register.findViewById(R.id.register_confirm));
        assertEquals("SelectCompany4RegisterActivity", choose.getClass().getSimpleName());
        assertTrue(AppHost.visibleTexts(host.topView()).containsAll(List.of(
                "Please select the company to register with", "Harbour Trading Ltd.")));

        shadowOf((ListView) choose.findViewById(R.id.selectcompany_listView)).performItemClick(0);
        // settle lets the registration reply and its alert arrive before alertMessage reads the
        // alert.
        host.settle();
        assertEquals(PASSWORD_SENT, alertMessage());
        // The positive button closes the alert and lands back on the login screen.
        login = tap(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals("LoginActivity2", login.getClass().getSimpleName());

        // The server keeps it: the same number now counts as registered.
        register = host.click(host.click(login.findViewById(R.id.register_button)).findViewById(R.id.user_agreement_agree));
        // The second pass repeats the exact inputs, so the refusal can only come from server state
        // left by the first pass.
        type(register, R.id.register_phone_edit_text, "95678901");
        type(register, R.id.register_email_edit_text, "meiling.ho@harbour-trading.example.com");
        host.click(register.findViewById(R.id.register_confirm));
        assertEquals("This mobile number has already been registered.", messageThenOk(host));
    }

    @Test
    public void registerRefusals() throws Exception {
        AppHost host = new AppHost();
        Activity login = host.launch();
        // Two clicks in a row: the register button opens the terms screen, and its agree button
        // opens the registration form.
        Activity register = host.click(host.click(login.findViewById(R.id.register_button)).findViewById(R.id.user_agreement_agree));
        View confirm = register.findViewById(R.id.register_confirm);

        type(register, R.id.register_phone_edit_text, "91234567");
        host.click(confirm);
        // With a phone but no email, the email prompt is what appears.
        assertEquals("Please enter Company Email Address", messageThenOk(host));
        type(register, R.id.register_email_edit_text, "taiman.chan@harbour-trading");
        host.click(confirm);
        assertEquals("The email address is not valid.", messageThenOk(host));
        // The malformed email is still in its field, yet blanking the phone yields the phone
        // prompt, so the phone check runs before the email format check.
        type(register, R.id.register_phone_edit_text, "");
        host.click(confirm);
        assertEquals("Please enter Mobile No.", messageThenOk(host));

        // Already registered with this email; a number with no staff record.
        type(register, R.id.register_phone_edit_text, "91234567");
        type(register, R.id.register_email_edit_text, "taiman.chan@harbour-trading.example.com");
        host.click(confirm);
        // The number is registered under this same email, so the refusal is the plain one-button
        // alert.
        assertEquals("This mobile number has already been registered.", messageThenOk(host));
        type(register, R.id.register_phone_edit_text, "90000000");
        host.click(confirm);
        // A number with no staff record gets a different message from an already registered one.
        assertEquals("This mobile number and email cannot be used for registration.", messageThenOk(host));

        // Registered under another email: the message offers the forgotten-password screen.
        type(register, R.id.register_phone_edit_text, "91234567");
        type(register, R.id.register_email_edit_text, "chan.taiman@harbour-trading.example.com");
        host.click(confirm);
        // Same number, different email: this alert carries a second button, so it is read with
        // alertMessage and left open for tap.
        assertEquals("This mobile number has already been registered.", alertMessage());
        // The negative button leads on to the forgotten-password screen rather than simply
        // dismissing the alert.
        Activity forgot = tap(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ForgetPasswordActivity", forgot.getClass().getSimpleName());
    }

    @Test
    public void forgotPasswordSendsANewOne() throws Exception {
        AppHost host = new AppHost();
        Activity login = host.launch();
        Activity forgot = host.click(login.findViewById(R.id.forget_password_button));
        assertEquals("ForgetPasswordActivity", forgot.getClass().getSimpleName());
        View ok = forgot.findViewById(R.id.tab_details_button);
        host.click(ok);
        // OK with an empty phone field is refused before anything is sent.
        assertEquals("Please enter Phone Number", messageThenOk(host));
        type(forgot, R.id.forget_password_phone_edit_view, "90000000");
        host.click(ok);
        // An unknown number gets only the generic error, not a message saying the number does not
        // exist.
        assertEquals("Something went wrong. Please try again later.", messageThenOk(host));

        type(forgot, R.id.forget_password_phone_edit_view, "97100002");
        host.click(ok);
        // A known number gets the same password-sent alert as registration.
        assertEquals(PASSWORD_SENT, alertMessage());
        login = tap(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals("LoginActivity2", login.getClass().getSimpleName());
        // The old password no longer works.
        logIn(host, "97100002", "Forgot2026", false);
        // The reset replaced the stored password, so the one that worked before now fails like a
        // wrong password.
        assertEquals("Login failed. Please check your mobile number and password.", messageThenOk(host));
    }
}
