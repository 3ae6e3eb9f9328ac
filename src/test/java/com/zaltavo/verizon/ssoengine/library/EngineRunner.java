package com.zaltavo.verizon.ssoengine.library;

import android.content.Intent;

/** Runs a started ProcessUserEntryService's work, as the intent service's thread would. */
public final class EngineRunner {
    private final ProcessUserEntryService service;

    public EngineRunner(ProcessUserEntryService service) {
        this.service = service;
    }

    public void handle(Intent intent) {
        service.onHandleIntent(intent);
    }
}
