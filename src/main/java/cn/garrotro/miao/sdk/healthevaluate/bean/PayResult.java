/*
 * Parses a payment result string made of segments such as
 * resultStatus={...};memo={...};result={...} into three string fields exposed through getters, and
 * toString writes them back in that segment form. A null or empty input, or a key that never
 * appears, leaves the matching field null.
 */
package cn.garrotro.miao.sdk.healthevaluate.bean;

import android.text.TextUtils;

/**
 * 支付结果，从 key={value};... 形式的字符串解析
 */
public class PayResult {
    private String resultStatus;

    private String result;

    private String memo;

    public PayResult(String rawResult) {
        if (!TextUtils.isEmpty(rawResult)) {
            // Splitting on ';' means a value that itself holds ';' is cut short, so its trailing
            // part is never read.
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = getValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = getValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = getValue(resultParam, "memo");
                }
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between the first "key={" and the last '}' of the segment; for
        // "memo={paid}" the prefix "memo={" is 6 long and found at 0, and the last '}' is at 10,
        // giving "paid".
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }
}
