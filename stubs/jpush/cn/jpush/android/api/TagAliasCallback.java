package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK's alias/tag callback (the push service is not reachable here).
 */
public interface TagAliasCallback {

    /**
     * @param responseCode 0 when the service accepted the alias and tags
     */
    public void gotResult(int responseCode, String alias, Set<String> tags);
}
