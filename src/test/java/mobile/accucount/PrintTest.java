/*
 * Drives the printing of barcode labels and the choice of printer, with the server and a printer
 * each run as a separate process; the printer's output lines are the label data it received.
 * Choosing a printer finishes the activity, so restarted builds the next activity from the intent
 * it started and logs in again before printing. print goes from home through item search, label
 * count and template; the tests then compare the printer's output and the template the server
 * stores for the item.
 */
package mobile.accucount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import QuasaRen.Item;
import android.view.View;
import java.util.List;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Print Barcodes and the printer connection, against the server and printer stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /** The app after the restart that saving a printer choice makes, logged in again. */
    static AccuCount restarted(AccuCount app) {
        // A saved printer choice finishes the current activity, and the assertion fails if it did
        // not.
        assertTrue(app.isFinishing());
        return AppRun.login(Robolectric.buildActivity(AccuCount.class, shadowOf(app).getNextStartedActivity()).setup().get(), "1234");
    }

    /** Opens the printer connection screen from the options menu. */
    static ZebraPrinterConnectionScreen printerConnection(AccuCount app) {
        shadowOf(app).clickMenuItem(3);
        return app.zebraPrinterConnectionScreen;
    }

    /** Types the network printer's address and port on the printer connection screen and presses Done. */
    static ZebraPrinterConnectionScreen chooseNetworkPrinter(AccuCount app, int port) {
        ZebraPrinterConnectionScreen screen = printerConnection(app);
        AppRun.tap(screen.main, "Manual TCP/IP");
        screen.printerAddressEditText.setText("127.0.0.1");
        screen.printerPortEditText.setText("" + port);
        screen.doneButton.performClick();
        return screen;
    }

    /** Print Barcodes from home: the item (a scanned code, or the first found by name), labels, template, Print. */
    static void print(AccuCount app, String item, boolean byName, int labels, String template) {
        app.homeScreen.printBarcodesButton.performClick();
        AppRun.settle();
        if (byName) {
            app.searchPrintItemsScreen.searchButton.performClick();
            // setScanText with true acts as a scan followed by Enter; the name search answers
            // asynchronously, hence the wait.
            app.searchPrintItemsScreen.setScanText(item, true);
            assertTrue(AppRun.waitFor(() -> app.selectPrintItemScreen.isShowing(), 20000));
            ((View) app.selectPrintItemScreen.itemList.get(0)).performClick();
            app.selectPrintItemScreen.selectItemButton.performClick();
        } else {
            app.searchPrintItemsScreen.setScanText(item, true);
        }
        app.printItemsScreen.barcodeQtyEditText.setText("" + labels);
        // The pad's login button confirms the quantity and moves on to template selection.
        app.numberPadDecimal.loginButton.performClick();
        assertTrue(app.selectTemplateScreen.isShowing());
        Vector<String> offered = new Vector<>();
        // Every offered name is collected, so a missing template fails with the full list in the
        // message.
        for (Object panel : app.selectTemplateScreen.templateList) {
            offered.add(((SelectTemplateScreen.TemplatePanel) panel).name);
            if (((SelectTemplateScreen.TemplatePanel) panel).name.equals(template)) {
                ((View) panel).performClick();
            }
        }
        assertTrue(template + " not among " + offered, offered.contains(template));
        app.selectTemplateScreen.printButton.performClick();
    }

    static String templateOnServer(AccuCount app, String code) throws Exception {
        // Printing records the chosen template on the item, and this reads it back from the
        // server.
        return new Item((String) Utility.getElementList("Item", app.serverConnector.getItem(code, false)).get(0)).barcodeTemplate;
    }

    @Test
    public void labelsOfTwoItemsReachTheNetworkPrinterChosenByAddress() throws Exception {
        try (AppRun.Program printer = new AppRun.Program("zebraprinter.Printer", 0); AppRun run = new AppRun()) {
            chooseNetworkPrinter(run.login("1234").app, printer.port);
            AccuCount app = restarted(run.app);
            assertEquals("127.0.0.1", app.zebraPrinterAddress);

            print(app, "1001", false, 2, "bin");
            // Waits for both labels and for the progress dialog to close before comparing.
            assertTrue(AppRun.waitFor(() -> printer.output.size() == 2 && !app.progress.isShowing(), 20000));
            String label = "^XA^FO50,50^A0N,40,40^FD1001^FS^FO50,100^A0N,30,30^FDClaw Hammer 16oz^FS^FO50,150^A0N,30,30^FD$19.95^FS^XZ";
            // Two labels of the bin template give two identical lines that carry the code, name
            // and price.
            assertEquals(List.of(label, label), printer.output);
            assertEquals("bin", templateOnServer(app, "1001"));

            print(app, "Screws", true, 1, "e:price.zpl");
            assertTrue(AppRun.waitFor(() -> printer.output.size() == 3 && !app.progress.isShowing(), 20000));
            // This template yields a recall of the stored format by its name in upper case, with
            // the code, name and price as numbered fields.
            assertEquals("^XA^XFE:PRICE.ZPL^FS^FN1^FD1002^FS^FN2^FDWood Screws 4x40 100 pack^FS^FN3^FD$6.50^FS^XZ", printer.output.get(2));
            // Each print stores the chosen template on the printed item.
            assertEquals("e:price.zpl", templateOnServer(app, "1002"));
        }
    }

    @Test
    public void bluetoothPrinterChosenByScanPrints() throws Exception {
        try (AppRun.Program printer = new AppRun.Program("zebraprinter.Printer", 0); AppRun run = new AppRun()) {
            // The printer list and its port are set as system properties before scanning, and the
            // scan is then expected to show exactly that one printer.
            System.setProperty("zebra.bluetooth.printers", "AC:3F:A4:10:20:30=XXZKJ184");
            System.setProperty("zebra.bluetooth.port", "" + printer.port);
            ZebraPrinterConnectionScreen screen = printerConnection(run.login("1234").app);
            AppRun.tap(screen.main, "Bluetooth");
            AppRun.tap(screen.main, "Scan for Printers");
            assertTrue(AppRun.waitFor(() -> screen.printerPanels != null && screen.printerPanels.size() == 1, 20000));
            ZebraPrinterConnectionScreen.PrinterPanel found = (ZebraPrinterConnectionScreen.PrinterPanel) screen.printerPanels.get(0);
            assertEquals("Bluetooth XXZKJ184 / AC:3F:A4:10:20:30", found.printerType + " / " + found.printerAddress);
            found.performClick();
            AccuCount app = restarted(run.app);
            // A Bluetooth choice is saved as its address with a BT: prefix.
            assertEquals("BT:AC:3F:A4:10:20:30", app.zebraPrinterAddress);

            print(app, "1002", false, 1, "bin");
            assertTrue(AppRun.waitFor(() -> printer.output.size() == 1 && !app.progress.isShowing(), 20000));
            assertTrue(printer.output.get(0).startsWith("^XA^FO50,50^A0N,40,40^FD1002^FS"));
        }
    }

    @Test
    public void printerThatStoppedAnsweringShowsTheError() throws Exception {
        try (AppRun.Program printer = new AppRun.Program("zebraprinter.Printer", 0); AppRun run = new AppRun()) {
            chooseNetworkPrinter(run.login("1234").app, printer.port);
            AccuCount app = restarted(run.app);
            // The printer process is stopped and its exit awaited before printing.
            printer.close();
            printer.process.waitFor();

            print(app, "1001", false, 1, "shelf");
            assertTrue(AppRun.waitFor(() -> !app.progress.isShowing(), 20000));
            // The failure appears in a dialog that shows Error Connecting to Printer.
            assertTrue(AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Error Connecting to Printer") != null);
            // The template is still stored, as Shelf, even though printing failed.
            assertEquals("Shelf", templateOnServer(app, "1001"));

            ZebraPrinterConnectionScreen screen = chooseNetworkPrinter(app, printer.port);
            // Choosing the unreachable printer again shows a toast, keeps the screen up and does
            // not finish the activity.
            assertEquals("Could not connect to Printer", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isShowing() && !app.isFinishing());
        }
    }
}
