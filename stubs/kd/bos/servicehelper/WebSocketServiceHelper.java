// Stand-in for the platform's websocket push: prints each push and keeps it in a list.
package kd.bos.servicehelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSocketServiceHelper {
    public static final List<String> SENT = new CopyOnWriteArrayList<>();

    public static void sendMessage(String userId, String pageId, String message) {
        String line = pageId + " " + message;
        System.out.println(line);
        SENT.add(line);
    }
}
