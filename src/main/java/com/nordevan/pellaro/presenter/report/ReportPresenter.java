package com.nordevan.pellaro.presenter.report;

public class ReportPresenter {
}
