package mobile.accucount;
import android.app.Activity;

public class AccuCount extends Activity {
	
	ServerConnectionScreen serverConnectionScreen = null;
	SettingsScreen settingsScreen = null;
	LoginScreen loginScreen = null;
	
	NumberPadView numberPad = null;
	LoginNumberPadViewGP loginNumberPad = null;
	NumberPadDecimalView numberPadDecimal = null;
	NumberPadPriceChangeView numberPadPriceChange = null;
	
	HomeScreen homeScreen = null;
	SetPOScreen setPOScreen = null;
	CountItemsScreen countItemsScreen = null;
	PrintItemsScreen printItemsScreen = null;
	
	SearchItemsScreen searchItemsScreen = null;
	SelectVendorScreen selectVendorScreen = null;
	OpenSessionScreen openSessionScreen = null;
	NewSessionScreen newSessionScreen = null;
	SearchAdjustmentItemsScreen searchAdjustmentItemsScreen = null;
	SearchPrintItemsScreen searchPrintItemsScreen = null;
	
	ReceiveItemsScreen receiveItemsScreen = null;
	ReviewAdjustmentsScreen reviewAdjustmentsScreen = null;
	EditVendorReceiptsScreen editVendorReceiptsScreen = null;
	ReviewReceiptsScreen reviewReceiptsScreen = null;
	SelectReceiptsScreen selectReceiptsScreen = null;
	SelectAdjustmentItemScreen selectAdjustmentItemScreen = null;
	SelectPrintItemScreen selectPrintItemScreen = null;
	SelectTemplateScreen selectTemplateScreen = null;
	SelectReceiptItemScreen selectReceiptItemScreen = null;
	
	SearchPriceChangeScreen searchPriceChangeScreen = null;
	SelectPriceChangeItemScreen selectPriceChangeItemScreen = null;
	PriceChangeScreen priceChangeScreen = null;
	ReviewPriceChangesScreen reviewPriceChangesScreen = null;
	
	SelectSentAdjustmentsScreen selectSentAdjustmentsScreen = null;
	SelectSentReceiptsScreen selectSentReceiptsScreen = null;
	ResendAdjustmentsScreen resendAdjustmentsScreen = null;
	ResendReceiptsScreen resendReceiptsScreen = null;
	
	CameraScannerBase cameraScanner = null;
	
	public boolean isPortrait = true;

	int currentScreen = 0;
	int previousScreen = 0;
	
	/* Key Pad Finish Click Listener */
	public void keyPadFinish() {
		if (loginNumberPad != null && loginNumberPad.isShowing()) {
			hideViews();
			
        	loginCurrentUser(loginNumberPad.getPassword());
		} else if (setPOScreen != null && setPOScreen.isShowing()) {
			// The PO input is read before hideViews. An empty or null entry leaves the PO number
			// unchanged but still goes back.
			String PONumber = setPOScreen.getPOInput();
			
			if (PONumber != null && !PONumber.isEmpty()) {
				setPONumber(PONumber);
			}
			
			hideViews();
        	
        	showPreviousScreen();
		} else if (receiveItemsScreen != null && receiveItemsScreen.isShowing()) {
			hideViews();
			
			// An edited session count replaces the stored receiving value, while an unedited scan
			// count goes through the update path. Both then step back one screen.
			if (!receiveItemsScreen.sessionReceivedCountWasEdited) {
				updateItemReceiving(receiveItemsScreen.getCurrentScanCount(), receiveItemsScreen.getCurrentItemCost(), receiveItemsScreen.getBarcodeCount());

	        	showPreviousScreen();
			} else {
				editItemReceiving(receiveItemsScreen.getCurrentSessionReceivedCount(), receiveItemsScreen.getCurrentItemCost(), receiveItemsScreen.getBarcodeCount());

	        	showPreviousScreen();
			}
		} else if (countItemsScreen != null && countItemsScreen.isShowing()) {
			hideViews();
			
			if (!countItemsScreen.sessionCountWasEdited()) {
				double count = countItemsScreen.getCurrentScanCount();
				
				// Counts of zero or below are dropped without saving, and the screen still steps
				// back.
				if (count > 0)
					updateItemCount(count);
	      	}
			else {
				double count = countItemsScreen.getCurrentSessionCount();
				
				if (count > 0)
					editItemCount(count);
			}
			
			showPreviousScreen();
		} else if (printItemsScreen != null && printItemsScreen.isShowing()) {
			hideViews();

			// This branch does not step back. With a barcode count of zero or below, every view
			// stays hidden and no new screen is shown. A positive count opens the template picker.
			int numBarcodes = printItemsScreen.getBarcodeCount();
			
			if (numBarcodes > 0) {
				showSelectTemplateScreen(numBarcodes, false);
			}
		}
		
	}

	
	/* Screen Methods */

