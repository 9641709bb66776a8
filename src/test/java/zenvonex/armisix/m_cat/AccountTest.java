/*
 * Robolectric tests of the account screens run against the service replacement: registering
 * through the form, login, editing the stored user, signing out and clearing data. Each test
 * either drives the screens with the AppTestBase helpers or seeds users directly through
 * ConnectService. It then checks the results in the "Data" preferences and by querying the service
 * again.
 */
package zenvonex.armisix.m_cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import zenvonex.armisix.webservice.ConnectService;

public class AccountTest extends AppTestBase {
	/**
	 * Key/value pairs for intent(): the car picked before registering, here the 1.8 S trim. They
	 * reach Page_Register as extras.
	 */
	private static final String[] CAR = { "GMFG", "TOYOTA", "GMODEL", "COROLLA", "CMODEL", "COROLLA ALTIS",
			"CATALOG_ID", "TOY-ALTIS-14", "CPROJREF", "TA14S18", "TITLE", "1.8 S AT" };

	/**
	 * Each of the seven text fields gets "x" plus its own resource id, so the password is "x" +
	 * R.id.edit_pass and a later query can log in with it. The province spinner is set to its
	 * fourth entry.
	 */
	private static Page_Register fillRegister(String carRegNo) {
		Page_Register register = start(Page_Register.class, CAR);
		int[] fields = { R.id.edit_fname, R.id.edit_lname, R.id.edit_address, R.id.edit_telephone, R.id.edit_mobile,
				R.id.edit_email, R.id.edit_pass };
		for (int field : fields) {
			type(register, field, "x" + field);
		}
		type(register, R.id.edit_carreg, carRegNo);
		((Spinner) register.findViewById(R.id.spinner_carprovince)).setSelection(3);
		return register;
	}

	@Test
	public void registerNeedsTheWholeFormThenSavesThePaidUserAndOpensLogin() throws Exception {
		Page_Register register = fillRegister("1กข 1234");
		Spinner provinces = (Spinner) register.findViewById(R.id.spinner_carprovince);
		assertEquals(5, provinces.getCount());
		assertEquals("เชียงใหม่", provinces.getItemAtPosition(3));
		assertEquals("0.99$ / Register", ((Button) register.findViewById(R.id.button_register)).getText().toString());
		// A single space in the email still counts as missing, so the form shows a toast instead
		// of saving.
		type(register, R.id.edit_email, " ");
		click(register, R.id.button_register);
		assertEquals("ข้อมูลไม่ครบ", ShadowToast.getTextOfLatestToast());

		type(register, R.id.edit_email, "a@mail.example");
		click(register, R.id.button_register);
		// Saving opens the login screen and leaves CheckLogin at "login". The service is then
		// asked for the new user with the typed car and password.
		next(register, Page_Login.class);
		assertEquals("login", preferences().getString("CheckLogin", ""));
		JSONArray user = new JSONArray(new ConnectService().CheckUserLoginMcatalog("1กข 1234", "x" + R.id.edit_pass));
		assertEquals(preferences().getString("USER_ID", ""), user.getJSONObject(0).getString("USER_ID"));
		// Spinner position 3 is stored as province id 50, and the new user comes back marked as
		// paid.
		assertEquals("50", user.getJSONObject(0).getString("USER_CAR_PROVINCEID"));
		assertEquals("True", user.getJSONObject(0).getString("USER_PAY_STATUS"));
	}

	@Test
	public void registeredCarIsRefused() {
		// The car is seeded straight through the service, so the form's save meets a registration
		// number that already exists and shows the repeat alert.
		register("1กข 1234", "secret");
		Page_Register register = fillRegister("1กข 1234");
		click(register, R.id.button_register);
		assertEquals(register.getString(R.string.summary_repeat), alertMessage());
	}

	@Test
	public void pullToRefreshEmptiesTheFormAndReloadsProvinces() {
		Page_Register register = fillRegister("1กข 1234");
		// Background work is held, so the reload runs only after the whole pull gesture has been
		// sent. Idling then delivers the emptied form and the five reloaded provinces.
		List<Runnable> background = holdBackground();
		pull(register.findViewById(R.id.pull_refresh_scrollview));
		runHeld(background);
		ShadowLooper.idleMainLooper();
		assertEquals("", ((EditText) register.findViewById(R.id.edit_carreg)).getText().toString());
		assertEquals(5, ((Spinner) register.findViewById(R.id.spinner_carprovince)).getCount());
	}

