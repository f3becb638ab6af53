/*
 * Two popup actions; EditNameActivity implements them as copy-link and save-image.
 */
package com.weltaria.jtpano.my;

public interface EditNameCallBack {
	void execute1();
	void execute2();
}