	// Moves currentScreen back to the screen id that precedes it
	public void setNavigation()
	{
		// Ids are grouped by flow in the hundreds (400s, 500s, 600s, 700s, 800s, 900s, 1000s);
		// each case names the screen that Back returns to. Ids with no case leave currentScreen
		// unchanged.
		switch(currentScreen)
		{
		case 100:
			currentScreen = 300;
    		break;
		// 200 and 300 map to themselves, so going back from login or home re-shows the same
		// screen.
		case 200:
			currentScreen = 200;
    		break;
		case 300:
			currentScreen = 300;
    		break;
		case 400:
			currentScreen = 300;
    		break;
		case 401:
			currentScreen = 400;
    		break;
		case 402:
			currentScreen = 401;
    		break;
		case 403:
			currentScreen = 401;
    		break;
    		
		case 410:
			currentScreen = 400;
    		break;
    		
		case 404:
			currentScreen = 401;
    		break;
    		
		// 500 goes back to 600, not 300, so the 500 flow returns through the vendor screen before
		// reaching home.
		case 500:
			currentScreen = 600;
    		break;
		case 501:
			currentScreen = 300;
    		break;
		case 502:
			currentScreen = 501;
    		break;
		case 503:
			currentScreen = 501;
    		break;
		case 504:
			currentScreen = 501;
    		break;
		case 505:
			currentScreen = 501;
    		break;
		case 506:
			currentScreen = 505;
    		break;
    		
		case 600:
			currentScreen = 300;
    		break;
		case 601:
			currentScreen = 501;
    		break;
		case 602:
			currentScreen = 503;
    		break;
		case 603:
			currentScreen = 504;
    		break;
		case 604:
			currentScreen = 505;
    		break;
		case 605:
			currentScreen = 506;
    		break;
		// 606 keeps its own id; showPreviousScreen then re-opens the PO screen with
		// previousScreen, so the id it came from is carried there.
		case 606:
			currentScreen = 606;
    		break;
    		
		case 700:
			currentScreen = 501;
    		break;
		case 701:
			currentScreen = 503;
    		break;
		case 702:
			currentScreen = 505;
    		break;
		case 703:
			currentScreen = 506;
    		break;
    	
		case 800:
			currentScreen = 300;
    		break;
		case 801:
			currentScreen = 800;
    		break;
		case 802:
			currentScreen = 800;
    		break;
		case 803:
			currentScreen = 800;
    		break;
    		
		case 1001:
			currentScreen = 300;
    		break;
		case 1002:
			currentScreen = 1001;
    		break;
		case 1003:
			currentScreen = 1002;
    		break;
		case 1004:
			currentScreen = 1003;
    		break;
    	
		case 900:
			currentScreen = 300;
    		break;
		case 901:
			currentScreen = 900;
    		break;
    		
		case 910:
			currentScreen = 300;
    		break;
		case 911:
			currentScreen = 910;
    		break;
    	}
	}
	
