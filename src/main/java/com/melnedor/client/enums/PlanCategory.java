/*
 * Enum of two plan categories, each carrying a fixed int code read through getCategory.
 */
package com.melnedor.client.enums;

public enum PlanCategory { 
	PLAN(0),
	MY_PLAN(1);
	
	private int category;
	
	PlanCategory(int category) {
		this.category = category;
	}
	
	public int getCategory() {
		return category;
	}
}
