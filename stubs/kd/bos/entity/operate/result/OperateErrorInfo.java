// Stand-in for the platform's operation message.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {

    private String message;

    /**
     * errorCode, level and pkValue are dropped in this stub; the platform's class keeps them.
     */
    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
