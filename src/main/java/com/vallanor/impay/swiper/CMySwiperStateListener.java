/*
 * Lists every EmvSwipeController event from the EMV audio reader: plug and presence detection,
 * KSN, card waits, PIN and data encryption, EMV start and transaction results, CAPK management,
 * reports and logs, NFC exchange, terminal settings and server requests. As shown,
 * MyBaseEmvswipeLister forwards plug, unplug, KSN and error events to the implementation
 * registered last.
 */
package com.vallanor.impay.swiper;

import java.util.Hashtable;
import java.util.List;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;

/**
 * Callbacks of the EMV audio reader (EmvSwipeController), handed on by MyBaseEmvswipeLister.
 */
public interface CMySwiperStateListener {

	/**
	 * Plug events reach whichever screen last called MyBaseEmvswipeLister.getInstallEmvseipe, not
	 * every screen that registered.
	 */
	public void onDevicePlugged();

	public void onDeviceUnplugged();

	/**
	 * MyBaseEmvswipeLister passes the table on without copying or checking it.
	 */
	public void onReturnKsn(Hashtable<String, String> ksnTable);

	public void onError(EmvSwipeController.Error errorState);

	public void onWaitingForCard(EmvSwipeController.CheckCardMode checkCardMode);

	public void onBatchDataDetected();

	public void onOnlineProcessDataDetected();

	public void onReversalDataDetected();

	public void onReturnEncryptPinResult(Hashtable<String, String> data);

	public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);

	public void onPowerDown();

	/**
	 * The start result comes together with the ksn string.
	 */
	public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult result, String ksn);

	public void onReturnCAPKList(List<CAPK> capkList);

	public void onReturnCAPKDetail(CAPK capk);

	public void onReturnCAPKLocation(String location);

	public void onReturnUpdateCAPKResult(boolean isSuccess);

	public void onReturnEmvReportList(Hashtable<String, String> data);

	/**
	 * The report, batch, transaction log and reversal callbacks each deliver their data as a
	 * single TLV string.
	 */
	public void onReturnEmvReport(String tlv);

	public void onReturnTransactionResult(EmvSwipeController.TransactionResult transResult,
			Hashtable<String, String> data);

	public void onReturnBatchData(String tlv);

	public void onReturnTransactionLog(String tlv);

	public void onReturnReversalData(String tlv);

	public void onReturnViposExchangeApduResult(String apdu);

	/**
	 * Batch APDU replies arrive keyed by an Integer rather than as one string.
	 */
	public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);

	public void onReturnEmvCardBalance(boolean isSuccess, String tlv);

	public void onReturnEmvCardDataResult(boolean isSuccess, String tlv);

	public void onReturnEmvTransactionLog(String[] transactionLogs);

	public void onReturnEmvLoadLog(String[] loadLogs);

	/**
	 * NFC power-on and data-exchange results carry the response together with its length.
	 */
	public void onReturnPowerOnNfcResult(boolean isSuccess, String response, int responseLength);

	public void onReturnPowerOffNfcResult(boolean isSuccess);

	public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus nfcDataExchangeStatus,
			String data, int dataLength);

	public void onReturnUpdateTerminalSettingResult(
			EmvSwipeController.TerminalSettingStatus terminalSettingStatus);

	public void onReturnReadTerminalSettingResult(
			EmvSwipeController.TerminalSettingStatus terminalSettingStatus, String value);

	public void onRequestVerifyID(String tlv);

	public void onRequestCheckServerConnectivity();

	public void onRequestClearDisplay();

	public void onRequestReferProcess(String pan);

	public void onRequestAdviceProcess(String tlv);

	public void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError);

	public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus);

	/**
	 * onNoDeviceDetected takes no argument, while onDeviceHere reports presence as a boolean.
	 */
	public void onNoDeviceDetected();

	public void onDeviceHere(boolean isHere);
}
