package com.belletec.eventAnalyzer.implement;

import android.app.Activity;

public interface IModuleInit {
    void init(Activity activity);
}
