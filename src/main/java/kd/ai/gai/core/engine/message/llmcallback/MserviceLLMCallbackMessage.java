/*
 * Names the microservice that receives an async answer by cloud, app, service and method, which
 * HandlerFactory.callback passes to DispatchServiceHelper.invokeBizService. The receiving method
 * gets one argument, the map built by MserviceResultHelper.build.
 */
package kd.ai.gai.core.engine.message.llmcallback;

public class MserviceLLMCallbackMessage {
    private String cloudId;
    private String appId;
    private String serviceName;
    private String methodName;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
