package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush SDK (a push service): the outcome of setting the alias, 0 on success.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
