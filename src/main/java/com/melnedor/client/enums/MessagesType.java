package com.melnedor.client.enums;

public enum MessagesType {
	
	NEW_FAVOURITE(0), NEW_RATING_PLACE(1);
	
	private final int type;
	
	/**
	 * The parameter named text holds the int code that getValue returns.
	 */
	private MessagesType(int text) {
		type = text;
	}
	
	public int getValue() {
	    return type;
	}

}
