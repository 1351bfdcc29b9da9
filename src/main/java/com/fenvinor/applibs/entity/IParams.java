/*
 * Contract for parameter objects that update their own fields from a non-null JSON object.
 */
package com.fenvinor.applibs.entity;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface IParams {
	void sync(@NonNull JSONObject jsonParams);
}
