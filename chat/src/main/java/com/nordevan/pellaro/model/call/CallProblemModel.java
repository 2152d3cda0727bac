/*
 * Mutable entry for one call problem, holding an id, a description and a checked flag that callers
 * toggle through setChecked. There is no constructor, so the strings start null and the flag
 * starts false until they are set.
 */
package com.nordevan.pellaro.model.call;

/**
 * 通话问题
 */
public class CallProblemModel {
    private String problemId;
    private String problemDescribe;
    private boolean isChecked;

    public String getProblemDescribe() {
        return problemDescribe;
    }

    public String getProblemId() {
        return problemId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setProblemDescribe(String problemDescribe) {
        this.problemDescribe = problemDescribe;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }
}
