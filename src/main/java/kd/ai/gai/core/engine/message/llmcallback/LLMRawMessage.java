/*
 * One message from the LLM gateway about the call with this id. Status error carries errCode and
 * errMsg, and status finish ends the answer. Any other status carries one part in result at
 * position streamSeqNO. HandlerFactory.callback looks up the pending call by id.
 */
package kd.ai.gai.core.engine.message.llmcallback;

public class LLMRawMessage {
    private long id;
    private String status;
    private String result;
    private String errCode;
    private String errMsg;
    private boolean stream;
    /**
     * Parts are ordered by this number, not by arrival.
     */
    private int streamSeqNO;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public int getStreamSeqNO() {
        return streamSeqNO;
    }

    public void setStreamSeqNO(int streamSeqNO) {
        this.streamSeqNO = streamSeqNO;
    }
}
