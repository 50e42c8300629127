/*
 * Seeds one prompt and one process that uses it, caches a session context for root page
 * root-page-1, then makes three calls. The first is a sync prompt call, the second an async one
 * that names DemoService.onResult as its callback target, and the third starts the process in the
 * sidebar of that root page.
 */
package kd.demo.app.mservice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

// Plays the platform's part: puts in data, opens a sidebar page and calls the services as another app would.
public class DemoServiceImpl {
    public static void main(String[] args) throws InterruptedException {
        // The ${language} placeholder in the content matches the "language" key of the variable
        // maps passed to the calls below.
        DynamicObject prompt = new DynamicObject();
        prompt.set("id", 1L);
        prompt.set("number", "translate");
        prompt.set("content", "Translate into ${language}.");
        BusinessDataServiceHelper.save("gai_prompt", prompt);
        // Process 10 links to prompt 1 through its prompt field, which is what
        // GaiUtils.startProcess reads to pick the prompt to run.
        DynamicObject process = new DynamicObject();
        process.set("id", 10L);
        process.set("number", "translate_flow");
        process.set("prompt", 1L);
        BusinessDataServiceHelper.save("gai_process", process);
        // putContext also maps root-page-1 to session-1, which is the root page named by the
        // sidebar call further down.
        FlowCacheData.putContext("session-1", Context.create("session-1", "global-1", 0L, "root-page-1", "assistant-page-1", null));

        Map<String, String> vars = Collections.singletonMap("language", "French");
        System.out.println("syncCall: " + DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPromptService", "syncCall",
                1L, "Good morning", vars));
        Map<String, String> callBackInfo = new HashMap<>();
        callBackInfo.put("cloudId", "demo");
        callBackInfo.put("appId", "app");
        callBackInfo.put("serviceName", "DemoService");
        callBackInfo.put("methodName", "onResult");
        // Only the immediate reply is printed here; the answer itself is sent later to the service
        // named in callBackInfo.
        System.out.println("asyncCall: " + DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPromptService", "asyncCall",
                callBackInfo, true, 1L, "Good night", vars));
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "startProcessInSideBar",
                10L, "root-page-1", Collections.singletonMap("language", "German"));
        System.out.println("startProcessInSideBar: started");
        // The async and sidebar answers arrive after their calls return, so main pauses before it
        // ends.
        Thread.sleep(1000);
    }

    /**
     * Callback target named in callBackInfo; HandlerFactory.callback sends it one map with
     * requestId, success, errorCode, errorMsg and data.
     */
    public void onResult(Map<String, Object> result) {
        System.out.println("onResult: " + result);
    }
}
