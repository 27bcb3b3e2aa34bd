/*
 * Lists the WisePadController events a screen handling the Bluetooth reader must implement:
 * Bluetooth v2 and v4 discovery and connection, battery and errors, card checks, amounts and
 * transaction results, ICC APDU exchange, and printing. MyMposEmvswipeLister passes events to one
 * registered implementation at a time.
 */
package com.vallanor.impay.swiper;

import java.util.Hashtable;
import java.util.List;

import android.bluetooth.BluetoothDevice;

import com.bbpos.wisepad.WisePadController;

/**
 * Callbacks of the Bluetooth MPOS reader (WisePadController), handed on by MyMposEmvswipeLister.
 */
public interface CMbosSwiperStateListener {

	/**
	 * v2 and v4 each have their own list-refresh, connected, disconnected and scan-stopped
	 * callbacks. Only v2 connect passes the BluetoothDevice.
	 */
	public void onBTv2DeviceListRefresh(List<BluetoothDevice> devices);

	/**
	 * MyMposEmvswipeLister sets isConntectedBlue before calling the connect and disconnect
	 * methods, so an implementation already sees the new state.
	 */
	public void onBTv2Connected(BluetoothDevice bluetoothDevice);

	public void onBTv2Disconnected();

	public void onBTv2ScanStopped();

	public void onBTv4DeviceListRefresh(List<BluetoothDevice> devices);

	public void onBTv4Connected();

	public void onBTv4Disconnected();

	public void onBTv4ScanStopped();

	public void onBatteryLow(WisePadController.BatteryStatus batteryStatus);

	/**
	 * Two overloads: one gives only the error, the other adds message text.
	 */
	public void onError(WisePadController.Error errorState);

	public void onError(WisePadController.Error errorState, String errorMessage);

	public void onRequestDisplayText(WisePadController.DisplayText displayText);

	public void onRequestInsertCard();

	/**
	 * Amounts arrive either as a table of strings or as an amount with its currency code.
	 */
	public void onReturnAmount(Hashtable<String, String> data);

	public void onReturnAmount(String amount, String currencyCode);

	public void onReturnDeviceInfo(Hashtable<String, String> data);

	public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult checkCardResult,
			String cardNumber);

	public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult,
			Hashtable<String, String> data);

	public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData);

	public void onReturnCancelCheckCardResult(boolean isSuccess);

	public void onReturnAmountConfirmResult(boolean isSuccess);

	/**
	 * The APDU reply comes with its length; the Pkcs7 variant has no length argument.
	 */
	public void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);

	public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);

	public void onReturnPowerOffIccResult(boolean isSuccess);

	/**
	 * Powering on the card returns the ksn and the atr with its length.
	 */
	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);

	public void onRequestPrintData(int index, boolean isReprint);

	public void onWaitingReprintOrPrintNext();

	public void onReturnPrintResult(WisePadController.PrintResult printResult);

	public void onPrintDataCancelled();

	public void onPrintDataEnd();
}
