package com.melnedor.client.enums;

public enum MessagesType {
	
	NEW_FAVOURITE(0), NEW_RATING_PLACE(1);
	
	private final int type;
	
	/**
	 * type is the int code that getValue returns.
	 */
	private MessagesType(int type) {
		this.type = type;
	}
	
	public int getValue() {
	    return type;
	}

}
