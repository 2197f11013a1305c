/*
 * Enum of two map kinds, each carrying a fixed int code read through getType.
 */
package com.melnedor.client.enums;

public enum MapType {
	PLAN(0),
	PLACE(1);
	
	private int type;
	
	MapType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
}