	// Steps back in the navigation and shows the screen for the resulting id
	public void showPreviousScreen()
	{
		// The id is stepped back before the switch, so each case shows the parent of the screen
		// that was open. For example, 403 becomes 401 and shows the adjustment item search.
		setNavigation();
		
		switch(currentScreen)
		{
		// Ids with no case here, and 100, show nothing, though currentScreen has still been
		// changed.
		case 100:
    		break;
		case 200:
			loginUser();
    		break;
		case 300:
			showHomeScreen();
    		break;
		case 400:
			showOpenSessionScreen();
    		break;
		case 401:
			showSearchAdjustmentItemsScreen();
    		break;
		case 402:
			// Select screens reopen with an empty search string and null, not with the last
			// search.
			showSelectAdjustmentItemScreen("", null);
    		break;
		case 403:
			showCountItemsScreen(false);
    		break;
		case 404:
			showReviewAdjustmentsScreen();
    		break;
    		
		case 410:
			showOpenSessionScreen();
    		break;
		case 411:
			showSearchAdjustmentItemsScreen();
    		break;
		case 412:
			showCountItemsScreen(false);
    		break;
		case 413:
			showReviewAdjustmentsScreen();
    		break;
    		
		case 500:
			showSelectReceiptsScreen();
    		break;
		case 501:
			showSearchItemsScreen();
    		break;
		case 502:
			showSelectReceiptItemScreen("", null);
    		break;
		case 503:
			showReceiveItemsScreen(false);
    		break;
		case 504:
			showReviewReceiptsScreen();
    		break;
		case 505:
			showEditVendorReceiptsScreen();
    		break;
		case 506:
			showEditItemScreen();
    		break;
    		
		case 600:
			// 300 is passed as the id the vendor screen comes from.
			showSelectVendorScreen(300);
    		break;
		case 601:
			showSearchItemsScreen();
    		break;
		case 602:
			showReceiveItemsScreen(false);
    		break;
		case 604:
			showEditVendorReceiptsScreen();
    		break;
		case 605:
			showEditItemScreen();
    		break;
		case 606:
			showSetPOScreen(previousScreen);
    		break;
    		
		case 700:
			showSearchItemsScreen();
    		break;
		case 701:
			showReceiveItemsScreen(false);
    		break;
		case 702:
			showEditVendorReceiptsScreen();
    		break;
		case 703:
			showEditItemScreen();
    		break;
    		
		case 800:
			showSearchPriceChangeScreen();
    		break;
		case 801:
			showSelectPriceChangeItemScreen("", null);
    		break;
		case 802:
			showPriceChangeScreen();
    		break;
		case 803:
			showReviewPriceChangesScreen();
    		break;
    	
		case 1001:
			showSearchPrintItemsScreen();
    		break;
		case 1002:
			showSelectPrintItemScreen("", null);
    		break;
		case 1003:
			showPrintItemsScreen(false);
    		break;
    		
		case 900:
			showSelectSentAdjustmentsScreen();
    		break;
		case 910:
			showSelectSentReceiptsScreen();
    		break;
    	}
	}
	