	@Test
	public void loginNeedsBothFieldsThenOpensTheDashboardOfAPaidUser() {
		// An empty car and password give a toast rather than a login.
		login("", "");
		assertEquals("ข้อมูลไม่ถูกต้อง/ใส่ข้อมูลไม่ครบ", ShadowToast.getTextOfLatestToast());

		register("1กข 1234", "secret");
		Page_Login login = login("1กข 1234", "secret");
		// A successful login copies the seeded user's car into preferences, including the 1.6 G
		// trim that register() set, and marks CheckLogin "success".
		assertEquals("COROLLA ALTIS", preferences().getString("CMODEL", ""));
		assertEquals("TA14G16", preferences().getString("CPROJREF", ""));
		assertEquals("1.6 G AT", preferences().getString("TITLE", ""));
		assertEquals("success", preferences().getString("CheckLogin", ""));
		next(login, Page_Dashboard.class);
		assertNull(alertMessage());
	}

	@Test
	public void wrongPasswordGetsTheReloadAlertAndStaysSignedOut() {
		register("1กข 1234", "secret");
		// A first good login is done, then CheckLogin is put back to "login". The checks below
		// then show that a failed login changes nothing and opens no screen.
		next(login("1กข 1234", "secret"), Page_Dashboard.class);
		preferences().edit().putString("CheckLogin", "login").commit();
		Page_Login login = login("1กข 1234", "wrong");
		assertEquals(login.getString(R.string.summary_reload), alertMessage());
		assertEquals("login", preferences().getString("CheckLogin", ""));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void editLoadsTheUserNeedsAFullFormAndSavesTheChanges() throws Exception {
		register("1กข 1234", "secret");
		login("1กข 1234", "secret");
		// Page_Edit fills its form from the user that the login stored.
		Page_Edit edit = start(Page_Edit.class);
		assertEquals("Somchai", ((EditText) edit.findViewById(R.id.edit_fname)).getText().toString());
		assertEquals("somchai@mail.example", ((EditText) edit.findViewById(R.id.edit_email)).getText().toString());

		// Blanking one required field blocks the save with a toast.
		type(edit, R.id.edit_lname, "");
		click(edit, R.id.button_edit);
		assertEquals("ข้อมูลไม่ครบ", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edit_lname, "Rakdee");
		type(edit, R.id.edit_pass, "newsecret");
		click(edit, R.id.button_edit);
		assertNull(alertMessage());
		// Logging in with the new password shows that the save reached the service, and fields
		// left alone keep their values.
		JSONArray user = new JSONArray(new ConnectService().CheckUserLoginMcatalog("1กข 1234", "newsecret"));
		assertEquals("Rakdee", user.getJSONObject(0).getString("USER_LNAME"));
		assertEquals("Somchai", user.getJSONObject(0).getString("USER_FNAME"));

		Page_Edit again = start(Page_Edit.class);
		assertEquals("Rakdee", ((EditText) again.findViewById(R.id.edit_lname)).getText().toString());
		// With the service stopped, the next save fails and shows the reload alert.
		service.stop();
		click(again, R.id.button_edit);
		assertEquals(again.getString(R.string.summary_reload), alertMessage());
	}

	@Test
	public void signOutSetsLoginState() {
		preferences().edit().putString("CheckLogin", "success").commit();
		Page_Edit edit = start(Page_Edit.class);
		click(edit, R.id.button_signout);
		// Confirming the sign-out dialog sets CheckLogin to "login" and kills the process.
		// Robolectric records the kill rather than ending the test run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("login", preferences().getString("CheckLogin", ""));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void settingClearsTheStoredDataAfterAskingAndOpensLogin() {
		preferences().edit().putString("CheckLogin", "success").putString("CMODEL", "CITY").commit();
		Page_Setting setting = Robolectric.buildActivity(Page_Setting.class).setup().get();
		Preference clear = setting.findPreference("clearapp");
		// The preference's click listener is called directly. Confirming the exit dialog empties
		// the "Data" preferences and opens login.
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		assertEquals("Do You Want Exit ?", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(preferences().getAll().isEmpty());
		next(setting, Page_Login.class);
	}
}
