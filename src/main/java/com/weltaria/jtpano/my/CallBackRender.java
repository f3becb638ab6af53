/*
 * Callback contract with two execute variants, one taking a boolean state.
 */
package com.weltaria.jtpano.my;

/**
 * 创建全景结束后回调
 */
public interface CallBackRender {

	public void execute();

	public void execute(boolean state);
}
