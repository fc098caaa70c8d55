package com.lorretra.xysdk.callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 网络请求结果回调。ServerApi 先用 isJsonValid 检查应答，出错时调用某个 set*Error，
 * 再按 isSuccess() 调用 onSuccess 或 onFailure(getErrorCode(), getErrorReason())。
 * 错误码：1 网络错误（应答为空或不是 JSON），2 应答解析为空，3 服务器返回的 rc 不是成功值，4 请求或解析时出现异常。
 * 两个回调方法都在工作线程中调用。
 */
public abstract class ResultCallback<T> {

    /**
     * Starts as success, and only the set*Error methods change it. Nothing resets it, so use one
     * instance per request.
     */
    private boolean success = true;
    private int errorCode = 0;
    private String errorReason = "";

    /**
     * Subclasses may call super; the default does nothing.
     */
    public void onSuccess(T result) {
    }

    public void onFailure(int code, String reason) {
    }

    /**
     * True for a non-empty reply that parses as a JSON object or array. The rc is not looked at:
     * several screens read it themselves in onSuccess.
     */
    public boolean isJsonValid(String json) {
        // Null, empty and whitespace-only replies all fail.
        if (json == null || json.trim().length() == 0) {
            return false;
        }
        try {
            // nextValue reads only the first value. A bare string or number fails, and text after
            // a complete object is not checked.
            Object value = new JSONTokener(json.trim()).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (JSONException e) {
            return false;
        }
    }

    public void setJsonError() {
        setError(1, "网络错误");
    }

    public void setEntityError() {
        setError(2, "数据解析错误");
    }

    public void setRcError(int rc) {
        // The reason carries the server's rc, for example "rc=-1".
        setError(3, "rc=" + rc);
    }

    public void setException(String exception) {
        setError(4, exception);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    /**
     * A later error overwrites an earlier code and reason.
     */
    private void setError(int code, String reason) {
        success = false;
        errorCode = code;
        errorReason = reason;
    }
}
