package com.weltaria.jtpano.utils;

/**
 * The reply of one back-end action. RetState 1 means success; Message is the text shown when it
 * is not. getData() is the Data object (its toString() is JSON object text) and getJsonArray() the
 * JsonArray text. toString() gives the whole reply text.
 */
public interface IResult {
	public int getRetState();

	public String getMessage();

	public Object getData();

	public String getJsonArray();
}
