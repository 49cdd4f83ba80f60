/*
 * Jobs N2 and N3 from the app's start, against the stand-in cloud and push server: push settings
 * per saved printer with the registration sync to the push server; product registration from the
 * home prompt and from the QR scan in Settings. Then the rules: how the sync diffs printers
 * against stored registrations, which scanned codes and serials are refused, and when the home
 * prompt comes.
 */
package com.belvanex.xyzprinthub.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import com.belvanex.AppHost;
import com.belvanex.BelvaNex;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.storage.PushNotificationRegistrationManager;
import com.belvanex.xyzprinthub.webapi.json.notification.NotificationRegistration;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        // PrinterController's in-memory picked printer and printer list are cleared. Each test
        // then starts with only what it saves itself.
        AppHost.startStandIns();
        PrinterController.saveXyzPrinter(null);
        PrinterController.saveXyzPrinterList(new ArrayList<XyzPrinter>());
    }

    @After
    public void tearDown() {
        // The query on the shared BelvaNex instance is stopped before AppHost's servers go down.
        BelvaNex.getInstance().stopQuery();
        AppHost.stopStandIns();
    }

    @Test
    public void pushSettingsSwitchPerSavedPrinterUnsubscribesItAtThePushServer() throws Exception {
        HubSession.signIn();
        String serial = HubSession.savePrinter(AppHost.printer.serial).serialNumber;
        ActivityController<MainActivity> controller = HubSession.launchToMain();
        MainActivity main = controller.get();
        // The push server keys subscriptions on this device token, which is what printersOf is
        // asked with below.
        String device = FirebaseInstanceId.getInstance().getToken();
        // the start subscribes this device to the saved printer
        assertTrue(HubSession.run(5000, () -> AppHost.push.printersOf(device).contains(serial)));

        open(main, R.id.nav_setting);
        main.findViewById(R.id.setting_push).performClick();
        // The for-result request is taken here so that its intent can be handed back to
        // MainActivity through receiveResult below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PushNotificationSettingsActivity settings = HubSession.follow(main, PushNotificationSettingsActivity.class).get();
        RecyclerView rows = settings.findViewById(R.id.edit_list);
        // The list fills after the screen opens. The test waits for its single row, the printer
        // saved above, and checks that the row shows its name.
        assertTrue(HubSession.run(3000, () -> rows.getChildCount() == 1));
        assertTrue(AppHost.visibleTexts(settings).contains(AppHost.printer.name));
        Switch push = rows.getChildAt(0).findViewById(R.id.switch_push);
        // The switch starts on because the launch already subscribed the printer. One click turns
        // it off, and the back press finishes the screen with RESULT_OK.
        assertTrue(push.isChecked());
        push.performClick();
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Delivering the result to MainActivity starts the sync. The push server then holds no
        // printer for this device, its last message carries Subscription 2, and the stored
        // registration's flag turns false.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(HubSession.run(5000, () -> AppHost.push.printersOf(device).isEmpty()));
        List<String> sent = AppHost.push.received();
        assertTrue(sent.get(sent.size() - 1).contains("\"Subscription\":2"));
        assertFalse(PushNotificationRegistrationManager.getList().get(0).registration);
    }

    @Test
    public void homePromptForTheSavedPrinterOpensItsRegistrationPage() throws Exception {
        HubSession.signIn();
        // This serial is not registered at the cloud, so the launch's check brings up the
        // registration prompt.
        HubSession.savePrinter("3FJPWXUS0009001");
        MainActivity main = HubSession.launchToMain().get();
        assertTrue(HubSession.run(5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The page is started after the cloud answers, not at the click, hence the wait. Its
        // RegistrationURL extra carries a ticket, and its WebView loads exactly that URL.
        assertTrue(HubSession.run(5000, () -> shadowOf(main).peekNextStartedActivity() != null));
        ProductRegistrationActivity page = HubSession.follow(main, ProductRegistrationActivity.class).get();
        String url = page.getIntent().getStringExtra("RegistrationURL");
        assertTrue(url, url.contains("/web/registration?ticket="));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void qrScanInSettingsChecksTheSerialAndShowsTheRegistrationPage() throws Exception {
        HubSession.signIn();
        MainActivity main = HubSession.launchToMain().get();
        ProductRegistrationDialog dialog = openScanner(main);

        // The scanned text is 19 characters: a 15-character serial followed by four more. Unlike
        // the bare 15-character serial in the refusal test, this one is taken as a product code.
        assertEquals(1, CameraSource.showToCamera(new Barcode(Barcode.QR_CODE, "3FJPWXUS0007777QR01")));
        WebView page = dialog.getView().findViewById(R.id.webview_qr);
        // The cloud's answer is loaded into the dialog's own WebView, and the scanning panel
        // relative_qr is hidden while the page shows.
        assertTrue(HubSession.run(5000, () -> shadowOf(page).getLastLoadedUrl() != null));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/web/registration?ticket="));
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.relative_qr).getVisibility());
        closeScanner(dialog);
    }

    @Test
    public void registrationSyncDiffsThePrintersAgainstTheStoredRegistrations() throws Exception {
        HubSession.signIn();
        MainActivity main = HubSession.launchToMain().get();
        String device = FirebaseInstanceId.getInstance().getToken();

        // printers A (connected) and B (not connected); A registered and answered, C no longer a printer
        PrinterController.saveXyzPrinterList(new ArrayList<>(Arrays.asList(printer("3FJPWXUS000000A", true), printer("3FJPWXUS000000B", false))));
        // The registrations are A, registered and answered, and C, whose printer is absent from
        // the list. Printer B has no registration.
        PushNotificationRegistrationManager.updateList(new ArrayList<>(Arrays.asList(
                registration("3FJPWXUS000000A", true, true, false), registration("3FJPWXUS000000C", true, true, false))));
        // The message count is taken first, so only what this sync sends is checked.
        int before = AppHost.push.received().size();
        main.checkPrinterRegistrationPushNotification();
        // Exactly one message follows: an unsubscribe (Subscription 2) naming C alone. A is left
        // as it is, and B is not subscribed while it is unconnected.
        assertTrue(HubSession.run(5000, () -> AppHost.push.received().size() == before + 1));
        String only = AppHost.push.received().get(before);
        assertTrue(only, only.contains("\"Subscription\":2") && only.contains("\"PrinterID\":[\"3FJPWXUS000000C\"]"));
        // The stored list shrinks from two entries to one: A, with its answered flag still true.
        assertTrue(HubSession.run(2000, () -> PushNotificationRegistrationManager.getList().size() == 1));
        NotificationRegistration kept = PushNotificationRegistrationManager.getList().get(0);
        assertEquals("3FJPWXUS000000A", kept.printer);
        assertTrue(kept.response);

        // B connects: subscribed; A's removed registration comes back when A returns
        PrinterController.saveXyzPrinterList(new ArrayList<>(Arrays.asList(printer("3FJPWXUS000000A", true), printer("3FJPWXUS000000B", true))));
        // A's entry is now marked for removal and unanswered, and B is connected. After the sync
        // the device holds two printers at the push server, A and B.
        PushNotificationRegistrationManager.updateList(new ArrayList<>(Arrays.asList(registration("3FJPWXUS000000A", false, false, true))));
        main.checkPrinterRegistrationPushNotification();
        assertTrue(HubSession.run(5000, () -> AppHost.push.printersOf(device).size() == 2));

        // signed out: the list is kept for later, nothing is sent
        LoginHelper.removeToken();
        PrinterController.saveXyzPrinterList(new ArrayList<XyzPrinter>());
        int sentBefore = AppHost.push.received().size();
        // Without a token, the sync marks every kept entry for removal and unanswered, and does so
        // during the call itself, as the loop right after it checks. It then sends nothing in the
        // next 300 ms.
        main.checkPrinterRegistrationPushNotification();
        for (NotificationRegistration r : PushNotificationRegistrationManager.getList()) {
            assertTrue(r.remove);
            assertFalse(r.response);
        }
        HubSession.run(300, () -> false);
        assertEquals(sentBefore, AppHost.push.received().size());
    }

    @Test
    public void scannedCodesAndSerialsTheAppOrTheCloudRefuseAreToldAndScanningGoesOn() throws Exception {
        HubSession.signIn();
        MainActivity main = HubSession.launchToMain().get();
        ProductRegistrationDialog dialog = openScanner(main);

        // a bare 15-character serial is not a product QR code: its text is shown, nothing is asked
        CameraSource.showToCamera(new Barcode(Barcode.QR_CODE, "3FJPWXUS0001234"));
        // The refusal comes as a toast holding the scanned text itself, with no cloud request.
        assertTrue(HubSession.run(3000, () -> "3FJPWXUS0001234".equals(ShadowToast.getTextOfLatestToast())));

        // processResult is called directly, skipping the camera. This serial is one the cloud
        // reports as already registered, and it is also used in the prompt test.
        dialog.processResult("3F1AWXUS0000001");
        assertTrue(HubSession.run(3000, () -> HubSession.app().getString(R.string.message_printer_already_registered).equals(ShadowToast.getTextOfLatestToast())));
        // Text that is not serial-shaped is refused as an invalid serial. Through all of this the
        // scanning panel stays visible, so scanning goes on.
        dialog.processResult("3fjpw-not-a-serial");
        assertTrue(HubSession.run(3000, () -> HubSession.app().getString(R.string.message_invalid_product_sn).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.relative_qr).getVisibility());
        closeScanner(dialog);
    }

    @Test
    public void homePromptComesOncePerPrinterOnlyWhileTheReminderIsOnAndNotForARegisteredOne() throws Exception {
        HubSession.signIn();
        HubSession.savePrinter("3FJPWXUS0009002");
        MainActivity main = HubSession.launchToMain().get();
        // getShownDialogs counts every dialog shown during the test. Its staying at 1 below means
        // no prompt came after the one at launch.
        assertTrue(HubSession.run(5000, () -> ShadowDialog.getShownDialogs().size() == 1));

        open(main, R.id.nav_home);
        // Each 1.5 s run gives any check sent from home time to be answered before the dialogs are
        // counted.
        HubSession.run(1500, () -> false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // a printer already registered at the cloud
        choosePrinter("3F1AWXUS0000001");
        open(main, R.id.nav_home);
        HubSession.run(1500, () -> false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // the reminder switched off in Settings
        open(main, R.id.nav_setting);
        ((Switch) main.findViewById(R.id.setting_registration_reminder)).performClick();
        // With the reminder switched off, even a new, unregistered printer brings no prompt.
        choosePrinter("3FJPWXUS0009003");
        open(main, R.id.nav_home);
        HubSession.run(1500, () -> false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void homePromptIsNotShownOnceTheScreenIsGoneBeforeTheCheckAnswers() throws Exception {
        HubSession.signIn();
        ActivityController<MainActivity> main = HubSession.launchToMain();
        // No printer was saved before launch, so the launch itself shows nothing. The printer is
        // picked only afterwards.
        choosePrinter("3FJPWXUS0009004");
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Pending transactions are run now so that the home screen exists and sends its request
        // before the activity is destroyed.
        main.get().getSupportFragmentManager().executePendingTransactions(); // home asks the cloud
        main.destroy();
        HubSession.run(1500, () -> false);
        // The answer arrives after destroy, and no dialog at all is shown for it.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    private static void open(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        HubSession.run(200, () -> false);
    }

    private static ProductRegistrationDialog openScanner(MainActivity main) throws Exception {
        // The permission is granted on the application's shadow before the dialog exists, so any
        // check the dialog makes already sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(main, R.id.nav_setting);
        main.findViewById(R.id.setting_product_registration).performClick();
        HubSession.run(200, () -> false);
        // Settings shows the dialog under this tag. Null here means the click did not open it.
        ProductRegistrationDialog dialog = (ProductRegistrationDialog) main.getSupportFragmentManager().findFragmentByTag("ProductRegistrationDialog");
        assertNotNull(dialog);
        // the system creates the preview surface
        SurfaceView preview = dialog.getView().findViewById(R.id.surface_camera);
        // Robolectric draws no real surface, so each callback the dialog registered on the fake
        // holder is called directly with the view's holder.
        Set<SurfaceHolder.Callback> callbacks = shadowOf(preview).getFakeSurfaceHolder().getCallbacks();
        for (SurfaceHolder.Callback callback : callbacks) callback.surfaceCreated(preview.getHolder());
        return dialog;
    }

    /** Closing the dialog releases its camera. */
    private static void closeScanner(ProductRegistrationDialog dialog) throws Exception {
        dialog.dismiss();
        HubSession.run(200, () -> false);
    }

    /**
     * Unlike HubSession.savePrinter, this keeps the in-memory copies after writing them to prefs,
     * as the app is already running.
     */
    private static void choosePrinter(String serial) {
        XyzPrinter printer = printer(serial, true);
        PrinterController.saveXyzPrinter(printer);
        PrinterController.saveXyzPrinterList(new ArrayList<>(Arrays.asList(printer)));
        PrinterController.saveSharedPreferences(HubSession.app(), 0);
    }

    private static XyzPrinter printer(String serial, boolean connected) {
        XyzPrinter p = new XyzPrinter();
        p.serialNumber = serial;
        // The name ends in the serial's last character, so the serial ending in A gives "Printer
        // A".
        p.printerName = "Printer " + serial.charAt(serial.length() - 1);
        p.ip = "127.0.0.1";
        p.port = AppHost.printer.port();
        p.conntcted = connected;
        return p;
    }

    /**
     * Builds a stored push registration with the three flags the sync reads. Its name follows the
     * same last-character rule as printer.
     */
    private static NotificationRegistration registration(String serial, boolean registration, boolean response, boolean remove) {
        NotificationRegistration r = new NotificationRegistration();
        r.printer = serial;
        r.printerName = "Printer " + serial.charAt(serial.length() - 1);
        r.registration = registration;
        r.response = response;
        r.remove = remove;
        return r;
    }
}
