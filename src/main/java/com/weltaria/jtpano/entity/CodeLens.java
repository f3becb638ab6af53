package com.weltaria.jtpano.entity;

/**
 * One activated lens of the account.
 */
public class CodeLens {

	private String LensType;

	public String getLensType() {
		return LensType;
	}

	public void setLensType(String lensType) {
		LensType = lensType;
	}
}
