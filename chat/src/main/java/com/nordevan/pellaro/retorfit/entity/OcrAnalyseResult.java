package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a document OCR: the recognised lines, in reading order.
 */
public class OcrAnalyseResult {

    @SerializedName("ocr_result_list")
    private List<String> ocrResultList;

    public OcrAnalyseResult() {
    }

    public OcrAnalyseResult(List<String> ocrResultList) {
        this.ocrResultList = ocrResultList;
    }

    public List<String> getOcrResultList() {
        return ocrResultList == null ? new ArrayList<String>() : ocrResultList;
    }

    /** The lines joined with line breaks (empty lines left out). */
    public String buildOcrResultContentString() {
        StringBuilder sb = new StringBuilder();
        for (String line : getOcrResultList()) {
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        return sb.toString();
    }
}
