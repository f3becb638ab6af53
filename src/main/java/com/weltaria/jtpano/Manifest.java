/*
 * Holds the app's push-message permission name as one constant.
 */
package com.weltaria.jtpano;

/** 自动生成 仅用于使用权限常量的辅助类。不要修改该类。*/
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.weltaria.jtpano.permission.JPUSH_MESSAGE";
	}
}
