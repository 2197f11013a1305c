/*
 * Stand-in for the ScanLife barcode SDK's com.ScanLife.BarcodeScanner.DecodeResult: what a
 * ScanLifeDecoderView hands its listener (status 0 = a code was read).
 */
package com.ScanLife.BarcodeScanner;

public class DecodeResult {

	private final int statusCode;
	private final String barcodeValue;

	public DecodeResult(int statusCode, String barcodeValue) {
		this.statusCode = statusCode;
		this.barcodeValue = barcodeValue;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBarcodeValue() {
		return barcodeValue;
	}
}
