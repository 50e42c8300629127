/*
 * Carries only the id of a gai_process row, as ProcessService.getProcessByNumber fills it.
 */
package kd.ai.gai.core.domain.dto;

public class Process {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
