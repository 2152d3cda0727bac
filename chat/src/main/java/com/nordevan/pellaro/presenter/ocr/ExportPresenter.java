package com.nordevan.pellaro.presenter.ocr;

/**
 * The recognised-text screen's export presenter. The screen exports through PdfCreator, TxtExporter and
 * ProjectDocSaver; it only releases this one.
 */
public class ExportPresenter {

    public void release() {
    }
}
