/*
 * Finds a gai_process row by its number and returns its id, reading only the id field, or returns
 * null when no row matches; GaiUtils turns that null into NO_PROCESS.
 */
package kd.ai.gai.core.service;

import kd.ai.gai.core.domain.dto.Process;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ProcessService {
    public static Process getProcessByNumber(String number) {
        DynamicObject row = QueryServiceHelper.queryOne("gai_process", "id", new QFilter[]{new QFilter("number", "=", number)});
        if (row == null) {
            return null;
        }
        Process process = new Process();
        process.setId(row.getLong("id"));
        return process;
    }
}
