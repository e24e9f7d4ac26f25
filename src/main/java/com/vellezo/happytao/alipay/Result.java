package com.vellezo.happytao.alipay;

/**
 * The pay result string of PayTask.pay, "resultStatus={9000};memo={...};result={...}".
 * resultStatus: "9000" paid, "8000" waiting for confirmation, anything else not paid.
 */
public class Result {
    public String resultStatus;

    public Result(String rawResult) {
        if (rawResult == null) return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                String value = part.substring("resultStatus=".length());
                resultStatus = value.startsWith("{") && value.endsWith("}") ? value.substring(1, value.length() - 1) : value;
            }
        }
    }
}