	/**
	 * Hides every screen, pad and scanner that has been created and is showing. Ones still null
	 * have not been built yet and are skipped.
	 */
	public void hideViews() {
		if (loginScreen != null && loginScreen.isShowing()) {
			loginScreen.hide();
         }
		
		if (serverConnectionScreen != null && serverConnectionScreen.isShowing()) {
			serverConnectionScreen.hide();
         }
		
		// The home screen is hidden only in portrait. In landscape it stays up next to the screen
		// opened after this.
		if (isPortrait && homeScreen != null && homeScreen.isShowing()) {
			homeScreen.hide();
         }

		if (loginNumberPad != null && loginNumberPad.isShowing()) {
			loginNumberPad.hide();
         }
		
		if (numberPad != null && numberPad.isShowing()) {
			numberPad.hide();
        }
		
		if (numberPadDecimal != null && numberPadDecimal.isShowing()) {
			numberPadDecimal.hide();
        }
		
		if (numberPadPriceChange != null && numberPadPriceChange.isShowing()) {
			numberPadPriceChange.hide();
        }
		
		if (setPOScreen != null && setPOScreen.isShowing()) {
	    	setPOScreen.hide();
	     }
		
		if (receiveItemsScreen != null && receiveItemsScreen.isShowing()) {
			receiveItemsScreen.hide();
         }
		
		if (selectVendorScreen != null && selectVendorScreen.isShowing()) {
			selectVendorScreen.hide();
         }
		
		if (searchItemsScreen != null && searchItemsScreen.isShowing()) {
			searchItemsScreen.hide();
         }
		
		if (openSessionScreen != null && openSessionScreen.isShowing()) {
			openSessionScreen.hide();
         }
		
		if (newSessionScreen != null && newSessionScreen.isShowing()) {
			newSessionScreen.hide();
         }
		
		if (searchAdjustmentItemsScreen != null && searchAdjustmentItemsScreen.isShowing()) {
			searchAdjustmentItemsScreen.hide();
         }

		if (countItemsScreen != null && countItemsScreen.isShowing()) {
			countItemsScreen.hide();
         }
		
		if (reviewAdjustmentsScreen != null && reviewAdjustmentsScreen.isShowing()) {
			reviewAdjustmentsScreen.hide();
         }

		if (editVendorReceiptsScreen != null && editVendorReceiptsScreen.isShowing()) {
			editVendorReceiptsScreen.hide();
         }
		
		if (reviewReceiptsScreen != null && reviewReceiptsScreen.isShowing()) {
			reviewReceiptsScreen.hide();
         }
		
		if (selectReceiptsScreen != null && selectReceiptsScreen.isShowing()) {
			selectReceiptsScreen.hide();
         }
		
		if (selectAdjustmentItemScreen != null && selectAdjustmentItemScreen.isShowing()) {
			selectAdjustmentItemScreen.hide();
         }
		
		if (selectReceiptItemScreen != null && selectReceiptItemScreen.isShowing()) {
			selectReceiptItemScreen.hide();
         }
		
		if (searchPriceChangeScreen != null && searchPriceChangeScreen.isShowing()) {
			searchPriceChangeScreen.hide();
         }
		
		if (selectPriceChangeItemScreen != null && selectPriceChangeItemScreen.isShowing()) {
			selectPriceChangeItemScreen.hide();
         }
		
		if (priceChangeScreen != null && priceChangeScreen.isShowing()) {
			priceChangeScreen.hide();
         }
		
		if (reviewPriceChangesScreen != null && reviewPriceChangesScreen.isShowing()) {
			reviewPriceChangesScreen.hide();
         }
		
		if (selectSentAdjustmentsScreen != null && selectSentAdjustmentsScreen.isShowing()) {
			selectSentAdjustmentsScreen.hide();
         }
		
		if (selectSentReceiptsScreen != null && selectSentReceiptsScreen.isShowing()) {
			selectSentReceiptsScreen.hide();
         }

		if (resendAdjustmentsScreen != null && resendAdjustmentsScreen.isShowing()) {
			resendAdjustmentsScreen.hide();
         }
		
		if (resendReceiptsScreen != null && resendReceiptsScreen.isShowing()) {
			resendReceiptsScreen.hide();
         }

		if (searchPrintItemsScreen != null && searchPrintItemsScreen.isShowing()) {
			searchPrintItemsScreen.hide();
         }
		
		if (selectPrintItemScreen != null && selectPrintItemScreen.isShowing()) {
			selectPrintItemScreen.hide();
         }
		
		if (printItemsScreen != null && printItemsScreen.isShowing()) {
			printItemsScreen.hide();
         }
		
		if (selectTemplateScreen != null && selectTemplateScreen.isShowing()) {
			selectTemplateScreen.hide();
         }
		
		if (settingsScreen != null && settingsScreen.isShowing()) {
			settingsScreen.hide();
         }
		
		if (cameraScanner != null && cameraScanner.isShowing()) {
			cameraScanner.hide();
         }
	}
}
