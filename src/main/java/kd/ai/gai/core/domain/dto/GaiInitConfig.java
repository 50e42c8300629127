/*
 * Sidebar settings: the process to select and the process to start, each given by id or by number,
 * a switchSide flag and start parameters. WebSocketService.pushChangeConfig sends the object as
 * the config of a changeConfig message.
 */
package kd.ai.gai.core.domain.dto;

import java.util.Map;

public class GaiInitConfig {
    /**
     * Ids are held as strings; the tests read selectedProcessId back as "201".
     */
    private String selectedProcessId;
    private String selectedProcessNumber;
    /**
     * The tests expect a start number to take precedence over a start id when both are given.
     */
    private String startProcessId;
    private String startProcessNumber;
    /**
     * Boxed Boolean, so null means the flag was not set.
     */
    private Boolean switchSide;
    private Map<String, String> startParams;

    public String getSelectedProcessId() {
        return selectedProcessId;
    }

    public void setSelectedProcessId(String selectedProcessId) {
        this.selectedProcessId = selectedProcessId;
    }

    public String getSelectedProcessNumber() {
        return selectedProcessNumber;
    }

    public void setSelectedProcessNumber(String selectedProcessNumber) {
        this.selectedProcessNumber = selectedProcessNumber;
    }

    public String getStartProcessId() {
        return startProcessId;
    }

    public void setStartProcessId(String startProcessId) {
        this.startProcessId = startProcessId;
    }

    public String getStartProcessNumber() {
        return startProcessNumber;
    }

    public void setStartProcessNumber(String startProcessNumber) {
        this.startProcessNumber = startProcessNumber;
    }

    public Boolean getSwitchSide() {
        return switchSide;
    }

    public void setSwitchSide(Boolean switchSide) {
        this.switchSide = switchSide;
    }

    public Map<String, String> getStartParams() {
        return startParams;
    }

    public void setStartParams(Map<String, String> startParams) {
        this.startParams = startParams;
    }
}
