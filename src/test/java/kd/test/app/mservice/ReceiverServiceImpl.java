package kd.test.app.mservice;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

// The service that an async call in the tests names in its callBackInfo.
public class ReceiverServiceImpl {
    public static final BlockingQueue<Map<String, Object>> results = new LinkedBlockingQueue<>();

    public void onResult(Map<String, Object> result) {
        results.add(result);
    }
}
