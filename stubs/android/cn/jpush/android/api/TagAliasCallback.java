// Stand-in for the JPush push SDK's TagAliasCallback: the result of a setAlias call.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
