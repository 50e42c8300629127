/*
 * Sidebar operations keyed by a page's root page id, which the tests expect to map to a cached
 * session.
 */
package kd.ai.gai.mservice;

import java.util.Map;

public interface GaiService {
    void selectProcessInSideBar(long processId, String rootPageId, String assistant);

    void startProcessInSideBar(long processId, String rootPageId, Map<String, String> paramMap);

    void sideBarInit(String rootPageId, String gaiInitConfigJson);
}
